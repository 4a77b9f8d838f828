/*
 * Pairs a header image kind with its required URL string.
 */
package com.galmezo.petpartner.data.models.mappers.firebase

data class HeaderImage(
    val type: HeaderImageType,
    val url: String,
)
