/*
 * Turns an integer JSON value into an Appointment.AppointmentState by reading it with asInt and
 * passing it to fromKey, returning whatever that lookup gives, null included.
 */
package com.galmezo.petpartner.data.remote.api.deserializers

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.galmezo.petpartner.data.models.db.Appointment
import java.lang.reflect.Type

class AppointmentStateDeserializer : JsonDeserializer<Appointment.AppointmentState> {
    override fun deserialize(json: JsonElement, typeOfT: Type, ctx: JsonDeserializationContext): Appointment.AppointmentState? {
        return Appointment.AppointmentState.fromKey(json.asInt)
    }
}
