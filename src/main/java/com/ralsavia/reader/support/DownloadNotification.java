/*
 * Shows a single download-progress notification and removes it. Each showProgress call builds a
 * new notification with a custom layout, which has a progress bar below 100 percent and a
 * completion message at 100. It is posted under the fixed id 1, replacing any earlier one, and
 * cancel removes that id. Tapping it starts PPResumeAppFromNotificationService.
 */
package com.ralsavia.reader.support;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.ralsavia.paperlitcore.R;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.ReaderHost;
import com.ralsavia.reader.service.PPResumeAppFromNotificationService;

public class DownloadNotification {

	private final ReaderHost context;
	private final NotificationManager notificationManager;
	private final CharSequence channelName = "Channel PRESSLEAF";
	/**
	 * Used both for the builder and for the channel created on Android O and later; on those
	 * versions the two must match for the notification to be posted.
	 */
	private final String channelId = "pp_channel_01";
	private final int iconResId = R.drawable.status_icon;

	public DownloadNotification(ReaderHost context, NotificationManager notificationManager) {
		this.context = context;
		this.notificationManager = notificationManager;
	}

	public DownloadNotification(ReaderHost context) {
		this(context, (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/**
	 * Shows the loading progress/percentage notification
	 *
	 * @param currentLoaded the percentage value
	 */
	public void showProgress(final float currentLoaded, String message) {
		String loadingMessage = context.getApplicationContext().getString(R.string.sp_loading);
		//Android class that executes a service when the notification is pressed
		Intent notificationIntent = new Intent(context.getApplicationContext(), PPResumeAppFromNotificationService.class);
		// Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse and update one
		// PendingIntent instead of creating another.
		PendingIntent pendingIntent = PendingIntent.getService(context.getApplicationContext(), 0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationManager mNotifyManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new NotificationCompat.Builder(context.getApplicationContext(), channelId)
				.setSmallIcon(iconResId) // notification icon
				.setContentTitle(loadingMessage) // title for notification
				.setContentText(message) // message for notification
				.setWhen(0).setContentIntent(pendingIntent).build();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			int importance = NotificationManager.IMPORTANCE_LOW;
			NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
			// Creating a channel that already exists does not create a second one, so this can run
			// on every update; low importance keeps updates quiet.
			mNotifyManager.createNotificationChannel(mChannel);
		}
		// Values of 100 or more become 100, and others are truncated: 42.7 gives 42, 150 gives
		// 100. Negative values pass through unchanged.
		int cLoad = currentLoaded < 100 ? (int) currentLoaded : 100;
		RemoteViews contentView;
		// If the download is completed we set a different layout for the notification
		if (cLoad == 100) {
			contentView = new RemoteViews(context.getApplicationContext().getPackageName(), R.layout.custom_notification_end);
			contentView.setTextViewText(R.id.custom_notification_download_ended, context.getApplicationContext().getString(R.string.sp_download_completed));
			// The flags are assigned, not combined: a finished download closes when tapped, while
			// FLAG_NO_CLEAR below stops the user from clearing it during progress.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
		} else {
			contentView = new RemoteViews(context.getApplicationContext().getPackageName(), R.layout.custom_notification);
			contentView.setProgressBar(R.id.custom_notification_progress_bar, 100, cLoad, false);
			notification.flags = Notification.FLAG_NO_CLEAR;
		}
		// Both layouts show the app's default icon and the message as title.
		contentView.setImageViewResource(R.id.custom_notification_image, PPApplication.getDefaultIconResId());
		contentView.setTextViewText(R.id.custom_notification_title, message);
		notification.contentView = contentView;
		// Posted through the injected manager, while the channel above was created on one fetched
		// from the system service.
		notificationManager.notify(1, notification);
	}

	/**
	 * Cancel the notification
	 */
	public void cancel() {
		// Uses the same fixed id as showProgress, so it removes whichever state was shown last.
		notificationManager.cancel(1);
	}
}
