package navigation

import android.app.Activity
import android.content.Intent
import app.navigation.ActivityStarter
import com.galmezo.petpartner.data.models.db.Animal
import com.galmezo.petpartner.data.models.db.place.Place
import com.galmezo.petpartner.view.activities.RequestAppointmentActivity

/**
 * Opens the appointment request screen for a place, started for a result under an
 * [ActivityRequestCode].
 */
object ActivityNavigator {

    /** Request screen for [place], with [pet] preselected when given. */
    @JvmStatic
    fun openRequest(activity: Activity?, place: Place, pet: Animal?, origin: String?, requestCode: ActivityRequestCode) {
        activity ?: return
        val intent = requestIntent(activity, place, pet)
        intent.putExtra("origin", origin)
        ActivityStarter.startForResult(activity, intent, requestCode.code)
    }

    /** Request screen for [place] with [serviceName] as the requested service. */
    @JvmStatic
    fun navigate(activity: Activity?, place: Place, pet: Animal?, serviceName: String?, requestCode: ActivityRequestCode) {
        activity ?: return
        val intent = requestIntent(activity, place, pet)
        intent.putExtra("providerServiceName", serviceName)
        ActivityStarter.startForResult(activity, intent, requestCode.code)
    }

    /** Starts [intent], a screen about [place], under [requestCode]. */
    @JvmStatic
    fun startActivityForPlace(activity: Activity?, place: Place, intent: Intent, requestCode: ActivityRequestCode) {
        activity ?: return
        if (!intent.hasExtra("placeId")) intent.putExtra("placeId", place.placeId)
        ActivityStarter.startForResult(activity, intent, requestCode.code)
    }

    private fun requestIntent(activity: Activity, place: Place, pet: Animal?): Intent {
        val intent = Intent(activity, RequestAppointmentActivity::class.java)
        intent.putExtra("placeId", place.placeId)
        if (pet != null && pet.animalId > 0) intent.putExtra("selectedAnimalId", pet.animalId)
        return intent
    }
}
