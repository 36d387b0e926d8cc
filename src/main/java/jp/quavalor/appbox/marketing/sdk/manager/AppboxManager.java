/*
 * Coordinates the SDK lifecycle through static methods that read and write flags in PrefsStore and
 * AppboxCorePrefs. initialize cancels the sub job and may activate. It then refreshes defaults,
 * event conditions and triggers, and runs checkAppStatus followed by checkStatus. checkAppStatus
 * treats the app as a new install when the appbox_enabled key is absent: it saves the environment
 * values and queues _install.sdk. Otherwise it diffs the stored values against the current ones
 * and queues _update.env. Most public entry points return early while privacy consent is pending.
 * The opt-in methods show either an OptinDialogHost or a DialogFactory dialog, chosen by a fixed
 * type number.
 */
package jp.quavalor.appbox.marketing.sdk.manager;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.util.ArrayList;

import jp.quavalor.appbox.core.sdk.AppboxCore;
import jp.quavalor.appbox.core.sdk.AppboxCoreUtil;
import jp.quavalor.appbox.core.sdk.common.AppboxCorePrefs;
import jp.quavalor.appbox.marketing.sdk.AppboxJobService;
import jp.quavalor.appbox.marketing.sdk.common.ActivityLifecycleTracker;
import jp.quavalor.appbox.marketing.sdk.common.AppboxUtils;
import jp.quavalor.appbox.marketing.sdk.common.DialogFactory;
import jp.quavalor.appbox.marketing.sdk.common.MetaDataReader;
import jp.quavalor.appbox.marketing.sdk.common.OptinDialogHost;
import jp.quavalor.appbox.marketing.sdk.common.PLog;
import jp.quavalor.appbox.marketing.sdk.common.PrefsStore;
import jp.quavalor.appbox.marketing.sdk.common.VersionInfo;
import jp.quavalor.appbox.marketing.sdk.data.AppboxEventItem;
import jp.quavalor.appbox.marketing.sdk.device.LocationTracker;
import jp.quavalor.appbox.marketing.sdk.device.TriggerManager;
import jp.quavalor.appbox.marketing.sdk.event.EventAction;
import jp.quavalor.appbox.marketing.sdk.event.EventTracking;
import jp.quavalor.appbox.marketing.sdk.net.TimestampRequest;
import jp.quavalor.appbox.marketing.sdk.net.UsersUpdateRequest;

import org.json.JSONException;

/**
 * appboxの基本機能を担う管理クラスです。appboxの様々な機能を連携させる大部分の処理が記述されています。
 */
public final class AppboxManager {

    /**
     * Compares the current environment with the values saved at install or at the last report and
     * queues one _update.env event holding only the changed items. Each changed value is written
     * back, so it is reported only once. Example: stored appVer 10 and current 11 adds appVer and
     * appVerName, and applyServerLimits resets the message count and location interval from
     * resources.
     */
    private static void reportAppUpdate(
            final Context context, final int versionCode, final String versionName, final String carrier
    ) {
        final ArrayList<AppboxEventItem> itemList = new ArrayList<>();

        final int evtAppVersionCode = PrefsStore.getInt(context, "appbox_evt_app_version");
        final String evtAppVersionName = PrefsStore.getStringOrNull(context, "appbox_app_version_name");
        final int sdkVersionCode = PrefsStore.getInt(context, "appbox_sdk_version");
        final String osVersion = PrefsStore.getStringOrNull(context, "appbox_os_version");
        final String model = PrefsStore.getStringOrNull(context, "appbox_model");
        final String vendor = PrefsStore.getStringOrNull(context, "appbox_vender");
        final String carrierPrev = PrefsStore.getStringOrNull(context, "appbox_carrier");

        // A missing stored name (null) counts as a change, because equals(null) returns false.
        if (versionCode != evtAppVersionCode || !versionName.equals(evtAppVersionName)) {
            // App version
            PrefsStore.putInt(context, "appbox_evt_app_version", versionCode);
            PrefsStore.putString(context, "appbox_app_version_name", versionName);
            itemList.add(new AppboxEventItem("appVer", String.valueOf(versionCode)));
            itemList.add(new AppboxEventItem("appVerName", versionName));

            applyServerLimits(context);
        }

        // Model and vendor are compared only when a stored value exists. If neither was ever
        // saved, this check is skipped entirely.
        if ((model != null && !model.equals(Build.MODEL)) || (vendor != null && !vendor.equals(Build.MANUFACTURER))) {
            // model と vendor は、同時に送信し、プリファレンスに保存をする仕様となっています(イベントとしては別々)
            final String currentVendor = Build.MANUFACTURER;
            PrefsStore.putString(context, "appbox_vender", currentVendor);
            final String currentModel = Build.MODEL;
            PrefsStore.putString(context, "appbox_model", currentModel);
            itemList.add(new AppboxEventItem("model", currentModel));
            itemList.add(new AppboxEventItem("vendor", currentVendor));
        }

        // The OS version is reported only if a previous value was stored. With none stored,
        // nothing is written here.
        if (osVersion != null) {
            final String currentOsVer = Build.VERSION.RELEASE;
            if (!osVersion.equals(currentOsVer)) {
                itemList.add(new AppboxEventItem("osVer", currentOsVer));
                PrefsStore.putString(context, "appbox_os_version", currentOsVer);
            }
        }

        // The SDK version is an int, so it is compared without any null guard, unlike the string
        // values above.
        if (VersionInfo.SDK_VERSION != sdkVersionCode) {
            itemList.add(new AppboxEventItem("sdkVer", String.valueOf(VersionInfo.SDK_VERSION)));
            PrefsStore.putInt(context, "appbox_sdk_version", VersionInfo.SDK_VERSION);
        }

        // The carrier is reported only when a previous value exists. The new value may be the
        // "<unknown carrier>" placeholder or an empty string.
        if (carrierPrev != null && !carrierPrev.equals(carrier)) {
            itemList.add(new AppboxEventItem("carrier", carrier));
            PrefsStore.putString(context, "appbox_carrier", carrier);
        }

        // When everything matches, no event is sent. Otherwise, onAppUpdateChanged may also record
        // the Bluetooth opt-in.
        if (itemList.size() > 0) {
            final String evtValue = EventTracking.buildEventValues(itemList);
            EventTracking.addEventTracking(context, "_update.env", evtValue);
            onAppUpdateChanged(context);
        }
    }

    /**
     * Reads the app's version code, version name and SIM operator name, then branches on whether
     * appbox_enabled exists in preferences. If the package lookup throws NameNotFoundException, it
     * uses -1, "<unknown version>" and an empty carrier instead.
     */
    public static void checkAppStatus(Context context) {
        PLog.d("<INIT_DBG> check APP Status");
        int versionCode;
        String versionName;
        String carrier;
        try {
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // getLongVersionCode packs the major version into its upper 32 bits, so the int
                // cast keeps only the plain versionCode part.
                versionCode = (int) packageInfo.getLongVersionCode();
            } else {
                versionCode = packageInfo.versionCode;
            }

            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).versionName;
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            carrier = tm.getSimOperatorName();
            // A null operator name becomes a placeholder, so later equals checks and event values
            // always receive a string.
            carrier = carrier == null ? "<unknown carrier>" : carrier;
        } catch (PackageManager.NameNotFoundException e) {
            versionCode = -1;
            versionName = "<unknown version>";
            carrier = "";
        }
        if (!PrefsStore.containsKey(context, "appbox_enabled")) {
            PLog.d("<INIT_DBG> New Install");
            // The install values are saved before the install event is queued, so the next launch
            // has a baseline to diff against.
            saveInstallInfo(context, versionCode, versionName, carrier);
            sendInstallEvent(context, versionCode, versionName, carrier);

        } else {
            PLog.d("<INIT_DBG> App UPDATE");
            // This must run before reportAppUpdate, because reportAppUpdate overwrites
            // appbox_sdk_version and would hide the change from this check.
            checkSdkVersionUpdate(context);
            reportAppUpdate(context, versionCode, versionName, carrier);
        }
    }

    /**
     * Shows the information opt-in only while consent is given and appbox_optin_information is
     * still false. It uses host dialog type 0 when targetsMarshmallow is true, otherwise legacy
     * dialog 11.
     */
    public static void startInformationOptin(Activity activity) {
        // PVC (対応ケース：同意無しでオプトイン操作）
        if (PrefsStore.needsPrivacyConsent(activity)) {
            PLog.FileLogger.writePrivacyControlLog(activity, "AppboxManager startInformationOptin");
            return;
        }
        // オプトイン対象か確認
        if (PrefsStore.getBooleanOrFalse(activity, "appbox_optin_information")) {
            return;
        }

        if (AppboxUtils.targetsMarshmallow(activity)) {
            final OptinDialogHost dialog = new OptinDialogHost();
            dialog.attachToActivity(activity, 0);
        } else {
            DialogFactory.createDialog(activity, 11);
        }
    }

    public static void initializeApplication(Application application) {
        ActivityLifecycleTracker.register(application);
    }

    /**
     * The server timestamp is requested on every call. User status is sent only on a change from
     * inactive, because isActive is read before the flag is set to true.
     */
    public static void activate(Context context) {
        // サーバ時間を取得
        AppboxUtils.startServiceWithAction(context, "jp.quavalor.appbox.marketing.sdk.action.GET_TIME_STAMP");

        if (!isActive(context)) {
            // ユーザー情報を送信
            AppboxUtils.startServiceWithAction(context, "jp.quavalor.appbox.marketing.sdk.action.SEND_USER_STATUS");
        }

        // AppboxのisActiveフラグを書き込み : アプリボックスを有効化します。
        AppboxCorePrefs.setActive(context, true);
        PLog.d("<INACTIVATE_DBG> appbox active!");
    }

    /**
     * Queues _install.sdk with all seven environment items, unconditionally. These are the same
     * keys that reportAppUpdate later diffs against.
     */
    private static void sendInstallEvent(Context context, int versionCode, String versionName, String carrier) {
        final ArrayList<AppboxEventItem> itemList = new ArrayList<>();
        itemList.add(new AppboxEventItem("appVer", String.valueOf(versionCode)));
        itemList.add(new AppboxEventItem("appVerName", versionName));
        itemList.add(new AppboxEventItem("vendor", Build.MANUFACTURER));
        itemList.add(new AppboxEventItem("model", Build.MODEL));
        itemList.add(new AppboxEventItem("osVer", Build.VERSION.RELEASE));
        itemList.add(new AppboxEventItem("sdkVer", String.valueOf(VersionInfo.SDK_VERSION)));
        itemList.add(new AppboxEventItem("carrier", carrier));

        final String evtValue = EventTracking.buildEventValues(itemList);
        EventTracking.addEventTracking(context, "_install.sdk", evtValue);
    }

    /**
     * GoogleTokenをセットします
     *
     * @param context コンテキスト
     * @param token   GCM/FCMから取得したToken
     */
    public static void setToken(Context context, String token) {
        // GCMが有効化されているか
        // Tokenの有効判定
        if (context == null || !MetaDataReader.usesPush(context) || TextUtils.isEmpty(token)) {
            return;
        }

        //保存するだけ
        PrefsStore.setRegistrationId(context, token);

        // PVC (対応ケース：同意無しでの登録）
        if (PrefsStore.needsPrivacyConsent(context)) {
            // The token is stored before the consent check, so a token received while consent is
            // pending is still kept.
            PLog.FileLogger.writePrivacyControlLog(context, "AppboxManager setToken");
            return;
        }

        // Token登録時に、ユーザーID の存在チェック
        if (AppboxCore.getUserId(context) == null) {
            // ユーザーIDが登録されていないなら、status には何もしない。
            return;
        }

        // 登録が同期されていなければ再登録。
        if (!PrefsStore.isRegistrationSynced(context)) {
            // The registration service starts only when a user ID exists and PrefsStore reports
            // the registration as unsynced.
            AppboxUtils.startServiceWithAction(context, "jp.quavalor.appbox.marketing.sdk.action.REGISTER_GCM_TOKEN");
        }
    }

    /**
     * 位置情報に関するパーミッションの許可状況を確認し、現在の状況に応じたオプトインの処理を促す関数<br/>
     * @param activity Activity for resources.
     */
    public static void startLocationOptin(Activity activity) {
        // PVC (対応ケース：同意無しでオプトイン操作）
        if (PrefsStore.needsPrivacyConsent(activity)) {
            PLog.FileLogger.writePrivacyControlLog(activity, "AppboxManager startLocationOptin");
            return;
        }
        // 位置情報が無効化されているなら何もしない
        if (!MetaDataReader.isLocationEnabled(activity)) {
            return;
        }
        // 位置情報のオプトイン済みか否か
        if (PrefsStore.getBooleanOrFalse(activity, "appbox_optin_location")) {
            // Already opted in for location: on devices that need the nearby devices permission
            // and have no Bluetooth opt-in yet, the type 2 dialog is shown again.
            if (AppboxUtils.needsNearbyDevicesPermission(activity) && !PrefsStore.getBooleanOrFalse(activity, "appbox_optin_bluetooth")) {
                // Bluetoothのパーミッション承諾を促す.
                final OptinDialogHost dialog = new OptinDialogHost();
                dialog.attachToActivity(activity, 2);
            }

        } else {
            // Not yet opted in: host dialog type 2 when targetsMarshmallow is true, otherwise
            // legacy dialog 13.
            if (AppboxUtils.targetsMarshmallow(activity)) {
                final OptinDialogHost dialog = new OptinDialogHost();
                dialog.attachToActivity(activity, 2);
            } else {
                DialogFactory.createDialog(activity, 13);
            }
        }
    }

    /**
     * Queues _install.status with the current push and location permission states. It then sets
     * appbox_recorded_install_status, so checkStatus does not send the event again.
     */
    private static void sendInstallStatusEvent(Context context) {

        final ArrayList<AppboxEventItem> itemList = new ArrayList<>();
        itemList.add(new AppboxEventItem("pushEnabled", String.valueOf(PrefsStore.isEnabled(context))));
        itemList.add(new AppboxEventItem("locationEnabled", String.valueOf(LocationTracker.isLocationRequestAllowed(context))));
        final String evtValue = EventTracking.buildEventValues(itemList);
        EventTracking.addEventTracking(context, "_install.status", evtValue);
        PrefsStore.putBoolean(context, "appbox_recorded_install_status", true);
    }

    /**
     * Follows the same flow as the information opt-in, with an extra gate on the push metadata
     * flag. It uses host dialog type 1 or legacy dialog 12.
     */
    public static void startPushOptin(Activity activity) {
        // PVC (対応ケース：同意無しでオプトイン操作）
        if (PrefsStore.needsPrivacyConsent(activity)) {
            PLog.FileLogger.writePrivacyControlLog(activity, "AppboxManager startPushOptin");
            return;
        }
        // PUSHが無効化されているなら何もしない
        if (!MetaDataReader.usesPush(activity)) {
            return;
        }
        // オプトイン対象か確認
        if (PrefsStore.getBooleanOrFalse(activity, "appbox_optin_push")) {
            return;
        }

        if (AppboxUtils.targetsMarshmallow(activity)) {
            final OptinDialogHost dialog = new OptinDialogHost();
            dialog.attachToActivity(activity, 1);
        } else {
            DialogFactory.createDialog(activity, 12);
        }
    }

    /**
     * Seeds every preference that reportAppUpdate later compares, so the next launch reports only
     * real changes.
     */
    private static void saveInstallInfo(
            Context context, int versionCode, String versionName, String carrier) {
        PrefsStore.putString(context, "appbox_app_version_name", versionName);
        PrefsStore.putInt(context, "appbox_evt_app_version", versionCode);
        PrefsStore.putInt(context, "appbox_sdk_version", VersionInfo.SDK_VERSION);
        PrefsStore.putString(context, "appbox_os_version", Build.VERSION.RELEASE);
        PrefsStore.putString(context, "appbox_model", Build.MODEL);
        PrefsStore.putString(context, "appbox_vender", Build.MANUFACTURER);   //vendor
        PrefsStore.putString(context, "appbox_carrier", carrier);

        // Passing true as readAgain applies the defaults XML even if it was applied before. Keys
        // that already have values are not overwritten.
        PreferenceManager.setDefaultValues(
                context,
                AppboxCoreUtil.getPreferenceName(),
                Context.MODE_PRIVATE,
                AppboxUtils.getResourceId(context, "appbox_prefs_default_values", "xml"),
                true
        );

        // カスタマイズされていなければ通知チャンネルを作成する
        if (AppboxUtils.isOreoOrLater()) {
            // The SDK creates its own notification channel only on Oreo or later, and only when
            // notification customization is off.
            if (!AppboxNotificationManager.isCustomizeEnabled(context)) {
                SdkConfig.createNotificationChannel(context);
            }
        }
    }

    /**
     * Runs after checkAppStatus in initialize. It re-checks alarms, and requests the
     * SDK-version-changed send when a push token exists and the stored API version differs from 1.
     * Until the recorded flag is set, it also queues and broadcasts the install status event.
     */
    public static void checkStatus(Context context) {
        PLog.i("Checking status");
        AppboxAlarmManager.checkAlarms(context);

        if (SdkStatus.hasPushToken(context)) {
            if (isApiVersionChanged(context)) {
                AppboxUtils.startServiceWithAction(context, "jp.quavalor.appbox.marketing.sdk.action.ACTION_SEND_SDK_VERSION_CHANGED");
            }
        }

        if (!PrefsStore.getBooleanOrFalse(context, "appbox_recorded_install_status")) {
            sendInstallStatusEvent(context);
            EventTracking.broadcastEventSend(context, "installStatus");
        }

    }

    /**
     * appboxのアクティブフラグ(isActive)をfalseにし、Appboxのアラームをキャンセルします。
     *
     * @param context コンテキスト
     */
    public static void inactivate(Context context) {
        // AppboxのisActiveフラグを書き込み
        AppboxCorePrefs.setActive(context, false);

        // アラームをキャンセル
        AppboxAlarmManager.cancelAllAlarms(context);
        PLog.d("<INACTIVATE_DBG> appbox inactivate!");
    }

    public static void initialize(Context context) {
        PLog.i("Starting appbox");
        // PVC (対応ケース：同意無しで全処理）
        if (PrefsStore.needsPrivacyConsent(context)) {
            // While consent is pending, initialize does no work at all, not even the job cancel
            // below.
            PLog.FileLogger.writePrivacyControlLog(context, "AppboxManager initialize");
            return;
        }

        // サブジョブをキャンセル
        final int subJobId = AppboxJobService.getSubJobId(context);
        final JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Cancelling an id with no scheduled job has no effect, so this is harmless on the first
        // run.
        jobScheduler.cancel(subJobId);

        // Google Tokenが取得済みならばappboxを有効化
        if (SdkStatus.hasPushToken(context) && context instanceof Activity) {
            // Activation requires both a stored push token and an Activity context. A Service or
            // Application context never activates here.
            AppboxManager.activate(context);
        }

        // 設定のデフォルト値を更新
        if (PrefsStore.containsKey(context, "appbox_enabled")) {
            // Defaults are re-applied only for an existing install. On a new install,
            // saveInstallInfo applies them later through checkAppStatus.
            PreferenceManager.setDefaultValues(context, AppboxCoreUtil.getPreferenceName(), Context.MODE_PRIVATE, AppboxUtils.getResourceId(context, "appbox_prefs_default_values", "xml"), true);
        }

        // イベント送信条件を更新
        EventAction.requestConditionUpdate(context);

        // トリガー設定を更新
        TriggerManager.updateTriggerList(context);

        // checkAppStatus runs before checkStatus, so the install or update records are written
        // before the status checks read them.
        checkAppStatus(context);

        checkStatus(context);
    }

    public static boolean isApiVersionChanged(Context context) {
        // The current API version is 1. Any other stored value counts as changed and triggers a
        // resend.
        return AppboxCorePrefs.getApiVersion(context) != 1;
    }

    public static boolean isActive(Context context) {
        // PVC (対応ケース：同意無しで稼働)
        if (PrefsStore.needsPrivacyConsent(context)) {
            // Reports inactive while consent is pending, whatever the stored flag says. Each call
            // in that state writes a log entry.
            PLog.FileLogger.writePrivacyControlLog(context, "AppboxManager isAppboxActive");
            return false;
        }
        return AppboxCorePrefs.getActive(context);
    }

    /**
     * BLUETOOTH_SCAN パーミッションが許可されていれば、Bluetooth のオプトイン済みフラグを保存します。
     *
     * @param context コンテキスト
     */
    public static void onAppUpdateChanged(Context context) {
        PLog.d("AppboxManager.onAppUpdateChanged()");
        // This only ever sets the flag to true. A permission that is later revoked does not clear
        // it.
        if (AppboxUtils.needsNearbyDevicesPermission(context)) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN)
                    == PackageManager.PERMISSION_GRANTED) {
                PrefsStore.putBoolean(context, "appbox_optin_bluetooth", true);
            }
        }
    }

    /**
     * アプリの生存確認処理を行うメソッドです。
     *
     * @param context コンテキスト
     */
    public static void onCheckAppAlive(Context context) {
        PLog.d("onCheckAppAlive()");

        // EventTrackingで送信。
        EventTracking.addEventTracking(context, "_app.alive", null);
    }

    /**
     * 定期アラームによるappboxの管理処理を行うメソッドです。
     *
     * @param context コンテキスト
     */
    public static void onDailyAlarm(Context context) {
        PLog.d("onDailyAlarm()");

        TriggerManager.deleteOldData(context);
    }

    /**
     * ユーザー情報を送信します。
     *
     * @param context コンテキスト
     */
    public static void sendUserStatus(Context context) {
        try {
            // Failures are only logged. Unlike sendApiVersionChanged, no retry is scheduled here.
            new TimestampRequest(context).fetch();
        } catch (IOException e) {
            PLog.e(e);
        }
    }

    /**
     * SDKバージョンが変更された時に呼ばれます。
     */
    public static void onApiVersionUpdated(Context context) {
        PLog.d("AppboxManager.onSendApiVersionChanged()");
        // Marking install status as recorded makes checkStatus skip the _install.status event
        // after an SDK version update.
        PrefsStore.putBoolean(context, "appbox_recorded_install_status", true);
        applyServerLimits(context);
    }

    /**
     * APIバージョンの変更をサーバーに送信します。
     */
    public static void sendApiVersionChanged(Context context) {
        PLog.d("AppboxManager.onSendApiVersionChanged()");
        if (!isApiVersionChanged(context)) {
            return;
        }

        // Success stores the new API version, so isApiVersionChanged becomes false. Failure sets
        // an alarm so the send is attempted again.
        final boolean result = trySendApiVersion(context);
        if (result) {
            AppboxCorePrefs.setApiVersion(context);
        } else {
            PLog.d("sendApiVersionChanged Failed. retrying after 5min.");
            // 5分後にもう一度呼ばせる
            AppboxAlarmManager.setSdkVersionAlarm(context);
        }
    }

    /**
     * SDKバージョンが変更されていれば {@link #onApiVersionUpdated(Context)} を呼びます。
     */
    private static void checkSdkVersionUpdate(Context context) {
        // sdk_version が変更された
        if (PrefsStore.getInt(context, "appbox_sdk_version") != VersionInfo.SDK_VERSION) {
            // A mismatch here also calls applyServerLimits through onApiVersionUpdated.
            onApiVersionUpdated(context);
        }
    }

    /**
     * @return True successfully or False if fail to send.
     */
    public static boolean trySendApiVersion(Context context) {
        // IO errors and JSON errors are both logged and reported as false, so the caller schedules
        // a retry.
        try {
            new UsersUpdateRequest(context, null).fetch();
            return true;
        } catch (IOException e) {
            PLog.e(e);
        } catch (JSONException e) {
            PLog.e(e);
        }
        return false;
    }

    /**
     * メッセージ数と位置情報取得間隔の設定値をリソースから反映します。
     */
    private static void applyServerLimits(Context context) {
        // Integer.parseInt throws NumberFormatException for a null or non-numeric string. In that
        // case the defaults are 1000 messages and an interval of 5. Example: a resource value
        // "500" sets 500.
        int messagesNum;
        try {
            messagesNum = Integer.parseInt(AppboxUtils.getStringResource(context, "appbox_messages_num_default"));
        } catch (NumberFormatException e) {
            PLog.e(e);
            messagesNum = 1000;
        }
        AppboxSettingsManager.setMessagesNum(context, messagesNum);

        int locationInterval;
        try {
            locationInterval = Integer.parseInt(AppboxUtils.getStringResource(context, "appbox_location_interval_default"));
        } catch (NumberFormatException e) {
            PLog.e(e);
            locationInterval = 5;
        }
        AppboxSettingsManager.setLocationInterval(context, locationInterval);
    }

}
