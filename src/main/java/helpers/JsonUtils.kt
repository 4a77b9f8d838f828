package helpers

import org.json.JSONObject

/**
 * Reads fields of a JSON object; a missing or null field gives the type's default (null for
 * strings).
 */
object JsonUtils {

    @JvmStatic
    fun getString(json: JSONObject, key: String): String? =
        if (json.isNull(key)) null else json.getString(key)

    @JvmStatic
    fun getLong(json: JSONObject, key: String): Long =
        if (json.isNull(key)) 0L else json.getLong(key)

    @JvmStatic
    fun getInt(json: JSONObject, key: String): Int =
        if (json.isNull(key)) 0 else json.getInt(key)

    @JvmStatic
    fun getBoolean(json: JSONObject, key: String): Boolean =
        if (json.isNull(key)) false else json.getBoolean(key)
}
