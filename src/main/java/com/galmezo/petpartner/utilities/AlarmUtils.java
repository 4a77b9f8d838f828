/*
 * Schedules a repeating broadcast to AlarmReceiver that carries the isServiceRefreshNotification
 * extra and fires about every four hours.
 */
package com.galmezo.petpartner.utilities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.galmezo.petpartner.AlarmReceiver;

import analytics.CrashLogger;

import java.util.Calendar;

public class AlarmUtils {

    /**
     * Handles setting the repeating alarm for the service refresh notification.
     */
    public static void createPrinoTecBackgroundServiceAlarm(Context context) {
        CrashLogger.d("AlarmUtils", "PrinoTec Service Alarm Created");
        Intent refreshIntent = new Intent(context, AlarmReceiver.class);
        refreshIntent.putExtra("isServiceRefreshNotification", true);
        // Repeat calls use the same request code and intent, so they match this PendingIntent; its
        // extras are updated and the new alarm replaces the old one instead of adding another.
        PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(context,
                3004,
                refreshIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The first trigger is 900,000 ms / 90 = 10,000 ms, about ten seconds from now, and
        // RTC_WAKEUP wakes the device.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                Calendar.getInstance().getTimeInMillis() + AlarmManager.INTERVAL_FIFTEEN_MINUTES / 90,
                // Set the time to trigger first.
                AlarmManager.INTERVAL_HOUR * 4, // 4 hour frequency
                refreshPendingIntent);
    }
}
