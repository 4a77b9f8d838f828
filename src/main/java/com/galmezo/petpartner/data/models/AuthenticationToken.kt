package com.galmezo.petpartner.data.models

import com.google.gson.annotations.SerializedName

/**
 * Body of the OAuth token endpoint. [expiresIn] is in seconds.
 */
data class AuthenticationToken(
    @SerializedName("access_token")
    var accessToken: String? = null,
    @SerializedName("refresh_token")
    var refreshToken: String? = null,
    @SerializedName("expires_in")
    var expiresIn: Long = 0
)
