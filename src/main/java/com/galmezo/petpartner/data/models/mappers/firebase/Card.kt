/*
 * Describes one card with optional text, header images, actions and targeting, and its helpers
 * pick a header image by kind.
 */
package com.galmezo.petpartner.data.models.mappers.firebase

import com.google.gson.annotations.SerializedName

data class Card(
    @SerializedName("cardId") val cardID: Int,
    val title: String? = null,
    val body: String? = null,
    val headerImage: List<HeaderImage>? = null,
    val cta: List<Cta>? = null,
    val status: Int? = 1,
    val displayOrder: Int,
    val targeting: Targeting? = null,
) {
    /**
     * Returns the first SVG entry, or null when headerImage is null or holds none.
     */
    fun getHeaderSVG(): HeaderImage? = headerImage?.firstOrNull { it.type == HeaderImageType.SVG }
    fun getHeaderImageOfTypeImage(): HeaderImage? = headerImage?.firstOrNull { it.type == HeaderImageType.IMAGE }
}
