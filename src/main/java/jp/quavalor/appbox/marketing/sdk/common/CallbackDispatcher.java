/*
 * Routes SDK events to one callback object. That object is loaded on first use from a class named
 * in the app's metadata, or is otherwise the default base callback. Each dispatch method logs,
 * gets the cached instance through getCallback and forwards its arguments, returning the
 * callback's result where there is one. Some methods filter or prepare input first: the beacon
 * dispatch ignores non-iBeacon records, the notification dispatch checks whether customization is
 * enabled and loads the icon bitmap, and the tap dispatch parses the notification id from the
 * intent. The cached instance is static and shared by all dispatch calls for the life of the
 * process.
 */
package jp.quavalor.appbox.marketing.sdk.common;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;

import java.util.List;

import jp.quavalor.appbox.marketing.sdk.callback.AppboxBaseCallback;
import jp.quavalor.appbox.marketing.sdk.data.AppboxEventItem;
import jp.quavalor.appbox.marketing.sdk.data.AppboxInappMessage;
import jp.quavalor.appbox.marketing.sdk.device.IBeaconRecord;
import jp.quavalor.appbox.marketing.sdk.device.TriggerRecord;
import jp.quavalor.appbox.marketing.sdk.manager.AppboxNotificationManager;

/**
 * Callbackクラスの管理およびコールバックの呼び出しを行う。
 */
public final class CallbackDispatcher {
    /**
     * コールバックインスタンス。
     * 一度インスタンス化したものはメモリ内にキャッシュして使いまわすようにする。
     */
    private static AppboxBaseCallback callback;

    /**
     * コールバックインスタンスを生成または取得する。
     *
     * @param context
     * @return コールバックインスタンス
     */
    private static AppboxBaseCallback getCallback(Context context) {
        // Resolves the instance lazily. After the first call, either the custom class or the
        // default fallback stays cached, so the metadata is not read again and a failed lookup is
        // not retried.
        if (callback == null) {
            //メタデータからコールバック名を取得
            String className = AppboxUtils.resolveClassName(context,
                    MetaDataReader.getMetaString(context, "APPBOX_CALLBACK_CLASS"));
            // The class name is read from the APPBOX_CALLBACK_CLASS metadata and resolved against
            // the package name; null when absent or not found.
            if (className != null) {
                // newInstance needs an accessible no-argument constructor. A missing class, a
                // constructor failure or a class of the wrong type is logged and leads to the
                // default instance below.
                try {
                    Class<?> clazz = Class.forName(className);
                    Object obj = clazz.newInstance();
                    if (obj instanceof AppboxBaseCallback) {
                        callback = (AppboxBaseCallback) obj;
                    } else {
                        PLog.e("Specified callback class does not extend AppboxBaseCallback");
                    }
                } catch (Exception e) {
                    PLog.e(e);
                }
            }
            if (callback == null) {
                //有効なカスタムCallbackがない場合はデフォルトを使用する
                callback = new AppboxBaseCallback();
            }
        }
        return callback;
    }

    /**
     * onReceivedPushMessage()を呼び出す。
     *
     * @param context
     * @param intent
     */
    public static void dispatchReceivedPushMessage(Context context, Intent intent) {
        PLog.d("<AppboxCallBack> onReceivedPushMessage()");
        AppboxBaseCallback callback = getCallback(context);
        callback.onReceivedPushMessage(context, intent);
    }

    /**
     * onUpdateLocation()を呼び出す。
     *
     * @param context
     * @param location
     */
    public static void dispatchUpdateLocation(Context context, Location location) {
        PLog.d("<AppboxCallBack> onUpdateLocation()");
        AppboxBaseCallback callback = getCallback(context);
        callback.onUpdateLocation(context, location);
    }

    /**
     * onTokenRegistered()を呼び出す。
     *
     * @param context
     * @param accessToken
     */
    public static void dispatchTokenRegistered(Context context, String accessToken) {
        PLog.d("<AppboxCallBack> onTokenRegistered(): userId=" + accessToken);
        AppboxBaseCallback callback = getCallback(context);
        callback.onTokenRegistered(context, accessToken);
    }

    /**
     * onFindIBeaconDeviceIn()を呼び出す。
     *
     * @param context
     */
    public static void dispatchIBeaconDeviceIn(Context context, TriggerRecord whiteListDevice) {
        PLog.d("<AppboxCallBack> onFindWhiteListDeviceIn()");
        // A null record also fails instanceof, so nulls and non-iBeacon triggers return without
        // reaching the callback.
        if (!(whiteListDevice instanceof IBeaconRecord)) {
            return;
        }
        IBeaconRecord ibeacon = (IBeaconRecord) whiteListDevice;
        AppboxBaseCallback callback = getCallback(context);
        callback.onFindIBeaconDeviceIn(context, ibeacon.uuid, ibeacon.rssi, ibeacon.major,
                ibeacon.minor);
    }

    /**
     * onNotificaitonAppeared()を呼び出す。
     *
     * @param context
     */
    public static Notification dispatchNotificationAppeared(Context context, String to, String msg,
                                                            String iconUrl, PendingIntent contentIntent) {
        PLog.d("<AppboxCallBack> onNotificaitonAppeared(): msg=" + msg + " iconUrl=" + iconUrl);
        // With customization off, null is returned without calling the callback; this is the same
        // value the base callback returns by default.
        if (!AppboxNotificationManager.isCustomizeEnabled(context)) {
            return null;
        }
        Bitmap loadBitmap = null;
        // The bitmap is read from the cache only when downloadIcon reports success; otherwise the
        // callback receives a null icon. The to argument is forwarded as the callback's title.
        if (AppboxUtils.downloadIcon(context, iconUrl)) {
            loadBitmap = AppboxUtils.loadCachedBitmap(context, iconUrl);
        }
        AppboxBaseCallback callback = getCallback(context);
        return callback.onNotificaitonAppeared(context, to, msg, loadBitmap, contentIntent);
    }

    /**
     * onInfoTapAction()を呼び出す。
     *
     * @param context
     */
    public static boolean dispatchInfoTapAction(Context context, Intent tappedIntent,
                                                Intent infoIntent) {
        PLog.d("<AppboxCallBack> onInfoTapAction()");
        // A tap intent without an id extra returns false and skips the callback. The id must be a
        // decimal number, for example "42" becomes 42L. Non-numeric text makes Long.valueOf throw
        // NumberFormatException to the caller.
        String toPara = tappedIntent.getStringExtra("id");
        if (toPara == null) {
            return false;
        }

        long to = Long.valueOf(toPara);
        AppboxBaseCallback callback = getCallback(context);
        return callback.onInfoTapAction(context, to, infoIntent);
    }

    /**
     * onNotificationStarted()を呼び出す。
     *
     * @param context
     */
    public static boolean dispatchNotificationStarted(Context context, String title, String message,
                                                      String iconUrl, Intent infoIntent) {
        PLog.d("<AppboxCallBack> onNotificationStarted(): msg=" + message + " iconUrl="
                + iconUrl);
        AppboxBaseCallback callback = getCallback(context);
        // The base callback returns true here, so the result changes only when a custom callback
        // overrides it.
        return callback.onNotificationStarted(context, title, message, iconUrl, infoIntent);
    }

    /**
     * onInappMessageAppeared()を呼び出す。
     *
     * @param context
     */
    public static boolean dispatchInappMessageAppeared(Context context, String id, String action,
                                                       AppboxInappMessage message) {
        PLog.d("<AppboxCallBack> onInappMessageAppeared()");
        AppboxBaseCallback callback = getCallback(context);
        // The base callback returns true, so the message goes ahead unless a custom callback
        // returns false.
        return callback.onInappMessageAppeared(context, id, action, message);
    }


    /**
     * onEventActionError()を呼び出す。
     *
     * @param context
     * @return boolean
     */
    public static boolean dispatchEventActionError(Context context, String msg,
                                                   List<String> eventItems, int retryCount) {
        PLog.d("<AppboxCallBack> onEventActionError(): retryCount =" + retryCount);
        // Returns exactly the callback's answer; the base callback returns false.
        boolean result = false;

        AppboxBaseCallback callback = getCallback(context);
        result = callback.onEventActionError(context, msg, eventItems, retryCount);

        return result;
    }

    /**
     * onInformationOptInEnded()を呼び出す。
     */
    public static void dispatchInformationOptInEnded(Context context) {
        PLog.d("<AppboxCallBack> onPushOptInEnded()");
        AppboxBaseCallback callback = getCallback(context);
        // Forwards to onInformationOptInEnded, which has an empty body in the base callback.
        callback.onInformationOptInEnded(context);
    }

    /**
     * onLocationOptInEnded()を呼び出す。
     */
    public static void dispatchLocationOptInEnded(Context context) {
        PLog.d("<AppboxCallBack> onLocationOptInEnded()");
        AppboxBaseCallback callback = getCallback(context);
        callback.onLocationOptInEnded(context);
    }

    /**
     * onPrepareSendingEvents()を呼び出す。
     */
    public static List<AppboxEventItem> dispatchPrepareSendingEvents(Context context) {
        PLog.d("<AppboxCallBack> onPrepareSendingEvents()");
        AppboxBaseCallback callback = getCallback(context);
        // The base callback returns a new empty list. Callers therefore get a non-null list unless
        // a custom callback returns null.
        return callback.onPrepareSendingEvents(context);
    }

    /**
     * updateMessageActivity()を呼び出す。
     *
     * @param context
     */
    public static Class<?> dispatchUpdateMessageActivity(Context context) {
        PLog.d("<AppboxCallBack> updateMessageActivity()");
        AppboxBaseCallback callback = getCallback(context);
        // The base callback looks up the class named by the appbox_class_messageview string
        // resource. It returns null if that class cannot be loaded.
        return callback.updateMessageActivity(context);
    }

    /**
     * onPushOptInEnded()を呼び出す。
     *
     * @param context
     */
    public static void dispatchPushOptInEnded(Context context) {
        PLog.d("<AppboxCallBack> onPushOptInEnded()");
        AppboxBaseCallback callback = getCallback(context);
        // Forwards to onPushOptInEnded, which has an empty body in the base callback.
        callback.onPushOptInEnded(context);
    }
}
