/*
 * init stores the tenant id, domain and callback class name in the shared AppboxSdkState
 * singleton, sets up the marketing and no-code tracking modules, and creates a persistent
 * temporary user id on first run. It then registers lifecycle callbacks. The getters read back
 * from that same state or from the app's private preference file. getTenantId and getAppId only
 * reflect the arguments after init has run. getUserId returns null whenever marketing privacy
 * control reports denial.
 */
package jp.quavalor.appbox.core.sdk;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import jp.quavalor.appbox.core.sdk.common.AppboxLifecycleCallbacks;
import jp.quavalor.appbox.core.sdk.common.AppboxPrefsHelper;
import jp.quavalor.appbox.core.sdk.common.AppboxSdkState;
import jp.quavalor.appbox.core.sdk.manager.SdkSetup;
import jp.quavalor.appbox.marketing.sdk.AppboxMarketing;

/**
 * SDK共通機能・管理
 *
 */
public final class AppboxCore {

    /**
     * 各SDKモジュール共通設定を初期化します
     *
     * @param application 自アプリの{@link Application}
     * @param appId APPBOXテナントID
     * @param domain APPBOXドメイン
     */
    public static void init(Application application, String appId, String domain) {
        init(application, appId, domain, null);
    }

    /**
     * 各SDKモジュール共通設定を初期化します
     *
     * @param application 自アプリの{@link Application}
     * @param appId APPBOXテナントID
     * @param domain APPBOXドメイン
     * @param callbackClassName コールバッククラスの完全修飾名（例. "example.AppboxLoginSuccessCallback"）
     */
    public static void init(Application application, String appId, String domain, String callbackClassName) {
        // SDKのテナントIDをセット
        AppboxSdkState.getInstance().appId = appId;
        AppboxSdkState.getInstance().endpoint = domain;
        AppboxSdkState.getInstance().callbackClassName = callbackClassName;

        // 各SDKをセットアップ
        SdkSetup.initModule(application, "jp.quavalor.appbox.marketing.sdk.AppboxMarketing");
        SdkSetup.initModule(application, "jp.quavalor.appbox.nocodetracking.sdk.AppboxNoCodeTracking");

        //ユーザIDの永続化
        String userTempId = AppboxPrefsHelper.getUserTempId(application);
        // The UUID and its creation time are written only when no temporary id is stored yet, so
        // repeated init calls or later launches keep the same id.
        if (userTempId == null) {
            userTempId = UUID.randomUUID().toString();

            AppboxPrefsHelper.saveUserTempId(application, userTempId);
            Date nowDate = new Date();
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            // The creation time is stored as yyyy/MM/dd HH:mm:ss text, in the default time zone,
            // under its own preference key.
            AppboxPrefsHelper.saveString(application, "appbox_user_id_created", format.format(nowDate));
        }

        AppboxLifecycleCallbacks.register(application);
    }

    /**
     * AppBoxテナントIDを取得
     *
     * @return AppBoxテナントID
     */
    public static String getTenantId() {
        return AppboxSdkState.getInstance().appId;
    }

    /**
     * AppBoxドメインを取得
     *
     * @return AppBoxドメイン
     */
    public static String getAppId() {
        // This returns the endpoint set from init's domain argument, not the tenant id;
        // getTenantId returns the appId.
        return AppboxSdkState.getInstance().endpoint;
    }

    /**
     * AppBoxのSDKが払い出すユーザID
     *
     * @param context コンテキスト
     * @return ログイン済みのユーザIDを返す。未ログインの場合はNULLを返す
     */
    public static String getUserId(Context context) {
        // When privacy control is denied, no user id is exposed, even if one is saved.
        Boolean denied = AppboxMarketing.checkPrivacyControlDenied(context);
        if (denied) {
            return null;
        }

        SharedPreferences prefs = context.getSharedPreferences("jp.quavalor.appbox_prefs", Context.MODE_PRIVATE);
        try {
            // The same preference file is used by AppboxCoreUtil. getString throws if the key
            // holds a non-String value, and any exception here gives null.
            return prefs.getString("appbox_user_id", null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * AppBoxのユーザー仮ID
     *
     * @param context コンテキスト
     * @return ユーザーの仮ID
     */
    public static String getUserTempId(Context context) {
        return AppboxPrefsHelper.getUserTempId(context);
    }
}
