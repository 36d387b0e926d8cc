package jp.quavalor.appbox.marketing.sdk.callback;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

import jp.quavalor.appbox.core.sdk.callback.AppboxCoreBaseCallback;
import jp.quavalor.appbox.marketing.sdk.common.AppboxUtils;
import jp.quavalor.appbox.marketing.sdk.data.AppboxEventItem;
import jp.quavalor.appbox.marketing.sdk.data.AppboxInappMessage;

/**
 * 各種イベント発生時のコールバック。
 * SDK利用者側で個別にカスタマイズを行う。
 */
public class AppboxBaseCallback extends AppboxCoreBaseCallback {

    /**
     * プッシュ通知の表示直前に呼ばれるメソッド。
     * 通知のカスタマイズを行う場合はnull以外のNotificationオブジェクトを返す。
     *
     * @param context
     * @param title
     * @param message
     * @param icon
     * @param pendingIntent
     * @return カスタマイズされたNotificationオブジェクト、デフォルトではnull
     */
    public Notification onNotificaitonAppeared(Context context, String title, String message, Bitmap icon, PendingIntent pendingIntent) {
        //デフォルトではnullを返す
        return null;
    }

    /**
     * BLEデバイス検知時に呼ばれるメソッド。
     * @param context
     * @param uuid
     * @param rssi
     * @param major
     * @param minor
     */
    public void onFindIBeaconDeviceIn(Context context, String uuid, int rssi, int major, int minor) {
    }

    /**
     * プッシュ通知受信時に呼ばれるメソッド。
     *
     * @param context
     * @param intent
     */
    public void onReceivedPushMessage(Context context, Intent intent) {
    }

    /**
     * 位置情報取得時に呼ばれるメソッド。
     *
     * @param context
     * @param location
     */
    public void onUpdateLocation(Context context, Location location) {

    }

    /**
     * トークン登録時に呼ばれるメソッド。
     *
     * @param context
     * @param userId
     */
    public void onTokenRegistered(Context context, String userId) {
    }

    /**
     * 通知タップ時に呼ばれるメソッド。
     *
     * @param context
     * @param to 通知のid
     * @param infoIntent
     * @return デフォルトではtrueを返す
     */
    public boolean onInfoTapAction(Context context, long to, Intent infoIntent) {
        //デフォルトのみtrue
        return true;
    }

    /**
     * 通知の表示直後に呼ばれるメソッド。
     *
     * @param context
     * @param title
     * @param message
     * @param iconUrl
     * @param infoIntent
     * @return デフォルトではtrueを返す
     */
    public boolean onNotificationStarted(Context context, String title, String message, String iconUrl,
                                         Intent infoIntent) {
        //デフォルトのみtrue
        return true;
    }

    /**
     * MessageView起動時に呼ばれるメソッド。
     *
     * @param context
     * @return MessageViewのActivityクラス。クラスが見つからない場合はnull
     */
    public Class<?> updateMessageActivity(Context context) {
        // The class name comes from the string resource "appbox_class_messageview". Only
        // ClassNotFoundException is turned into null; any other exception from the lookup reaches
        // the caller.
        try {
            return Class.forName(AppboxUtils.getStringResource(context, "appbox_class_messageview"));
        } catch (ClassNotFoundException e) {
            // Callers must handle null, which means no message view class could be found.
            return null;
        }
    }

    /**
     * アプリ内メッセージの表示直前に呼ばれるメソッド。
     * デフォルトはtrueを返す。
     *
     * @param context
     * @param id
     * @param action
     * @param message
     * @return デフォルトではtrueを返す
     */
    public boolean onInappMessageAppeared(Context context, String id, String action, AppboxInappMessage message) {
        //デフォルトのみtrue
        return true;
    }

    /**
     * Subclasses return extra events to send. The default is a new empty ArrayList on every call,
     * so a caller may add to it without touching later results.
     */
    public List<AppboxEventItem> onPrepareSendingEvents(Context context) {
        return new ArrayList<AppboxEventItem>();
    }

    /**
     * イベントアクションがエラーになった場合に呼ばれるメソッド。
     * デフォルトはfalse
     * @param context
     * @param onEventActionError
     * @param eventItems
     * @param retryCount
     * @return デフォルトではfalseを返す
     */
    public boolean onEventActionError(Context context, String onEventActionError, List<String> eventItems, int retryCount) {
        // The default returns false for every message, item list and retry count. Subclasses
        // decide per call.
        return false;
    }

    /**
     * プッシュのオプトインが終わったときにコールされるメソッド
     * @param context
     */
    public void onPushOptInEnded(Context context) {

    }

    /**
     * 通知設定画面で設定の変更が終わったときにコールされるメソッド
     * @param context
     */
    public void onInformationOptInEnded(Context context) {

    }

    /**
     * 位置情報の設定画面で設定の変更が終わったときにコールされるメソッド
     * @param context
     */
    public void onLocationOptInEnded(Context context) {

    }

}
