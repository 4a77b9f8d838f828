/*
 * Lists header asset kinds, which Gson reads from numeric strings such as "1" for SVG.
 */
package com.galmezo.petpartner.data.models.firebase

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
        fun fromValue(value: Int): HeaderImageType {
            // A value with no matching entry, such as 5, returns UNKNOWN instead of null.
            return HeaderImageType.entries.find { it.type == value } ?: UNKNOWN
        }
    }
}
