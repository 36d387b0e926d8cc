/*
 * Builds and shows the SDK's dialogs on an Activity, chosen by an integer id passed to
 * createDialog. Each id maps to a progress spinner, an error or information alert, or an opt-in
 * prompt, and every builder calls show() itself, so any dialog returned is already visible. Opt-in
 * prompts store the user's answer in PrefsStore, set a per-prompt answered flag, start background
 * service actions and notify listeners through CallbackDispatcher. Whether an opt-in prompt can be
 * cancelled is read from the APPBOX_OPTIN_CANCELABLE manifest meta-data flag, and all text comes
 * from string resources looked up by name through AppboxUtils.
 */
package jp.quavalor.appbox.marketing.sdk.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import jp.quavalor.appbox.core.sdk.AppboxCore;
import jp.quavalor.appbox.marketing.sdk.AppboxMarketingUiUtils;
import jp.quavalor.appbox.marketing.sdk.device.BluetoothScanner;
import jp.quavalor.appbox.marketing.sdk.device.TriggerManager;
import jp.quavalor.appbox.marketing.sdk.device.WifiScanner;
import jp.quavalor.appbox.marketing.sdk.manager.AppboxManager;

/**
 * Only createDialog is public; every other builder is private, so callers reach each dialog
 * through its integer id.
 */
public final class DialogFactory {
    /**
     * Token確認ダイアログ作成
     *
     * @param activity State Holder
     */
    private static AlertDialog createTokenDialog(Activity activity) {
        // An EditText holds the id in an editable field; it is typed as TextView because only
        // setText and setHint are used.
        TextView editText = new EditText(activity);
        // The user id comes from PrefsStore while privacy consent is still needed, and from
        // AppboxCore otherwise.
        if (PrefsStore.needsPrivacyConsent(activity)) {
            editText.setText(PrefsStore.getUserId(activity));
        } else {
            editText.setText(AppboxCore.getUserId(activity));
        }
        // The hint appears only when the id set above is empty, telling the user there is no token
        // yet.
        editText.setHint(AppboxUtils.getResourceId(activity, "appbox_about_no_token", "string"));

        // The OK button has no listener, so pressing it only dismisses the dialog.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(AppboxUtils.getResourceId(activity, "appbox_about_token_title", "string"))
                .setMessage(AppboxUtils.getResourceId(activity, "appbox_about_token_message", "string"))
                .setPositiveButton(android.R.string.ok, null)
                .create();
        // Puts 8 px of spacing to the left and right of the field and none above or below.
        dialog.setView(editText, 8, 0, 8, 0);
        dialog.show();
        return dialog;
    }

    /**
     * ダイアログ作成
     *
     * @param activity State Holder
     * @param id ダイアログID
     */
    public static AlertDialog createDialog(final Activity activity, int id) {
        // Every builder shows its dialog, so show() throws BadTokenException when the Activity's
        // window is gone; the exception is swallowed and null is returned instead.
        try {
            // Ids 0, 1 and 5 give progress spinners, 2 to 4 and 6 to 10 give error or information
            // alerts, and 11 to 14 give the agreement, push, location and segment opt-in prompts.
            switch (id) {
                // ProgressDialog.show with three arguments makes a dialog that cannot be cancelled
                // and has no title, so the caller must dismiss it when the work is done.
                case 0:
                    //noinspection deprecation
                    return ProgressDialog.show(activity, null, AppboxUtils.getStringResource(activity, "appbox_receiving"));
                case 1:
                    //noinspection deprecation
                    return ProgressDialog.show(activity, null, AppboxUtils.getStringResource(activity, "appbox_message_connecting"));
                case 2:
                    return createNetworkErrorDialog(activity);
                case 3:
                    // Same message as id 2, but this version cannot be cancelled and its OK button
                    // finishes the Activity.
                    return createNetworkErrorExitDialog(activity);
                case 4:
                    return createNotFoundDialog(activity);
                case 5:
                    //noinspection deprecation
                    return ProgressDialog.show(activity, null, AppboxUtils.getStringResource(activity, "appbox_saving"));
                case 6:
                    return createSavingFailedDialog(activity);
                case 7:
                    return createNotRegisteredDialog(activity);
                case 8:
                    return createTokenDialog(activity);
                case 9:
                    return createWebViewErrorDialog(activity);
                case 10:
                    return createNotInitializedDialog(activity);
                case 11:
                    return createAgreementDialog(activity);
                case 12:
                    return createPushOptInDialog(activity);
                case 13:
                    return createLocationDialog(activity);
                case 14:
                    return createSegmentDialog(activity);
            }
        } catch (WindowManager.BadTokenException e) {
            // The activity window is no longer valid; no dialog is shown.
        }
        // An id outside 0 to 14 falls through the switch and also returns null, so callers must
        // check the result.
        return null;
    }

    /**
     * 利用規約ダイアログ作成
     *
     * @param activity State Holder
     */
    private static AlertDialog createAgreementDialog(final Activity activity) {
        // The message depends on PrefsStore's analytics flag:
        // appbox_init_agreement_message_analytics when it is set, appbox_init_agreement_message
        // otherwise.
        int resId = AppboxUtils.getResourceId(activity, PrefsStore.usesAnalytics(activity) ? "appbox_init_agreement_message_analytics" : "appbox_init_agreement_message", "string");
        // There is only an OK button, so if the meta-data flag makes the dialog cancelable and the
        // user backs out, no answered flag is stored and no callback is dispatched.
        return new AlertDialog.Builder(activity)
                .setTitle(AppboxUtils.getResourceId(activity, "appbox_information", "string"))
                .setMessage(resId)
                .setCancelable(MetaDataReader.isMetaFlagEnabled(activity, "APPBOX_OPTIN_CANCELABLE"))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The answered flag is stored before the callback is dispatched, so it is
                        // already saved when listeners run.
                        PrefsStore.putBoolean(activity, "appbox_optin_information", true);
                        CallbackDispatcher.dispatchInformationOptInEnded(activity);
                    }
                })
                .show();
    }

    /**
     * 位置測位ダイアログ作成
     *
     * @param activity State Holder
     */
    private static AlertDialog createLocationDialog(final Activity activity) {
        // Both buttons share this listener and tell the answers apart only by the button id they
        // pass in.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK passes BUTTON_POSITIVE, giving true; the "don't allow" button passes
                // BUTTON_NEGATIVE, giving false.
                boolean locationEnabled = which == DialogInterface.BUTTON_POSITIVE;
                PrefsStore.setLocationEnabled(activity, locationEnabled);
                // ユーザー情報送信
                AppboxUtils.startServiceWithAction(activity, "jp.quavalor.appbox.marketing.sdk.action.SEND_USER_STATUS");
                if (locationEnabled) {
                    // The trigger list is refreshed only when the user allows location.
                    TriggerManager.updateTriggerList(activity);
                }
                // The answered flag is set for either answer, so an allow and a refusal both count
                // as answered.
                PrefsStore.putBoolean(activity, "appbox_optin_location", true);
                // 両方とも評価する
                boolean wifiSupported = WifiScanner.isWifiSupported(activity);
                boolean bluetoothScannable = BluetoothScanner.canScanBluetooth(activity);
                // The whitelist update does not depend on the answer: a user who refuses on a
                // device that supports Wi-Fi still starts the WHITELIST action.
                if (wifiSupported || bluetoothScannable) {
                    // ホワイトリスト更新
                    AppboxUtils.startServiceWithAction(activity, "jp.quavalor.appbox.marketing.sdk.action.WHITELIST");
                }
                // Listeners are notified last, after the choice, the answered flag and any service
                // starts.
                CallbackDispatcher.dispatchLocationOptInEnded(activity);
            }
        };
        // The message is formatted with the app's label, and cancelling the dialog skips the
        // listener entirely, so nothing is stored.
        return new AlertDialog.Builder(activity)
                .setTitle(AppboxUtils.getResourceId(activity, "appbox_init_location_title", "string"))
                .setMessage(AppboxUtils.getFormattedString(activity, "appbox_init_location_message", new Object[]{AppboxUtils.getAppLabel(activity)}))
                .setCancelable(MetaDataReader.isMetaFlagEnabled(activity, "APPBOX_OPTIN_CANCELABLE"))
                .setPositiveButton(android.R.string.ok, listener).setNegativeButton(AppboxUtils.getStringResource(activity, "appbox_init_dont_allow"), listener).show();
    }

    /**
     * 「見つかりません」ダイアログ作成
     *
     * @param activity State Holder
     */
    private static AlertDialog createNotFoundDialog(final Activity activity) {
        // The dialog cannot be cancelled and its only button finishes the Activity, so the user
        // can only leave the screen.
        return new AlertDialog.Builder(activity)
                .setTitle(AppboxUtils.getResourceId(activity, "appbox_error", "string"))
                .setMessage(AppboxUtils.getResourceId(activity, "appbox_message_not_found", "string"))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .show();
    }

    /**
     * ネットワークエラー終了ダイアログ作成
     *
     * @param activity State Holder
     */
    private static AlertDialog createNetworkErrorExitDialog(final Activity activity) {
        return new AlertDialog.Builder(activity)
                .setTitle(AppboxUtils.getResourceId(activity, "appbox_error", "string"))
                .setMessage(AppboxUtils.getResourceId(activity, "appbox_message_error_network", "string"))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .show();
    }

    /**
     * ネットワークエラーダイアログ作成
     *
     * @param activity State Holder
     */
    private static AlertDialog createNetworkErrorDialog(Activity activity) {
        // Unlike the exit variant, this dialog keeps the default cancel behaviour and its OK only
        // dismisses it, so the Activity stays open.
        return new AlertDialog.Builder(activity)
                .setTitle(AppboxUtils.getResourceId(activity, "appbox_error", "string"))
                .setMessage(AppboxUtils.getResourceId(activity, "appbox_message_error_network", "string"))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * AppboxMarketing未初期化ダイアログ作成
     *
     * @param activity State Holder
     */
    private static AlertDialog createNotInitializedDialog(Activity activity) {
        // A plain notice: OK only dismisses it and no state is changed.
        return new AlertDialog.Builder(activity)
                .setTitle(AppboxUtils.getResourceId(activity, "appbox_information", "string"))
                .setMessage(AppboxUtils.getResourceId(activity, "appbox_not_initialized", "string"))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * 未登録ダイアログ作成
     *
     * @param activity State Holder
     */
    private static AlertDialog createNotRegisteredDialog(Activity activity) {
        // A plain notice like the uninitialized one: OK only dismisses it and no state is changed.
        return new AlertDialog.Builder(activity)
                .setTitle(AppboxUtils.getResourceId(activity, "appbox_information", "string"))
                .setMessage(AppboxUtils.getResourceId(activity, "appbox_not_registered", "string"))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Push通知設定ダイアログ作成
     *
     * @param activity State Holder
     */
    private static AlertDialog createPushOptInDialog(final Activity activity) {
        // One listener serves both buttons, as in the location prompt; the button id decides the
        // push setting.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK gives true and "don't allow" gives false.
                boolean pushEnabled = which == DialogInterface.BUTTON_POSITIVE;
                PrefsStore.setEnabled(activity, pushEnabled);
                // ユーザー情報送信
                AppboxUtils.startServiceWithAction(activity, "jp.quavalor.appbox.marketing.sdk.action.SEND_USER_STATUS");
                // The push answered flag is set for either answer.
                PrefsStore.putBoolean(activity, "appbox_optin_push", true);
                CallbackDispatcher.dispatchPushOptInEnded(activity);
                // The status check runs after the callback, once the push choice and answered flag
                // are stored.
                AppboxManager.checkStatus(activity);
            }
        };
        return new AlertDialog.Builder(activity)
                .setTitle(AppboxUtils.getResourceId(activity, "appbox_init_push_title", "string"))
                .setMessage(AppboxUtils.getFormattedString(activity, "appbox_init_push_message", new Object[]{AppboxUtils.getAppLabel(activity)}))
                .setCancelable(MetaDataReader.isMetaFlagEnabled(activity, "APPBOX_OPTIN_CANCELABLE"))
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(AppboxUtils.getStringResource(activity, "appbox_init_dont_allow"), listener)
                .show();
    }

    /**
     * 保存エラーダイアログ作成
     *
     * @param activity State Holder
     */
    private static AlertDialog createSavingFailedDialog(Activity activity) {
        // OK only dismisses this error dialog; the Activity and any stored data are left as they
        // are.
        return new AlertDialog.Builder(activity)
                .setTitle(AppboxUtils.getResourceId(activity, "appbox_error", "string"))
                .setMessage(AppboxUtils.getResourceId(activity, "appbox_saving_failed", "string"))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * セグメント設定ダイアログ作成
     *
     * @param activity State Holder
     */
    private static AlertDialog createSegmentDialog(final Activity activity) {
        // Unlike the other opt-in prompts, this one stores no answered flag and dispatches no
        // callback for either button.
        return new AlertDialog.Builder(activity)
                .setTitle(AppboxUtils.getResourceId(activity, "appbox_init_segment_title", "string"))
                .setMessage(AppboxUtils.getFormattedString(activity, "appbox_init_segment_message", new Object[]{AppboxUtils.getAppLabel(activity)}))
                .setCancelable(MetaDataReader.isMetaFlagEnabled(activity, "APPBOX_OPTIN_CANCELABLE"))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK opens the segment settings screen; the Skip button has no listener
                        // and only dismisses the dialog.
                        AppboxMarketingUiUtils.showSegmentSettings(activity);
                    }
                })
                .setNegativeButton(AppboxUtils.getResourceId(activity, "appbox_init_skip", "string"), null)
                .show();
    }

    /**
     * WebViewエラーダイアログ作成
     *
     * @param activity State Holder
     */
    private static AlertDialog createWebViewErrorDialog(final Activity activity) {
        // The dialog cannot be cancelled and OK finishes the Activity, as with the not-found and
        // network-exit dialogs.
        return new AlertDialog.Builder(activity)
                .setTitle(AppboxUtils.getResourceId(activity, "appbox_error", "string"))
                .setMessage(AppboxUtils.getResourceId(activity, "appbox_webview_error", "string"))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .show();
    }
}
