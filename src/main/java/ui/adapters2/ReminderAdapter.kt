/*
 * Shows pet reminders as cards with a description, place, expiry line, an action button and a look
 * that depends on the reminder's state. Like the prescription list, updateReminders mutates the
 * list the adapter was given and then redraws all rows. bind sets a primary action on the card and
 * a secondary action on the action text, and only when the pet is active. The action text's state
 * comes from the place's appointment preference. Reminder.state then sets the stroke color, status
 * icon, card background and medical icon. Every branch sets all four, so a recycled card never
 * keeps another state's look.
 */
package ui.adapters2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.binding.ReminderItemBinding
import app.prinotec.helpers.PlaceAppointmentHelper
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.models.db.Reminder
import com.galmezo.petpartner.data.models.db.place.CTASourceType
import com.galmezo.petpartner.viewmodel.ReminderViewModel

class ReminderAdapter(
    private val reminders: ArrayList<Reminder>,
    private val listener: ReminderActionListener
) : RecyclerView.Adapter<ReminderAdapter.ReminderViewHolder>() {

    interface ReminderActionListener {
        fun onReminderPrimaryAction(reminder: Reminder)
        fun onReminderSecondaryAction(reminder: Reminder)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReminderViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.activity_medical_records_item, parent, false)
        return ReminderViewHolder(view)
    }

    override fun onBindViewHolder(holder: ReminderViewHolder, position: Int) {
        val reminder = reminders[position]
        holder.bind(reminder, listener)
    }

    /**
     * Replaces the shared list's contents and rebinds every row, with no per-item change events.
     */
    fun updateReminders(updatedReminders: List<Reminder>) {
        reminders.clear()
        reminders.addAll(updatedReminders)
        notifyDataSetChanged()
    }

    class ReminderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val binding = ReminderItemBinding.bind(view)

        fun bind(data: Reminder, listener: ReminderActionListener) {
            binding.description.text = data.description

            // A missing place or a null or empty name shows the fixed "No place found" text
            // instead.
            binding.placeName.text = if (data.place?.name.isNullOrEmpty()) {
                "No place found"
            } else {
                data.place?.name
            }

            // The reminder's event time is the date shown after the "Expires:" prefix.
            val expiresDate = ReminderViewModel.formatDate(data.eventDateTime)
            binding.expires.text = "Expires: $expiresDate"

            // A reminder with no animal is treated like one for an inactive pet.
            val disabledPET = data.animal?.isInactive() ?: true

            // Disabled cards hide the action text and drop the card's listener. Enabled cards send
            // card taps to the primary action.
            if (disabledPET) {
                binding.actionText.visibility = View.GONE
                binding.actionCard.setOnClickListener(null)
            } else {
                binding.actionText.visibility = View.VISIBLE
                binding.actionCard.setOnClickListener {
                    listener.onReminderPrimaryAction(data)
                }
            }

            // Only an active pet with a place gets the CTA state and the secondary listener.
            // Without a place, this call sets no listener on the action text.
            if (!disabledPET) {
                data.place?.let { place ->
                    val label = PlaceAppointmentHelper.getCtaPreferenceLabel(CTASourceType.APPOINTMENTS, place)
                    label?.let {
                        PlaceAppointmentHelper.bindCtaState(it, binding.actionText, binding.actionCard)
                    }

                    // The action text has its own listener, separate from the card's, so taps on
                    // it go to the secondary action rather than the primary one.
                    binding.actionText.setOnClickListener {
                        listener.onReminderSecondaryAction(data)
                    }
                }
            }

            when (data.state) {
                // Expired uses a transparent stroke and a white background. The red alert image is
                // set but the status icon is hidden.
                Reminder.State.EXPIRED -> {
                    binding.actionCard.setStrokeColor(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.transparent_color
                        )
                    )
                    binding.statusIcon.setImageResource(R.drawable.ic_red_alert)
                    binding.statusIcon.visibility = View.GONE
                    binding.cardContainer.setBackgroundColor(
                        ContextCompat.getColor(
                            itemView.context, R.color.white
                        )
                    )
                    binding.iconView.setImageResource(R.drawable.ic_med_icon)
                }

                // Upcoming shows the yellow alert on a white card with the standard medical icon.
                Reminder.State.UPCOMING -> {
                    binding.actionCard.setStrokeColor(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.transparent_color
                        )
                    )
                    binding.statusIcon.setImageResource(R.drawable.ic_yellow_alert)
                    binding.statusIcon.visibility = View.VISIBLE
                    binding.statusIcon.visibility = View.VISIBLE
                    binding.cardContainer.setBackgroundColor(
                        ContextCompat.getColor(
                            itemView.context, R.color.white
                        )
                    )
                    binding.iconView.setImageResource(R.drawable.ic_med_icon)
                }

                // Overdue is the only state with a red stroke, a red-tinted background and the red
                // medical icon. The status icon ends up visible with the red alert.
                Reminder.State.OVERDUE -> {
                    binding.actionCard.setStrokeColor(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.reminder_red
                        )
                    )
                    binding.statusIcon.visibility = View.GONE
                    binding.statusIcon.visibility = View.VISIBLE
                    binding.cardContainer.setBackgroundColor(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.reminder_red_card_bg
                        )
                    )
                    binding.statusIcon.setImageResource(R.drawable.ic_red_alert)
                    binding.iconView.setImageResource(R.drawable.ic_med_red_record)
                }

                else -> {
                    // Any state not listed above gets the green check, shown on a white card with
                    // a transparent stroke.
                    binding.actionCard.setStrokeColor(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.transparent_color
                        )
                    )
                    binding.statusIcon.setImageResource(R.drawable.ic_green_check)
                    binding.statusIcon.visibility = View.VISIBLE
                    binding.statusIcon.visibility = View.VISIBLE
                    binding.cardContainer.setBackgroundColor(
                        ContextCompat.getColor(
                            itemView.context, R.color.white
                        )
                    )
                    binding.iconView.setImageResource(R.drawable.ic_med_icon)
                }
            }
        }
    }

    override fun getItemCount(): Int = reminders.size
}
