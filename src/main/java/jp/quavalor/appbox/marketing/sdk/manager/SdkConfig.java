/*
 * Creates the notification channel used on Oreo and later. createNotificationChannel returns early
 * when notification customization is enabled or push is unused; otherwise it registers the channel
 * returned by getOrCreateChannel. A new channel takes its name, description and importance from
 * app string resources and its sound and vibration from stored preferences. An existing channel is
 * passed back unchanged, so those settings are applied only when the channel is first created.
 */
package jp.quavalor.appbox.marketing.sdk.manager;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.text.TextUtils;

import jp.quavalor.appbox.marketing.sdk.common.AppboxUtils;
import jp.quavalor.appbox.marketing.sdk.common.MetaDataReader;
import jp.quavalor.appbox.marketing.sdk.common.PrefsStore;

public final class SdkConfig {
	private static NotificationChannel createChannel(Context context) {
		NotificationChannel channel = new NotificationChannel(SdkConfig.getChannelId(), SdkConfig.getChannelName(context), SdkConfig.getChannelImportance(context));
		if (!TextUtils.isEmpty(SdkConfig.getChannelDescription(context))) {
			channel.setDescription(SdkConfig.getChannelDescription(context));
		}
		channel.setLockscreenVisibility(1);
		boolean vibrationEnabled = PrefsStore.getBooleanOrFalse(context, "appbox_vibration_enabled");
		SdkConfig.configureVibration(context, channel, vibrationEnabled);
		boolean soundEnabled = PrefsStore.getBooleanOrFalse(context, "appbox_sound_enabled");
		SdkConfig.configureSound(context, channel, soundEnabled);
		channel.setShowBadge(true);
		return channel;
	}

	public static String getChannelId() {
		return "appbox_notification";
	}

	private static void configureSound(Context context, NotificationChannel channel, boolean soundEnabled) {
		if (soundEnabled) {
			AudioAttributes.Builder audioAttributesBuilder = new AudioAttributes.Builder();
			// The same pair AppboxNotificationManager uses before Oreo.
			audioAttributesBuilder.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION);
			audioAttributesBuilder.setUsage(AudioAttributes.USAGE_NOTIFICATION);
			// Sound plays the app's raw alarm resource. Passing null when sound is disabled makes
			// the channel silent instead of falling back to the default sound.
			channel.setSound(AppboxNotificationManager.getAlarmSoundUri(context), audioAttributesBuilder.build());
		} else {
			channel.setSound(null, null);
		}
	}

	private static NotificationChannel getOrCreateChannel(Context context) {
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationChannel channel = NotificationChannelHelper.getChannel(notificationManager);
		// getNotificationChannel gives null for an unregistered id, and only in that case is a
		// fresh channel built.
		if (channel == null) {
			return SdkConfig.createChannel(context);
		}
		return channel;
	}

	private static void configureVibration(Context context, NotificationChannel channel, boolean vibrationEnabled) {
		if (vibrationEnabled) {
			channel.enableVibration(true);
			channel.setVibrationPattern(AppboxNotificationManager.getVibrationPattern(context));
		} else {
			// Vibration is turned off and the pattern cleared, so a channel built with vibration
			// disabled carries no pattern.
			NotificationChannelHelper.disableVibration(channel);
			NotificationChannelHelper.clearVibrationPattern(channel);
		}
	}

	private static String getChannelDescription(Context context) {
		return AppboxUtils.getStringResource(context, "appbox_notification_channel_desc");
	}

	private static int getChannelImportance(Context context) {
		// Empty, non-numeric or out-of-range text falls back to IMPORTANCE_HIGH: "3" gives 3,
		// while "7" and "high" give IMPORTANCE_HIGH. Integer.valueOf rejects surrounding spaces,
		// so " 3" also falls back.
		if (TextUtils.isEmpty(SdkConfig.getChannelImportanceText(context))) {
			return NotificationManager.IMPORTANCE_HIGH;
		}
		try {
			int importance = Integer.valueOf(SdkConfig.getChannelImportanceText(context));
			if (importance >= 0 && importance <= 5) {
				return importance;
			}
		} catch (NumberFormatException numberFormatException) {
			// not a number: fall back to the default importance
		}
		return NotificationManager.IMPORTANCE_HIGH;
	}

	private static String getChannelImportanceText(Context context) {
		return AppboxUtils.getStringResource(context, "appbox_notification_channel_importance");
	}

	private static String getChannelName(Context context) {
		String channelName = AppboxUtils.getStringResource(context, "appbox_notification_channel_name");
		// An empty name, or one longer than 40 characters, falls back to "Info".
		if (TextUtils.isEmpty(channelName) || channelName.length() > 40) {
			return "Info";
		}
		return AppboxUtils.getStringResource(context, "appbox_notification_channel_name");
	}

	public static void createNotificationChannel(Context context) {
		if (AppboxNotificationManager.isCustomizeEnabled(context)) {
			return;
		}
		// Customization takes priority: when it is enabled, no channel is registered even if push
		// is in use.
		if (!MetaDataReader.usesPush(context)) {
			return;
		}
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.createNotificationChannel(SdkConfig.getOrCreateChannel(context));
	}
}
