/*
 * Keeps one place record: address, coordinates, service flags, linked objects and three weekly
 * hour sets (regular, appointment, lunch), each held as "HHmm" strings per weekday. The hour
 * helpers pick a date's weekday and choose that day's string. They then turn it into a Date on the
 * same day through timeForDate, or into an open state through isDateCurrentlyOpen; most
 * appointment helpers fall back to regular hours where appointment hours are empty. For SQLite,
 * getContentValues and getUpdateValues produce row values, objectAtCursor rebuilds an object by
 * ColumnNames ordinal, and createRelatedObjects saves the linked data. writeToParcel and Creator
 * must write and read the same fields in the same order.
 */
package com.galmezo.petpartner.data.models.db.place

import android.content.ContentValues
import android.database.Cursor
import android.location.Location
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import com.galmezo.petpartner.data.local.PrinoTecDB
import com.galmezo.petpartner.data.models.db.Error
import com.galmezo.petpartner.data.models.db.ImageLinks
import com.galmezo.petpartner.data.models.db.PrinoTecModel
import com.galmezo.petpartner.data.models.response.placeCTA.PlaceCTAPreferenceApiModel
import com.galmezo.petpartner.utils.TextFormatter
import com.galmezo.petpartner.utils.TimestampFormatter
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import com.galmezo.petpartner.viewmodel.PlaceSyncHelper
import com.google.gson.annotations.SerializedName
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import logging.Logger

/**
 * A new instance has rowId and placeId of -1, no hours and empty related lists. objectAtCursor and
 * Creator.createFromParcel both start from this empty state and fill fields one at a time, so any
 * field they skip keeps the default declared here.
 */
open class Place() : PrinoTecModel(), Parcelable {
    /**
     * Local SQLite row id, read from the _id column by objectAtCursor and returned by
     * getLocalPrimaryKey. getContentValues never writes it, so the table's autoincrement assigns
     * it, and -1 marks an object that was not read from a row.
     */
    @JvmField var rowId: Long = -1L
    /**
     * Server-side id returned by getRemotePrimaryKey. objectAtCursor and createRelatedObjects also
     * use it as the key for fetching or saving provider services, special hours and CTA
     * preferences, so those links follow this value rather than rowId.
     */
    @JvmField var placeId: Long = -1L
    @JvmField var address1: String? = null
    @JvmField var city: String? = null
    @JvmField var state: String? = null
    @JvmField var zipCode: String? = null
    @JvmField var vicinity: String? = null
    @JvmField var country: String? = null
    /**
     * Stored as "yyyy-MM-dd'T'HH:mm:ss" text in UTC by getContentValues and parsed back the same
     * way in objectAtCursor. getUpdateValues writes neither date, so a merge keeps the stored
     * ones.
     */
    @JvmField var createDateTime: Date? = null
    @JvmField var modifiedDateTime: Date? = null
    @JvmField var googlePhotoURL: String? = null
    @JvmField var isClaimed = false
    @JvmField var isUserCreated = false
    @JvmField var isVerified = false
    /**
     * Nullable so that an unknown position stays distinct from 0.0. writeToParcel puts a 0/1
     * presence flag before each coordinate, and getDistanceInMeters returns 0 when either
     * coordinate is null.
     */
    @JvmField var latitude: Double? = null
    @JvmField var longitude: Double? = null
    @JvmField var name: String? = null
    @JvmField var phoneNumber: String? = null
    /**
     * A value assigned here is held in the backing field, but the getter returns
     * isPlaceOpenOnDate(Date()) on every read. getContentValues, getUpdateValues and writeToParcel
     * therefore all record the state computed from the hours at the moment they run, and the
     * getter never yields null.
     */
    var placeOpenState: PlaceOpenState? = null
        get() = isPlaceOpenOnDate(Date())
    @JvmField var servicesDescription: String? = null
    @JvmField var website: String? = null
    @JvmField var referralCode = 0
    @JvmField var emailAddress: String? = null
    @JvmField var appointmentTypesAvailable: String? = null
    @JvmField var servicesOffered: String? = null
    /**
     * getUpdateValues writes this column only when the incoming value is true, so a merge can set
     * it but never clear it.
     */
    @JvmField var existsOnServer = false
    /**
     * Persisted under the isVetstoriaEnabled column by getContentValues, getUpdateValues and
     * objectAtCursor, not under a column of its own name.
     */
    @JvmField var hasVetServices = false
    @JvmField var hasGroomingServices = false
    @JvmField var hasBoardingServices = false
    @JvmField var hasWalkingSittingServices = false
    @JvmField var hasEmergencyServices = false
    @JvmField var hasOtherServices = false
    @JvmField var isCustomerDefinedTimes = false
    @JvmField var appointmentSchedulingInterval = 0
    @JvmField var allowsDayOfAppointments = false
    @JvmField var minimumRequestableAppointmentInterval = 0
    @JvmField var earliestAppointmentInDays = 0
    /**
     * Passed together with state to TimestampFormatter.getTimeZone to choose the zone in which
     * isPlaceOpenOnDate and isPlaceOpenOnDateWithApptHours read the weekday and compare times. The
     * opening and closing helpers use the device's default zone instead.
     */
    @JvmField var utcOffset = 0
    /**
     * Regular hours as "HHmm" strings, for example "0830" for 08:30. Null or empty means the day
     * has no hours. A close time of "0000" is read by closingTimeOnDate as midnight at the start
     * of the next day.
     */
    @JvmField var sundayOpenTime: String? = null
    @JvmField var sundayCloseTime: String? = null
    @JvmField var mondayOpenTime: String? = null
    @JvmField var mondayCloseTime: String? = null
    @JvmField var tuesdayOpenTime: String? = null
    @JvmField var tuesdayCloseTime: String? = null
    @JvmField var wednesdayOpenTime: String? = null
    @JvmField var wednesdayCloseTime: String? = null
    @JvmField var thursdayOpenTime: String? = null
    @JvmField var thursdayCloseTime: String? = null
    @JvmField var fridayOpenTime: String? = null
    @JvmField var fridayCloseTime: String? = null
    @JvmField var saturdayOpenTime: String? = null
    @JvmField var saturdayCloseTime: String? = null
    /**
     * Appointment hours in the same "HHmm" form. Where one of a day's values is empty, the
     * appointment open, close and state helpers use that day's regular value in its place;
     * daysClosedForAppointments does not fall back.
     */
    @JvmField var sundayApptOpenTime: String? = null
    @JvmField var sundayApptCloseTime: String? = null
    @JvmField var mondayApptOpenTime: String? = null
    @JvmField var mondayApptCloseTime: String? = null
    @JvmField var tuesdayApptOpenTime: String? = null
    @JvmField var tuesdayApptCloseTime: String? = null
    @JvmField var wednesdayApptOpenTime: String? = null
    @JvmField var wednesdayApptCloseTime: String? = null
    @JvmField var thursdayApptOpenTime: String? = null
    @JvmField var thursdayApptCloseTime: String? = null
    @JvmField var fridayApptOpenTime: String? = null
    @JvmField var fridayApptCloseTime: String? = null
    @JvmField var saturdayApptOpenTime: String? = null
    @JvmField var saturdayApptCloseTime: String? = null
    /**
     * Lunch break bounds in "HHmm" form. Among the hour helpers, only hasValidLunchHoursInfo and
     * the two lunch methods read them. updateSpecialHours clears them to "" for the weekday it
     * rewrites.
     */
    @JvmField var sundayLunchStartTime: String? = null
    @JvmField var sundayLunchEndTime: String? = null
    @JvmField var mondayLunchStartTime: String? = null
    @JvmField var mondayLunchEndTime: String? = null
    @JvmField var tuesdayLunchStartTime: String? = null
    @JvmField var tuesdayLunchEndTime: String? = null
    @JvmField var wednesdayLunchStartTime: String? = null
    @JvmField var wednesdayLunchEndTime: String? = null
    @JvmField var thursdayLunchStartTime: String? = null
    @JvmField var thursdayLunchEndTime: String? = null
    @JvmField var fridayLunchStartTime: String? = null
    @JvmField var fridayLunchEndTime: String? = null
    @JvmField var saturdayLunchStartTime: String? = null
    @JvmField var saturdayLunchEndTime: String? = null
    @JvmField var customApptRequestURL: String? = null
    @JvmField var deletedFromUserPlaces = false
    @JvmField var isNotaPlace = false
    /**
     * Although no column holds it, writeToParcel and createFromParcel carry it. It therefore
     * survives passing between components but is lost on a database round trip.
     */
    var markerPosition: Int = 0 // This is not a DB field
    /**
     * Set from placeAdditionalData in createRelatedObjects and from its column in objectAtCursor.
     * hasCareCreditEnabled reads this field, while getHasCareCredit reads placeAdditionalData
     * instead.
     */
    @JvmField var hasCareCredit = false
    /**
     * This and the next two flags each have an is... getter that raises the field to true, but
     * never lowers it, when placeAdditionalData says true. createRelatedObjects can set either
     * value.
     */
    @JvmField var insuranceOrganicAppOptOut = false
    @JvmField var hideInsurancePriceEstimate = false
    @JvmField var foodOrganicAppOptOut = false
    @JvmField var placeGUID: String? = null
    @JvmField var hasValidLoyaltyProgram = false
    /**
     * Carried only through the parcel. No column stores it, so objectAtCursor always leaves it
     * null.
     */
    @JvmField var errors: com.galmezo.petpartner.data.models.db.Error? = null
    /**
     * Stored by reference: the row keeps only imageId, which is written when the id is above 0,
     * and objectAtCursor fetches the object again through fetchObjectById.
     */
    @JvmField var image: ImageLinks? = null
    /**
     * Handled like image, through the frameworkId column. In the parcel it is written inline after
     * a 0/1 presence flag.
     */
    @JvmField var framework: Framework? = null
    /**
     * Has no column of its own. createRelatedObjects copies its five flags into the matching
     * fields, and getUpdateValues compares against it. objectAtCursor does not set it, so after a
     * database read it is null.
     */
    @JvmField var placeAdditionalData: PlaceAdditionalData? = null
    /**
     * Kept in its own store through PlaceSyncHelper.syncCtaPreferences, keyed by placeId. The
     * parcel tells null from empty with a presence flag, so a null list comes back null and an
     * empty one comes back empty.
     */
    @SerializedName("placeCTAPreferences")
    @JvmField var placeCTAPreferences: MutableList<PlaceCTAPreferenceApiModel>? = mutableListOf()
    /**
     * Saved by PlaceSyncHelper.syncProviderServices in createRelatedObjects and reloaded through
     * fetchProviderServicesForPlace. The service lookup helpers below walk it in list order, so
     * the first matching entry wins.
     */
    @JvmField var providerServices: List<ProviderService> = emptyList()
    /**
     * Filled from the JSON key dayOfYearHours. Entries are saved by
     * PlaceSyncHelper.saveSpecialHours and reloaded per placeId in objectAtCursor. Applying one
     * entry to the weekly hours is a separate step done by updateSpecialHours.
     */
    @SerializedName("dayOfYearHours")
    @JvmField var placeSpecialHours: ArrayList<PlaceSpecialHours> = arrayListOf()
    /**
     * Stored in the database by ordinal (Unknown 0, Open 1, Closed 2) and in the parcel by name.
     * Reordering the entries changes the meaning of stored rows, and renaming one breaks reading
     * parcels that carry the old name.
     */
    enum class PlaceOpenState {
        Unknown, Open, Closed;

        companion object {
            /**
             * The entries in ordinal order, used by fromKey and by objectAtCursor to turn a stored
             * int back into a state.
             */
            val valuesList = entries.toTypedArray()
            /**
             * Maps a stored ordinal back to a state. fromKey(1) gives Open, and fromKey(3) gives
             * null because 3 equals the size. A negative key passes the check, and the indexing
             * then throws ArrayIndexOutOfBoundsException.
             */
            fun fromKey(key: Int): PlaceOpenState? {
                return if (key >= valuesList.size) {
                    null
                } else valuesList[key]
            }
        }
    }

    //---- Get Helpers
    private fun getAppointmentHoursForDay(day: String?): String? {
        // The day argument receives one appointment time string from daysClosedForAppointments. It
        // is returned unchanged when at least one weekday has both appointment times set, and as
        // "" otherwise. validHours rejects "", so a place with no appointment hours at all reports
        // every day as closed.
        return if (hasValidApptHoursInfo()) {
            day
        } else {
            ""
        }
    }

    //--- place hours helper methods
    private fun hasValidApptHoursInfo(): Boolean {
        // Checks Sunday through Saturday in turn and returns true at the first weekday whose
        // appointment open and close are both non-empty. TextUtils.isEmpty treats null as empty,
        // and the values are not parsed, so any non-empty string counts.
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

    /**
     * Decides the state for one day's pair of times. With both present, they go to
     * TimestampFormatter.parseTime with the place's zone and the date, and the date must lie
     * strictly between the results, so exactly at start or end gives Closed. With either time
     * missing, the answer is Closed when some weekday has regular hours and Unknown when none
     * does.
     */
    private fun isDateCurrentlyOpen(date: Date, startTime: String?, closeTime: String?): PlaceOpenState {
        return if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(closeTime)) {
            val helper = TimestampFormatter
            val placeTz = helper.getTimeZone(utcOffset, state ?: "")
            val currentTime = date
            val start = helper.parseTime(startTime ?: "", placeTz, currentTime)
            val end = helper.parseTime(closeTime ?: "", placeTz, currentTime)
            // For a date at 10:00 whose start and end resolve to 08:00 and 17:00 that day,
            // before(end) and after(start) both hold and the result is Open. At exactly 17:00,
            // before(end) fails and the result is Closed.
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

    /**
     * Accepts a pair only when both are non-null and non-empty, the close is not "0000", and the
     * two differ. ("0800","1700") passes, while ("0900","0900") and ("0800","0000") fail. The
     * strings are compared as text, never parsed.
     */
    private fun validHours(openTime: String?, closeTime: String?): Boolean {
        return if (openTime != null && closeTime != null) {
            if (openTime.isEmpty() || closeTime.isEmpty()) {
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
        // The weekday comes from a Calendar in the device's default zone. When no weekday has
        // regular hours, the result is the 19:00 fallback at the end. Otherwise it is that
        // weekday's close time; a weekday with no close of its own gets null from timeForDate.
        if (dateTime == null) {
            return null
        }
        val cal: Calendar = Calendar.getInstance()
        cal.time = dateTime
        val day = cal[Calendar.DAY_OF_WEEK]
        if (hasValidHoursInfo()) {
            when (day) {
                Calendar.SUNDAY -> {
                    // A close of "0000" means the day runs to midnight, so the calendar moves one
                    // day forward and timeForDate sets 00:00 on it. A Friday close of "0000" gives
                    // 00:00:00 at the start of Saturday. Any other value is applied to the input
                    // day itself, and each weekday branch below repeats this.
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
        // Reached only when no weekday has regular hours. "1900" parses as 19:00, so the result is
        // 19:00:00 on the input day, keeping the input's milliseconds as timeForDate does.
        return timeForDate(dateTime, "1900")
    }

    /***
     * returns a date representing the close time for the day, specifically for appointments
     */
    fun closingTimeOnDateWithApptHours(dateTime: Date?): Date? {
        // Works like closingTimeOnDate but prefers the weekday's appointment close and open, each
        // falling back to the regular value when empty. The gate is still hasValidHoursInfo, so a
        // place with appointment hours but no regular hours gets the 19:00 fallback.
        if (dateTime == null) {
            return null
        }
        val cal: Calendar = Calendar.getInstance()
        cal.time = dateTime
        val day = cal[Calendar.DAY_OF_WEEK]
        if (hasValidHoursInfo()) {
            when (day) {
                Calendar.SUNDAY -> {
                    // Example for a Sunday with sundayApptCloseTime empty and sundayCloseTime
                    // "1730": closeTime becomes "1730" and the result is Sunday 17:30:00. Every
                    // weekday branch below makes the same choice for its own fields.
                    val closeTime: String? =
                        if (sundayApptCloseTime != null && !sundayApptCloseTime!!.isEmpty()) sundayApptCloseTime else sundayCloseTime
                    val openTime: String? =
                        if (sundayApptOpenTime != null && !sundayApptOpenTime!!.isEmpty()) sundayApptOpenTime else sundayOpenTime
                    // A "0000" close gives midnight of the next day only when the day also has an
                    // open time other than "0000". With no open time, or an open of "0000", the
                    // method returns null rather than a time.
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
        // Fallback when no weekday has regular hours: 19:00 on the input day.
        return timeForDate(dateTime, "1900")
    }

    /**
     * One entry per column. objectAtCursor uses each entry's ordinal as its cursor index, so it
     * expects the cursor's columns in exactly this order, which is the order getDBColumnNames
     * returns. Adding, removing or moving an entry shifts every later index, including
     * getRemotePrimaryColumnIndex.
     */
    enum class ColumnNames(val columnName: String) {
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
         * The only entry whose enum name differs from its column name. getDBColumnNames,
         * getContentValues, getUpdateValues and the create-table text all use columnName, so the
         * column itself is called name.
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
        /**
         * Holds the hasVetServices field; no field of the class carries this name.
         */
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
        placeGUID("placeGUID");

        companion object {
            /**
             * Cached entries in ordinal order, read by getDBColumnNames.
             */
            val valuesList = values()
        }
    }

    // Applies the "HHmm" time in openOrClose to the day of the given date (today if null)
    fun timeForDate(date: Date?, openOrClose: String?): Date? {
        // Null and "" both return null here, and callers rely on it. An unset day, or the ""
        // passed by openingTimeOnDateWithLunchHours, yields null rather than a time.
        if (TextUtils.isEmpty(openOrClose)) {
            return null
        }

        try {
            // The string is parsed in the default zone and read back with a default-zone Calendar,
            // so hour and minute come back as written: "0930" gives hour 9 and minute 30. A string
            // that does not parse throws ParseException, which is logged and turned into null.
            val openFormat = SimpleDateFormat("HHmm", Locale.US)
            openFormat.timeZone = TimeZone.getDefault()

            val openDate = if (openOrClose != null) openFormat.parse(openOrClose) else null

            val openCalendar = Calendar.getInstance()

            if (openDate != null) {
                openCalendar.time = openDate
            }

            // Starts from the current moment, so a null date gives today at the parsed time.
            val selectedDateCalendar = Calendar.getInstance()
            if (date != null) {
                selectedDateCalendar.time = date
            }

            // Only hour, minute and second are replaced; the day and the milliseconds stay those
            // of the input. For a date of Monday 14:37:12.450 and "0930", the result is Monday
            // 09:30:00.450.
            selectedDateCalendar.set(Calendar.HOUR_OF_DAY, openCalendar.get(Calendar.HOUR_OF_DAY))
            selectedDateCalendar.set(Calendar.MINUTE, openCalendar.get(Calendar.MINUTE))
            selectedDateCalendar.set(Calendar.SECOND, 0)

            return selectedDateCalendar.time
        } catch (e: ParseException) {
            Logger.logger.logException(e)
            return null
        }

    }

    // Returns null when today's hours are not set, "" when they cannot be parsed
    fun todaysHoursInfo(): String? {
        // The weekday of the current moment in the device's default zone picks which day's regular
        // hours are shown.
        val calendar = Calendar.getInstance()
        val dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)

        val openFormat = SimpleDateFormat("HHmm", Locale.US)
        // Parsing and formatting share this formatter and its UTC zone, so the zone cancels out
        // and the displayed clock time equals the stored one. Giving the two steps different zones
        // would shift every displayed hour.
        openFormat.timeZone = TimeZone.getTimeZone("UTC")

        var openTime: String? = null
        var closeTime: String? = null

        when (dayOfWeek) {
            Calendar.SUNDAY -> {
                openTime = sundayOpenTime
                closeTime = sundayCloseTime
            }
            Calendar.MONDAY -> {
                openTime = mondayOpenTime
                closeTime = mondayCloseTime
            }
            Calendar.TUESDAY -> {
                openTime = tuesdayOpenTime
                closeTime = tuesdayCloseTime
            }
            Calendar.WEDNESDAY -> {
                openTime = wednesdayOpenTime
                closeTime = wednesdayCloseTime
            }
            Calendar.THURSDAY -> {
                openTime = thursdayOpenTime
                closeTime = thursdayCloseTime
            }
            Calendar.FRIDAY -> {
                openTime = fridayOpenTime
                closeTime = fridayCloseTime
            }
            Calendar.SATURDAY -> {
                openTime = saturdayOpenTime
                closeTime = saturdayCloseTime
            }
            else -> return ""
        }

        if (TextUtils.isEmpty(openTime) || TextUtils.isEmpty(closeTime)) return null

        val openDate: Date?
        val closeDate: Date?
        try {
            openDate = openFormat.parse(openTime)
            closeDate = openFormat.parse(closeTime)
        } catch (e: ParseException) {
            e.printStackTrace()
            return ""
        }

        // Switches the same formatter to a 12-hour display pattern; the UTC zone set above stays
        // in force.
        openFormat.applyPattern("h:mm a")

        if (openDate == null || closeDate == null) {
            return ""
        }

        val openString = openFormat.format(openDate)
        val closeString = openFormat.format(closeDate)


        // "0800" and "1730" give "8:00 AM - 5:30 PM". "0000" and "2359" format to exactly "12:00
        // AM" and "11:59 PM" and are shown as "24 Hours" instead. Locale.US fixes the AM/PM text
        // that this comparison expects.
        return if (openString == "12:00 AM" && closeString == "11:59 PM") {
            "24 Hours"
        } else {
            "$openString - $closeString"
        }
    }


    /**
     * Both the stored flag and PrinoTecActivity.getCareCreditEnabled() must be true.
     */
    fun hasCareCreditEnabled(): Boolean {
        // Reads the hasCareCredit field, which objectAtCursor, the parcel and createRelatedObjects
        // set. getHasCareCredit, by contrast, looks only at placeAdditionalData.
        return this.hasCareCredit && PrinoTecActivity.getCareCreditEnabled()
    }


    /**
     * True when at least one weekday has both regular open and close non-empty. The values are not
     * parsed, so "0000" pairs count too. Many methods use this as a gate: without it the opening
     * and closing helpers fall back to 07:00 and 19:00, and isDateCurrentlyOpen answers Unknown
     * instead of Closed.
     */
    fun hasValidHoursInfo(): Boolean {
        return !(
                TextUtils.isEmpty(this.sundayOpenTime) || TextUtils.isEmpty(
                    this.sundayCloseTime
                )
                ) || !(TextUtils.isEmpty(
            this.mondayOpenTime
        ) || TextUtils.isEmpty(this.mondayCloseTime)) || !(TextUtils.isEmpty(
            this.tuesdayOpenTime
        ) || TextUtils.isEmpty(this.tuesdayCloseTime)) || !(TextUtils.isEmpty(
            this.wednesdayOpenTime
        ) || TextUtils.isEmpty(this.wednesdayCloseTime)) || !(TextUtils.isEmpty(
            this.thursdayOpenTime
        ) || TextUtils.isEmpty(this.thursdayCloseTime)) || !(TextUtils.isEmpty(
            this.fridayOpenTime
        ) || TextUtils.isEmpty(this.fridayCloseTime)) || !(TextUtils.isEmpty(
            this.saturdayOpenTime
        ) || TextUtils.isEmpty(
            this.saturdayCloseTime
        ))
    }


    /**
     * The same test over the lunch start and end fields. When it is false, both lunch helpers
     * return null for every day.
     */
    fun hasValidLunchHoursInfo(): Boolean {
        return !(
                TextUtils.isEmpty(this.sundayLunchStartTime) || TextUtils.isEmpty(
                    this.sundayLunchEndTime
                )
                ) || !(TextUtils.isEmpty(
            this.mondayLunchStartTime
        ) || TextUtils.isEmpty(this.mondayLunchEndTime)) || !(TextUtils.isEmpty(
            this.tuesdayLunchStartTime
        ) || TextUtils.isEmpty(this.tuesdayLunchEndTime)) || !(TextUtils.isEmpty(
            this.wednesdayLunchStartTime
        ) || TextUtils.isEmpty(this.wednesdayLunchEndTime)) || !(TextUtils.isEmpty(
            this.thursdayLunchStartTime
        ) || TextUtils.isEmpty(this.thursdayLunchEndTime)) || !(TextUtils.isEmpty(
            this.fridayLunchStartTime
        ) || TextUtils.isEmpty(this.fridayLunchEndTime)) || !(TextUtils.isEmpty(
            this.saturdayLunchStartTime
        ) || TextUtils.isEmpty(this.saturdayLunchEndTime))
    }


    /**
     * Returns true as soon as one provider service has isVetstoriaEnabled set or one of its
     * metadata entries reports isVetstoriaEnabledService. Services whose metadata list is null are
     * skipped by the continue, and an empty service list gives false.
     */
    fun hasVetstoriaEnabledServices(): Boolean {
        val providerServices = this.providerServices
        for (providerService in providerServices) {
            if (providerService.isVetstoriaEnabled) {
                return true
            }
            val providerServiceMetadataList = providerService.providerServiceMetadata ?: continue
            for (metadata in providerServiceMetadataList) {
                if (metadata.isVetstoriaEnabledService()) {
                    return true
                }
            }
        }
        return false
    }


    /**
     * Compares against the appointment opening time of the calendar's day. A null calendar, or a
     * day whose opening resolves to null, gives false. A time equal to the opening is not after it
     * and also gives false; with an opening of 09:00, a calendar at 09:00:01 gives true.
     */
    fun isAfterOpeningTime(dateTime: Calendar?): Boolean {
        if (dateTime == null) {
            return false
        }
        val openingTime = openingTimeOnDateWithApptHours(dateTime.time) ?: return false
        return dateTime.time.after(openingTime)
    }


    /**
     * Acts as a one-way latch. A true flag in placeAdditionalData copies true into the stored
     * field, while a false or missing one leaves the field as it was, and the stored field is
     * returned. getFoodOrganicAppOptOut reads only placeAdditionalData and ignores the stored
     * field.
     */
    fun isFoodOrganicAppOptOut(): Boolean {
        val placeAdditionalData = this.placeAdditionalData
        if (placeAdditionalData != null) {
            if (this.placeAdditionalData?.foodOrganicAppOptOut == true) {
                this.foodOrganicAppOptOut = true
            }
        }
        return this.foodOrganicAppOptOut
    }


    /**
     * The same one-way latch as isFoodOrganicAppOptOut, applied to hideInsurancePriceEstimate.
     */
    fun isHideInsurancePriceEstimate(): Boolean {
        val placeAdditionalData = this.placeAdditionalData
        if (placeAdditionalData != null) {
            if (this.placeAdditionalData?.hideInsurancePriceEstimate == true) {
                this.hideInsurancePriceEstimate = true
            }
        }
        return this.hideInsurancePriceEstimate
    }


    /**
     * The same one-way latch as isFoodOrganicAppOptOut, applied to insuranceOrganicAppOptOut.
     */
    fun isInsuranceOrganicAppOptOut(): Boolean {
        val placeAdditionalData = this.placeAdditionalData
        if (placeAdditionalData != null) {
            if (this.placeAdditionalData?.insuranceOrganicAppOptOut == true) {
                this.insuranceOrganicAppOptOut = true
            }
        }
        return this.insuranceOrganicAppOptOut
    }


    /**
     * Appointment-hour state for the current moment; the day and zone rules are those of
     * isPlaceOpenOnDateWithApptHours.
     */
    fun isPlaceOpenForAppts(): PlaceOpenState {
        return isPlaceOpenOnDateWithApptHours(Date())
    }


    /**
     * Unlike the opening and closing helpers, reads the weekday in the place's own zone from
     * TimestampFormatter.getTimeZone(utcOffset, state), so near midnight the chosen day can differ
     * from the device's weekday. That day's regular hours then go to isDateCurrentlyOpen with the
     * same date.
     */
    fun isPlaceOpenOnDate(date: Date): PlaceOpenState {
        var openTime: String?
        var closeTime: String?

        val calendar = Calendar.getInstance(
            TimestampFormatter.getTimeZone(
                utcOffset, state ?: ""
            )
        )
        calendar.time = date

        when (calendar.get(Calendar.DAY_OF_WEEK)) {
            Calendar.SUNDAY -> {
                openTime = this.sundayOpenTime
                closeTime = this.sundayCloseTime
            }

            Calendar.MONDAY -> {
                openTime = this.mondayOpenTime
                closeTime = this.mondayCloseTime
            }

            Calendar.TUESDAY -> {
                openTime = this.tuesdayOpenTime
                closeTime = this.tuesdayCloseTime
            }

            Calendar.WEDNESDAY -> {
                openTime = this.wednesdayOpenTime
                closeTime = this.wednesdayCloseTime
            }

            Calendar.THURSDAY -> {
                openTime = this.thursdayOpenTime
                closeTime = this.thursdayCloseTime
            }

            Calendar.FRIDAY -> {
                openTime = this.fridayOpenTime
                closeTime = this.fridayCloseTime
            }

            Calendar.SATURDAY -> {
                openTime = this.saturdayOpenTime
                closeTime = this.saturdayCloseTime
            }

            else -> return PlaceOpenState.Unknown
        }
        return isDateCurrentlyOpen(date, openTime, closeTime)
    }


    // Appointment hours fall back to the regular hours of the day when unset
    fun isPlaceOpenOnDateWithApptHours(date: Date): PlaceOpenState {
        // The weekday is read in the place's zone, as in isPlaceOpenOnDate; Sunday takes the outer
        // else branch and the other six days take the when. Open and close fall back separately,
        // so Monday with mondayApptOpenTime "1000", an empty appointment close and mondayCloseTime
        // "1800" is checked against 10:00 to 18:00.
        var openTime: String?
        var closeTime: String?
        if (Calendar.getInstance(
                TimestampFormatter.getTimeZone(
                    utcOffset, state ?: ""
                )
            )
                .apply {
                    this.time = date
                }.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY
        ) {
            when (Calendar.getInstance(
                TimestampFormatter.getTimeZone(
                    utcOffset, state ?: ""
                )
            )
                .apply { this.time = date }.get(
                    Calendar.DAY_OF_WEEK
                )) {
                Calendar.MONDAY -> {
                    val open = this.mondayApptOpenTime
                    val close = this.mondayApptCloseTime
                    if (open == null || open.length == 0) {
                        openTime = this.mondayOpenTime
                    } else {
                        openTime = this.mondayApptOpenTime
                    }
                    closeTime = if (close == null || close.length == 0) {
                        this.mondayCloseTime
                    } else {
                        this.mondayApptCloseTime
                    }
                }

                Calendar.TUESDAY -> {
                    val open = this.tuesdayApptOpenTime
                    val close = this.tuesdayApptCloseTime
                    if (open == null || open.length == 0) {
                        openTime = this.tuesdayOpenTime
                    } else {
                        openTime = this.tuesdayApptOpenTime
                    }
                    closeTime = if (close == null || close.length == 0) {
                        this.tuesdayCloseTime
                    } else {
                        this.tuesdayApptCloseTime
                    }
                }

                Calendar.WEDNESDAY -> {
                    val open = this.wednesdayApptOpenTime
                    val close = this.wednesdayApptCloseTime
                    if (open == null || open.length == 0) {
                        openTime = this.wednesdayOpenTime
                    } else {
                        openTime = this.wednesdayApptOpenTime
                    }
                    closeTime = if (close == null || close.length == 0) {
                        this.wednesdayCloseTime
                    } else {
                        this.wednesdayApptCloseTime
                    }
                }

                Calendar.THURSDAY -> {
                    val open = this.thursdayApptOpenTime
                    val close = this.thursdayApptCloseTime
                    if (open == null || open.length == 0) {
                        openTime = this.thursdayOpenTime
                    } else {
                        openTime = this.thursdayApptOpenTime
                    }
                    closeTime = if (close == null || close.length == 0) {
                        this.thursdayCloseTime
                    } else {
                        this.thursdayApptCloseTime
                    }
                }

                Calendar.FRIDAY -> {
                    val open = this.fridayApptOpenTime
                    val close = this.fridayApptCloseTime
                    if (open == null || open.length == 0) {
                        openTime = this.fridayOpenTime
                    } else {
                        openTime = this.fridayApptOpenTime
                    }
                    closeTime = if (close == null || close.length == 0) {
                        this.fridayCloseTime
                    } else {
                        this.fridayApptCloseTime
                    }
                }

                Calendar.SATURDAY -> {
                    val open = this.saturdayApptOpenTime
                    val close = this.saturdayApptCloseTime
                    if (open == null || open.length == 0) {
                        openTime = this.saturdayOpenTime
                    } else {
                        openTime = this.saturdayApptOpenTime
                    }
                    closeTime = if (close == null || close.length == 0) {
                        this.saturdayCloseTime
                    } else {
                        this.saturdayApptCloseTime
                    }
                }

                else -> return PlaceOpenState.Unknown
            }
        } else {
            val open = this.sundayApptOpenTime
            val close = this.sundayApptCloseTime
            if (open == null || open.length == 0) {
                openTime = this.sundayOpenTime
            } else {
                openTime = this.sundayApptOpenTime
            }
            closeTime = if (close == null || close.length == 0) {
                this.sundayCloseTime
            } else {
                this.sundayApptCloseTime
            }
        }
        // A pair that is still empty after the fallback ends in Closed or Unknown, decided by
        // regular hours inside isDateCurrentlyOpen.
        return isDateCurrentlyOpen(date, openTime, closeTime)
    }


    /**
     * Returns the regular open time of the date's weekday on that day. It gives null for a null
     * date, and also null when other days have hours but this weekday's open is empty.
     */
    fun openingTimeOnDate(date: Date?): Date? {
        if (date == null) {
            return null
        }
        // Unlike isPlaceOpenOnDate, this Calendar uses the device's default time zone, so the
        // weekday follows the device rather than the place.
        val calendar = Calendar.getInstance()
        calendar.time = date
        val dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)
        if (hasValidHoursInfo()) {
            when (dayOfWeek) {
                Calendar.SUNDAY -> return timeForDate(
                    date!!,
                    sundayOpenTime
                )

                Calendar.MONDAY -> return timeForDate(
                    date!!,
                    mondayOpenTime
                )

                Calendar.TUESDAY -> return timeForDate(
                    date!!,
                    tuesdayOpenTime
                )

                Calendar.WEDNESDAY -> return timeForDate(
                    date!!,
                    wednesdayOpenTime
                )

                Calendar.THURSDAY -> return timeForDate(
                    date!!,
                    thursdayOpenTime
                )

                Calendar.FRIDAY -> return timeForDate(
                    date!!,
                    fridayOpenTime
                )

                Calendar.SATURDAY -> return timeForDate(
                    date!!,
                    saturdayOpenTime
                )
            }
        }
        // Without hours info, 07:00 is used as the opening time
        return timeForDate(date!!, "0700")
    }


    /**
     * Like openingTimeOnDate, but prefers the weekday's appointment open and falls back to the
     * regular open when it is empty. The gate is regular hours; without them the result is 07:00
     * on the date. Tuesday with tuesdayApptOpenTime empty and tuesdayOpenTime "0800" gives Tuesday
     * 08:00:00, the value isAfterOpeningTime compares against.
     */
    fun openingTimeOnDateWithApptHours(date: Date?): Date? {
        if (date == null) {
            return null
        }
        val calendar = Calendar.getInstance()
        calendar.time = date
        val dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)
        if (hasValidHoursInfo()) {
            var open: String?
            when (dayOfWeek) {
                Calendar.SUNDAY -> {
                    open = sundayApptOpenTime
                    return timeForDate(
                        date!!,
                        if (open == null || open.length == 0) sundayOpenTime else sundayApptOpenTime
                    )
                }

                Calendar.MONDAY -> {
                    open = mondayApptOpenTime
                    return timeForDate(
                        date!!,
                        if (open == null || open.length == 0) mondayOpenTime else mondayApptOpenTime
                    )
                }

                Calendar.TUESDAY -> {
                    open = tuesdayApptOpenTime
                    return timeForDate(
                        date!!,
                        if (open == null || open.length == 0) tuesdayOpenTime else tuesdayApptOpenTime
                    )
                }

                Calendar.WEDNESDAY -> {
                    open = wednesdayApptOpenTime
                    return timeForDate(
                        date!!,
                        if (open == null || open.length == 0) wednesdayOpenTime else wednesdayApptOpenTime
                    )
                }

                Calendar.THURSDAY -> {
                    open = thursdayApptOpenTime
                    return timeForDate(
                        date!!,
                        if (open == null || open.length == 0) thursdayOpenTime else thursdayApptOpenTime
                    )
                }

                Calendar.FRIDAY -> {
                    open = fridayApptOpenTime
                    return timeForDate(
                        date!!,
                        if (open == null || open.length == 0) fridayOpenTime else fridayApptOpenTime
                    )
                }

                Calendar.SATURDAY -> {
                    open = saturdayApptOpenTime
                    return timeForDate(
                        date!!,
                        if (open == null || open.length == 0) saturdayOpenTime else saturdayApptOpenTime
                    )
                }
            }
        }
        // Fallback when no weekday has regular hours: "0700" parses to 07:00 on the date.
        return timeForDate(date!!, "0700")
    }


    /**
     * Returns the lunch start of the date's weekday on that day. An empty start for that day
     * passes null to timeForDate, which returns null. The fallback below passes "", which also
     * returns null, so the only non-null result is an actual lunch start.
     */
    fun openingTimeOnDateWithLunchHours(date: Date?): Date? {
        if (date == null) {
            return null
        }
        val calendar = Calendar.getInstance()
        calendar.time = date
        val dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)
        if (hasValidLunchHoursInfo()) {
            var open: String?
            when (dayOfWeek) {
                Calendar.SUNDAY -> {
                    open = this.sundayLunchStartTime
                    return timeForDate(
                        date,
                        if (open == null || open.length == 0) null else this.sundayLunchStartTime
                    )
                }

                Calendar.MONDAY -> {
                    open = this.mondayLunchStartTime
                    return timeForDate(
                        date,
                        if (open == null || open.length == 0) null else this.mondayLunchStartTime
                    )
                }

                Calendar.TUESDAY -> {
                    open = this.tuesdayLunchStartTime
                    return timeForDate(
                        date,
                        if (open == null || open.length == 0) null else this.tuesdayLunchStartTime
                    )
                }

                Calendar.WEDNESDAY -> {
                    open = this.wednesdayLunchStartTime
                    return timeForDate(
                        date,
                        if (open == null || open.length == 0) null else this.wednesdayLunchStartTime
                    )
                }

                Calendar.THURSDAY -> {
                    open = this.thursdayLunchStartTime
                    return timeForDate(
                        date,
                        if (open == null || open.length == 0) null else this.thursdayLunchStartTime
                    )
                }

                Calendar.FRIDAY -> {
                    open = this.fridayLunchStartTime
                    return timeForDate(
                        date,
                        if (open == null || open.length == 0) null else this.fridayLunchStartTime
                    )
                }

                Calendar.SATURDAY -> {
                    open = this.saturdayLunchStartTime
                    return timeForDate(
                        date,
                        if (open == null || open.length == 0) null else this.saturdayLunchStartTime
                    )
                }
            }
        }
        // timeForDate returns null for "", so this line always yields null.
        return timeForDate(date, "")
    }

    /**
     * Returns the mutable companion value DB_TABLE_NAME, so reassigning that value changes the
     * table every instance reports.
     */
    override fun getDBTableName(): String = DB_TABLE_NAME

    /**
     * Saves the data that lives outside this row. Image and framework are saved only with a
     * non-null db and an id above 0. The five flags from placeAdditionalData overwrite the stored
     * fields outright, false included. getContentValues writes those fields rather than
     * placeAdditionalData, so the copied flags reach a row only if this runs before the row values
     * are taken.
     */
    override fun createRelatedObjects(db: PrinoTecDB?) {
        val firstImageId = image?.imageId ?: -1L
        // An id of 0 or less, including the -1 substituted when no id is present, skips saving.
        // getContentValues applies the same rule to the imageId column, and the framework check
        // below mirrors it.
        if (image != null && firstImageId > 0 && db != null) {
            db.createDBObject(image!!)
        }
        val firstFrameworkId = framework?.frameworkId ?: -1L
        if (framework != null && firstFrameworkId > 0 && db != null) {
            db.createDBObject(framework!!)
        }
        val placeAdditionalData = placeAdditionalData
        if (placeAdditionalData != null) {
            this.hasCareCredit = placeAdditionalData.hasCareCredit
            this.insuranceOrganicAppOptOut = placeAdditionalData.insuranceOrganicAppOptOut
            this.foodOrganicAppOptOut = placeAdditionalData.foodOrganicAppOptOut
            this.hideInsurancePriceEstimate = placeAdditionalData.hideInsurancePriceEstimate
            this.hasValidLoyaltyProgram = placeAdditionalData.hasValidLoyaltyProgram
        }
        // Services and special hours are passed with this whole object, CTA preferences with only
        // placeId. db is passed on even when it is null.
        PlaceSyncHelper.syncProviderServices(this, providerServices, db)
        PlaceSyncHelper.syncCtaPreferences(
            placeCTAPreferences,
            this.placeId,
            db
        )
        PlaceSyncHelper.saveSpecialHours(this, placeSpecialHours, db)
    }

    /**
     * Returns the lunch end of the date's weekday on that day. A null date, or a place with no
     * lunch hours on any day, returns null early, and a weekday whose own lunch end is empty gets
     * null from timeForDate. A Thursday with thursdayLunchEndTime "1330" gives Thursday 13:30:00.
     */
    fun closingTimeOnDateWithLunchHours(date: Date?): Date? {
        var closeDate: Date? = null
        if (date != null) {
            val cal = Calendar.getInstance()
            cal.time = date
            val dayOfWeek = cal.get(Calendar.DAY_OF_WEEK)

            if (hasValidLunchHoursInfo()) {
                when (dayOfWeek) {
                    // isNullOrEmpty turns an empty end time into null; timeForDate returns null
                    // for both cases, so the result for such a day is null.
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
     * Lists the Calendar weekday constants, Sunday 1 to Saturday 7, of days without usable
     * appointment hours, in Sunday-to-Saturday order. Only appointment fields count, with no
     * fallback to regular hours. If only Monday is set, "0900" to "1700", the result is [1, 3, 4,
     * 5, 6, 7].
     */
    fun daysClosedForAppointments(): List<Int> {
        val daysClosed = ArrayList<Int>()
        // Each day's pair passes through getAppointmentHoursForDay first, so when no weekday has
        // both appointment times every value becomes "" and all seven days are listed. A pair
        // closing at "0000", or with equal open and close, also marks the day closed.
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
     * Returns 0 because no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int = 0

    /**
     * Keeps the provider services whose name appears in the list produced by
     * TextFormatter.splitCommaList, in providerServices order and at most one per name. The used
     * set drops later duplicates, and a null name is compared as "". With a list of [Exam, Dental]
     * and services Exam(a), Exam(b), Dental, the result is [Exam(a), Dental].
     */
    fun findAvailableServicesByName(servicesString: String?): java.util.ArrayList<ProviderService> {
        val potentialServices = TextFormatter.splitCommaList(servicesString)
        val avail = ArrayList<ProviderService>()
        val used = HashSet<String>()
        for (ps in this.providerServices) {
            val n = ps.name ?: ""
            // contains on the split list is an exact, case-sensitive match of the whole name.
            if (potentialServices.contains(n)) {
                if (used.contains(n)) continue
                avail.add(ps)
                used.add(n)
            }
        }
        return avail
    }

    /**
     * Returns the first service of type PrescriptionRefill that has a non-empty name, or null.
     * rXServicesName walks the list with the same test but returns the name instead.
     */
    fun getAvailableRXService(): ProviderService? {
        for (ps in this.providerServices) {
            val name = ps.name
            if (ps.type == ProviderService.ServiceClassification.PrescriptionRefill && !name.isNullOrEmpty()) return ps
        }
        return null
    }

    /**
     * Builds the column list in ColumnNames ordinal order, the order objectAtCursor reads by
     * index. Every entry other than placeName already has a name equal to its column name, so
     * toString suffices for them; placeName yields "name".
     */
    override fun getDBColumnNames(): Array<String> {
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
     * Builds the full row for an insert. _id is left out so SQLite's autoincrement assigns it.
     * imageId and frameworkId appear only for ids above 0, and the two dates only when set, so
     * those columns stay unset otherwise. Every other field, null or not, is put under its column
     * name.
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
        // The getter computes the state from the hours at this moment, so the stored ordinal is a
        // snapshot: Unknown 0, Open 1, Closed 2.
        cv.put("placeOpenState", placeOpenState?.ordinal)
        cv.put("servicesDescription", servicesDescription)
        cv.put("website", website)
        cv.put("referralCode", referralCode)
        cv.put("emailAddress", emailAddress)
        cv.put("appointmentTypesAvailable", appointmentTypesAvailable)
        cv.put("servicesOffered", servicesOffered)
        cv.put("existsOnServer", existsOnServer)
        // hasVetServices goes into the isVetstoriaEnabled column, the column objectAtCursor reads
        // it from.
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
        cv.put("hideInsurancePriceEstimate", hideInsurancePriceEstimate)
        cv.put("foodOrganicAppOptOut", foodOrganicAppOptOut)
        cv.put("placeGUID", placeGUID)
        cv.put("hasValidLoyaltyProgram", hasValidLoyaltyProgram)
        val imageId = image?.imageId ?: -1L
        if (image != null && imageId > 0) {
            cv.put("imageId", imageId)
        }
        val frameworkId = framework?.frameworkId ?: -1L
        if (framework != null && frameworkId > 0) {
            cv.put("frameworkId", frameworkId)
        }
        // Uses the pattern and UTC zone that objectAtCursor parses with, so a stored date reads
        // back to the same instant. Its milliseconds are lost, because this pattern drops them.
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
     * Returns the straight-line distance in meters from the device location to the place. A null
     * device location, a missing place coordinate (which leaves the array at zero) and any
     * exception (which is logged) all give 0, so a result of 0 alone does not show that the points
     * coincide.
     */
    fun getDistanceInMeters(deviceLatLng: Location?): Float {
        if (deviceLatLng == null) return 0F
        return try {
            // Three slots are allocated because distanceBetween also writes the initial and final
            // bearings into results[1] and results[2]; only the distance in results[0] is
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


    /**
     * Remote key for PrinoTecModel lookups, paired with getRemotePrimaryColumnIndex.
     */
    override fun getRemotePrimaryKey(): Long {
        return placeId
    }

    /**
     * placeId is the second ColumnNames entry, so this returns 1. Moving entries in ColumnNames
     * changes the value.
     */
    override fun getRemotePrimaryColumnIndex(): Int {
        return ColumnNames.placeId.ordinal
    }

    /**
     * Stays -1 until rowId is set from the _id column.
     */
    override fun getLocalPrimaryKey(): Long {
        return rowId
    }

    /**
     * Collects, in list order, every provider service whose isVetstoriaEnabled flag is false.
     * vetstoriaServices returns the remaining services of the same list.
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
     * Returns the providerServices reference itself. The declared return type is nullable, but the
     * field's type is non-null, so the result is never null.
     */
    fun getProviderServices(): List<ProviderService>? {
        return providerServices
    }

    /**
     * Gives the name of the first PrescriptionRefill service with a non-empty name. When there is
     * none, it gives the fixed text "Medication Refill", so the result is never empty.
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
            return "Medication Refill"
        }

    /**
     * Builds the columns to change when merging model into this stored place. Each column is put
     * only when model's value differs from this one's, so an unchanged place gives empty
     * ContentValues. A model that is null or not a Place also gives an empty set, and the two
     * dates are never included.
     */
    override fun getUpdateValues(model: PrinoTecModel?): ContentValues? {
        val cVal = ContentValues()
        val place = model as? Place
        place?.let { updatedPlace ->
            if (updatedPlace.name != this.name) {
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
            if (updatedPlace.latitude != this.latitude) {
                cVal.put("latitude", updatedPlace.latitude)
            }
            if (updatedPlace.longitude != this.longitude) {
                cVal.put("longitude", updatedPlace.longitude)
            }
            if (updatedPlace.phoneNumber != this.phoneNumber) {
                cVal.put("phoneNumber", updatedPlace.phoneNumber)
            }
            // Both sides are read through the getter, which recomputes each state from that
            // object's own hours at this moment. The column is written only when the two places'
            // hours or zones give different current states.
            if (updatedPlace.placeOpenState != this.placeOpenState) {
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
            // Only a true incoming value is written, so a merge can mark the row as on the server
            // but never unmark it.
            if (updatedPlace.existsOnServer) {
                cVal.put("existsOnServer", updatedPlace.existsOnServer)
            }
            if (updatedPlace.hasVetServices != this.hasVetServices) {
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
            if (updatedPlace.utcOffset != this.utcOffset) {
                cVal.put("utcOffset", updatedPlace.utcOffset)
            }
            // Each hour column is compared as plain text, so "0800" and "800" count as different
            // and the incoming value is written.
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
            // Image changes are written only for ids above 0. When this place has an image whose
            // id is not 0, a positive incoming id is written only if it differs. Otherwise any
            // positive incoming id is written. Stored 5 and incoming 7 writes 7; incoming 5 or a
            // null image writes nothing, so a merge never removes an image link.
            val currentId = this.image?.imageId ?: -1L
            val updatedId = updatedPlace.image?.imageId ?: -1L
            if (this.image != null && currentId != 0L) {
                if (updatedPlace.image != null && updatedId > 0L && updatedId != currentId) {
                    cVal.put("imageId", updatedId)
                }
            } else if (updatedPlace.image != null && updatedId > 0L) {
                cVal.put("imageId", updatedId)
            }
            // Framework ids follow the same rule as the image ids above.
            val currentFrameworkId = this.framework?.frameworkId ?: -1L
            val updatedFrameworkId = updatedPlace.framework?.frameworkId ?: -1L
            if (this.framework != null && currentFrameworkId != 0L) {
                if (updatedPlace.framework != null && updatedFrameworkId > 0L && updatedFrameworkId != currentFrameworkId) {
                    cVal.put("frameworkId", updatedFrameworkId)
                }
            } else if (updatedPlace.framework != null && updatedFrameworkId > 0L) {
                cVal.put("frameworkId", updatedFrameworkId)
            }
            // Runs only when the incoming place carries placeAdditionalData. hasCareCredit and the
            // two opt-out flags are compared against this place's stored fields.
            // hideInsurancePriceEstimate and hasValidLoyaltyProgram are written every time this
            // block runs.
            updatedPlace.placeAdditionalData?.let {
                if (hasCareCredit != updatedPlace.placeAdditionalData?.hasCareCredit) {
                    cVal.put("hasCareCredit",
                            updatedPlace.placeAdditionalData?.hasCareCredit)
                }
                if (updatedPlace.placeAdditionalData == null ||
                        insuranceOrganicAppOptOut != updatedPlace.placeAdditionalData?.insuranceOrganicAppOptOut) {
                    cVal.put("insuranceOrganicAppOptOut",
                            updatedPlace.placeAdditionalData?.insuranceOrganicAppOptOut)
                }
                cVal.put("hideInsurancePriceEstimate",
                        updatedPlace.placeAdditionalData?.hideInsurancePriceEstimate)
                if (updatedPlace.placeAdditionalData == null ||
                        foodOrganicAppOptOut != updatedPlace.placeAdditionalData?.foodOrganicAppOptOut) {
                    cVal.put("foodOrganicAppOptOut",
                            updatedPlace.placeAdditionalData?.foodOrganicAppOptOut)
                }
                cVal.put("hasValidLoyaltyProgram",
                        updatedPlace.placeAdditionalData?.hasValidLoyaltyProgram)
            }
        }
        return cVal
    }


    /**
     * Reads only placeAdditionalData and gives false when it is null. objectAtCursor leaves
     * placeAdditionalData unset, so after a database read this returns false whatever the stored
     * insuranceOrganicAppOptOut field holds. The same holds for the four getters below.
     */
    fun getInsuranceOrganicAppOptOut(): Boolean {
        return placeAdditionalData?.insuranceOrganicAppOptOut ?: false
    }

    fun getFoodOrganicAppOptOut(): Boolean {
        return placeAdditionalData?.foodOrganicAppOptOut ?: false
    }

    fun getHideInsurancePriceEstimate(): Boolean {
        return placeAdditionalData?.hideInsurancePriceEstimate ?: false
    }

    fun getHasValidLoyaltyProgram(): Boolean {
        return placeAdditionalData?.hasValidLoyaltyProgram ?: false
    }

    fun getHasCareCredit(): Boolean {
        return placeAdditionalData?.hasCareCredit ?: false
    }

    /**
     * Builds a new list on each read, holding the services whose isVetstoriaEnabled flag is true,
     * in list order.
     */
    val vetstoriaServices: ArrayList<ProviderService>
        get() {
            val vetstoriaServices = ArrayList<ProviderService>()

            for (service in providerServices) {
                if (service.isVetstoriaEnabled) {
                    vetstoriaServices.add(service)
                }
            }

            return vetstoriaServices
        }


    /**
     * Writes one dated special-hours entry into the weekly fields of its weekday and returns this
     * same object. The weekly fields are shared by every date with that weekday, so later hour
     * queries for any such date see the special hours until the fields are reloaded. A closed flag
     * stores "" for the pair it covers, and that day's lunch times are always cleared.
     */
    fun updateSpecialHours(hours: PlaceSpecialHours?): Place? {
        // Return null if no hours or no date in hours
        if (hours == null || hours.dayOfYear == null) {
            return null
        }
        val calendar = Calendar.getInstance()
        // The weekday of dayOfYear is taken in UTC, whereas the hour queries read weekdays in the
        // device or place zone, so near midnight the two can name different days.
        calendar.timeZone = TimeZone.getTimeZone("UTC")
        calendar.time = hours.dayOfYear!!
        val day = calendar[Calendar.DAY_OF_WEEK]

        // If we don't have valid hours info, get outta here
        if (!hasValidHoursInfo()) {
            // With no hours anywhere, nothing is changed but this is still returned. A null result
            // therefore means only that the entry or its date was missing.
            return this
        }

        when (day) {
            Calendar.SUNDAY -> {
                sundayOpenTime = if (hours.isClosed) "" else hours.startTimeHours
                sundayCloseTime = if (hours.isClosed) "" else hours.endTimeHours
                sundayApptOpenTime = if (hours.isClosedForAppointment) "" else hours.appointmentStartHours
                sundayApptCloseTime = if (hours.isClosedForAppointment) "" else hours.appointmentEndHours
                sundayLunchStartTime = ""
                sundayLunchEndTime = ""
            }

            Calendar.MONDAY -> {
                mondayOpenTime = if (hours.isClosed) "" else hours.startTimeHours
                mondayCloseTime = if (hours.isClosed) "" else hours.endTimeHours
                mondayApptOpenTime = if (hours.isClosedForAppointment) "" else hours.appointmentStartHours
                mondayApptCloseTime = if (hours.isClosedForAppointment) "" else hours.appointmentEndHours
                mondayLunchStartTime = ""
                mondayLunchEndTime = ""
            }

            Calendar.TUESDAY -> {
                tuesdayOpenTime = if (hours.isClosed) "" else hours.startTimeHours
                tuesdayCloseTime = if (hours.isClosed) "" else hours.endTimeHours
                tuesdayApptOpenTime = if (hours.isClosedForAppointment) "" else hours.appointmentStartHours
                tuesdayApptCloseTime = if (hours.isClosedForAppointment) "" else hours.appointmentEndHours
                tuesdayLunchStartTime = ""
                tuesdayLunchEndTime = ""
            }

            Calendar.WEDNESDAY -> {
                // Example for a Wednesday entry with isClosed true: the Wednesday open and close
                // become "". While other days still have hours, isPlaceOpenOnDate then answers
                // Closed for Wednesdays. With isClosedForAppointment false, the appointment pair
                // takes appointmentStartHours and appointmentEndHours.
                wednesdayOpenTime = if (hours.isClosed) "" else hours.startTimeHours
                wednesdayCloseTime = if (hours.isClosed) "" else hours.endTimeHours
                wednesdayApptOpenTime = if (hours.isClosedForAppointment) "" else hours.appointmentStartHours
                wednesdayApptCloseTime = if (hours.isClosedForAppointment) "" else hours.appointmentEndHours
                wednesdayLunchStartTime = ""
                wednesdayLunchEndTime = ""
            }

            Calendar.THURSDAY -> {
                thursdayOpenTime = if (hours.isClosed) "" else hours.startTimeHours
                thursdayCloseTime = if (hours.isClosed) "" else hours.endTimeHours
                thursdayApptOpenTime = if (hours.isClosedForAppointment) "" else hours.appointmentStartHours
                thursdayApptCloseTime = if (hours.isClosedForAppointment) "" else hours.appointmentEndHours
                thursdayLunchStartTime = ""
                thursdayLunchEndTime = ""
            }

            Calendar.FRIDAY -> {
                fridayOpenTime = if (hours.isClosed) "" else hours.startTimeHours
                fridayCloseTime = if (hours.isClosed) "" else hours.endTimeHours
                fridayApptOpenTime = if (hours.isClosedForAppointment) "" else hours.appointmentStartHours
                fridayApptCloseTime = if (hours.isClosedForAppointment) "" else hours.appointmentEndHours
                fridayLunchStartTime = ""
                fridayLunchEndTime = ""
            }

            Calendar.SATURDAY -> {
                saturdayOpenTime = if (hours.isClosed) "" else hours.startTimeHours
                saturdayCloseTime = if (hours.isClosed) "" else hours.endTimeHours
                saturdayApptOpenTime = if (hours.isClosedForAppointment) "" else hours.appointmentStartHours
                saturdayApptCloseTime = if (hours.isClosedForAppointment) "" else hours.appointmentEndHours
                saturdayLunchStartTime = ""
                saturdayLunchEndTime = ""
            }
        }

        return this
    }

    /**
     * Writes every persisted field, plus markerPosition, errors and the related objects, in one
     * fixed order that Creator.createFromParcel reads back. A Parcel carries no names, so adding
     * or moving a write here needs the same change there. Nullable values without a
     * self-describing form get a leading 0/1 flag.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(rowId)
        dest.writeLong(placeId)
        dest.writeString(address1)
        dest.writeString(city)
        dest.writeString(state)
        dest.writeString(zipCode)
        dest.writeString(vicinity)
        dest.writeString(country)
        // writeSerializable handles a null Date itself, so no presence flag is written for the two
        // dates.
        dest.writeSerializable(createDateTime)
        dest.writeSerializable(modifiedDateTime)
        dest.writeString(googlePhotoURL)
        // Booleans travel as 1 or 0 ints and are read back with != 0.
        dest.writeInt(if (isClaimed) 1 else 0)
        dest.writeInt(if (isUserCreated) 1 else 0)
        dest.writeInt(if (isVerified) 1 else 0)
        if (latitude == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeDouble(latitude!!)
        }
        if (longitude == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeDouble(longitude!!)
        }
        dest.writeString(name)
        dest.writeString(phoneNumber)
        // The getter never yields null, so in practice the flag is 1, followed by the name of the
        // state computed now. Creator turns the name back into a state with valueOf.
        if (placeOpenState == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeString(placeOpenState?.name)
        }
        dest.writeString(servicesDescription)
        dest.writeString(website)
        dest.writeInt(referralCode)
        dest.writeString(emailAddress)
        dest.writeString(appointmentTypesAvailable)
        dest.writeString(servicesOffered)
        dest.writeInt(if (existsOnServer) 1 else 0)
        dest.writeInt(if (hasVetServices) 1 else 0)
        dest.writeInt(if (hasGroomingServices) 1 else 0)
        dest.writeInt(if (hasBoardingServices) 1 else 0)
        dest.writeInt(if (hasWalkingSittingServices) 1 else 0)
        dest.writeInt(if (hasEmergencyServices) 1 else 0)
        dest.writeInt(if (hasOtherServices) 1 else 0)
        dest.writeInt(if (isCustomerDefinedTimes) 1 else 0)
        dest.writeInt(appointmentSchedulingInterval)
        dest.writeInt(if (allowsDayOfAppointments) 1 else 0)
        dest.writeInt(minimumRequestableAppointmentInterval)
        dest.writeInt(earliestAppointmentInDays)
        dest.writeInt(utcOffset)
        dest.writeString(sundayOpenTime)
        dest.writeString(sundayCloseTime)
        dest.writeString(mondayOpenTime)
        dest.writeString(mondayCloseTime)
        dest.writeString(tuesdayOpenTime)
        dest.writeString(tuesdayCloseTime)
        dest.writeString(wednesdayOpenTime)
        dest.writeString(wednesdayCloseTime)
        dest.writeString(thursdayOpenTime)
        dest.writeString(thursdayCloseTime)
        dest.writeString(fridayOpenTime)
        dest.writeString(fridayCloseTime)
        dest.writeString(saturdayOpenTime)
        dest.writeString(saturdayCloseTime)
        dest.writeString(sundayApptOpenTime)
        dest.writeString(sundayApptCloseTime)
        dest.writeString(mondayApptOpenTime)
        dest.writeString(mondayApptCloseTime)
        dest.writeString(tuesdayApptOpenTime)
        dest.writeString(tuesdayApptCloseTime)
        dest.writeString(wednesdayApptOpenTime)
        dest.writeString(wednesdayApptCloseTime)
        dest.writeString(thursdayApptOpenTime)
        dest.writeString(thursdayApptCloseTime)
        dest.writeString(fridayApptOpenTime)
        dest.writeString(fridayApptCloseTime)
        dest.writeString(saturdayApptOpenTime)
        dest.writeString(saturdayApptCloseTime)
        dest.writeString(sundayLunchStartTime)
        dest.writeString(sundayLunchEndTime)
        dest.writeString(mondayLunchStartTime)
        dest.writeString(mondayLunchEndTime)
        dest.writeString(tuesdayLunchStartTime)
        dest.writeString(tuesdayLunchEndTime)
        dest.writeString(wednesdayLunchStartTime)
        dest.writeString(wednesdayLunchEndTime)
        dest.writeString(thursdayLunchStartTime)
        dest.writeString(thursdayLunchEndTime)
        dest.writeString(fridayLunchStartTime)
        dest.writeString(fridayLunchEndTime)
        dest.writeString(saturdayLunchStartTime)
        dest.writeString(saturdayLunchEndTime)
        dest.writeString(customApptRequestURL)
        dest.writeInt(if (deletedFromUserPlaces) 1 else 0)
        dest.writeInt(if (isNotaPlace) 1 else 0)
        dest.writeInt(markerPosition)
        dest.writeInt(if (hasCareCredit) 1 else 0)
        dest.writeInt(if (insuranceOrganicAppOptOut) 1 else 0)
        dest.writeInt(if(hideInsurancePriceEstimate) 1 else 0)
        dest.writeInt(if (foodOrganicAppOptOut) 1 else 0)
        dest.writeString(placeGUID)
        dest.writeInt(if (hasValidLoyaltyProgram) 1 else 0)
        // writeParcelable records null or the object's class itself, so errors and image need no
        // flag and are read back with readParcelable.
        dest.writeParcelable(errors, flags)
        dest.writeParcelable(image, flags)
        if (framework == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // framework and placeAdditionalData are written inline through their own
            // writeToParcel, without class information. The reader must therefore know each type
            // and uses that type's CREATOR.
            framework?.writeToParcel(dest, flags)
        }
        if (placeAdditionalData == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            placeAdditionalData?.writeToParcel(dest, flags)
        }
        if (placeCTAPreferences == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // Writes the count first, then each preference inline, so the reader can build a list
            // of exactly that size.
            dest.writeInt(placeCTAPreferences?.size!!)
            placeCTAPreferences?.let {
                for (cta in placeCTAPreferences!!){
                    cta.writeToParcel(dest,flags)
                }
            }
        }


        // Writes the count, then each service through writeParcelable, which adds class
        // information; Creator reads these back with readParcelable.
        dest.writeInt(providerServices.size)
        providerServices.let {
            for (provider in it)
                dest.writeParcelable(provider, flags)
        }


        // Writes the count, then each special-hours entry inline; Creator reads them back through
        // PlaceSpecialHours.CREATOR.
        dest.writeInt(placeSpecialHours.size)
        placeSpecialHours.let { placeSpecials ->
            placeSpecials.forEach {
                it.writeToParcel(dest, flags)
            }
        }
    }

    /**
     * Builds a fresh Place from the cursor's current row and never changes this object; a null
     * cursor gives an empty Place. Columns are read by ColumnNames ordinal. Image, framework,
     * services, special hours and CTA preferences are fetched from localDB, and
     * placeAdditionalData is left unset.
     */
    override fun objectAtCursor(localDB: PrinoTecDB?, cursor: Cursor?): Place {
        val placeObj = Place()
        if (cursor != null) {
            // _id is entry 0 and placeId entry 1 in ColumnNames.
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
            // The stored int indexes the entries directly: 0 Unknown, 1 Open, 2 Closed. There is
            // no range check like the one in fromKey, so a stored value outside 0 to 2 throws
            // ArrayIndexOutOfBoundsException.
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
            placeObj.latitude = cursor.getDouble(ColumnNames.latitude.ordinal)
            placeObj.longitude = cursor.getDouble(ColumnNames.longitude.ordinal)
            // Boolean fields start false on the new object and become true only for non-zero
            // column values.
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


            if (cursor.getInt(ColumnNames.existsOnServer.ordinal) != 0) placeObj.existsOnServer = true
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

            // Unlike its neighbours, this flag becomes true only for the exact value 1; any other
            // non-zero value leaves it false.
            if (cursor.getInt(ColumnNames.hideInsurancePriceEstimate.ordinal) == 1) placeObj.hideInsurancePriceEstimate =
                true

            if (cursor.getInt(ColumnNames.foodOrganicAppOptOut.ordinal) != 0) placeObj.foodOrganicAppOptOut =
                true

            if (cursor.getInt(ColumnNames.hasValidLoyaltyProgram.ordinal) != 0) placeObj.hasValidLoyaltyProgram =
                true
            // Uses the same pattern and UTC zone that getContentValues writes with.
            val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
            format.timeZone = TimeZone.getTimeZone("UTC")
            try {
                // Both dates share one try. If the create date fails to parse, the exception is
                // logged and the modified date is never read, so both stay null.
                val utcDttmString = cursor.getString(ColumnNames.createDateTime.ordinal)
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

            // The stored id goes to fetchObjectById, and the result is cast with as?. A null
            // localDB, or a result of another type, leaves image null; framework below works the
            // same way.
            placeObj.image = localDB?.fetchObjectById(ImageLinks(), cursor.getLong(
                ColumnNames.imageId.ordinal
            )) as? ImageLinks
            placeObj.framework = localDB?.fetchObjectById(Framework(), cursor.getLong(
                ColumnNames.frameworkId.ordinal
            )) as? Framework
            // Without a localDB, the lists fall back to empty rather than null, matching the
            // non-null field types.
            placeObj.providerServices = localDB?.fetchProviderServicesForPlace(
                placeObj.placeId
            ) ?: listOf()
            placeObj.placeSpecialHours = localDB?.fetchSpecialHoursForPlace(
                placeObj.placeId
            ) ?: arrayListOf()

            // When the fetch returns a list, the default list is replaced and each item is wrapped
            // in a new PlaceCTAPreferenceApiModel. A null result keeps the empty list set at
            // construction.
            val listPlaceCTAPreferences = localDB?.fetchPlaceCTAPreferences(placeObj.placeId)
            if (listPlaceCTAPreferences != null) {
                placeObj.placeCTAPreferences = mutableListOf()
                listPlaceCTAPreferences.onEach {
                    PlaceCTAPreferenceApiModel(it).apply { placeObj.placeCTAPreferences?.add(this) }
                }
            }
        }
        return placeObj
    }

    /**
     * Exposed as the CREATOR field of the companion, where the platform looks for it when
     * unparcelling a Place.
     */
    class Creator : Parcelable.Creator<Place> {

        /**
         * Reads the fields back in the order and width writeToParcel writes them. A Parcel carries
         * no field names, so one mismatch shifts every later value.
         */
        override fun createFromParcel(parcel: Parcel): Place {
            val place = Place()
            // Reads two longs first, matching the writeLong calls for rowId and placeId.
            place.rowId = parcel.readLong()
            place.placeId = parcel.readLong()
            place.address1 = parcel.readString()
            place.city = parcel.readString()
            place.state = parcel.readString()
            place.zipCode = parcel.readString()
            place.vicinity = parcel.readString()
            place.country = parcel.readString()
            // readSerializable restores null for a date that was written as null, and the cast
            // keeps the result nullable.
            place.createDateTime = parcel.readSerializable() as Date?
            place.modifiedDateTime = parcel.readSerializable() as Date?
            place.googlePhotoURL = parcel.readString()
            place.isClaimed = parcel.readInt() != 0
            place.isUserCreated = parcel.readInt() != 0
            place.isVerified = parcel.readInt() != 0
            // A 0 flag means nothing else was written for this coordinate, so the double is read
            // only after a flag of 1.
            place.latitude = if (parcel.readInt() == 0) null else parcel.readDouble()
            place.longitude = if (parcel.readInt() == 0) null else parcel.readDouble()
            place.name = parcel.readString()
            place.phoneNumber = parcel.readString()
            // valueOf throws IllegalArgumentException when the name is not one of the current
            // entries.
            place.placeOpenState = if (parcel.readInt() == 0) null else PlaceOpenState.valueOf(parcel.readString()!!)
            place.servicesDescription = parcel.readString()
            place.website = parcel.readString()
            place.referralCode = parcel.readInt()
            place.emailAddress = parcel.readString()
            place.appointmentTypesAvailable = parcel.readString()
            place.servicesOffered = parcel.readString()
            place.existsOnServer = parcel.readInt() != 0
            // hasVetServices is read from the same slot writeToParcel used, right after
            // existsOnServer.
            place.hasVetServices = parcel.readInt() != 0
            place.hasGroomingServices = parcel.readInt() != 0
            place.hasBoardingServices = parcel.readInt() != 0
            place.hasWalkingSittingServices = parcel.readInt() != 0
            place.hasEmergencyServices = parcel.readInt() != 0
            place.hasOtherServices = parcel.readInt() != 0
            place.isCustomerDefinedTimes = parcel.readInt() != 0
            place.appointmentSchedulingInterval = parcel.readInt()
            place.allowsDayOfAppointments = parcel.readInt() != 0
            place.minimumRequestableAppointmentInterval = parcel.readInt()
            place.earliestAppointmentInDays = parcel.readInt()
            place.utcOffset = parcel.readInt()
            place.sundayOpenTime = parcel.readString()
            place.sundayCloseTime = parcel.readString()
            place.mondayOpenTime = parcel.readString()
            place.mondayCloseTime = parcel.readString()
            place.tuesdayOpenTime = parcel.readString()
            place.tuesdayCloseTime = parcel.readString()
            place.wednesdayOpenTime = parcel.readString()
            place.wednesdayCloseTime = parcel.readString()
            place.thursdayOpenTime = parcel.readString()
            place.thursdayCloseTime = parcel.readString()
            place.fridayOpenTime = parcel.readString()
            place.fridayCloseTime = parcel.readString()
            place.saturdayOpenTime = parcel.readString()
            place.saturdayCloseTime = parcel.readString()
            place.sundayApptOpenTime = parcel.readString()
            place.sundayApptCloseTime = parcel.readString()
            place.mondayApptOpenTime = parcel.readString()
            place.mondayApptCloseTime = parcel.readString()
            place.tuesdayApptOpenTime = parcel.readString()
            place.tuesdayApptCloseTime = parcel.readString()
            place.wednesdayApptOpenTime = parcel.readString()
            place.wednesdayApptCloseTime = parcel.readString()
            place.thursdayApptOpenTime = parcel.readString()
            place.thursdayApptCloseTime = parcel.readString()
            place.fridayApptOpenTime = parcel.readString()
            place.fridayApptCloseTime = parcel.readString()
            place.saturdayApptOpenTime = parcel.readString()
            place.saturdayApptCloseTime = parcel.readString()
            place.sundayLunchStartTime = parcel.readString()
            place.sundayLunchEndTime = parcel.readString()
            place.mondayLunchStartTime = parcel.readString()
            place.mondayLunchEndTime = parcel.readString()
            place.tuesdayLunchStartTime = parcel.readString()
            place.tuesdayLunchEndTime = parcel.readString()
            place.wednesdayLunchStartTime = parcel.readString()
            place.wednesdayLunchEndTime = parcel.readString()
            place.thursdayLunchStartTime = parcel.readString()
            place.thursdayLunchEndTime = parcel.readString()
            place.fridayLunchStartTime = parcel.readString()
            place.fridayLunchEndTime = parcel.readString()
            place.saturdayLunchStartTime = parcel.readString()
            place.saturdayLunchEndTime = parcel.readString()
            place.customApptRequestURL = parcel.readString()
            place.deletedFromUserPlaces = parcel.readInt() != 0
            place.isNotaPlace = parcel.readInt() != 0
            // markerPosition sits between isNotaPlace and hasCareCredit here, exactly as in
            // writeToParcel.
            place.markerPosition = parcel.readInt()
            place.hasCareCredit = parcel.readInt() != 0
            place.insuranceOrganicAppOptOut = parcel.readInt() != 0
            place.hideInsurancePriceEstimate = parcel.readInt() != 0
            place.foodOrganicAppOptOut = parcel.readInt() != 0
            place.placeGUID = parcel.readString()
            place.hasValidLoyaltyProgram = parcel.readInt() != 0
            // The class loaders of the expected types let readParcelable find the classes whose
            // names writeParcelable recorded.
            place.errors = parcel.readParcelable(Error::class.java.classLoader)
            place.image = parcel.readParcelable(ImageLinks::class.java.classLoader)
            // Read through each type's CREATOR directly, since these objects were written inline
            // without class information.
            place.framework = if (parcel.readInt() == 0) null else Framework.CREATOR.createFromParcel(parcel)
            place.placeAdditionalData = if (parcel.readInt() == 0) null else PlaceAdditionalData.CREATOR.createFromParcel(parcel)
            if (parcel.readInt() == 0) {
                place.placeCTAPreferences = null
            } else {
                val ctaCount = parcel.readInt()
                // Reads exactly ctaCount entries in order. A 0 flag restores null, which stays
                // distinct from an empty list.
                place.placeCTAPreferences = MutableList(ctaCount) { PlaceCTAPreferenceApiModel.CREATOR.createFromParcel(parcel) }
            }
            val servicesCount = parcel.readInt()
            place.providerServices = List(servicesCount) {
                // The !! makes a null entry throw NullPointerException. The writing side iterates
                // a non-null list of services.
                parcel.readParcelable<ProviderService>(ProviderService::class.java.classLoader)!!
            }
            val specialHoursCount = parcel.readInt()
            // Wrapped in an ArrayList to match the field's declared type.
            place.placeSpecialHours = ArrayList(List(specialHoursCount) { PlaceSpecialHours.CREATOR.createFromParcel(parcel) })
            return place
        }

        /**
         * Returns a fresh array of nulls of the requested size, as Parcelable.Creator requires.
         */
        override fun newArray(size: Int): Array<Place?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * Declared as a var, so reassigning it changes the table name getDBTableName returns for
         * every Place. The create statement below names the table places directly and does not
         * read this value.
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
