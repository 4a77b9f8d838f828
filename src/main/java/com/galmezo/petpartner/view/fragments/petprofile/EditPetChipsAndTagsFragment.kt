/*
 * Edits a pet's microchip number and rabies tag number on a profile screen, through the shared
 * viewModel and helpers of PetProfileFragment2. The view model's animalState LiveData drives two
 * things: a loaded animal fills the text fields, and LOADING, SUCCESS or ERROR switch the save
 * button between waiting and ready. Saving and the Back check both build an AnimalDTO from the
 * loaded animal and pass it through applyInputs, which writes the two field texts onto it. The
 * binding exists only between onCreateView and onDestroyView, while the back handler is set up
 * earlier, in onCreate.
 */
package com.galmezo.petpartner.view.fragments.petprofile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import analytics.FirebaseAnalyticsHelper
import analytics.AnalyticsScreen
import app.binding.FragmentEditPetChipsTagsBinding
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.models.db.Animal
import com.galmezo.petpartner.data.models.dto.AnimalDTO
import com.galmezo.petpartner.utils.KeyboardUtils
import com.galmezo.petpartner.utils.NetworkUtils
import com.galmezo.petpartner.utils.ResourceStatus
import com.galmezo.petpartner.view.activities.PetProfileActivity

class EditPetChipsAndTagsFragment : PetProfileFragment2() {
    /**
     * Non-null only between onCreateView and onDestroyView; vBinding throws a NullPointerException
     * outside that window, so callbacks that can outlive the view must not touch it.
     */
    private var binding: FragmentEditPetChipsTagsBinding? = null
    private val vBinding: FragmentEditPetChipsTagsBinding
        get() = binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentEditPetChipsTagsBinding.inflate(inflater, container, false)

        return vBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the fragment keeps no reference to the destroyed view hierarchy while it
        // waits on the back stack.
        binding = null
    }

    override fun onResume() {
        super.onResume()
        // Logged on each resume, so coming back to this screen logs another view.
        FirebaseAnalyticsHelper.logScreenView(AnalyticsScreen.PET_PROFILE_CHIPS_AND_TAGS)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here rather than in onViewCreated, so it is added once per fragment instance
        // instead of once per view.
        setupBackPressHandler()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeSaveResult()
        configureActionBar()
        setupSaveButton()
    }

    private fun configureActionBar() {
        // Throws ClassCastException if any other activity hosts this fragment.
        val mainActivity = requireActivity() as PetProfileActivity
        mainActivity.supportActionBar?.let {
            it.title = "Edit Profile"
        }
        mainActivity.showFab()
    }

    private fun setupBackPressHandler() {
        // Added below with the fragment as lifecycle owner, so it only takes Back presses while
        // the fragment is started and goes away when the fragment is destroyed.
        val callback = object : OnBackPressedCallback(true /* enabled by default */) {
            override fun handleOnBackPressed() {
                // With no loaded animal the screen is left without a check.
                viewModel?.animalState?.value?.data?.let { animal ->
                    val dto = AnimalDTO(animal)
                    // applyInputs reads vBinding, so this relies on the view still existing when
                    // Back is pressed; candidate is the loaded animal with both field texts
                    // written over it.
                    val candidate = applyInputs(dto)

                    // When changes are reported, the dialog decides what happens next; otherwise
                    // the screen is popped at once.
                    if (hasUnsavedChanges(candidate, animal)) {
                        createUnsavedChangesDialog(
                            candidate,
                            AnalyticsScreen.PET_PROFILE_CHIPS_AND_TAGS
                        ).show()
                        // Returns from handleOnBackPressed itself, so the elvis fallback below
                        // never runs and nothing navigates until the dialog acts.
                        return
                    } else {
                        this@EditPetChipsAndTagsFragment.findNavController().navigateUp()
                    }
                } ?: this@EditPetChipsAndTagsFragment.findNavController().navigateUp()
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(this, callback)
    }

    private fun setupSaveButton() {
        vBinding.editPetSaveButton.button.setOnClickListener {
            // With no connection nothing is sent; the message goes through the view model's error
            // reporting instead.
            if (!NetworkUtils.isNetworkAvailable(context)) {
                viewModel?.reportAnimalErrorMessage(getString(R.string.no_network_connection_title))
                return@setOnClickListener
            }
            saveChanges()
        }

    }

    /**
     * Two observers on the same LiveData. This one refills the fields on every SUCCESS, including
     * the one after a save, except the ones that come after a state restore before a save starts.
     */
    private fun observeSaveResult() {
        viewModel?.animalState?.observe(
            viewLifecycleOwner,
            Observer { resource ->
                if (refillsFields(resource)) {
                    showAnimal(resource.data)
                }
            })



        viewModel?.animalState?.observe(
            viewLifecycleOwner,
            Observer { resource ->
                when (resource.status) {
                    // Disabling the button while a save is pending keeps a second tap from
                    // starting another save.
                    ResourceStatus.LOADING -> {
                        vBinding.editPetSaveButton.buttonName.setText(R.string.please_wait)
                        vBinding.editPetSaveButton.button.isEnabled = false
                        vBinding.editPetSaveButton.editPetButtonProgressBar.visibility = View.VISIBLE
                    }

                    // SUCCESS and ERROR leave the button in the same ready state, so a failed save
                    // can be retried right away.
                    ResourceStatus.SUCCESS -> {
                        vBinding.editPetSaveButton.editPetButtonProgressBar.visibility = View.GONE
                        vBinding.editPetSaveButton.buttonName.setText(R.string.save_changes)
                        vBinding.editPetSaveButton.button.isEnabled = true
                        KeyboardUtils.hideKeyboard(context, vBinding.editPetSaveButton.buttonName)
                    }

                    ResourceStatus.ERROR -> {
                        vBinding.editPetSaveButton.editPetButtonProgressBar.visibility = View.GONE
                        vBinding.editPetSaveButton.buttonName.setText(R.string.save_changes)
                        vBinding.editPetSaveButton.button.isEnabled = true
                        KeyboardUtils.hideKeyboard(context, vBinding.editPetSaveButton.buttonName)
                    }

                }
            })
    }

    private fun saveChanges() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            viewModel?.reportAnimalErrorMessage(getString(R.string.no_network_connection_title))
            return
        }

        // Nothing is saved when no animal is loaded. applyInputs writes into the object that
        // clone() returns, and sendPetDataAnalytics gets both the loaded animal and that edited
        // DTO.
        viewModel?.animalState?.value?.data?.let { animal ->
            val updatedDTO = applyInputs(AnimalDTO(animal).clone())
            viewModel?.savePet(updatedDTO, AnalyticsScreen.PET_PROFILE_CHIPS_AND_TAGS)
            sendPetDataAnalytics(AnalyticsScreen.PET_PROFILE_CHIPS_AND_TAGS, animal, updatedDTO)
        }
    }


    private fun showAnimal(profile: Animal?) {
        // A null profile leaves both fields as they are.
        profile ?: return
        vBinding.editPetChipTextInputEditText.setText(profile.microchipNumber)
        vBinding.editPetRabiesTextInputEditText.setText(profile.rabiesTagNumber)
    }

    fun applyInputs(petDTO: AnimalDTO): AnimalDTO {
        // A cleared field yields an empty string, which is still written, so clearing the
        // microchip field saves "" rather than keeping the old number; only a null Editable skips
        // the assignment.
        vBinding.editPetChipTextInputEditText.text?.toString()?.let { petDTO.microchipNumber = it }
        vBinding.editPetRabiesTextInputEditText.text?.toString()
            ?.let { petDTO.rabiesTagNumber = it }

        return petDTO
    }
}
