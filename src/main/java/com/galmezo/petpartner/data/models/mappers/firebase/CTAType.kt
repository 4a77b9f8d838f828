/*
 * Maps call-to-action kinds between JSON string codes, through Gson's SerializedName, and integer
 * codes, through fromValue.
 */
package com.galmezo.petpartner.data.models.mappers.firebase

import com.google.gson.annotations.SerializedName

enum class CTAType(val type: Int) {
    @SerializedName("0")
    WEBLINK(0),

    @SerializedName("1")
    PET_PROFILE(1),

    @SerializedName("2")
    INSURANCE(2),

    @SerializedName("3")
    CREATE_TODO(3),

    @SerializedName("4")
    REQUEST_APPT(4),
    UNKNOWN(-1);

    companion object {
        /**
         * Searches entries one by one, and any unmatched code, such as 7, yields UNKNOWN.
         */
        fun fromValue(value: Int): CTAType {
            return entries.find { it.type == value } ?: UNKNOWN
        }
    }
}
