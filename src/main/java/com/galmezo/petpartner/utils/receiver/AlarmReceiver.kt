/*
 * Handles alarm broadcasts and branches on two boolean extras. A service-refresh alarm re-arms
 * reminder alarms for each stored note whose next event falls within the next 24 hours. An event
 * alarm holds a wake lock while showAlarmNotification builds a high-importance notification from
 * the intent's extras and posts it. Tapping the notification opens LaunchActivity. noteId serves
 * as both the notification id and the PendingIntent request code, so a later alarm for the same
 * note replaces the earlier one. When both flags are set, the refresh runs first.
 */
package com.galmezo.petpartner.utils.receiver

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Bundle
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import analytics.CrashLogger
import analytics.FirebaseAnalyticsHelper
import app.power.WakeLockManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galmezo.petpartner.PrinoTecApplication
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.local.PrinoTecDB
import com.galmezo.petpartner.view.activities.LaunchActivity
import java.util.Calendar

class AlarmReceiver : BroadcastReceiver() {

    companion object

    /**
     * Defaults cover missing data: the title falls back to the app name, the ticker falls back to
     * a string resource and the texts stay empty. noteId stays 972 only when the intent has no
     * extras bundle. A bundle without "noteId" yields 0 from getLong.
     */
    private fun showAlarmNotification(context: Context, intent: Intent) {
        var tickerText = ""
        var notificationTitle = ""
        var notificationText = ""
        var longNotificationText = ""
        var insuranceReminderNotificationKey = "-1"
        var playSound = false
        var noteId: Long = 972

        intent.extras?.let {
            // Fields read before a failure keep their values and the rest keep their defaults, so
            // a malformed extra still produces a notification.
            try {
                noteId = it.getLong("noteId")

                tickerText = it.getString("tickerText", "")
                if (TextUtils.isEmpty(tickerText)) {
                    tickerText = context.getString(R.string.message_from_prinotec)
                }

                notificationTitle = it.getString("title", "")
                if (TextUtils.isEmpty(notificationTitle)) {
                    notificationTitle = context.getString(R.string.app_name)
                }

                notificationText = it.getString("alert", "")
                if (TextUtils.isEmpty(notificationText)) {
                    notificationText = ""
                }

                longNotificationText = it.getString("longMessage", "")
                if (TextUtils.isEmpty(longNotificationText)) {
                    longNotificationText = ""
                }

                insuranceReminderNotificationKey = it.getString("insurance_reminder_notification_key", "")
                if (TextUtils.isEmpty(insuranceReminderNotificationKey)) {
                    insuranceReminderNotificationKey = ""
                }

                // A missing key reads as false, so sound plays only when the sender asked for it.
                playSound = it.getBoolean("playSound")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val bitmap = BitmapFactory.decodeResource(context.resources,
            R.drawable.launcher
        )
        var notificationBuilder: NotificationCompat.Builder? = null

        // Create the NotificationChannel
        val name = context.getString(R.string.prinotec_todo_notification_channel_name)
        // The channel id must match the id given to the builder below. Creating a channel that
        // already exists is allowed, so this runs on every alarm.
        val channel = NotificationChannel(
            "todo_notification_channel",
            name, NotificationManager.IMPORTANCE_HIGH
        )

        notificationBuilder =
            NotificationCompat.Builder(context, "todo_notification_channel")
                .setLargeIcon(bitmap)
                .setSmallIcon(R.drawable.status_bar_icon)
                .setTicker(tickerText)
                .setContentTitle(notificationTitle)
                .setStyle(NotificationCompat.BigTextStyle().bigText(longNotificationText))
                .setAutoCancel(true)
                .setContentText(notificationText)

        notificationManager.createNotificationChannel(channel)
        CrashLogger.log("AlarmReceiver - Created Notification & Notification Channel", notificationText)

        if (playSound) {
            notificationBuilder?.setSound(
                RingtoneManager.getDefaultUri(
                    RingtoneManager.TYPE_NOTIFICATION)
                )
        }

        /*
         * Log event to Firebase analytics
         */
        val bundle = Bundle()
        bundle.putInt("type", -1)
        // The cast requires the application class to be PrinoTecApplication. Its isInForeground
        // flag sets wasAppRunning.
        if ((context.applicationContext as PrinoTecApplication).isInForeground) {
            bundle.putBoolean("wasAppRunning", true)
        } else {
            bundle.putBoolean("wasAppRunning", false)
        }
        FirebaseAnalyticsHelper.logEventWithBundle("load_pushNotification", bundle)

        val launchIntent = Intent(context, LaunchActivity::class.java).apply {
            putExtra("alarmNotification", true)
            putExtra("alarmTitle", notificationText)
            // An empty key is left out, so LaunchActivity gets this extra only when the alarm
            // carried a key.
            if (insuranceReminderNotificationKey.isNotEmpty()) {
                putExtra("insurance_reminder_notification_key", insuranceReminderNotificationKey)
            }
        }

        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same request code, so the
        // new extras take effect, and FLAG_IMMUTABLE stops other apps from changing the intent.
        // toInt keeps only the low 32 bits, so 4294967297 becomes 1.
        val pendingIntent = PendingIntent.getActivity(
            context, noteId.toInt(), launchIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_CANCEL_CURRENT
        )

        notificationBuilder?.setContentIntent(pendingIntent)

        // Posting with an id that is already showing replaces that notification.
        notificationManager.notify(
            noteId.toInt(), notificationBuilder?.build()
        )
    }

    override fun onReceive(context: Context, intent: Intent) {
        CrashLogger.log("alarmReceiver", "alarm received!")
        intent.extras?.let {
            // A missing key reads as false, so an intent without these flags does nothing.
            val isEventAlarm = it.getBoolean("isEventAlarm")
            val isServiceRefreshNotification = it.getBoolean("isServiceRefreshNotification")

            if (isServiceRefreshNotification) {
                // Only events strictly after now and before the same time tomorrow count. For an
                // alarm at 10:00, events at 15:00 today or 09:00 tomorrow qualify, but 10:30
                // tomorrow does not.
                val currentDate: Calendar = Calendar.getInstance()
                val compareDate: Calendar = Calendar.getInstance()
                compareDate.add(Calendar.DAY_OF_YEAR, 1)
                try {
                    val db = PrinoTecDB.getInstance(context)
                    val notes = db.fetchNotes()
                    var alarmsCreated = 0
                    var alarmsTotal = 0
                    for (note in notes) {
                        val calendar: Calendar = Calendar.getInstance()
                        // The comparison below relies on this call setting the passed calendar to
                        // the note's next event.
                        note.calculateNextEventDateWithCalendar(calendar)
                        if (calendar.after(currentDate) && calendar.before(compareDate)) {
                            note.setReminderAlarms(context)
                            alarmsCreated += 1
                        }
                        // The total counts every note examined, not only the ones armed.
                        alarmsTotal += 1
                    }
                    CrashLogger.log(
                        "AlarmReceiver - PrinoTecBackgroundServiceAlarm",
                        "Created $alarmsCreated alarms Total alarms $alarmsTotal"
                    )
                } catch (e: Exception) {
                    // Alarms set before the failure stay in place; only the failing note and those
                    // after it are skipped.
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            }

            if (isEventAlarm) {
                CrashLogger.log(
                    "alarmReceiver",
                    "event alarm received - sending wake and notification"
                )
                // The wake lock keeps the device awake while the notification is built and posted,
                // and it is released right after.
                WakeLockManager.acquireWakeLock(context)
                showAlarmNotification(context, intent)
                WakeLockManager.releaseWakeLock()
            }
        }
    }
}
