/*
 * Collects a new pet's details in a form and submits them through the inherited viewModel.
 * onCreateView inflates the binding. onViewCreated then registers LiveData observers, wires
 * listeners and watchers, sets the action bar and builds the dropdowns, in that order. The species
 * field drives what the breed field offers through updateBreedSpinner, and choosing "Other"
 * reveals a free-text species field. On save, readFormIntoDto copies every field into an AnimalDTO
 * for viewModel.addPet. onPause stores the same snapshot as the draft that populateForm later
 * restores. The binding exists only between onCreateView and onDestroyView, and every listener
 * dereferences it with binding!!.
 */
package com.galmezo.petpartner.view.fragments.petprofile

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnFocusChangeListener
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.EditText
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.bumptech.glide.signature.ObjectKey
import com.google.android.material.textfield.TextInputLayout.END_ICON_CLEAR_TEXT
import com.google.android.material.textfield.TextInputLayout.END_ICON_DROPDOWN_MENU
import com.google.android.material.textfield.TextInputLayout.END_ICON_NONE
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.models.db.AnimalInsuranceDetail
import com.galmezo.petpartner.data.models.dto.AnimalDTO
import com.galmezo.petpartner.utils.KeyboardUtils
import com.galmezo.petpartner.utils.NetworkUtils
import com.galmezo.petpartner.utils.ResourceStatus
import com.galmezo.petpartner.utils.TextFormatter
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import com.galmezo.petpartner.view.activities.PetProfileActivity
import com.galmezo.petpartner.viewmodel.PetProfileViewModel
import app.binding.FragmentAddPetBinding
import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class AddPetFragment : PetProfileFragment2() {

    /**
     * Set in onCreateView and cleared in onDestroyView. Any callback that fires outside that
     * window would throw on binding!!.
     */
    private var binding:FragmentAddPetBinding ? = null

    /**
     * Runs after every change to the species text, whether typed, chosen from the list or set in
     * code. It refreshes the breed icon and the breed list, and shows the custom species field
     * only for "other", compared ignoring case.
     */
    private val speciesWatcher = object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

        }

        override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
        }

        override fun afterTextChanged(editable: Editable) {
            updateEndIcon(
                binding!!.petBreedInputLayout, binding!!.petBreedAutoComplete
            )
            updateBreedSpinner()
            if (binding!!.petSpeciesAutoComplete.text.toString()
                    .equals("other", ignoreCase = true)
            ) {
                binding!!.petOtherSpeciesEditText.visibility = View.VISIBLE
            } else {
                binding!!.petOtherSpeciesEditText.visibility = View.GONE
            }
        }
    }


    /**
     * Every observer is tied to viewLifecycleOwner, so LiveData delivers values only while the
     * view is at least started and drops the observers with the view.
     */
    private fun observeSaveResult() {
        viewModel?.petDraft?.observe(
            viewLifecycleOwner, FunctionObserver { resource ->
                when (resource.status) {
                    // The form is refilled only when the draft arrives with LOADING status;
                    // SUCCESS and ERROR drafts are ignored, and populateForm returns on null data.
                    ResourceStatus.LOADING -> populateForm(resource.data)
                    ResourceStatus.SUCCESS -> {}
                    ResourceStatus.ERROR -> {
                    }
                }
            })

        viewModel?.petFeedback?.observe(
            viewLifecycleOwner, FunctionObserver { res ->
                when (res.status) {
                    ResourceStatus.LOADING -> {
                    }

                    ResourceStatus.SUCCESS -> {
                        // The animal is read from the LiveData's current value rather than from
                        // res. The caller gets its id under "animalId", which is null if no animal
                        // is present.
                        val animal = viewModel?.petFeedback?.value?.data

                        val intent = Intent()
                        intent.putExtra("animalId", animal?.animalId);
                        activity?.setResult(Activity.RESULT_OK, intent)
                        activity?.finish()
                    }

                    ResourceStatus.ERROR -> {}
                }
            })

        // Drives the bottom button between a busy state (disabled, progress shown) and an idle
        // state. Of the three states, only ERROR also re-enables bottomCta.button, which the save
        // click disables.
        viewModel?.animalState?.observe(
            viewLifecycleOwner, FunctionObserver { res ->
                when (res.status) {
                    ResourceStatus.LOADING -> {
                        binding!!.bottomCta.buttonName.setText(R.string.please_wait)
                        binding!!.bottomCta.buttonName.isEnabled = false
                        binding!!.bottomCta.editPetButtonProgressBar.visibility = View.VISIBLE
                    }

                    ResourceStatus.SUCCESS -> {
                        binding!!.bottomCta.editPetButtonProgressBar.visibility = View.GONE
                        binding!!.bottomCta.buttonName.setText(R.string.save_changes)
                        binding!!.bottomCta.buttonName.isEnabled = true
                        KeyboardUtils.hideKeyboard(context, binding!!.bottomCta.button)
                    }

                    ResourceStatus.ERROR -> {
                        binding!!.bottomCta.editPetButtonProgressBar.visibility = View.GONE
                        binding!!.bottomCta.buttonName.setText(R.string.save_changes)
                        binding!!.bottomCta.buttonName.isEnabled = true
                        binding!!.bottomCta.button.isEnabled = true
                        KeyboardUtils.hideKeyboard(context, binding!!.bottomCta.button)
                    }
                }
            }
        )

        // A null uri leaves the picture area unchanged. Otherwise the empty state is swapped for
        // the picture view before loading.
        viewModel?.imageUri?.observe(viewLifecycleOwner,
            FunctionObserver { uri: Uri? ->
                if (uri != null) try {
                    binding!!.petPictureEmptyStateContainer.visibility = View.GONE
                    binding!!.petPicture.visibility = View.VISIBLE

                    // The time-based ObjectKey gives every load its own Glide cache key, so a new
                    // image written to the same path is read again instead of served from cache.
                    Glide.with(requireActivity()).load(uri.path).signature(
                        ObjectKey(
                            System.currentTimeMillis().toString()
                        )
                    ).into(binding!!.petPicture)
                } catch (e: Exception) {
                    // Any failure while showing the picture is only recorded to Crashlytics; the
                    // form stays usable.
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            })
    }

    /**
     * Offline, only an error message is reported and nothing is sent. Otherwise the photo bitmap
     * comes from PrinoTecActivity, or is null when the host is any other activity.
     */
    private fun submitAnimal() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            viewModel?.reportAnimalErrorMessage(
                getString(R.string.no_network_connection_title)
            )
        }
        else {
            // Fields that readFormIntoDto does not fill keep whatever values the new AnimalDTO
            // starts with.
            val animal = readFormIntoDto(AnimalDTO().clone())
            viewModel?.addPet(
                animal,
                (activity as? PrinoTecActivity)?.photoBitmap
            )
        }
    }

    /**
     * Shows the custom species field when text is non-empty and either equals "Other" ignoring
     * case or is missing from speciesList. For example, a value absent from the list makes it
     * VISIBLE, while "" makes it GONE. Both branches clear speciesEditText, so a caller that wants
     * to keep custom text must set it again afterwards, as setupSpeciesSpinner does.
     */
    private fun updateOtherSpeciesVisibility(
        view: View,
        speciesEditText: EditText,
        text: String,
        speciesList: ArrayList<String>
    ) {
        if (!TextFormatter.isNullOrEmpty(text)
            && (text.equals(
                "Other",
                ignoreCase = true
            ) || !speciesList.contains(text))
        ) {
            speciesEditText.setText("")
            view.visibility = View.VISIBLE
        } else {
            speciesEditText.setText("")
            view.visibility = View.GONE
        }
    }

    /**
     * While "other" is chosen, the custom text decides which breed list applies, so the breed list
     * is rebuilt on each edit. The helper hint shows only while the custom field is empty.
     */
    private val otherSpeciesWatcher = object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

        }

        override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
        }

        override fun afterTextChanged(editable: Editable) {
            if (binding!!.petSpeciesAutoComplete.text.toString().equals("other", true))
                updateBreedSpinner()
            if (editable.toString().length > 0)
                binding!!.petOtherSpeciesInputLayout.helperText = null
            else
                binding!!.petOtherSpeciesInputLayout.helperText = getText(R.string.other_species_hint)
        }
    }

    /**
     * Keeps the breed field's end icon matched to whether breed text is present.
     */
    private val breedWatcher = object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

        }

        override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
        }

        override fun afterTextChanged(editable: Editable) {
            updateEndIcon(
                binding!!.petBreedInputLayout, binding!!.petBreedAutoComplete
            )
        }
    }


    private fun requireBinding():FragmentAddPetBinding {
        return binding!!;
    }

    /**
     * Fills the given dto from the form and returns the same instance, so callers may pass either
     * a fresh or a cloned object.
     */
    private fun readFormIntoDto(dto: AnimalDTO): AnimalDTO {
        binding!!.apply {
            // (1) first + last name
            petNameEditText.text?.let { fullName ->
                fullName.toString().split(" ").let { words ->
                    dto.firstName = words[0]

                    // The first word becomes firstName and the rest, re-joined with spaces,
                    // becomes lastName. For example, "Max von Paws" gives "Max" and "von Paws".
                    // "Max  Paws", with two spaces, splits into ["Max", "", "Paws"], builds " Paws
                    // ", and the trim turns that into "Paws". An empty name gives firstName "" and
                    // lastName "".
                    var lastName = ""
                    if (words.size > 1) for (i in 1 until words.size) {
                        lastName += words[i] + " "
                    }
                    lastName = lastName.trim { it <= ' ' }
                    dto.lastName = lastName
                }
            }

            // (2) nickname
            petNicknameEditText.text?.let { nickname ->
                dto.catchPhrase = nickname.toString()
            }

            // (3) pet species
            binding!!.petSpeciesAutoComplete.text?.toString()?.let { species ->
                if (species.isNotEmpty()) {
                    // These comparisons are case-sensitive, unlike the watchers. "Species" is
                    // stored as empty, "Other" is replaced by the custom text, and an empty field
                    // leaves dto.species unchanged.
                    if (species == "Species") {
                        dto.species = ""
                    } else if (species != "Other") {
                        dto.species = species
                    } else {
                        // If the user has selected "Other", take the input from "petOtherSpeciesEditText"
                        petOtherSpeciesEditText.text?.let { species ->
                            dto.species = species.toString();
                        }
                    }
                }
            }

            // (5) pet breed
            binding!!.petBreedAutoComplete.text?.let { breed ->
                dto.breed = breed.toString()
            }
            // (6) gender
            binding!!.petSexAutoComplete.text?.let { gender ->
                dto.gender = gender.toString()
            }

            // (7) birthday
            binding!!.petBirthdateAutoComplete.text?.let { birthDate ->
                dto.birthDateTime = PetProfileViewModel.PetFormatter.parseDate(birthDate.toString())

            }

            // (8) weight
            binding!!.petWeightEditText.text?.let { weight ->
                val weightAsString = weight.toString()
                // A comma is read as the decimal mark, so "12,5" becomes 12.5, and an empty field
                // becomes 0.0. Text that cannot be parsed, such as "abc", throws and is recorded,
                // and dto.weight keeps its earlier value.
                try {
                    if (!TextUtils.isEmpty(weightAsString))
                        dto.weight = weightAsString.replace(",", ".").toDouble()
                    else
                        dto.weight = 0.0
                } catch (e: Exception) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            }

            // (9) food
            binding!!.petFoodEditText.text?.let { food ->
                dto.food = food.toString()
            }
            // (10) pet insurance
            AnimalInsuranceDetail().apply {
                // An insurance detail is always attached, even when both fields are empty, in
                // which case it holds empty strings.
                insuranceProviderName = binding!!.petInsuranceProviderAutoComplete.text.toString()
                insurancePolicyId = binding!!.petPolicyEditText.text.toString()
            }.also { insuranceDetail ->
                dto.animalInsuranceDetail = insuranceDetail
            }

            // (11) chip
            petChipEditText.text?.let { chip ->
                dto.microchipNumber = chip.toString()
            }

            // (12) rabies
            petRabiesEditText.text?.let { rabies ->
                dto.rabiesTagNumber = rabies.toString()
            }

            // (13) additional notes
            petNotesEditText.text?.let { notes ->
                dto.additionalNotes = notes.toString()
            }
        }
        return dto
    }

    /**
     * Brings the breed icon and breed adapter in line with the current species and breed text.
     */
    private fun setupEndIcons() {
        updateEndIcon(
            binding!!.petBreedInputLayout, binding!!.petBreedAutoComplete
        )
        updateBreedSpinner()
    }

    /**
     * TYPE_NULL keeps the soft keyboard from typing into the field, so birthdates come only from
     * the date picker.
     */
    private fun disableBirthdateTyping() {
        binding!!.petBirthdateAutoComplete.apply {
            inputType = InputType.TYPE_NULL
        }
    }



    /**
     * The gender options are fixed in code, not read from resources. Picking one hides the
     * keyboard.
     */
    private fun setupGenderSpinner() {
        val simpleList = arrayOf("Male", "Female", "Male Neutered", "Female Spayed", "Unknown", "Other")
        val sexList: ArrayList<String> = ArrayList()
        sexList.addAll(simpleList)

        val adapter = ArrayAdapter(requireActivity(), android.R.layout.simple_spinner_dropdown_item, sexList)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        binding!!.petSexAutoComplete.setAdapter(adapter)

        // Hide keyboard when an item is selected.
        binding!!.petSexAutoComplete.setOnItemClickListener { adapterView: AdapterView<*>?, view: View, i: Int, l: Long -> hideKeyboard(view) }
    }

    /**
     * The provider list comes from the insurance_providers array. With keyListener cleared, the
     * field can only be filled from the dropdown or by code, as populateForm does.
     */
    private fun setupInsuranceSpinner() {
        val petInsuranceList = resources.getStringArray(R.array.insurance_providers)
        val adapter = ArrayAdapter(
            requireActivity(), android.R.layout.simple_spinner_dropdown_item, petInsuranceList
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        binding!!.petInsuranceProviderAutoComplete.setAdapter(adapter)

        binding!!.petInsuranceProviderAutoComplete.apply {
            // Without a key listener, typed input is ignored, but setText still works, so saved
            // providers can be shown.
            keyListener = null // Disable keyboard input

            // Show dropdown on click
            setOnClickListener { showDropDown() }

            // Handle item selection
            setOnItemClickListener(object : AdapterView.OnItemClickListener {
                private var lastPosition = 0
                override fun onItemClick(
                    view: AdapterView<*>,
                    itemSelected: View,
                    position: Int,
                    id: Long
                ) {
                    hideKeyboard(itemSelected)
                    lastPosition = position
                    updateEndIcon(binding!!.petInsuranceProviderInputLayout, binding!!.petInsuranceProviderAutoComplete)
                }
            })

            // Set once here so the icon is correct before any selection or focus change.
            updateEndIcon(binding!!.petInsuranceProviderInputLayout, binding!!.petInsuranceProviderAutoComplete)
            addTextChangedListener(insuranceWatcher)

            // Losing focus hides the keyboard. Either focus change refreshes the clear/dropdown
            // icon.
            setOnFocusChangeListener { v, hasFocus ->
                if (!hasFocus) hideKeyboard(v)
                updateEndIcon(binding!!.petInsuranceProviderInputLayout, binding!!.petInsuranceProviderAutoComplete)
            }
        }
    }

    /**
     * Only beforeTextChanged refreshes the icon, so that refresh runs before the new provider text
     * is applied.
     */
    private val insuranceWatcher = object : TextWatcher {
        override fun afterTextChanged(editable: Editable) {}
        override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
            updateEndIcon(binding!!.petInsuranceProviderInputLayout, binding!!.petInsuranceProviderAutoComplete)
        }
        override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
        }
    }



    /**
     * Builds the species adapter and restores the species from the draft held by the viewModel,
     * not from any populateForm argument. A species found in the list is selected as is. A
     * non-empty unknown one, such as a value absent from the array, shows "Other" and goes into
     * the custom field.
     */
    private fun setupSpeciesSpinner() {
        val dto = viewModel?.petDraft?.value?.data
        val speciesList: ArrayList<String> = ArrayList()
        val simpleList = resources.getStringArray(R.array.species)
        speciesList.addAll(simpleList)

        val adapter = ArrayAdapter(
            requireActivity(),
            android.R.layout.simple_spinner_dropdown_item,
            speciesList
        )
        binding!!.petSpeciesAutoComplete.setAdapter(adapter)
        // Initialize "Other" Input Mode.
        if (dto != null) {
            val species = dto.species
            if (species != null) {
                val selectedPosition = speciesList.indexOf(species)
                if (selectedPosition >= 0) {
                    val selectedSpecies = speciesList[selectedPosition]
                    // Passing false to setText fills the field without filtering or opening the
                    // dropdown.
                    binding!!.petSpeciesAutoComplete.setText(selectedSpecies, false)
                } else if (species.isNotEmpty()) {
                    binding!!.petSpeciesAutoComplete.setText("Other", false)
                }

                // This clears the custom field, so the draft's species is written back into it
                // below whenever the field turned visible.
                updateOtherSpeciesVisibility(
                    binding!!.petOtherSpeciesInputLayout,
                    binding!!.petOtherSpeciesEditText,
                    species,
                    speciesList
                )

                if (binding!!.petOtherSpeciesInputLayout.visibility == View.VISIBLE) {
                    binding!!.petOtherSpeciesEditText.setText(species)
                }
            }
        }

        // Toggle the custom species field and reset the breed when a species is chosen.
        binding!!.petSpeciesAutoComplete.onItemClickListener =
            object : AdapterView.OnItemClickListener {
                // hasSelectedSpecies stays false until the first pick in this listener's lifetime.
                // Only later picks of the first entry clear the custom species text.
                private var lastPosition = 0
                private var hasSelectedSpecies = false

                override fun onItemClick(
                    parent: AdapterView<*>,
                    itemSelected: View,
                    position: Int,
                    id: Long
                ) {
                    val speciesSelected = parent.getItemAtPosition(position).toString()
                    if (hasSelectedSpecies && position == 0) {
                        binding!!.petOtherSpeciesEditText.setText("")
                    }

                    updateOtherSpeciesVisibility(
                        binding!!.petOtherSpeciesInputLayout,
                        binding!!.petOtherSpeciesEditText,
                        speciesSelected,
                        speciesList
                    )

                    lastPosition = position
                    hasSelectedSpecies = true

                    // Reset the breed autocomplete field's content to blank.
                    binding!!.petBreedAutoComplete.setText("")
                    updateBreedSpinner()
                }
            }
    }

    /**
     * True when a species is chosen and, if it is "other" ignoring case, the custom text is
     * non-empty. For example, "Other" with an empty custom field gives false.
     */
    private fun hasValidSpecies(): Boolean {
        return binding!!.petSpeciesAutoComplete.text.toString()
            .isNotEmpty() && (!binding!!.petSpeciesAutoComplete.text.toString()
            .equals(
                "other", ignoreCase = true
            ) || binding!!.petOtherSpeciesEditText.text.toString().isNotEmpty())
    }

    /**
     * Picks the breed adapter for the current species. The text must exactly match an entry of a
     * list made of "Species" plus the species array. Its upper-case form then selects one of eight
     * breed arrays, and any other match leaves the list empty.
     */
    private fun updateBreedSpinner() {
        var breedList: Array<String> = arrayOf()
        val speciesList: ArrayList<String> = ArrayList()


        speciesList.add("Species")

        val simpleList = resources.getStringArray(R.array.species)
        speciesList.addAll(simpleList)

        var species = binding!!.petSpeciesAutoComplete.text.toString().trim()

        // For "Other", use the custom species text with its first letter capitalized.
        if (species.equals("other", ignoreCase = true)) {
            // Custom text is trimmed, lower-cased and given one leading capital, so " hAMSTER "
            // becomes "Hamster", before the exact-match lookup below.
            var otherSpecies = requireBinding().petOtherSpeciesEditText.text.toString()
            otherSpecies = otherSpecies.trim().lowercase(Locale.ROOT)
            if (otherSpecies.isNotEmpty()) species = otherSpecies[0].toString().uppercase(Locale.ROOT) + otherSpecies.substring(1)
        }

        // Assign the selections to respective Breed Lists
        if (species.isNotEmpty()) {
            val breedSpinnerIndex = speciesList.indexOf(species)
            // This inner species shadows the outer one. It holds the list's own entry, or "" when
            // the text is not in the list, so no breed array is chosen.
            var species = ""
            if (breedSpinnerIndex >= 0)
                species = speciesList[breedSpinnerIndex]
            if (species.isNotEmpty()) when (species.uppercase(
                    Locale.ROOT
                )) {
                "DOG" -> breedList = resources.getStringArray(R.array.dogBreeds)
                "CAT" -> breedList = resources.getStringArray(R.array.catBreeds)
                "BIRD" -> breedList = resources.getStringArray(R.array.birdBreeds)
                "HORSE" -> breedList = resources.getStringArray(R.array.horseBreeds)
                "REPTILE" -> breedList = resources.getStringArray(R.array.reptilebreeds)
                "FERRET" -> breedList = resources.getStringArray(R.array.ferretBreeds)
                "RABBIT" -> breedList = resources.getStringArray(R.array.rabbitBreeds)
                "RODENT" -> breedList = resources.getStringArray(R.array.rodentBreeds)
            }

            // The clear icon wins when breed text exists. A valid species without breed text gets
            // the dropdown icon, and anything else gets no icon.
            if (binding!!.petBreedAutoComplete.text.toString().isNotEmpty())
                binding!!.petBreedInputLayout.endIconMode = END_ICON_CLEAR_TEXT else if (hasValidSpecies())
                binding!!.petBreedInputLayout.endIconMode = END_ICON_DROPDOWN_MENU else binding!!.petBreedInputLayout.endIconMode =
                END_ICON_NONE
        } else binding!!.petBreedInputLayout.endIconMode = END_ICON_NONE

        // An empty breedList gives the breed field an empty adapter.
        if (breedList.isNotEmpty()) {
            // Update petBreed Adapter
            val breedAdapter = ArrayAdapter(
                requireActivity(), android.R.layout.simple_spinner_dropdown_item, breedList
            )
            breedAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            binding!!.petBreedAutoComplete.setAdapter(breedAdapter)
        } else {
            // An empty adapter replaces the previous one, so breeds from an earlier species are no
            // longer offered.
            binding!!.petBreedAutoComplete.setAdapter(
                ArrayAdapter(requireActivity(), android.R.layout.simple_spinner_dropdown_item, arrayOf<String>())
            )
        }

    }

    /*
     Populates the form from the given pet.
     */
    private fun populateForm(animalDto: AnimalDTO?) {
        // A null draft leaves the form untouched.
        if (animalDto == null) return

        // Pet Name
        binding!!.petNameEditText.setText(animalDto.fullName())
        // Pet Nickname
        binding!!.petNicknameEditText.setText(animalDto.catchPhrase)
        // Pet Gender
        binding!!.petSexAutoComplete.setText(animalDto.gender)
        //Weight
        if (animalDto.weight > 0) {
            // Weight is shown only when positive, so a stored 0.0 leaves the field blank. The
            // "lbs" suffix is set either way.
            val weightStr = PetProfileViewModel.PetFormatter.formatDecimal(animalDto.weight)
            binding!!.petWeightEditText.setText(weightStr)
        }
        binding!!.petWeightInputLayout.suffixText = "lbs"

        //Breed
        binding!!.petBreedAutoComplete.setText(animalDto.breed)

        // Pet Birthday
        binding!!.petBirthdateAutoComplete.setText(PetProfileViewModel.PetFormatter.formatDate(animalDto.birthDateTime))

        //Species
        setupSpeciesSpinner()
        //Gender
        setupGenderSpinner()
        //disable birthdate
        disableBirthdateTyping()
        //Breed
        setupEndIcons()
        // Pet dietary guidelines
        binding!!.petFoodEditText.setText(animalDto.food)
        // Insurance
        animalDto.animalInsuranceDetail?.insuranceProviderName?.let { providerName ->
            binding!!.petInsuranceProviderAutoComplete.setText(providerName)
        }
        // Insurance fields are set only when the detail and the value are non-null, so otherwise
        // earlier text stays.
        animalDto.animalInsuranceDetail?.insurancePolicyId?.let { policyId ->
            binding!!.petPolicyEditText.setText(policyId)
        }
        // Pet Microchip
        binding!!.petChipEditText.setText(animalDto.microchipNumber)
        // Pet Rabies
        binding!!.petRabiesEditText.setText(animalDto.rabiesTagNumber)
        // Pet Additional Notes
        binding!!.petNotesEditText.setText(animalDto.additionalNotes)
    }


    /**
     * Opens a date picker and writes the chosen date into view as MM/dd/yyyy. The starting date
     * comes from the birthdate field when it parses, otherwise it is today. For GOTCHA_DATE the
     * picker always starts at today.
     */
    private fun showBirthdatePicker(
        view: AutoCompleteTextView, dateType: PetField?
    ) {
        val calendar = Calendar.getInstance()
        // Year, month and day are read from the calendar in UTC, so near midnight the starting day
        // can differ from the local date.
        calendar.timeZone = TimeZone.getTimeZone("UTC")

        // The picker starts at the entered birthdate, or today for gotcha dates
        var date = Date()
        if (dateType != PetField.GOTCHA_DATE) {
            binding!!.petBirthdateAutoComplete.text?.let { birthdate ->
                val test = PetProfileViewModel.PetFormatter.parseDate(birthdate.toString())
                if (test != null) date = test
            }
        }

        calendar.time = date
        val year = calendar[Calendar.YEAR]
        val month = calendar[Calendar.MONTH]
        val day = calendar[Calendar.DAY_OF_MONTH]

        val context = context

        if (context != null) {
            val date_picker = DatePickerDialog(context,
                R.style.AlertDialogCustom,
                { datePicker, year1, month1, day1 ->
                    try {
                        // month1 is zero-based. For example, 2021, 2, 5 becomes "2021/3/5", which
                        // parses and is reformatted as "03/05/2021".
                        val myDate = "$year1/${month1 + 1}/$day1"
                        val simpleDateFormat = SimpleDateFormat("yyyy/M/d", Locale.US)
                        val date1 = simpleDateFormat.parse(myDate)
                        if (null != date1) {
                            simpleDateFormat.applyPattern("MM/dd/yyyy")
                            view.setText(simpleDateFormat.format(date1))
                        }
                    } catch (e: ParseException) {
                        e.printStackTrace()
                    }
                },
                year,
                month,
                day
            )

            // Dates after the current moment cannot be picked.
            date_picker.datePicker.maxDate = Calendar.getInstance().time.time
            date_picker.show()

            // The button colors are set only after show(), because the dialog's buttons are looked
            // up with getButton and those calls are null-guarded.
            val negativeButtonColor = ContextCompat.getColor(context, R.color.main_cta)
            date_picker.getButton(DatePickerDialog.BUTTON_NEGATIVE)
                ?.setTextColor(negativeButtonColor)

            val positiveButtonColor = ContextCompat.getColor(context, R.color.main_cta)
            date_picker.getButton(DatePickerDialog.BUTTON_POSITIVE)
                ?.setTextColor(positiveButtonColor)
        }
    }

    private fun setupListeners() {

        // With no valid species, focus changes are ignored, so the keyboard and icon are left as
        // they are.
        binding!!.petBreedAutoComplete.onFocusChangeListener = OnFocusChangeListener { view, hasFocus ->
            if (hasValidSpecies()) {
                if (!hasFocus) hideKeyboard(view)
                updateEndIcon(
                    binding!!.petBreedInputLayout, binding!!.petBreedAutoComplete
                )
            }
        }

        // Gaining focus hides the keyboard and opens the picker, because the field cannot be typed
        // into.
        binding!!.petBirthdateAutoComplete.onFocusChangeListener = OnFocusChangeListener { v: View, hasFocus: Boolean ->
            if (hasFocus) {
                KeyboardUtils.hideKeyboard(context, v)
                showBirthdatePicker(
                    binding!!.petBirthdateAutoComplete,
                    PetField.BIRTHDATE
                )
            }
        }

        // The button is disabled at once to block repeated taps. Every early exit below re-enables
        // it, and the animalState observer restores it after an error.
        binding!!.bottomCta.button.setOnClickListener { view: View? ->
            binding!!.bottomCta.button.isEnabled = false
            FirebaseAnalyticsHelper.logTrackedEvent(
                AnalyticsAction.TAP,
                "save",
                AnalyticsScreen.ADD_PET
            )

            KeyboardUtils.hideKeyboard(activity, binding!!.bottomCta.button)

            // Offline, only an error is reported and the save stops.
            if (!NetworkUtils.isNetworkAvailable(context)) {
                viewModel?.reportAnimalErrorMessage(
                    getString(R.string.no_network_connection_title)
                )
                binding!!.bottomCta.button.isEnabled = true
                return@setOnClickListener  // Exit the listener
            }

            // The checks run in order: network, then name, then custom species when "Other" is
            // chosen. Each check stops the save with an error message.
            if (binding!!.petNameEditText.text.toString().isEmpty()) {
                viewModel?.setErrorMessage("You must enter your pet's name.")
                binding!!.bottomCta.button.isEnabled = true
            } else {
                if (binding!!.petSpeciesAutoComplete.text.toString()
                        .equals("Other", ignoreCase = true)
                ) {
                    if (binding!!.petOtherSpeciesEditText.text.isNullOrEmpty()) {
                        viewModel?.setErrorMessage("Please enter your pet's species.")
                        binding!!.bottomCta.button.isEnabled = true
                        return@setOnClickListener  // Exit the listener
                    }
                }
                binding!!.bottomCta.button.isEnabled = false
                // submitAnimal checks the network again before sending.
                submitAnimal()
            }
        }

        // Show birthdate picker.
        binding!!.petBirthdateAutoComplete.setOnClickListener { v: View ->
            KeyboardUtils.hideKeyboard(context, v)
            showBirthdatePicker(
                binding!!.petBirthdateAutoComplete,
                PetField.BIRTHDATE
            )
        }

        // Hide keyboard and show the species dropdown when clicked.
        binding!!.petSpeciesAutoComplete.setOnClickListener { view: View ->
            hideKeyboard(view)
            binding!!.petSpeciesAutoComplete.showDropDown()
        }

        // Show the breed dropdown when clicked.
        binding!!.petBreedAutoComplete.setOnClickListener { binding!!.petBreedAutoComplete.showDropDown() }

        binding!!.petBreedAutoComplete.onItemClickListener =
            object : AdapterView.OnItemClickListener {
                private var lastPosition = 0

                override fun onItemClick(
                    view: AdapterView<*>,
                    itemSelected: View,
                    position: Int,
                    id: Long
                ) {
                    // Picking a breed hides the keyboard and switches the icon to clear-text, now
                    // that breed text exists.
                    hideKeyboard(itemSelected)
                    lastPosition = position
                    updateEndIcon(
                        binding!!.petBreedInputLayout, binding!!.petBreedAutoComplete
                    )
                }
            }

        binding!!.petProfileImage.setOnClickListener(View.OnClickListener {
            val activity = activity
            // The cast requires PetProfileActivity as the host whenever an activity is attached.
            if (activity != null) (activity as PetProfileActivity).showPhotoOptionsDialog()
        })

        // The watchers are registered before setupViews runs, so text set in code during setup
        // already triggers them.
        binding!!.petBreedAutoComplete.addTextChangedListener(breedWatcher)
        binding!!.petSpeciesAutoComplete.addTextChangedListener(speciesWatcher)
        binding!!.petOtherSpeciesEditText.addTextChangedListener(otherSpeciesWatcher)
        binding!!.petInsuranceProviderAutoComplete.addTextChangedListener(insuranceWatcher)
    }



    // View Created
    override fun onViewCreated(
        view: View, savedInstanceState: Bundle?
    ) {
        // Observers are registered first, but LiveData delivers the draft only once the view is
        // started. So populateForm runs after setupViews has built the adapters.
        super.onViewCreated(view, savedInstanceState)

        observeSaveResult()
        setupListeners()
        configureActionBar()
        setupViews()
    }

    private fun configureActionBar() {
        // The host must be PetProfileActivity, or the cast throws.
        val activity = requireActivity() as PetProfileActivity
        val actionBar = activity.supportActionBar
        actionBar?.setTitle("Add Your Pet")
        activity.showFab()
    }

    // OnCreateView
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned root itself.
        binding = FragmentAddPetBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    private fun setupViews() {
        setupSpeciesSpinner()
        setupGenderSpinner()
        disableBirthdateTyping()
        setupEndIcons()
        setupInsuranceSpinner()
    }


    // ON DESTROY VIEW
    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding releases the view hierarchy, which the fragment can outlive.
        binding = null
    }

    override fun onPause() {
        super.onPause()
        // Update the petDraft with the current values.
        viewModel?.setPetDraft(readFormIntoDto(AnimalDTO()))
    }

    // ON RESUME
    override fun onResume() {
        super.onResume()
        FirebaseAnalyticsHelper.logScreenView(AnalyticsScreen.ADD_PET)
    }



    /**
     * Wraps a lambda as an Observer, passing each emitted value straight to it.
     */
    private class FunctionObserver<T>(private val function: (T) -> Unit) : Observer<T> {
        override fun onChanged(value: T) {
            function(value)
        }
    }


}
