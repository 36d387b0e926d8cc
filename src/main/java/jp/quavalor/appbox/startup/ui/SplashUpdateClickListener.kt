/*
 * Handles button clicks in the splash update dialogs, choosing the action by kind. Kind 0
 * delegates to the optional-update skip handler and kind 1 to the force-update OK handler. Any
 * other value tracks a force-update skip and moves on from the splash.
 */
package jp.quavalor.appbox.startup.ui

import android.content.DialogInterface

import jp.quavalor.appbox.marketing.sdk.tracking.AppboxTrackEventStartup
import jp.quavalor.appbox.startup.sdk.model.AppboxStartupAppUpdateResponse
import jp.quavalor.ibox.sample.ui.appbox.startup.CustomAppboxStartupSplashActivity

class SplashUpdateClickListener(
    val splashActivity: AppboxStartupSplashActivity,
    val updateResponse: AppboxStartupAppUpdateResponse,
    val kind: Int
) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        when (kind) {
            0 -> {
                AppboxStartupSplashActivity.onOptionalUpdateSkipClick(splashActivity, updateResponse, di, i)
            }
            1 -> {
                AppboxStartupSplashActivity.onForceUpdateOkClick(splashActivity, updateResponse, di, i)
            }
            else -> {
                // For any kind other than 0 or 1, the splash activity must be a
                // CustomAppboxStartupSplashActivity, or this cast throws a ClassCastException.
                val customActivity = splashActivity as CustomAppboxStartupSplashActivity
                AppboxTrackEventStartup.forceUpdateButtonSkipClick(
                    customActivity.applicationContext, updateResponse.version, updateResponse.isForceUpdate
                )
                customActivity.gotoNextScreen()
            }
        }
    }
}
