/*
 * Turns an in-store check result into navigation. transitInstore asks createDestinationIntent for
 * an Intent and stops when it gets null. Otherwise it either starts the Intent directly or hands
 * it to a non-cancelable InstoreDialogFragment, passing the Intent, store id and store name in a
 * Bundle under the keys INTENT, STORE_ID and STORE_NAME. createDestinationIntent picks the target
 * by display type: SCREEN opens a screen by code with a welcome text, URL opens a web view
 * activity. Any other type, or a missing code or URL, yields null.
 */
package app.instore

import android.content.Intent
import android.os.Bundle
import app.storeui.InstoreDialogFragment
import jp.co.ma_go.R
import jp.quavalor.appbox.core.sdk.AppboxCoreUtil
import jp.quavalor.appbox.core.sdk.model.AppboxError
import jp.quavalor.appbox.store.sdk.DisplayType
import jp.quavalor.appbox.store.sdk.displayTypeOf
import jp.quavalor.appbox.store.sdk.model.AppboxInstoreResult
import jp.quavalor.appbox.store.ui.common.AppboxInstoreChecker
import jp.quavalor.ibox.sample.ui.appbox.store.CustomAppboxStoreWebViewActivity

class CustomInstoreChecker : AppboxInstoreChecker() {
    override fun transitInstore(appboxInstoreResult: AppboxInstoreResult) {
        val intent = createDestinationIntent(appboxInstoreResult)
        // A null Intent means there is no usable destination, so neither a dialog nor an activity
        // start happens.
        intent?.let {
            val isUseDialog =
                appboxInstoreResult.appboxInstoreCheck.isUseDialog
            // isUseDialog decides whether the user must confirm in a dialog first or the
            // destination opens at once.
            when {
                isUseDialog -> {
                    val storeId = appboxInstoreResult.appboxInstoreCheck.storeId
                    val storeName: String? = appboxInstoreResult.storeName
                    val dialogFragment = InstoreDialogFragment()
                    val arguments = Bundle()
                    arguments.putParcelable("INTENT", intent)
                    arguments.putInt("STORE_ID", storeId)
                    arguments.putString("STORE_NAME", storeName)
                    dialogFragment.arguments = arguments
                    // With isCancelable false, back presses and outside taps do not dismiss the
                    // dialog.
                    dialogFragment.isCancelable = false
                    // commitAllowingStateLoss lets the add go through even after the activity has
                    // saved its state, though the dialog can then be lost on state restore.
                    activity.supportFragmentManager
                        .beginTransaction()
                        .add(
                            dialogFragment,
                            "CustomAppboxInstoreDialogFragment"
                        )
                        .commitAllowingStateLoss()
                }
                else -> activity.startActivity(intent)
            }
        }
    }

    override fun createDestinationIntent(appboxInstoreResult: AppboxInstoreResult): Intent? {
        // Example: a SCREEN result whose screenCode is null returns null here, so transitInstore
        // shows nothing.
        val displayType = appboxInstoreResult.appboxInstoreCheck.displayTypeOf()
        return when (displayType) {
            DisplayType.SCREEN -> {
                val code = appboxInstoreResult.appboxInstoreCheck.screenCode
                return when (code) {
                    null -> {
                        null
                    }
                    else -> {
                        // The welcome text is R.string.appbox_instore_welcome formatted with
                        // storeName, which may be null.
                        AppboxCoreUtil
                                .getTelretorActivityIntent(
                                        activity,
                                        code,
                                        activity.getString(
                                                R.string.appbox_instore_welcome,
                                                appboxInstoreResult.storeName
                                        )
                                )
                    }
                }
            }
            DisplayType.URL -> {
                val url = appboxInstoreResult.appboxInstoreCheck.url
                return when (url) {
                    null -> {
                        null
                    }
                    else -> CustomAppboxStoreWebViewActivity.WebViewIntentBuilder.createIntent(activity, url)
                }
            }
            else -> {
                null
            }
        }
    }

    /**
     * Both callbacks only forward to the base checker.
     */
    override fun onComplete(appboxInstoreResult: AppboxInstoreResult) {
        super.onComplete(appboxInstoreResult)
    }

    override fun onError(appboxError: AppboxError) {
        super.onError(appboxError)
    }
}
