/*
 * Contact details for registering a pending user, with the phone sent as mobilePhoneNumber and
 * source defaulting to 7.
 */
package com.galmezo.petpartner.data.models.dto.user

import com.google.gson.annotations.SerializedName

data class RegisterPendingUserDTO(
    val firstName: String? = null,
    val lastName: String? = null,
    val emailAddress: String? = null,
    @SerializedName("mobilePhoneNumber")
    val phoneNumber: String? = null,
    val source: Int = 7
)
