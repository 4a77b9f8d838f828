package com.galmezo.petpartner.data.models.db.place

import android.os.Parcelable
import android.text.TextUtils
import com.google.gson.annotations.SerializedName
import com.galmezo.petpartner.data.models.db.ImageLinks
import com.galmezo.petpartner.data.models.db.PrinoTecModel
import com.galmezo.petpartner.data.models.response.placeCTA.PlaceCTAPreferenceApiModel
import com.galmezo.petpartner.utils.TimestampFormatter
import java.util.Calendar
import java.util.Date

/**
 * A place as stored in the places table, passed around as a Parcelable and read from JSON with
 * Gson. Its per-day opening, appointment and lunch hours drive the open-state and closing-time
 * helpers.
 */
open class Place() : PrinoTecModel(), Parcelable {
    private var rowId: Long = -1L
    private var placeId: Long = -1L
    private var address1: String? = null
    private var city: String? = null
    private var state: String? = null
    private var zipCode: String? = null
    private var vicinity: String? = null
    private var country: String? = null
    private var createDateTime: Date? = null
    private var modifiedDateTime: Date? = null
    private var googlePhotoURL: String? = null
    private var isClaimed = false
    private var isUserCreated = false
    private var isVerified = false
    private var latitude: Double? = null
    private var longitude: Double? = null
    private var name: String? = null
    private var phoneNumber: String? = null
    private var placeOpenState: PlaceOpenState? = null
    private var servicesDescription: String? = null
    private var website: String? = null
    private var referralCode = 0
    private var emailAddress: String? = null
    private var appointmentTypesAvailable: String? = null
    private var servicesOffered: String? = null
    private var existsOnServer = false
    private var hasVetServices = false
    private var hasGroomingServices = false
    private var hasBoardingServices = false
    private var hasWalkingSittingServices = false
    private var hasEmergencyServices = false
    private var hasOtherServices = false
    private var isCustomerDefinedTimes = false
    private var appointmentSchedulingInterval = 0
    private var allowsDayOfAppointments = false
    private var minimumRequestableAppointmentInterval = 0
    private var earliestAppointmentInDays = 0
    /**
     * Combined with state to choose the place's time zone when checking whether it is open.
     */
    private var utcOffset = 0
    /**
     * All hours are strings in the same form as "0000" and "1900". As a close time, "0000" means
     * midnight and gets special handling in the closing-time and validity checks.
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
    private var customApptRequestURL: String? = null
    private var deletedFromUserPlaces = false
    private var isNotaPlace = false
    var markerPosition: Int = 0 // This is not a DB field
    private var hasCareCredit = false
    private var insuranceOrganicAppOptOut = false
    private var hideInsurancePriceEstimate = false
    private var foodOrganicAppOptOut = false
    private var placeGUID: String? = null
    private var hasValidLoyaltyProgram = false
    private var errors: com.galmezo.petpartner.data.models.db.Error? = null
    private var image: ImageLinks? = null
    private var framework: Framework? = null
    private var placeAdditionalData: PlaceAdditionalData? = null
    /**
     * The annotation fixes the JSON key, so this field can be renamed freely. Fields without one
     * take their JSON key from the field name, so renaming them changes what Gson reads and
     * writes.
     */
    @SerializedName("placeCTAPreferences")
    private var placeCTAPreferences: List<PlaceCTAPreferenceApiModel?>? = null
    private var providerServices: List<ProviderService?>? = null
    /**
     * Filled from the JSON key "dayOfYearHours", not from the field name.
     */
    @SerializedName("dayOfYearHours")
    private var placeSpecialHours: ArrayList<PlaceSpecialHours?>? = null
    enum class PlaceOpenState {
        Unknown, Open, Closed;

        companion object {
            /**
             * Keys are the ordinal positions: 0 Unknown, 1 Open, 2 Closed. The placeOpenState
             * column stores an int, so reordering or inserting entries changes what stored values
             * mean.
             */
            val valuesList = entries.toTypedArray()
            fun fromKey(key: Int): PlaceOpenState? {
                // A key past the last entry, such as 3, returns null instead of throwing.
                return if (key >= valuesList.size) {
                    null
                } else valuesList[key]
            }
        }
    }

    //---- Get Helpers
    private fun getAppointmentHoursForDay(day: String?): String? {
        // The given string is returned unchanged, including null, whenever any day of the week has
        // appointment hours. It is replaced by an empty string only when no day has them.
        return if (hasValidApptHoursInfo()) {
            day
        } else {
            ""
        }
    }

    //--- place hours helper methods
    private fun hasValidApptHoursInfo(): Boolean {
        // Returns true as soon as any single day has both an appointment open and close time,
        // checked Sunday through Saturday.
        if (!TextUtils.isEmpty(sundayApptOpenTime) && !TextUtils.isEmpty(sundayApptCloseTime)) {
            return true
        }
        if (!TextUtils.isEmpty(mondayApptOpenTime) && !TextUtils.isEmpty(mondayApptCloseTime)) {
            return true
        }
        if (!TextUtils.isEmpty(tuesdayApptOpenTime) && !TextUtils.isEmpty(tuesdayApptCloseTime)) {
            return true
        }
        if (!TextUtils.isEmpty(wednesdayApptOpenTime) && !TextUtils.isEmpty(wednesdayApptCloseTime)) {
            return true
        }
        if (!TextUtils.isEmpty(thursdayApptOpenTime) && !TextUtils.isEmpty(thursdayApptCloseTime)) {
            return true
        }
        return if (!TextUtils.isEmpty(fridayApptOpenTime) && !TextUtils.isEmpty(fridayApptCloseTime)) {
            true
        } else !TextUtils.isEmpty(saturdayApptOpenTime) && !TextUtils.isEmpty(saturdayApptCloseTime)
    }

    private fun isDateCurrentlyOpen(date: Date, startTime: String?, closeTime: String?): PlaceOpenState {
        // TextUtils.isEmpty treats null and "" alike, so either one means this day has no hours.
        return if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(closeTime)) {
            val helper = TimestampFormatter
            val placeTz = helper.getTimeZone(utcOffset, state ?: "")
            val currentTime = date
            val start = helper.parseTime(startTime ?: "", placeTz, currentTime)
            val end = helper.parseTime(closeTime ?: "", placeTz, currentTime)
            // Both comparisons are strict, so the exact start or end instant counts as Closed. The
            // times are parsed against the given date in the place's zone, which comes from
            // utcOffset and state (an empty string when state is null).
            if (currentTime.before(end) && currentTime.after(start)) {
                PlaceOpenState.Open
            } else {
                PlaceOpenState.Closed
            }
        } else if (hasValidHoursInfo()) {
            PlaceOpenState.Closed
        } else {
            PlaceOpenState.Unknown
        }
    }

    private fun validHours(openTime: String?, closeTime: String?): Boolean {
        return if (openTime != null && closeTime != null) {
            if (openTime.isEmpty() || closeTime.isEmpty()) {
                // A "0000" close, or an open time equal to the close time, is rejected even though
                // both are set. ("0900", "0000") and ("0800", "0800") are invalid, while ("0800",
                // "1700") is valid.
                false
            } else closeTime != "0000" && openTime != closeTime
        } else {
            false
        }
    }

    /***
     * returns a date representing the close time for the day
     */
    fun closingTimeOnDate(dateTime: Date?): Date? {
        if (dateTime == null) {
            return null
        }
        val cal: Calendar = Calendar.getInstance()
        cal.time = dateTime
        // Calendar.getInstance() uses the device's default time zone. The weekday is therefore
        // taken in device time, not in the place's zone that isDateCurrentlyOpen uses.
        val day = cal[Calendar.DAY_OF_WEEK]
        if (hasValidHoursInfo()) {
            when (day) {
                Calendar.SUNDAY -> {
                    // The date is advanced one day before "0000" is applied, so the close is taken
                    // on the following day. For example, a Sunday close of "0000" gives Monday at
                    // 00:00 rather than the start of Sunday.
                    if (sundayCloseTime == "0000") {
                        cal.add(Calendar.DAY_OF_YEAR, 1)
                        return timeForDate(cal.time, sundayCloseTime)
                    } else {
                        return timeForDate(dateTime, sundayCloseTime)
                    }
                }
                Calendar.MONDAY -> {
                    if (mondayCloseTime == "0000") {
                        cal.add(Calendar.DAY_OF_YEAR, 1)
                        return timeForDate(cal.time, mondayCloseTime)
                    } else {
                        return timeForDate(dateTime, mondayCloseTime)
                    }
                }
                Calendar.TUESDAY -> {
                    if (tuesdayCloseTime == "0000") {
                        cal.add(Calendar.DAY_OF_YEAR, 1)
                        return timeForDate(cal.time, tuesdayCloseTime)
                    } else {
                        return timeForDate(dateTime, tuesdayCloseTime)
                    }
                }
                Calendar.WEDNESDAY -> {
                    if (wednesdayCloseTime == "0000") {
                        cal.add(Calendar.DAY_OF_YEAR, 1)
                        return timeForDate(cal.time, wednesdayCloseTime)
                    } else {
                        return timeForDate(dateTime, wednesdayCloseTime)
                    }
                }
                Calendar.THURSDAY -> {
                    if (thursdayCloseTime == "0000") {
                        cal.add(Calendar.DAY_OF_YEAR, 1)
                        return timeForDate(cal.time, thursdayCloseTime)
                    } else {
                        return timeForDate(dateTime, thursdayCloseTime)
                    }
                }
                Calendar.FRIDAY -> {
                    if (fridayCloseTime == "0000") {
                        cal.add(Calendar.DAY_OF_YEAR, 1)
                        return timeForDate(cal.time, fridayCloseTime)
                    } else {
                        return timeForDate(dateTime, fridayCloseTime)
                    }
                }
                Calendar.SATURDAY -> {
                    if (saturdayCloseTime == "0000") {
                        cal.add(Calendar.DAY_OF_YEAR, 1)
                        return timeForDate(cal.time, saturdayCloseTime)
                    } else {
                        return timeForDate(dateTime, saturdayCloseTime)
                    }
                }
            }
        }
        // Every weekday branch returns, so this line is reached only when hasValidHoursInfo() is
        // false. A fixed close of "1900" is then applied to the given date.
        return timeForDate(dateTime, "1900")
    }

    /***
     * returns a date representing the close time for the day, specifically for appointments
     */
    fun closingTimeOnDateWithApptHours(dateTime: Date?): Date? {
        if (dateTime == null) {
            return null
        }
        val cal: Calendar = Calendar.getInstance()
        cal.time = dateTime
        val day = cal[Calendar.DAY_OF_WEEK]
        // This gate checks regular hours, not hasValidApptHoursInfo. A place with only appointment
        // hours therefore skips the switch and gets the "1900" default.
        if (hasValidHoursInfo()) {
            when (day) {
                Calendar.SUNDAY -> {
                    // Each time falls back on its own, so the close can come from appointment
                    // hours while the open comes from regular hours, or the reverse. Null and
                    // empty both count as missing.
                    val closeTime: String? =
                        if (sundayApptCloseTime != null && !sundayApptCloseTime!!.isEmpty()) sundayApptCloseTime else sundayCloseTime
                    val openTime: String? =
                        if (sundayApptOpenTime != null && !sundayApptOpenTime!!.isEmpty()) sundayApptOpenTime else sundayOpenTime
                    // A "0000" close only rolls to the next day when the day has a real opening
                    // time. If the open time is null or is also "0000", the day has no closing
                    // time and null is returned. Example: open "0800" with close "0000" gives
                    // midnight after the day, while open "0000" with close "0000" gives null.
                    if (closeTime == "0000") {
                        if (openTime != null && openTime != "0000") {
                            cal.add(Calendar.DAY_OF_YEAR, 1)
                            return timeForDate(cal.time, closeTime)
                        }
                        return null
                    } else {
                        return timeForDate(dateTime, closeTime)
                    }
                }
                Calendar.MONDAY -> {
                    val closeTime: String? =
                        if (mondayApptCloseTime != null && !mondayApptCloseTime!!.isEmpty()) mondayApptCloseTime else mondayCloseTime
                    val openTime: String? =
                        if (mondayApptOpenTime != null && !mondayApptOpenTime!!.isEmpty()) mondayApptOpenTime else mondayOpenTime
                    if (closeTime == "0000") {
                        if (openTime != null && openTime != "0000") {
                            cal.add(Calendar.DAY_OF_YEAR, 1)
                            return timeForDate(cal.time, closeTime)
                        }
                        return null
                    } else {
                        return timeForDate(dateTime, closeTime)
                    }
                }
                Calendar.TUESDAY -> {
                    val closeTime: String? =
                        if (tuesdayApptCloseTime != null && !tuesdayApptCloseTime!!.isEmpty()) tuesdayApptCloseTime else tuesdayCloseTime
                    val openTime: String? =
                        if (tuesdayApptOpenTime != null && !tuesdayApptOpenTime!!.isEmpty()) tuesdayApptOpenTime else tuesdayOpenTime
                    if (closeTime == "0000") {
                        if (openTime != null && openTime != "0000") {
                            cal.add(Calendar.DAY_OF_YEAR, 1)
                            return timeForDate(cal.time, closeTime)
                        }
                        return null
                    } else {
                        return timeForDate(dateTime, closeTime)
                    }
                }
                Calendar.WEDNESDAY -> {
                    val closeTime: String? =
                        if (wednesdayApptCloseTime != null && !wednesdayApptCloseTime!!.isEmpty()) wednesdayApptCloseTime else wednesdayCloseTime
                    val openTime: String? =
                        if (wednesdayApptOpenTime != null && !wednesdayApptOpenTime!!.isEmpty()) wednesdayApptOpenTime else wednesdayOpenTime
                    if (closeTime == "0000") {
                        if (openTime != null && openTime != "0000") {
                            cal.add(Calendar.DAY_OF_YEAR, 1)
                            return timeForDate(cal.time, closeTime)
                        }
                        return null
                    } else {
                        return timeForDate(dateTime, closeTime)
                    }
                }
                Calendar.THURSDAY -> {
                    val closeTime: String? =
                        if (thursdayApptCloseTime != null && !thursdayApptCloseTime!!.isEmpty()) thursdayApptCloseTime else thursdayCloseTime
                    val openTime: String? =
                        if (thursdayApptOpenTime != null && !thursdayApptOpenTime!!.isEmpty()) thursdayApptOpenTime else thursdayOpenTime
                    if (closeTime == "0000") {
                        if (openTime != null && openTime != "0000") {
                            cal.add(Calendar.DAY_OF_YEAR, 1)
                            return timeForDate(cal.time, closeTime)
                        }
                        return null
                    } else {
                        return timeForDate(dateTime, closeTime)
                    }
                }
                Calendar.FRIDAY -> {
                    val closeTime: String? =
                        if (fridayApptCloseTime != null && !fridayApptCloseTime!!.isEmpty()) fridayApptCloseTime else fridayCloseTime
                    val openTime: String? =
                        if (fridayApptOpenTime != null && !fridayApptOpenTime!!.isEmpty()) fridayApptOpenTime else fridayOpenTime
                    if (closeTime == "0000") {
                        if (openTime != null && openTime != "0000") {
                            cal.add(Calendar.DAY_OF_YEAR, 1)
                            return timeForDate(cal.time, closeTime)
                        }
                        return null
                    } else {
                        return timeForDate(dateTime, closeTime)
                    }
                }
                Calendar.SATURDAY -> {
                    val closeTime: String? =
                        if (saturdayApptCloseTime != null && !saturdayApptCloseTime!!.isEmpty()) saturdayApptCloseTime else saturdayCloseTime
                    val openTime: String? =
                        if (saturdayApptOpenTime != null && !saturdayApptOpenTime!!.isEmpty()) saturdayApptOpenTime else saturdayOpenTime
                    if (closeTime == "0000") {
                        if (openTime != null && openTime != "0000") {
                            cal.add(Calendar.DAY_OF_YEAR, 1)
                            return timeForDate(cal.time, closeTime)
                        }
                        return null
                    } else {
                        return timeForDate(dateTime, closeTime)
                    }
                }
            }
        }
        return timeForDate(dateTime, "1900")
    }

    companion object {
        /**
         * This name must match the table in DB_CREATE_TABLE, which hard-codes "places". The query
         * has no columns for errors, placeAdditionalData, providerServices, placeCTAPreferences,
         * placeSpecialHours or markerPosition, so those are not kept in this table. Image and
         * framework have only the columns imageId and frameworkId.
         */
        var DB_TABLE_NAME: String = "places"

        // Place Table Creation Query
        val DB_CREATE_TABLE: String = ("create table places (_id integer primary key autoincrement, placeId int, address1 text, city text, state text, zipCode text, vicinity text, country text, createDateTime text, modifiedDateTime text, googlePhotoURL text, isClaimed text, isUserCreated text, isVerified text, latitude real, longitude real, "
                + ColumnNames.placeName.columnName
                + " text, phoneNumber text, placeOpenState int, servicesDescription text, website text, referralCode int, emailAddress text, appointmentTypesAvailable text, servicesOffered text, existsOnServer int, isVetstoriaEnabled int, hasGroomingServices int, hasBoardingServices int, hasWalkingSittingServices int,hasEmergencyServices int, hasOtherServices int, isCustomerDefinedTimes int, appointmentSchedulingInterval int, allowsDayOfAppointments int, minimumRequestableAppointmentInterval int, earliestAppointmentInDays int, utcOffset int, sundayOpenTime text, sundayCloseTime text, mondayOpenTime text, mondayCloseTime text, tuesdayOpenTime text, tuesdayCloseTime text, wednesdayOpenTime text, wednesdayCloseTime text, thursdayOpenTime text, thursdayCloseTime text, fridayOpenTime text, fridayCloseTime text, saturdayOpenTime text, saturdayCloseTime text, sundayApptOpenTime text, sundayApptCloseTime text, mondayApptOpenTime text, mondayApptCloseTime text, tuesdayApptOpenTime text, tuesdayApptCloseTime text, wednesdayApptOpenTime text, wednesdayApptCloseTime text, thursdayApptOpenTime text, thursdayApptCloseTime text, fridayApptOpenTime text, fridayApptCloseTime text, saturdayApptOpenTime text, saturdayApptCloseTime text, sundayLunchStartTime text, sundayLunchEndTime text, mondayLunchStartTime text, mondayLunchEndTime text, tuesdayLunchStartTime text, tuesdayLunchEndTime text, wednesdayLunchStartTime text, wednesdayLunchEndTime text, thursdayLunchStartTime text, thursdayLunchEndTime text, fridayLunchStartTime text, fridayLunchEndTime text, saturdayLunchStartTime text, saturdayLunchEndTime text, imageId int, frameworkId int, deletedFromUserPlaces int, isNotaPlace int, customApptRequestURL text, hasCareCredit int, insuranceOrganicAppOptOut int, hideInsurancePriceEstimate int, foodOrganicAppOptOut int, placeGUID text, hasValidLoyaltyProgram int );")

        @JvmField
        val CREATOR: Parcelable.Creator<Place> = Creator()
    }
}
