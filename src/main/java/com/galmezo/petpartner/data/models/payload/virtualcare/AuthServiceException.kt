/*
 * Unchecked exception that carries an optional AuthServiceError along with the usual message and
 * cause.
 */
package com.galmezo.petpartner.data.models.payload.virtualcare

class AuthServiceException(
    cause: Throwable? = null,
    val error: AuthServiceError? = null,
    message: kotlin.String? = null
) : kotlin.RuntimeException(message, cause)
