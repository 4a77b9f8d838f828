/*
 * Collects and checks a pet's birth date, species, sex, breed and weight, plus the owner's first
 * and last name, email and ZIP code, then asks the insurance market service for pricing options
 * for the chosen pet. The fragment is the single TextWatcher for all eight inputs, so
 * afterTextChanged validates whichever field changed and stores the result as the error text on
 * that field's TextInputLayout; isFormValid, updateErrorVisibility and updateContinueButton only
 * ever read those error values. Pet data comes from the activity-scoped PetInsuranceViewModel2
 * (editedPet, dogs, cats, user, zip code) and reaches the form through refreshAnimal and the bind
 * helpers. On continue, the form is written back to the view model, a missing breed id is
 * resolved, coverage options are posted, the pet is saved, and the quotes screen opens.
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
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.activityViewModels
import androidx.navigation.Navigation
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.models.db.Animal
import com.galmezo.petpartner.data.models.db.AnimalInsuranceDetail
import com.galmezo.petpartner.data.models.db.User
import com.galmezo.petpartner.data.models.payload.insurancemarket.ApplicationDetails
import com.galmezo.petpartner.data.models.payload.insurancemarket.CoverageOptionFilters
import com.galmezo.petpartner.data.models.payload.insurancemarket.SearchBreed
import com.galmezo.petpartner.data.models.payload.insurancemarket.quote.PetDetails
import com.galmezo.petpartner.data.models.response.Breed
import com.galmezo.petpartner.data.models.response.PricingOption
import com.galmezo.petpartner.data.repositories.InsuranceMarketRepository
import com.galmezo.petpartner.utils.KeyboardUtils
import com.galmezo.petpartner.utils.WindowInsetsHelper
import com.galmezo.petpartner.view.activities.InsuranceMarketActivity
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import com.galmezo.petpartner.viewmodel.PetInsuranceViewModel2
import app.binding.EditPetDetailsBinding
import analytics.ApiRequestType
import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.CrashLogger
import analytics.FirebaseAnalyticsHelper
import app.sheets.BreedSearchSheet
import ui.adapters.PetSelectorAdapter
import ui.adapters.SelectableAdapter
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
 * Receives text changes from every input, breed picks from BreedSearchSheet and taps from the
 * PetSelectorAdapter pet gallery; the gallery's add-pet tile is hidden in setupAnimalSelector and
 * onAddPetClick does nothing.
 */
class InsurancePricingEntranceFragment :
    BaseFragment(),
    TextWatcher,
    BreedSearchSheet.OnBreedSelectedListener,
    PetSelectorAdapter.OnAddPetClickListener,
    SelectableAdapter.SelectionListener {
    /**
     * Id of the species radio button the checked-change listener last acted on; -1 means none yet.
     * The listener ignores the -1 sent by clearCheck and repeat events for the same button, so
     * breeds are not reloaded when bindSpecies re-checks the species that was already shown.
     */
    private var checkedRadioId = -1
    /**
     * Scoped to the activity, so this form shares editedPet, the dog and cat breed lists, the
     * user, the ZIP code and the pricing options with other fragments of the same activity; the
     * factory is built from the application.
     */
    private val viewModel: PetInsuranceViewModel2? by activityViewModels<PetInsuranceViewModel2> {
        PetInsuranceViewModel2.ViewModelFactory(requireActivity().application)
    }
    /**
     * Colors and button drawables are filled in by initViews; they stay 0 or null if the fragment
     * had no context at that point.
     */
    private var errorColor: Int = 0
    private var textColor: Int = 0
    private var disabledBackground: Drawable? = null
    private var enabledBackground: Drawable? = null
    /**
     * Adapter of the pet gallery, created in setupAnimalSelector only when the user has at least
     * one animal; it stays null otherwise, which is why every use goes through a safe call.
     */
    private var breedAdapter: PetSelectorAdapter? = null
    /**
     * Records, by key, which fields the watcher has handled since the last resetFormState; each
     * refresh replaces it with an empty Bundle.
     */
    private var formState: Bundle? = null

    /**
     * Cleared once a selected pet's breed has been resolved, either from the loaded list or by the
     * remote search.
     */
    private var autoBreedPending: Boolean = true
    /**
     * True while a remote breed search for a selected pet is in flight; it keeps a second search
     * from starting and is cleared on every reply or failure and whenever no search is needed.
     */
    private var breedSearchActive: Boolean = false
    /**
     * setText fires afterTextChanged, which checks the picked name against the loaded list for the
     * checked species and ticks the mixed-breed box when the name is "Mixed".
     */
    override fun onBreedSelected(breed: Breed) {
        binding!!.petBreedTextInput.setText(breed.name)
    }

    override fun onAddPetClick() {
    }

    /**
     * Set in onCreateView and nulled in onDestroyView; the !! uses assume a live view, so network
     * callbacks that may arrive later check it for null first.
     */
    private var binding: EditPetDetailsBinding? = null

    /**
     * One watcher serves all eight fields, so the changed field is found by comparing the
     * Editable's identity with each input's editableText. Each branch either sets an error message
     * and the error color on the field's header or clears both; that error value is the only
     * validity record the rest of the class reads. Every change, including setText calls made by
     * the bind helpers, ends with a refresh of the continue button.
     */
    override fun afterTextChanged(editable: Editable) {
        val filteredString = editable.toString()
        when {
            editable === binding!!.petAgeTextInput.editableText -> {
                // Only emptiness is checked here; the text is parsed as "MMM d, yyyy" later in
                // submitPetDetails.
                if (filteredString.isEmpty()) {
                    binding!!.petAgeTextInputLayout.error = getString(R.string.edit_details_birthdate_error)
                    binding!!.birthdateHeader.setTextColor(errorColor)
                } else {
                    binding!!.petAgeTextInputLayout.error = null
                    binding!!.birthdateHeader.setTextColor(textColor)
                }
                formState?.putBoolean("age", true)
            }
            editable === binding!!.petGenderTextInput.editableText -> {
                // Valid only when the trimmed text equals an entry of
                // ApplicationDetails.genderList, ignoring case; empty and unmatched text get the
                // same message.
                val match: Boolean = isValidGender(filteredString)
                if (filteredString.isEmpty()) {
                    binding!!.petGenderTextInputLayout.error =
                        getString(R.string.edit_details_sex_error_message)
                    binding!!.genderHeader.setTextColor(errorColor)
                } else if (!match) {
                    binding!!.petGenderTextInputLayout.error =
                        getString(R.string.edit_details_sex_error_message)
                    binding!!.genderHeader.setTextColor(errorColor)
                } else {
                    binding!!.petGenderTextInputLayout.error = null
                    binding!!.genderHeader.setTextColor(textColor)
                }
                formState?.putBoolean("gender", true)
            }
            editable === binding!!.petBreedTextInput.editableText -> {
                // The list follows the species radio button; any state other than dog, including
                // no button checked, uses the cat list.
                val breeds: List<Breed>? =
                    if (binding!!.radioGroupPetType.checkedRadioButtonId == R.id.radio_button_dog) {
                        viewModel?.dogs?.value
                    } else {
                        viewModel?.cats?.value
                    }
                val match: Boolean

                // While the list for the species is not loaded, every breed text is marked as an
                // error; the error stays until the text changes again or validateBreedText runs
                // after loadBreedsForSpecies stores the list.
                if (breeds != null) {
                    match = isValidBreed(filteredString, breeds)
                    if (!match) {
                        binding!!.petBreedTextInputLayout.isErrorEnabled = true
                        binding!!.petBreedTextInputLayout.error =
                            getString(R.string.edit_details_breed_error)
                        binding!!.breedHeader.setTextColor(errorColor)
                    } else {
                        binding!!.petBreedTextInputLayout.isErrorEnabled = false
                        binding!!.petBreedTextInputLayout.error = null
                        binding!!.breedHeader.setTextColor(textColor)
                        // Typing or picking "Mixed" in any case ticks the checkbox, whose listener
                        // then locks the field; any other valid breed unticks it.
                        binding!!.mixedBreedCheckbox.isChecked =
                            filteredString.equals("Mixed", ignoreCase = true)
                    }
                } else {
                    binding!!.petBreedTextInputLayout.isErrorEnabled = true
                    binding!!.petBreedTextInputLayout.error =
                        getString(R.string.edit_details_breed_error)
                    binding!!.breedHeader.setTextColor(errorColor)
                }
                formState?.putBoolean("breed", true)
            }
            editable === binding!!.petWeightTextInput.editableText -> {
                // A non-numeric value such as "12kg" throws, is logged, and leaves number at 0.0,
                // so it is reported the same as an empty or zero weight; "-3" parses but fails the
                // number <= 0 check.
                var number = 0.0
                try {
                    number = filteredString.toDouble()
                } catch (e: Exception) {
                    CrashLogger.logError(
                        "filteredString",
                        "parse error"
                    )
                }
                if (filteredString.isEmpty() || number <= 0) {
                    binding!!.petWeightTextInputLayout.error =
                        getString(R.string.edit_details_weight_error)
                    binding!!.weightHeader.setTextColor(errorColor)
                } else {
                    binding!!.petWeightTextInputLayout.error = null
                    binding!!.weightHeader.setTextColor(textColor)
                }
                formState?.putBoolean("weight", true)
            }
            editable === binding!!.emailTextInput.editableText -> {
                // Uses Android's Patterns.EMAIL_ADDRESS, which an empty string does not match, so
                // an empty email also gets the error.
                if (!Patterns.EMAIL_ADDRESS.matcher(filteredString).matches()) {
                    binding!!.emailTextInputLayout.error =
                        getString(R.string.edit_details_email_error)
                    binding!!.emailHeader.setTextColor(errorColor)
                } else {
                    binding!!.emailTextInputLayout.error = null
                    binding!!.emailHeader.setTextColor(textColor)
                }
                formState?.putBoolean("email", true)
            }
            editable === binding!!.firstNameTextInput.editableText -> {
                // Name fields share validateNameField, which reports disallowed characters before
                // it reports emptiness.
                validateNameField(
                    editable,
                    binding!!.firstNameTextInputLayout,
                    binding!!.firstNameHeader,
                    getString(R.string.first_name_general_error),
                    getString(
                        R.string.allowed_character_error
                    )
                )
                formState?.putBoolean("first_name", true)
            }
            editable === binding!!.lastNameTextInput.editableText -> {
                validateNameField(
                    editable,
                    binding!!.lastNameTextInputLayout,
                    binding!!.lastNameHeader,
                    getString(R.string.last_name_general_error),
                    getString(
                        R.string.allowed_character_error
                    )
                )
                formState?.putBoolean("last_name", true)
            }
            editable === binding!!.zipCodeEditText.editableText -> {
                // The ZIP rule lives in PetInsuranceViewModel2.isValidZipCode; this branch only
                // shows its result.
                if (!PetInsuranceViewModel2.isValidZipCode(filteredString)) {
                    binding!!.zipCodeTextInputLayout.error =
                        getString(R.string.zip_code_general_error)
                    binding!!.zipCodeHeader.setTextColor(errorColor)
                } else {
                    binding!!.zipCodeTextInputLayout.error = null
                    binding!!.zipCodeHeader.setTextColor(textColor)
                }
                formState?.putBoolean("zip", true)
            }
        }
        // The button state is recomputed after every change so it always reflects the current set
        // of errors.
        updateContinueButton()
    }

    /**
     * Called by the gallery when a pet is tapped. The tapped pet's breed is resolved into
     * breedData in up to three steps: keep an existing breedData that has a name, else match its
     * insurance breed text against the loaded list, else search the service. Each path ends by
     * storing the pet as editedPet and redrawing the form with refreshAnimal, the remote path only
     * once the reply arrives.
     */
    override fun onSelectionChanged(
        position: Int,
        selectedCount: Int,
        totalCount: Int
    ) {
        // When selectedCount is above 1, all current selections are cleared first so that only
        // position ends up selected.
        if (selectedCount > 1) {
            val selectedIndices = breedAdapter?.selectedPositions
            if (selectedIndices != null) {
                for (i in selectedIndices) {
                    breedAdapter?.deselect(i.toInt())
                }
            }
        }

        breedAdapter?.select(position)
        // Stops when the adapter reports no selected animal after the select call.
        val selectedAnimal = breedAdapter?.selectedAnimal ?: return

        val resolvedBreed = selectedAnimal.breedData

        val hasResolvedBreedName =
            resolvedBreed != null &&
            !resolvedBreed.name.isNullOrEmpty()

        // A breed that already has a name needs no lookup; the form is redrawn from the view
        // model's stored copy.
        if (hasResolvedBreedName) {

            viewModel?.setEditedPet(selectedAnimal)

            val updatedAnimal = viewModel?.editedPet?.value

            refreshAnimal(updatedAnimal)

            return
        }

        val breedText = selectedAnimal.getInsuranceBreed()

        // With no breed text there is nothing to look up; the pet is shown as it is and bindBreed
        // decides whether its breed counts as valid.
        if (breedText.isNullOrEmpty()) {

            viewModel?.setEditedPet(selectedAnimal)

            refreshAnimal(selectedAnimal)

            breedSearchActive = false

        } else {

            // Here the list is chosen from the pet's own species string, ignoring case; any
            // species other than dog uses the cat list.
            val availableBreeds = if (selectedAnimal.species.equals("dog", ignoreCase = true)
            ) {
                viewModel?.dogs?.value
            } else {
                viewModel?.cats?.value
            }

            // Try the locally loaded breeds first, then fall back to a remote breed search
            val matchedBreed = findMatchingBreed(
                breedText,
                availableBreeds
            )

            // A local match is attached to the pet, stored, shown, and ends the automatic breed
            // resolution.
            if (matchedBreed != null) {

                selectedAnimal.breedData = matchedBreed

                viewModel?.setEditedPet(selectedAnimal)

                refreshAnimal(viewModel?.editedPet?.value)

                autoBreedPending = false

                breedSearchActive = false

            } else if (!breedSearchActive) {

                breedSearchActive = true

                    searchBreedsForAnimal(
                        selectedAnimal,
                        object : Callback<List<Breed>> {

                            override fun onFailure(
                                call: Call<List<Breed>>,
                                t: Throwable
                            ) {

                                CrashLogger.logError(
                                    "startSearchBreeds",
                                    "Pet Gallery, selected pet: ${t.message}"
                                )

                                breedSearchActive = false

                            }

                            override fun onResponse(
                                call: Call<List<Breed>>,
                                response: Response<List<Breed>>
                            ) {

                                // Only a successful, non-empty reply is searched for a breed.
                                val breeds = response.body()

                                if (
                                    response.isSuccessful &&
                                    breeds?.isNotEmpty() == true
                                ) {

                                    // Takes the first result whose numeric species equals
                                    // PetDetails.getSpeciesId for the pet's species string; when
                                    // none matches, breedData is left as it was.
                                    val breed =
                                        breeds.firstOrNull { breed ->
                                            breed != null && breed.species ==
                                                PetDetails.getSpeciesId(
                                                    selectedAnimal.species
                                                ).toLong()
                                        }

                                    breed?.let {
                                        selectedAnimal.breedData = it
                                    }
                                }

                                // Runs after every reply, successful or not, so the form always
                                // shows the tapped pet once the server answers; onFailure only
                                // logs and clears the flag.
                                viewModel?.setEditedPet(selectedAnimal)

                                refreshAnimal(viewModel?.editedPet?.value)

                                autoBreedPending = false

                                breedSearchActive = false

                            }
                        }
                    )
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    /**
     * Turns on the options menu for the close item. Back is handled by finishing the whole
     * activity with its exit transition instead of popping the navigation stack; the callback is
     * tied to this fragment's lifecycle.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setHasOptionsMenu(true)
        requireActivity().onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    activity?.finishAfterTransition()
                }
            })
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The close item of this menu is handled in onOptionsItemSelected.
        inflater.inflate(R.menu.insurance_guide_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding must exist before initViews, which attaches listeners and watchers to its
        // views.
        binding = EditPetDetailsBinding.inflate(inflater, container, false)
        val rootLayout = binding!!.root
        initViews()
        return rootLayout
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references; any later !! access to binding would throw, so callbacks
        // check for null.
        binding = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Close finishes the activity the same way as back.
        if (item.itemId == R.id.action_close) {
            activity?.finishAfterTransition()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()

            // A screen view is logged on every resume, not only the first.
            FirebaseAnalyticsHelper.logScreenView(
                AnalyticsScreen.ALMOST_THERE
            )

    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    }

    /**
     * Toolbar and window styling happen first, then setup runs in this order: hide all per-field
     * prompts, set the title, load the pet and user, start a fresh formState, and attach click
     * handlers. The pet population is posted by refreshAnimal, so it runs after this method
     * returns.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val activity = getActivity()
        // Toolbar and edge-to-edge styling apply only when hosted in PrinoTecActivity.
        if (activity is PrinoTecActivity) {
            binding!!.editDetailsToolbar.setNavigationIcon(R.drawable.ic_arrow_back)
            binding!!.editDetailsToolbar.setTitle("")
            activity.setSupportActionBar(binding!!.editDetailsToolbar)
            activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
            activity.supportActionBar?.setDisplayShowHomeEnabled(true)
            WindowInsetsHelper.applyEdgeInsets(
                binding!!.appbar,
                binding!!.filterApplyContainer
            )
            WindowInsetsHelper.setStatusBarStyle(
                activity.window,
                ContextCompat.getColor(activity, R.color.transparent_color),
                true
            )
            WindowInsetsHelper.setNavigationBarStyle(
                activity.window,
                ContextCompat.getColor(activity, R.color.transparent_color),
                true
            )
        }

        hideResultViews()
        applyArgumentsTitle()
        // Fills the form from the view model and builds the pet gallery.
        loadInitialData()
        resetFormState()

            bindClickListeners()

    }

    /**
     * Replaces formState with an empty Bundle. populateFromAnimal calls it again after binding, so
     * keys written by its own setText calls are dropped and only later edits are recorded.
     */
    private fun resetFormState() {
        formState?.clear()
        formState = null
        formState = Bundle()
    }

    /**
     * Builds a regex that places the allowed_name_chars resource inside a negated character class,
     * so any one character outside that set makes the input invalid. The resource text goes into
     * the brackets unescaped and must be valid character-class syntax. An empty string cannot
     * match ".*[^...].*" because the class needs one character, so it falls through to the empty
     * check, which uses "This field is required" when no message is given. Colors are looked up on
     * each call, and nothing changes when the fragment is detached.
     */
    private fun validateNameField(
        s: Editable,
        layout: TextInputLayout,
        tvHeader: TextView,
        emptyError: String?,
        invalidError: String
    ) {
        val input = s.toString()
        val context = activity ?: return
        val errorColor = ContextCompat.getColor(context, R.color.negative)
        val textColor = ContextCompat.getColor(context, R.color.text_light)

        val allowedChars = getString(R.string.allowed_name_chars)

        val invalidCharsRegex = ".*[^$allowedChars].*".toRegex()
        if (input.matches(invalidCharsRegex)) {
            layout.error = invalidError
            tvHeader.setTextColor(errorColor)
        } else if (input.isEmpty()) {
            layout.error = if (emptyError.isNullOrEmpty()) "This field is required" else emptyError
            tvHeader.setTextColor(errorColor)
        } else {
            layout.error = null
            tvHeader.setTextColor(textColor)
        }
    }

    /**
     * Empties the pet inputs and unchecks species; the owner fields keep their text. The species
     * error is stored on the cat radio button, which isFormValid and updateErrorVisibility read as
     * the species result. When called from setupListeners the watchers are not attached yet, so
     * only the species error is set; later calls also trigger validation of each emptied field.
     */
    private fun clearFormFields() {
        binding!!.petAgeTextInput.setText("")
        binding!!.petBreedTextInput.setText("")
        binding!!.petWeightTextInput.setText("")
        binding!!.petGenderTextInput.setText("")
        binding!!.radioGroupPetType.clearCheck()
        binding!!.radioButtonCat.error = getString(R.string.edit_details_species_error)
    }

    /**
     * Returns the first breed whose name equals the trimmed text, ignoring case; the trim drops
     * spaces and control characters, so " Beagle " matches "beagle". Empty text or an unloaded
     * list gives null.
     */
    private fun findMatchingBreed(
        text: String?,
        breeds: List<Breed>?
    ): Breed? {
        if (text.isNullOrEmpty() || breeds == null) return null

        for (breed in breeds) {
            val name = breed.name
            if (name != null && name.equals(text.trim { it <= ' ' }, ignoreCase = true)) {
                return breed
            }
        }
        return null
    }

    /**
     * An empty messageTitle leaves the toolbar title as it was, which onViewCreated sets to an
     * empty string when hosted in PrinoTecActivity.
     */
    private fun applyArgumentsTitle() {
        val args = arguments
        if (args != null) {
            val safeArgs = EditDetailsFragmentArgs.fromBundle(args)
            val titleText = safeArgs.messageTitle
            if (titleText.isNotEmpty()) {
                binding!!.editDetailsToolbar.setTitle(titleText)
            }
        }
    }

    /**
     * Returns without navigating when the view is gone, for example when a save reply arrives
     * after the user has left.
     */
    private fun navigateToQuotesFragment() {
        val view = view ?: return
        val navController = Navigation.findNavController(view)
        navController.navigate(R.id.navigateToQuotesFragment)
    }

    /**
     * Shows the pet info area and hides every per-field prompt and both update rows;
     * updateErrorVisibility shows the ones that apply once a pet is bound.
     */
    private fun hideResultViews() {
        binding!!.petInfoContainer.visibility = View.VISIBLE
        binding!!.birthdateContainer.visibility = View.GONE
        binding!!.petTypeContainer.visibility = View.GONE
        binding!!.genderContainer.visibility = View.GONE
        binding!!.breedContainer.visibility = View.GONE
        binding!!.weightContainer.visibility = View.GONE
        binding!!.updatePetContainer.visibility = View.GONE
        binding!!.firstNameContainer.visibility = View.GONE
        binding!!.lastNameContainer.visibility = View.GONE
        binding!!.emailContainer.visibility = View.GONE
        binding!!.updateUserContainer.visibility = View.GONE
    }

    /**
     * Colors and drawables need a context; setupListeners runs before addFieldWatchers and clears
     * the pet fields before any watcher is attached.
     */
    private fun initViews() {
        val context = context
        if (context != null) {
            errorColor = ContextCompat.getColor(context, R.color.negative)
            textColor = ContextCompat.getColor(context, R.color.text_light)
            disabledBackground = ResourcesCompat.getDrawable(
                resources,
                R.drawable.shadow_button_style_disabled,
                null
            )
            enabledBackground = ResourcesCompat.getDrawable(resources, R.drawable.shadow_button_selector, null)
        }
        setupListeners()
        addFieldWatchers()
    }

    /**
     * The form is valid only when none of the nine error values is set; species validity is
     * carried on radioButtonCat's error. It reads errors only, so a field whose watcher has never
     * fired has no error and counts as valid.
     */
    private fun isFormValid(): Boolean {
        if (binding!!.petAgeTextInputLayout.error != null) return false
        if (binding!!.radioButtonCat.error != null) return false
        if (binding!!.petGenderTextInputLayout.error != null) return false
        if (binding!!.petBreedTextInputLayout.error != null) return false
        if (binding!!.firstNameTextInputLayout.error != null) return false
        if (binding!!.lastNameTextInputLayout.error != null) return false
        if (binding!!.zipCodeTextInputLayout.error != null) return false
        if (binding!!.emailTextInputLayout.error != null) return false
        return binding!!.petWeightTextInputLayout.error == null
    }

    /**
     * Trims the text and compares it with each entry of ApplicationDetails.genderList, ignoring
     * case; null or empty is invalid.
     */
    private fun isValidGender(gender: String?): Boolean {
        if (gender.isNullOrEmpty()) return false
        for (validGender in ApplicationDetails.genderList) {
            if (validGender.equals(gender.trim { it <= ' ' }, ignoreCase = true)) {
                return true
            }
        }
        return false
    }

    /**
     * Uses the same trimmed, case-insensitive name match as findMatchingBreed but only reports
     * whether a match exists.
     */
    private fun isValidBreed(
        text: String?,
        breeds: List<Breed>?
    ): Boolean {
        if (text.isNullOrEmpty() || breeds == null) return false

        for (breed in breeds) {
            val name = breed.name
            if (name != null && name.equals(
                    text.trim { it <= ' ' },
                    ignoreCase = true
                )
            ) {
                return true
            }
        }
        return false
    }

    /**
     * setText fires the watcher first, which clears the error for any non-empty text; the checks
     * after it then set the error again when the pet has no birth date or the formatted text is
     * empty, so this order keeps the pet's data deciding the result.
     */
    private fun bindBirthDate(animal: Animal) {
        val birthDate = animal.birthDateTime
        val formatted = animal.getFormattedBirthDate()
        binding!!.petAgeTextInput.setText(formatted)
        if (birthDate == null) {
            binding!!.petAgeTextInputLayout.error = getString(R.string.edit_details_birthdate_error)
            return
        }
        if (formatted.length == 0) {
            binding!!.petAgeTextInputLayout.error = getString(R.string.edit_details_birthdate_error)
            return
        }
        binding!!.petAgeTextInputLayout.error = null
    }

    /**
     * setText lets the watcher judge the text against the list; validateBreedEntry then re-judges
     * it and accepts any pet that already has breedData, even when the text is not in the loaded
     * list.
     */
    private fun bindBreed(animal: Animal) {
        val breed = animal.getInsuranceBreed()
        if (breed != null && breed.length > 0) {
            binding!!.petBreedTextInput.setText(breed)
            binding!!.mixedBreedCheckbox.isChecked = breed.equals("Mixed", ignoreCase = true)
        } else {
            binding!!.petBreedTextInput.setText("")
            binding!!.mixedBreedCheckbox.isChecked = false
        }
        validateBreedEntry(breed, animal)
    }

    private fun bindGender(animal: Animal) {
        val gender = animal.gender
        // A null gender returns before setText, so the field keeps whatever text it held.
        gender ?: return
        binding!!.petGenderTextInput.setText(gender)
    }

    /**
     * The population is posted to the view's message queue, so it runs after this call returns and
     * after the resetFormState below; without a view nothing is shown.
     */
    private fun refreshAnimal(animal: Animal?) {
        if (view != null) {
            view?.post {
                populateFromAnimal(
                    animal,
                    this@InsurancePricingEntranceFragment
                )
            }
        }
        resetFormState()
    }

    /**
     * With no pet the pet fields are cleared. Species is bound before breed because breed
     * validation picks its list from the checked radio button; checking a new species also fires
     * the radio listener, which may start a breed list download. After binding, formState is reset
     * and the per-field prompts are shown for every field left with an error.
     */
    private fun populateFromAnimal(
        animal: Animal?,
        fragment: InsurancePricingEntranceFragment
    ) {
        if (animal == null) {
            fragment.clearFormFields()
            return
        }
        fragment.bindBirthDate(animal)
        fragment.bindSpecies(animal)
        fragment.bindGender(animal)
        fragment.bindBreed(animal)
        fragment.bindWeight(animal)
        fragment.resetFormState()
        fragment.updateErrorVisibility()
    }

    /**
     * clearCheck comes first, so the group always ends with the pet's species or nothing checked.
     * A species other than dog or cat, ignoring case, leaves nothing checked and sets the species
     * error.
     */
    private fun bindSpecies(animal: Animal) {
        val species = animal.species
        binding!!.radioGroupPetType.clearCheck()
        if (species.equals("dog", ignoreCase = true)) {
            binding!!.radioButtonDog.isChecked = true
            binding!!.radioButtonCat.error = null
        } else if (species.equals("cat", ignoreCase = true)) {
            binding!!.radioButtonCat.isChecked = true
            binding!!.radioButtonCat.error = null
        } else {
            binding!!.radioButtonCat.error = getString(R.string.edit_details_species_error)
        }
    }

    /**
     * editedPet starts as the view model's selected animal, so the gallery can mark it;
     * LiveData.setValue has to be called on the main thread.
     */
    private fun loadInitialData() {
        val user = viewModel?.userLiveData?.value
        val selectedAnimal = viewModel?.selectedAnimalLiveData?.value
        viewModel?.editedPet?.setValue(selectedAnimal)
        refreshAnimal(selectedAnimal)
        setupAnimalSelector()
        bindUserDetails(user)
    }

    /**
     * With no user the owner fields stay empty and unvalidated. The ZIP comes from the view
     * model's zip code, not from the user.
     */
    private fun bindUserDetails(user: User?) {
        if (user == null) return
        binding!!.firstNameTextInput.setText(user.firstName)
        binding!!.lastNameTextInput.setText(user.lastName)
        binding!!.emailTextInput.setText(user.emailAddress)
        binding!!.zipCodeEditText.setText(viewModel?.zipCodeLiveData?.value)
    }

    /**
     * A weight of 0.0 is shown as empty, which the watcher then marks as an error.
     */
    private fun bindWeight(animal: Animal) {
        if (animal.weight == 0.0) {
            binding!!.petWeightTextInput.setText("")
        } else {
            binding!!.petWeightTextInput.setText(animal.weight.toString())
        }
    }

    /**
     * Shows loading and stops if there is no network. A breed id above 0 goes straight to
     * requestQuotes; otherwise the view model resolves the breed first and requestQuotes runs only
     * on success. Loading is dismissed before requestQuotes, which shows its own.
     */
    private fun fetchQuotesFlow(animal: Animal, zipCode: String?) {
        val activity: InsuranceMarketActivity? = activity as InsuranceMarketActivity?

        if (activity != null) {

                activity.showLoadingOnUiThread()
                if (!activity.ensureNetworkConnected()) {
                    activity.dismissLoadingDialogs()
                    return
                }
                val breedData = animal.breedData
                val breedId = breedData?.breedId
                if (breedId != null && breedId > 0) {
                    activity.dismissLoadingDialogs()

                    val repo = InsuranceMarketRepository.create()
                    requestQuotes(zipCode, activity, repo, animal)
                    return
                }

                // The breed has no id yet, so it is resolved before quotes are requested
                viewModel?.refreshBreedData(animal, object : PetInsuranceViewModel2.ViewModelCallback {
                    override fun onSuccess() {
                        activity.dismissLoadingDialogs()

                        requestQuotes(
                            zipCode,
                            activity,
                            InsuranceMarketRepository.create(),
                            animal
                        )

                    }

                    // Both error paths dismiss loading and report through the activity with this
                    // screen and the failed endpoint.
                    override fun onError(endpoint: ApiRequestType) {
                        activity.dismissLoadingDialogs()
                        activity.showErrorMessage(
                            AnalyticsScreen.INSURANCE_ALMOST_THERE,
                            endPoint = endpoint
                        )
                    }

                    override fun onApiError(
                        errorTitle: String,
                        endpoint: ApiRequestType,
                        response: Response<*>
                    ) {
                        activity.dismissLoadingDialogs()
                        activity.handleRetrofitError(
                            AnalyticsScreen.INSURANCE_ALMOST_THERE,
                            response,
                            errorTitle,
                            endPoint = endpoint
                        )

                    }
                })

        }
    }

    /**
     * Opens the breed sheet with a copy of the list for the checked species and the current text;
     * nothing opens until that list is loaded. The pick comes back through onBreedSelected.
     */
    private fun showBreedPicker() {
        val activity = activity
        if (activity != null) {
            val breeds: List<Breed>? =
                if (binding!!.radioGroupPetType.checkedRadioButtonId == R.id.radio_button_dog) {
                    viewModel?.dogs?.value
                } else {
                    viewModel?.cats?.value
                }
            breeds?.let {
                val currentText = binding!!.petBreedTextInput.getText().toString()
                val sheet = BreedSearchSheet.newInstance(
                    it.toList(),
                    this,
                    currentText
                )
                sheet.show(activity.supportFragmentManager, "BreedPickerBottomSheet")
            }
        }
    }

    /**
     * Does nothing without an edited pet. The dialog starts at the pet's birth date read in UTC,
     * or today when it has none, and cannot go past today. The chosen date is written as "MMM d,
     * yyyy", the pattern submitPetDetails parses; picking year 2020, month index 2 and day 5 gives
     * "2020/3/5" and then "Mar 5, 2020". An IllegalStateException from requireActivity is reported
     * instead of thrown.
     */
    private fun showBirthDatePicker() {
        val animal = viewModel?.editedPet?.value ?: return

            val petCalendar = Calendar.getInstance()
            petCalendar.timeZone = TimeZone.getTimeZone("UTC")

            try {
                animal.birthDateTime?.let {
                    petCalendar.time = it
                }
                val day = petCalendar[Calendar.DAY_OF_MONTH]
                val month = petCalendar[Calendar.MONTH]
                val year = petCalendar[Calendar.YEAR]
                val datePickerDialog = DatePickerDialog(
                    requireActivity(),
                    { _, selectedYear, selectedMonth, selectedDay ->
                        val newMonth = selectedMonth + 1
                        try {
                            val pickDate = "$selectedYear/$newMonth/$selectedDay"
                            val parser = SimpleDateFormat("yyyy/M/d", Locale.US)
                            val date = parser.parse(pickDate)
                            parser.applyPattern("MMM d, yyyy")
                            date?.let {
                                binding!!.petAgeTextInput.setText(parser.format(date))
                            }
                        } catch (e: ParseException) {
                            e.printStackTrace()
                        }
                    },
                    year, month, day
                )
                datePickerDialog.datePicker.setMaxDate(Date().time)
                datePickerDialog.show()
            } catch (exception: IllegalStateException) {
                FirebaseAnalyticsHelper.recordCrashMessage(
                    "EditDetailsFragment - selectDateForPet",
                    exception.message
                )
            }

    }

    /**
     * Downloads the breed list only when the list for the checked species is missing or empty and
     * the network is up; the species id sent is 1 for dog and 2 otherwise.
     */
    private fun loadBreedsForSpecies() {
        val activity: InsuranceMarketActivity? = activity as InsuranceMarketActivity?
        val selectedId = binding!!.radioGroupPetType.checkedRadioButtonId
        val breeds: List<Breed>? =
            if (selectedId == R.id.radio_button_dog) viewModel?.dogs?.value else viewModel?.cats?.value
        val speciesId = if (selectedId == R.id.radio_button_dog) 1 else 2

        if ((breeds == null || breeds.size <= 0) && activity != null) {
            if (activity.ensureNetworkConnected()) {
                activity.showLoadingOnUiThread()
                val repo: InsuranceMarketRepository = InsuranceMarketRepository.create()
                repo.searchBreedsBySpecies(speciesId.toLong(), object : Callback<List<Breed>> {
                    override fun onResponse(
                        call: Call<List<Breed>>,
                        response: Response<List<Breed>>
                    ) {
                        if (response.isSuccessful) {
                            val updated = response.body()
                            // The list is stored for the species that was requested; the edited
                            // pet's breed text is then rechecked against it and, when it matches,
                            // passed to applyBreed.
                            if (updated != null && updated.isNotEmpty()) {

                                if (speciesId == 1) viewModel?.setDogs(updated) else viewModel?.setCats(updated)

                                val currentAnimal = viewModel?.editedPet?.value
                                currentAnimal?.let {
                                    if (validateBreedText(it.getInsuranceBreed() ?: "")) {
                                        viewModel?.applyBreed(
                                            it.getInsuranceBreed(),
                                            it
                                        )
                                    }
                                }
                                updateContinueButton()
                            } else {
                                activity.onPricingFailed(
                                    response,
                                    AnalyticsScreen.INSURANCE_ALMOST_THERE,
                                    ApiRequestType.SEARCH_BREEDS_BY_SPECIES
                                )
                            }
                        } else {
                            activity.onPricingFailed(
                                response,
                                AnalyticsScreen.INSURANCE_ALMOST_THERE,
                                ApiRequestType.SEARCH_BREEDS_BY_SPECIES
                            )
                        }
                        activity.dismissLoadingDialogs()
                    }

                    override fun onFailure(call: Call<List<Breed>>, t: Throwable) {
                        activity.showErrorMessage(
                            AnalyticsScreen.INSURANCE_ALMOST_THERE,
                            endPoint = ApiRequestType.SEARCH_BREEDS_BY_SPECIES
                        )
                        activity.dismissLoadingDialogs()
                    }
                })
            }
        }
    }

    /**
     * Fields are cleared before watchers are attached so the initial clearing does not run
     * validation. Picking a breed from the field's list hides the keyboard and drops focus.
     * Tapping the field or its end icon opens the breed sheet.
     */
    private fun setupListeners() {
        clearFormFields()
        binding!!.petAgeTextInput.addTextChangedListener(this)
        binding!!.petGenderTextInput.addTextChangedListener(this)
        binding!!.petBreedTextInput.addTextChangedListener(this)
        binding!!.petWeightTextInput.addTextChangedListener(this)
        binding!!.petBreedTextInput.setOnItemClickListener { _, _, _, _ ->
            activity?.let { KeyboardUtils.hideKeyboardFromActivity(it) }
            binding!!.petBreedTextInput.clearFocus()
        }
        binding!!.petBreedTextInputLayout.isHintEnabled = false
        binding!!.petBreedTextInputLayout.isHintAnimationEnabled = false
        // Reacts only to a real change of species: clears the species error, fetches that species'
        // breeds if needed and rechecks the current breed text against the new list.
        binding!!.radioGroupPetType.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId != -1 && checkedRadioId != checkedId) {
                checkedRadioId = checkedId
                binding!!.radioButtonCat.error = null
                loadBreedsForSpecies()
                validateBreedText(binding!!.petBreedTextInput.text.toString())
                updateContinueButton()
                formState?.putBoolean("pet_type", true)
            }
        }
        // Ticking the box writes "Mixed" only when the text differs, so the watcher does not fire
        // for text it already accepted; the field is then locked and its error hidden. Unticking
        // unlocks the field but leaves "Mixed" in it.
        binding!!.mixedBreedCheckbox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                if (!binding!!.petBreedTextInput.text.toString().equals("Mixed", ignoreCase = true)) {
                    binding!!.petBreedTextInput.setText("Mixed")
                }
                binding!!.petBreedTextInput.isEnabled = false
                binding!!.petBreedTextInput.clearFocus()
                binding!!.petBreedTextInputLayout.isErrorEnabled = false
            } else {
                binding!!.petBreedTextInput.isEnabled = true
                binding!!.petBreedTextInput.clearFocus()
            }
        }
        setupGenderDropdown()
        styleSuffixText()
        binding!!.petBreedTextInput.setOnClickListener { showBreedPicker() }
        binding!!.petBreedTextInputLayout.setEndIconOnClickListener { showBreedPicker() }
    }

    /**
     * No gallery is built when the user has no animals. Because loadInitialData already set
     * editedPet from the selected animal, the else branch runs only when no animal was selected: a
     * single pet is then selected, and otherwise the selected animal is looked up by id.
     * selectAnimalById returns -1 when the id is not in the list, and the gallery scrolls only for
     * a found index.
     */
    private fun setupAnimalSelector() {
        val animals = viewModel?.userLiveData?.value?.animals
        if (animals == null) return
        if (animals.size == 0) return
        breedAdapter = PetSelectorAdapter(this, AnalyticsScreen.INSURANCE_ALMOST_THERE)
        breedAdapter!!.setAddPetVisible(false)
        breedAdapter?.setPets(animals.toMutableList())
        breedAdapter?.setSelectionListener(this)
        binding!!.petGalleryEditDetails.adapter = breedAdapter

        if (viewModel?.editedPet?.value != null) {
            val index = viewModel?.editedPet?.value?.let { breedAdapter?.selectAnimalById(it.animalId) }
            if (index != null && index > -1) {
                binding!!.petGalleryEditDetails.scrollToPosition(index)
            }
        } else {
            if (animals.size == 1) {
                breedAdapter?.select(0)
            } else {
                val selected = viewModel?.selectedAnimalLiveData?.value
                if (selected != null) {
                    breedAdapter?.selectAnimalById(selected.animalId)
                }
            }
        }
    }

    /**
     * The drop-down lists ApplicationDetails.genderList; a threshold of 50 means typed text must
     * reach 50 characters before filtered suggestions appear.
     */
    private fun setupGenderDropdown() {
        val genderAdapter: ArrayAdapter<String> = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_dropdown_item_1line,
            ApplicationDetails.genderList
        )
        binding!!.petGenderTextInput.setAdapter(genderAdapter)
        binding!!.petGenderTextInput.setThreshold(50)
    }

    /**
     * Attaches the shared watcher to the owner fields; the pet fields get it in setupListeners.
     */
    private fun addFieldWatchers() {
        binding!!.firstNameTextInput.addTextChangedListener(this)
        binding!!.lastNameTextInput.addTextChangedListener(this)
        this.binding!!.emailTextInput.addTextChangedListener(this)
        this.binding!!.zipCodeEditText.addTextChangedListener(this)
    }

    /**
     * Stretches the weight suffix view to its parent and centers its text.
     */
    private fun styleSuffixText() {
        val params =
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val suffixTextView = this.binding!!.petWeightTextInputLayout.getSuffixTextView()
        suffixTextView.setLayoutParams(params)
        suffixTextView.setGravity(Gravity.CENTER)
    }

    /**
     * Shows each pet or owner prompt only for a field with an error and shows the update row of a
     * group when any field in it has an error. ZIP has no prompt of its own but counts toward the
     * owner row: with only the ZIP wrong, updateUserContainer is shown while every field prompt
     * stays hidden. It runs only from populateFromAnimal, so later typing does not change these
     * prompts.
     */
    private fun updateErrorVisibility() {
        val birthDateValid = binding!!.petAgeTextInputLayout.error == null
        binding!!.birthdateContainer.visibility = if (birthDateValid) View.GONE else View.VISIBLE
        val speciesValid = binding!!.radioButtonCat.error == null
        binding!!.petTypeContainer.visibility = if (speciesValid) View.GONE else View.VISIBLE

        val genderValid = binding!!.petGenderTextInputLayout.error == null
        binding!!.genderContainer.visibility = if (genderValid) View.GONE else View.VISIBLE

        val breedValid = binding!!.petBreedTextInputLayout.error == null
        binding!!.breedContainer.visibility = if (breedValid) View.GONE else View.VISIBLE

        val weightValid =
            binding!!.petWeightTextInputLayout.error == null

        binding!!.weightContainer.visibility = if (weightValid) View.GONE else View.VISIBLE

        val isAnyFieldVisible = !birthDateValid || !speciesValid || !genderValid || !breedValid || !weightValid

        binding!!.updatePetContainer.visibility = if (!isAnyFieldVisible) View.GONE else View.VISIBLE

        val firstNameValid = binding!!.firstNameTextInputLayout.error == null
        binding!!.firstNameContainer.visibility = if (firstNameValid) View.GONE else View.VISIBLE
        val lastNameValid = binding!!.lastNameTextInputLayout.error == null
        binding!!.lastNameContainer.visibility = if (lastNameValid) View.GONE else View.VISIBLE

        val zipValid = binding!!.zipCodeTextInputLayout.error == null

        val emailValid = binding!!.emailTextInputLayout.error == null
        binding!!.emailContainer.visibility = if (emailValid) View.GONE else View.VISIBLE

        val areAllUserContainersHidden = firstNameValid && lastNameValid && zipValid && emailValid
        binding!!.updateUserContainer.visibility =
            if (areAllUserContainersHidden) View.GONE else View.VISIBLE
    }

    /**
     * The button is never disabled; only its background and accessibility text change, and the
     * click handler checks isFormValid again before doing anything.
     */
    private fun updateContinueButton() {
        if (isFormValid()) {
            this.binding!!.submitEditDetails.background = enabledBackground
            this.binding!!.submitEditDetails.contentDescription = null
        } else {
            this.binding!!.submitEditDetails.background = disabledBackground
            this.binding!!.submitEditDetails.contentDescription = (this.binding!!.submitEditDetails.text.toString()
                    + " button"
                    + " is disabled" + ", please verify your pet's information.")
        }
    }

    /**
     * Saves owner details only when all four fields have text; their content was already judged by
     * the watchers.
     */
    private fun submitOwnerDetails() {
        val firstName = getTextOrNull(binding!!.firstNameTextInput)
        val lastName = getTextOrNull(binding!!.lastNameTextInput)
        val email = getTextOrNull(binding!!.emailTextInput)
        val postalCode = getTextOrNull(binding!!.zipCodeEditText)

        if (firstName.isNullOrEmpty()) return
        if (lastName.isNullOrEmpty()) return
        if (email.isNullOrEmpty()) return
        if (postalCode.isNullOrEmpty()) return

        viewModel?.updateUserContact(firstName, lastName, email, postalCode)
    }

    /**
     * Returns null only when the field has no Editable.
     */
    private fun getTextOrNull(input: TextInputEditText): String? {
        return input.text?.toString()
    }

    /**
     * Nothing is saved unless the date text parses as "MMM d, yyyy" in the US locale, a species is
     * checked, and sex and breed are non-empty. The species is sent as the cat or dog string
     * resource and the weight as the raw text.
     */
    private fun submitPetDetails() {
        val ageText = binding!!.petAgeTextInput.text?.toString()
        var birthDate: Date? = null

        if (ageText != null) {
            val format = SimpleDateFormat("MMM d, yyyy", Locale.US)
            try {
                birthDate = format.parse(ageText)
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        }

        if (birthDate != null) {
            var type: String? = null
            val radioId = binding!!.radioGroupPetType.checkedRadioButtonId
            when (radioId) {
                R.id.radio_button_cat -> type = getString(R.string.cat)
                R.id.radio_button_dog -> type = getString(R.string.dog)
            }

            if (type != null) {
                val gender = binding!!.petGenderTextInput.text.toString()
                if (gender.isEmpty()) return
                val breed = binding!!.petBreedTextInput.text.toString()
                if (breed.isEmpty()) return
                val weightValue = binding!!.petWeightTextInput.text?.toString() ?: ""

                viewModel?.updatePetFormData(
                    birthDate,
                    type, gender, breed, weightValue
                )
            }
        }
    }

    /**
     * Takes the pricing filter from the view model, replaces its ZIP with the given one and
     * attaches the current coverage filters before posting.
     */
    private fun requestQuotes(
        zipCode: String?,
        activity: InsuranceMarketActivity,
        repo: InsuranceMarketRepository,
        animal: Animal
    ) {
        val filter = viewModel?.buildPricingQuotesFilter()
        filter?.applicantDetails?.zipCode = zipCode
        val coverageFilters: CoverageOptionFilters? = viewModel?.coverageFilters?.value
        filter?.coverageOptionFilters = coverageFilters
        activity.showLoadingOnUiThread()
        repo.postCoverageOptionsFilter(filter, object : Callback<List<PricingOption>> {
            override fun onResponse(
                call: Call<List<PricingOption>>,
                response: Response<List<PricingOption>>
            ) {
                // On success the pricing options, edited pet and ZIP are stored, and the pet is
                // then saved, which also navigates to the quotes screen.
                if (response.isSuccessful) {

                    FirebaseAnalyticsHelper.logTrackedEvent(
                        AnalyticsAction.API,
                        "updatedDetails",
                        AnalyticsScreen.INSURANCE_ALMOST_THERE
                    )
                    activity.dismissLoadingDialogs()
                    val quotes: List<PricingOption>? = response.body()
                    viewModel?.setPricingOptions(quotes)
                    if (viewModel != null) {
                        viewModel?.setEditedPet(animal)
                        viewModel?.setZipCode(zipCode)
                    }
                    saveAnimalAndFetchQuotes(activity, animal)
                } else {

                    FirebaseAnalyticsHelper.logTrackedEvent(
                        AnalyticsAction.ERROR,
                        "updatedDetails",
                        AnalyticsScreen.INSURANCE_ALMOST_THERE
                    )
                    activity.dismissLoadingDialogs()
                    activity.onQuoteResponseError(
                        response,
                        AnalyticsScreen.INSURANCE_ALMOST_THERE,
                        ApiRequestType.COVERAGE_OPTIONS_FILTER
                    )

                    // The reply may come after the view is destroyed, so the form is touched only
                    // while the binding exists; a 400 reply is shown as a ZIP error.
                    if (binding == null) return
                    if (response.code() == 400) {
                        binding!!.zipCodeTextInputLayout.error =
                            getString(R.string.zip_code_general_error)
                        binding!!.zipCodeHeader.setTextColor(errorColor)
                    }
                    updateContinueButton()
                }
            }

            // A transport failure only dismisses loading and shows a general error.
            override fun onFailure(call: Call<List<PricingOption>>, t: Throwable) {
                activity.dismissLoadingDialogs()
                activity.showErrorMessage(
                    AnalyticsScreen.INSURANCE_ALMOST_THERE
                )
            }
        })
    }

    private fun bindClickListeners() {
        // Without an edited pet the user is told to pick one. Otherwise, with a valid form, owner
        // and pet fields are written to the view model first, so the quote request reads the
        // updated data.
        binding!!.submitEditDetails.setOnClickListener {

            val animal = viewModel?.editedPet?.value
            if (viewModel == null || animal == null) {
                Toast.makeText(requireActivity(), "Please select a pet", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            if (isFormValid()) {

                submitOwnerDetails()
                submitPetDetails()

                var zipCode = viewModel?.zipCodeLiveData?.value
                // The field's text wins over the stored ZIP whenever the field has an Editable,
                // even if it is empty.
                if (binding!!.zipCodeEditText.getText() != null) {
                    zipCode = binding!!.zipCodeEditText.getText().toString()
                }

                // Quotes are fetched for the edited pet the form shows. With no edited pet,
                // nothing is requested.
                viewModel?.editedPet?.value?.let { selectedAnimal ->
                    val name = FirebaseAnalyticsHelper.buildEventName(
                        AnalyticsAction.TAP,
                        "continue",
                        AnalyticsScreen.INSURANCE_ALMOST_THERE
                    )
                    // Logs the continue tap together with the view model's current funnel value.
                    viewModel?.trackEvent(name, viewModel?.funnel?.value)
                    fetchQuotesFlow(selectedAnimal, zipCode)
                }
            }
        }

        binding!!.petAgeTextInput.setOnClickListener { v: View? -> showBirthDatePicker() }
        // The update rows toggle their checkboxes, which saveAnimalAndFetchQuotes reads to decide
        // what to save.
        binding!!.updateUserContainer.setOnClickListener { v: View? ->
            binding!!.updateUserCheckbox.isChecked = !binding!!.updateUserCheckbox.isChecked
        }
        binding!!.updatePetContainer.setOnClickListener { v: View? ->
            binding!!.updatePetCheckbox.isChecked = !binding!!.updatePetCheckbox.isChecked
        }
        binding!!.mixedBreedContainer.setOnClickListener { v: View? ->
            binding!!.mixedBreedCheckbox.isChecked = !binding!!.mixedBreedCheckbox.isChecked
        }
    }

    /**
     * The request carries only the pet's insurance breed text as search term; the species filter
     * is applied to the results in onSelectionChanged.
     */
    private fun searchBreedsForAnimal(animal: Animal, callback: Callback<List<Breed>>) {

        val repo: InsuranceMarketRepository = InsuranceMarketRepository.create()

        val searchRequest = SearchBreed()
        searchRequest.searchTerm = animal.getInsuranceBreed()

        repo.searchBreedsBySpecies(searchRequest, callback)
    }

    /**
     * Sets or clears the breed error and header color against the list for the checked species;
     * unlike the watcher it does not change isErrorEnabled or the mixed-breed box. The result lets
     * loadBreedsForSpecies decide whether to apply the breed.
     */
    private fun validateBreedText(input: String?): Boolean {
        val species: List<Breed>? =
            if (binding!!.radioGroupPetType.checkedRadioButtonId == R.id.radio_button_dog) {
                viewModel?.dogs?.value
            } else {
                viewModel?.cats?.value
            }

        val valid: Boolean = isValidBreed(input, species)
        if (!valid) {
            binding!!.petBreedTextInputLayout.error = getString(R.string.edit_details_breed_error)
            binding!!.breedHeader.setTextColor(errorColor)
        } else {
            binding!!.petBreedTextInputLayout.error = null
            binding!!.breedHeader.setTextColor(textColor)
        }
        return valid
    }

    /**
     * A pet that already has breedData is valid whatever the text says; otherwise the text must
     * match the list for the checked species. isErrorEnabled and the hint are switched with the
     * result.
     */
    private fun validateBreedEntry(userInput: String?, animal: Animal?): Boolean {
        val species = if (binding!!.radioGroupPetType.checkedRadioButtonId ==
            R.id.radio_button_dog
        ) {
            viewModel?.dogs?.value
        } else {
            viewModel?.cats?.value
        }

        val isValid = animal?.breedData != null || (isValidBreed(userInput, species))

        if (!isValid) {
            binding!!.petBreedTextInputLayout.error =
                getString(R.string.edit_details_breed_error)
            binding!!.petBreedTextInputLayout.isErrorEnabled = true
            binding!!.breedHeader.setTextColor(errorColor)
        } else {
            binding!!.petBreedTextInputLayout.error = null
            binding!!.breedHeader.setTextColor(textColor)
            binding!!.petBreedTextInputLayout.isHintEnabled = false
            binding!!.petBreedTextInputLayout.isErrorEnabled = false
        }
        return isValid
    }

    /**
     * Sets the insurance detail from the resolved breed name, null when unresolved. A ticked pet
     * box sends the whole Animal; otherwise only animalId and breed are sent. On a successful
     * reply the returned pet is stored when present and the app navigates to quotes, even with an
     * empty body. After any reply, successful or not, the user profile is updated only if the
     * owner box is ticked; its result is stored, and its failure is only logged.
     */
    private fun saveAnimalAndFetchQuotes(activity: InsuranceMarketActivity?, animal: Animal?) {

        if (activity != null && animal != null) {
            activity.showLoadingOnUiThread()

            val breedData = animal.breedData
            animal.animalInsuranceDetail = AnimalInsuranceDetail(breedData?.name)
            val animalCallback: Callback<Animal> = object : Callback<Animal> {
                override fun onResponse(
                    call: Call<Animal>,
                    response: Response<Animal>
                ) {
                    if (response.isSuccessful) {
                        val savedAnimal = response.body()
                        if (savedAnimal != null) {
                            viewModel?.savePet(savedAnimal)
                            activity.dismissLoadingDialogs()
                        }
                        activity.dismissLoadingDialogs()
                        navigateToQuotesFragment()
                    } else {
                        activity.dismissLoadingDialogs()
                        activity.showErrorMessage(
                            AnalyticsScreen.INSURANCE_ALMOST_THERE
                        )
                    }
                    val userCallback: Callback<User?> = object : Callback<User?> {
                        override fun onResponse(call: Call<User?>, response: Response<User?>) {
                            if (response.isSuccessful) {
                                val user = response.body()
                                if (user != null) {
                                    viewModel?.saveUser(user)
                                }
                            }
                        }

                        override fun onFailure(call: Call<User?>, t: Throwable) {
                            CrashLogger.logMessage(
                                "EditDetailsFragment",
                                "Error updating user: " + t.localizedMessage
                            )
                        }
                    }
                    // The owner checkbox is read only while the view still exists; after
                    // navigation the profile is not updated.
                    if (binding != null && binding!!.updateUserCheckbox.isChecked) {
                        activity.updateUserProfile(userCallback)
                    }
                }

                override fun onFailure(call: Call<Animal>, t: Throwable) {
                    activity.dismissLoadingDialogs()
                    activity.showErrorMessage(
                        AnalyticsScreen.INSURANCE_ALMOST_THERE
                    )
                }
            }

            if (binding?.updatePetCheckbox?.isChecked == true) {
                activity.updateAnimalBreed(animal, animalCallback)
            } else {
                activity.updatePetBreed(animal.animalId, animal.breed, animalCallback)
            }
        }
    }

    companion object
}
