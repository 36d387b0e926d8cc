/*
 * Asks AppboxInstoreClient whether the user is in a store and, if the check is in-store and
 * enabled, sends them on to store content, either through a non-cancelable dialog or by starting
 * an activity directly. checkInstore must be called first: it stores the activity and the revisit
 * flag, which the callback later reads, and registers this object as the callback. onComplete
 * moves to the UI thread, filters the result, then calls transitInstore, which builds the
 * destination with createDestinationIntent. Errors lead to no navigation.
 */
package jp.quavalor.appbox.store.ui.common

import android.content.Intent

import androidx.fragment.app.FragmentActivity

import jp.quavalor.appbox.core.sdk.AppboxCoreUtil
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback
import jp.quavalor.appbox.core.sdk.model.AppboxError
import jp.quavalor.appbox.store.R
import jp.quavalor.appbox.store.sdk.AppboxInstoreClient
import jp.quavalor.appbox.store.sdk.DisplayType
import jp.quavalor.appbox.store.sdk.displayTypeOf
import jp.quavalor.appbox.store.sdk.model.AppboxInstoreResult
import jp.quavalor.appbox.store.ui.AppboxStoreWebViewActivity
import jp.quavalor.appbox.store.ui.fragment.AppboxInstoreDialogFragment

open class AppboxInstoreChecker : AppboxAsyncCallback<AppboxInstoreResult> {

    /**
     * If a callback arrives before checkInstore has set this field, reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var activity: FragmentActivity
    var skipIfRevisiting: Boolean = false


    override fun onComplete(appboxInstoreResult: AppboxInstoreResult) {
        // This check runs on the callback's thread, before the hop to the UI thread.
        if (activity.isDestroyed) return

        AppboxCoreUtil.runOnUiThread {
            appboxInstoreResult.appboxInstoreCheck.let { check ->
                if (check.isInStore && check.isEnabled) {
                    // Returns only from the lambda; for example, with skipIfRevisiting true and
                    // isReVisiting true, nothing is shown even when the user is in a store.
                    if (skipIfRevisiting && appboxInstoreResult.isReVisiting) return@runOnUiThread
                    transitInstore(appboxInstoreResult)
                }
            }
        }
    }

    override fun onError(appboxError: AppboxError) {
    }

    open fun transitInstore(appboxInstoreResult: AppboxInstoreResult) {
        // A null intent, meaning no usable screen code or URL, means neither a dialog nor an
        // activity is shown.
        createDestinationIntent(appboxInstoreResult)?.let { intent ->
            if (appboxInstoreResult.appboxInstoreCheck.isUseDialog) {
                // The fragment is added with container id 0, so it is not placed in a view
                // container; commitAllowingStateLoss lets the commit go ahead even after the
                // activity has saved its state.
                activity.supportFragmentManager.beginTransaction().apply {
                    add(0, AppboxInstoreDialogFragment.newInstance(intent, appboxInstoreResult.appboxInstoreCheck.storeId, appboxInstoreResult.storeName).apply {
                        setCancelable(false)
                    }, "AppboxInstoreDialogFragment")
                    commitAllowingStateLoss()
                }
            } else {
                activity.startActivity(intent)
            }
        }
    }

    fun checkInstore(activity: FragmentActivity, skipIfRevisiting: Boolean) {
        this.activity = activity
        this.skipIfRevisiting = skipIfRevisiting
        AppboxInstoreClient.checkInstore(activity, this)
    }

    /**
     * run makes the check the receiver: SCREEN uses screenCode, URL uses url, and any other
     * display type or a missing value gives null.
     */
    open fun createDestinationIntent(appboxInstoreResult: AppboxInstoreResult): Intent? = appboxInstoreResult.appboxInstoreCheck.run {
        when (displayTypeOf()) {
            DisplayType.SCREEN -> screenCode?.let { screen ->
                AppboxCoreUtil.getTelretorActivityIntent(activity, screen, activity.getString(R.string.appbox_instore_welcome, appboxInstoreResult.storeName))
            }
            DisplayType.URL -> url?.let { url ->
                AppboxStoreWebViewActivity.createIntent(activity, url)
            }
            else -> null
        }
    }
}
