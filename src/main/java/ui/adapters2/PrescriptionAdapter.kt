/*
 * Shows prescriptions as cards with optional instructions, provider name and expiry date, plus a
 * refill or booking button. The adapter keeps the list passed in, and updatePrescriptions replaces
 * that list's contents in place before redrawing every row. A card's button is hidden and its
 * listeners cleared when refill requests are disallowed or the pet is inactive or missing.
 * Otherwise the place's CTA preference, applied through PlaceAppointmentHelper, sets the button's
 * state. The button's resulting text decides whether taps report "request" or "book" to the
 * listener.
 */
package ui.adapters2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.RxCardBinding
import app.prinotec.helpers.PlaceAppointmentHelper
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.models.db.Prescription
import com.galmezo.petpartner.data.models.db.place.CTASourceType
import com.galmezo.petpartner.viewmodel.ReminderViewModel

class PrescriptionAdapter(
    private val prescriptions: ArrayList<Prescription>,
    private val listener: PrescriptionActionListener
) : RecyclerView.Adapter<PrescriptionAdapter.PrescriptionViewHolder>() {

    interface PrescriptionActionListener {
        fun onPrescriptionActionSelected(prescription: Prescription, actionType: String)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PrescriptionViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.activity_prescriptions_item, parent, false)
        return PrescriptionViewHolder(view)
    }

    override fun onBindViewHolder(holder: PrescriptionViewHolder, position: Int) {
        holder.bind(prescriptions[position], listener)
    }

    override fun getItemCount(): Int = prescriptions.size

    /**
     * Clears and refills the same ArrayList the constructor received, so the caller holding that
     * list sees the change too. notifyDataSetChanged then rebinds every row, with no per-item
     * animations.
     */
    fun updatePrescriptions(updatedPrescriptions: ArrayList<Prescription>) {
        prescriptions.clear()
        prescriptions.addAll(updatedPrescriptions)
        notifyDataSetChanged()
    }

    class PrescriptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Bound once per holder against the inflated activity_prescriptions_item view and reused
         * on every bind.
         */
        private val binding = RxCardBinding.bind(itemView)

        fun bind(prescription: Prescription, listener: PrescriptionActionListener) {
            binding.rxName.text = prescription.description

            binding.rxInstructions.apply {
                // Each field sets its visibility in both branches because holders are recycled. A
                // field left GONE by an earlier prescription would otherwise stay hidden.
                if (prescription.instructions.isNullOrEmpty()) {
                    visibility = View.GONE
                } else {
                    text = prescription.instructions
                    visibility = View.VISIBLE
                }
            }

            binding.rxPlaceName.apply {
                if (prescription.providerName.isNullOrEmpty()) {
                    visibility = View.GONE
                } else {
                    visibility = View.VISIBLE
                    text = prescription.providerName
                }
            }

            if (prescription.expirationDate != null) {
                val formattedDate = ReminderViewModel.formatDate(prescription.expirationDate)
                binding.rxExpirationDate.text = "Expires: $formattedDate"
                binding.rxExpirationDate.visibility = View.VISIBLE
            } else {
                binding.rxExpirationDate.visibility = View.GONE
            }

            // A prescription with no animal counts as disabled, the same as one whose pet is
            // inactive.
            val disabledPET = prescription.animal?.isInactive() ?: true

            if (prescription.doNotAllowRefillRequests || disabledPET) {
                binding.rxCta.visibility = View.GONE
            } else {
                binding.rxCta.visibility = View.VISIBLE
            }

            if (!disabledPET) {
                // The label stays null when there is no place or the helper gives none.
                // bindCtaState is then skipped, and the button keeps whatever text it already had.
                val label = prescription.place?.let { PlaceAppointmentHelper.getCtaPreferenceLabel(CTASourceType.PRESCRIPTIONS, it) }
                label?.let {
                    PlaceAppointmentHelper.bindCtaState(it, binding.rxCta, binding.rxCard)
                }
                // Decided once at bind time from the button's text after bindCtaState. Text
                // containing "Request" in any case gives "request"; anything else, including null
                // text, gives "book".
                val actionType = if (binding.rxCta.text?.contains("Request", ignoreCase = true) == true) "request" else "book"
                binding.rxCta.setOnClickListener {
                    listener.onPrescriptionActionSelected(prescription, actionType)
                }
                // A tap anywhere on the card reports the same action as the button.
                binding.root.setOnClickListener {
                    listener.onPrescriptionActionSelected(prescription, actionType)
                }
            }
            // Runs after the block above, so when refills are disallowed for an active pet the
            // listeners just set are removed again. The same step also clears listeners a recycled
            // holder kept from an earlier prescription.
            if (prescription.doNotAllowRefillRequests || disabledPET) {
                binding.rxCta.setOnClickListener(null)
                binding.root.setOnClickListener(null)
            }
        }
    }
}
