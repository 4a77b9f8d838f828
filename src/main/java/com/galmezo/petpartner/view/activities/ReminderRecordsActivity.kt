/*
 * Shows a pet's health reminder records: it reads the animal id from the launching intent, has
 * ReminderViewModel load the animal and the local and remote reminders, and shows them through
 * ReminderAdapter with an empty state, a summary title and a share button. LiveData observers
 * drive every view change, so onCreate inflates the binding and builds the adapter and progress
 * dialog before it registers observers and starts loads. Tapping a reminder first checks that its
 * provider is on the user's list, offering to add it, and then offers to request an appointment.
 * Choosing "maybe later" leads to creating a dated to-do on a worker thread, which may also be
 * written to the device calendar after a permission request. Sharing opens an email sheet whose
 * callbacks come back here and pass the address to the view model.
 */
package com.galmezo.petpartner.view.activities

import android.Manifest
import android.app.ProgressDialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.local.PrinoTecDB
import com.galmezo.petpartner.data.local.SharedPreferencesUtil
import com.galmezo.petpartner.data.models.db.Note
import com.galmezo.petpartner.data.models.db.Reminder
import com.galmezo.petpartner.data.models.db.Reminder.State
import com.galmezo.petpartner.data.models.db.place.CTASourceType
import com.galmezo.petpartner.data.models.dto.RequestAppointmentDTO
import com.galmezo.petpartner.data.repositories.ToDoRepository
import com.galmezo.petpartner.utils.CalendarHelper
import com.galmezo.petpartner.utils.WindowInsetsHelper
import com.galmezo.petpartner.viewmodel.PlaceSyncHelper
import com.galmezo.petpartner.viewmodel.ReminderViewModel
import app.binding.ActivityMedicalRecordsBinding
import app.navigation.FragmentInjector
import app.navigation.AppointmentRequestNavigator
import app.navigation.PrinoTecNavigator
import app.prinotec.helpers.PlaceAppointmentHelper
import app.prinotec.helpers.ReminderSuggestions
import app.sheets.EmailShareSheet
import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper
import ui.adapters2.ReminderAdapter
import kotlinx.coroutines.launch
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Acts as the adapter's listener for reminder taps and as the share sheet's listener, so both
 * kinds of callback land on methods below.
 */
class ReminderRecordsActivity : PrinoTecActivity(), ReminderAdapter.ReminderActionListener,
    EmailShareSheet.ShareListener {

    /**
     * Created in inflateLayout, which onCreate runs first because every later setup step reads
     * views from it.
     */
    private lateinit var binding: ActivityMedicalRecordsBinding

    /**
     * Built through its own factory with the Application, so view-model state and loads outlive
     * configuration changes of this activity.
     */
    private val viewModel by viewModels<ReminderViewModel> {
        ReminderViewModel.ReminderViewModelFactory(application)
    }
    /**
     * Set only after loadAnimalData reads the id extra; the swipe-to-refresh listener does nothing
     * while it is null.
     */
    private var animalId: Long? = null
    /**
     * Holds the to-do created in showReminderPrompt while calendar permission is being requested,
     * so the launcher result can add it to the calendar afterwards.
     */
    private var pendingNote: Note? = null
    /**
     * Registered as a field initializer because activity result launchers must be registered
     * before the activity is started.
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        if (permissions.isEmpty()) return@registerForActivityResult
        // One granted permission is enough: the first true result adds the pending note to the
        // calendar once and stops. If none were granted nothing happens, and an empty result map
        // is ignored.
        for ((_, grantResult) in permissions) {
            if (grantResult) {
                pendingNote?.addOrUpdateInCalendar(this)
                break
            }
        }
    }

    /**
     * A single spinner shared by showWaitDialog, the sending observer and onDestroy; created in
     * setupViews.
     */
    private lateinit var mWaitDialog: ProgressDialog
    private lateinit var adapter: ReminderAdapter

    /**
     * Order matters: the binding must exist before views are set up, and the adapter before the
     * reminders observer fires; loads start only after every observer is registered.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        inflateLayout()
        setupViews()
        observeViewModel()
        setupListeners()
        loadAnimalData()
        WindowInsetsHelper.setStatusBarStyle(window, ContextCompat.getColor(this, R.color.transparent_color), true)
    }

    /**
     * Reapplies the toolbar through FragmentInjector on every start, after onCreate has inflated
     * the binding.
     */
    override fun onStart() {
        super.onStart()
        FragmentInjector.applyToolbar(this, toolbar = binding.toolbar)
    }

    /**
     * Dismisses the progress dialog before the window goes away, so a spinner still showing from a
     * save or send is not left attached to a destroyed activity.
     */
    override fun onDestroy() {
        dismissLoading()
        super.onDestroy()
    }

    private fun inflateLayout() {
        binding = ActivityMedicalRecordsBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    private fun setupViews() {
        WindowInsetsHelper.setupToolbar(this, binding.toolbar)

        // Starts with an empty list; the reminders observer fills it through updateReminders.
        adapter = ReminderAdapter(arrayListOf(), this)
        binding.remindersRecyclerView.apply {
            layoutManager = LinearLayoutManager(this@ReminderRecordsActivity)
            adapter = this@ReminderRecordsActivity.adapter
        }

        // The message set here is replaced on every showWaitDialog call, whose default text is the
        // saving_info string.
        mWaitDialog = ProgressDialog(this).apply {
            setMessage("Saving Info...")
            setProgressStyle(ProgressDialog.STYLE_SPINNER)
            isIndeterminate = true
        }

        // Configure SwipeRefreshLayout
        binding.reminderRecordsSwipeToRefresh.setColorSchemeColors(
            ContextCompat.getColor(this, R.color.main_cta)
        )

        // Sets the empty-state call-to-action from the view model's provider pairs; the animal
        // observer may later hide the same button for inactive animals.
        PlaceAppointmentHelper.bindCtaState(viewModel.getProviderPairs(), binding.reminderRecordsEmptyCta)
    }

    override fun onResume() {
        super.onResume()
        FirebaseAnalyticsHelper.logScreenView(AnalyticsScreen.REMINDER_RECORDS)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar up arrow finishes with the exit transition; other items go to the
        // superclass.
        return when (item.itemId) {
            android.R.id.home -> {
                finishAfterTransition()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun setupListeners() {
        // A pull reloads reminders from the API for the loaded animal; the reminders observer
        // turns the spinner off when the new list arrives.
        binding.reminderRecordsSwipeToRefresh.setOnRefreshListener {
            animalId?.let { id ->
                binding.reminderRecordsSwipeToRefresh.setRefreshing(true)
                viewModel.loadRemindersFromApi(id)
            }
        }
        binding.reminderRecordsEmptyCta.setOnClickListener {
            FirebaseAnalyticsHelper.logTrackedEvent(AnalyticsAction.TAP, "emptyState", AnalyticsScreen.REMINDER_RECORDS)
            // Leaves this screen after switching to the providers tab, so back does not return to
            // the empty list.
            PrinoTecNavigator.openProvidersTab(this)
            finish()
        }

        binding.shareRemindersFab.setOnClickListener {
            FirebaseAnalyticsHelper.logTrackedEvent(AnalyticsAction.TAP, "shareRecords", AnalyticsScreen.REMINDER_RECORDS)
            showShareDialog()
        }
    }

    private fun observeViewModel() {
        // Each emission switches between the list and the empty state, refreshes the adapter,
        // stops the pull-to-refresh spinner and rewrites the summary title.
        viewModel.reminders.observe(this) { reminders ->
            if (reminders.isEmpty()) {
                binding.reminderRecordsTitle.visibility = View.GONE
                binding.reminderDataContainer.visibility = View.GONE
                binding.reminderRecordsEmptyState.visibility = View.VISIBLE
                binding.shareRemindersFab.hide()
                val emptyMessage = resources.getString(R.string.you_don_t_have_any_health_reminders)
                // Appends the pet's name when the animal is loaded and named; otherwise the
                // message is wrapped in the generic your_pet string.
                if (!viewModel.animal.value?.fullName().isNullOrEmpty()) {
                    binding.medicalRecordsEmptyStateMessage.text =
                        emptyMessage + " " + viewModel.animal.value?.fullName()
                } else {
                    binding.medicalRecordsEmptyStateMessage.text = getString(R.string.your_pet, emptyMessage)
                }
            } else {
                binding.reminderRecordsTitle.visibility = View.VISIBLE
                binding.reminderDataContainer.visibility = View.VISIBLE
                binding.reminderRecordsEmptyState.visibility = View.GONE
                binding.shareRemindersFab.show()
                // The shouldOpenShareReminders extra opens the share sheet once, and only when
                // there are reminders to share; removing it keeps later emissions, such as after a
                // pull-to-refresh, from opening the sheet again.
                if (intent?.extras?.getBoolean("shouldOpenShareReminders", false) == true) {
                    intent?.removeExtra("shouldOpenShareReminders")
                    showShareDialog()
                }
            }
            adapter.updateReminders(reminders)
            // Stop refresh animation when data updates
            binding.reminderRecordsSwipeToRefresh.setRefreshing(false)
            updateSubtitle()
        }

        viewModel.animal.observe(this) { animal ->
            binding.toolbar.title = getString(R.string.s_reminder_records, animal.fullName())
            // Inactive animals get no call-to-action for finding providers.
            binding.reminderRecordsEmptyCta.visibility =
                if (animal.isInactive()) View.GONE else View.VISIBLE
        }

        // Mirrors the view model's sending flag onto the shared spinner.
        viewModel.sending.observe(this) { isLoading ->
            if (isLoading) {
                showWaitDialog()
            } else {
                dismissLoading()
            }
        }

        viewModel.error.observe(this) { errorMessage ->
            if (!errorMessage.isNullOrEmpty()) {
                Snackbar.make(binding.coordinatorLayout, errorMessage, Snackbar.LENGTH_LONG).show()
            }
        }
    }

    private fun readAnimalIdExtra(): Long? {
        return intent?.extras?.getLong("animalId")
    }

    /**
     * Starts three loads for the id: the animal from the local database, a remote reminders fetch
     * and the local reminders. The id is then kept for pull-to-refresh. With no extras at all
     * nothing loads.
     */
    private fun loadAnimalData() {
        readAnimalIdExtra()?.let { id ->
            viewModel.loadAnimal(PrinoTecDB.getInstance(this), id)
            viewModel.loadRemindersFromApi(id)
            viewModel.loadReminders(id)
            animalId = id
        }
    }

    /**
     * A reminder needs a place with a non-negative id. A missing place maps to -1 and routes an
     * error message through the view model, which the error observer shows as a snackbar.
     */
    override fun onReminderPrimaryAction(reminder: Reminder) {
        val placeId = reminder.place?.placeId ?: -1L
        if (reminder.place != null && placeId >= 0) {
            if (viewModel.isProviderAddedToUser(reminder.place)) {
                showProviderDialog(reminder)
            } else {
                // The provider exists but is not on the user's list, so the user is asked to add
                // it first.
                val builder = AlertDialog.Builder(this)
                builder.setTitle(R.string.provider_not_added_title)
                val addMessageString = getString(R.string.provider_not_added_message)
                val addMessageFormatted = String.format(addMessageString, reminder.place?.name)
                builder.setMessage(addMessageFormatted)
                builder.setPositiveButton("OK") { _, _ ->
                    val scope = this.lifecycleScope
                    // Adds the place in the activity's lifecycle scope, so the work is cancelled
                    // with the activity. A null result ends silently, and a place that still does
                    // not count as added is recorded to Crashlytics instead of opening the dialog.
                    scope.launch {
                        val place = viewModel.addUserPlace(this@ReminderRecordsActivity.application, placeId)
                        if (place != null) {
                            if (viewModel.isProviderAddedToUser(place)) {
                                showProviderDialog(reminder)
                            } else {
                                FirebaseCrashlytics.getInstance().recordException(Exception("Could not add provider"))
                            }
                        }
                    }
                }
                builder.setNegativeButton(getString(R.string.cancel)) { _, _ ->}
                val dialog = builder.create()
                dialog.setOnShowListener {
                    tintDialogButtons(dialog)
                }
                dialog.show()
            }
        } else {
            val message = getString(R.string.provider_not_found_please_go_to_the_provider_tab_to_add_the_missing_provider)
            viewModel.setError(message)
        }
    }

    /**
     * Rebooking logs its own analytics event with the CTA bundle for the place, then runs exactly
     * the primary flow.
     */
    override fun onReminderSecondaryAction(reminder: Reminder) {
        // For records screen, rebook uses the same flow as primary action.
        FirebaseAnalyticsHelper.logTrackedEvent(
            AnalyticsAction.TAP,
            "rebookAppt",
            AnalyticsScreen.REMINDER_RECORDS,
            PlaceAppointmentHelper.buildCtaBundle(CTASourceType.APPOINTMENTS, reminder.place)
        )
        onReminderPrimaryAction(reminder)
    }

    /**
     * Both sheet callbacks restore the FAB that showShareDialog hid, whether the user submits or
     * cancels.
     */
    override fun onEmailSubmitted(toEmail: String) {
        // Show the FAB again and send the records
        binding.shareRemindersFab.show()
        viewModel.sendMedicalRecords(toEmail, application, binding.shareRemindersFab)
    }
    override fun onCancelled() {
        binding.shareRemindersFab.show()
    }

    /**
     * Reached from "maybe later" in the provider dialog. The message depends on the reminder
     * state, and the yes action creates a to-do whose date is computed from that same state.
     */
    private fun showReminderPrompt(reminder: Reminder) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.remind_me))

        when (reminder.state) {
            State.OVERDUE, State.EXPIRED -> {
                builder.setMessage(getString(R.string.would_you_like_us_to_remind_you_next_week))
            }
            State.UPCOMING -> {
                builder.setMessage(getString(R.string.would_you_like_us_to_remind_you_1_week_before_due_date))
            }
            State.IN_COMPLIANCE -> {
                builder.setMessage(getString(R.string.would_you_like_us_to_remind_you_2_weeks_before_due_date))
            }
        }
        builder.setIcon(R.drawable.bell)
        builder.setPositiveButton(getString(R.string.yes)) { dialog, _ ->
            dialog?.dismiss()
            // A reminder without an event date only closes the dialog.
            val eventDateTime = reminder.eventDateTime ?: return@setPositiveButton
            showWaitDialog()
            FirebaseAnalyticsHelper.logTrackedEvent(
                AnalyticsAction.TAP,
                "createToDo",
                AnalyticsScreen.REMINDER_RECORDS
            )
            // The repository call, database write and calendar work run on a plain background
            // thread; every UI change inside it is posted to the main looper.
            Thread {
                val calendar = Calendar.getInstance()
                // Worked example: an OVERDUE or EXPIRED reminder schedules one week from now. An
                // UPCOMING one due on a Friday schedules the Friday a week earlier, and an
                // IN_COMPLIANCE one two weeks earlier.
                when (reminder.state) {
                    State.OVERDUE, State.EXPIRED -> {
                        calendar.add(Calendar.WEEK_OF_YEAR, +1)
                    }
                    State.UPCOMING -> {
                        calendar.time = eventDateTime
                        calendar.add(Calendar.WEEK_OF_YEAR, -1)
                    }
                    State.IN_COMPLIANCE -> {
                        calendar.time = eventDateTime
                        calendar.add(Calendar.WEEK_OF_YEAR, -2)
                    }
                }

                // Only hour, minute and second are reset, so the to-do lands at 8:00 in the
                // morning of the chosen day.
                calendar.set(Calendar.HOUR_OF_DAY, 8)
                calendar.set(Calendar.MINUTE, 0)
                calendar.set(Calendar.SECOND, 0)

                // The to-do is created for the current user with the request_an_appointment title,
                // the reminder description, the place name, the computed date and no repetition;
                // nothing is created if the reminder has no animal.
                val notesRepo = ToDoRepository.create(this@ReminderRecordsActivity.application)
                reminder.animal?.let { animal ->
                    val note: Note? = notesRepo.addPetToDo(
                        getCurrentUserId(), animal.animalId, getString(R.string.request_an_appointment), reminder.description,
                        reminder.place?.name, calendar.time, Note.RepeatFrequency.None, "", true,
                        null, null
                    )

                    // Success means a note came back with no errors; only then is it put in the
                    // calendar and saved locally.
                    if (note != null && note.errors == null) {
                        FirebaseAnalyticsHelper.logTrackedEvent(AnalyticsAction.API, "toDoCreated", AnalyticsScreen.REMINDER_RECORDS)

                        // Without calendar permission the note is parked in pendingNote. The
                        // system prompt is launched directly unless a rationale should be shown,
                        // in which case the rationale dialog is posted to the UI thread instead.
                        if (!CalendarHelper.hasCalendarPermissions(this@ReminderRecordsActivity)) {
                            this@ReminderRecordsActivity.pendingNote = note
                            if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CALENDAR)) {
                                permissionLauncher.launch(CalendarHelper.getCalendarPermissions())
                            } else {
                                this@ReminderRecordsActivity.runOnUiThread {
                                    showPermissionRationale(
                                        this@ReminderRecordsActivity,
                                        106,
                                        Manifest.permission.WRITE_CALENDAR
                                    )
                                }
                            }
                        } else {
                            note.addOrUpdateInCalendar(this@ReminderRecordsActivity)
                        }

                        // Stores the created note in the local database whether or not it reached
                        // the calendar yet.
                        PrinoTecDB.getInstance(application).createDBObject(note)

                        Handler(Looper.getMainLooper()).post {
                            Snackbar.make(
                                binding.coordinatorLayout,
                                getString(R.string.reminder_successfully_created),
                                Snackbar.LENGTH_LONG
                            ).show()
                            SharedPreferencesUtil.clearRequestTimeStamps(this@ReminderRecordsActivity,
                                SharedPreferencesUtil.ThrottledRequest.TODOS)

                        }
                    } else {
                        FirebaseAnalyticsHelper.logTrackedEvent(AnalyticsAction.ERROR, "toDoCreated", AnalyticsScreen.REMINDER_RECORDS)
                        Handler(Looper.getMainLooper()).post {
                            Snackbar.make(
                                binding.coordinatorLayout,
                                getString(R.string.reminder_failed_to_create_please_try_again),
                                Snackbar.LENGTH_LONG
                            ).show()
                        }
                    }

                    // Posted after the success or failure post, so the spinner closes only after
                    // the snackbar has been shown.
                    Handler(Looper.getMainLooper()).post {
                        dismissLoading()
                    }
                }
            }.start()
        }
        builder.setNegativeButton(getString(R.string.no)) { dialog, _ -> dialog?.dismiss() }
        val alertDialog = builder.create()
        alertDialog.setOnShowListener {
            tintDialogButtons(alertDialog)
        }
        alertDialog.show()
    }

    /**
     * Returns without a dialog when the reminder has no animal, the animal is inactive, the place
     * id is negative or the view model cannot find the place.
     */
    private fun showProviderDialog(reminder: Reminder) {
        val providerId = reminder.place?.placeId ?: -1L
        if (reminder.animal == null || reminder.animal?.isInactive() == true) return
        if (reminder.place != null && providerId >= 0) {
            val provider = viewModel.findPlace(providerId)
            provider?.let {
                // The action word defaults to the request string. When the provider has an
                // appointments CTA preference, the name of its type replaces it, lowercased with
                // the root locale so the result does not vary with device language.
                var messageCTATitle = getString(R.string.request)
                val ctaPreference = PlaceAppointmentHelper.findCtaPreference(CTASourceType.APPOINTMENTS, provider)

                ctaPreference?.ctaType?.name?.let { ctaName ->
                    messageCTATitle = ctaName.lowercase(Locale.ROOT)
                }

                val builder = AlertDialog.Builder(this)

                // EXPIRED and any other state fall to the neutral title with no icon.
                val title = when (reminder.state) {
                    State.OVERDUE -> {
                        builder.setIcon(R.drawable.ic_red_alert)
                        getString(R.string.past_due_health_service)
                    }
                    State.UPCOMING -> {
                        builder.setIcon(R.drawable.ic_yellow_alert)
                        getString(R.string.upcoming_due_health_service)
                    }
                    State.IN_COMPLIANCE -> {
                        builder.setIcon(R.drawable.ic_green_check)
                        getString(R.string.health_service)
                    }
                    else -> getString(R.string.health_service)
                }
                builder.setTitle(title)

                val today = Date()
                // An in-compliance reminder is listed alone. Otherwise the list holds every loaded
                // reminder whose state, recomputed against today by ReminderSuggestions, is
                // OVERDUE or UPCOMING, so it can include reminders besides the tapped one.
                val overdueAndUpcoming: List<Reminder>? = if (reminder.state == State.IN_COMPLIANCE) {
                    listOf(reminder)

                    //if the reminder is upcoming/overdue, get all reminders that need to be done, else, get a single reminder
                } else {
                    viewModel.reminders.value
                        ?.filter { r ->
                            val state = ReminderSuggestions.computeState(r, today)
                            state == State.OVERDUE || state == State.UPCOMING
                        }
                }

                val date = ReminderViewModel.formatDate(reminder.eventDateTime)

                // Joins one formatReminderLine per reminder with no separator, since each line
                // already ends in a newline.
                var listReminders: String? = overdueAndUpcoming?.joinToString("") { formatReminderLine(it) }

                val animalName = if (!viewModel.animal.value?.fullName().isNullOrEmpty()) {
                    viewModel.animal.value?.fullName()
                } else getString(R.string.your_pet_label)

                // Example: with two due reminders, the multiple-reminders text lists both lines.
                // With one reminder, none, or a null list, the single text below replaces it and
                // names only the tapped reminder's description.
                var message = getString(R.string.on_is_due_for_do_you_want_to_multiple_reminders, date, animalName, listReminders,
                    messageCTATitle)

                // Just one vacc needs to be done
                if (overdueAndUpcoming.isNullOrEmpty() || overdueAndUpcoming.count() == 1) {
                    message = getString(R.string.on_is_due_for_do_you_want_to_single_reminder, date, animalName, reminder.description, messageCTATitle)
                }

                // This fallback runs after the message is built, so it only changes the text sent
                // with the appointment request.
                if (listReminders.isNullOrEmpty()) {
                    listReminders = reminder.description
                }

                builder.setMessage(message)

                // Opens the appointment request with the provider's services and a DTO built from
                // the reminder, its listed items, the service named by the vaccination string when
                // the provider has one, and this screen as the analytics source.
                builder.setPositiveButton(getString(R.string.action_now, messageCTATitle)) { _, _ ->
                    reminder.animal?.let {
                        val service = PlaceSyncHelper.findProviderServiceByName(getString(R.string.vaccination), provider)
                        val eventsScreen = AnalyticsScreen.REMINDER_RECORDS
                        val dto = RequestAppointmentDTO.create(reminder, listReminders, service, true, eventsScreen)
                        AppointmentRequestNavigator.requestAppointment(
                            this, provider.providerServices.toList(),
                            dto, eventsScreen, provider, reminder.animal
                        )
                    }
                }

                // Declining the appointment leads straight into the offer to create a to-do
                // reminder instead.
                builder.setNegativeButton(getString(R.string.maybe_later)) { dialog, _ ->
                    dialog?.dismiss()
                    showReminderPrompt(reminder)
                }

                // Create the dialog
                val dialog = builder.create()

                // Uses the same gray and orange tinting as tintDialogButtons, applied in the show
                // listener because the buttons exist only once the dialog is shown.
                dialog.setOnShowListener {
                    val grayColor = ContextCompat.getColor(this@ReminderRecordsActivity, R.color.color_dark_gray_text)
                    val orangeColor = ContextCompat.getColor(this@ReminderRecordsActivity, R.color.main_cta)
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE)?.setTextColor(grayColor)
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.setTextColor(orangeColor)
                }
                dialog.show()
            }
        }
    }

    /**
     * For a reminder described as Rabies, gives two spaces, a dash, Rabies and the formatted date
     * in parentheses, then a newline.
     */
    private fun formatReminderLine(r: Reminder): CharSequence {
        val date = ReminderSuggestions.formatDate(r.eventDateTime)
        return "  - ${r.description} ($date)\n"
    }

    /**
     * Called from show listeners because AlertDialog buttons are only available once the dialog is
     * shown; negative gets gray text and positive the main CTA color.
     */
    private fun tintDialogButtons(dialog: AlertDialog) {
        val grayColor = ContextCompat.getColor(this, R.color.color_dark_gray_text)
        val orangeColor = ContextCompat.getColor(this, R.color.main_cta)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE)?.setTextColor(grayColor)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.setTextColor(orangeColor)
    }

    private fun showShareDialog() {
        // The tag lookup keeps a second sheet from stacking when one is already showing. The FAB
        // stays hidden until onEmailSubmitted or onCancelled shows it again.
        if (supportFragmentManager.findFragmentByTag("ShareReminderRecordsDialogFragment") != null) return
        EmailShareSheet.factory.newInstance()
            .show(supportFragmentManager, "ShareReminderRecordsDialogFragment")
        binding.shareRemindersFab.hide()
    }

    /**
     * Updates the text even when the dialog is already showing and shows it only if hidden, so
     * repeated calls just change the message.
     */
    private fun showWaitDialog(message: String = getString(R.string.saving_info)) {
        mWaitDialog.setMessage(message)
        if (!mWaitDialog.isShowing) mWaitDialog.show()
    }

    /**
     * Does nothing when the spinner is not showing, so onDestroy and the sending observer can both
     * call it at any time.
     */
    private fun dismissLoading() {
        if (mWaitDialog.isShowing) mWaitDialog.dismiss()
    }

    /**
     * Runs after each reminders update so the summary title matches the list.
     */
    private fun updateSubtitle() {
        binding.reminderRecordsTitle.text = viewModel.getSummary()
    }
}
