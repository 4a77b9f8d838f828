package com.galmezo.petpartner.data.repositories

import android.app.Application
import androidx.lifecycle.z_2
import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galmezo.petpartner.data.local.PrinoTecDB
import com.galmezo.petpartner.data.local.SharedPreferencesUtil
import com.galmezo.petpartner.data.models.db.Appointment
import com.galmezo.petpartner.data.models.dto.appointment.SendAppointmentDTO
import com.galmezo.petpartner.data.models.dto.appointment.SendClientSelectionDTO
import com.galmezo.petpartner.data.remote.api.PrinoTecAPI
import com.galmezo.petpartner.utils.CalendarHelper
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import wf.c
import wf.w_2
import java.net.SocketTimeoutException
import java.util.Date

class AppointmentRepository(
    private val application: Application,
    private val prinoTecAPI: PrinoTecAPI,
    private val prinoTecDB: PrinoTecDB
) {

    /**
     * Saves each record as received. existsOnServer is not touched and nothing is pruned. A null
     * list does nothing.
     */
    private fun saveAppointments(results: List<Appointment>?) {
        // save user appointments
        results?.forEach { appointmentDTO ->
            prinoTecDB.createDBObject(appointmentDTO)
        }
    }

    private fun updateAppointmentInDB(appointment: Appointment?) {
        //update the appointment DB record
        appointment?.let {
            // Set before saving so the record counts as present on the server.
            it.existsOnServer = true
            prinoTecDB.createDBObject(it)
        }

        //push any upcoming events to device calendar
        if (PrinoTecActivity.currentUser?.allowCalendarSync == true) {
            val appointmentsWithPlaces = prinoTecDB.fetchConfirmedAppointments()

            for (appointmentInstance in appointmentsWithPlaces) {

                //If device (not app) calendar isn't available, skip this appointment.
                if (!CalendarHelper.getInstance.hasCalendarAccess(application)) continue

                //Add or replace existing on device calendar
                val appointmentType = if (appointmentInstance?.place != null) {
                    appointmentInstance.place?.rxServicesName
                } else {
                    ""
                }
                // Added to the calendar only when the type is present, differs from the place's
                // rxServicesName and is not "Medication Refill", all ignoring case. For example,
                // type "pharmacy" with rxServicesName "Pharmacy" is skipped. With no place the
                // type is compared to "", so an empty type is skipped.
                if (appointmentInstance?.appointmentType != null &&
                    !appointmentInstance.appointmentType.equals(
                        appointmentType,
                        ignoreCase = true
                    ) &&
                    !appointmentInstance.appointmentType.equals(
                        "Medication Refill",
                        ignoreCase = true
                    )
                ) {
                    appointmentInstance.addOrUpdateAppointmentInCalendar(application)
                }

                // Saved again whether or not it was pushed to the calendar.
                prinoTecDB.createDBObject(appointmentInstance)
            }
        }
    }

    private fun updateAppointmentsInDB(results: List<Appointment>) {
        /** Update the local database with the appointments: the provider services attached to
         *  the appointments are cleared and all appointments are marked as not on the server
         *  before the received list is saved.
         */
        prinoTecDB.clearAppointmentsProviderServices()
        // Every stored appointment is flagged as not on the server first. Each returned one is
        // saved again with existsOnServer = true, so the delete below drops only rows missing from
        // this response. An empty list therefore deletes every flagged row.
        prinoTecDB.markAppointmentsNotOnServer()

        if (results.isNotEmpty()) {
            for (appointment in results) {
                appointment.existsOnServer = true
                val appointmentNew = prinoTecDB.createAppointment(appointment)
                // Copies isChecked from the record createAppointment returns back onto the
                // received object.
                appointment.isChecked = appointmentNew?.isChecked
            }
        }

        //Before pushing updates, clear out old entries that weren't returned by the server.
        prinoTecDB.deleteAppointmentsNotOnServer()

        //push any upcoming events to device calendar
        if (PrinoTecActivity.currentUser?.allowCalendarSync== true) {
            val appointmentsWithPlaces = prinoTecDB.fetchConfirmedAppointments()
            for (appt in appointmentsWithPlaces) {
                //If device (not app) calendar isn't available, exit function.
                if (!CalendarHelper.getInstance.hasCalendarAccess(application)) return

                //Add or replace existing on device calendar
                val appointmentType = if (appt?.place != null) appt.place?.rxServicesName else ""
                if (appt?.appointmentType != null &&
                    !appt.appointmentType.equals(appointmentType, ignoreCase = true) &&
                    !appt.appointmentType.equals("Medication Refill", ignoreCase = true)
                ) {
                    appt.addOrUpdateAppointmentInCalendar(application)
                }

                prinoTecDB.createDBObject(appt)
            }
        }
    }

    suspend fun fetchAndSaveUpcomingAppointments(forceFetch: Boolean, owner: z_2<Boolean>?) {
        if (SharedPreferencesUtil.hasFetchedDataRecently(application,
                SharedPreferencesUtil.ThrottledRequest.UPCOMING_APPOINTMENTS,
                forceFetch)) return

        val userID = PrinoTecActivity.getCurrentUserId
        // A non-positive id means there is no usable user. The miss is recorded and no timestamp
        // is written, so the next call tries again.
        if (userID <= 0) {
            FirebaseCrashlytics.getInstance().recordException(Exception("AppointmentViewModel - fetchAndSaveUpcomingAppointments"))
            return
        }
        val response = prinoTecAPI.getUpcomingAppointments(userID).c()
        if (response.e()) {
            val results = response.a()
            // Save upcoming appointments
            results?.forEach { appointmentDTO ->
                appointmentDTO.existsOnServer = true
                val appt = prinoTecDB.createUpcomingAppointment(appointmentDTO)
                //have updated appointment maintain same "checked" status.
                appointmentDTO.isChecked = appt?.isChecked
            }
            // owner is only notified in this branch.
            owner?.l(true)
        }

        // The timestamp is saved even when e() is false, so a failed fetch is throttled like a
        // successful one. It is not saved on the invalid-user return or if c() throws.
        SharedPreferencesUtil.saveRequestTimeStamp(application,
            SharedPreferencesUtil.ThrottledRequest.UPCOMING_APPOINTMENTS)
    }


    fun findAllAppointments(limit: Int) = prinoTecDB.findActiveAppointments(limit)

    /**
     * The limit is applied before sorting, so only those rows are ordered, ascending by
     * confirmedDateTimeOffset.
     */
    fun findAllPastAppointments(limit: Int) = prinoTecDB.findPastCompletedAppointments(limit)
        .sortedBy { a -> a.confirmedDateTimeOffset }


    /**
     * A null or negative id returns null without a lookup. Zero is still queried.
     */
    fun findAppointmentByID(appointmentID: Long?): Appointment? =
        if (appointmentID == null || appointmentID < 0) null
        else prinoTecDB.fetchObjectById(Appointment(), appointmentID) as Appointment?

    suspend fun getAppointmentDetail(appointmentId: Long): w_2<Appointment> {
        val response = prinoTecAPI.getAppointmentDetail(appointmentId).c()
        val appt = response.a()
        // The response is returned either way. The database is updated only when e() holds and a()
        // is non-null.
        if(response.e() && appt!=null) updateAppointmentInDB(appt)
        return response
    }

    /**
     * Unlike the overload taking userId, this saves without marking or deleting rows absent from
     * the response.
     */
    suspend fun getUserAppointments(): w_2<MutableList<Appointment>> {
        val userID = PrinoTecActivity.getCurrentUserId
        val response =  prinoTecAPI.getUserAppointments(
            userID = userID,
            includeHistory= true).c()
        val appts = response.a()
        if (response.e() && appts!=null) {
            saveAppointments(appts)
        }
        return response
    }

    suspend fun postAppointmentClientSelection(newAppointment: Appointment?, origin: AnalyticsScreen): w_2<Appointment>? {

        // A null appointment yields null without a request, the same result as a caught exception.
        if (newAppointment == null) return null

        try {
            val appointmentDTO = SendClientSelectionDTO.buildDTO(newAppointment)
            val response = prinoTecAPI.sendAppointmentClientSelection(
                    newAppointment.appointmentId,
                    appointmentDTO).c()

            val appt = response.a()

            val params = mapOf(
                "origin" to origin.screenName
            )

            if(response.e() && appt!=null) {
                prinoTecDB.createAppointment(appt)

                FirebaseAnalyticsHelper.getInstance.logTrackedEventWithParams(
                    AnalyticsAction.API,
                    "submit",
                    AnalyticsScreen.REQUEST_APPOINTMENT,
                    params)
            }
            else {
                FirebaseAnalyticsHelper.getInstance.logTrackedEventWithParams(
                    AnalyticsAction.ERROR,
                    "submit",
                    AnalyticsScreen.REQUEST_APPOINTMENT,
                    params)
            }
            return response
        } catch (err: SocketTimeoutException) {
            FirebaseCrashlytics.getInstance().recordException(err)
        } catch (err: Exception) {
            // Any exception, from building the DTO or from the request, is recorded and turns into
            // a null result.
            FirebaseCrashlytics.getInstance().recordException(err)
        }
        return null
    }

    suspend fun postAppointmentRequest(
        ProviderID: Long,
        userID: Long,
        animalID: Long,
        placeID: Long,
        startDate: java.util.Date?,
        endDate: java.util.Date?,
        appointmentType: String?,
        notes: String?,
        reason: String?,
        urgent: Boolean,
        origin: AnalyticsScreen): w_2<Appointment>? {

        // date and sentDate share one instant.
        val now = Date()
        val dto =SendAppointmentDTO(
            date = now,
            sentDate = now,
            startDate = startDate,
            endDate = endDate,
            appointmentType = appointmentType,
            notes = notes,
            reason = reason,
            urgent = urgent,
            user = SendAppointmentDTO.User(userID),
            place = SendAppointmentDTO.Place(placeID),
            pet = SendAppointmentDTO.Animal(animalID))

        try {
            val response = prinoTecAPI.sendAppointmentRequest(
                        ProviderID,
                        dto).c()
            
            val appt = response.a()
                  
            val params = mapOf(
                "origin" to origin.screenName
            )
            
            if (response.e() && appt != null) {
                FirebaseAnalyticsHelper.getInstance.logTrackedEventWithParams(
                    AnalyticsAction.API,
                    "submit",
                    AnalyticsScreen.REQUEST_APPOINTMENT,
                    params)
                prinoTecDB.createAppointment(appt)

            } else {
                FirebaseAnalyticsHelper.getInstance.logTrackedEventWithParams(
                    AnalyticsAction.ERROR,
                    "submit",
                    AnalyticsScreen.REQUEST_APPOINTMENT,
                    params)
            }
            return response

        } catch (err: SocketTimeoutException) {
            FirebaseCrashlytics.getInstance().recordException(err)
        } catch (err: Exception) {
            FirebaseCrashlytics.getInstance().recordException(err)
        }
        return null
    }

    suspend fun getUserAppointments(
        userId: Long,
        includeHistory: Boolean
    ): w_2<MutableList<Appointment>> {
        val response = prinoTecAPI.getUserAppointments(
            userID = userId,
            includeHistory = includeHistory).c()

        val results = response.a()
        if (response.e() && results != null) {
            updateAppointmentsInDB(results)
        }

        return  response
    }

    companion object {
        /**
         * Builds the repository from the shared PrinoTecAPI and PrinoTecDB instances.
         */
        fun create(application: Application): AppointmentRepository {
            return AppointmentRepository(
                prinoTecAPI = PrinoTecAPI.getInstance(),
                prinoTecDB = PrinoTecDB.getInstance(application),
                application = application
            )
        }
    }
}
