/*
 * Simulates a reboot by cancelling every scheduled to-do reminder alarm, then broadcasts
 * BOOT_COMPLETED to the app's own package and checks that a reminder alarm exists again. Alarms
 * are found and cancelled through ReminderNotificationTest's helpers, which pick the earliest
 * alarm flagged isEventAlarm.
 */
package com.galmezo.petpartner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** After a reboot (alarms gone), BOOT_COMPLETED makes BootReceiver set the to-do reminder alarms again. */
@RunWith(RobolectricTestRunner.class)
public class RearmRemindersTest {
    private AppRunner runner;

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner();
        // Grants the same notification and exact-alarm permissions that ReminderNotificationTest
        // grants.
        shadowOf(runner.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
    }

    @After
    public void tearDown() {
        runner.close();
    }

    @Test
    public void bootRearmsTheReminder() throws Exception {
        MarkToDoDoneTest.openToDos(runner);
        ShadowAlarmManager.ScheduledAlarm alarm;
        // eventAlarm returns only the earliest matching alarm, so this cancels one at a time until
        // none is left.
        while ((alarm = ReminderNotificationTest.eventAlarm(runner)) != null) {
            ReminderNotificationTest.alarmManager(runner).cancel(alarm.operation); // a reboot clears alarms
        }
        assertNull(ReminderNotificationTest.eventAlarm(runner));

        // setPackage aims the broadcast at this app alone; idle then runs the receiver's queued
        // work before the check.
        runner.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(runner.app.getPackageName()));
        runner.idle();
        assertNotNull(ReminderNotificationTest.eventAlarm(runner));
    }
}
