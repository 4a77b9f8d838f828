/*
 * Holds the parameters for an appointment request as a mutable data class, where only the
 * analytics event location has no default. The companion's overloaded create factories fill it
 * from a place, from a place and animal, from an existing appointment, from a reminder, or from
 * intent extras. Fields that a factory does not set keep their defaults: null, or an empty
 * providerServiceName.
 */
package com.galmezo.petpartner.data.models.dto

import android.content.Intent
import android.os.Build
import analytics.AnalyticsScreen
import app.navigation.AppointmentType
import com.galmezo.petpartner.data.models.db.Animal
import com.galmezo.petpartner.data.models.db.Appointment
import com.galmezo.petpartner.data.models.db.Reminder
import com.galmezo.petpartner.data.models.db.place.Place
import com.galmezo.petpartner.data.models.db.place.ProviderService

/**
 * The nullable fields let callers tell "not supplied" apart from a real value, but the intent
 * factory fills ids and flags with 0 or false instead of null.
 */
data class RequestAppointmentDTO(
    var placeId: Long? = null,
    var appointmentId: Long? = null,
    var prescriptionId: Long? = null,
    var selectedAnimalId: Long? = null,
    var isRebooking: Boolean? = null,
    var isRXRefill: Boolean? = null,
    var providerServices: ArrayList<ProviderService>? = null,
    var providerServiceName: String = "",
    var reminderDescription: String? = null,
    var rewardsDescription: String? = null,
    var origin: String? = null,
    var action: String? = null,
    var location: String? = null,
    var appointmentType: AppointmentType? = null,
    var eventLocation: AnalyticsScreen,
) {

    companion object {
        /**
         * Sets only the place id and the event location, so every other field keeps its default.
         */
        fun create(selectedPlace: Place, location: AnalyticsScreen): RequestAppointmentDTO =
            RequestAppointmentDTO(placeId = selectedPlace.placeId, eventLocation = location)

        /**
         * The place and animal may each be null, and a null one leaves its id null.
         */
        fun create(place: Place?, animal: Animal?, eventLocation: AnalyticsScreen) =
            RequestAppointmentDTO(
                placeId = place?.placeId,
                selectedAnimalId = animal?.animalId,
                eventLocation = eventLocation
            )

        /**
         * When isRebooking is false, the appointment id is dropped and providerServices becomes an
         * empty list. When it is true, the services are those the place offers under the
         * appointment's type, and a missing place gives an empty list.
         */
        fun create(
            appointment: Appointment?,
            origin: String,
            action: String,
            eventLocation: AnalyticsScreen,
            isRebooking: Boolean
        ) =
            RequestAppointmentDTO(
                placeId = appointment?.place?.placeId,
                appointmentId = if (isRebooking) appointment?.appointmentId else null,
                selectedAnimalId = appointment?.animal?.animalId,
                isRebooking = isRebooking,
                providerServices = if (isRebooking) appointment?.place?.findAvailableServicesByName(
                    appointment.appointmentType
                ) ?: ArrayList() else ArrayList(),
                origin = origin,
                action = action,
                eventLocation = eventLocation
            )

        /**
         * A given service becomes a one-item list and a null service an empty one, so
         * providerServices is never null here.
         */
        fun create(
            reminder: Reminder,
            reminderDescription: String?,
            service: ProviderService?,
            isRebooking: Boolean,
            eventLocation: AnalyticsScreen
        ): RequestAppointmentDTO =
            RequestAppointmentDTO(
                placeId = reminder.place?.placeId,
                selectedAnimalId = reminder.animal?.animalId,
                isRebooking = isRebooking,
                providerServices = service?.let { arrayListOf(it) } ?: arrayListOf(),
                reminderDescription = reminderDescription,
                eventLocation = eventLocation
            )


        /**
         * The suppression covers the untyped getParcelableArrayListExtra used below API 33.
         */
        @Suppress("DEPRECATION")
        fun create(intent: Intent?, eventLocation: AnalyticsScreen): RequestAppointmentDTO {
            if (intent != null) {
                val extras = intent.extras
                if (extras != null) {
                    // Without an origin extra the screen name of the event location is used
                    val origin = if (extras.getString("origin", "").isNullOrEmpty())
                        eventLocation.screenName
                    else extras.getString("origin", "")

                    // API 33 and newer use the class-typed overload. Either call yields null when
                    // the extra is absent.
                    val providerServices: ArrayList<ProviderService>? =
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                            intent.getParcelableArrayListExtra(
                                "providerServices",
                                ProviderService::class.java
                            )
                        else intent.getParcelableArrayListExtra<ProviderService>("providerServices")

                    // Bundle.getLong and getBoolean return 0 and false for missing keys, so a
                    // missing placeId gives 0L, not null. getString with a default returns "" for
                    // absent or null values.
                    return RequestAppointmentDTO(
                        placeId = extras.getLong("placeId"),
                        appointmentId = extras.getLong("appointmentId"),
                        prescriptionId = extras.getLong("prescriptionId"),
                        selectedAnimalId = extras.getLong("selectedAnimalId"),
                        isRebooking = extras.getBoolean("isRebooking"),
                        isRXRefill = extras.getBoolean("isRXRefill"),
                        providerServiceName = extras.getString("providerServiceName", ""),
                        providerServices = providerServices,
                        reminderDescription = extras.getString("reminderDescription", ""),
                        rewardsDescription = extras.getString("rewardsDescription", ""),
                        origin = origin,
                        action = extras.getString("action", ""),
                        eventLocation = eventLocation
                    )
                }
            }
            // A null intent or an intent without extras gives a DTO with only the event location
            // set.
            return RequestAppointmentDTO(eventLocation = eventLocation)
        }
    }
}
