package com.galmezo.petpartner.utils

/** Recipient, subject and body of an e-mail to compose. */
data class EmailData(
    val recipientEmail: String,
    val subject: String,
    val body: String
)
