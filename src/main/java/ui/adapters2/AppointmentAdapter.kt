/*
 * Shows a list of appointments with the newest confirmed date first, and turns taps on a row or
 * its rebook button into listener calls. setItems sorts each new list with
 * AppointmentDateComparator and redraws every row. onBindViewHolder hands each Appointment to the
 * view holder, which fills the text fields, wires the click handlers and decides whether the
 * rebook button shows. A rebook tap logs an analytics event first and then calls the listener.
 */
package ui.adapters2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.binding.ApptHistoryListItemBinding
import app.prinotec.helpers.PlaceAppointmentHelper

import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper

import com.galmezo.petpartner.data.models.db.Appointment
import com.galmezo.petpartner.data.models.db.place.CTASourceType
import com.galmezo.petpartner.utils.DateFormatter
import com.galmezo.petpartner.utils.SmartLinks

import java.text.SimpleDateFormat
import java.util.Locale

class AppointmentAdapter(val listener: AppointmentActionListener) :
    RecyclerView.Adapter<AppointmentAdapter.AppointmentViewHolder>() {

    /**
     * Kept sorted and replaced only by setItems; positions from onBindViewHolder index straight
     * into it.
     */
    private var appointments: List<Appointment> = emptyList()
    private val formatter = DateFormatter()

    override fun onBindViewHolder(viewHolder: AppointmentViewHolder, position: Int) {
        viewHolder.bind(appointments[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppointmentViewHolder {
        return AppointmentViewHolder(
            ApptHistoryListItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    /**
     * Sorting happens once here rather than at bind time, so positions stay stable between binds.
     * notifyDataSetChanged rebinds every row because no diff against the old list is computed.
     */
    fun setItems(newItems: List<Appointment>) {
        appointments = newItems.sortedWith(AppointmentDateComparator())
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = appointments.size

    inner class AppointmentViewHolder(private val binding: ApptHistoryListItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Holders are recycled, so both click listeners are set again on each bind to capture the
         * current appointment. Every text field is written on every path, and is blanked when data
         * is missing, so a previous row's text never shows through.
         */
        fun bind(appointment: Appointment) {
            // Connect action handlers for UI interaction
            binding.root.setOnClickListener {
                listener.onAppointmentSelected(appointment)
            }

            binding.rebookAppointmentButton.setOnClickListener {
                val text = binding.rebookAppointmentButton.text
                // Case-insensitive prefix check on the button's shown label: "Request again" or
                // "REQUEST" give "request", while "Book again" or a null label give "book".
                val ctaPrefVal = if (text != null && text.startsWith("Request", ignoreCase = true)) {
                    "request"
                } else {
                    "book"
                }

                val smartLink = SmartLinks.getProviderName(appointment.providerServices)

                FirebaseAnalyticsHelper.logTrackedEventWithParams(
                    AnalyticsAction.TAP,
                    "rebookAppt",
                    AnalyticsScreen.APPOINTMENT_HISTORY,
                    mapOf("ctaPref" to ctaPrefVal, "type" to smartLink)
                )
                listener.onRebookAppointment(appointment)
            }

            // Appointment type
            if (!appointment.appointmentType.isNullOrEmpty()) {
                binding.appointmentNameTextView.text = appointment.appointmentType
            } else {
                binding.appointmentNameTextView.text = ""
            }

            // Pet Name
            val petName = appointment.animal?.fullName()
            if (!petName.isNullOrEmpty()) {
                binding.petNameTextView.text = petName
            } else {
                binding.petNameTextView.text = ""
            }

            // Place name
            val clinicName = appointment.place?.name
            if (appointment.place != null && !clinicName.isNullOrEmpty()) {
                binding.clinicNameTextView.text = clinicName
            } else {
                binding.clinicNameTextView.text = ""
            }

            // Date and hour appear only when there is both a confirmed date and a place. The text
            // itself comes from confirmedDateTimeOffset, not from getConfirmedDate.
            if (appointment.getConfirmedDate() != null && appointment.place != null) {
                val dateSdf = SimpleDateFormat(
                    "M/d/yy",
                    Locale.US
                )
                val hourSdf = SimpleDateFormat("h:mm a", Locale.US)

                val date = DateFormatter.reformatTimestamp(
                    appointment.confirmedDateTimeOffset,
                    dateSdf
                )
                var hour = DateFormatter.reformatTimestamp(
                    appointment.confirmedDateTimeOffset,
                    hourSdf
                )
                // Drops whole-hour minutes: "3:00 PM" becomes "3 PM", while "3:30 PM" stays as is.
                hour = hour?.replace(":00", "")
                binding.appointmentDateTextView.text = date
                binding.appointmentHourTextView.text = hour
            } else {
                binding.appointmentDateTextView.text = ""
                binding.appointmentHourTextView.text = ""
            }

            // Reset before the place check so that a button hidden for a previous row comes back
            // when this appointment has no place.
            binding.rebookAppointmentButton.visibility = View.VISIBLE
            appointment.place?.let {
                val entry = PlaceAppointmentHelper.getCtaPreferenceLabel(
                    CTASourceType.APPOINTMENTS,
                    appointment.place
                )

                // The button defaults to visible. A CTA entry whose hidden flag (first) is true hides it,
                // and a null entry leaves it shown.
                binding.rebookAppointmentButton.visibility = View.VISIBLE

                entry?.let {
                    if (it.first) {
                        binding.rebookAppointmentButton.visibility = View.GONE
                    } else {
                        binding.rebookAppointmentButton.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    interface AppointmentActionListener {
        fun onAppointmentSelected(appointment: Appointment)
        fun onRebookAppointment(appointment: Appointment)
    }

    /**
     * The arguments are swapped into compareValues to sort newest first. compareValues ranks null
     * below any date, so appointments with no confirmed date land at the end. Equal dates give 0
     * and keep their input order, because sortedWith is stable.
     */
    class AppointmentDateComparator : Comparator<Appointment> {
        override fun compare(p0: Appointment, p1: Appointment): Int {
            return compareValues(p1.getConfirmedDate(), p0.getConfirmedDate())
        }
    }
}
