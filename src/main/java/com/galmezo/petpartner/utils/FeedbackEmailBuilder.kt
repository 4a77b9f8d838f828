/*
 * Assembles support email text from the signed-in user, their pets and device details, and hands
 * it to the mail app. buildFeedbackEmail produces an EmailData that sendFeedbackEmail turns into a
 * mailto intent, while buildDiagnosticsText returns a standalone body block.
 */
package com.galmezo.petpartner.utils

import android.content.Context
import com.galmezo.petpartner.data.models.db.Animal
import com.galmezo.petpartner.data.models.db.User
import de.cketti.mailto.EmailIntentBuilder
import java.util.Locale

object FeedbackEmailBuilder {

    /**
     * Pets [Rex #1, Rex #1, unnamed #2, Bo #3] give "Rex, Bo": duplicates by id are removed first,
     * then blank names are dropped.
     */
    private fun joinPetNames(pets: List<Animal>): String {
        // Deduplicate by animalId (keeps first occurrence)
        val deduped = pets.distinctBy { it.animalId }

        return deduped
            .map { it.firstName ?: "" }        // null -> ""
            .filter { it.isNotBlank() }        // remove empties/blank
            .joinToString(separator = ", ")    // "first, second, third"
    }

    fun buildFeedbackEmail(
        recipientEmail: String,
        currentUser: User,
        pets: List<Animal>
    ): EmailData {
        val name = "${currentUser.firstName} ${currentUser.lastName}"
        val petNames = joinPetNames(pets)

        val subject = "Client Feedback"
        // trimIndent strips the shared indentation and the blank first and last lines, so the body
        // still ends with one line break after the prompt.
        val body = """
            Name: $name
            Pets: $petNames
            Email: ${currentUser.emailAddress}
            Phone: ${currentUser.mobilePhoneNumber}
            ---------------------------------
            Add your comments or questions in the space below:

        """.trimIndent()

        return EmailData(recipientEmail, subject, body)
    }

    /**
     * Builds a multi-line block of user and device details for an e-mail body.
     */
    fun buildDiagnosticsText(user: User?, source: String): String {
        // A null user yields an empty string rather than a partial block.
        if (user == null) return ""

        val name = "${user.firstName} ${user.lastName}"
        val email = user.emailAddress
        val phone = user.mobilePhoneNumber
        val device = DeviceInfo.getDeviceName()
        val osVersion = DeviceInfo.getOsVersion()
        val appVersion = DeviceInfo.getAppVersionName()
        val versionCode = DeviceInfo.getVersionCode()
        // This is printed through Locale.toString, for example "en_US".
        val locale = Locale.getDefault()

        return buildString {
            appendLine("Name: $name")
            appendLine("Email: $email")
            appendLine("Phone: $phone")
            appendLine("Device: $device running Android $osVersion")
            appendLine("Ver: $appVersion ($versionCode)")
            appendLine("Language: $locale")
            appendLine("Source: $source")
            appendLine("---------------------------------")
            appendLine("Send Pawlyx your comments or questions in the space below:")
        }
    }

    fun sendFeedbackEmail(context: Context, emailData: EmailData) {
        // EmailIntentBuilder opens a mail app through a mailto intent, with the recipient, subject
        // and body filled in.
        EmailIntentBuilder.from(context)
            .to(emailData.recipientEmail)
            .subject(emailData.subject)
            .body(emailData.body)
            .start()
    }
}
