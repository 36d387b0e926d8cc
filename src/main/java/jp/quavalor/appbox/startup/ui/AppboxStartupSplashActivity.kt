/*
 * Splash screen activity that paints the splash, checks the server for a newer app version and
 * then hands off to the host's destination activity. Locally cached splash data is applied at once
 * when it is enabled, and a remote splash request is still sent; its result is used only when no
 * local data was applied. Each path that shows a splash, and also the remote error path, leads to
 * checkForAppUpdate. That method either shows a forced or optional update dialog or calls
 * gotoNextScreen. On the forced path the user goes to the store and the check runs again on
 * return, so the dialog reappears while the installed version is still older.
 */
package jp.quavalor.appbox.startup.ui

import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.RelativeLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback
import jp.quavalor.appbox.core.sdk.model.AppboxError
import jp.quavalor.appbox.core.sdk.view.NetworkImageView
import jp.quavalor.appbox.marketing.sdk.tracking.AppboxTrackEventStartup
import jp.quavalor.appbox.startup.R
import jp.quavalor.appbox.startup.sdk.AppboxStartupClient
import jp.quavalor.appbox.startup.sdk.AppboxStartupUtils
import jp.quavalor.appbox.startup.sdk.isUpdateTarget
import jp.quavalor.appbox.startup.sdk.model.AppboxStartupAppUpdateResponse
import jp.quavalor.appbox.startup.sdk.model.AppboxStartupSplashResponse

/**
 * スプラッシュ画面を表示し、背景色、アイコン画像の表示を行う
 * 表示され、かつ同時にアプリの更新確認を行う
 */
open class AppboxStartupSplashActivity : AppCompatActivity(),
    AppboxAsyncCallback<AppboxStartupSplashResponse> {

    companion object {
        /**
         * Bundle key that lets isForceUpdate survive recreation, for example while the user is
         * away in the store.
         */
        const val KEY_IS_FORCE_UPDATE = "KEY_IS_FORCE_UPDATE"

        /** 強制アップデートダイアログのOKボタン押下時の処理 */
        @JvmStatic
        fun onForceUpdateOkClick(
            activity: AppboxStartupSplashActivity,
            response: AppboxStartupAppUpdateResponse,
            dialog: DialogInterface,
            which: Int
        ) {
            AppboxTrackEventStartup.forceUpdateButtonOkClick(
                activity.applicationContext,
                response.version,
                response.isForceUpdate
            )
            // Marks the forced path so that onReturnFromStore checks for updates again instead of
            // moving on.
            activity.isForceUpdate = true
            response.url.let { activity.launchPlayStoreIntent(it) }
        }

        /** 任意アップデートダイアログのスキップボタン押下時の処理 */
        @JvmStatic
        fun onOptionalUpdateSkipClick(
            activity: AppboxStartupSplashActivity,
            response: AppboxStartupAppUpdateResponse,
            dialog: DialogInterface,
            which: Int
        ) {
            // Records the skip with the version and force flag before leaving for the next screen.
            AppboxTrackEventStartup.forceUpdateButtonSkipClick(
                activity.applicationContext,
                response.version,
                response.isForceUpdate
            )
            activity.gotoNextScreen()
        }
    }

    /**
     * Set when cached splash data was applied, so later remote results or errors are ignored and
     * the update check is not started twice.
     */
    var isLocalSplashDataLoaded = false
    var isForceUpdate = false
    /**
     * True when the last store launch threw ActivityNotFoundException; onReturnFromStore then
     * moves on instead of checking again.
     */
    var errorOnUpdateIntent = false

    val splashIconImageView: NetworkImageView by lazy {
        findViewById<NetworkImageView>(R.id.appbox_startup_splash_icon)
    }

    /**
     * Registered as a property initializer, so it runs before the activity starts, as the Activity
     * Result API requires. Any result, including the user pressing back, leads to
     * onReturnFromStore.
     */
    val startStoreForResult = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        onReturnFromStore()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only the force-update flag is restored; other state starts fresh and the splash process
        // runs again.
        if (savedInstanceState != null) {
            isForceUpdate = savedInstanceState.getBoolean(KEY_IS_FORCE_UPDATE)
        }
        setContentView(R.layout.appbox_startup_splash_activity)
        startSplashProcess()
    }

    override fun onResume() {
        super.onResume()
        // Fires on every resume, including the return from the store.
        AppboxTrackEventStartup.splashAppear(applicationContext)
    }

    override fun onComplete(response: AppboxStartupSplashResponse?) {
        // The remote callback can arrive after the activity is gone, and it is dropped in that
        // case.
        if (isDestroyed) return

        runOnUiThread {
            // This runs on the UI thread because it touches views. If local data was already
            // shown, the response is ignored; a null or disabled response goes straight to the
            // update check.
            if (!isLocalSplashDataLoaded) {
                if (response != null && response.isSplashEnabled == true) {
                    setUpSplashScreen(response)
                } else {
                    checkForAppUpdate()
                }
            }
        }
    }

    override fun onError(e: AppboxError) {
        if (isDestroyed) return

        // Without local data, the default drawable stands in for the icon before the update check
        // runs.
        if (!isLocalSplashDataLoaded) {
            runOnUiThread {
                splashIconImageView.setImageResource(
                    AppboxStartupUtils.getDefaultSplashIconId(applicationContext)
                )
                checkForAppUpdate()
            }
        }
    }

    open fun startSplashProcess() {
        val localSplashData = AppboxStartupClient.getLocalSplashData(applicationContext)
        if (localSplashData != null && localSplashData.isSplashEnabled) {
            isLocalSplashDataLoaded = true
            setUpSplashScreen(localSplashData)
        }

        // The remote request is sent even when cached data was shown; onComplete and onError
        // ignore its result in that case.
        triggerSplashRequest()
    }

    open fun triggerSplashRequest() {
        AppboxStartupClient.getSplashData(this, this)
    }

    open fun checkForAppUpdate() {
        AppboxStartupClient
            .getAppUpdate(applicationContext, object : AppboxAsyncCallback<AppboxStartupAppUpdateResponse> {
                override fun onComplete(response: AppboxStartupAppUpdateResponse?) {
                    if (isDestroyed) return
                    // A missing response or version is treated as "no update" and the flow
                    // proceeds.
                    if (response?.version != null) {
                        runOnUiThread {
                            // For example, installed 1.0.0 against server 1.1.0 shows a dialog,
                            // while equal versions or mismatched formats go to the next screen.
                            if (response.isUpdateTarget(applicationContext)) {
                                if (response.isForceUpdate) {
                                    showForceAppUpdateAlert(response)
                                } else {
                                    showOptionalAppUpdateAlert(response)
                                }
                                AppboxTrackEventStartup.forceUpdateAppear(
                                    applicationContext,
                                    response.version,
                                    response.isForceUpdate
                                )
                            } else {
                                gotoNextScreen()
                            }
                        }
                    } else {
                        gotoNextScreen()
                    }
                }

                override fun onError(e: AppboxError) {
                    if (isDestroyed) return
                    // A failed update check does not hold up startup.
                    gotoNextScreen()
                }
            })
    }

    open fun onReturnFromStore() {
        // After a forced store visit the check repeats. An optional visit or a failed store launch
        // proceeds to the next screen.
        if (isForceUpdate && !errorOnUpdateIntent) {
            checkForAppUpdate()
        } else {
            gotoNextScreen()
        }
    }

    open fun setUpSplashScreen(splashResponse: AppboxStartupSplashResponse) {
        val container = findViewById<RelativeLayout>(R.id.appbox_startup_splash_container)
        // Color.parseColor throws IllegalArgumentException for an unrecognised color string.
        container.setBackgroundColor(Color.parseColor(splashResponse.backgroundColorAsAndroid))
        val defaultSplashIconId = AppboxStartupUtils.getDefaultSplashIconId(applicationContext)
        // The packaged splash drawable serves as the fallback for the network icon.
        splashIconImageView.setImageUrl(splashResponse.iconMediaUrl, defaultSplashIconId)
        // Every splash setup ends by starting the update check, which is why the local and remote
        // paths must not both call this method.
        checkForAppUpdate()
    }

    open fun showForceAppUpdateAlert(response: AppboxStartupAppUpdateResponse) {
        val builder = AlertDialog.Builder(this, R.style.AppboxStartupAlertDialogTheme)
        builder.setMessage(response.message)
        builder.setPositiveButton(response.okLabel) { dialog, which ->
            onForceUpdateOkClick(this, response, dialog, which)
        }
        // The dialog is not cancelable and has no negative button, so the store button is its only
        // exit.
        builder.setCancelable(false)
        builder.show()
    }

    open fun showOptionalAppUpdateAlert(response: AppboxStartupAppUpdateResponse) {
        val builder = AlertDialog.Builder(this, R.style.AppboxStartupAlertDialogTheme)
        builder.setMessage(response.message)
        builder.setPositiveButton(response.okLabel) { dialog, _ ->
            AppboxTrackEventStartup.forceUpdateButtonOkClick(
                applicationContext,
                response.version,
                response.isForceUpdate
            )
            // Unlike the forced OK handler, this leaves isForceUpdate unchanged, so returning from
            // the store normally proceeds to the next screen.
            response.url.let { launchPlayStoreIntent(it) }
        }
        builder.setNegativeButton(response.skipLabel) { dialog, which ->
            onOptionalUpdateSkipClick(this, response, dialog, which)
        }
        builder.setCancelable(false)
        builder.show()
    }

    /**
     * When no app can handle the URL, the ActivityNotFoundException is caught here and recorded in
     * errorOnUpdateIntent for onReturnFromStore.
     */
    open fun launchPlayStoreIntent(url: String) = try {
        startStoreForResult.launch(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        errorOnUpdateIntent = false
    } catch (exception: ActivityNotFoundException) {
        errorOnUpdateIntent = true
    }

    open fun gotoNextScreen() {
        // The destination is resolved immediately, so missing meta-data throws here rather than
        // after the delay.
        val intent = Intent(
            applicationContext,
            AppboxStartupUtils.retrieveDestinationActivityClass(applicationContext)
        )
        val targetActivity =
            if (AppboxStartupUtils.retrieveTutorialViewCount(applicationContext) == 0) {
                AppboxStartupTutorialListActivity.createIntent(applicationContext, intent)
            } else {
                intent
            }
        // The delay comes from an integer resource. The isDestroyed check skips starting and
        // finishing if the activity went away during the wait.
        Handler(Looper.getMainLooper()).postDelayed(
            {
                if (!isDestroyed) {
                    startActivity(targetActivity)
                    finish()
                }
            },
            resources.getInteger(R.integer.appbox_startup_splash_delay_millis).toLong()
        )
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the flag that onCreate restores after recreation.
        outState.putBoolean(KEY_IS_FORCE_UPDATE, isForceUpdate)
    }
}
