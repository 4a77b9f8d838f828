/*
 * Renders each appointment in a RecyclerView as a status card and turns taps, long presses and
 * dialog choices on that card into calls on the AppointmentClickListener given to the constructor.
 * setAppointments swaps the whole list and redraws it. onCreateViewHolder inflates one card
 * binding per holder, and onBindViewHolder hands the appointment at a position to
 * AppointmentViewHolder.bind. bind fills in the names, images and notes, then picks the banner
 * colour, title, details text and visible buttons from the appointment's state and the current
 * time. The four SimpleDateFormat fields and one Calendar belong to the adapter and are shared by
 * every holder, and bind resets that Calendar to the current time before reading it. Button
 * handlers go through OperationClickListener or NotesClickListener, which only forward to the
 * listener, and most actions log a Firebase Analytics event first.
 */
package ui.adapters2

import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Paint
import android.graphics.Typeface
import android.net.Uri
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.text.parseAsHtml
import androidx.recyclerview.widget.RecyclerView

import app.binding.AppointmentCardItemBinding

import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.local.SharedPreferencesUtil
import com.galmezo.petpartner.data.models.db.Appointment
import com.galmezo.petpartner.data.models.db.Appointment.AppointmentState.BusinessConfirmed
import com.galmezo.petpartner.data.models.db.Appointment.AppointmentState.BusinessDismissed
import com.galmezo.petpartner.data.models.db.Appointment.AppointmentState.BusinessSuggestedDates
import com.galmezo.petpartner.data.models.db.Appointment.AppointmentState.ClientConfirmedPickUp
import com.galmezo.petpartner.data.models.db.Appointment.AppointmentState.ClientDismissed
import com.galmezo.petpartner.data.models.db.Appointment.AppointmentState.ClientReConfirmed
import com.galmezo.petpartner.data.models.db.Appointment.AppointmentState.ClientReadPickUp
import com.galmezo.petpartner.data.models.db.Appointment.AppointmentState.ClientRequestedDate
import com.galmezo.petpartner.data.models.db.Appointment.AppointmentState.ClientSelectedNewInterval
import com.galmezo.petpartner.data.models.db.Appointment.AppointmentState.ClientSelectedSuggestedDate
import com.galmezo.petpartner.data.models.db.Appointment.AppointmentState.ReadyForPickup
import com.galmezo.petpartner.data.models.db.Appointment.ClientSelectedOption
import com.galmezo.petpartner.data.models.db.place.Place
import com.galmezo.petpartner.data.models.dto.AppointmentCardOperations
import com.galmezo.petpartner.utils.DateFormatter
import com.galmezo.petpartner.utils.SmartLinks
import com.galmezo.petpartner.utils.TimestampFormatter
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import com.squareup.picasso.Picasso

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * The listener is the only outlet for card actions. Apart from markAppointmentChecked setting
 * isChecked on the model, nothing in this adapter changes an appointment; state changes are
 * requested through the callbacks.
 */
class AppointmentsAdapter(private val appointmentsItemClickListener: AppointmentClickListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Callbacks the host implements. The parameters are nullable, but every call made from this
     * adapter passes a non-null appointment, because bind returns early on null and the listeners
     * capture the bound object.
     */
    interface AppointmentClickListener {
        /**
         * Receives the operation chosen by a card button or a dialog button. Only
         * OperationClickListener calls it, and it always passes AnalyticsScreen.APPOINTMENTS_TAB
         * as the screen.
         */
        fun onAppointmentOperation(appointment: Appointment?, operation: AppointmentCardOperations, analyticInfo: AnalyticsScreen)
        /**
         * Triggered by a tap on the business notes text, through NotesClickListener.
         */
        fun onNotesClicked(appointment: Appointment?)
        /**
         * Called from markAppointmentChecked after appointment.isChecked has been set to true, so
         * the object received already carries the checked value.
         */
        fun onAppointmentChecked(appointment: Appointment?)
        /**
         * In this adapter it is called only by the Delete button of the cancel dialog, and always
         * with ClientDismissed.
         */
        fun updateAppointmentState(appointment: Appointment?, state: Appointment.AppointmentState)
        /**
         * Reached from the cancel button when the booking counts as editable, in place of a
         * CancelAppointment operation.
         */
        fun onEditBooking(appointment: Appointment?, analyticInfo: AnalyticsScreen)
    }

    /**
     * Pattern: full weekday name, short month, day and year, then the quoted literal " at ", then
     * 12-hour time with an AM/PM marker. Used for suggested options, pickup dates and the
     * confirmed time of single-date appointments.
     */
    private val fullDateFormat: SimpleDateFormat
    /**
     * Date with no time. Used where date and time are shown as separate arguments, and for single
     * confirmed dates of duration or RX appointments.
     */
    private val dateFormat: SimpleDateFormat
    /**
     * Has the same pattern as dateFormat. The code passes it for anytime-date text and for start
     * and end dates of requested and confirmed ranges.
     */
    private val altDateFormat: SimpleDateFormat
    /**
     * Hour, minute and AM/PM only. Supplies the time half of split date and time text.
     */
    private val timeFormat: SimpleDateFormat
    /**
     * Replaced as a whole by setAppointments. Positions from RecyclerView index straight into it.
     */
    private var appointments: List<Appointment> = emptyList()
    /**
     * A scratch Calendar shared by all holders. bind sets it to now. The confirmed branch may then
     * move it to the confirmed date, and the pickup branch to the pickup cutoff. Later reads in
     * the same bind depend on which of these steps ran.
     */
    private val calendar: Calendar = Calendar.getInstance()

    init {
        // All four formats use Locale.US, so weekday and month names and AM/PM stay in US English
        // whatever the device locale is.
        fullDateFormat = SimpleDateFormat("EEEE, MMM d, yyyy' at 'h:mm a", Locale.US)
        dateFormat = SimpleDateFormat("EEEE, MMM d, yyyy", Locale.US)
        altDateFormat = SimpleDateFormat("EEEE, MMM d, yyyy", Locale.US)
        timeFormat = SimpleDateFormat("h:mm a", Locale.US)
    }

    /**
     * Asks the PackageManager for activities that match the intent with MATCH_DEFAULT_ONLY and
     * reports whether at least one exists. openPlaceInMaps uses it to skip startActivity when
     * nothing can handle the explicit Maps intent.
     */
    fun isIntentResolvable(intent: Intent, context: Context): Boolean {
        val pm = context.packageManager
        val flags = PackageManager.MATCH_DEFAULT_ONLY
        val activities = pm.queryIntentActivities(intent, flags)
        return !activities.isEmpty()
    }

    /**
     * One card per list entry. An empty list shows no cards.
     */
    override fun getItemCount(): Int {
        return appointments.size
    }

    /**
     * The id is the position, so it belongs to a slot in the list and not to an appointment. If
     * the list is reordered, a different appointment gets the same id.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Stores the caller's list reference as given. notifyDataSetChanged rebinds every visible card
     * with no per-item diff, so any change, however small, redraws the whole list.
     */
    fun setAppointments(newList: List<Appointment>) {
        appointments = newList

        notifyDataSetChanged()
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        try {
            // The cast holds because onCreateViewHolder only builds AppointmentViewHolder. Any
            // exception thrown while binding is sent to Crashlytics and swallowed, including a bad
            // index, a failed cast or an error inside bind. In that case the card keeps whatever
            // was set before the failing step.
            val appointment = appointments[position]
            (viewHolder as AppointmentViewHolder).bind(appointment)
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // There is a single view type, so viewType is ignored. attachToParent is false because
        // RecyclerView attaches the item view itself.
        val binding = AppointmentCardItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return AppointmentViewHolder(binding)
    }

    /**
     * Keeps one card binding for its lifetime. bind runs again each time the holder is recycled
     * for another appointment, so bind sets visibilities, texts and listeners per state rather
     * than relying on the defaults from init.
     */
    inner class AppointmentViewHolder(private val binding: AppointmentCardItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        init {

            // Set once per holder, not once per bind. Long-click must be enabled so the
            // hold-to-cancel handler set at the end of bind can fire on the card root.
            binding.root.isClickable = true
            binding.root.isLongClickable = true

            // These sections start hidden. Each state branch in bind turns on only the ones it
            // needs.
            binding.servicesLayout.visibility = View.GONE
            binding.markCompletedButton.visibility = View.GONE
            binding.holdToCancelButton.visibility = View.GONE
            binding.reconfirmationButtons.visibility = View.GONE
            binding.newIntervalButton.visibility = View.GONE
            binding.confirmPickupButton.visibility = View.GONE
            binding.readyPickupButton.visibility = View.GONE
        }

        /**
         * Logs a provider tap with the appointment params, then opens the place's address in the
         * Maps app. The explicit ComponentName points the intent at one activity, so if that
         * activity is missing, isIntentResolvable returns false and the tap does nothing beyond
         * the log. A null view, or a view without a context, also ends the call after the log.
         */
        private fun openPlaceInMaps(
            analyticsParams: Map<String, String>,
            place: Place,
            adapter: AppointmentsAdapter,
            view: View?
        ) {
            FirebaseAnalyticsHelper.logTrackedEventWithParams(
                AnalyticsAction.TAP,
                "provider", AnalyticsScreen.APPOINTMENTS_TAB, analyticsParams
            )
            // Non-empty parts are joined with bare commas and empty ones are skipped. For example,
            // address1 "A" with city "B" and no state or zip gives "A,B". Uri.encode then escapes
            // the commas and any spaces so the whole address fits in the q parameter.
            var address = place.address1
            if (!TextUtils.isEmpty(place.city)) {
                address = address + "," + place.city
            }
            if (!TextUtils.isEmpty(place.state)) {
                address = address + "," + place.state
            }
            if (!TextUtils.isEmpty(place.zipCode)) {
                address = address + "," + place.zipCode
            }
            val url = "http://maps.google.com/maps?q=${Uri.encode(address)}&z=13"
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            intent.setComponent(
                ComponentName(
                    "com.google.android.apps.maps", "com.google.android.maps.MapsActivity"
                )
            )
            if (view != null) {
                view.context?.let { context ->
                    if (adapter.isIntentResolvable(intent, context)) {
                        context.startActivity(intent)
                    }
                }
            }
        }

        //showing dialog for option 1, 2, and request alternate date
        private fun showAlternateTimeDialog(
            appointment: Appointment,
            holder: AppointmentViewHolder,
            title: String,
            message: String,
            option1: String?,
            option2: String?,
            context: Context,
            appointmentsAdapter: AppointmentsAdapter,
            view: View?
        ) {
            // Maps the three dialog buttons to three operations. Positive, labelled option1, sends
            // SelectOption1. Negative, labelled option2, sends SelectOption2. Neutral, labelled
            // request_new_time, sends RequestNewInterval. The params are built once here and
            // shared by all three handlers, and each handler logs its tap on ALTERNATE_TIMES_MODAL
            // before it forwards.
            val analyticsParams =
                FirebaseAnalyticsHelper.buildAppointmentParams(appointment)
            // The dialog uses the context of newIntervalButton, which is the button whose click
            // opens this dialog.
            val altTimeDialogBuilder = AlertDialog.Builder(
                holder.binding.newIntervalButton.context
            )
            altTimeDialogBuilder.setTitle(title)
            altTimeDialogBuilder.setMessage(message)
            altTimeDialogBuilder.setPositiveButton(
                option1
            ) { dialog: DialogInterface, which: Int ->
                FirebaseAnalyticsHelper.logTrackedEventWithParams(
                    AnalyticsAction.TAP,
                    "altTime",
                    AnalyticsScreen.ALTERNATE_TIMES_MODAL,
                    analyticsParams
                )
                // Builds a one-off OperationClickListener and calls it with a null view. Its
                // onClick never reads the view, so the dialog reaches the listener by the same
                // forwarding path as the card buttons.
                OperationClickListener(
                    appointment,
                    AppointmentCardOperations.SelectOption1
                ).onClick(null)
                dialog.dismiss()
            }
            altTimeDialogBuilder.setNegativeButton(
                option2
            ) { dialog: DialogInterface, which: Int ->
                FirebaseAnalyticsHelper.logTrackedEventWithParams(
                    AnalyticsAction.TAP,
                    "altTime",
                    AnalyticsScreen.ALTERNATE_TIMES_MODAL,
                    analyticsParams
                )
                // Same pattern as the first option, carrying SelectOption2.
                OperationClickListener(
                    appointment,
                    AppointmentCardOperations.SelectOption2
                ).onClick(null)
                dialog.dismiss()
            }
            altTimeDialogBuilder.setNeutralButton(
                context.getString(R.string.request_new_time)
            ) { dialog: DialogInterface, which: Int ->
                FirebaseAnalyticsHelper.logTrackedEventWithParams(
                    AnalyticsAction.TAP,
                    "requestNewTime",
                    AnalyticsScreen.ALTERNATE_TIMES_MODAL,
                    analyticsParams
                )
                // Asks the host for a new interval instead of choosing one of the offered dates.
                OperationClickListener(
                    appointment,
                    AppointmentCardOperations.RequestNewInterval
                ).onClick(null)
                dialog.dismiss()
            }
            val alert: Dialog = altTimeDialogBuilder.create()
            alert.show()
        }

        /**
         * Shows the delete confirmation behind the card's long press. RX-type appointments get the
         * cancel_request title, and all others get cancel_appointment. Delete logs
         * cancelAppointment and asks the listener to move the appointment to ClientDismissed.
         * Cancel only closes the dialog. The method returns true so the long press counts as
         * handled.
         */
        private fun showCancelRequestDialog(
            holder: AppointmentViewHolder,
            appointment: Appointment,
            context: Context,
            appointmentsAdapter: AppointmentsAdapter,
            view: View?
        ): Boolean {
            val cancelRequestDialogBuilder =
                AlertDialog.Builder(holder.binding.root.context)
            cancelRequestDialogBuilder.setTitle(
                if (appointment.isRXType(context))
                    context.getString(R.string.cancel_request)
                else
                    context.getString(R.string.cancel_appointment)
            )
            cancelRequestDialogBuilder.setMessage(context.getString(R.string.provider_will_not_respond_to_this_request_if_deleted))
            cancelRequestDialogBuilder.setPositiveButton(
                context.getString(R.string.delete)
            ) { dialog: DialogInterface, which: Int ->
                val analyticsParams =
                    FirebaseAnalyticsHelper.buildAppointmentParams(appointment)
                FirebaseAnalyticsHelper.logTrackedEventWithParams(
                    AnalyticsAction.TAP,
                    "cancelAppointment",
                    AnalyticsScreen.APPOINTMENTS_TAB,
                    analyticsParams
                )
                // The state change is only requested here. The card updates when the host later
                // passes a new list to setAppointments.
                appointmentsAdapter.appointmentsItemClickListener.updateAppointmentState(
                    appointment,
                    Appointment.AppointmentState.ClientDismissed
                )
                dialog.dismiss()
            }
            cancelRequestDialogBuilder.setNegativeButton(
                context.getString(R.string.cancel)
            ) { dialog: DialogInterface, which: Int -> dialog.dismiss() }
            val alert: Dialog = cancelRequestDialogBuilder.create()
            alert.show()
            return true
        }

        /**
         * Handles a tap on the business-notes checkbox. The box is disabled first, so a second tap
         * cannot send the callback twice. isChecked on the model is set before
         * onAppointmentChecked, so the listener sees the checked value, and a later bind of the
         * same object shows the box checked and disabled.
         */
        private fun markAppointmentChecked(
            holder: AppointmentViewHolder,
            appointment: Appointment,
            appointmentsAdapter: AppointmentsAdapter,
            confirmedDate: Date?,
            place: Place?,
            analyticsParams: Map<String, String>,
            view: View?
        ) {
            // This plain apptReminderCheck event is logged on every tap. The version with params
            // below is an extra event, so a tap after a past confirmed date with a known place
            // logs twice, and any other tap logs once.
            FirebaseAnalyticsHelper.logTrackedEvent(
                AnalyticsAction.TAP,
                "apptReminderCheck",
                AnalyticsScreen.APPOINTMENTS_TAB
            )
            holder.binding.bizNotesCheckBox.isEnabled = false
            appointment.isChecked = true
            appointmentsAdapter.appointmentsItemClickListener.onAppointmentChecked(appointment)
            //only logging with params once the confirmed date has passed
            if (confirmedDate != null && confirmedDate.before(Date()) && place != null) {
                FirebaseAnalyticsHelper.logTrackedEventWithParams(
                    AnalyticsAction.TAP,
                    "apptReminderCheck",
                    AnalyticsScreen.APPOINTMENTS_TAB,
                    analyticsParams
                )
            }
        }

        /**
         * Runs when the booking is editable. It logs editBooking with the appointment params and
         * then hands the appointment to onEditBooking, instead of sending CancelAppointment.
         */
        private fun editBooking(
            appointment: Appointment,
            adapter: AppointmentsAdapter,
            view: View?
        ) {
            val analyticsParams = FirebaseAnalyticsHelper
                .buildAppointmentParams(appointment)
            FirebaseAnalyticsHelper.logTrackedEventWithParams(
                AnalyticsAction.TAP,
                "editBooking",
                AnalyticsScreen.APPOINTMENTS_TAB,
                analyticsParams
            )
            adapter.appointmentsItemClickListener.onEditBooking(
                appointment,
                AnalyticsScreen.APPOINTMENTS_TAB
            )
        }

        /**
         * Rebuilds the whole card from one appointment. It fills the shared parts first: call
         * button, place name, pet, user and business notes, and place image. Then a when on
         * appointmentState sets the banner colour, title, details and buttons. The long-press
         * handler comes last because it depends on the hold-to-cancel visibility the state branch
         * chose. A null appointment is reported to Crashlytics and returns before any view is
         * touched.
         */
        fun bind(appointment: Appointment?) {
            if (appointment == null) {
                FirebaseCrashlytics.getInstance()
                    .recordException(Exception("Unable to bind appointment recycler view appointment"))
                return
            }
            // The adapter reference is passed into the helper methods and used to reach the shared
            // formats and calendar.
            val appointmentsAdapter = this@AppointmentsAdapter
            val context = binding.root.context
            val place = appointment.place

            // The parsed dates are read once and only steer the branches: a null value selects the
            // fallback path in each of them. The text shown on the card is mostly reformatted from
            // the raw *DateTimeOffset strings, not from these Date objects.
            val confirmedDate = appointment.getConfirmedDate()

            val suggestedDate1 = appointment.getBusinessSuggestedDate1()
            val suggestedDate2 = appointment.getBusinessSuggestedDate2()

            val pickupDate = appointment.getPickupDate()

            val requestedDate = appointment.getRequestedDate()
            val latestRequestedDate = appointment.getLatestRequestDate()

            // Built once per bind. The maps, checkbox and other closures below capture it.
            val analyticsParams = FirebaseAnalyticsHelper
                .buildAppointmentParams(appointment)

            // Set even when there is no place, so the Call operation always reaches the listener.
            binding.callImage.setOnClickListener(
                OperationClickListener(
                    appointment,
                    AppointmentCardOperations.Call
                )
            )

            if (place != null) {
                // The underline marks the name as tappable. The click opens the address in Maps
                // through openPlaceInMaps.
                binding.placeNameText.text = place.name
                binding.placeNameText.paintFlags =
                    binding.placeNameText.paintFlags or Paint.UNDERLINE_TEXT_FLAG

                binding.placeNameText.setOnClickListener {
                    openPlaceInMaps(
                        analyticsParams,
                        place,
                        appointmentsAdapter,
                        it
                    )
                }

                // The accessibility description includes the place name, and the word provider
                // stands in when the name is empty. A null name is passed on as null, because
                // ifEmpty only runs on a non-null string.
                binding.callImage.contentDescription = binding.callImage.context.getString(
                    R.string.call_content_description,
                    place.name?.ifEmpty { "provider" }
                )
            } else {
                // Clearing the listener stops a recycled holder from keeping the maps handler of
                // an earlier appointment's place.
                binding.placeNameText.setText(R.string.unknown_name)
                binding.placeNameText.setOnClickListener(null)
            }

            val animal = appointment.animal
            if (animal != null) {
                binding.petName.text = animal.fullName()

                val imageLinks = animal.image
                // Both paths load into petImage through Picasso. A missing or empty thumbnail URL
                // falls back to the camera placeholder drawable.
                var url = imageLinks?.thumbnailURL
                if (url != null && !url.isEmpty()) {
                    val imageLoader = Picasso.get()
                    imageLoader.load(url)
                        .into(binding.petImage)
                } else {
                    val imageLoader = Picasso.get()
                    imageLoader.load(R.drawable.ic_placeholder_camera).into(binding.petImage)
                }
            } else {
                // With no animal only the name is replaced. petImage is not changed on this path.
                binding.petName.setText(R.string.missing_name)
            }
            if (!TextUtils.isEmpty(appointment.appointmentType)) {
                binding.typeText.visibility = View.VISIBLE
                binding.typeText.text = appointment.appointmentType
            } else {
                binding.typeText.visibility = View.GONE
            }

            // The notes are shown after a bold label with no separator. For a label of 12
            // characters the bold span covers indexes 0 to 12, and indexOf returns 0 because
            // displayText begins with the label. The length check repeats the isEmpty test, so the
            // else path is not reached.
            if (!TextUtils.isEmpty(appointment.userNotes)) {
                binding.userNotesText.visibility = View.VISIBLE
                if (appointment.userNotes.length > 0) {
                    val yourNotes = context.getString(R.string.your_notes)
                    val displayText = yourNotes + appointment.userNotes
                    val userNotesDisplayText = SpannableStringBuilder(
                        displayText
                    )
                    userNotesDisplayText.setSpan(
                        StyleSpan(Typeface.BOLD),
                        displayText.indexOf(yourNotes),
                        displayText.indexOf(yourNotes) + yourNotes.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    binding.userNotesText.setText(
                        userNotesDisplayText,
                        TextView.BufferType.SPANNABLE
                    )
                } else {
                    binding.userNotesText.text = ""
                }
            } else {
                binding.userNotesText.visibility = View.GONE
            }

            // The text and checkbox are set first, and the checks below then adjust which of
            // title, text and checkbox remain visible.
            binding.bizNotesText.text = appointment.businessNotes
            binding.bizNotesCheckBox.visibility = View.VISIBLE
            if (!TextUtils.isEmpty(appointment.businessNotes)) {
                //only show checkbox if it contains non refill services
                if (appointment.containsANonRefillProviderService()) {
                    binding.bizNotesCheckBox.visibility = View.VISIBLE
                    binding.bizNotesTitle.visibility = View.VISIBLE
                    binding.bizNotesText.visibility = View.VISIBLE
                } else {
                    // Refill-only appointments show the note inline under a bold label and with no
                    // checkbox. "Provider: " is 10 characters long, which is where the hard-coded
                    // 10 comes from, so the span covers indexes 0 to 10.
                    binding.bizNotesCheckBox.visibility = View.GONE
                    binding.bizNotesTitle.visibility = View.GONE
                    binding.bizNotesText.visibility = View.VISIBLE
                    val displayText = "Provider: " + appointment.businessNotes
                    val bizNotesDisplayText = SpannableStringBuilder(
                        displayText
                    )
                    bizNotesDisplayText.setSpan(
                        StyleSpan(Typeface.BOLD),
                        displayText.indexOf("Provider: "),
                        displayText.indexOf("Provider: ") + 10,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    binding.bizNotesText.setText(
                        bizNotesDisplayText,
                        TextView.BufferType.SPANNABLE
                    )
                }
                // Tapping the notes text forwards to onNotesClicked, whichever layout was chosen
                // above.
                binding.bizNotesText.setOnClickListener(NotesClickListener(appointment))
                // isChecked is a nullable Boolean. Both null and false take the unchecked path,
                // which re-enables the box and attaches the tap handler.
                val isChecked = appointment.isChecked

                //if already been checked then disable the checkbox
                if (isChecked != null && isChecked) {
                    binding.bizNotesCheckBox.isEnabled = false
                    binding.bizNotesCheckBox.isChecked = isChecked
                } else {
                    binding.bizNotesCheckBox.isEnabled = true
                    binding.bizNotesCheckBox.isChecked = false

                    // The handler captures this holder, the appointment, the confirmed date, the
                    // place and the params from this bind, so a tap reports the appointment that
                    // is bound at the time of the tap.
                    binding.bizNotesCheckBox.setOnClickListener { view: View? ->
                        markAppointmentChecked(
                            this,
                            appointment,
                            appointmentsAdapter,
                            confirmedDate,
                            place,
                            analyticsParams,
                            view
                        )
                    }
                }
            } else {
                // No business notes means the whole notes block is hidden, checkbox included.
                binding.bizNotesTitle.visibility = View.GONE
                binding.bizNotesText.visibility = View.GONE
                binding.bizNotesCheckBox.visibility = View.GONE
            }

            if (place != null) {
                val imageLinks = place.image
                val url = imageLinks?.thumbnailURL
                if (url != null && url.length > 0) {
                    val imageLoader = Picasso.get()
                    imageLoader.load(url)
                        .into(binding.placeImage)
                } else {
                    // A pending Picasso load for placeImage, possibly started for an earlier
                    // appointment, is cancelled first so it cannot replace the placeholder set
                    // next.
                    Picasso.get().cancelRequest(binding.placeImage)
                    binding.placeImage.setImageDrawable(
                        ContextCompat.getDrawable(
                            binding.placeImage.context,
                            R.drawable.ic_icon_search_vets
                        )
                    )
                }
            } else {
                Picasso.get().cancelRequest(binding.placeImage)
                binding.placeImage.setImageDrawable(
                    ContextCompat.getDrawable(
                        binding.placeImage.context,
                        R.drawable.ic_icon_search_vets
                    )
                )
            }

            // Resets the shared calendar so values left by an earlier bind cannot leak in. now is
            // captured here and reused by every time comparison in this bind.
            appointmentsAdapter.calendar.time = Date()
            val now = appointmentsAdapter.calendar.time

            // Time zone label appended to several details texts. With no place it stays empty, and
            // those texts then end with a bare space.
            var zoneOffsetString = ""
            if (place != null) {
                zoneOffsetString =
                    TimestampFormatter.getTimeZoneLabel(place.utcOffset, place.state)
            }

            // Hidden by default. Only the confirmed branch can show it again.
            binding.editBookingBanner.visibility = View.GONE

            when (appointment.appointmentState) {
                // Confirmed or re-confirmed. Hold-to-cancel, mark-completed and the reconfirmation
                // buttons depend on where now falls relative to the confirmed date. The blocks
                // below run in order and later ones override earlier ones, so moving them changes
                // which buttons appear.
                ClientReConfirmed, BusinessConfirmed -> {
                    binding.topBanner.setBackgroundResource(R.color.positive)

                    binding.servicesLayout.visibility = View.VISIBLE
                    binding.confirmPickupButton.visibility = View.GONE
                    binding.readyPickupButton.visibility = View.GONE

                    // With a confirmed date the calendar moves to it. Without one it still holds
                    // now from the reset above, so the one-hour cutoff becomes now plus one hour.
                    if (confirmedDate != null) {
                        appointmentsAdapter.calendar.time = confirmedDate
                    }

                    // Worked example: a confirmation at 2:00 PM gives a cutoff of 3:00 PM. At 3:01
                    // PM the first case below applies and only mark-completed shows, while at 2:30
                    // PM one of the other two cases applies.
                    val oneHourAfterConfirmedCal =
                        Calendar.getInstance()
                    val confirmedDateFinal =
                        if (appointmentsAdapter.calendar.time == null) {
                            Date()
                        } else {
                            appointmentsAdapter.calendar.time
                        }
                    oneHourAfterConfirmedCal.time = confirmedDateFinal
                    oneHourAfterConfirmedCal.add(Calendar.HOUR, 1)

                    //make the hold to cancel button disappear if an hour after the confirmed date
                    val oneHourAfterConfirmedPresent =
                        (now?.after(oneHourAfterConfirmedCal.time) ?: false)


                    //mark completed and hold to cancel button set up for three scenarios below
                    if (oneHourAfterConfirmedPresent) {
                        binding.markCompletedButton.visibility = View.VISIBLE
                        binding.holdToCancelButton.visibility = View.GONE
                        binding.reconfirmationButtons.visibility = View.GONE
                    } else if (appointment.appointmentState == BusinessConfirmed) {
                        // BusinessConfirmed within the hour shows hold-to-cancel and both
                        // reconfirmation actions. The reconfirmation block further down still
                        // resets reconfirmationButtons to hidden unless its window applies.
                        binding.markCompletedButton.visibility = View.GONE
                        binding.holdToCancelButton.visibility = View.VISIBLE
                        binding.iCanMakeItButton.visibility = View.VISIBLE
                        binding.cancelButton.visibility = View.VISIBLE
                    } else {
                        // ClientReConfirmed within the hour shows no reconfirmation actions.
                        // Hold-to-cancel shows only for prescription refills or duration
                        // appointments.
                        binding.reconfirmationButtons.visibility = View.GONE
                        binding.iCanMakeItButton.visibility = View.GONE
                        binding.cancelButton.visibility = View.GONE
                        binding.markCompletedButton.visibility = View.GONE
                        binding.holdToCancelButton.visibility =
                            if (!appointment.isPrescriptionRefill() && !appointment.requiresDuration) View.GONE else View.VISIBLE
                    }

                    binding.newIntervalButton.visibility = View.GONE

                    //setup details for the confirmed state
                    if (confirmedDate != null) {
                        // Duration appointments with a latest offset show both ends in
                        // altDateFormat, joined by " - ". Without a latest offset they show only
                        // the start in dateFormat. A null reformat becomes an empty string, so an
                        // end that cannot be formatted leaves the text ending in " - ".
                        if (appointment.requiresDuration) {//Date range appointment
                            val startEndDateString: String

                            if (!appointment.confirmedLatestDateTimeOffset.isNullOrEmpty()) {
                                val confirmedStartDateOnlyString = DateFormatter.reformatTimestamp(
                                    appointment.confirmedDateTimeOffset,
                                    appointmentsAdapter.altDateFormat
                                ) ?: ""
                                val confirmedEndDateOnlyString = DateFormatter.reformatTimestamp(
                                    appointment.confirmedLatestDateTimeOffset,
                                    appointmentsAdapter.altDateFormat
                                )
                                startEndDateString = "%s - %s".format(confirmedStartDateOnlyString, confirmedEndDateOnlyString ?: "")
                            } else {
                                startEndDateString = DateFormatter.reformatTimestamp(
                                    appointment.confirmedDateTimeOffset,
                                    appointmentsAdapter.dateFormat
                                ) ?: ""
                            }

                            // For RX duration appointments hold-to-cancel is turned on even past
                            // the one-hour cutoff. The single-date RX case below does this only
                            // before the cutoff.
                            if (appointment.isRXType(context)) {
                                binding.titleText.text = binding.titleText.context.getString(R.string.service_completed)
                                binding.detailsText.text = startEndDateString

                                if (appointment.shouldHideMarkAsCompleteButton(confirmedDate)) {
                                    binding.markCompletedButton.visibility = View.GONE
                                }
                                binding.holdToCancelButton.visibility = View.VISIBLE
                                binding.holdToCancelLabel.text = context.getString(R.string.hold_to_cancel_request)
                            } else {
                                binding.titleText.text = binding.titleText.context.getString(
                                    if (appointment.appointmentState === ClientReConfirmed)
                                        R.string.appointment_confirmed
                                    else
                                        R.string.appointment_scheduled
                                )
                                binding.detailsText.text = startEndDateString
                                binding.detailsText.visibility = View.VISIBLE
                            }
                        } else {
                            // Single-date RX appointments show only the date, followed by the zone
                            // label.
                            if (appointment.isRXType(context)) {
                                binding.titleText.text = binding.titleText.context.getString(R.string.service_completed)
                                val goodToGoReady = (DateFormatter.reformatTimestamp(
                                    appointment.confirmedDateTimeOffset, appointmentsAdapter.dateFormat
                                ) ?: "") + " " + zoneOffsetString
                                binding.detailsText.text =
                                    goodToGoReady
                                if (appointment.shouldHideMarkAsCompleteButton(confirmedDate)) {
                                    binding.markCompletedButton.visibility = View.GONE
                                }
                                if (!oneHourAfterConfirmedPresent) {
                                    binding.holdToCancelButton.visibility = View.VISIBLE
                                }
                                binding.holdToCancelLabel.text = context.getString(R.string.hold_to_cancel_request)
                            } else {
                                // Other single-date appointments show the full date and time from
                                // the place-specific offset, followed by the zone label.
                                binding.titleText.text = binding.titleText.context.getString(
                                    if (appointment.appointmentState === ClientReConfirmed)
                                        R.string.appointment_confirmed
                                    else
                                        R.string.appointment_scheduled
                                )
                                binding.detailsText.text =
                                    appointment.getPlaceConfirmedDateTimeOffset(appointmentsAdapter.fullDateFormat) + " " + zoneOffsetString
                            }
                        }
                    }


                    binding.statusImage.setImageDrawable(
                        ContextCompat.getDrawable(
                            binding.statusImage.context,
                            R.drawable.ic_appt_status_confirmed
                        )
                    )

                    //setup clicklistener for mark completed button
                    binding.markCompletedButton.setOnClickListener(
                        OperationClickListener(
                            appointment,
                            AppointmentCardOperations.MarkCompleted
                        )
                    )

                    // Days from now to the confirmed date, used for the reconfirmation window
                    // below.
                    val daysUntilConfirmedDate =
                        appointment.daysUntilConfirmedDate(now)
                    // The buttons are hidden first and shown only if every condition holds. now
                    // must not be past the calendar time, which is the confirmed date, or now
                    // itself when there is none. Between 0 and 3 days must remain. The appointment
                    // must be neither a prescription refill nor a duration appointment. Showing
                    // them hides hold-to-cancel, overriding the earlier blocks. For example, 2
                    // days out shows them and 4 days out does not.
                    binding.reconfirmationButtons.visibility = View.GONE
                    //once the appointment time has passed the reconfirmation buttons stay hidden
                    if (!(now != null && now.after(appointmentsAdapter.calendar.time)) &&
                        daysUntilConfirmedDate >= 0 && daysUntilConfirmedDate <= 3 && !appointment.isPrescriptionRefill() && !appointment.requiresDuration
                    ) { //3 days before apt, still show buttons
                        binding.reconfirmationButtons.visibility = View.VISIBLE
                        binding.holdToCancelButton.visibility = View.GONE
                    }

                    // Runs after the window check, so a confirmed date on the same day as now
                    // hides the buttons even inside the window, according to
                    // TimestampFormatter.isSameDate.
                    if (TimestampFormatter.isSameDate(confirmedDate, now)) {
                        binding.reconfirmationButtons.visibility = View.GONE
                    }

                    //setup clicklistener for reconfirm button if visible to the user
                    if (binding.iCanMakeItButton.visibility == View.VISIBLE) {
                        // Reconfirm sends the ReConfirm operation.
                        binding.iCanMakeItButton.setOnClickListener(
                            OperationClickListener(
                                appointment,
                                AppointmentCardOperations.ReConfirm
                            )
                        )
                    }

                    // Decides whether the cancel button edits the booking rather than cancelling
                    // it. The SmartLinks check receives the appointment and the provider ids from
                    // PrinoTecActivity.getEditCancelProviderIds. The label is switched whether or
                    // not the button is visible.
                    val canEditBooking = SmartLinks.isVetstoriaBookable(
                        appointment,
                        PrinoTecActivity.getEditCancelProviderIds(),
                    )
                    if (canEditBooking) {
                        binding.cancelButton.text = context.getString(R.string.cancel_or_reschedule)
                    } else {
                        binding.cancelButton.text = context.getString(R.string.cancel)
                    }

                    //setup clicklistener for cancel button if visible to the user
                    if (binding.cancelButton.visibility == View.VISIBLE) {
                        // Editable bookings go to editBooking, which logs and calls onEditBooking.
                        // All others send CancelAppointment.
                        if (canEditBooking) {
                            binding.cancelButton.setOnClickListener { view: View? ->
                                editBooking(
                                    appointment,
                                    appointmentsAdapter,
                                    view
                                )
                            }
                        } else {
                            binding.cancelButton.setOnClickListener(
                                OperationClickListener(
                                    appointment,
                                    AppointmentCardOperations.CancelAppointment
                                )
                            )
                        }
                    }

                    // Shown only when the booking is editable and SharedPreferencesUtil reports
                    // that the banner should still be shown for this appointment.
                    val shouldEditBookingBannerBeShown =
                        SharedPreferencesUtil.shouldEditBookingBannerBeShown(
                            binding.root.context,
                            appointment
                        )

                    if (canEditBooking && shouldEditBookingBannerBeShown) {
                        binding.editBookingBanner.visibility = View.VISIBLE
                    } else {
                        binding.editBookingBanner.visibility = View.GONE
                    }
                }
                // The business offered two alternative times. The card shows a title with empty
                // details, and newIntervalButton opens a dialog that offers both options plus a
                // new-time request.
                BusinessSuggestedDates -> {
                    val chooseTimeString = context.getString(R.string.choose_alternate_time)
                    val detailsString = ""
                    binding.titleText.text = chooseTimeString
                    binding.detailsText.text = detailsString

                    // Each option is formatted with fullDateFormat from its raw offset only when
                    // the matching parsed date exists. Otherwise the button label is the
                    // please_refresh string. The values are computed once per bind and captured by
                    // the dialog handler below.
                    val option1 =
                        if (suggestedDate1 != null) DateFormatter.reformatTimestamp(
                            appointment.businessSuggestedDateTimeOffset1,
                            appointmentsAdapter.fullDateFormat
                        ) else context.getString(R.string.please_refresh)
                    val option2 =
                        if (suggestedDate2 != null) DateFormatter.reformatTimestamp(
                            appointment.businessSuggestedDateTimeOffset2,
                            appointmentsAdapter.fullDateFormat
                        ) else context.getString(R.string.please_refresh)


                    binding.topBanner.setBackgroundResource(R.color.loyalty_red)

                    binding.servicesLayout.visibility = View.VISIBLE
                    binding.markCompletedButton.visibility = View.GONE
                    binding.confirmPickupButton.visibility = View.GONE
                    binding.readyPickupButton.visibility = View.GONE

                    // The dialog gets the title and the empty details string as its message, so it
                    // shows only the title and the three buttons.
                    binding.newIntervalButton.setOnClickListener { view: View? ->
                        showAlternateTimeDialog(
                            appointment,
                            this,
                            chooseTimeString,
                            detailsString,
                            option1,
                            option2,
                            context,
                            appointmentsAdapter,
                            view
                        )
                    }

                    binding.newIntervalButton.visibility = View.VISIBLE
                    // Hold-to-cancel is visible here, so the card's long press offers cancellation
                    // while the choice is pending.
                    binding.holdToCancelButton.visibility = View.VISIBLE
                    binding.reconfirmationButtons.visibility = View.GONE

                    binding.statusImage.setImageDrawable(
                        ContextCompat.getDrawable(
                            binding.statusImage.context,
                            R.drawable.ic_appt_status_reschedule
                        )
                    )
                }
                // Pending approval of the option the client picked. Date and time come from
                // whichever suggested offset matches clientSelectedOption, and both stay empty if
                // neither option matches. parseAsHtml renders any HTML markup in the resource
                // text.
                ClientSelectedSuggestedDate -> {
                    binding.titleText.text = context.getString(R.string.pending_approval)

                    var dateOnly = ""
                    var timeOnly = ""
                    if (appointment.clientSelectedOption === ClientSelectedOption.Option1) {
                        dateOnly = DateFormatter.reformatTimestamp(
                            appointment.businessSuggestedDateTimeOffset1,
                            appointmentsAdapter.dateFormat
                        ) ?: ""
                        timeOnly = DateFormatter.reformatTimestamp(
                            appointment.businessSuggestedDateTimeOffset1,
                            appointmentsAdapter.timeFormat
                        ) ?: ""
                    } else if (appointment.clientSelectedOption === ClientSelectedOption.Option2) {
                        dateOnly = DateFormatter.reformatTimestamp(
                            appointment.businessSuggestedDateTimeOffset2,
                            appointmentsAdapter.dateFormat
                        ) ?: ""
                        timeOnly = DateFormatter.reformatTimestamp(
                            appointment.businessSuggestedDateTimeOffset2,
                            appointmentsAdapter.timeFormat
                        ) ?: ""
                    }

                    val formatArg = binding.titleText.context.getString(
                        R.string.at_we_will_notify_you_once_your_provider_responds,
                        dateOnly,
                        timeOnly
                    )

                    binding.detailsText.text = formatArg.parseAsHtml()
                    binding.statusImage.setImageDrawable(
                        ContextCompat.getDrawable(
                            binding.titleText.context,
                            R.drawable.ic_appt_status_pending
                        )
                    )
                    binding.topBanner.setBackgroundResource(R.color.purple)

                    binding.servicesLayout.visibility = View.VISIBLE
                    binding.holdToCancelButton.visibility = View.VISIBLE
                    binding.reconfirmationButtons.visibility = View.GONE
                }
                // Pickup states. The two pickup buttons are tied to ReadyForPickup with a known
                // pickup date, and hold-to-cancel is tied to the two client pickup states.
                ClientConfirmedPickUp, ClientReadPickUp, ReadyForPickup -> {
                    binding.topBanner.setBackgroundResource(R.color.positive)

                    // Uses the pet's first name, or the your_pet_label string when there is no
                    // animal.
                    binding.titleText.text = String.format(
                        context.getString(R.string.s_is_ready_for_pickup),
                        if (animal != null) animal.firstName else context.getString(R.string.your_pet_label)
                    )
                    binding.servicesLayout.visibility = View.VISIBLE
                    //if animal is ready for pickup, only show buttons up to the day of the pickup date
                    if (pickupDate != null && appointment.appointmentState === ReadyForPickup) {
                        // The cutoff is midnight at the start of the day after pickup. For
                        // example, a pickup on Tuesday at 3:15 PM moves the calendar to Wednesday
                        // 00:00:00. Both buttons show while now is before that instant or equal to
                        // it, which covers the rest of the pickup day.
                        appointmentsAdapter.calendar.time = pickupDate
                        appointmentsAdapter.calendar.add(Calendar.DAY_OF_YEAR, 1)//add one day
                        appointmentsAdapter.calendar[Calendar.HOUR_OF_DAY] = 0

                        appointmentsAdapter.calendar[Calendar.MINUTE] = 0
                        appointmentsAdapter.calendar[Calendar.SECOND] = 0

                        //after a day of the pickup date then leave both buttons invisible
                        if (now != null && now.before(appointmentsAdapter.calendar.time) || now != null && now.compareTo(
                                appointmentsAdapter.calendar.time
                            ) == 0
                        ) {
                            binding.confirmPickupButton.visibility = View.VISIBLE
                            binding.readyPickupButton.visibility = View.VISIBLE

                            //setup clicklistener for confirm pickup
                            binding.confirmPickupButton.setOnClickListener(
                                OperationClickListener(
                                    appointment,
                                    AppointmentCardOperations.ConfirmPickup
                                )
                            )
                            binding.readyPickupButton.setOnClickListener(
                                OperationClickListener(
                                    appointment,
                                    AppointmentCardOperations.ReadPickup
                                )
                            )
                        } else {
                            binding.confirmPickupButton.visibility = View.GONE
                            binding.readyPickupButton.visibility = View.GONE
                        }
                    } else {
                        // Other pickup states, or a missing pickup date, never show the pickup
                        // buttons.
                        binding.confirmPickupButton.visibility = View.GONE
                        binding.readyPickupButton.visibility = View.GONE
                    }

                    binding.markCompletedButton.visibility = View.GONE
                    // The listener is attached even though the button was just hidden, so it is
                    // ready if the button is shown.
                    binding.markCompletedButton.setOnClickListener(
                        OperationClickListener(
                            appointment,
                            AppointmentCardOperations.MarkCompleted
                        )
                    )

                    binding.newIntervalButton.visibility = View.GONE
                    binding.reconfirmationButtons.visibility = View.GONE
                    // In the two client pickup states hold-to-cancel lasts two hours past the
                    // confirmed date. For example, a 10:00 AM confirmation hides it after 12:00
                    // PM. Without a confirmed date, a fresh Date() is used. It is never earlier
                    // than now, so the button stays visible.
                    if (appointment.appointmentState === ClientReadPickUp || appointment.appointmentState === ClientConfirmedPickUp) {
                        val twoHoursAfterConfirmedCal =
                            Calendar.getInstance()
                        val confirmedDateOrNow =
                            if (confirmedDate == null) Date() else confirmedDate
                        twoHoursAfterConfirmedCal.time = confirmedDateOrNow
                        twoHoursAfterConfirmedCal.add(Calendar.HOUR, 2)
                        val twoHoursAfterConfirmedPresent =
                            (now != null && now.after(twoHoursAfterConfirmedCal.time))
                        binding.holdToCancelButton.visibility =
                            if (twoHoursAfterConfirmedPresent) View.GONE else View.VISIBLE
                    } else {
                        binding.holdToCancelButton.visibility = View.GONE
                    }

                    // A known pickup date is shown in fullDateFormat from the raw offset.
                    // Otherwise the generic ready_for_pickup text is shown.
                    if (pickupDate != null) {
                        binding.detailsText.text = DateFormatter.reformatTimestamp(
                            appointment.pickupDateTimeOffset,
                            appointmentsAdapter.fullDateFormat
                        )
                    } else {
                        binding.detailsText.text = context.getString(R.string.ready_for_pickup)
                    }

                    binding.statusImage.setImageDrawable(
                        ContextCompat.getDrawable(
                            binding.statusImage.context,
                            R.drawable.ic_appt_status_confirmed
                        )
                    )
                }
                // Deleted by either side. Only the banner, title and details change, and the
                // details point the user to the providers tab.
                ClientDismissed, BusinessDismissed -> {
                    binding.topBanner.setBackgroundResource(R.color.loyalty_red)

                    binding.titleText.text = context.getString(R.string.appointment_deleted)
                    binding.detailsText.text = context.getString(R.string.use_the_providers_tab_to_request_a_new_appointment)

                    binding.servicesLayout.visibility = View.GONE
                }
                // A client request waiting for the provider. The details text has three layouts.
                // Single-date appointments show date and start time, plus a latest start time when
                // a range was requested. Duration appointments show one date when there is no
                // latest date. Otherwise they show a start-through-end range.
                ClientSelectedNewInterval, ClientRequestedDate -> {
                    binding.topBanner.setBackgroundResource(R.color.purple)

                    binding.servicesLayout.visibility = View.VISIBLE

                    binding.markCompletedButton.visibility = View.GONE
                    binding.confirmPickupButton.visibility = View.GONE
                    binding.readyPickupButton.visibility = View.GONE
                    binding.holdToCancelButton.visibility = View.VISIBLE
                    binding.newIntervalButton.visibility = View.GONE
                    binding.reconfirmationButtons.visibility = View.GONE

                    binding.statusImage.setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.ic_appt_status_pending
                        )
                    )

                    binding.titleText.text = context.getString(R.string.pending_approval_title)
                    if (requestedDate != null) {
                        if (!appointment.requiresDuration) {//single date appointment
                            val requestDateOnly = DateFormatter.reformatTimestamp(
                                appointment.requestedDateTimeOffset,
                                appointmentsAdapter.dateFormat
                            ) ?: ""
                            val requestTimeOnly = DateFormatter.reformatTimestamp(
                                appointment.requestedDateTimeOffset,
                                appointmentsAdapter.timeFormat
                            ) ?: ""
                            if (latestRequestedDate != null) {//request date range
                                val latestRequestTimeOnly = DateFormatter.reformatTimestamp(
                                    appointment.latestRequestDateTimeOffset,
                                    appointmentsAdapter.timeFormat
                                ) ?: ""

                                // The range version passes date, earliest time, latest time and
                                // zone label to one format string.
                                val formatArg =
                                    context.getString(
                                        R.string.starting_between_we_will_notify_you_once_your_provider_responds,
                                        requestDateOnly,
                                        requestTimeOnly,
                                        latestRequestTimeOnly,
                                        zoneOffsetString
                                    )
                                binding.detailsText.text = formatArg
                            } else {//no request date range, just start
                                val formatArg = context.getString(
                                    R.string.we_will_notify_you_once_your_provider_responds,
                                    requestDateOnly
                                )
                                binding.detailsText.text = formatArg.parseAsHtml()
                            }
                        } else if (latestRequestedDate == null) {//anytime date request
                            val justADate = DateFormatter.reformatTimestamp(
                                appointment.requestedDateTimeOffset,
                                appointmentsAdapter.altDateFormat
                            ) ?: ""

                            // Duration appointments with only a start date show it in
                            // altDateFormat.
                            val formatArg =
                                context.getString(
                                    R.string.appt_card_we_will_notify_you_once_your_provider_responds,
                                    "%s".format(justADate)
                                )
                            binding.detailsText.text = formatArg.parseAsHtml()
                        } else {//date range
                            val startDateOnlyString = DateFormatter.reformatTimestamp(
                                appointment.requestedDateTimeOffset,
                                appointmentsAdapter.altDateFormat
                            ) ?: ""
                            val latestStartDateOnlyString = DateFormatter.reformatTimestamp(
                                appointment.latestRequestDateTimeOffset,
                                appointmentsAdapter.altDateFormat
                            ) ?: ""

                            // The range text is built first from s_through_s_s with the zone label
                            // and then placed inside the outer message.
                            val formatArg =
                                context.getString(
                                    R.string.s_through_s_s,
                                    startDateOnlyString,
                                    latestStartDateOnlyString,
                                    zoneOffsetString
                                )

                            binding.detailsText.text = context.getString(
                                R.string.appt_card2_we_will_notify_you_once_your_provider_responds,
                                formatArg
                            ).parseAsHtml()
                        }

                    } else {//appointment has no requested date
                        binding.detailsText.text = context.getString(R.string.we_will_notify_you_once_your_provider_responds_default)
                    }
                    // RX-type requests relabel hold-to-cancel. The long press still opens the same
                    // dialog.
                    if (appointment.isRXType(context)) {
                        binding.holdToCancelLabel.text = context.getString(R.string.hold_to_cancel_request)
                    }
                }
                else -> {
                    // Every other state uses the same pending layout as the branch above, with the
                    // pending_approval title and the requires_duration_* strings. Here the
                    // duration range is joined as "start - end" with no zone label.
                    binding.topBanner.setBackgroundResource(R.color.purple)

                    binding.servicesLayout.visibility = View.VISIBLE

                    binding.markCompletedButton.visibility = View.GONE
                    binding.confirmPickupButton.visibility = View.GONE
                    binding.readyPickupButton.visibility = View.GONE

                    binding.holdToCancelButton.visibility = View.VISIBLE
                    binding.newIntervalButton.visibility = View.GONE
                    binding.reconfirmationButtons.visibility = View.GONE

                    binding.statusImage.setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.ic_appt_status_pending
                        )
                    )

                    binding.titleText.text = context.getString(R.string.pending_approval)
                    if (requestedDate != null) {
                        if (!appointment.requiresDuration) {//single date appointment
                            val dateOnly = DateFormatter.reformatTimestamp(
                                appointment.requestedDateTimeOffset,
                                appointmentsAdapter.dateFormat
                            ) ?: ""
                            val timeOnly = DateFormatter.reformatTimestamp(
                                appointment.requestedDateTimeOffset,
                                appointmentsAdapter.timeFormat
                            ) ?: ""

                            if (latestRequestedDate != null) {//request date range

                                // Unlike the other reformat calls, this result keeps its null, and
                                // the null is replaced by an empty string when it is passed to the
                                // format.
                                val latestTimeOnly = DateFormatter.reformatTimestamp(
                                    appointment.latestRequestDateTimeOffset,
                                    appointmentsAdapter.timeFormat
                                )
                                val formatArg =
                                    context.getString(
                                        R.string.requires_duration_starting_between_we_will_notify_you_once_your_provider_responds,
                                        dateOnly,
                                        timeOnly,
                                        latestTimeOnly ?: "",
                                        zoneOffsetString
                                    )
                                binding.detailsText.text = formatArg
                            } else {//no request date range, just start
                                val formatArg =
                                    context.getString(
                                        R.string.requires_duration_we_will_notify_you_once_your_provider_responds,
                                        dateOnly
                                    )
                                binding.detailsText.text = formatArg.parseAsHtml()
                            }
                        } else if (latestRequestedDate == null) {//anytime date request
                            val justADate = DateFormatter.reformatTimestamp(
                                appointment.requestedDateTimeOffset,
                                appointmentsAdapter.altDateFormat
                            ) ?: ""
                            val formatArg: String =
                                context.getString(
                                    R.string.requires_duration_we_will_notify_you_once_your_provider_responds_single_date,
                                    "%s".format(justADate)
                                )
                            binding.detailsText.text = formatArg.parseAsHtml()
                        } else {//date range
                            val startDateOnlyString = DateFormatter.reformatTimestamp(
                                appointment.requestedDateTimeOffset,
                                appointmentsAdapter.altDateFormat
                            ) ?: ""
                            val latestStartDateOnlyString = DateFormatter.reformatTimestamp(
                                appointment.latestRequestDateTimeOffset,
                                appointmentsAdapter.altDateFormat
                            ) ?: ""
                            val formatArg: String =
                                context.getString(
                                    R.string.requires_duration_we_will_notify_you_once_your_provider_responds_start_end_date,
                                    "%s - %s".format(
                                        startDateOnlyString,
                                        latestStartDateOnlyString
                                    )
                                )
                            binding.detailsText.text = formatArg.parseAsHtml()
                        }
                    } else {//appointment has no requested date
                        binding.detailsText.text =
                            context.getString(R.string.we_will_notify_you_once_your_provider_responds_default)
                    }
                }
            }

            //hold to cancel
            if (binding.holdToCancelButton.visibility == View.VISIBLE) {
                // Decided after the when because every branch may set holdToCancelButton's
                // visibility. The handler goes on the card root, so a long press anywhere on the
                // card opens the cancel dialog. Clearing it otherwise stops a recycled holder from
                // keeping the handler of an earlier cancellable appointment.
                binding.root.setOnLongClickListener { view: View? ->
                    showCancelRequestDialog(
                        this,
                        appointment,
                        context,
                        appointmentsAdapter,
                        view
                    )
                }
            } else {
                binding.root.setOnLongClickListener(null)
            }
        }
    }

    /**
     * Forwards a notes tap for the appointment captured when the listener was created.
     */
    inner class NotesClickListener(private val selectedAppointment: Appointment) :
        View.OnClickListener {
        override fun onClick(view: View?) {
            appointmentsItemClickListener.onNotesClicked(selectedAppointment)
        }
    }

    /**
     * Forwards a fixed operation for the captured appointment and always tags it with
     * APPOINTMENTS_TAB. The view argument is never read, which lets the dialogs call
     * onClick(null).
     */
    inner class OperationClickListener(
        private val selectedAppointment: Appointment,
        private val operation: AppointmentCardOperations
    ) : View.OnClickListener {
        override fun onClick(view: View?) {
            appointmentsItemClickListener.onAppointmentOperation(
                selectedAppointment,
                operation,
                AnalyticsScreen.APPOINTMENTS_TAB
            )
        }
    }
}
