/*
 * Asks for and checks Android's exact alarm permission, and schedules a repeating broadcast to
 * AlarmReceiver. buildPermissionDialog wires its buttons to private handlers. These open the
 * system settings screen, record an opt-out through SharedPreferencesUtil, or just close the
 * dialog. The caller still has to create and show the returned builder.
 */
package com.galmezo.petpartner.utils

import analytics.CrashLogger
import android.app.AlarmManager
import android.app.AlertDialog
import android.app.PendingIntent
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.provider.Settings
import androidx.core.content.ContextCompat
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.local.SharedPreferencesUtil
import com.galmezo.petpartner.utils.receiver.AlarmReceiver
import java.util.Calendar

object AlarmScheduler {

    // Handlers for dialog actions
    private fun onSettingsClicked(context: Context, dialog: DialogInterface, which: Int) {
        // The settings screen opens only on Android 12 and above when permission is still missing;
        // the dialog is dismissed either way.
        openExactAlarmSettings(context)
        dialog.dismiss()
    }

    private fun onOptOutClicked(context: Context, dialog: DialogInterface, which: Int) {
        SharedPreferencesUtil.setHasUserOptedOutOfAlarmPermissionReminders(context)
        dialog.dismiss()
    }

    private fun onDismissClicked(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    /**
     * Opens the system screen for granting the exact alarm permission when it is not yet granted
     * on Android 12 and above.
     */
    private fun openExactAlarmSettings(context: Context?) {
        if(context == null) return

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !hasExactAlarmPermission(context)) {
            val intent = Intent().apply {
                action = Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM
            }

            context.startActivity(intent)
        }
    }

    /**
     * Returns null for a null context. The opt-out button is added only when optionalOptOut is
     * true; Settings and Cancel are always added.
     */
    fun buildPermissionDialog(context: Context?, optionalOptOut: Boolean): AlertDialog.Builder? {
        if (context == null) {
            return null
        }

        val alertDialogBuilder = AlertDialog.Builder(context)

        alertDialogBuilder.setMessage("PawHub needs permission to set To Do reminders")
        alertDialogBuilder.setIcon(R.drawable.bell)

        // Delegate clicks to the handlers
        alertDialogBuilder.setPositiveButton("Settings") { dialog, which ->
            onSettingsClicked(context, dialog, which)
        }


        //Opt Out
        if(optionalOptOut) {
            alertDialogBuilder.setNegativeButton("Don't remind me again") { dialog, which ->
                onOptOutClicked(context, dialog, which)
            }
        }

        // Dismiss
        alertDialogBuilder.setNeutralButton("Cancel") { dialog, which ->
            onDismissClicked(dialog, which)
        }

        return alertDialogBuilder
    }

    fun hasExactAlarmPermission(context: Context): Boolean {
        // Only needed on Android 12+
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return true

        val alarmManager = ContextCompat.getSystemService(context, AlarmManager::class.java)

        // A missing AlarmManager counts as no permission; below Android 12 the check always
        // passes, because exact alarms need no grant there.
        return alarmManager?.canScheduleExactAlarms() == true
    }



    /**
     * Sets up an inexact repeating alarm for the service refresh notification.
     * The alarm is set to trigger every 4 hours starting 10 seconds from the current time.
     */
    fun scheduleServiceAlarm(context: Context) {
        CrashLogger.logWithTag("AlarmUtils", "PawHub Service Alarm Created")

        val intent = Intent(context, AlarmReceiver::class.java)
        intent.putExtra("isServiceRefreshNotification", true)

        // The fixed request code with FLAG_UPDATE_CURRENT makes repeat calls return the same
        // PendingIntent with refreshed extras, so AlarmManager replaces the earlier alarm rather
        // than adding a second one. FLAG_IMMUTABLE satisfies the mutability flag that Android 12
        // requires.
        val pendingIntent = PendingIntent.getBroadcast(
                context,
                3004,
                intent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val c = Calendar.getInstance()

        // Inexact repeating lets the system batch and shift the firing times; RTC_WAKEUP measures
        // wall-clock time and wakes the device.
        alarmManager.setInexactRepeating(
                AlarmManager.RTC_WAKEUP,
                c.timeInMillis + 10000,
                14400000L,
                pendingIntent
        )
    }
}
