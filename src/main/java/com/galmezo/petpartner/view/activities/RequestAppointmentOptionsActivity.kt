/*
 * Shows a screen where the user picks one of their pets and chooses between two booking routes:
 * Vetstoria services or the place's own services. onCreate sets up the binding, click listeners,
 * LiveData observers and the pet adapter, then passes the launching intent to the view model and
 * asks it to load pets. Pet lists fill the selector, and the loaded Place fills the two option
 * cards and the toolbar title. It may also pre-pick the Vetstoria card. The chosen route lives
 * only in the isSelected flags of the two card view groups, which updateOptionCards restyles from
 * and onContinueClicked branches on. Two result launchers handle screens started from here: one
 * finishes this screen on success, and the other reloads pets after a pet is added.
 */
package com.galmezo.petpartner.view.activities

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModelProvider
import app.binding.RequestAppointmentOptionsBinding
import app.binding.ServicesCardBinding
import app.navigation.AppointmentRequestNavigator
import app.navigation.FragmentInjector
import app.navigation.PetScreenNavigator
import app.prinotec.helpers.PlaceAppointmentHelper
import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.models.db.Animal
import com.galmezo.petpartner.data.models.db.place.Place
import com.galmezo.petpartner.data.models.dto.RequestAppointmentDTO
import com.galmezo.petpartner.utils.KeyboardUtils
import com.galmezo.petpartner.utils.SmartLinks
import com.galmezo.petpartner.utils.WindowInsetsHelper
import com.galmezo.petpartner.viewmodel.AppointmentViewModel
import com.galmezo.petpartner.viewmodel.PetViewModel
import ui.adapters.PetSelectorAdapter
import ui.adapters.SelectableAdapter

/**
 * Receives the pet adapter's callbacks for the add-pet tile and for selection changes, which is
 * how a tapped pet reaches the view model.
 */
class RequestAppointmentOptionsActivity : PrinoTecActivity(), PetSelectorAdapter.OnAddPetClickListener,
    SelectableAdapter.SelectionListener {

    /**
     * Resolved lazily on first access, which is in observeViewModel. It uses a factory built from
     * the application.
     */
    private val viewModel: AppointmentViewModel by viewModels { createViewModelFactory() }
    private lateinit var binding: RequestAppointmentOptionsBinding
    private lateinit var petsAdapter: PetSelectorAdapter

    /**
     * Both launchers are registered as fields, because registerForActivityResult must be called
     * before the activity reaches STARTED. This one receives the result of the place appointment
     * request flow.
     */
    private val vetstoriaLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        finishOnResult(result)
    }

    private val locationLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        handleAnimalResult(result)
    }

    /**
     * binding must be inflated before the listener, observer and adapter steps, since they all
     * dereference it. Observers are attached before petsAdapter exists, but LiveData only
     * dispatches once the activity is started, so petsAdapter is assigned by the time onPetsLoaded
     * runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        inflateBinding()
        bindClickListeners()
        observeViewModel()
        setupRecyclerView()
        viewModel.handleIntent(intent)
        viewModel.loadActivePets()
        applyWindowInsets()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            KeyboardUtils.hideKeyboardFromActivity(this)
            // Hides the keyboard first, then posts the finish 350 ms later on the main looper
            // instead of finishing in the same call.
            Handler(Looper.getMainLooper()).postDelayed(
                { finishActivity() },
                350L
            )
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        FirebaseAnalyticsHelper.logScreenView(AnalyticsScreen.REQUEST_APPOINTMENT_OPTIONS)
    }

    override fun onStart() {
        super.onStart()
        FragmentInjector.inject(this)
    }

    private fun inflateBinding() {
        binding = RequestAppointmentOptionsBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    private fun bindClickListeners() {
        // Both cards start unselected, so Continue shows an error until the user taps a card or
        // onPlaceLoaded clicks the Vetstoria card itself.
        binding.vetstoriaServicesButton.viewGroup.isSelected = false
        binding.placeServicesButton.viewGroup.isSelected = false
        binding.vetstoriaServicesButton.viewGroup.setOnClickListener { onVetstoriaSelected(it) }
        binding.placeServicesButton.viewGroup.setOnClickListener { onPrinoTecSelected(it) }
        binding.shadowButton.setOnClickListener { onContinueClicked(it) }
    }

    private fun observeViewModel() {
        viewModel.pets.observe(this) { onPetsLoaded(it) }
        viewModel.activePets.observe(this) { onPlaceLoaded(it) }
        viewModel.errorMessage.observe(this) { showError(it) }
    }

    private fun setupRecyclerView() {
        petsAdapter = PetSelectorAdapter(this, AnalyticsScreen.REQUEST_APPOINTMENT_OPTIONS)
        petsAdapter.setSelectionListener(this)
        binding.petsRecyclerView.adapter = petsAdapter
        // Sets the default toolbar title, which onPlaceLoaded may later replace with a
        // provider-specific one.
        WindowInsetsHelper.setupToolbar(this, binding.serviceOptionsToolbar, this.getString(R.string.request_service))
        binding.shadowButton.isActivated = true
    }

    private fun onPetsLoaded(pets: List<Animal>?) {
        // The adapter gets its own mutable copy, so it does not hold the list emitted by the view
        // model.
        val petsCopy = pets?.toMutableList()
        petsAdapter.setPets(petsCopy)
        val selectedPet = viewModel.selectedPet.value
        // Restores an existing selection by scrolling to its index and then, 250 ms later,
        // selecting it in the adapter.
        if (selectedPet != null) {
            val petIndex = viewModel.getSelectedPetIndex()
            binding.petsRecyclerView.scrollToPosition(petIndex)
            Handler(Looper.getMainLooper()).postDelayed(
                { petsAdapter.selectAnimal(selectedPet, true) },
                250L
            )
        }

        // if there is only one pet, preselect it
        if (pets?.isNotEmpty() == true && pets.size == 1) {
            // If the list has one pet and a selected pet is also set, selectAnimal runs twice:
            // once now and once from the delayed post above.
            petsAdapter.selectAnimal(pets[0], true)
        }
    }

    private fun onPlaceLoaded(place: Place?) {
        if (place == null) return

        // Null services become empty entries, so names A, null, B render as "A, , B".
        binding.vetstoriaServicesButton.availableServicesText.text =
            place.vetstoriaServices.joinToString(", ") { it?.name ?: "" }
        binding.placeServicesButton.availableServicesText.text =
            place.getNonVetstoriaServices().joinToString(", ") { it?.name ?: "" }

        // The title only changes to "<name> Service" when a CTA preference, its ctaType and a
        // non-empty name all exist. Otherwise the request_service title stays.
        val placeCTAPreferenceApiModel =
            PlaceAppointmentHelper.findCtaPreference(viewModel.ctaSourceType, place)
        if (placeCTAPreferenceApiModel != null) {
            val ctaTypeApiModel = placeCTAPreferenceApiModel.ctaType
            if (ctaTypeApiModel != null) {
                val name = ctaTypeApiModel.name
                if (name != null && name.isNotEmpty()) {
                    WindowInsetsHelper.setupToolbar(this, binding.serviceOptionsToolbar, "$name Service")
                }
            }
        }

        // When every provider service is Vetstoria-enabled, the place card and the "or" divider
        // are hidden. performClick then runs onVetstoriaSelected, which logs a tap event and
        // styles the cards. This repeats on every Place emission.
        val singleProvider = SmartLinks.allVetstoriaEnabled(place.providerServices.toMutableList())
        if (singleProvider) {
            binding.placeServicesButton.rootCard.visibility = View.GONE
            binding.orTextView.visibility = View.GONE
            binding.vetstoriaServicesButton.viewGroup.performClick()
        }
    }

    private fun onVetstoriaSelected(v: View) {
        FirebaseAnalyticsHelper.logTrackedEvent(
            AnalyticsAction.TAP,
            "vetstoriaServices",
            AnalyticsScreen.REQUEST_APPOINTMENT_OPTIONS
        )
        // The two flags are always set as an opposite pair here and in onPrinoTecSelected, so at
        // most one card is selected.
        binding.vetstoriaServicesButton.viewGroup.isSelected = true
        binding.placeServicesButton.viewGroup.isSelected = false
        updateOptionCards()
    }

    private fun onPrinoTecSelected(v: View) {
        FirebaseAnalyticsHelper.logTrackedEvent(
            AnalyticsAction.TAP,
            "prinoTecServices",
            AnalyticsScreen.REQUEST_APPOINTMENT_OPTIONS
        )
        binding.vetstoriaServicesButton.viewGroup.isSelected = false
        binding.placeServicesButton.viewGroup.isSelected = true
        updateOptionCards()
    }

    private fun onContinueClicked(v: View) {
        // The DTO is rebuilt from the launching intent on each tap. Origin falls back to this
        // screen when the view model has none.
        val dto = RequestAppointmentDTO.create(intent, viewModel.origin.value ?: AnalyticsScreen.REQUEST_APPOINTMENT_OPTIONS)
        val selectedPet = viewModel.selectedPet.value
        if (selectedPet != null) dto.selectedAnimalId = selectedPet.animalId

        if (binding.vetstoriaServicesButton.viewGroup.isSelected) {
            val origin = viewModel.origin.value?.screenName ?: AnalyticsScreen.REQUEST_APPOINTMENT_OPTIONS.screenName
            FirebaseAnalyticsHelper.logTrackedEventWithParams(
                AnalyticsAction.TAP,
                "continue",
                AnalyticsScreen.REQUEST_APPOINTMENT_OPTIONS,
                mapOf("type" to "vetstoria", "origin" to origin)
            )
            val originName = viewModel.origin.value?.screenName ?: AnalyticsScreen.REQUEST_APPOINTMENT_OPTIONS.screenName
            // The Vetstoria route goes through the view model with this activity, not through
            // either result launcher.
            viewModel.submitSmartLinkRequest(dto.providerServiceName, this, AnalyticsScreen.REQUEST_APPOINTMENT_OPTIONS, originName)
        } else if (binding.placeServicesButton.viewGroup.isSelected) {
            val origin = viewModel.origin.value?.screenName ?: AnalyticsScreen.REQUEST_APPOINTMENT_OPTIONS.screenName
            FirebaseAnalyticsHelper.logTrackedEventWithParams(
                AnalyticsAction.TAP,
                "continue",
                AnalyticsScreen.REQUEST_APPOINTMENT_OPTIONS,
                mapOf("type" to "prinotec", "origin" to origin)
            )
            // The place route uses vetstoriaLauncher, so an OK result from that flow finishes this
            // screen through finishOnResult.
            AppointmentRequestNavigator.openRequestAppointment(
                this, dto, vetstoriaLauncher, viewModel.origin.value ?: AnalyticsScreen.REQUEST_APPOINTMENT_OPTIONS
            )
        } else {
            // Reached only when neither card is selected, which is possible only before any tap or
            // auto-click.
            showErrorMessage(
                AnalyticsScreen.REQUEST_APPOINTMENT_OPTIONS,
                this.getString(R.string.select_an_option),
                this.getString(R.string.select_the_option_that_includes_the_service_you_re_interested_in_booking)
            )
        }
    }

    private fun finishActivity() {
        finishAfterTransition()
    }

    private fun finishOnResult(result: ActivityResult) {
        // Any result other than RESULT_OK, including a cancel, leaves this screen open.
        if (result.resultCode == RESULT_OK) finish()
    }

    private fun showError(message: String?) {
        // Null or empty messages from the view model produce no toast.
        if (message != null && message.isNotEmpty()) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        }
    }

    private fun updateOptionCards() {
        var selected: ServicesCardBinding
        var unselected: ServicesCardBinding
        // Any state where the Vetstoria flag is false, including neither card being selected,
        // styles the place card as the selected one.
        if (binding.vetstoriaServicesButton.viewGroup.isSelected) {
            selected = binding.vetstoriaServicesButton
            unselected = binding.placeServicesButton
        } else {
            selected = binding.placeServicesButton
            unselected = binding.vetstoriaServicesButton
        }

        // The selected card gets a dark background, a check mark, white text, a hidden press-here
        // label and the selected shadow margin. The unselected card below gets the inverse.
        selected.rootCard.setCardBackgroundColor(ContextCompat.getColor(this, R.color.primary900))
        selected.contentCard.strokeColor = ContextCompat.getColor(this, R.color.primary500)
        selected.presHereText.visibility = View.GONE
        selected.viewGroup.background = ContextCompat.getDrawable(this, R.color.primary500)
        selected.checkmarkImage.visibility = View.VISIBLE
        selected.availableServicesText.setTextColor(ContextCompat.getColor(this, R.color.white))
        val layoutParams = selected.contentCard.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.bottomMargin = resources.getDimensionPixelSize(R.dimen.shadow_button_shadow_selected)
        // The modified params are assigned back so the new bottom margin triggers a relayout.
        selected.contentCard.layoutParams = layoutParams

        unselected.rootCard.setCardBackgroundColor(ContextCompat.getColor(this, R.color.primary500))
        unselected.contentCard.strokeColor = ContextCompat.getColor(this, R.color.primary500)
        unselected.presHereText.visibility = View.VISIBLE
        unselected.viewGroup.background = ContextCompat.getDrawable(this, R.color.white)
        unselected.checkmarkImage.visibility = View.GONE
        unselected.availableServicesText.setTextColor(ContextCompat.getColor(this, R.color.black))
        val unselectedLayoutParams = unselected.contentCard.layoutParams as ViewGroup.MarginLayoutParams
        unselectedLayoutParams.bottomMargin = resources.getDimensionPixelSize(R.dimen.shadow_button_shadow_unselected)
        unselected.contentCard.layoutParams = unselectedLayoutParams
    }

    private fun applyWindowInsets() {
        WindowInsetsHelper.setStatusBarStyle(window, ContextCompat.getColor(this, R.color.prinotec_blue), true)
        WindowInsetsHelper.setNavigationBarStyle(window, ContextCompat.getColor(this, R.color.white), true)
        // The initial top padding is captured once, so each insets pass adds the status bar height
        // to the original value. For example, 16 + 24 gives 40 every time, not 64 on a second
        // pass.
        val initialTopPadding = binding.root.paddingTop
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) {
                view, windowInsets -> val statusBar: Insets? =
            windowInsets.getInsets(WindowInsetsCompat.Type.statusBars())
            val statusBarHeight = statusBar!!.top
            view.setPadding(
                view.paddingLeft,
                initialTopPadding + statusBarHeight,
                view.paddingRight,
                view.paddingBottom
            )
            // Returning the insets unconsumed lets them reach the listener on
            // editPetButtonContainer as well.
            windowInsets
        }
        ViewCompat.setOnApplyWindowInsetsListener(binding.editPetButtonContainer) {
                view, windowInsets -> val systemBars: Insets? =
            windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars())
            // The container's bottom padding is replaced, not increased, by the navigation bar
            // height.
            view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, systemBars!!.bottom)
            windowInsets
        }
    }

    override fun onAddPetClick() {
        KeyboardUtils.hideKeyboardFromActivity(this)
        // The add-pet screen's result comes back through locationLauncher into handleAnimalResult.
        PetScreenNavigator.openAddPet(this, locationLauncher, AnalyticsScreen.REQUEST_APPOINTMENT_OPTIONS)
    }

    override fun onSelectionChanged(position: Int, selectedCount: Int, totalCount: Int) {
        val selectedAnimal = petsAdapter.selectedAnimal
        // The view model is only updated when exactly one pet is selected and the adapter reports
        // it. A deselection leaves the view model's pet unchanged.
        if (selectedAnimal != null && selectedCount == 1) viewModel.selectPet(selectedAnimal)
    }

    private fun handleAnimalResult(result: ActivityResult) {
        if (result.resultCode == RESULT_OK && result.data != null) {
            // A missing extra yields -1. Only an id that resolves to an animal triggers the reload
            // and selection below.
            val animalId = result.data!!.getLongExtra("animalId", -1L)
            val animal = PetViewModel.getAnimalById(this, animalId)
            if (animal != null) {
                // The pet list is reloaded so the new animal appears, and the animal is then
                // passed to selectPet.
                viewModel.loadActivePets()
                viewModel.selectPet(animal)
            }
        }
    }

    private fun createViewModelFactory(): ViewModelProvider.Factory {
        // The view model receives the application, not this activity.
        return AppointmentViewModel.AppointmentViewModelFactory(application)
    }
}
