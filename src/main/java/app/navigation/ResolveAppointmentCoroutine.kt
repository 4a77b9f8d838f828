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
import com.galmezo.petpartner.data.models.db.Service
import com.galmezo.petpartner.data.models.dto.RequestAppointmentDTO
import com.galmezo.petpartner.data.repositories.PetRepository
import com.galmezo.petpartner.data.repositories.PlaceRepository
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import com.galmezo.petpartner.view.activities.PrinoTecMainContainerActivity
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Resolves a place and a pet, then opens the Providers tab and the request flow. Every failure
 * other than cancellation ends in logging, never in an exception to the caller.
 */
suspend fun PrinoTecActivity.resolveAppointment(
    animalId: Long,
    placeId: Long,
    origin: AnalyticsScreen
) {
    // Switch to Providers tab and then open request flow
    try {
        val placeRepository = PlaceRepository.create(this@resolveAppointment.application)
        val petRepository = PetRepository.create(this@resolveAppointment.application)

        // Resolve a single place to manage appointments
        val place = placeRepository.findPlaceByIdOrSingle(placeId)
        // Without a place, the flow stops after a warning and a "no_place_for_appt" event.
        if (place == null) {
            Logger.factory.warning("openRequestAppointment: No place found and user has multiple/no providers")
            FirebaseAnalyticsHelper.instance.logTrackedEvent(
                AnalyticsAction.ERROR,
                "no_place_for_appt",
                origin
            )
            return
        }
        Logger.factory.info("openRequestAppointment: Place resolved - ${place.name}")

        // Check if place has RequestAppointment service type
        val services = place.framework?.services
        // A missing framework or service list counts as having no request service.
        val hasRequestAppointmentService = services?.any {
            it.type == Service.ServiceType.RequestAppointment
        } == true

        // Places without a RequestAppointment service are never navigated to.
        if (!hasRequestAppointmentService) {
            Logger.factory.warning("openRequestAppointment: Place does not have RequestAppointment service type, aborting navigation")
            FirebaseAnalyticsHelper.instance.logTrackedEvent(
                AnalyticsAction.ERROR,
                "no_request_appt_service",
                origin
            )
            return
        }

        // Resolve pet for appointment - try to find specific pet, fallback to active pets if not found
        var animal: Animal? = petRepository.findPetByIdOrSingle(animalId)

        // If specific pet not found, try to get active pets and use the first one
        if (animal == null) {
            val activePets = petRepository.findUserActivePets()
            animal = activePets?.firstOrNull()
        }

        Logger.factory.info("openRequestAppointment: Pet resolved - ${animal?.firstName ?: "none"}")

        // Only the intent building and handler posting run on the main dispatcher. The repository
        // lookups above run in the caller's context.
        withContext(Dispatchers.Main) {
            val intent = Intent(this@resolveAppointment, PrinoTecMainContainerActivity::class.java)
            intent.putExtra(
                "TAB_PROVIDERS_INDEX",
                FragmentInjector.PrinoTecTab.PROVIDERS.index)
            intent.putExtra("origin", origin.value)

            val dto = RequestAppointmentDTO(eventLocation = origin)
            dto.placeId = place.placeId
            dto.selectedAnimalId = animal?.animalId
            dto.appointmentType = AppointmentType.REQUEST_APPOINTMENT

            // Use Handler postDelayed to navigate to the tab, then open the appointment request
            Handler(Looper.getMainLooper()).postDelayed({
                navigateToProvidersTab(intent, origin, place, dto, animal)
            }, 500)
        }

    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // Any exception from the lookups is reported as "database_error", whatever its actual
        // source.
        Logger.factory.error(e, "openRequestAppointment: Database error")
        FirebaseCrashlytics.getInstance().recordException(e)
        FirebaseAnalyticsHelper.instance.logTrackedEvent(
            AnalyticsAction.ERROR,
            "database_error",
            origin
        )
    }
}
