/*
 * Models one place record with its address, contact details, service flags and weekly open,
 * appointment and lunch hours kept as strings, and stores it through the PrinoTecModel hooks into
 * the table named in the companion object. createRelatedObjects saves the attached image and
 * framework, copies flags out of placeAdditionalData into the place's own fields, and hands
 * provider services, CTA preferences and special hours to PlaceSyncHelper. getContentValues
 * flattens the scalar fields into one row whose keys line up with dBColumnNames. The query helpers
 * pick the weekday's fields through Calendar, and several of them read the lateinit
 * providerServices list, so it must be set before they run.
 */
package com.galmezo.petpartner.data.models.db.place

import android.content.ContentValues
import android.location.Location
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.galmezo.petpartner.data.local.PrinoTecDB
import com.galmezo.petpartner.data.models.db.ImageLinks
import com.galmezo.petpartner.data.models.db.PrinoTecModel
import com.galmezo.petpartner.data.models.response.placeCTA.PlaceCTAPreferenceApiModel
import com.galmezo.petpartner.utils.TextFormatter
import com.galmezo.petpartner.viewmodel.PlaceSyncHelper
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import logging.Logger

open class Place : PrinoTecModel, Parcelable {
    var placeId: Long = 0
        private set
    var address1: String? = null
        private set
    var city: String? = null
        private set
    var state: String? = null
    var zipCode: String? = null
    var vicinity: String? = null
    var country: String? = null
        private set
    var createDateTime: Date? = null
        private set
    var modifiedDateTime: Date? = null
    var googlePhotoURL: String? = null
        private set
    var isClaimed: Boolean = false
    var isUserCreated: Boolean = false
    var isVerified: Boolean = false
    var latitude: Double? = null
    var longitude: Double? = null
    var name: String? = null
        private set
    var phoneNumber: String? = null
    var placeOpenState: PlaceOpenState? = null

    /**
     * Order matters: ordinals are what getContentValues stores and what fromKey decodes, so
     * reordering entries changes the meaning of saved rows.
     */
    enum class PlaceOpenState {
        Unknown, Open, Closed;

        companion object {
            val valuesList = entries.toTypedArray()
            /**
             * Maps a stored ordinal back to an entry, so 0 gives Unknown, 1 Open and 2 Closed; any
             * key of 3 or more gives null instead of throwing.
             */
            fun fromKey(key: Int): PlaceOpenState? {
                if (key >= valuesList.size) return null
                return valuesList[key]
            }
        }

    }

    var servicesDescription: String? = null
    var website: String? = null
    var referralCode: Int = 0
    var emailAddress: String? = null
        private set
    var appointmentTypesAvailable: String? = null
        private set
    var servicesOffered: String? = null
    var existsOnServer: Boolean = false
        private set
    var hasVetServices: Boolean = false
        private set
    var hasGroomingServices: Boolean = false
        private set
    var hasBoardingServices: Boolean = false
        private set
    var hasWalkingSittingServices: Boolean = false
        private set
    var hasEmergencyServices: Boolean = false
        private set
    var hasOtherServices: Boolean = false
        private set
    var isCustomerDefinedTimes : Boolean = false
    var appointmentSchedulingInterval: Int = 0
        private set
    var allowsDayOfAppointments: Boolean = false
        private set
    var minimumRequestableAppointmentInterval: Int = 0
    var earliestAppointmentInDays: Int = 0
        private set
    var utcOffset: Int = 0
    var sundayOpenTime: String? = null
    var sundayCloseTime: String? = null
    var mondayOpenTime: String? = null
    var mondayCloseTime: String? = null
    var tuesdayOpenTime: String? = null
    var tuesdayCloseTime: String? = null
    var wednesdayOpenTime: String? = null
    var wednesdayCloseTime: String? = null
    var thursdayOpenTime: String? = null
    var thursdayCloseTime: String? = null
    var fridayOpenTime: String? = null
        private set
    var fridayCloseTime: String? = null
        private set
    var saturdayOpenTime: String? = null
    var saturdayCloseTime: String? = null
    var sundayApptOpenTime: String? = null
    var sundayApptCloseTime: String? = null
    var mondayApptOpenTime: String? = null
    var mondayApptCloseTime: String? = null
    var tuesdayApptOpenTime: String? = null
    var tuesdayApptCloseTime: String? = null
    var wednesdayApptOpenTime: String? = null
    var wednesdayApptCloseTime: String? = null
    var thursdayApptOpenTime: String? = null
    var thursdayApptCloseTime: String? = null
    var fridayApptOpenTime: String? = null
        private set
    var fridayApptCloseTime: String? = null
        private set
    var saturdayApptOpenTime: String? = null
    var saturdayApptCloseTime: String? = null
    var sundayLunchStartTime: String? = null
    /**
     * Lunch end times for Sunday to Thursday and Saturday are private, so only
     * closingTimeOnDateWithLunchHours and getContentValues read them from outside the field.
     */
    private var sundayLunchEndTime: String? = null
    var mondayLunchStartTime: String? = null
    private var mondayLunchEndTime: String? = null
    var tuesdayLunchStartTime: String? = null
    private var tuesdayLunchEndTime: String? = null
    var wednesdayLunchStartTime: String? = null
    private var wednesdayLunchEndTime: String? = null
    var thursdayLunchStartTime: String? = null
    private var thursdayLunchEndTime: String? = null
    var fridayLunchStartTime: String? = null
        private set
    var fridayLunchEndTime: String? = null
        private set
    var saturdayLunchStartTime: String? = null
    private var saturdayLunchEndTime: String? = null
    var customApptRequestURL: String? = null
        private set
    var deletedFromUserPlaces: Boolean = false
        private set
    var isNotaPlace: Boolean = false
    var hasCareCredit: Boolean = false
        private set
    var insuranceOrganicAppOptOut: Boolean = false
    var hideInsurancePriceEstimate: Boolean = false
        private set
    var foodOrganicAppOptOut: Boolean = false
        private set
    /**
     * Saved under the "placeGUID" column alongside placeId.
     */
    var placeGUID: String? = null
    var hasValidLoyaltyProgram: Boolean = false
        private set

    var errors: com.galmezo.petpartner.data.models.db.Error? = null
        private set

    /**
     * When present, its flags are copied into this place's own fields by createRelatedObjects; it
     * is not written to the row itself.
     */
    private var placeAdditionalData: PlaceAdditionalData? = null

    /**
     * Read by createRelatedObjects, findAvailableServicesByName and getAvailableRXService; reading
     * it before assignment throws UninitializedPropertyAccessException.
     */
    private lateinit var providerServices: List<ProviderService>

    /**
     * The JSON key "dayOfYearHours" differs from the field name, so renaming the field does not
     * affect parsing, but changing the annotation does.
     */
    @SerializedName("dayOfYearHours")
    private lateinit var placeSpecialHours: ArrayList<PlaceSpecialHours>

    @SerializedName("placeCTAPreferences")
    private lateinit var placeCTAPreferences: List<PlaceCTAPreferenceApiModel>

    var image: ImageLinks? = null
        private set
    var framework: Framework? = null
        private set

    override val dBTableName: String?
        get() = DB_TABLE_NAME

    /**
     * Image and framework are written only when they exist, have an id above 0 and db is non-null;
     * an id of 0 or a null object skips the write.
     */
    override fun createRelatedObjects(db: PrinoTecDB?) {
        val firstImageId = image?.imageId ?: -1L
        if (image != null && firstImageId > 0 && db != null) {
            db.createDBObject(image!!)
        }
        val firstFrameworkId = framework?.frameworkId ?: -1L
        if (framework != null && firstFrameworkId > 0 && db != null) {
            db.createDBObject(framework!!)
        }
        // getContentValues reads these five fields, so the copied values reach the row only if it
        // runs after this method.
        val placeAdditionalData = placeAdditionalData
        if (placeAdditionalData != null) {
            this.hasCareCredit = placeAdditionalData.hasCareCredit
            this.insuranceOrganicAppOptOut = placeAdditionalData.insuranceOrganicAppOptOut
            this.foodOrganicAppOptOut = placeAdditionalData.foodOrganicAppOptOut
            this.hideInsurancePriceEstimate = placeAdditionalData.hideInsurancePriceEstimate
            this.hasValidLoyaltyProgram = placeAdditionalData.hasValidLoyaltyProgram
        }
        // The place id passed to CTA syncing is the current placeId, so it should be set before
        // this call; all three lateinit lists must also be assigned here or this method throws.
        PlaceSyncHelper.syncProviderServices(this, providerServices, db)
        PlaceSyncHelper.syncCtaPreferences(
            placeCTAPreferences,
            this.placeId,
            db
        )
        PlaceSyncHelper.saveSpecialHours(this, placeSpecialHours, db)
    }

    /**
     * Picks the weekday of the given date with a default-zone Calendar and passes that day's lunch
     * end string to timeForDate, or null when the string is null or empty; for a Tuesday date it
     * uses tuesdayLunchEndTime. Returns null when date is null or hasValidLunchHoursInfo is false.
     */
    fun closingTimeOnDateWithLunchHours(date: Date?): Date? {
        var closeDate: Date? = null
        if (date != null) {
            val cal = Calendar.getInstance()
            cal.time = date
            val dayOfWeek = cal.get(Calendar.DAY_OF_WEEK)

            if (hasValidLunchHoursInfo()) {
                when (dayOfWeek) {
                    Calendar.SUNDAY -> closeDate = timeForDate(date, if (sundayLunchEndTime.isNullOrEmpty()) null else sundayLunchEndTime)
                    Calendar.MONDAY -> closeDate = timeForDate(date, if (mondayLunchEndTime.isNullOrEmpty()) null else mondayLunchEndTime)
                    Calendar.TUESDAY -> closeDate = timeForDate(date, if (tuesdayLunchEndTime.isNullOrEmpty()) null else tuesdayLunchEndTime)
                    Calendar.WEDNESDAY -> closeDate = timeForDate(date, if (wednesdayLunchEndTime.isNullOrEmpty()) null else wednesdayLunchEndTime)
                    Calendar.THURSDAY -> closeDate = timeForDate(date, if (thursdayLunchEndTime.isNullOrEmpty()) null else thursdayLunchEndTime)
                    Calendar.FRIDAY -> closeDate = timeForDate(date, if (fridayLunchEndTime.isNullOrEmpty()) null else fridayLunchEndTime)
                    Calendar.SATURDAY -> closeDate = timeForDate(date, if (saturdayLunchEndTime.isNullOrEmpty()) null else saturdayLunchEndTime)
                }
            } else {
                return null
            }
        } else {
            return null
        }
        return closeDate
    }

    /**
     * Returns Calendar day constants, in Sunday-first order, for each day whose appointment open
     * and close strings fail validHours; if only the weekend fails, the result is [SUNDAY,
     * SATURDAY], which is [1, 7].
     */
    fun daysClosedForAppointments(): List<Int> {
        val daysClosed = ArrayList<Int>()
        if (!validHours(getAppointmentHoursForDay(sundayApptOpenTime), getAppointmentHoursForDay(sundayApptCloseTime)))
            daysClosed.add(Calendar.SUNDAY)
        if (!validHours(getAppointmentHoursForDay(mondayApptOpenTime), getAppointmentHoursForDay(mondayApptCloseTime)))
            daysClosed.add(Calendar.MONDAY)
        if (!validHours(getAppointmentHoursForDay(tuesdayApptOpenTime), getAppointmentHoursForDay(tuesdayApptCloseTime)))
            daysClosed.add(Calendar.TUESDAY)
        if (!validHours(getAppointmentHoursForDay(wednesdayApptOpenTime), getAppointmentHoursForDay(wednesdayApptCloseTime)))
            daysClosed.add(Calendar.WEDNESDAY)
        if (!validHours(getAppointmentHoursForDay(thursdayApptOpenTime), getAppointmentHoursForDay(thursdayApptCloseTime)))
            daysClosed.add(Calendar.THURSDAY)
        if (!validHours(getAppointmentHoursForDay(fridayApptOpenTime), getAppointmentHoursForDay(fridayApptCloseTime)))
            daysClosed.add(Calendar.FRIDAY)
        if (!validHours(getAppointmentHoursForDay(saturdayApptOpenTime), getAppointmentHoursForDay(saturdayApptCloseTime)))
            daysClosed.add(Calendar.SATURDAY)
        return daysClosed
    }

    /**
     * No-argument constructor, so instances can be created empty and filled field by field.
     */
    constructor()

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int = 0

    /**
     * Keeps the first provider service, in providerServices order, for each name that appears in
     * the comma-separated list. For "Exam,Exam,Dental" against services Exam(a), Exam(b), Dental
     * it returns Exam(a), Dental. A service with a null name is compared as an empty string.
     */
    fun findAvailableServicesByName(servicesString: String?): java.util.ArrayList<ProviderService> {
        val potentialServices = TextFormatter.splitCommaList(servicesString)
        val avail = ArrayList<ProviderService>()
        val used = HashSet<String>()
        for (ps in this.providerServices) {
            val n = ps.name ?: ""
            if (potentialServices.contains(n)) {
                if (used.contains(n)) continue
                avail.add(ps)
                used.add(n)
            }
        }
        return avail
    }

    /**
     * Returns the first prescription-refill service that has a non-empty name, or null if there is
     * none.
     */
    fun getAvailableRXService(): ProviderService? {
        for (ps in this.providerServices) {
            val name = ps.name
            if (ps.type == ProviderService.ServiceClassification.PrescriptionRefill && !name.isNullOrEmpty()) return ps
        }
        return null
    }

    /**
     * Builds one column name per ColumnNames entry in its declared order; placeName uses its
     * columnName property and every other entry uses its toString(), matching the key
     * getContentValues uses for name.
     */
    override val dBColumnNames: Array<String?>
        get() {
            return ColumnNames.valuesList.indices.map { i ->
                with(ColumnNames.valuesList[i]) {
                    when (ColumnNames.valuesList[i]) {
                        ColumnNames.placeName -> ColumnNames.placeName.columnName
                        else -> this.toString()
                    }
                }
            }.toTypedArray()
        }

    /**
     * Keys must match the names produced by dBColumnNames, since the row is written under these
     * keys.
     */
    override fun getContentValues(): ContentValues {
        val cv = ContentValues()
        cv.put("placeId", placeId)
        cv.put("address1", address1)
        cv.put("city", city)
        cv.put("state", state)
        cv.put("zipCode", zipCode)
        cv.put("vicinity", vicinity)
        cv.put("country", country)
        cv.put("googlePhotoURL", googlePhotoURL)
        cv.put("isClaimed", isClaimed)
        cv.put("isUserCreated", isUserCreated)
        cv.put("isVerified", isVerified)
        cv.put("latitude", latitude)
        cv.put("longitude", longitude)
        cv.put(ColumnNames.placeName.columnName, name)
        cv.put("phoneNumber", phoneNumber)
        // Stored as the ordinal, which PlaceOpenState.fromKey reverses; a null state stores null.
        cv.put("placeOpenState", placeOpenState?.ordinal)
        cv.put("servicesDescription", servicesDescription)
        cv.put("website", website)
        cv.put("referralCode", referralCode)
        cv.put("emailAddress", emailAddress)
        cv.put("appointmentTypesAvailable", appointmentTypesAvailable)
        cv.put("servicesOffered", servicesOffered)
        cv.put("existsOnServer", existsOnServer)
        // The field hasVetServices is saved under the key "isVetstoriaEnabled", so the column and
        // field names differ here.
        cv.put("isVetstoriaEnabled", hasVetServices)
        cv.put("hasGroomingServices", hasGroomingServices)
        cv.put("hasBoardingServices", hasBoardingServices)
        cv.put("hasWalkingSittingServices", hasWalkingSittingServices)
        cv.put("hasEmergencyServices", hasEmergencyServices)
        cv.put("hasOtherServices", hasOtherServices)
        cv.put("isCustomerDefinedTimes", isCustomerDefinedTimes)
        cv.put("appointmentSchedulingInterval", appointmentSchedulingInterval)
        cv.put("allowsDayOfAppointments", allowsDayOfAppointments)
        cv.put("minimumRequestableAppointmentInterval", minimumRequestableAppointmentInterval)
        cv.put("earliestAppointmentInDays", earliestAppointmentInDays)
        cv.put("utcOffset", utcOffset)
        cv.put("sundayOpenTime", sundayOpenTime)
        cv.put("sundayCloseTime", sundayCloseTime)
        cv.put("mondayOpenTime", mondayOpenTime)
        cv.put("mondayCloseTime", mondayCloseTime)
        cv.put("tuesdayOpenTime", tuesdayOpenTime)
        cv.put("tuesdayCloseTime", tuesdayCloseTime)
        cv.put("wednesdayOpenTime", wednesdayOpenTime)
        cv.put("wednesdayCloseTime", wednesdayCloseTime)
        cv.put("thursdayOpenTime", thursdayOpenTime)
        cv.put("thursdayCloseTime", thursdayCloseTime)
        cv.put("fridayOpenTime", fridayOpenTime)
        cv.put("fridayCloseTime", fridayCloseTime)
        cv.put("saturdayOpenTime", saturdayOpenTime)
        cv.put("saturdayCloseTime", saturdayCloseTime)
        cv.put("sundayApptOpenTime", sundayApptOpenTime)
        cv.put("sundayApptCloseTime", sundayApptCloseTime)
        cv.put("mondayApptOpenTime", mondayApptOpenTime)
        cv.put("mondayApptCloseTime", mondayApptCloseTime)
        cv.put("tuesdayApptOpenTime", tuesdayApptOpenTime)
        cv.put("tuesdayApptCloseTime", tuesdayApptCloseTime)
        cv.put("wednesdayApptOpenTime", wednesdayApptOpenTime)
        cv.put("wednesdayApptCloseTime", wednesdayApptCloseTime)
        cv.put("thursdayApptOpenTime", thursdayApptOpenTime)
        cv.put("thursdayApptCloseTime", thursdayApptCloseTime)
        cv.put("fridayApptOpenTime", fridayApptOpenTime)
        cv.put("fridayApptCloseTime", fridayApptCloseTime)
        cv.put("saturdayApptOpenTime", saturdayApptOpenTime)
        cv.put("saturdayApptCloseTime", saturdayApptCloseTime)
        cv.put("sundayLunchStartTime", sundayLunchStartTime)
        cv.put("sundayLunchEndTime", sundayLunchEndTime)
        cv.put("mondayLunchStartTime", mondayLunchStartTime)
        cv.put("mondayLunchEndTime", mondayLunchEndTime)
        cv.put("tuesdayLunchStartTime", tuesdayLunchStartTime)
        cv.put("tuesdayLunchEndTime", tuesdayLunchEndTime)
        cv.put("wednesdayLunchStartTime", wednesdayLunchStartTime)
        cv.put("wednesdayLunchEndTime", wednesdayLunchEndTime)
        cv.put("thursdayLunchStartTime", thursdayLunchStartTime)
        cv.put("thursdayLunchEndTime", thursdayLunchEndTime)
        cv.put("fridayLunchStartTime", fridayLunchStartTime)
        cv.put("fridayLunchEndTime", fridayLunchEndTime)
        cv.put("saturdayLunchStartTime", saturdayLunchStartTime)
        cv.put("saturdayLunchEndTime", saturdayLunchEndTime)
        cv.put("deletedFromUserPlaces", deletedFromUserPlaces)
        cv.put("isNotaPlace", isNotaPlace)
        cv.put("customApptRequestURL", customApptRequestURL)
        cv.put("hasCareCredit", hasCareCredit)
        cv.put("insuranceOrganicAppOptOut", insuranceOrganicAppOptOut)
        cv.put("foodOrganicAppOptOut", foodOrganicAppOptOut)
        cv.put("hideInsurancePriceEstimate", hideInsurancePriceEstimate)
        cv.put("placeGUID", placeGUID)
        cv.put("hasValidLoyaltyProgram", hasValidLoyaltyProgram)
        // Foreign keys are added only for ids above 0, so an absent or unsaved image or framework
        // leaves the column out of the row entirely.
        val imageId = image?.imageId ?: -1L
        if (image != null && imageId > 0) {
            cv.put("imageId", imageId)
        }
        val frameworkId = framework?.frameworkId ?: -1L
        if (framework != null && frameworkId > 0) {
            cv.put("frameworkId", frameworkId)
        }
        // Dates are written in UTC as "yyyy-MM-dd'T'HH:mm:ss" with no zone suffix, so readers must
        // parse them back as UTC. A new formatter is built on each call.
        val dfFullJson = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
        dfFullJson.timeZone = TimeZone.getTimeZone("UTC")
        if (createDateTime != null) {
            cv.put("createDateTime", dfFullJson.format(createDateTime!!))
        }
        if (modifiedDateTime != null) {
            cv.put("modifiedDateTime", dfFullJson.format(modifiedDateTime!!))
        }
        return cv
    }

    /**
     * Returns 0 when the device location is null, when the place has no latitude or longitude (the
     * results array stays at zero), or when the distance call throws. So 0 can also mean that no
     * distance was computed.
     */
    fun getDistanceInMeters(deviceLatLng: Location?): Float {
        if (deviceLatLng == null) return 0F
        return try {
            // distanceBetween writes the distance in meters to index 0 and bearings to indices 1
            // and 2, so the array needs at least three slots for bearings and only index 0 is
            // returned.
            val results = FloatArray(3).apply {
                if (this@Place.latitude != null && this@Place.longitude != null) {
                    Location.distanceBetween(
                        deviceLatLng.latitude,
                        deviceLatLng.longitude,
                        this@Place.latitude!!,
                        this@Place.longitude!!,
                        this
                    )
                }
            }
            results[0]
        } catch (e: Exception) {
            Logger.withTag("Distance").error("distanceInMiles: %s", e.message)
            0F
        }
    }

    companion object {
        /**
         * Table name returned by dBTableName for every Place instance.
         */
        private var DB_TABLE_NAME: String? = "places"
    }


}
