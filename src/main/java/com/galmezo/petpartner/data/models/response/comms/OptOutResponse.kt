package com.galmezo.petpartner.data.models.response.comms

import com.galmezo.petpartner.data.models.db.OptOut

/**
 * opt-out response type
 * refCode -1 if not known
 */
data class OptOutResponse (
    val refCode: Int? = -1,
    val category: OptOut.Category,
    val emailNotify: Boolean? = null,
    val pushNotify:  Boolean? = null,
    val smsNotify:  Boolean? = null,
    val postalNotify:  Boolean? = null
)
