package jp.quavalor.appbox.catalog.ui.fragment;

import androidx.fragment.app.Fragment;

import jp.quavalor.appbox.content.ui.fragment.AppboxContentSectionFragment;
import jp.quavalor.appbox.content.ui.fragment.AppboxContentSectionFragment$checkFavoriteStatus$1;
import jp.quavalor.appbox.store.ui.fragment.AppboxStoreListFragment;
import jp.quavalor.appbox.store.ui.fragment.AppboxStoreListFragment$checkFavoriteStatus$1;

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
    	// Any other value goes to the store list.
    	switch (this.kind) {
        case 0:
            AppboxCatalogListFragment$checkFavoriteStatus$1.onFavoriteStatusOnUiThread(
                (AppboxCatalogListFragment) fragment, itemId, favorite);
            return;
            
        case 1:
            AppboxCatalogSectionSingleFragment$checkFavoriteStatus$1.applyFavoriteStatus(
                (AppboxCatalogSectionSingleFragment) fragment, itemId, favorite);
            return;
            
        case 2:
            AppboxContentSectionFragment$checkFavoriteStatus$1.forwardFavoriteStatusLambda(
                (AppboxContentSectionFragment) fragment, itemId, favorite);
            return;

        default:
               AppboxStoreListFragment$checkFavoriteStatus$1.handleFavoriteStatusComplete(
                (AppboxStoreListFragment) fragment, itemId, favorite);
            return;
    }
}
}
