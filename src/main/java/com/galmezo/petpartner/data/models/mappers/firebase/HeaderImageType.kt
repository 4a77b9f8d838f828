/*
 * Maps header image kinds between Gson string codes and integer codes, in the same scheme as
 * CTAType.
 */
package com.galmezo.petpartner.data.models.mappers.firebase

import com.google.gson.annotations.SerializedName

enum class HeaderImageType(val type: Int) {
    @SerializedName("0")
    IMAGE(0),

    @SerializedName("1")
    SVG(1),

    @SerializedName("2")
    PDF(2),
    UNKNOWN(-1);

    companion object {
        /**
         * Unmatched codes, such as 5, fall back to UNKNOWN.
         */
        fun fromValue(value: Int): HeaderImageType {
            return entries.find { it.type == value } ?: UNKNOWN
        }
    }
}
