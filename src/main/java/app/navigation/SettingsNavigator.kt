/*
 * Opens the settings and appointment-history screens. Both settings methods pick the same target:
 * CommsSettingsActivity when per-provider communication preferences are enabled, otherwise
 * NotificationSettingsActivity. Both pass the current user id as the userId extra. They differ
 * only in how the screen is started: by request code or through a launcher.
 */
package app.navigation

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import com.galmezo.petpartner.view.activities.AppointmentHistoryActivity
import com.galmezo.petpartner.view.activities.CommsSettingsActivity
import com.galmezo.petpartner.view.activities.NotificationSettingsActivity
import com.galmezo.petpartner.view.activities.PrinoTecActivity

internal abstract class SettingsNavigator: FragmentInjector() {
    companion object SettingsNavigatorCompanion {
        fun openSettings(activity: Activity) {
            val targetClass = PrinoTecActivity.COMPANION.let { companion ->
                if (companion.getPerProviderCommPrefsEnabled()) CommsSettingsActivity::class.java
                else NotificationSettingsActivity::class.java
            }
            val intent = Intent(activity, targetClass)
            intent.putExtra(
                "userId",
                PrinoTecActivity.COMPANION.currentUserId
            )
            // Request code 2 marks this result for the calling activity. openSettingsForResult
            // gets its result through the launcher callback instead.
            starter.startForResult(
                activity,
                intent,
                2
            )
        }

        fun openSettingsForResult(
            activity: Activity?,
            launcher: ActivityResultLauncher<Intent>
        ) {
            val targetClass = PrinoTecActivity.COMPANION.let { companion ->
                if (companion.getPerProviderCommPrefsEnabled()) CommsSettingsActivity::class.java
                else NotificationSettingsActivity::class.java
            }
            val intent = Intent(activity, targetClass)
            intent.putExtra(
                "userId",
                PrinoTecActivity.COMPANION.currentUserId
            )
            starter.startWithLauncher(activity, intent, launcher)
        }

        fun openAppointmentHistory(activity: Activity?) {
            // A null activity is ignored, and nothing is launched.
            if (activity == null) return
            starter.start(activity, Intent(activity, AppointmentHistoryActivity::class.java))
        }
    }
}
