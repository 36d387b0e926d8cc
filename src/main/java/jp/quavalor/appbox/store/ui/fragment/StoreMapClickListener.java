/*
 * Routes a view click to one of two static forwarding methods of AppboxStoreMapFragment, chosen by
 * the kind number given at construction.
 */
package jp.quavalor.appbox.store.ui.fragment;

import android.view.View;

public final class StoreMapClickListener implements View.OnClickListener {
    /**
     * 0 forwards to the search handler, and any other value forwards to the retry handler.
     */
    public final int kind;
    public final AppboxStoreMapFragment fragment;

    public StoreMapClickListener(AppboxStoreMapFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                AppboxStoreMapFragment.forwardSearchClick(this.fragment, view);
                return;
            default:
                AppboxStoreMapFragment.forwardRetryClick(this.fragment, view);
                return;
        }
    }
}
