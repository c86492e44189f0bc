/*
 * Schedules alarms that later broadcast to NotificationReceiver, and clears or cancels them again.
 * Each alarm intent carries a title, a text and the class name of the current Unity activity, and
 * its PendingIntent comes from AlarmUtils, keyed by the caller's id. removeLocalNotifications
 * builds an intent for the same receiver class and hands it to AlarmUtils.cancelAllAlarms to stop
 * scheduled alarms. clearLocalNotification only touches notifications already on screen. Every
 * method reads UnityPlayer.currentActivity, so a live Unity activity is needed.
 */
package com.calrolin.Sdk.Notification;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Date;

public class LocalNotification 
{	
	/**
	 * Codes for repeatType: only Day, Hour and Week give a repeating alarm, and every other value,
	 * these or unknown ones, fires once.
	 */
	final static int None = 1;
	final static int Year = 2;
	final static int Month = 3;
	final static int Day = 4;
	final static int Hour = 5;
	final static int Week = 6;
	
	/**
	 *  创建一个本地通知
	 *  id						通知id
	 * 	title					标题
	 * 	content					内容
	 * 	timeString				通知触发时间
	 * 	repeatType				通知的重复类型
	 */
	public static void addLocalNotification(int id ,String title ,String content ,String timeString ,int repeatType,int interval)
	{	
		try
		{
			// Date(String) parses the text itself; an unparsable string throws
			// IllegalArgumentException, the catch below logs it, and nothing is scheduled.
			Date date = new Date(timeString);

			Intent intent = new Intent();

			intent.setClass(UnityPlayer.currentActivity, NotificationReceiver.class);
			
			intent.putExtra("title", title);
			intent.putExtra("content", content);
			// The receiver loads this class by name, so a tap on the notification reopens the same
			// activity.
			intent.putExtra("ActivityName", UnityPlayer.currentActivity.getClass().getName());

			PendingIntent sender = AlarmUtils.getPendingIntent(UnityPlayer.currentActivity, intent, id); 
			AlarmManager alarm   = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
			
			// RTC_WAKEUP takes wall-clock milliseconds and wakes the device; e.g. Week repeats
			// every 86400000 * 7 = 604800000 ms after the first time.
			switch (repeatType)
			{
				// Month, like the default branch, sets a single alarm at the given time.
				case Month:  
					alarm.set(AlarmManager.RTC_WAKEUP, date.getTime(), sender);  
					break;
				case Day:
					// Intervals are in milliseconds: a day, an hour and a week.
					alarm.setRepeating(AlarmManager.RTC_WAKEUP, date.getTime(), AlarmManager.INTERVAL_DAY, sender); 
					break;
				case Hour:
					alarm.setRepeating(AlarmManager.RTC_WAKEUP, date.getTime(), AlarmManager.INTERVAL_HOUR, sender); 
					break;
				case Week:
					alarm.setRepeating(AlarmManager.RTC_WAKEUP, date.getTime(), AlarmManager.INTERVAL_DAY * 7, sender); 
					break;
				default:
					alarm.set(AlarmManager.RTC_WAKEUP, date.getTime(), sender);
					
			}
			
			
			
			
		}
		catch(Exception e)
		{
			Log.e("LocalNotification", e.toString());
		}
	}



	/**
	 * 清理通知
	 */
	public static void clearLocalNotification()
	{	

		// cancelAll removes notifications this app has already posted; alarms still scheduled with
		// AlarmManager keep firing.
		NotificationManager nm = (NotificationManager)UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();

	}
	
	
	
	/**
	 * 删除定时通知
	 */
	public static void removeLocalNotifications()
	{
		
		Intent intent = new Intent();  
		// Only the target class is set, the same class addLocalNotification targets; the extras
		// are left out.
		intent.setClass(UnityPlayer.currentActivity, NotificationReceiver.class); 
		
        AlarmUtils.cancelAllAlarms(UnityPlayer.currentActivity,intent);
		
	}

	
}
