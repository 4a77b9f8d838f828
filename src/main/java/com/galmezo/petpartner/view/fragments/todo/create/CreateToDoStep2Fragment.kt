package com.galmezo.petpartner.view.fragments.todo.create

import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper
import android.app.DatePickerDialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.CompoundButton
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import base.BaseFragment
import com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.models.requests.RecurringFrequency
import com.galmezo.petpartner.utils.CalendarHelper
import com.galmezo.petpartner.utils.KeyboardUtils
import com.galmezo.petpartner.view.activities.CreateToDoActivity
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import com.galmezo.petpartner.viewmodel.ToDoViewModel2
import app.binding.CreateTodoDetailsBinding
import app.navigation.FragmentInjector
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import app.sheets.FollowUpReminderSheet
import app.sheets.FrequencySheet

class CreateToDoStep2Fragment : BaseFragment() {
    /**
     * Set in onCreateView and cleared in onDestroyView; each use unwraps it with !!, so any access
     * outside the view's lifetime throws.
     */
    private var binding: CreateTodoDetailsBinding? = null
    /**
     * Scoped to the activity, so values picked here stay in the same instance the other steps see;
     * the factory is given the application.
     */
    private val viewModel by activityViewModels<ToDoViewModel2> { ToDoViewModel2.ToDoViewModelFactory(requireActivity().application) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = CreateTodoDetailsBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onResume() {
        super.onResume()
        FirebaseAnalyticsHelper.logScreenView(
            AnalyticsScreen.CREATE_TO_DO_STEP2
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers attach before populateNote, and LiveData hands each observer its current
        // value, so fields refill when the view is re-created.
        observeViewModel()
        setupListeners()
        // Runs after setupListeners, so setting the note text fires the watcher, which writes the
        // same message back to the view model.
        populateNote()
        FragmentInjector.inject(this)
    }

    //region ViewModel
    private fun observeViewModel() {
        // Bound to viewLifecycleOwner, so updates stop when the view is destroyed, the same moment
        // binding becomes null.
        viewModel?.startDate?.observe(viewLifecycleOwner, Observer { updateDateText(it) })
        viewModel?.startTime?.observe(viewLifecycleOwner, Observer { updateTimeText(it) })
        viewModel?.followUpReminder?.observe(viewLifecycleOwner, Observer { updateFollowUpText(it) })
        viewModel?.recurringFrequency?.observe(viewLifecycleOwner, Observer { updateFrequencyText(it) })
    }

    private fun updateDateText(date: Date?) {
        // A null date blanks the field; setText("") with a null date is the only branch that runs.
        if (date == null) {
            binding!!.selectDate.setText("")
        }

        date?.let { d ->
            val dateFormatter = SimpleDateFormat("EEE MMM d, yyyy", Locale.US)
            binding!!.selectDate.setText(dateFormatter.format(d))
        }
    }

    private fun updateTimeText(date: Date?) {
        if (date == null) {
            binding!!.selectTime.setText("")
        }

        date?.let { d ->
            val timeFormatter = SimpleDateFormat("h:mm a", Locale.US)
            binding!!.selectTime.setText(timeFormatter.format(d))
        }
    }

    private fun updateFollowUpText(frequency: RecurringFrequency?) {
        // With no frequency, setText(null) leaves the field empty.
        binding!!.remindMe.setText(frequency?.followUpString)
    }

    private fun updateFrequencyText(frequency: RecurringFrequency?) {
        binding!!.howOften.setText(frequency?.frequencyDisplayString)
    }

    private fun populateNote() {
        viewModel?.message?.value?.let { message ->
            binding!!.noteEditText.setText(message)
        }
    }

    //endregion
    //region Listeners
    private fun setupListeners() {
        binding!!.selectDate.setOnClickListener { onSelectDateClick(it) }
        // Clearing the date also clears the time, so the next date pick applies the 9:00 default
        // again.
        binding!!.selectDateInputLayout.setEndIconOnClickListener { clearDate(it) }
        binding!!.selectDate.onFocusChangeListener =
            View.OnFocusChangeListener { v: View, hasFocus: Boolean -> onSelectDateFocus(v, hasFocus) }
        binding!!.selectTime.setOnClickListener { onSelectTimeClick(it) }
        binding!!.selectTime.onFocusChangeListener =
            View.OnFocusChangeListener { v: View, hasFocus: Boolean -> this.onSelectTimeFocus(v, hasFocus) }
        binding!!.remindMe.setOnClickListener { this.onFollowUpClick(it) }
        binding!!.remindMeInputLayout.setEndIconOnClickListener { onFollowUpEndIconClick(it) }
        binding!!.noteEditText.onFocusChangeListener = View.OnFocusChangeListener { v: View, hasFocus: Boolean -> this.onNoteFocus(v, hasFocus) }
        binding!!.repeatingSwitch.setOnCheckedChangeListener { button: CompoundButton, isChecked: Boolean -> this.onAllDayToggled(button, isChecked) }
        binding!!.howOften.setOnClickListener { this.onFrequencyClick(it) }
        binding!!.addPhoto.setOnClickListener { onPrimaryButtonClick(it) }
        binding!!.removePhotoLabel.setOnClickListener { onSecondaryButtonClick(it) }
        binding!!.syncWithCalendarSwitch.setOnCheckedChangeListener { button: CompoundButton, isChecked: Boolean -> this.onCalendarToggled(button, isChecked) }

        binding!!.noteEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                viewModel?.setMessage(s.toString())
            }
        })

        // The save button is activated unconditionally; nothing here checks the fields before
        // continuing.
        binding!!.saveChangesButton.isActivated = true
        binding!!.saveChangesButton.setOnClickListener { v: View -> this.onContinueClick(v) }
    }

    private fun onSelectDateClick(v: View) {
        KeyboardUtils.hideKeyboard(context, binding!!.selectDate)
        showDatePicker(binding!!.selectDate)
    }

    private fun clearDate(v: View) {
        viewModel?.setStartDate(null)
        viewModel?.setStartTime(null)
    }

    private fun onSelectDateFocus(v: View, hasFocus: Boolean) {
        if (hasFocus) {
            KeyboardUtils.hideKeyboard(context, binding!!.selectDate)
            showDatePicker(binding!!.selectDate)
        }
    }

    private fun onSelectTimeClick(v: View) {
        KeyboardUtils.hideKeyboard(context, binding!!.selectDate)
        showTimePicker()
    }

    private fun onSelectTimeFocus(v: View, hasFocus: Boolean) {
        if (hasFocus) {
            KeyboardUtils.hideKeyboard(context, binding!!.selectDate)
            showTimePicker()
        }
    }

    private fun onFollowUpClick(v: View) {
        activity?.let {
            FollowUpReminderSheet.newInstance(
                viewModel?.followUpReminder?.value
            ).show(it.supportFragmentManager, "FollowUpReminderBottomSheetFragment")
        }
    }

    /**
     * Opens the same sheet as tapping the field, seeded with the current follow-up value.
     */
    private fun onFollowUpEndIconClick(v: View) {
        activity?.let {
            FollowUpReminderSheet.newInstance(
                viewModel?.followUpReminder?.value
            ).show(it.supportFragmentManager, "FollowUpReminderBottomSheetFragment")
        }
    }

    private fun onNoteFocus(v: View, hasFocus: Boolean) {
        if (hasFocus) {
            // The scroll runs 500 ms later on the main thread and is skipped if the view was
            // destroyed in the meantime.
            Handler(Looper.getMainLooper()).postDelayed({ if (binding != null) this.scrollToNote() }, 500)
        }
    }

    private fun scrollToNote() {
        // Scrolling to the height of the scroll view's first child targets its bottom;
        // smoothScrollTo stops at the furthest reachable position.
        val totalViewHeight = binding!!.todoDetailsNestedScrollView.getChildAt(0).height
        binding!!.todoDetailsNestedScrollView.smoothScrollTo(0, totalViewHeight)
    }

    private fun onAllDayToggled(button: CompoundButton, isChecked: Boolean) {
        // The frequency row is only visible while the switch is on, and the recurring flag tracks
        // the switch.
        binding!!.howOftenContainer.setVisibility(if (isChecked) View.VISIBLE else View.GONE)
        viewModel?.setRecurring(isChecked)
    }

    private fun onFrequencyClick(v: View) {
        activity?.let {
            FrequencySheet.newInstance(
                viewModel?.recurringFrequency?.value
            ).show(it.supportFragmentManager, "SelectFrequencyBottomSheetFragment")
        }
    }

    private fun onPrimaryButtonClick(v: View) {
        (activity as CreateToDoActivity?)?.showPhotoOptions()
    }

    private fun onSecondaryButtonClick(v: View) {
        (activity as CreateToDoActivity?)?.clearPhoto()
    }

    /**
     * Registered while the fragment is constructed, as the Activity Result API requires before the
     * fragment is created. An empty result map leaves the switch alone. Any denied permission
     * unchecks the switch, which calls onCalendarToggled again with false and turns calendar sync
     * off.
     */
    private val permissionLauncher = registerForActivityResult<Array<String>, Map<String, Boolean>>(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions: Map<String, Boolean> ->
        if (permissions.isEmpty()) {
            return@registerForActivityResult
        }

        permissions.values.forEach { allowed ->
            if (!allowed) {
                binding!!.syncWithCalendarSwitch.isChecked = false
                return@registerForActivityResult
            }
        }
    }

    private fun requestCalendarPermission(activity: PrinoTecActivity) {
        // Only WRITE_CALENDAR is checked for a rationale, even though the whole permission set is
        // requested.
        val calendarPermissions = CalendarHelper.getCalendarPermissions()
        // When no rationale is needed, the launcher asks; its callback unchecks the switch on
        // denial.
        if (!shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_CALENDAR)) {
            permissionLauncher.launch(calendarPermissions)
        } else {
            // In this branch the switch stays checked here; the activity shows the rationale for
            // WRITE_CALENDAR.
            activity.showPermissionRationale(
                activity, 106, android.Manifest.permission.WRITE_CALENDAR
            )
        }
    }

    private fun onCalendarToggled(button: CompoundButton, isChecked: Boolean) {
        // Permission is asked only when turning sync on and it is not already granted; turning it
        // off asks for nothing.
        if (isChecked) {
            (activity as CreateToDoActivity?)?.let {
                if (!CalendarHelper.hasCalendarPermissions(it)) {
                    requestCalendarPermission(it)
                }
            }
        }

        // The flag is stored at once, before any permission answer, so a later denial relies on
        // the switch being unchecked to reset it.
        viewModel?.setCalendarSync(isChecked)
    }

    private fun onContinueClick(v: View?) {
        // log analytics
        val origin = viewModel?.origin?.value?.value ?: ""
        val params = mapOf("origin" to origin)
        FirebaseAnalyticsHelper.logTrackedEventWithParams(
            AnalyticsAction.TAP,
            "create",
            AnalyticsScreen.CREATE_TO_DO_STEP2, params
        )

        // Nothing is created if the fragment is no longer attached to an activity.
        activity?.let { viewModel?.createToDo(it) }
    }

    //endregion
    //region DateTime Pickers
    private fun showDatePicker(view: AutoCompleteTextView) {
        val mCurrentDate = Calendar.getInstance()
        // The picker opens on the stored start date, or on today when none is set.
        val date = viewModel?.startDate?.value ?: Date()
        mCurrentDate.time = date
        val mYear = mCurrentDate.get(Calendar.YEAR)
        val mMonth = mCurrentDate.get(Calendar.MONTH)
        val mDay = mCurrentDate.get(Calendar.DAY_OF_MONTH)

        context?.let { c ->
            val datePickerDialog = DatePickerDialog(
                c,
                R.style.AlertDialogCustom,
                { _, year, monthOfYear, dayOfMonth: Int -> this.onDatePicked(mCurrentDate, view, year, monthOfYear, dayOfMonth) },
                mYear,
                mMonth,
                mDay
            )
            datePickerDialog.show()
            // The minimum is the current moment, so days before today cannot be picked.
            datePickerDialog.datePicker.minDate = Calendar.getInstance().timeInMillis

            // button colors
            val color = ContextCompat.getColor(c, R.color.main_cta)
            // Colors are applied after show(), because the dialog builds its buttons when shown;
            // ?. skips a missing button.
            datePickerDialog.getButton(DatePickerDialog.BUTTON_NEGATIVE)?.setTextColor(color)
            datePickerDialog.getButton(DatePickerDialog.BUTTON_POSITIVE)?.setTextColor(color)
        }
    }

    private fun onDatePicked(calendar: Calendar, editText: AutoCompleteTextView, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        try {
            // monthOfYear is zero-based, so picking December 31 gives 11 and the string
            // "<year>/12/31"; parsing yields midnight of that day.
            val selectedDate = String.format(Locale.US, "%d/%d/%d", year, monthOfYear + 1, dayOfMonth)
            val dateParser = SimpleDateFormat("yyyy/M/d", Locale.US)
            val date = dateParser.parse(selectedDate)

            // set date
            date?.let { d ->
                viewModel?.setStartDate(d)

                // Only the first date pick with no time set defaults the time to 9:00:00. The
                // calendar is first moved to the picked day, and its milliseconds are not
                // reset.
                if (viewModel?.startTime?.value == null) {
                    // calendar is the instance created in showDatePicker and captured by the
                    // picker callback.
                    calendar.time = d
                    calendar.set(Calendar.HOUR_OF_DAY, 9)
                    calendar.set(Calendar.MINUTE, 0)
                    calendar.set(Calendar.SECOND, 0)
                    viewModel?.setStartTime(calendar.getTime())
                }

                // The parser is reused with the display pattern, matching updateDateText, so the
                // text set here and by the observer agree.
                dateParser.applyPattern("EEE MMM d, yyyy")
                editText.setText(dateParser.format(d))
            }
        } catch (e: ParseException) {
            // A parse failure only prints a stack trace, and the stored date is left unchanged.
            e.printStackTrace()
        }
    }

    private fun showTimePicker() {
        // the picker starts at 9:00
        val calendar = Calendar.getInstance()
        // Only the hour reaches the picker and the minute is passed as 0, so the minute and second
        // set here do not affect what it shows.
        calendar.set(Calendar.HOUR_OF_DAY, 9)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)

        val timePickerDialog: RadialTimePickerDialogFragment = RadialTimePickerDialogFragment()
            .setStartTime(calendar.get(Calendar.HOUR_OF_DAY), 0)
            .setOnTimeSetListener { view: RadialTimePickerDialogFragment?, hourOfDay: Int, minute: Int ->
                this.onTimePicked(
                    view,
                    hourOfDay,
                    minute
                )
            }
        // Follows the device setting: a 24-hour device shows the 24h dial, otherwise the 12h dial.
        if (DateFormat.is24HourFormat(activity)) {
            timePickerDialog.setForced24hFormat()
        } else {
            timePickerDialog.setForced12hFormat()
        }

        activity?.let {
            val fragmentManager = it.supportFragmentManager
            if (fragmentManager != null) {
                timePickerDialog.show(fragmentManager, "timePickerDialogFragment")
            }
        }
    }

    private fun onTimePicked(view: RadialTimePickerDialogFragment?, hourOfDay: Int, minute: Int) {
        // When no date is stored, the current moment becomes the start date first. The time is
        // then written onto the stored date. The second lookup must see the date just set, or no
        // time is saved.
        val calendar = Calendar.getInstance()

        // set the date if null
        val startDate = viewModel?.startDate?.value
        if (startDate == null) {
            viewModel?.setStartDate(calendar.getTime())
        }

        // save time
        viewModel?.startDate?.value?.let { date ->
            calendar.time = date
            // Only hour and minute change. A date parsed from the picker keeps seconds at 0, so
            // picking 14:30 gives that day at 14:30:00. A date taken from the current moment keeps
            // its own seconds and milliseconds.
            calendar[Calendar.HOUR_OF_DAY] = hourOfDay
            calendar[Calendar.MINUTE] = minute

            viewModel?.setStartTime(calendar.getTime())
        }
    }

    //endregion
}
