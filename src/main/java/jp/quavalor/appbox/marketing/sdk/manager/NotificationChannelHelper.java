/*
 * Thin wrappers used by SdkConfig: one looks up the SDK channel by its fixed id and gets null when
 * that channel is not yet registered, and the others turn vibration off and clear the pattern.
 */
package jp.quavalor.appbox.marketing.sdk.manager;

import android.app.NotificationChannel;
import android.app.NotificationManager;

public final class NotificationChannelHelper {
	public static NotificationChannel getChannel(NotificationManager notificationManager) {
		return notificationManager.getNotificationChannel(SdkConfig.getChannelId());
	}

	public static void disableVibration(NotificationChannel channel) {
		channel.enableVibration(false);
	}

	public static void clearVibrationPattern(NotificationChannel channel) {
		channel.setVibrationPattern(null);
	}
}
