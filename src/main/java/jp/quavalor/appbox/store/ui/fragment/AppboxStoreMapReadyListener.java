package jp.quavalor.appbox.store.ui.fragment;

import jp.quavalor.ibox.sample.ui.appbox.store.fragment.CustomAppboxStoreMapFragment;

/**
 * One listener class serves two map-ready targets, chosen by kind.
 */
public final class AppboxStoreMapReadyListener implements c3.d {
    public final int kind;
    public final AppboxStoreMapFragment fragment;

    public AppboxStoreMapReadyListener(AppboxStoreMapFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override // c3.d
    public final void a(c3.b_2 map) {
        switch (this.kind) {
            case 0:
                this.fragment.onMapReady(map);
                return;
            // Any kind other than 0 casts to CustomAppboxStoreMapFragment. The fragment must be
            // one, or a ClassCastException is thrown.
            default:
                ((CustomAppboxStoreMapFragment) this.fragment).onMapReady(map);
                return;
        }
    }
}
