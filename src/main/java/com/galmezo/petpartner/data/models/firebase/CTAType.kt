/*
 * Lists the kinds of call-to-action a card can carry. Gson reads each kind from its numeric
 * string, such as "3" for CREATE_TODO, and fromValue maps a raw Int back to a kind.
 */
package com.galmezo.petpartner.data.models.firebase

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
        fun fromValue(value: Int): CTAType {
            // A value with no matching entry, such as 9, returns UNKNOWN instead of null.
            return CTAType.entries.find { it.type == value } ?: UNKNOWN
        }
    }
}
