package com.calrolin.Sdk.Notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Builds the PendingIntents of the notification alarms and remembers their ids in the app's
 * SharedPreferences, so that removeLocalNotifications can cancel them after a restart too.
 */
public class AlarmUtils 
{
	/**
	 * SharedPreferences file and key under which the ids of every scheduled alarm are kept.
	 */
	static final String PREFS = "LocalNotificationAlarms";
	static final String IDS = "ids";
	
	/**
	 * The broadcast PendingIntent for the receiver intent under this id. A later call with the
	 * same id replaces the title and content of the earlier one.
	 */
	public static PendingIntent getPendingIntent(Context context, Intent intent, int id)
	{
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// Copied, because the set that getStringSet returns must not be modified. An id added
		// twice is kept once.
		Set<String> ids = new HashSet<String>(prefs.getStringSet(IDS, new HashSet<String>()));
		ids.add(String.valueOf(id));
		prefs.edit().putStringSet(IDS, ids).apply();
		
		return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	/**
	 * Cancels the alarm of every remembered id for this receiver intent, then forgets the ids.
	 */
	public static void cancelAllAlarms(Context context, Intent intent)
	{
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		
		for (String id : prefs.getStringSet(IDS, new HashSet<String>()))
		{
			// The same request code and an equal intent give back the scheduled PendingIntent,
			// which is what AlarmManager.cancel matches.
			PendingIntent sender = PendingIntent.getBroadcast(context, Integer.parseInt(id), intent, PendingIntent.FLAG_UPDATE_CURRENT);
			alarm.cancel(sender);
			sender.cancel();
		}
		
		prefs.edit().remove(IDS).apply();
	}
}
