/*
 * Converts an integer JSON value to InAppNotification.NotificationType through fromKey. When
 * fromKey finds no match and returns null, the result falls back to General, so this deserializer
 * never yields null.
 */
package com.galmezo.petpartner.data.remote.api.deserializers

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.galmezo.petpartner.data.models.db.InAppNotification
import java.lang.reflect.Type

class NotificationTypeDeserializer : JsonDeserializer<InAppNotification.NotificationType> {
    override fun deserialize(json: JsonElement, typeOfT: Type, ctx: JsonDeserializationContext): InAppNotification.NotificationType {
        return InAppNotification.NotificationType.fromKey(json.asInt) ?: InAppNotification.NotificationType.General
    }
}
