/*
 * Edits a pet's insurance provider and policy number, with the provider picked from a fixed
 * string-array list in a dropdown that takes no typing. It uses the shared viewModel from
 * PetProfileFragment2: animalState fills the two fields and switches the save button between
 * waiting and ready. Saving and the Back check both build an AnimalDTO from the loaded animal and
 * run it through applyInputs, which replaces the DTO's insurance detail with a new one made from
 * the field texts. The provider field's end icon is refreshed through updateEndIcon at setup, and
 * again on text changes, item picks and focus changes.
 */
package com.galmezo.petpartner.view.fragments.petprofile

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import analytics.FirebaseAnalyticsHelper
import analytics.AnalyticsScreen
import app.binding.FragmentEditPetInsuranceBinding
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.models.db.Animal
import com.galmezo.petpartner.data.models.db.AnimalInsuranceDetail
import com.galmezo.petpartner.data.models.dto.AnimalDTO
import com.galmezo.petpartner.utils.KeyboardUtils
import com.galmezo.petpartner.utils.NetworkUtils
import com.galmezo.petpartner.utils.Resource
import com.galmezo.petpartner.utils.ResourceStatus
import com.galmezo.petpartner.view.activities.PetProfileActivity

class EditPetInsuranceFragment : PetProfileFragment2() {
    /**
     * Set only between onCreateView and onDestroyView; vBinding throws a NullPointerException when
     * it is null.
     */
    private var binding: FragmentEditPetInsuranceBinding? = null
    private val vBinding: FragmentEditPetInsuranceBinding
        get() = binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentEditPetInsuranceBinding.inflate(inflater, container, false)

        return vBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view reference, so vBinding throws from here until the next onCreateView.
        binding = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Done in onCreate so the callback is added once per fragment instance, not once per view.
        setupBackPressHandler()
    }

    override fun onResume() {
        super.onResume()
        // Logged on every resume, so returning to this screen counts as a new view.
        FirebaseAnalyticsHelper.logScreenView(AnalyticsScreen.INSURANCE_EDIT_DETAILS)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeSaveResult()
        configureActionBar()
        setupSaveButton()
        // observeSaveResult runs first, but LiveData delivers only once the view lifecycle is
        // started, after onViewCreated returns, so the first fill reaches a field that already has
        // its adapter and text watcher.
        setupProviderDropdown()
    }

    private fun configureActionBar() {
        // Requires a PetProfileActivity host; any other host throws ClassCastException.
        val mainActivity = requireActivity() as PetProfileActivity
        mainActivity.supportActionBar?.let {
            it.title = "Edit Profile"
        }
        mainActivity.showFab()
    }

    /**
     * Added once per fragment instance with the fragment as lifecycle owner. If no animal is
     * loaded, the screen is left without a check.
     */
    private fun setupBackPressHandler() {
        val callback = object : OnBackPressedCallback(
            true
        ) {
            override fun handleOnBackPressed() {
                viewModel?.animalState?.value?.data?.let { animal ->
                    val dto = AnimalDTO(animal)
                    // candidate is the loaded animal with a new insurance detail built from the
                    // current field texts, and hasUnsavedChanges compares it with that animal.
                    val candidate = applyInputs(dto)

                    if (hasUnsavedChanges(candidate, animal)) {
                        createUnsavedChangesDialog(
                            candidate,
                            AnalyticsScreen.PET_PROFILE_INSURANCE
                        ).show()
                        // Exits handleOnBackPressed, so the elvis fallback cannot navigate while
                        // the dialog is open.
                        return
                    } else {
                        this@EditPetInsuranceFragment.findNavController().navigateUp()
                    }
                } ?: this@EditPetInsuranceFragment.findNavController().navigateUp()
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(this, callback)
    }

    private fun setupSaveButton() {
        vBinding.saveButton.button.setOnClickListener {
            // Without a network nothing is saved; the message goes to the view model's error
            // reporting.
            if (!NetworkUtils.isNetworkAvailable(context)) {
                viewModel?.reportAnimalErrorMessage(getString(R.string.no_network_connection_title))
                return@setOnClickListener
            }
            saveChanges()
        }
    }


    /**
     * The first observer fills the fields on every SUCCESS, except the ones that come after a state
     * restore before a save starts. The second switches the save button between waiting and ready.
     */
    private fun observeSaveResult() {
        viewModel?.animalState?.observe(
            viewLifecycleOwner,
            Observer { resource ->
                if (refillsFields(resource)) {
                    populateInsurance(resource)
                }
            })

        viewModel?.animalState?.observe(
            viewLifecycleOwner,
            Observer { resource ->
                when (resource.status) {
                    // While a save is pending the button shows please_wait and is disabled, so a
                    // second tap cannot start another save.
                    ResourceStatus.LOADING -> {
                        vBinding.saveButton.buttonName.setText(R.string.please_wait)
                        vBinding.saveButton.button.isEnabled = false
                        vBinding.saveButton.editPetButtonProgressBar.visibility = View.VISIBLE
                    }

                    // SUCCESS and ERROR restore the same ready state and hide the keyboard, so a
                    // failed save can be retried at once.
                    ResourceStatus.SUCCESS -> {
                        vBinding.saveButton.editPetButtonProgressBar.visibility = View.GONE
                        vBinding.saveButton.buttonName.setText(R.string.save_changes)
                        vBinding.saveButton.button.isEnabled = true
                        KeyboardUtils.hideKeyboard(context, vBinding.saveButton.buttonName)
                    }

                    ResourceStatus.ERROR -> {
                        vBinding.saveButton.editPetButtonProgressBar.visibility = View.GONE
                        vBinding.saveButton.buttonName.setText(R.string.save_changes)
                        vBinding.saveButton.button.isEnabled = true
                        KeyboardUtils.hideKeyboard(context, vBinding.saveButton.buttonName)
                    }

                }
            })
    }

    private fun saveChanges() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            viewModel?.reportAnimalErrorMessage(getString(R.string.no_network_connection_title))
            return
        }

        // Nothing is saved when no animal is loaded. sendPetDataAnalytics gets both the loaded
        // animal and the edited DTO.
        viewModel?.animalState?.value?.data?.let { animal ->
            val updatedDTO = applyInputs(AnimalDTO(animal).clone())
            viewModel?.savePet(updatedDTO, AnalyticsScreen.PET_PROFILE_INSURANCE)
            sendPetDataAnalytics(AnalyticsScreen.PET_PROFILE_INSURANCE, animal, updatedDTO)
        }
    }


    /**
     * A missing animal or insurance detail leaves both fields untouched.
     */
    private fun populateInsurance(resource: Resource<Animal>) {
        resource.data?.let { animal ->
            animal.animalInsuranceDetail?.let {
                val insuranceProviderName = it.insuranceProviderName
                // Only non-null values are written, so a null provider or policy id leaves
                // whatever the field already held, including text the user entered before a later
                // SUCCESS.
                insuranceProviderName?.let {
                    vBinding.editPetInsuranceProviderAutoCompleteTextView.setText(insuranceProviderName)
                }
            }
            animal.animalInsuranceDetail?.let {
                val insurancePolicyId = it.insurancePolicyId
                insurancePolicyId?.let { vBinding.editPetPolicyTextInputEditText.setText(insurancePolicyId) }

            }
        }
    }

    fun applyInputs(petDTO: AnimalDTO): AnimalDTO {
        // A new detail is built on every call, and nothing is read from the animal's existing
        // detail. Empty fields give empty strings: with no provider picked and policy P-100, the
        // result has name "" and id "P-100".
        val insuranceDetail = AnimalInsuranceDetail()
        insuranceDetail.insuranceProviderName =
            vBinding.editPetInsuranceProviderAutoCompleteTextView.text.toString()
        insuranceDetail.insurancePolicyId = vBinding.editPetPolicyTextInputEditText.text.toString()
        petDTO.animalInsuranceDetail = insuranceDetail

        return petDTO
    }

    /**
     * Only beforeTextChanged does any work, so updateEndIcon runs before each change to the
     * provider text, including setText calls from populateInsurance.
     */
    private val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {
            updateEndIcon(
                vBinding.editPetInsuranceProviderTextInputLayout,
                vBinding.editPetInsuranceProviderAutoCompleteTextView
            )
        }

        override fun onTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {
        }

        override fun afterTextChanged(s: Editable) {
        }
    }

    private fun setupProviderDropdown() {
        // The choices come from the insurance_providers array, and the same platform layout is
        // used for both the field and the dropdown rows.
        val resultList: Array<String> = resources.getStringArray(R.array.insurance_providers)
        val adapter = ArrayAdapter(
            requireActivity(),
            android.R.layout.simple_spinner_dropdown_item, resultList
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        vBinding.editPetInsuranceProviderAutoCompleteTextView.setAdapter(adapter)
        // No typing; the provider is picked from the list
        vBinding.editPetInsuranceProviderAutoCompleteTextView.setKeyListener(null)

        // Open the list on tap
        vBinding.editPetInsuranceProviderAutoCompleteTextView.setOnClickListener {
            vBinding.editPetInsuranceProviderAutoCompleteTextView.showDropDown()
        }
        vBinding.editPetInsuranceProviderAutoCompleteTextView.setOnItemClickListener(object :
            AdapterView.OnItemClickListener {
            private var position: Int = 0

            override fun onItemClick(
                parent: AdapterView<*>?,
                itemSelected: View,
                itemPosition: Int,
                id: Long
            ) {
                // Hides the keyboard for the tapped row, then refreshes the icon for the newly
                // chosen text.
                hideKeyboard(itemSelected)
                this.position = itemPosition
                updateEndIcon(
                    vBinding.editPetInsuranceProviderTextInputLayout,
                    vBinding.editPetInsuranceProviderAutoCompleteTextView
                )
            }
        })
        // Sets the icon once for the field's current text before any listener has fired.
        updateEndIcon(
            vBinding.editPetInsuranceProviderTextInputLayout,
            vBinding.editPetInsuranceProviderAutoCompleteTextView
        )
        // Attached after the adapter and key listener are in place, so each later text change,
        // whether picked or set in code, refreshes the icon.
        vBinding.editPetInsuranceProviderAutoCompleteTextView.addTextChangedListener(textWatcher)

        // Both branches refresh the icon; losing focus also hides the keyboard for the field.
        vBinding.editPetInsuranceProviderAutoCompleteTextView.onFocusChangeListener =
            View.OnFocusChangeListener { focusedView: View, hasFocus: Boolean ->
                if (!hasFocus) {
                    hideKeyboard(focusedView)
                    updateEndIcon(
                        vBinding.editPetInsuranceProviderTextInputLayout,
                        vBinding.editPetInsuranceProviderAutoCompleteTextView
                    )
                } else {
                    updateEndIcon(
                        vBinding.editPetInsuranceProviderTextInputLayout,
                        vBinding.editPetInsuranceProviderAutoCompleteTextView
                    )
                }
            }
    }
}
