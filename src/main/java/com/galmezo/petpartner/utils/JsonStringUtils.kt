/*
 * Reads a field as a string, giving an empty string when the key is missing or JSON null.
 */
package com.galmezo.petpartner.utils

import org.json.JSONException
import org.json.JSONObject

object JsonStringUtils {

    @Throws(JSONException::class)
    fun getStringOrEmpty(jsonObject: JSONObject, name: String): String {
        return if (!jsonObject.isNull(name)) {
            jsonObject.getString(name)
        } else {
            ""
        }
    }
}
