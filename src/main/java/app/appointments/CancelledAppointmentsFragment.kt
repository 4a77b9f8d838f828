/*
 * Shows the cancelled appointments from the shared view model in a vertical list, with an empty
 * state when there are none. The binding exists only between onCreateView and onDestroyView.
 * onViewCreated registers the observer and then builds the list, and each observed list is handed
 * to the adapter.
 */
package app.appointments

import com.galmezo.petpartner.data.models.db.Appointment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.AppointmentsPendingBinding
import ui.adapters2.AppointmentsAdapter

class CancelledAppointmentsFragment : AppointmentsFragment() {
    private var _binding: AppointmentsPendingBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, so it is only used while the view
     * exists.
     */
    private val binding get() = _binding!!

    private lateinit var adapter: AppointmentsAdapter

    companion object {
        fun newInstance() = CancelledAppointmentsFragment()
    }

    private fun observeAppointments() {
        // Tied to viewLifecycleOwner, so the observer is removed with the view. LiveData delivers
        // only once that owner is started, which comes after setupRecyclerView has set the
        // adapter.
        viewModel.cancelledAppointments().observe(viewLifecycleOwner, Observer { appointments ->
            showAppointments(appointments)
        })
    }

    private fun setupRecyclerView() {
        binding.upcomingToDoRecyclerView.run {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(activity)
            // Inside run, a bare adapter means the RecyclerView's property, so the qualified name
            // is needed to fill the fragment's lateinit field.
            this@CancelledAppointmentsFragment.adapter = AppointmentsAdapter(this@CancelledAppointmentsFragment)
            adapter = this@CancelledAppointmentsFragment.adapter
        }
        binding.ctaButton.visibility = View.GONE
    }

    private fun showAppointments(appointments: List<Appointment>) {
        adapter.setAppointments(appointments)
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
        _binding = AppointmentsPendingBinding.inflate(inflater, container, false)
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
