/*
 * Shows one pet's health reminders in a list and turns a tapped reminder into an appointment
 * request or a later to-do. onCreate must inflate the binding, then build the adapter and wait
 * dialog, then attach the view-model observers, then load data, because the observers use the
 * lateinit adapter and wait dialog. Tapping a reminder leads through onReminderSelected and
 * showRequestDialog, which confirm that the reminder's place is a provider. From there the user
 * either opens the request screen or goes to showRemindDialog, which builds a dated to-do on a
 * worker thread. Results from that thread are posted back to the main looper before any view is
 * touched.
 */
package com.galmezo.petpartner.view.activities

import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import adapters.ReminderAdapter
import com.galmezo.petpartner.utils.AnalyticsTracker
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.local.PrinoTecDB
import com.galmezo.petpartner.data.local.SharedPreferencesUtil
import com.galmezo.petpartner.data.models.db.Note
import com.galmezo.petpartner.data.models.db.Reminder
import com.galmezo.petpartner.data.models.db.place.CTASourceType
import com.galmezo.petpartner.data.models.db.place.Place
import com.galmezo.petpartner.data.remote.api.PrinoTecAPI
import com.galmezo.petpartner.data.remote.api.services.PetPartnerAPIServiceProvider
import com.galmezo.petpartner.data.repositories.PlaceRepository
import com.galmezo.petpartner.data.repositories.ReminderRepository
import com.galmezo.petpartner.data.repositories.ToDoRepository
import databinding.ActivityMedicalRecordsBinding
import fragments.ShareRemindersDialogFragment
import helpers.AppointmentRescheduleHelper
import helpers.ReminderStateCalculator
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch
import app.navigation.PrinoTecNavigator
import com.galmezo.petpartner.utils.CalendarHelper
import routing.ActivityNavigator
import routing.ActivityRequestCode
import viewmodels.MedicalRecordsViewModel
import viewmodels.MedicalRecordsViewModel.MedicalRecordsViewModelFactory
import viewmodels.MedicalRecordsViewModel.ReminderDates
import viewmodels.PlaceLookup

class MedicalRecordsActivity: AppCompatActivity(), ReminderAdapter.ReminderListener, ShareRemindersDialogFragment.ShareRemindersListener {

    /**
     * Runs lazily on the first read of viewModel, not at construction. It builds the reminder
     * repository and the place repository that the factory passes into MedicalRecordsViewModel.
     */
    private val viewModel: MedicalRecordsViewModel by viewModels {
        val db = PrinoTecDB.getInstance(application)
        val api = PetPartnerAPIServiceProvider.getInstance()
        val reminderRepo = ReminderRepository.getInstance(db, api)

        val prinoTecDb = PrinoTecDB.getInstance(application)
        val prinoTecAPI = PrinoTecAPI.getInstance()
        val repo = PlaceRepository.create(prinoTecAPI, prinoTecDb)

        MedicalRecordsViewModelFactory(reminderRepo, repo)
    }

    private lateinit var adapter: ReminderAdapter
    private lateinit var binding: ActivityMedicalRecordsBinding

    /**
     * Set only by loadAnimalData. While it is null, pull-to-refresh does nothing.
     */
    private var lastAnimalId: Long? = null

    /**
     * Created in setupViews and shown or hidden by the isLoading observer and by the to-do flow.
     * It must exist before either of those runs.
     */
    private lateinit var waitDialog: ProgressDialog

    /**
     * The order of these calls matters. Every later step reads binding, and the observers call
     * adapter and waitDialog, which are lateinit and would throw if they were still unset.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupBinding()
        setupViews()
        observeViewModel()
        setupListeners()
        loadAnimalData()
    }

    override fun onDestroy() {
        // Dismissed before super so a dialog that is still showing does not outlive the activity's
        // window.
        hideWaitDialog()
        super.onDestroy()
    }

    /**
     * The action bar's up arrow is treated as a back press. Every other item goes to the default
     * handling.
     */
    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        android.R.id.home -> {
            onBackPressed()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        AnalyticsTracker.trackScreen(
            this,
            "Medical Records",
            MedicalRecordsActivity::class.simpleName
        )
    }

    //region Reminders
    override fun onReminderSelected(reminder: Reminder) {
        // The reminder needs a place before an appointment can be requested

        val place = reminder.place
        // A missing place, or a negative placeId, means there is nothing to request from, so the
        // user is told to add the provider instead.
        if (place != null && place.placeId >= 0) {

            // If the place is already a provider, the request dialog opens at once. Otherwise the
            // user is asked to confirm first.
            if (viewModel.ensureProvider(reminder.place)) {
                showRequestDialog(reminder)
            }
            else {
                val builder = AlertDialog.Builder(this@MedicalRecordsActivity)
                builder.setTitle(R.string.provider_not_added_title)
                builder.setMessage(String.format(getString(R.string.provider_not_added_message), reminder.place.name))
                builder.setPositiveButton("OK") { _, _ ->
                    val placeId = reminder.place.placeId

                    // The place is fetched again by its id inside lifecycleScope, so the work is
                    // cancelled if the activity is destroyed. ensureProvider is then retried on
                    // the fetched place, and only a second failure is reported to Crashlytics.
                    lifecycleScope.launch {
                        // Load the place by its id and add it as a provider
                        (viewModel.getPlace(application, placeId))?.let { place ->
                            if (viewModel.ensureProvider(place)) {
                                showRequestDialog(reminder)
                            } else {
                                FirebaseCrashlytics.getInstance().recordException(Exception("Could not add provider"))
                            }
                        }
                    }
                }
                builder.setNegativeButton("Cancel") { _, _ ->
                }
                val dialog = builder.create()
                // AlertDialog buttons exist only once the dialog is shown, so they are styled in
                // the show listener rather than before show().
                dialog.setOnShowListener {
                    styleDialogButtons(dialog)
                }
                dialog.show()
            }
        } else {
            viewModel.postError("Provider not found! Please go to the 'Provider' tab to add the missing provider")
        }
    }

    /**
     * Returns without showing anything when the reminder has no state, no animal, an inactive
     * animal or no place.
     */
    private fun showRequestDialog(reminder: Reminder) {
        val stateOfReminder = reminder.state ?: return
        if (reminder.animal == null) return
        if (reminder.animal.isInactive) return
        val placeOfReminder = reminder.place ?: return

        val ctaPreference = AppointmentRescheduleHelper.getCtaPreference(CTASourceType.APPOINTMENTS, placeOfReminder)
        // The CTA type's enum name, lowercased with the root locale, becomes the verb in the
        // message and the positive button. With no preference the button reads "request now".
        val ctaActionText = ctaPreference?.ctaType?.name?.lowercase(Locale.ROOT) ?: "request"

        val builder = AlertDialog.Builder(this)

        var title = "Health Service"
        // OVERDUE and UPCOMING get their own icon and title, and IN_COMPLIANCE gets only an icon.
        // Every other state keeps the plain title and has no icon.
        when (reminder.state) {
            Reminder.State.OVERDUE -> {
                builder.setIcon(R.drawable.ic_red_alert)
                title = "Past Due Health Service"
            }
            Reminder.State.UPCOMING -> {
                builder.setIcon(R.drawable.ic_yellow_alert)
                title = "Upcoming Due Health Service"
            }
            Reminder.State.IN_COMPLIANCE -> {
                builder.setIcon(R.drawable.ic_green_check)
            }
            else -> {
            }
        }

        builder.setTitle(title)
        val currentDate = Date()
        // A compliant reminder lists only itself. Otherwise every loaded reminder is re-rated
        // against the current time, and only the overdue or upcoming ones are kept, whatever state
        // they were stored with.
        val filteredRemindersList = if (stateOfReminder == Reminder.State.IN_COMPLIANCE) {
            listOf(reminder)
        } else {
            viewModel.reminders.value?.filter { rem ->
                val state = ReminderStateCalculator.calculateState(rem, currentDate)
                state == Reminder.State.OVERDUE || state == Reminder.State.UPCOMING
            }
        }

        val defaultDate = ReminderDates.format(reminder.eventDateTime)
        // Each kept reminder becomes a line of the form "  - description (date)". For example,
        // three due reminders give three such lines joined into one block.
        var stringOfReminders = filteredRemindersList?.joinToString(separator = "", transform = { reminder ->
            "  - ${reminder.description} (${ReminderStateCalculator.formatDate(reminder.eventDateTime)})\n"
        })
        val animal = viewModel.animal.value?.fullName() ?: ""
        val animalName = if (!animal.isNullOrEmpty()) animal else "Your pet"

        var alertMsg = "On $defaultDate $animalName is due for: \n\n $stringOfReminders \n\nDo you want to $ctaActionText an appointment?"
        // With zero or one kept reminder, the message names only the tapped reminder's description
        // instead of the joined list.
        if (filteredRemindersList.isNullOrEmpty() || filteredRemindersList.size == 1) {
            alertMsg = "On $defaultDate $animalName is due for:\n\n  - ${reminder.description} \n\nDo you want to $ctaActionText an appointment?"
        }

        // Used for the intent extra: with an empty list, the request screen still receives the
        // tapped reminder's description.
        if (stringOfReminders.isNullOrEmpty()) {
            stringOfReminders = reminder.description
        }

        builder.setMessage(alertMsg)
        builder.setPositiveButton("$ctaActionText now") { _, _ ->
            AnalyticsTracker.trackEvent("request_appointment", "location", "pet_medical")
            val place2 = reminder.place
            if (place2 != null && reminder.animal != null) {
                // If the place can take appointment requests, the request screen opens for
                // rebooking with this place and animal. Otherwise the provider dialog is shown
                // instead.
                if (AppointmentRescheduleHelper.canRequestAppointment(place2)) {
                    val requestApptsIntent = Intent(this@MedicalRecordsActivity, RequestAppointmentActivity::class.java)
                    // The service name is added only when the place has a matching "Vaccinations"
                    // service with a name.
                    val providerService = PlaceLookup.findProviderService("Vaccinations", reminder.place)
                    if (providerService?.name != null) {
                        requestApptsIntent.putExtra("providerServiceName", providerService.name)
                    }
                    requestApptsIntent.putExtra("reminderDescription", stringOfReminders)
                    requestApptsIntent.putExtra("placeId", reminder.place.placeId)
                    requestApptsIntent.putExtra("selectedAnimalId", reminder.animal.animalId)
                    requestApptsIntent.putExtra("isRebooking", true)
                    requestApptsIntent.putExtra("location", "pet_medical")
                    ActivityNavigator.navigateToRequest(this@MedicalRecordsActivity, reminder.place, requestApptsIntent, ActivityRequestCode.REBOOK_APPOINTMENT)
                } else {
                    showProviderDialog(reminder.place)
                }
            }
        }
        // Declining the appointment offers a reminder instead.
        builder.setNegativeButton("Maybe Later") { dialog1, _ ->
            AnalyticsTracker.trackEvent("create_todo", "origin", "pet_medical")
            dialog1.dismiss()
            showRemindDialog(reminder)
        }
        val dialog = builder.create()
        dialog.setOnShowListener {
            styleDialogButtons(dialog)
        }
        dialog.show()
    }


    private fun showRemindDialog(reminder: Reminder) {
        val builder = AlertDialog.Builder(this@MedicalRecordsActivity)
        builder.setTitle("Remind me")
        // These texts match the offsets that scheduleAppointmentTodo applies for the same states.
        val alertMsg = when (reminder.state) {
            Reminder.State.OVERDUE, Reminder.State.EXPIRED -> "Would you like us to remind you next week?"
            Reminder.State.UPCOMING -> "Would you like us to remind you 1 week before due date?"
            else -> "Would you like us to remind you 2 weeks before due date?"
        }
        builder.setMessage(alertMsg)
        builder.setIcon(R.drawable.bell)
        builder.setPositiveButton("Yes") { dialog, _ ->
            dialog.dismiss()
            showWaitDialog()
            // The to-do is created off the main thread. The wait dialog stays up until that work
            // posts hideWaitDialogOnMain.
            Thread { scheduleAppointmentTodo(reminder, this@MedicalRecordsActivity) }.start()
        }
        builder.setNegativeButton("No") { dialog, _ -> dialog.dismiss() }
        val dialog = builder.create()
        dialog.setOnShowListener {
            styleDialogButtons(dialog)
        }
        dialog.show()
    }

    companion object {
        /**
         * Runs on a worker thread, so it touches views only through main-looper posts.
         */
        private fun scheduleAppointmentTodo(
            reminder: Reminder,
            activity: MedicalRecordsActivity
        ) {
            val cal = Calendar.getInstance()
            // Overdue or expired reminders are scheduled one week from now. Upcoming ones are set
            // one week before the due date, and every other state two weeks before it. For
            // example, a reminder due 30 days from now in a compliant state gives a to-do 16 days
            // from now.
            when (reminder.state) {
                Reminder.State.OVERDUE, Reminder.State.EXPIRED -> {
                    cal.add(Calendar.WEEK_OF_YEAR, 1)
                }

                Reminder.State.UPCOMING -> {
                    cal.time = reminder.eventDateTime
                    cal.add(Calendar.WEEK_OF_YEAR, -1)
                }

                else -> {
                    cal.time = reminder.eventDateTime
                    cal.add(Calendar.WEEK_OF_YEAR, -2)
                }
            }
            // The hour, minute and second are set after the week shift, so the to-do falls at
            // 08:00:00 on the chosen day.
            cal.set(Calendar.HOUR_OF_DAY, 8)
            cal.set(Calendar.MINUTE, 0)
            cal.set(Calendar.SECOND, 0)

            val toDoRepo = ToDoRepository.create(PrinoTecAPI.getInstance())
            val item = toDoRepo.addPetToDo(
                PetPartnerActivity.currentUserId,
                reminder.animal.animalId,
                "Request an Appointment",
                reminder.description,
                reminder.place.name,
                cal.time,
                Note.RepeatFrequency.None,
                "",
                true, null, null
            )
            // A to-do counts as created only if the call returned an item that carries no errors.
            if (item != null && item.errors == null) {
                // The calendar entry is written only when calendar permission has been granted.
                // The local save happens either way.
                if (CalendarHelper.hasCalendarPermissions(activity)) {
                    item.addOrUpdateInCalendar(activity)
                }
                PetPartnerActivity.prinoTecDatabase.CreateDBObject(item)

                // The result snackbar and the dialog dismissal are posted in this order, so the
                // main thread shows the snackbar before the wait dialog goes away.
                Handler(Looper.getMainLooper()).post { showReminderCreatedSnackbar(activity) }
            } else {
                Handler(Looper.getMainLooper()).post { showReminderFailedSnackbar(activity) }
            }
            // Posted on both the success and the failure path, so the wait dialog always closes.
            Handler(Looper.getMainLooper()).post { hideWaitDialogOnMain(activity) }
        }

        private fun showReminderCreatedSnackbar(activity: MedicalRecordsActivity) {
            Snackbar.make(activity.binding.snackbarAnchor, "Reminder successfully created!", Snackbar.LENGTH_LONG).show()
            // After a to-do is created, the stored request timestamps for to-dos are cleared.
            SharedPreferencesUtil.clearRequestTimeStamps(
                activity,
                SharedPreferencesUtil.ThrottledRequest.TODOS
            )
        }

        /**
         * Posted from scheduleAppointmentTodo when no item comes back, or when the item carries
         * errors.
         */
        private fun showReminderFailedSnackbar(activity: MedicalRecordsActivity) {
            Snackbar.make(activity.binding.snackbarAnchor, "Reminder failed to create, please try again", Snackbar.LENGTH_LONG).show()
        }

        private fun hideWaitDialogOnMain(activity: MedicalRecordsActivity) {
            activity.hideWaitDialog()
        }
    }
    //endregion

    //region Helpers

    private fun showWaitDialog(message: String = "Saving Info...") {
        // The message is updated even if the dialog is already visible, and show() is called only
        // when it is hidden.
        waitDialog.setMessage(message)
        if (!waitDialog.isShowing) {
            waitDialog.show()
        }
    }

    /**
     * Callable at any time. It does nothing if the dialog is not showing.
     */
    private fun hideWaitDialog() {
        if (waitDialog.isShowing) {
            waitDialog.dismiss()
        }
    }

    // Provider dialog helper
    fun showProviderDialog(place: Place) {
        // The helper may return null, in which case no dialog is shown.
        AppointmentRescheduleHelper.buildProviderDialog(this, place)?.show()
    }

    /**
     * Returns null only when the intent has no extras. If extras exist but lack "animalId",
     * Bundle.getLong gives 0.
     */
    private fun getAnimalIdExtra(): Long? {

        return intent?.extras?.getLong("animalId")
    }

    /**
     * Nothing is loaded without an id. The id is kept in lastAnimalId so pull-to-refresh can
     * reload the same pet's reminders.
     */
    private fun loadAnimalData() {
        val animalId = getAnimalIdExtra()
        if(animalId != null) {
            viewModel.setAnimalId(animalId)
            viewModel.loadReminders(animalId)
            viewModel.loadAnimal(PrinoTecDB.getInstance(this), animalId)

            lastAnimalId = animalId
        }
    }

    private fun showHeaderText(){
        val headerText = viewModel.getHeaderText()
        binding.headerText.text = headerText
    }

    private fun styleDialogButtons(dialog: AlertDialog) {
        // Cancel-type buttons get dark gray text and confirm buttons get the main CTA color.
        val darkGrayColor = ContextCompat.getColor(this, R.color.color_dark_gray_text)
        val mainCtaColor = ContextCompat.getColor(this, R.color.main_cta)

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE)?.setTextColor(darkGrayColor)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.setTextColor(mainCtaColor)
    }

    private fun setupViews() {
        // Show back button
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)

            setBackgroundDrawable(
                ColorDrawable(
                    ContextCompat.getColor(
                        applicationContext,
                        R.color.main_cta
                    )
                )
            )
        }

        // The adapter starts empty and is filled by the reminders observer.
        adapter = ReminderAdapter(ArrayList(), this)
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter

        waitDialog = ProgressDialog(this)
        waitDialog.setMessage("Saving Info...")
        waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        waitDialog.isIndeterminate = true

        binding.swipeRefresh.setColorSchemeColors(ContextCompat.getColor(this, R.color.main_cta))

        AppointmentRescheduleHelper.observeStatus(viewModel.status, binding.emptyStateButton)
    }


    private fun setupBinding() {
        // Create the connection between Activity and View
        binding = ActivityMedicalRecordsBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    private fun observeViewModel() {
        // An empty list swaps the header and content for the empty-state view and hides the share
        // button. A non-empty list reverses that. Either way, the adapter is refreshed, the
        // refresh spinner stops and the header text is rebuilt.
        viewModel.reminders.observe(this) { reminders ->
            val binding = binding
            if (reminders.isEmpty()) {
                binding.headerText.visibility = View.GONE
                binding.contentLayout.visibility = View.GONE
                binding.emptyState.visibility = View.VISIBLE
                binding.shareRemindersFAB.hide()
                val baseText = resources.getString(R.string.you_don_t_have_any_health_reminders)
                // The pet name is read from the animal LiveData at this moment. If it is empty or
                // null, the text ends with "your pet".
                val petName: String? = viewModel.animal.value?.fullName()

                if (!petName.isNullOrEmpty()) {
                    binding.emptyStateText.text = "$baseText $petName"
                } else {
                    binding.emptyStateText.text = "$baseText your pet"
                }
            } else {
                binding.headerText.visibility = View.VISIBLE
                binding.contentLayout.visibility = View.VISIBLE
                binding.emptyState.visibility = View.GONE
                binding.shareRemindersFAB.show()
            }

            adapter.updateReminders(reminders)
            binding.swipeRefresh.isRefreshing = false
            showHeaderText()
        }

        viewModel.animal.observe(this) { animal ->
            supportActionBar?.title = "${animal.fullName()}'s Medical Records"
        }

        // Loading drives the same wait dialog that the to-do flow uses.
        viewModel.isLoading.observe(this) { isLoading ->
            if (isLoading) {
                showWaitDialog()
            } else {
                hideWaitDialog()
            }
        }

        viewModel.message.observe(this) {
            // Null or empty messages are ignored, so no blank snackbar appears.
            if (!it.isNullOrEmpty()) {
                Snackbar.make(
                    binding.snackbarAnchor,
                    it,
                    Snackbar.LENGTH_LONG
                ).show()
            }
        }
    }

    private fun setupListeners() {
        // The spinner is turned on here and turned off by the reminders observer when new data
        // arrives.
        binding.swipeRefresh.setOnRefreshListener {
            lastAnimalId?.let {
                binding.swipeRefresh.isRefreshing = true
                viewModel.loadReminders(it)
            }
        }

        binding.emptyStateButton.setOnClickListener {
            AnalyticsTracker.trackAction("empty_state_medical_records")
            PrinoTecNavigator.openProvidersTab(this)
            // This activity closes after the providers tab opens.
            finish()
        }

        binding.shareRemindersFAB.setOnClickListener {
            AnalyticsTracker.trackAction("open_share_medical_records")
            val newFragment = ShareRemindersDialogFragment.newInstance()
            newFragment.show(supportFragmentManager, "ShareMedicalRecordsDialogFragment")
            // The share button stays hidden while the share dialog is open. onShareRequested or
            // onShareDismissed brings it back.
            binding.shareRemindersFAB.hide()
        }
    }
    //endregion

    override fun onShareRequested(toEmail: String) {
        binding.shareRemindersFAB.show()
        // The share button is shown again before sharing starts, and it is passed to the view
        // model along with the address.
        viewModel.shareReminders(toEmail, this, binding.shareRemindersFAB)
        AnalyticsTracker.trackEvent("share_medical_records", "action", "share")
    }

    override fun onRequestAppointment(reminder: Reminder) {
        // The event is logged with the reminder state's analytics name, and the reminder then
        // follows the same path as a tap in the list.
        AnalyticsTracker.trackEvent("medical_records_request_appt", "state", reminder.state.analyticsEventName)
        onReminderSelected(reminder)
    }

    /**
     * The share button is shown again when the share dialog closes without a request.
     */
    override fun onShareDismissed() {
        binding.shareRemindersFAB.show()
        AnalyticsTracker.trackEvent("share_medical_records", "action", "dismiss")
    }
}
