package com.galmezo.petpartner.data.models.db

import com.galmezo.petpartner.utils.JsonStringUtils
import org.json.JSONException
import org.json.JSONObject

class ResponseError
constructor
(
    jsonObject: JSONObject?,
    private var statusCode: Int? = null
)
{

    var errorDescription: String? = null

    init
    {
        parseJsonObject(jsonObject)
    }

    // A null object leaves errorDescription null. error_description is read first, then
    // errorMessage and then message, each tried while the description is still null or empty. A
    // JSONException is printed and keeps whatever was read before it.
    private fun parseJsonObject(jsonObject: JSONObject?)
    {
        if (jsonObject == null)
        {
            return
        }
        try
        {
            errorDescription = JsonStringUtils.getStringOrEmpty(jsonObject, "error_description")

            if (errorDescription == null || errorDescription!!.isEmpty())
            {
                errorDescription = JsonStringUtils.getStringOrEmpty(jsonObject, "errorMessage")
            }
            if (errorDescription == null || errorDescription!!.isEmpty())
            {
                errorDescription = JsonStringUtils.getStringOrEmpty(jsonObject, "message")
            }
        }
        catch (e: JSONException)
        {
            e.printStackTrace()
        }
    }

    // True only when a non-empty description was read.
    val isValid: Boolean
        get() = errorDescription.orEmpty().isNotEmpty()
}
