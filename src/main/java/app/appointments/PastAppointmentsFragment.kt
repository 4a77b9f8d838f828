/*
 * Shows past appointments from the shared view model in a list, with an empty state whose label
 * opens the appointment history. onCreateView inflates the binding, onViewCreated registers the
 * observer and then builds the list, and onDestroyView drops the binding. Each observed list goes
 * to the adapter and decides whether the empty state shows.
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
import app.binding.PastAppointmentsBinding
import app.navigation.SettingsNavigator
import ui.adapters2.AppointmentsAdapter
import logging.Logger

class PastAppointmentsFragment : AppointmentsFragment() {
    private var _binding: PastAppointmentsBinding? = null
    private val binding get() = _binding!!
    private lateinit var adapter: AppointmentsAdapter

    companion object {
        fun newInstance() = PastAppointmentsFragment()
    }

    private fun observeAppointments() {
        // The first list arrives only once the view lifecycle is started, after setupRecyclerView
        // in onViewCreated, so the lateinit adapter is set before showAppointments uses it.
        viewModel.pastAppointments().observe(viewLifecycleOwner, Observer { appointments ->
            Logger.log("PastAppointmentsFragment Resource ${appointments.size}")
            showAppointments(appointments)
        })
    }

    private fun setupRecyclerView() {
        binding.toDoRecyclerView.run {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(activity)
            this@PastAppointmentsFragment.adapter = AppointmentsAdapter(this@PastAppointmentsFragment)
            adapter = this@PastAppointmentsFragment.adapter
        }

        // Tapping the empty-state label logs an analytics tap for the past-appointments tab, then
        // opens the appointment history from the hosting activity.
        binding.emptyStateLabel.setOnClickListener {
            FirebaseAnalyticsHelper.logTrackedEvent(AnalyticsAction.TAP, "emptyState", AnalyticsScreen.PAST_APPOINTMENTS_TAB)
            SettingsNavigator.openAppointmentHistory(activity)
        }
    }

    private fun showAppointments(appointments: List<Appointment>) {
        adapter.setAppointments(appointments)
        // An empty list, for example zero past appointments, shows the empty state above the
        // now-empty adapter; any other size hides it.
        if (appointments.isEmpty()) {
            binding.emptyState.visibility = View.VISIBLE
        } else {
            binding.emptyState.visibility = View.GONE
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = PastAppointmentsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeAppointments()
        setupRecyclerView()
    }
}
