/*
 * Lists places, each with a push switch and an email switch derived from OptOut records, inside a
 * section the user can expand. setOptOuts and setPlaces each replace one list and redraw every
 * row, so a row's switches reflect the opt-outs present at its last bind. Switch changes and the
 * "Learn more" link go to the PlaceOptOutListener. The expanded state lives in the adapter rather
 * than the views, so it survives recycling and rebinding.
 */
package ui.adapters2

import analytics.CrashLogger
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.binding.PlacesCommItemBinding
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.models.db.OptOut
import com.galmezo.petpartner.data.models.db.place.Place
import com.galmezo.petpartner.utils.ClickableTextHelper

class PlaceOptOutAdapter(
    val listener: PlaceOptOutListener
) : RecyclerView.Adapter<PlaceOptOutAdapter.PlaceOptOutViewHolder>() {

    /**
     * Holds records for all places; each bind filters them down to the row's own place.
     */
    private var optOuts: List<OptOut> = emptyList()
    private var places: List<Place> = emptyList()
    /**
     * Referral codes of places whose section is open; only header taps change it.
     */
    private val expandedPlaces = mutableSetOf<Int>()

    fun setOptOuts(newOptOuts: List<OptOut>) {
        optOuts = newOptOuts
        notifyDataSetChanged()
    }

    fun setPlaces(newPlaces: List<Place>) {
        places = newPlaces
        notifyDataSetChanged()
    }

    inner class PlaceOptOutViewHolder(private val binding: PlacesCommItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(place: Place) {
            binding.placeName.text = place.name

            // Opt-outs are matched to the place by converting placeRefCode to Int and comparing it
            // with referralCode.
            val optOuts = optOuts.filter { it.placeRefCode.toInt() == place.referralCode }
            val channels = optOuts.map { it.communicationChannel }

            // A channel counts as on unless an opt-out exists for it: a single Email opt-out gives
            // push on and email off.
            val pushUpdatesOn = !channels.contains(OptOut.Channel.Push)
            val emailUpdatesOn = !channels.contains(OptOut.Channel.Email)

            // The listeners are removed before isChecked is set, so restoring the bound state does
            // not fire a listener as if the user had flipped the switch, including a listener left
            // from the previous place on a recycled row.
            binding.pushNotificationsSwitch.setOnCheckedChangeListener(null)
            binding.emailNotificationsSwitch.setOnCheckedChangeListener(null)

            binding.pushNotificationsSwitch.isChecked = pushUpdatesOn
            binding.emailNotificationsSwitch.isChecked = emailUpdatesOn

            binding.emailNotificationsSwitch.setOnCheckedChangeListener { _, isEnabled ->
                listener.onEmailChanged(places[absoluteAdapterPosition], isEnabled)
            }

            binding.pushNotificationsSwitch.setOnCheckedChangeListener { _, isEnabled ->
                listener.onPushChanged(places[absoluteAdapterPosition], isEnabled)
            }

            // The "Learn more" part becomes a link coloured blue600, and a tap reports the on/off
            // values computed at this bind.
            ClickableTextHelper.linkifyText(
                binding.learnMore,
                ContextCompat.getString(binding.root.context, R.string.want_to_view_or_adjust_additional_communication_preferences),
                "Learn more",
                R.color.blue600,
                false,
                { listener.onLearnMore(place, pushUpdatesOn, emailUpdatesOn) })

            // The expanded state is kept per place by referral code and shown by the chevron
            // rotation: 180 means expanded, and a tap flips both the rotation and the switches' visibility.
            val expanded = expandedPlaces.contains(place.referralCode)
            binding.switches.visibility = if (expanded) View.VISIBLE else View.GONE
            binding.chevron.rotation = if (expanded) 180f else 0f
            binding.header.setOnClickListener {
                // The chevron's current rotation decides which way a tap goes, and the set is
                // updated to match so later binds restore the same state.
                val rotation = binding.chevron.rotation
                CrashLogger.instance.log("rotation", rotation.toString())
                when (rotation == 180f) {
                    true -> {
                        binding.switches.visibility = View.GONE
                        binding.chevron.rotation = 0f
                        expandedPlaces.remove(place.referralCode)
                    }

                    false -> {
                        binding.switches.visibility = View.VISIBLE
                        binding.chevron.rotation = 180f
                        expandedPlaces.add(place.referralCode)
                    }
                }
            }
        }
    }

    /**
     * The position comes from RecyclerView and must be within places.
     */
    fun bindPlace(viewHolder: PlaceOptOutViewHolder, position: Int) {
        val place = places[position]
        viewHolder.bind(place)
    }

    override fun onBindViewHolder(holder: PlaceOptOutViewHolder, position: Int) {
        bindPlace(holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlaceOptOutViewHolder {
        return PlaceOptOutViewHolder(
            PlacesCommItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        )
    }

    override fun getItemCount(): Int {
        return places.size
    }

    interface PlaceOptOutListener {
        fun onPushChanged(place: Place, isEnabled: Boolean)
        fun onEmailChanged(place: Place, isEnabled: Boolean)
        fun onLearnMore(place: Place, pushUpdatesOn: Boolean, emailUpdatesOn: Boolean)
    }
}
