package com.galmezo.petpartner.data.models.dto.user

/**
 * Used for authenticating a User
 */
data class LoginUserDTO(
    var emailAddress: String?,
    var password: String?
)
