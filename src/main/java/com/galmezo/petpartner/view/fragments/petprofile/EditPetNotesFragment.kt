/*
 * Lets the user edit a pet's additional notes and save them through the view model inherited from
 * the parent fragment. Every emission of the observed animal state may refill the notes field, and
 * it also switches the save button between a waiting look and an idle look. Saving and pressing
 * back both build an AnimalDTO from the loaded animal and copy the typed notes into it with
 * applyNotes. Saving sends that DTO to the view model, while back press compares it with the
 * loaded animal and shows a dialog when they differ.
 */
package com.galmezo.petpartner.view.fragments.petprofile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.navigation.fragment.findNavController
import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper
import app.binding.FragmentEditPetNotesBinding
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.models.db.Animal
import com.galmezo.petpartner.data.models.dto.AnimalDTO
import com.galmezo.petpartner.utils.KeyboardUtils
import com.galmezo.petpartner.utils.NetworkUtils
import com.galmezo.petpartner.utils.Resource
import com.galmezo.petpartner.utils.ResourceStatus

class EditPetNotesFragment : PetProfileFragment2() {
    // Binding
    private var _binding: FragmentEditPetNotesBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, so every helper that touches the
     * views must run while the view exists.
     */
    private val binding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered in onCreate rather than with the view, so the handler is tied to the
        // fragment's own lifecycle and added once per fragment instance.
        registerBackPressHandler()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)

        // Inflate the layout for this fragment
        _binding = FragmentEditPetNotesBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the views because the fragment can outlive its view on the back stack; binding
        // throws from here on.
        _binding = null
    }

    override fun onResume() {
        super.onResume()

        FirebaseAnalyticsHelper.logScreenView(AnalyticsScreen.PET_PROFILE_ADDITIONAL_NOTES)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The observers need viewLifecycleOwner, which is only valid once the view exists, so they
        // are set up here and not in onCreate.
        observeSaveResult()
        setupSaveButton()
    }

    // Asks before leaving when the notes were edited but not saved
    private fun registerBackPressHandler() {
        // Enabled from the start, so every back press lands here. When no animal is loaded, the
        // press simply navigates back.
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // With no loaded animal there is nothing to compare against, so the press falls
                // through to the elvis branch and just pops.
                viewModel?.animalState?.value?.data?.let { originalAnimal ->
                    val petDTO = AnimalDTO(originalAnimal)

                    val updatedPetDTO = applyNotes(petDTO)

                    // Example: loaded notes "Shy" and field text "Shy, likes walks" would count as
                    // a change, so the dialog shows and the return keeps the screen open.
                    if (hasUnsavedChanges(updatedPetDTO, originalAnimal)) {
                        createUnsavedChangesDialog(
                            updatedPetDTO,
                            AnalyticsScreen.PET_PROFILE_ADDITIONAL_NOTES
                        ).show()
                        return
                    }

                    findNavController().popBackStack()
                } ?: findNavController().popBackStack()
            }
        }
        // Passing this as the owner makes the dispatcher drop the callback when the fragment is
        // destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, callback)
    }

    private fun observeSaveResult() {
        // Both observers watch the same LiveData with the same owner, so each emission reaches
        // both: one may refill the field and the other updates the save button.
        viewModel?.animalState?.observe(viewLifecycleOwner) { result ->
            onAnimalLoaded(result)
        }
        viewModel?.animalState?.observe(viewLifecycleOwner) { result ->
            onSaveStateChanged(result)
        }
    }

    private fun setupSaveButton() {
        binding.saveButton.button.setOnClickListener {
            onSaveClicked(it)
        }
    }

    private fun onSaveClicked(view: View) {
        // A missing connection is reported through the view model's error message instead of
        // starting a save.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            viewModel?.reportAnimalErrorMessage(getString(R.string.no_network_connection_title))

            return
        }

        saveNotes()
    }

    private fun onAnimalLoaded(resource: Resource<Animal?>) {
        // Populate the form whenever the animal data has loaded successfully
        if (refillsFields(resource)) {
            // Every other SUCCESS overwrites the input, including the one that follows a save.
            populateNotes(resource.data)
        }
    }

    private fun populateNotes(animal: Animal?) {
        // With no animal there is nothing to show, so the field keeps whatever it already holds.
        if (animal == null) return

        // Notes
        binding.notesInput.setText(animal.additionalNotes)
    }

    private fun onSaveStateChanged(resource: Resource<Animal?>) {
        // SUCCESS and ERROR restore the same idle button. Only LOADING disables it, which blocks
        // repeated taps while a save is running.
        when (resource.status) {
            ResourceStatus.LOADING -> {
                binding.saveButton.buttonName.setText(R.string.please_wait)
                binding.saveButton.button.isEnabled = false
                binding.saveButton.editPetButtonProgressBar.visibility = View.VISIBLE
            }
            ResourceStatus.SUCCESS -> {
                binding.saveButton.editPetButtonProgressBar.visibility = View.GONE
                binding.saveButton.buttonName.setText(R.string.save_changes)
                binding.saveButton.button.isEnabled = true

                KeyboardUtils.hideKeyboard(
                    context,
                    binding.saveButton.buttonName
                )
            }
            ResourceStatus.ERROR -> {
                binding.saveButton.editPetButtonProgressBar.visibility = View.GONE
                binding.saveButton.buttonName.setText(R.string.save_changes)
                binding.saveButton.button.isEnabled = true

                KeyboardUtils.hideKeyboard(
                    context,
                    binding.saveButton.buttonName
                )
            }
        }
    }

    private fun saveNotes() {
        // Repeats the check from onSaveClicked, so saveNotes also reports a missing connection
        // when called on its own.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            viewModel?.reportAnimalErrorMessage(getString(R.string.no_network_connection_title))

            return
        }

        viewModel?.animalState?.value?.data?.let { originalAnimal ->
            val petDTO = AnimalDTO(originalAnimal).clone()

            val updatedPetDTO = applyNotes(petDTO)

            // Pass the final, fully updated petDTO to the ViewModel's save method.
            viewModel?.savePet(updatedPetDTO, AnalyticsScreen.PET_PROFILE_ADDITIONAL_NOTES)

            sendPetDataAnalytics(
                AnalyticsScreen.PET_PROFILE_ADDITIONAL_NOTES,
                originalAnimal,
                updatedPetDTO
            )
        }
    }

    /**
     * Changes the given DTO in place and returns that same instance. When the field's text is
     * null, the DTO keeps its existing notes; an empty field sets the notes to an empty string. It
     * reads the binding, so callers must run while the view exists.
     */
    fun applyNotes(petDTO: AnimalDTO): AnimalDTO {
        // Add the Additional Notes value to the DTO
        binding.notesInput.text?.toString()?.let {
            petDTO.additionalNotes = it
        }

        return petDTO
    }
}
