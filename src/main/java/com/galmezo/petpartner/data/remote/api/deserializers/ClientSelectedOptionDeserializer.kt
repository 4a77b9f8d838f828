/*
 * Maps an integer JSON value to an Appointment.ClientSelectedOption: the value is read with asInt
 * and looked up through fromKey, whose result, possibly null, is returned as is.
 */
package com.galmezo.petpartner.data.remote.api.deserializers

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.galmezo.petpartner.data.models.db.Appointment
import java.lang.reflect.Type

class ClientSelectedOptionDeserializer : JsonDeserializer<Appointment.ClientSelectedOption> {
    override fun deserialize(json: JsonElement, typeOfT: Type, ctx: JsonDeserializationContext): Appointment.ClientSelectedOption? {
        return Appointment.ClientSelectedOption.fromKey(json.asInt)
    }
}
