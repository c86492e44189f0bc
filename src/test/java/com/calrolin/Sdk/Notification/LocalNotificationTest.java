/*
 * Tests the static LocalNotification API on the launched activity. It checks the alarms that
 * scheduling leaves in Robolectric's AlarmManager shadow and the notifications shown when an alarm
 * fires. It also checks that removing cancels those alarms and clearing removes the shown
 * notifications.
 */
package com.calrolin.Sdk.Notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.calrolin.Sdk.HostTest;
import com.calrolin.Sdk.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

public class LocalNotificationTest extends HostTest {
    static final String TIME = "Sat, 12 Aug 2034 13:30:00 GMT";
    /**
     * The trigger time every alarm scheduled for TIME is expected to have.
     */
    static final long AT = 2039002200000L;

    ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Schedules one notification and shows it as its alarm's broadcast would. */
    Notification fire(int id) {
        // Fires the next scheduled alarm, then idles the main looper so the broadcast is
        // delivered. get(0) relies on this being the only notification shown in the test.
        LocalNotification.addLocalNotification(id, "Title " + id, "Content " + id, TIME, LocalNotification.None, 0);
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        return notifications().getAllNotifications().get(0);
    }

    @Test
    public void addSchedulesByRepeatType() {
        // Each add uses its own id, and ids become the PendingIntents' request codes, so no add
        // replaces another.
        LocalNotification.addLocalNotification(1, "t", "c", TIME, LocalNotification.None, 0);
        LocalNotification.addLocalNotification(2, "t", "c", TIME, LocalNotification.Month, 0);
        LocalNotification.addLocalNotification(3, "t", "c", TIME, LocalNotification.Day, 0);
        LocalNotification.addLocalNotification(4, "t", "c", TIME, LocalNotification.Hour, 0);
        LocalNotification.addLocalNotification(5, "t", "c", TIME, LocalNotification.Week, 0);
        LocalNotification.addLocalNotification(6, "t", "c", "not a date", LocalNotification.None, 0);

        // Six adds are expected to leave five alarms, all at AT with RTC_WAKEUP.
        List<Long> intervals = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            assertEquals(AT, alarm.triggerAtTime);
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
            intervals.add(alarm.interval);
        }
        intervals.sort(null);
        // The nonzero intervals are one hour, one day and one week in milliseconds. The two zeros
        // are one-shot alarms.
        assertEquals(Arrays.asList(0L, 0L, 3600000L, 86400000L, 604800000L), intervals);
    }

    @Test
    public void alarmShowsNotificationThatOpensTheActivity() {
        Notification notification = fire(7);

        assertEquals("Title 7", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Content 7", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(activity.getApplicationInfo().icon, notification.getSmallIcon().getResId());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void removeCancelsEveryScheduledAlarm() {
        LocalNotification.addLocalNotification(1, "t", "c", TIME, LocalNotification.None, 0);
        LocalNotification.addLocalNotification(2, "t", "c", TIME, LocalNotification.Day, 0);
        // One of the two alarms repeats daily, and both must be gone after removal.
        assertEquals(2, alarms().getScheduledAlarms().size());

        LocalNotification.removeLocalNotifications();
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void clearRemovesShownNotifications() {
        fire(8);
        // Fired earlier so exactly one notification is shown when clear runs.
        LocalNotification.clearLocalNotification();
        assertEquals(0, notifications().size());
    }
}
