/*
 * Builds, posts and cancels the SDK's push notifications. buildNotification assembles a
 * NotificationCompat notification from message text, an optional badge and a downloaded large
 * icon, and adds sound and vibration itself only before Oreo. On Oreo and later, SdkConfig reuses
 * getAlarmSoundUri and getVibrationPattern for the channel. showNotification and
 * cancelNotification both use the tag "appbox" and turn a message id into a notification id, which
 * is 0 unless multiple notifications are enabled, so by default each new notification replaces the
 * last. The system NotificationManager is looked up once and kept in a static field.
 */
package jp.quavalor.appbox.marketing.sdk.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import jp.quavalor.appbox.marketing.sdk.common.AppboxUtils;
import jp.quavalor.appbox.marketing.sdk.common.PrefsStore;

public final class AppboxNotificationManager {
	/**
	 * Filled lazily by getNotificationManager from the first context passed in, then reused for
	 * every later call.
	 */
	private static NotificationManager notificationManager = null;

	/**
	 * The content string serves as ticker, collapsed text and expanded big text, and the title is
	 * always the app label.
	 */
	public static Notification buildNotification(Context context, String content, String badge, PendingIntent pendingIntent, String iconUrl, String channelId) {
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId);
		notificationBuilder.setTicker(content);
		notificationBuilder.setContentText(content);
		notificationBuilder.setContentTitle(AppboxUtils.getAppLabel(context));
		notificationBuilder.setSmallIcon(getNotificationIcon(context));
		// Null when the icon download fails, in which case the notification shows no large icon.
		Bitmap largeIcon = loadLargeIcon(context, iconUrl);
		notificationBuilder.setLargeIcon(largeIcon);
		// Only a non-empty digit-only badge within int range sets the notification number.
		// Example: "3" gives 3, "3a" leaves it unset.
		if (badge != null && TextUtils.isDigitsOnly(badge)) {
			try {
				notificationBuilder.setNumber(Integer.parseInt(badge));
			} catch (NumberFormatException e) {
				// leave the number unset
			}
		}
		notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(content));
		// before Oreo, sound and vibration are set on the notification instead of the channel
		if (!AppboxUtils.isOreoOrLater() && PrefsStore.getBooleanOrFalse(context, "appbox_sound_enabled")) {
			// Also sets Notification.STREAM_DEFAULT with sonification / notification audio attributes.
			notificationBuilder.setSound(getAlarmSoundUri(context));
		}
		if (!AppboxUtils.isOreoOrLater() && PrefsStore.getBooleanOrFalse(context, "appbox_vibration_enabled")) {
			notificationBuilder.setVibrate(getVibrationPattern(context));
		}
		notificationBuilder.setWhen(System.currentTimeMillis());
		notificationBuilder.setContentIntent(pendingIntent);
		return notificationBuilder.build();
	}

	/**
	 * Downloads the icon through AppboxUtils, reads back the cached copy and scales it to the
	 * platform's large-icon width and height; getDimension gives pixels as a float, which is cut
	 * to int here.
	 */
	private static Bitmap loadLargeIcon(Context context, String iconUrl) {
		if (!AppboxUtils.downloadIcon(context, iconUrl)) {
			return null;
		}
		Bitmap original = AppboxUtils.loadCachedBitmap(context, iconUrl);
		Resources res = context.getResources();
		int width = (int)res.getDimension(android.R.dimen.notification_large_icon_width);
		int height = (int)res.getDimension(android.R.dimen.notification_large_icon_height);
		return Bitmap.createScaledBitmap(original, width, height, false);
	}

	/**
	 * Message id 0 becomes notification id 0 whether or not multiple notifications are enabled, so
	 * this clears the single slot used when they are disabled.
	 */
	public static void cancelDefault(Context context) {
		cancelNotification(context, 0L);
	}

	public static void cancelNotification(Context context, long msgId) {
		getNotificationManager(context).cancel("appbox", longToNotificationId(context, msgId));
	}

	public static void showNotification(Context context, Notification notification, String msgId) {
		getNotificationManager(context).notify("appbox", stringToNotificationId(context, msgId), notification);
	}

	private static int longToNotificationId(Context context, long msgId) {
		return stringToNotificationId(context, String.valueOf(msgId));
	}

	// with multiple notifications enabled, the last five digits of the message id become the notification id
	private static int stringToNotificationId(Context context, String msgId) {
		if (TextUtils.isEmpty(msgId)) {
			return 0;
		}
		if (!isMultipleEnabled(context)) {
			return 0;
		}
		try {
			// Example: "1234567" keeps "34567" and gives 34567, while "42" gives 42. Ids that
			// share their last five digits map to the same notification and replace each other,
			// and text such as "ab12" throws NumberFormatException and falls back to 0.
			if (msgId.length() > 5) {
				msgId = msgId.substring(msgId.length() - 5);
			}
			return Integer.valueOf(msgId);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static boolean isCustomizeEnabled(Context context) {
		return AppboxUtils.getBooleanResource(context, "appbox_notification_customize_enabled");
	}

	private static NotificationManager getNotificationManager(Context context) {
		if (notificationManager != null) {
			return notificationManager;
		}
		notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		return notificationManager;
	}

	private static int getNotificationIcon(Context context) {
		// A drawable named appbox_notification_icon takes precedence over the app icon;
		// getResourceId returns 0 when no such drawable is defined.
		int resId = AppboxUtils.getResourceId(context, "appbox_notification_icon", "drawable");
		if (resId != 0) {
			return resId;
		}
		return AppboxUtils.getAppIconResId(context);
	}

	public static Uri getAlarmSoundUri(Context context) {
		Uri.Builder soundBuilder = new Uri.Builder();
		soundBuilder.scheme("android.resource").authority(context.getPackageName()).appendPath("raw").appendPath("appbox_notification_alarm");
		return soundBuilder.build();
	}

	public static long[] getVibrationPattern(Context context) {
		Resources res = context.getResources();
		int vibPatternId = AppboxUtils.getResourceId(context, "appbox_vibration_pattern", "array");
		// The app must define the appbox_vibration_pattern int array. Its values are widened to
		// long because both setVibrate and setVibrationPattern take long[].
		int[] intPattern = res.getIntArray(vibPatternId);
		long[] longPattern = new long[intPattern.length];
		for (int i = 0; i < intPattern.length; ++i) {
			longPattern[i] = intPattern[i];
		}
		return longPattern;
	}

	public static boolean isMultipleEnabled(Context context) {
		return AppboxUtils.getBooleanResource(context, "appbox_notification_multiple_enabled");
	}
}
