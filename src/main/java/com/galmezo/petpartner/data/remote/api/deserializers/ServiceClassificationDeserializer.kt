/*
 * Maps an integer JSON value onto ProviderService.ServiceClassification: asInt reads the number
 * and fromKey picks the constant, and that nullable result goes straight back to Gson.
 */
package com.galmezo.petpartner.data.remote.api.deserializers

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.galmezo.petpartner.data.models.db.place.ProviderService
import java.lang.reflect.Type

class ServiceClassificationDeserializer : JsonDeserializer<ProviderService.ServiceClassification> {
    override fun deserialize(json: JsonElement, typeOfT: Type, ctx: JsonDeserializationContext): ProviderService.ServiceClassification? {
        return ProviderService.ServiceClassification.fromKey(json.asInt)
    }
}
