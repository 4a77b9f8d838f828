/*
 * Turns Date values and timestamp strings into display text. The instance methods share
 * SimpleDateFormat fields, so one instance carries state from call to call. The companion parses
 * timestamp strings and returns null when parsing fails.
 */
package com.galmezo.petpartner.utils

import android.text.TextUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import com.galmezo.petpartner.utils.TimestampFormatter.DateHelper

class DateFormatter {
	private val dayFormat = SimpleDateFormat("EEEE, MMM dd", Locale.US)
	private val timeFormat = SimpleDateFormat("h:mm a", Locale.US)
	private val timeFormatSecond = SimpleDateFormat("h:mm a", Locale.US)
	private val shortDateFormat = SimpleDateFormat("M/d/yy", Locale.US)

	companion object {
		fun reformatTimestamp(input: String?, outputFormat: SimpleDateFormat?): String? {
			if (input == null || outputFormat == null) {
				return null
			}

			// Only the first 19 characters, up to whole seconds, are parsed, so any fraction or
			// offset after them is ignored.
			val trimmedInput = input.substring(0, 19)
			val displayDateParse = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
			try {
				val parseDisplayDay = displayDateParse.parse(trimmedInput) ?: return null
				return outputFormat.format(parseDisplayDay)
			} catch (e: Exception) {
				e.printStackTrace()
			}
			return null
		}

		fun parseIsoDate(isoDate: String?): Date? {
			var date: Date? = null
			try {
				if (!isoDate.isNullOrEmpty()) {
					// The Z pattern needs a numeric offset such as +0000 after the seconds; a
					// failure is recorded and null is returned.
					val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
					sdf.timeZone = TimeZone.getDefault()
					if (!TextUtils.isEmpty(isoDate)) {
						date = sdf.parse(isoDate)
					}
				}
			} catch (e: Exception) {
				FirebaseCrashlytics.getInstance().recordException(e)
			}
			return date
		}
	}
	fun formatTime(time: Date?): String {
		return if (time == null) "" else timeFormat.format(time)
	}

	fun formatInZone(timeZone: TimeZone?, time: Date?): String {
		if (time == null || timeZone == null) {
			return ""
		}

		// The zone set here stays on the shared formatter for later calls on this instance.
		shortDateFormat.timeZone = timeZone
		return shortDateFormat.format(time)
	}

	fun formatRelativeDateTime(date: Date?): String {
		if (date == null) {
			return ""
		}

		var datePart = dayFormat.format(date)
		if (DateHelper.isSameDayAsNow(date)) {
			datePart = "Today"
		} else if (DateHelper.isDateWithinDays(date, 1)) {
			datePart = "Tomorrow"
		}

		val timePart = timeFormat.format(date)
		// Whole hours lose their minutes, so 9:00 AM on the current day gives "Today at 9 AM".
		return "$datePart at ${timePart.replace(":00", "")}"
	}
}
