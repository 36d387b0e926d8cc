/*
 * SDK callback for the marketing library that keeps most default behaviour by delegating to the
 * base class. It adds three behaviours: an unread count refresh when a push arrives while
 * MainActivity is the context, custom routing when an info notification is tapped, and starting
 * the location opt-in once push opt-in ends. The token, beacon, location-update and two opt-in
 * hooks are left empty.
 */
package jp.quavalor.ibox.sample;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

import jp.quavalor.appbox.marketing.sdk.AppboxMarketing;
import jp.quavalor.appbox.marketing.sdk.AppboxMarketingUiUtils;
import jp.quavalor.appbox.marketing.sdk.AppboxMarketingUtilsAsync;
import jp.quavalor.appbox.marketing.sdk.callback.AppboxBaseCallback;
import jp.quavalor.appbox.marketing.sdk.data.AppboxEventItem;
import jp.quavalor.appbox.marketing.sdk.data.AppboxInappMessage;
import jp.quavalor.ibox.sample.ui.MainActivity;
import jp.quavalor.ibox.sample.ui.appbox.startup.CustomAppboxStartupSplashActivity;

import unread.UnreadCountCallback;

public class AppboxCallback extends AppboxBaseCallback {

    @Override
    public final List<AppboxEventItem> onPrepareSendingEvents(Context context) {
        return super.onPrepareSendingEvents(context);
    }

    @Override
    public final void onTokenRegistered(Context context, String userId) {

    }

    @Override
    public final boolean onEventActionError(Context context, String eventName, List<String> params, int errorCode) {
        return super.onEventActionError(context, eventName, params, errorCode);
    }

    @Override
    public final Notification onNotificaitonAppeared(Context context, String title, String body, Bitmap image, PendingIntent pendingIntent) {
        return super.onNotificaitonAppeared(context, title, body, image, pendingIntent);
    }

    @Override
    public final boolean onNotificationStarted(Context context, String application, String body, String data, Intent options) {
        return super.onNotificationStarted(context, application, body, data, options);
    }

    @Override
    public final Class<?> updateMessageActivity(Context context) {
        return super.updateMessageActivity(context);
    }

    @Override
    public final void onFindIBeaconDeviceIn(Context context, String uuid, int major, int minor, int rssi) {

    }

    @Override
    public final boolean onInappMessageAppeared(Context context, String id, String action, AppboxInappMessage inAppMessage) {
        return super.onInappMessageAppeared(context, id, action, inAppMessage);
    }

    @Override
    public final void onReceivedPushMessage(Context context, Intent intent) {
        super.onReceivedPushMessage(context, intent);

        // The unread count is fetched only when the push reaches a live MainActivity, because
        // UnreadCountCallback is given that activity.
        if (context instanceof MainActivity){
            MainActivity mainActivity = (MainActivity) context;
            AppboxMarketingUtilsAsync.getUnreadMessagesCount(mainActivity, new UnreadCountCallback(mainActivity));
        }
    }

    @Override
    public final void onUpdateLocation(Context context, Location location) {

    }

    @Override
    public final boolean onInfoTapAction(Context context, long amId, Intent intent) {

        // Boolean.parseBoolean yields true only for "true" in any letter case, so a missing extra
        // (null) or "1" counts as no detail.
        boolean hasDetail = Boolean.parseBoolean(intent.getStringExtra("has_detail"));
        String url = intent.getStringExtra("url");

        // With a detail page, the base class handles the tap and its result is returned.
        if (hasDetail) {
            return super.onInfoTapAction(context, amId, intent);
        } else {
            Intent newIntent = null;

            if (!TextUtils.isEmpty(url)) {
                newIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // NEW_TASK is set because the context may not be an activity when a URL is opened.
                newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                // Without a url, the tap falls back to the splash activity; this intent carries no
                // NEW_TASK flag.
                newIntent = new Intent(context, CustomAppboxStartupSplashActivity.class);
            }

            context.startActivity(newIntent);
            // The notification identified by amId is removed once the custom route has been
            // started.
            AppboxMarketingUiUtils.clearNotification(context, amId);
        }

        // Reached only on the custom route; the detail route has already returned the base class's
        // value.
        return false;
    }

    @Override
    public final void onPushOptInEnded(Context context) {
        // Chains the location opt-in directly after push opt-in, which requires the context to be
        // an Activity or the cast throws.
        AppboxMarketing.startLocationOptin((Activity) context);
    }

    @Override
    public final void onInformationOptInEnded(Context context) {
    }

    @Override
    public final void onLocationOptInEnded(Context context) {
    }
}
