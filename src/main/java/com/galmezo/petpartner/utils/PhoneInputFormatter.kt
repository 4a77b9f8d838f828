/*
 * Wires a TextInputEditText for US phone entry and validates it. bindPhoneInput sets a
 * display-only +1 prefix, limits the allowed keys, and attaches the platform formatting watcher
 * plus PhoneNumberTextWatcher, which trims input beyond ten digits and revalidates after each
 * edit; losing focus also revalidates. updateValidation sets or clears the layout error and may
 * recolor an optional label, using isValidPhoneNumber for required fields and the looser
 * isValidDigits otherwise.
 */
package com.galmezo.petpartner.utils

import android.telephony.PhoneNumberFormattingTextWatcher
import android.telephony.PhoneNumberUtils
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.galmezo.petpartner.R

object PhoneInputFormatter {

    class PhoneNumberTextWatcher(
        private val phoneEditText: TextInputEditText,
        private val phoneInputLayout: TextInputLayout,
        private val required: Boolean?,
        private val view: TextView?
    ) : TextWatcher {

        override fun afterTextChanged(s: Editable) {
            val phone = s.toString()
            if (phone.isNotEmpty()) {
                try {
                    val normalizedPhone = PhoneNumberUtils.normalizeNumber(phone)
                    // Normalizing strips the formatting, so "(555) 123-45678" counts as 11 digits
                    // and is rewritten from TextFormatter.removeLastChar and formatPhoneNumber
                    // applied to those digits.
                    if (normalizedPhone.length > 10) { // we have an overflow - get rid of the extraneous digits
                        // Detaching first keeps the clear and append from re-entering this
                        // watcher; it is reattached once the text is replaced.
                        phoneEditText.removeTextChangedListener(this)
                        s.clear()
                        s.append(
                            TextFormatter.formatPhoneNumber(
                                TextFormatter.removeLastChar(
                                    normalizedPhone
                                )
                            )
                        )
                        phoneEditText.addTextChangedListener(this)
                    }
                } catch (e: Exception) {
                    // If anything above threw after the detach, this puts the watcher back so
                    // later edits are still checked.
                    phoneEditText.removeTextChangedListener(this)
                    phoneEditText.addTextChangedListener(this)
                }
            }
            // Runs on every change, including empty text, so the error state follows the input as
            // it is typed.
            updateValidation(phoneEditText, phoneInputLayout, required, view)
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }
    }

    fun bindPhoneInput(
        phoneEditText: TextInputEditText,
        phoneInputLayout: TextInputLayout,
        required: Boolean? = false, // default to false, which allows a "blank" field
        view: TextView? = null
    ) {
        // provide a valid input
        phoneInputLayout.prefixText = "+1"
        // The allowed keys include no plus sign or letters, and the +1 shown by the layout is not
        // part of the text.
        phoneEditText.keyListener = DigitsKeyListener.getInstance("0123456789-()")
        // Registered before the length watcher, so the platform formatter handles each edit first.
        phoneEditText.addTextChangedListener(PhoneNumberFormattingTextWatcher())
        phoneEditText.addTextChangedListener(
            PhoneNumberTextWatcher(
                phoneEditText,
                phoneInputLayout,
                required,
                view
            )
        )
        // Covers a field the user leaves without typing; for example, an empty required field gets
        // its error on blur.
        phoneEditText.setOnFocusChangeListener { editText, focused ->
            if (!focused) {
                // update validation to reflect updated input
                updateValidation(phoneEditText, phoneInputLayout, required, view)
            }
        }
    }

    fun updateValidation(
        phoneEditText: TextInputEditText,
        phoneInputLayout: TextInputLayout,
        required: Boolean? = false,
        view: TextView? = null
    ) {
        val phone = phoneEditText.text?.toString() ?: ""
        val context = phoneEditText.context

        val errorTextColor = R.color.negative
        val mainTextColor = R.color.text_light
        val errorColor = ContextCompat.getColor(context, errorTextColor)
        val textColor = ContextCompat.getColor(context, mainTextColor)

        val errorText = "Please enter a valid cell phone number"

        // Validation runs on the normalized digits, so "(555) 123-4567" is checked as
        // "5551234567".
        if (phone.isNotEmpty()) {
            val normal = PhoneNumberUtils.normalizeNumber(phone)
            // Required fields need the full check and recolor the optional label; optional fields
            // only need isValidDigits, so a short "555123" passes without error and the label
            // color is left as is.
            if (required == true) {
                if (isValidPhoneNumber(normal)) {
                    view?.setTextColor(textColor)
                    phoneInputLayout.error = null
                } else {
                    view?.setTextColor(errorColor)
                    phoneInputLayout.error = errorText
                }
            } else {
                if (phone.isNotEmpty()) {
                    if (isValidDigits(normal)) {
                        phoneInputLayout.error = null
                    } else {
                        phoneInputLayout.error = errorText
                    }
                } else {
                    phoneInputLayout.error = null
                }
            }
        } else {
            if (required == true) {
                view?.setTextColor(errorColor)
                phoneInputLayout.error = errorText
            } else {
                view?.setTextColor(textColor)
                phoneInputLayout.error = null
            }
        }
    }

    /**
     * simply determine if the input is valid digits
     */
    fun isValidDigits(phoneNumberString: String): Boolean {
        // An empty string is digits-only, so it passes here; isValidPhoneNumber rejects it
        // separately.
        if (TextUtils.isDigitsOnly(phoneNumberString)) {
            // A leading 0 or 1 rejects the number, e.g. "5551234567" passes while "1551234567"
            // fails.
            if (!phoneNumberString.startsWith("0") && !phoneNumberString.startsWith("1")) {
                return true
            }
        }
        return false
    }

    /**
     * this determines if a phone number has the correct number of digits and can pass
     * the internal rules governing whether or not
     * {@link PhoneNumberUtils#isGlobalPhoneNumber} returns true.
     */
    fun isValidPhoneNumber(phoneNumberString: String): Boolean {
        // For example, "5551234567" passes the digit rule and the length of ten, then depends on
        // isGlobalPhoneNumber; "555123456" fails on length and "1551234567" on its leading 1.
        return if (!isValidDigits(phoneNumberString)) {
            false
        } else {
            if (phoneNumberString.isNotEmpty()) {
                if (phoneNumberString.length == 10) {
                    if (PhoneNumberUtils.isGlobalPhoneNumber(phoneNumberString)) {
                        true
                    } else {
                        false
                    }
                } else {
                    false
                }
            } else {
                false
            }
        }
    }


}
