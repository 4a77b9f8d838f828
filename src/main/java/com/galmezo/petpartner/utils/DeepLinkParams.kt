/*
 * Turns deep-link referring parameters into a login Bundle and later checks whether that Bundle
 * can drive an auto-login. buildLoginBundle cleans the name and email fields and writes fixed
 * keys, and hasAutoLoginFields reads four of those same keys, so key names must stay in step in
 * both methods.
 */
package com.galmezo.petpartner.utils

import android.os.Bundle
import org.json.JSONObject
import java.net.URLDecoder

object DeepLinkParams {
    /**
     * Null or empty input gives "", so the result is never null.
     */
    private fun replaceSpacesWithPlus(str: String?): String {
        var str = str
        if (str != null && !str.isEmpty()) {
            str = str.replace(" ", "+")
        } else {
            str = ""
        }
        return str
    }

    /**
     * A malformed percent escape makes URLDecoder throw, and the raw value is then returned
     * unchanged.
     */
    fun decodeUrl(value: String): String {
        if (value.isEmpty()) {
            return value
        }
        try {
            return URLDecoder.decode(value, "UTF-8")
        } catch (e: Exception) {
            return value
        }
    }

    fun buildLoginBundle(referringParams: JSONObject): Bundle {
        val firstName = referringParams.optString("fn", "").replace("+", " ")
        val lastName = referringParams.optString("ln", "").replace("+", " ")
        val email = replaceSpacesWithPlus(
            decodeUrl(
                referringParams.optString(
                    "e",
                    ""
                )
            )
        )
        val phone = referringParams.optString("p", "")
        val appointmentId = referringParams.optString("appointmentId", "")
        val referralCode = referringParams.optString("v", "")

        val bundle = Bundle()
        bundle.putBoolean("isAutoLoginLink", true)
        bundle.putString("firstName", firstName)
        bundle.putString("lastName", lastName)
        bundle.putString("emailAddress", email)
        bundle.putString("phoneNumber", phone)
        bundle.putString("appointmentId", appointmentId)
        bundle.putString("referralCode", referralCode)
        bundle.putString(
            "securityEmailCode",
            referringParams.optString("securityEmailCode", "")
        )

        return bundle
    }

    /**
     * Phone, appointment id and referral code are not required; missing keys read as null, and the
     * "" values that buildLoginBundle stores count as blank, so either case fails.
     */
    fun hasAutoLoginFields(bundle: Bundle): Boolean {
        val securityCode = bundle.getString("securityEmailCode")
        val email = bundle.getString("emailAddress")
        val firstName = bundle.getString("firstName")
        val lastName = bundle.getString("lastName")

        return !securityCode.isNullOrBlank() && !email.isNullOrBlank() && !firstName.isNullOrBlank() && !lastName.isNullOrBlank()
    }
}
