/*
 * Handles the actions a user takes on appointment cards: each listener callback from the adapter
 * lands here, and most open a dialog whose confirming choice logs a tap event through
 * FirebaseAnalyticsHelper and then passes a new AppointmentState to the shared HomeViewModel. Some
 * branches also write the new state or the chosen option onto the Appointment before that call, so
 * the object handed over already carries the change. Requesting a new interval first refreshes the
 * place from the local database, then either starts the request flow or shows a refill-denied
 * dialog. Calling the provider checks telephony support and the CALL_PHONE permission before any
 * dialog appears.
 */
package app.appointments

import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper
import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import app.navigation.AppointmentRequestNavigator
import app.navigation.AppointmentType
import app.navigation.FragmentInjector
import app.prinotec.helpers.PlaceAppointmentHelper
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.local.PrinoTecDB
import com.galmezo.petpartner.data.local.SharedPreferencesUtil
import com.galmezo.petpartner.data.models.db.Appointment
import com.galmezo.petpartner.data.models.db.Appointment.AppointmentState
import com.galmezo.petpartner.data.models.db.Appointment.ClientSelectedOption
import com.galmezo.petpartner.data.models.dto.AppointmentCardOperations
import com.galmezo.petpartner.data.models.dto.RequestAppointmentDTO
import com.galmezo.petpartner.utils.DateFormatter
import com.galmezo.petpartner.utils.TimestampFormatter
import com.galmezo.petpartner.view.activities.AppointmentRequestActivity
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import com.galmezo.petpartner.viewmodel.HomeViewModel
import com.galmezo.petpartner.viewmodel.PlaceSyncHelper
import base.BaseFragment
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import ui.adapters2.AppointmentsAdapter

/**
 * Declared open, so subclasses inherit every card callback below along with the dialogs they show.
 */
open class AppointmentsFragment : BaseFragment(),
        AppointmentsAdapter.AppointmentClickListener {

    /**
     * activityViewModels yields the view model held by the host activity, shared with its other
     * fragments; the factory lambda runs lazily on first access, so requireActivity is only
     * reached once the fragment is attached.
     */
    protected val viewModel: HomeViewModel by activityViewModels { createViewModelFactory() }

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection runs after super.onCreate and before any card callback can arrive.
        FragmentInjector.inject(this)
    }

    /**
     * The factory receives the Application rather than the Activity; requireActivity throws if the
     * fragment is not attached.
     */
    private fun createViewModelFactory(): ViewModelProvider.Factory {
        val application = requireActivity().application
        return HomeViewModel.HomeViewModelFactory(application)
    }

    /**
     * Returns without doing anything when the host is not a PrinoTecActivity or appt is null. In
     * the dialogs, state changes only when the user picks the confirming choice.
     */
    override fun onAppointmentOperation(
            appt: Appointment?,
            operation: AppointmentCardOperations,
            eventLocation: AnalyticsScreen
    ) {
        // activity doubles as the dialog context and as the last argument to every
        // updateAppointmentState call in this method.
        val activity = activity as? PrinoTecActivity ?: return
        if (appt == null) { return }
        val place = appt.place
        place?.utcOffset
        val animal = appt.animal
        animal?.fullName()
        appt.confirmedDateTimeOffset
        // The quoted ' at ' is literal text, so the output reads day name, month, day, "at", then
        // hour:minute with AM or PM; Locale.US keeps English names whatever the device language.
        // Only the two option dialogs use it.
        val sdf = SimpleDateFormat("EEE, MMM d' at 'h:mm a", Locale.US)
        when (operation) {
            AppointmentCardOperations.Call -> {
                showCallProviderDialog(appt)
            }

            AppointmentCardOperations.ReConfirm -> {
                val reConfirmDialogBuilder =
                    AlertDialog.Builder(
                        activity
                    )

                reConfirmDialogBuilder.setTitle(resources.getString(R.string.can_you_still_make_it))
                reConfirmDialogBuilder.setMessage(resources.getString(R.string.your_provider_would_like_to_make_sure_this_appointment_time_still_works_for_you))
                reConfirmDialogBuilder.setPositiveButton(resources.getString(R.string.yes)
                ) { dialog: DialogInterface, _: Int ->
                    val params = FirebaseAnalyticsHelper.buildAppointmentParams(appt)
                    FirebaseAnalyticsHelper.logTrackedEventWithParams(AnalyticsAction.TAP, "confirmedAttendance", AnalyticsScreen.APPOINTMENTS_TAB, params)
                    // The state is written onto appt as well as passed to the view model, so the
                    // in-memory object holds ClientReConfirmed whatever the view model then does.
                    appt.appointmentState = AppointmentState.ClientReConfirmed
                    viewModel.updateAppointmentState(
                        appt,
                        AppointmentState.ClientReConfirmed,
                        activity
                    )
                    dialog.dismiss()
                }
                // "Let me check" only closes the dialog; nothing is logged or changed.
                reConfirmDialogBuilder.setNeutralButton(resources.getString(R.string.let_me_check)
                ) { dialog: DialogInterface, _: Int -> dialog.dismiss() }

                reConfirmDialogBuilder.create().show()
            }

            AppointmentCardOperations.AddToCalendar -> {}
            AppointmentCardOperations.VirtualCare -> {}
            AppointmentCardOperations.ConfirmPickup, AppointmentCardOperations.ReadPickup -> {
                // If the fragment has no context, this return leaves the whole method and no
                // dialog is built.
                val builder =
                    MaterialAlertDialogBuilder(
                        context
                            ?: return
                    )
                // The title's placeholder takes the animal's first name.
                val title = String.format(
                    getString(R.string.s_is_ready_for_pickup),
                    animal?.firstName
                )
                builder.setTitle(title)
                // No message: an AlertDialog with a message leaves its list of choices out.
                // The indices 0, 1 and 2 must follow the order of R.array.petPickupOptions. Any
                // other index does nothing. Choosing an item closes the list, so no dismiss call
                // is needed.
                builder.setItems(R.array.petPickupOptions) { dialog: DialogInterface, which: Int ->
                    when (which) {
                        // Choices 0 and 1 log the same "readyForPickup" event and differ only in
                        // the state: 0 gives ClientConfirmedPickUp, 1 gives ClientReadPickUp; both
                        // are also set on appt first.
                        0 -> {
                            val params = FirebaseAnalyticsHelper.buildAppointmentParams(appt)
                            FirebaseAnalyticsHelper.logTrackedEventWithParams(AnalyticsAction.TAP, "readyForPickup", AnalyticsScreen.APPOINTMENTS_TAB, params)
                            appt.appointmentState = AppointmentState.ClientConfirmedPickUp
                            viewModel.updateAppointmentState(
                                appt, AppointmentState.ClientConfirmedPickUp, activity
                            )
                        }

                        1 -> {
                            val params = FirebaseAnalyticsHelper.buildAppointmentParams(appt)
                            FirebaseAnalyticsHelper.logTrackedEventWithParams(AnalyticsAction.TAP, "readyForPickup", AnalyticsScreen.APPOINTMENTS_TAB, params)
                            appt.appointmentState = AppointmentState.ClientReadPickUp
                            viewModel.updateAppointmentState(
                                appt,
                                AppointmentState.ClientReadPickUp,
                                activity
                            )
                        }

                        // Choice 2 has the same effect as the MarkCompleted operation: it logs
                        // "markCompleted" and passes ClientMarkedAttended without writing it onto
                        // appt.
                        2 -> {
                            val params = FirebaseAnalyticsHelper.buildAppointmentParams(appt)
                            FirebaseAnalyticsHelper.logTrackedEventWithParams(AnalyticsAction.TAP, "markCompleted", AnalyticsScreen.APPOINTMENTS_TAB, params)
                            viewModel.updateAppointmentState(appt, AppointmentState.ClientMarkedAttended, activity)
                        }
                    }
                }
                // create and show dialog
                builder.show()
            }

            // Unlike ReConfirm, the confirming button here does not set appt.appointmentState
            // locally; only the view model receives ClientMarkedAttended.
            AppointmentCardOperations.MarkCompleted -> {
                val markCompletedDialogBuilder =
                    AlertDialog.Builder(
                        activity
                    )

                markCompletedDialogBuilder.setTitle(resources.getString(R.string.mark_completed))
                markCompletedDialogBuilder.setMessage(
                    resources.getString(
                        R.string.if_the_appointment_is_over_mark_it_as_completed_and_it_will_be_removed_from_your_appointment_list
                    )
                )
                markCompletedDialogBuilder.setPositiveButton(
                    resources.getString(R.string.completed)
                ) { dialog: DialogInterface, _: Int ->
                    val params = FirebaseAnalyticsHelper.buildAppointmentParams(appt)
                    FirebaseAnalyticsHelper.logTrackedEventWithParams(AnalyticsAction.TAP, "markCompleted", AnalyticsScreen.APPOINTMENTS_TAB, params)
                    viewModel.updateAppointmentState(appt, AppointmentState.ClientMarkedAttended, activity)
                    dialog.dismiss()
                }
                markCompletedDialogBuilder.setNeutralButton(resources.getString(R.string.cancel)
                ) { dialog: DialogInterface, _: Int -> dialog.dismiss() }

                markCompletedDialogBuilder.create().show()
            }

            AppointmentCardOperations.CancelAppointment -> {
                val clientCancelDialogBuilder =
                    AlertDialog.Builder(
                        activity
                    )

                // Title and message are chosen together: the title expression below also assigns
                // confirmMessage as a side effect in each branch.
                var confirmMessage: String? = null

                // The three request-stage states get the request-cancel strings; every other state
                // gets the appointment-cancel strings. Both titles get a "?" appended.
                val confirmTitle: String? =
                    if (appt.appointmentState == AppointmentState.ClientRequestedDate ||
                        appt.appointmentState == AppointmentState.ClientSelectedNewInterval ||
                        appt.appointmentState == AppointmentState.BusinessSuggestedDates
                    ) {
                        confirmMessage =
                            activity.resources.getString(R.string.appt_cancel_appt_request_message)
                        activity.resources.getString(R.string.appt_cancel_appt_request_title) + "?"
                    } else {
                        confirmMessage =
                            activity.resources.getString(R.string.appt_cancel_appt_message)
                        // Without a confirmed time there is no 24-hour check and the default
                        // cancel message stays.
                        if (appt.confirmedDateTimeOffset != null) {
                            // Worked case: a confirmation at 10:00 gives a cutoff of 10:00 the day
                            // before; at 11:00 that earlier day the current time is after it, so
                            // the 24-hour message is used, while at 9:00 it is not.
                            val localTime = TimestampFormatter.addDays(
                                appt.getConfirmedDate(),
                                -1
                            )
                            // Once the current time passes one day before the confirmed time,
                            // the 24-hour cancel message replaces the default one.
                            if (Date().after(localTime)) {
                                confirmMessage =
                                    activity.resources.getString(R.string.appt_cancel_appt_24hr_message)
                            }
                        }
                        activity.resources.getString(R.string.appt_cancel_appt_title) + "?"
                    }
                clientCancelDialogBuilder.setTitle(confirmTitle)
                clientCancelDialogBuilder.setMessage(confirmMessage)

                clientCancelDialogBuilder.setPositiveButton(resources.getString(R.string.yes_cancel)
                ) { dialog: DialogInterface, _: Int ->
                    val params = FirebaseAnalyticsHelper.buildAppointmentParams(appt)
                    FirebaseAnalyticsHelper.logTrackedEventWithParams(AnalyticsAction.TAP, "cancelAppointment", AnalyticsScreen.APPOINTMENTS_TAB, params)
                    // Cancelling passes ClientDismissed to the view model without writing it onto
                    // appt.
                    viewModel.updateAppointmentState(appt, AppointmentState.ClientDismissed, activity)
                    dialog.dismiss()
                }
                clientCancelDialogBuilder.setNegativeButton(resources.getString(R.string.no)
                ) { dialog: DialogInterface, _: Int -> dialog.dismiss() }

                clientCancelDialogBuilder.create().show()
            }

            AppointmentCardOperations.SelectOption1 -> {
                val selectOption1DialogBuilder =
                    AlertDialog.Builder(
                        activity
                    )

                selectOption1DialogBuilder.setTitle(resources.getString(R.string.select_time_dialog_title))
                // A null result from reformatTimestamp shows an empty message rather than failing.
                selectOption1DialogBuilder.setMessage(
                    DateFormatter.reformatTimestamp(
                        appt.businessSuggestedDateTimeOffset1,
                        sdf
                    )
                        ?: ""
                )
                selectOption1DialogBuilder.setPositiveButton(resources.getString(R.string.select)
                ) { dialog: DialogInterface, _: Int ->
                    appt.clientSelectedOption = ClientSelectedOption.Option1
                    viewModel.updateAppointmentState(
                        appt,
                        AppointmentState.ClientSelectedSuggestedDate,
                        activity
                    )
                    dialog.dismiss()
                }
                selectOption1DialogBuilder.setNeutralButton(resources.getString(R.string.cancel)
                ) { dialog: DialogInterface, _: Int -> dialog.dismiss() }

                selectOption1DialogBuilder.create().show()
            }

            // Mirrors SelectOption1 with the second suggested time and Option2; its confirming
            // button uses the "ok" string rather than "select".
            AppointmentCardOperations.SelectOption2 -> {
                val selectOption2DialogBuilder =
                    AlertDialog.Builder(
                        activity
                    )

                selectOption2DialogBuilder.setTitle(resources.getString(R.string.select_time_dialog_title))
                selectOption2DialogBuilder.setMessage(
                    DateFormatter.reformatTimestamp(
                        appt.businessSuggestedDateTimeOffset2,
                        sdf
                    )
                        ?: ""
                )
                selectOption2DialogBuilder.setPositiveButton(resources.getString(R.string.ok)
                ) { dialog: DialogInterface, _: Int ->
                    appt.clientSelectedOption = ClientSelectedOption.Option2
                    viewModel.updateAppointmentState(appt, AppointmentState.ClientSelectedSuggestedDate, activity)
                    dialog.dismiss()
                }
                selectOption2DialogBuilder.setNeutralButton(resources.getString(R.string.cancel)
                ) { dialog: DialogInterface, _: Int -> dialog.dismiss() }

                selectOption2DialogBuilder.create().show()
            }

            AppointmentCardOperations.RequestNewInterval -> {
                // Without a place the request flow cannot start, so nothing happens.
                place ?: return
                val prinoTecDatabase =
                    PrinoTecDB.getInstance(activity)
                // The place is re-read by id from the local database and only its framework is
                // copied onto appt.place; if no row is found, appt keeps its existing framework.
                // This happens before matchesProviderService, which receives appt with the
                // refreshed value.
                val updatedPlace = PlaceSyncHelper.getPlaceById(place.placeId, prinoTecDatabase)
                updatedPlace?.run {
                    appt.place?.framework = updatedPlace.framework
                }
                val matchesProviderService =
                    PlaceAppointmentHelper.matchesProviderService(appt)
                if (matchesProviderService) {
                    // This intent is never started; it only carries appointmentId, placeId and
                    // origin as extras into RequestAppointmentDTO.create.
                    val intent = Intent(activity.applicationContext, AppointmentRequestActivity::class.java)
                    intent.putExtra(
                            "appointmentId",
                            appt.appointmentId
                    )
                    intent.putExtra(
                            "placeId",
                            appt.place?.placeId
                    )
                    intent.putExtra(
                            "origin",
                            AnalyticsScreen.ALTERNATE_TIMES_MODAL.value
                    )
                    val dto = RequestAppointmentDTO.create(intent, AnalyticsScreen.ALTERNATE_TIMES_MODAL)
                    // Set after create, so the DTO always carries REQUEST_NEW_APPOINTMENT_TIME
                    // into the navigator.
                    dto.appointmentType = AppointmentType.REQUEST_NEW_APPOINTMENT_TIME

                    // The provider services are copied into a list, or an empty ArrayList when
                    // place or services are null; eventLocation from the caller passes straight
                    // through.
                    AppointmentRequestNavigator.requestAppointment(
                            activity,
                            appt.place?.providerServices?.toList() ?: ArrayList(),
                            dto,
                            eventLocation,
                            appt.place,
                            appt.animal)
                } else {
                    // The safe call means a null dialog from the helper shows nothing.
                    PlaceAppointmentHelper.buildRxRefillDeniedDialog(
                            activity,
                            appt.place,
                            appt.isPrescriptionRefill()
                    )?.show()
                }
            }
        }
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty, so a card without notes opens no dialog.
     */
    override fun onNotesClicked(appt: Appointment?) {
        val activity = activity ?: return
        if (appt != null && !TextUtils.isEmpty(appt.businessNotes)) {
            val notesDialogBuilder =
                AlertDialog.Builder(
                    activity
                )

            notesDialogBuilder.setTitle(resources.getString(R.string.note_from_provider))
            notesDialogBuilder.setMessage(appt.businessNotes)
            // A null listener still lets the OK button close the dialog.
            notesDialogBuilder.setPositiveButton(resources.getString(R.string.ok),null)

            notesDialogBuilder.create().show()
        }
    }

    /**
     * Stores the checked appointment in the local database; requireContext throws if the fragment
     * is detached.
     */
    override fun onAppointmentChecked(appt: Appointment?) {
        PrinoTecDB.getInstance(requireContext())
            .createDBObject(appt)
    }

    override fun onEditBooking(appt: Appointment?, eventLocation: AnalyticsScreen) {
        // The edit timestamp is saved before the booking URL opens; both calls receive activity
        // and appt as they are, possibly null.
        SharedPreferencesUtil.saveDidEditBookingTimestamp(activity, appt)

        FragmentInjector.openUrl(appt?.vetstoriaBookingURL, activity)
    }

    /**
     * Forwards straight to the view model with no dialog and no analytics event.
     */
    override fun updateAppointmentState(appt: Appointment?, apptState: AppointmentState) {
        viewModel.updateAppointmentState(appt, apptState, activity)
    }

    private fun showCallProviderDialog(appt: Appointment?) {
        if (appt == null) {
            return
        }

        val activity = activity ?: return
        val hasTelephonySupport = activity
            .packageManager
            .hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
        // On devices without telephony the else branch explains that calls are not possible
        // instead of asking for a permission.
        if (hasTelephonySupport) {
            // verify the call permission before showing dialog
            val hasCallPermission = (activity as PrinoTecActivity).isPermissionGranted(Manifest.permission.CALL_PHONE)
            if (!hasCallPermission) {
                val callPerms = arrayOf(Manifest.permission.CALL_PHONE)
                // The request carries code 104 and the method returns without a dialog; a later
                // tap, once the permission is granted, reaches the dialog.
                requestPermissions(callPerms, 104)
                return
            }

            // Setup phone number dialog
            val callDialogBuilder =
                AlertDialog.Builder(
                    activity
                )
            // The phone number itself is the dialog title, and the same value is dialled below.
            callDialogBuilder.setTitle(appt.place?.phoneNumber)
            // The neutral button places the call while the positive button cancels, so the button
            // roles differ from the other dialogs in this class.
            callDialogBuilder.setNeutralButton(
                getString(R.string.call_neutral_button)
            ) { dialog: DialogInterface, _: Int ->
                val params = FirebaseAnalyticsHelper.buildAppointmentParams(appt)
                FirebaseAnalyticsHelper.logTrackedEventWithParams(AnalyticsAction.TAP, "callProvider", AnalyticsScreen.APPOINTMENTS_TAB, params)

                // ACTION_CALL dials at once without a dialer screen, which is why CALL_PHONE had
                // to be granted above.
                val intent = Intent(Intent.ACTION_CALL)
                intent.data = Uri.parse("tel:" + appt.place?.phoneNumber)
                startActivity(intent)

                // Clean up
                dialog.dismiss()
            }
            callDialogBuilder.setPositiveButton(
                getString(R.string.cancel)
            ) { dialog: DialogInterface, _: Int -> dialog.dismiss() }

            callDialogBuilder.create().show()
        } else {
            val noTelDialogBuilder =
                AlertDialog.Builder(
                    activity
                )
            noTelDialogBuilder.setTitle(getString(R.string.cannot_call))
            noTelDialogBuilder.setMessage(getString(R.string.sorry_you_cannot_make_phone_calls_with_this_device))
            noTelDialogBuilder.setPositiveButton(getString(R.string.ok),null)

            noTelDialogBuilder.show()
        }
    }
}
