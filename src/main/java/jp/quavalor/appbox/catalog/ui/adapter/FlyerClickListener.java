package jp.quavalor.appbox.catalog.ui.adapter;

import flyer.ShopFlyerListAdapter;

/**
 * One listener class serving two click targets: kind 0 goes to the detail flyer list adapter, and
 * any other value goes to ShopFlyerListAdapter.
 */
public final class FlyerClickListener implements android.view.View.OnClickListener {
    public final int kind;
    public final jp.quavalor.appbox.catalog.ui.adapter.AppboxCatalogDetailFlyerListAdapter adapter;
    public final int position;

    public FlyerClickListener(jp.quavalor.appbox.catalog.ui.adapter.AppboxCatalogDetailFlyerListAdapter adapter, int position, int kind) {
        super();
        this.kind = kind;
        this.adapter = adapter;
        this.position = position;
    }

    // kind selects which adapter's click handler receives the event
    @Override
    public final void onClick(android.view.View view) {
        int kind = this.kind;
        int position = this.position;
        jp.quavalor.appbox.catalog.ui.adapter.AppboxCatalogDetailFlyerListAdapter adapter = this.adapter;
        switch (kind) {
            case 0:
                AppboxCatalogDetailFlyerListAdapter.onItemClick(adapter, position, view);
                return;
            default:
                // A non-zero kind requires the adapter to be a ShopFlyerListAdapter, or this cast
                // throws ClassCastException.
                ShopFlyerListAdapter.onFlyerClick((ShopFlyerListAdapter) adapter, position, view);
                return;
        }
    }
}
