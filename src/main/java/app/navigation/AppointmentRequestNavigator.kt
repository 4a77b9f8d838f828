/*
 * Routes appointment requests from a PrinoTecActivity to one of several destinations: a denial
 * dialog, the request screen, the options screen, a pet picker, a Vetstoria submission through
 * SmartLinks, or a place's custom URL. requestAppointment makes the routing choice and calls the
 * other openers. The openers for the request and options screens build their Intent through
 * buildIntent, so both screens receive the same extras taken from the RequestAppointmentDTO. The
 * pet-picker branch calls requestAppointment again once a pet is chosen, so every check runs a
 * second time with the pet set. All members live in the companion object and launch through the
 * inherited starter.
 */
package app.navigation

import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import analytics.AnalyticsScreen
import logging.Logger
import app.prinotec.helpers.PlaceAppointmentHelper
import app.sheets.PetPickerSheet
import com.galmezo.petpartner.data.models.db.Animal
import com.galmezo.petpartner.data.models.db.place.Place
import com.galmezo.petpartner.data.models.db.place.ProviderService
import com.galmezo.petpartner.data.models.dto.RequestAppointmentDTO
import com.galmezo.petpartner.utils.SmartLinks
import com.galmezo.petpartner.view.activities.AppointmentRequestActivity
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import com.galmezo.petpartner.view.activities.RequestAppointmentOptionsActivity

internal abstract class AppointmentRequestNavigator: FragmentInjector() {
    companion object AppointmentRequestNavigatorCompanion {
        /**
         * Launches AppointmentRequestActivity, through [launcher] when one is given.
         */
        fun openRequestAppointment(
            activity: PrinoTecActivity,
            dto: RequestAppointmentDTO?,
            launcher: ActivityResultLauncher<Intent>? = null,
            eventLocation: AnalyticsScreen
        ) {
            Logger.instance.logger("PETX-716").info(
                "openRequestAppointment: Opening AppointmentRequestActivity - eventLocation=${eventLocation.screenName}, placeId=${dto?.placeId}, animalId=${dto?.selectedAnimalId}"
            )

            val intent = buildIntent(
                activity, AppointmentRequestActivity::class.java, dto, eventLocation
            )

            // A given launcher gets the result in its own callback. Without one, the screen is
            // started for result with request code 90, the same code openRequestOptions uses.
            launcher?.let {
                starter.startWithLauncher(activity, intent, it)
            } ?: starter.startForResult(activity, intent, 90)

            Logger.instance.logger("PETX-716").info(
                "openRequestAppointment: AppointmentRequestActivity started - awaiting tap_submit_requestAppt conversion event"
            )
        }

        /**
         * Routes an appointment request for [place], depending on the place and [providerServices],
         * to a dialog, the request screen, the options screen, the pet picker or a custom request URL.
         */
        fun requestAppointment(
            activity: PrinoTecActivity,
            providerServices: List<ProviderService>,
            appt: RequestAppointmentDTO,
            eventLocation: AnalyticsScreen,
            place: Place?,
            pet: Animal? = null
        ) {
            Logger.instance.logger("PETX-716").info(
                "requestAppointment: Starting - eventLocation=${eventLocation.screenName}, placeId=${place?.placeId}, petId=${pet?.animalId}"
            )
            // When place is null nothing is launched, and the call only logs a warning.
            if (place == null) {
                Logger.instance.logger("PETX-716").warn("requestAppointment: Place is null, aborting")
                return
            }

            // A place that cannot take requests gets a dialog instead. The helper may return no
            // dialog, and then nothing is shown.
            if (!PlaceAppointmentHelper.canRequestAppointment(place)) {
                PlaceAppointmentHelper.buildRxRefillDeniedDialog(activity, place, appt.isRXRefill)
                    ?.show()
                return
            }

            // These four flags are computed before the new-time check, and only the banner branch
            // reads them.
            val allVetstoriaEnabled = SmartLinks.allVetstoriaEnabled(providerServices)
            val allVetstoriaDisabled = SmartLinks.allVetstoriaDisabled(providerServices)
            val hasVetstoriaServices = SmartLinks.hasVetstoriaServices(place)
            val isBannerEnabled = SmartLinks.shouldShowVetstoriaBanner(place)

            // REQUEST_NEW_APPOINTMENT_TIME must bypass the providerServices options/picker flow
            if (appt.appointmentType == AppointmentType.REQUEST_NEW_APPOINTMENT_TIME) {
                openRequestAppointment(activity, appt, eventLocation=eventLocation)
                return
            }

            // With the banner on, a place without Vetstoria services goes to the request screen
            // before any provider-service flag is checked.
            if (isBannerEnabled) {
                if (!hasVetstoriaServices) {
                    openRequestAppointment(activity, appt, eventLocation=eventLocation)
                    return
                }

                when {
                    // When every provider service is Vetstoria-enabled and a pet is known, the
                    // request is submitted directly. Its labels are built from
                    // appt.providerServices, not from the providerServices argument.
                    allVetstoriaEnabled && pet != null-> openWithProviderServices(eventLocation, activity, appt.providerServices, place, pet)
                    allVetstoriaEnabled -> {
                        // No pet chosen yet: ask for one, then run the request again with it
                        val petPicker = PetPickerSheet.newInstance(eventLocation)
                        petPicker.show(activity.supportFragmentManager, "PetPickerBottomSheet")

                        petPicker.setListener(object : PetPickerSheet.OnPetSelectedListener {
                            override fun onPetSelected(pet: Animal) {
                                requestAppointment(activity, providerServices, appt, eventLocation, place, pet)
                            }
                        })
                    }
                    allVetstoriaDisabled -> openRequestAppointment(activity, appt, eventLocation=eventLocation)
                    // A non-empty list opens the options screen only when it is neither
                    // all-enabled nor all-disabled. Every other case opens the request screen.
                    providerServices.isNotEmpty() -> openRequestOptions(activity, appt, eventLocation)
                    else -> openRequestAppointment(activity, appt, eventLocation=eventLocation)
                }

            } else {
                // Without the banner, only a non-empty custom URL takes precedence over the
                // request screen. openCustomUrl reads the URL from place again.
                val customUrl = place.customApptRequestURL
                if (!customUrl.isNullOrEmpty()) {
                    openCustomUrl(activity, place)
                } else {
                    openRequestAppointment(activity, appt, eventLocation = eventLocation)
                }
            }
        }

        /**
         * Opens the request options screen
         */
        private fun openRequestOptions(
            activity: PrinoTecActivity,
            dto: RequestAppointmentDTO?,
            eventLocation: AnalyticsScreen
        ) {
            val intent = buildIntent(activity, RequestAppointmentOptionsActivity::class.java, dto, eventLocation)
            starter.startForResult(activity, intent, 90)
        }

        /**
         * Opens custom appointment request URL
         */
        private fun openCustomUrl(activity: PrinoTecActivity, place: Place) {
            starter.openUrl(place.customApptRequestURL, activity)
        }

        /**
         * Builds intent for DTO-based activities
         */
        private fun buildIntent(
            activity: PrinoTecActivity,
            targetClass: Class<*>,
            dto: RequestAppointmentDTO?,
            eventLocation: AnalyticsScreen
        ): Intent {
            // Each DTO field becomes an extra only when it is non-null. A null dto therefore
            // yields an intent carrying only origin (the screen name) and a null
            // providerServiceName.
            return Intent(activity, targetClass).apply {
                val origin = dto?.origin
                dto?.placeId?.let { putExtra("placeId", it) }
                dto?.appointmentId?.let { putExtra("appointmentId", it) }
                dto?.prescriptionId?.let { putExtra("prescriptionId", it) }
                dto?.selectedAnimalId?.let { putExtra("selectedAnimalId", it) }
                dto?.isRebooking?.let { putExtra("isRebooking", it) }
                dto?.isRXRefill?.let { putExtra("isRXRefill", it) }
                // The provider-service list goes in through a Bundle that putExtras merges in,
                // under the key providerServices.
                dto?.providerServices?.let {
                    putExtras(Bundle().apply {
                        putParcelableArrayList("providerServices", it)
                    })
                }
                // Unlike the other fields, this key is always written, with a null value when the
                // DTO or its name is missing.
                putExtra("providerServiceName", dto?.providerServiceName)
                dto?.reminderDescription?.let { putExtra("reminderDescription", it) }
                dto?.rewardsDescription?.let { putExtra("rewardsDescription", it) }
                // A null or empty DTO origin falls back to the screen name, so origin "" becomes
                // eventLocation.screenName.
                if (origin.isNullOrEmpty()) {
                    putExtra("origin", eventLocation.screenName)
                } else {
                    putExtra("origin", origin)
                }
                dto?.action?.let { putExtra("action", it) }
                dto?.appointmentType?.let { putExtra("appointmentType", it) }
            }
        }

        private fun openWithProviderServices(
            eventLocation: AnalyticsScreen,
            activity: PrinoTecActivity,
            items: ArrayList<ProviderService>?,
            place: Place,
            pet: Animal
        ) {
            // Null names become empty entries. For example, the names Exam, null and Vaccines give
            // "Exam, , Vaccines". A null list gives a null label string.
            val labelsStr = items?.joinToString(", ") { it.name ?: "" }
            SmartLinks.submitVetstoriaAppointment(
                eventLocation,
                labelsStr,
                activity, pet, place
            )
        }
    }
}
