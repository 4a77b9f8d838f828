/*
 * Provides date arithmetic, calendar-day comparisons, age and time-zone helpers in the DateHelper
 * companion, while formatTimestamp on an instance turns an epoch time into a relative label. The
 * label strings sit in companion lateinit fields that only getTimestampFormatter fills, on its
 * first call. That call must therefore come before formatTimestamp, or reading a label throws
 * UninitializedPropertyAccessException. formatTimestamp relies on the companion's isToday and
 * isYesterday and on weekday names read once from the default locale. Most helpers build Calendar
 * objects in the device's default time zone, so day boundaries follow that zone; parseTime instead
 * takes an explicit zone.
 */
package com.galmezo.petpartner.utils

import android.content.Context
import android.text.format.DateUtils
import com.galmezo.petpartner.R
import java.text.DateFormatSymbols
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

class TimestampFormatter : DateUtils() {
    companion object DateHelper {
        /**
         * Shared instance returned by getTimestampFormatter; it stays null until the first call,
         * and every later call returns the same object.
         */
        private var instance: TimestampFormatter? = null
        /**
         * Format strings from resources. The count variants receive a Long through String.format
         * in formatTimestamp, and the others are returned as they are.
         */
        private lateinit var timestampLabelYesterday: String
        private lateinit var timestampLabelToday: String
        private lateinit var timestampLabelJustNow: String
        private lateinit var timestampLabelMinutesAgo: String
        private lateinit var timestampLabelHoursAgo: String
        private lateinit var timestampLabelHourAgo: String
        private lateinit var timestampLabelDaysAgo: String
        private lateinit var timestampLabelLongAgo: String
        /**
         * Indexed by Calendar.DAY_OF_WEEK, which runs 1 to 7; slot 0 of DateFormatSymbols.weekdays
         * is empty and never read here.
         */
        private var weekdayNames = DateFormatSymbols().weekdays

        /**
         * A null date leaves the calendar at the current moment, so yearsBetween measures up to
         * now when its end date is missing.
         */
        private fun toCalendar(date: Date?): Calendar {
            val c: Calendar = Calendar.getInstance(Locale.US)
            date?.apply {
                c.time = this
            }
            return c
        }

        /**
         * Counts month boundaries as 12 times year plus zero-based month, ignoring days. November
         * (10) to the following February (1) gives (12*(y+1)+1) - (12*y+10) = 3. The absolute
         * value makes the order of the arguments irrelevant. Null input returns -1, which
         * formatAge turns into a dash.
         */
        private fun monthsBetween(start: Date?, end: Date?): Int {
            if (start == null || end == null) {
                return -1
            }

            val jCalendar = Calendar.getInstance()
            jCalendar.time = start

            val numMonthsFromYears1 = 12 * jCalendar.get(Calendar.YEAR) + jCalendar.get(Calendar.MONTH)

            jCalendar.time = end
            val numMonthsFromYears2 = 12 * jCalendar.get(Calendar.YEAR) + jCalendar.get(Calendar.MONTH)

            return Math.abs(numMonthsFromYears2 - numMonthsFromYears1)
        }

        /**
         * Subtracts calendar years, then takes one off if the end's month and day come before the
         * start's. Start 5/10 and end 5/9 three years later give 3 - 1 = 2. Null dates count as
         * now through toCalendar.
         */
        private fun yearsBetween(date1: Date?, date2: Date?): Int {
            val c1 = toCalendar(date1)
            val c2 = toCalendar(date2)

            var age = c2.get(Calendar.YEAR) - c1.get(Calendar.YEAR)

            if (c1.get(Calendar.MONTH) > c2.get(Calendar.MONTH) ||
                (c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH) && c1.get(Calendar.DAY_OF_MONTH) > c2.get(Calendar.DAY_OF_MONTH))
            ) {
                age--
            }
            return age
        }

        /**
         * Whole days, truncated toward zero by TimeUnit.convert, so 47 hours give 1. Null input
         * returns 0.
         */
        private fun daysBetweenDates(start: Date?, end: Date?): Long {
            if (start == null || end == null) {
                return 0
            }

            val diff = end.time - start.time
            return TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS)
        }

        /**
         * Maps a UTC offset in minutes to a zone id. The region only changes the result for -420
         * and -360. Any offset not listed yields null, which getTimeZone replaces with the default
         * zone.
         */
        private fun getTimeZoneId(timeOffset: Int, region: String?): String? {
            return when (timeOffset) {
                -600 -> {
                    // GMT−10:00 "Pacific/Honolulu" (GMT-10: Hawaii-Aleutian Time)
                    "Pacific/Honolulu"
                }
                -540 -> {
                    // GMT−09:00 "America/Anchorage" (GMT-9: Alaska Time)
                    "America/Anchorage"
                }
                -480 -> {
                    // GMT−08:00 "America/Los_Angeles" (GMT-8: Pacific Time)
                    "America/Los_Angeles"
                }
                -420 -> {
                    // GMT−07:00 "America/Denver" (GMT-7: Mountain Time) can be "America/Phoenix"
                    if (region == "AZ") "America/Phoenix" else "America/Denver"
                }
                -360 -> {
                    // GMT−06:00 "America/Chicago" (GMT-6: Central Time) can be "America/Regina"
                    if (region == "SK") "America/Regina" else "America/Chicago"
                }
                -300 -> {
                    // GMT−05:00 "America/New_York" (GMT-5: Eastern Time)
                    "America/New_York"
                }
                -240 -> {
                    // GMT−04:00 "Atlantic/Bermuda" (GMT-4: Atlantic Time)
                    "Atlantic/Bermuda"
                }
                -210 -> {
                    // GMT−03:30 "America/St_Johns" (Newfoundland Time)
                    "America/St_Johns"
                }
                else -> {
                    null
                }
            }
        }

        /**
         * Compares calendar days only, ignoring time of day: era decides first, then year, then
         * day of year. A later hour on the same day is therefore not after.
         */
        private fun isAfterDay(cal1: Calendar?, cal2: Calendar?): Boolean {
            if (cal1 == null || cal2 == null) {
                throw IllegalArgumentException("The dates must not be null")
            }

            if (cal1.get(Calendar.ERA) < cal2.get(Calendar.ERA)) {
                return false
            }

            if (cal1.get(Calendar.ERA) > cal2.get(Calendar.ERA)) {
                return true
            }

            if (cal1.get(Calendar.YEAR) < cal2.get(Calendar.YEAR)) {
                return false
            }

            if (cal1.get(Calendar.YEAR) > cal2.get(Calendar.YEAR)) {
                return true
            }

            return cal1.get(Calendar.DAY_OF_YEAR) > cal2.get(Calendar.DAY_OF_YEAR)
        }

        /**
         * Compares era, year and day of year, each read in its calendar's own time zone; null
         * calendars throw instead of returning false.
         */
        private fun isSameDay(cal1: Calendar?, cal2: Calendar?): Boolean {
            if (cal1 == null || cal2 == null) {
                throw IllegalArgumentException("The dates must not be null")
            }
            return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) &&
                cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR))
        }

        /**
         * True only for days strictly after today and no later than today plus daysAhead. With
         * daysAhead 3, tomorrow through the third day ahead pass, while today and the fourth day
         * ahead fail.
         */
        fun isWithinDays(date: Calendar?, daysAhead: Int): Boolean {
            if (date == null) {
                throw IllegalArgumentException("The date must not be null")
            }
            val now = Calendar.getInstance()
            val futureDate = Calendar.getInstance()
            futureDate.add(Calendar.DAY_OF_YEAR, daysAhead)
            return isAfterDay(date, now) && !isAfterDay(date, futureDate)
        }

        /**
         * Wraps the Date in a default-zone calendar and applies isWithinDays; a null date throws
         * IllegalArgumentException.
         */
        fun isDateWithinDays(now: Date?, daysAhead: Int): Boolean {
            if (now == null) {
                throw IllegalArgumentException("The date must not be null")
            }
            val c: Calendar = Calendar.getInstance()
            c.time = now
            return isWithinDays(c, daysAhead)
        }

        /**
         * Reads the current year and day of year first, then reuses the same calendar for the
         * timestamp, so one instance covers both sides of the comparison.
         */
        fun isToday(timestamp: Long): Boolean {
            val today = Calendar.getInstance()
            val thisYear = today[Calendar.YEAR]
            val thisDay = today[Calendar.DAY_OF_YEAR]

            today.timeInMillis = timestamp

            return thisYear == today[Calendar.YEAR] &&
                thisDay == today[Calendar.DAY_OF_YEAR]
        }

        /**
         * The add on DATE rolls over month and year boundaries, so on the first day of a year,
         * yesterday is the last day of the previous year.
         */
        fun isYesterday(timestamp: Long): Boolean {
            val todaysTimestamp = Calendar.getInstance()
            todaysTimestamp.timeInMillis = timestamp

            val yesterday = Calendar.getInstance()
            yesterday.add(Calendar.DATE, -1)
            return yesterday[Calendar.YEAR] == todaysTimestamp[Calendar.YEAR] &&
                yesterday[Calendar.DAY_OF_YEAR] == todaysTimestamp[Calendar.DAY_OF_YEAR]
        }

        /**
         * A null date counts from now. The add rolls into later months, so adding 3 days to the
         * 30th of a 31-day month lands on the 2nd.
         */
        fun addDays(date: Date?, days: Int): Date {
            val calendar = Calendar.getInstance()
            date?.apply {
                calendar.time = date
            }
            calendar.add(Calendar.DAY_OF_MONTH, days)
            return calendar.time
        }

        /**
         * A null date counts from now; adding 30 hours crosses into the next calendar day at the
         * same clock time plus six hours.
         */
        fun addHours(date: Date?, hours: Int): Date {
            val calendar = Calendar.getInstance()
            date?.apply {
                calendar.time = date
            }
            calendar.add(Calendar.HOUR_OF_DAY, hours)
            return calendar.time
        }

        /**
         * Unlike addDays, addHours and addYears, a null date returns null instead of counting from
         * now.
         */
        fun addMinutes(date: Date?, minutes: Int): Date? {
            if (date == null) {
                return null
            }
            val calendar = Calendar.getInstance()
            calendar.time = date
            calendar.add(Calendar.MINUTE, minutes)
            return calendar.time
        }

        /**
         * A null date counts from now. Calendar.add clamps the day, so adding 1 year to February
         * 29 gives February 28.
         */
        fun addYears(date: Date?, years: Int): Date {
            val calendar = Calendar.getInstance()
            date?.apply {
                calendar.time = date
            }
            calendar.add(Calendar.YEAR, years)
            return calendar.time
        }

        /**
         * Reads the first four characters as HHMM, so "0930" sets 09:30:00.000 on the given date,
         * or on today, in timeZone. Non-digits throw NumberFormatException, and fewer than four
         * characters throw StringIndexOutOfBoundsException.
         */
        fun parseTime(time: String, timeZone: TimeZone, date: Date?): Date {
            val c: Calendar = Calendar.getInstance(timeZone)
            date?.apply {
                c.time = date
            }

            // Assumes HHMM format
            val hour = time.substring(0, 2).toInt()
            val minute = time.substring(2, 4).toInt()
            c[Calendar.HOUR_OF_DAY] = hour
            c[Calendar.MINUTE] = minute
            c[Calendar.SECOND] = 0
            c[Calendar.MILLISECOND] = 0
            return c.time
        }

        /**
         * Whole days divided by 365 with integer division, so 729 days give 1 and 730 give 2, and
         * leap days are not counted separately. Null input returns -1.
         */
        fun ageInYears(start: Date?, end: Date?): Long {
            if (start == null || end == null) {
                return -1
            }

            val diff = end.time - start.time
            val daysBetween = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS)
            return daysBetween / 365
        }

        /**
         * Tries units from largest to smallest and returns the first nonzero one. For example,
         * years 0 and months 0 reach the day count, and 0 days reads "Newborn". A null birthDate
         * returns a dash, and a null today means now throughout.
         */
        fun formatAge(birthDate: Date?, today: Date?): String {
            if (birthDate == null) return "—"

            val years = yearsBetween(birthDate, today)
            if (years > 1) return "$years years old"
            if (years == 1) return "1 year old"

            val months = monthsBetween(birthDate, today ?: Date())
            // years is 0 on this path or negative, for a birthDate after today; a negative value
            // returns the dash rather than falling through to months or days.
            if (years > -1) {
                if (months <= -1) return "—"
                if (months > 1) return "$months months old"
                if (months == 1) return "$months month old"
            } else { // error
                return "—"
            }
            // Reached only when years is 0 and months is 0, meaning the same calendar month.
            val days = daysBetweenDates(birthDate, today ?: Date())
            if (days == 0L) return "Newborn"
            if (days == 1L) return "$days day old"
            return "$days days old"
        }

        fun truncateSeconds(date: Date): Date {
            val calendar: Calendar = Calendar.getInstance()
            calendar.time = date
            calendar[Calendar.SECOND] = 0
            calendar[Calendar.MILLISECOND] = 0
            return calendar.time
        }

        /**
         * Moves the date to midnight in the default zone while keeping the day; null returns null.
         */
        fun truncateToDay(date: Date?): Date? {
            if (date == null) {
                return null
            }
            val calendar = Calendar.getInstance()
            calendar.time = date
            calendar[Calendar.HOUR_OF_DAY] = 0
            calendar[Calendar.MINUTE] = 0
            calendar[Calendar.SECOND] = 0
            calendar[Calendar.MILLISECOND] = 0
            return calendar.time
        }

        /**
         * Same truncating day count as daysBetweenDates, but missing input returns -1 instead of
         * 0.
         */
        fun daysBetween(start: Date?, end: Date?): Long {
            if (start == null || end == null) {
                return -1
            }

            val diff = end.time - start.time
            return TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS)
        }

        /**
         * Whole minutes, truncated toward zero, so 119 seconds give 1. Null input returns 0, the
         * same value as for two equal dates.
         */
        fun minutesBetween(start: Date?, end: Date?): Long {
            if (start == null || end == null) {
                return 0
            }

            val diff = end.time - start.time
            return TimeUnit.MINUTES.convert(diff, TimeUnit.MILLISECONDS)
        }

        /**
         * Lazily creates the shared instance and loads the labels from this context's resources.
         * Later calls return early, so a different context or locale passed afterwards does not
         * reload the labels.
         */
        fun getTimestampFormatter(context: Context): TimestampFormatter? {
            instance?.apply {
                return instance
            }
            instance = TimestampFormatter()
            timestampLabelYesterday = context.resources.getString(R.string.timestamp_yesterday)
            timestampLabelToday = context.resources.getString(R.string.timestamp_today)
            timestampLabelJustNow = context.resources.getString(R.string.timestamp_just_now)
            timestampLabelMinutesAgo = context.resources.getString(R.string.timestamp_minutes_ago)
            timestampLabelHoursAgo = context.resources.getString(R.string.timestamp_hours_ago)
            timestampLabelHourAgo = context.resources.getString(R.string.timestamp_hour_ago)
            timestampLabelDaysAgo = context.resources.getString(R.string.timestamp_days_ago)
            timestampLabelLongAgo = context.resources.getString(R.string.timestamp_long_ago)
            return instance
        }

        /**
         * Resolves the id from getTimeZoneId and falls back to the device default zone for
         * unmapped offsets.
         */
        fun getTimeZone(timeOffset: Int, state: String): TimeZone {
            var tz = getTimeZoneId(timeOffset, state)
            if (tz == null || tz.isEmpty()) {
                return TimeZone.getDefault()
            }
            return TimeZone.getTimeZone(tz)
        }

        /**
         * A null region returns an empty string. Otherwise the name is wrapped in parentheses, so
         * -300 gives "(Eastern Time)", and "AZ" at -420 gives "(US Mountain Time)".
         */
        fun getTimeZoneLabel(timeOffset: Int, region: String?): String {
            if (region == null) {
                return ""
            }
            var tz = when (timeOffset) {
                -600 -> {
                    // GMT−10:00 "Pacific/Honolulu" (GMT-10: Hawaii-Aleutian Time)
                    "Hawaiian Time"
                }
                -540 -> {
                    // GMT−09:00 "America/Anchorage" (GMT-9: Alaska Time)
                    "Alaskan Time"
                }
                -480 -> {
                    // GMT−08:00 "America/Los_Angeles" (GMT-8: Pacific Time)
                    "Pacific Time"
                }
                -420 -> {
                    // GMT−07:00 "America/Denver" (GMT-7: Mountain Time) can be "America/Phoenix"
                    if (region == "AZ") "US Mountain Time" else "Mountain Time"
                }
                -360 -> {
                    // GMT−06:00 "America/Chicago" (GMT-6: Central Time) can be "America/Regina"
                    if (region == "SK") "Canada Central Time" else "Central Time"
                }
                -300 -> {
                    // GMT−05:00 "America/New_York" (GMT-5: Eastern Time)
                    "Eastern Time"
                }
                -240 -> {
                    // GMT−04:00 "Atlantic/Bermuda" (GMT-4: Atlantic Time)
                    "Atlantic Time"
                }
                -210 -> {
                    // GMT−03:30 "America/St_Johns" (Newfoundland Time)
                    "Newfoundland Time"
                }
                else -> {
                    ""
                }
            }
            return String.format("(%s)", tz)
        }

        /**
         * Mirror of isAfterDay: era, then year, then day of year decide, so two times on the same
         * day are not before each other.
         */
        fun isBeforeDay(cal1: Calendar?, cal2: Calendar?): Boolean {
            if (cal1 == null || cal2 == null) {
                throw IllegalArgumentException("The dates must not be null")
            }

            if (cal1.get(Calendar.ERA) < cal2.get(Calendar.ERA)) {
                return true
            }

            if (cal1.get(Calendar.ERA) > cal2.get(Calendar.ERA)) {
                return false
            }

            if (cal1.get(Calendar.YEAR) < cal2.get(Calendar.YEAR)) {
                return true
            }

            if (cal1.get(Calendar.YEAR) > cal2.get(Calendar.YEAR)) {
                return false
            }

            return cal1.get(Calendar.DAY_OF_YEAR) < cal2.get(Calendar.DAY_OF_YEAR)
        }

        /**
         * Builds default-zone calendars for both dates and compares their days with isBeforeDay; a
         * null date throws IllegalArgumentException.
         */
        fun isBeforeDate(date1: Date?, date2: Date?): Boolean {
            if (date1 == null || date2 == null) {
                throw IllegalArgumentException("The dates must not be null")
            }
            val c1 = Calendar.getInstance()
            c1.time = date1
            val c2 = Calendar.getInstance()
            c2.time = date2
            return isBeforeDay(c1, c2)
        }

        /**
         * Day equality in the default zone, so 23:59 and 00:01 of the next day are different
         * dates.
         */
        fun isSameDate(date1: Date?, date2: Date?): Boolean {
            if (date1 == null || date2 == null) {
                throw IllegalArgumentException("The dates must not be null")
            }
            val c1 = Calendar.getInstance()
            c1.time = date1
            val c2 = Calendar.getInstance()
            c2.time = date2
            return isSameDay(c1, c2)
        }

        /**
         * Compares with the current moment; a null date1 throws IllegalArgumentException through
         * isSameDate.
         */
        fun isSameDayAsNow(date1: Date?): Boolean {
            return isSameDate(date1, Calendar.getInstance().time)
        }

        /**
         * True for a day after [timestamp] (epoch milliseconds of the user's booking edit; 0 when
         * none), the time the edited booking's banner stays up.
         */
        fun isWithinEditWindow(timestamp: Long): Boolean {
            return timestamp > 0 && System.currentTimeMillis() - timestamp < DAY_IN_MILLIS
        }
    }

    /**
     * Returns a more human user-friendly version of [timestamp].
     *
     * [timestamp] is an Epoch timestamp in milliseconds.
     */
    fun formatTimestamp(timestamp: Long): String? {
        val nowCal: Calendar = Calendar.getInstance()
        val thenCal: Calendar = Calendar.getInstance().apply {
            this.timeInMillis = timestamp
        }
        // A future timestamp makes diffMillis negative, so the hour and minute counts become
        // negative and the label falls to just now.
        val diffMillis = (nowCal.timeInMillis - thenCal.timeInMillis)
        val hoursInPast = (diffMillis / DateUtils.HOUR_IN_MILLIS)
        // Minutes left over after whole hours: 90 minutes ago gives hoursInPast 1 and
        // minutesInPast 30, and 45 minutes ago gives 0 and 45.
        val minutesInPast = (diffMillis / DateUtils.MINUTE_IN_MILLIS - hoursInPast * 60)
        val daysInPast = (diffMillis / DateUtils.DAY_IN_MILLIS)
        val isToday = DateHelper.isToday(timestamp)
        val isYesterday = DateHelper.isYesterday(timestamp)
        var timestampLabel: String?
        if (hoursInPast in 1..11) {
            // From 1 to 11 hours back, an hour count is shown; 1 picks the singular label, and 5
            // hours 40 minutes reads as 5.
            timestampLabel = if (hoursInPast == 1L) {
                String.format(timestampLabelHourAgo, hoursInPast)
            } else String.format(timestampLabelHoursAgo, hoursInPast)
        } else if (hoursInPast <= 0) {
            // When no full hour has passed, minutes are shown; under one minute, or for a future
            // time, the just-now label is used.
            timestampLabel = if (minutesInPast > 0) {
                String.format(timestampLabelMinutesAgo, minutesInPast)
            } else timestampLabelJustNow
        } else {
            // From 12 hours back, calendar day decides: the same day shows the today label, and
            // the previous day shows the yesterday label.
            if (isToday) {
                timestampLabel = timestampLabelToday
                return timestampLabel
            }
            if (isYesterday) {
                timestampLabel = timestampLabelYesterday
                return timestampLabel
            }
            // Older times under 6 days ago show their weekday name, those under 30 days show the
            // days-ago label with daysInPast (10 days ago gives 10), and the rest show the
            // long-ago label.
            timestampLabel = if (nowCal.timeInMillis - timestamp < 6 * DateUtils.DAY_IN_MILLIS) {
                weekdayNames[thenCal[Calendar.DAY_OF_WEEK]]
            } else if (nowCal.timeInMillis - timestamp < 30 * DateUtils.DAY_IN_MILLIS) {
                String.format(timestampLabelDaysAgo, daysInPast)
            } else timestampLabelLongAgo
        }
        return timestampLabel
    }
}
