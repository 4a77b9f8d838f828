/*
 * Holds one card action: its kind, a required title, an optional link and colours.
 */
package com.galmezo.petpartner.data.models.mappers.firebase

data class Cta(
    val type: CTAType? = CTAType.UNKNOWN,
    val title: String,
    val url: String? = null,
    val textColor: String? = null,
    val backgroundColor: String? = null,
)
