package com.galmezo.petpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** A to-do with a due time gets an alarm; when it fires, the reminder notification is posted. */
@RunWith(RobolectricTestRunner.class)
public class ReminderNotificationTest {
    private AppRunner runner;

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner();
        // the user allowed notifications and exact alarms
        shadowOf(runner.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
    }

    @After
    public void tearDown() {
        runner.close();
    }

    @Test
    public void dueToDoPostsANotification() throws Exception {
        MarkToDoDoneTest.openToDos(runner);
        ShadowAlarmManager.ScheduledAlarm alarm = eventAlarm(runner);
        assertNotNull("no reminder alarm scheduled", alarm);
        Calendar due = Calendar.getInstance();
        due.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(13, due.get(Calendar.HOUR_OF_DAY)); // the seed to-do is due at 13:00

        shadowOf(alarmManager(runner)).fireAlarm(alarm);
        NotificationManager notifications = (NotificationManager) runner.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(runner.waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty()));
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        // Robolectric lets the follow-up's PendingIntent (request code -noteId) overwrite this one's extras
        assertTrue(String.valueOf(shown.extras), shown.extras.getString(Notification.EXTRA_TEXT).contains("Give heartworm pill for Biscuit"));
    }

    static AlarmManager alarmManager(AppRunner runner) {
        return (AlarmManager) runner.app.getSystemService(Context.ALARM_SERVICE);
    }

    /** The first to-do reminder alarm (the app also keeps a daily refresh alarm, and follow-up alarms), or null. */
    static ShadowAlarmManager.ScheduledAlarm eventAlarm(AppRunner runner) {
        ShadowAlarmManager.ScheduledAlarm first = null;
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarmManager(runner)).getScheduledAlarms()) {
            if (a.operation != null && shadowOf(a.operation).getSavedIntent().getBooleanExtra("isEventAlarm", false)
                    && (first == null || a.triggerAtTime < first.triggerAtTime)) first = a;
        }
        return first;
    }
}
