package com.galmezo.petpartner.view.fragments.todo.create

import ui.adapters.PetSelectorAdapter
import ui.adapters.SelectableAdapter
import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import base.BaseFragment
import app.binding.CreateTodoBinding
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.models.ReminderType
import com.galmezo.petpartner.data.models.db.Animal
import com.galmezo.petpartner.data.models.db.ColorTag
import com.galmezo.petpartner.utils.KeyboardUtils
import com.galmezo.petpartner.viewmodel.PetViewModel
import com.galmezo.petpartner.viewmodel.ToDoViewModel2
import app.navigation.FragmentInjector
import app.navigation.PetScreenNavigator
import app.sheets.ReminderTypeSheet

class CreateToDoStep1Fragment : BaseFragment(),
    PetSelectorAdapter.OnAddPetClickListener, SelectableAdapter.SelectionListener {

        /**
         * Set in onCreateView and cleared in onDestroyView; delayed runnables read it with ?. so
         * they do nothing once the view is gone.
         */
        private var binding: CreateTodoBinding? = null
        /**
         * Assigned only in initViews, and only when activity is non-null; it has to exist before
         * the pets observer or a selection callback fires.
         */
        private lateinit var petsAdapter: PetSelectorAdapter

        /**
         * Scoped to the activity, so the same instance carries the pet, type, color and name into
         * the following steps.
         */
        private val viewModel by activityViewModels<ToDoViewModel2> { createViewModelFactory(this) }


        /**
         * Registered as a property initializer, so registration happens while the fragment is
         * constructed, which the Activity Result API requires before the fragment is started.
         */
        private val animalPickerLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
            // Cancelled or failed results are ignored, and the current selection stays.
            if (it.resultCode == Activity.RESULT_OK) {
                it.data?.let { data ->
                    val newAnimal = PetViewModel.getAnimalById(context,
                        data.getLongExtra("animalId", -1)
                    )
                    // Only a successfully loaded animal is used: pets are reloaded first so the
                    // adapter's list contains the new animal, then it becomes the selected pet.
                    if (newAnimal != null) {
                        viewModel.loadPets()
                        viewModel.setSelectedPet(newAnimal)
                    }
                }


            }
        }

    /**
     * Throws IllegalStateException when read before onCreateView or after onDestroyView, so use it
     * only from code that runs while the view exists.
     */
    private val requireBinding: CreateTodoBinding
        get() {
            binding?.let {
                return it
            } ?: throw IllegalStateException("Fragment binding is null")
        }

    /**
     * Checks only the name text and the selected pet; reminder type and color are not required.
     * The result drives continueButton.isActivated, and onContinueClicked repeats the checks
     * itself.
     */
    private fun isFormValid(): Boolean {
        // Check if the required fields are not empty
        val isNameNotEmpty = !requireBinding.reminderNameEditText.text.isNullOrEmpty()
        val isPetSelected = viewModel.selectedPet.value != null

        return (isNameNotEmpty && isPetSelected )
    }

    override fun onAddPetClick() {
        KeyboardUtils.hideKeyboardFromActivity(activity)
        PetScreenNavigator.openAddPet(
            context,
            animalPickerLauncher,
            AnalyticsScreen.CREATE_TO_DO_STEP1
        )
    }

    /**
     * A pet reaches the view model only when exactly one row is selected; deselecting
     * (selectedCount 0) leaves the previous selectedPet in the view model.
     */
    override fun onSelectionChanged(index: Int, selectedCount: Int, totalCount: Int) {
        val selectedPet = petsAdapter.selectedAnimal
        if (selectedPet != null && selectedCount == 1) {
            viewModel.setSelectedPet(selectedPet)
        }
    }

        override fun onCreate(savedInstanceState: Bundle?) {

            super.onCreate(savedInstanceState)
        }

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View {

            // attachToRoot is false because the fragment framework adds the returned view to the
            // container itself.
            binding = CreateTodoBinding.inflate(inflater, container, false)
            return requireBinding.root

        }

        override fun onDestroyView() {
            super.onDestroyView()
            binding = null

        }

        override fun onPause() {
            super.onPause()
            // Stores the typed name in subject when leaving, so it survives moving to the next
            // step; the subject observer puts it back into the field on return.
            viewModel.setSubject(requireBinding.reminderNameEditText.text.toString())
        }

        override fun onResume() {
            super.onResume()
            // Restores the stored color; a name that ColorTag.fromDisplayName does not recognise
            // leaves the purple default from initViews.
            val colorTag = viewModel.colorName.value
            if (colorTag != null) {
                val tag = ColorTag.fromDisplayName(colorTag)
                if (tag != null) {
                    when (tag) {
                        ColorTag.PURPLE -> selectColorDelayed(requireBinding.colorPicker.purple)
                        ColorTag.YELLOW -> selectColorDelayed(requireBinding.colorPicker.yellow)
                        ColorTag.GREEN -> selectColorDelayed(requireBinding.colorPicker.green)
                        ColorTag.RED -> selectColorDelayed(requireBinding.colorPicker.red)
                        ColorTag.BLUE -> selectColorDelayed(requireBinding.colorPicker.blue)
                        ColorTag.PINK -> selectColorDelayed(requireBinding.colorPicker.pink)
                        ColorTag.GREY -> selectColorDelayed(requireBinding.colorPicker.grey)
                    }
                }
            }
            // Logged on every resume, including returns from the details step or the add-pet flow.
            FirebaseAnalyticsHelper.logScreenView(AnalyticsScreen.CREATE_TO_DO_STEP1)

        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)

            // Color listeners and the adapter must exist before observers deliver the first pets
            // list.
            initViews()
            // Observe ViewModel changes
            observeViewModel()

            setupListeners()

            FragmentInjector.inject(this)
        }

        private fun setupListeners() {
            // Text change listeners
            requireBinding.reminderNameEditText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    // Only changes typed while the field has focus count as edits, and never on a
                    // prefilled form; programmatic setText calls while the field is unfocused do
                    // not set edited.
                    if (requireBinding.reminderNameEditText.isFocused && viewModel.prefilled.value != true) {
                        viewModel.edited = true
                    }
                    // Recomputed on every text change, including the setText calls made by the
                    // observers.
                    requireBinding.continueButton.isActivated = isFormValid()
                }
            })

            // Button and click listeners
            requireBinding.continueButton.setOnClickListener { onContinueClicked(this, it) }
            requireBinding.reminderNameEditText.setOnFocusChangeListener { view, hasFocus ->
                onNameFocusChanged(this, view, hasFocus)
            }
        }
        private fun observeViewModel() {
            // Starts inactive; the observers and text watcher recompute it as values arrive.
            requireBinding.continueButton.isActivated = false
            with(viewModel) {
                pets.observe(viewLifecycleOwner) { onPetsLoaded(this@CreateToDoStep1Fragment, it) }
                reminderType.observe(viewLifecycleOwner) { onReminderTypeChanged(this@CreateToDoStep1Fragment, it) }
                // A null subject is shown as an empty name.
                subject.observe(viewLifecycleOwner) { onReminderNameChanged(this@CreateToDoStep1Fragment, it?.toString().orEmpty()) }
                selectedPet.observe(viewLifecycleOwner) { onAnimalChanged(this@CreateToDoStep1Fragment, it) }
            }
        }

        private fun initViews() {
            // Initialize color picker buttons
            setColorClickListener(requireBinding.colorPicker.purple)
            setColorClickListener(requireBinding.colorPicker.yellow)
            setColorClickListener(requireBinding.colorPicker.green)
            setColorClickListener(requireBinding.colorPicker.red)
            setColorClickListener(requireBinding.colorPicker.blue)
            setColorClickListener(requireBinding.colorPicker.pink)
            setColorClickListener(requireBinding.colorPicker.grey)

            // Initialize RecyclerView and Adapter
            activity?.let { activity ->
                petsAdapter = PetSelectorAdapter(this, AnalyticsScreen.CREATE_TO_DO_STEP1)
                petsAdapter.setSelectionListener(this)
                requireBinding.petsRecyclerView.adapter = petsAdapter
            }

            // Set up reminder field click and icon click listeners
            requireBinding.reminderType.setOnClickListener { onReminderFieldClicked(this, it) }
            requireBinding.reminderTypeInputLayout.setEndIconOnClickListener { onReminderIconClicked(this, it) }

            // Delayed initialization of color selection
            selectColorDelayed(requireBinding.colorPicker.purple)
        }

        /**
         * The button is captured so onColorClicked toggles the button itself and not only the view
         * passed to the click handler.
         */
        private fun setColorClickListener(colorButton: View) {
            colorButton.setOnClickListener { onColorClicked(colorButton, this, it) }
        }

        /**
         * performClick goes through onColorClicked, which toggles. A button that is already
         * selected when the delay ends is therefore not clicked.
         */
        private fun selectColorDelayed(colorButton: RadioButton) {
            // Click the button after a short delay
            Handler(Looper.getMainLooper()).postDelayed({ if (!colorButton.isSelected) colorButton.performClick() }, 100)
        }

        /**
         * The factory receives the Application, so the view model does not hold a reference to
         * this fragment.
         */
        private fun createViewModelFactory(fragment: CreateToDoStep1Fragment): ViewModelProvider.Factory {
            return ToDoViewModel2.ToDoViewModelFactory(fragment.requireActivity().application)
        }

        /**
         * Deselects every color except the given view, which keeps whatever state onColorClicked
         * just gave it; without a binding it does nothing.
         */
        private fun clearColorSelection(view: View) {
            binding?.let { binding ->
                with(binding.colorPicker) {
                    if (view.id != purple.id) purple.isSelected = false
                    if (view.id != yellow.id) yellow.isSelected = false
                    if (view.id != green.id) green.isSelected = false
                    if (view.id != red.id) red.isSelected = false
                    if (view.id != blue.id) blue.isSelected = false
                    if (view.id != pink.id) pink.isSelected = false
                    if (view.id != grey.id) grey.isSelected = false
                }
            }
        }

        /**
         * Leaves a prefilled name untouched. With type text T and pet name P it writes "T to P"
         * for GIVE_MEDICATION and "T for P" for other types; with no pet name it writes only T, or
         * an empty string when the type is null, replacing whatever was typed.
         */
        private fun updateReminderName(petName: String?, type: ReminderType?) {

            val isPrefilled = viewModel.prefilled.value == true
            if (isPrefilled) {
                return
            }
            // Check if animal name is not null or empty
            if (!petName.isNullOrEmpty() && !type?.reminderType.isNullOrEmpty()) {
                // Construct the default name differently for GIVE_MEDICATION type
                val defaultName = if (type == ReminderType.GIVE_MEDICATION) {
                    "${type.reminderType} to $petName"
                } else {
                    "${type?.reminderType} for $petName"
                }

                // This setText fires afterTextChanged, which updates the continue button; edited
                // changes only if the field happens to have focus.
                requireBinding.reminderNameEditText.setText(defaultName)
            } else {
                // If petName is null or empty, just use type name or set to default
                requireBinding.reminderNameEditText.setText(type?.reminderType ?: "")
            }
        }

    companion object {

            /**
             * Callback for clicking the Continue button
             */
            private fun onContinueClicked(fragment: CreateToDoStep1Fragment, view: View) {
                // The pet is checked before the name, so with neither set only the pet message
                // appears.
                if (fragment.viewModel.selectedPet.value != null) {
                    if (fragment.requireBinding.reminderNameEditText.text.isNullOrEmpty()) {
                        Toast.makeText(
                            fragment.activity,
                            R.string.please_enter_a_reminder_name,
                            Toast.LENGTH_SHORT
                        ).show()
                        return
                    }
                    // Stored before navigating so the details step reads the current name even
                    // when onPause has not run yet.
                    fragment.viewModel.setSubject(fragment.requireBinding.reminderNameEditText.text.toString())

                    fragment.activity?.let { activity ->
                        val navController =
                            Navigation.findNavController(activity, R.id.create_todo_nav)
                        // The NavController is looked up through the activity's create_todo_nav
                        // host, not from this fragment's view.
                        navController.navigate(R.id.navigateToDetails)
                    }

                    // An unset origin is logged as an empty string.
                    val analyticsParams = mapOf(
                        "origin" to (fragment.viewModel.origin.value?.screenName ?: "")
                    )

                    FirebaseAnalyticsHelper.logTrackedEventWithParams(
                        AnalyticsAction.TAP,
                        "continue",
                        AnalyticsScreen.CREATE_TO_DO_STEP1,
                        analyticsParams
                    )
                } else {
                    Toast.makeText(
                        fragment.activity,
                        R.string.please_select_a_pet,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            private fun onNameFocusChanged(
                fragment: CreateToDoStep1Fragment,
                view: View?,
                hasFocus: Boolean
            ) {
                // Waits 500 ms, giving the keyboard time to appear, then scrolls to the bottom so
                // the field stays visible.
                if (hasFocus) {
                    val handler = Handler(Looper.getMainLooper())
                    handler.postDelayed(Runnable { // scroll to the end of the content
                        fragment.binding?.createTodoScrollView?.let { scrollView ->
                            val scroll_to = scrollView.getChildAt(0).height
                            scrollView.smoothScrollTo(0, scroll_to)
                        }
                    }, 500)
                }
            }

            /**
             * Callback for clicking a color button
             */
            private fun onColorClicked(colorButton: View, fragment: CreateToDoStep1Fragment, view: View
            ) {
                // Toggle first, then clear the others: the buttons act as a single-choice group
                // that also allows no choice, e.g. tapping the selected red button leaves no color
                // selected.
                colorButton.isSelected = !colorButton.isSelected
                fragment.clearColorSelection(colorButton)

                // Update view model
                if (colorButton.isSelected) {
                        try{
                            // A null or non-String tag throws; the exception goes to Crashlytics
                            // and the view model keeps its previous color name.
                            val colorName = (colorButton.tag as String)
                            fragment.viewModel.setColorName(colorName)

                        }catch (e : Exception){
                            FirebaseCrashlytics.getInstance().recordException(e)

                        }
                } else {


                    // Reached when the tap deselected the current color, so no color name is
                    // passed.
                    fragment.viewModel.setColorName()
                }
            }

    /**
             * Callback for populating the adapter after pets are loaded
             */
        private fun onPetsLoaded(fragment: CreateToDoStep1Fragment, animals: List<Animal>?) {

            // A null list reaches the adapter as null; otherwise it receives a mutable copy.
            fragment.petsAdapter.setPets(animals?.toMutableList())

            // Pre-select the current pet
            fragment.viewModel.selectedPet.value?.let { animal ->
                val index: Int = fragment.viewModel.selectedPetIndex

                fragment.requireBinding.petsRecyclerView.scrollToPosition(index)
                Handler(Looper.getMainLooper()).postDelayed({ fragment.petsAdapter.selectAnimal(animal, true) }, 100)
            }
            animals?.let {
                // With exactly one pet it is selected at once, so the user need not pick it.
                if (animals.isNotEmpty() && animals.size == 1) {
                    with(fragment) {
                            petsAdapter.selectAnimal(animals[0], true)
                    }
                }
            }
        }

            /**
             * Opening the reminder type sheet when the user clicks the reminder type field
             */
            private fun onReminderFieldClicked(fragment: CreateToDoStep1Fragment, view: View) {
                // The keyboard is hidden before the sheet opens; the icon handler below uses the
                // same sheet tag.
                fragment.activity?.let { activity ->
                    KeyboardUtils.hideKeyboardFromActivity(fragment.activity)
                    ReminderTypeSheet.newInstance().show(
                        activity.supportFragmentManager,
                        "ReminderTypeBottomSheet"
                    )
                }
            }


            /**
             * Updating the default reminder name after the user selected the reminder type
             */
            private fun onReminderTypeChanged(fragment: CreateToDoStep1Fragment, type: ReminderType?) {
                // Validity is recomputed even when the type is null.
                fragment.requireBinding.continueButton.isActivated = fragment.isFormValid()

                type?.reminderType?.let {
                    fragment.requireBinding.reminderType.setText(it)
                }

                // A type without reminderType text leaves the name unchanged; a missing pet name
                // still reaches updateReminderName, which then writes the type text alone.
                if (type != null && type.reminderType != null) {
                    val petName = fragment.viewModel?.selectedPet?.value?.fullName()
                    fragment.updateReminderName((petName), type)

                }
            }


            /**
             * Opening the reminder type sheet when the user clicks the floating icon
             */
            private fun onReminderIconClicked(fragment: CreateToDoStep1Fragment, view: View) {
                // Unlike the field click, this path does not hide the keyboard first.
                fragment.activity?.let {
                    ReminderTypeSheet.newInstance()
                        .show(it.supportFragmentManager, "ReminderTypeBottomSheet")
                }
            }

            /**
             * Showing the reminder name held by the view model
             */
            private fun onReminderNameChanged(fragment: CreateToDoStep1Fragment, name: String) {
                // setText fires the text watcher, so the continue button is recomputed whenever
                // subject changes.
                fragment.requireBinding.reminderNameEditText.setText(name)
            }

            /**
             * Updating the default reminder name after the user selected a pet
             */
            private fun onAnimalChanged(fragment: CreateToDoStep1Fragment, pet: Animal?) {
                // Update continue button state based on form validation
                fragment.requireBinding.continueButton.isActivated = fragment.isFormValid()
                // A null or empty pet name leaves the reminder name as it is; the button state
                // above is updated either way.
                pet?.fullName()?.let { petName ->
                    if (petName.isNotEmpty()) {
                        val reminderType = fragment.viewModel.reminderType.value
                        fragment.updateReminderName(petName, reminderType)
                        // The generated name is written back to subject, which makes the subject
                        // observer set the same text on the field again.
                        fragment.viewModel.setSubject(fragment.requireBinding.reminderNameEditText.text.toString())
                    }

                }
            }


        }
    }
