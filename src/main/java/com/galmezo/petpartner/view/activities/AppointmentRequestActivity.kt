/*
 * Hosts the appointment request flow. It inflates the layout, sets up the toolbar, has the view
 * model read the intent and then load place data, and styles the status and navigation bars. The
 * activity also listens to AppointmentOptionsDialog. Each of its callbacks first goes through
 * handleModalDismissal, which stores any "don't show" choices, sets RESULT_OK and finishes.
 * onLearnMore and onSeePlans then start a follow-up screen using the place and pet the view model
 * has selected.
 */
package com.galmezo.petpartner.view.activities

import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.navigation.Navigation
import app.binding.ActivityAppointmentRequestBinding
import app.dialog.AppointmentOptionsDialog
import app.navigation.ActivityStarter
import app.navigation.InsuranceNavigator
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.local.SharedPreferencesUtil
import com.galmezo.petpartner.utils.WindowInsetsHelper
import com.galmezo.petpartner.viewmodel.AppointmentRequestViewModel
import java.io.Serializable

class AppointmentRequestActivity : PrinoTecActivity(),
    AppointmentOptionsDialog.AppointmentOptionsListener {
    private lateinit var binding: ActivityAppointmentRequestBinding

    /**
     * The view model is scoped to this activity and built by a factory given the application.
     */
    private val viewModel by viewModels<AppointmentRequestViewModel>(factoryProducer = { AppointmentRequestViewModel.AppointmentViewModelFactory(application) })

    private fun loadRequestData() {
        // The intent must be read first; loadPlaceData runs after it.
        viewModel.loadFromIntent(intent)
        viewModel.loadPlaceData()
    }

    private fun setupToolbar() = WindowInsetsHelper.setupToolbar(
        activity = this,
        toolbar = binding.toolbar
    )

    private fun inflateLayout() {
        binding = ActivityAppointmentRequestBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        inflateLayout()

        binding.toolbar.let { toolbar ->
            WindowInsetsHelper.setupToolbar(
                activity = this,
                toolbar = toolbar
            )
        }
        setupToolbar()
        loadRequestData()

        // Transparent status bar and white navigation bar, both flagged as light so their icons
        // are drawn dark.
        WindowInsetsHelper.setStatusBarStyle(
            window,
            ContextCompat.getColor(this, R.color.transparent_color),
            isLightColor = true
        )

        WindowInsetsHelper.setNavigationBarStyle(
            window,
            ContextCompat.getColor(this, R.color.white),
            isLightColor = true
        )
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Support back navigation from toolbar
        if (item.itemId == android.R.id.home) {
            onBackPressedDispatcher.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up is handled by the nav graph's controller; super runs only when that controller has
        // nothing to pop.
        val navController = Navigation.findNavController(this, R.id.appointment_request_nav)
        return navController.navigateUp() || super.onSupportNavigateUp()
    }

    /**
     * Null flags count as unchecked, because handleModalDismissal only acts on true.
     */
    override fun onDone(careCreditChecked: Boolean?, insuranceChecked: Boolean?) {
        handleModalDismissal(careCreditChecked, insuranceChecked)
    }

    override fun onLearnMore(
        careCreditChecked: Boolean,
        careCreditTopic: CareCreditEducationActivity.CareCreditTopic
    ) {
        // Insurance is passed as false here. The dismissal happens even when CareCredit is
        // disabled; only the education screen is then skipped.
        handleModalDismissal(careCreditChecked, false)

        if (!PrinoTecActivity.getCareCreditEnabled()) {
            return
        }

        val intent = Intent(this, CareCreditEducationActivity::class.java)
        intent.putExtra("appointmentReasons", careCreditTopic?.ordinal as Serializable?)
        // placeId is added only when the selected place's data has loaded.
        viewModel.selectedPlace.value?.data?.let { place ->
            intent.putExtra("placeId", place.placeId)
        }
        ActivityStarter.launch(this, intent)
    }

    override fun onSeePlans(insuranceChecked: Boolean) {
        handleModalDismissal(false, insuranceChecked)

        val animalId = viewModel.selectedAnimal.value?.data?.animalId
        val placeId = viewModel.selectedPlace.value?.data?.placeId
        // Only an exact true counts; a null live-data value gives false.
        val hasAppointmentDetails = viewModel.getCanShowPriceEstimateLive().value == true

        InsuranceNavigator.launchInsuranceMarket(
            activity = this,
            petId = animalId,
            placeId = placeId,
            origin = AnalyticsScreen.REQUEST_APPOINTMENT_MODAL,
            withGuide = false,
            canShowPriceEstimate = hasAppointmentDetails
        )
    }

    /**
     * Each checked box logs a "dontShow" tap for its own modal screen and saves a preference to
     * disable that modal.
     */
    private fun handleModalDismissal(careCreditChecked: Boolean?, insuranceChecked: Boolean?) {
        if (careCreditChecked == true) {
            FirebaseAnalyticsHelper.logTrackedEvent(
                AnalyticsAction.TAP,
                "dontShow",
                AnalyticsScreen.CARE_CREDIT_MODAL
            )
            SharedPreferencesUtil.saveDisableCareCreditModal(this, true)
        }
        if (insuranceChecked == true) {
            FirebaseAnalyticsHelper.logTrackedEvent(
                AnalyticsAction.TAP,
                "dontShow",
                AnalyticsScreen.REQUEST_APPOINTMENT_MODAL
            )
            SharedPreferencesUtil.saveDisableInsuranceModal(this, true)
        }
        // Sets RESULT_OK and finishes even when neither box was checked.
        setResult(RESULT_OK)
        finishAfterTransition()
    }
}
