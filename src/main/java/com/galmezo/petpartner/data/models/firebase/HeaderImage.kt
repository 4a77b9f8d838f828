/*
 * Pairs a header asset's type with its URL, which Card filters by type.
 */
package com.galmezo.petpartner.data.models.firebase

data class HeaderImage(val type: HeaderImageType, val url: String)
