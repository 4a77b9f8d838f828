/*
 * Decides whether and how to open the insurance screens. The openWith* entry points narrow down a
 * place id, check the insurance flag and that an active pet is an uninsured dog or cat, and only
 * then call launchInsuranceMarket, which builds the intent and starts it after a delay.
 * openWithPlace falls back to openWithUserPlaces, which calls the first openWithActivePets, so
 * these paths end in the same eligibility check.
 */
package app.navigation

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import analytics.AnalyticsScreen
import app.prinotec.helpers.InsuranceHelper
import com.galmezo.petpartner.data.local.PrinoTecDB
import com.galmezo.petpartner.data.models.db.Animal
import com.galmezo.petpartner.data.models.db.place.Place
import com.galmezo.petpartner.data.repositories.PetRepository
import com.galmezo.petpartner.view.activities.InsuranceGuideActivity
import com.galmezo.petpartner.view.activities.InsuranceMarketActivity
import com.galmezo.petpartner.view.activities.PrinoTecActivity

abstract class InsuranceNavigator : FragmentInjector() {

    companion object {
        /**
         * Launches the insurance flow.
         * Picks Guide vs Market activity, sets extras, and starts it for result after a 300 ms delay.
         */
        fun launchInsuranceMarket(
            activity: Activity?,
            petId: Long?,
            placeId: Long?,
            origin: AnalyticsScreen,
            withGuide: Boolean,
            canShowPriceEstimate: Boolean,
            funnel: String? = null
        ) {
            // A null activity or the global insurance flag switched off ends the call before any
            // intent is built.
            if (activity == null || !PrinoTecActivity.insuranceEnabled) return

            // The guide screen needs both the caller's request and the guide flag; otherwise the
            // market screen opens.
            val intent = if (withGuide && PrinoTecActivity.insuranceGuideEnabled) {
                Intent(activity, InsuranceGuideActivity::class.java)
            } else {
                Intent(activity, InsuranceMarketActivity::class.java)
            }

            // Ids that are null, zero or negative are left out of the intent, e.g. placeId -1 adds
            // no placeId extra.
            if (placeId != null && placeId > 0) intent.putExtra("placeId", placeId)
            if (petId != null && petId > 0) intent.putExtra("petId", petId)
            if (!funnel.isNullOrEmpty()) intent.putExtra("funnel", funnel)
            intent.putExtra("origin", origin.value)
            intent.putExtra("canShowPriceEstimate", canShowPriceEstimate)

            // The intent is complete now; only the start is deferred by 300 ms on the main looper,
            // with the activity reference held until then.
            Handler(Looper.getMainLooper()).postDelayed({
                FragmentInjector.startActivityForResult(activity, intent, 22)
            }, 300)
        }

        fun openWithActivePets(
            activity: Activity?,
            petId: Long?,
            placeId: Long?,
            origin: AnalyticsScreen,
            withGuide: Boolean,
            canShowPriceEstimate: Boolean = true
        ) {
            if (activity == null || !PrinoTecActivity.insuranceEnabled) return
            // A null result from the repository counts as no pets, so nothing opens.
            val activePets =
                PetRepository.create(activity.application).findUserActivePets().orEmpty()
            // The insurance screen opens only when one of the active pets is an uninsured dog or cat.
            // Otherwise the call does nothing.
            if (InsuranceHelper.hasDogOrCatUninsured(activePets)) {
                launchInsuranceMarket(
                    activity,
                    petId,
                    placeId,
                    origin,
                    canShowPriceEstimate,
                    withGuide
                )
            }
        }

        /**
         * Same check as the other openWithActivePets, on pets the caller already holds: the
         * insurance screen opens only when one of [activePets] is eligible.
         */
        fun openWithActivePets(
            activity: Activity?,
            petId: Long?,
            placeId: Long?,
            origin: AnalyticsScreen,
            activePets: List<Animal>?
        ) {
            if (activity == null || !PrinoTecActivity.insuranceEnabled) return
            if (InsuranceHelper.hasDogOrCatUninsured(activePets.orEmpty())) {
                // Both booleans are true here, so the guide screen opens whenever its flag allows
                // it.
                launchInsuranceMarket(activity, petId, placeId, origin, true, true)
            }
        }

        fun openWithUserPlaces(
            activity: Activity?,
            petId: Long?,
            origin: AnalyticsScreen,
            withGuide: Boolean,
            canShowPriceEstimate: Boolean = true
        ) {
            // This entry point does not check the insurance flag itself; openWithActivePets does
            // before anything opens.
            if (activity == null) return

            val userPlaces =
                PrinoTecActivity.currentUser?.places.orEmpty().ifEmpty {
                    PrinoTecDB.getInstance(activity).findAllUserPlaces(
                        50
                    )
                }

            val filteredPlaces = userPlaces.filterNot { it.isInsuranceOrganicAppOptOut() }
            // A place id is passed only when exactly one non-opted-out place remains: with three
            // places of which two opted out, the third's id is used; with two left, null is passed
            // and no placeId extra is set.
            val optimalPlaceId = if (filteredPlaces.size == 1) {
                filteredPlaces[0].placeId
            } else {
                null
            }

            openWithActivePets(activity, petId, optimalPlaceId, origin, withGuide, canShowPriceEstimate)
        }

        fun openWithPlace(
            activity: Activity?,
            petId: Long?,
            placeId: Long,
            origin: AnalyticsScreen,
            withGuide: Boolean,
            canShowPriceEstimate: Boolean = false
        ) {
            if (activity == null) return

            val db = PrinoTecDB.getInstance(activity)

            // When every place has opted out, no screen opens, whatever placeId was given.
            if (InsuranceHelper.allPlacesOptedOut(activity)) return

            val eligiblePlaceId = if (placeId > 0) {
                val place = db.fetchUserProviderByID(placeId) as Place
                // Ignore placeId of Place that has Insurance Opt Out
                if (!place.isInsuranceOrganicAppOptOut()) place.placeId
                else -1L
            } else -1L
            // Example: placeId 0 gives -1, so the place is chosen from the user's places instead;
            // a positive id of an opted-in place goes straight to the pet check.
            if (eligiblePlaceId >= 0) {
                openWithActivePets(activity, petId, eligiblePlaceId, origin, withGuide, canShowPriceEstimate)
            } else {
                openWithUserPlaces(activity, petId, origin, withGuide, canShowPriceEstimate)
            }
        }
    }
}
