/*
 * Shows the user's past appointments in a swipe-to-refresh list, with an empty-state button when
 * there are none. onCreate builds the views and adapter, gets the view model, subscribes to its
 * appointments and places LiveData, and then starts the first fetch. Every appointments emission
 * goes through showAppointments, which filters and reorders the rows, fills the adapter and
 * switches between the list and the empty state. Places emissions only relabel and rewire the
 * empty-state button. Taps on adapter rows come back through the listener methods, which open the
 * details screen or start a rebooking.
 */
package com.galmezo.petpartner.view.activities

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import ui.adapters2.AppointmentAdapter
import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.local.PrinoTecDB
import com.galmezo.petpartner.data.models.db.Appointment
import com.galmezo.petpartner.data.models.db.place.Place
import com.galmezo.petpartner.utils.ResourceStatus
import com.galmezo.petpartner.utils.WindowInsetsHelper
import com.galmezo.petpartner.viewmodel.AppointmentHistoryViewModel
import com.galmezo.petpartner.viewmodel.AppointmentPlaceHelper
import com.galmezo.petpartner.viewmodel.PlaceSyncHelper
import app.binding.AppointmentHistoryBinding
import app.navigation.ActivityStarter

class AppointmentHistoryActivity : PrinoTecActivity(), AppointmentAdapter.AppointmentActionListener {

    private lateinit var binding: AppointmentHistoryBinding
    private lateinit var viewModel: AppointmentHistoryViewModel
    private lateinit var adapter: AppointmentAdapter
    /**
     * The launcher is registered as a field initializer so it exists before the activity starts.
     * When the provider search returns RESULT_OK, it opens the APPOINTMENT_HISTORY route through
     * ActivityStarter. Any other result code, such as a cancel, does nothing.
     */
    private val resultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            ActivityStarter.open(this@AppointmentHistoryActivity, AnalyticsScreen.APPOINTMENT_HISTORY.route())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = AppointmentHistoryBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // initViews must run before the observers are added, because showAppointments reads the
        // lateinit adapter field and would throw if it were unset. The refresh listener reads
        // viewModel only when it fires, so initViewModel can come after it.
        initViews()
        initViewModel()
        observeViewModel()

        viewModel.fetchAppointments()
    }

    private fun initViews() {
        WindowInsetsHelper.applyActivityStyle(
            activity = this,
            toolbar = binding.toolbar,
            view = binding.appbar,
            statusBarColor = R.color.transparent_color
        )

        // Setup RecyclerView
        binding.recyclerViewDefault.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(applicationContext)
            // The adapter is also kept in the activity field so showAppointments can reach it
            // later. The activity passes itself as the row-action listener.
            adapter = AppointmentAdapter(this@AppointmentHistoryActivity).also {
                this@AppointmentHistoryActivity.adapter = it
            }

            // keep the list clear of the bottom system bar
            ViewCompat.setOnApplyWindowInsetsListener(binding.recyclerViewDefault) { v, insets ->
                val bottom = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
                // Only the bottom padding is replaced with the system-bar inset, and the other
                // sides keep their current values. Returning insets unconsumed still lets other
                // views receive them.
                v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, bottom)
                insets
            }
        }

        // keep the empty state button clear of the bottom system bar
        ViewCompat.setOnApplyWindowInsetsListener(
            binding.emptyState.bottomCta.button
        ) { v, insets ->
            val bottom = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
            v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, bottom)
            insets
        }

        // Setup SwipeRefreshLayout
        binding.swipeToRefresh.apply {
            setColorSchemeColors(ContextCompat.getColor(this@AppointmentHistoryActivity, R.color.main_cta))
            setOnRefreshListener {
                // The spinner is not cleared here. It is turned off by the SUCCESS or ERROR status
                // observed below.
                viewModel.fetchAppointments(true)
            }
        }
    }

    private fun initViewModel() {
        val factory = AppointmentHistoryViewModel.AppointmentHistoryViewModelFactory(application)
        viewModel = ViewModelProvider(this, factory)[AppointmentHistoryViewModel::class.java]
    }

    private fun observeViewModel() {

        // In every status, data.data (or an empty list when it is null) is rendered. A LOADING
        // emission that carries rows shows them under the spinner, and a null list shows the empty
        // state.
        viewModel.appointments.observe(this) { data ->
            when (data.status) {
                ResourceStatus.LOADING -> {
                    // Show loading state
                    binding.swipeToRefresh.isRefreshing = true
                    showAppointments(data.data ?: emptyList())
                }
                ResourceStatus.SUCCESS -> {
                    // Hide loading state and show data
                    binding.swipeToRefresh.isRefreshing = false
                    showAppointments(data.data ?: emptyList())
                }
                ResourceStatus.ERROR -> {
                    // Hide loading state and show error
                    binding.swipeToRefresh.isRefreshing = false
                    showAppointments(data.data ?: emptyList())
                    Toast.makeText(applicationContext, data.message, Toast.LENGTH_LONG).show()
                }
            }
        }

        viewModel.places.observe(this) { data ->
            when (data.status) {
                // All three statuses are handled the same way: the button follows whatever place
                // list arrives, even during loading or after an error.
                ResourceStatus.LOADING,
                ResourceStatus.SUCCESS,
                ResourceStatus.ERROR -> updateProviderButton(data.data)
            }
        }
    }

    private fun updateProviderButton(places: List<Place>?) {
        // A null list is treated the same as an empty one, meaning no provider.
        val hasProvider = places?.isNotEmpty() == true

        if (hasProvider) {
            binding.emptyState.bottomCta.buttonName.setText(R.string.appointment_history_provider_tab_section)
        } else {
            binding.emptyState.bottomCta.buttonName.setText(R.string.appointment_history_search_provider_button)
        }

        // The listener is replaced on each places emission, and it captures the hasProvider value
        // from that moment.
        binding.emptyState.bottomCta.button.setOnClickListener {
            if (hasProvider) {
                ActivityStarter.open(
                    this@AppointmentHistoryActivity,
                    AnalyticsScreen.APPOINTMENT_HISTORY.route()
                )
            } else {
                val intent = Intent(
                    applicationContext,
                    SearchProvidersActivity::class.java
                )
                intent.putExtra("selectPlaceOnly", true)
                intent.putExtra("activityTitle", "Select your Vet")
                intent.putExtra("origin", AnalyticsScreen.APPOINTMENT_HISTORY)
                // Launching through resultLauncher means a RESULT_OK from the search screen
                // triggers the callback declared at the top of the class.
                ActivityStarter.startForResult(
                    this@AppointmentHistoryActivity,
                    intent,
                    resultLauncher
                )
            }
        }
    }

    private fun showAppointments(appointments: List<Appointment>) {
        // Newest first, only attended or historical appointments, at most 101
        val filteredAppointments = appointments
            .asReversed()
            .filter { appt ->
                appt.confirmedDateTimeOffset != null &&
                        !appt.pickupAppointmentOnly &&
                        (appt.appointmentState == Appointment.AppointmentState.ClientMarkedAttended ||
                                appt.appointmentState == Appointment.AppointmentState.VetDataHistorical)
            }
            .take(101)

        adapter.setItems(filteredAppointments)

        // Update views visibility
        val count = adapter.itemCount

        // A count of zero shows the empty-state layout and hides the list, and any count above
        // zero does the reverse.
        binding.emptyState.contentLayout.visibility =
            if (count > 0) View.GONE else View.VISIBLE

        binding.recyclerViewDefault.visibility =
            if (count > 0) View.VISIBLE else View.GONE

        // The list is scrolled back to the top only when exactly one row is showing.
        if (count == 1) {
            binding.recyclerViewDefault.scrollToPosition(0)
        }
    }

    override fun onAppointmentSelected(appointment: Appointment) {
        FirebaseAnalyticsHelper.logTrackedEvent(
            AnalyticsAction.TAP,
            "appt",
            AnalyticsScreen.APPOINTMENT_HISTORY
        )
        val intent = Intent(
            this@AppointmentHistoryActivity,
            AppointmentHistoryDetailsActivity::class.java
        )
        // The place extras are added only when the appointment has a place, so without one the
        // details screen receives no placeId or placeName at all.
        intent.putExtra("isRebooking", true)
        intent.putExtra("appointmentId", appointment.appointmentId)

        if (appointment.place != null) {
            intent.putExtra("placeId", appointment.place?.placeId)
            intent.putExtra("placeName", appointment.place?.name)
        }

        ActivityStarter.start(this@AppointmentHistoryActivity, intent)
    }


    override fun onRebookAppointment(appointment: Appointment) {
        // An appointment with no place falls back to -1L, and that same id goes to both the
        // stored-place lookup and the rebook helper.
        val originalPlaceId = appointment.place?.placeId ?: -1L
        val savedPlace = PlaceSyncHelper.getPlaceById(
            originalPlaceId,
            PrinoTecDB.getInstance(applicationContext)
        )
        // When a stored place is found, its framework is copied onto the appointment's own place
        // object, changing the instance the adapter passed in. If appointment.place is null, the
        // safe call skips the copy.
        savedPlace?.let {
            appointment.place?.framework = it.framework
        }

        val rebookHelper = AppointmentPlaceHelper(
            dbAdapter = PrinoTecDB.getInstance(this),
            appointment = appointment,
            placeId = originalPlaceId,
            placeName = appointment.place?.name ?: ""
        )

        rebookHelper.requestAppointment(this@AppointmentHistoryActivity, AnalyticsScreen.APPOINTMENT_HISTORY)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.appthistory_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The toolbar's up button is sent through the back dispatcher, so it behaves
                // exactly like a back press.
                onBackPressedDispatcher.onBackPressed()
                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every onStart, so the toolbar is attached again each time the screen becomes
        // visible.
        ActivityStarter.attach(
            this,
            toolbar = binding.toolbar
        )
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning from the details screen or the provider search logs
        // another screen view.
        FirebaseAnalyticsHelper.logScreenView(AnalyticsScreen.APPOINTMENT_HISTORY)
    }
}
