/*
 * Key-value pair that also carries optional style and dynamic text, which Cta.createRelatedObjects
 * copies onto its Cta.
 */
package com.galmezo.petpartner.data.models.db.home

data class Params(
    val key: String?,
    val value: String?,
    val textColor: String?,
    val backgroundColor: String?,
    val dynamicTitle: String?,
    val dynamicShortContent: String?
)
