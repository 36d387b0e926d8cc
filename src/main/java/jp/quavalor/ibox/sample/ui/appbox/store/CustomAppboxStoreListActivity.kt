/*
 * Shows the store list by placing StoreListFragment in the main container, passing on the keyword,
 * prefecture and city extras from the intent that started it. The companion's createIntent writes
 * the same keys that showStoreList and onClickMenuSearch read. The search menu item either
 * finishes with RESULT_OK, when the list was opened from the prefecture picker, or starts that
 * picker.
 */
package jp.quavalor.ibox.sample.ui.appbox.store

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import androidx.fragment.app.commit

import jp.co.ma_go.R
import jp.quavalor.appbox.store.ui.AppboxStoreListActivity

import app.storeui.StoreListFragment

class CustomAppboxStoreListActivity : AppboxStoreListActivity() {

    /**
     * A missing extra reaches the fragment as a null string. replace swaps out any fragment
     * already in the container instead of stacking a second one.
     */
    override fun showStoreList() {
        with(StoreListFragment()) {
            arguments = Bundle().apply {
                putString("KEY_KEYWORD", intent.getStringExtra("KEY_KEYWORD"))
                putString("KEY_PREFECTURE", intent.getStringExtra("KEY_PREFECTURE"))
                putString("KEY_CITY", intent.getStringExtra("KEY_CITY"))
            }
            supportFragmentManager.commit {
                replace(R.id.appbox_store_list_main_fragment, this@with)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.appbox_store_list_menu, menu)
        // Returning true makes the inflated menu show.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_appbox_store_search -> {
                onClickMenuSearch()
                // true consumes the search item; every other item falls through to the base
                // handling.
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onClickMenuSearch() {
        with(intent) {
            // The prefecture picker starts this list for a result with this flag set, so returning
            // OK goes back to that picker instead of opening another one on top.
            if (getBooleanExtra("KEY_IS_FROM_STORE_SEARCH", false)) {
                setResult(Activity.RESULT_OK)
                finish()
            } else {
                startActivity(Intent(applicationContext, CustomAppboxStorePrefectureActivity::class.java))
            }
        }
    }

    companion object StoreListIntentBuilder {

        const val INITIAL_PAGE = 0

        /**
         * Each argument left out is stored as null or false, which showStoreList and
         * onClickMenuSearch read as no value.
         */
        fun createIntent(context: Context,
                         keyword: String? = null,
                         prefecture: String? = null,
                         city: String? = null,
                         isFromStoreSearch: Boolean = false): Intent {
            return Intent(context, CustomAppboxStoreListActivity::class.java).apply {
                putExtra("KEY_KEYWORD", keyword)
                putExtra("KEY_PREFECTURE", prefecture)
                putExtra("KEY_CITY", city)
                putExtra("KEY_IS_FROM_STORE_SEARCH", isFromStoreSearch)
            }
        }
    }

}
