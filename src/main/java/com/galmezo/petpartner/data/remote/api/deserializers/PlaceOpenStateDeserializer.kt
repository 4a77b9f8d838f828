/*
 * Reads an integer JSON value with asInt and returns the Place.PlaceOpenState that fromKey maps it
 * to, passing a null result through unchanged.
 */
package com.galmezo.petpartner.data.remote.api.deserializers

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.galmezo.petpartner.data.models.db.place.Place
import java.lang.reflect.Type

class PlaceOpenStateDeserializer : JsonDeserializer<Place.PlaceOpenState> {
    override fun deserialize(json: JsonElement, typeOfT: Type, ctx: JsonDeserializationContext): Place.PlaceOpenState? {
        return Place.PlaceOpenState.fromKey(json.asInt)
    }
}
