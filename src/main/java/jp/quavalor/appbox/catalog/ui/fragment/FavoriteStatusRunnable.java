package jp.quavalor.appbox.catalog.ui.fragment;

import androidx.fragment.app.Fragment;

import jp.quavalor.appbox.content.ui.fragment.AppboxContentSectionFragment;
import jp.quavalor.appbox.store.ui.fragment.AppboxStoreListFragment;

/**
 * Carries one favorite result (item id and flag) to a fragment. The fragment's class must match
 * kind, or the cast in run throws ClassCastException.
 */
public final class FavoriteStatusRunnable implements Runnable {
    public final int kind;
    public final Fragment fragment;
    public final int itemId;
    public final boolean favorite;

    /**
     * Nothing checks the fragment type here, so a mismatch only surfaces when run executes.
     */
    public FavoriteStatusRunnable(Fragment fragment, int itemId, boolean favorite, int kind) {
        super();
        this.kind = kind;
        this.fragment = fragment;
        this.itemId = itemId;
        this.favorite = favorite;
    }

    // kind selects which fragment receives the favorite status
    @Override
    public final void run() {
    	// 0 is the catalog list, 1 is the catalog section single, and 2 is the content section.
    	// Any other value goes to the store list. A detached fragment takes no update.
    	if (fragment.getContext() == null) return;
    	switch (this.kind) {
        case 0:
            ((AppboxCatalogListFragment) fragment).getAdapter().updateFavoriteStatus(itemId, favorite);
            return;
            
        case 1:
            ((AppboxCatalogSectionSingleFragment) fragment).updateFavoriteStatus(itemId, favorite);
            return;
            
        case 2:
            ((AppboxContentSectionFragment) fragment).getGridLayout().updateFavoriteStatus(itemId, favorite);
            return;

        default:
            ((AppboxStoreListFragment) fragment).getAdapter().updateFavoriteStatus(itemId, favorite);
            return;
    }
}
}
