/*
 * Place models one place record and its opening, appointment and lunch hours, service flags and
 * related data, and can travel as a Parcelable. objectAtCursor is its main entry point: it builds
 * a new Place from the current row of a cursor, reading each column at the index given by the
 * ordinal of the matching ColumnNames entry. After the plain columns it parses two UTC date
 * strings. It then uses placeId and two stored ids to pull the image, framework, provider
 * services, special hours and CTA preferences through PrinoTecDB. Setters are private, so outside
 * code reads these values but does not change them directly.
 */
package com.galmezo.petpartner.data.models.db.place

import android.database.Cursor
import android.os.Parcelable
import android.text.TextUtils
import com.google.gson.annotations.SerializedName
import com.galmezo.petpartner.data.local.PrinoTecDB
import com.galmezo.petpartner.data.models.db.ImageLinks
import com.galmezo.petpartner.data.models.db.PrinoTecModel
import com.galmezo.petpartner.data.models.response.placeCTA.PlaceCTAPreferenceApiModel
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.parcelize.Parcelize
import logging.Logger

/**
 * Open so it can be subclassed; it extends PrinoTecModel, and its objectAtCursor override maps one
 * query row to a fresh Place rather than filling the receiver.
 */
@Parcelize
open class Place : PrinoTecModel(), Parcelable {
    /**
     * rowId holds the local _id column, while placeId is the key objectAtCursor passes to the
     * provider service, special hours and CTA preference lookups.
     */
    var rowId = 0L
        private set
    var placeId = 0L
        private set
    var address1: String? = null
        private set
    var city: String? = null
        private set
    var state: String? = null
        private set
    var zipCode: String? = null
        private set
    var vicinity: String? = null
        private set
    var country: String? = null
        private set
    /**
     * Stays null when the createDateTime column is empty, or when date parsing throws in
     * objectAtCursor.
     */
    var createDateTime: Date? = null
        private set
    /**
     * Private with no getter; only objectAtCursor assigns it, from the modifiedDateTime column.
     */
    private var modifiedDateTime: Date? = null
    var googlePhotoURL: String? = null
        private set
    var isClaimed = false
        private set
    var isUserCreated = false
        private set
    var isVerified = false
        private set
    /**
     * Nullable by type, but objectAtCursor always assigns both coordinates through getDouble, so a
     * Place built from a cursor has them set.
     */
    var latitude: Double? = null
        private set
    var longitude: Double? = null
        private set
    var name: String? = null
        private set
    var phoneNumber: String? = null
        private set
    /**
     * Read from an integer column that holds the enum ordinal; kept private with no accessor.
     */
    private var placeOpenState: PlaceOpenState? = null
    private var servicesDescription: String? = null
    private var website: String? = null
    var referralCode = 0
        private set
    private var emailAddress: String? = null
    private var appointmentTypesAvailable: String? = null
    var servicesOffered: String? = null
        private set
    /**
     * Each service flag defaults to false and is only ever switched to true by objectAtCursor,
     * when its column holds a nonzero value.
     */
    var hasVetServices = false
        private set
    var hasGroomingServices = false
        private set
    var hasBoardingServices = false
        private set
    var hasWalkingSittingServices = false
        private set
    var hasEmergencyServices = false
        private set
    var hasOtherServices = false
        private set
    var isCustomerDefinedTimes = false
        private set
    /**
     * Integer scheduling settings copied as stored; nothing here checks their range or unit.
     */
    var appointmentSchedulingInterval = 0
        private set
    var allowsDayOfAppointments = false
        private set
    var minimumRequestableAppointmentInterval = 0
        private set
    var earliestAppointmentInDays = 0
        private set
    /**
     * Raw integer read from the utcOffset column; nothing in this class applies it to the hour
     * strings.
     */
    private var utcOffset = 0
    /**
     * Weekly opening hours, one open and one close string per weekday, kept exactly as stored with
     * no parsing.
     */
    private var sundayOpenTime: String? = null
    private var sundayCloseTime: String? = null
    private var mondayCloseTime: String? = null
    private var mondayOpenTime: String? = null
    private var tuesdayOpenTime: String? = null
    private var tuesdayCloseTime: String? = null
    private var wednesdayOpenTime: String? = null
    private var wednesdayCloseTime: String? = null
    private var thursdayOpenTime: String? = null
    private var thursdayCloseTime: String? = null
    private var fridayOpenTime: String? = null
    private var fridayCloseTime: String? = null
    private var saturdayOpenTime: String? = null
    private var saturdayCloseTime: String? = null
    /**
     * Appointment hour strings per weekday; unlike the opening and lunch hours, these have public
     * getters.
     */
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
    var wednesdayApptOpenTime: String? = null
        private set
    var wednesdayApptCloseTime: String? = null
        private set
    var thursdayApptOpenTime: String? = null
        private set
    var thursdayApptCloseTime: String? = null
        private set
    var fridayApptOpenTime: String? = null
        private set
    var fridayApptCloseTime: String? = null
        private set
    var saturdayApptOpenTime: String? = null
        private set
    var saturdayApptCloseTime: String? = null
        private set
    /**
     * Private lunch break start and end strings per weekday, copied from the cursor unparsed.
     */
    private var sundayLunchStartTime: String? = null
    private var sundayLunchEndTime: String? = null
    private var mondayLunchStartTime: String? = null
    private var mondayLunchEndTime: String? = null
    private var tuesdayLunchStartTime: String? = null
    private var tuesdayLunchEndTime: String? = null
    private var wednesdayLunchStartTime: String? = null
    private var wednesdayLunchEndTime: String? = null
    private var thursdayLunchStartTime: String? = null
    private var thursdayLunchEndTime: String? = null
    private var fridayLunchStartTime: String? = null
    private var fridayLunchEndTime: String? = null
    private var saturdayLunchStartTime: String? = null
    private var saturdayLunchEndTime: String? = null
    var customApptRequestURL: String? = null
        private set
    var deletedFromUserPlaces = false
        private set
    var isNotaPlace = false
        private set
    /**
     * Private flags with no accessors; objectAtCursor sets them from their columns.
     */
    private var hasCareCredit = false
    private var insuranceOrganicAppOptOut = false
    private var hideInsurancePriceEstimate = false
    private var foodOrganicAppOptOut = false
    var placeGUID: String? = null
        private set
    private var hasValidLoyaltyProgram = false
    /**
     * Both references are resolved by id through the database in objectAtCursor and stay null when
     * no database is given or the lookup returns some other type.
     */
    var image: ImageLinks? = null
        private set
    var framework: Framework? = null
        private set

    /**
     * Starts as an empty list; objectAtCursor replaces it only when the database returns a
     * non-null preference list.
     */
    @SerializedName("placeCTAPreferences")
    var placeCTAPreferences: MutableList<PlaceCTAPreferenceApiModel>? = mutableListOf()

    /**
     * Defaults to an empty list, so readers never see null here.
     */
    var providerServices = listOf<ProviderService>()
        private set
    /**
     * Gson maps the JSON key dayOfYearHours to this field; it stays null until set, while
     * objectAtCursor always leaves at least an empty list.
     */
    @SerializedName("dayOfYearHours")
    var placeSpecialHours: ArrayList<PlaceSpecialHours>? = null
        private set

    /**
     * Each entry's ordinal is used as a cursor column index, so the order must match the query's
     * column order exactly: _id is 0, placeId 1, address1 2, and so on. Inserting, removing or
     * reordering an entry shifts every later index and reads the wrong columns. placeName feeds
     * the name field, and isVetstoriaEnabled feeds hasVetServices.
     */
    enum class ColumnNames {
        _id, placeId, address1, city, state, zipCode, vicinity, country, googlePhotoURL,
        placeName, phoneNumber, placeOpenState, servicesDescription, website,
        referralCode, emailAddress, appointmentTypesAvailable, servicesOffered,
        appointmentSchedulingInterval, minimumRequestableAppointmentInterval, earliestAppointmentInDays, utcOffset,
        sundayOpenTime, sundayCloseTime,
        mondayOpenTime, mondayCloseTime,
        tuesdayOpenTime, tuesdayCloseTime,
        wednesdayOpenTime, wednesdayCloseTime,
        thursdayOpenTime, thursdayCloseTime,
        fridayOpenTime, fridayCloseTime,
        saturdayOpenTime, saturdayCloseTime,
        sundayApptOpenTime, sundayApptCloseTime,
        mondayApptOpenTime, mondayApptCloseTime,
        tuesdayApptOpenTime, tuesdayApptCloseTime,
        wednesdayApptOpenTime, wednesdayApptCloseTime,
        thursdayApptOpenTime, thursdayApptCloseTime,
        fridayApptOpenTime, fridayApptCloseTime,
        saturdayApptOpenTime, saturdayApptCloseTime,
        sundayLunchStartTime, sundayLunchEndTime,
        mondayLunchStartTime, mondayLunchEndTime,
        tuesdayLunchStartTime, tuesdayLunchEndTime,
        wednesdayLunchStartTime, wednesdayLunchEndTime,
        thursdayLunchStartTime, thursdayLunchEndTime,
        fridayLunchStartTime, fridayLunchEndTime,
        saturdayLunchStartTime, saturdayLunchEndTime,
        customApptRequestURL, placeGUID, latitude,
        longitude, imageId,
        frameworkId, modifiedDateTime, createDateTime, hasValidLoyaltyProgram, isClaimed, isUserCreated,
        isVerified, isVetstoriaEnabled, isCustomerDefinedTimes, allowsDayOfAppointments,
        deletedFromUserPlaces, isNotaPlace, hasCareCredit, foodOrganicAppOptOut,
        insuranceOrganicAppOptOut, hideInsurancePriceEstimate,
        hasGroomingServices, hasBoardingServices, hasWalkingSittingServices,
        hasEmergencyServices, hasOtherServices
    }

    /**
     * Stored in the database by ordinal: Unknown is 0, Open 1, Closed 2.
     */
    enum class PlaceOpenState {
        Unknown, Open, Closed;

        companion object {
            /**
             * Cached array of the three states, indexed directly by the stored integer.
             */
            val valuesList = entries.toTypedArray()

            /**
             * Maps a stored integer back to a state: fromKey(2) gives Closed, and any value of 3
             * or more gives null instead of an index error.
             */
            fun fromKey(value: Int): PlaceOpenState? {
                return if (value >= valuesList.size) {
                    null
                } else valuesList[value]
            }
        }
    }

    /**
     * Builds and returns a new Place and never changes the receiver. A null cursor yields a Place
     * holding only field defaults. The caller must position the cursor on a row first, because
     * this method never moves it.
     */
    override fun objectAtCursor(localDB: PrinoTecDB?, cursor: Cursor?): Place {
        val placeObj = Place()
        if (cursor != null) {
            // Every read below uses the ColumnNames ordinal as the column index, so it depends on
            // the query returning columns in that enum's order.
            placeObj.rowId = cursor.getLong(ColumnNames._id.ordinal)
            placeObj.placeId = cursor.getLong(ColumnNames.placeId.ordinal)
            placeObj.address1 = cursor.getString(ColumnNames.address1.ordinal)
            placeObj.city = cursor.getString(ColumnNames.city.ordinal)
            placeObj.state = cursor.getString(ColumnNames.state.ordinal)
            placeObj.zipCode = cursor.getString(ColumnNames.zipCode.ordinal)
            placeObj.vicinity = cursor.getString(ColumnNames.vicinity.ordinal)
            placeObj.country = cursor.getString(ColumnNames.country.ordinal)
            placeObj.googlePhotoURL = cursor.getString(
                ColumnNames.googlePhotoURL.ordinal
            )
            placeObj.name = cursor.getString(ColumnNames.placeName.ordinal)
            placeObj.phoneNumber = cursor.getString(ColumnNames.phoneNumber.ordinal)
            // The stored integer is used straight as an index into valuesList, so 1 becomes Open.
            placeObj.placeOpenState = PlaceOpenState.valuesList[cursor.getInt(
                ColumnNames.placeOpenState.ordinal
            )]
            placeObj.servicesDescription = cursor.getString(
                ColumnNames.servicesDescription.ordinal
            )
            placeObj.website = cursor.getString(ColumnNames.website.ordinal)
            placeObj.referralCode = cursor.getInt(ColumnNames.referralCode.ordinal)
            placeObj.emailAddress = cursor.getString(ColumnNames.emailAddress.ordinal)
            placeObj.appointmentTypesAvailable = cursor.getString(
                ColumnNames.appointmentTypesAvailable.ordinal
            )
            placeObj.servicesOffered = cursor.getString(
                ColumnNames.servicesOffered.ordinal
            )
            placeObj.appointmentSchedulingInterval = cursor.getInt(
                ColumnNames.appointmentSchedulingInterval.ordinal
            )
            placeObj.minimumRequestableAppointmentInterval = cursor.getInt(
                ColumnNames.minimumRequestableAppointmentInterval.ordinal
            )
            placeObj.earliestAppointmentInDays = cursor.getInt(
                ColumnNames.earliestAppointmentInDays.ordinal
            )
            // The offset is copied raw; the opening, appointment and lunch strings that follow are
            // also copied without conversion.
            placeObj.utcOffset = cursor.getInt(ColumnNames.utcOffset.ordinal)
            placeObj.sundayOpenTime = cursor.getString(ColumnNames.sundayOpenTime.ordinal)
            placeObj.sundayCloseTime = cursor.getString(ColumnNames.sundayCloseTime.ordinal)
            placeObj.mondayOpenTime = cursor.getString(ColumnNames.mondayOpenTime.ordinal)
            placeObj.mondayCloseTime = cursor.getString(ColumnNames.mondayCloseTime.ordinal)
            placeObj.tuesdayOpenTime = cursor.getString(ColumnNames.tuesdayOpenTime.ordinal)
            placeObj.tuesdayCloseTime = cursor.getString(ColumnNames.tuesdayCloseTime.ordinal)
            placeObj.wednesdayOpenTime = cursor.getString(ColumnNames.wednesdayOpenTime.ordinal)
            placeObj.wednesdayCloseTime = cursor.getString(ColumnNames.wednesdayCloseTime.ordinal)
            placeObj.thursdayOpenTime = cursor.getString(ColumnNames.thursdayOpenTime.ordinal)
            placeObj.thursdayCloseTime = cursor.getString(ColumnNames.thursdayCloseTime.ordinal)
            placeObj.fridayOpenTime = cursor.getString(ColumnNames.fridayOpenTime.ordinal)
            placeObj.fridayCloseTime = cursor.getString(ColumnNames.fridayCloseTime.ordinal)
            placeObj.saturdayOpenTime = cursor.getString(ColumnNames.saturdayOpenTime.ordinal)
            placeObj.saturdayCloseTime = cursor.getString(ColumnNames.saturdayCloseTime.ordinal)
            placeObj.sundayApptOpenTime = cursor.getString(ColumnNames.sundayApptOpenTime.ordinal)
            placeObj.sundayApptCloseTime = cursor.getString(ColumnNames.sundayApptCloseTime.ordinal)
            placeObj.mondayApptOpenTime = cursor.getString(ColumnNames.mondayApptOpenTime.ordinal)
            placeObj.mondayApptCloseTime = cursor.getString(ColumnNames.mondayApptCloseTime.ordinal)
            placeObj.tuesdayApptOpenTime = cursor.getString(ColumnNames.tuesdayApptOpenTime.ordinal)
            placeObj.tuesdayApptCloseTime = cursor.getString(ColumnNames.tuesdayApptCloseTime.ordinal)
            placeObj.wednesdayApptOpenTime = cursor.getString(ColumnNames.wednesdayApptOpenTime.ordinal)
            placeObj.wednesdayApptCloseTime = cursor.getString(ColumnNames.wednesdayApptCloseTime.ordinal)
            placeObj.thursdayApptOpenTime = cursor.getString(ColumnNames.thursdayApptOpenTime.ordinal)
            placeObj.thursdayApptCloseTime = cursor.getString(ColumnNames.thursdayApptCloseTime.ordinal)
            placeObj.fridayApptOpenTime = cursor.getString(ColumnNames.fridayApptOpenTime.ordinal)
            placeObj.fridayApptCloseTime = cursor.getString(ColumnNames.fridayApptCloseTime.ordinal)
            placeObj.saturdayApptOpenTime = cursor.getString(ColumnNames.saturdayApptOpenTime.ordinal)
            placeObj.saturdayApptCloseTime = cursor.getString(ColumnNames.saturdayApptCloseTime.ordinal)
            placeObj.sundayLunchStartTime = cursor.getString(ColumnNames.sundayLunchStartTime.ordinal)
            placeObj.sundayLunchEndTime = cursor.getString(ColumnNames.sundayLunchEndTime.ordinal)
            placeObj.mondayLunchStartTime = cursor.getString(ColumnNames.mondayLunchStartTime.ordinal)
            placeObj.mondayLunchEndTime = cursor.getString(ColumnNames.mondayLunchEndTime.ordinal)
            placeObj.tuesdayLunchStartTime = cursor.getString(ColumnNames.tuesdayLunchStartTime.ordinal)
            placeObj.tuesdayLunchEndTime = cursor.getString(ColumnNames.tuesdayLunchEndTime.ordinal)
            placeObj.wednesdayLunchStartTime = cursor.getString(ColumnNames.wednesdayLunchStartTime.ordinal)
            placeObj.wednesdayLunchEndTime = cursor.getString(ColumnNames.wednesdayLunchEndTime.ordinal)
            placeObj.thursdayLunchStartTime = cursor.getString(ColumnNames.thursdayLunchStartTime.ordinal)
            placeObj.thursdayLunchEndTime = cursor.getString(ColumnNames.thursdayLunchEndTime.ordinal)
            placeObj.fridayLunchStartTime = cursor.getString(ColumnNames.fridayLunchStartTime.ordinal)
            placeObj.fridayLunchEndTime = cursor.getString(ColumnNames.fridayLunchEndTime.ordinal)
            placeObj.saturdayLunchStartTime = cursor.getString(ColumnNames.saturdayLunchStartTime.ordinal)
            placeObj.saturdayLunchEndTime = cursor.getString(ColumnNames.saturdayLunchEndTime.ordinal)
            placeObj.customApptRequestURL = cursor.getString(
                ColumnNames.customApptRequestURL.ordinal
            )
            placeObj.placeGUID = cursor.getString(ColumnNames.placeGUID.ordinal)
            // getDouble gives a primitive value, so both coordinates end up non-null on every
            // Place built here.
            placeObj.latitude = cursor.getDouble(ColumnNames.latitude.ordinal)
            placeObj.longitude = cursor.getDouble(ColumnNames.longitude.ordinal)
            // Boolean columns are stored as integers: any nonzero value turns the flag on, and
            // zero leaves the false default in place.
            if (cursor.getInt(ColumnNames.isClaimed.ordinal) != 0) placeObj.isClaimed = true
            if (cursor.getInt(ColumnNames.isUserCreated.ordinal) != 0) placeObj.isUserCreated =
                true
            if (cursor.getInt(ColumnNames.isVerified.ordinal) != 0) placeObj.isVerified = true
            // The vet services flag is stored in the isVetstoriaEnabled column
            if (cursor.getInt(ColumnNames.isVetstoriaEnabled.ordinal) != 0) placeObj.hasVetServices =
                true
            if (cursor.getInt(ColumnNames.hasGroomingServices.ordinal) != 0) placeObj.hasGroomingServices =
                true
            if (cursor.getInt(ColumnNames.hasBoardingServices.ordinal) != 0) placeObj.hasBoardingServices =
                true
            if (cursor.getInt(ColumnNames.hasWalkingSittingServices.ordinal) != 0) placeObj.hasWalkingSittingServices =
                true
            if (cursor.getInt(ColumnNames.hasEmergencyServices.ordinal) != 0) placeObj.hasEmergencyServices =
                true
            if (cursor.getInt(ColumnNames.hasOtherServices.ordinal) != 0) placeObj.hasOtherServices =
                true


            if (cursor.getInt(ColumnNames.isCustomerDefinedTimes.ordinal) != 0) placeObj.isCustomerDefinedTimes =
                true
            if (cursor.getInt(ColumnNames.allowsDayOfAppointments.ordinal) != 0) placeObj.allowsDayOfAppointments =
                true
            if (cursor.getInt(ColumnNames.deletedFromUserPlaces.ordinal) != 0) placeObj.deletedFromUserPlaces =
                true
            if (cursor.getInt(ColumnNames.isNotaPlace.ordinal) != 0) placeObj.isNotaPlace = true
            if (cursor.getInt(ColumnNames.hasCareCredit.ordinal) != 0) placeObj.hasCareCredit =
                true
            if (cursor.getInt(ColumnNames.insuranceOrganicAppOptOut.ordinal) != 0) placeObj.insuranceOrganicAppOptOut =
                true

            // This flag alone is set only when the value is exactly 1, so a stored 2 leaves it
            // false while the other flags would treat 2 as true.
            if (cursor.getInt(ColumnNames.hideInsurancePriceEstimate.ordinal) == 1) placeObj.hideInsurancePriceEstimate =
                true

            if (cursor.getInt(ColumnNames.foodOrganicAppOptOut.ordinal) != 0) placeObj.foodOrganicAppOptOut =
                true

            if (cursor.getInt(ColumnNames.hasValidLoyaltyProgram.ordinal) != 0) placeObj.hasValidLoyaltyProgram =
                true
            // Date strings are written without a zone, so the formatter is pinned to UTC and US
            // locale. A value like yyyy-MM-dd'T'HH:mm:ss is then read as that UTC instant,
            // whatever the device zone is.
            val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
            format.timeZone = TimeZone.getTimeZone("UTC")
            // Both parses share one try block: if createDateTime fails to parse, modifiedDateTime
            // is never tried. The exception is logged and the remaining fields still get filled.
            try {
                val utcDttmString = cursor.getString(ColumnNames.createDateTime.ordinal)
                // Empty or null strings are skipped, leaving the date null instead of throwing
                // ParseException.
                if (!TextUtils.isEmpty(utcDttmString)) {
                    placeObj.createDateTime = format.parse(utcDttmString)
                }
                val modifiedDateTime = cursor.getString(
                    ColumnNames.modifiedDateTime.ordinal
                )
                if (!TextUtils.isEmpty(modifiedDateTime)) {
                    placeObj.modifiedDateTime = format.parse(modifiedDateTime)
                }
            } catch (e: ParseException) {
                Logger.err(e)
            }

            // Looks up the image by its stored id. The as? cast gives null when the lookup returns
            // something other than ImageLinks, and the safe call gives null when no database is
            // passed.
            placeObj.image = localDB?.fetchObjectById(ImageLinks(), cursor.getInt(
                ColumnNames.imageId.ordinal
            )) as? ImageLinks
            // Framework is resolved the same way from frameworkId; a missing database or a
            // non-Framework result leaves it null.
            placeObj.framework = localDB?.fetchObjectById(Framework(), cursor.getInt(
                ColumnNames.frameworkId.ordinal
            )) as? Framework
            // Keyed by placeId, which is read earlier in this method; the elvis fallback keeps the
            // list non-null when no database is passed.
            placeObj.providerServices = localDB?.fetchProviderServicesForPlace(
                placeObj.placeId
            ) ?: listOf()
            // Falls back to an empty list, so a Place built here never holds null special hours
            // even though the field is nullable.
            placeObj.placeSpecialHours = localDB?.fetchSpecialHoursForPlace(
                placeObj.placeId
            ) ?: arrayListOf()

            // When the fetch returns null, the empty list from the field initializer stays.
            // Otherwise a fresh list is built, and each fetched item is wrapped in a new
            // PlaceCTAPreferenceApiModel in fetch order.
            val listPlaceCTAPreferences = localDB?.fetchPlaceCTAPreferences(placeObj.placeId)
            if (listPlaceCTAPreferences != null) {
                placeObj.placeCTAPreferences = mutableListOf()
                listPlaceCTAPreferences.onEach {
                    PlaceCTAPreferenceApiModel(it).apply { placeObj.placeCTAPreferences?.add(this) }
                }
            }
        }
        // Returns the new object even when the cursor was null, so callers get defaults rather
        // than null.
        return placeObj
    }

}
