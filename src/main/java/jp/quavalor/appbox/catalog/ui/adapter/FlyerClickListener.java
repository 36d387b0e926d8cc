package jp.quavalor.appbox.catalog.ui.adapter;

import app.catalog.ui.FlyerListAdapter;
import jp.quavalor.appbox.nocodetracking.sdk.action.EventAction;

/**
 * One listener class serving two click targets: kind 0 goes to the detail flyer list adapter, and
 * any other value goes to the app's FlyerListAdapter.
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
        switch (kind) {
            case 0:
                EventAction.setLambdaAction(new Object[]{adapter, position, view});
                adapter.getOnClick().invoke(adapter.getItems().get(position).getUrl());
                adapter.resetSelected(position);
                return;
            default:
                // A non-zero kind requires the adapter to be a FlyerListAdapter, or this cast
                // throws ClassCastException.
                FlyerListAdapter flyerListAdapter = (FlyerListAdapter) adapter;
                flyerListAdapter.getOnClick().invoke(flyerListAdapter.getItems().get(position).getUrl());
                flyerListAdapter.resetSelected(position);
                return;
        }
    }
}
