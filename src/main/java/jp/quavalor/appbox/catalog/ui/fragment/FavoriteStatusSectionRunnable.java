package jp.quavalor.appbox.catalog.ui.fragment;

import androidx.fragment.app.Fragment;

import jp.quavalor.appbox.content.ui.fragment.AppboxContentListFragment;
import jp.quavalor.appbox.content.ui.fragment.AppboxContentSectionSingleFragment;
import jp.quavalor.appbox.store.ui.fragment.AppboxStoreMapFragment;

/**
 * Same shape as FavoriteStatusRunnable but with a different fragment set. The fragment's class
 * must match kind, or the cast in run throws ClassCastException.
 */
public final class FavoriteStatusSectionRunnable implements Runnable {
    public final int kind;
    public final Fragment fragment;
    public final int itemId;
    public final boolean favorite;

    /**
     * The fragment is stored as a plain Fragment, so a kind mismatch is not caught here.
     */
    public FavoriteStatusSectionRunnable(Fragment fragment, int itemId, boolean favorite, int kind) {
        super();
        this.kind = kind;
        this.fragment = fragment;
        this.itemId = itemId;
        this.favorite = favorite;
    }

	// kind selects which fragment receives the favorite status
	@Override
	public final void run() {
	    // 0 is the catalog section, 1 is the content list, and 2 is the content section single.
	    // Any other value goes to the store map. A detached fragment takes no update.
	    if (fragment.getContext() == null) return;
	    switch (this.kind) {
        case 0:
            ((AppboxCatalogSectionFragment) fragment).getGridLayout().updateFavoriteStatus(itemId, favorite);
            return;
            
        case 1:
            ((AppboxContentListFragment) fragment).getAdapter().updateFavoriteStatus(itemId, favorite);
            return;
            
        case 2:
            ((AppboxContentSectionSingleFragment) fragment).updateFavoriteStatus(itemId, favorite);
            return;
            
        // Catches every kind above 2 and also negative values.
        default:
            ((AppboxStoreMapFragment) fragment).getAdapter().updateFavoriteStatus(itemId, favorite);
            return;
        }
	}
}
