/*
 * Holds one domain string read from the JSON key domain.
 */
package com.galmezo.petpartner.data.models.mappers.firebase

import com.google.gson.annotations.SerializedName

data class TrustedDomain(
    @SerializedName("domain") val domain: String,
)
