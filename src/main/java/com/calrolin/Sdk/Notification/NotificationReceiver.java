/*
 * Turns each alarm broadcast into a visible notification, built from the intent's "title" and
 * "content" extras and the app icon. A tap opens the activity named in the "ActivityName" extra,
 * which is loaded by reflection. Each notification takes its id from the current time, so it is
 * posted next to earlier ones.
 */
package com.calrolin.Sdk.Notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;

public class NotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		try {
			// If the activity class can't be found, the stack trace is printed and no notification
			// is shown.
			shownotification(context, intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	@SuppressWarnings("deprecation")
	public void shownotification(Context context, Intent intent)
			throws ClassNotFoundException {

		try {
			String title = intent.getStringExtra("title");
			String content = intent.getStringExtra("content");

			NotificationManager barmanager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			PackageManager pm = context.getPackageManager();
			ApplicationInfo applicationInfo;

			// Only the icon field of this ApplicationInfo is read below.
			applicationInfo = pm.getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			String classString = intent.getStringExtra("ActivityName");

			Class<?> classActivity;

			classActivity = Class.forName(classString);

			Intent call = new Intent(context, classActivity);
			// The millisecond clock is cast to int, keeping only its low 32 bits, so the id can be
			// negative; it serves as both the PendingIntent request code and the notification id.
			int id = (int) System.currentTimeMillis();
			// FLAG_ONE_SHOT lets this tap intent be used only once. The id is its request code too,
			// so a tap on one notification leaves the others' intents in force.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, id,
					call, PendingIntent.FLAG_ONE_SHOT);

			int drawableId = applicationInfo.icon;

			Notification.Builder builder = new Notification.Builder(context)
					.setAutoCancel(true).setContentTitle(title)
					.setContentText(content).setContentIntent(pendingIntent)

					.setSmallIcon(drawableId)

					.setWhen(System.currentTimeMillis()).setOngoing(false);

			// The large icon is added only from Lollipop on; decodeResource returns null when the
			// icon resource can't be decoded as a bitmap.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				builder = builder.setLargeIcon(BitmapFactory.decodeResource(
						context.getResources(), drawableId));
			}
			// getNotification is the deprecated form of build(), hence the suppression on this
			// method.
			Notification notification = builder.getNotification();

			barmanager.notify(id, notification);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

}
