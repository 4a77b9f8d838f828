/*
 * Reads an integer JSON value with asInt and returns Note.RepeatFrequency.fromKey of it, under a
 * declared return type that is non-null.
 */
package com.galmezo.petpartner.data.remote.api.deserializers

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.galmezo.petpartner.data.models.db.Note
import java.lang.reflect.Type

class RepeatFrequencyDeserializer : JsonDeserializer<Note.RepeatFrequency> {
    override fun deserialize(json: JsonElement, typeOfT: Type, ctx: JsonDeserializationContext): Note.RepeatFrequency {
        return Note.RepeatFrequency.fromKey(json.asInt)
    }
}
