/*
 * Lets the user edit a pet's food and nutrition details and save them through the shared view
 * model. When the view model's animal state succeeds, the loaded animal fills the form, and its
 * food amount and body condition score are copied into the view model. Three bottom sheets call
 * back into this fragment; it stores the amount and score in the view model and writes the meals
 * choice only to its text box. Saving and the back check both rebuild an animal DTO and a
 * nutrition DTO from the form plus those view-model values. A non-null save result from the view
 * model closes the screen.
 */
package com.galmezo.petpartner.view.fragments.petprofile

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.models.db.Animal
import com.galmezo.petpartner.data.models.db.nutrition.BodyConditionScoreType
import com.galmezo.petpartner.data.models.db.nutrition.NutritionalInfo
import com.galmezo.petpartner.data.models.dto.AnimalDTO
import com.galmezo.petpartner.data.models.dto.NutritionalInfoDTO
import com.galmezo.petpartner.utils.KeyboardUtils
import com.galmezo.petpartner.utils.NetworkUtils
import com.galmezo.petpartner.utils.Resource
import com.galmezo.petpartner.utils.ResourceStatus
import com.galmezo.petpartner.view.activities.PetProfileActivity
import app.binding.FragmentEditPetFoodBinding
import app.sheets.BodyConditionScoreSheet
import app.sheets.CustomFoodAmountSheet
import app.sheets.MealsPerDaySheet
import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper

/**
 * Implements the three sheet listener interfaces, so each sheet is created with `this` and reports
 * the user's pick straight back here.
 */
class EditPetNutritionFragment : PetProfileFragment2(),
    MealsPerDaySheet.MealsSelectionListener,
    BodyConditionScoreSheet.OnScoreSelectedListener,
    CustomFoodAmountSheet.FoodAmountListener {

    private var binding: FragmentEditPetFoodBinding? = null
    /**
     * Throws a NullPointerException if used before onCreateView or after onDestroyView, because
     * the binding is only held between those two calls.
     */
    private val getBinding get() = binding !!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate with the fragment as lifecycle owner, so the dispatcher removes
        // the callback when the fragment is destroyed.
        registerBackCallback()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentEditPetFoodBinding.inflate(inflater, container, false)
        return getBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onResume() {
        super.onResume()
        // Log screen view event
        FirebaseAnalyticsHelper.logScreenView(AnalyticsScreen.PET_PROFILE_NUTRITION)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers use viewLifecycleOwner, so they are dropped with the view and added again when
        // the view is recreated. A LiveData that already holds a value delivers it at once, which
        // redraws the form.
        observeSaveResult()
        configureActionBar()
        setupClickListeners()
    }

    private fun configureActionBar() {
        val activity = requireActivity() as PetProfileActivity
        activity.supportActionBar?.title = "Edit Profile"
        activity.showFab()
    }

    private fun observeSaveResult() {
        // Show the animal when its state changes
        viewModel?.animalState?.observe(viewLifecycleOwner, Observer {
            handleAnimalResult(it)
        })

        // Leave the screen once the changes are saved
        viewModel?.petInfo?.observe(viewLifecycleOwner, Observer {
            handleFoodSaved(it)
        })

        // Update the save button with the animal state
        viewModel?.animalState?.observe(viewLifecycleOwner, Observer {
            handleSaveState(it)
        })
    }

    /**
     * Enabled from construction, so it handles every back press while it is registered.
     */
    private var backCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // With no loaded animal the screen is left without a check.
            viewModel?.animalState?.value?.data?.let {
                val petDTO = AnimalDTO(it)
                val updatedPetDTO = applyFoodInput(petDTO)
                // The loaded animal is compared with a DTO carrying the edited food text, and its
                // nutrition with the form's (an empty box stands for a missing text); a dialog is
                // shown only on a difference, and its Yes saves both.
                val storedInfo = NutritionalInfoDTO(it.nutritionalInfo, it.animalId).run {
                    // Example: stored treats null and an empty Treats box. fillNutritionalInfo
                    // writes "" from the box, and here null also becomes "", so the two match and
                    // no dialog appears.
                    copy(treats = treats ?: "", supplements = supplements ?: "", allergies = allergies ?: "", additionalNotes = additionalNotes ?: "")
                }
                // copy() is needed because fillNutritionalInfo mutates its argument. Passing
                // storedInfo itself would make both sides of the comparison the same object, so
                // nutrition edits would never be detected.
                val nutritionalInfoDTO = fillNutritionalInfo(storedInfo.copy())
                if (hasUnsavedChanges(updatedPetDTO, it) || nutritionalInfoDTO != storedInfo) {
                    val alertDialog =
                        createUnsavedChangesDialog(updatedPetDTO, AnalyticsScreen.PET_PROFILE_NUTRITION, nutritionalInfoDTO)
                    alertDialog.show()
                } else {
                    findNavController().navigateUp()
                }
            } ?: findNavController().navigateUp()
        }
    }

    private fun registerBackCallback() {
        requireActivity().onBackPressedDispatcher.addCallback(
            this,
            backCallback
        )
    }

    /**
     * Only fills the text box. Callers that need the amount saved must also pass it to
     * viewModel.setFoodAmount.
     */
    private fun showFoodAmount(foodAmount: NutritionalInfo.FoodAmount) {
        val stringAmount = foodAmount.getFormattedString()
        getBinding.editPetAmountTextInputEditText.setText(stringAmount)
    }

    /**
     * The amount and score are pushed into the view model here so that a save without opening the
     * sheets keeps the stored values. The amount, score and text notes are applied only when
     * nutritionalInfo is non-null.
     */
    private fun showAnimal(animal: Animal?) {
        animal?.let {
            getBinding.editPetFoodTextInputEditText.setText(animal.food)
            animal.nutritionalInfo?.let {
                getBinding.editPetTreatsTextInputEditText.setText(it.treats)
                getBinding.editPetSupplementsTextInputEditText.setText(
                    it.supplements
                )
                getBinding.editPetAllergiesTextInputEditText.setText(it.allergies)
                getBinding.editPetFoodNotesTextInputEditText.setText(
                    it.additionalNotes
                )

                val foodAmount = animal.buildFoodAmount()
                showFoodAmount(foodAmount)
                viewModel?.setFoodAmount(foodAmount)

                // Called even with a null score type, which clears the view model's score. The box
                // is filled only for a non-null score and shows the enum name.
                viewModel?.setBodyConditionScore(it.bodyConditionScoreType)
                it.bodyConditionScoreType?.let { bodyConditionScoreType ->
                    getBinding.editPetBCSTextInputEditText.setText(bodyConditionScoreType.name)
                }
            }
            // Example: 3 meals shows "3", and 0 or a negative count shows the free-fed label.
            // fillNutritionalInfo maps that label back to 0.
            animal.nutritionalInfo?.numberOfMeals?.let { numberOfMeals ->
                if (numberOfMeals.toInt() > 0) {
                    getBinding.editPetMealsTextInputEditText.setText(numberOfMeals.toString())
                } else {
                    getBinding.editPetMealsTextInputEditText.setText(MealsPerDaySheet.MealFrequency.FREE_FED.label)
                }
            }

        }
    }

    private fun setupClickListeners() {
        getBinding.saveButton.button.setOnClickListener {
            // Without a network, an error message is reported through the view model and nothing
            // is saved.
            if (! NetworkUtils.isNetworkAvailable(
                    context
                )
            ) {
                viewModel?.reportAnimalErrorMessage(getString(R.string.no_network_connection_title))
                return@setOnClickListener
            }
            saveChanges()
        }

        // The field and its end icon open the same amount sheet, so a tap on either does the same
        // thing.
        getBinding.editPetAmountTextInputEditText.setOnClickListener {
            activity?.let {
                val bottomSheet = CustomFoodAmountSheet.create(this)
                bottomSheet.show(it.supportFragmentManager, "BodyConditionalScoreBottomSheet")
            }
        }

        getBinding.editPetAmountTextInputLayout.setEndIconOnClickListener {
            activity?.let {
                val bottomSheet = CustomFoodAmountSheet.create(this)
                bottomSheet.show(it.supportFragmentManager, "BodyConditionalScoreBottomSheet")
            }
        }

        getBinding.editPetMealsTextInputEditText.setOnClickListener {
            activity?.let {
                // The current text is passed as the preselection only if fromLabel recognises it.
                // Any text that matches no label passes null.
                val meals =
                    MealsPerDaySheet.MealFrequency.fromLabel(getBinding.editPetMealsTextInputEditText.text.toString())?.label
                val bottomSheet = MealsPerDaySheet.newInstance(this, meals)
                bottomSheet.show(it.supportFragmentManager, "MealsPerDayBottomSheet")
            }
        }

        getBinding.editPetMealsTextInputLayout.setEndIconOnClickListener {
            activity?.let {
                val meals =
                    MealsPerDaySheet.MealFrequency.fromLabel(getBinding.editPetMealsTextInputEditText.text.toString())?.label
                val bottomSheet = MealsPerDaySheet.newInstance(this, meals)
                bottomSheet.show(it.supportFragmentManager, "MealsPerDayBottomSheet")
            }
        }

        // The field and its end icon open the same score sheet.
        getBinding.editPetBCSTextInputEditText.setOnClickListener {
            activity?.let {
                val bottomSheet = BodyConditionScoreSheet.create(this)
                bottomSheet.show(it.supportFragmentManager, "BodyConditionalScoreBottomSheet")
            }
        }

        getBinding.editPetBCSTextInputLayout.setEndIconOnClickListener {
            activity?.let {
                val bottomSheet = BodyConditionScoreSheet.create(this)
                bottomSheet.show(it.supportFragmentManager, "BodyConditionalScoreBottomSheet")
            }
        }
    }

    /**
     * Mutates the given DTO in place and returns the same instance. The amount, measurement type
     * and score are overwritten only when the view model holds a value, and otherwise keep what
     * the DTO already had.
     */
    private fun fillNutritionalInfo(nutritionalInfoDTO: NutritionalInfoDTO): NutritionalInfoDTO {
        viewModel?.foodAmount?.value?.let {
            nutritionalInfoDTO.amount = it.amount
            nutritionalInfoDTO.measurementTypeID = it.measurementType?.measurementTypeId
        }

        viewModel?.bodyConditionScore?.value?.let {
            nutritionalInfoDTO.bodyConditionScoreTypeID = it.bodyConditionScoreTypeId
        }

        getBinding.editPetMealsTextInputEditText.text?.let { text ->
            val mealsText = text.toString()
            // An empty box leaves numberOfMeals unchanged. The free-fed label, in any letter case,
            // becomes 0, and "4" becomes 4. Any other text throws NumberFormatException, which is
            // recorded to Crashlytics while the previous count is kept.
            if (mealsText.isNotEmpty()) {
                try {
                    if (mealsText.equals(MealsPerDaySheet.MealFrequency.FREE_FED.label, ignoreCase = true)) {
                        nutritionalInfoDTO.numberOfMeals = 0
                    } else {
                        nutritionalInfoDTO.numberOfMeals = mealsText.toInt()
                    }
                } catch (e: NumberFormatException) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            }
        }

        // The text fields are always overwritten from their boxes, so an empty box stores "".
        getBinding.editPetTreatsTextInputEditText.text?.let {
            nutritionalInfoDTO.treats = it.toString()
        }

        getBinding.editPetSupplementsTextInputEditText.text?.let {
            nutritionalInfoDTO.supplements = it.toString()
        }

        getBinding.editPetAllergiesTextInputEditText.text?.let {
            nutritionalInfoDTO.allergies = it.toString()
        }

        getBinding.editPetFoodNotesTextInputEditText.text?.let {
            nutritionalInfoDTO.additionalNotes = it.toString()
        }

        return nutritionalInfoDTO
    }

    /**
     * Only SUCCESS redraws the form. ERROR just hides the loader and leaves the current field
     * values in place.
     */
    private fun handleAnimalResult(resource: Resource<*>) {
        when (resource.status) {
            ResourceStatus.LOADING -> {
                showLoading()
            }
            ResourceStatus.SUCCESS -> {
                hideLoading()
                showAnimal(resource.data as Animal?)
            }
            ResourceStatus.ERROR -> {
                hideLoading()
            }
        }
    }

    /**
     * Any non-null value, true or false, closes the screen and marks the activity result
     * RESULT_OK. Resetting the value to null stops it from navigating again when an observer is
     * registered anew.
     */
    private fun handleFoodSaved(animal: Boolean?) {
        animal?.let {
            findNavController().navigateUp()
            viewModel?.petInfo?.value = null
            activity?.setResult(Activity.RESULT_OK)
        }
    }


    /**
     * Follows the same animalState as the form. LOADING disables the button and shows the progress
     * bar, and both SUCCESS and ERROR re-enable it and hide the keyboard.
     */
    private fun handleSaveState(resource: Resource<*>) {
        when (resource.status) {
            ResourceStatus.LOADING -> {
                getBinding.saveButton.buttonName.setText(R.string.please_wait)
                getBinding.saveButton.button.isEnabled = false
                getBinding.saveButton.editPetButtonProgressBar.visibility = View.VISIBLE
            }
            ResourceStatus.SUCCESS -> {
                // Reset the button text
                getBinding.saveButton.editPetButtonProgressBar.visibility = View.GONE
                getBinding.saveButton.buttonName.setText(R.string.save_changes)
                getBinding.saveButton.button.isEnabled = true
                KeyboardUtils.hideKeyboard(context, getBinding.saveButton.buttonName)
            }
            ResourceStatus.ERROR -> {
                getBinding.saveButton.editPetButtonProgressBar.visibility = View.GONE
                // Reset the button text
                getBinding.saveButton.buttonName.setText(R.string.save_changes)
                getBinding.saveButton.button.isEnabled = true
                KeyboardUtils.hideKeyboard(context, getBinding.saveButton.buttonName)
            }
        }
    }

    /**
     * Does nothing if no animal is loaded. The nutrition DTO starts from the stored info, so
     * values the form leaves unset keep their stored state.
     */
    private fun saveChanges() {
        if (! NetworkUtils.isNetworkAvailable(context)) {
            viewModel?.reportAnimalErrorMessage(getString(R.string.no_network_connection_title))
            return
        }

        // Use the original copy of the animal to update the changes on
        viewModel?.animalState?.value?.data?.let { animal ->
            val animalDTO = applyFoodInput(AnimalDTO(animal).clone())
            val nutritionalInfoDTO = fillNutritionalInfo(
                NutritionalInfoDTO(
                    animal.nutritionalInfo,
                    animal.animalId
                )
            )
            viewModel?.savePet(
                animalDTO,
                AnalyticsScreen.PET_PROFILE_NUTRITION,
                nutritionalInfoDTO
            )
            // Track changed fields
            sendPetDataAnalytics(
                AnalyticsScreen.PET_PROFILE_NUTRITION,
                animal,
                animalDTO,
                nutritionalInfoDTO
            )
        }
    }

    /**
     * Only the text is set. The meal count reaches the DTO when fillNutritionalInfo parses this
     * text.
     */
    override fun onMealsSelected(meal: MealsPerDaySheet.MealFrequency) {
        getBinding.editPetMealsTextInputEditText.setText(meal.label)
    }

    /**
     * Mutates and returns the same DTO. It is used by both the back check and saveChanges, so both
     * compare and save the same food text.
     */
    fun applyFoodInput(petDTO: AnimalDTO): AnimalDTO {
        getBinding.editPetFoodTextInputEditText.text?.let {
            petDTO.food = it.toString()
        }
        return petDTO
    }

    /**
     * The amount goes to the view model, which fillNutritionalInfo reads, and is also shown in the
     * box. The keyboard is hidden 500 ms later on the main looper, using whatever `activity` is at
     * that moment.
     */
    override fun onFoodAmountSelected(foodAmount: NutritionalInfo.FoodAmount) {
        viewModel?.setFoodAmount(foodAmount)
        showFoodAmount(foodAmount)
        Handler(Looper.getMainLooper()).postDelayed({
            KeyboardUtils.hideKeyboardFromActivity(activity)
        }, 500)
    }

    /**
     * Stored in the view model for saving. The box shows the enum constant's name, as showAnimal
     * does.
     */
    override fun onScoreSelected(bcs: BodyConditionScoreType) {
        viewModel?.setBodyConditionScore(bcs)
        getBinding.editPetBCSTextInputEditText.setText(bcs.name)
    }

}
