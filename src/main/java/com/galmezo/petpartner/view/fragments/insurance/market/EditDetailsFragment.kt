/*
 * Lets the user check and correct a pet's and owner's details before insurance quotes are
 * requested, keeping the data in a view model scoped to the host activity. The fragment is its own
 * text watcher: afterTextChanged finds the edited field by Editable identity, sets or clears that
 * field's error and flags the field in a change bundle for analytics. isFormValid reads only those
 * error states, and the submit button, the scroll-to-first-error logic and the compact edit-mode
 * layout all depend on it. Selecting a pet first resolves its insurance breed against a cached
 * breed list or a remote search, then fills the form. Submitting saves the form into the view
 * model, makes sure the pet has breed data and posts a quote filter; network replies go to
 * separate callback classes that reach back in through the companion object.
 */
package com.galmezo.petpartner.view.fragments.insurance.market

import android.app.DatePickerDialog
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.IdRes
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.navigation.Navigation

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.models.db.Animal
import com.galmezo.petpartner.data.models.db.AnimalInsuranceDetail
import com.galmezo.petpartner.data.models.db.User
import com.galmezo.petpartner.data.models.payload.insurancemarket.ApplicationDetails
import com.galmezo.petpartner.data.models.payload.insurancemarket.SearchBreed
import com.galmezo.petpartner.data.models.response.Breed
import com.galmezo.petpartner.data.repositories.InsuranceMarketRepository
import com.galmezo.petpartner.utils.KeyboardUtils
import com.galmezo.petpartner.utils.WindowInsetsHelper
import com.galmezo.petpartner.view.activities.InsuranceMarketActivity
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import com.galmezo.petpartner.viewmodel.PetInsuranceViewModel2
import com.galmezo.petpartner.view.fragments.insurance.market.EditDetailsFragmentArgs
import com.galmezo.petpartner.view.fragments.insurance.market.SpeciesBreedUpdateCallback
import com.galmezo.petpartner.view.fragments.insurance.market.SearchBreedCallback
import com.galmezo.petpartner.view.fragments.insurance.market.UpdateDetailsCallback
import com.galmezo.petpartner.view.fragments.insurance.market.InitialBreedCallback
import com.galmezo.petpartner.view.fragments.insurance.market.SelectedPetBreedCallback
import com.galmezo.petpartner.view.fragments.insurance.market.UserUpdateCallback
import ui.adapters.PetSelectorAdapter
import ui.adapters.SelectableAdapter
import app.binding.EditDetailsBinding
import app.sheets.BreedSearchSheet
import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.CrashLogger
import analytics.FirebaseAnalyticsHelper
import base.BaseFragment

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Hosts the edit form and serves as its text watcher, as the breed sheet's selection listener and
 * as the pet gallery's add-pet listener. View state lives in binding between onCreateView and
 * onDestroyView, while pet, owner, breed lists and zip code come from the shared view model.
 */
class EditDetailsFragment : BaseFragment(), TextWatcher, BreedSearchSheet.OnBreedSelectedListener,
                              PetSelectorAdapter.OnAddPetClickListener {

    /**
     * Assigned only in setupPetList when the user has at least one animal, so reading it earlier
     * throws.
     */
    private lateinit var petListAdapter: PetSelectorAdapter
    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    private var binding: EditDetailsBinding? = null

    /**
     * Scoped to the host activity, so the selected pet, breed lists and coverage filters are
     * shared with that activity's other screens.
     */
    private val viewModel: PetInsuranceViewModel2 by activityViewModels {
        PetInsuranceViewModel2.ViewModelFactory(requireActivity().application)
    }

    /**
     * Both colors are resolved in onCreateView and stay 0 if there was no context then; a field's
     * header shows errorColor while the field has an error.
     */
    private var errorColor = 0
    private var normalTextColor = 0
    /**
     * updateSubmitButton swaps these onto the submit button; the button's click listener stays
     * active with either background.
     */
    private var disabledButtonBackground: Drawable? = null
    private var enabledButtonBackground: Drawable? = null
    /**
     * Set from the isEducationFlow argument. In this mode the form shows a readiness note, hides
     * sections without errors and, after a successful update, goes back with the education flag
     * set.
     */
    private var isEditMode = false
    /**
     * Stops a second remote breed search from starting while one is outstanding; cleared here when
     * a local match is found, and by callbacks through setLookingUpBreed.
     */
    private var isLookingUpBreed = false
    /**
     * The first gallery selection event resolves the pet held in selectedAnimalLiveData; later
     * events use the adapter's selected animal.
     */
    private var isInitialLoad = true
    /**
     * Last species radio id handled, with -1 for none; a repeat of the same id is ignored, so
     * re-checking a button does not reload breeds.
     */
    @IdRes private var selectedPetType = -1;
    /**
     * Throws NullPointerException when used before onCreateView or after onDestroyView.
     */
    private val requireBinding: EditDetailsBinding
        get() = binding!!
    /**
     * Maps field keys such as "breed" or "zipCode" to true once that field's text changes. It is
     * logged on submit and emptied whenever a pet is shown, so programmatic fills are not counted
     * as edits.
     */
    private var changedFieldsBundle: Bundle? = null
    /**
     * Set once per view by markEditedOnce in edit mode; reset in onCreateView.
     */
    private var hasShownEditPrompt = false
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated without attaching to the container; the fragment manager adds the returned
        // root.
        binding = EditDetailsBinding.inflate(inflater, container, false)
        context?.let {
            errorColor = ContextCompat.getColor(it, R.color.negative)
            normalTextColor = ContextCompat.getColor(it, R.color.text_light)
            disabledButtonBackground = ContextCompat.getDrawable(it, R.drawable.shadow_button_style_disabled)
            enabledButtonBackground = ContextCompat.getDrawable(it, R.drawable.shadow_button_selector)
        }

        // Listeners and watchers are attached before any data loads, so every later programmatic
        // setText runs through afterTextChanged and validates its field.
        setupViews()

        hasShownEditPrompt = false

        // The layout root must be a CoordinatorLayout, or this cast throws.
        return requireBinding.root as CoordinatorLayout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A non-null host that is not a PrinoTecActivity makes this cast throw. A null host skips
        // toolbar setup.
        val activity = activity as PrinoTecActivity?

        // Set up the Toolbar

        if (activity != null) {

            requireBinding.toolbar.setNavigationIcon(R.drawable.ic_arrow_back)

            // Default title; readArguments can replace it with the message title, and edit mode
            // can replace it again with the pet's name.
            requireBinding.toolbar.setTitle("Edit details")

            // Must come before supportActionBar is read below, which then returns the bar backed
            // by this toolbar.
            activity.setSupportActionBar(requireBinding.toolbar)
            val ab = activity.supportActionBar
            if (ab != null) {
                ab.setDisplayHomeAsUpEnabled(true)
                ab.setHomeButtonEnabled(true)

                WindowInsetsHelper.setStatusBarStyle(
                    activity.window,
                    ContextCompat.getColor(
                        activity,
                        R.color.transparent_color
                    ), true
                )
                WindowInsetsHelper.setNavigationBarStyle(
                    activity.window,
                    ContextCompat.getColor(
                        activity,
                        R.color.transparent_color
                    ), true
                )
            }

            WindowInsetsHelper.applyEdgeInsets(requireBinding.appbar, requireBinding.cta)

        }


        // Order matters. readArguments sets isEditMode before loadInitialData, whose posted
        // updatePetViews branches on it. resetChangeBundle then drops the flags raised while the
        // owner fields were filled, and click listeners are bound last.
        readArguments()
        loadInitialData()
        resetChangeBundle()
        bindClickListeners()

    }

    /**
     * Swaps in a new empty bundle so later edits are recorded from a clean start.
     */
    private fun resetChangeBundle() {
        changedFieldsBundle?.clear()
        changedFieldsBundle = null
        changedFieldsBundle = Bundle()
    }


    /**
     * Records an edit only in edit mode; ensureBreedsLoaded calls it when the species' breed list
     * is already cached.
     */
    fun markEditedOnce() {
        if (isEditMode && !hasShownEditPrompt) {

            hasShownEditPrompt = true
        }
    }

    /**
     * Wires the submit button, the birthdate picker and the three tappable checkbox rows.
     */
    fun bindClickListeners() {
        requireBinding.ctaButton.setOnClickListener {
            FirebaseAnalyticsHelper.logTrackedEvent(
                AnalyticsAction.TAP, "submit",
                AnalyticsScreen.INSURANCE_EDIT_DETAILS
            )

            // With no edited pet, shows a toast and leaves the handler; Toast.show returns Unit,
            // which satisfies the lambda's return type.
            val animal = viewModel.editedPet?.value ?: return@setOnClickListener Toast.makeText(requireActivity(), "Please select a pet", Toast.LENGTH_SHORT).show()

            // Fields are checked in a fixed order (age, gender, breed, weight, first name, last
            // name, zip, email), and only the first field with an error is scrolled to. A species
            // error alone matches none of these, so the handler reaches the final return without
            // scrolling.
            if (!isFormValid()) {
                // --- Age ---
                requireBinding.petAgeTextInputLayout.error?.let {
                    // scrollToView also clicks the age field, which opens the date picker.
                    scrollToView(requireBinding.petAgeTextInput)
                    return@setOnClickListener
                }
                // --- Gender ---
                requireBinding.petGenderTextInputLayout.error?.let {
                    // Posted so the scroll runs after pending layout. The gender dropdown is then
                    // opened directly, because typing needs 50 characters before it shows
                    // suggestions.
                    requireBinding.editDetailsNestedScrollView.post {
                        requireBinding.editDetailsNestedScrollView.smoothScrollTo(0, requireBinding.petGenderTextInputLayout.bottom)
                        requireBinding.petGenderTextInput.showDropDown()
                    }
                    return@setOnClickListener
                }
                // --- Breed ---
                requireBinding.petBreedTextInputLayout.error?.let {
                    requireBinding.editDetailsNestedScrollView.post {
                        requireBinding.editDetailsNestedScrollView.smoothScrollTo(0, requireBinding.petBreedTextInputLayout.bottom)
                    }
                    return@setOnClickListener
                }

                // --- Weight ---
                requireBinding.petWeightTextInputLayout.error?.let {
                    requireBinding.editDetailsNestedScrollView.post {
                        requireBinding.editDetailsNestedScrollView.smoothScrollTo(0, requireBinding.petWeightTextInputLayout.top)
                        requireBinding.petWeightTextInput.requestFocus()
                        requireBinding.petWeightTextInput.performClick()                }
                    return@setOnClickListener
                }

                // --- Owner ---
                // First name
                requireBinding.firstNameTextInputLayout.error?.let {
                    requireBinding.editDetailsNestedScrollView.post {
                        requireBinding.editDetailsNestedScrollView.scrollTo(0, requireBinding.editDetailsNestedScrollView.bottom)
                        requireBinding.firstNameTextInputLayout.requestFocus()
                    }
                    return@setOnClickListener
                }

                // Last name
                requireBinding.lastNameTextInputLayout.error?.let {
                    requireBinding.editDetailsNestedScrollView.post {
                        requireBinding.editDetailsNestedScrollView.scrollTo(0, requireBinding.editDetailsNestedScrollView.bottom)
                        requireBinding.lastNameTextInputLayout.requestFocus()
                    }
                    return@setOnClickListener
                }

                // Zip code
                requireBinding.zipCodeTextInputLayout.error?.let {
                    requireBinding.editDetailsNestedScrollView.post {
                        // The child at index 0 holds the whole form, so its bottom edge is the end
                        // of the content.
                        requireBinding.editDetailsNestedScrollView.scrollTo(0, requireBinding.editDetailsNestedScrollView.getChildAt(0).bottom)
                        requireBinding.zipCodeEditText.requestFocus()
                    }
                    return@setOnClickListener
                }

                // Email
                requireBinding.emailTextInputLayout.error?.let {
                    requireBinding.editDetailsNestedScrollView.post {
                        requireBinding.editDetailsNestedScrollView.fullScroll(View.FOCUS_DOWN)
                        requireBinding.emailTextInput.requestFocus()
                    }
                    return@setOnClickListener
                }

                return@setOnClickListener
            }


            // Each save writes to the view model only when all its fields are non-empty. Otherwise
            // it returns quietly and submission continues with the values the view model already
            // holds.
            saveOwnerDetails()
            savePetDetails()
            // The typed zip code takes precedence over the stored one
            val zip = requireBinding.zipCodeEditText.text?.toString() ?: viewModel.zipCodeLiveData?.value

            // The pet sent on is selectedAnimalLiveData's value, not the edited pet read at the
            // top of the handler.
            val selectedPet = viewModel.selectedAnimalLiveData?.value ?: return@setOnClickListener


            // Breed resolution and the quote request continue asynchronously from here.
            resolveBreedAndSubmit(selectedPet, zip)
        }

        requireBinding.petAgeTextInput.setOnClickListener { pickBirthDate() }

        // Tapping anywhere in the row toggles that row's checkbox.
        requireBinding.updatePetContainer.setOnClickListener { requireBinding.updatePetCheckbox.isChecked = !requireBinding.updatePetCheckbox.isChecked }
        requireBinding.updateUserContainer.setOnClickListener { requireBinding.updateUserCheckbox.isChecked = !requireBinding.updateUserCheckbox.isChecked }
        requireBinding.mixedBreedContainer.setOnClickListener { requireBinding.mixedBreedCheckbox.isChecked = !requireBinding.mixedBreedCheckbox.isChecked }
    }

    override fun onAddPetClick() {

    }

    /**
     * Posted so the target's top is measured after layout; the click then runs the target's own
     * click listener.
     */
    private fun scrollToView(target: View) {
        requireBinding.editDetailsNestedScrollView.post {
            requireBinding.editDetailsNestedScrollView.smoothScrollTo(0, target.top)
            target.performClick()
        }
    }

    /**
     * Builds the quote filter from the view model, overwrites its zip code and coverage filters
     * and posts it, with UpdateDetailsCallback handling the reply. With a null activity nothing is
     * logged or sent.
     */
    private fun submitInsuranceQuote(
        zipCodeFinal: String?,
        activity: InsuranceMarketActivity?,
        api: InsuranceMarketRepository,
        pet: Animal
    ) {
        val pricingQuotesFilter = viewModel.buildPricingQuotesFilter()

        // If the view model returns no filter, these assignments are skipped and null is posted.
        pricingQuotesFilter?.applicantDetails?.zipCode = zipCodeFinal

        val filter = viewModel.coverageFilters?.value
        pricingQuotesFilter?.coverageOptionFilters = filter

        activity?.let {
            it.showLoadingOnUiThread()


            // Logs which fields the user changed since the last bundle reset.
            FirebaseAnalyticsHelper.logEditDetailsSelections(changedFieldsBundle)
            val apiCallback = UpdateDetailsCallback(
                it,
                this,
                pet,
                zipCodeFinal
            )
            api.postCoverageOptionsFilter(
                pricingQuotesFilter, apiCallback
            )
        }
    }

    /**
     * Opens a date picker seeded with the pet's birth date, or with the current date when the pet
     * has none, and limits the choice to dates up to today.
     */
    private fun pickBirthDate() {
        val animal = viewModel.editedPet?.value ?: return

        val calendar = Calendar.getInstance()
        // Day, month and year below are read from the stored instant in UTC, not in the device's
        // local zone.
        calendar.timeZone = TimeZone.getTimeZone("UTC") // Set the time zone to UTC

        try {
            animal.birthDateTime?.let { calendar.time = it }
            val day = calendar[Calendar.DAY_OF_MONTH]
            val month = calendar[Calendar.MONTH]
            val year = calendar[Calendar.YEAR]

            // Create a new DatePickerDialog instance
            val datePickerDialog = DatePickerDialog(
                requireActivity(),
                { _: DatePicker?, newYear: Int, newMonth: Int, newDay: Int ->
                    onBirthDateSet(
                        newYear,
                        newMonth,
                        newDay
                    )
                },
                year,
                month,
                day
            )

            // Set the maximum date to today's date so future dates can't be chosen
            datePickerDialog.datePicker.maxDate = Date().time
            datePickerDialog.show()
        } catch (e: IllegalStateException) {
            FirebaseAnalyticsHelper.recordCrashMessage(
                "EditDetailsFragment - selectDateForPet",
                e.message
            )
        }
    }

    /**
     * Converts picker values into the "MMM d, yyyy" text that the form and savePetDetails use; for
     * example, picker month 0 becomes "1" in "yyyy/M/d" and is formatted as "Jan". Setting the
     * text runs the age watcher, which clears the birthdate error.
     */
    private fun onBirthDateSet(newYear: Int, newMonth: Int, newDay: Int) {
        var newMonth = newMonth
        // DatePicker months are zero-based, while the "M" pattern is one-based.
        newMonth++
        val dateStr = "$newYear/$newMonth/$newDay"
        try {
            // Locale.US keeps month abbreviations in English, so savePetDetails, which also parses
            // with Locale.US, can read them back.
            val monthNumber = SimpleDateFormat("yyyy/M/d", Locale.US)
            val date = monthNumber.parse(dateStr)
            monthNumber.applyPattern("MMM d, yyyy")
            if (date != null) {
                requireBinding.petAgeTextInput.setText(monthNumber.format(date))
            }
        } catch (e: ParseException) {
            e.printStackTrace()
        }
    }

    /**
     * Shows the breed sheet for the checked species. Any state other than dog, including nothing
     * checked, uses the cat list, and nothing opens while that list is not loaded.
     */
    private fun openBreedPicker() {
        val activity = activity ?: return

        val breedOptions =
            if (requireBinding.radioGroupPetType.checkedRadioButtonId == R.id.radio_button_dog)
                viewModel.dogs?.value
            else
                viewModel.cats?.value

        if (breedOptions != null) {
            // The current field text is passed along with the list; the chosen breed returns
            // through onBreedSelected.
            val sheet = BreedSearchSheet.newInstance(
                breedOptions.toMutableList(),
                this,
                requireBinding.petBreedTextInput.text.toString()
            )
            sheet.show(activity.supportFragmentManager, "BreedPickerBottomSheet")
        }
    }
    /**
     * The view update is posted. The bundle is emptied now and again inside updatePetViews after
     * the fields are filled.
     */
    private fun showPetDetails(pet: Animal?) {
        view?.post { updatePetViews(pet) }
        resetChangeBundle()
    }

    /**
     * Fills the form from a pet and lays out either edit mode or the full form. A null pet turns
     * the species header red and clears every pet field.
     */
    private fun updatePetViews(pet: Animal?) {
        if (pet == null) {
            requireBinding.petTypeHeader.setTextColor(errorColor)
            clearForm()
            return
        }

        requireBinding.petTypeHeader.setTextColor(normalTextColor)
        // Species is selected before the breed is bound, because breed validation picks the dog or
        // cat list from the checked radio button.
        setBirthDate(pet)
        selectSpecies(pet)
        displayGender(pet)
        bindInsuranceBreed(pet)
        displayWeight(pet)

        // The setText calls above ran the watchers and flagged their keys; clearing here leaves
        // only edits made by the user.
        resetChangeBundle()

        if (isEditMode) {

            // Setting Pet Name
            if (pet.firstName != null && !pet.firstName!!.isEmpty()) {
                requireBinding.toolbar.title = "Pet Insurance for " + pet.firstName
            }

            // In edit mode a complete form shows the ready note and every section; otherwise only
            // sections with errors stay visible.
            if (isFormValid()) {
                requireBinding.petProfileNote.setText(R.string.this_pet_is_ready)
                setDetailsVisibility(true)
            } else {
                requireBinding.petProfileNote.setText(R.string.almost_there)
                setDetailsVisibility(false)
            }
            requireBinding.petProfileNote.visibility = View.VISIBLE
            requireBinding.petTypeHeader.visibility = View.GONE
        } else {
            requireBinding.petProfileNote.visibility = View.GONE
            requireBinding.petTypeHeader.visibility = View.VISIBLE
            setDetailsVisibility(true)
        }
    }

    // region Initial Data Load
    private fun loadInitialData() {
        val user = viewModel.userLiveData?.value
        val currentPet = viewModel.selectedAnimalLiveData?.value
        // The edited pet starts as the currently selected pet, and setupPetList uses it to restore
        // the gallery selection.
        viewModel.editedPet?.value = currentPet

        showPetDetails(currentPet)

        // Without a user there is no gallery and the owner fields stay empty; owner fields that
        // were never validated have no error and count as valid.
        if (user == null) return

        setupPetList(user)
        fillOwnerFields(user)
    }

    /**
     * The zip code comes from the view model, not the user; each setText validates its field
     * through afterTextChanged.
     */
    private fun fillOwnerFields(user: User?) {
        if (user == null) return

        requireBinding.firstNameTextInput.setText(user.firstName)
        requireBinding.lastNameTextInput.setText(user.lastName)
        requireBinding.emailTextInput.setText(user.emailAddress)
        requireBinding.zipCodeEditText.setText(viewModel.zipCodeLiveData?.value)
    }

    // endregion

    // region Pet list setup
    private fun setupPetList(user: User) {
        val animals = user.animals
        if (animals == null || animals.isEmpty()) return

        petListAdapter = PetSelectorAdapter(this@EditDetailsFragment, AnalyticsScreen.INSURANCE_EDIT_DETAILS).apply {
            setPets(animals.toMutableList())
            setSelectionListener(object : SelectableAdapter.SelectionListener {
                // Keeps a single selection: when more than one item is selected, every selected
                // position is deselected and pos is selected again.
                override fun onSelectionChanged(pos: Int, selectedCount: Int, totalCount: Int) {
                    if (selectedCount > 1) {
                        for (position in petListAdapter.selectedPositions) {
                            petListAdapter.deselect(position)
                        }
                    }
                    petListAdapter.select(pos)
                    petListAdapter.setAddPetVisible(false)

                    // On the first event the pet comes from selectedAnimalLiveData; every later
                    // event uses the adapter's selected animal.
                    if (isInitialLoad) {
                        isInitialLoad = false
                        val pet = viewModel.selectedAnimalLiveData?.value ?: return

                        // already have breedData
                        if (pet.breedData != null && !pet.breedData?.name.isNullOrEmpty()) {
                            viewModel.setEditedPet(pet)
                            showPetDetails(pet)
                            return
                        }

                        val insuranceBreed = pet.getInsuranceBreed()

                        if (insuranceBreed.isNullOrEmpty()) {
                            viewModel.setEditedPet(pet)
                            showPetDetails(pet)
                            isLookingUpBreed = false
                            return
                        }

                        // Species is compared with "dog" ignoring case; anything else uses the cat
                        // list.
                        val breeds =
                            if (pet.species.equals("dog", true))
                                viewModel.dogs?.value
                            else
                                viewModel.cats?.value

                        val matchedBreed = findMatchingBreed(insuranceBreed, breeds)

                        if (matchedBreed != null) {
                            pet.breedData = matchedBreed
                            viewModel.setEditedPet(pet)
                            showPetDetails(viewModel.editedPet?.value)
                            isLookingUpBreed = false
                        } else if (!isLookingUpBreed) {
                            isLookingUpBreed = true
                            searchBreeds(pet, InitialBreedCallback(pet, this@EditDetailsFragment))
                        }

                    } else {
                        val pet = petListAdapter.selectedAnimal ?: return

                        if (pet.breedData != null && !pet.breedData?.name.isNullOrEmpty()) {
                            viewModel.setEditedPet(pet)
                            showPetDetails(viewModel.editedPet?.value)
                            return
                        }

                        val insuranceBreed = pet.getInsuranceBreed()

                        if (insuranceBreed.isNullOrEmpty()) {
                            viewModel.setEditedPet(pet)
                            showPetDetails(pet)
                            isLookingUpBreed = false
                            return
                        }

                        val breeds =
                            if (pet.species.equals("dog", true))
                                viewModel.dogs?.value
                            else
                                viewModel.cats?.value

                        val matchedBreed = findMatchingBreed(insuranceBreed, breeds)

                        if (matchedBreed != null) {
                            pet.breedData = matchedBreed
                            viewModel.setEditedPet(pet)
                            showPetDetails(viewModel.editedPet?.value)
                            isInitialLoad = false
                            isLookingUpBreed = false
                        } else if (!isLookingUpBreed) {
                            isLookingUpBreed = true
                            searchBreeds(pet, SelectedPetBreedCallback(pet, this@EditDetailsFragment))
                        }
                    }
                }
            })
        }

// Set adapter
        requireBinding.petGalleryEditDetails.adapter = petListAdapter

// Restore selection state
        val editedPet = viewModel.editedPet?.value
        // selectAnimalById returns the pet's index or -1; when the edited pet is not in the
        // gallery, the first pet is selected instead.
        if (editedPet != null) {
            val id = viewModel.editedPet?.value?.animalId
            val selectedIndex = petListAdapter.selectAnimalById(id)
            if (selectedIndex > -1) {
                // scroll to the selected pet
                requireBinding.petGalleryEditDetails.scrollToPosition(selectedIndex)
            } else {
                // default: select first pet
                petListAdapter.select(0)
            }
        } else {
            val current = viewModel.selectedAnimalLiveData?.value
            if (current != null) {
                // The returned index is not used here, so a missing id gets no first-pet fallback.
                petListAdapter.selectAnimalById(current.animalId)
            } else {
                // default: select first pet
                petListAdapter.select(0)
            }
        }
    }

    // endregion

    // region Searching breeds

    private fun searchBreeds(pet: Animal, callback: Callback<List<Breed>>) {
        // Creates a new repository for each search and queries it with the pet's insurance breed
        // text; the matching breeds go to the given callback.
        val api = InsuranceMarketRepository.create()
        val searchBreed = SearchBreed()
        searchBreed.searchTerm = pet.getInsuranceBreed()
        api.searchBreedsBySpecies(searchBreed, callback)
    }

    /**
     * Returns the first breed whose name equals the trimmed text ignoring case; for example, "
     * beagle " matches a breed named "Beagle". Null or empty text, a null list or no match gives
     * null, and items with no name are skipped.
     */
    private fun findMatchingBreed(insuranceBreed: String?, items: List<Breed>?): Breed? {
        if (insuranceBreed.isNullOrEmpty() || items == null) return null

        for (item in items) {
            val breedName = item.name ?: continue
            if (breedName.equals(insuranceBreed.trim { it <= ' ' }, ignoreCase = true)) {
                return item
            }
        }
        return null
    }
    // endregion

    // region Saving owner + pet details
    private fun saveOwnerDetails() {
        val firstName: String?
        val lastName: String?
        val email: String?
        val zipCode: String?

        val firstLocal = getTextOrNull(requireBinding.firstNameTextInput)
        // Saving is all-or-nothing: the first empty or missing owner field returns, so
        // updateUserContact is only called with four non-empty values.
        if (firstLocal == null || firstLocal.length == 0) return

        firstName = firstLocal

        val lastLocal = getTextOrNull(requireBinding.lastNameTextInput)
        if (lastLocal == null || lastLocal.length == 0) return

        lastName = lastLocal

        val emailLocal = getTextOrNull(requireBinding.emailTextInput)
        if (emailLocal == null || emailLocal.length == 0) return

          email = emailLocal

        val zipLocal = getTextOrNull(requireBinding.zipCodeEditText)
        if (zipLocal == null || zipLocal.length == 0) return

        zipCode = zipLocal

        viewModel.updateUserContact(firstName, lastName, email, zipCode)
    }
    /**
     * Writes the pet fields to the view model only when the birthdate parses, a species is
     * checked, and gender and breed are non-empty; weight may be passed as an empty string.
     */
    private fun savePetDetails() {
        var formattedBirthday: Date? = null
        // Must match the Locale.US "MMM d, yyyy" text written by onBirthDateSet; any other form
        // fails to parse and nothing is saved.
        val sdf = SimpleDateFormat("MMM d, yyyy", Locale.US)

        val localDate = requireBinding.petAgeTextInput.text
        if (localDate != null) {
            val dateText = localDate.toString()
            try {
                formattedBirthday = sdf.parse(dateText)
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        }

        if (formattedBirthday == null) return

        var species: String? = null
        when (requireBinding.radioGroupPetType.checkedRadioButtonId) {
            // Species is sent as the localized string resource, not as the radio id.
            R.id.radio_button_cat -> species = getString(R.string.cat)
            R.id.radio_button_dog -> species = getString(R.string.dog)
        }

        if (species == null) return

        val genderLocal = requireBinding.petGenderTextInput.text.toString()
        if (genderLocal.length == 0) return

        val breedLocal = requireBinding.petBreedTextInput.text.toString()
        if (breedLocal.length == 0) return

        val localWeight = requireBinding.petWeightTextInput.text
        val weightText = localWeight?.toString() ?: ""

        viewModel.updatePetFormData(
            birthdate = formattedBirthday,
            species = species,
            gender = genderLocal,
            breed = breedLocal,
            weight = weightText
        )
    }

    // endregion

     // region Gender/weight UI
    private fun displayGender(user: Animal) {
        // A null gender leaves whatever text the field already holds.
        val gender = user.gender
        if (gender != null) {
            requireBinding.petGenderTextInput.setText(gender)
        }
    }

    private fun displayWeight(pet: Animal) {
        // Zero weight clears the field, and the weight watcher then flags it as missing.
        if (pet.weight == 0.0) {
            requireBinding.petWeightTextInput.setText("")
        } else {
            // Other values appear as Double.toString gives them; for example, 12.5 shows as "12.5"
            // and 12.0 as "12.0".
            val formattedWeight = pet.weight.toString()
            requireBinding.petWeightTextInput.setText(formattedWeight)
        }
    }

    private fun selectSpecies(pet: Animal) {
        val species = pet.species
        // clearCheck fires the group listener with -1, which it ignores; checking a button below
        // fires it again with that button's id.
        requireBinding.radioGroupPetType.clearCheck()
        // The species error for the whole group is kept on the cat radio button, where isFormValid
        // and setDetailsVisibility read it.
        when {
            species.equals("dog", ignoreCase = true) -> {
                requireBinding.radioButtonDog.isChecked = true
                requireBinding.radioButtonCat.error = null
            }
            species.equals("cat", ignoreCase = true) -> {
                requireBinding.radioButtonCat.isChecked = true
                requireBinding.radioButtonCat.error = null
            }
            else -> requireBinding.radioButtonCat.error =
                getString(R.string.edit_details_species_error)
        }    }
    // endregion

    // region Breed Helpers
    private fun resolveBreedAndSubmit(selectedPet: Animal, zipCodeFinal: String?) {
        // Shows loading, then, when online, either submits at once for a pet whose breed data has
        // a positive id or first searches breeds with SpeciesBreedUpdateCallback, which gets the
        // zip code and repository so it can continue. A null activity does nothing.
        val activity = getActivity() as InsuranceMarketActivity?
        val api = InsuranceMarketRepository.create()
        val searchBreed = SearchBreed()
        searchBreed.searchTerm = selectedPet.getInsuranceBreed()
        activity?.let {
            it.showLoadingOnUiThread()

            if (it.ensureNetworkConnected()) {
                val breedData = selectedPet.breedData
                if (breedData == null || breedData.breedId <= 0) {
                    val searchBreedUpdateCallback =
                        SpeciesBreedUpdateCallback(it, this, selectedPet, zipCodeFinal, api)
                    api.searchBreedsBySpecies(searchBreed, searchBreedUpdateCallback)
                } else {
                    // Loading is dismissed here because submitInsuranceQuote shows it again.
                    it.dismissLoadingDialogs()
                    submitInsuranceQuote(zipCodeFinal, it, api, selectedPet)
                }
            } else {
                // When ensureNetworkConnected returns false, loading is hidden and nothing is
                // sent.
                it.dismissLoadingDialogs()
            }
        }
    }

    /**
     * Runs on a species change. A non-empty cached list for the checked species only marks the
     * form as edited; otherwise the list is fetched by species number, 1 for dog and 2 for
     * anything else, with SearchBreedCallback handling the reply. Nothing is fetched offline or
     * without an activity.
     */
    private fun ensureBreedsLoaded() {
        val activity = getActivity() as InsuranceMarketActivity?
        val checkedId = requireBinding.radioGroupPetType.checkedRadioButtonId
        val customBreeds = if (checkedId == R.id.radio_button_dog) viewModel.dogs?.value else viewModel.cats?.value
        val speciesType = if (checkedId == R.id.radio_button_dog) 1 else 2

        val hasBreeds = !customBreeds.isNullOrEmpty()

        if (hasBreeds) {
            markEditedOnce()
        } else {
            activity?.let {
                if (it.ensureNetworkConnected()) {
                    it.showLoadingOnUiThread()
                    val api = InsuranceMarketRepository.create()
                    val callback = SearchBreedCallback(speciesType, this, it)
                    api.searchBreedsBySpecies(speciesType.toLong(), callback)
                }
            }
        }
    }
    /**
     * True when any non-null item name equals the trimmed input ignoring case. The trim removes
     * every character up to and including a space, so tabs and line breaks at the ends go too, but
     * item names are not trimmed.
     */
    private fun isBreedInList(breed: String?, items: List<Breed?>?): Boolean {
        if (breed.isNullOrEmpty() || items == null) return false

        for (item in items) {
            val breedName = item?.name ?: continue
            if (breedName.equals(breed.trim { it <= ' ' }, ignoreCase = true)) {
                return true
            }
        }
        return false
    }

    /**
     * Accepts only entries of ApplicationDetails.genderList, compared ignoring case after
     * trimming.
     */
    private fun isValidGender(gender: String?): Boolean {
        if (gender.isNullOrEmpty()) return false

        for (item in ApplicationDetails.genderList) {
            if (item.equals(gender.trim { it <= ' ' }, ignoreCase = true))
                return true
        }
        return false
    }
    // endregion

    // region Breed setup UI
    private fun setupViews() {
        bindListeners()
        addOwnerTextWatchers()
    }

    private fun bindListeners() {
        // clearForm runs before the watchers are added, so clearing validates nothing. The owner
        // fields get the same watcher in addOwnerTextWatchers, and afterTextChanged tells the
        // fields apart by Editable identity.
        clearForm()
        requireBinding.petAgeTextInput.addTextChangedListener(this)
        requireBinding.petGenderTextInput.addTextChangedListener(this)
        requireBinding.petBreedTextInput.addTextChangedListener(this)
        requireBinding.petWeightTextInput.addTextChangedListener(this)

        // Choosing a breed suggestion hides the keyboard and drops focus from the field.
        requireBinding.petBreedTextInput.setOnItemClickListener { _, _, _, _ ->
            val currentActivity = getActivity()
            currentActivity?.let { KeyboardUtils.hideKeyboardFromActivity(it) }
            requireBinding.petBreedTextInput.clearFocus()
        }
        requireBinding.petBreedTextInputLayout.isHintEnabled = false
        requireBinding.petBreedTextInputLayout.isHintAnimationEnabled = false

        // Ignores -1 from clearCheck and repeats of the same id. A real species change loads that
        // species' breeds, checks the current breed text against the new list, refreshes the
        // button and flags "pet_type".
        requireBinding.radioGroupPetType.setOnCheckedChangeListener { group: RadioGroup?, checkedId: Int ->
            if (checkedId != -1 && selectedPetType != checkedId) {
                selectedPetType = checkedId
                requireBinding.radioButtonCat.error = null
                onPetTypeChangedInternal()
                validateBreedText(requireBinding.petBreedTextInput.text.toString())
                updateSubmitButton()
                changedFieldsBundle?.putBoolean("pet_type", true)
            }
        }

        // Checking the box fills "Mixed" (skipped when the text already says so, so the watcher
        // does not run again) and locks the field. The breed watcher in turn sets the box to match
        // valid text, and an unchanged checkbox state fires no listener, so the two do not loop.
        requireBinding.mixedBreedCheckbox.setOnCheckedChangeListener { view, isChecked ->
            if (isChecked) {
                if (!requireBinding.petBreedTextInput.text.toString().equals("Mixed", ignoreCase = true)) {
                    requireBinding.petBreedTextInput.setText("Mixed")
                }
                requireBinding.petBreedTextInput.isEnabled = false
                requireBinding.petBreedTextInput.clearFocus()
                // While errors are disabled, TextInputLayout.getError returns null, so the breed
                // counts as valid in isFormValid.
                requireBinding.petBreedTextInputLayout.isErrorEnabled = false
            } else {
                requireBinding.petBreedTextInput.isEnabled = true
                requireBinding.petBreedTextInput.clearFocus()
            }
        }

        setupGenderDropdown()
        setupSuffixLayout()
        // Tapping the field and tapping its end icon both open the breed sheet.
        requireBinding.petBreedTextInput.setOnClickListener { view: View? -> openBreedPicker() }
        requireBinding.petBreedTextInputLayout.setEndIconOnClickListener { view: View? -> openBreedPicker() }
    }

    private fun onPetTypeChangedInternal() {
        ensureBreedsLoaded()

    }

    private fun setupGenderDropdown() {
        val genderAdapter = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_dropdown_item_1line, ApplicationDetails.genderList
        )
        requireBinding.petGenderTextInput.setAdapter(genderAdapter)
        // Typing alone shows no suggestions until 50 characters are entered, so in practice the
        // list appears when showDropDown is called, as the submit handler does for a gender error.
        requireBinding.petGenderTextInput.threshold = 50
    }

    /**
     * Makes the weight field's suffix view fill its space and centers its text.
     */
    private fun setupSuffixLayout() {
        val suffixTextViewParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        requireBinding.petWeightTextInputLayout.suffixTextView.layoutParams = suffixTextViewParams
        requireBinding.petWeightTextInputLayout.suffixTextView.gravity = Gravity.CENTER
    }

    /**
     * Empties the pet fields and puts the species error on the cat button, so the form stays
     * invalid until a species is checked.
     */
    private fun clearForm() {
        requireBinding.petAgeTextInput.setText("")
        requireBinding.petBreedTextInput.setText("")
        requireBinding.petWeightTextInput.setText("")
        requireBinding.petGenderTextInput.setText("")
        requireBinding.radioGroupPetType.clearCheck()
        requireBinding.radioButtonCat.error = getString(R.string.edit_details_species_error)
    }
    // endregion

    // region Submission
    private fun requestInsurance(activity: InsuranceMarketActivity?, animal: Animal?) {
        // Sends the breed update and, once a response arrives, the user profile update if its
        // checkbox is checked. Nothing happens without both an activity and a pet.
        if (activity != null && animal != null) {
            activity.showLoadingOnUiThread()

            val breed = animal.breedData?.name
            // The insurance detail is rebuilt from breedData's name, which is null when the pet
            // has no breed data.
            animal.animalInsuranceDetail = AnimalInsuranceDetail(breed)
            val submit = object : Callback<Animal> {
                override fun onResponse(call: Call<Animal>, response: Response<Animal>) {
                    if (response.isSuccessful) {

                        val body: Animal? = response.body()
                        if (body != null) {
                            viewModel.savePet(body)
                            activity.dismissLoadingDialogs()
                        }
                        activity.dismissLoadingDialogs()

                        // On success the screen is left through handleBackPress.
                        handleBackPress(activity)
                    } else {
                        activity.dismissLoadingDialogs()
                        Toast.makeText(activity, "Could not update your pet. Please try again.", Toast.LENGTH_SHORT).show()
                    }

                    // Runs after both successful and error responses, but not after onFailure.
                    // binding is checked because the view may be gone by the time the reply
                    // arrives.
                    val updatUserCallback = UserUpdateCallback(this@EditDetailsFragment)
                    val currentBinding = binding
                    if (currentBinding != null && currentBinding.updateUserCheckbox.isChecked) {
                        activity.updateUserProfile(updatUserCallback)

                    }

                }

                override fun onFailure(call: Call<Animal>, t: Throwable) {
                    activity.dismissLoadingDialogs()
                    Toast.makeText(activity, "Could not update your pet. Please try again.", Toast.LENGTH_SHORT).show()
                }
            }

            // When checked, the whole animal is updated; otherwise only the breed is updated, by
            // animal id.
            if (binding!!.updatePetCheckbox.isChecked) {
                activity.updateAnimalBreed(animal, submit)
            } else {
                activity.updatePetBreed(animal.animalId, animal.breed, submit)
            }
        }
    }

    private fun handleBackPress(activity: InsuranceMarketActivity?) {
        // In edit mode the screen goes back through the nav controller with the education flag
        // set; otherwise the activity's own back handling is used.
        if (isEditMode) {

            navigateBackIfNeeded(activity)
        } else {
            activity?.onBackPressed()
        }
    }

    /**
     * Goes back only when the fragment still has a view and the nav controller shows a
     * destination; the education screen is flagged to go on to the quotes.
     */
    private fun navigateBackIfNeeded(activity: InsuranceMarketActivity?) {
        // A null view means the reply arrived after onDestroyView, so nothing is done.
        val view = getView() ?: return
        val marketActivity = activity ?: return

        // Only go back while a destination is shown
        val navController = Navigation.findNavController(view)
        if (navController.currentDestination == null) return

        // Written to the previous back stack entry so the destination being returned to can read
        // it after the pop.
        navController.previousBackStackEntry?.savedStateHandle?.set("isEducationFlowKey", true)
        marketActivity.onBackPressed()
    }

    private fun addOwnerTextWatchers() {
        requireBinding.firstNameTextInput.addTextChangedListener(this)
        requireBinding.lastNameTextInput.addTextChangedListener(this)
        requireBinding.emailTextInput.addTextChangedListener(this)
        requireBinding.zipCodeEditText.addTextChangedListener(this)

    }

    /**
     * With true, every section and both update checkboxes are shown. With false, only sections
     * whose field has an error are shown, plus an update checkbox only when its group has one; for
     * example, a lone weight error leaves the weight row and the update-pet checkbox visible and
     * hides every owner row.
     */
    private fun setDetailsVisibility(isVisible: Boolean) {
        if (isVisible) {
            requireBinding.birthdateContainer.visibility = View.VISIBLE
            requireBinding.petTypeContainer.visibility = View.VISIBLE
            requireBinding.genderContainer.visibility = View.VISIBLE
            requireBinding.breedContainer.visibility = View.VISIBLE
            requireBinding.firstNameContainer.visibility = View.VISIBLE
            requireBinding.lastNameContainer.visibility = View.VISIBLE
            requireBinding.zipCodeContainer.visibility = View.VISIBLE
            requireBinding.emailContainer.visibility = View.VISIBLE
            requireBinding.weightContainer.visibility = View.VISIBLE

            requireBinding.updateUserContainer.visibility = View.VISIBLE
            requireBinding.updatePetContainer.visibility = View.VISIBLE
        } else {
            val ageNoError = requireBinding.petAgeTextInputLayout.error == null
            requireBinding.birthdateContainer.visibility =
                if (ageNoError) View.GONE else View.VISIBLE

            val petTypeNoError = requireBinding.radioButtonCat.error == null
            requireBinding.petTypeContainer.visibility =
                if (petTypeNoError) View.GONE else View.VISIBLE

            val genderNoError = requireBinding.petGenderTextInputLayout.error == null
            requireBinding.genderContainer.visibility =
                if (genderNoError) View.GONE else View.VISIBLE

            val breedNoError = requireBinding.petBreedTextInputLayout.error == null
            requireBinding.breedContainer.visibility =
                if (breedNoError) View.GONE else View.VISIBLE

            val weightNoError = requireBinding.petWeightTextInputLayout.error == null
            requireBinding.weightContainer.visibility =
                if (weightNoError) View.GONE else View.VISIBLE

            val ageNoCheckBox = ageNoError && petTypeNoError && genderNoError && breedNoError && weightNoError
            requireBinding.updatePetContainer.visibility =
                if (ageNoCheckBox) View.GONE else View.VISIBLE

            val firstNameNoError = requireBinding.firstNameTextInputLayout.error == null
            requireBinding.firstNameContainer.visibility =
                if (firstNameNoError) View.GONE else View.VISIBLE

            val lastNameNoError = requireBinding.lastNameTextInputLayout.error == null
            requireBinding.lastNameContainer.visibility =
                if (lastNameNoError) View.GONE else View.VISIBLE

            val zipCodeNoError = requireBinding.zipCodeTextInputLayout.error == null
            requireBinding.zipCodeContainer.visibility =
                if (zipCodeNoError) View.GONE else View.VISIBLE

            val emailNoError = requireBinding.emailTextInputLayout.error == null
            requireBinding.emailContainer.visibility =
                if (emailNoError) View.GONE else View.VISIBLE

            val ownerNoCheckBox =
                firstNameNoError && lastNameNoError && zipCodeNoError && emailNoError
            requireBinding.updateUserContainer.visibility =
                if (ownerNoCheckBox) View.GONE else View.VISIBLE
        }
    }

    /**
     * Only the background and accessibility description change; the click handler runs isFormValid
     * again and decides for itself.
     */
    private fun updateSubmitButton() {
        if (!isFormValid()) {
            requireBinding.ctaButton.background = disabledButtonBackground
            requireBinding.ctaButton.contentDescription =
                requireBinding.ctaButton.text.toString() + " button is disabled, please verify your pet's information."
        } else {
            requireBinding.ctaButton.background = enabledButtonBackground
            requireBinding.ctaButton.contentDescription = null
        }

        if (isEditMode) {
            if (isFormValid()) {
                requireBinding.petProfileNote.setText(R.string.this_pet_is_ready)
            } else {
                requireBinding.petProfileNote.setText(R.string.almost_there)
            }
        }
    }

    /**
     * Reads the navigation arguments: isEducationFlow turns on edit mode, and a non-empty message
     * title replaces the toolbar title.
     */
    private fun readArguments() {
        val arguments = arguments

        if (arguments != null) {
            val args = EditDetailsFragmentArgs.fromBundle(arguments)
            val messageTitle = args.messageTitle
            isEditMode = args.isEducationFlow

            if (messageTitle.isNotEmpty()) {
                requireBinding.toolbar.title = messageTitle
            }
        }

    }


    /**
     * Sets or clears the error and header color of a name field, and does nothing without an
     * activity. Invalid characters are checked first; an empty value cannot match the regex, so it
     * reaches the required branch.
     */
    private fun validateNameField(
        s: Editable,
        inputLayout: TextInputLayout,
        header: TextView,
        requiredMessage: String?,
        invalidCharsMessage: String?
    ) {
        val value = s.toString()
        val ctx = activity ?: return

        val errorColor = ContextCompat.getColor(ctx, R.color.negative)
        val normalTextColor = ContextCompat.getColor(ctx, R.color.text_light)
        val allowedChars = getString(R.string.allowed_name_chars)

        // The allowed-characters resource goes unescaped into a negated regex character class, so
        // any single character outside that set marks the value invalid.
        val hasInvalidChars = value.matches(".*[^$allowedChars].*".toRegex())

        when {
            hasInvalidChars -> {
                inputLayout.error = invalidCharsMessage
                header.setTextColor(errorColor)
            }
            value.isEmpty() -> {
                // An empty or null required message falls back to "This field is required".
                inputLayout.error = if (requiredMessage.isNullOrEmpty()) "This field is required" else requiredMessage
                header.setTextColor(errorColor)
            }
            else -> {
                inputLayout.error = null
                header.setTextColor(normalTextColor)
            }
        }
    }
    /**
     * Reads only the error state each validator left on the layouts and on the cat radio button; a
     * field that was never validated has no error and counts as valid.
     */
    private fun isFormValid(): Boolean {
        val ageNoError = requireBinding.petAgeTextInputLayout.error == null
        val petTypeNoError = requireBinding.radioButtonCat.error == null
        val genderNoError = requireBinding.petGenderTextInputLayout.error == null
        val breedNoError = requireBinding.petBreedTextInputLayout.error == null
        val firstNameNoError = requireBinding.firstNameTextInputLayout.error == null
        val lastNameNoError = requireBinding.lastNameTextInputLayout.error == null
        val zipCodeNoError = requireBinding.zipCodeTextInputLayout.error == null
        val emailNoError = requireBinding.emailTextInputLayout.error == null
        val weightNoError = requireBinding.petWeightTextInputLayout.error == null

        return ageNoError && petTypeNoError && genderNoError && breedNoError && firstNameNoError && lastNameNoError && zipCodeNoError && emailNoError && weightNoError
    }

    /**
     * Shows the pet's formatted birth date and flags the field when the date is missing or formats
     * to an empty string. setText runs the age watcher first, and the error set here replaces its
     * result.
     */
    private fun setBirthDate(pet: Animal) {
        val date = pet.birthDateTime
        val dateStr = pet.getFormattedBirthDate()
        requireBinding.petAgeTextInput.setText(dateStr)

        if (date == null) {
            requireBinding.petAgeTextInputLayout.error = getString(R.string.edit_details_birthdate_error)
        } else if (dateStr.isEmpty()) {
            requireBinding.petAgeTextInputLayout.error = getString(R.string.edit_details_birthdate_error)
        } else {
            requireBinding.petAgeTextInputLayout.error = null
        }
    }

    /**
     * Shows the insurance breed and ticks the mixed checkbox when it equals "Mixed". setText runs
     * the breed watcher, which checks only the cached list; validateBreed then also accepts a pet
     * that already has breed data.
     */
    private fun bindInsuranceBreed(pet: Animal) {
        val breed = pet.getInsuranceBreed()
        if (breed.isNullOrEmpty()) {
            requireBinding.petBreedTextInput.setText("")
            requireBinding.mixedBreedCheckbox.isChecked = false
        } else {
            requireBinding.petBreedTextInput.setText(breed)
            requireBinding.mixedBreedCheckbox.isChecked = breed.equals("Mixed", ignoreCase = true)
        }
        validateBreed(breed, pet)
    }

    /**
     * Unlike validateBreedText, this passes a pet with breedData whatever the text says.
     */
    private fun validateBreed(breed: String?, pet: Animal?): Boolean {
        val customBreeds = if (requireBinding.radioGroupPetType.checkedRadioButtonId == R.id.radio_button_dog) viewModel.dogs?.value else viewModel.cats?.value
        val hasValidBreed = pet?.breedData != null || isBreedInList(breed, customBreeds)

        if (!hasValidBreed) {
            requireBinding.petBreedTextInputLayout.error = getString(R.string.edit_details_breed_error)
            requireBinding.petBreedTextInputLayout.isErrorEnabled = true
            requireBinding.breedHeader.setTextColor(errorColor)
        } else {
            requireBinding.petBreedTextInputLayout.error = null
            requireBinding.breedHeader.setTextColor(normalTextColor)
            requireBinding.petBreedTextInputLayout.isHintEnabled = false
            requireBinding.petBreedTextInputLayout.isErrorEnabled = false
        }

        return hasValidBreed
    }

    /**
     * Checks the text only against the cached list of the checked species; called on a species
     * change and from callbacks.
     */
    private fun validateBreedText(text: String?): Boolean {
        val customBreeds = if (requireBinding.radioGroupPetType.checkedRadioButtonId == R.id.radio_button_dog) viewModel.dogs?.value else viewModel.cats?.value
        val isValid = isBreedInList(text, customBreeds)

        if (!isValid) {
            requireBinding.petBreedTextInputLayout.error = getString(R.string.edit_details_breed_error)
            requireBinding.breedHeader.setTextColor(errorColor)
        } else {
            requireBinding.petBreedTextInputLayout.error = null
            requireBinding.breedHeader.setTextColor(normalTextColor)
        }

        return isValid
    }
    // endregion

    // region Lifecycle
    override fun onDestroy() {
        super.onDestroy()
        val bundle = changedFieldsBundle
        bundle?.let {
            for (key in bundle.keySet()) {
                val changed = bundle.containsKey(key) && bundle.getBoolean(key, false)
                if (changed) break
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // From here on requireBinding throws, so callbacks that arrive late have to check binding
        // first.
        binding = null
    }

    // endregion

    // region Misc helpers
    private fun getTextOrNull(input: TextInputEditText?): String? {
        if (input == null) return null
        val t = input.text
        return t?.toString()
    }
    override fun onBreedSelected(breed: Breed) {
        // Setting the name runs the breed watcher, which validates it and syncs the mixed
        // checkbox.
        requireBinding.petBreedTextInput.setText(breed.name)
    }
    // endregion

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    /**
     * Dispatches on which field's Editable changed. Every branch sets or clears that field's error
     * and header color and flags its key in changedFieldsBundle, and the submit button is
     * refreshed after any branch.
     */
    override fun afterTextChanged(s: Editable) {

        val text = s.toString()

        if (s === requireBinding.petAgeTextInput.editableText) {
            // Only emptiness is checked here; the picker already limits the date.
            if (text.length == 0) {

                requireBinding.petAgeTextInputLayout.error = getString(R.string.edit_details_birthdate_error)
                requireBinding.birthdateHeader.setTextColor(errorColor)

            } else {
                requireBinding.petAgeTextInputLayout.error = null
                requireBinding.birthdateHeader.setTextColor(normalTextColor)
            }
            changedFieldsBundle?.putBoolean("birthdate", true)

        } else if (s === requireBinding.petGenderTextInput.editableText) {
            val isValidGender = isValidGender(text)

            // Empty text and text outside the gender list get the same message.
            if (text.length == 0) {
                requireBinding.petGenderTextInputLayout.error = getString(R.string.edit_details_sex_error_message)
                requireBinding.genderHeader.setTextColor(errorColor)

            } else if (!isValidGender) {
                requireBinding.petGenderTextInputLayout.error = getString(R.string.edit_details_sex_error_message)
                requireBinding.genderHeader.setTextColor(errorColor)

            } else {
                requireBinding.petGenderTextInputLayout.error = null
                requireBinding.genderHeader.setTextColor(normalTextColor)
            }
            changedFieldsBundle?.putBoolean("sex", true)

        } else if (s === requireBinding.petBreedTextInput.editableText) {

            val customBreeds =
                if (requireBinding.radioGroupPetType.checkedRadioButtonId == R.id.radio_button_dog) viewModel.dogs?.value else viewModel.cats?.value
            // Only the cached list is checked, so a breed typed before that list loads stays in
            // error until it is validated again.
            val isValidBreed = isBreedInList(text, customBreeds)

            if (!isValidBreed) {
                requireBinding.petBreedTextInputLayout.isErrorEnabled = true
                requireBinding.petBreedTextInputLayout.error = getString(R.string.edit_details_breed_error)
                requireBinding.breedHeader.setTextColor(errorColor)
            } else {
                requireBinding.petBreedTextInputLayout.isErrorEnabled = false
                requireBinding.petBreedTextInputLayout.error = null
                requireBinding.breedHeader.setTextColor(normalTextColor)
                // Only valid text updates the checkbox; invalid text leaves it as it was.
                requireBinding.mixedBreedCheckbox.isChecked = text.equals("Mixed", ignoreCase = true)

            }
            changedFieldsBundle?.putBoolean("breed", true)

        } else if (s === requireBinding.petWeightTextInput.editableText) {

            // Text that does not parse keeps 0.0 and fails the check below; for example, "abc" and
            // "-2" are errors, while "12.5" passes.
            var weight = 0.0
            try {

                weight = text.toDouble()

            } catch (e: Exception) {
                CrashLogger.e("filteredString", "parse error")
            }

            if (text.isEmpty() || weight <= 0.0) {
                requireBinding.petWeightTextInputLayout.error = getString(R.string.edit_details_weight_error)
                requireBinding.weightHeader.setTextColor(errorColor)
            } else {
                requireBinding.petWeightTextInputLayout.error = null
                requireBinding.weightHeader.setTextColor(normalTextColor)
            }
            changedFieldsBundle?.putBoolean("weight", true)

        } else if (s === requireBinding.emailTextInput.editableText) {

            // Matches the whole text against the platform's Patterns.EMAIL_ADDRESS pattern.
            if (!Patterns.EMAIL_ADDRESS.matcher(text).matches()) {
                requireBinding.emailTextInputLayout.error = getString(R.string.edit_details_email_error)
                requireBinding.emailHeader.setTextColor(errorColor)
            } else {
                requireBinding.emailTextInputLayout.error = null
                requireBinding.emailHeader.setTextColor(normalTextColor)
            }
            changedFieldsBundle?.putBoolean("email", true)

        } else if (s === requireBinding.firstNameTextInput.editableText) {
            validateNameField(
                s,
                requireBinding.firstNameTextInputLayout,
                requireBinding.firstNameHeader,
                getString(R.string.first_name_general_error),
                getString(R.string.allowed_character_error)
            )
            changedFieldsBundle?.putBoolean("ownerFirstName", true)

        } else if (s === requireBinding.lastNameTextInput.editableText) {
            validateNameField(
                s,
                requireBinding.lastNameTextInputLayout,
                requireBinding.lastNameHeader,
                getString(R.string.last_name_general_error),
                getString(R.string.allowed_character_error)
            )
            changedFieldsBundle?.putBoolean("ownerLastName", true)

        } else if (s === requireBinding.zipCodeEditText.editableText) {

            // Only length is checked: "1234" is an error, while "12345" or any longer text passes,
            // digits or not.
            if (text.length < 5) {
                requireBinding.zipCodeTextInputLayout.error = getString(R.string.zip_code_general_error)
                requireBinding.zipCodeHeader.setTextColor(errorColor)
            } else {
                requireBinding.zipCodeTextInputLayout.error = null
                requireBinding.zipCodeHeader.setTextColor(normalTextColor)
            }
            changedFieldsBundle?.putBoolean("zipCode", true)

        }

        updateSubmitButton()
    }


    /**
     * Access for the breed and update callbacks of this screen, which live in their own classes.
     */
    companion object {
        fun viewModelOf(fragment: EditDetailsFragment): PetInsuranceViewModel2 = fragment.viewModel

        fun getBinding(fragment: EditDetailsFragment): EditDetailsBinding = fragment.requireBinding

        fun getErrorColor(fragment: EditDetailsFragment): Int = fragment.errorColor

        /**
         * Lets a breed search callback set or clear the search guard once its reply arrives.
         */
        fun setLookingUpBreed(fragment: EditDetailsFragment, lookingUp: Boolean) {
            fragment.isLookingUpBreed = lookingUp
        }

        fun setInitialLoad(fragment: EditDetailsFragment, initialLoad: Boolean) {
            fragment.isInitialLoad = initialLoad
        }

        /**
         * Goes through showPetDetails, so the display update is posted and the change bundle
         * reset.
         */
        fun showPetFor(fragment: EditDetailsFragment, pet: Animal?) = fragment.showPetDetails(pet)

        fun validateBreedInput(fragment: EditDetailsFragment, breed: String?): Boolean =
            fragment.validateBreedText(breed)

        fun refreshSubmitState(fragment: EditDetailsFragment) = fragment.updateSubmitButton()

        fun requestInsuranceOffer(
            fragment: EditDetailsFragment,
            activity: InsuranceMarketActivity?,
            animal: Animal?
        ) = fragment.requestInsurance(activity, animal)

        /**
         * Exposes the final quote request, including its analytics logging and loading indicator.
         */
        fun submitWithBreed(
            fragment: EditDetailsFragment,
            zipCode: String?,
            activity: InsuranceMarketActivity?,
            api: InsuranceMarketRepository,
            pet: Animal
        ) = fragment.submitInsuranceQuote(zipCode, activity, api, pet)
    }
}
