/*
 * Moves appointment data between the remote API and the local database, and can copy confirmed
 * appointments into the device calendar. Each suspend method calls an API endpoint and awaits the
 * Retrofit response. It writes the body to PrinoTecDB only when the call succeeded and the body is
 * non-null, then hands the response back. Full refreshes go through updateAppointmentsInDB, which
 * flags every stored appointment as off the server, re-flags the received ones, then deletes the
 * rest. Calendar work depends on the current user's allowCalendarSync flag in PrinoTecActivity and
 * on calendar permission.
 */
package com.galmezo.petpartner.data.repositories

import android.app.Application
import androidx.lifecycle.MutableLiveData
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
import retrofit2.awaitResponse
import retrofit2.Response
import java.net.SocketTimeoutException
import java.util.Date

class AppointmentRepository(
    private val application: Application,
    private val prinoTecAPI: PrinoTecAPI,
    private val prinoTecDB: PrinoTecDB
) {

    /**
     * Writes each appointment with createDBObject; a null list writes nothing. Unlike
     * updateAppointmentsInDB, it neither sets existsOnServer nor deletes appointments missing from
     * the list.
     */
    private fun saveAppointments(results: List<Appointment>?) {
        // save user appointments
        results?.forEach { appointmentDTO ->
            prinoTecDB.createDBObject(appointmentDTO)
        }
    }

    /**
     * Saves one appointment and then walks every confirmed appointment for calendar sync, not just
     * the one passed in. A null appointment skips the save, but the calendar pass still runs.
     */
    private fun updateAppointmentInDB(appointment: Appointment?) {
        //update the appointment DB record
        appointment?.let {
            it.existsOnServer = true
            prinoTecDB.createDBObject(it)
        }

        //push any upcoming events to device calendar
        if (PrinoTecActivity.currentUser?.allowCalendarSync == true) {
            val appointmentsWithPlaces = prinoTecDB.fetchConfirmedAppointments()

            // Permission is checked inside the loop with continue, so without it every appointment
            // is skipped, including the createDBObject re-save at the end of the loop body.
            for (appointmentInstance in appointmentsWithPlaces) {

                //If device (not app) calendar isn't available, skip this appointment.
                if (!CalendarHelper.hasCalendarPermissions(application)) continue

                //Add or replace existing on device calendar
                val appointmentType = if (appointmentInstance?.place != null) {
                    appointmentInstance.place?.rXServicesName
                } else {
                    ""
                }
                // An appointment goes to the calendar only if its type is non-null, differs
                // case-insensitively from the place's rXServicesName (or from an empty string when
                // there is no place), and is not "Medication Refill". Example: type "Checkup" with
                // place name "Pharmacy" is added; type "pharmacy" with that place is skipped.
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

                // Every appointment that got past the permission check is saved again, whether or
                // not it was sent to the calendar.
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
        // Order matters: all records are flagged off-server here, the received ones are re-flagged
        // in the loop, and only then are the still-flagged ones deleted. Deleting before the loop
        // would remove everything.
        prinoTecDB.markAppointmentsNotOnServer()

        // With an empty list no record is re-flagged, so the delete below removes every stored
        // appointment.
        if (results.isNotEmpty()) {
            for (appointment in results) {
                appointment.existsOnServer = true
                val appointmentNew = prinoTecDB.createAppointment(appointment)
                // Copies isChecked from the object createAppointment returns onto the received
                // appointment; a null return leaves it null.
                appointment.isChecked = appointmentNew?.isChecked
            }
        }

        //Before pushing updates, clear out old entries that weren't returned by the server.
        prinoTecDB.deleteAppointmentsNotOnServer()

        //push any upcoming events to device calendar
        if (PrinoTecActivity.currentUser?.allowCalendarSync== true) {
            val appointmentsWithPlaces = prinoTecDB.fetchConfirmedAppointments()
            // Unlike updateAppointmentInDB, a missing permission returns from the whole method.
            // Because the check is the first step of each pass, no appointment is touched in that
            // case.
            for (appt in appointmentsWithPlaces) {
                //If device (not app) calendar isn't available, exit function.
                if (!CalendarHelper.hasCalendarPermissions(application)) return

                //Add or replace existing on device calendar
                val appointmentType = if (appt?.place != null) appt.place?.rXServicesName else ""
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

    /**
     * When forceFetch is false and the request ran recently, this returns before any network call
     * and appointmentsSaved is not posted.
     */
    suspend fun fetchAndSaveUpcomingAppointments(forceFetch: Boolean, appointmentsSaved: MutableLiveData<Boolean>?) {
        if (SharedPreferencesUtil.hasFetchedDataRecently(application,
                SharedPreferencesUtil.ThrottledRequest.UPCOMING_APPOINTMENTS,
                forceFetch)) return

        val userID = PrinoTecActivity.getCurrentUserId()
        // A user ID of zero or less is reported to Crashlytics and the fetch is skipped.
        if (userID <= 0) {
            FirebaseCrashlytics.getInstance().recordException(Exception("AppointmentViewModel - fetchAndSaveUpcomingAppointments"))
            return
        }
        // Exceptions from awaitResponse are not caught here and propagate to the caller.
        val response = prinoTecAPI.getUpcomingAppointments(userID).awaitResponse()
        if (response.isSuccessful) {
            val results = response.body()
            // Save upcoming appointments
            results?.forEach { appointmentDTO ->
                appointmentDTO.existsOnServer = true
                // Upcoming appointments are only added or overwritten; nothing missing from this
                // list is flagged or deleted.
                val appt = prinoTecDB.createUpcomingAppointment(appointmentDTO)
                //have updated appointment maintain same "checked" status.
                appointmentDTO.isChecked = appt?.isChecked
            }
            // appointmentsSaved is only notified in this branch.
            appointmentsSaved?.postValue(true)
        }

        // The timestamp is saved even when isSuccessful is false, so a failed fetch is throttled like a
        // successful one. It is not saved on the invalid-user return or if awaitResponse() throws.
        SharedPreferencesUtil.saveRequestTimeStamp(application,
            SharedPreferencesUtil.ThrottledRequest.UPCOMING_APPOINTMENTS)
    }


    /**
     * The limit is passed straight to findActiveAppointments; no sorting is applied here.
     */
    fun findAllAppointments(limit: Int) = prinoTecDB.findActiveAppointments(limit)

    /**
     * The limit is applied in the database query, and only the returned rows are then sorted
     * ascending by confirmedDateTimeOffset.
     */
    fun findAllPastAppointments(limit: Int) = prinoTecDB.findPastCompletedAppointments(limit)
        .sortedBy { a -> a.confirmedDateTimeOffset }


    /**
     * Null or negative IDs return null without a lookup; zero is looked up like any other ID.
     */
    fun findAppointmentByID(appointmentID: Long?): Appointment? =
        if (appointmentID == null || appointmentID < 0) null
        else prinoTecDB.fetchObjectById(Appointment(), appointmentID) as Appointment?

    suspend fun getAppointmentDetail(appointmentId: Long): Response<Appointment> {
        // Network exceptions propagate to the caller; on success the record also goes through the
        // calendar pass in updateAppointmentInDB.
        val response = prinoTecAPI.getAppointmentDetail(appointmentId).awaitResponse()
        val appt = response.body()
        // The response is returned either way. The database is updated only when isSuccessful holds and body()
        // is non-null.
        if(response.isSuccessful && appt!=null) updateAppointmentInDB(appt)
        return response
    }

    suspend fun getUserAppointments(): Response<List<Appointment>> {
        // No check on the user ID is made here, unlike fetchAndSaveUpcomingAppointments.
        val userID = PrinoTecActivity.getCurrentUserId()
        val response =  prinoTecAPI.getUserAppointments(
            userId = userID,
            includeAttended= true).awaitResponse()
        val appts = response.body()
        if (response.isSuccessful && appts!=null) {
            // Uses saveAppointments, so appointments absent from the response stay in the
            // database, unlike the overload below.
            saveAppointments(appts)
        }
        return response
    }

    suspend fun postAppointmentClientSelection(newAppointment: Appointment?, origin: AnalyticsScreen): Response<Appointment>? {

        // A null appointment returns null without any network call or analytics event.
        if (newAppointment == null) return null

        try {
            // The DTO is built inside the try, so a failure while building it is caught and
            // reported like a network error.
            val appointmentDTO = SendClientSelectionDTO.buildDTO(newAppointment)
            val response = prinoTecAPI.sendAppointmentClientSelection(
                    newAppointment.appointmentId,
                    appointmentDTO).awaitResponse()

            val appt = response.body()

            // The same origin parameter goes with both the success and the error event.
            val params = mapOf(
                "origin" to origin.screenName
            )

            // Only a successful response with a body is stored; any other outcome logs an ERROR
            // event and still returns the response.
            if(response.isSuccessful && appt!=null) {
                prinoTecDB.createAppointment(appt)

                FirebaseAnalyticsHelper.instance.logTrackedEventWithParams(
                    AnalyticsAction.API,
                    "submit",
                    AnalyticsScreen.REQUEST_APPOINTMENT,
                    params)
            }
            else {
                FirebaseAnalyticsHelper.instance.logTrackedEventWithParams(
                    AnalyticsAction.ERROR,
                    "submit",
                    AnalyticsScreen.REQUEST_APPOINTMENT,
                    params)
            }
            return response
        } catch (err: SocketTimeoutException) {
            // Timeouts and other exceptions get the same handling: recorded to Crashlytics, then
            // null is returned.
            FirebaseCrashlytics.getInstance().recordException(err)
        } catch (err: Exception) {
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
        callBackPhoneNumber: String?,
        appointmentType: String,
        userNotes: String?,
        requiresDuration: Boolean,
        origin: AnalyticsScreen): Response<Appointment>? {

        // The create and modified times share one instant.
        val now = Date()
        // startDate and endDate are passed through as given, including null; user, place and
        // animal are sent as ID-only nested objects.
        val dto =SendAppointmentDTO(
            createDateTimeOffset = now,
            modifiedDateTimeOffset = now,
            requestedDateTimeOffset = startDate,
            latestRequestDateTimeOffset = endDate,
            callBackPhoneNumber = callBackPhoneNumber,
            appointmentType = appointmentType,
            userNotes = userNotes,
            requiresDuration = requiresDuration,
            user = SendAppointmentDTO.User(userID),
            place = SendAppointmentDTO.Place(placeID),
            animal = SendAppointmentDTO.Animal(animalID))

        try {
            // ProviderID selects the endpoint target and is not part of the DTO.
            val response = prinoTecAPI.sendAppointmentRequest(
                        ProviderID,
                        dto).awaitResponse()
            
            val appt = response.body()
                  
            val params = mapOf(
                "origin" to origin.screenName
            )
            
            if (response.isSuccessful && appt != null) {
                // Here the success event is logged before the database write, the reverse of
                // postAppointmentClientSelection.
                FirebaseAnalyticsHelper.instance.logTrackedEventWithParams(
                    AnalyticsAction.API,
                    "submit",
                    AnalyticsScreen.REQUEST_APPOINTMENT,
                    params)
                prinoTecDB.createAppointment(appt)

            } else {
                FirebaseAnalyticsHelper.instance.logTrackedEventWithParams(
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
        // Reached only after an exception was recorded; null tells the caller no response is
        // available.
        return null
    }

    /**
     * Unlike the no-argument overload, the user and history flag are explicit, and a successful
     * body fully replaces the stored set through updateAppointmentsInDB.
     */
    suspend fun getUserAppointments(
        userId: Long,
        includeHistory: Boolean
    ): Response<List<Appointment>> {
        val response = prinoTecAPI.getUserAppointments(
            userId = userId,
            includeAttended = includeHistory).awaitResponse()

        val results = response.body()
        if (response.isSuccessful && results != null) {
            updateAppointmentsInDB(results)
        }

        return  response
    }

    companion object {
        /**
         * Builds the repository from the shared PrinoTecAPI and PrinoTecDB instances.
         */
        fun create(application: Application): AppointmentRepository {
            // Named arguments are used because the order differs from the constructor's parameter
            // order.
            return AppointmentRepository(
                prinoTecAPI = PrinoTecAPI.getInstance(),
                prinoTecDB = PrinoTecDB.getInstance(application),
                application = application
            )
        }
    }
}
