package com.galmezo.petpartner.data.models.db

/**
 * [UserAdditionalData] - POJO that stores additional user data.
 */
data class UserAdditionalData(
    val isSynced: Boolean,
    var optOuts: List<OptOut>? = null
)
