/*
 * Re-arms reminder alarms after a boot, after an app update or when the exact-alarm permission
 * changes. Every broadcast first schedules the service alarm. For those three actions, notes
 * needing alarms are loaded from the database and each one sets its reminders. If none are found,
 * the receiver disables itself through PackageManager. The shared database instance is cleared
 * after the pass, whether it succeeds or fails.
 */
package com.galmezo.petpartner.utils.receiver

import android.app.AlarmManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import analytics.CrashLogger
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galmezo.petpartner.data.local.PrinoTecDB
import com.galmezo.petpartner.utils.AlarmScheduler

class BootReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // This runs for every delivered intent, including ones with a null or unrelated action,
        // before any action check.
        AlarmScheduler.scheduleServiceAlarm(context)

        intent.action?.let { action ->
            CrashLogger.log(
                this::class.java.simpleName + " - onReceive",
                "Intent: $action"
            )
            if (action == Intent.ACTION_BOOT_COMPLETED
                || action == Intent.ACTION_MY_PACKAGE_REPLACED
                || action == AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED
            ) {
                try {
                    val db = PrinoTecDB.getInstance(context)
                    val notesThatNeedAlarms = db.fetchNotesNeedingAlarms(100)

                    // If there are alarms in the database
                    // that need reminders, set the reminders.
                    // However, if there are no alarms in the
                    // database that need reminders, be sure
                    // to shutdown the BootReceiver so it
                    // does not continue to receive the
                    // boot complete event going forward
                    if (notesThatNeedAlarms.isNotEmpty()) {
                        for (note in notesThatNeedAlarms) {
                            note.setReminderAlarms(context)
                        }
                    } else {
                        val receiver = ComponentName(context, BootReceiver::class.java)
                        val pm = context.packageManager
                        // DONT_KILL_APP leaves the process running. The disabled state stays until
                        // something re-enables the component, so later boots no longer reach this
                        // receiver, and scheduleServiceAlarm is no longer called from here.
                        pm.setComponentEnabledSetting(
                            receiver,
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                            PackageManager.DONT_KILL_APP
                        )
                    }
                    // Clearing the instance in both paths means the next getInstance call starts
                    // from a new instance.
                    PrinoTecDB.clearInstance()
                } catch (e: Exception) {
                    PrinoTecDB.clearInstance()
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            }
        }
    }
}
