/*
 * Hosts the tabbed content list. The launching intent carries a column count, and onCreate
 * inflates the layout and then puts a tab fragment built with that count into the layout's
 * container.
 */
package jp.quavalor.appbox.content.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.commit
import jp.quavalor.appbox.content.R
import jp.quavalor.appbox.content.ui.fragment.AppboxContentListTabFragment
import jp.quavalor.appbox.core.sdk.ui.AppboxBaseActivity

internal open class AppboxContentListActivity : AppboxBaseActivity() {

    companion object {
        const val PARAM_COLUMN_SIZE = "PARAM_COLUMN_SIZE"

        @JvmStatic
        fun createIntent(context: Context, columnSize: Int): Intent {
            return Intent(context, AppboxContentListActivity::class.java).putExtra(PARAM_COLUMN_SIZE, columnSize)
        }
    }

    /**
     * Read once, on first access; an intent built without the extra gives 1 column.
     */
    val columnSize: Int by lazy {
        intent.getIntExtra(PARAM_COLUMN_SIZE, 1)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.appbox_content_list_activity)
        showContentList()
    }

    open fun showContentList() {
        // replace removes whatever fragment the container already holds, so only this one is left
        // in it.
        supportFragmentManager.commit {
            replace(R.id.appbox_content_list_tab_fragment, AppboxContentListTabFragment.newInstance(columnSize))
        }
    }
}
