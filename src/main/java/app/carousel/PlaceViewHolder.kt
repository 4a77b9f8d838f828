/*
 * Fills one provider card in a RecyclerView list from a Place and turns taps on the card into
 * calls on the adapter's PlaceActionListener. bind first builds one hidden service row per service
 * that passes the loyalty filter. It then applies the framework's hide flags, the open state,
 * today's hours and the image, and finally sorts the services and binds each one to the row at the
 * same index. The serviceRows list is the state shared between bind and the row binders, and it
 * has to hold one row per filtered service before the index loop runs. Click listeners are inner
 * classes, so they read the holder's listener and its current adapter position when tapped, and
 * ServiceClickListener also logs an analytics event for each service type.
 */
package app.carousel

import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.CrashLogger
import analytics.FirebaseAnalyticsHelper
import android.content.Context
import android.graphics.Paint
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.binding.ProviderCardItemBinding
import com.bumptech.glide.Glide
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.models.PlaceLoyalty
import com.galmezo.petpartner.data.models.PlaceSpecial
import com.galmezo.petpartner.data.models.UserLoyaltyDataResponse
import com.galmezo.petpartner.data.models.db.Service
import com.galmezo.petpartner.data.models.db.place.Place
import com.galmezo.petpartner.data.repositories.LoyaltyRepository
import com.galmezo.petpartner.utils.DateUtils2
import com.galmezo.petpartner.utils.TextFormatter
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import java.util.Calendar
import java.util.Collections
import ui.adapters2.PlaceAdapter

/**
 * readOnly is fixed for the holder's lifetime; when true, the divider and hold-to-delete hint are
 * hidden and bind attaches no long-click listeners.
 */
class PlaceViewHolder(
    val binding: ProviderCardItemBinding,
    val listener: PlaceAdapter.PlaceActionListener,
    private val readOnly: Boolean
) : RecyclerView.ViewHolder(binding.root) {

    /**
     * Rows inflated by the latest bind, in the order they were added to the services container;
     * the row at index i is bound to the i-th service after sorting.
     */
    private val serviceRows = ArrayList<ViewGroup>()

    /**
     * Runs each time the adapter binds a place. Rows must exist before the final loop indexes into
     * serviceRows, which is why inflation happens at the top, before any early return.
     */
    fun bind(place: Place) {
        val context = binding.root.context

        // remove views when binding
        if (serviceRows.size > 0) {
            // Clearing both the container and the list keeps row indices aligned with the new
            // services; both are skipped when the previous bind added no rows.
            binding.linearLayoutPlaceCardServices.removeAllViews()
            serviceRows.clear()
        }

        // add new views to VH (gets put at right postiion in sortServicesByPosition())
        val services = place.framework?.services?.let {
            // Loyalty services are dropped while the app-wide loyalty switch is off, and every
            // other type passes. The filtered list sets both the row count and the binding order,
            // so [Call, Loyalty, Email] with loyalty off yields two rows.
            it.filter { service ->
                if (service.type == Service.ServiceType.Loyalty && !PrinoTecActivity.getLoyaltyEnabled()) {
                    return@filter false
                }
                return@filter true
            }
        }
        if (services != null) {
            for (service in services) {
                val inflater = context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                // Inflating against binding.root with attachToRoot false gives the row layout
                // params without attaching it; the row is then added to the services container
                // instead.
                val viewGroup = inflater.inflate(R.layout.provider_service_row, binding.root, false)
                // Rows start hidden and are shown only by bindServiceRow or
                // bindRequestAppointment, so a row whose service type reaches the unknown branch
                // stays invisible.
                viewGroup.visibility = View.GONE
                binding.linearLayoutPlaceCardServices.addView(viewGroup)
                serviceRows.add(viewGroup as ViewGroup)
            }
        }

        val framework = place.framework

        if (framework?.hideMainText == true) {
            binding.textViewPlaceName.text = ""
            binding.providerInformationContainer.visibility = View.GONE
        } else {
            binding.textViewPlaceName.text = place.name
            binding.providerInformationContainer.visibility = View.VISIBLE
        }

        if (framework?.hideSecondaryText == true) {
            binding.textViewPlaceAddress.text = ""
        } else {
            binding.textViewPlaceAddress.text = place.address1
            // The underline is or-ed into the existing paint flags, so other flags are kept and
            // repeated binds leave it set once.
            binding.textViewPlaceAddress.paintFlags = binding.textViewPlaceAddress.paintFlags or Paint.UNDERLINE_TEXT_FLAG
            if (framework?.hideDisplayMap == true) {
                binding.textViewPlaceAddress.setOnClickListener(null)
            } else {
                binding.textViewPlaceAddress.setOnClickListener(PlaceMapClickListener(place))
            }
        }

        // The care credit link is shown only when the place reports it enabled, and tapping it
        // calls onPlaceLocate.
        val hasCareCreditEnabled = place.hasCareCreditEnabled()
        binding.careCreditLinearLayout.visibility = if (hasCareCreditEnabled) View.VISIBLE else View.GONE
        if (hasCareCreditEnabled) {
            binding.careCreditLinearLayout.setOnClickListener { view: View ->
                listener.onPlaceLocate(place)
            }
        }

        if (this.readOnly) {
            binding.bottomDivider.visibility = View.GONE
            binding.textViewPlaceHoldtodelete.visibility = View.GONE
        } else {
            binding.bottomDivider.visibility = View.VISIBLE
            // holdtodel
            binding.textViewPlaceHoldtodelete.visibility = View.VISIBLE
            // Long-pressing the image reports a move with the position at press time and returns
            // true, consuming the event.
            binding.apptCardPlaceImage.setOnLongClickListener(PlaceLongClickListener(place))
            // This long-press returns false, so the event is not consumed. bindingAdapterPosition
            // is read when pressed, not at bind time, so it follows items that shifted after
            // binding.
            binding.root.setOnLongClickListener { view: View ->
                listener.onPlaceRemove(place, this.bindingAdapterPosition)
                false
            }
        }

        // The when below can make the icon visible again, which is why this flag is applied a
        // second time after it.
        if (framework?.hideOpenState == true) {
            binding.imageViewPlaceOpenState.visibility = View.GONE
            binding.textViewPlaceOpenState.visibility = View.GONE
            binding.placeHoursInfoContainer.visibility = View.GONE
        } else {
            binding.imageViewPlaceOpenState.visibility = View.VISIBLE
            binding.textViewPlaceOpenState.visibility = View.VISIBLE
            binding.placeHoursInfoContainer.visibility = View.VISIBLE
        }

        // Each state sets the icon, the label text and one color shared by the label and hours;
        // only Open shows the hours here. For example, Closed shows the red clock and the
        // closed-now string with the hours hidden.
        when (place.placeOpenState) {
            Place.PlaceOpenState.Unknown -> {
                binding.imageViewPlaceOpenState.visibility = View.VISIBLE
                binding.textViewPlaceHours.visibility = View.GONE
                binding.imageViewPlaceOpenState.setImageResource(R.drawable.ic_call_hours)
                binding.textViewPlaceOpenState.text = context.getString(R.string.call_for_hours)
                binding.textViewPlaceOpenState.setTextColor(ContextCompat.getColor(context, R.color.call_hours_text_color))
                binding.textViewPlaceHours.setTextColor(ContextCompat.getColor(context, R.color.call_hours_text_color))
            }
            Place.PlaceOpenState.Open -> {
                binding.imageViewPlaceOpenState.visibility = View.VISIBLE
                binding.textViewPlaceHours.visibility = View.VISIBLE
                binding.imageViewPlaceOpenState.setImageResource(R.drawable.ic_clock_green)
                binding.textViewPlaceOpenState.text = context.getString(R.string.open_now)
                val color = ContextCompat.getColor(context, R.color.dark_green)
                binding.textViewPlaceOpenState.setTextColor(color)
                binding.textViewPlaceHours.setTextColor(color)
            }
            Place.PlaceOpenState.Closed -> {
                binding.imageViewPlaceOpenState.visibility = View.VISIBLE
                binding.textViewPlaceHours.visibility = View.GONE
                binding.imageViewPlaceOpenState.setImageResource(R.drawable.ic_clock_red)
                binding.textViewPlaceOpenState.text = context.getString(R.string.closed_now)
                val color = ContextCompat.getColor(context, R.color.dark_red)
                binding.textViewPlaceOpenState.setTextColor(color)
                binding.textViewPlaceHours.setTextColor(color)
            }
            // A place without an open state shows nothing here.
            null -> {}
        }
        // Re-hides the icon that each non-null branch of the when above made visible.
        if (framework?.hideOpenState == true) binding.imageViewPlaceOpenState.visibility = View.GONE

        // This runs after the open-state when and overrides the hours visibility chosen there:
        // with hideHours off, the hours show whenever todaysHoursInfo returns non-empty text, even
        // for Closed or Unknown.
        if (framework?.hideHours == true) {
            binding.textViewPlaceHours.text = ""
            binding.textViewPlaceHours.visibility = View.GONE
        } else {
            val todaysHours: String? = place.todaysHoursInfo()
            binding.textViewPlaceHours.text = todaysHours
            if (TextFormatter.isNullOrEmpty(todaysHours))
                binding.textViewPlaceHours.visibility = View.GONE
            else
                binding.textViewPlaceHours.visibility = View.VISIBLE
        }

        val highResImageUrl: String? = place.image?.highResURL
        val googleImageUrl: String? = place.googlePhotoURL

        // Resets to the image-shown state before choosing, because a recycled holder may still
        // show the overlay from a previous place that had no image.
        binding.imageViewPlaceDarkOverlay.visibility = View.GONE
        binding.apptCardPlaceImage.visibility = View.VISIBLE

        // The high-res URL wins and the Google photo is the fallback. With neither, the dark
        // overlay replaces the image view.
        if (!highResImageUrl.isNullOrEmpty()) {
            context
                .let { Glide.with(it).load(highResImageUrl).into(binding.apptCardPlaceImage) }
        } else if (!googleImageUrl.isNullOrEmpty()) {
            context
                .let { Glide.with(it).load(googleImageUrl).into(binding.apptCardPlaceImage) }
        } else {
            binding.imageViewPlaceDarkOverlay.visibility = View.VISIBLE
            binding.apptCardPlaceImage.visibility = View.GONE
        }

        // services was derived from framework, so a null framework also gives an empty list here;
        // the return leaves the card with only its header views and hidden rows.
        val sortedServices = services ?: listOf<Service>()
        if (framework == null || sortedServices.isEmpty()) {
            return
        }

        // Sorts sortedServices in place by ascending position, so the index below follows display
        // order. The rows were all inflated from one layout and are still unbound, so which row gets
        // which service doesn't matter. Collections.sort is stable, so services with equal
        // positions keep their filtered order.
        sortServicesByPosition(sortedServices)

        // sortedServices and serviceRows have the same size because both came from the same
        // filtered list, so serviceRows[index] stays in range.
        for ((index, service: Service) in sortedServices.withIndex()) {
            val serviceRow = serviceRows[index]

            when (service.type) {
                Service.ServiceType.Loyalty -> {
                    bindServiceRow(service, place, serviceRow, R.drawable.ic_provider_trophy)
                }
                Service.ServiceType.Email -> {
                    bindServiceRow(service, place, serviceRow, R.drawable.ic_provider_letter)
                }
                Service.ServiceType.Call -> {
                    bindServiceRow(service, place, serviceRow, R.drawable.ic_provider_phone)
                }
                // These three types pick an icon by case-sensitive substring, checked in order:
                // text containing "Request Appt" gets the calendar even if it also contains
                // "Pharmacy", and anything else gets the website icon.
                Service.ServiceType.RetailStore, Service.ServiceType.DrugStore, Service.ServiceType.WebLink -> {
                    if (service.displayText.contains("Request Appt")) {
                        bindServiceRow(service, place, serviceRow, R.drawable.ic_provider_calendar)
                    } else if (service.displayText.contains("Pharmacy")) {
                        bindServiceRow(service, place, serviceRow, R.drawable.ic_provider_service_online_pharmacy)
                    } else {
                        bindServiceRow(service, place, serviceRow, R.drawable.ic_provider_website)
                    }
                }
                Service.ServiceType.RequestAppointment -> {
                    bindRequestAppointment(service, place, serviceRow)
                }
                Service.ServiceType.Text -> {
                    bindServiceRow(service, place, serviceRow, R.drawable.ic_provider_service_text)
                }
                else -> {
                    // Unhandled types are only logged, and their row stays GONE.
                    CrashLogger.log(PlaceViewHolder::class.java, "This provider has an unknown service")
                }
            }
        }
    }

    /**
     * Shows the request-appointment part of the row instead of the standard item. Views are looked
     * up with nullable access, so a missing id leaves that part unchanged; a null row returns
     * before any binding.
     */
    private fun bindRequestAppointment(service: Service, place: Place, serviceRow: ViewGroup?) {
        if (serviceRow == null) {
            return
        }

        val providerServiceRowItem = serviceRow.findViewById<LinearLayout>(R.id.provider_service_row_item)
        val providerServiceRequestAppointment = serviceRow.findViewById<LinearLayout>(R.id.provider_service_request_appt)
        val reqApptServiceTextView = serviceRow.findViewById<TextView>(R.id.req_appt_service_text_view)

        providerServiceRowItem?.visibility = View.GONE
        providerServiceRequestAppointment?.visibility = View.VISIBLE
        reqApptServiceTextView?.text = service.displayText

        // set the listener
        serviceRow.setOnClickListener(ServiceClickListener(place, service))
        serviceRow.visibility = View.VISIBLE
    }

    /**
     * Fills the standard item part of a row with its icon, label, loyalty new tag and click
     * listener, then shows the row. The non-null casts throw if the row lacks any of these five
     * ids.
     */
    private fun bindServiceRow(service: Service, place: Place, serviceRow: ViewGroup, iconId: Int) {
        val mainView = binding.root
        val context = mainView.context

        val displayString: String?

        val serviceTextView = serviceRow.findViewById<View>(R.id.service_text_view) as TextView
        val serviceImageView = serviceRow.findViewById<View>(R.id.service_image_view) as ImageView
        val serviceNewTag = serviceRow.findViewById<View>(R.id.service_new_tag) as ImageView
        val providerServiceRowItem = serviceRow.findViewById<View>(R.id.provider_service_row_item) as LinearLayout
        val providerServiceRequestAppointment = serviceRow.findViewById<View>(R.id.provider_service_request_appt) as LinearLayout

        serviceImageView.setImageDrawable(ContextCompat.getDrawable(context, iconId))

        providerServiceRowItem.visibility = View.VISIBLE
        providerServiceRequestAppointment.visibility = View.GONE

        // With no cached user loyalty, the label is bold and the new tag is shown. With an entry,
        // the tag switches to the start-loyalty image while a special is still running, and is
        // hidden otherwise. Non-loyalty rows hide the tag.
        if (service.type == Service.ServiceType.Loyalty) {
            val userLoyalty = LoyaltyRepository.retrieveCachedUserLoyaltyForPlaceLoyaltyId(service.placeLoyalty_PlaceLoyaltyId)
            if (userLoyalty == null) {
                serviceTextView.typeface = Typeface.DEFAULT_BOLD
                serviceNewTag.visibility = View.VISIBLE
            } else {
                val placeLoyalty = userLoyalty.placeLoyalty
                val specials = placeLoyalty?.placeSpecials
                if (placeLoyalty != null && specials != null) {
                    val activeSpecial = findActiveSpecial(specials)
                    if (activeSpecial != null) {
                        serviceNewTag.setImageResource(R.drawable.ic_provider_start_loyalty)
                    } else {
                        serviceNewTag.visibility = View.GONE
                    }
                } else {
                    serviceNewTag.visibility = View.GONE
                }
            }
        } else {
            serviceNewTag.visibility = View.GONE
        }

        // Labels starting with "Call" or "Text", ignoring case, are replaced by that word plus the
        // service's phone number; for example, "CALL the clinic" shows as "Call " followed by
        // phoneNumber. Other labels are shown as they are.
        if (service.displayText.startsWith("Call", true)) {
            displayString = String.format("Call %s", service.phoneNumber)
            serviceTextView.text = displayString
        } else if (service.displayText.startsWith("Text", true)) {
            displayString = String.format("Text %s", service.phoneNumber)
            serviceTextView.text = displayString
        } else {
            serviceTextView.text = service.displayText
        }

        // set the listener
        serviceRow.setOnClickListener(ServiceClickListener(place, service))

        // The row becomes visible only after its contents and listener are set.
        serviceRow.visibility = View.VISIBLE
    }

    /**
     * Returns the first special in list order whose end time is still after now. Specials whose
     * end date gives no Calendar are skipped, and start dates are not checked. For ends of
     * [yesterday, unparseable, tomorrow], the third special is returned.
     */
    private fun findActiveSpecial(specials: List<PlaceSpecial>): PlaceSpecial? {
        val now = Calendar.getInstance()
        for (special in specials) {
            val endDate: Calendar? = DateUtils2.toCalendar(special.endDateTime)
            if (endDate != null) {
                if (now.before(endDate)) {
                    return special
                }
            }
        }
        return null
    }

    /**
     * Called from the click handler with the tapped row as mainView. It resets the label to the
     * normal typeface, undoing the bold that bindServiceRow sets for a loyalty with no cache
     * entry, then sets the tag image or hides the tag.
     */
    private fun bindNewTag(mainView: View, newTag: Boolean) {
        val serviceTextView = mainView.findViewById<View>(R.id.service_text_view) as TextView
        val providerServiceNewTag = mainView.findViewById<View>(R.id.service_new_tag) as ImageView

        serviceTextView.typeface = Typeface.DEFAULT
        if (newTag) {
            providerServiceNewTag.setImageResource(R.drawable.ic_provider_start_loyalty)
        } else {
            providerServiceNewTag.visibility = View.GONE
        }
    }

    /**
     * Sorts in place through Collections.sort, so the list passed in has to be mutable at runtime;
     * services are ordered by ascending position.
     */
    private fun sortServicesByPosition(services: List<Service>) {
        val comparator = Comparator<Service> { first, second ->
            first.position.compareTo(second.position)
        }
        Collections.sort(services, comparator)
    }

    /**
     * Tapping the address forwards the place to onPlaceOpen.
     */
    private inner class PlaceMapClickListener(private val place: Place) : View.OnClickListener {
        override fun onClick(v: View) {
            listener.onPlaceOpen(place)
        }
    }

    private inner class PlaceLongClickListener(private val place: Place) : View.OnLongClickListener {
        override fun onLongClick(v: View): Boolean {
            listener.onPlaceMoved(place, this@PlaceViewHolder.bindingAdapterPosition)
            return true
        }
    }

    /**
     * Sends a row tap to one listener method chosen by service type and logs a tap event built
     * from the action, a label for each type and the providers tab. For RequestAppointment and
     * Text, the event is logged before the listener call; for the other types it is logged after.
     */
    private inner class ServiceClickListener(private val place: Place, private val service: Service) : View.OnClickListener {
        override fun onClick(v: View) {
            var userLoyalty: UserLoyaltyDataResponse?
            var placeLoyalty: PlaceLoyalty?
            var specials: List<PlaceSpecial>?

            when(service.type) {
                // Before forwarding, the tag is updated from the cache. It keeps the start-loyalty
                // image only when the specials list is non-empty, and unlike findActiveSpecial,
                // end dates are not checked here.
                Service.ServiceType.Loyalty -> {
                    // remove the loyalty new tag
                    userLoyalty = LoyaltyRepository.retrieveCachedUserLoyaltyForPlaceLoyaltyId(service.placeLoyalty_PlaceLoyaltyId)
                    if (userLoyalty != null) {
                        placeLoyalty = userLoyalty.placeLoyalty
                        specials = placeLoyalty?.placeSpecials
                        if (placeLoyalty == null || specials == null || specials.isEmpty()) {
                            // there is no special set the newTag status to false
                            bindNewTag(v, false)
                        } else {
                            bindNewTag(v, true)
                        }
                    } else {
                        bindNewTag(v, false)
                    }

                    listener.onServiceSelect(service, place)

                    // NOTE: Tracking/Analytics
                    val event: String = FirebaseAnalyticsHelper.buildEventName(AnalyticsAction.TAP, "loyalty", AnalyticsScreen.PROVIDERS_TAB)
                    FirebaseAnalyticsHelper.logPlaceEvent(event, this.place)
                }
                Service.ServiceType.Call -> {
                    // Call taps are passed to onServiceRemove with the place and service.
                    listener.onServiceRemove(place, service)

                    // NOTE: Tracking/Analytics
                    val event: String = FirebaseAnalyticsHelper.buildEventName(AnalyticsAction.TAP, "call", AnalyticsScreen.PROVIDERS_TAB)
                    FirebaseAnalyticsHelper.logPlaceEvent(event, this.place)
                }
                Service.ServiceType.Email -> {
                    listener.onServiceBooked(service, place)

                    // NOTE: Tracking/Analytics
                    val event: String = FirebaseAnalyticsHelper.buildEventName(AnalyticsAction.TAP, "email", AnalyticsScreen.PROVIDERS_TAB)
                    FirebaseAnalyticsHelper.logPlaceEvent(event, this.place)
                }
                Service.ServiceType.WebLink, Service.ServiceType.RetailStore, Service.ServiceType.DrugStore -> {
                    listener.onServiceOpen(service)

                    // NOTE: Tracking/Analytics
                    val event: String = FirebaseAnalyticsHelper.buildEventName(AnalyticsAction.TAP, "weblink", AnalyticsScreen.PROVIDERS_TAB)
                    FirebaseAnalyticsHelper.logPlaceEvent(event, this.place)
                }
                Service.ServiceType.RequestAppointment -> {
                    // NOTE: Tracking/Analytics
                    val event: String = FirebaseAnalyticsHelper.buildEventName(AnalyticsAction.TAP, "requestAppt", AnalyticsScreen.PROVIDERS_TAB)
                    FirebaseAnalyticsHelper.logPlaceEvent(event, this.place)

                    listener.onPlaceAction(place, AnalyticsScreen.PROVIDERS_TAB)
                }
                Service.ServiceType.Text -> {
                    // NOTE: Tracking/Analytics
                    val event: String = FirebaseAnalyticsHelper.buildEventName(AnalyticsAction.TAP, "textSMS", AnalyticsScreen.PROVIDERS_TAB)
                    FirebaseAnalyticsHelper.logPlaceEvent(event, this.place)
                    listener.onServiceNotes(service)
                }
                else -> {
                    // Unhandled types show a short toast and go to the crash logger, and no
                    // listener method is called.
                    Toast.makeText(binding.root.context, "Unknown Service Type has been clicked.", Toast.LENGTH_SHORT).show()
                    CrashLogger.log(ServiceClickListener::class.java, "Unknown Service Type Clicked")
                }
            }
        }
    }
}
