/*
 * Turns an integer JSON value into an Appointment.ResponseMethod by reading it with asInt and
 * returning fromKey's result, which may be null.
 */
package com.galmezo.petpartner.data.remote.api.deserializers

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.galmezo.petpartner.data.models.db.Appointment
import java.lang.reflect.Type

class ResponseMethodDeserializer : JsonDeserializer<Appointment.ResponseMethod> {
    override fun deserialize(json: JsonElement, typeOfT: Type, ctx: JsonDeserializationContext): Appointment.ResponseMethod? {
        return Appointment.ResponseMethod.fromKey(json.asInt)
    }
}
