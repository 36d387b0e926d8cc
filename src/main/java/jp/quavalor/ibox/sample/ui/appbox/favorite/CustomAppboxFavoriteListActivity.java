/*
 * Favorite list screen that keeps all behavior of its base activity; onCreate only delegates.
 */
package jp.quavalor.ibox.sample.ui.appbox.favorite;

import android.os.Bundle;

import jp.quavalor.appbox.favorite.ui.AppboxFavoriteListActivity;

public final class CustomAppboxFavoriteListActivity extends AppboxFavoriteListActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
