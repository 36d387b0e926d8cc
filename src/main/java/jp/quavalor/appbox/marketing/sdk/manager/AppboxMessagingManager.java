/*
 * Handles an incoming push. It normalises the intent's text extras and records a _push.receive
 * event. If the SDK is enabled and the message qualifies, it tells the app's list to refresh,
 * drops repeated ids, and builds and shows a notification whose tap target depends on the targeted
 * Android version. App callbacks from CallbackDispatcher can stop the flow before the
 * notification, can supply their own Notification, and are told after it is shown. Recently seen
 * ids are shared across calls in PrefsStore under appbox_recent_messages.
 */
package jp.quavalor.appbox.marketing.sdk.manager;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;

import java.util.ArrayList;

import jp.quavalor.appbox.marketing.sdk.AppboxService;
import jp.quavalor.appbox.marketing.sdk.baseui.AppboxNotificationDispatcherActivity;
import jp.quavalor.appbox.marketing.sdk.common.AppboxUtils;
import jp.quavalor.appbox.marketing.sdk.common.CallbackDispatcher;
import jp.quavalor.appbox.marketing.sdk.common.MetaDataReader;
import jp.quavalor.appbox.marketing.sdk.common.PLog;
import jp.quavalor.appbox.marketing.sdk.common.PrefsStore;
import jp.quavalor.appbox.marketing.sdk.data.AppboxEventItem;
import jp.quavalor.appbox.marketing.sdk.event.EventTracking;

public final class AppboxMessagingManager {

    public static void handleMessage(Context context, Intent intent) {
        PLog.i("<PMessagingManager> onMessage()");

        if (PLog.isDebugSdk()) {
            for (String key : intent.getExtras().keySet()) {
                PLog.v(key + ": " + intent.getExtras().get(key));
            }
        }

        BaseBundle extras = intent.getExtras();
        // Every String extra has CRLF replaced by LF and is written back under the same key, so
        // every later getStringExtra read, including id and message, sees LF line ends only.
        for (String key : extras.keySet()) {
            Object object = extras.get(key);
            if (object instanceof String) {
                String message = (String) object;
                intent.putExtra(key, message.replace("\r\n", "\n"));
            }
        }

        String messageId = intent.getStringExtra("id");
        String patternId = intent.getStringExtra("pattern_id");
        // Without an id, nothing is tracked, broadcast or shown.
        if (messageId == null) {
            return;
        }

        // event
        ArrayList<AppboxEventItem> items = new ArrayList<>();
        items.add(new AppboxEventItem("messageId", messageId));
        if (patternId != null) {
            items.add(new AppboxEventItem("patternId", patternId));
        }

        // The receive event is recorded before the enabled and detail checks, so it is tracked
        // even for messages that are never shown.
        EventTracking.addEventTracking(context, "_push.receive", EventTracking.buildEventValues(items));

        // Note: "has_detail" might be null, treated as false
        boolean hasDetail = Boolean.valueOf(intent.getStringExtra("has_detail"));
        // Any has_detail value other than "true", in any letter case, counts as false. The method
        // continues only when the SDK is enabled and either the app is configured as push-only or
        // the message carries detail.
        if (!PrefsStore.isEnabled(context) || !(MetaDataReader.usesPushOnly(context) || hasDetail)) {
            return;
        }

        PrefsStore.setMessagesReceived(context, false);
        Intent updateIntent = new Intent("jp.quavalor.appbox.marketing.sdk.intent.UPDATE_LIST");
        // setPackage limits the UPDATE_LIST broadcast to receivers in this app. It is sent before
        // the duplicate check, so a repeated id still triggers a refresh.
        updateIntent.setPackage(context.getPackageName());
        context.sendBroadcast(updateIntent);

        int messageIdNumber;

        // The list is tab-delimited, newest first, and ends with a tab: starting from "\t", id A
        // gives "\tA\t" and then id B gives "\tB\tA\t". Searching for "\tA\t" therefore matches
        // whole ids only, so "1" never matches inside "12".
        String recentMessages = PrefsStore.getString(context, "appbox_recent_messages", "\t");
        if (recentMessages.indexOf("\t" + messageId + "\t") >= 0) {
            PLog.w("Ignoring duplicate message (id: " + messageId + ")");
            return;
        }

        PLog.toast(context, "message received");

        String tempMessages = "\t" + messageId + recentMessages;
        // Cutting at 1,024 characters keeps the newest ids; the oldest may lose part of itself and
        // its trailing tab, so it no longer counts as a duplicate.
        if (tempMessages.length() > 1024) {
            tempMessages = tempMessages.substring(0, 1024);
        }
        PrefsStore.putString(context, "appbox_recent_messages", tempMessages);

        String message = intent.getStringExtra("message");
        String parsedMessage = AppboxUtils.decodeBase64(message);

        // The id is already saved as seen, so if dispatchNotificationStarted returns false the
        // message is not shown now, and a redelivery is later dropped as a duplicate.
        boolean handledByCallback = CallbackDispatcher.dispatchNotificationStarted(context, messageId, parsedMessage, intent.getStringExtra("icon"), intent);
        if (!handledByCallback) {
            return;
        }

        // The activity class comes from the app callback; its intent carries id and pattern_id,
        // and pattern_id may be null.
        Class activityClass = CallbackDispatcher.dispatchUpdateMessageActivity(context);
        Intent activityIntent = new Intent(context, activityClass);
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activityIntent.putExtra("id", messageId);
        activityIntent.putExtra("pattern_id", patternId);

        // This service intent is used only on the branch for targets below Android S; on the other
        // branch the dispatcher activity receives the same activity and payload extras directly.
        Intent serviceIntent = new Intent(context, AppboxService.class);
        serviceIntent.setAction("jp.quavalor.appbox.marketing.sdk.intent.START_ACTIVITY");
        serviceIntent.putExtra("activity", activityIntent);
        serviceIntent.putExtra("payload", intent);
        // The request code uses the last five digits, e.g. "1234567890" gives 67890, so it fits an
        // int. An id that is not numeric uses its hash code instead.
        try {
            // An id such as "42" parses whole, while a long id whose last five characters are not
            // all digits, such as one ending "1a234", also falls back to the hash of the full id.
            // Ids ending in the same five digits share a request code, so FLAG_CANCEL_CURRENT
            // cancels the earlier pending intent.
            if (messageId.length() > 5) {
                messageIdNumber = Integer.parseInt(messageId.substring(messageId.length() - 5));
            } else {
                messageIdNumber = Integer.parseInt(messageId);
            }
        } catch (NumberFormatException e) {
            messageIdNumber = messageId.hashCode();
        }

        PendingIntent pendingIntent;
        // Apps targeting Android S get an activity PendingIntent through
        // AppboxNotificationDispatcherActivity; older targets get one that starts AppboxService.
        // Both are immutable and replace any pending intent with the same request code.
        if (AppboxUtils.targetsAndroidS(context)) {
            Intent dispatcherIntent = new Intent(context, AppboxNotificationDispatcherActivity.class);
            dispatcherIntent.putExtra("payload", intent);
            dispatcherIntent.putExtra("activity", activityIntent);
            pendingIntent = PendingIntent.getActivity(context, messageIdNumber, dispatcherIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getService(context, messageIdNumber, serviceIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        Notification notification = CallbackDispatcher.dispatchNotificationAppeared(context, messageId, parsedMessage, intent.getStringExtra("icon"), pendingIntent);
        // When the callback returns null, a default notification is built from the decoded text,
        // the badge and icon extras, and the configured channel.
        if (notification == null) {
            notification = AppboxNotificationManager.buildNotification(context, parsedMessage, intent.getStringExtra("badge"), pendingIntent, intent.getStringExtra("icon"), SdkConfig.getChannelId());
        }

        AppboxNotificationManager.showNotification(context, notification, messageId);

        // Runs only after the notification is shown, so apps get this callback only for displayed
        // messages.
        CallbackDispatcher.dispatchReceivedPushMessage(context, intent);
    }
}
