/*
 * Hosts the favorite list screen: createIntent builds an explicit Intent for this class, and
 * onCreate only inflates appbox_favorite_list_activity, so whatever the screen shows comes from
 * that layout.
 */
package jp.quavalor.appbox.favorite.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import jp.quavalor.appbox.core.sdk.ui.AppboxBaseActivity
import jp.quavalor.appbox.favorite.R

/**
 * お気に入り一覧表示Activity
 *
 */
open class AppboxFavoriteListActivity : AppboxBaseActivity() {

    /**
     * createIntent always targets AppboxFavoriteListActivity itself, so a subclass has to build
     * its own Intent to be launched.
     */
    companion object {
        /**
         * お気に入り一覧画面起動用Intent取得
         *
         * @param context Context
         * @return Intent
         */
        @JvmStatic
        fun createIntent(context: Context): Intent = Intent(context, AppboxFavoriteListActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appbox_favorite_list_activity)
    }
}
