/*
 * Builds intents for the pet screens (profile in add, edit and view modes, lab results,
 * prescriptions and reminders) and starts each through FragmentInjector. Methods taking a nullable
 * activity or context return without opening anything when it is null; the add and edit paths go
 * through the given result launcher, and reminders is started for a result.
 */
package app.navigation

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import analytics.AnalyticsScreen
import com.galmezo.petpartner.data.models.db.Animal
import com.galmezo.petpartner.data.models.db.User
import com.galmezo.petpartner.view.activities.LabResultsActivity
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import com.galmezo.petpartner.view.activities.PetProfileActivity
import com.galmezo.petpartner.view.activities.PrescriptionsActivity
import com.galmezo.petpartner.view.activities.ReminderRecordsActivity
import androidx.activity.result.ActivityResultLauncher

abstract class PetScreenNavigator : FragmentInjector() {

    companion object {

        fun openAddPet(context: Context?, launcher: ActivityResultLauncher<Intent>?, origin: AnalyticsScreen) {
            context ?: return
            val intent = Intent(context, PetProfileActivity::class.java).apply {
                putExtra("origin", origin.value)
                // Unlike openEditPet, no animalId is sent; the add-mode flag and the current user
                // id are always set.
                putExtra("is_add_pet_mode", true)
                putExtra("userId", PrinoTecActivity.currentUserId)
            }
            FragmentInjector.launch(context, intent, launcher)
        }

        fun openEditPet(
            activity: Activity?,
            animal: Animal?,
            user: User?,
            origin: String?,
            launcher: ActivityResultLauncher<Intent>?
        ) {
            // Negative ids stop here, but id 0 passes: the edit screen then opens with no animalId
            // extra, since that extra is set only for positive ids.
            if (activity == null || animal == null || animal.animalId < 0) return
            Intent(activity, PetProfileActivity::class.java).apply {
                if (!origin.isNullOrEmpty()) putExtra("origin", origin)
                if (animal.animalId > 0) putExtra("animalId", animal.animalId)
                // userId is sent only for a positive user id; a null user simply leaves the extra
                // out.
                if (user != null && user.userId > 0) putExtra(
                    "userId",
                    user.userId
                )
                putExtra("selectedOption", "Edit")
                // The launch runs inside apply after every extra is set, so the intent is complete
                // when handed over.
                FragmentInjector.launchFromActivity(activity, this, launcher)
            }
        }

        /** Opens the profile of the pet with [animalId]; a non-positive id opens nothing. */
        fun openPetDetails(activity: Activity?, animalId: Long) {
            if (activity == null || animalId <= 0) return
            val intent = Intent(activity, PetProfileActivity::class.java)
            intent.putExtra("animalId", animalId)
            FragmentInjector.startActivity(activity, intent)
        }

        fun openLabResults(activity: FragmentActivity, animalId: Long) {
            // Neither this method nor openPrescriptions checks animalId, so zero or negative
            // values are forwarded; the intent is built on the application context while the start
            // goes through the activity.
            val intent =
                Intent(activity.applicationContext, LabResultsActivity::class.java).putExtra(
                    "animalId",
                    animalId
                )
            FragmentInjector.startActivity(activity, intent)
        }

        fun openPrescriptions(activity: FragmentActivity, animalId: Long) {
            val intent =
                Intent(activity.applicationContext, PrescriptionsActivity::class.java).putExtra(
                    "animalId",
                    animalId
                )
            FragmentInjector.startActivity(activity, intent)
        }

        fun openReminders(
            activity: Activity,
            animalId: Long,
            shouldOpenShareReminders: Boolean? = false
        ) {
            val intent =
                Intent(activity.applicationContext, ReminderRecordsActivity::class.java).apply {
                    putExtra("animalId", animalId)
                    putExtra("shouldOpenShareReminders", shouldOpenShareReminders)
                }
            FragmentInjector.startActivityForResult(activity, intent, 5)
        }

    }
}
