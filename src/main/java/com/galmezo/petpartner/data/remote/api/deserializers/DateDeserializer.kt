/*
 * Parses server date strings into Date and returns null for an empty string or for text the chosen
 * pattern cannot read. A string without "Z" is read in the device's default time zone. A string
 * with "Z" is read as UTC, and an exact-midnight UTC value is read with a date-only pattern.
 */
package com.galmezo.petpartner.data.remote.api.deserializers

import android.text.TextUtils
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class DateDeserializer : JsonDeserializer<Date> {
    override fun deserialize(json: JsonElement, typeOfT: Type, ctx: JsonDeserializationContext): Date? {
        val dateString = json.asString
        if (TextUtils.isEmpty(dateString))
            return null

        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
        dateFormat.timeZone = TimeZone.getTimeZone("UTC")
        // SimpleDateFormat.parse(String) ignores trailing text, so a value ending in T10:15:00Z
        // parses up to the seconds as 10:15 UTC, and the Z itself is never matched.
        if (!dateString.contains("Z")) {
            dateFormat.timeZone = TimeZone.getDefault()
        } else if (dateString.contains("T00:00:00Z")) {
            dateFormat.applyPattern("yyyy-MM-dd")
        }
        return try {
            dateFormat.parse(dateString)
        } catch (ignored: ParseException) {
            null
        }
    }
}
