/*
 * Shows one stored appointment, looked up by the ID in the intent extras, and sets up three
 * actions on it: create a to-do, rebook, and view the place. onCreate must create the date
 * formatter and inflate the binding before loadAppointment, because bindAppointment writes
 * straight into the views and the to-do click uses the formatter. The create-to-do tap starts
 * CreateToDoActivity through resultLauncher, and an OK result routes to onCreateToDoResult. Rebook
 * builds a fresh AppointmentPlaceHelper from the appointment's place on each tap. The contact
 * action uses rebookHelper, which is set only in loadAppointment.
 */
package com.galmezo.petpartner.view.activities

import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import app.binding.AppointmentDetailsBinding
import app.navigation.ActivityStarter
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.local.PrinoTecDB
import com.galmezo.petpartner.data.local.SharedPreferencesUtil
import com.galmezo.petpartner.data.models.db.Appointment
import com.galmezo.petpartner.utils.DateFormatter
import com.galmezo.petpartner.utils.SmartLinks
import com.galmezo.petpartner.utils.WindowInsetsHelper
import com.galmezo.petpartner.viewmodel.AppointmentPlaceHelper
import com.galmezo.petpartner.viewmodel.PlaceSyncHelper
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

class AppointmentHistoryDetailsActivity : PrinoTecActivity() {

    private lateinit var binding: AppointmentDetailsBinding
    /**
     * Stays null when no appointment is loaded, so the contact tap then does nothing because of
     * the safe call.
     */
    private var rebookHelper: AppointmentPlaceHelper? = null
    /**
     * Created in onCreate before loadAppointment; only the to-do note text uses it.
     */
    private var dateFormatter: DateFormatter? = null
    /**
     * Both formats are pinned to Locale.US, so a date reads like 3/7/24 and a time like 9:30 AM on
     * any device locale.
     */
    private val dateFormat = SimpleDateFormat("M/d/yy", Locale.US)
    private val timeFormat = SimpleDateFormat("h:mm a", Locale.US)

    /**
     * Registered as a field initializer so the launcher exists before the activity is started,
     * which the Activity Result API requires.
     */
    private val resultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onCreateToDoResult(this, result)
        }

    /**
     * A null appointment leaves the layout as inflated. Text fields are only overwritten when the
     * source value is non-empty, so the layout defaults otherwise remain.
     */
    private fun bindAppointment(appointment: Appointment?) {
        if (appointment != null) {
            val appointmentType = appointment.appointmentType
            if (appointmentType != null && appointmentType.isNotEmpty()) {
                binding.appointmentNameTextView.text = appointmentType
            }
            val animal = appointment.animal
            if (animal != null) {
                val petNameWithSpecies = animal.firstName + " " + animal.lastName
                binding.petNameTextView.text = petNameWithSpecies
            }
            val place = appointment.place
            if (place?.name != null && place.name!!.isNotEmpty()) {
                binding.clinicNameTextView.text = place.name
            }
            // Date and hour are shown only when there is both a confirmed date and a place;
            // otherwise both are blanked.
            if (appointment.getConfirmedDate() != null && appointment.place != null) {
                val appointmentDate =
                    DateFormatter.reformatTimestamp(appointment.confirmedDateTimeOffset, dateFormat)
                val appointmentTime =
                    DateFormatter.reformatTimestamp(appointment.confirmedDateTimeOffset, timeFormat)
                        ?.replace(":00", "")
                binding.appointmentDateTextView.text = appointmentDate
                binding.appointmentHourTextView.text = appointmentTime
            } else {
                binding.appointmentDateTextView.text = ""
                binding.appointmentHourTextView.text = ""
            }
            // Hides the whole notes area when both note kinds are empty; the two checks below
            // toggle each sub-section independently.
            if (appointment.userNotes.isEmpty() && appointment.businessNotes.isEmpty()) {
                binding.userNotesLinearLayout.visibility = View.GONE
            }
            if (appointment.userNotes.isNotEmpty()) {
                binding.notesLinearLayout.visibility = View.VISIBLE
                binding.userNotesTextView.text = appointment.userNotes
            } else binding.notesLinearLayout.visibility = View.GONE
            if (appointment.businessNotes.isNotEmpty()) {
                binding.providerNotesLinearLayout.visibility = View.VISIBLE
                binding.providerNotesTextView.text = appointment.businessNotes
            } else binding.providerNotesLinearLayout.visibility = View.GONE
            if (animal != null) {
                val todoMessage = resources.getString(R.string.appointment_detail_todo_message) +
                        " " + animal.firstName + "!"
                binding.detailTodoMessageTextView.text = todoMessage
            }
            // Only binds the activity to a name for the click listeners below.
            this@AppointmentHistoryDetailsActivity.let { activity ->
                binding.createToDoTextView.setOnClickListener { view ->
                    val screen = AnalyticsScreen.APPOINTMENT_HISTORY_DETAILS
                    val analyticsParams = mapOf("origin" to screen.screenName, "type" to "")
                    FirebaseAnalyticsHelper.logTrackedEventWithParams(
                        AnalyticsAction.TAP,
                        "createToDo",
                        screen,
                        analyticsParams
                    )
                    val intent = Intent(activity.applicationContext, CreateToDoActivity::class.java)
                    var noteMessage: String? = null
                    // The extras are added only when the pet has a first name and the appointment
                    // has a confirmed date; otherwise CreateToDoActivity opens with no extras.
                    if (animal?.firstName != null && appointment.getConfirmedDate() != null) {
                        val appointmentDate =
                            dateFormatter?.formatInZone(
                                TimeZone.getDefault(),
                                appointment.getConfirmedDate()
                            )
                        noteMessage = activity.getString(
                            R.string.created_from_s_s_appointment_on_s,
                            animal.fullName(),
                            appointmentDate
                        )
                        intent.putExtra("origin", "appointment_history")
                        intent.putExtra("animalId", animal.animalId)
                        intent.putExtra("todoNoteMessage", noteMessage)
                    }
                    ActivityStarter.launchForResult(activity, intent, resultLauncher)
                }
                binding.bottomCta.button.setOnClickListener { view ->
                    val ctaText = binding.bottomCta.buttonName.text?.toString()
                    // Reads the button label set in setupBinding: any label containing "Request"
                    // (case-insensitive) logs "request", and anything else logs "book".
                    val ctaType = if (ctaText?.contains("Request", true) == true) "request" else "book"
                    val type = SmartLinks.getProviderName(appointment.providerServices)
                    val analyticsParams = mapOf("ctaPref" to ctaType, "type" to type)
                    val screen = AnalyticsScreen.APPOINTMENT_HISTORY_DETAILS
                    FirebaseAnalyticsHelper.logTrackedEventWithParams(
                        AnalyticsAction.TAP,
                        "rebookAppt",
                        screen,
                        analyticsParams
                    )
                    // Copies the framework from the database copy of the place onto the
                    // appointment's place object, so requestAppointment sees the stored framework.
                    // With no place, a short toast is shown instead.
                    if (place != null) {
                        val placeFromDB =
                            PlaceSyncHelper.getPlaceById(place.placeId, PrinoTecDB.getInstance(applicationContext))
                        if (placeFromDB != null) place.framework = placeFromDB.framework
                        AppointmentPlaceHelper(
                            PrinoTecDB.getInstance(activity),
                            appointment,
                            place.placeId,
                            place.name ?: ""
                        ).requestAppointment(activity, screen)
                    } else Toast.makeText(activity, getString(R.string.rebook_error), Toast.LENGTH_SHORT)
                        .show()
                }

                // Uses the helper built from the intent's placeId and placeName, not from
                // appointment.place.
                binding.contactActionTextView.setOnClickListener { view ->
                    rebookHelper?.viewPlace(activity, AnalyticsScreen.APPOINTMENT_HISTORY_DETAILS)
                }
            }
        }
    }

    private fun onCreateToDoResult(activity: AppointmentHistoryDetailsActivity, result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            SharedPreferencesUtil.clearRequestTimeStamps(
                activity.application, SharedPreferencesUtil.ThrottledRequest.TODOS
            )
            ActivityStarter.openToDos(
                activity,
                AnalyticsScreen.APPOINTMENT_HISTORY_DETAILS.screenName
            )
        }
    }

    private fun setupToolbar() {
        binding.toolbar.let { toolbar ->
            WindowInsetsHelper.setupToolbar(
                activity = this,
                toolbar = toolbar,
                titleString = getString(R.string.title_activity_appointment_details)
            )
            // Apply insets to the rebook CTA container
            binding.bottomCta.ctaContainer.let { ctaContainer ->
                WindowInsetsHelper.applyEdgeInsets(
                    insetView = ctaContainer
                )
            }
        }
    }

    private fun setupBinding() {
        binding = AppointmentDetailsBinding.inflate(layoutInflater)
        binding.root.let { rootView ->
            setContentView(rootView)
        }
        // bindAppointment checks this label text to choose the analytics CTA type.
        binding.bottomCta.buttonName.setText(R.string.appointment_history_rebook_button)
    }

    /**
     * Load appointment from intent extras. Sets rebookHelper and calls bindAppointment.
     */
    private fun loadAppointment() {
        // getLong returns 0 for a missing key, so an absent appointmentId fails the > 0 check and
        // the screen stays unbound.
        val extras = intent.extras
        if (extras != null) {
            val placeId = extras.getLong("placeId")
            val appointmentId = extras.getLong("appointmentId")
            val placeName = extras.getString("placeName") ?: ""
            val db = PrinoTecDB.getInstance(this@AppointmentHistoryDetailsActivity)
            if (appointmentId > 0) {
                val appointment = db.fetchObjectById(Appointment(), appointmentId) as Appointment?
                if (appointment != null) {
                    rebookHelper = AppointmentPlaceHelper(db, appointment, placeId, placeName)
                    bindAppointment(appointment)
                }
            }
        }
    }

    /**
     * Order matters: the formatter and binding must exist before loadAppointment binds views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dateFormatter = DateFormatter()
        setupBinding()
        setupToolbar()
        loadAppointment()

        // Styling is applied after the content and toolbar are in place.
        binding.toolbar.let { toolbar ->
            WindowInsetsHelper.applyActivityStyle(
                activity = this,
                toolbar = toolbar,
                view = binding.appBar
            )
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar home button is routed to the back dispatcher so it behaves like system back.
        if (item.itemId == android.R.id.home) {
            onBackPressedDispatcher.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // Logged on every resume, including when returning from the to-do screen.
        FirebaseAnalyticsHelper.logScreenView(AnalyticsScreen.APPOINTMENT_HISTORY_DETAILS)
    }
}
