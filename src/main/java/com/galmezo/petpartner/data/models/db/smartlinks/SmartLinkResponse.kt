/*
 * Holds a link url, its expiry as text and a reference id, each possibly null.
 */
package com.galmezo.petpartner.data.models.db.smartlinks

class SmartLinkResponse(
    val url: String?,
    val expires: String?,
    val referenceId: String?
)
