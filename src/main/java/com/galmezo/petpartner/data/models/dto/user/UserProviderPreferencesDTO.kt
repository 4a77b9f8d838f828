/*
 * Holds notification preferences and a category code, with every field defaulted so a no-argument
 * instance can be built.
 */
package com.galmezo.petpartner.data.models.dto.user

import com.galmezo.petpartner.data.models.db.OptOut

data class UserProviderPreferencesDTO(
    var refCode: Int? = null,
    var category: Int = OptOut.Category.PdCore.ordinal,
    var emailNotify: Boolean? = null,
    var pushNotify: Boolean? = null,
    var smsNotify: Boolean? = null
)
