/*
 * Receives alarm broadcasts and, depending on boolean extras, reschedules reminder alarms for
 * notes due within the next day, posts a notification for one event, or does both. The refresh
 * path opens the note store and asks each fetched note for its next event date. It then calls
 * SetReminderAlarms on the notes whose date falls inside the window and closes the store. The
 * event path holds a wake lock around showAlarmNotification, which builds the notification from
 * the intent's extras with fallbacks and attaches a tap intent that opens LaunchActivity. The note
 * id serves as both the notification id and the pending-intent request code.
 */
package com.galmezo.petpartner;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.galmezo.petpartner.view.activities.LaunchActivity;
import com.galmezo.petpartner.adapters.RelatedObjectLoader;
import com.galmezo.petpartner.models.Note;
import com.galmezo.petpartner.utils.AnalyticsTracker;
import analytics.CrashLogger;

import java.util.ArrayList;
import java.util.Calendar;

/*
 * Handles alarms & (optionally) puts up a notification
 */

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Created and opened fresh inside the refresh path of each onReceive call, then closed there.
     */
    private RelatedObjectLoader noteDatabase = null;
    private NotificationManager notificationManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        // which actions run depends on the extras in the intent
        Bundle bundle = intent.getExtras();

        CrashLogger.log("alarmReceiver", "alarm received!");

        // With no extras neither path runs; when a bundle exists, a missing key reads as false, so
        // that path is skipped.
        if (bundle != null) {
            boolean isEventAlarm = bundle.getBoolean("isEventAlarm");

            // is the intent coming from the background service refresh alarm?
            if (bundle.getBoolean("isServiceRefreshNotification")) {
                // then get tasks from database and add alarm for all within next day (24 hours).
                Calendar now = Calendar.getInstance();
                // The window is strictly between now and one calendar day later, so for a
                // broadcast at 09:00 an event at 09:00 the next day is not scheduled.
                Calendar endAt = Calendar.getInstance();
                endAt.add(Calendar.DATE, 1);

                noteDatabase = new RelatedObjectLoader(context);
                noteDatabase.open();

                int noteCount = 0;
                int alarmCount = 0;
                ArrayList<Note> notes = noteDatabase.fetchNotesNeedingAlarms(50);

                for (Note currentNote : notes) {
                    // Each note writes its next event date into its own Calendar, which starts as
                    // the current time, before the window check.
                    Calendar eventDate = Calendar.getInstance();
                    currentNote.calculateNextEventDateWithCalendar(eventDate);
                    if (eventDate.after(now) && eventDate.before(endAt)) {
                        currentNote.SetReminderAlarms(context);
                        alarmCount++;
                    }
                    // Every fetched note is counted but only in-window ones raise alarmCount, so
                    // the log can read "Created 3 alarms Total alarms 12".
                    noteCount++;
                }
                noteDatabase.close();

                CrashLogger.log("AlarmReceiver - NorthwindBackgroundServiceAlarm", "Created " + alarmCount + " alarms Total alarms " + noteCount);
            }

            // is the alarm an event alarm?
            if (isEventAlarm) {
                CrashLogger.log("alarmReceiver", "event alarm received - sending wake and notification");
                // The wake lock keeps the device awake while the notification is built and posted,
                // and is released once that returns.
                WakeLocker.acquire(context);
                showAlarmNotification(context, intent);
                WakeLocker.release();
            }
        }
    }


    private void showAlarmNotification(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // This default holds only when the intent has no extras; with a bundle, getLong returns 0
        // when "noteId" is absent.
        long noteId = 972;    // set a default noteId, but grab the Id if it's in the bundle

        String tickerText = "";
        String title = "";
        String alert = "";
        String longMessage = "";
        boolean playSound = false;

        if (bundle != null) {
            try {
                // Each text extra that is null or empty falls back: ticker to a string resource,
                // title to the app name, and alert and longMessage to empty text.
                noteId = bundle.getLong("noteId");
                tickerText = bundle.getString("tickerText");
                if (TextUtils.isEmpty(tickerText)) {
                    tickerText = context.getString(R.string.message_from_prinotec);
                }
                title = bundle.getString("title");
                if (TextUtils.isEmpty(title)) {
                    title = context.getString(R.string.app_name);
                }
                alert = bundle.getString("alert");
                if (TextUtils.isEmpty(alert)) {
                    alert = "";
                }

                longMessage = bundle.getString("longMessage");
                if (TextUtils.isEmpty(longMessage)) {
                    longMessage = "";
                }

                playSound = bundle.getBoolean("playSound");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Stored in the field and used at the end to post the notification on every API level.
        notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.launcher);

        NotificationCompat.Builder mBuilder;
        // Both branches build the same notification; only API 26 and later set a channel id and
        // register that high-importance channel, which those versions need before the notification
        // is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = context.getString(R.string.prinotec_todo_notification_channel_name);
            NotificationChannel notificationChannel = new NotificationChannel("todo_notification_channel",
                    channelName,
                    NotificationManager.IMPORTANCE_HIGH);

            mBuilder = new NotificationCompat.Builder(context)
                    .setLargeIcon(bitmap)
                    .setSmallIcon(R.drawable.status_bar_icon)
                    .setTicker(tickerText)
                    .setContentTitle(title)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(longMessage))
                    .setChannelId("todo_notification_channel")
                    .setAutoCancel(true)
                    .setContentText(alert);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);

            CrashLogger.log("AlarmReceiver - Created Notification & Notification Channel", alert);

        } else {
            mBuilder = new NotificationCompat.Builder(context)
                    .setLargeIcon(bitmap)
                    .setSmallIcon(R.drawable.status_bar_icon)
                    .setTicker(tickerText)
                    .setContentTitle(title)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(longMessage))
                    .setAutoCancel(true)
                    .setContentText(alert);

            CrashLogger.log("AlarmReceiver - Created Notification", alert);
        }

        // Sound is only added when the extra asks for it, since playSound defaults to false.
        if (playSound) {
            Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            mBuilder.setSound(sound);
        }

        CrashLogger.log("AlarmReceiver - Alarm Notification Sent", alert);
        AnalyticsTracker.trackEvent(context, "Alarm Notification", alert, "Received");

        // These extras let LaunchActivity tell that it was opened from an alarm notification and
        // which alert triggered it.
        Intent launchIntent = new Intent(context, LaunchActivity.class);
        launchIntent.putExtra("alarmNotification", true);
        launchIntent.putExtra("alarmTitle", alert);
        // The request code is the note id cast to int, which keeps its low 32 bits.
        // FLAG_CANCEL_CURRENT replaces an earlier intent with that code, so a tap carries the
        // newest extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                (int) noteId,
                launchIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        mBuilder.setContentIntent(contentIntent);

        // Posting with the same id as an earlier alarm for this note replaces that notification
        // rather than adding a second one.
        notificationManager.notify((int) noteId, mBuilder.build());
    }

}
