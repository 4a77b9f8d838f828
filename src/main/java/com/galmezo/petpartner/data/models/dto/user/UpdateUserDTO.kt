/*
 * Holds a required userId with nullable name, contact and notification fields, so an instance may
 * carry any subset of them.
 */
package com.galmezo.petpartner.data.models.dto.user

data class UpdateUserDTO(
    val userId: Long,
    val firstName: String?,
    val lastName: String?,
    val emailAddress: String?,
    val mobilePhoneNumber: String?,
    val pushNotify: Boolean?,
    val emailNotify: Boolean?,
    val smsNotify: Boolean?
)
