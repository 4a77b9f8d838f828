/*
 * Models a place with its address, flags and per-weekday regular, appointment and lunch time
 * strings, and answers questions about those hours. Each weekday selector reads
 * Calendar.DAY_OF_WEEK (1 is Sunday, 7 is Saturday) and picks that day's strings. It then passes
 * them either to isDateCurrentlyOpen for an open state or to timeForDate for an opening Date.
 * Appointment lookups use a day's appointment string when it is non-empty and the regular string
 * otherwise. The open-state methods work out the weekday in the zone that
 * TimestampFormatter.getTimeZone returns for utcOffset and state, while the opening-time methods
 * use the device default zone. Three opt-out getters copy true flags from placeAdditionalData into
 * this object's own fields as they are read.
 */
package com.galmezo.petpartner.data.models.db.place

import android.os.Parcelable
import android.text.TextUtils
import com.galmezo.petpartner.data.models.db.PrinoTecModel
import com.galmezo.petpartner.utils.TimestampFormatter
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import java.util.Calendar
import java.util.Date

open class Place : PrinoTecModel(), Parcelable {

    /**
     * Result type of the open-state checks; fromKey maps an integer key to an entry by its
     * declaration position.
     */
    enum class PlaceOpenState {
        Unknown,
        Open,
        Closed;

        companion object {
            /**
             * Key 0 gives Unknown, 1 gives Open and 2 gives Closed; a key of 3 or more gives null
             * instead of an entry.
             */
            fun fromKey(accessLevel: Int): PlaceOpenState? {

                return if (accessLevel >= valuesList.size) {
                    null
                } else {
                    valuesList[accessLevel]
                }
            }

            /**
             * Entries in declaration order, so an entry's index equals its key for fromKey;
             * reordering the entries would change what every stored key means.
             */
            val valuesList = PlaceOpenState.entries.toTypedArray()
        }
    }

    var address1: String? = null
    var city: String? = null
    var state: String? = null
    var zipCode: String? = null
    var country: String? = null
    var createDateTime: Date? = null
    var isClaimed: Boolean = false
    var isUserCreated: Boolean = false
    var isVerified: Boolean = false
    var emailAddress: String? = null
    var appointmentTypesAvailable: String? = null
    var isCustomerDefinedTimes: Boolean = false
    var appointmentSchedulingInterval: Int = 0
    var allowsDayOfAppointments: Boolean = false
    var earliestAppointmentInDays: Int = 0
    /**
     * Passed with state to TimestampFormatter.getTimeZone to get the zone in which
     * isPlaceOpenOnDate and isPlaceOpenOnDateWithApptHours decide the weekday; the opening-time
     * methods do not read it.
     */
    var utcOffset: Int = 0
    /**
     * Regular hours per weekday; a day counts toward hasValidHoursInfo only when both its open and
     * its close string are non-empty.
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
     * Appointment hours per weekday; when these are looked up, each open or close string that is
     * null or empty is replaced by the same day's regular string, with open and close decided
     * independently.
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
     * Lunch window per weekday; hasValidLunchHoursInfo needs at least one day with both start and
     * end set, and openingTimeOnDateWithLunchHours reads only the start strings.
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
    var customApptRequestURL: String? = null
    var deletedFromUserPlaces: Boolean = false
    var isNotaPlace: Boolean = false
    var hasCareCredit: Boolean = false
    /**
     * These three flags are read through isInsuranceOrganicAppOptOut, isHideInsurancePriceEstimate
     * and isFoodOrganicAppOptOut, which may set them to true from placeAdditionalData.
     */
    var insuranceOrganicAppOptOut: Boolean = false
    var hideInsurancePriceEstimate: Boolean = false
    var foodOrganicAppOptOut: Boolean = false
    var placeAdditionalData: PlaceAdditionalData? = null
    /**
     * Scanned by hasVetstoriaEnabledServices; with the empty default that check returns false.
     */
    var providerServices: List<ProviderService> = emptyList()


    /**
     * Both the stored flag and PrinoTecActivity.currentBuildVersion() must be true.
     */
    fun hasCareCreditEnabled(): Boolean {
        return this.hasCareCredit && PrinoTecActivity.currentBuildVersion()
    }


    /**
     * True as soon as any one weekday has both an open and a close string that are non-null and
     * non-empty, since TextUtils.isEmpty treats null and "" alike. For example, Monday with an
     * open time but a null close time adds nothing, yet Tuesday with both set makes the whole
     * result true even if every other day is blank.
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
     * Applies the rule of hasValidHoursInfo to the lunch start and end pairs; the result gates
     * openingTimeOnDateWithLunchHours.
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
     * Returns true on the first service whose own flag is set, or else on the first of its
     * metadata entries with the flag set. A service with null metadata is skipped once its own
     * flag has been checked, and an empty service list yields false.
     */
    fun hasVetstoriaEnabledServices(): Boolean {
        val providerServices = this.providerServices
        for (providerService in providerServices) {
            if (providerService.isVetstoriaEnabled) {
                return true
            }
            val providerServiceMetadataList = providerService.providerServiceMetadata ?: continue
            for (metadata in providerServiceMetadataList) {
                if (metadata.isVetstoriaEnabledService) {
                    return true
                }
            }
        }
        return false
    }


    /**
     * A null calendar and a null opening time both yield false. The opening time comes from the
     * appointment-aware lookup for the same instant, and Date.after is strict, so a time exactly
     * equal to opening returns false.
     */
    fun isAfterOpeningTime(dateTime: Calendar?): Boolean {
        if (dateTime == null) {
            return false
        }
        val openingTime = openingTimeOnDateWithApptHours(dateTime.time) ?: return false
        return dateTime.time.after(openingTime)
    }


    /**
     * Returns this field ORed with the flag in placeAdditionalData. A true value there is written
     * into this field, so the field stays true even if placeAdditionalData is later replaced or
     * cleared. A false value there never clears the field.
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
     * Same one-way merge as isFoodOrganicAppOptOut, applied to the hide-insurance-estimate flag.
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
     * Same one-way merge as isFoodOrganicAppOptOut, applied to the insurance opt-out flag.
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
     * Evaluates the current moment, using appointment hours with the fallback to regular hours.
     */
    fun isPlaceOpenForAppts(): PlaceOpenState {
        return isPlaceOpenOnDateWithApptHours(Date())
    }


    fun isPlaceOpenOnDate(date: Date): PlaceOpenState {
        var sundayOpenTime: String?
        var sundayCloseTime: String?

        val calendar = Calendar.getInstance(
            TimestampFormatter.getTimeZone(
                utcOffset, state ?: ""
            )
        )
        // The weekday is taken in the place's zone, not the device zone, so a date near midnight
        // can fall on a different day than the device shows; a null state is passed as an empty
        // string.
        calendar.time = date

        // The locals sundayOpenTime and sundayCloseTime receive the regular open and close strings
        // of whichever weekday the date falls on. DAY_OF_WEEK returns only 1 to 7 from a standard
        // Calendar, so the Unknown branch is not reached by one.
        when (calendar.get(Calendar.DAY_OF_WEEK)) {
            1 -> {
                sundayOpenTime = this.sundayOpenTime
                sundayCloseTime = this.sundayCloseTime
            }

            2 -> {
                sundayOpenTime = this.mondayOpenTime
                sundayCloseTime = this.mondayCloseTime
            }

            3 -> {
                sundayOpenTime = this.tuesdayOpenTime
                sundayCloseTime = this.tuesdayCloseTime
            }

            4 -> {
                sundayOpenTime = this.wednesdayOpenTime
                sundayCloseTime = this.wednesdayCloseTime
            }

            5 -> {
                sundayOpenTime = this.thursdayOpenTime
                sundayCloseTime = this.thursdayCloseTime
            }

            6 -> {
                sundayOpenTime = this.fridayOpenTime
                sundayCloseTime = this.fridayCloseTime
            }

            7 -> {
                sundayOpenTime = this.saturdayOpenTime
                sundayCloseTime = this.saturdayCloseTime
            }

            else -> return PlaceOpenState.Unknown
        }
        // The chosen strings go to isDateCurrentlyOpen together with the original date, and that
        // call produces the returned state.
        return isDateCurrentlyOpen(date, sundayOpenTime, sundayCloseTime)
    }


    // Appointment hours fall back to the regular hours of the day when unset
    fun isPlaceOpenOnDateWithApptHours(date: Date): PlaceOpenState {
        // Selects the day in the place's zone, as isPlaceOpenOnDate does, but each day's
        // appointment string wins when it is non-empty. Sunday goes through the outer else branch.
        // The other days go through the inner when, which builds a second calendar for the same
        // date and zone.
        var sundayOpenTime: String?
        var sundayCloseTime: String?
        if (Calendar.getInstance(
                TimestampFormatter.getTimeZone(
                    utcOffset, state ?: ""
                )
            )
                .apply {
                    this.time = date
                }.get(Calendar.DAY_OF_WEEK) != 1
        ) {
            when (Calendar.getInstance(
                TimestampFormatter.getTimeZone(
                    utcOffset, state ?: ""
                )
            )
                .apply { this.time = date }.get(
                    Calendar.DAY_OF_WEEK
                )) {
                // Example: mondayApptOpenTime "0900", an empty mondayApptCloseTime and a
                // mondayCloseTime of "1700" give the pair "0900" and "1700". A regular value that
                // is also missing is passed on as it is.
                2 -> {
                    val open = this.mondayApptOpenTime
                    val close = this.mondayApptCloseTime
                    if (open == null || open.length == 0) {
                        sundayOpenTime = this.mondayOpenTime
                    } else {
                        sundayOpenTime = this.mondayApptOpenTime
                    }
                    sundayCloseTime = if (close == null || close.length == 0) {
                        this.mondayCloseTime
                    } else {
                        this.mondayApptCloseTime
                    }
                }

                3 -> {
                    val open = this.tuesdayApptOpenTime
                    val close = this.tuesdayApptCloseTime
                    if (open == null || open.length == 0) {
                        sundayOpenTime = this.tuesdayOpenTime
                    } else {
                        sundayOpenTime = this.tuesdayApptOpenTime
                    }
                    sundayCloseTime = if (close == null || close.length == 0) {
                        this.tuesdayCloseTime
                    } else {
                        this.tuesdayApptCloseTime
                    }
                }

                4 -> {
                    val open = this.wednesdayApptOpenTime
                    val close = this.wednesdayApptCloseTime
                    if (open == null || open.length == 0) {
                        sundayOpenTime = this.wednesdayOpenTime
                    } else {
                        sundayOpenTime = this.wednesdayApptOpenTime
                    }
                    sundayCloseTime = if (close == null || close.length == 0) {
                        this.wednesdayCloseTime
                    } else {
                        this.wednesdayApptCloseTime
                    }
                }

                5 -> {
                    val open = this.thursdayApptOpenTime
                    val close = this.thursdayApptCloseTime
                    if (open == null || open.length == 0) {
                        sundayOpenTime = this.thursdayOpenTime
                    } else {
                        sundayOpenTime = this.thursdayApptOpenTime
                    }
                    sundayCloseTime = if (close == null || close.length == 0) {
                        this.thursdayCloseTime
                    } else {
                        this.thursdayApptCloseTime
                    }
                }

                6 -> {
                    val open = this.fridayApptOpenTime
                    val close = this.fridayApptCloseTime
                    if (open == null || open.length == 0) {
                        sundayOpenTime = this.fridayOpenTime
                    } else {
                        sundayOpenTime = this.fridayApptOpenTime
                    }
                    sundayCloseTime = if (close == null || close.length == 0) {
                        this.fridayCloseTime
                    } else {
                        this.fridayApptCloseTime
                    }
                }

                7 -> {
                    val open = this.saturdayApptOpenTime
                    val close = this.saturdayApptCloseTime
                    if (open == null || open.length == 0) {
                        sundayOpenTime = this.saturdayOpenTime
                    } else {
                        sundayOpenTime = this.saturdayApptOpenTime
                    }
                    sundayCloseTime = if (close == null || close.length == 0) {
                        this.saturdayCloseTime
                    } else {
                        this.saturdayApptCloseTime
                    }
                }

                else -> return PlaceOpenState.Unknown
            }
        } else {
            // Sunday's appointment strings, each falling back on its own to the matching regular
            // Sunday string.
            val open = this.sundayApptOpenTime
            val close = this.sundayApptCloseTime
            if (open == null || open.length == 0) {
                sundayOpenTime = this.sundayOpenTime
            } else {
                sundayOpenTime = this.sundayApptOpenTime
            }
            sundayCloseTime = if (close == null || close.length == 0) {
                this.sundayCloseTime
            } else {
                this.sundayApptCloseTime
            }
        }
        // The merged pair goes to isDateCurrentlyOpen; when both the appointment and the regular
        // string are blank, a null or empty value reaches it.
        return isDateCurrentlyOpen(date, sundayOpenTime, sundayCloseTime)
    }


    /**
     * Returns null for a null date. The weekday comes from a calendar in the device default zone
     * (field 7 is Calendar.DAY_OF_WEEK), not from the place's zone.
     */
    fun openingTimeOnDate(date: Date?): Date? {
        if (date == null) {
            return null
        }
        val calendar = Calendar.getInstance()
        calendar.time = date
        val i = calendar.get(7)
        // Once any day has complete hours, the selected day's open string is passed even when that
        // day itself is blank. So the "0700" default applies only when no day at all has both open
        // and close set.
        if (hasValidHoursInfo()) {
            when (i) {
                1 -> return timeForDate(
                    date!!,
                    sundayOpenTime
                )

                2 -> return timeForDate(
                    date!!,
                    mondayOpenTime
                )

                3 -> return timeForDate(
                    date!!,
                    tuesdayOpenTime
                )

                4 -> return timeForDate(
                    date!!,
                    wednesdayOpenTime
                )

                5 -> return timeForDate(
                    date!!,
                    thursdayOpenTime
                )

                6 -> return timeForDate(
                    date!!,
                    fridayOpenTime
                )

                7 -> return timeForDate(
                    date!!,
                    saturdayOpenTime
                )
            }
        }
        // Without hours info, 07:00 is used as the opening time
        return timeForDate(date!!, "0700")
    }


    /**
     * Works like openingTimeOnDate, but each day prefers a non-empty appointment open string over
     * the regular one; appointment close strings are never read here.
     */
    fun openingTimeOnDateWithApptHours(date: Date?): Date? {
        if (date == null) {
            return null
        }
        val calendar = Calendar.getInstance()
        calendar.time = date
        val i = calendar.get(7)
        // The gate checks only the regular hours. If every regular pair is incomplete, "0700" is
        // used even when, for example, mondayApptOpenTime is set.
        if (hasValidHoursInfo()) {
            var open: String?
            when (i) {
                1 -> {
                    open = sundayApptOpenTime
                    return timeForDate(
                        date!!,
                        if (open == null || open.length == 0) sundayOpenTime else sundayApptOpenTime
                    )
                }

                2 -> {
                    open = mondayApptOpenTime
                    return timeForDate(
                        date!!,
                        if (open == null || open.length == 0) mondayOpenTime else mondayApptOpenTime
                    )
                }

                3 -> {
                    open = tuesdayApptOpenTime
                    return timeForDate(
                        date!!,
                        if (open == null || open.length == 0) tuesdayOpenTime else tuesdayApptOpenTime
                    )
                }

                4 -> {
                    open = wednesdayApptOpenTime
                    return timeForDate(
                        date!!,
                        if (open == null || open.length == 0) wednesdayOpenTime else wednesdayApptOpenTime
                    )
                }

                5 -> {
                    open = thursdayApptOpenTime
                    return timeForDate(
                        date!!,
                        if (open == null || open.length == 0) thursdayOpenTime else thursdayApptOpenTime
                    )
                }

                6 -> {
                    open = fridayApptOpenTime
                    return timeForDate(
                        date!!,
                        if (open == null || open.length == 0) fridayOpenTime else fridayApptOpenTime
                    )
                }

                7 -> {
                    open = saturdayApptOpenTime
                    return timeForDate(
                        date!!,
                        if (open == null || open.length == 0) saturdayOpenTime else saturdayApptOpenTime
                    )
                }
            }
        }
        // Reached when no regular day has both open and close set; a day value outside 1 to 7
        // would also end here.
        return timeForDate(date!!, "0700")
    }


    /**
     * Returns the lunch start for the date's weekday, read in the device default zone, and returns
     * null for a null date. A blank start for the chosen day is turned into null before
     * timeForDate is called.
     */
    fun openingTimeOnDateWithLunchHours(date: Date?): Date? {
        if (date == null) {
            return null
        }
        val calendar = Calendar.getInstance()
        calendar.time = date
        val i = calendar.get(7)
        if (hasValidLunchHoursInfo()) {
            // The local open holds the day's start string only for the emptiness test; lunch end
            // strings are never passed on.
            var open: String?
            when (i) {
                1 -> {
                    open = this.sundayLunchStartTime
                    return timeForDate(
                        date,
                        if (open == null || open.length == 0) null else this.sundayLunchStartTime
                    )
                }

                2 -> {
                    open = this.mondayLunchStartTime
                    return timeForDate(
                        date,
                        if (open == null || open.length == 0) null else this.mondayLunchStartTime
                    )
                }

                3 -> {
                    open = this.tuesdayLunchStartTime
                    return timeForDate(
                        date,
                        if (open == null || open.length == 0) null else this.tuesdayLunchStartTime
                    )
                }

                4 -> {
                    open = this.wednesdayLunchStartTime
                    return timeForDate(
                        date,
                        if (open == null || open.length == 0) null else this.wednesdayLunchStartTime
                    )
                }

                5 -> {
                    open = this.thursdayLunchStartTime
                    return timeForDate(
                        date,
                        if (open == null || open.length == 0) null else this.thursdayLunchStartTime
                    )
                }

                6 -> {
                    open = this.fridayLunchStartTime
                    return timeForDate(
                        date,
                        if (open == null || open.length == 0) null else this.fridayLunchStartTime
                    )
                }

                7 -> {
                    open = this.saturdayLunchStartTime
                    return timeForDate(
                        date,
                        if (open == null || open.length == 0) null else this.saturdayLunchStartTime
                    )
                }
            }
        }
        // Reached when no day has both a lunch start and a lunch end. Unlike the other
        // opening-time methods, this fallback passes an empty string rather than a fixed time.
        return timeForDate(date, "")
    }

}
