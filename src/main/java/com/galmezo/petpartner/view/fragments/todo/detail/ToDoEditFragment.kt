package com.galmezo.petpartner.view.fragments.todo.detail

import android.Manifest
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ImageView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import app.binding.TodoEditBinding
import app.navigation.FragmentInjector
import app.sheets.FilterSheet
import app.sheets.FollowUpReminderSheet
import app.sheets.FrequencySheet
import app.sheets.PetPickerSheet
import com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment
import com.google.android.material.textfield.TextInputLayout
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.models.ReminderType
import com.galmezo.petpartner.data.models.db.Animal
import com.galmezo.petpartner.data.models.db.ColorTag
import com.galmezo.petpartner.data.models.requests.RecurringFrequency
import com.galmezo.petpartner.utils.CalendarHelper
import com.galmezo.petpartner.utils.KeyboardUtils
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import com.galmezo.petpartner.view.activities.ToDoDetailActivity
import com.galmezo.petpartner.viewmodel.ToDoViewModel2
import com.squareup.picasso.Picasso
import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper
import base.BaseFragment
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class ToDoEditFragment: BaseFragment() {
    /**
     * Registered as a field initializer because registerForActivityResult must run before the
     * fragment is created. The result maps each requested permission to whether it was granted.
     * One refusal unchecks the sync switch, and that switch's listener then writes false to the
     * model. An empty map, as when the request is dismissed, leaves the switch as it was.
     */
    private val permissionLauncher =
            registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->

                if (permissions.isNotEmpty()) {
                    // Stops at the first denied entry, because one refusal is enough to turn sync
                    // off.
                    for (permission in permissions) {
                        if (!permission.value) {
                            binding.syncWithCalendarSwitch.isChecked = false
                            break
                        }
                    }
                }
            }

    /* ********************************************************************************************
     * FIELDS VARIABLES
     * ********************************************************************************************/

    private var _binding: TodoEditBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws a
     * NullPointerException.
     */
    private val binding: TodoEditBinding
        get() = _binding!!

    /**
     * activityViewModels returns the instance owned by the activity, so edits survive this
     * fragment's view being recreated. The factory needs the Application to build it.
     */
    private val viewModel: ToDoViewModel2 by activityViewModels {
        ToDoViewModel2.ToDoViewModelFactory(requireActivity().application)
    }

    /* ********************************************************************************************
     * VIEW LIFECYCLE FUNCTIONS
     * ********************************************************************************************/

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = TodoEditBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references so the fragment does not hold a destroyed view hierarchy.
        _binding = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Hands the activity's launch extras back to the model's loadExtras. Nothing happens if
        // the activity or its extras are null.
        activity?.intent?.extras?.let {
            viewModel?.loadExtras(it)
        }
    }


    override fun onResume() {
        super.onResume()
        FirebaseAnalyticsHelper.logScreenView(
            AnalyticsScreen.EDIT_TO_DO
        )
    }

    /**
     * Order matters. initReminderState runs before setupListeners, so checking the repeating
     * switch there fires no listener; that is why it sets visibility and recurring itself.
     * LiveData delivers to the observers only once the view lifecycle is started, which is after
     * every listener below is attached.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Setup Views
        super.onViewCreated(view, savedInstanceState)
        initReminderState()
        observeViewModel()
        setupActionBar()
        setupListeners()
        FragmentInjector.inject(this)

    }

    /* ********************************************************************************************
     * SETUP AND INITIALIZATION FUNCTIONS
     * ********************************************************************************************/


    private fun setupActionBar() {
        // The cast throws ClassCastException if this fragment is hosted by any other activity.
        val activity = requireActivity() as ToDoDetailActivity
        activity?.supportActionBar?.title = getString(R.string.edit_to_do)
        activity?.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        activity?.supportActionBar?.setBackgroundDrawable(
            ColorDrawable(
                ContextCompat.getColor(
                    activity,
                    R.color.main_cta
                )
            )
        )
    }

    private fun setupListeners() {
        // The pickers need a FragmentActivity for its fragment manager, so nothing is wired while
        // detached.
        val activity = activity ?: return

        // Pet select
        setupDropdown(
            dropdown = binding.pet,
            inputLayout = binding.petInputLayout
        ) { showPetPicker(activity) }

        // Color Tag select
        setupDropdown(
            dropdown = binding.color,
            inputLayout = binding.colorInputLayout
        ) { showColorTagPicker(activity) }


        // The startDate observer sets this end icon mode. Clear mode wipes both date and time, and
        // custom mode opens the picker. That observer also replaces this listener whenever it
        // receives a value.
        binding.selectDateInputLayout.setEndIconOnClickListener {
            if (binding.selectDateInputLayout.endIconMode == TextInputLayout.END_ICON_CLEAR_TEXT) {
                viewModel?.setStartDate(null)
                viewModel?.setStartTime(null)
            } else if (binding.selectDateInputLayout.endIconMode == TextInputLayout.END_ICON_CUSTOM) {
                // Hide keyboard then
                KeyboardUtils.hideKeyboard(context, binding.date)
                // show date picker dialog
                showDatePicker(binding.date)
            }
        }

        // Clicking the text, clicking the layout, tapping the start icon and focusing the field
        // all open the same date picker.
        binding.date.setOnClickListener {
            // Hide keyboard then
            KeyboardUtils.hideKeyboard(context, binding.date)
            // show date picker dialog
            showDatePicker(binding.date)
        }

        binding.selectDateInputLayout.setOnClickListener {
            // Hide keyboard then
            KeyboardUtils.hideKeyboard(context, binding.date)
            // show date picker dialog
            showDatePicker(binding.date)
        }

        binding.selectDateInputLayout.setStartIconOnClickListener {
            // Hide keyboard then
            KeyboardUtils.hideKeyboard(context, binding.date)
            // show date picker dialog
            showDatePicker(binding.date)
        }

        binding.selectDateInputLayout.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                // Hide keyboard then
                KeyboardUtils.hideKeyboard(context, binding.date)
                // show date picker dialog
                showDatePicker(binding.date)
            }
        }

        // Time
        setupDropdown(
            dropdown = binding.time,
            inputLayout = binding.selectTimeInputLayout
        ) { showTimePicker() }

        // set follow up
        setupDropdown(
            dropdown = binding.reminder,
            inputLayout = binding.reminderInputLayout
        ) { showFollowUpPicker(activity) }

        // Pushes the flag to the model and shows or hides the frequency field. The 250 ms delay
        // lets layout give the newly visible field its height before scrolling to the bottom.
        binding.repeatingSwitch.setOnCheckedChangeListener { _, isChecked ->
            viewModel?.setRecurring(isChecked)
            if (isChecked!!) {
                binding.repeatingInputLayout.visibility = View.VISIBLE
                // Scroll repeating to view after 250ms
                Handler(Looper.getMainLooper()).postDelayed({ scrollDown() }, 250)
            } else {
                binding.repeatingInputLayout.visibility = View.GONE
            }
        }

        // The row forwards to the switch's performClick, so the checked-change listener remains
        // the only place that handles the toggle.
        binding.repeatingToggle.setOnClickListener {
            binding.repeatingSwitch.performClick()
        }

        // Repeat
        setupDropdown(
            dropdown = binding.repeating,
            inputLayout = binding.repeatingInputLayout
        ) { showRepeatFrequencyPicker(activity) }

        binding.addPhoto.setOnClickListener {
            val activity = this@ToDoEditFragment.activity as ToDoDetailActivity?
            activity?.showPhotoOptions()
        }

        binding.removePhotoLabel.setOnClickListener {
            val activity = this@ToDoEditFragment.activity as ToDoDetailActivity?
            activity?.clearPhoto()
        }

        binding.syncWithCalendarSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked!!) {
                // Typed as PrinoTecActivity because showPermissionRationale is called on that
                // type.
                val activity: PrinoTecActivity? = this@ToDoEditFragment.activity as ToDoDetailActivity?
                if (activity != null) {
                    // Check for calendar permission status
                    if (!CalendarHelper.hasCalendarPermissions(activity)) {
                        // They dont have the permission check if we should show request permission rationale
                        if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CALENDAR)) {
                            // No rationale is due, so the permissions are requested directly and
                            // the answer arrives in permissionLauncher.
                            permissionLauncher.launch(CalendarHelper.getCalendarPermissions())
                        } else {
                            // A rationale is due, so the activity presents it instead of the
                            // system request being launched here.
                            activity.showPermissionRationale(
                                activity,
                                106,
                                Manifest.permission.WRITE_CALENDAR
                            )
                        }
                    }
                }
            }

            // Runs for both states, whatever the permission outcome. If permission is later
            // refused, the launcher unchecks the switch and this runs again with false.
            viewModel?.setCalendarSync(isChecked)
        }

        binding.syncWithCalendar.setOnClickListener {
            binding.syncWithCalendarSwitch.performClick()
        }

        // Name and notes have no text listeners, so they reach the model only here, right before
        // updateToDo. All other fields were written to the model when they were picked.
        binding.save.setOnClickListener {
            FirebaseAnalyticsHelper.logTrackedEvent(
                AnalyticsAction.TAP,
                "saveChanges",
                AnalyticsScreen.EDIT_TO_DO
            )
            KeyboardUtils.hideKeyboardFromActivity(this@ToDoEditFragment.activity)
            viewModel?.setSubject(binding.name.text.toString())
            viewModel?.setMessage(binding.notes.text.toString())
            viewModel?.updateToDo(this@ToDoEditFragment.activity)
        }

        binding.cancel.setOnClickListener {
            FirebaseAnalyticsHelper.logTrackedEvent(
                AnalyticsAction.TAP,
                "cancel",
                AnalyticsScreen.EDIT_TO_DO
            )
            // Finishing skips any write to the model; pending edits stay only in the
            // activity-scoped model until the activity is gone.
            this@ToDoEditFragment.activity?.finish()
        }
    }

    /**
     * A non-null repeat frequency means the to-do already repeats, so the switch, the field and
     * the model flag are set to match.
     */
    private fun initReminderState() {
        if (viewModel?.recurringFrequency?.value != null) {
            binding.repeatingSwitch.isChecked = true
            binding.repeatingInputLayout.visibility = View.VISIBLE
            viewModel?.setRecurring(true)
        }
        // The save button starts activated whatever the field values are.
        binding.save.isActivated = true
    }

    /* ********************************************************************************************
     * OBSERVER FUNCTIONS
     * ********************************************************************************************/

    private fun observeViewModel() {

        // Null pets or empty names leave the current text in place rather than blanking it. The
        // subject and message observers below follow the same rule.
        viewModel?.selectedPet?.observe(viewLifecycleOwner) { animal: Animal? ->

            if (animal != null && !animal.fullName().isNullOrEmpty()) {
                binding.pet.setText(animal.fullName())
            }
        }


        viewModel?.subject?.observe(viewLifecycleOwner) { subject: CharSequence? ->
            if (subject != null && subject.isNotEmpty()) {
                binding.name.setText(subject)
            }
        }

        viewModel?.message?.observe(viewLifecycleOwner) { message: String? ->
            if (message != null && message.isNotEmpty()) {
                binding.notes.setText(message)
            }
        }

        viewModel?.reminderType?.observe(viewLifecycleOwner) { reminderType: ReminderType? ->

            if (reminderType != null) {
                binding.reminderType.setText(reminderType.reminderType)
            }

        }

        // Color tag
        viewModel?.colorName?.observe(viewLifecycleOwner) { color: String? ->

            if (color != null) {
                // Names that fromDisplayName cannot match return null and are ignored, leaving the
                // previous tag shown.
                val colorTag = ColorTag.fromDisplayName(color)
                if (colorTag != null && activity != null) {
                    applyColorTag(colorTag)
                }
            }
        }

        // Start Date
        viewModel?.startDate?.observe(viewLifecycleOwner) { startDate: Date? ->

            if (startDate == null) {
                // With no date, the field is blanked and the end icon becomes a chevron that opens
                // the picker.
                binding.date.setText("")
                binding.selectDateInputLayout.endIconMode = TextInputLayout.END_ICON_CUSTOM
                val activity = activity
                if (activity != null) {
                    binding.selectDateInputLayout.endIconDrawable = ContextCompat.getDrawable(
                        activity,
                        R.drawable.ic_chevron_icon
                    )
                }
                binding.selectDateInputLayout.setEndIconVisible(true)
                // The old end icon listener is removed before the new one is added, so only one
                // action runs per tap.
                binding.selectDateInputLayout.setEndIconOnClickListener(null)
                binding.selectDateInputLayout.setEndIconOnClickListener {
                    // show date picker dialog
                    showDatePicker(binding.date)
                }
            }

            if (startDate != null) {
                // US locale keeps the weekday and month names in English whatever the device
                // locale is. The pattern gives an abbreviated weekday and month, an unpadded day
                // and a four-digit year.
                val fmt: DateFormat = SimpleDateFormat("EEE MMM d, yyyy", Locale.US)
                binding.date.setText(fmt.format(startDate))

                // With a date set, the end icon switches to a close icon that clears the value.
                binding.selectDateInputLayout.endIconMode = TextInputLayout.END_ICON_CLEAR_TEXT
                val activity = activity
                if (activity != null) {
                    binding.selectDateInputLayout.endIconDrawable = ContextCompat.getDrawable(
                        activity,
                        R.drawable.ic_close_insurance
                    )
                }
                binding.selectDateInputLayout.setEndIconVisible(true)
                binding.selectDateInputLayout.setEndIconOnClickListener(null)
                binding.selectDateInputLayout.setEndIconOnClickListener {
                    // The time is cleared too, because a time only makes sense with a date.
                    viewModel?.setStartDate(null)
                    viewModel?.setStartTime(null)
                }
            }
        }

        // Start Time
        viewModel?.startTime?.observe(viewLifecycleOwner) { startTime: Date? ->

            if (startTime == null) {
                binding.time.setText("")
            }

            if (startTime != null) {
                // For example, 21:05 renders as "9:05 PM", because h is the 1 to 12 hour and a is
                // the AM/PM marker.
                val fmt: DateFormat = SimpleDateFormat("h:mm a", Locale.US)
                binding.time.setText(fmt.format(startTime))
            }
        }

        // Repeat Frequency
        viewModel?.recurringFrequency?.observe(viewLifecycleOwner) { frequency: RecurringFrequency? ->

            if (frequency?.frequencyDisplayString != null) {
                binding.repeating.setText(frequency.frequencyDisplayString)
            }
        }

        // Follow up Reminder Frequency
        viewModel?.followUpReminder?.observe(viewLifecycleOwner) { followUpReminder: RecurringFrequency? ->

            if (followUpReminder != null && followUpReminder.followUpString != null) {
                binding.reminder.setText(followUpReminder.followUpString)
            }
        }

        // Image
        viewModel?.imageUrl?.observe(viewLifecycleOwner) { url: String? ->

            if (url == null || url.isEmpty()) {
                // Null or empty URLs show the add-photo label and load no image.
                binding.addPhotoLabel.text = getString(R.string.add_photo)
            } else {
                binding.addPhotoLabel.text = getString(R.string.change_photo)
                binding.addPhotoImage.scaleType = ImageView.ScaleType.CENTER_CROP
                // The non-null assertion is guaranteed by the check above; Picasso loads the image
                // asynchronously into the preview.
                Picasso.get().load(url!!).into(binding.addPhotoImage)
            }
        }

        // Calendar Sync
        viewModel?.calendarSync?.observe(viewLifecycleOwner) { isCalendarSync: Boolean? ->

            binding.syncWithCalendarSwitch.isChecked = isCalendarSync!!
        }
    }

    /**
     * Writing a single space makes the field non-empty, so it reads as filled even though the
     * colour itself is shown by the tinted start icon.
     */
    private fun applyColorTag(colorTag: ColorTag) {
        binding.color.setText(" ")
        // The tag name goes in the content description because the visible text carries no name.
        binding.colorInputLayout.contentDescription = colorTag.displayName
        val colorStateList = ColorStateList.valueOf(
            ContextCompat.getColor(
                binding.colorInputLayout.context,
                colorTag.baseColor
            )
        )
        // baseColor is a color resource, resolved here through the layout's context.
        binding.colorInputLayout.setStartIconTintList(colorStateList)
    }

    private fun showDatePicker(editText: EditText) {
        // Create a new instance of DatePickerDialog with: 1. Current Date or the previously selected date, 2. Today's date as minimum date, 3. OnDateSetListener to capture the selected date
        val calendar = Calendar.getInstance()
        // The picker opens on the current start date if one is set, otherwise on today.
        val currentDate = viewModel?.startDate?.value ?: Date()
        calendar.time = currentDate
        // Get Current Date
        val mYear = calendar[Calendar.YEAR]
        // Calendar.MONTH is zero-based, matching what DatePickerDialog expects.
        val mMonth = calendar[Calendar.MONTH]
        val mDay = calendar[Calendar.DAY_OF_MONTH]
        val context = context
        if (context != null) {
            val alertDialog = DatePickerDialog(
                context, R.style.AlertDialogCustom,
                { _, year, monthOfYear, dayOfMonth ->

                    val chosenDate = "$year/${monthOfYear + 1}/$dayOfMonth"
                    // The listener's month is zero-based, so 1 is added before parsing. Month
                    // index 2 and day 9 give ".../3/9", which parses to midnight of that day in
                    // the default time zone.
                    val format = SimpleDateFormat("yyyy/M/d", Locale.US)

                    var date1: Date? = null
                    try {
                        date1 = format.parse(chosenDate)
                        if (date1 != null) {

                            // The stored date carries midnight; the time lives separately in
                            // startTime.
                            viewModel?.setStartDate(date1)

                            // If time is not set then set the time to 9 AM
                            if (viewModel?.startTime?.value == null) {
                                // The calendar is moved to the picked day, then set to 9:00:00.
                                calendar.time = date1
                                // With no time chosen yet, the picked day at 09:00:00 becomes the
                                // start time. Any time already set is kept as it is.
                                calendar.set(Calendar.HOUR_OF_DAY, 9)
                                calendar.set(Calendar.MINUTE, 0)
                                calendar.set(Calendar.SECOND, 0)

                                viewModel?.setStartTime(calendar.time)
                            }

                            // The same formatter is reused with the display pattern the startDate
                            // observer uses, so the field reads the same whichever one writes
                            // last.
                            format.applyPattern("EEE MMM d, yyyy")
                            editText.setText(format.format(date1))
                        }
                    } catch (e: ParseException) {
                        // A parse failure is only logged, and the model keeps its previous date.
                        e.printStackTrace()
                    }
                }, mYear, mMonth, mDay
            )

            alertDialog.show()
            // Only today and later can be selected. minDate is set after show, along with the
            // button colours below.
            alertDialog.datePicker.minDate = Calendar.getInstance().timeInMillis

            // update the highlight color of the buttons
            val color = ContextCompat.getColor(context, R.color.main_cta)

            // Dialog buttons exist only once the dialog is shown, and getButton may return null,
            // hence the safe calls.
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)?.setTextColor(color)
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)?.setTextColor(color)
        }
    }

    private fun showTimePicker() {
        val calendar = Calendar.getInstance()
        // The time picker always opens at 9:00, whatever start time is already stored.
        calendar[Calendar.HOUR_OF_DAY] = 9
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0

        val mHour = calendar[Calendar.HOUR_OF_DAY]
        val mMinute = 0
        val timePickerDialog = RadialTimePickerDialogFragment()
            .setStartTime(mHour, mMinute).setOnTimeSetListener { _, hourOfDay, minute ->
                val calendar = Calendar.getInstance()
                // Picking a time before any date stores the current moment as the start date.
                if (viewModel?.startDate?.value == null) {
                    viewModel?.setStartDate(calendar.time)
                }
                val startDate = viewModel?.startDate?.value
                if (startDate != null) {
                    // The stored date is combined with the chosen hour and minute. Seconds and
                    // milliseconds come from startDate, so a date from the date picker gives zero
                    // seconds.
                    calendar.time = startDate
                    calendar[Calendar.HOUR_OF_DAY] = hourOfDay
                    calendar[Calendar.MINUTE] = minute
                    viewModel?.setStartTime(calendar.time)
                }
            }
        // Follows the device's 24-hour setting rather than the library default.
        if (android.text.format.DateFormat.is24HourFormat(activity)) {
            timePickerDialog.setForced24hFormat()
        } else {
            timePickerDialog.setForced12hFormat()
        }
        val fm = activity?.supportFragmentManager
        // The picker is shown only while attached; otherwise the request is dropped.
        if (fm != null) {
            timePickerDialog.show(fm, "timePickerDialogFragment")
        }
    }

    // Helper function to setup dropdown functionality
    private fun setupDropdown(
            dropdown: AutoCompleteTextView,
            inputLayout: TextInputLayout?,
            showPicker: () -> Unit
    ) {
        // Click, focus and the end icon are three ways to open the same picker. Each hides the
        // keyboard first, so these read-only fields never leave it open over a sheet.
        dropdown.setOnClickListener {
            KeyboardUtils.hideKeyboardFromActivity(activity)
            showPicker()
        }
        // Opening on focus means keyboard or accessibility navigation into the field also opens
        // the picker.
        dropdown.onFocusChangeListener = View.OnFocusChangeListener { _: View?, hasFocus: Boolean ->
            if (hasFocus) {
                // Hide keyboard if user is focused on input and not clicking
                KeyboardUtils.hideKeyboardFromActivity(activity)
                showPicker()
            }
        }
        // inputLayout is nullable; with null, only the click and focus triggers are wired.
        inputLayout?.setEndIconOnClickListener {

            // Hide keyboard if user click on the icon to show picker dialog
            KeyboardUtils.hideKeyboardFromActivity(activity)
            showPicker()
        }
    }

    private fun showPetPicker(activity: FragmentActivity) {
        // Only the screen id for analytics is passed in, so the sheet gets no current pet from
        // this code.
        val sheet = PetPickerSheet
            .newInstance(AnalyticsScreen.EDIT_TO_DO)
        sheet.show(
            activity.supportFragmentManager,
            "PetPickerBottomSheet"
        )
    }

    private fun showFollowUpPicker(activity: FragmentActivity) {
        // Passes in the model's current follow-up value, which is null when none is set.
        val sheet = FollowUpReminderSheet
            .newInstance(viewModel?.followUpReminder?.value)
        sheet.show(
            activity.supportFragmentManager,
            "FollowUpReminderBottomSheetFragment"
        )
    }

    private fun showRepeatFrequencyPicker(activity: FragmentActivity) {
        // Passes in the model's current frequency, which is null when the to-do does not repeat.
        val sheet = FrequencySheet
            .newInstance(viewModel?.recurringFrequency?.value)
        sheet.show(
            activity.supportFragmentManager,
            "SelectFrequencyBottomSheetFragment"
        )
    }

    private fun showColorTagPicker(activity: FragmentActivity) {
        // newInstance takes no arguments, so this sheet gets no current tag from this code.
        val sheet = FilterSheet
            .newInstance()
        sheet.show(
            activity.supportFragmentManager,
            "ToDoColorTagPickerBottomSheet"
        )
    }

    /**
     * Runs 250 ms after the repeat toggle, so it returns early if the view was destroyed in the
     * meantime.
     */
    private fun scrollDown() {
        val binding = _binding ?: return
        // The scroll view's first child holds the whole form, so its height is the bottom of the
        // content.
        val numItems = binding.nestedScrollView.getChildAt(0).height
        binding.nestedScrollView.smoothScrollTo(0, numItems)
    }
}
