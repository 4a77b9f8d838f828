/*
 * Decides whether a place action can run at once or whether the user must first re-add the
 * provider, based on the stored place's deletedFromUserPlaces flag. Both public entry points go
 * through resolvePlaceAction. When the user confirms, the chain is addProvider, then
 * AddPlaceCallback, which calls fetchPlaces, then FetchPlacesCallback, which saves the places and
 * finally runs dispatchAction with the original action. One progress dialog is passed down that
 * chain. Each failing step dismisses it, and the last response dismisses it too.
 */
package com.galmezo.petpartner.viewmodel

import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.local.PrinoTecDB
import com.galmezo.petpartner.data.models.db.Appointment
import com.galmezo.petpartner.data.models.db.place.Place
import com.galmezo.petpartner.data.models.dto.PlaceDTO
import com.galmezo.petpartner.data.models.dto.RequestAppointmentDTO
import com.galmezo.petpartner.data.remote.api.PrinoTecAPI
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import com.galmezo.petpartner.view.tabs.PlacesFragmentActivity
import analytics.AnalyticsScreen
import app.navigation.AppointmentRequestNavigator
import app.navigation.FragmentInjector
import app.prinotec.helpers.PlaceAppointmentHelper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Rebooks an appointment or opens its place, first offering to re-add the
 * provider when it was removed from the user's places.
 */
class AppointmentPlaceHelper(
    private val dbAdapter: PrinoTecDB,
    private val appointment: Appointment?,
    private val placeId: Long,
    private val placeName: String
) {

    /**
     * Holds the re-add confirmation shown by resolvePlaceAction, so onAddProviderConfirmed can
     * close it before the request starts.
     */
    private var confirmationDialog: AlertDialog? = null

    /**
     * Does nothing for a null dialog or one already hidden, so the callbacks can call it on any
     * path without checking first.
     */
    private fun dismissProgress(dialog: ProgressDialog?) {
        if (dialog?.isShowing == true) dialog.dismiss()
    }

    /**
     * Runs once the place is known to be in the user's places, either straight from
     * resolvePlaceAction or after a re-add from FetchPlacesCallback. ACTION_VIEW_PLACE does
     * nothing when placeId is 0 or negative.
     */
    private fun dispatchAction(action: Int, activity: PrinoTecActivity, eventLocation: AnalyticsScreen) {
        when (action) {
            ACTION_REBOOK, ACTION_BOOK_NEW -> openAppointment(activity, action, eventLocation)
            ACTION_VIEW_PLACE -> if (placeId > 0) {
                val intent = Intent(activity, PlacesFragmentActivity::class.java)
                intent.putExtra("placeId", placeId)
                FragmentInjector.startActivityForResult(activity, intent, REQUEST_CODE_PLACE)
            }
        }
    }

    /**
     * Returns without any feedback when there is no appointment, no place, or a negative place id.
     * The -1 default makes a null place id fail the same check.
     */
    private fun openAppointment(activity: PrinoTecActivity, action: Int, eventLocation: AnalyticsScreen) {
        val apptPlaceId = appointment?.place?.placeId ?: -1L
        if (appointment?.place == null || apptPlaceId < 0) return

        // Reloads the place from the database so the appointment carries current data, such as
        // services stored by a re-add. The Long id is converted to Int for this lookup.
        val dbPlace = PrinoTecDB.getInstance(activity).findPlaceById(apptPlaceId.toInt())
        appointment.place = dbPlace

        // If the appointment's services don't match the provider, a denial dialog is shown (when
        // one is built) and no booking starts.
        if (!PlaceAppointmentHelper.matchesProviderService(appointment)) {
            val denial = PlaceAppointmentHelper.buildServicesDeniedDialog(activity, appointment.place, appointment)
            denial?.show()
            return
        }

        when (action) {
            ACTION_REBOOK -> {
                // Rebook reuses the appointment's own providerServices and passes true as the last
                // flag.
                val dto = RequestAppointmentDTO.create(appointment, eventLocation.screenName, "Rebook", eventLocation, true)
                AppointmentRequestNavigator.requestAppointment(
                    activity,
                    appointment.providerServices,
                    dto,
                    eventLocation,
                    dbPlace,
                    appointment.animal
                )
            }
            ACTION_BOOK_NEW -> {
                // Booking anew takes the services from the reloaded place, with an empty list when
                // the place or its services are null, and passes false.
                val dto = RequestAppointmentDTO.create(appointment, eventLocation.screenName, "Rebook", eventLocation, false)
                AppointmentRequestNavigator.requestAppointment(
                    activity,
                    dbPlace?.providerServices?.toList() ?: ArrayList(),
                    dto,
                    eventLocation,
                    dbPlace,
                    appointment.animal
                )
            }
        }
    }

    /** Adds the provider to the user's places, then refreshes the stored places. */
    private fun addProvider(activity: PrinoTecActivity, placeId: Long, action: Int, eventLocation: AnalyticsScreen) {
        // Without a connection it returns before any dialog is shown.
        if (!activity.ensureNetworkConnected()) return
        // Indeterminate, and stays up until one of the callbacks dismisses it.
        val dialog = ProgressDialog.show(activity, "", "Adding Provider...", true)
        val api = PrinoTecAPI.getInstance()
        // The request runs asynchronously. The helper itself goes into the callback so later steps
        // can dismiss the dialog and dispatch the action.
        api.addUserPlace(PrinoTecActivity.currentUserId, PlaceDTO(placeId))
            .enqueue(AddPlaceCallback(api, this, dialog, activity, action, eventLocation))
    }

    /** Closes the confirmation dialog and adds the provider. */
    private fun onAddProviderConfirmed(
        activity: PrinoTecActivity,
        action: Int,
        eventLocation: AnalyticsScreen,
        di: DialogInterface,
        which: Int
    ) {
        confirmationDialog?.let { if (it.isShowing) it.dismiss() }
        // Uses the helper's own placeId, the same one resolvePlaceAction looked up.
        addProvider(activity, placeId, action, eventLocation)
    }

    /**
     * Cancel takes no action. The dialog button closes the dialog, so the original action is
     * dropped.
     */
    private fun onAddProviderCancelled(di: DialogInterface, which: Int) {}

    private fun resolvePlaceAction(activity: PrinoTecActivity, action: Int, eventLocation: AnalyticsScreen) {
        // The stored place is read by placeId and cast to Place.
        val dbPlace = dbAdapter.fetchObjectById(Place(), placeId) as Place
        // Only false runs the action directly. Any other value asks to re-add the provider first.
        when (dbPlace.deletedFromUserPlaces) {
            false -> dispatchAction(action, activity, eventLocation)
            else -> {
                val builder = AlertDialog.Builder(activity)
                builder.setTitle(R.string.provider_not_added_title)
                // placeName is substituted into the message's format string.
                builder.setMessage(String.format(activity.getString(R.string.provider_not_added_message), placeName))
                builder.setPositiveButton("Ok") { di, which -> onAddProviderConfirmed(activity, action, eventLocation, di, which) }
                builder.setNegativeButton("Cancel") { di, which -> onAddProviderCancelled(di, which) }
                // show() returns the dialog, which is kept so the positive button handler can
                // close it.
                confirmationDialog = builder.show()
            }
        }
    }

    fun viewPlace(activity: PrinoTecActivity, eventLocation: AnalyticsScreen) {
        resolvePlaceAction(activity, ACTION_VIEW_PLACE, eventLocation)
    }

    /**
     * Always books as a rebook with the appointment's own services.
     */
    fun requestAppointment(activity: PrinoTecActivity, eventLocation: AnalyticsScreen) {
        resolvePlaceAction(activity, ACTION_REBOOK, eventLocation)
    }

    // ── Companion ────────────────────────────────────────────────────────────────

    companion object {
        /**
         * Action codes read by dispatchAction and openAppointment.
         */
        private const val ACTION_REBOOK = 0
        private const val ACTION_BOOK_NEW = 1
        private const val ACTION_VIEW_PLACE = 2
        /**
         * Request code passed when the place screen is started for a result.
         */
        private const val REQUEST_CODE_PLACE = 3
    }

    // ── Callback classes ─────────────────────────────────────────────────────────

    class AddPlaceCallback(
        private val api: PrinoTecAPI,
        private val helper: AppointmentPlaceHelper,
        private val dialog: ProgressDialog,
        private val activity: PrinoTecActivity,
        private val action: Int,
        private val eventLocation: AnalyticsScreen
    ) : Callback<Place> {
        /**
         * A successful response with a body moves on to refresh the places and leaves the dialog
         * up. A non-success response or an empty body only dismisses the dialog, with no message.
         */
        override fun onResponse(call: Call<Place>, response: Response<Place>) {
            if (!response.isSuccessful) { helper.dismissProgress(dialog); return }
            response.body()?.let { _ ->
                api.fetchPlaces(PrinoTecActivity.currentUserId)
                    .enqueue(FetchPlacesCallback(helper, dialog, activity, action, eventLocation))
            } ?: helper.dismissProgress(dialog)
        }
        /**
         * The error is always reported under APPOINTMENT_HISTORY_DETAILS, whatever eventLocation
         * was given.
         */
        override fun onFailure(call: Call<Place>, retrofitError: Throwable) {
            helper.dismissProgress(dialog)
            activity.handleRetrofitError(AnalyticsScreen.APPOINTMENT_HISTORY_DETAILS)
        }
    }

    /**
     * Final step of the re-add chain: stores the refreshed places, then resumes the action the
     * user first asked for.
     */
    class FetchPlacesCallback(
        private val helper: AppointmentPlaceHelper,
        private val dialog: ProgressDialog,
        private val activity: PrinoTecActivity,
        private val action: Int,
        private val eventLocation: AnalyticsScreen
    ) : Callback<List<Place>> {
        override fun onResponse(call: Call<List<Place>>, response: Response<List<Place>>) {
            // Dismissed first so every outcome, success or not, closes it.
            helper.dismissProgress(dialog)
            if (!response.isSuccessful) return
            // A null body is saved as an empty list.
            PlaceSyncHelper.savePlaces(activity, response.body() ?: emptyList())
            helper.dispatchAction(action, activity, eventLocation)
        }
        override fun onFailure(call: Call<List<Place>>, t: Throwable) {
            helper.dismissProgress(dialog)
            activity.handleRetrofitError(AnalyticsScreen.APPOINTMENT_HISTORY_DETAILS)
        }
    }
}
