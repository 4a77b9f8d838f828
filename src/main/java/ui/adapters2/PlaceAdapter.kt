/*
 * Lists Place cards followed by one quick-actions footer card, passing card actions to a
 * PlaceActionListener and footer actions to a QuickActionsListener. View type 1 is a place at any
 * position below items.size, and type 2 is the footer at the position after the places.
 * getItemCount adds the footer only when there are places and footerHidden is false. setPlaces
 * replaces everything and redraws, while removePlace takes out one place with item-level
 * notifications.
 */
package ui.adapters2

import analytics.AnalyticsScreen
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.ProviderCardItemBinding
import app.binding.ProviderFooterCardBinding
import app.carousel.PlaceViewHolder
import app.carousel.QuickActionsViewHolder
import app.carousel.QuickActionsViewHolder.QuickActionsListener
import com.galmezo.petpartner.data.models.db.Service
import com.galmezo.petpartner.data.models.db.place.Place

class PlaceAdapter(
        private var items: MutableList<Place>,
        private val listener: PlaceActionListener,
        private val footerListener: QuickActionsListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Read by getItemCount and handed to each new PlaceViewHolder; it changes only through
     * setPlaces.
     */
    private var footerHidden: Boolean = false

    /**
     * Matches by placeId rather than by equality, so a different instance of the same place is
     * found; returns null for a null place or when nothing matches.
     */
    fun indexOfPlace(place: Place?): Int? {
        return when (place) {
            null -> null
            else -> {
                val index = items.indexOfFirst { it.placeId == place.placeId }
                return if (index >= 0 ) index else null
            }
        }
    }

    fun removePlace(place: Place?) {
        when(place) {
            null -> {}
            else -> {
                // This lookup uses the list's equality check, unlike indexOfPlace, and a place not
                // found this way is left alone with no notification.
                val fromIndex = items.indexOf(place)
                if (fromIndex >= 0) {
                    // Counts are taken before and after removal because itemCount includes the
                    // footer: with 3 places and the footer shown, count is 4, and after removal it
                    // is 3.
                    val count = itemCount
                    this.items.remove(place)
                    val updatedCount = itemCount
                    if (items.isEmpty()) {
                        // Removing the last place drops itemCount to 0, so the whole old range,
                        // footer included, is reported removed: 1 place plus footer gives count 2,
                        // positions 0 and 1.
                        notifyItemRangeRemoved(0, count)
                    } else {
                        notifyItemRemoved(fromIndex)
                        // The footer now sits right after the last place
                        if (!this.footerHidden && count > updatedCount)
                            // With 2 places left, items.size is 2, which is the footer's new
                            // position.
                            notifyItemChanged(this.items.size)
                    }
                }
            }
        }
    }

    fun setPlaces(places: List<Place>, footerIsHidden: Boolean) {
        this.footerHidden = footerIsHidden
        this.items = places.toMutableList()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // An empty list shows nothing, not even the footer.
        return when (items.isEmpty()) {
            true -> 0
            false -> when(footerHidden) {
                true -> items.size
                false -> items.size + 1
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when (position < items.size) {
            true -> 1
            false -> 2
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(holder.itemViewType) {
            1 -> {
                (holder as PlaceViewHolder).bind(items[position])
            }
            // The footer holder needs no per-position data; it gets its listener when it is
            // created.
            2 -> { }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1 -> {
                val binding = ProviderCardItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                // footerHidden is read when the holder is created, so a reused holder keeps the
                // value it was created with.
                PlaceViewHolder(binding, listener, footerHidden)
            }
            2 -> {
                val binding = ProviderFooterCardBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                QuickActionsViewHolder(binding, footerListener)
            }
            else -> throw IllegalArgumentException("Invalid view type")
        }
    }

    interface PlaceActionListener {
        fun onPlaceOpen(place: Place)
        fun onPlaceLocate(place: Place)
        fun onPlaceRemove(place: Place, position: Int)
        fun onPlaceMoved(place: Place, position: Int)
        fun onPlaceAction(place: Place, screen: AnalyticsScreen)

        fun onServiceOpen(service: Service)
        fun onServiceNotes(service: Service)
        fun onServiceSelect(service: Service, place: Place)
        fun onServiceRemove(place: Place, service: Service)
        fun onServiceBooked(service: Service, place: Place)
    }

    companion object {
        const val SPACING = 8
    }
}
