package com.galmezo.petpartner.utils

import android.net.Uri
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galmezo.petpartner.data.models.mappers.firebase.UrlValidationConfig

/**
 * Utility object for URL validation and processing.
 *
 * Provides:
 * - Domain validation against trusted domain whitelist
 * - Source tracking parameter injection
 */
object UrlUtils {

    /**
     * Checks if a URL's host is in the trusted domains list.
     * Implements whitelist-only mode: ONLY domains explicitly listed in the config are allowed.
     *
     * Matching rules:
     * - Exact host match only
     * - Case-insensitive comparison
     * - Configurable via the validation config (toggle feature on/off)
     *
     * @param url The URL to validate
     * @param validationConfig The URL validation configuration
     * @return true if:
     *         - Domain validation is disabled (feature toggle off)
     *         - Host is in the trusted domains list
     *         Returns false if the URL or its host is missing or the host is not in the whitelist
     */
  fun isDomainTrusted(url: String?, validationConfig: UrlValidationConfig?): Boolean {
        // A config that could not be read counts as the default one: validation on, no domains.
        val config = validationConfig ?: UrlValidationConfig()
        // If domain validation is disabled via toggle, allow all URLs
        if (!config.domainValidation) {
            // The toggle is checked before the list, so a disabled check allows URLs even with no
            // domains configured.
            return true
        }

        // If no domains are configured, reject all URLs for security
        if (config.trustedDomains.isEmpty()) {
            return false
        }

        if (url == null) return false
        val domain = Uri.parse(url)?.host?.lowercase() ?: return false

        // Exact match against each trusted domain
        return config.trustedDomains.any { rule ->
            rule.domain.lowercase() == domain
        }
    }

    /**
     * Appends 'source=android' parameter to external links for backend tracking.
     * Ensures the URI is valid and doesn't already have the parameter.
     *
     * @param url The base URL to append the parameter to
     * @return The URL with source=android parameter appended, or the original URL if already present or invalid
     */
    fun appendSourceParam(url: String?): String? {
        // Null or empty input is returned unchanged.
        if (url.isNullOrEmpty()) return url
        return try {
            val uri = Uri.parse(url)
            val scheme = uri.scheme
            // Only append to http or https URLs
            if (scheme != "http" && scheme != "https") return url

            val builder = uri.buildUpon()
            // Only append if not already present
            if (uri.getQueryParameter("source") == null) {
                // The parameter is encoded and added after any existing query parameters.
                builder.appendQueryParameter("source", "android")
            }
            builder.build().toString()
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            url
        }
    }
}
