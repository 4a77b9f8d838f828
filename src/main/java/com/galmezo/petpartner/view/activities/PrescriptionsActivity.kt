/*
 * Shows one pet's synced prescriptions in a swipe-to-refresh list and starts refill requests from
 * them. onCreate builds the views, subscribes to the view model's LiveData and then loads the pet,
 * the stored prescriptions and a fresh sync, in that order. An adapter action goes to
 * onPrescriptionActionSelected: if the prescription's provider is already added, it goes straight
 * to requestRefill. Otherwise a confirmation dialog adds the provider through the view model in a
 * coroutine before the refill continues. The spinner dialog and the swipe indicator are driven by
 * the view model's loading flags.
 */
package com.galmezo.petpartner.view.activities

import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.PrescriptionsBinding
import app.navigation.AppointmentRequestNavigator
import app.navigation.AppointmentType
import app.navigation.FragmentInjector
import app.prinotec.helpers.PlaceAppointmentHelper
import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.local.SharedPreferencesUtil
import com.galmezo.petpartner.data.models.db.Prescription
import com.galmezo.petpartner.data.models.db.place.ProviderService
import com.galmezo.petpartner.data.models.dto.RequestAppointmentDTO
import com.galmezo.petpartner.utils.SmartLinks
import com.galmezo.petpartner.utils.WindowInsetsHelper
import com.galmezo.petpartner.viewmodel.PetPrescriptionViewModel
import kotlinx.coroutines.launch
import ui.adapters2.PrescriptionAdapter

/**
 * Prescriptions page
 */
class PrescriptionsActivity : PrinoTecActivity(), PrescriptionAdapter.PrescriptionActionListener {

    /**
     * Binding, adapter and wait dialog are created in onCreate before anything reads them, so
     * inflateLayout must run before setupViews.
     */
    private lateinit var binding : PrescriptionsBinding
    private lateinit var adapter: PrescriptionAdapter
    private lateinit var waitDialog: ProgressDialog

    /**
     * Built lazily on first access through the factory, which receives the application context.
     */
    private val viewModel: PetPrescriptionViewModel by viewModels { PetPrescriptionViewModel.ViewModelFactory(application) }

    private fun inflateLayout() {
        binding = PrescriptionsBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    private fun setupViews() {
        // Sets up the toolbar before the recycler view and dialog are configured.
        WindowInsetsHelper.setupToolbar(this, binding.toolbar)

        // Setup recycler view
        adapter = PrescriptionAdapter(prescriptions = ArrayList(),
            listener = this)
        // The adapter starts empty; the prescriptions observer fills it once the view model
        // publishes a list.
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter
        // Setup dialog
        waitDialog = ProgressDialog(this).apply {
            // This default message is replaced by showWaitDialog whenever a provider is being
            // added.
            setMessage("Saving Info...")
            setProgressStyle(ProgressDialog.STYLE_SPINNER)
            isIndeterminate = true
        }
        binding.swipeRefresh.setColorSchemeColors(ContextCompat.getColor(this, R.color.main_cta))
    }

    private fun setupRefresh() {
        binding.swipeRefresh.setOnRefreshListener {
            // The indicator is switched on here and switched off only by the loading or
            // addPlaceLoading observers.
            binding.swipeRefresh.isRefreshing = true
            viewModel.refreshPrescriptions()
        }
    }

    private fun observeViewModel() {
        viewModel.animal.observe(this) { pet ->
            supportActionBar?.title = "${pet?.fullName()}'s Prescriptions"
            // Update empty state message based on active/inactive state
            binding.emptyStateMessage.text = "You don’t have any synced prescription records for ${pet?.fullName()}"
            // Inactive pets get a separate heading string; the pet's name is used only in the
            // toolbar title and the empty-state text.
            if(pet?.isInactive() == true){
                binding.title.setText(R.string.inactive_your_synced_prescriptions_from_your_provider)
            } else {
                binding.title.setText(R.string.your_synced_prescriptions_from_your_provider)
            }
        }
        viewModel.prescriptions.observe(this) { list ->
            adapter.updatePrescriptions(ArrayList(list))
            // An empty list shows the empty-state block and hides the heading; any non-empty list
            // does the reverse.
            if(list.isEmpty()){
                binding.emptyState.visibility = View.VISIBLE
                binding.title.visibility = View.GONE
            } else {
                binding.emptyState.visibility = View.GONE
                binding.title.visibility = View.VISIBLE
            }
        }
        viewModel.loading.observe(this) { refreshing ->
            if(!refreshing){
                // Only a false value is applied, because a true value would already have been set
                // by the swipe listener.
                binding.swipeRefresh.isRefreshing = refreshing
            }
        }
        viewModel.addPlaceLoading.observe(this) { adding ->
            if(adding){
                // Reuses the single wait dialog and only swaps its message, so repeated true
                // values do not stack dialogs.
                showWaitDialog("Adding provider")
            } else {
                // Finishing a provider add also clears the swipe indicator, in case a refresh was
                // running.
                binding.swipeRefresh.isRefreshing = false
                dismissWaitDialog()
            }
        }
        viewModel.errorMessage.observe(this) { result ->
            val message = result.message ?: ""
            if(message.isNotEmpty()){
                Snackbar.make(binding.coordinatorLayout, message, Snackbar.LENGTH_LONG).show()
            }
        }
    }

    override fun onPrescriptionActionSelected(
        prescription: Prescription,
        ctaPref: String
    ){
        val place = prescription.place
        // -1 stands in for a missing place id; together with the null check, only a place with an
        // id of 0 or more continues.
        val placeId = place?.placeId ?: -1
        if(place != null && placeId >= 0){
            if(viewModel.isProviderAdded(place)){
                // Prescription action
                requestRefill(prescription, ctaPref)
            } else {
                // Prompt to add place of prescription
                val builder = AlertDialog.Builder(this)
                builder.setTitle(R.string.provider_not_added_title)
                val name = place.name
                val message =
                    if(name != null){
                        // The provider name is inserted into the resource string with
                        // String.format.
                        getString(R.string.provider_not_added_message).format(name)
                    } else {
                        "Provider not found!"
                    }
                builder.setMessage(message)
                    .setPositiveButton("OK") { dialog: DialogInterface, which : Int ->
                        confirmAddProvider(placeId, prescription, ctaPref, dialog, which)
                    }
                    .setNegativeButton("Cancel") { dialog: DialogInterface, which : Int ->
                        onCancelClicked(dialog, which)
                    }
                val dialog = builder.create()
                // The buttons can only be styled once the dialog is showing, because
                // AlertDialog.getButton returns null before then.
                dialog.setOnShowListener { di -> onProviderDialogShown(dialog, di) }
                dialog.show()
            }
        } else {
            // Shown through the view model's errorMessage LiveData, which ends up as a snackbar.
            viewModel.showError("Provider not found! Please go to the 'Provider' tab to add the missing provider")
        }
    }

    private fun confirmAddProvider(placeId: Long,
                                   prescription: Prescription,
                                   ctaPref: String, dialog: DialogInterface,
                                   which : Int){
        // Add place
        lifecycleScope.launch {
            // Runs in lifecycleScope, so the add is cancelled if the activity is destroyed; a null
            // result ends the flow with nothing shown here.
            val place = viewModel.addPlace(application, placeId)
            if(place != null){
                // Reset timestamps
                SharedPreferencesUtil.clearRequestTimeStamps(this@PrescriptionsActivity, SharedPreferencesUtil.ThrottledRequest.PROVIDERS)
                // Continue flow
                if(viewModel.isProviderAdded(place)
                    // Prescription action
                ){
                    // The provider is checked again after the add, and the refill continues only
                    // if the view model now reports it as added.
                    requestRefill(prescription, ctaPref)
                } else {
                    val error = "Provider could not be added, please try again later"
                    // Crashlytics records the failure as a non-fatal exception before the user
                    // sees the same text.
                    FirebaseCrashlytics.getInstance().recordException(Exception(error))
                    viewModel.showError(error)
                }
            }
        }
    }

    private fun onCancelClicked(dialog: DialogInterface, which: Int){

    }

    private fun onProviderDialogShown(dialog: AlertDialog, di: DialogInterface) {
        // Called from the show listener, once the dialog's buttons exist.
        styleDialogButtons(dialog)
    }

    private fun loadAnimalPrescriptions() {
        // Get the animal ID from the creating activity
        var animalId = -1L
        intent?.extras?.let {
            // Bundle.getLong returns 0 when extras exist but lack the key; -1 remains only when
            // there are no extras at all.
            animalId = it.getLong("animalId")
        }
        // Load the pet
        viewModel.loadPet(animalId)
        // Load existing prescriptions
        viewModel.loadPrescriptions()
        // Sync prescriptions
        viewModel.refreshPrescriptions()
    }

    private fun requestRefill(prescription: Prescription?,
                              ctaPref: String){
        if(prescription == null) return
        // Providers that can't take requests get a dialog instead
        // This check runs before the null-place check, so a null place is passed to the helper
        // first. The helper may return no dialog, in which case nothing is shown.
        if(!PlaceAppointmentHelper.canRequestAppointment(prescription.place)){
            val dialog = PlaceAppointmentHelper.buildRxRefillDeniedDialog(this, prescription.place, true)
            dialog?.show()
            return
        }
        // Refill requests must be allowed for this prescription
        if(prescription.place == null || prescription.doNotAllowRefillRequests){
            return
        }
        // Prepare extra data object for request
        val intent = Intent(this, AppointmentRequestActivity::class.java).apply {
            // This intent is never started directly; it only carries extras for
            // RequestAppointmentDTO.create.
            putExtra("prescriptionId", prescription.prescriptionId)
            putExtra("placeId", prescription.place?.placeId)
            putExtra("isRebooking", true)
            putExtra("isRXRefill", true)
            if(prescription.animal != null){
                // The animal id is added only when the prescription carries an animal.
                putExtra("selectedAnimalId", prescription.animal?.animalId)
            }
        }
        // Prepare extra data object for request
        var analyticsScreen = AnalyticsScreen.PRESCRIPTIONS
        // The same screen value is used for the DTO, the analytics event and the navigator.
        val requestAppointmentData = RequestAppointmentDTO.create(intent, analyticsScreen)
        // Update the transition type: Rebooking appointment
        requestAppointmentData.appointmentType = AppointmentType.REBOOK_APPOINTMENT

        // Find the desired service from the provider
        val desiredServices = mutableListOf<ProviderService>()
        // If the place has no available RX service, the list stays empty and is still passed to
        // analytics and the navigator.
        val rxRefillService = prescription.place?.getAvailableRXService()
        if(rxRefillService != null){
            desiredServices.add(rxRefillService)
        }

        // Log analytics
        FirebaseAnalyticsHelper.logTrackedEventWithParams(type = AnalyticsAction.TAP,
            name = "requestRefill",
            location = analyticsScreen,
            parameters = mapOf(
                "type" to SmartLinks.getProviderName(desiredServices),
                "ctaPref" to ctaPref
            )
        )

        // Launch the request appt activity
        // Using the generic navigation helper for 'Request Refill'
        AppointmentRequestNavigator.requestAppointment(
            activity = this,
            providerServices = desiredServices,
            appt = requestAppointmentData,
            eventLocation = analyticsScreen,
            place = prescription.place,
            pet = prescription.animal
        )
    }
    private fun dismissWaitDialog(){
        // Safe to call repeatedly, for example from the loading observer and again from onDestroy.
        if(waitDialog.isShowing){
            waitDialog.dismiss()
        }
    }
    private fun showWaitDialog(message: String){
        // The message is updated even when the dialog is already showing.
        waitDialog.setMessage(message)
        if(!waitDialog.isShowing){
            waitDialog.show()
        }
    }

    private fun styleDialogButtons(dialog: AlertDialog){
        // Cancel gets the dark gray text color and OK gets the main call-to-action color.
        val textColor = ContextCompat.getColor(this@PrescriptionsActivity, R.color.color_dark_gray_text)
        val greenTextColor = ContextCompat.getColor(this@PrescriptionsActivity, R.color.main_cta)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE)?.setTextColor(textColor)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.setTextColor(greenTextColor)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Init views
        inflateLayout()
        // Order matters: binding must exist before views, the adapter before observers, and
        // observers before loading starts so no value is missed.
        setupViews()
        setupRefresh()
        observeViewModel()
        // Load the animal & prescriptions
        loadAnimalPrescriptions()

        // Setup window
        WindowInsetsHelper.setStatusBarStyle(
            window,
            ContextCompat.getColor(this, R.color.transparent_color),
            true)
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, not just the first creation.
        FragmentInjector.attach(this, toolbar = binding.toolbar)
    }

    override fun onResume() {
        super.onResume()
        // Log analytics
        FirebaseAnalyticsHelper.logScreenView(AnalyticsScreen.PRESCRIPTIONS)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if(item.itemId == android.R.id.home){
            // The toolbar's home arrow behaves like the system back action.
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // Dismisses a spinner that is still showing before the activity's window is torn down.
        dismissWaitDialog()
        super.onDestroy()
    }

}
