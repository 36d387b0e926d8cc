/*
 * Shows AppboxWebViewFragment for the URL that createIntent stores in the intent, and a missing
 * KEY_URL extra reaches the fragment as null.
 */
package jp.quavalor.appbox.telretor.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.commit
import jp.quavalor.appbox.core.sdk.ui.AppboxBaseActivity
import jp.quavalor.appbox.telretor.R
import jp.quavalor.appbox.telretor.ui.fragment.AppboxWebViewFragment

open class AppboxTelretorWebViewActivity : AppboxBaseActivity() {

	companion object {

		const val KEY_URL = "KEY_URL"

		@JvmStatic
		fun createIntent(context: Context, url: String): Intent {
			return Intent(context, AppboxTelretorWebViewActivity::class.java).let {
				it.putExtra(KEY_URL, url)
			}
		}
	}

	open fun showWebView() {
		supportFragmentManager.commit {
			add(R.id.appbox_telretor_web_view_fragment, AppboxWebViewFragment.newInstance(intent.getStringExtra(KEY_URL)))
		}
	}


	public override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.appbox_telretor_webview_activity)
		// When saved state exists, the fragment manager restores the earlier fragment, so adding
		// here again would stack a duplicate.
		if (savedInstanceState == null) {
			showWebView()
		}
	}
}
