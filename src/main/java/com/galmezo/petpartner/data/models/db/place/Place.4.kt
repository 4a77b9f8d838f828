/*
 * Holds one place's details and works out which database columns need rewriting when a newer copy
 * of the same place arrives. The details cover address, location, service flags, weekly opening
 * hours, appointment windows and lunch breaks. getUpdateValues compares a passed model against
 * this instance field by field and returns a ContentValues holding only the changed columns, so
 * the caller can issue a partial update. Image and framework links, and the flags kept in
 * placeAdditionalData, follow their own rules. The Boolean getters and vetstoriaServices derive
 * values from placeAdditionalData and providerServices rather than from the private fields of the
 * same name.
 */
package com.galmezo.petpartner.data.models.db.place

import android.content.ContentValues
import android.os.Parcelable
import com.galmezo.petpartner.data.models.db.ImageLinks
import com.galmezo.petpartner.data.models.db.PrinoTecModel

/**
 * Open so it can be subclassed, and declared Parcelable on top of the PrinoTecModel base whose
 * getUpdateValues it overrides.
 */
open class Place : PrinoTecModel(), Parcelable {

    //region fields
    private var name: String? = null
    /**
     * Most private fields below are read only inside this class, chiefly by getUpdateValues, which
     * compares them with the same fields on another Place instance.
     */
    private var address1: String? = null
    private var city: String? = null
    private var state: String? = null
    private var zipCode: String? = null
    /**
     * Public, unlike most neighbouring fields, so callers can read and assign it directly;
     * getUpdateValues still diffs it like the rest.
     */
    var vicinity: String? = null
    private var country: String? = null
    private var googlePhotoURL: String? = null
    private var isClaimed: Boolean = false
    private var isUserCreated: Boolean = false
    private var isVerified: Boolean = false
    /**
     * Nullable Doubles, so a missing coordinate is null rather than 0.0; the diff treats
     * null-to-value and value-to-null as changes.
     */
    private var latitude: Double? = null
    private var longitude: Double? = null
    private var phoneNumber: String? = null
    /**
     * Persisted as the enum ordinal, not the name; see PlaceOpenState.
     */
    private var placeOpenState: PlaceOpenState? = null
    private var servicesDescription: String? = null
    var website: String? = null
    /**
     * Plain Int defaulting to 0, so an unset code and an explicit 0 cannot be told apart in the
     * diff.
     */
    private var referralCode: Int = 0
    private var emailAddress: String? = null
    private var appointmentTypesAvailable: String? = null
    private var servicesOffered: String? = null
    /**
     * Unlike other flags, getUpdateValues writes this column only when the incoming copy has it
     * true, so the diff can set it but never clear it.
     */
    private var existsOnServer: Boolean = false
    /**
     * Diffed into the column keyed "isVetstoriaEnabled", not a column named after this field.
     */
    private var hasVetServices: Boolean = false
    private var hasGroomingServices: Boolean = false
    private var hasBoardingServices: Boolean = false
    private var hasWalkingSittingServices: Boolean = false
    private var hasEmergencyServices: Boolean = false
    private var hasOtherServices: Boolean = false
    private var isCustomerDefinedTimes: Boolean = false
    /**
     * The three appointment timing Ints default to 0 and are written whenever the incoming value
     * differs, including a change back to 0.
     */
    private var appointmentSchedulingInterval: Int = 0
    private var allowsDayOfAppointments: Boolean = false
    private var minimumRequestableAppointmentInterval: Int = 0
    private var earliestAppointmentInDays: Int = 0
    /**
     * Public and mutable; its unit is not fixed by this code, which only compares and stores it as
     * an Int.
     */
    var utcOffset: Int = 0
    /**
     * Each day has an open/close pair stored as nullable Strings; the diff compares them as text,
     * so a different format for the same time still counts as a change.
     */
    private var sundayOpenTime: String? = null
    private var sundayCloseTime: String? = null
    private var mondayOpenTime: String? = null
    private var mondayCloseTime: String? = null
    private var tuesdayOpenTime: String? = null
    private var tuesdayCloseTime: String? = null
    private var wednesdayOpenTime: String? = null
    /**
     * Readable from outside but only settable inside the class, unlike the other weekday hours,
     * which are fully private.
     */
    var wednesdayCloseTime: String? = null
        private set
    private var thursdayOpenTime: String? = null
    private var thursdayCloseTime: String? = null
    private var fridayOpenTime: String? = null
    private var fridayCloseTime: String? = null
    private var saturdayOpenTime: String? = null
    private var saturdayCloseTime: String? = null
    /**
     * Appointment window per day, kept apart from the general opening hours and diffed into its
     * own columns.
     */
    private var sundayApptOpenTime: String? = null
    private var sundayApptCloseTime: String? = null
    private var mondayApptOpenTime: String? = null
    private var mondayApptCloseTime: String? = null
    private var tuesdayApptOpenTime: String? = null
    private var tuesdayApptCloseTime: String? = null
    var wednesdayApptOpenTime: String? = null
        private set
    var wednesdayApptCloseTime: String? = null
        private set
    private var thursdayApptOpenTime: String? = null
    private var thursdayApptCloseTime: String? = null
    private var fridayApptOpenTime: String? = null
    private var fridayApptCloseTime: String? = null
    private var saturdayApptOpenTime: String? = null
    private var saturdayApptCloseTime: String? = null
    /**
     * Lunch break per day; like the other times, null means unset, and a null/value change is
     * written to the column.
     */
    private var sundayLunchStartTime: String? = null
    private var sundayLunchEndTime: String? = null
    private var mondayLunchStartTime: String? = null
    private var mondayLunchEndTime: String? = null
    private var tuesdayLunchStartTime: String? = null
    private var tuesdayLunchEndTime: String? = null
    var wednesdayLunchStartTime: String? = null
        private set
    var wednesdayLunchEndTime: String? = null
        private set
    private var thursdayLunchStartTime: String? = null
    private var thursdayLunchEndTime: String? = null
    private var fridayLunchStartTime: String? = null
    private var fridayLunchEndTime: String? = null
    private var saturdayLunchStartTime: String? = null
    private var saturdayLunchEndTime: String? = null
    private var customApptRequestURL: String? = null
    /**
     * Diffed like the other Booleans, so restoring a deleted place writes false back to the
     * column.
     */
    private var deletedFromUserPlaces: Boolean = false
    private var isNotaPlace: Boolean = false
    /**
     * The diff compares this private field with the incoming placeAdditionalData value, while
     * getHasCareCredit reads placeAdditionalData instead; the two can differ.
     */
    private var hasCareCredit: Boolean = false
    private var insuranceOrganicAppOptOut: Boolean = false
    private var foodOrganicAppOptOut: Boolean = false
    private var placeGUID: String? = null
    /**
     * Only its imageId takes part in the diff; see the id rules in getUpdateValues.
     */
    private var image: ImageLinks? = null
    private var framework: Framework? = null
    /**
     * Source for the Boolean getters below, which all fall back to false when it is null.
     */
    private var placeAdditionalData: PlaceAdditionalData? = null
    /**
     * Defaults to an empty list so vetstoriaServices can iterate without a null check.
     */
    private var providerServices: List<ProviderService> = emptyList()
    //endregion

    override fun getUpdateValues(model: PrinoTecModel): ContentValues? {
        // Always returned, so a caller gets an empty ContentValues, never null, when nothing
        // differs or the model is not a Place.
        val cVal = ContentValues()
        // Safe cast: a model of another type becomes null and the whole comparison is skipped,
        // leaving cVal empty.
        val place = model as? Place
        place?.let { updatedPlace ->
            if (updatedPlace.name != this.name) {
                // The name column key comes from ColumnNames, while every other key below is a
                // string literal.
                cVal.put(ColumnNames.placeName.columnName, updatedPlace.name)
            }
            if (updatedPlace.address1 != this.address1) {
                cVal.put("address1", updatedPlace.address1)
            }
            if (updatedPlace.city != this.city) {
                cVal.put("city", updatedPlace.city)
            }
            if (updatedPlace.state != this.state) {
                cVal.put("state", updatedPlace.state)
            }
            if (updatedPlace.zipCode != this.zipCode) {
                cVal.put("zipCode", updatedPlace.zipCode)
            }
            if (updatedPlace.vicinity != this.vicinity) {
                cVal.put("vicinity", updatedPlace.vicinity)
            }
            if (updatedPlace.country != this.country) {
                cVal.put("country", updatedPlace.country)
            }
            if (updatedPlace.googlePhotoURL != this.googlePhotoURL) {
                cVal.put("googlePhotoURL", updatedPlace.googlePhotoURL)
            }
            if (updatedPlace.isClaimed != this.isClaimed) {
                cVal.put("isClaimed", updatedPlace.isClaimed)
            }
            if (updatedPlace.isUserCreated != this.isUserCreated) {
                cVal.put("isUserCreated", updatedPlace.isUserCreated)
            }
            if (updatedPlace.isVerified != this.isVerified) {
                cVal.put("isVerified", updatedPlace.isVerified)
            }
            // Double? comparison uses equals, so two nulls are equal and produce no entry.
            if (updatedPlace.latitude != this.latitude) {
                cVal.put("latitude", updatedPlace.latitude)
            }
            if (updatedPlace.longitude != this.longitude) {
                cVal.put("longitude", updatedPlace.longitude)
            }
            if (updatedPlace.phoneNumber != this.phoneNumber) {
                cVal.put("phoneNumber", updatedPlace.phoneNumber)
            }
            if (updatedPlace.placeOpenState != this.placeOpenState) {
                // Stores the ordinal (Unknown 0, Open 1, Closed 2), or null when the incoming
                // state is null.
                cVal.put("placeOpenState",
                        updatedPlace.placeOpenState?.ordinal)
            }
            if (updatedPlace.servicesDescription != this.servicesDescription) {
                cVal.put("servicesDescription",
                        updatedPlace.servicesDescription)
            }
            if (updatedPlace.website != this.website) {
                cVal.put("website", updatedPlace.website)
            }
            if (updatedPlace.referralCode != this.referralCode) {
                cVal.put("referralCode", updatedPlace.referralCode)
            }
            if (updatedPlace.emailAddress != this.emailAddress) {
                cVal.put("emailAddress", updatedPlace.emailAddress)
            }
            if (updatedPlace.appointmentTypesAvailable != this.appointmentTypesAvailable) {
                cVal.put("appointmentTypesAvailable",
                        updatedPlace.appointmentTypesAvailable)
            }
            if (updatedPlace.servicesOffered != this.servicesOffered) {
                cVal.put("servicesOffered", updatedPlace.servicesOffered)
            }
            // Only the incoming value is checked, not this instance's, so true is written even
            // when both sides are already true.
            if (updatedPlace.existsOnServer) {
                cVal.put("existsOnServer", updatedPlace.existsOnServer)
            }
            if (updatedPlace.hasVetServices != this.hasVetServices) {
                // Key differs from the field name; a change to hasVetServices lands in
                // "isVetstoriaEnabled".
                cVal.put("isVetstoriaEnabled", updatedPlace.hasVetServices)
            }
            if (updatedPlace.hasGroomingServices != this.hasGroomingServices) {
                cVal.put("hasGroomingServices", updatedPlace.hasGroomingServices)
            }
            if (updatedPlace.hasBoardingServices != this.hasBoardingServices) {
                cVal.put("hasBoardingServices", updatedPlace.hasBoardingServices)
            }
            if (updatedPlace.hasWalkingSittingServices !=
                    this.hasWalkingSittingServices) {
                cVal.put("hasWalkingSittingServices",
                        updatedPlace.hasWalkingSittingServices)
            }
            if (updatedPlace.hasEmergencyServices != this.hasEmergencyServices) {
                cVal.put("hasEmergencyServices",
                        updatedPlace.hasEmergencyServices)
            }
            if (updatedPlace.hasOtherServices != this.hasOtherServices) {
                cVal.put("hasOtherServices", updatedPlace.hasOtherServices)
            }
            if (updatedPlace.isCustomerDefinedTimes !=
                    this.isCustomerDefinedTimes) {
                cVal.put("isCustomerDefinedTimes",
                        updatedPlace.isCustomerDefinedTimes)
            }
            if (updatedPlace.appointmentSchedulingInterval !=
                    this.appointmentSchedulingInterval) {
                cVal.put("appointmentSchedulingInterval",
                        updatedPlace.appointmentSchedulingInterval)
            }
            if (updatedPlace.allowsDayOfAppointments !=
                    this.allowsDayOfAppointments) {
                cVal.put("allowsDayOfAppointments",
                        updatedPlace.allowsDayOfAppointments)
            }
            if (updatedPlace.minimumRequestableAppointmentInterval !=
                    this.minimumRequestableAppointmentInterval) {
                cVal.put("minimumRequestableAppointmentInterval",
                        updatedPlace.minimumRequestableAppointmentInterval)
            }
            if (updatedPlace.earliestAppointmentInDays != this.earliestAppointmentInDays) {
                cVal.put("earliestAppointmentInDays",
                        updatedPlace.earliestAppointmentInDays)
            }
            // Compared as Int; for example, an offset going from 0 to -300 puts -300.
            if (updatedPlace.utcOffset != this.utcOffset) {
                cVal.put("utcOffset", updatedPlace.utcOffset)
            }
            // Times are compared as Strings, so "09:00" versus "9:00" is treated as a change.
            if (updatedPlace.sundayOpenTime != this.sundayOpenTime) {
                cVal.put("sundayOpenTime", updatedPlace.sundayOpenTime)
            }
            if (updatedPlace.sundayCloseTime != this.sundayCloseTime) {
                cVal.put("sundayCloseTime", updatedPlace.sundayCloseTime)
            }
            if (updatedPlace.mondayOpenTime != this.mondayOpenTime) {
                cVal.put("mondayOpenTime", updatedPlace.mondayOpenTime)
            }
            if (updatedPlace.mondayCloseTime != this.mondayCloseTime) {
                cVal.put("mondayCloseTime", updatedPlace.mondayCloseTime)
            }
            if (updatedPlace.tuesdayOpenTime != this.tuesdayOpenTime) {
                cVal.put("tuesdayOpenTime", updatedPlace.tuesdayOpenTime)
            }
            if (updatedPlace.tuesdayCloseTime != this.tuesdayCloseTime) {
                cVal.put("tuesdayCloseTime", updatedPlace.tuesdayCloseTime)
            }
            if (updatedPlace.wednesdayOpenTime != this.wednesdayOpenTime) {
                cVal.put("wednesdayOpenTime", updatedPlace.wednesdayOpenTime)
            }
            if (updatedPlace.wednesdayCloseTime !=
                    this.wednesdayCloseTime) {
                cVal.put("wednesdayCloseTime",
                        updatedPlace.wednesdayCloseTime)
            }
            if (updatedPlace.thursdayOpenTime != this.thursdayOpenTime) {
                cVal.put("thursdayOpenTime", updatedPlace.thursdayOpenTime)
            }
            if (updatedPlace.thursdayCloseTime != this.thursdayCloseTime) {
                cVal.put("thursdayCloseTime", updatedPlace.thursdayCloseTime)
            }
            if (updatedPlace.fridayOpenTime != this.fridayOpenTime) {
                cVal.put("fridayOpenTime", updatedPlace.fridayOpenTime)
            }
            if (updatedPlace.fridayCloseTime != this.fridayCloseTime) {
                cVal.put("fridayCloseTime", updatedPlace.fridayCloseTime)
            }
            if (updatedPlace.saturdayOpenTime != this.saturdayOpenTime) {
                cVal.put("saturdayOpenTime", updatedPlace.saturdayOpenTime)
            }
            if (updatedPlace.saturdayCloseTime != this.saturdayCloseTime) {
                cVal.put("saturdayCloseTime", updatedPlace.saturdayCloseTime)
            }
            if (updatedPlace.sundayApptOpenTime != this.sundayApptOpenTime) {
                cVal.put("sundayApptOpenTime",
                        updatedPlace.sundayApptOpenTime)
            }
            if (updatedPlace.sundayApptCloseTime != this.sundayApptCloseTime) {
                cVal.put("sundayApptCloseTime",
                        updatedPlace.sundayApptCloseTime)
            }
            if (updatedPlace.mondayApptOpenTime != this.mondayApptOpenTime) {
                cVal.put("mondayApptOpenTime",
                        updatedPlace.mondayApptOpenTime)
            }
            if (updatedPlace.mondayApptCloseTime != this.mondayApptCloseTime) {
                cVal.put("mondayApptCloseTime",
                        updatedPlace.mondayApptCloseTime)
            }
            if (updatedPlace.tuesdayApptOpenTime != this.tuesdayApptOpenTime) {
                cVal.put("tuesdayApptOpenTime",
                        updatedPlace.tuesdayApptOpenTime)
            }
            if (updatedPlace.tuesdayApptCloseTime != this.tuesdayApptCloseTime) {
                cVal.put("tuesdayApptCloseTime",
                        updatedPlace.tuesdayApptCloseTime)
            }
            if (updatedPlace.wednesdayApptOpenTime !=
                    this.wednesdayApptOpenTime) {
                cVal.put("wednesdayApptOpenTime",
                        updatedPlace.wednesdayApptOpenTime)
            }
            if (updatedPlace.wednesdayApptCloseTime !=
                    this.wednesdayApptCloseTime) {
                cVal.put("wednesdayApptCloseTime",
                        updatedPlace.wednesdayApptCloseTime)
            }
            if (updatedPlace.thursdayApptOpenTime != this.thursdayApptOpenTime) {
                cVal.put("thursdayApptOpenTime",
                        updatedPlace.thursdayApptOpenTime)
            }
            if (updatedPlace.thursdayApptCloseTime != this.thursdayApptCloseTime) {
                cVal.put("thursdayApptCloseTime",
                        updatedPlace.thursdayApptCloseTime)
            }
            if (updatedPlace.fridayApptOpenTime != this.fridayApptOpenTime) {
                cVal.put("fridayApptOpenTime", updatedPlace.fridayApptOpenTime)
            }
            if (updatedPlace.fridayApptCloseTime != this.fridayApptCloseTime) {
                cVal.put("fridayApptCloseTime", updatedPlace.fridayApptCloseTime)
            }
            if (updatedPlace.saturdayApptOpenTime !=
                    this.saturdayApptOpenTime) {
                cVal.put("saturdayApptOpenTime",
                        updatedPlace.saturdayApptOpenTime)
            }
            if (updatedPlace.saturdayApptCloseTime !=
                    this.saturdayApptCloseTime) {
                cVal.put("saturdayApptCloseTime",
                        updatedPlace.saturdayApptCloseTime)
            }
            if (updatedPlace.sundayLunchStartTime != this.sundayLunchStartTime) {
                cVal.put("sundayLunchStartTime",
                        updatedPlace.sundayLunchStartTime)
            }
            if (updatedPlace.sundayLunchEndTime != this.sundayLunchEndTime) {
                cVal.put("sundayLunchEndTime",
                        updatedPlace.sundayLunchEndTime)
            }
            if (updatedPlace.mondayLunchStartTime != this.mondayLunchStartTime) {
                cVal.put("mondayLunchStartTime",
                        updatedPlace.mondayLunchStartTime)
            }
            if (updatedPlace.mondayLunchEndTime != this.mondayLunchEndTime) {
                cVal.put("mondayLunchEndTime",
                        updatedPlace.mondayLunchEndTime)
            }
            if (updatedPlace.tuesdayLunchStartTime != this.tuesdayLunchStartTime) {
                cVal.put("tuesdayLunchStartTime",
                        updatedPlace.tuesdayLunchStartTime)
            }
            if (updatedPlace.tuesdayLunchEndTime !=
                    this.tuesdayLunchEndTime) {
                cVal.put("tuesdayLunchEndTime",
                        updatedPlace.tuesdayLunchEndTime)
            }
            if (updatedPlace.wednesdayLunchStartTime !=
                    this.wednesdayLunchStartTime) {
                cVal.put("wednesdayLunchStartTime",
                        updatedPlace.wednesdayLunchStartTime)
            }
            if (updatedPlace.wednesdayLunchEndTime !=
                    this.wednesdayLunchEndTime) {
                cVal.put("wednesdayLunchEndTime",
                        updatedPlace.wednesdayLunchEndTime)
            }
            if (updatedPlace.thursdayLunchStartTime != this.thursdayLunchStartTime) {
                cVal.put("thursdayLunchStartTime",
                        updatedPlace.thursdayLunchStartTime)
            }
            if (updatedPlace.thursdayLunchEndTime != this.thursdayLunchEndTime) {
                cVal.put("thursdayLunchEndTime",
                        updatedPlace.thursdayLunchEndTime)
            }
            if (updatedPlace.fridayLunchStartTime != this.fridayLunchStartTime) {
                cVal.put("fridayLunchStartTime",
                        updatedPlace.fridayLunchStartTime)
            }
            if (updatedPlace.fridayLunchEndTime != this.fridayLunchEndTime) {
                cVal.put("fridayLunchEndTime",
                        updatedPlace.fridayLunchEndTime)
            }
            if (updatedPlace.saturdayLunchStartTime != this.saturdayLunchStartTime) {
                cVal.put("saturdayLunchStartTime",
                        updatedPlace.saturdayLunchStartTime)
            }
            if (updatedPlace.saturdayLunchEndTime != this.saturdayLunchEndTime) {
                cVal.put("saturdayLunchEndTime",
                        updatedPlace.saturdayLunchEndTime)
            }
            // The remaining flags follow the same rule: put the incoming value only when it
            // differs from this instance.
            if (updatedPlace.deletedFromUserPlaces != this.deletedFromUserPlaces) {
                cVal.put("deletedFromUserPlaces",
                        updatedPlace.deletedFromUserPlaces)
            }
            if (updatedPlace.isNotaPlace != this.isNotaPlace) {
                cVal.put("isNotaPlace", updatedPlace.isNotaPlace)
            }
            if (updatedPlace.customApptRequestURL != this.customApptRequestURL) {
                cVal.put("customApptRequestURL",
                        updatedPlace.customApptRequestURL)
            }
            if (updatedPlace.placeGUID != this.placeGUID) {
                cVal.put("placeGUID", updatedPlace.placeGUID)
            }
            // A missing image maps to -1, so an absent id never matches a real positive id.
            val currentId = this.image?.imageId ?: -1L
            val updatedId = updatedPlace.image?.imageId ?: -1L
            // When this place already links to an image with an id other than 0, the link is only
            // replaced by a different positive id. For example, current 3 and incoming 5 puts 5;
            // current 3 and incoming null or 0 puts nothing, so the diff never clears an existing
            // link.
            if (this.image != null && currentId != 0L) {
                if (updatedPlace.image != null && updatedId > 0L && updatedId != currentId) {
                    cVal.put("imageId", updatedId)
                }
            } else if (updatedPlace.image != null && updatedId > 0L) {
                cVal.put("imageId", updatedId)
            }
            // Same rules as the image id, applied to the framework link: -1 for absent, and only
            // positive ids are ever written.
            val currentFrameworkId = this.framework?.frameworkId ?: -1L
            val updatedFrameworkId = updatedPlace.framework?.frameworkId ?: -1L
            if (this.framework != null && currentFrameworkId != 0L) {
                if (updatedPlace.framework != null && updatedFrameworkId > 0L && updatedFrameworkId != currentFrameworkId) {
                    cVal.put("frameworkId", updatedFrameworkId)
                }
            } else if (updatedPlace.framework != null && updatedFrameworkId > 0L) {
                cVal.put("frameworkId", updatedFrameworkId)
            }
            // The whole block runs only when the incoming copy has additional data; if it does
            // not, none of these five columns are touched.
            updatedPlace.placeAdditionalData?.let {
                // Compares this instance's own hasCareCredit field with the incoming
                // additional-data value.
                if (hasCareCredit != updatedPlace.placeAdditionalData?.hasCareCredit) {
                    cVal.put("hasCareCredit",
                            updatedPlace.placeAdditionalData?.hasCareCredit)
                }
                // The two opt-out flags are compared against this instance's private fields, not
                // its placeAdditionalData.
                if (updatedPlace.placeAdditionalData == null ||
                        insuranceOrganicAppOptOut != updatedPlace.placeAdditionalData?.insuranceOrganicAppOptOut) {
                    cVal.put("insuranceOrganicAppOptOut",
                            updatedPlace.placeAdditionalData?.insuranceOrganicAppOptOut)
                }
                // Written on every call that reaches this block, whether or not the value changed.
                cVal.put("hideInsurancePriceEstimate",
                        updatedPlace.placeAdditionalData?.hideInsurancePriceEstimate)
                if (updatedPlace.placeAdditionalData == null ||
                        foodOrganicAppOptOut != updatedPlace.placeAdditionalData?.foodOrganicAppOptOut) {
                    cVal.put("foodOrganicAppOptOut",
                            updatedPlace.placeAdditionalData?.foodOrganicAppOptOut)
                }
                // Like hideInsurancePriceEstimate, always written when the incoming copy carries
                // additional data.
                cVal.put("hasValidLoyaltyProgram",
                        updatedPlace.placeAdditionalData?.hasValidLoyaltyProgram)
            }
        }
        return cVal
    }

    /**
     * Stored by ordinal in the database, so reordering or inserting constants would change the
     * meaning of values already saved.
     */
    enum class PlaceOpenState {
        Unknown,
        Open,
        Closed;

        companion object {

            /**
             * Cached once because values() returns a fresh array on each call.
             */
            val valuesList = PlaceOpenState.values()

            /**
             * Turns a stored ordinal back into a state: 0 gives Unknown, 1 Open, 2 Closed, and 3
             * or more gives null.
             */
            fun fromKey(value: Int): PlaceOpenState? {
                // Only the upper bound is checked here.
                return if (value >= valuesList.size) {
                    null
                } else valuesList[value]

            }
        }
    }

    /**
     * Reads placeAdditionalData rather than the private field of the same name; false when there
     * is no additional data.
     */
    fun getInsuranceOrganicAppOptOut(): Boolean {
        return placeAdditionalData?.insuranceOrganicAppOptOut ?: false
    }

    /**
     * Same pattern: the value from placeAdditionalData, or false when it is null.
     */
    fun getFoodOrganicAppOptOut(): Boolean {
        return placeAdditionalData?.foodOrganicAppOptOut ?: false
    }

    /**
     * No matching private field; the value comes only from placeAdditionalData, defaulting to
     * false.
     */
    fun getHideInsurancePriceEstimate(): Boolean {
        return placeAdditionalData?.hideInsurancePriceEstimate ?: false
    }

    /**
     * Also defaults to false; getUpdateValues writes this column whenever incoming additional data
     * is present.
     */
    fun getHasValidLoyaltyProgram(): Boolean {
        return placeAdditionalData?.hasValidLoyaltyProgram ?: false
    }

    /**
     * Can disagree with the private hasCareCredit field that getUpdateValues compares against.
     */
    fun getHasCareCredit(): Boolean {
        return placeAdditionalData?.hasCareCredit ?: false
    }

    /**
     * Rebuilt on every access, so callers get a new list they can modify without affecting
     * providerServices.
     */
    val vetstoriaServices: ArrayList<ProviderService>
        get() {
            val vetstoriaServices = ArrayList<ProviderService>()

            // Keeps providerServices order; with no services, or none enabled, the result is an
            // empty list.
            for (service in providerServices) {
                if (service.isVetstoriaEnabled) {
                    vetstoriaServices.add(service)
                }
            }

            return vetstoriaServices
        }

    /**
     * An empty companion, which lets extension functions and properties be declared on
     * Place.Companion.
     */
    companion object

}
