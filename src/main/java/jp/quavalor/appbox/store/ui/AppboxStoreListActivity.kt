/*
 * Opens a store list that can be filtered by keyword, prefecture and city. The three filters go
 * into intent extras through createIntent. They are read back in showStoreList and passed to
 * AppboxStoreListFragment. The search menu item either opens the prefecture picker or, when this
 * screen was started from that picker, finishes with RESULT_OK so the picker can close itself as
 * well.
 */
package jp.quavalor.appbox.store.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import jp.quavalor.appbox.core.sdk.ui.AppboxBaseActivity
import jp.quavalor.appbox.store.R
import jp.quavalor.appbox.store.ui.fragment.AppboxStoreListFragment

/**
 * 店舗一覧を表示するActivity。
 *
 */
open class AppboxStoreListActivity : AppboxBaseActivity() {

    companion object {
        /**
         * キーワードを指定するためのキー。
         */
        const val KEY_KEYWORD = "KEY_KEYWORD"
        /**
         * 都道府県を指定するためのキー。
         */
        const val KEY_PREFECTURE = "KEY_PREFECTURE"
        /**
         * 市区町村を指定するためのキー。
         */
        const val KEY_CITY = "KEY_CITY"
        /**
         * When true, the search menu returns to the caller instead of opening a new prefecture
         * screen.
         */
        const val KEY_IS_FROM_STORE_SEARCH = "KEY_IS_FROM_STORE_SEARCH"

        /**
         * Contextを利用して、このActivityを起動するためのIntentを返す。
         * @param context Context
         * @return Intent 当画面を起動するためのIntent
         */
        @JvmStatic
        fun createIntent(
            context: Context,
            keyword: String? = null,
            prefecture: String? = null,
            city: String? = null,
            isFromStoreSearch: Boolean = false
        ): Intent {
            // Every extra is written even when it is null, so getStringExtra later returns null
            // for any filter that was left out.
            return Intent(context, AppboxStoreListActivity::class.java)
                .putExtra(KEY_KEYWORD, keyword)
                .putExtra(KEY_PREFECTURE, prefecture)
                .putExtra(KEY_CITY, city)
                .putExtra(KEY_IS_FROM_STORE_SEARCH, isFromStoreSearch)
        }
    }

    /**
     * Reads the extras each time it is called and replaces the fragment in the container with one
     * built from them.
     */
    open fun showStoreList() {
        val fragment = AppboxStoreListFragment.newInstance(
            intent.getStringExtra(KEY_KEYWORD),
            intent.getStringExtra(KEY_PREFECTURE),
            intent.getStringExtra(KEY_CITY)
        )

        supportFragmentManager.beginTransaction().replace(
            R.id.appbox_store_list_main_fragment,
            fragment
        ).commit()
    }

    open fun onClickMenuSearch() {
        // 店舗一覧の都道府県リストからの遷移だった場合は、店舗検索画面は表示しない
        if (intent.getBooleanExtra(KEY_IS_FROM_STORE_SEARCH, false)) {
            setResult(RESULT_OK)
            finish()
        } else {
            // Without the flag, a fresh prefecture picker is pushed. That picker then launches
            // another list with the flag set.
            startActivity(AppboxStorePrefectureActivity.createIntent(applicationContext))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appbox_store_list_activity)

        showStoreList()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflating the menu here provides the action_appbox_store_search item that
        // onOptionsItemSelected checks for.
        menuInflater.inflate(R.menu.appbox_store_list_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_appbox_store_search -> onClickMenuSearch()
        }
        return super.onOptionsItemSelected(item)
    }
}
