/*
 * Handles a click on a catalog list fragment's view: it records the fragment and the clicked view
 * with the tracking event action, then asks that fragment to trigger its request.
 */
package jp.quavalor.appbox.catalog.ui.fragment;

import jp.quavalor.appbox.nocodetracking.sdk.action.EventAction;

public final class ListClickListener implements android.view.View.OnClickListener {
    /**
     * Selects the branch in onClick, though every value currently leads to the same calls.
     */
    public final int kind;
    public final jp.quavalor.appbox.catalog.ui.fragment.AppboxCatalogListFragment fragment;

    public ListClickListener(jp.quavalor.appbox.catalog.ui.fragment.AppboxCatalogListFragment fragment, int kind) {
        super();
        this.kind = kind;
        this.fragment = fragment;
    }

    // kind selects which fragment click handler receives the event
    @Override
    public final void onClick(android.view.View view) {
        switch (kind) {
            case 0:
                // The tracking action is recorded before triggerRequest runs.
                EventAction.setLambdaAction(new Object[]{fragment, view});
                fragment.triggerRequest();
                return;
            default:
                EventAction.setLambdaAction(new Object[]{fragment, view});
                fragment.triggerRequest();
                return;
        }
    }
}
