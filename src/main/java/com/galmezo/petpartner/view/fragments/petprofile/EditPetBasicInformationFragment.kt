/*
 * Builds and runs the form for editing a pet's basic profile: name, nickname, species, breed, sex,
 * weight, coat colour, birth date and adoption date. Fields are filled whenever the view model's
 * animal state reports SUCCESS, and the same state drives the save button's loading look. Text
 * watchers, focus listeners and click handlers keep dependent parts in step while the user edits,
 * such as the "other" inputs, the breed list that follows the chosen species, end icons and
 * outline colours. Saving and leaving both read the form through populateDto into an AnimalDTO
 * built from the loaded animal. All view access goes through binding, which exists only between
 * onCreateView and onDestroyView.
 */
package com.galmezo.petpartner.view.fragments.petprofile

import ui.adapters2.ColorAdapter
import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper
import android.app.DatePickerDialog
import android.app.DatePickerDialog.OnDateSetListener
import android.content.DialogInterface
import android.content.res.ColorStateList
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
import android.widget.AdapterView.OnItemClickListener
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.DatePicker
import android.widget.EditText
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.navigation.fragment.findNavController
import app.binding.EditPetBasicInfoBinding
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.textfield.TextInputLayout.END_ICON_CLEAR_TEXT
import com.google.android.material.textfield.TextInputLayout.END_ICON_DROPDOWN_MENU
import com.google.android.material.textfield.TextInputLayout.END_ICON_NONE
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.models.PetColor
import com.galmezo.petpartner.data.models.db.Animal
import com.galmezo.petpartner.data.models.dto.AnimalDTO
import com.galmezo.petpartner.utils.CounterAnimator
import com.galmezo.petpartner.utils.KeyboardUtils
import com.galmezo.petpartner.utils.NetworkUtils
import com.galmezo.petpartner.utils.ResourceStatus
import com.galmezo.petpartner.utils.TextFormatter
import com.galmezo.petpartner.view.activities.PetProfileActivity
import com.galmezo.petpartner.viewmodel.PetProfileViewModel
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import logging.Logger
import app.sheets.ColorPickerSheet

/**
 * Receives coat colours chosen in the colour picker through onColorSelected. It inherits
 * viewModel, updateEndIcon, hideKeyboard and the unsaved-changes helpers from PetProfileFragment2.
 */
open class EditPetBasicInformationFragment : PetProfileFragment2(), ColorAdapter.OnColorSelectedListener {

    /**
     * Set in onCreateView and cleared in onDestroyView. Any watcher, listener or observer that
     * reaches the views must run only while the view exists, because requireBinding throws when
     * this is null.
     */
    private var binding: EditPetBasicInfoBinding? = null

    /**
     * Sets the action bar title and shows the activity's FAB. The cast throws if the host activity
     * is not a PetProfileActivity.
     */
    private fun configureActionBar() {
        (requireActivity() as PetProfileActivity).also { activity ->
            activity.supportActionBar?.setTitle("Edit Profile")

            activity.showFab()
        }
    }

    /**
     * Registers every LiveData observer on viewLifecycleOwner. Each observer therefore stops when
     * the view is destroyed, and no callback arrives after binding is cleared.
     */
    private fun observeSaveResult() {
        viewModel?.petColor?.observe(viewLifecycleOwner) { color ->
            applyCoatColor(color)
        }

        // Every SUCCESS emission refills the form from its data. A null payload makes
        // populateFields return without touching any field.
        viewModel?.animalState?.observe(viewLifecycleOwner) { animalResource ->
            if (animalResource.status == ResourceStatus.SUCCESS) {
                populateFields(animalResource.data)
            }
        }

        // A second observer on the same state controls only the save button. Each emission reaches
        // both observers.
        viewModel?.animalState?.observe(viewLifecycleOwner) { animalResource ->
            when (animalResource.status) {
                // Shows "please wait", disables the button and shows the spinner so the same save
                // cannot be started twice while a request is running.
                ResourceStatus.LOADING -> {
                    requireBinding().editPetSaveButton.buttonName.setText(R.string.please_wait)
                    requireBinding().editPetSaveButton.button.isEnabled = false

                    requireBinding().editPetSaveButton.editPetButtonProgressBar.visibility = View.VISIBLE
                }

                // Restores the button label, re-enables it and hides the keyboard once the request
                // has finished.
                ResourceStatus.SUCCESS -> {
                    requireBinding().editPetSaveButton.editPetButtonProgressBar.visibility = View.GONE

                    requireBinding().editPetSaveButton.buttonName.setText(R.string.save_changes)
                    requireBinding().editPetSaveButton.button.isEnabled = true

                    KeyboardUtils.hideKeyboard(context, requireBinding().editPetSaveButton.buttonName)
                }

                // Undoes the LOADING state in the same way as SUCCESS, so the user can try to save
                // again.
                ResourceStatus.ERROR -> {
                    requireBinding().editPetSaveButton.editPetButtonProgressBar.visibility = View.GONE

                    requireBinding().editPetSaveButton.buttonName.setText(R.string.save_changes)
                    requireBinding().editPetSaveButton.button.isEnabled = true

                    KeyboardUtils.hideKeyboard(context, requireBinding().editPetSaveButton.buttonName)
                }
            }
        }
    }

    /**
     * Picks the layout and its text for the given field, then sets its outline. A field with text
     * gets the focused style, which is blue only while focused. An empty field gets the unfocused
     * style, which is blue whenever it is enabled and not hovered.
     */
    private fun refreshFieldStroke(field: PetField) {
        val textInputLayout: TextInputLayout
        var hasText: Boolean
        when (field) {
            PetField.NAME -> {
                textInputLayout = requireBinding().editPetProfileNameTextInputLayout
                hasText = requireBinding().editPetNameEditText.text.toString().isNotEmpty()
            }
            PetField.SPECIES -> {
                textInputLayout = requireBinding().editPetSpeciesInputLayout
                hasText = requireBinding().editPetSpeciesAutoCompleteTextView.text.toString().isNotEmpty()
            }
            PetField.COLOR -> {
                textInputLayout = requireBinding().editPetColorInputLayout
                hasText = requireBinding().editPetColorAutoCompleteTextView.text.toString().isNotEmpty()
            }
            PetField.OTHER_COLOR -> {
                textInputLayout = requireBinding().editPetOtherColorInputLayout
                hasText = requireBinding().editPetOtherColorAutoCompleteTextView.text.toString().isNotEmpty()
            }
            PetField.OTHER_SPECIES -> {
                textInputLayout = requireBinding().editPetOtherSpeciesTextInputLayout
                hasText = requireBinding().editPetOtherSpeciesAutoCompleteTextView.text.toString().isNotEmpty()
            }
            PetField.BREED -> {
                textInputLayout = requireBinding().editPetBreedTextInputLayout
                hasText = requireBinding().editPetBreedAutoCompleteTextView.text.toString().isNotEmpty()
            }
            PetField.SEX -> {
                textInputLayout = requireBinding().editPetSexInputLayout
                hasText = requireBinding().editPetSexAutoCompleteTextView.text.toString().isNotEmpty()
            }
            PetField.BIRTHDATE -> {
                textInputLayout = requireBinding().editPetBirthdateTextInputLayout
                hasText = requireBinding().editPetBirthdateAutoCompleteTextView.text.toString().isNotEmpty()
            }
            PetField.WEIGHT -> {
                textInputLayout = requireBinding().editPetWeightTextInputLayout
                hasText = requireBinding().editPetWeightTextInputEditText.text.toString().isNotEmpty()
            }
            else -> {
                // NICKNAME and GOTCHA_DATE, which populateFields and bindListeners both pass in,
                // land here. They only log and return, so their outline is never changed.
                Logger.log("Non supported type")
                return
            }
        }
        // For example, an empty weight field gets setUnfocusedStroke. When it is enabled and not
        // focused it matches the enabled state, so it is drawn blue.
        if (hasText) {
            setFocusedStroke(textInputLayout)
        } else {
            setUnfocusedStroke(textInputLayout)
        }
    }

    /**
     * Always clears editText. The layout is shown only when currentText is non-empty and is either
     * "Other" in any case or a value missing from strings. For example, "Iguana" with a list that
     * lacks it shows the layout, and "Dog" found in the list hides it. Callers that need the old
     * text must set it again afterwards.
     */
    private fun toggleOtherField(inputLayout: View, editText: EditText, currentText: String?, strings: ArrayList<String>) {
        if (!TextFormatter.isNullOrEmpty(currentText) && (currentText.equals("Other", ignoreCase = true) || !strings.contains(currentText))) {
            editText.setText("")
            inputLayout.visibility = View.VISIBLE
        } else {
            editText.setText("")
            inputLayout.visibility = View.GONE
        }
    }

    /**
     * Builds a colour for each state of the outline. A ColorStateList uses the first state set
     * that matches, so a focused field is blue, and a hovered, enabled or other field is light
     * grey. The outline width is 1dp converted to pixels.
     */
    private fun setFocusedStroke(textInputLayout: TextInputLayout) {
        val boxStrokeColor = IntArray(4)
        boxStrokeColor[0] =
            ContextCompat.getColor(requireContext(), R.color.prinotec_blue)
        boxStrokeColor[3] =
            ContextCompat.getColor(requireContext(), R.color.light_grey)
        boxStrokeColor[2] =
            ContextCompat.getColor(requireContext(), R.color.light_grey)
        boxStrokeColor[1] =
            ContextCompat.getColor(requireContext(), R.color.light_grey)

        // The order matters. The empty set matches every state, so it must come last, and focused
        // must come before enabled for focus to win.
        val states = arrayOf(
            intArrayOf(android.R.attr.state_focused),
            intArrayOf(android.R.attr.state_hovered),
            intArrayOf(android.R.attr.state_enabled),
            intArrayOf()
        )

        textInputLayout.setBoxStrokeColorStateList(
            ColorStateList(states, boxStrokeColor))
        textInputLayout.setBoxStrokeWidth(
            CounterAnimator.dpToPx(1f, requireContext()).toInt()
        )
    }

    /**
     * Uses the same state order as setFocusedStroke, but enabled and default states are blue, and
     * only hovered is light grey.
     */
    private fun setUnfocusedStroke(textInputLayout: TextInputLayout) {
        val boxStrokeColor = IntArray(4)
        boxStrokeColor[0] =
            ContextCompat.getColor(requireContext(), R.color.prinotec_blue)
        boxStrokeColor[3] =
            ContextCompat.getColor(requireContext(), R.color.prinotec_blue)
        boxStrokeColor[2] =
            ContextCompat.getColor(requireContext(), R.color.prinotec_blue)
        boxStrokeColor[1] =
            ContextCompat.getColor(requireContext(), R.color.light_grey)

        val states = arrayOf(
            intArrayOf(android.R.attr.state_focused),
            intArrayOf(android.R.attr.state_hovered),
            intArrayOf(android.R.attr.state_enabled),
            intArrayOf()
        )

        textInputLayout.setBoxStrokeColorStateList(
            ColorStateList(states, boxStrokeColor))
        textInputLayout.setBoxStrokeWidth(
            CounterAnimator.dpToPx(1f, requireContext()).toInt()
        )
    }

    /**
     * Throws a NullPointerException when called before onCreateView or after onDestroyView.
     */
    private fun requireBinding(): EditPetBasicInfoBinding {
        return binding!!
    }

    /**
     * Intercepts back presses so that edits not yet saved can be offered to the user before
     * leaving.
     */
    private fun registerBackPressCallback() {
        val callback: OnBackPressedCallback = object : OnBackPressedCallback(true /* enabled by default */) {
            // The callback is always enabled, so it consumes every back press. Until an animal has
            // loaded the screen is left without a check.
            override fun handleOnBackPressed() {

                val animal = viewModel?.animalState?.value?.data
                if (animal == null) {
                    findNavController().popBackStack()
                    return
                }

                // Starts from the loaded animal, and populateDto then overwrites its fields with
                // the form values. hasUnsavedChanges can then compare the form against the animal.
                val petDTO = AnimalDTO(animal)

                val dto = populateDto(petDTO)

                if (hasUnsavedChanges(dto, animal)) {

                    // When there are changes, the dialog is shown and the screen stays open.
                    // Leaving is then up to the dialog.
                    val unsavedChangesDialog = createUnsavedChangesDialog(dto, AnalyticsScreen.PET_PROFILE_BASIC_INFO)

                    unsavedChangesDialog.show()

                    return
                }

                findNavController().popBackStack()
            }
        }

        // Using the fragment as lifecycle owner means the callback is active only while the
        // fragment is started, and it is removed when the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, callback)
    }

    /**
     * Runs after each change to the species text. It refreshes the breed end icon and rebuilds the
     * breed list for the new species. It shows the other-species input only for "other" in any
     * case, then refreshes the species outline.
     */
    private val speciesWatcher: TextWatcher = object : TextWatcher {
        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
        }

        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun afterTextChanged(editable: Editable) {
            updateEndIcon(requireBinding().editPetBreedTextInputLayout, requireBinding().editPetBreedAutoCompleteTextView)

            updateBreedDropdown()

            if (requireBinding().editPetSpeciesAutoCompleteTextView.text.toString().equals("other", ignoreCase = true)) {
                requireBinding().editPetOtherSpeciesAutoCompleteTextView.visibility = View.VISIBLE
            } else {
                requireBinding().editPetOtherSpeciesAutoCompleteTextView.visibility = View.GONE
            }

            refreshFieldStroke(PetField.SPECIES)
        }
    }

    /**
     * Brings the breed end icon and breed list in line with the species currently shown. It is
     * called last in populateFields, after the species text has been set.
     */
    private fun initBreedFields() {
        updateEndIcon(requireBinding().editPetBreedTextInputLayout, requireBinding().editPetBreedAutoCompleteTextView)

        updateBreedDropdown()
    }

    /**
     * Reacts to typing in the other-species input.
     */
    private val otherSpeciesWatcher: TextWatcher = object : TextWatcher {
        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
        }

        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun afterTextChanged(editable: Editable) {

            // The typed species is used to choose breeds only while "Other" is selected, so the
            // breed list follows the text as the user types.
            if (requireBinding().editPetSpeciesAutoCompleteTextView.text.toString().equals("other", ignoreCase = true)) {

                updateBreedDropdown()
            }

            // The hint stays visible only while the input is empty and is removed once something
            // is typed.
            if (editable.toString().isNotEmpty()) {
                requireBinding().editPetOtherSpeciesTextInputLayout.helperText = null
            } else {
                requireBinding().editPetOtherSpeciesTextInputLayout.helperText = getText(R.string.other_species_hint)
            }

            refreshFieldStroke(PetField.OTHER_SPECIES)
        }
    }

    /**
     * Runs after each change to the coat colour text. It updates the end icon, resets the icon and
     * picker action when the text is emptied, and shows the other-colour input for "other".
     */
    private val colorWatcher: TextWatcher = object : TextWatcher {
        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(editable: Editable) {
            updateEndIcon(requireBinding().editPetColorInputLayout, requireBinding().editPetColorAutoCompleteTextView)
            val string = requireBinding().editPetColorAutoCompleteTextView.text.toString()

            // When the colour is cleared, the swatch icon returns to the droplet. The end icon is
            // bound again to open the colour picker sheet, so the user can pick anew.
            if (string.isEmpty()) {
                requireBinding().editPetColorInputLayout.setStartIconDrawable(R.drawable.ic_droplet)
                requireBinding().editPetColorInputLayout.setEndIconOnClickListener(null)
                requireBinding().editPetColorInputLayout.setEndIconOnClickListener {
                    activity?.let {
                        ColorPickerSheet.newInstance()
                            .show(it.supportFragmentManager, "ColorPickerBottomSheet")
                    }
                }
            }

            // Only "other", matched in any case, shows the free-text colour input. Any other
            // value, including a named colour, hides it.
            if (string.equals("other", ignoreCase = true)) {
                requireBinding().editPetOtherColorInputLayout.visibility = View.VISIBLE
            } else {
                requireBinding().editPetOtherColorInputLayout.visibility = View.GONE
            }

            refreshFieldStroke(PetField.COLOR)
        }

        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
        }
    }

    /**
     * Reacts to typing in the other-colour input. It toggles its helper hint the same way as the
     * other-species input, then refreshes its outline.
     */
    private val otherColorWatcher: TextWatcher = object : TextWatcher {
        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
        }

        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun afterTextChanged(editable: Editable) {
            if (editable.toString().isNotEmpty()) {
                requireBinding().editPetOtherColorInputLayout.helperText = null
            } else {
                requireBinding().editPetOtherColorInputLayout.helperText = getText(R.string.other_species_hint)
            }

            refreshFieldStroke(PetField.OTHER_COLOR)
        }
    }

    /**
     * Runs after each breed change, including when the species listener clears the breed. It
     * refreshes the outline and the end icon.
     */
    private val breedWatcher: TextWatcher = object : TextWatcher {
        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
        }

        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun afterTextChanged(editable: Editable) {
            refreshFieldStroke(PetField.BREED)

            updateEndIcon(requireBinding().editPetBreedTextInputLayout, requireBinding().editPetBreedAutoCompleteTextView)
        }
    }

    /**
     * Does nothing until an animal has loaded.
     */
    private fun setupBirthdateField() {
        val animal = viewModel?.animalState?.value?.data

        animal?.let {

            // When isInactive() is true, the birth date cannot be changed.
            if (animal.isInactive()) {

                requireBinding().editPetBirthdateAutoCompleteTextView.isEnabled = false
            }

            // TYPE_NULL stops the soft keyboard from editing the text. The date can then only be
            // entered through the picker that the focus and click listeners open.
            requireBinding().editPetBirthdateAutoCompleteTextView.inputType = InputType.TYPE_NULL
        }
    }

    /**
     * Offers a fixed list of six sex values. It does nothing until an animal has loaded, and the
     * field is disabled when isInactive() is true.
     */
    private fun setupGenderSpinner() {
        val values = arrayOf("Male", "Female", "Male Neutered", "Female Spayed", "Unknown", "Other")
        val animal = viewModel?.animalState?.value?.data

        animal?.let {

            if (animal.isInactive()) {

                requireBinding().editPetSexAutoCompleteTextView.isEnabled = false
            }

            val genders = ArrayList<String>()
            genders.addAll(values)

            val genderArrayAdapter = ArrayAdapter(requireActivity(), android.R.layout.simple_spinner_dropdown_item, genders)

            genderArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            requireBinding().editPetSexAutoCompleteTextView.setAdapter(genderArrayAdapter)

            // A stored gender is selected only when it equals one of the six values exactly,
            // including case. For example, "Male" is selected, while "male" leaves the text that
            // populateFields set.
            if (animal.gender != null) {
                val index = genders.indexOf(animal.gender)

                if (index >= 0) {
                    val genderStr = genders[index]

                    // Passing false sets the text without filtering the adapter, so no dropdown
                    // pops up while the field is being filled.
                    requireBinding().editPetSexAutoCompleteTextView.setText(genderStr, false)
                }
            }

            // Picking a sex hides the keyboard.
            requireBinding().editPetSexAutoCompleteTextView.onItemClickListener =
                OnItemClickListener { _, v, _, _ ->
                    hideKeyboard(v)
                }
        }
    }

    /**
     * Fills the species dropdown from R.array.species and selects the stored species. A stored
     * value that is not in the list is shown as "Other" with the value in the other-species input.
     * It also binds the listener that clears the breed whenever a species is picked.
     */
    private fun setupSpeciesDropdown() {
        val animal = viewModel?.animalState?.value?.data
        animal?.let {
            val speciesList = ArrayList<String>()

            speciesList.addAll(resources.getStringArray(R.array.species))

            if (animal.isInactive()) {

                requireBinding().editPetSpeciesAutoCompleteTextView.isEnabled = false
            }

            val arrayAdapter =
                ArrayAdapter(requireActivity(), android.R.layout.simple_spinner_dropdown_item, speciesList)

            requireBinding().editPetSpeciesAutoCompleteTextView.setAdapter(arrayAdapter)

            // An exact match is selected. A non-empty stored species that is not in the list
            // becomes "Other", and an empty or null species leaves the field as it is.
            val speciesIndex = speciesList.indexOf(animal.species)

            if (speciesIndex >= 0) {
                val speciesString = speciesList[speciesIndex]
                requireBinding().editPetSpeciesAutoCompleteTextView.setText(speciesString, false)
            } else {

                if (animal.species != null && animal.species!!.isNotEmpty()) {
                    requireBinding().editPetSpeciesAutoCompleteTextView.setText("Other", false)
                }
            }

            // Clears the other-species input and shows it only when the stored species is "Other"
            // or absent from the list.
            toggleOtherField(
                requireBinding().editPetOtherSpeciesTextInputLayout,
                requireBinding().editPetOtherSpeciesAutoCompleteTextView,
                animal.species,
                speciesList
            )

            // toggleOtherField has just cleared the input, so the stored species is written back.
            // For example, a stored "Iguana" ends up as "Other" plus "Iguana".
            if (requireBinding().editPetOtherSpeciesTextInputLayout.visibility == View.VISIBLE) {
                requireBinding().editPetOtherSpeciesAutoCompleteTextView.setText(animal.species)
            }

            // currentIndex and dropdownClicked are kept per listener. The first pick only sets
            // dropdownClicked, and later picks of position 0 also clear the typed species.
            requireBinding().editPetSpeciesAutoCompleteTextView.onItemClickListener =
                object : OnItemClickListener {

                    var currentIndex = 0
                    var dropdownClicked = false

                    override fun onItemClick(parent: AdapterView<*>, itemSelected: View, i: Int, id: Long) {
                        if (dropdownClicked && i == 0) {
                            requireBinding().editPetOtherSpeciesAutoCompleteTextView.setText("")
                        }

                        // toggleOtherField clears the other-species input on every pick, and shows
                        // it only for "Other" or a value that is not in the list.
                        val value = parent.getItemAtPosition(i).toString()
                        currentIndex = i
                        dropdownClicked = true
                        toggleOtherField(
                            requireBinding().editPetOtherSpeciesTextInputLayout,
                            requireBinding().editPetOtherSpeciesAutoCompleteTextView,
                            value,
                            speciesList
                        )

                        // A new species makes the old breed meaningless. The breed is emptied,
                        // which fires breedWatcher, and the breed list is rebuilt for the new
                        // species.
                        requireBinding().editPetBreedAutoCompleteTextView.setText("")
                        updateBreedDropdown()
                    }
                }
        }
    }

    /**
     * Returns true when a species is chosen and, if it is "other" in any case, a species has also
     * been typed. For example, "Dog" gives true, "Other" with an empty input gives false, and an
     * empty field gives false.
     */
    private fun hasValidSpecies(): Boolean {
        return requireBinding().editPetSpeciesAutoCompleteTextView.text.toString().isNotEmpty() && (!requireBinding().editPetSpeciesAutoCompleteTextView.text.toString().equals("other", ignoreCase = true) || requireBinding().editPetOtherSpeciesAutoCompleteTextView.text.toString().isNotEmpty())
    }

    /**
     * Finds the breed array for the species shown, or the typed species when "other" is selected,
     * and sets it as the breed adapter. It also chooses the breed end icon.
     */
    private fun updateBreedDropdown() {
        var breeds: Array<String> = arrayOf()
        val speciesList = ArrayList<String>()

        // "Species" is placed ahead of the resource entries, so that text is found in the list but
        // matches no breed case below.
        speciesList.add("Species")
        speciesList.addAll(resources.getStringArray(R.array.species))

        var currentSpeciesString = requireBinding().editPetSpeciesAutoCompleteTextView.text.toString().trim()

        if (currentSpeciesString.equals("other", ignoreCase = true)) {

            // A typed species is capitalised so it can match an entry of the species list
            val otherSpecies = requireBinding().editPetOtherSpeciesAutoCompleteTextView.text.toString().trim().lowercase()

            // For example, a typed "  DOG " is trimmed and lowercased to "dog", then capitalised
            // to "Dog" for the list lookup. If the typed text is empty, "Other" itself is looked
            // up and no breeds are found.
            if (otherSpecies.isNotEmpty()) {
                currentSpeciesString = otherSpecies.replaceFirstChar { char -> char.uppercase() }
            }
        }

        if (currentSpeciesString.isNotEmpty()) {
            val speciesIndex = speciesList.indexOf(currentSpeciesString)

            if (speciesIndex >= 0) {
                val speciesName = speciesList[speciesIndex]

                if (speciesName.isNotEmpty()) {
                    // Matching uses the upper-cased name, so only these eight species have breed
                    // lists. Any other entry leaves breeds empty.
                    when (speciesName.uppercase(Locale.ROOT)) {
                        "DOG" -> breeds = resources.getStringArray(R.array.dogBreeds)
                        "CAT" -> breeds = resources.getStringArray(R.array.catBreeds)
                        "BIRD" -> breeds = resources.getStringArray(R.array.birdBreeds)
                        "RABBIT" -> breeds = resources.getStringArray(R.array.rabbitBreeds)
                        "HORSE" -> breeds = resources.getStringArray(R.array.horseBreeds)
                        "REPTILE" -> breeds = resources.getStringArray(R.array.reptilebreeds)
                        "FERRET" -> {
                            breeds = resources.getStringArray(R.array.ferretBreeds)
                        }

                        "RODENT" -> breeds = resources.getStringArray(R.array.rodentBreeds)
                    }
                }
            }

            // A filled breed gets the clear-text icon. An empty breed gets the dropdown icon only
            // when hasValidSpecies() holds, and no icon otherwise.
            if (requireBinding().editPetBreedAutoCompleteTextView.text.toString().isNotEmpty()) {

                requireBinding().editPetBreedTextInputLayout.endIconMode = END_ICON_CLEAR_TEXT

            } else if (hasValidSpecies()) {

                requireBinding().editPetBreedTextInputLayout.endIconMode = END_ICON_DROPDOWN_MENU

            } else {
                requireBinding().editPetBreedTextInputLayout.endIconMode = END_ICON_NONE
            }
        } else {

            // With no species at all, the breed field has no end icon.
            requireBinding().editPetBreedTextInputLayout.endIconMode = END_ICON_NONE
        }

        // When no breed list is found, the breed field gets an empty adapter.
        if (breeds.isNotEmpty()) {
            val breedArrayAdapter = ArrayAdapter(requireActivity(), android.R.layout.simple_spinner_dropdown_item, breeds)

            breedArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            requireBinding().editPetBreedAutoCompleteTextView.setAdapter(breedArrayAdapter)
        } else {
            requireBinding().editPetBreedAutoCompleteTextView.setAdapter(
                ArrayAdapter(requireActivity(), android.R.layout.simple_spinner_dropdown_item, arrayOf<String>())
            )
        }
    }

    /**
     * Copies a loaded animal into every field and refreshes their outlines, then rebuilds the
     * species, sex, birth-date and breed controls. Every setText here also fires any watcher
     * already attached to that field.
     */
    private fun populateFields(animalLiveData: Animal?) {
        if (animalLiveData == null) {
            return
        }

        // The name field shows fullName(). populateDto later splits it on spaces into first and
        // last names.
        requireBinding().editPetNameEditText.setText(
            animalLiveData.fullName()
        )

        refreshFieldStroke(PetField.NAME)
        requireBinding().editPetNicknameEditText.setText(animalLiveData.catchPhrase)

        // NICKNAME is not handled by refreshFieldStroke, so this call only logs.
        refreshFieldStroke(PetField.NICKNAME)
        requireBinding().editPetSexAutoCompleteTextView.setText(animalLiveData.gender)

        refreshFieldStroke(PetField.SEX)

        // A weight of zero or less leaves the weight field as it was, rather than showing "0".
        if (animalLiveData.weight > 0) {
            val weightStr = PetProfileViewModel.PetFormatter.formatDecimal(animalLiveData.weight)

            requireBinding().editPetWeightTextInputEditText.setText(weightStr)
        }

        // Without stored units, the suffix defaults to "lbs".
        if (animalLiveData.weightUnits != null && animalLiveData.weightUnits!!.isNotEmpty()) {
            requireBinding().editPetWeightTextInputLayout.suffixText = animalLiveData.weightUnits
        } else {
            requireBinding().editPetWeightTextInputLayout.suffixText = "lbs"
        }

        refreshFieldStroke(PetField.WEIGHT)
        requireBinding().editPetBreedAutoCompleteTextView.setText(animalLiveData.breed)

        refreshFieldStroke(PetField.BREED)

        // A named colour sets its swatch icon. Any other non-empty value goes to the other-colour
        // input.
        applyCoatColor(animalLiveData.coatColor)

        requireBinding().editPetBirthdateAutoCompleteTextView.setText(PetProfileViewModel.PetFormatter.formatDate(animalLiveData.birthDateTime))
        refreshFieldStroke(PetField.BIRTHDATE)

        requireBinding().editPetGotchaDateAutoCompleteTextView.setText(PetProfileViewModel.PetFormatter.formatDate(animalLiveData.adoptionDateTime))

        // Runs after the plain text fields are set, so the species text and the other-species
        // input are final before their outlines are refreshed and the breed list is rebuilt.
        setupSpeciesDropdown()

        refreshFieldStroke(PetField.SPECIES)
        refreshFieldStroke(PetField.OTHER_SPECIES)

        setupGenderSpinner()

        setupBirthdateField()
        initBreedFields()
    }

    /**
     * Shows a stored coat colour. A null colour returns without refreshing the outline, while an
     * empty string only refreshes it.
     */
    private fun applyCoatColor(coatColor: String?) {
        if (coatColor == null) return

        // When byKey finds a PetColor that has a colour resource, the key is shown with that
        // swatch.
        val color = PetColor.byKey(coatColor)
        val colorResource = color?.colorResource
        if (colorResource != null) {
            requireBinding().editPetColorAutoCompleteTextView.setText(coatColor)
            val icon = ContextCompat.getDrawable(requireBinding().editPetColorAutoCompleteTextView.context, colorResource)
            requireBinding().editPetColorInputLayout.setStartIconDrawable(icon)
            // Removing the tint lets the swatch drawable show its own colours.
            requireBinding().editPetColorInputLayout.setStartIconTintList(null)
        }
        else if (coatColor.isNotEmpty()) {
            // For a key without a colour resource, such as a hand-typed "Teal", the field shows
            // the Other string and "Teal" goes into the other-colour input.
            requireBinding().editPetColorAutoCompleteTextView.setText(getString(R.string.other))
            requireBinding().editPetOtherColorInputLayout.visibility = View.VISIBLE
            requireBinding().editPetOtherColorAutoCompleteTextView.setText(coatColor)
        }
        refreshFieldStroke(PetField.COLOR)
    }

    /**
     * Opens a date picker that writes into the given field. Only the birth date picker starts at
     * the date in its field. The adoption date picker, and a birth date picker whose text cannot
     * be parsed, start at today.
     */
    private fun showDatePicker(view: AutoCompleteTextView, field: PetField) {
        val calendar = Calendar.getInstance()

        // The year, month and day shown are read from this calendar in UTC.
        calendar.timeZone = TimeZone.getTimeZone("UTC")

        var date: Date = Date()

        // Starting the birth date picker at the current value means reopening it does not jump
        // back to today.
        if (field != PetField.GOTCHA_DATE) {
            val birthday: String? = requireBinding().editPetBirthdateAutoCompleteTextView.text?.toString()
            val parsedDate = birthday?.let { PetProfileViewModel.PetFormatter.parseDate(it) }

            if (parsedDate != null) {
                date = parsedDate
            }
        }

        calendar.time = date

        val year = calendar[Calendar.YEAR]

        val month = calendar[Calendar.MONTH]
        val day = calendar[Calendar.DAY_OF_MONTH]

        // Returns without showing anything if the fragment is detached.
        val context = context ?: return

        val dialog = DatePickerDialog(
            context, R.style.AlertDialogCustom,
            OnDateSetListener { picker: DatePicker, selectedYear: Int, selectedMonth: Int, selectedDay: Int ->
                onDateSet(
                    view,
                    picker,
                    selectedYear,
                    selectedMonth,
                    selectedDay
                )
            },
            year, month, day
        )

        // The upper limit is the present moment, so no future date can be chosen.
        dialog.datePicker.maxDate = Calendar.getInstance().time.time

        dialog.show()

        // The buttons of an AlertDialog exist only after show(), so their text colour is set here
        // rather than before.
        val color = ContextCompat.getColor(context, R.color.main_cta)

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE)?.setTextColor(color)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.setTextColor(color)
    }

    /**
     * Writes the picked date into the field as MM/dd/yyyy. Nothing is written if parsing fails.
     */
    private fun onDateSet(
        view: AutoCompleteTextView,
        picker: DatePicker,
        year: Int,
        monthOfYear: Int,
        dayOfMonth: Int
    ) {
        try {
            // DatePicker months start at 0, hence the +1. For example, 2021, 2, 5 becomes
            // "2021/3/5", which is parsed with yyyy/M/d and written back as "03/05/2021".
            val date = "$year/${monthOfYear + 1}/$dayOfMonth"

            val format = SimpleDateFormat("yyyy/M/d", Locale.US)
            val dateVal = format.parse(date)

            if (dateVal != null) {
                format.applyPattern("MM/dd/yyyy")
                val outputDate = format.format(dateVal)
                view.setText(outputDate)
            }
        } catch (e: ParseException) {
            e.printStackTrace()
        }
    }

    /**
     * Binds every listener and watcher on the form. It is called once from onViewCreated, after
     * the LiveData observers are registered.
     */
    private fun bindListeners() {
        requireBinding().editPetNameEditText.onFocusChangeListener = OnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                refreshFieldStroke(PetField.NAME)
            }
        }

        requireBinding().editPetSpeciesAutoCompleteTextView.onFocusChangeListener = OnFocusChangeListener { view: View?, hasFocus: Boolean ->
            if (!hasFocus) {

                refreshFieldStroke(PetField.SPECIES)
            }
        }

        // Breed focus changes only update the end icon, and only when hasValidSpecies() holds.
        // Losing focus also hides the keyboard.
        requireBinding().editPetBreedAutoCompleteTextView.onFocusChangeListener = OnFocusChangeListener { v: View?, hasFocus: Boolean ->
            if (hasValidSpecies()) {
                if (!hasFocus) {
                    hideKeyboard(v)
                    updateEndIcon(requireBinding().editPetBreedTextInputLayout, requireBinding().editPetBreedAutoCompleteTextView)
                } else {

                    updateEndIcon(requireBinding().editPetBreedTextInputLayout, requireBinding().editPetBreedAutoCompleteTextView)
                }
            }
        }

        requireBinding().editPetSexAutoCompleteTextView.onFocusChangeListener = OnFocusChangeListener { view: View?, hasFocus: Boolean ->
            if (!hasFocus) {
                refreshFieldStroke(PetField.SEX)
            }
        }

        // Focus on either date field hides the keyboard and opens the picker. Losing focus
        // refreshes the outline, which for GOTCHA_DATE only logs.
        requireBinding().editPetBirthdateAutoCompleteTextView.onFocusChangeListener = OnFocusChangeListener { view: View, hasFocus: Boolean ->
            if (hasFocus) {
                KeyboardUtils.hideKeyboard(context, view)

                showDatePicker(requireBinding().editPetBirthdateAutoCompleteTextView, PetField.BIRTHDATE)
            } else {
                refreshFieldStroke(PetField.BIRTHDATE)
            }
        }

        requireBinding().editPetGotchaDateAutoCompleteTextView.onFocusChangeListener = OnFocusChangeListener { view: View, hasFocus: Boolean ->
            if (hasFocus) {
                KeyboardUtils.hideKeyboard(context, view)

                showDatePicker(requireBinding().editPetGotchaDateAutoCompleteTextView, PetField.GOTCHA_DATE)
            } else {
                refreshFieldStroke(PetField.GOTCHA_DATE)
            }
        }

        requireBinding().editPetWeightTextInputEditText.onFocusChangeListener = OnFocusChangeListener { view: View?, hasFocus: Boolean ->
            if (!hasFocus) {
                refreshFieldStroke(PetField.WEIGHT)
            }
        }

        // Save goes through onSaveClicked, which checks the form before anything is sent.
        requireBinding().editPetSaveButton.button.setOnClickListener { v: View? -> onSaveClicked(v) }

        // A click also opens the picker, because a field that already has focus gets no new focus
        // event.
        requireBinding().editPetBirthdateAutoCompleteTextView.setOnClickListener { view: View ->
            KeyboardUtils.hideKeyboard(context, view)

            showDatePicker(requireBinding().editPetBirthdateAutoCompleteTextView, PetField.BIRTHDATE)
        }

        requireBinding().editPetGotchaDateAutoCompleteTextView.setOnClickListener { view: View ->
            KeyboardUtils.hideKeyboard(context, view)

            showDatePicker(requireBinding().editPetGotchaDateAutoCompleteTextView, PetField.GOTCHA_DATE)
        }

        // The species field opens its dropdown on click instead of taking typing.
        requireBinding().editPetSpeciesAutoCompleteTextView.setOnClickListener { v: View ->
            hideKeyboard(
                v
            )

            requireBinding().editPetSpeciesAutoCompleteTextView.showDropDown()
        }

        requireBinding().editPetBreedAutoCompleteTextView.setOnClickListener { requireBinding().editPetBreedAutoCompleteTextView.showDropDown() }

        // Tapping the colour field or its end icon opens the colour picker sheet. The choice comes
        // back through onColorSelected.
        requireBinding().editPetColorAutoCompleteTextView.setOnClickListener {
            activity?.let { ColorPickerSheet.newInstance().show(it.supportFragmentManager, "ColorPickerBottomSheet") }
        }
        requireBinding().editPetColorInputLayout.setEndIconOnClickListener {
            activity?.let { ColorPickerSheet.newInstance().show(it.supportFragmentManager, "ColorPickerBottomSheet") }
        }

        // Picking a breed hides the keyboard, then updates the end icon and outline. currentIndex
        // is stored but not read here.
        requireBinding().editPetBreedAutoCompleteTextView.onItemClickListener =
            object : OnItemClickListener {

                var currentIndex = 0

                override fun onItemClick(view: AdapterView<*>?, itemSelected: View, i: Int, id: Long) {
                    hideKeyboard(itemSelected)

                    currentIndex = i

                    updateEndIcon(requireBinding().editPetBreedTextInputLayout, requireBinding().editPetBreedAutoCompleteTextView)

                    refreshFieldStroke(PetField.BREED)
                }
            }

        // The watchers are attached before LiveData delivers the animal. LiveData delivers only
        // once the view lifecycle has started, so the setText calls in populateFields also run
        // these watchers.
        requireBinding().editPetBreedAutoCompleteTextView.addTextChangedListener(breedWatcher)

        requireBinding().editPetSpeciesAutoCompleteTextView.addTextChangedListener(speciesWatcher)

        requireBinding().editPetOtherSpeciesAutoCompleteTextView.addTextChangedListener(otherSpeciesWatcher)

        requireBinding().editPetColorAutoCompleteTextView.addTextChangedListener(colorWatcher)

        requireBinding().editPetOtherColorAutoCompleteTextView.addTextChangedListener(otherColorWatcher)
    }

    /**
     * Checks the form before saving. There must be a network connection and a non-empty name, and
     * a typed species is required when "Other" is chosen. The first failed check reports its
     * message and stops.
     */
    private fun onSaveClicked(v: View?) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            viewModel?.reportAnimalErrorMessage(getString(R.string.no_network_connection_title))
            return
        }

        if (!TextUtils.isEmpty(
                requireBinding().editPetNameEditText.text.toString()
            )
        ) {
            // Only the case-insensitive "Other" demands a typed species. Any other species passes
            // this check.
            if (requireBinding().editPetSpeciesAutoCompleteTextView.text.toString()
                    .equals("Other", ignoreCase = true)
            ) {

                if (requireBinding().editPetOtherSpeciesAutoCompleteTextView.text.isNullOrEmpty()) {

                    viewModel?.setErrorMessage("Please enter your pet's species.")
                    return
                }
            }

            // saveAnimal checks the network again before sending.
            saveAnimal()
        } else {
            viewModel?.setErrorMessage("You must enter your pet's name.")
        }
    }

    /**
     * Sends a copy of the loaded animal, overwritten by the form values, to updateAnimal. It then
     * logs analytics with both the old animal and the DTO. Nothing is sent if no animal has
     * loaded.
     */
    private fun saveAnimal() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            viewModel?.reportAnimalErrorMessage(getString(R.string.no_network_connection_title))
        } else {
            val animal = viewModel?.animalState?.value?.data

            if (animal != null) {

                // The DTO is cloned before populateDto writes into it.
                val petDTO = AnimalDTO(animal).clone()
                val dto = populateDto(petDTO)

                viewModel?.updateAnimal(dto, AnalyticsScreen.PET_PROFILE_BASIC_INFO)

                sendPetDataAnalytics(
                    AnalyticsScreen.PET_PROFILE_BASIC_INFO,
                    animal,
                    dto
                )
            }
        }
    }

    /**
     * Writes the form into petDTO and returns the same object. A DTO field keeps its incoming
     * value only where the form gives no value, such as an empty species or an unparseable weight.
     */
    fun populateDto(petDTO: AnimalDTO): AnimalDTO {
        val name = requireBinding().editPetNameEditText.text

        name?.let {

            // Splits on single spaces. The first piece is the first name, and the rest are joined
            // with spaces and trimmed. For example, "Rex  von Bark" gives "Rex" and "von Bark", "
            // Rex" gives "" and "Rex", and an empty name gives "" and "".
            val pieces = it.toString().split(" ").toTypedArray()

            val firstName = pieces[0]

            var lastName = ""
            if (pieces.size > 1) {
                for (i in 1 until pieces.size) lastName += pieces[i] + " "

                lastName = lastName.trim { it <= ' ' }
            }

            petDTO.firstName = firstName

            petDTO.lastName = lastName
        }

        val nickname = requireBinding().editPetNicknameEditText.text
        nickname?.let {

            petDTO.catchPhrase = it.toString()
        }

        val birthDate = requireBinding().editPetBirthdateAutoCompleteTextView.text

        birthDate?.let {

            // Whatever parseDate returns is stored directly, with no fallback to the previous
            // birth date.
            val date = PetProfileViewModel.PetFormatter.parseDate(it.toString())

            petDTO.birthDateTime = date
        }

        // An empty field leaves the species unchanged. The "Species" entry stores an empty
        // species, and the exact text "Other" stores the typed species. Any other text, including
        // "other" in lower case, is stored as shown.
        val species = requireBinding().editPetSpeciesAutoCompleteTextView.text

        species?.let {
            val speciesStr = species.toString()
            if (speciesStr.isNotEmpty()) {
                if (speciesStr == "Species") {

                    petDTO.species = ""
                } else if (speciesStr == "Other") {

                    val otherSpecies = requireBinding().editPetOtherSpeciesAutoCompleteTextView.text

                    otherSpecies?.let { os ->
                        petDTO.species = os.toString()
                    }
                } else {
                    petDTO.species = species.toString()
                }
            }
        }

        val sex = requireBinding().editPetSexAutoCompleteTextView.text

        sex?.let {
            petDTO.gender = sex.toString()
        }

        val breed = requireBinding().editPetBreedAutoCompleteTextView.text

        breed?.let {
            petDTO.breed = breed.toString()
        }

        val weight = requireBinding().editPetWeightTextInputEditText.text

        weight?.let {
            val weightString = weight.toString()

            try {
                if (!TextUtils.isEmpty(weightString)) {
                    val replaced = weightString.replace(",", ".")
                    petDTO.weight = replaced.toDouble()
                } else {
                    petDTO.weight = 0.0
                }
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }

        val coatColor = requireBinding().editPetColorAutoCompleteTextView.text

        coatColor?.let {
            val coatColorString = coatColor.toString()

            // "Other" in any case stores the typed colour. Anything else, including an empty
            // field, stores the field text.
            if (coatColorString.equals("Other", ignoreCase = true)) {

                val otherCoatColor = requireBinding().editPetOtherColorAutoCompleteTextView.text

                otherCoatColor?.let { other ->
                    petDTO.coatColor = other.toString()
                }
            } else {

                petDTO.coatColor = coatColorString
            }
        }

        // The adoption date is stored the same way as the birth date.
        val gotchaDate = requireBinding().editPetGotchaDateAutoCompleteTextView.text

        gotchaDate?.let {
            val date = PetProfileViewModel.PetFormatter.parseDate(gotchaDate.toString())

            petDTO.adoptionDateTime = date
        }

        return petDTO
    }

    /**
     * The back callback is registered here rather than in onViewCreated, so it is added once per
     * fragment instance and not once per view.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        registerBackPressCallback()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // The binding created here is what requireBinding returns until onDestroyView.
        binding = EditPetBasicInfoBinding.inflate(inflater, container, false)

        return requireBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Dropping the binding releases the view tree. Anything that calls requireBinding after
        // this point throws.
        binding = null
    }

    override fun onResume() {
        super.onResume()

        // Logs a screen view on every resume, including when returning from the colour sheet or a
        // dialog.
        FirebaseAnalyticsHelper.logScreenView(AnalyticsScreen.PET_PROFILE_BASIC_INFO)
    }

    /**
     * The observers are registered before bindListeners, so the watchers are in place by the time
     * LiveData first delivers the animal.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        observeSaveResult()

        bindListeners()

        configureActionBar()
    }

    /**
     * Shows the picked colour's name in a toast and writes it to the colour field.
     */
    override fun onColorSelected(color: PetColor) {
        Toast.makeText(activity, "Color selected was: " + color.name, Toast.LENGTH_LONG).show()
        // Setting the text fires colorWatcher, which updates the other-colour field and the
        // stroke. The start icon is set here.
        requireBinding().editPetColorAutoCompleteTextView.setText(color.name)
        val colorResource = color.colorResource
        // A colour without a resource shows the droplet icon instead of a swatch.
        if (colorResource != null) {
            val icon = ContextCompat.getDrawable(requireBinding().editPetColorAutoCompleteTextView.context, colorResource)
            requireBinding().editPetColorInputLayout.setStartIconDrawable(icon)
            requireBinding().editPetColorInputLayout.setStartIconTintList(null)
        } else {
            requireBinding().editPetColorInputLayout.setStartIconDrawable(R.drawable.ic_droplet)
        }
    }
}
