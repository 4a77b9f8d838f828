package com.galmezo.petpartner.data.models.payload

/**
 * Body of POST Users/ChangePassword: the user whose password changes, the account email and the
 * new password.
 */
data class ChangePasswordRequestBody(
    val userId: String,
    val email: String,
    val password: String
)
