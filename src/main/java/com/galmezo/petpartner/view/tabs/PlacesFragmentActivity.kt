/*
 * An activity shows a toolbar with an up arrow and hosts ProvidersFragment in a container. The
 * fragment decides from the host and its intent whether to show one place or the user's whole
 * provider list. It observes a HomeViewModel shared at activity scope and passes each update to a
 * PlaceAdapter. Taps on rows, services and footer become intents (maps, SMS, call, e-mail, web),
 * dialogs, an appointment request or the loyalty flow. The loyalty flow runs in the view model,
 * which calls back into the fragment to show progress, an error or the loyalty screen. View work
 * goes through a binding that is non-null only between onCreateView and onDestroyView.
 */
package com.galmezo.petpartner.view.tabs

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import analytics.AnalyticsScreen
import app.binding.GenericFragmentContainerBinding
import app.binding.ProvidersScreenBinding
import app.carousel.QuickActionsViewHolder
import app.dialog.AddProviderDialog
import app.navigation.AppointmentRequestNavigator
import app.navigation.AppointmentType
import app.prinotec.helpers.PlaceAppointmentHelper
import base.BaseFragment
import com.galmezo.petpartner.data.models.UserLoyaltyDataResponse
import com.galmezo.petpartner.data.models.db.Service
import com.galmezo.petpartner.data.models.db.place.Place
import com.galmezo.petpartner.data.models.dto.RequestAppointmentDTO
import com.galmezo.petpartner.data.repositories.LoyaltyRepository
import com.galmezo.petpartner.view.activities.CareCreditEducationActivity
import com.galmezo.petpartner.view.activities.LoyaltyActivity
import com.galmezo.petpartner.view.activities.LoyaltyWelcomeActivity
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import com.galmezo.petpartner.view.activities.SearchProvidersActivity
import com.galmezo.petpartner.viewmodel.HomeViewModel
import ui.adapters2.PlaceAdapter
import java.util.Locale

/**
 * Shows one provider on its own. Started with a "placeId" extra (and optionally "openLoyalty"),
 * which the hosted [ProvidersFragment] reads from the activity's intent.
 */
class PlacesFragmentActivity : PrinoTecActivity() {

    /**
     * Assigned in onCreate before anything reads it.
     */
    private lateinit var binding: GenericFragmentContainerBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = GenericFragmentContainerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Must come before supportActionBar is read, which is null until a toolbar is set.
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // On recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            // No arguments are passed; the fragment reads the activity's intent itself.
            supportFragmentManager.beginTransaction()
                .replace(binding.simpleFragmentContainer.id, ProvidersFragment())
                .commit()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow closes this activity rather than navigating up.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The Providers tab: the user's providers with their services (call, text, e-mail, web link,
     * appointment request, loyalty). In PlacesFragmentActivity it shows only the place named by the
     * intent's "placeId".
     */
    class ProvidersFragment : BaseFragment(), PlaceAdapter.PlaceActionListener,
        QuickActionsViewHolder.QuickActionsListener {

        /**
         * Null outside the view's lifetime; helpers that touch views return early when it is null.
         */
        private var binding: ProvidersScreenBinding? = null
        private var adapter: PlaceAdapter? = null

        /** True when the host intent names a single place. */
        private var singlePlaceMode = false

        /**
         * Scoped to the activity, so every fragment in it shares the same instance; the factory
         * supplies the Application.
         */
        private val viewModel: HomeViewModel by activityViewModels {
            HomeViewModel.HomeViewModelFactory(requireActivity().application)
        }

        /**
         * Registered in a property initializer, so registration happens during fragment creation,
         * before it is started, as the result API requires.
         */
        private val searchProvidersLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                // A provider was added, so the list is fetched again.
                if (result.resultCode == Activity.RESULT_OK) {
                    // The same reload the pull-to-refresh gesture triggers.
                    viewModel.getPlacesData(true, location = AnalyticsScreen.PROVIDERS_TAB)
                }
            }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            val screenBinding = ProvidersScreenBinding.inflate(inflater, container, false)
            binding = screenBinding
            return screenBinding.root
        }

        /**
         * The fragment can outlive its view, so the binding is dropped to avoid holding destroyed
         * views.
         */
        override fun onDestroyView() {
            super.onDestroyView()
            binding = null
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            val screenBinding = binding ?: return
            val intent = activity?.intent
            // Examples: no placeId extra gives -1 and a placeId of 0 fails the > 0 test, so both
            // leave list mode; placeId 42 in this activity gives single mode. In any other host it
            // is always false.
            singlePlaceMode = activity is PlacesFragmentActivity &&
                    (intent?.getLongExtra("placeId", -1L) ?: -1L) > 0L

            // The fragment is both the row listener and the footer listener.
            val placeAdapter = PlaceAdapter(mutableListOf(), this, this)
            adapter = placeAdapter
            screenBinding.recyclerviewProviders.layoutManager = LinearLayoutManager(context)
            screenBinding.recyclerviewProviders.adapter = placeAdapter

            // The spinner started here is stopped in showPlaces when the next update arrives.
            screenBinding.activityGenericSwipeRefresh.setOnRefreshListener {
                viewModel.getPlacesData(true, location = AnalyticsScreen.PROVIDERS_TAB)
            }
            screenBinding.providerBSButton.setOnClickListener { openSearchProviders() }

            // Observers are registered before the loading call, so the first value it produces
            // reaches them.
            if (singlePlaceMode) {
                viewModel.selectedPlaceReadOnly.observe(viewLifecycleOwner) { place ->
                    showPlaces(if (place != null) listOf(place) else emptyList())
                }
                viewModel.handlePlaceIntent(intent, this)
            } else {
                viewModel.getPlaces().observe(viewLifecycleOwner) { places ->
                    showPlaces(places ?: emptyList())
                }
                // The initial load; pull-to-refresh and a successful provider search reload with
                // true.
                viewModel.getPlacesData(false, location = AnalyticsScreen.PROVIDERS_TAB)
            }
        }

        private fun showPlaces(places: List<Place>) {
            val screenBinding = binding ?: return
            // Cleared on every update, including an empty one, so the spinner cannot stay on.
            screenBinding.activityGenericSwipeRefresh.isRefreshing = false
            // The footer and the delete gesture are left out when a single place is shown.
            adapter?.setPlaces(places, singlePlaceMode)
            // The blank state and the list are shown exclusively: one is VISIBLE and the other
            // GONE.
            screenBinding.blankStateProviders.visibility = if (places.isEmpty()) View.VISIBLE else View.GONE
            screenBinding.recyclerviewProviders.visibility = if (places.isEmpty()) View.GONE else View.VISIBLE
        }

        /**
         * With no search term, the search screen gets only the origin extra.
         */
        private fun openSearchProviders(searchTerm: String? = null) {
            val context = context ?: return
            val intent = Intent(context, SearchProvidersActivity::class.java)
            intent.putExtra("origin", "providers tab")
            if (searchTerm != null) intent.putExtra("searchTerm", searchTerm)
            // A RESULT_OK result reloads the places through the launcher above.
            searchProvidersLauncher.launch(intent)
        }

        // Loyalty, called back by HomeViewModel.startLoyaltyFlow

        fun startLoyaltyFlow(service: Service, place: Place) {
            viewModel.startLoyaltyFlow(service, place, this)
        }

        /**
         * Does nothing when the host is not a PrinoTecActivity.
         */
        fun showLoading(message: String) {
            (activity as? PrinoTecActivity)?.showProgress(message)
        }

        fun showLoyaltyLookupError(place: Place) {
            val prinoTecActivity = activity as? PrinoTecActivity ?: return
            // Closes the progress shown by showLoading before the error dialog appears.
            prinoTecActivity.dismissProgressDialog()
            AlertDialog.Builder(prinoTecActivity)
                .setTitle("Server Error")
                .setMessage(String.format(Locale.getDefault(), "Cannot find Loyalty for %s", place.name))
                .setPositiveButton("Dismiss") { dialog, _ -> dialog.dismiss() }
                .show()
        }

        /**
         * Opens the welcome screen for a newly joined program, otherwise the loyalty screen. The
         * place becomes PrinoTecActivity's current place, which LoyaltyActivity reads.
         */
        fun openLoyaltyScreen(data: UserLoyaltyDataResponse?, showWelcome: Boolean, isNewUser: Boolean, place: Place) {
            // If the host is not a PrinoTecActivity, nothing is opened and any progress stays
            // shown.
            val prinoTecActivity = activity as? PrinoTecActivity ?: return
            prinoTecActivity.dismissProgressDialog()
            val target = if (showWelcome) LoyaltyWelcomeActivity::class.java else LoyaltyActivity::class.java
            val intent = Intent(prinoTecActivity, target)
            // With null data the screen opens without extras and the current place is left
            // unchanged.
            if (data != null) {
                intent.putExtra("userLoyaltyDataResponse", data)
                intent.putExtra("isNewLoyaltyUser", isNewUser)
                // Set before startActivity so the started screen finds it.
                PrinoTecActivity.currentPlace = place
            }
            startActivity(intent)
        }

        // PlaceAdapter.PlaceActionListener

        /** Opens the place's address in Google Maps. */
        override fun onPlaceOpen(place: Place) {
            // Example: address1 "1 Main St", city "Springfield", an empty state and zip "12345"
            // give "1 Main St,Springfield,12345"; a null address1 starts from "", giving a leading
            // comma. Uri.encode escapes spaces and commas for the query.
            var location = place.address1 ?: ""
            if (!TextUtils.isEmpty(place.city)) location += "," + place.city
            if (!TextUtils.isEmpty(place.state)) location += "," + place.state
            if (!TextUtils.isEmpty(place.zipCode)) location += "," + place.zipCode
            val mapIntent = Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?q=${Uri.encode(location)}&z=13"))
            val context = context ?: return
            // When no app can handle the intent, the tap does nothing.
            if (mapIntent.resolveActivity(context.packageManager) != null) {
                startActivity(mapIntent)
            }
        }

        /** The care credit section of a place opens the CareCredit education screen. */
        override fun onPlaceLocate(place: Place) {
            val context = context ?: return
            val intent = Intent(context, CareCreditEducationActivity::class.java)
            intent.putExtra("placeId", place.placeId)
            startActivity(intent)
        }

        /** Asks before removing the provider from the user's places. */
        override fun onPlaceRemove(place: Place, position: Int) {
            val context = context ?: return
            // In single-place mode removal is ignored and no dialog is shown.
            if (singlePlaceMode) return
            AlertDialog.Builder(context)
                .setTitle("Remove " + place.name + "?")
                .setMessage("Removing this provider will not stop communications. Please contact this provider to inactivate your client account.")
                .setPositiveButton("Delete") { dialog, _ ->
                    viewModel.removePlace(place.placeId, this)
                    dialog.dismiss()
                }
                .setNegativeButton("Cancel") { dialog, _ -> dialog.dismiss() }
                .show()
        }

        /** Providers keep the server's order, so a long press on the image only consumes the gesture. */
        override fun onPlaceMoved(place: Place, position: Int) {}

        override fun onPlaceAction(place: Place, screen: AnalyticsScreen) {
            val prinoTecActivity = activity as? PrinoTecActivity ?: return
            // Either opens the appointment request with a DTO tagged with the calling screen, or
            // shows the denial dialog.
            if (PlaceAppointmentHelper.canRequestAppointment(place)) {
                val dto = RequestAppointmentDTO(eventLocation = screen).apply {
                    placeId = place.placeId
                    appointmentType = AppointmentType.REQUEST_APPOINTMENT
                }
                AppointmentRequestNavigator.requestAppointment(
                    prinoTecActivity, place.providerServices, dto, screen, place, null
                )
            } else {
                // The helper may return null, in which case nothing is shown.
                PlaceAppointmentHelper.buildRxRefillDeniedDialog(prinoTecActivity, place, false)?.show()
            }
        }

        /** Web link service. */
        override fun onServiceOpen(service: Service) {
            // An empty link returns before parsing, so no empty intent is started.
            if (service.webLink.isEmpty()) return
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(service.webLink))
            val context = context ?: return
            if (intent.resolveActivity(context.packageManager) != null) {
                startActivity(intent)
            }
        }

        /** Text (SMS) service. */
        override fun onServiceNotes(service: Service) {
            val context = context ?: return
            if (service.phoneNumber.isEmpty()) {
                Toast.makeText(context, "No phone number available", Toast.LENGTH_LONG).show()
                return
            }
            // fromParts builds an sms: URI with the number as its body.
            val smsIntent = Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", service.phoneNumber, null))
            if (smsIntent.resolveActivity(context.packageManager) != null) {
                startActivity(smsIntent)
            } else {
                Toast.makeText(context, "SMS app not available", Toast.LENGTH_LONG).show()
            }
        }

        /** Loyalty service: a cached membership opens the loyalty screen, otherwise the user joins. */
        override fun onServiceSelect(service: Service, place: Place) {
            // A membership already cached for this service's loyalty id skips the join flow; it
            // opens as an existing member, without the welcome screen.
            val cached = LoyaltyRepository.retrieveCachedUserLoyaltyForPlaceLoyaltyId(service.placeLoyalty_PlaceLoyaltyId)
            if (cached != null) {
                openLoyaltyScreen(cached, false, false, place)
            } else {
                startLoyaltyFlow(service, place)
            }
        }

        /** Call service: the service's number wins over the place's. */
        override fun onServiceRemove(place: Place, service: Service) {
            val prinoTecActivity = activity as? PrinoTecActivity ?: return
            // Devices without telephony get an explanation instead of a call.
            if (!prinoTecActivity.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                AlertDialog.Builder(prinoTecActivity)
                    .setTitle("Cannot Call")
                    .setMessage("Sorry you cannot make phone calls with this device")
                    .setPositiveButton("Ok", null)
                    .show()
                return
            }
            // Without CALL_PHONE the permission is requested and the user taps again.
            if (!prinoTecActivity.isPermissionGranted(Manifest.permission.CALL_PHONE)) {
                // The permission request returns here; the call is not placed in this tap.
                requestPermissions(arrayOf(Manifest.permission.CALL_PHONE), 104)
                return
            }
            // An empty service number falls back to the place's number; if both are empty, the
            // dialog title and the tel: URI are empty.
            val phone = if (service.phoneNumber.isNotEmpty()) service.phoneNumber else place.phoneNumber
            AlertDialog.Builder(prinoTecActivity)
                .setTitle(phone)
                .setPositiveButton("Call") { dialog, _ ->
                    startActivity(Intent(Intent.ACTION_CALL, Uri.parse("tel:$phone")))
                    dialog.dismiss()
                }
                .setNegativeButton("Cancel") { dialog, _ -> dialog.dismiss() }
                .show()
        }

        /** E-mail service. */
        override fun onServiceBooked(service: Service, place: Place) {
            val context = context ?: return
            // Built before the check; an empty address fails the check below and never launches.
            val emailIntent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + service.emailAddress))
            // An empty address and a missing mail app both end in the same toast.
            if (service.emailAddress.isEmpty() || emailIntent.resolveActivity(context.packageManager) == null) {
                Toast.makeText(context, "Unable to e-mail provider", Toast.LENGTH_SHORT).show()
                return
            }
            startActivity(emailIntent)
        }

        // QuickActionsViewHolder.QuickActionsListener: the footer under the list offers provider
        // searches and the referral code entry.

        override fun onInsuranceClick() {
            // This handler opens the search with no term; the next three pass a fixed search term.
            openSearchProviders()
        }

        override fun onPetsClick() {
            openSearchProviders("Veterinary")
        }

        override fun onFoodGuideClick() {
            openSearchProviders("Boarding")
        }

        override fun onPurchaseClick() {
            openSearchProviders("Grooming")
        }

        /** The referral code dialog reports to the host, which must be its ReferralListener. */
        override fun onWebLinkClick() {
            // If the host does not implement ReferralListener, no dialog is shown.
            val host = activity
            if (host is AddProviderDialog.ReferralListener) {
                AddProviderDialog.newInstance().show(host.supportFragmentManager, "AddProviderDialog")
            }
        }
    }
}
