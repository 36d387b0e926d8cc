/*
 * Hosts the content detail screen: it inflates its layout, reads the content id from the launching
 * intent and puts a detail fragment for that id into the layout's container. createIntent builds
 * the matching intent.
 */
package jp.quavalor.appbox.content.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.commit
import jp.quavalor.appbox.content.R
import jp.quavalor.appbox.content.ui.fragment.AppboxContentDetailFragment
import jp.quavalor.appbox.core.sdk.ui.AppboxBaseActivity

open class AppboxContentDetailActivity : AppboxBaseActivity() {

    companion object {
        const val KEY_CONTENT_ID = "KEY_CONTENT_ID"

        @JvmStatic
        fun createIntent(context: Context, contentId: Int): Intent {
            return Intent(context, AppboxContentDetailActivity::class.java).putExtra(KEY_CONTENT_ID, contentId)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.appbox_content_detail_activity)
        showContentDetail()
    }

    open fun showContentDetail() {
        // An intent built without the extra yields id 0, which is passed on to the fragment
        // unchanged.
        val contentId = intent.getIntExtra(KEY_CONTENT_ID, 0)
        supportFragmentManager.commit {
            replace(R.id.appbox_content_detail_fragment, AppboxContentDetailFragment.newInstance(contentId))
        }
    }
}
