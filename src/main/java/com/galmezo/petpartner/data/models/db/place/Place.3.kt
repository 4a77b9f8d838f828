/*
 * Holds one place's profile: location, contact details, weekly opening, appointment and lunch
 * times, referral and marker values, call-to-action preferences, special hours and offered
 * provider services. Setters are private, so outside code can only read the values; the
 * SerializedName annotations bind some of them to differently named JSON keys when Gson fills the
 * object. The overrides report placeId as the remote key and rowId as the local key to
 * PrinoTecModel. The remaining members derive views from providerServices and from the current
 * date.
 */
package com.galmezo.petpartner.data.models.db.place

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.galmezo.petpartner.data.models.db.PrinoTecModel
import com.galmezo.petpartner.data.models.response.placeCTA.PlaceCTAPreferenceApiModel
import java.util.ArrayList
import java.util.Date

open class Place : PrinoTecModel(), Parcelable {

    /**
     * Local key returned by getLocalPrimaryKey, kept separate from the remote placeId.
     */
    var rowId: Long = 0
        private set

    var placeId: Long = 0
        private set

    var state: String? = null
        private set

    var modifiedDateTime: Date? = null
        private set

    var latitude: Double? = null
        private set

    var longitude: Double? = null
        private set

    var name: String? = null
        private set

    var phoneNumber: String? = null
        private set

    var servicesDescription: String? = null
        private set

    var referralCode: Int = 0
        private set

    var servicesOffered: String? = null
        private set

    var minimumRequestableAppointmentInterval: Int = 0
        private set

    var sundayOpenTime: String? = null
        private set

    var sundayCloseTime: String? = null
        private set

    var mondayOpenTime: String? = null
        private set

    var mondayCloseTime: String? = null
        private set

    var tuesdayOpenTime: String? = null
        private set

    var tuesdayCloseTime: String? = null
        private set

    var thursdayOpenTime: String? = null
        private set

    var thursdayCloseTime: String? = null
        private set

    var saturdayOpenTime: String? = null
        private set

    var saturdayCloseTime: String? = null
        private set

    var sundayApptOpenTime: String? = null
        private set

    var sundayApptCloseTime: String? = null
        private set

    var mondayApptOpenTime: String? = null
        private set

    var mondayApptCloseTime: String? = null
        private set

    var tuesdayApptOpenTime: String? = null
        private set

    var tuesdayApptCloseTime: String? = null
        private set

    var thursdayApptOpenTime: String? = null
        private set

    var thursdayApptCloseTime: String? = null
        private set

    var saturdayApptOpenTime: String? = null
        private set

    var saturdayApptCloseTime: String? = null
        private set

    var sundayLunchStartTime: String? = null
        private set

    var sundayLunchEndTime: String? = null
        private set

    var mondayLunchStartTime: String? = null
        private set

    var mondayLunchEndTime: String? = null
        private set

    var tuesdayLunchStartTime: String? = null
        private set

    var tuesdayLunchEndTime: String? = null
        private set

    var thursdayLunchStartTime: String? = null
        private set

    var thursdayLunchEndTime: String? = null
        private set

    var saturdayLunchStartTime: String? = null
        private set

    var saturdayLunchEndTime: String? = null
        private set

    var markerPosition: Int = 0
        private set

    var insuranceOrganicAppOptOut: Boolean = false
        private set

    var placeGUID: String? = null
        private set

    var placeAdditionalData: PlaceAdditionalData? = null
        private set

    /**
     * Filled from the JSON key of the same name.
     */
    @SerializedName("placeCTAPreferences")
    var placeCTAPreferences: List<PlaceCTAPreferenceApiModel>? = null
        private set

    /**
     * Has no public property; getProviderServices exposes it, and getNonVetstoriaServices and
     * rXServicesName dereference it with !!, so both throw NullPointerException while it is null.
     */
    private var providerServices: List<ProviderService>? = null

    /**
     * Filled from the JSON key "dayOfYearHours" rather than from the property name.
     */
    @SerializedName("dayOfYearHours")
    var placeSpecialHours: ArrayList<PlaceSpecialHours>? = null
        private set

    enum class PlaceOpenState {
        Unknown,
        Open,
        Closed;

        companion object {
            /**
             * Follows declaration order, so Unknown is 0, Open is 1 and Closed is 2.
             */
            val valuesList: Array<PlaceOpenState> = entries.toTypedArray()

            // Maps an ordinal back to its state; null when past the last entry.
            fun fromKey(key: Int): PlaceOpenState? {
                // For example, key 1 gives Open, while key 3 equals the size and returns null.
                if (key >= valuesList.size) {
                    return null
                }
                return valuesList[key]
            }
        }
    }

    override fun getRemotePrimaryKey(): Long {
        return placeId
    }

    /**
     * Uses the position of placeId within ColumnNames as the column index.
     */
    override fun getRemotePrimaryColumnIndex(): Int {
        return ColumnNames.placeId.ordinal
    }

    override fun getLocalPrimaryKey(): Long {
        return rowId
    }

    /**
     * Builds a new list on each call, keeping the original order and adding only services whose
     * isVetstoriaEnabled is false; an empty service list gives an empty result.
     */
    fun getNonVetstoriaServices(): ArrayList<ProviderService> {
        val result = ArrayList<ProviderService>()
        for (service in providerServices!!) {
            if (!service.isVetstoriaEnabled) {
                result.add(service)
            }
        }
        return result
    }

    /**
     * Evaluated again on each read with a fresh Date, so two reads can differ when a boundary time
     * passes between them.
     */
    val placeOpenState: PlaceOpenState
        get() = isPlaceOpenOnDate(Date())

    fun getProviderServices(): List<ProviderService>? {
        return providerServices
    }

    /**
     * Returns the name of the first PrescriptionRefill service whose name is neither null nor
     * empty; later matches are ignored.
     */
    val rXServicesName: String
        get() {
            for (providerService in providerServices!!) {
                val providerServiceName = providerService.name
                if (providerService.type == ProviderService.ServiceClassification.PrescriptionRefill
                    && providerServiceName != null
                    && providerServiceName.isNotEmpty()
                ) {
                    return providerServiceName
                }
            }
            // Returned when no service matches, including when the list is empty.
            return "Medication Refill"
        }
}
