/*
 * Collects an appointment request into the activity-scoped AppointmentRequestViewModel and submits
 * it. Each input pushes its value to the view model as it changes, and observers push view model
 * state back: the chosen place's name, the pet list, the service summary and the submit status.
 * The service summary decides between a pick-up day and a time range. Picking the start day stores
 * it in the view model and fills the time range from the place's appointment hours. A successful
 * submit opens AppointmentOptionsDialog and a failed one an alert; both reset the status first.
 */
package com.galmezo.petpartner.view.fragments.appointment

import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper
import android.app.DatePickerDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import app.binding.RequestAppointmentBinding
import app.dialog.AppointmentOptionsDialog
import base.BaseFragment
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.local.SharedPreferencesUtil
import com.galmezo.petpartner.data.models.db.Animal
import com.galmezo.petpartner.utils.Resource
import com.galmezo.petpartner.utils.ResourceStatus
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import com.galmezo.petpartner.data.models.db.Appointment
import com.galmezo.petpartner.viewmodel.AppointmentRequestViewModel
import ui.adapters.PetSelectorAdapter
import ui.adapters.SelectableAdapter
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * The appointment request form: pet, services, day (or drop-off and pick-up days), notes and
 * callback phone. The day and times are shown in the formats requestAppointment parses.
 */
class AppointmentRequestFragment : BaseFragment() {
    /** Scoped to the activity, so the services picked in the selector are seen here. */
    private val viewModel: AppointmentRequestViewModel by activityViewModels {
        AppointmentRequestViewModel.AppointmentViewModelFactory(requireActivity().application)
    }

    /**
     * Set in onCreateView and cleared in onDestroyView; requireBinding throws
     * IllegalStateException if it is called outside that window.
     */
    private var binding: RequestAppointmentBinding? = null
    private fun requireBinding(): RequestAppointmentBinding = checkNotNull(binding)

    private lateinit var petsAdapter: PetSelectorAdapter
    /**
     * Both formats use Locale.US, so day and month names do not follow the device language;
     * timeFormat gives text such as 9:30 AM.
     */
    private val dayFormat = SimpleDateFormat("EEE, MMMM d, yyyy", Locale.US)
    private val timeFormat = SimpleDateFormat("h:mm a", Locale.US)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        binding = RequestAppointmentBinding.inflate(inflater, container, false)
        return requireBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onResume() {
        super.onResume()
        FirebaseAnalyticsHelper.logScreenView(AnalyticsScreen.REQUEST_APPOINTMENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.setTitle(R.string.request_an_appointment)
        val b = requireBinding()
        petsAdapter = PetSelectorAdapter(null, AnalyticsScreen.REQUEST_APPOINTMENT)
        petsAdapter.setAddPetVisible(false)
        petsAdapter.setSelectionListener(object : SelectableAdapter.SelectionListener {
            // Any selection change reads the adapter's current animal, and a change that leaves
            // none selected is ignored.
            override fun onSelectionChanged(position: Int, selectedCount: Int, totalCount: Int) {
                petsAdapter.selectedAnimal?.let { onPetSelected(it) }
            }
        })
        b.petSelector.adapter = petsAdapter

        b.selectedServicesContainer.setOnClickListener {
            findNavController().navigate(R.id.action_appointmentRequestFragment_to_appointmentServicesSelectorFragment)
        }
        // Both day fields share one picker, but only the start day sets the time range.
        b.startDateContainer.setOnClickListener { showDatePicker(b.startDateText) }
        b.endDateContainer.setOnClickListener { showDatePicker(b.endDateText) }
        // Each edit goes to the view model at once, so the values are held outside this view.
        b.notesEditText.doAfterTextChanged { viewModel.setNotes(it.toString()) }
        b.doctorPreferenceEditText.doAfterTextChanged { viewModel.setDoctorPreference(it.toString()) }
        b.rxQuantityEditText.doAfterTextChanged { viewModel.setRxQuantity(it.toString()) }
        b.phoneNumberEditText.doAfterTextChanged { viewModel.setCallBackPhoneNumber(it.toString()) }
        // Prefilled only when the view model holds no number yet, so a number edited before
        // leaving for the services selector is kept. The listener above is already attached, so
        // the prefilled number is stored in the view model too.
        if (viewModel.getCallBackPhoneNumberLive().value == null) {
            b.phoneNumberEditText.setText(PrinoTecActivity.getCurrentUser()?.mobilePhoneNumber)
        }
        b.ctaButton.setOnClickListener {
            viewModel.requestAppointment(
                b.startDateText.text.toString(), b.endDateText.text.toString(),
                b.timeRangeMinText.text.toString(), b.timeRangeMaxText.text.toString()
            )
        }

        viewModel.selectedPlace.observe(viewLifecycleOwner) { b.placeNameText.text = it?.data?.name }
        viewModel.animals.observe(viewLifecycleOwner) { onPetsLoaded(it?.data) }
        viewModel.getProviderServicesLive().observe(viewLifecycleOwner) {
            b.selectedServicesText.text = viewModel.getProviderServicesSummary()
            // Boarding-like services ask for a pick-up day instead of a time range
            val duration = viewModel.requiresDuration()
            // Exactly one of the end-day field and the time range is visible at a time.
            b.endDateContainer.visibility = if (duration) View.VISIBLE else View.GONE
            b.timeRangeContainer.visibility = if (duration) View.GONE else View.VISIBLE
            b.rxQuantityContainer.visibility =
                if (viewModel.isPrescriptionRefillRequest()) View.VISIBLE else View.GONE
        }
        viewModel.getStatusLive().observe(viewLifecycleOwner) { onStatus(it) }
        // A redeemed reward's description fills the notes
        viewModel.getRewardsDescriptionLive().observe(viewLifecycleOwner) { if (!it.isNullOrEmpty()) b.notesEditText.setText(it) }
        // and so does a health reminder's (reminders, medical records, a loyalty special's Book)
        viewModel.getReminderDescriptionLive().observe(viewLifecycleOwner) { if (!it.isNullOrEmpty()) b.notesEditText.setText(it) }
    }

    private fun onPetsLoaded(pets: List<Animal>?) {
        petsAdapter.setPets(pets?.toMutableList())
        // A selection already in the view model wins. Otherwise a lone pet is chosen, since
        // singleOrNull gives null for zero pets and for two or more; with three pets and no
        // earlier choice, nothing is selected.
        val selected = viewModel.selectedAnimal.value?.data ?: pets?.singleOrNull()
        // Selection needs the rows bound first, so it waits for the list to be laid out
        requireBinding().petSelector.post { petsAdapter.selectAnimal(selected) }
    }

    private fun onPetSelected(pet: Animal) {
        viewModel.selectAnimal(pet)
        viewModel.addSelectedPet(pet)
    }

    private fun showDatePicker(field: TextView) {
        val calendar = Calendar.getInstance()
        // Opens on the previously picked day, or on today when none is picked.
        viewModel.getPickedDateLive().value?.let { calendar.time = it }
        val dialog = DatePickerDialog(requireContext(), { _, year, month, day ->
            val picked = Calendar.getInstance().apply { set(year, month, day, 0, 0, 0) }.time
            field.text = dayFormat.format(picked)
            // Identity check: only the start-day field triggers onDayPicked, and the end-day field
            // just shows its text.
            if (field === requireBinding().startDateText) onDayPicked(picked)
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
        // Days before today cannot be chosen.
        dialog.datePicker.minDate = System.currentTimeMillis()
        dialog.show()
    }

    /** The clinic's appointment hours on that day become the requested time range. */
    private fun onDayPicked(day: Date) {
        viewModel.setPickedDate(day)
        viewModel.setSelectedDate(day)
        viewModel.selectPickedDate(day)
        // Without a loaded place, the time range text stays as it was.
        val place = viewModel.selectedPlace.value?.data ?: return
        val open = place.openingTimeOnDateWithApptHours(day)
        val close = place.closingTimeOnDateWithApptHours(day)
        // A day with no appointment hours yields null, which clears the field.
        requireBinding().timeRangeMinText.text = open?.let { timeFormat.format(it) }
        requireBinding().timeRangeMaxText.text = close?.let { timeFormat.format(it) }
    }

    private fun onStatus(resource: Resource<Appointment>?) {
        val b = requireBinding()
        // The button stays disabled while the request is loading, which blocks repeated submits.
        b.ctaButton.isEnabled = resource?.status != ResourceStatus.LOADING
        when (resource?.status) {
            ResourceStatus.SUCCESS -> {
                // Resetting the status keeps LiveData from handing the same success to a new
                // observer when the view is recreated, which would open the dialog again.
                viewModel.setStatus(null)
                // CareCredit is offered only when both the place and the app-wide flag allow it,
                // and the shown start-day text fills the confirmation message.
                val place = viewModel.selectedPlace.value?.data
                // The activity is the dialog's listener and finishes when it is closed
                AppointmentOptionsDialog.newInstance(
                    viewModel.getProviderServicesSummary(),
                    false,
                    place?.hasCareCreditEnabled() == true && PrinoTecActivity.getCareCreditEnabled(),
                    getString(R.string.appt_card_we_will_notify_you_once_your_provider_responds, b.startDateText.text),
                    SharedPreferencesUtil.isCareCreditModalDisabled(context),
                    false
                ).show(requireActivity().supportFragmentManager, "AppointmentOptionsDialog")
            }
            ResourceStatus.ERROR -> {
                viewModel.setStatus(null)
                // The title and message come straight from the failed resource.
                AlertDialog.Builder(requireContext())
                    .setTitle(resource.title)
                    .setMessage(resource.message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show()
            }
            else -> Unit
        }
    }
}
