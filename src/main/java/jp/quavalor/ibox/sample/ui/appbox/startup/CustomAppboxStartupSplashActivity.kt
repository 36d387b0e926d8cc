/*
 * Runs the startup splash flow. startSplashProcess first builds the screen from locally stored
 * splash data if that data is enabled, and then always requests the remote settings. onComplete
 * hands the response to the UI thread through a DispatchRunnable. onSplashResponseReceived builds
 * the screen from that response only when the local data was not used, so setup runs at most once
 * per path. Every path through setUpSplashScreen ends in checkForAppUpdate. gotoNextScreen picks
 * the destination, goes through the tutorial on the first launch, and starts it after a delay
 * taken from a resource.
 */
package jp.quavalor.ibox.sample.ui.appbox.startup

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import jp.co.ma_go.R
import jp.quavalor.appbox.core.sdk.model.AppboxError
import jp.quavalor.appbox.coupon.ui.fragment.DispatchRunnable
import jp.quavalor.appbox.startup.sdk.AppboxStartupClient
import jp.quavalor.appbox.startup.sdk.AppboxStartupUtils
import jp.quavalor.appbox.startup.sdk.model.AppboxStartupAppUpdateResponse
import jp.quavalor.appbox.startup.sdk.model.AppboxStartupSplashResponse
import jp.quavalor.appbox.startup.ui.AppboxStartupSplashActivity
import jp.quavalor.appbox.startup.ui.SplashUpdateClickListener
import app.startup.listeners.UpdateDialogClickListener

@SuppressLint("CustomSplashScreen")
class CustomAppboxStartupSplashActivity: AppboxStartupSplashActivity() {

    companion object {

        /** スプラッシュ設定の取得完了時、ローカルのスプラッシュ情報で未構築であれば画面構築またはアップデート確認を行う */
        @JvmStatic
        fun onSplashResponseReceived(splashActivity: CustomAppboxStartupSplashActivity, response: AppboxStartupSplashResponse?) {
            // Once local data has built the screen, the remote response is ignored and nothing
            // runs a second time. Local enabled: the flag is true and the response is dropped. No
            // local data and response enabled: setUpSplashScreen runs and then checks for updates.
            // Response null or disabled: it goes straight to the update check.
            if (!splashActivity.isLocalSplashDataLoaded) {
                // Comparing with true treats a null isSplashEnabled the same as false.
                if (response != null && response.isSplashEnabled == true) {
                    splashActivity.setUpSplashScreen(response)
                } else {
                    splashActivity.checkForAppUpdate()
                }
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    //================================================================================
    // Override methods
    //================================================================================

    override fun gotoNextScreen() {
        val targetActivityClass = AppboxStartupUtils.retrieveDestinationActivityClass(applicationContext)

        // This is a var because it is replaced by the tutorial intent when the tutorial has not
        // been viewed yet.
        var targetActivityIntent = Intent(applicationContext, targetActivityClass)

        // チュートリアル未表示の場合はチュートリアル画面を経由して遷移する
        val tutorialViewCount = AppboxStartupUtils.retrieveTutorialViewCount(applicationContext)
        // Only a count of exactly zero sends the user through the tutorial. Any other count goes
        // straight to the destination.
        if (tutorialViewCount == 0) {

            // The original destination intent is captured before the variable is reassigned, so
            // the tutorial receives the real next screen as its KEY_INTENT extra.
            val intentToNext = targetActivityIntent

            //チュートリアルに次へを渡すためにintentを付与する
            targetActivityIntent = Intent(applicationContext, CustomAppboxStartupTutorialListActivity::class.java).apply {
                putExtra("KEY_INTENT", intentToNext)
            }
        }
        // The runnable is posted on the main looper, so it runs on the UI thread after the number
        // of milliseconds in appbox_startup_splash_delay_millis.
        Handler(Looper.getMainLooper()).postDelayed(
            DispatchRunnable(this, 24, targetActivityIntent),
            resources.getInteger(R.integer.appbox_startup_splash_delay_millis).toLong()
        )
    }

    /*
        TODO
            カスタマイズ例
     */
    override fun setUpSplashScreen(splashResponse: AppboxStartupSplashResponse) {

        val backgroundLayout = findViewById<RelativeLayout>(R.id.appbox_startup_splash_container)
        // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
        // IllegalArgumentException for any other string.
        backgroundLayout.setBackgroundColor(Color.parseColor(splashResponse.backgroundColorAsAndroid))

        // The default icon id is passed to setImageUrl together with the icon URL.
        val defaultIconId = AppboxStartupUtils.getDefaultSplashIconId(applicationContext)
        this.splashIconImageView.setImageUrl(
            splashResponse.iconMediaUrl,
            defaultIconId
        )

        // Setup always ends with the update check, so both the local and the remote path reach it.
        checkForAppUpdate()
    }

    /**
     * 強制アップデートのダイアログを表示する
     */
    override fun showForceAppUpdateAlert(response: AppboxStartupAppUpdateResponse) {
        // setCancelable(false) means the back key and outside taps cannot dismiss the dialog. Only
        // the OK button closes it.
        val alertBuilder = AlertDialog.Builder(this@CustomAppboxStartupSplashActivity,
                R.style.AppboxStartupAlertDialogTheme)
        alertBuilder.setMessage(response.message)
                .setPositiveButton(response.okLabel,
                        UpdateDialogClickListener(this, response, 0))
                .setCancelable(false)
        alertBuilder.create().show()
    }

    /**
     * 任意アップデートのダイアログを表示する
     */
    override fun showOptionalAppUpdateAlert(response: AppboxStartupAppUpdateResponse) {
        // Unlike the forced dialog, this one also has a skip button, handled by
        // SplashUpdateClickListener. It still cannot be cancelled.
        val alertBuilder = AlertDialog.Builder(this@CustomAppboxStartupSplashActivity,
                R.style.AppboxStartupAlertDialogTheme)
        alertBuilder.setMessage(response.message)
                .setPositiveButton(response.okLabel,
                        UpdateDialogClickListener(this, response, 1))
                .setNegativeButton(response.skipLabel,
                        SplashUpdateClickListener(this, response, 2))
                .setCancelable(false)
        alertBuilder.create().show()
    }

    /**
     * ローカルに保存されているスプラッシュ情報が有効であればスプラッシュ画面の構築を実施
     */
    override fun startSplashProcess() {
        /* ローカルに保存されているスプラッシュ画像情報を元にスプラッシュ画面構築 */
        val localSplashInfo = AppboxStartupClient.getLocalSplashData(applicationContext)
        // The flag is set only when local data exists and is enabled. That is what makes
        // onSplashResponseReceived ignore the later remote response.
        if (localSplashInfo != null && localSplashInfo.isSplashEnabled) {
            isLocalSplashDataLoaded = true
            setUpSplashScreen(localSplashInfo)
        }

        /* スプラッシュ設定取得のAPI実行 */
        triggerSplashRequest()
    }

    /*================================================================================
        Override method区切り線
    ================================================================================*/

    override fun checkForAppUpdate() {
        // This and the overrides below only delegate to the base activity.
        super.checkForAppUpdate()
    }

    override fun launchPlayStoreIntent(url: String) {
        super.launchPlayStoreIntent(url)
    }

    override fun onComplete(response: AppboxStartupSplashResponse?) {
        // The response is dropped if the activity is already destroyed. runOnUiThread runs the
        // runnable at once when called on the UI thread and otherwise posts it.
        if (!isDestroyed) {
            runOnUiThread(DispatchRunnable(this, 25, response))
        }
    }

    override fun onError(e: AppboxError) {
        super.onError(e)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onReturnFromStore() {
        super.onReturnFromStore()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun triggerSplashRequest() {
        super.triggerSplashRequest()
    }

}
