/*
 * Posts the app's single notification. showNotification makes sure a channel exists, wraps the
 * caller's Intent in a PendingIntent and posts under a fixed id from resources, so each call
 * replaces the previous notification. createNotificationChannel2 registers the channel on Android
 * O and later and returns its id, or returns null on older versions.
 */
package com.selrodor.live.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.selrodor.live.R;

public class NotificationHelper {
	public static void showNotification(Context context,
										String title,
										String text,
										Intent intent) {
		// On versions before O the id is null, which NotificationCompat accepts because channels
		// do not exist there.
		String channelId = createNotificationChannel2(context);
		// Request code 0 with FLAG_UPDATE_CURRENT means a matching intent reuses the same
		// PendingIntent, with its extras replaced by the latest ones.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		int notificationId = context.getResources().getInteger(R.integer.cue_notification_id);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
				.setSmallIcon(R.drawable.cue_notification_icon)
				.setContentTitle(title)
				.setContentText(text)
				.setPriority(NotificationCompat.PRIORITY_DEFAULT)
				.setDefaults(NotificationCompat.DEFAULT_VIBRATE)
				.setContentIntent(contentIntent)
				.setAutoCancel(true);
		NotificationManagerCompat.from(context).notify(notificationId, builder.build());
	}

	public static String createNotificationChannel2(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return null;
		}

		String id = context.getString(R.string.cue_notifications_channel_id);
		String name = context.getString(R.string.cue_notifications_channel_name);
		String description = context.getString(R.string.cue_notifications_channel_description);

		NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
		channel.setDescription(description);
		channel.enableVibration(true);
		NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
		// Calling this on every notification does no harm: creating a channel that already exists
		// only updates its name and description.
		notificationManager.createNotificationChannel(channel);

		return id;
	}
}
