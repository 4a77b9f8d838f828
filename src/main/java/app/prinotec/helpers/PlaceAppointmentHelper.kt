/*
 * Decides whether a place can take an appointment request, builds denial dialogs and messages, and
 * maps a place's CTA preferences to visibility and labels. matchesProviderService first requires
 * canRequestAppointment, which needs both a RequestAppointment framework service and a non-empty
 * provider service list. CTA lookups run findCtaPreference, then getCtaPreferenceLabel, then
 * resolveCtaPreference or buildCtaBundle, producing a hidden-flag and label pair that bindCtaState
 * applies to a TextView. The dialog and message builders return null when the context or the place
 * name is missing.
 */
package app.prinotec.helpers

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView

import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.models.db.Appointment
import com.galmezo.petpartner.data.models.db.Service
import com.galmezo.petpartner.data.models.db.place.CTASourceType
import com.galmezo.petpartner.data.models.db.place.Place
import com.galmezo.petpartner.data.models.response.placeCTA.PlaceCTAPreferenceApiModel

abstract class PlaceAppointmentHelper {
    companion object {

        /** Determine if a place has providerServices that include the service the user requested */
        fun matchesProviderService(appointment: Appointment?): Boolean {
            val place = appointment?.place ?: return false
            if (!canRequestAppointment(place)) return false

            // appointmentType holds comma-separated names, so "Grooming, Boarding" becomes
            // ["Grooming", "Boarding"]. A missing type gives an empty list, so nothing matches.
            val selectedServices = appointment.appointmentType
                ?.split(",")
                ?.map { it.trim() }
                ?: listOf()

            // Names must match exactly, including case. One shared name is enough to return true.
            return place.providerServices?.any { selectedServices.contains(it.name) } ?: false
        }

        /** True when the place offers the RequestAppointment service and has provider services */
        fun canRequestAppointment(place: Place?): Boolean {
            return hasRequestAppointmentService(place) && hasProviderServices(place)
        }

        /** A place is a bookable appointment target when it advertises the RequestAppointment service */
        fun hasRequestAppointmentService(place: Place?): Boolean {
            // A missing place, framework or services list gives false.
            val services = place?.framework?.services ?: return false
            return services.any { it.type == Service.ServiceType.RequestAppointment }
        }

        /** True when the place has at least one provider service */
        private fun hasProviderServices(place: Place?): Boolean {
            return (place?.providerServices?.size ?: 0) > 0
        }

        /** Returns the built denial alert, or null when place/context is missing. */
        fun buildServicesDeniedDialog(
            context: Context?,
            place: Place?,
            appointment: Appointment?,
        ): AlertDialog? {
            if (place?.name == null || context == null) return null
            // Provider service names are joined with ", ", and null names become empty strings.
            // services is null when the appointment or its list is missing.
            val services = appointment?.providerServices?.joinToString(", ", transform = { it.name.orEmpty() })
            val message = context.getString(R.string.appointment_denied_services, place.name, services)

            return AlertDialog.Builder(context).run {
                setTitle("Oops, there’s an issue.")
                setMessage(message)
                setPositiveButton("OK") { dialog, _ ->
                    dialog.dismiss()
                }
                // create() builds the dialog without showing it, so the caller must call show().
                create()
            }
        }

        /** Returns the built denial alert, or null when place/context is missing. */
        fun buildRxRefillDeniedDialog(
            context: Context?,
            place: Place?,
            isUserRxRefillEnabled: Boolean?,
        ): AlertDialog? {
            if (place?.name == null || context == null) return null
            // Only an explicit true picks the refill message. Both false and null fall back to the
            // default message.
            val message = if (isUserRxRefillEnabled == true) {
                context.getString(R.string.appointment_denied_rx_refill, place.name)
            } else {
                context.getString(R.string.appointment_denied_default, place.name)
            }

            return AlertDialog.Builder(context).run {
                setTitle("Oops, there’s an issue.")
                setMessage(message)
                setPositiveButton("OK") { dialog, _ ->
                    dialog.dismiss()
                }
                create()
            }
        }

        /** Toggles visibility from CTA availability; null values leave the view visible. */
        fun bindCtaState(
            visibility: Pair<Boolean?, String?>?,
            textView: TextView?,
            optCardView: CardView? = null,
        ) {
            if (textView == null) return

            // The view is reset to visible first, so a reused view does not stay hidden from an
            // earlier bind. A null pair or a null flag then leaves it visible.
            textView.visibility = View.VISIBLE
            if (visibility == null) return

            val hidden = visibility.first
            val text = visibility.second

            if (hidden == null) return

            if (hidden) {
                textView.visibility = View.GONE
                // Clearing the listener stops the card reacting to taps while its CTA is hidden.
                optCardView?.setOnClickListener(null)
            } else {
                textView.visibility = View.VISIBLE
                // Null or empty text keeps whatever the view already shows.
                if (text != null && text.isNotEmpty()) {
                    textView.text = text
                }
            }
        }

        /** Builds a bundle with the place id and the resolved CTA preference label. */
        fun buildCtaBundle(
            ctaSourceType: CTASourceType,
            place: Place?,
        ): Bundle {
            val bundle = Bundle()
            if (place != null) {
                bundle.putLong("placeId", place.placeId)
            }
            // Only the label is stored and the hidden flag is dropped. With no matching
            // preference, the bundle has no ctaPref key.
            getCtaPreferenceLabel(ctaSourceType, place)?.let { pref ->
                bundle.putString("ctaPref", pref.second)
            }
            return bundle
        }

        fun buildDeniedMessage(
            context: Context?,
            place: Place?,
            isUserRxRefillEnabled: Boolean?,
        ): Pair<String, String>? {
            // Same rules as buildRxRefillDeniedDialog, but returns the title and message as a pair
            // for the caller to show.
            if (place?.name == null || context == null) return null
            val message = if (isUserRxRefillEnabled == true) {
                context.getString(R.string.appointment_denied_rx_refill, place.name)
            } else {
                context.getString(R.string.appointment_denied_default, place.name)
            }
            return "Oops, there’s an issue." to message
        }

        /** Resolves the preference record for a CTA source type, or null if no match. */
        fun findCtaPreference(type: CTASourceType, place: Place): PlaceCTAPreferenceApiModel? {
            val prefs = place.placeCTAPreferences ?: return null
            // Compares ctaSourceTypeId with type.id. If there are duplicates, the first match
            // wins.
            return prefs.firstOrNull { it.ctaSourceType?.ctaSourceTypeId == type.id }
        }

        fun getCtaPreferenceLabel(type: CTASourceType, place: Place?): Pair<Boolean, String>? {
            if (place == null) return null
            val pref = findCtaPreference(type, place) ?: return null
            // A missing hidden flag, a missing CTA type name or an empty name all give null, the
            // same as having no preference.
            val hidden = pref.isHidden ?: return null
            val ctaTypeName = pref.ctaType?.name ?: return null
            if (ctaTypeName.isEmpty()) return null
            // For example, a CTA type named "Book" and a display name "Appointment" give "Book
            // Appointment".
            val cta = "$ctaTypeName ${type.displayName}"
            return hidden to cta
        }

        /** Resolves the CTA preference over several places; with more than one place only the first match's hidden flag is used. */
        fun resolveCtaPreference(
            source: CTASourceType?,
            places: List<Place>?,
        ): Pair<Boolean, String?>? {
            if (source == null || places.isNullOrEmpty()) return null
            // A single place gets the full label through getCtaPreferenceLabel.
            if (places.size == 1) {
                return getCtaPreferenceLabel(source, places.first())
            }

            // With several places, the first place holding a matching preference decides, and a
            // null isHidden counts as hidden. No label is returned, so places [A without a
            // preference, B with isHidden false] give (false, null).
            for (other in places) {
                val pref = findCtaPreference(source, other) ?: continue
                val isHidden = pref.isHidden
                val hidden = isHidden == null || isHidden
                return hidden to null
            }

            // No place had a matching preference.
            return null
        }
    }
}
