package jp.quavalor.appbox.telretor.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.commit
import jp.quavalor.appbox.core.sdk.ui.AppboxBaseActivity
import jp.quavalor.appbox.telretor.R
import jp.quavalor.appbox.telretor.ui.fragment.AppboxTelretorFragment

open class AppboxTelretorActivity : AppboxBaseActivity() {

	val screenCode: String
		get() = screenCodeLazy.value

	/**
	 * Resolved on first access, not at construction. A missing extra throws here, so an intent
	 * built without createIntent fails once onCreate reaches showTelretor.
	 */
	private val screenCodeLazy: Lazy<String> = lazy { intent.getStringExtra(KEY_SCREEN_CODE) ?: throw IllegalArgumentException("スクリーンコードを指定してください") }

	val inStoreMessage: String?
		get() = inStoreMessageLazy.value

	private val inStoreMessageLazy: Lazy<String?> = lazy { intent.getStringExtra(KEY_IN_STORE_MESSAGE) }

	companion object {

		const val KEY_SCREEN_CODE = "KEY_SCREEN_CODE"
		const val KEY_IN_STORE_MESSAGE = "KEY_IN_STORE_MESSAGE"

		@JvmStatic
		fun createIntent(context: Context, screenCode: String, message: String? = null): Intent {
			// putExtra returns the same Intent, so let yields the intent with both extras set.
			return Intent(context, AppboxTelretorActivity::class.java).let {
				it.putExtra(KEY_SCREEN_CODE, screenCode)
				it.putExtra(KEY_IN_STORE_MESSAGE, message)
			}
		}

	}

	/**
	 * Open so subclasses can change how the fragment is placed. It runs on onCreate without saved state.
	 */
	open fun showTelretor() {
		supportFragmentManager.commit {
			add(R.id.appbox_telretor_main_fragment, AppboxTelretorFragment.newInstance(screenCode, inStoreMessage))
		}
	}

	public override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.appbox_telretor_activity)
		if (savedInstanceState == null) {
			showTelretor()
		}
	}
}
