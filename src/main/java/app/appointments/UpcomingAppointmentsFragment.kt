/*
 * Shows upcoming appointments from the shared view model, switching between the list and an empty
 * state, and shows or hides a dismissible banner according to SharedPreferencesUtil. The fragment
 * is injected in onCreate, inflates its binding in onCreateView and releases it in onDestroyView.
 * onViewCreated registers the observer and then wires the list, the empty-state tap and the
 * banner's close button. Each observed list updates the adapter, both visibilities and the banner.
 */
package app.appointments

import com.galmezo.petpartner.data.models.db.Appointment
import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.AppointmentsUpcomingBinding
import app.navigation.PrinoTecNavigator
import app.navigation.FragmentInjector
import com.galmezo.petpartner.data.local.SharedPreferencesUtil
import ui.adapters2.AppointmentsAdapter
import logging.Logger

class UpcomingAppointmentsFragment : AppointmentsFragment() {

    private var _binding: AppointmentsUpcomingBinding? = null
    /**
     * Non-null only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!

    companion object {
        fun newInstance() = UpcomingAppointmentsFragment()
    }

    private lateinit var adapter: AppointmentsAdapter

    private fun observeAppointments() {
        // Bound to viewLifecycleOwner, so delivery starts after setupViews has set the lateinit
        // adapter and stops when the view is destroyed.
        viewModel.getUpcomingAppointmentsLiveData().observe(viewLifecycleOwner, Observer { appointments ->
            showAppointments(appointments)
            Logger.log("UpcomingAppointmentsFragment Resource ${appointments.size}")
        })
    }

    private fun setupViews() {
        binding.upcomingToDoRecyclerView.run {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(activity)
            this@UpcomingAppointmentsFragment.adapter = AppointmentsAdapter(this@UpcomingAppointmentsFragment)
            adapter = this@UpcomingAppointmentsFragment.adapter
        }

        binding.emptyState.setOnClickListener {
            FirebaseAnalyticsHelper.logTrackedEvent(AnalyticsAction.TAP, "emptyState", AnalyticsScreen.UPCOMING_APPOINTMENTS_TAB)
            PrinoTecNavigator.openProvidersTab(activity)
        }
        // Closing hides the banner at once, clears the timestamp SharedPreferencesUtil keeps for
        // it, then logs the tap.
        binding.closeVetstoriaBanner.setOnClickListener {
            binding.vetstoriaBanner.visibility = View.GONE
            SharedPreferencesUtil.clear24HrSyncBannerTimestamp(it.context)
            FirebaseAnalyticsHelper.logTrackedEvent(AnalyticsAction.TAP, "close24HrSyncBanner", AnalyticsScreen.APPOINTMENTS_TAB)
        }
    }

    private fun showAppointments(appointments: List<Appointment>) {
        adapter.setAppointments(appointments)
        if (appointments.isEmpty()) {
            binding.emptyState.visibility = View.VISIBLE
            // Unlike the other tabs, the list itself is hidden here too, so an empty result leaves
            // only the empty state, whose tap opens the providers tab.
            binding.upcomingToDoRecyclerView.visibility = View.GONE
        } else {
            binding.emptyState.visibility = View.GONE
            binding.upcomingToDoRecyclerView.visibility = View.VISIBLE
        }
        // If the fragment is no longer attached, the banner is left as it was, although the list
        // and empty state have already been updated.
        val context = context ?: return
        if (SharedPreferencesUtil.shouldShow24HrSyncBanner(context)) {
            binding.vetstoriaBanner.visibility = View.VISIBLE
        } else {
            binding.vetstoriaBanner.visibility = View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FragmentInjector.inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = AppointmentsUpcomingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeAppointments()
        setupViews()
    }
}
