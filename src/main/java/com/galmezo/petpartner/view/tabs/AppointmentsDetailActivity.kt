/*
 * Shows the user's appointments in a generic fragment container activity. The activity inflates
 * the container, adds the nested fragment on first creation and styles the toolbar. The fragment
 * asks for calendar permissions when it is created, builds a swipe-to-refresh list and observes
 * the appointments LiveData. Each Resource state sets the refresh spinner and shows either the
 * list or an empty-state panel, whose text depends on whether the current user has places.
 * Refreshes start from a swipe, from a return with REQUEST_APPOINTMENT, or from a denied
 * permission result.
 */
package com.galmezo.petpartner.view.tabs

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import ui.adapters2.AppointmentsAdapter
import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.local.PrinoTecDB
import com.galmezo.petpartner.data.models.db.Appointment
import com.galmezo.petpartner.utils.CalendarHelper
import com.galmezo.petpartner.utils.Resource
import com.galmezo.petpartner.utils.ResourceStatus
import com.galmezo.petpartner.utils.WindowInsetsHelper
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import com.galmezo.petpartner.viewmodel.HomeViewModel
import app.navigation.FragmentInjector
import navigation.ActivityRequestCode
import app.binding.AppointmentsScreenBinding
import app.binding.GenericFragmentContainerBinding
import app.appointments.AppointmentsFragment as BaseAppointmentsFragment

class AppointmentsDetailActivity : PrinoTecActivity() {
    private lateinit var binding: GenericFragmentContainerBinding

    /**
     * Created lazily on first access with a factory built from the application, and scoped to this
     * activity.
     */
    private val viewModel: HomeViewModel by viewModels { HomeViewModel.HomeViewModelFactory(application) }

    /**
     * Must run before anything reads the lateinit binding, which is why onCreate calls it right
     * after super.
     */
    private fun setupBindingAndToolbar() {
        binding = GenericFragmentContainerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        WindowInsetsHelper.setupToolbar(this, binding.toolbar)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupBindingAndToolbar()

        // Only add the fragment on first creation; afterwards it is restored
        if (savedInstanceState == null) {
            supportFragmentManager
                .beginTransaction()
                .add(R.id.simple_fragment, AppointmentsFragment.newInstance())
                .commit()
        }

        // The add transaction above is committed asynchronously, so the fragment is not
        // necessarily attached yet when this runs.
        FragmentInjector.inject(this)

        // Both calls read views from the binding, so they depend on setupBindingAndToolbar having
        // run first.
        WindowInsetsHelper.also { helper ->
            helper.applyActivityStyle(this, binding.toolbar, binding.appBarLayout)
            helper.applyEdgeInsets(binding.appBarLayout)
        }
    }

    override fun onResume() {
        super.onResume()
        FirebaseAnalyticsHelper
            .logScreenView(AnalyticsScreen.APPOINTMENT_DETAILS)
    }

    /**
     * This is a nested class, not an inner one, so it cannot reach the activity's viewModel field.
     * Every viewModel reference below resolves to a member outside this class.
     */
    class AppointmentsFragment : BaseAppointmentsFragment() {
        /**
         * Set in onCreateView and cleared in onDestroy. Every binding!! access throws if it runs
         * outside that window.
         */
        private var binding: AppointmentsScreenBinding? = null
        private lateinit var adapter: AppointmentsAdapter

        /**
         * Registered as a property initializer so registration happens while the fragment is
         * constructed, before it is started, as the Activity Result API requires.
         */
        private val permissionLauncher =  registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { permissions ->
            handlePermissionResults(permissions = permissions)
        }

        companion object {
            fun newInstance(): AppointmentsFragment {
                val fragment = AppointmentsFragment()

                return fragment
            }
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)

            setHasOptionsMenu(true)
            (activity as? PrinoTecActivity)?.also { prinoTecActivity ->
                if (!CalendarHelper.hasCalendarPermissions(prinoTecActivity)) {
                    // When no rationale is due, the full calendar permission set is requested.
                    // Otherwise the host shows a rationale with request code 106.
                    if (!shouldShowRequestPermissionRationale( Manifest.permission.WRITE_CALENDAR)) {
                        permissionLauncher.launch(CalendarHelper.getCalendarPermissions())
                    } else {
                        prinoTecActivity.showPermissionRationale(
                            prinoTecActivity, 106, Manifest.permission.WRITE_CALENDAR
                        )
                    }
                }
            }
        }

        override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            binding = AppointmentsScreenBinding.inflate(inflater, container, false)
            return binding!!.root

        }

        /**
         * Picks the empty-state text. If the user has no places in memory, up to what
         * findAllUserPlaces(50) returns is loaded from the local database and stored on
         * currentUser. For example, places null and the database returns two places gives the
         * appointments text, while zero places gives the providers text.
         */
        private fun updateBlankState() {
            // also runs even when places is null, which is why the null is folded into an empty
            // list below.
            PrinoTecActivity.currentUser?.places.also { places ->
                val safePlaces = places ?: arrayListOf()
                if (safePlaces.isEmpty()) {
                    val context = context
                    PrinoTecActivity.currentUser?.places =
                        if (context != null) PrinoTecDB.getInstance(context).findAllUserPlaces(50) else arrayListOf()
                    // If currentUser is null, the assignment above does nothing and this check is
                    // true, so the providers text is shown.
                    if (PrinoTecActivity.currentUser?.places.isNullOrEmpty()) {
                        binding!!.emptyState.bodyText.setText(R.string.body_providers_blank_state)
                    } else {
                        binding!!.emptyState.bodyText.setText(R.string.body_appointments_blank_state)
                    }
                } else {
                    binding!!.emptyState.bodyText.setText(R.string.body_appointments_blank_state)
                }
            }
        }

        /**
         * A null list counts as empty. Non-empty data goes to the adapter over the list
         * background. Empty data shows the white empty-state panel.
         */
        private fun showAppointments(list: List<Appointment>?) {
            val items: List<Appointment> = list ?: emptyList()
            if (items.isNotEmpty()) {
                binding!!.mainLayout.setBackgroundColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.recycler_view_background
                    )
                )
                binding!!.emptyState.container.visibility = View.GONE
                binding!!.recyclerView.visibility = View.VISIBLE
                adapter.setAppointments(items)
            } else {
                binding!!.mainLayout.setBackgroundColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.white
                    )
                )
                binding!!.emptyState.container.visibility = View.VISIBLE
                binding!!.recyclerView.visibility = View.GONE
                updateBlankState()
            }

            // Always stops the spinner. handleState's LOADING branch therefore re-enables it after
            // calling this.
            binding!!.swipeToRefresh.isRefreshing = false
        }

        private fun setupRefresh() {
            binding!!.swipeToRefresh.setOnRefreshListener {
                refreshAppointments()
            }
        }

        private fun refreshAppointments() {
            // The spinner is turned on before the host check, so it stays visible if the method
            // returns early.
            binding!!.swipeToRefresh.isRefreshing = true
            // Refreshing needs a PrinoTecActivity host. With any other host it returns before
            // reaching the view model.
            requireActivity().also { activity ->
                if (activity !is PrinoTecActivity) {
                    return
                }
            }
            viewModel.refreshAppointments(true)
        }

        private fun observeViewModel() {
            // Tied to viewLifecycleOwner so the observer is removed when the view is destroyed,
            // keeping binding!! accesses in handleState within the view's lifetime.
            viewModel.getAppointmentsLiveData().observe(viewLifecycleOwner) { dataResource ->
                handleState(dataResource)
            }
        }

        private fun handleState(dataResource: Resource<List<Appointment>>) {
            when (dataResource.status) {
                // LOADING still renders any data it carries, so earlier results stay visible while
                // new ones load.
                ResourceStatus.LOADING -> {
                    // When opened from a push for one appointment, the toolbar title becomes the
                    // single appointment title.
                    val openedFromPush = viewModel.getOpenedFromPushLiveData().value

                    if (openedFromPush == true) {
                        (activity as? AppCompatActivity)?.supportActionBar?.title =
                            getString(R.string.appointment)
                    }
                    showAppointments(dataResource.data)
                    // Must come after showAppointments, which switches the spinner off.
                    binding!!.swipeToRefresh.isRefreshing = true
                }
                ResourceStatus.SUCCESS -> {
                    binding!!.swipeToRefresh.isRefreshing = false
                    showAppointments(dataResource.data)
                }
                // On error the list is left as it was. A toast appears only for a non-null,
                // non-empty message.
                ResourceStatus.ERROR -> {
                    binding!!.swipeToRefresh.isRefreshing = false
                    val message = dataResource.message
                    if (message != null && message.isNotEmpty()) {
                        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }

        private fun setupRecyclerView() {
            binding!!.swipeToRefresh.setColorSchemeColors(ContextCompat.getColor(requireActivity(), R.color.main_cta))
            binding!!.recyclerView.setHasFixedSize(true)

            val linLayoutManager = LinearLayoutManager(activity)
            binding!!.recyclerView.layoutManager = linLayoutManager
            // The adapter must exist before observeViewModel delivers data, because
            // showAppointments uses the lateinit adapter.
            adapter = AppointmentsAdapter( this@AppointmentsFragment)
            binding!!.recyclerView.adapter = adapter
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            // resultCode and data are ignored. Any return with this request code scrolls to the
            // top and reloads.
            if (requestCode == ActivityRequestCode.REQUEST_APPOINTMENT.code) {
                binding!!.recyclerView.scrollToPosition(0)
                binding!!.swipeToRefresh.isRefreshing = true

                val hostActivity = activity
                if (hostActivity is PrinoTecActivity) {
                    viewModel.refreshAppointments(true)
                }
            }
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)

            // The order matters: the adapter and the refresh listener must be set up before the
            // observer can deliver a Resource.
            setupRecyclerView()
            setupRefresh()
            observeViewModel()
        }

        override fun onResume() {
            super.onResume()

            (activity as? PrinoTecActivity)?.apply {
                // The label is needed because inside apply, this is the activity. It makes the
                // call use the fragment's view model.
                this@AppointmentsFragment.viewModel.handleAppointmentIntent(this)
            }
        }

        override fun onDestroy() {
            super.onDestroy()
            binding = null
        }

        /**
         * An empty map means no result was delivered, so nothing happens.
         */
        private fun handlePermissionResults(permissions: Map<String, Boolean>) {
            if (permissions.isEmpty()) {
                return
            }

            var showAppointmentsAfterSavingToCalendar = false
            // return@forEach only moves to the next entry. The flag becomes true if any permission
            // was denied, for example {read=true, write=false}.
            permissions.entries.forEach {
                if(!it.value){
                    showAppointmentsAfterSavingToCalendar = true
                    return@forEach
                }
            }

            if (showAppointmentsAfterSavingToCalendar) {
                viewModel.refreshAppointments(true)
            }
        }

        /**
         * Handles only request codes 104 and 105 and judges by the first grant result alone. All
         * other codes fall through without action.
         */
        override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
        ) {
            if (requestCode == 104
                || requestCode == 105) {

                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Only code 105 syncs to the calendar, using the list last held by the
                    // LiveData. An empty or missing list saves nothing.
                    if (requestCode == 105) {
                        //Sync appointments to calendar
                        val list = viewModel.getAppointmentsLiveData().value?.data

                        if (list != null && list.isNotEmpty()) {
                            viewModel.saveAppointments(list)
                        }
                    }
                    return
                } else {
                    // A false value here after a denial means the system will not ask again, so
                    // the user is sent to the settings dialog instead of a rationale.
                    val showRationale =
                        shouldShowRequestPermissionRationale(permissions[0])

                    // The host is checked before the cast, so with any other host a denial shows
                    // nothing.
                    activity.takeIf { it is PrinoTecActivity }?.also { activity ->
                        val prinoTecActivity = activity as PrinoTecActivity
                        if (!showRationale) {
                            prinoTecActivity.showPermissionSettingsDialog(
                                prinoTecActivity,
                                permissions[0]
                            )
                        } else {
                            prinoTecActivity.showPermissionRationale(prinoTecActivity, requestCode, permissions[0])
                        }
                    }
                    return
                }
            }
        }
    }
}
