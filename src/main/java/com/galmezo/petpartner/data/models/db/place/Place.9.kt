/*
 * Holds one place record in memory and defines the SQL table named places that stores it. Values
 * enter only through the single constructor, which copies each argument into the matching field.
 * ColumnNames lists every column string in the same order that DB_CREATE_TABLE creates the
 * columns, and the companion builds that CREATE TABLE statement from those strings, so the two
 * must change together. PlaceOpenState turns a stored integer back into a state by its index. Gson
 * annotations on two collection fields fix the JSON keys they are read from and written to.
 */
package com.galmezo.petpartner.data.models.db.place

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.galmezo.petpartner.data.models.db.Error
import com.galmezo.petpartner.data.models.db.ImageLinks
import com.galmezo.petpartner.data.models.db.PrinoTecModel
import com.galmezo.petpartner.data.models.response.placeCTA.PlaceCTAPreferenceApiModel
import java.util.ArrayList
import java.util.Date

/**
 * Declares no primary constructor, so every instance comes from the secondary constructor below.
 * The fields without an initializer (placeGUID, providerServices, placeSpecialHours) get their
 * values only there, and any new constructor must assign all three or the class will not compile.
 */
class Place : PrinoTecModel, Parcelable {
    var rowId: Long = 0         // Internal row id
    /**
     * Public and mutable, like rowId, so callers can change it after construction. Its column,
     * placeId, is one of only two declared not null, along with name.
     */
    var placeId: Long = 0
    /**
     * The address parts are nullable and map to plain text columns with no constraint, so a row
     * may leave any of them empty.
     */
    private var address1: String? = null
    private var city: String? = null
    private var state: String? = null
    private var zipCode: String? = null
    private var vicinity: String? = null
    private var country: String? = null
    /**
     * Held as Date objects, while their columns are declared text. This class declares no
     * conversion between the two forms.
     */
    private var createDateTime: Date? = null
    private var modifiedDateTime: Date? = null
    private var googlePhotoURL: String? = null
    /**
     * Boolean flags like these get integer columns in the table, the usual SQLite way of holding 0
     * or 1.
     */
    private var isClaimed = false
    private var isUserCreated = false
    private var isVerified = false
    /**
     * Nullable coordinates, so a place may have no position at all. Both columns are real and
     * accept null.
     */
    private var latitude: Double? = null
    private var longitude: Double? = null
    /**
     * The display name. Its column string is name rather than placeName, and it is declared text
     * not null, so a row cannot be stored while this is null.
     */
    private var name: String? = null
    private var phoneNumber: String? = null
    /**
     * Kept in an integer column. PlaceOpenState.fromKey reads that integer as an index into the
     * enum constants, so 2 gives Closed.
     */
    private var placeOpenState: PlaceOpenState? = null
    private var servicesDescription: String? = null
    private var website: String? = null
    /**
     * An integer with a default of 0; this class applies no range check to it.
     */
    private var referralCode = 0
    private var emailAddress: String? = null
    private var appointmentTypesAvailable: String? = null
    private var servicesOffered: String? = null
    private var existsOnServer = false
    /**
     * The only service flag with public access. ColumnNames also has no constant with this name,
     * unlike the five private has-services flags below it.
     */
    var hasVetServices = false
    private var hasGroomingServices = false
    private var hasBoardingServices = false
    private var hasWalkingSittingServices = false
    private var hasEmergencyServices = false
    private var hasOtherServices = false
    private var isCustomerDefinedTimes = false
    /**
     * The appointment integers in this group default to 0 and pass through unchanged. No unit or
     * range is checked here.
     */
    private var appointmentSchedulingInterval = 0
    private var allowsDayOfAppointments = false
    private var minimumRequestableAppointmentInterval = 0
    private var earliestAppointmentInDays = 0
    /**
     * An integer offset that defaults to 0; no unit or bounds are enforced by this class.
     */
    private var utcOffset = 0
    /**
     * The first of 14 opening-hour strings, an open and a close time for each weekday starting
     * with Sunday. Each may be null, and no format is checked here.
     */
    private var sundayOpenTime: String? = null
    private var sundayCloseTime: String? = null
    private var mondayOpenTime: String? = null
    private var mondayCloseTime: String? = null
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
     * The appointment window for each weekday, Sunday first. It is held apart from the opening
     * hours, so the two can differ for the same day.
     */
    private var sundayApptOpenTime: String? = null
    private var sundayApptCloseTime: String? = null
    private var mondayApptOpenTime: String? = null
    private var mondayApptCloseTime: String? = null
    private var tuesdayApptOpenTime: String? = null
    private var tuesdayApptCloseTime: String? = null
    private var wednesdayApptOpenTime: String? = null
    private var wednesdayApptCloseTime: String? = null
    private var thursdayApptOpenTime: String? = null
    private var thursdayApptCloseTime: String? = null
    private var fridayApptOpenTime: String? = null
    private var fridayApptCloseTime: String? = null
    private var saturdayApptOpenTime: String? = null
    private var saturdayApptCloseTime: String? = null
    /**
     * The lunch break for each weekday, as start and end strings. With the two groups above this
     * makes 42 day-time fields, each with its own text column.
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
    /**
     * A nullable string with its own text column near the end of the table.
     */
    private var customApptRequestURL: String? = null
    private var deletedFromUserPlaces = false
    private var isNotaPlace = false
    /**
     * Public and mutable, with no column in the table, so it is not kept in a row built from
     * DB_CREATE_TABLE.
     */
    var markerPosition = 0
    private var hasCareCredit = false
    /**
     * These opt-out and display flags, like the other booleans, have integer columns placed after
     * customApptRequestURL in the table.
     */
    private var insuranceOrganicAppOptOut = false
    private var hideInsurancePriceEstimate = false
    private var foodOrganicAppOptOut = false
    /**
     * Non-null with no initializer, so the constructor must supply it. Its column, by contrast, is
     * plain text without not null.
     */
    private var placeGUID: String
    private var hasValidLoyaltyProgram = false


    /**
     * Has no matching entry in ColumnNames, so it is not part of a row built from DB_CREATE_TABLE.
     */
    var errors: Error? = null

    /**
     * The table has integer imageId and frameworkId columns, but no column holds the contents of
     * this object or of framework.
     */
    var image: ImageLinks? = null

    var framework: Framework? = null

    /**
     * Nullable and without any column in the table.
     */
    var placeAdditionalData: PlaceAdditionalData? = null

    /**
     * Names the JSON key that Gson uses. It equals the field name, so its only effect is to keep
     * that key fixed if the field is renamed.
     */
    @SerializedName("placeCTAPreferences")
    var placeCTAPreferences: List<PlaceCTAPreferenceApiModel>? = null

    /**
     * A non-null list with no column in the table. The constructor stores the caller's list as
     * given.
     */
    private var providerServices: List<ProviderService>

    /**
     * Gson reads and writes this list under the JSON key dayOfYearHours, not under the field name.
     */
    @SerializedName("dayOfYearHours")
    private var placeSpecialHours: ArrayList<PlaceSpecialHours>

    /**
     * Order matters here. fromKey maps an integer to the constant at that index, so Unknown is 0,
     * Open is 1 and Closed is 2. Reordering or inserting constants changes how stored integers are
     * read.
     */
    enum class PlaceOpenState {
        Unknown, Open, Closed;

        companion object {
            /**
             * Cached once, because each values() call returns a new array.
             */
            val valuesList = values()
            /**
             * Returns null for any key at or above the number of constants. With three constants,
             * key 3 gives null, while key 1 gives Open.
             */
            fun fromKey(key: Int): PlaceOpenState? {
                return if (key >= valuesList.size) {
                    null
                } else valuesList[key]
            }
        }
    }

    /**
     * Each constant carries the exact column string. The constants are declared in the same order
     * as the columns in DB_CREATE_TABLE, so a constant's ordinal equals its column position;
     * placeName, for example, is 16. A new column must go in the same place in both.
     */
    enum class ColumnNames(val columnName: String) {
        /**
         * The autoincrement primary key column, at ordinal 0.
         */
        _id("_id"),
        placeId("placeId"),
        address1("address1"),
        city("city"),
        state("state"),
        zipCode("zipCode"),
        vicinity("vicinity"),
        country("country"),
        createDateTime("createDateTime"),
        modifiedDateTime("modifiedDateTime"),
        googlePhotoURL("googlePhotoURL"),
        isClaimed("isClaimed"),
        isUserCreated("isUserCreated"),
        isVerified("isVerified"),
        latitude("latitude"),
        longitude("longitude"),
        /**
         * The only constant whose name differs from its column string. Code must use columnName,
         * not the constant's name, to get the column called name.
         */
        placeName("name"),
        phoneNumber("phoneNumber"),
        placeOpenState("placeOpenState"),
        servicesDescription("servicesDescription"),
        website("website"),
        referralCode("referralCode"),
        emailAddress("emailAddress"),
        appointmentTypesAvailable("appointmentTypesAvailable"),
        servicesOffered("servicesOffered"),
        existsOnServer("existsOnServer"),
        isVetstoriaEnabled("isVetstoriaEnabled"),
        hasGroomingServices("hasGroomingServices"),
        hasBoardingServices("hasBoardingServices"),
        hasWalkingSittingServices("hasWalkingSittingServices"),
        hasEmergencyServices("hasEmergencyServices"),
        hasOtherServices("hasOtherServices"),
        isCustomerDefinedTimes("isCustomerDefinedTimes"),
        appointmentSchedulingInterval("appointmentSchedulingInterval"),
        allowsDayOfAppointments("allowsDayOfAppointments"),
        minimumRequestableAppointmentInterval("minimumRequestableAppointmentInterval"),
        earliestAppointmentInDays("earliestAppointmentInDays"),
        utcOffset("utcOffset"),
        sundayOpenTime("sundayOpenTime"),
        sundayCloseTime("sundayCloseTime"),
        mondayOpenTime("mondayOpenTime"),
        mondayCloseTime("mondayCloseTime"),
        tuesdayOpenTime("tuesdayOpenTime"),
        tuesdayCloseTime("tuesdayCloseTime"),
        wednesdayOpenTime("wednesdayOpenTime"),
        wednesdayCloseTime("wednesdayCloseTime"),
        thursdayOpenTime("thursdayOpenTime"),
        thursdayCloseTime("thursdayCloseTime"),
        fridayOpenTime("fridayOpenTime"),
        fridayCloseTime("fridayCloseTime"),
        saturdayOpenTime("saturdayOpenTime"),
        saturdayCloseTime("saturdayCloseTime"),
        sundayApptOpenTime("sundayApptOpenTime"),
        sundayApptCloseTime("sundayApptCloseTime"),
        mondayApptOpenTime("mondayApptOpenTime"),
        mondayApptCloseTime("mondayApptCloseTime"),
        tuesdayApptOpenTime("tuesdayApptOpenTime"),
        tuesdayApptCloseTime("tuesdayApptCloseTime"),
        wednesdayApptOpenTime("wednesdayApptOpenTime"),
        wednesdayApptCloseTime("wednesdayApptCloseTime"),
        thursdayApptOpenTime("thursdayApptOpenTime"),
        thursdayApptCloseTime("thursdayApptCloseTime"),
        fridayApptOpenTime("fridayApptOpenTime"),
        fridayApptCloseTime("fridayApptCloseTime"),
        saturdayApptOpenTime("saturdayApptOpenTime"),
        saturdayApptCloseTime("saturdayApptCloseTime"),
        sundayLunchStartTime("sundayLunchStartTime"),
        sundayLunchEndTime("sundayLunchEndTime"),
        mondayLunchStartTime("mondayLunchStartTime"),
        mondayLunchEndTime("mondayLunchEndTime"),
        tuesdayLunchStartTime("tuesdayLunchStartTime"),
        tuesdayLunchEndTime("tuesdayLunchEndTime"),
        wednesdayLunchStartTime("wednesdayLunchStartTime"),
        wednesdayLunchEndTime("wednesdayLunchEndTime"),
        thursdayLunchStartTime("thursdayLunchStartTime"),
        thursdayLunchEndTime("thursdayLunchEndTime"),
        fridayLunchStartTime("fridayLunchStartTime"),
        fridayLunchEndTime("fridayLunchEndTime"),
        saturdayLunchStartTime("saturdayLunchStartTime"),
        saturdayLunchEndTime("saturdayLunchEndTime"),
        /**
         * imageId and frameworkId have no field of their own in Place; the class holds image and
         * framework objects instead.
         */
        imageId("imageId"),
        frameworkId("frameworkId"),
        deletedFromUserPlaces("deletedFromUserPlaces"),
        isNotaPlace("isNotaPlace"),
        customApptRequestURL("customApptRequestURL"),
        hasCareCredit("hasCareCredit"),
        insuranceOrganicAppOptOut("insuranceOrganicAppOptOut"),
        hideInsurancePriceEstimate("hideInsurancePriceEstimate"),
        foodOrganicAppOptOut("foodOrganicAppOptOut"),
        hasValidLoyaltyProgram("hasValidLoyaltyProgram"),
        /**
         * The last constant and the last column. It must stay in step with the final entry of
         * DB_CREATE_TABLE, which also closes the statement's parenthesis.
         */
        placeGUID("placeGUID");

        companion object {
            /**
             * Cached for the same reason as in PlaceOpenState, so callers can iterate the columns
             * without a new array on each call.
             */
            val valuesList = values()
        }
    }

    /**
     * Takes one argument per field, in field declaration order, and assigns each as given, with no
     * defaults, checks or conversions. Because many neighbouring parameters share a type, such as
     * the 42 time strings, named arguments keep two values from being silently swapped.
     */
    constructor(
        rowId: Long,
        placeId: Long,
        address1: String?,
        city: String?,
        state: String?,
        zipCode: String?,
        vicinity: String?,
        country: String?,
        createDateTime: Date?,
        modifiedDateTime: Date?,
        googlePhotoURL: String?,
        isClaimed: Boolean,
        isUserCreated: Boolean,
        isVerified: Boolean,
        latitude: Double?,
        longitude: Double?,
        name: String?,
        phoneNumber: String?,
        placeOpenState: PlaceOpenState?,
        servicesDescription: String?,
        website: String?,
        referralCode: Int,
        emailAddress: String?,
        appointmentTypesAvailable: String?,
        servicesOffered: String?,
        existsOnServer: Boolean,
        hasVetServices: Boolean,
        hasGroomingServices: Boolean,
        hasBoardingServices: Boolean,
        hasWalkingSittingServices: Boolean,
        hasEmergencyServices: Boolean,
        hasOtherServices: Boolean,
        isCustomerDefinedTimes: Boolean,
        appointmentSchedulingInterval: Int,
        allowsDayOfAppointments: Boolean,
        minimumRequestableAppointmentInterval: Int,
        earliestAppointmentInDays: Int,
        utcOffset: Int,
        sundayOpenTime: String?,
        sundayCloseTime: String?,
        mondayOpenTime: String?,
        mondayCloseTime: String?,
        tuesdayOpenTime: String?,
        tuesdayCloseTime: String?,
        wednesdayOpenTime: String?,
        wednesdayCloseTime: String?,
        thursdayOpenTime: String?,
        thursdayCloseTime: String?,
        fridayOpenTime: String?,
        fridayCloseTime: String?,
        saturdayOpenTime: String?,
        saturdayCloseTime: String?,
        sundayApptOpenTime: String?,
        sundayApptCloseTime: String?,
        mondayApptOpenTime: String?,
        mondayApptCloseTime: String?,
        tuesdayApptOpenTime: String?,
        tuesdayApptCloseTime: String?,
        wednesdayApptOpenTime: String?,
        wednesdayApptCloseTime: String?,
        thursdayApptOpenTime: String?,
        thursdayApptCloseTime: String?,
        fridayApptOpenTime: String?,
        fridayApptCloseTime: String?,
        saturdayApptOpenTime: String?,
        saturdayApptCloseTime: String?,
        sundayLunchStartTime: String?,
        sundayLunchEndTime: String?,
        mondayLunchStartTime: String?,
        mondayLunchEndTime: String?,
        tuesdayLunchStartTime: String?,
        tuesdayLunchEndTime: String?,
        wednesdayLunchStartTime: String?,
        wednesdayLunchEndTime: String?,
        thursdayLunchStartTime: String?,
        thursdayLunchEndTime: String?,
        fridayLunchStartTime: String?,
        fridayLunchEndTime: String?,
        saturdayLunchStartTime: String?,
        saturdayLunchEndTime: String?,
        customApptRequestURL: String?,
        deletedFromUserPlaces: Boolean,
        isNotaPlace: Boolean,
        markerPosition: Int,
        hasCareCredit: Boolean,
        insuranceOrganicAppOptOut: Boolean,
        hideInsurancePriceEstimate: Boolean,
        foodOrganicAppOptOut: Boolean,
        placeGUID: String,
        hasValidLoyaltyProgram: Boolean,
        errors: Error?,
        image: ImageLinks?,
        framework: Framework?,
        placeAdditionalData: PlaceAdditionalData?,
        placeCTAPreferences: List<PlaceCTAPreferenceApiModel>?,
        providerServices: List<ProviderService>,
        placeSpecialHours: ArrayList<PlaceSpecialHours>
    ) {
        // Plain assignments that do not depend on one another, so their order carries no meaning.
        this.rowId = rowId
        this.placeId = placeId
        this.address1 = address1
        this.city = city
        this.state = state
        this.zipCode = zipCode
        this.vicinity = vicinity
        this.country = country
        this.createDateTime = createDateTime
        this.modifiedDateTime = modifiedDateTime
        this.googlePhotoURL = googlePhotoURL
        this.isClaimed = isClaimed
        this.isUserCreated = isUserCreated
        this.isVerified = isVerified
        this.latitude = latitude
        this.longitude = longitude
        this.name = name
        this.phoneNumber = phoneNumber
        this.placeOpenState = placeOpenState
        this.servicesDescription = servicesDescription
        this.website = website
        this.referralCode = referralCode
        this.emailAddress = emailAddress
        this.appointmentTypesAvailable = appointmentTypesAvailable
        this.servicesOffered = servicesOffered
        this.existsOnServer = existsOnServer
        this.hasVetServices = hasVetServices
        this.hasGroomingServices = hasGroomingServices
        this.hasBoardingServices = hasBoardingServices
        this.hasWalkingSittingServices = hasWalkingSittingServices
        this.hasEmergencyServices = hasEmergencyServices
        this.hasOtherServices = hasOtherServices
        this.isCustomerDefinedTimes = isCustomerDefinedTimes
        this.appointmentSchedulingInterval = appointmentSchedulingInterval
        this.allowsDayOfAppointments = allowsDayOfAppointments
        this.minimumRequestableAppointmentInterval = minimumRequestableAppointmentInterval
        this.earliestAppointmentInDays = earliestAppointmentInDays
        this.utcOffset = utcOffset
        this.sundayOpenTime = sundayOpenTime
        this.sundayCloseTime = sundayCloseTime
        this.mondayOpenTime = mondayOpenTime
        this.mondayCloseTime = mondayCloseTime
        this.tuesdayOpenTime = tuesdayOpenTime
        this.tuesdayCloseTime = tuesdayCloseTime
        this.wednesdayOpenTime = wednesdayOpenTime
        this.wednesdayCloseTime = wednesdayCloseTime
        this.thursdayOpenTime = thursdayOpenTime
        this.thursdayCloseTime = thursdayCloseTime
        this.fridayOpenTime = fridayOpenTime
        this.fridayCloseTime = fridayCloseTime
        this.saturdayOpenTime = saturdayOpenTime
        this.saturdayCloseTime = saturdayCloseTime
        this.sundayApptOpenTime = sundayApptOpenTime
        this.sundayApptCloseTime = sundayApptCloseTime
        this.mondayApptOpenTime = mondayApptOpenTime
        this.mondayApptCloseTime = mondayApptCloseTime
        this.tuesdayApptOpenTime = tuesdayApptOpenTime
        this.tuesdayApptCloseTime = tuesdayApptCloseTime
        this.wednesdayApptOpenTime = wednesdayApptOpenTime
        this.wednesdayApptCloseTime = wednesdayApptCloseTime
        this.thursdayApptOpenTime = thursdayApptOpenTime
        this.thursdayApptCloseTime = thursdayApptCloseTime
        this.fridayApptOpenTime = fridayApptOpenTime
        this.fridayApptCloseTime = fridayApptCloseTime
        this.saturdayApptOpenTime = saturdayApptOpenTime
        this.saturdayApptCloseTime = saturdayApptCloseTime
        this.sundayLunchStartTime = sundayLunchStartTime
        this.sundayLunchEndTime = sundayLunchEndTime
        this.mondayLunchStartTime = mondayLunchStartTime
        this.mondayLunchEndTime = mondayLunchEndTime
        this.tuesdayLunchStartTime = tuesdayLunchStartTime
        this.tuesdayLunchEndTime = tuesdayLunchEndTime
        this.wednesdayLunchStartTime = wednesdayLunchStartTime
        this.wednesdayLunchEndTime = wednesdayLunchEndTime
        this.thursdayLunchStartTime = thursdayLunchStartTime
        this.thursdayLunchEndTime = thursdayLunchEndTime
        this.fridayLunchStartTime = fridayLunchStartTime
        this.fridayLunchEndTime = fridayLunchEndTime
        this.saturdayLunchStartTime = saturdayLunchStartTime
        this.saturdayLunchEndTime = saturdayLunchEndTime
        this.customApptRequestURL = customApptRequestURL
        this.deletedFromUserPlaces = deletedFromUserPlaces
        this.isNotaPlace = isNotaPlace
        this.markerPosition = markerPosition
        this.hasCareCredit = hasCareCredit
        this.insuranceOrganicAppOptOut = insuranceOrganicAppOptOut
        this.hideInsurancePriceEstimate = hideInsurancePriceEstimate
        this.foodOrganicAppOptOut = foodOrganicAppOptOut
        // One of the three assignments the compiler requires in this constructor, since placeGUID
        // has no initializer.
        this.placeGUID = placeGUID
        this.hasValidLoyaltyProgram = hasValidLoyaltyProgram
        this.errors = errors
        this.image = image
        this.framework = framework
        this.placeAdditionalData = placeAdditionalData
        this.placeCTAPreferences = placeCTAPreferences
        // Both lists are stored by reference, so later changes to the caller's lists show through
        // this Place.
        this.providerServices = providerServices
        this.placeSpecialHours = placeSpecialHours
    }

    /**
     * Holds the table name and the schema statement shared by all Place instances.
     */
    companion object {
        /**
         * Declared var, but DB_CREATE_TABLE reads it only once, when the companion is initialized.
         * Changing it later does not change the statement.
         */
        var DB_TABLE_NAME: String = "places"

        /**
         * Built by joining each column string with its SQL type: booleans and the open state as
         * integer, coordinates as real, dates and times as text. _id is integer primary key
         * autoincrement, which in SQLite aliases the rowid and keeps ids of deleted rows from
         * being reused. Only placeId and name are declared not null. placeId's declared type,
         * long, gets numeric affinity in SQLite, which still stores whole numbers as integers.
         */
        val DB_CREATE_TABLE: String =
            "CREATE TABLE " + DB_TABLE_NAME + " (" +
                    ColumnNames._id.columnName + " integer primary key autoincrement, " +
                    ColumnNames.placeId.columnName + " long not null, " +
                    ColumnNames.address1.columnName + " text, " +
                    ColumnNames.city.columnName + " text, " +
                    ColumnNames.state.columnName + " text, " +
                    ColumnNames.zipCode.columnName + " text, " +
                    ColumnNames.vicinity.columnName + " text, " +
                    ColumnNames.country.columnName + " text, " +
                    ColumnNames.createDateTime.columnName + " text, " +
                    ColumnNames.modifiedDateTime.columnName + " text, " +
                    ColumnNames.googlePhotoURL.columnName + " text, " +
                    ColumnNames.isClaimed.columnName + " integer, " +
                    ColumnNames.isUserCreated.columnName + " integer, " +
                    ColumnNames.isVerified.columnName + " integer, " +
                    ColumnNames.latitude.columnName + " real, " +
                    ColumnNames.longitude.columnName + " real, " +
                    ColumnNames.placeName.columnName + " text not null, " +
                    ColumnNames.phoneNumber.columnName + " text, " +
                    ColumnNames.placeOpenState.columnName + " integer, " +
                    ColumnNames.servicesDescription.columnName + " text, " +
                    ColumnNames.website.columnName + " text, " +
                    ColumnNames.referralCode.columnName + " integer, " +
                    ColumnNames.emailAddress.columnName + " text, " +
                    ColumnNames.appointmentTypesAvailable.columnName + " text, " +
                    ColumnNames.servicesOffered.columnName + " text, " +
                    ColumnNames.existsOnServer.columnName + " integer, " +
                    ColumnNames.isVetstoriaEnabled.columnName + " integer," +
                    ColumnNames.hasGroomingServices.columnName + " integer, " +
                    ColumnNames.hasBoardingServices.columnName + " integer, " +
                    ColumnNames.hasWalkingSittingServices.columnName + " integer, " +
                    ColumnNames.hasEmergencyServices.columnName + " integer, " +
                    ColumnNames.hasOtherServices.columnName + " integer, " +
                    ColumnNames.isCustomerDefinedTimes.columnName + " integer, " +
                    ColumnNames.appointmentSchedulingInterval.columnName + " integer, " +
                    ColumnNames.allowsDayOfAppointments.columnName + " integer, " +
                    ColumnNames.minimumRequestableAppointmentInterval.columnName + " integer, " +
                    ColumnNames.earliestAppointmentInDays.columnName + " integer, " +
                    ColumnNames.utcOffset.columnName + " integer, " +
                    ColumnNames.sundayOpenTime.columnName + " text, " +
                    ColumnNames.sundayCloseTime.columnName + " text, " +
                    ColumnNames.mondayOpenTime.columnName + " text, " +
                    ColumnNames.mondayCloseTime.columnName + " text, " +
                    ColumnNames.tuesdayOpenTime.columnName + " text, " +
                    ColumnNames.tuesdayCloseTime.columnName + " text, " +
                    ColumnNames.wednesdayOpenTime.columnName + " text, " +
                    ColumnNames.wednesdayCloseTime.columnName + " text, " +
                    ColumnNames.thursdayOpenTime.columnName + " text, " +
                    ColumnNames.thursdayCloseTime.columnName + " text, " +
                    ColumnNames.fridayOpenTime.columnName + " text, " +
                    ColumnNames.fridayCloseTime.columnName + " text, " +
                    ColumnNames.saturdayOpenTime.columnName + " text, " +
                    ColumnNames.saturdayCloseTime.columnName + " text, " +
                    ColumnNames.sundayApptOpenTime.columnName + " text, " +
                    ColumnNames.sundayApptCloseTime.columnName + " text, " +
                    ColumnNames.mondayApptOpenTime.columnName + " text, " +
                    ColumnNames.mondayApptCloseTime.columnName + " text, " +
                    ColumnNames.tuesdayApptOpenTime.columnName + " text, " +
                    ColumnNames.tuesdayApptCloseTime.columnName + " text, " +
                    ColumnNames.wednesdayApptOpenTime.columnName + " text, " +
                    ColumnNames.wednesdayApptCloseTime.columnName + " text, " +
                    ColumnNames.thursdayApptOpenTime.columnName + " text, " +
                    ColumnNames.thursdayApptCloseTime.columnName + " text, " +
                    ColumnNames.fridayApptOpenTime.columnName + " text, " +
                    ColumnNames.fridayApptCloseTime.columnName + " text, " +
                    ColumnNames.saturdayApptOpenTime.columnName + " text, " +
                    ColumnNames.saturdayApptCloseTime.columnName + " text, " +
                    ColumnNames.sundayLunchStartTime.columnName + " text, " +
                    ColumnNames.sundayLunchEndTime.columnName + " text, " +
                    ColumnNames.mondayLunchStartTime.columnName + " text, " +
                    ColumnNames.mondayLunchEndTime.columnName + " text, " +
                    ColumnNames.tuesdayLunchStartTime.columnName + " text, " +
                    ColumnNames.tuesdayLunchEndTime.columnName + " text, " +
                    ColumnNames.wednesdayLunchStartTime.columnName + " text, " +
                    ColumnNames.wednesdayLunchEndTime.columnName + " text, " +
                    ColumnNames.thursdayLunchStartTime.columnName + " text, " +
                    ColumnNames.thursdayLunchEndTime.columnName + " text, " +
                    ColumnNames.fridayLunchStartTime.columnName + " text, " +
                    ColumnNames.fridayLunchEndTime.columnName + " text, " +
                    ColumnNames.saturdayLunchStartTime.columnName + " text, " +
                    ColumnNames.saturdayLunchEndTime.columnName + " text, " +
                    ColumnNames.imageId.columnName + " integer, " +
                    ColumnNames.frameworkId.columnName + " integer, " +
                    ColumnNames.deletedFromUserPlaces.columnName + " integer, " +
                    ColumnNames.isNotaPlace.columnName + " integer, " +
                    ColumnNames.customApptRequestURL.columnName + " text, " +
                    ColumnNames.hasCareCredit.columnName + " integer, " +
                    ColumnNames.insuranceOrganicAppOptOut.columnName + " integer, " +
                    ColumnNames.hideInsurancePriceEstimate.columnName + " integer, " +
                    ColumnNames.foodOrganicAppOptOut.columnName + " integer, " +
                    ColumnNames.hasValidLoyaltyProgram.columnName + " integer, " +
                    ColumnNames.placeGUID.columnName + " text)"
    }
}
