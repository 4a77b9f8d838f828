/*
 * Shows the user's pets in a selectable list with a detail card for the selected pet, backed by a
 * HomeViewModel scoped to the host activity. Data flows from animalsLiveData and
 * selectedPetLiveData into the adapter and showPetDetails, and adapter selection callbacks write
 * back to viewModel.selectedPet and log analytics. Add and edit screens run through
 * activity-result launchers whose results reload the list, change the selection or remove a
 * deleted pet. A to-do banner appears after a two-second delay when SharedPreferencesUtil allows
 * it. The futureLiveData flag switches the detail fields between columns and a stacked layout when
 * a field wraps to two lines.
 */
package com.galmezo.petpartner.view.tabs

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.activityViewModels
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.local.SharedPreferencesUtil
import com.galmezo.petpartner.data.models.db.Animal
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import com.galmezo.petpartner.view.custom.Banner
import com.galmezo.petpartner.viewmodel.HomeViewModel
import com.galmezo.petpartner.viewmodel.PetProfileViewModel
import com.galmezo.petpartner.viewmodel.PetViewModel
import com.squareup.picasso.Picasso
import app.binding.PetsFragmentBinding
import ui.adapters.PetSelectorAdapter
import ui.adapters.SelectableAdapter
import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper
import app.navigation.FragmentInjector
import app.navigation.InsuranceNavigator
import app.navigation.PrinoTecNavigator
import app.navigation.PetScreenNavigator
import logging.Logger
import java.util.Date
import base.BaseFragment

/**
 * Activity type whose shown members are only an empty companion and the nested PetsFragment; the
 * insurance click in PetsFragment casts its activity to PrinoTecActivity, so the fragment must run
 * inside such an activity.
 */
class PetsFragmentActivity : PrinoTecActivity() {

    companion object

    /**
     * Pets tab fragment that receives add-pet taps and selection changes from PetSelectorAdapter
     * by registering itself as both listeners in setupAdapter.
     */
    class PetsFragment : BaseFragment(), PetSelectorAdapter.OnAddPetClickListener,
        SelectableAdapter.SelectionListener {

        companion object FragmentCompanion

        /**
         * Created in setupAdapter only when an activity is attached; every use goes through a safe
         * call, so adapter calls made before that point are skipped.
         */
        private var adapter: PetSelectorAdapter? = null
        /**
         * Set in onCreateView and cleared in onDestroyView, so the fragment holds no views after
         * its view is destroyed.
         */
        private var binding: PetsFragmentBinding? = null
        /**
         * Throws NullPointerException outside the onCreateView to onDestroyView window; callbacks
         * that may run later, such as the delayed banner, rely on isAdded checks or try/catch
         * around it.
         */
        private val requireBinding get() = binding!!

        /**
         * Scoped to the host activity, so other fragments of the same activity share this instance
         * and its LiveData; the factory runs on first access and calls requireActivity, so that
         * access must happen while the fragment is attached.
         */
        private val viewModel: HomeViewModel? by activityViewModels<HomeViewModel> {
            val application = requireActivity().application
            HomeViewModel.HomeViewModelFactory(application)
        }
        /**
         * Registered as a property initializer because the Activity Result API requires
         * registration before the fragment reaches CREATED; the add-pet screen's result carries
         * the new pet's id.
         */
        private val addPetLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // Cancelled results and results without an Intent are ignored; a missing animalId
            // extra reads as -1.
            if (it.resultCode == Activity.RESULT_OK && it.data != null) {
                val animalId = it.data!!.getLongExtra("animalId", -1)
                val pet =
                    PetViewModel.getAnimalById(context, animalId)
                // Only when the id resolves to a stored animal is the list reloaded and the new
                // pet made the selection.
                if (pet != null) {
                    Logger.factory.log("selectedPet addPetResult " + pet.animalId + " " + pet.firstName)
                    viewModel?.getPets()
                    viewModel?.selectedPet = pet
                }
            }
        }
        /**
         * Handles the edit screen's result: a deletion removes the pet from the cached list,
         * otherwise the edited pet is reloaded and made the selection again.
         */
        private val editPetLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {

                // A missing Intent counts as not deleted; animalId is null when there is no Intent
                // and 1 when the extra is absent.
                val isDeleted = it.data?.getBooleanExtra("isDeleted", false) ?: false
                val animalId = it.data?.getLongExtra("animalId", 1L)

                if (isDeleted) {
                    // Works on the list object the LiveData currently holds, so the removal is
                    // seen by anything else holding that same list.
                    val animals = viewModel?.animalsLiveData?.value

                    // Find animal and remove it
                    animals?.let { list ->
                        val indexToRemove = list.indexOfLast { it.animalId == animalId }

                        // indexOfLast returns -1 when no entry has that id; then nothing is
                        // removed and the selection is left alone.
                        if (indexToRemove >= 0) {
                            // No new value is set on animalsLiveData, so onPetsListChanged does
                            // not run for this removal; the adapter calls below move the selection
                            // to position 0.
                            list.removeAt(indexToRemove)

                            //  Deselect current and select the first pet in the list
                            adapter?.deselect(0)
                            adapter?.select(0)

                        }
                    }
                } else {
                    // Check changes on pet data
                    animalId?.let {
                        // Reloads the pet by id so the card reflects the edits; assigning
                        // selectedPet is how the view model receives the updated pet.
                        val pet =
                            PetViewModel.getAnimalById(context, it)
                        if (pet != null) {
                            viewModel?.selectedPet = pet
                        }
                    }
                }
            }
        }

        /**
         * Moves the banner's motion layout to its end state, the state used by both dismiss
         * buttons and when the banner may not be shown. Skipped when the fragment is detached, and
         * any exception from the transition is recorded to Crashlytics instead of crashing.
         */
        private fun refreshBannerState() {
            if (!isAdded) return
            try {
                requireBinding.motionLayout.transitionToEnd()
            } catch (throwable: Exception) {
                FirebaseCrashlytics.getInstance().recordException(throwable)
            }
        }

        /**
         * Re-applies the view model's list and selection to a newly created adapter, so a
         * recreated view shows the same pet as before.
         */
        private fun restoreSelectedPet() {
            adapter?.run {
                setPets(viewModel?.animalsLiveData?.value)
            }
            // With a saved pet, the position returned by selectAnimal is used for scrolling;
            // without one, position 0 is selected and scrolled to.
            val selectedPet = viewModel?.selectedPetLiveData?.value
            if (selectedPet != null) {
                adapter?.let { currentAdapter ->
                    val index = currentAdapter.selectAnimal(selectedPet, true)
                    requireBinding.petsRecyclerView.scrollToPosition(index)
                }
            } else {
                this@PetsFragment.adapter?.select(0)
                requireBinding.petsRecyclerView.scrollToPosition(0)
            }
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            FragmentInjector.inject(this)
        }


        /**
         * Inflates without attaching to the container and leaves the attaching to the fragment
         * manager.
         */
        override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
        ): View {
            binding = PetsFragmentBinding.inflate(inflater, container, false)
            return requireBinding.root
        }

        override fun onDestroyView() {
            super.onDestroyView()
            binding = null
        }

        /**
         * Order matters: the adapter must exist before the observers and restoreSelectedPet call
         * into it, and setupToDoBanner sets the banner text and listeners before the banner is
         * scheduled or collapsed.
         */
        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            setupAdapter()
            setupRefreshColors()
            observeViewModel()
            bindClickListeners()
            restoreSelectedPet()
            setupToDoBanner()
            // canShowPetsToDoBanner receives the current pet list; when it allows the banner, the
            // banner appears after a delay, otherwise it goes straight to its end state.
            if (SharedPreferencesUtil.canShowPetsToDoBanner(
                    context,
                    viewModel?.animalsLiveData?.value
                )
            ) {
                scheduleToDoBanner(context)
            } else {
                refreshBannerState()
            }
        }

        /**
         * isAdded is checked only when posting; the delayed runnable is not cancelled when the
         * view goes away, so showDelayedBanner has to cope with a missing binding.
         */
        private fun scheduleToDoBanner(context: Context?) {
            if (context == null || !isAdded) return
            // Runs after 2000 ms on the main looper, where view calls must happen.
            Handler(context.mainLooper).postDelayed({
                showDelayedBanner()
            }, 2000)
        }

        /**
         * Snaps to the end state first so the transition to start runs from the end state and
         * shows the banner. If the binding is gone by then, requireBinding throws
         * NullPointerException, which the catch records to Crashlytics.
         */
        private fun showDelayedBanner() {
            try {
                refreshBannerState()
                requireBinding.motionLayout.transitionToStart()
            } catch (throwable: Exception) {
                FirebaseCrashlytics.getInstance().recordException(throwable)
            }
        }

        /**
         * Reloads pets each time the fragment becomes menu-visible while resumed; a call while not
         * resumed changes only menu visibility.
         */
        override fun setMenuVisibility(menuVisible: Boolean) {
            super.setMenuVisibility(menuVisible)
            if (menuVisible && this.isResumed) {
                viewModel?.getPets()
            }
        }

        /**
         * Tap on the adapter's add-pet item; the result comes back through addPetLauncher.
         */
        override fun onAddPetClick() {
            FirebaseAnalyticsHelper.logTrackedEvent(
                AnalyticsAction.TAP, "carouselAddPet", AnalyticsScreen.PETS_TAB
            )
            PetScreenNavigator.openAddPet(context, addPetLauncher, AnalyticsScreen.PETS_TAB)
        }

        private fun setupAdapter() {
            // Without an activity no adapter is created, and later adapter calls become no-ops.
            if (activity == null) return
            adapter = PetSelectorAdapter(this, AnalyticsScreen.PETS_TAB)
            adapter?.setSelectionListener(this)
            requireBinding.petsRecyclerView.adapter = adapter
        }

        /**
         * Tints the pull-to-refresh spinner with the main_cta color; skipped when no context is
         * attached.
         */
        private fun setupRefreshColors() {
            context?.run {
                requireBinding.petsSwipeToRefresh.setColorSchemeColors(
                    ContextCompat.getColor(
                        this, R.color.main_cta
                    )
                )
            }
        }

        /**
         * Sets the banner's fixed copy and button handlers; the motion state alone controls
         * whether it shows, and the final refreshBannerState call starts it in the end state.
         */
        private fun setupToDoBanner() {
            requireBinding.insuranceBanner.bannerTitle = ""
            requireBinding.insuranceBanner.bannerMessage = getString(R.string.default_pet_banner_copy)
            requireBinding.insuranceBanner.leftButtonText = getString(R.string.no)
            requireBinding.insuranceBanner.rightButtonText = getString(R.string.yes)
            val banner = requireBinding.insuranceBanner

            banner.setClickListener(object : Banner.BannerClickListener {
                override fun onLeftButtonClick() {
                    refreshBannerState()

                    // The first No stores a timestamp under to_do_banner_shown_timestamp; a later
                    // No, once isAfterTimestamp returns true for that key, dismisses the banner
                    // for good through setToDoBannerDismissed.
                    if (SharedPreferencesUtil.isAfterTimestamp(
                            context,
                            "to_do_banner_shown_timestamp"
                        )
                    ) {
                        SharedPreferencesUtil.setToDoBannerDismissed(context, true)
                    } else {
                        SharedPreferencesUtil.saveTimestamp(
                            context,
                            "to_do_banner_shown_timestamp",
                            1
                        )
                    }
                }

                override fun onRightButtonClick() {
                    refreshBannerState()
                    // Yes always dismisses for good, then opens to-do creation with the
                    // give_my_pet_medication string passed as its last argument.
                    SharedPreferencesUtil.setToDoBannerDismissed(context, true)
                    PrinoTecNavigator.openCreateToDo(
                        activity,
                        AnalyticsScreen.PETS_BANNER,
                        null,
                        getString(R.string.give_my_pet_medication)
                    )
                }
            })

            refreshBannerState()
        }

        /**
         * Observers use viewLifecycleOwner, so they stop with the view and are not duplicated when
         * the view is recreated while the fragment lives on.
         */
        private fun observeViewModel() {
            viewModel?.animalsLiveData?.observe(viewLifecycleOwner, ::onPetsListChanged)
            viewModel?.selectedPetLiveData?.observe(viewLifecycleOwner, ::onSelectedPetChanged)
            // futureLiveData drives the detail layout: showPetDetails sets it to false, and
            // observeTextLines sets it to true when a field wraps.
            viewModel?.futureLiveData?.observe(viewLifecycleOwner, ::applyLayoutOrientation)
        }


        /**
         * Switches the four detail fields between two columns and a stacked layout. Example: a
         * breed measured at 2 lines makes observeTextLines set true, so containerA and containerB
         * turn vertical and each field spans the full width; showing another pet sets false and
         * restores equal-weight columns.
         */
        private fun applyLayoutOrientation(value: Boolean?) {
            // Null, as before any value is set, changes nothing.
            value ?: return
            if (value) {
                // Returns when either container already has the target orientation, so repeated
                // true values do not reset the layout params.
                if (requireBinding.containerA.orientation == LinearLayout.VERTICAL || requireBinding.containerB.orientation == LinearLayout.VERTICAL) {
                    return
                }
                requireBinding.containerA.orientation = LinearLayout.VERTICAL
                requireBinding.containerB.orientation = LinearLayout.VERTICAL
                // One LayoutParams object is shared by both containers, and below another one by
                // all four fields, so changing either object later affects every view using it;
                // topMargin 5 is in pixels, since LayoutParams margins are pixel values.
                val params = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                )
                params.topMargin = 5
                requireBinding.containerA.layoutParams = params
                requireBinding.containerB.layoutParams = params
                val commonLayoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                )
                val margin =
                    resources.getDimensionPixelSize(R.dimen.pet_data_container_start_margin)
                commonLayoutParams.bottomMargin = margin
                commonLayoutParams.marginStart = margin
                commonLayoutParams.marginEnd = margin
                requireBinding.petSex.layoutParams = commonLayoutParams
                requireBinding.petAge.layoutParams = commonLayoutParams
                requireBinding.petBreed.layoutParams = commonLayoutParams
                requireBinding.petWeight.layoutParams = commonLayoutParams
            } else {
                if (requireBinding.containerA.orientation == LinearLayout.HORIZONTAL || requireBinding.containerB.orientation == LinearLayout.HORIZONTAL) {
                    return
                }

                requireBinding.containerA.orientation = LinearLayout.HORIZONTAL
                requireBinding.containerB.orientation = LinearLayout.HORIZONTAL

                // Width 0 with weight 1 splits each row equally among its children.
                val commonLayoutParams = LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f
                )
                val margin =
                    resources.getDimensionPixelSize(R.dimen.pet_data_container_start_margin)
                commonLayoutParams.bottomMargin = margin
                commonLayoutParams.marginStart = margin
                commonLayoutParams.marginEnd = margin
                requireBinding.petSex.layoutParams = commonLayoutParams
                requireBinding.petAge.layoutParams = commonLayoutParams
                requireBinding.petBreed.layoutParams = commonLayoutParams
                requireBinding.petWeight.layoutParams = commonLayoutParams
            }
        }

        /**
         * Runs on each new list: toggles the empty state against the pet UI, hands the list to the
         * adapter, selects the saved pet again and stops the refresh spinner.
         */
        private fun onPetsListChanged(pets: MutableList<Animal>?) {
            // Null and empty lists both count as no pets and show the empty state.
            val containsPetData = pets != null && pets.isNotEmpty()

            Logger.factory.forTag("PETX-718").log(
                "pets observer: containsPetData=$containsPetData, count=${pets?.size ?: 0}"
            )

            requireBinding.petsTabEmptyState.visibility = if (containsPetData) {
                View.GONE
            } else {
                View.VISIBLE
            }
            requireBinding.petsTabUI.visibility = if (containsPetData) {
                View.VISIBLE
            } else {
                View.GONE
            }

            adapter?.setPets(pets)

            // Re-apply the saved selection after the list refresh.
            val savedPet = viewModel?.selectedPetLiveData?.value
            Logger.factory.forTag("PETX-718").log(
                "pets observer: re-applying selection, selectedPet=${savedPet?.animalId} (${savedPet?.firstName})"
            )
            if (savedPet != null) {
                // Posted so the selection runs once the RecyclerView has laid out the new list.
                requireBinding.petsRecyclerView.post { scrollToSelectedPet(savedPet) }
            }

            // Cleared on every emission, which ends the spinner started by a pull-to-refresh
            // getPets(true).
            requireBinding.petsSwipeToRefresh.isRefreshing = false
        }

        /**
         * Selects the pet in the adapter and scrolls only when the returned position is 0 or
         * above.
         */
        private fun scrollToSelectedPet(pet: Animal) {
            adapter?.let { currentAdapter ->
                val index = currentAdapter.selectAnimal(pet)
                Logger.factory.forTag("PETX-718").log(
                    "pets observer (posted): selectAnimal returned position=$index"
                )
                if (index >= 0) {
                    requireBinding.petsRecyclerView.scrollToPosition(index)
                }
            }
        }

        /**
         * Wires the card and action buttons. The edit actions read the pet from
         * adapter.selectedAnimal, while medical, prescriptions, lab results and insurance read
         * viewModel.selectedPet, which onSelectionChanged sets from the adapter.
         */
        private fun bindClickListeners() {
            requireBinding.petsTabEmptyAddPet.setOnClickListener {
                FirebaseAnalyticsHelper.logTrackedEvent(
                    AnalyticsAction.TAP, "emptyStateAddPet", AnalyticsScreen.PETS_TAB
                )
                PetScreenNavigator.openAddPet(context, addPetLauncher, AnalyticsScreen.PETS_TAB)
            }
            requireBinding.petPicture.setOnClickListener {
                FirebaseAnalyticsHelper.logTrackedEventWithParams(
                    AnalyticsAction.TAP,
                    "petCard",
                    AnalyticsScreen.PETS_TAB,
                    mapOf("isComplete" to if (viewModel?.todoDisplayLiveData?.value == true) "yes" else "no")
                )
                val pet = adapter?.selectedAnimal
                val user = viewModel?.userLiveData?.value
                PetScreenNavigator.openEditPet(
                    requireActivity(), pet, user, "", editPetLauncher

                )
            }

            requireBinding.petCardName.setOnClickListener {
                FirebaseAnalyticsHelper.logTrackedEventWithParams(
                    AnalyticsAction.TAP,
                    "petCard",
                    AnalyticsScreen.PETS_TAB,
                    mapOf("isComplete" to if (viewModel?.todoDisplayLiveData?.value == true) "yes" else "no")
                )
                val pet = adapter?.selectedAnimal
                val user = viewModel?.userLiveData?.value
                PetScreenNavigator.openEditPet(
                    requireActivity(), pet, user, "", editPetLauncher
                )
            }

            // Same edit navigation as the picture and name, without an analytics event.
            requireBinding.petCTA.setOnClickListener {
                val pet = adapter?.selectedAnimal
                val user = viewModel?.userLiveData?.value
                PetScreenNavigator.openEditPet(
                    requireActivity(), pet, user, "", editPetLauncher
                )
            }

            // getPets(true) reloads the list; the spinner is stopped in onPetsListChanged when the
            // list arrives.
            requireBinding.petsSwipeToRefresh.setOnRefreshListener {
                viewModel?.getPets(true)
            }

            // Does nothing, not even logging, when no pet is selected.
            requireBinding.petMedical.setOnClickListener {
                val pet = viewModel?.selectedPet
                if (pet != null) {
                    FirebaseAnalyticsHelper.logTrackedEvent(
                        AnalyticsAction.TAP, "medicalRecords", AnalyticsScreen.PETS_TAB
                    )
                    PetScreenNavigator.openReminders(requireActivity(), pet.animalId)
                }
            }

            // Logs the tap before the null check, so the event is sent even when no pet is
            // selected.
            requireBinding.petRX.setOnClickListener {
                FirebaseAnalyticsHelper.logTrackedEvent(
                    AnalyticsAction.TAP, "prescriptions", AnalyticsScreen.PETS_TAB
                )
                val pet = viewModel?.selectedPet
                if (pet != null) {
                    PetScreenNavigator.openPrescriptions(requireActivity(), pet.animalId)
                }
            }

            requireBinding.petLabResults.setOnClickListener {
                FirebaseAnalyticsHelper.logTrackedEvent(
                    AnalyticsAction.TAP, "labResults", AnalyticsScreen.PETS_TAB
                )
                val pet = viewModel?.selectedPet
                if (pet != null) {
                    PetScreenNavigator.openLabResults(requireActivity(), pet.animalId)
                }
            }

            requireBinding.petCardInsurance.setOnClickListener {
                FirebaseAnalyticsHelper.logTrackedEvent(
                    AnalyticsAction.TAP, "insurance", AnalyticsScreen.PETS_TAB
                )
                val pet = viewModel?.selectedPet
                if (pet != null) {
                    // The cast throws unless the host activity is a PrinoTecActivity; the estimate
                    // flag falls back to false when the view model is absent.
                    InsuranceNavigator.openWithUserPlaces(
                        activity as PrinoTecActivity,
                        pet.animalId,
                        AnalyticsScreen.PETS_TAB,
                        viewModel?.isInsuranceEstimateEnabled() ?: false
                    )
                }
            }
        }

        /**
         * Waits for the next pre-draw, when the text has been laid out and lineCount is known,
         * then reports wrapping to futureLiveData.
         */
        private fun observeTextLines(tv: TextView?) {
            tv?.let { textView ->
                textView.viewTreeObserver.addOnPreDrawListener(object :
                    ViewTreeObserver.OnPreDrawListener {
                    override fun onPreDraw(): Boolean {
                        // Removed on its first call, so each registration checks once;
                        // showPetDetails adds a new listener per field every time a pet is shown.
                        textView.viewTreeObserver.removeOnPreDrawListener(this)
                        val lines = textView.lineCount
                        // One line leaves the flag untouched and 2 or more set it to true.
                        // Example: weight on 1 line and breed on 2 lines gives true after the
                        // breed's check.
                        if (lines >= 2) {
                            viewModel?.futureLiveData?.value = true
                        }
                        // Returning true lets the current frame draw.
                        return true
                    }
                })
            }
        }

        private fun showPetDetails(pet: Animal?) {
            if (pet == null) return
            // Update CTA state
            viewModel?.todoDisplayLiveData?.value = true
            // Resets to columns for the new pet; the observeTextLines calls at the end may switch
            // back to the stacked layout.
            viewModel?.futureLiveData?.value = false

            // Hidden while the fields are filled and made visible again at the end of the method.
            requireBinding.containerA.visibility = View.INVISIBLE
            requireBinding.containerB.visibility = View.INVISIBLE
            val petsInternalRef = getString(R.string.your_pet_s)

            val emptyPictureURLContainer = requireBinding.petPictureEmptyStateContainer
            val emptyPictureURL = requireBinding.petPictureEmptyState

            val avatarPictureURL = requireBinding.petPicture

            val petName = requireBinding.petCardName
            val petSex = requireBinding.petSex
            val petAge = requireBinding.petAge
            val petBreed = requireBinding.petBreed
            val petWeight = requireBinding.petWeight

            // A non-empty high-res URL shows the photo through Picasso; otherwise a species icon
            // is shown in the empty-state container.
            if (!pet.image?.highResURL.isNullOrEmpty()) {
                emptyPictureURLContainer.visibility = View.GONE
                avatarPictureURL.visibility = View.VISIBLE
                pet.image?.highResURL?.let {
                    Picasso.get().load(it).into(avatarPictureURL)
                }
                avatarPictureURL.contentDescription = getString(
                    R.string.picture, petsInternalRef
                )
            } else {
                emptyPictureURLContainer.visibility = View.VISIBLE
                val species = pet.species
                val imageRes = PetViewModel.getSpeciesIconRes(species)
                emptyPictureURL.setImageResource(imageRes)
                avatarPictureURL.visibility = View.GONE
                viewModel?.todoDisplayLiveData?.value = false
                emptyPictureURL.contentDescription = getString(
                    R.string.picture_is_not_set, petsInternalRef
                )
            }
            // fullNameWithNickName is parsed as HTML in legacy mode, so markup in it is rendered
            // rather than shown as text.
            if (pet.fullName().isNotEmpty()) {
                petName.text = HtmlCompat.fromHtml((pet.fullNameWithNickName()), HtmlCompat.FROM_HTML_MODE_LEGACY)
            } else {
                petName.setText(R.string.empty_pet_data)
                viewModel?.todoDisplayLiveData?.value = false
            }
            if (pet.gender.isNullOrEmpty()) {
                petSex.setText(R.string.empty_pet_data)
                viewModel?.todoDisplayLiveData?.value = false
                petSex.contentDescription = getString(
                    R.string.gender_is_not_set, petsInternalRef
                )
            } else {
                petSex.text = pet.gender
                petSex.contentDescription = getString(
                    R.string.gender_value, petsInternalRef, pet.gender
                )
            }
            val birthDateTime = pet.birthDateTime
            if (null == birthDateTime) {
                petAge.setText(R.string.empty_pet_data)
                petAge.contentDescription = getString(
                    R.string.pet_age_is_not_set, petsInternalRef
                )
                viewModel?.todoDisplayLiveData?.value = false
            } else {
                val formattedAgeString = pet.getFormattedAgeString(Date())
                petAge.text = formattedAgeString
                petAge.contentDescription = getString(
                    R.string.pet_age_is, petsInternalRef, formattedAgeString
                )
            }
            if (pet.breed.isNullOrEmpty()) {
                petBreed.setText(R.string.empty_pet_data)
                petBreed.contentDescription = getString(
                    R.string.breed_is_not_set, petsInternalRef
                )
                viewModel?.todoDisplayLiveData?.value = false

            } else {
                petBreed.text = pet.breed
                petBreed.contentDescription = getString(
                    R.string.breed_is, petsInternalRef, pet.breed
                )
            }
            // Only positive weights count as set; 0 or a negative value shows the empty
            // placeholder.
            if (pet.weight > 0) {
                petWeight.contentDescription = null
                val formattedWeightString = PetProfileViewModel.PetFormatter.formatWeight(pet)
                petWeight.text = formattedWeightString
                petWeight.contentDescription = getString(
                    R.string.weight_is, petsInternalRef, formattedWeightString
                )
            } else {
                petWeight.contentDescription = getString(
                    R.string.weight_is_not_set, petsInternalRef
                )
                petWeight.setText(R.string.empty_pet_data)
                viewModel?.todoDisplayLiveData?.value = false
            }
            // Coat color is not displayed but still counts toward completeness.
            if (pet.coatColor.isNullOrEmpty()) {
                viewModel?.todoDisplayLiveData?.value = false
            }
            if (viewModel?.todoDisplayLiveData?.value == true) {
                requireBinding.petCTA.text = getString(R.string.view_full_profile)
            } else {
                requireBinding.petCTA.text = getString(R.string.complete_profile)
            }
            requireBinding.petInsuredChip.visibility = if (pet.isPetInsured()) View.VISIBLE else View.GONE

            // The insurance card appears only for an uninsured dog or cat with insurance enabled;
            // the formatted price is appended straight onto the label only when estimate data
            // exists and the estimate flag is on.
            if (!pet.isPetInsured() && pet.isDogOrCat() && viewModel?.isInsuranceEnabled() == true) {
                requireBinding.run {
                    petCardInsurance.visibility = View.VISIBLE
                    val insureCta = getString(R.string.insure, pet.fullName())
                    val additionalData = pet.additionalData
                    if (additionalData != null && additionalData.hasInsurancePriceEstimateData()) {
                        val isEnrollEstimateEnabled = viewModel?.isInsuranceEstimateEnabled() ?: false
                        if (isEnrollEstimateEnabled) {
                            insuranceCardTextView.text = insureCta + additionalData.formattedPrice
                        } else {
                            insuranceCardTextView.text = insureCta
                        }
                    } else {
                        insuranceCardTextView.text = insureCta
                    }
                }
            } else {
                requireBinding.petCardInsurance.visibility = View.GONE
            }
            if (pet.showLabPanels()) {
                requireBinding.petLabResults.visibility = View.VISIBLE
            } else {
                requireBinding.petLabResults.visibility = View.GONE
            }
            // Registered after the text is set, so the pre-draw checks measure the new values.
            observeTextLines(requireBinding.petBreed)
            observeTextLines(requireBinding.petSex)
            observeTextLines(requireBinding.petAge)
            observeTextLines(requireBinding.petWeight)
            requireBinding.containerA.visibility = View.VISIBLE
            requireBinding.containerB.visibility = View.VISIBLE
        }

        /**
         * Observer for the selected pet: always refreshes the card, then syncs the adapter's
         * selection and scroll position.
         */
        private fun onSelectedPetChanged(pet: Animal?) {
            Logger.factory.forTag("PETX-718").log(
                "selectedPet observer: pet=${pet?.animalId} (${pet?.firstName}), adapterDataSize=${adapter?.itemCount ?: 0}"
            )
            showPetDetails(pet)

            // Skip re-selection when the adapter already has this pet selected
            if (pet?.animalId == adapter?.selectedAnimal?.animalId) {
                // Equal ids, including both null, end here, so the adapter does not re-select what
                // it already shows.
                Logger.factory.forTag("PETX-718").log("selectedPet observer: pet already selected, skipping")
                return
            }

            // The position from selectAnimal is used only when it is 0 or above, and scroll
            // failures are recorded to Crashlytics rather than thrown.
            adapter?.selectAnimal(pet)?.let { position ->
                Logger.factory.forTag("PETX-718").log("selectedPet observer: selectAnimal returned position=$position")
                if (position >= 0) {
                    try {
                        requireBinding.petsRecyclerView.scrollToPosition(position)
                    } catch (e: Exception) {
                        FirebaseCrashlytics.getInstance().recordException(e)
                    }
                }
            }
        }

        /**
         * Adapter callback. With exactly one pet selected, the pet is stored on the view model and
         * two load events are logged: one saying whether the insurance card shows, and
         * petProfileComplete.
         */
        override fun onSelectionChanged(
            position: Int, selectedCount: Int, totalCount: Int
        ) {
            val pet = adapter?.selectedAnimal
            // Only a selectedCount of 1 stores the pet and logs; other counts are ignored.
            if (selectedCount == 1) {
                // store last selected pet for later use
                viewModel?.selectedPet = pet
                if (pet != null) {
                    // Uses the same tests as the card's visibility in showPetDetails: insured or
                    // not a dog or cat gives insuranceNotShown; with insurance enabled, the
                    // presence of estimate data picks the caching or no-caching event.
                    if (pet.isPetInsured() || !pet.isDogOrCat()) {
                        FirebaseAnalyticsHelper.logTrackedEvent(
                            AnalyticsAction.LOAD, "insuranceNotShown", AnalyticsScreen.PETS_TAB
                        )
                    } else if (viewModel?.isInsuranceEnabled() == true) {
                        if (pet.additionalData != null && pet.additionalData?.hasInsurancePriceEstimateData() == true) {
                            FirebaseAnalyticsHelper.logTrackedEvent(
                                AnalyticsAction.LOAD, "insuranceShownCaching", AnalyticsScreen.PETS_TAB
                            )
                        } else {
                            FirebaseAnalyticsHelper.logTrackedEvent(
                                AnalyticsAction.LOAD, "insuranceShownNoCaching", AnalyticsScreen.PETS_TAB
                            )
                        }
                    } else {
                        FirebaseAnalyticsHelper.logTrackedEvent(
                            AnalyticsAction.LOAD, "insuranceNotShown", AnalyticsScreen.PETS_TAB
                        )
                    }

                    FirebaseAnalyticsHelper.logTrackedEventWithParams(
                        AnalyticsAction.LOAD, "petProfileComplete",
                        AnalyticsScreen.PETS_TAB,
                        mapOf("isComplete" to if (viewModel?.todoDisplayLiveData?.value == true) "yes" else "no")
                    )
                }
            }

        }
    }
}
