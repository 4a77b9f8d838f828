/*
 * Parses a JSON string array with Gson. Null or "null" input gives an empty list, and malformed
 * JSON throws.
 */
package com.galmezo.petpartner.utils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object JsonListParser {
    fun parseStringList(toParse: String?): ArrayList<String> {
        val gson = Gson()
        val type = StringListToken().type
        val parsedList = gson.fromJson<ArrayList<String>>(toParse, type)
        return parsedList ?: ArrayList()
    }

    private class StringListToken : TypeToken<ArrayList<String>>()
}
