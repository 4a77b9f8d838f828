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
import analytics.AnalyticsHelper
import analytics.AnalyticsScreen
import analytics.TrackedScreen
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

/**
 * Edits the insurance provider and policy id of the animal held in viewModel.animalState.
 */
class EditPetInsuranceFragment : PetProfileFragment() {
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
        binding = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupBackPressHandler()
    }

    override fun onResume() {
        super.onResume()
        AnalyticsHelper.logScreenView(TrackedScreen.INSURANCE_EDIT_DETAILS)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeSaveResult()
        configureActionBar()
        setupSaveButton()
        // Runs after the observers are registered. Text that populateInsurance sets later still
        // passes through the watcher added here.
        setupProviderDropdown()
    }

    private fun configureActionBar() {
        val mainActivity = requireActivity() as PetProfileActivity
        mainActivity.supportActionBar?.let {
            it.title = "Edit Profile"
        }
        mainActivity.showFab()
    }

    /**
     * Added once per fragment instance with the fragment as lifecycle owner. If no animal is
     * loaded, the press is consumed with no navigation.
     */
    private fun setupBackPressHandler() {
        val callback = object : OnBackPressedCallback(
            true
        ) {
            override fun handleOnBackPressed() {
                viewModel?.animalState?.value?.data?.let { animal ->
                    val dto = AnimalDTO(animal)
                    val candidate = applyInputs(dto)

                    if (hasUnsavedChanges(candidate, animal)) {
                        createUnsavedChangesDialog(
                            candidate,
                            AnalyticsScreen.PET_PROFILE_INSURANCE
                        ).show()
                        return
                    } else {
                        this@EditPetInsuranceFragment.findNavController().navigateUp()
                    }
                }
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(this, callback)
    }

    private fun setupSaveButton() {
        vBinding.editPetSaveButton.saveButton.setOnClickListener {
            if (!NetworkUtils.isConnected(context)) {
                viewModel?.reportAnimalErrorMessage(getString(R.string.no_network_connection_title))
                return@setOnClickListener
            }
            saveChanges()
        }
    }


    /**
     * The first observer fills the fields on every SUCCESS. The second switches the save button
     * between waiting and ready.
     */
    private fun observeSaveResult() {
        viewModel?.animalState?.observe(
            viewLifecycleOwner,
            Observer { resource ->
                if (resource.status == ResourceStatus.SUCCESS) {
                    populateInsurance(resource)
                }
            })

        viewModel?.animalState?.observe(
            viewLifecycleOwner,
            Observer { resource ->
                when (resource.status) {
                    ResourceStatus.LOADING -> {
                        vBinding.editPetSaveButton.saveButtonText.setText(R.string.please_wait)
                        // Blocks repeated taps while a save is in flight.
                        vBinding.editPetSaveButton.saveButton.isEnabled = false
                        vBinding.editPetSaveButton.saveProgress.visibility = View.VISIBLE
                    }

                    ResourceStatus.SUCCESS -> {
                        vBinding.editPetSaveButton.saveProgress.visibility = View.GONE
                        vBinding.editPetSaveButton.saveButtonText.setText(R.string.save_changes)
                        vBinding.editPetSaveButton.saveButton.isEnabled = true
                        KeyboardUtils.hideKeyboard(context, vBinding.editPetSaveButton.saveButtonText)
                    }

                    ResourceStatus.ERROR -> {
                        vBinding.editPetSaveButton.saveProgress.visibility = View.GONE
                        vBinding.editPetSaveButton.saveButtonText.setText(R.string.save_changes)
                        vBinding.editPetSaveButton.saveButton.isEnabled = true
                        KeyboardUtils.hideKeyboard(context, vBinding.editPetSaveButton.saveButtonText)
                    }

                }
            })
    }

    private fun saveChanges() {
        if (!NetworkUtils.isConnected(context)) {
            viewModel?.reportAnimalErrorMessage(getString(R.string.no_network_connection_title))
            return
        }

        viewModel?.animalState?.value?.data?.let { animal ->
            val updatedDTO = applyInputs(AnimalDTO(animal).clone())
            viewModel?.savePet(updatedDTO, AnalyticsScreen.PET_PROFILE_INSURANCE)
            saveAnimal(AnalyticsScreen.PET_PROFILE_INSURANCE, animal, updatedDTO)
        }
    }


    /**
     * A missing detail, provider name or policy id leaves that field's current text in place.
     */
    private fun populateInsurance(resource: Resource<Animal>) {
        resource.data?.let { animal ->
            animal.animalInsuranceDetail?.let {
                val insuranceProviderName = it.insuranceProviderName
                insuranceProviderName?.let {
                    vBinding.insuranceProviderAutoCompleteTextView.setText(insuranceProviderName)
                }
            }
            animal.animalInsuranceDetail?.let {
                val insurancePolicyId = it.insurancePolicyId
                insurancePolicyId?.let { vBinding.policyTextInputEditText.setText(insurancePolicyId) }

            }
        }
    }

    fun applyInputs(petDTO: AnimalDTO): AnimalDTO {
        // Always a new detail object. Values the previous detail held are not carried over, and
        // empty fields are stored as empty strings, never null.
        val insuranceDetail = AnimalInsuranceDetail()
        insuranceDetail.insuranceProviderName =
            vBinding.insuranceProviderAutoCompleteTextView.text.toString()
        insuranceDetail.insurancePolicyId = vBinding.policyTextInputEditText.text.toString()
        petDTO.animalInsuranceDetail = insuranceDetail

        return petDTO
    }

    private val textWatcher = object : TextWatcher {
        // Called before the change is applied, so the field still holds the previous text here.
        override fun beforeTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {
            refreshProviderState(
                vBinding.insuranceProviderTextInputLayout,
                vBinding.insuranceProviderAutoCompleteTextView
            )
        }

        override fun onTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {
        }

        override fun afterTextChanged(s: Editable) {
        }
    }

    private fun setupProviderDropdown() {
        // The dropdown offers only the entries of R.array.insurance_providers.
        val resultList: Array<String> = resources.getStringArray(R.array.insurance_providers)
        val adapter = ArrayAdapter(
            requireActivity(),
            android.R.layout.simple_spinner_dropdown_item, resultList
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        vBinding.insuranceProviderAutoCompleteTextView.setAdapter(adapter)
        // No typing; the provider is picked from the list
        vBinding.insuranceProviderAutoCompleteTextView.setKeyListener(null)

        // Open the list on tap
        vBinding.insuranceProviderAutoCompleteTextView.setOnClickListener {
            vBinding.insuranceProviderAutoCompleteTextView.showDropDown()
        }
        vBinding.insuranceProviderAutoCompleteTextView.setOnItemClickListener(object :
            AdapterView.OnItemClickListener {
            private var position: Int = 0

            override fun onItemClick(
                parent: AdapterView<*>?,
                itemSelected: View,
                itemPosition: Int,
                id: Long
            ) {
                itemSelected.hideKeyboard()
                this.position = itemPosition
                refreshProviderState(
                    vBinding.insuranceProviderTextInputLayout,
                    vBinding.insuranceProviderAutoCompleteTextView
                )
            }
        })
        // Sets the initial state before any tap, focus change or text change happens.
        refreshProviderState(
            vBinding.insuranceProviderTextInputLayout,
            vBinding.insuranceProviderAutoCompleteTextView
        )
        vBinding.insuranceProviderAutoCompleteTextView.addTextChangedListener(textWatcher)

        // Both focus changes refresh the provider state, and losing focus also hides the keyboard.
        vBinding.insuranceProviderAutoCompleteTextView.onFocusChangeListener =
            View.OnFocusChangeListener { focusedView: View, hasFocus: Boolean ->
                if (!hasFocus) {
                    focusedView.hideKeyboard()
                    refreshProviderState(
                        vBinding.insuranceProviderTextInputLayout,
                        vBinding.insuranceProviderAutoCompleteTextView
                    )
                } else {
                    refreshProviderState(
                        vBinding.insuranceProviderTextInputLayout,
                        vBinding.insuranceProviderAutoCompleteTextView
                    )
                }
            }
    }
}
