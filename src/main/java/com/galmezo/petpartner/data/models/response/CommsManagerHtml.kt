/*
 * Response holding in-app HTML content or an error message, both optional.
 */
package com.galmezo.petpartner.data.models.response

data class CommsManagerHtml(
        val inAppHtml: String? = null,
        val errorMessage: String? = null
)
