/*
 * Shows one pet's profile from the activity-scoped PetProfileViewModel. It fills collapsible
 * sections for basic info, nutrition, insurance, chips and tags, and notes, and sends edit,
 * remove, photo and insurance taps to navigation or the host activity. Data flows from the
 * animalState LiveData through observeViewModel into bindAnimal, which fills the views, reopens
 * the sections recorded in the view model's dataGroups, and decides whether the sync and insurance
 * panels show. toggleSection opens and closes sections and keeps dataGroups in step with them, so
 * the open set outlives the view. The binding is valid only between onCreateView and
 * onDestroyView.
 */
package com.galmezo.petpartner.view.fragments.petprofile

import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper
import android.app.Activity
import android.content.DialogInterface
import android.content.DialogInterface.OnClickListener
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.activityViewModels
import androidx.navigation.Navigation
import base.BaseFragment
import com.bumptech.glide.Glide
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.local.SharedPreferencesUtil
import com.galmezo.petpartner.data.models.PetColor
import com.galmezo.petpartner.data.models.db.Animal
import com.galmezo.petpartner.utils.NetworkUtils
import com.galmezo.petpartner.utils.Resource
import com.galmezo.petpartner.utils.ResourceStatus
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import com.galmezo.petpartner.view.activities.PetProfileActivity
import com.galmezo.petpartner.viewmodel.HomeViewModel
import com.galmezo.petpartner.viewmodel.PetProfileViewModel
import com.galmezo.petpartner.viewmodel.PetProfileViewModel.PetDataGroup
import com.galmezo.petpartner.viewmodel.PetViewModel
import com.galmezo.petpartner.viewmodel.TokenManager
import com.squareup.picasso.Picasso
import app.binding.FragmentPetProfileBinding
import app.navigation.FragmentInjector
import app.navigation.InsuranceNavigator
import app.sheets.MealsPerDaySheet

class PetProfileFragment : BaseFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView. The many !! accesses assume the view is
     * alive; pulseBasicInfoButton uses safe calls instead, because it can run after the view is
     * gone.
     */
    private var binding: FragmentPetProfileBinding? = null

    /**
     * Scoped to the host activity, so animalState, dataGroups, imageUri and petRemoved are shared
     * with other fragments there and outlive this fragment's view.
     */
    private val petProfileViewModel by activityViewModels<PetProfileViewModel>()

    /**
     * Built through a factory that takes the application; it is read only for
     * isInsuranceEstimateEnabled when opening the insurance flow.
     */
    private val sharedViewModel by activityViewModels<HomeViewModel> {
        HomeViewModel.HomeViewModelFactory(requireActivity().application)
    }

    // Whether load analytics events are logged on the next bind; set again in onPause.
    private var shouldLogLoadEvents = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentPetProfileBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Observers are registered on the view lifecycle, so their first delivery comes after
        // onViewCreated returns. By then the header listeners from setupClickListeners exist,
        // which the delayed callOnClick in pulseBasicInfoButton relies on.
        observeViewModel()
        setupClickListeners()
        // Reads animalState once. A later change to the pet's name does not update the title from
        // here.
        updateActionBarTitle()

        FragmentInjector.inject(this)
    }

    override fun onResume() {
        super.onResume()
        FirebaseAnalyticsHelper.logScreenView(AnalyticsScreen.PET_PROFILE)
        (requireActivity() as? PetProfileActivity)?.hideFab()
    }

    /**
     * Back presses finish the whole activity with its exit transition instead of popping a
     * fragment. The callback is tied to this fragment's lifecycle, so it is active only while the
     * fragment is started.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val callback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                activity?.finishAfterTransition()
            }
        }


        activity?.onBackPressedDispatcher?.addCallback(this, callback)
    }

    /**
     * Copies every field of the animal into the views; a null animal leaves earlier values in
     * place. On the first profile ever shown, the preference is marked straight away, and a header
     * "click" is posted one second later. That makes the automatic expand happen at most once,
     * even if the view is destroyed before the delay ends. Later binds instead open basic info
     * when the main data is invalid.
     */
    private fun bindAnimal(animal: Animal?) {
        if (animal == null) return

        bindPetImage(animal)
        setTextOrEmpty(animal.fullName(), binding!!.basicInfoSection.petProfileName)
        setTextOrEmpty(animal.species, binding!!.basicInfoSection.petSpecies)
        setTextOrEmpty(animal.breed, binding!!.basicInfoSection.petProfileBreed)
        setTextOrEmpty(animal.gender, binding!!.basicInfoSection.petProfileSex)
        setTextOrEmpty(animal.coatColor, binding!!.basicInfoSection.petProfileColorName)
        // An unknown or null coat colour key gives no PetColor, so the dot keeps whatever image it
        // had before.
        val petColor: PetColor? = PetColor.byKey(animal.coatColor)
        val colorDot: Int? = petColor?.colorResource
        if (colorDot != null) {
            binding!!.basicInfoSection.petProfileColorImage.setImageResource(colorDot)
        }

        setTextOrEmpty(PetProfileViewModel.PetFormatter.formatWeight(animal), binding!!.basicInfoSection.petProfileWeight)
        setTextOrEmpty(PetProfileViewModel.PetFormatter.formatDate(animal.birthDateTime), binding!!.basicInfoSection.petBirthdate)
        setTextOrEmpty(PetProfileViewModel.PetFormatter.formatDate(animal.adoptionDateTime), binding!!.basicInfoSection.petGotchaDate)

        // If "Basic Info" has not yet been shown then we'll try to show it.
        if (!SharedPreferencesUtil.hasPetProfileBasicInfoBeenShown(context)) {

            // If basic info card already expanded then nothing to show and thus skip this part.
            if (binding!!.basicInfoSection.basicInfoData.visibility != View.VISIBLE) {
                // Expand the basic info section after a short delay.
                Handler(Looper.getMainLooper()).postDelayed({ pulseBasicInfoButton(this) }, 1000)
            }

            // Mark the "Basic Info" of the Pet Profile shown so it won't be expanded automatically again.
            SharedPreferencesUtil.setOneTimePetProfileBasicInfoExpanded(context)
        } else {
            // If the main pet data is incomplete and no section is open yet, expand the basic info section.
            if (!animal.isMainPetProfileDataValid() && binding!!.basicInfoSection.basicInfoData.visibility != View.VISIBLE && petProfileViewModel.dataGroups.value == null) {
                // Goes through toggleSection rather than setting visibility, so BASIC_INFORMATION
                // is also added to dataGroups. This runs only while dataGroups holds no value at
                // all, not merely an empty one.
                toggleSection(binding!!.basicInfoSection.basicInfoData, binding!!.basicInfoSection.basicInfoArrow, PetDataGroup.BASIC_INFORMATION)
            }
        }

        // TextView treats a null food value as empty text.
        binding!!.nutritionSection.petFood.text = animal.food

        val nutritionalInfo = animal.nutritionalInfo
        // Without nutritionalInfo, the treats, amount, meals and BCS views keep whatever an
        // earlier bind set.
        if (nutritionalInfo != null) {
            binding!!.nutritionSection.petTreats.text = nutritionalInfo.treats
            binding!!.nutritionSection.petSupplements.text = nutritionalInfo.supplements
            binding!!.nutritionSection.petAllergies.text = nutritionalInfo.allergies
            binding!!.nutritionSection.petNotes.text = nutritionalInfo.additionalNotes

            //Bind food amount value and unit
            binding!!.nutritionSection.petAmount.text = animal?.buildFoodAmount()?.getFormattedString()

            // Bind number of food servings
            val numberOfMeals = nutritionalInfo.numberOfMeals
            if (numberOfMeals != null) {
                // Example: 3 meals shows "3". Zero or a negative count shows the free-fed label
                // instead.
                if (numberOfMeals.toInt() > 0) {
                    binding!!.nutritionSection.petMeals.text = numberOfMeals.toInt().toString()
                } else {
                    binding!!.nutritionSection.petMeals.text = MealsPerDaySheet.MealFrequency.FREE_FED.label
                }
            }

            // Body condition type
            val bodyConditionScoreType = nutritionalInfo.bodyConditionScoreType
            if (bodyConditionScoreType != null) {
                // Shows the enum constant's name as is, not a formatted label.
                binding!!.nutritionSection.petBCS.text = bodyConditionScoreType.name
            }
        }

        // Expand the sections that the view model keeps open
        val dataGroups = petProfileViewModel.dataGroups.value
        // Reopens the sections the user left open, for example after returning from an edit
        // screen. Only visibility is set here; the arrow rotation is changed solely by
        // toggleSection.
        if (dataGroups != null) {
            for (group in dataGroups) {
                when (group) {
                    PetDataGroup.BASIC_INFORMATION -> binding!!.basicInfoSection.basicInfoData.visibility = View.VISIBLE
                    PetDataGroup.NUTRITION -> binding!!.nutritionSection.foodData.visibility = View.VISIBLE
                    PetDataGroup.NOTES -> binding!!.notesSection.additionalNotesData.visibility = View.VISIBLE
                    PetDataGroup.CHIPS_AND_TAGS -> binding!!.chipsAndTagsSection.chipsTagsData.visibility = View.VISIBLE
                    PetDataGroup.INSURANCE -> binding!!.insuranceSection.insuranceData.visibility = View.VISIBLE
                }
            }
        }

        // Bind catch phrase
        binding!!.basicInfoSection.petNickName.text = animal.catchPhrase

        // Bind insurance details
        val animalInsuranceDetail = animal.animalInsuranceDetail
        // Provider and policy text are only written when details exist; otherwise the previous
        // text stays.
        if (animalInsuranceDetail != null) {
            binding!!.insuranceSection.petInsuranceProvider.text = animalInsuranceDetail.insuranceProviderName
            binding!!.insuranceSection.petInsurancePolicy.text = animalInsuranceDetail.insurancePolicyId
        }

        // Chips and tags
        binding!!.chipsAndTagsSection.chipsTagsProvider.text = animal.microchipNumber
        binding!!.chipsAndTagsSection.chipsTagsRabiesTag.text = animal.rabiesTagNumber

        // Bind notes
        binding!!.notesSection.petAdditionalNotesName.text = animal.additionalNotes

        // Hide "Sync section". Show it for a logged in user if the pet has vet data and the panel wasn't dismissed.
        binding!!.petSyncInfoPanel.visibility = View.GONE
        // The sync panel appears only if all three hold: not dismissed before, logged in, and vet
        // data present. Dismissing it writes the preference, so later binds keep it hidden.
        if (!SharedPreferencesUtil.hasUserDismissedSyncDialog(context)
            && TokenManager.isLoggedIn()
            && PetProfileViewModel.PetFormatter.hasVetData(animal)
        ) {
            binding!!.petSyncInfoPanel.visibility = View.VISIBLE
        }


        // If pet is not insured, is a dog or cat and the insurance flag is true then show insurance panel
        val insuranceOptOut: Boolean? = petProfileViewModel.insuranceOptOut.value
        // A null insuranceOptOut counts as false. Example: an insured cat, or any rabbit, hides
        // the panel and logs "insuranceNotShown" instead.
        if (!animal.isPetInsured() && animal.isDogOrCat() && (insuranceOptOut == true)) {
            binding!!.petProfileInsurance.visibility = View.VISIBLE
            val insureText = "Insure " + animal.fullName()

            var logMessage: String

            val petProfileInsuranceValueText: String
            val localAdditionalData = animal.additionalData
            // The cached price string is appended right after "Insure <name>", so any separator
            // has to come from formattedPrice. The event name records whether a cached estimate
            // was present.
            if ((localAdditionalData != null) && localAdditionalData.hasInsurancePriceEstimateData()) {
                logMessage = "insuranceShownCaching"

                petProfileInsuranceValueText = insureText + localAdditionalData.formattedPrice
            } else {
                logMessage = "insuranceShownNoCaching"

                petProfileInsuranceValueText = insureText
            }

            // Only the first bind after each resume logs, although animalState may emit several
            // times while the screen is visible.
            if (shouldLogLoadEvents) {
                FirebaseAnalyticsHelper.logTrackedEvent(AnalyticsAction.LOAD, logMessage, AnalyticsScreen.PET_PROFILE)
            }

            binding!!.petProfileInsuranceValue.text = petProfileInsuranceValueText
        } else {
            if (shouldLogLoadEvents) {
                FirebaseAnalyticsHelper.logTrackedEvent(AnalyticsAction.LOAD, "insuranceNotShown", AnalyticsScreen.PET_PROFILE)
            }

            binding!!.petProfileInsurance.visibility = View.GONE
        }
        // Cleared after the first bind; onPause sets it back to true.
        shouldLogLoadEvents = false
    }

    // Press and click the "Basic Info" header of Pet Profile so its section gets expanded.
    private fun pulseBasicInfoButton(fragment: PetProfileFragment) {
        fragment.binding?.basicInfoSection?.basicInfoSectionHeader?.setPressed(true)
        fragment.binding?.basicInfoSection?.basicInfoSectionHeader?.setPressed(false)
        // Runs the header listener set in setupClickListeners, which toggles the section. If the
        // user opened it during the delay, this closes it again. With the binding gone, each safe
        // call does nothing.
        fragment.binding?.basicInfoSection?.basicInfoSectionHeader?.callOnClick()
    }


    /**
     * This is where a section's visibility, arrow and dataGroups membership change together.
     * Closed means 90 degrees and removed from the set; open means 270 degrees and added. Example:
     * tapping a closed nutrition header shows foodData, turns the arrow to 270 and adds NUTRITION.
     */
    private fun toggleSection(section: ViewGroup, arrow: ImageView, group: PetDataGroup) {
        if (section.visibility == View.VISIBLE) {
            section.visibility = View.GONE
            arrow.setRotation(90f)
            petProfileViewModel.removeDataGroup(group)
        } else {
            section.visibility = View.VISIBLE
            arrow.setRotation(270f)
            petProfileViewModel.addDataGroup(group)
        }
    }

    private fun setupClickListeners() {
        val fragment = this
        // Each header toggles only its own section and data group; the views are looked up again
        // on every tap, not captured once.
        binding!!.basicInfoSection.basicInfoSectionHeader.setOnClickListener { view: View? ->
            val infoSection = binding!!.basicInfoSection.basicInfoData
            val infoArrow = binding!!.basicInfoSection.basicInfoArrow
            toggleSection(infoSection, infoArrow, PetDataGroup.BASIC_INFORMATION)
        }

        binding!!.nutritionSection.foodSectionHeader.setOnClickListener { view: View? ->
            val infoSection = binding!!.nutritionSection.foodData
            val infoArrow = binding!!.nutritionSection.foodArrow
            toggleSection(infoSection, infoArrow, PetDataGroup.NUTRITION)
        }
        binding!!.insuranceSection.insuranceSectionHeader.setOnClickListener { view: View? ->
            val infoSection = binding!!.insuranceSection.insuranceData
            val infoArrow = binding!!.insuranceSection.insuranceArrow
            toggleSection(infoSection, infoArrow, PetDataGroup.INSURANCE)
        }
        binding!!.chipsAndTagsSection.chipsTagsSectionHeader.setOnClickListener { view: View? ->
            val infoSection = binding!!.chipsAndTagsSection.chipsTagsData
            val infoArrow = binding!!.chipsAndTagsSection.chipsTagsArrow
            toggleSection(infoSection, infoArrow, PetDataGroup.CHIPS_AND_TAGS)
        }
        binding!!.notesSection.additionalNotesSectionHeader.setOnClickListener { view: View? ->
            val infoSection = binding!!.notesSection.additionalNotesData
            val infoArrow = binding!!.notesSection.additionalNotesArrow
            toggleSection(infoSection, infoArrow, PetDataGroup.NOTES)
        }

        // Each edit button logs a tap event, then navigates to its own destination.
        binding!!.basicInfoSection.editPetBasicInfo.setOnClickListener { this.onEditBasicInfoClick(it) }

        binding!!.nutritionSection.editFood.setOnClickListener { this.onEditNutritionClick(it) }

        binding!!.insuranceSection.editPetInsurance.setOnClickListener { this.onEditInsuranceClick(it) }

        binding!!.chipsAndTagsSection.editPetChipsTags.setOnClickListener { this.onEditChipsAndTagsClick(it) }

        binding!!.notesSection.editPetAdditionalNotes.setOnClickListener { this.onEditNotesClick(it) }

        binding!!.petProfileRemovePet.setOnClickListener { this.onRemovePetClick(fragment, it) }

        // Checks that the fragment is attached, then casts the host to PetProfileActivity; any
        // other host activity makes the cast throw.
        binding!!.petProfileImage.setOnClickListener { view: View? ->
            // Show editImage dialog
            if (fragment.activity != null) {
                val activity = requireActivity() as PetProfileActivity
                activity.showPhotoOptionsDialog()
            }
        }

        binding!!.petProfileInsurance.setOnClickListener { this.onInsuranceSyncClick(fragment, it) }

        binding!!.petSyncInfoPanelClose.setOnClickListener { this.onDismissSyncDialogClick(fragment, it) }
    }

    /**
     * Finds the NavController from the clicked view. A null view still logs the event but does not
     * navigate.
     */
    private fun onEditBasicInfoClick(view: View?) {
        FirebaseAnalyticsHelper.logTrackedEvent(AnalyticsAction.TAP, "editBasicInfo", AnalyticsScreen.PET_PROFILE)

        if (view != null) {
            val navController = Navigation.findNavController(view)
            navController.navigate(R.id.navigateBasicInformation)
        }
    }

    private fun onEditNutritionClick(view: View?) {
        FirebaseAnalyticsHelper.logTrackedEvent(AnalyticsAction.TAP, "editNutrition", AnalyticsScreen.PET_PROFILE)

        if (view != null) {
            val navController = Navigation.findNavController(view)
            navController.navigate(R.id.navigateFood)
        }
    }

    private fun onEditInsuranceClick(view: View?) {
        FirebaseAnalyticsHelper.logTrackedEvent(AnalyticsAction.TAP, "editInsurance", AnalyticsScreen.PET_PROFILE)

        if (view != null) {
            val navController = Navigation.findNavController(view)
            navController.navigate(R.id.navigateInsurance)
        }
    }

    private fun onEditChipsAndTagsClick(view: View?) {
        FirebaseAnalyticsHelper.logTrackedEvent(AnalyticsAction.TAP, "editChipsAndTags", AnalyticsScreen.PET_PROFILE)

        if (view != null) {
            val navController = Navigation.findNavController(view)
            navController.navigate(R.id.navigateChipsAndTags)
        }
    }

    private fun onEditNotesClick(view: View?) {
        FirebaseAnalyticsHelper.logTrackedEvent(AnalyticsAction.TAP, "editAdditionalNotes", AnalyticsScreen.PET_PROFILE)

        if (view != null) {
            val navController = Navigation.findNavController(view)
            navController.navigate(R.id.navigateNotes)
        }
    }

    private fun onRemovePetClick(fragment: PetProfileFragment, v: View) {
        fragment.confirmRemovePet()
    }

    /**
     * The tap is logged even when animalState holds no value, in which case nothing opens.
     */
    private fun onInsuranceSyncClick(fragment: PetProfileFragment, view: View) {
        FirebaseAnalyticsHelper.logTrackedEvent(AnalyticsAction.TAP, "insurance", AnalyticsScreen.PET_PROFILE)

        val petResource: Resource<Animal>? = fragment.petProfileViewModel.animalState.value
        if (petResource != null) {
            // The animal data may be null, in which case a null animalId is passed. The host
            // activity must be a PrinoTecActivity.
            InsuranceNavigator.openWithUserPlaces(
                fragment.activity as PrinoTecActivity, (petResource.data as Animal?)?.animalId,
                AnalyticsScreen.PET_PROFILE, fragment.sharedViewModel.isInsuranceEstimateEnabled()
            )
        }
    }

    /**
     * Hides the panel now and stores the choice, so the check in bindAnimal keeps it hidden on
     * later binds.
     */
    private fun onDismissSyncDialogClick(fragment: PetProfileFragment, view: View) {
        fragment.binding!!.petSyncInfoPanel.visibility = View.GONE
        SharedPreferencesUtil.setUserHasDismissedSyncDialog(fragment.requireActivity())
    }

    private fun updateActionBarTitle() {
        val animalResource: Resource<Animal>? = petProfileViewModel.animalState.value
        if (animalResource != null) {
            val activity = requireActivity()
            if (activity is PetProfileActivity) {
                val actionBar = activity.getSupportActionBar()
                if (actionBar != null) {
                    // If the resource carries no animal, the title is set to null.
                    actionBar.title = animalResource.data?.fullName()
                }
            }
        }
    }

    private fun observeViewModel() {
        petProfileViewModel.animalState.observe(
            getViewLifecycleOwner()
        ) { animalResource: Resource<Animal>? ->
            when (animalResource!!.status) {
                ResourceStatus.SUCCESS -> {
                    hideLoading()
                    bindAnimal(animalResource.data)
                }
                ResourceStatus.LOADING -> showLoading()
                ResourceStatus.ERROR -> hideLoading()
            }
        }

        petProfileViewModel.imageUri.observe(
            getViewLifecycleOwner()
        ) { petImageURI: Uri? ->
            if (petImageURI != null) {
                try {
                    // Loads the URI's path rather than the full URI string. Picasso in
                    // bindPetImage targets the same ImageView, so the load that completes last is
                    // the one shown. Exceptions thrown while building the request are reported to
                    // Crashlytics.
                    Glide.with(requireActivity())
                        .load(petImageURI.path)
                        .into(binding!!.petPicture)
                } catch (e: Exception) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            }
        }

        // Runs only for true. Removal is reported through this flag, not by onRemoveConfirmed,
        // after the view model finishes removePet.
        petProfileViewModel.petRemoved.observe(
            viewLifecycleOwner
        ) { removed: Boolean? ->
            if ((removed == null) || !removed) return@observe

            val animalResource: Resource<Animal>? = petProfileViewModel.animalState.value
            if (animalResource != null) {
                val animal: Animal? = animalResource.data
                // Needs the animal to still be in animalState; if it is gone, there is no toast,
                // no result and the activity stays open.
                if (animal != null) {
                    Toast.makeText(
                        this.context,
                        getString(R.string.has_been_removed, animal.firstName),
                        Toast.LENGTH_SHORT
                    ).show()

                    // The extras carry the removed pet's id and an isDeleted flag back to whoever
                    // started this activity with a result request.
                    val _intent = Intent(context, PetProfileActivity::class.java)
                    _intent.putExtra("animalId", animal.animalId)
                    _intent.putExtra("isDeleted", true)

                    activity?.setResult(Activity.RESULT_OK, _intent)
                    activity?.finishAfterTransition()
                }
            }
        }
    }

    private fun bindPetImage(animal: Animal?) {
        // A null animal, a null image or an empty URL all show the species placeholder icon and
        // hide petPicture. Otherwise Picasso loads the URL, and the content description becomes,
        // for example, "Rex picture".
        if (animal?.image?.highResURL.isNullOrEmpty()) {
            binding!!.petPictureEmptyStateContainer.visibility = View.VISIBLE
            val r = PetViewModel.getSpeciesIconRes(animal?.species)
            binding!!.petPictureEmptyState.setImageResource(r)
            binding!!.petPicture.visibility = View.GONE
            binding!!.petPictureEmptyState.contentDescription = "${animal?.fullName()} picture is not set"
        } else {
            binding!!.petPictureEmptyStateContainer.visibility = View.GONE
            binding!!.petPicture.visibility = View.VISIBLE
            animal?.image?.highResURL?.let {
                Picasso.get()
                    .load(it)
                    .into(binding!!.petPicture)
            }
            binding!!.petPicture.contentDescription = "${animal?.fullName()} picture"
        }
    }


    private fun confirmRemovePet() {
        // Connectivity is checked here before the dialog opens, and again in onRemoveConfirmed,
        // because it can change while the dialog is open.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Snackbar.make(binding!!.coordinatorLayout, R.string.no_network_connection_title, Snackbar.LENGTH_LONG).show()
            return
        }

        val animalResource: Resource<Animal>? = petProfileViewModel.animalState.value
        if (animalResource != null) {
            val animal: Animal? = animalResource.data
            // Without loaded animal data, no dialog is shown and nothing else happens.
            if (animal != null) {
                val builder: AlertDialog.Builder = AlertDialog.Builder(requireActivity())
                builder.setIcon(R.drawable.warning)
                builder.setTitle(getString(R.string.want_to_remove, animal.fullName()))
                builder.setMessage(
                    getString(
                        R.string.warning_this_will_remove_all_data_from_the_prinotec_app_for_including_reminders,
                        animal.fullName()
                    )
                )

                val fragment = this
                builder.setPositiveButton(
                    getString(R.string.yes_remove),
                    OnClickListener { di: DialogInterface?, _i: Int -> fragment.onRemoveConfirmed(fragment, di!!, _i) })


                builder.setNegativeButton(getString(R.string.cancel), OnClickListener { di: DialogInterface?, _i: Int -> this.onRemoveCancelled(di!!, _i) })

                builder.create().show()
            }
        }
    }

    /**
     * Logs the tap, rechecks the network using the application context, and asks the view model to
     * remove the pet with that context. When offline, it shows a snackbar and returns early.
     */
    private fun onRemoveConfirmed(fragment: PetProfileFragment, di: DialogInterface, i: Int) {
        FirebaseAnalyticsHelper.logTrackedEvent(AnalyticsAction.TAP, "removePet", AnalyticsScreen.PET_PROFILE)

        val context = fragment.activity
        if (context != null) {
            val appContext = context.applicationContext
            if (appContext != null) {
                if (!NetworkUtils.isNetworkAvailable(appContext)) {
                    Snackbar.make(fragment.binding!!.coordinatorLayout, R.string.no_network_connection_title, Snackbar.LENGTH_LONG).show()
                    return
                }
                fragment.petProfileViewModel.removePet(appContext)
            }
        }
        di.dismiss()
    }

    private fun onRemoveCancelled(di: DialogInterface, i: Int) {
        di.dismiss()
    }

    override fun onPause() {
        super.onPause()

        // Log the load analytics events again when the screen is shown next time.
        shouldLogLoadEvents = true
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Clears the binding so it does not outlive the destroyed view.
        binding = null
    }

    companion object {
        /**
         * A null text and an empty text both end up as empty text, for example a null breed clears
         * petProfileBreed. A null view is ignored.
         */
        private fun setTextOrEmpty(text: String?, view: TextView?) {
            if (text.isNullOrEmpty() && (view != null)) {
                view.text = ""
                return
            }

            view?.text = text
        }
    }
}
