package com.galmezo.petpartner.data.remote.api.deserializers

import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Writes dates as UTC with a Z suffix, the form DateDeserializer reads back in UTC.
 */
class DateSerializer : JsonSerializer<Date> {
    override fun serialize(src: Date?, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
        if (src == null)
            return JsonNull.INSTANCE

        // A new formatter per call, because SimpleDateFormat is not thread-safe.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
        dateFormat.timeZone = TimeZone.getTimeZone("UTC")
        return JsonPrimitive(dateFormat.format(src))
    }
}
