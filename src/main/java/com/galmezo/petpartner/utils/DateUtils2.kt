package com.galmezo.petpartner.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Server date-times ("yyyy-MM-dd'T'HH:mm:ss", any fraction or offset after the seconds is dropped,
 * as in DateFormatter.reformatTimestamp) read in the device time zone.
 */
object DateUtils2 {

    /** Null for a null, short or unparseable value. */
    @JvmStatic
    fun toCalendar(dateTime: String?): Calendar? {
        if (dateTime == null || dateTime.length < 19) return null
        return try {
            val date = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(dateTime.substring(0, 19))
                ?: return null
            Calendar.getInstance().apply { time = date }
        } catch (e: ParseException) {
            null
        }
    }

    /** True when [dateTime] lies in the past; a value that cannot be read is not expired. */
    @JvmStatic
    fun isExpired(dateTime: String?): Boolean =
        toCalendar(dateTime)?.before(Calendar.getInstance()) ?: false
}
