/*
 * Checks email addresses in three stages: a null or empty check, Android's EMAIL_ADDRESS pattern,
 * then rejection of listed misspelled provider names and top-level domains. Passwords are checked
 * against a single regex. All logic lives in the companion object, so callers use
 * EmailValidator.isValidEmail and isStrongPassword without an instance.
 */
package com.galmezo.petpartner.utils

import android.util.Patterns
import java.util.regex.Pattern

abstract class EmailValidator {
    companion object {

        private fun extractDomainName(email: String?): String? =
            email
                ?.substringAfter("@")                 // keep domain after '@'
                ?.substringBefore('.')                // keep first label before '.'

        private fun extractTopLevelDomain(email: String?): String? =
            email
                ?.substringAfter("@")                 // domain
                ?.substringAfterLast('.')             // last label

        private fun String.isValidEmailFormat(): Boolean = Patterns.EMAIL_ADDRESS.matcher(this).matches()

        fun isValidEmail(email: String?): Boolean {
            if (email.isNullOrEmpty()) return false
            if (!email.isValidEmailFormat()) return false

            // Typo domain names, exact match (case-insensitive)
            val domain = extractDomainName(email)
            for (typoDomain in typoDomains) {
                if (domain?.equals(typoDomain, ignoreCase = true) == true) return false
            }

            // Top-level domain labels that match typoTlds
            val tld = extractTopLevelDomain(email)
            val labels = tld?.split(".") ?: emptyList()
            for (label in labels) {
                for (typo in typoTlds) {
                    if (typo.equals(label, ignoreCase = true)) return false
                }
            }

            return true
        }

        /**
         * Needs 8 to 32 characters with at least one uppercase letter, one digit and one listed
         * symbol; lowercase letters are not required, so "ABCDEFG1!" passes.
         */
        fun isStrongPassword(password: String?): Boolean {
            if (password.isNullOrEmpty()) return false

            val regex =
                "^(?=.*[A-Z]+)(?=.*[0-9]+)(?=.*[@!#$%^&*~+\\-={|}'?.()\\[\\],<>_:;`/]+).{8,32}$"
            val pattern = Pattern.compile(regex)
            return pattern.matcher(password).matches()
        }

        private val typoTlds = arrayOf(
            "con", "cmo", "om", "comm", "conm", "ocm"
        )

        private val typoDomains = arrayOf(
            // Gmail
            "gmial", "gmal", "gmaill", "gmaul", "gmil", "gnail", "gmmail", "gmai",
            // Yahoo
            "yaho", "yhaoo", "yahho", "yaho0", "yhoo", "yahoio", "yahoee", "yahoocom", "yahoomail",
            // Outlook
            "outlok", "outloook", "outloo", "outlk", "otlook", "outllok", "outllook",
            // AOL
            "aoll", "aolll", "ol", "aoo", "aooo", "aolcom", "aolmail",
            // iCloud
            "iclod", "iclouds", "icloudcom", "icloudmail", "icluod", "icolud", "iclud", "icloudc",
            // ProtonMail
            "protomail", "protonmal", "protonmaill", "protonmaul", "protonmil", "protonmall", "protonmaol",
            // Hotmail
            "hotmial", "hotmal", "hoitmail", "homail", "hotrmail", "hotmil", "hotmaill"
        )
    }
}
