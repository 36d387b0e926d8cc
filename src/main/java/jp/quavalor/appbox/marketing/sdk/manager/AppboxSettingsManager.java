/*
 * Keeps the SDK's user settings in PrefsStore and sends the ones the server tracks through a
 * shared update path. Setters that need the server reach updateUserStatus, either directly or
 * through syncChangedSetting, which compares old and new location mode strings decoded by
 * ServiceFlags. updateUserStatus checks privacy consent, shows a tracked progress dialog, and
 * sends only the changed values. It then writes the local value, queues a status event and calls
 * checkStatus. Location mode is stored as "all", or as service names between pipes such as
 * "|fused|wifi|". The only shared state is the static dialog slot, filled by showDialogOnUiThread
 * and emptied by clearDialog.
 */
package jp.quavalor.appbox.marketing.sdk.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.quavalor.appbox.core.sdk.AppboxCoreUtil;
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback;
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncTask;
import jp.quavalor.appbox.core.sdk.model.AppboxError;
import jp.quavalor.appbox.marketing.sdk.AppboxPrivacyControlStatus;
import jp.quavalor.appbox.marketing.sdk.common.AppboxUtils;
import jp.quavalor.appbox.marketing.sdk.common.DialogFactory;
import jp.quavalor.appbox.marketing.sdk.common.MetaDataReader;
import jp.quavalor.appbox.marketing.sdk.common.PLog;
import jp.quavalor.appbox.marketing.sdk.common.PrefsStore;
import jp.quavalor.appbox.marketing.sdk.common.StringObjectPair;
import jp.quavalor.appbox.marketing.sdk.data.AppboxEventItem;
import jp.quavalor.appbox.marketing.sdk.device.LocationTracker;
import jp.quavalor.appbox.marketing.sdk.device.TriggerManager;
import jp.quavalor.appbox.marketing.sdk.event.EventTracking;
import jp.quavalor.appbox.marketing.sdk.net.UsersUpdateRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AppboxManager の設定関連処理を担当する内部マネージャ。
 * 端末設定の変更、位置情報設定、メッセージ件数設定、SDK 内ダイアログ表示を含みます。
 */
public final class AppboxSettingsManager {
    /**
     * Single slot for the tracked dialog. showDialogOnUiThread fills it only while it is null, and
     * dismissDialog empties it. Dialogs created with show=false are never stored here, so
     * clearDialog cannot close them.
     */
    private static AlertDialog current_dialog;


    /**
     * 現在表示中のダイアログを返します。
     */
    public static AlertDialog getCurrentDialog() {
        return current_dialog;
    }


    /**
     * 現在表示中のダイアログを閉じます。
     */
    public static void clearDialog() {
        // Safe to call when nothing is shown: dismissDialog skips dismiss on null and always
        // resets the slot.
        dismissDialog();
    }


    /**
     * プライバシーコントロールの同意状態を設定し、必要に応じてサーバーへ反映します。
     *
     * @param context アプリケーションコンテキスト。
     * @param callback 結果を通知するコールバック。null 許可（通知不要の場合）。
     */
    public static void setPrivacyControlStatus(final Context context, final AppboxPrivacyControlStatus status, final AppboxAsyncCallback<Boolean> callback) {
        // The result depends on the previous status. An unchanged status answers true with no
        // server call. Accepting stores the new status first and rolls it back on failure.
        // Revoking stores the new status only after the server confirms.
        PLog.d("<PRIVACY_CONTROL> setPrivacyControlStatus() " + status);

        // プライバシーコントロールを利用するAppの場合のみ有効
        if (!MetaDataReader.usesPrivacyControl(context)) {
            // プライバシーコントロール未対応Appではfalse
            if (callback != null) { callback.onComplete(false); }
            // An app that does not use privacy control gets false for every status, and nothing is
            // stored.
            return;
        }

        // context チェック
        if (context == null) {
            if (callback != null) { callback.onComplete(false); }
            return;
        }

        // 以前の選択状態と異なるかを確認（同じ選択なら即レスポンス）
        final AppboxPrivacyControlStatus old_status = PrefsStore.getPrivacyControlStatus(context);
        // Statuses are compared by enum identity, so choosing the current status again skips both
        // storage and the request.
        if (old_status == status) {
            if (callback != null) { callback.onComplete(true); }
            return;
        }

        // プライバシーポリシーを新たに同意する場合
        if (status == AppboxPrivacyControlStatus.Accepted) {
            // Accepted に状態更新
            PrefsStore.putInt(context, "appbox_privacy_control", status.ordinal());
            // インストールID未発行の状態であればここでinitializeを経由します。
            String iid = PrefsStore.getUserId(context);
            // No user id yet: initialize is run instead of a server update, and the caller gets
            // true right away with Accepted already stored.
            if (iid == null) {
                AppboxManager.initialize(context);
                if (callback != null) { callback.onComplete(true); }
                return;
            }
            // iid が利用可能な場合はそのまま、push_enabled状態を更新
            boolean current_enabled = PrefsStore.isEnabled(context);

            // The Accepted status is already stored before this request. A false result or an
            // error rolls it back to old_status. The request sends enabled=true with the current
            // push_enabled value, and initialize runs only after success.
            setPushEnabled(context, current_enabled, true, new AppboxAsyncCallback<Boolean>() {
                @Override
                public void onComplete(Boolean result) {
                    // setPushEnabled also answers false when the app has no push metadata. In that
                    // case an accept with an existing user id always rolls back to old_status.
                    if (!result) {
                        // 同意の反映に失敗した場合、以前の状態に戻します。
                        PrefsStore.putInt(context, "appbox_privacy_control", old_status.ordinal());
                        if (callback == null) { return; }
                        // 同意失敗のコールバック
                        callback.onComplete(false);
                    }
                    else {
                        // initialize runs only after the server accepted enabled=true; on the
                        // false and error paths it is never called.
                        AppboxManager.initialize(context);
                        if (callback == null) { return; }
                        callback.onComplete(true);
                    }
                }
                @Override
                public void onError(AppboxError error) {
                    // 同意の反映に失敗した場合、以前の状態に戻します。
                    PrefsStore.putInt(context, "appbox_privacy_control", old_status.ordinal());
                    if (callback != null) { callback.onError(error); }
                }
            });
        }
        else {
            // プライバシーポリシーへの同意を取り消す場合
            if (!SdkStatus.hasPushToken(context) || old_status != AppboxPrivacyControlStatus.Accepted) {
                // 以前も既に同意していなかった
                PrefsStore.putInt(context, "appbox_privacy_control", status.ordinal());
                if (callback != null) { callback.onComplete(true); }
                return;
            }
            // 前回同意済みの場合、enabled=falseに設定します。
            // push_enabledは現在の値のまま送信します
            final boolean current_enabled = PrefsStore.isEnabled(context);
            // setPushEnabled stores push_enabled under "appbox_enabled" on success. Because
            // current_enabled is passed unchanged, the stored push flag keeps its value.
            setPushEnabled(context, current_enabled, false, new AppboxAsyncCallback<Boolean>() {
                @Override
                public void onComplete(Boolean result) {
                    if (!result) {
                        // 同意の取り消しに失敗した場合、状態は変更しません。
                        if (callback == null) { return; }
                        callback.onComplete(false);
                        return;
                    }
                    // 同意の取り消しに成功した場合、状態を更新します
                    PrefsStore.putInt(context, "appbox_privacy_control", status.ordinal());
                    if (callback == null) { return; }
                    callback.onComplete(true);
                }

                @Override
                public void onError(AppboxError error) {
                    // The status stays as it was on error, matching the false-result branch above.
                    if (callback != null) { callback.onError(error); }
                }
            });
        }

    }


    /**
     * 位置情報利用モードを文字列値として保存値から取得します。
     */
    public static String getLocationMode(Context context) {
        return PrefsStore.getStringOrNull(context, "appbox_location_mode");
    }


    /**
     * メッセージの保存件数を返します。保存値が数値でない場合は 1000。
     */
    public static int getMessagesNum(Context context) {
        // The default comes from a string resource. If either the stored value or that default is
        // not an integer, the catch returns 1000. Example: a stored "abc" gives 1000, while "-3"
        // parses and is returned as -3.
        String default_num = AppboxUtils.getStringResource(context, "appbox_messages_num_default");
        try {
            return Integer.parseInt(PrefsStore.getString(context, "appbox_messages_num", default_num));
        } catch (NumberFormatException e) {
            return 1000;
        }
    }


    /**
     * メッセージの保存件数を設定します。
     *
     * @param num 保存件数。0以下の場合は 1000 で保存。
     */
    public static void setMessagesNum(Context context, int num) {
        // Stored as a string so getMessagesNum can parse it. For example, num=0 or num=-5 both
        // store "1000".
        PrefsStore.putString(context, "appbox_messages_num", String.valueOf(num > 0 ? num : 1000));
    }


    /**
     * 通知サウンドの有効/無効を設定します。
     */
    public static void setSoundEnabled(Context context, boolean enabled) {
        PrefsStore.putBoolean(context, "appbox_sound_enabled", enabled);
    }


    /**
     * 通知サウンドが有効かを返します。
     */
    public static boolean isSoundEnabled(Context context) {
        return PrefsStore.getBooleanOrFalse(context, "appbox_sound_enabled");
    }


    /**
     * 通知バイブレーションの有効/無効を設定します。
     */
    public static void setVibrationEnabled(Context context, boolean enabled) {
        PrefsStore.putBoolean(context, "appbox_vibration_enabled", enabled);
    }


    /**
     * 通知バイブレーションが有効かを返します。
     */
    public static boolean isVibrationEnabled(Context context) {
        return PrefsStore.getBooleanOrFalse(context, "appbox_vibration_enabled");
    }


    /**
     * イベントトラッキングの有効/無効を設定します。
     */
    public static void setEventTrackingEnabled(Context context, boolean enabled) {
        // The event-send alarm is rescheduled after the flag is written.
        PrefsStore.putBoolean(context, "appbox_event_tracking_enabled", enabled);

        // イベント送信アラームを再設定
        AppboxAlarmManager.setEventSendAlarm(context);
    }


    /**
     * イベントトラッキングが有効かを返します。プライバシー制御に同意してない場合は常にfalse
     */
    public static boolean isEventTrackingEnabled(Context context) {
        // Consent is checked first and logged, so a stored true is ignored until consent is given.
        if (PrefsStore.needsPrivacyConsent(context)) {
            PLog.FileLogger.writePrivacyControlLog(context, "AppboxSettingsManager isEventTrackingEnabled");
            return false;
        }
        // If the key was never written, the default is true, so tracking is on unless it was
        // explicitly disabled.
        boolean enbled = PrefsStore.getBoolean(context, "appbox_event_tracking_enabled", true);
        return enbled;
    }


    /**
     * 位置情報取得の有効/無効を設定します。
     */
    public static void setLocationEnabled(Context context, boolean enabled, final AppboxAsyncCallback<Boolean> callback) {
        // 現在の状態と同じ場合はなにもしない
        if (isLocationEnabled(context) == enabled) {
            // Requesting the current state answers false. setAppboxEnabled answers true in the
            // same case. The callback must be non-null here and in the other async setters, since
            // it is called without a check.
            callback.onComplete(false);
            return;
        }

        // The stored mode is kept; only one side of the comparison is blanked. Enabling compares
        // "" against the mode and disabling compares the mode against "". Example: mode "|wifi|"
        // with Wi-Fi metadata on, enabling yields wifi_enabled=true. A null mode gives no diff, so
        // the boolean is simply stored locally.
        String old_mode = PrefsStore.getStringOrNull(context, "appbox_location_mode");
        String new_mode = old_mode;
        if(enabled) {
            old_mode = "";
        }
        else {
            new_mode = "";
        }
        syncChangedSetting(context, "appbox_location_enabled", enabled, old_mode, new_mode, callback);

    }


    /**
     * 位置情報取得が有効かを返します。
     */
    public static boolean isLocationEnabled(Context context) {
        return PrefsStore.getBooleanOrFalse(context, "appbox_location_enabled");
    }



    /**
     * プッシュ受信の有効/無効を設定します。
     */
    public static void setAppboxEnabled(Context context, boolean enabled, final AppboxAsyncCallback<Boolean> callback) {
        // Without push metadata the request is refused and nothing is stored.
        if (!MetaDataReader.usesPush(context)) {
            callback.onComplete(false);
            return;
        }
        // プッシュトークン未登録の場合は、サーバーへ更新をかけられない
        if (!SdkStatus.hasPushToken(context)) {
            // With no push token, enabling is a local write followed by checkStatus. Disabling
            // shows dialog type 7 and reports false without storing anything.
            if (enabled) {
                PrefsStore.putBoolean(context, "appbox_enabled", true);
                AppboxManager.checkStatus(context);
                callback.onComplete(true);
            }
            else {
                showDialog(context, 7);
                callback.onComplete(false);
            }
            return;
        }

        // 現在の状態と同じ場合はなにもしない
        if (isEnabled(context) == enabled) {
            callback.onComplete(true);
            return;
        }

        // 単一の項目だが、updateUserStatusを経由してデータ送信する
        ArrayList<StringObjectPair> items = new ArrayList<>();
        items.add(new StringObjectPair("push_enabled", enabled));

        // Sends only push_enabled. On success updateUserStatus stores enabled under
        // "appbox_enabled".
        updateUserStatus(context, "appbox_enabled", enabled, items, callback);
    }


    /**
     * push_enabled と enabled をサーバーへ送信し、プッシュ受信の有効/無効を設定します。
     */
    public static void setPushEnabled(Context context, boolean push_enabled, boolean enabled, final AppboxAsyncCallback<Boolean> callback) {
        // Unlike setAppboxEnabled, there is no token or same-state shortcut. The request is always
        // attempted, and on success push_enabled, not enabled, is stored locally under
        // "appbox_enabled".
        if (!MetaDataReader.usesPush(context)) {
            callback.onComplete(false);
            return;
        }

        ArrayList<StringObjectPair> items = new ArrayList<>();
        items.add(new StringObjectPair("push_enabled", push_enabled));
        items.add(new StringObjectPair("enabled", enabled));

        updateUserStatus(context, "appbox_enabled", push_enabled, items, callback);
    }



    /**
     * プッシュ受信が有効かを返します。
     */
    public static boolean isEnabled(Context context) {
        return PrefsStore.getBooleanOrFalse(context, "appbox_enabled");
    }





    /**
     * 位置情報取得のインターバル（分）を設定します（1〜999）。
     */
    public static void setLocationInterval(Context context, int interval) {
        // Values outside 1 to 999 fall back to 5. For example, 0 and 1000 both store "5". The
        // value is stored as a string.
        PrefsStore.putString(context, "appbox_location_interval", String.valueOf(interval > 0 && interval <= 999 ? interval : 5));
    }


    /**
     * 端末の設定 > アプリ > {アプリ名} > 通知を表示します。
     */
    public static void openNotificationSettings(Context context) {
        // Returns without action when AppboxUtils.isOreoOrLater() is false.
        if (!AppboxUtils.isOreoOrLater()) {
            return;
        }

        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        context.startActivity(intent);
    }


    /**
     * Only an Activity context can show a dialog; any other Context does nothing. show=true
     * creates and tracks a dialog only if no tracked one exists, so repeated calls do not stack.
     * show=false creates an untracked dialog.
     */
    private static void showDialogOnUiThread(Context context, final int mx_type, final boolean show) {
        if (context instanceof Activity) {
            final Activity activity = (Activity) context;

            AppboxCoreUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (show) {
                        if (AppboxSettingsManager.getCurrentDialog() == null) {
                            AppboxSettingsManager.setCurrentDialog(DialogFactory.createDialog(activity, mx_type));
                        }
                    }
                    else {
                        DialogFactory.createDialog(activity, mx_type);
                    }
                }
            });
        }
    }

    private static void showDialog(Context context, int mx_type) {
        // Dialogs from this helper are untracked, so clearDialog will not close them.
        showDialogOnUiThread(context, mx_type, false);
    }

    private static void dismissDialog() {
        if (current_dialog != null) {
            current_dialog.dismiss();
        }
        current_dialog = null;
    }


    /**
     * Public entry used by updateUserStatus to compute what to send. Any JSONException from
     * building the old values is passed on to the caller.
     */
    public static List<StringObjectPair> getChangedValues(Context context, List<StringObjectPair> new_values) throws JSONException {
        return buildChangedValues(context, new_values);
    }


    /**
     * Old values come from the JSON built from the stored "appbox_old_send_value". Only the three
     * keys handled below are added, and any other key in new_values is left out of the result.
     */
    private static List<StringObjectPair> buildChangedValues(Context context, List<StringObjectPair> new_values) throws JSONException {
        String old_string = PrefsStore.getStringOrNull(context, "appbox_old_send_value");
        ArrayList<StringObjectPair> changed_items = new ArrayList<>();

        JSONObject old_values_json = SdkStatus.buildUserStatusJson(context, old_string);

        // 送信予定の要素でループ
        for (StringObjectPair item : new_values) {
            switch (item.first) {
                // enabled and push_enabled are always sent as given, even if they match the
                // previous send.
                case "enabled":
                    changed_items.add(new StringObjectPair("enabled", item.second));
                    break;

                case "push_enabled":
                    changed_items.add(new StringObjectPair("push_enabled", item.second));
                    break;

                case "location_enabled":
                    // 位置情報は追加の権限変更により値がかわることもある
                    Boolean updated_value = LocationTracker.canRequestLocation(context, (Boolean) item.second);
                    if (SdkStatus.isFlagChanged(old_values_json, "location_enabled", updated_value)) {
                        changed_items.add(new StringObjectPair("location_enabled", updated_value));
                    }
                    break;
            }
        }
        return changed_items;
    }

    private static void syncChangedSetting(
            final Context context,
            final String key,
            final Object value,
            final String old_mode,
            final String new_mode,
            final AppboxAsyncCallback<Boolean> callback)
    {

        List<StringObjectPair> items;

        // プッシュトークン未登録の場合は、サーバーへ更新をかけられない
        if (!SdkStatus.hasPushToken(context)) {
            showDialog(context, 7);
            items = null;
        }
        else {
            // Each mode string is decoded against the app's metadata, so services the metadata
            // disables never count as changes.
            ServiceFlags old_flags = new ServiceFlags(context, old_mode);
            ServiceFlags new_flags = new ServiceFlags(context, new_mode);

            // 変更のあった項目を抽出
            items = old_flags.diffFlags(new_flags);
        }

        if (items == null) {
            callback.onComplete(false);
        }
        else if (items.size() == 0) {
            // 変更点がなし
            if (value instanceof Boolean) {
                PrefsStore.putBoolean(context, key, (Boolean) value);
            }
            callback.onComplete(true);
        }
        else {
            updateUserStatus(context, key, value, items, callback);
        }
    }

    public static void setLocationMode(
            Context context,
            String new_mode,
            AppboxAsyncCallback<Boolean> callback)
    {

        // The stored mode is the old side and the requested mode is the new side. On success
        // updateUserStatus stores the string under "appbox_location_mode".
        syncChangedSetting(
                context,
                "appbox_location_mode",
                new_mode,
                PrefsStore.getStringOrNull(context, "appbox_location_mode"),
                new_mode,
                callback);
    }

    /**
     * Public access to the dialog helper. show=true tracks the dialog in the shared slot.
     */
    public static void setPrompt(Context context, int mx_type, boolean show) {
        showDialogOnUiThread(context, mx_type, show);
    }

    private static void updateUserStatus(final Context context, final String key, final Object value, final List<StringObjectPair> data, final AppboxAsyncCallback<Boolean> callback) {
        // プライバシーコントロールの同意がない場合はエラーを返します
        if (PrefsStore.needsPrivacyConsent(context)) {
            PLog.FileLogger.writePrivacyControlLog(context, "AppboxSettingsManager updateUserStatus");

            callback.onError(new AppboxError(AppboxError.ErrorType.PrivacyDenied, null, null));
            return;
        }

        // Type 5 goes into the tracked slot so each exit path below can close it with clearDialog.
        showDialogOnUiThread(context, 5, true);

        AppboxAsyncTask task = new AppboxAsyncTask(new AppboxAsyncTask.ApiListener() {
            @Override
            public String doInBackground() {

                List<StringObjectPair> values;
                try {
                    // 通常update実行
                    values = getChangedValues(context, data);
                    // When nothing changed, no request is sent, but the local value is still
                    // stored and the result is still true.
                    if (values.size() > 0) {
                        // 変更値を送信
                        UsersUpdateRequest request = new UsersUpdateRequest(context, values, true);
                        request.fetch();
                    }
                } catch (IOException e) {
                    PLog.e(e);

                    // Both failure paths close the progress dialog and return without storing the
                    // value. They show dialog type 6 only in apps without privacy control.
                    clearDialog();
                    // プライバシーコントロールを利用する場合 失敗alertは非表示
                    if (!MetaDataReader.usesPrivacyControl(context)) {
                        setPrompt(context, 6, true);
                    }
                    callback.onError(new AppboxError(AppboxError.ErrorType.NetworkError, null,e.getMessage()));
                    return null;
                } catch (JSONException e) {
                    PLog.e(e);
                    clearDialog();
                    // プライバシーコントロールを利用する場合 失敗alertは非表示
                    if (!MetaDataReader.usesPrivacyControl(context)) {
                        setPrompt(context, 6, true);
                    }
                    callback.onError(new AppboxError(AppboxError.ErrorType.ResponseError, null, e.getMessage()));
                    return null;
                }

                clearDialog();

                // 内部値をアップデート
                if (key.equals("appbox_location_mode")) {
                    PrefsStore.putString(context, key, (String) value);
                }
                else {
                    PrefsStore.putBoolean(context, key, (Boolean) value);
                }

                // イベントキューに更新イベントを追加
                ArrayList<AppboxEventItem> event_values = new ArrayList<>();
                for (StringObjectPair item : values) {
                    // This loop's key shadows the method parameter. Names are changed to camel
                    // case, for example "push_enabled" becomes "pushEnabled" and
                    // "location_enabled" becomes "locationEnabled".
                    String key = item.first.replace("_enabled", "Enabled");
                    event_values.add(new AppboxEventItem(key, item.second.toString()));
                }
                if (event_values.size() > 0) {
                    EventTracking.addEventTracking(context, "_update.status", EventTracking.buildEventValues(event_values));
                }

                // This loop checks the requested data, not the values that were sent, so a
                // wifi_enabled=true request refreshes triggers even though buildChangedValues
                // leaves it out of the result.
                for (StringObjectPair item : data) {
                    if ((item.first.equals("push_enabled") || item.first.equals("wifi_enabled") || item.first.equals("bluetooth_enabled")) && (Boolean) item.second) {
                        // プッシュ・Wi-Fi・Bluetoothのいずれかが有効化された場合はトリガーリストを更新
                        TriggerManager.updateTriggerList(context);
                        break;
                    }
                }

                AppboxManager.checkStatus(context);

                // Callbacks are invoked inside doInBackground; onPostExecute does nothing.
                callback.onComplete(true);
                return null;
            }

            @Override
            public void onPostExecute(String result) {

            }
        });
        task.execute(true);
    }

    /**
     * Replaces the slot without dismissing any dialog already there, and returns the same dialog.
     */
    public static AlertDialog setCurrentDialog(AlertDialog dialog) {
        current_dialog = dialog;
        return dialog;
    }

    public static void setLocationServices(
            Context context,
            boolean fused_enabled,
            boolean wifi_enabled,
            boolean bluetooth_enabled,
            final AppboxAsyncCallback<Boolean> callback)
    {
        final String old_mode = PrefsStore.getStringOrNull(context, "appbox_location_mode");
        // The new mode is built from the three switches. The stored mode is kept as the old side
        // so syncChangedSetting can diff the two.
        String new_mode = buildLocationModeValue(context, fused_enabled, wifi_enabled, bluetooth_enabled);

        syncChangedSetting(context, "appbox_location_mode", new_mode, old_mode, new_mode, callback);
    }


    /**
     * Only services enabled in the app metadata are considered. If none are, the result is "||".
     * If every considered service is on, the result is "all". Otherwise it is the names of the
     * enabled services between pipes. Example: GPS and Wi-Fi in the metadata, fused=true and
     * wifi=false, gives "|fused|". Both false gives "||", because joining an empty list gives "".
     */
    private static String buildLocationModeValue(Context context, boolean fused_enabled, boolean wifi_enabled, boolean bluetooth_enabled) {
        List<StringObjectPair> new_values = new ArrayList<>();

        if (MetaDataReader.isGpsEnabled(context)) {
            new_values.add(new StringObjectPair("fused", fused_enabled));
        }
        if (MetaDataReader.isWifiEnabled(context)) {
            new_values.add(new StringObjectPair("wifi", wifi_enabled));
        }
        if (MetaDataReader.isBeaconScanEnabled(context)) {
            new_values.add(new StringObjectPair("bluetooth", bluetooth_enabled));
        }

        // システムから利用可能かを確認
        if (new_values.size() == 0) {
            // 内部的な値がない
            return "||";
        }

        // すべてが有効か 一つでも無効があるか
        boolean all = true;
        List<String> current_values = new ArrayList<>();
        for (StringObjectPair item : new_values) {
            if ((boolean) item.second) {
                current_values.add(item.first);
            }
            else {
                all = false;
            }
        }

        // すべてが有効の場合、新しい値としてallを生成
        if (all) {
            // "all" means every service the metadata allows. With only Wi-Fi in the metadata,
            // wifi=true gives "all", and ServiceFlags decodes it against the same metadata.
            return "all";
        }
        else {
            return "|" + TextUtils.join("|", current_values) + "|";
        }
    }


    /**
     * location_modeフラグからlocation_, wifi_, bluetooth_の3つのboolean値に分解して扱うためのクラス。
     */
    public static class ServiceFlags {
        /**
         * Each flag is true only when the metadata enables that service and the mode selects it.
         */
        public boolean fusedEnabled;
        public boolean wifiEnabled;
        public boolean bluetoothEnabled;

        public ServiceFlags(Context context, String mode) {
            // A null mode counts as no services. "all" turns on every service
            // the metadata enables, with no token check.
            if (mode == null) {
                mode = "";
            }
            if (mode.equals("all")) {
                this.fusedEnabled = MetaDataReader.isGpsEnabled(context);
                this.wifiEnabled = MetaDataReader.isWifiEnabled(context);
                this.bluetoothEnabled = MetaDataReader.isBeaconScanEnabled(context);
            } else {
                // The surrounding pipes make each match a whole token, so "|wifi|" selects only
                // Wi-Fi.
                this.fusedEnabled = MetaDataReader.isGpsEnabled(context) && mode.contains("|fused|");
                this.wifiEnabled = MetaDataReader.isWifiEnabled(context) && mode.contains("|wifi|");
                this.bluetoothEnabled = MetaDataReader.isBeaconScanEnabled(context) && mode.contains("|bluetooth|");
            }
        }

        /**
         * Returns the new value of each flag that differs, and fused is reported as
         * "location_enabled". Example: this fused=true, wifi=false and new fused=true, wifi=true
         * gives one pair, wifi_enabled=true. Equal flags give an empty list.
         */
        public List<StringObjectPair> diffFlags(ServiceFlags new_flags) {
            List<StringObjectPair> items = new ArrayList<>();
            if (this.fusedEnabled != new_flags.fusedEnabled) {
                items.add(new StringObjectPair("location_enabled", new_flags.fusedEnabled));
            }
            if (this.wifiEnabled != new_flags.wifiEnabled) {
                items.add(new StringObjectPair("wifi_enabled", new_flags.wifiEnabled));
            }
            if (this.bluetoothEnabled != new_flags.bluetoothEnabled) {
                items.add(new StringObjectPair("bluetooth_enabled", new_flags.bluetoothEnabled));
            }
            return items;
        }
    };
}
