/*
 * Connects PrinoTecActivity screens and the providers fragment to loyalty lookup, the local
 * database and appointment API results. The tab and progress helpers forward straight to the
 * activity, each with a fixed analytics screen or string. loadUserLoyalty runs in viewModelScope
 * and shows progress. It refreshes the token when needed and fetches the user's loyalty records.
 * It then either saves and opens the record that matches the service or falls back to the loyalty
 * scan flow. AppointmentCallback is given to a Retrofit call: on success it saves the returned
 * appointment, updates calendar, cached list and notifications, and shows a result dialog; on
 * failure or an error status it reopens the appointments tab.
 */
package com.galmezo.petpartner.viewmodel

import android.app.Activity
import android.app.Application
import analytics.AnalyticsScreen
import analytics.ApiRequestType
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.local.SharedPreferencesUtil
import com.galmezo.petpartner.data.models.UserLoyaltyDataResponse
import com.galmezo.petpartner.data.models.db.Appointment
import com.galmezo.petpartner.data.models.db.Service
import com.galmezo.petpartner.data.models.db.place.Place
import com.galmezo.petpartner.data.models.mappers.UserLoyaltyMapper
import com.galmezo.petpartner.data.repositories.LoyaltyRepository
import com.galmezo.petpartner.utils.CalendarHelper
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import com.galmezo.petpartner.view.tabs.PlacesFragmentActivity.ProvidersFragment
import database.PetDeskDb
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * @property application The application instance.
 */
class PrinoTecViewModel(
    private val application: Application,
    private val prinoTecDb: PetDeskDb,
) :
    AndroidViewModel(application) {

    /**
     * Takes a nullable activity, so a null activity makes this a no-op; the response is passed on
     * so the providers tab can react to the FETCH_PLACES result.
     */
    fun openProvidersTab(activity: PrinoTecActivity?, response: Response<*>) {
        activity?.openTabWithResponse(
            AnalyticsScreen.PROVIDERS_TAB,
            response = response,
            apiRequestType = ApiRequestType.FETCH_PLACES
        )
    }

    /**
     * Opens the same providers tab as openProvidersTab, but tags the response as ADD_PLACE_BY_ID
     * so the tab can tell the two results apart.
     */
    fun openAddPlaceById(
        activity: PrinoTecActivity,
        response: Response<*>
    ) {
        activity.openTabWithResponse(
            AnalyticsScreen.PROVIDERS_TAB,
            response = response,
            apiRequestType = ApiRequestType.ADD_PLACE_BY_ID
        )
    }

    //LOYALTY
    private fun addLoyaltyForServiceFor(service: Service, place: Place, providers: ProvidersFragment) {
        // Fallback used when the user has no loyalty record for this service's place loyalty; the
        // fragment's basicProvider is passed along with the service and place.
        providers.startLoyaltyScanActivity(service, place, providers.basicProvider)
    }

    /**
     * Looks for the user's loyalty record that belongs to the given service and opens it, or
     * starts the scan flow when none is found.
     */
    fun loadUserLoyalty(
        place: Place,
        service: Service,
        providers: ProvidersFragment
    ) {
        // Launched in viewModelScope, so the work is cancelled if the view model is cleared before
        // the repository call returns.
        viewModelScope.launch {
            providers.showProgress(application.getString(R.string.retrieving_loyalty_data))
            // refresh the token when it is missing or expired before loading loyalty data
            if (PrinoTecActivity.userToken.isNullOrEmpty() || PrinoTecActivity.isTokenExpired(application)) {
                PrinoTecActivity.refreshToken(application)
            }
            // A fresh repository is created on each call and asked for the current user's loyalty
            // records.
            LoyaltyRepository.create(application)
                .getUserLoyalty(
                    PrinoTecActivity.currentUserId,
                    application,
                    true
                )
                .let {
                    // A null or empty result means the user has no loyalty records at all, so the
                    // scan flow starts directly.
                    if (it.isNullOrEmpty()) {
                        addLoyaltyForServiceFor(service, place, providers)
                    } else {
                        // Tracks whether any record matched, so the scan fallback runs only after
                        // the whole list has been checked.
                        var found = false
                        val mapper = UserLoyaltyMapper()
                        for (loyalty: UserLoyaltyDataResponse in it) {
                            // Records the mapper cannot map yield null and are skipped without
                            // affecting found.
                            mapper.map(loyalty)?.apply {
                                // A record matches when its placeLoyaltyId equals the service's
                                // placeLoyalty_PlaceLoyaltyId; for example a service with id 7
                                // matches only a mapped record whose placeLoyaltyId is 7.
                                if (service.placeLoyalty_PlaceLoyaltyId == placeLoyaltyId) {
                                    // The matching record is stored locally before the loyalty
                                    // screen opens; the screen receives the record passed back
                                    // through the same mapper.
                                    PetDeskDb.current().createDBObject(this)
                                    providers.openLoyaltyScreen(
                                        currentLoyalty = mapper.map(this),
                                        isHomeScreenLoyaltyBtn = true,
                                        isPlaceDetailLoyaltyBtn = false,
                                        place = place
                                    )
                                    found = true
                                }
                            }
                        }

                        // Reached when records exist but none belong to this service, giving the
                        // same fallback as an empty result.
                        if (!found) {
                            addLoyaltyForServiceFor(service, place, providers)
                        }
                    }
                }
        }
    }

    /**
     * Shows the progress message while a provider is being added.
     *
     * @param activity The PrinoTecActivity instance.
     */
    fun showAddingProviderMessage(
        activity: PrinoTecActivity,
    ) {
        activity.showProgress(application.getString(R.string.adding_provider))
    }

    fun showDuplicateCodeDialog(
        activity: PrinoTecActivity,
    ) {
        // The builder takes the activity as its context so the dialog attaches to that window,
        // while the texts come from application resources.
        AlertDialog.Builder(activity).apply {
            setTitle(application.getString(R.string.duplicate_code))
            setMessage(application.getString(R.string.you_ve_already_added_this_place))
            // A null click listener still closes the dialog when OK is pressed.
            setPositiveButton(application.getString(R.string.ok), null)
        }.show()
    }

    fun hideProgress(activity: PrinoTecActivity) {
        activity.dismissProgressDialog()
    }


    /**
     * Represents an API callback for an appointment.
     *
     * @property apiType The API request type.
     * @property newState The new appointment state.
     * @property requested The requested appointment.
     * @property activity The PrinoTecActivity instance.
     * @property dismissActivity The activity that may be finished when the result dialog is dismissed.
     */
    inner class AppointmentCallback(
        private var apiType: ApiRequestType,
        val newState: Appointment.AppointmentState,
        val requested: Appointment,
        val activity: PrinoTecActivity,
        val dismissActivity: Activity
    ) : Callback<Appointment> {
        /**
         * Handles the API call failure.
         *
         * @param call The API call.
         * @param t The thrown exception.
         */
        override fun onFailure(call: Call<Appointment>, t: Throwable) {
            // Progress is dismissed first so it does not stay over the appointments tab that opens
            // next.
            activity.dismissProgressDialog()

            // Unlike the error-status branch in onResponse, no response is passed here, only the
            // request type.
            activity.openTab(
                AnalyticsScreen.APPOINTMENTS_TAB,
                apiRequestType = apiType
            )
        }

        /**
         * handles the API Call response
         *
         * @param call The API call.
         * @param response The response resp.
         */
        override fun onResponse(
            call: Call<Appointment>,
            response: Response<Appointment>
        ) {
            // Retrofit treats only 2xx codes as successful; a successful call with a null body
            // skips all processing and only dismisses progress at the end.
            if (response.isSuccessful()) {
                response.body()?.let {
                    (it as Appointment).let { appt ->
                        if (newState == Appointment.AppointmentState.ClientDismissed
                            && appt.appointmentId > 0
                        ) {
                            // Read before createDBObject below, so this is the copy stored before
                            // this response, and its calendar event is removed when the client
                            // dismissed the appointment and calendar sync is on.
                            var dbAppointment: Appointment? =
                                prinoTecDb.fetchObjectById(
                                    Appointment(),
                                    appt.appointmentId
                                ) as? Appointment
                            dbAppointment?.let { dbAppt ->
                                if (CalendarHelper.isCalendarSyncEnabled(application)) {
                                    dbAppt.deleteCalendarEvent(application)
                                }
                            }
                        }

                        // Saves the server's version, then reads it back by id so every later step
                        // works on the stored copy.
                        prinoTecDb.createDBObject(appt)
                        val appointment: Appointment? =
                            prinoTecDb.fetchObjectById(
                                Appointment(),
                                appt.appointmentId
                            ) as? Appointment

                        // If the stored copy cannot be read back, the method returns here, before
                        // the list update, the dialog and the progress dismissal at the end.
                        if (appointment == null) {
                            return
                        } else {
                            //update DataAccess
                            for (a in (appointmentItemsReadOnly.value?.data
                                ?: listOf<Appointment>())) {
                                // A null entry stops the scan, so appointments after it in the
                                // list are not compared.
                                if (a == null) {
                                    break
                                }
                                // Only the first entry with the same id is handled. The local
                                // update always runs, while updateAppointment runs only when the
                                // new state is not ClientDismissed, ClientMarkedAttended or
                                // BusinessDismissed.
                                if (a.appointmentId == appointment.appointmentId) {
                                    updateAppointmentLocal(appointment)
                                    if (appointment.appointmentState != Appointment.AppointmentState.ClientDismissed
                                        && appointment.appointmentState != Appointment.AppointmentState.ClientMarkedAttended
                                        && appointment.appointmentState != Appointment.AppointmentState.BusinessDismissed
                                    ) {
                                        updateAppointment(appointment)
                                    }
                                    break
                                }
                            }

                            // When insuranceVisibleReadOnly is true, the appointments throttle
                            // timestamps are cleared so the next appointments request is not held
                            // back.
                            if (insuranceVisibleReadOnly.value == true) {
                                SharedPreferencesUtil.clearRequestTimeStamps(
                                    application,
                                    SharedPreferencesUtil.ThrottledRequest.APPOINTMENTS
                                )
                            }

                            // For these three ended states, up to 20 stored notifications tied to
                            // the appointment are marked hidden and saved again, and the messages
                            // throttle timestamps are cleared.
                            if (appointment.appointmentState == Appointment.AppointmentState.ClientDismissed
                                || appointment.appointmentState == Appointment.AppointmentState.BusinessDismissed
                                || appointment.appointmentState == Appointment.AppointmentState.ClientMarkedAttended
                            ) {
                                // Fetch notifications for the provided appointment ID
                                val notifications =
                                    prinoTecDb.findNotificationsForAppointment(
                                        appointment.appointmentId,
                                        20
                                    )
                                notifications.forEach { notificationFromDb ->
                                    // Set the 'hidden' property to true
                                    notificationFromDb.hidden = true

                                    prinoTecDb.createDBObject(notificationFromDb)
                                    SharedPreferencesUtil.clearRequestTimeStamps(
                                        application,
                                        SharedPreferencesUtil.ThrottledRequest.MESSAGES
                                    )
                                }
                            }

                            // No dialog is shown when the new state is ClientReadPickUp or
                            // ClientMarkedAttended; other data updates above still apply.
                            if (!((newState == Appointment.AppointmentState.ClientReadPickUp
                                        || newState == Appointment.AppointmentState.ClientMarkedAttended
                                        ))
                            ) {
                                var alert =
                                    AlertDialog.Builder(activity)
                                // The message depends on the pair of requested state and new
                                // state. For example, ClientRequestedDate with ClientDismissed
                                // gives the cancel-request text, and BusinessConfirmed with
                                // ClientDismissed gives the cancel-appointment text.
                                if ((requested.appointmentState == Appointment.AppointmentState.ClientRequestedDate
                                            || requested.appointmentState == Appointment.AppointmentState.ClientSelectedNewInterval)
                                    && newState == Appointment.AppointmentState.ClientDismissed
                                ) {
                                    alert.setMessage(
                                        activity.resources.getString(
                                            R.string.appt_cancel_appt_request_success
                                        )
                                    )
                                } else if (requested.appointmentState == Appointment.AppointmentState.BusinessConfirmed
                                    && newState == Appointment.AppointmentState.ClientDismissed
                                ) {
                                    alert.setMessage(
                                        activity.resources.getString(
                                            R.string.appt_cancel_appt_success
                                        )
                                    )
                                } else if (newState == Appointment.AppointmentState.ClientReConfirmed
                                    || newState == Appointment.AppointmentState.ClientConfirmedPickUp
                                ) {
                                    // ClientReConfirmed and ClientConfirmedPickUp also get a
                                    // title. The message names the requested place when it has
                                    // one, and uses a generic provider text otherwise.
                                    alert.setTitle(
                                        application.getString(R.string.thanks_for_letting_us_know)
                                    )
                                    if (requested.place != null) {
                                        alert.setMessage(
                                            application.getString(
                                                R.string.has_been_notified,
                                                requested.place?.name
                                            )
                                        )
                                    } else {
                                        alert.setMessage(
                                            application.getString(R.string.your_provider_has_been_notified)
                                        )
                                    }
                                } else {
                                    // Any other combination, such as a new state other than
                                    // ClientDismissed, ClientReConfirmed or ClientConfirmedPickUp,
                                    // gets the generic submit-success text.
                                    alert.setMessage(
                                        activity.resources.getString(
                                            R.string.appt_request_submit_success
                                        )
                                    )
                                }
                                alert.setPositiveButton(
                                    application.getString(R.string.ok)
                                ) { dialog, id ->
                                    dialog.dismiss()
                                }

                                // The dismissing activity is finished with RESULT_OK only when
                                // insuranceVisibleReadOnly is true and the saved appointment is
                                // ClientDismissed, ClientMarkedAttended or BusinessDismissed.
                                // dismissActivity must then be a PrinoTecActivity, or the cast
                                // throws.
                                alert.setOnDismissListener {
                                    // The check runs when the dialog is dismissed, so it reads
                                    // insuranceVisibleReadOnly at that moment rather than when the
                                    // response arrived.
                                    if (insuranceVisibleReadOnly.value == true) {
                                        if (appointment.appointmentState == Appointment.AppointmentState.ClientDismissed
                                            || appointment.appointmentState == Appointment.AppointmentState.ClientMarkedAttended
                                            || appointment.appointmentState == Appointment.AppointmentState.BusinessDismissed
                                        ) {
                                            SharedPreferencesUtil.clearRequestTimeStamps(
                                                application,
                                                SharedPreferencesUtil.ThrottledRequest.MESSAGES
                                            )
                                            (dismissActivity as PrinoTecActivity).let { activity ->
                                                activity.setResult(Activity.RESULT_OK)
                                                activity.finish()
                                            }
                                        }
                                    }
                                }

                                // show is called last so that the message, button and dismiss
                                // listener are all set before the dialog appears.
                                alert.show()

                            }
                        }
                    }
                }
            } else {
                // A non-2xx response reopens the appointments tab with the response and request
                // type so the tab can present the error.
                activity.openTabWithResponse(
                    AnalyticsScreen.APPOINTMENTS_TAB,
                    response = response,
                    apiRequestType = apiType
                )
            }
            // Reached after both the success and error branches unless the early return above was
            // taken.
            activity.dismissProgressDialog()
        }
    }
}
