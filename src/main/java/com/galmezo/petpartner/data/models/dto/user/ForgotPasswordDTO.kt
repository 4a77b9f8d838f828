/*
 * Carries only the email address for a forgot-password request.
 */
package com.galmezo.petpartner.data.models.dto.user

data class ForgotPasswordDTO(
    var emailAddress: String?
)
