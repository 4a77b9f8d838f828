/*
 * Mutable user-creation body: isAutoLoginAccount is sent as CreatedWithGeneratedPassword and, when
 * null, omitted under default Gson settings.
 */
package com.galmezo.petpartner.data.models.dto.user

import com.google.gson.annotations.SerializedName

data class CreateUserDTO(
    var firstName: String? = null,
    var lastName: String? = null,
    var emailAddress: String? = null,
    var password: String? = null,
    @SerializedName("mobilePhoneNumber")
    val phoneNumber: String? = null,
    @SerializedName("CreatedWithGeneratedPassword")
    var isAutoLoginAccount: Boolean? = null
)
