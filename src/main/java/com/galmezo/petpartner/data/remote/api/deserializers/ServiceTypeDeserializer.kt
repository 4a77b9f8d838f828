/*
 * Reads an integer JSON value with asInt and hands it to Service.ServiceType.fromKey, returning
 * that lookup's nullable result as the deserialized value.
 */
package com.galmezo.petpartner.data.remote.api.deserializers

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.galmezo.petpartner.data.models.db.Service
import java.lang.reflect.Type

class ServiceTypeDeserializer : JsonDeserializer<Service.ServiceType> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        ctx: JsonDeserializationContext
    ): Service.ServiceType? {
        return Service.ServiceType.fromKey(json.asInt)
    }
}
