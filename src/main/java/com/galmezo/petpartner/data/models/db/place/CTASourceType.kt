/*
 * Maps the numeric source type IDs from JSON to enum constants. byID returns the first entry whose
 * id matches, or null when none matches.
 */
package com.galmezo.petpartner.data.models.db.place

import com.google.gson.annotations.SerializedName

enum class CTASourceType(
    @SerializedName("ctaSourceTypeId")
    var id: Int? = -1,

    @SerializedName("name")
    var displayName: String = ""
) {
    APPOINTMENTS(1, "Appointment"),
    PRESCRIPTIONS(2, "Refill");

    companion object {
        fun byID(id: Int?): CTASourceType? =
            CTASourceType.entries.firstOrNull { it.id == id }
    }
}
