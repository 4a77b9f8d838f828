/*
 * Lists Place rows, each showing a name, a single address line with an optional distance, and an
 * open-hours label. setPlaces swaps the list and redraws it. setLocation only stores the location,
 * and bindPlace reads it the next time a row is bound. A row click reaches
 * PlaceClickListener.onPlaceSelected with that row's Place.
 */
package ui.adapters

import android.content.Context
import android.location.Location
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.binding.PlaceListItemBinding
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.models.db.place.Place
import com.galmezo.petpartner.utils.TextFormatter
import java.util.Locale

class PlaceAdapter(
    private var places: List<Place>,
    private val listener: PlaceClickListener?
) : RecyclerView.Adapter<PlaceAdapter.PlaceViewHolder?>() {
    private var location: Location? = null

    /**
     * This does not notify the adapter, so shown distances change only when rows are bound again.
     */
    fun setLocation(location: Location?) {
        this.location = location
    }

    fun setPlaces(places: List<Place>) {
        this.places = places
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: PlaceViewHolder, position: Int) {
        val place: Place = places.get(position)

        holder.bindPlace(place, location)

        // itemView is the binding root, so this listener replaces the one bindPlace has just set.
        // Both forward the same place to the listener.
        holder.itemView.setOnClickListener { v: View? -> handlePlaceClick(place, v) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlaceViewHolder {
        val binding = PlaceListItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false)
        return PlaceViewHolder(binding, listener)
    }

    private fun handlePlaceClick(place: Place, v: View?) {
        if (listener != null) {
            listener.onPlaceSelected(place)
        }
    }

    override fun getItemCount(): Int {
        return places.size
    }

    interface PlaceClickListener {
        fun onPlaceSelected(place: Place)
    }

    /**
     * The context is taken from the root view and used for string and color lookups while binding.
     */
    class PlaceViewHolder(private val binding: PlaceListItemBinding, private val listener: PlaceClickListener?) :
        RecyclerView.ViewHolder(binding.getRoot()) {
        private val context: Context

        init {
            this.context = binding.getRoot().getContext()
        }

        fun bindPlace(place: Place, location: Location?) {
            binding.getRoot().setOnClickListener { v: View? -> handleClick(place, v) }


            binding.placeName.setText(place.name)

            // The address line is address1, then " city" and ", state". For example, "12 Main St",
            // "Springfield" and "IL" give "12 Main St Springfield, IL". With no city it gives "12
            // Main St IL". A missing address1 leaves a leading space.
            var streetAddress = place.address1
            if (streetAddress.isNullOrEmpty()) {
                streetAddress = ""
            }

            if (!place.city.isNullOrEmpty()) {
                streetAddress += " " + place.city
                if (!place.state.isNullOrEmpty()) {
                    streetAddress += ", " + place.state
                }
            } else if (!place.state.isNullOrEmpty()) {
                streetAddress += " " + place.state
            }

            var distance: String? = null
            if (location != null) {
                val meters: Double = place.getDistanceInMeters(location).toDouble()
                // A distance of zero or less adds nothing. Above 250 m the miles string is used:
                // 1000 m gives 1000 / 1609.34 ≈ 0.62. At 250 m or less the feet string is used:
                // 100 m gives ≈ 328.1.
                if (meters > 0) {
                    if (meters > 250.0) {
                        distance = String.format(
                            Locale.getDefault(),
                            context.getString(R.string._1f_mi_away), meters / 1609.34
                        )
                    } else {
                        distance = String.format(
                            Locale.getDefault(),
                            context.getString(R.string._1f_ft_away), meters / 0.3048
                        )
                    }
                }
            }

            if (distance != null) {
                streetAddress += " $distance"
            }

            binding.address1.setText(streetAddress)

            val openHoursText = binding.providerOpenHours
            val framework = place.framework
            // An unclaimed place whose framework hides hours gets an empty label, and binding
            // stops here.
            if (framework != null && framework.hideHours && !place.isClaimed) {
                openHoursText.text = ""
                return
            }
            // The label is cleared first, so an Open place with no hours for today, or a null open
            // state, shows no text left over from an earlier bind.
            openHoursText.text = ""
            when (place.placeOpenState) {
                Place.PlaceOpenState.Open -> {
                    openHoursText.setVisibility(View.VISIBLE)
                    openHoursText.setVisibility(View.VISIBLE)
                    openHoursText.setTextColor(ContextCompat.getColor(context, R.color.dark_green))
                    val todaysHours = place.todaysHoursInfo()
                    // The open_now_hours text is set only when today's hours are non-empty. The
                    // label is then hidden if TextFormatter.isNullOrEmpty reports the hours as
                    // empty.
                    if (todaysHours != null && todaysHours.isNotEmpty()) {
                        openHoursText.setText(context.getString(R.string.open_now_hours, todaysHours))
                        if (TextFormatter.isNullOrEmpty(todaysHours)) {
                            openHoursText.setVisibility(View.GONE)
                        } else {
                            openHoursText.setVisibility(View.VISIBLE)
                        }
                    }
                }

                // A closed place shows closed_now in dark red. An Unknown place shows
                // call_for_hours in call_hours_text_color.
                Place.PlaceOpenState.Closed -> {
                    openHoursText.setText(context.getString(R.string.closed_now))
                    openHoursText.setVisibility(View.VISIBLE)
                    openHoursText.setVisibility(View.VISIBLE)
                    openHoursText.setTextColor(ContextCompat.getColor(context, R.color.dark_red))
                }

                Place.PlaceOpenState.Unknown -> {
                    openHoursText.setText(context.getString(R.string.call_for_hours))
                    openHoursText.setVisibility(View.VISIBLE)
                    openHoursText.setVisibility(View.VISIBLE)
                    openHoursText.setTextColor(ContextCompat.getColor(context, R.color.call_hours_text_color))
                }
                // A place without an open state shows nothing here.
                null -> {}
            }
        }

        /**
         * This does nothing when no PlaceClickListener was passed in.
         */
        private fun handleClick(place: Place, v: View?) {
            if (listener != null) {
                listener.onPlaceSelected(place)
            }
        }
    }
}
