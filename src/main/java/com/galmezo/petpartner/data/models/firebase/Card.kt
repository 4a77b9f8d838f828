/*
 * Holds one card as Gson reads it, with the JSON key cardId mapped to cardID. The two getters each
 * pick a header image of one type out of headerImage.
 */
package com.galmezo.petpartner.data.models.firebase

import com.google.gson.annotations.SerializedName

data class Card(
    @SerializedName("cardId") val cardID: Int,
    val title: String? = null, val body: String? = null,
    val headerImage: List<HeaderImage>? = null,
    val cta: List<Cta>? = null,
    val status: Int? = 1, val displayOrder: Int,
    val targeting: Targeting? = null
){
    fun getHeaderSVG(): HeaderImage? {
        // Returns the first SVG entry, or null when the list is null or has no SVG.
        return headerImage?.find { it.type == HeaderImageType.SVG }
    }

    fun getHeaderImage(): HeaderImage? {
        return headerImage?.find { it.type == HeaderImageType.IMAGE }
    }
}
