/*
 * Request body for creating a user, where Gson sends the phone and generated-password fields under
 * different JSON names.
 */
package com.galmezo.petpartner.data.models.dto.user

import com.google.gson.annotations.SerializedName

/**
 * Unlike CreateUserDTO, the generated-password flag here defaults to true.
 */
data class CreateSecuredUserDTO(
    val firstName: String? = null,
    val lastName: String? = null,
    val emailAddress: String? = null,
    val password: String? = null,
    @SerializedName("mobilePhoneNumber")
    val phoneNumber: String? = null,
    @SerializedName("CreatedWithGeneratedPassword")
    val createdWithGeneratedPassword: Boolean = true,
    val securityEmailCode: String? = null
)
