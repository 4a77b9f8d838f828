/*
 * Restores note reminder alarms after a reboot or an app update. Every broadcast first schedules
 * the background service alarm, whatever its action. Only the boot-completed and package-replaced
 * actions then fetch the notes needing alarms and call SetReminderAlarms on each. When none are
 * found, the receiver disables its own component. The note store is closed on success and on
 * exception.
 */
package com.galmezo.petpartner;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.galmezo.petpartner.adapters.RelatedObjectLoader;
import com.galmezo.petpartner.models.Note;
import com.galmezo.petpartner.utilities.AlarmUtils;
import analytics.CrashLogger;

import java.util.ArrayList;

// re-creates the note reminder alarms when the phone is rebooted or the app is updated
public class BootReceiver extends BroadcastReceiver {

    private RelatedObjectLoader noteDatabase;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs for every received action, before the action check below.
        AlarmUtils.createPrinoTecBackgroundServiceAlarm(context);

        CrashLogger.log(getClass() + " - onReceive", "Intent: " + intent.getAction());
        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED") || intent.getAction().equals("android.intent.action.MY_PACKAGE_REPLACED")) {
            try {
                if (noteDatabase == null) {
                    noteDatabase = new RelatedObjectLoader(context);
                    noteDatabase.open();
                }

                // when the phone is rebooted, reenable the alarms (if applicable)
                ArrayList<Note> notes = noteDatabase.fetchNotesNeedingAlarms(100);
                // A null list and an empty list are treated alike and lead to disabling this
                // receiver.
                if (notes != null && notes.size() > 0) {
                    for (Note currentNote : notes) {
                        currentNote.SetReminderAlarms(context);
                    }
                } else {
                    // no active alarms so disable BootReceiver services
                    ComponentName receiver = new ComponentName(context, BootReceiver.class);
                    PackageManager pm = context.getPackageManager();

                    // DONT_KILL_APP changes the component state without stopping the app's running
                    // process.
                    pm.setComponentEnabledSetting(receiver,
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                            PackageManager.DONT_KILL_APP);
                }

                noteDatabase.close();
            } catch (Exception ex) {
                // The exception is swallowed; the store is closed only if it was created before
                // the failure.
                if (noteDatabase != null) {
                    noteDatabase.close();
                }
            }
        }
    }

}
