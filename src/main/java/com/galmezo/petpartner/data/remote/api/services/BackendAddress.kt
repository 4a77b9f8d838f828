package com.galmezo.petpartner.data.remote.api.services

/**
 * The one setting for the backend address. When the system property `petpartner.backend.url`
 * (for example `http://127.0.0.1:8080`) is set, every API client sends to that address instead of
 * its fixed host, keeping the base URL's path; when it is not set, the fixed hosts are used.
 */
object BackendAddress {
    const val PROPERTY = "petpartner.backend.url"

    @JvmStatic
    fun resolve(baseUrl: String): String {
        val address = System.getProperty(PROPERTY)
        if (address.isNullOrEmpty()) return baseUrl
        return address.trimEnd('/') + baseUrl.replaceFirst(Regex("^[A-Za-z]+://[^/]*"), "")
    }
}
