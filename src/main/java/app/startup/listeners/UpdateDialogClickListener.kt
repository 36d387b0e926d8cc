/*
 * Handles a button press on the splash activity's startup update dialog. Kinds 0 and 1 both log
 * the OK click with the response's version and force flag, then pass the update URL to
 * launchPlayStoreIntent. Only kind 0 also marks the activity as being in a forced update. Any
 * other kind hands the dialog and button index to the splash activity's optional-update skip
 * handler.
 */
package app.startup.listeners

import android.content.DialogInterface

import jp.quavalor.appbox.marketing.sdk.tracking.AppboxTrackEventStartup
import jp.quavalor.appbox.startup.sdk.model.AppboxStartupAppUpdateResponse
import jp.quavalor.appbox.startup.ui.AppboxStartupSplashActivity
import jp.quavalor.ibox.sample.ui.appbox.startup.CustomAppboxStartupSplashActivity

/** Handles the update dialog buttons; [kind] selects forced, normal or optional update handling. */
class UpdateDialogClickListener(
    val activity: AppboxStartupSplashActivity,
    val response: AppboxStartupAppUpdateResponse,
    val kind: Int
) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        when (kind) {
            0 -> {
                // The cast throws if the activity is not a CustomAppboxStartupSplashActivity; once
                // it succeeds, the later lines use activity as that subtype.
                val ctx = (activity as CustomAppboxStartupSplashActivity).applicationContext
                val url = response.url
                val version = response.version
                val isForce = response.isForceUpdate
                AppboxTrackEventStartup.forceUpdateButtonOkClick(ctx, version, isForce)
                activity.isForceUpdate = true
                activity.launchPlayStoreIntent(url)
            }
            1 -> {
                val ctx = (activity as CustomAppboxStartupSplashActivity).applicationContext
                val url = response.url
                val version = response.version
                val isForce = response.isForceUpdate
                AppboxTrackEventStartup.forceUpdateButtonOkClick(ctx, version, isForce)
                activity.launchPlayStoreIntent(url)
            }
            else -> {
                AppboxStartupSplashActivity.onOptionalUpdateSkipClick(activity, response, di, i)
            }
        }
    }
}
