/*
 * Opens the appointment request flow from a PrinoTecActivity in two stages: navigateToProvidersTab
 * starts the given intent, then one second later calls requestAppointment on the same activity,
 * which passes the place's provider services, the request DTO and the pet to
 * AppointmentRequestNavigator. Each stage catches its own exceptions and reports them to the
 * logger, Crashlytics and an analytics ERROR event, so nothing reaches the caller.
 */
package app.navigation

import android.content.Intent
import android.os.Handler
import android.os.Looper
import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper
import logging.Logger
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galmezo.petpartner.data.models.db.Animal
import com.galmezo.petpartner.data.models.db.place.Place
import com.galmezo.petpartner.data.models.dto.RequestAppointmentDTO
import com.galmezo.petpartner.view.activities.PrinoTecActivity

internal fun PrinoTecActivity.navigateToProvidersTab(intent: Intent, origin: AnalyticsScreen, place: Place, dto: RequestAppointmentDTO, animal: Animal?) {
    try {
        // The try covers only starting the intent and posting the callback; the delayed call runs
        // later, outside this catch.
        FragmentInjector.startActivity(this, intent)
        
        // Open the appointment request flow after tab switch
        Handler(Looper.getMainLooper()).postDelayed({
            // This runs on the receiving PrinoTecActivity, not on the activity just started. Its
            // failures are caught inside requestAppointment.
            requestAppointment(place, dto, origin, animal)
        }, 1000)
    } catch (e: Exception) {
        Logger.factory.error(e, "openRequestAppointment: Failed to navigate to Providers tab")
        FirebaseCrashlytics.getInstance().recordException(e)
        // Each stage uses its own event name (providers_tab_failed here,
        // appointment_request_failed below), so the two failures stay apart in analytics.
        FirebaseAnalyticsHelper.instance.logTrackedEvent(
            AnalyticsAction.ERROR, 
            "providers_tab_failed", 
            origin
        )
    }
}

internal fun PrinoTecActivity.requestAppointment(place: Place, dto: RequestAppointmentDTO, origin: AnalyticsScreen, animal: Animal?) {
    try {
        Logger.factory.info("openRequestAppointment: Calling AppointmentRequestNavigator.requestAppointment")
        // A null provider-service list from the place is passed as an empty list, so this call
        // never hands the navigator null.
        AppointmentRequestNavigator.requestAppointment(
            activity = this,
            providerServices = place.getProviderServices().orEmpty(),
            appt = dto,
            eventLocation = origin,
            place = place,
            pet = animal
        )
    } catch (e: Exception) {
        Logger.factory.error(e, "openRequestAppointment: Failed to open appointment request")
        FirebaseCrashlytics.getInstance().recordException(e)
        FirebaseAnalyticsHelper.instance.logTrackedEvent(
            AnalyticsAction.ERROR, 
            "appointment_request_failed", 
            origin
        )
    }
}
