/*
 * Holds settings for URL checks: validation defaults to on, and the trusted domain list defaults
 * to empty.
 */
package com.galmezo.petpartner.data.models.mappers.firebase

import com.google.gson.annotations.SerializedName

data class UrlValidationConfig(
    @SerializedName("domainValidation") val domainValidation: Boolean = true,
    @SerializedName("trustedDomains") val trustedDomains: List<TrustedDomain> = emptyList(),
)
