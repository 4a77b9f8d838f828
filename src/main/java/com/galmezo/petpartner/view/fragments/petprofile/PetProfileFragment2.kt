/*
 * Shared base for the pet-profile edit screens. It gives subclasses the activity-scoped
 * PetProfileViewModel, helpers for dropdown end icons and the keyboard, a check that compares the
 * edited AnimalDTO with the stored Animal, and a dialog that offers to save before leaving.
 * sendPetDataAnalytics logs one SAVE event for each field that differs, grouped by the section
 * passed in. onViewCreated sets up the host activity's action bar, starts watching petInfo so that
 * a finished save navigates up and sets RESULT_OK, then injects the fragment. It also sets
 * keepRestoredText, which refillsFields later reads and clears, so refillsFields depends on
 * onViewCreated having run first.
 */
package com.galmezo.petpartner.view.fragments.petprofile

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.models.db.Animal
import com.galmezo.petpartner.data.models.dto.AnimalDTO
import com.galmezo.petpartner.data.models.dto.NutritionalInfoDTO
import com.galmezo.petpartner.utils.KeyboardUtils
import com.galmezo.petpartner.utils.NetworkUtils
import com.galmezo.petpartner.utils.Resource
import com.galmezo.petpartner.utils.ResourceStatus
import com.galmezo.petpartner.utils.TimestampFormatter
import com.galmezo.petpartner.utils.WindowInsetsHelper
import com.galmezo.petpartner.view.activities.PetProfileActivity
import com.galmezo.petpartner.viewmodel.PetProfileViewModel
import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper
import app.navigation.FragmentInjector
import com.google.android.material.textfield.TextInputLayout
import base.BaseFragment

open class PetProfileFragment2 : BaseFragment() {
    /**
     * Scoped to the host activity, so every fragment of this class under the same activity shares
     * one PetProfileViewModel. The delegate itself never yields null, but reading it before the
     * fragment is attached throws.
     */
    val viewModel: PetProfileViewModel? by activityViewModels<PetProfileViewModel>()

    /** Set after a state restore, so the restored field text is kept until a save starts. */
    private var keepRestoredText = false

    /**
     * Whether [resource] refills an edit screen's fields: a SUCCESS does, except after a state
     * restore until a save starts (its LOADING). The activity reloads the animal on every start,
     * so more than one SUCCESS arrives after a restore.
     */
    fun refillsFields(resource: Resource<*>): Boolean {
        // A LOADING resource means a save has started. From then on the saved data should replace
        // the restored text. Example: after a restore the flag is true, so the reload's SUCCESS
        // returns false; a save's LOADING clears the flag, so the next SUCCESS returns true.
        if (resource.status == ResourceStatus.LOADING) keepRestoredText = false
        return resource.status == ResourceStatus.SUCCESS && !keepRestoredText
    }

    /**
     * Names each editable field of the edit screens. Nothing in this class reads it.
     */
    enum class PetField {
        NAME,
        NICKNAME,
        SPECIES,
        OTHER_SPECIES,
        COLOR,
        OTHER_COLOR,
        BREED,
        SEX,
        BIRTHDATE,
        GOTCHA_DATE,
        WEIGHT,
        FOOD,

        INSURANCE_PROVIDER,
        INSURANCE_POLICY,

        MICROCHIP,
        RABIES_TAG,

        NOTES
    }

    /**
     * A dropdown field shows a clear-text icon while it holds text and its dropdown arrow while it
     * is empty.
     */
    fun updateEndIcon(layout: TextInputLayout, field: TextView) {
        // isNullOrEmpty treats null and "" alike. Whitespace counts as text, so a field holding "
        // " shows the clear icon.
        layout.endIconMode = if (field.text.isNullOrEmpty()) {
            TextInputLayout.END_ICON_DROPDOWN_MENU
        } else {
            TextInputLayout.END_ICON_CLEAR_TEXT
        }
    }

    /**
     * Hides the soft keyboard that [view] brought up.
     */
    fun hideKeyboard(view: View?) {
        // Passes the nullable context instead of requireContext, so a detached fragment hands null
        // to KeyboardUtils rather than throwing here.
        KeyboardUtils.hideKeyboard(context, view)
    }

    /**
     * Compares the edited DTO against the stored Animal and stops at the first field that differs.
     * Only the fields listed here count. Changes to others, such as coat color, the dates or
     * nutritional info, return false on their own.
     */
    fun hasUnsavedChanges(petDTO: AnimalDTO, updatedPet: Animal): Boolean {
        return updatedPet.firstName != petDTO.firstName ||
                updatedPet.lastName != petDTO.lastName ||
                updatedPet.breed != petDTO.breed ||
                updatedPet.gender != petDTO.gender ||
                updatedPet.species != petDTO.species ||
                updatedPet.microchipNumber != petDTO.microchipNumber ||
                updatedPet.rabiesTagNumber != petDTO.rabiesTagNumber ||
                updatedPet.additionalNotes != petDTO.additionalNotes ||
                updatedPet.catchPhrase != petDTO.catchPhrase ||
                PetProfileViewModel.PetFormatter.formatDecimal(updatedPet.weight) != PetProfileViewModel.PetFormatter.formatDecimal(
                    petDTO.weight
                ) ||
                (updatedPet.animalInsuranceDetail?.insuranceProviderName
                    ?: "") != (petDTO.animalInsuranceDetail?.insuranceProviderName ?: "") ||
                (updatedPet.animalInsuranceDetail?.insurancePolicyId ?: "") != (petDTO.animalInsuranceDetail?.insurancePolicyId
                    ?: "") ||
                updatedPet.food != petDTO.food
    }

    /**
     * Builds but does not show the dialog; the caller must call show(). On "Yes" the fragment
     * stays put and navigation waits for observeSaveResult to see the saved pet. On "No" it
     * navigates up and discards the edits.
     */
    fun createUnsavedChangesDialog(pet: AnimalDTO, eventLocation: AnalyticsScreen, nutritionalInfo: NutritionalInfoDTO? = null): AlertDialog {
        return AlertDialog.Builder(requireContext())
            .setTitle("Unsaved Changes Detected")
            .setMessage("Would you like to save these changes before going back?")
            .setPositiveButton("Yes") { _, _ ->
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    viewModel?.reportAnimalErrorMessage(getString(R.string.no_network_connection_title))
                } else {
                    viewModel?.savePet(pet, eventLocation, nutritionalInfo)
                }
            }
            .setNegativeButton("No") { _, _ ->
                findNavController().navigateUp()
            }
            .create()
    }

    /**
     * Compares currentPet (the stored animal) with pet (the edited DTO) and logs a SAVE event per
     * changed field under the given section. If either is null nothing is logged, and sections
     * other than the five handled below also log nothing.
     */
    fun sendPetDataAnalytics(
        petDataSection: AnalyticsScreen,
        currentPet: Animal?,
        pet: AnimalDTO?,
        nutritionalInfo: NutritionalInfoDTO? = null
    ) {
        if (currentPet == null) return
        if (pet == null) return

        when (petDataSection) {
            AnalyticsScreen.PET_PROFILE_BASIC_INFO -> {
                // fullName covers the name as a whole, so a change to either part logs a single
                // "petName" event.
                if (currentPet.fullName() != pet.fullName()) {
                    FirebaseAnalyticsHelper.logTrackedEvent(
                        AnalyticsAction.SAVE,
                        "petName",
                        AnalyticsScreen.PET_PROFILE_BASIC_INFO
                    )
                }

                if ((currentPet.catchPhrase ?: "") != pet.catchPhrase) {
                    FirebaseAnalyticsHelper.logTrackedEvent(
                        AnalyticsAction.SAVE,
                        "petNickname",
                        AnalyticsScreen.PET_PROFILE_BASIC_INFO
                    )
                }

                if ((currentPet.species ?: "") != pet.species) {
                    FirebaseAnalyticsHelper.logTrackedEvent(
                        AnalyticsAction.SAVE,
                        "species",
                        AnalyticsScreen.PET_PROFILE_BASIC_INFO
                    )
                }

                if ((currentPet.breed ?: "") != pet.breed) {
                    FirebaseAnalyticsHelper.logTrackedEvent(
                        AnalyticsAction.SAVE,
                        "breed",
                        AnalyticsScreen.PET_PROFILE_BASIC_INFO
                    )
                }

                // Coat color and sex turn null into "" on both sides, so null against "" logs
                // nothing.
                if ((currentPet.coatColor ?: "") != (pet.coatColor ?: "")) {
                    FirebaseAnalyticsHelper.logTrackedEvent(
                        AnalyticsAction.SAVE,
                        "color",
                        AnalyticsScreen.PET_PROFILE_BASIC_INFO
                    )
                }

                if ((currentPet.gender ?: "") != (pet.gender ?: "")) {
                    FirebaseAnalyticsHelper.logTrackedEvent(
                        AnalyticsAction.SAVE,
                        "sex",
                        AnalyticsScreen.PET_PROFILE_BASIC_INFO
                    )
                }

                // Both timestamps go through TimestampFormatter.truncateToDay before comparing;
                // the same applies to the gotcha date below.
                if (TimestampFormatter.truncateToDay(currentPet.birthDateTime) != TimestampFormatter.truncateToDay(pet.birthDateTime)) {
                    FirebaseAnalyticsHelper.logTrackedEvent(
                        AnalyticsAction.SAVE,
                        "birthdate",
                        AnalyticsScreen.PET_PROFILE_BASIC_INFO
                    )
                }

                if (TimestampFormatter.truncateToDay(currentPet.adoptionDateTime) != TimestampFormatter.truncateToDay(pet.adoptionDateTime)) {
                    FirebaseAnalyticsHelper.logTrackedEvent(
                        AnalyticsAction.SAVE,
                        "gotchaDate",
                        AnalyticsScreen.PET_PROFILE_BASIC_INFO
                    )
                }

                // Weight is compared raw here, not through formatDecimal as in hasUnsavedChanges.
                // Two weights that format alike can still log an event.
                if (currentPet.weight != pet.weight) {
                    FirebaseAnalyticsHelper.logTrackedEvent(
                        AnalyticsAction.SAVE,
                        "weight",
                        AnalyticsScreen.PET_PROFILE_BASIC_INFO
                    )
                }
            }

            AnalyticsScreen.PET_PROFILE_NUTRITION -> {
                // Food is checked whenever this section runs. The per-field nutrition checks below
                // run only when the caller passes nutritionalInfo, since it defaults to null.
                if ((currentPet.food ?: "") != pet.food) {
                    FirebaseAnalyticsHelper.logTrackedEvent(
                        AnalyticsAction.SAVE,
                        "food",
                        AnalyticsScreen.PET_PROFILE_NUTRITION
                    )
                }

                // Check Nutrition fields
                nutritionalInfo?.let { newNutrition ->
                    if ((currentPet.nutritionalInfo?.amount ?: "") != (newNutrition.amount
                            ?: "")
                    ) {
                        FirebaseAnalyticsHelper.logTrackedEvent(
                            AnalyticsAction.SAVE,
                            "amount",
                            AnalyticsScreen.PET_PROFILE_NUTRITION
                        )
                    }

                    if ((currentPet.nutritionalInfo?.numberOfMeals ?: "") != (newNutrition.numberOfMeals
                            ?: "")
                    ) {
                        FirebaseAnalyticsHelper.logTrackedEvent(
                            AnalyticsAction.SAVE,
                            "mealsPerDay",
                            AnalyticsScreen.PET_PROFILE_NUTRITION
                        )
                    }

                    if ((currentPet.nutritionalInfo?.treats ?: "") != (newNutrition.treats
                            ?: "")
                    ) {
                        FirebaseAnalyticsHelper.logTrackedEvent(
                            AnalyticsAction.SAVE,
                            "treats",
                            AnalyticsScreen.PET_PROFILE_NUTRITION
                        )
                    }

                    if ((currentPet.nutritionalInfo?.supplements ?: "") != (newNutrition.supplements
                            ?: "")
                    ) {
                        FirebaseAnalyticsHelper.logTrackedEvent(
                            AnalyticsAction.SAVE,
                            "supplements",
                            AnalyticsScreen.PET_PROFILE_NUTRITION
                        )
                    }

                    if ((currentPet.nutritionalInfo?.allergies ?: "") != (newNutrition.allergies
                            ?: "")
                    ) {
                        FirebaseAnalyticsHelper.logTrackedEvent(
                            AnalyticsAction.SAVE,
                            "allergies",
                            AnalyticsScreen.PET_PROFILE_NUTRITION
                        )
                    }

                    // A missing body condition score type becomes 0L on both sides, so an absent
                    // id and an id of 0 compare equal.
                    if ((currentPet.nutritionalInfo?.bodyConditionScoreType?.bodyConditionScoreTypeId
                            ?: 0L) != (newNutrition.bodyConditionScoreTypeID ?: 0L)
                    ) {
                        FirebaseAnalyticsHelper.logTrackedEvent(
                            AnalyticsAction.SAVE,
                            "bcs",
                            AnalyticsScreen.PET_PROFILE_NUTRITION
                        )
                    }

                    if ((currentPet.nutritionalInfo?.additionalNotes ?: "") != (newNutrition.additionalNotes
                            ?: "")
                    ) {
                        // The event name "notes" is also used by the additional-notes section.
                        // Only the screen argument tells the two apart.
                        FirebaseAnalyticsHelper.logTrackedEvent(
                            AnalyticsAction.SAVE,
                            "notes",
                            AnalyticsScreen.PET_PROFILE_NUTRITION
                        )
                    }
                }
            }

            AnalyticsScreen.PET_PROFILE_INSURANCE -> {
                if ((currentPet.animalInsuranceDetail?.insuranceProviderName
                        ?: "") != (pet.animalInsuranceDetail?.insuranceProviderName ?: "")
                ) {
                    FirebaseAnalyticsHelper.logTrackedEvent(
                        AnalyticsAction.SAVE,
                        "provider",
                        AnalyticsScreen.PET_PROFILE_INSURANCE
                    )
                }

                if ((currentPet.animalInsuranceDetail?.insurancePolicyId
                        ?: "") != (pet.animalInsuranceDetail?.insurancePolicyId ?: "")
                ) {
                    FirebaseAnalyticsHelper.logTrackedEvent(
                        AnalyticsAction.SAVE,
                        "policy",
                        AnalyticsScreen.PET_PROFILE_INSURANCE
                    )
                }
            }

            AnalyticsScreen.PET_PROFILE_CHIPS_AND_TAGS -> {
                if ((currentPet.microchipNumber ?: "") != pet.microchipNumber) {
                    FirebaseAnalyticsHelper.logTrackedEvent(
                        AnalyticsAction.SAVE,
                        "microchip",
                        AnalyticsScreen.PET_PROFILE_CHIPS_AND_TAGS
                    )
                }

                if ((currentPet.rabiesTagNumber ?: "") != pet.rabiesTagNumber) {
                    FirebaseAnalyticsHelper.logTrackedEvent(
                        AnalyticsAction.SAVE,
                        "rabiesTag",
                        AnalyticsScreen.PET_PROFILE_CHIPS_AND_TAGS
                    )
                }
            }

            AnalyticsScreen.PET_PROFILE_ADDITIONAL_NOTES -> {
                if ((currentPet.additionalNotes ?: "") != pet.additionalNotes) {
                    FirebaseAnalyticsHelper.logTrackedEvent(
                        AnalyticsAction.SAVE,
                        "notes",
                        AnalyticsScreen.PET_PROFILE_ADDITIONAL_NOTES
                    )
                }
            }

            else -> {}
        }
    }

    private fun configureActionBar() {
        (requireActivity() as PetProfileActivity).apply {
            supportActionBar?.setTitle("Edit Profile")
            showFab()
        }
        WindowInsetsHelper.applyFragmentWindowStyle(this)
    }

    private fun observeSaveResult() {
        // Observe save result
        viewModel?.petInfo?.observe(viewLifecycleOwner) {
            it?.let {
                // Navigates up first, then resets petInfo to null. Because the view model outlives
                // this view, a stale value would otherwise make the next edit screen navigate away
                // as soon as it observes. The reset fires this observer with null, which the let
                // skips.
                findNavController().navigateUp()
                viewModel?.petInfo?.value = null

                // The result carries the animal id from animalState, which may be null if that
                // state holds no data.
                Intent().apply {
                    putExtra(
                        "animalId",
                        viewModel?.animalState?.value?.data?.animalId
                    )
                    // setResult only records the result; the activity delivers it when it
                    // finishes.
                    activity?.setResult(Activity.RESULT_OK, this)
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A non-null bundle means the view is being rebuilt from saved state, so restored text
        // must survive the reload that follows.
        keepRestoredText = savedInstanceState != null

        // These run in order after super so that viewLifecycleOwner exists before
        // observeSaveResult registers its observer.
        configureActionBar()
        observeSaveResult()
        FragmentInjector.inject(this)
    }
}
