/*
 * Singleton that posts and cancels status bar notifications through NotificationManager, using the
 * context given by setContext, which must be set before either call. showNotification first
 * cancels any notification with the same id. It then builds a new one with title and text, an
 * optional accent color, large icon, expanded text, tap intent and vibration, plus a red LED blink
 * every time.
 */
package com.jv.bobby.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.NotificationCompat;

public class NotificationHelper {

	private static NotificationHelper instance;
	private Context context;

	public static NotificationHelper getInstance() {

		if (instance == null) {
			instance = new NotificationHelper();
		}

		return instance;
	}

	public void cancelNotification(int notificationId) {

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(notificationId);
	}

	/**
	 * notificationId is also the PendingIntent request code. color and idLargeImage
	 * use -1 to mean none.
	 */
	public void showNotification(int notificationId, String title, String message,
			int idSmallIcon, int idLargeImage, int color, String shortMessage,
			String fullMessage, long when, Long vibrate[], Intent resultIntent) {

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancelling first means an existing notification with this id is replaced rather than
		// updated.
		notificationManager.cancel(notificationId);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context);

		builder.setContentTitle(title);
		builder.setContentText(message);

		// The color also fills a 1-by-1 pixel bitmap that becomes the wearable background.
		if (color != -1) {
			builder.setColor(color);

			GradientDrawable background = new GradientDrawable();
			background.setShape(GradientDrawable.RECTANGLE);
			background.setColor(color);
			Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			background.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			background.draw(canvas);

			NotificationCompat.WearableExtender extended = new NotificationCompat.WearableExtender();
			extended.setBackground(bitmap);
			builder.extend(extended);
		}

		// Set the icons
		builder.setSmallIcon(idSmallIcon);
		// The large icon is skipped when the resource does not decode to a bitmap.
		if (idLargeImage != -1) {
			Bitmap largeIcon = BitmapFactory.decodeResource(context
					.getResources(), idLargeImage);
			if (largeIcon != null) {
				builder.setLargeIcon(largeIcon);
			}
		}

		// Expanded text is used only when both shortMessage and fullMessage are given.
		if (shortMessage != null && fullMessage != null) {
			NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
			bigTextStyle.setBigContentTitle(shortMessage);
			bigTextStyle.bigText(fullMessage);
			builder.setStyle(bigTextStyle);
		}

		if (resultIntent != null) {
			// FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
			// id.
			PendingIntent pendingIntent = PendingIntent.getActivity(context,
					notificationId, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			builder.setContentIntent(pendingIntent);
		}

		Notification notification = builder.build();
		// Boxed Long values are copied into the primitive array that the Notification field needs;
		// a null or empty array leaves vibration unset.
		if (vibrate != null && vibrate.length > 0) {
			long arrayVibrate[] = new long[vibrate.length];

			for (int i = 0; i < vibrate.length; i++) {
				arrayVibrate[i] = vibrate[i];
			}
			notification.vibrate = arrayVibrate;
		}
		// The LED blinks red, one second on and one second off, on every notification.
		notification.ledARGB = Color.RED;
		notification.ledOnMS = 1000;
		notification.ledOffMS = 1000;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;

		notificationManager.notify(notificationId, notification);
	}

	public void setContext(Context context) {
		this.context = context;
	}
}
