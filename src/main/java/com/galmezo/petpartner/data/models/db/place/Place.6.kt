/*
 * Place holds one place's data from the server and local storage: location, contact details,
 * service flags, weekly open, appointment and lunch hours kept as per-day strings, and nested
 * objects such as special hours and CTA preferences. The two methods turn the "HHmm" day strings
 * into usable values. timeForDate puts a parsed clock time onto a chosen day in the device time
 * zone. todaysHoursInfo picks today's open and close fields by weekday and formats them into a
 * display range. Neither method changes any field, so they can be called in any order.
 */
package com.galmezo.petpartner.data.models.db.place

import android.os.Parcelable
import android.text.TextUtils
import com.google.gson.annotations.SerializedName
import com.galmezo.petpartner.data.models.db.Error
import com.galmezo.petpartner.data.models.db.ImageLinks
import com.galmezo.petpartner.data.models.db.PrinoTecModel
import com.galmezo.petpartner.data.models.response.placeCTA.PlaceCTAPreferenceApiModel
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import logging.Logger

class Place : PrinoTecModel(), Parcelable {
    var rowId: Long = 0

    var placeId: Long = 0

    var state: String? = null

    var zipCode: String? = null

    var vicinity: String? = null

    var modifiedDateTime: Date? = null

    var googlePhotoURL: String? = null

    var isUserCreated: Boolean = false

    var isVerified: Boolean = false

    var latitude: Double? = null

    var longitude: Double? = null

    var name: String? = null

    var phoneNumber: String? = null

    var servicesDescription: String? = null

    var website: String? = null

    var referralCode: Int = 0

    var servicesOffered: String? = null

    var existsOnServer: Boolean = false

    var hasVetServices: Boolean = false

    var hasGroomingServices: Boolean = false

    var hasBoardingServices: Boolean = false

    var hasWalkingSittingServices: Boolean = false

    var hasEmergencyServices: Boolean = false

    var hasOtherServices: Boolean = false

    var minimumRequestableAppointmentInterval: Int = 0

    var utcOffset: Int = 0

    /**
     * The open and close fields are read by todaysHoursInfo as "HHmm" strings, one pair per
     * weekday, matched by Calendar.DAY_OF_WEEK.
     */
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

    var fridayCloseTime: String? = null

    var saturdayOpenTime: String? = null

    var saturdayCloseTime: String? = null

    /**
     * The appointment fields follow the same one-pair-per-weekday layout as the open and close
     * fields.
     */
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

    var fridayApptCloseTime: String? = null

    var saturdayApptOpenTime: String? = null

    var saturdayApptCloseTime: String? = null

    /**
     * The lunch fields follow the same one-pair-per-weekday layout as the open and close fields.
     */
    var sundayLunchStartTime: String? = null

    var sundayLunchEndTime: String? = null

    var mondayLunchStartTime: String? = null

    var mondayLunchEndTime: String? = null

    var tuesdayLunchStartTime: String? = null

    var tuesdayLunchEndTime: String? = null

    var wednesdayLunchStartTime: String? = null

    var wednesdayLunchEndTime: String? = null

    var thursdayLunchStartTime: String? = null

    var thursdayLunchEndTime: String? = null

    var fridayLunchStartTime: String? = null

    var fridayLunchEndTime: String? = null

    var saturdayLunchStartTime: String? = null

    var saturdayLunchEndTime: String? = null

    var isNotaPlace: Boolean = false

    var markerPosition: Int = 0

    var hasCareCredit: Boolean = false

    var insuranceOrganicAppOptOut: Boolean = false

    var hideInsurancePriceEstimate: Boolean = false

    var foodOrganicAppOptOut: Boolean = false

    /**
     * Being lateinit, reading placeGUID before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var placeGUID: String

    var hasValidLoyaltyProgram: Boolean = false

    var errors: Error? = null

    var image: ImageLinks? = null

    var framework: Framework? = null

    var placeAdditionalData: PlaceAdditionalData? = null

    @SerializedName("placeCTAPreferences")
    var placeCTAPreferences: List<PlaceCTAPreferenceApiModel>? = null

    /**
     * Like placeGUID, reading providerServices before it is assigned throws.
     */
    lateinit var providerServices: List<ProviderService>

    /**
     * Gson fills this list from the JSON key "dayOfYearHours", not from the property name.
     */
    @SerializedName("dayOfYearHours")
    lateinit var placeSpecialHours: ArrayList<PlaceSpecialHours>


    // Applies the "HHmm" time in openOrClose to the day of the given date (today if null)
    fun timeForDate(date: Date?, openOrClose: String?): Date? {
        // A null or empty string returns null before any parsing is tried.
        if (TextUtils.isEmpty(openOrClose)) {
            return null
        }

        try {
            val openFormat = SimpleDateFormat("HHmm", Locale.US)
            // The parse uses the default zone so that the hour and minute Calendar reads back
            // match the string. For example, "0930" gives 9 and 30.
            openFormat.timeZone = TimeZone.getDefault()

            val openDate = if (openOrClose != null) openFormat.parse(openOrClose) else null

            val openCalendar = Calendar.getInstance()

            // When openDate is null, openCalendar keeps the current time, so its hour and minute
            // would be used instead.
            if (openDate != null) {
                openCalendar.time = openDate
            }

            val selectedDateCalendar = Calendar.getInstance()
            if (date != null) {
                selectedDateCalendar.time = date
            }

            // Only the hour, minute and second are replaced; the day and the milliseconds come
            // from date. For example, a date at 14:05:12.345 with "0930" becomes the same day at
            // 09:30:00.345.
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
        // The weekday comes from the device's default time zone, so "today" is the device's day,
        // not the place's.
        val calendar = Calendar.getInstance()
        val dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)

        val openFormat = SimpleDateFormat("HHmm", Locale.US)
        // The parse and the later format both use UTC, so no offset shifts the clock value. For
        // example, "1730" becomes "5:30 PM".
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

        // A missing open or close time returns null, which callers can tell apart from "" for an
        // unparseable time.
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

        // applyPattern changes only the pattern. The UTC zone set earlier still applies to the
        // format calls below.
        openFormat.applyPattern("h:mm a")

        if (openDate == null || closeDate == null) {
            return ""
        }

        val openString = openFormat.format(openDate)
        val closeString = openFormat.format(closeDate)


        // "0000" to "2359" formats as "12:00 AM" and "11:59 PM" and is shown as "24 Hours". Any
        // other pair, such as "0900" and "1730", gives "9:00 AM - 5:30 PM".
        return if (openString == "12:00 AM" && closeString == "11:59 PM") {
            "24 Hours"
        } else {
            "$openString - $closeString"
        }
    }



}
