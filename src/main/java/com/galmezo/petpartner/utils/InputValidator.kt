/*
 * Validates user input for sign-up fields (email, phone, password and full name) and filters
 * disallowed characters out of a name box as the user types. isValid returns a plain verdict.
 * validateOrShowError also reports failures through the activity's error dialog, and its phone and
 * password checks differ from isValid's. addNameCharacterFilter attaches the private watcher,
 * which rewrites the EditText's contents in place and shows a toast whenever it strips characters.
 */
package com.galmezo.petpartner.utils

import analytics.AnalyticsScreen
import android.content.Context
import android.telephony.PhoneNumberUtils
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Patterns
import android.widget.EditText
import android.widget.Toast
import com.galmezo.petpartner.R
import com.galmezo.petpartner.view.activities.PrinoTecActivity

object InputValidator {
    enum class ValidationType {
        EMAIL,
        PHONE,
        PASSWORD,
        FULL_NAME
    }

    /**
     * Does nothing when context is null. Otherwise the allowed-character set is read from
     * resources once, at attach time, and held by the watcher.
     */
    fun addNameCharacterFilter(context: Context?, mFullNameText: EditText) {
        context?.apply {
            val allowedNameCharacters = context.getString(R.string.allowed_name_chars)
            mFullNameText.addTextChangedListener(CharacterFilterWatcher(allowedNameCharacters, context))
        }
    }

    /**
     * Null or empty text is invalid for every type, and a null type also falls through to false.
     */
    fun isValid(type: ValidationType?, fieldText: String?): Boolean {
        if (fieldText == null || fieldText.isEmpty()) {
            return false
        }
        when (type) {
            ValidationType.EMAIL -> {
                return !TextUtils.isEmpty(fieldText) && Patterns.EMAIL_ADDRESS.matcher(
                    fieldText
                ).matches()
            }
            ValidationType.PHONE -> {
                // normalizeNumber drops formatting characters before the check, so "(555)
                // 123-4567" reaches isValidPhoneNumber as "5551234567".
                val normalizedPhone = PhoneNumberUtils.normalizeNumber(fieldText)
                return PhoneInputFormatter.isValidPhoneNumber(normalizedPhone)
            }
            // Splitting on single spaces and dropping trailing empties means "Ann Lee" gives 2
            // parts (valid), "Ann " gives 1 (invalid) and "Ann  Lee" gives 3 (valid).
            ValidationType.FULL_NAME -> {
                // All whitespace string in Kotlin becomes empty string
                return fieldText.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray().size > 1
            }
            // 8 to 32 characters inclusive, while validateOrShowError defers to EmailValidator
            // instead.
            ValidationType.PASSWORD -> {
                return fieldText.length in 8..32
            }
            else -> {
                return false
            }
        }
    }

    /**
     * Runs the same kind of checks as isValid, but on failure shows a create-account error titled
     * "Unable to Create Account", with errorContext as the detail. It returns the verdict either
     * way. A null or empty text, or a null type, leaves isValid false, so the error is shown.
     */
    fun validateOrShowError(
        activity: PrinoTecActivity,
        type: ValidationType?,
        fieldText: String?,
        errorContext: String?
    ): Boolean {
        // Error checking
        var isValid = false
        if (fieldText != null && fieldText.isNotEmpty()) {
            when (type) {
                ValidationType.EMAIL -> {
                    isValid = !TextUtils.isEmpty(fieldText) && Patterns.EMAIL_ADDRESS.matcher(
                        fieldText
                    ).matches()
                }
                ValidationType.PHONE -> {
                    // Requires at least 10 raw characters, formatting included, plus
                    // PhoneNumberUtils.isGlobalPhoneNumber on the unnormalized text.
                    isValid = fieldText.length >= 10 && PhoneNumberUtils.isGlobalPhoneNumber(fieldText)
                }
                ValidationType.FULL_NAME -> {
                    // All whitespace string in Kotlin becomes empty string
                    isValid = fieldText.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray().size > 1
                }
                ValidationType.PASSWORD -> {
                    isValid = EmailValidator.isStrongPassword(fieldText)
                }
                else -> {}
            }
        }
        if (!isValid) {
            activity.showErrorMessage(
                AnalyticsScreen.CREATE_ACCOUNT,
                "Unable to Create Account",
                errorContext
            )
        }
        return isValid
    }

    /**
     * Strips every character outside allowedChars after each edit. allowedChars is spliced into a
     * regex character class, so it must be valid inside square brackets.
     */
    private class CharacterFilterWatcher(
        private val allowedChars: String,
        private val context: Context
    ) : TextWatcher {

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable) {
            val inputText = s.toString()
            // With allowedChars "A-Za-z ", input "Al3x" matches because of the 3 and is rewritten
            // to "Alx".
            if (inputText matches Regex(".*[^$allowedChars].*")) {
                val filteredText = inputText.replace(Regex("[^$allowedChars]"), "")
                // Clearing and appending fires afterTextChanged again, but the filtered text no
                // longer matches, so the recursion stops after one pass.
                s.clear()
                s.append(filteredText)
                Toast.makeText(context, R.string.allowed_character_error, Toast.LENGTH_LONG).show()
            }
        }
    }
}
