/*
 * Adapts map readiness to a store map fragment, with the kind number choosing which fragment
 * method receives the map.
 */
package jp.quavalor.appbox.store.ui.fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import jp.quavalor.ibox.sample.ui.appbox.store.fragment.CustomAppboxStoreMapFragment;

public final class AppboxStoreMapReadyListener implements OnMapReadyCallback {
    /**
     * 0 sends the map to AppboxStoreMapFragment.onMapReady, and any other value sends it to
     * CustomAppboxStoreMapFragment.onMapReady.
     */
    public final int kind;
    public final AppboxStoreMapFragment fragment;

    public AppboxStoreMapReadyListener(AppboxStoreMapFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onMapReady(GoogleMap map) {
        switch (this.kind) {
            case 0:
                this.fragment.onMapReady(map);
                return;
            default:
                ((CustomAppboxStoreMapFragment) this.fragment).onMapReady(map);
                return;
        }
    }
}
