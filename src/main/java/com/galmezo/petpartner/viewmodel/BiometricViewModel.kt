/*
 * Wraps AndroidX biometric login for an activity: createBiometricPrompt builds the prompt and
 * routes its callbacks, createPromptInfo supplies the dialog settings it is shown with, and
 * describeAvailableBiometrics summarises device support as text. Success goes straight to the
 * caller's lambda. Errors that need the user's attention become strings on message for the screen
 * to observe.
 */
package com.galmezo.petpartner.viewmodel

import android.content.Context
import android.content.pm.PackageManager
import androidx.appcompat.app.AppCompatActivity
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.galmezo.petpartner.R
import logging.Logger

open class BiometricViewModel(): ViewModel() {

    /**
     * Written only by the error callback and exposed read-only through message.
     */
    private val mutableMessage = MutableLiveData<String>()
    val message: LiveData<String> = mutableMessage

    fun createBiometricPrompt(
        activity: AppCompatActivity,
        processSuccess: (BiometricPrompt.AuthenticationResult) -> Unit
    ): BiometricPrompt {

        // The main executor runs the callbacks on the UI thread, so processSuccess may touch views
        // directly.
        val executor = ContextCompat.getMainExecutor(activity)

        val callback = object : BiometricPrompt.AuthenticationCallback(){
            // Only the listed codes post a message. Any other code, such as a user cancel or a tap
            // on the negative button, is just logged, so the screen shows nothing for it.
            override fun onAuthenticationError(errCode: Int, errString: CharSequence) {
                super.onAuthenticationError(errCode, errString)

                when(errCode) {
                    BiometricPrompt.ERROR_NO_SPACE -> {
                        mutableMessage.postValue("Insufficient device storage space to complete the biometric login. Please free up space and try again")
                    }
                    BiometricPrompt.ERROR_LOCKOUT -> mutableMessage.postValue("Biometric login is temporarily locked. Please wait for a few minutes before trying again")
                    BiometricPrompt.ERROR_VENDOR -> mutableMessage.postValue("Please try again or use an alternative authentication method")
                    BiometricPrompt.ERROR_LOCKOUT_PERMANENT -> mutableMessage.postValue("Biometric login is locked due to too many failed attempts. Please try again later")
                    BiometricPrompt.ERROR_NO_BIOMETRICS -> mutableMessage.postValue("Please enroll your biometrics in the device settings")
                    BiometricPrompt.ERROR_HW_NOT_PRESENT -> mutableMessage.postValue("Biometric login is not supported")
                    else -> {
                        Logger.debug("Biometric failed, please try again later")
                    }
                }
                Logger.debug("errCode is $errCode and errString is: $errString")
            }

            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                super.onAuthenticationSucceeded(result)
                processSuccess.invoke(result)
            }
        }
        return BiometricPrompt(activity, executor, callback)
    }

    /**
     * The builder's build() throws unless negative button text is set when device credentials are
     * not allowed. Confirmation is off so that a passive biometric such as face can finish without
     * an extra tap.
     */
    fun createPromptInfo(activity: AppCompatActivity) =
         BiometricPrompt.PromptInfo.Builder()
            .apply {
                setTitle(activity.getString(R.string.biometric_title))
                setSubtitle(activity.getString(R.string.login_to_your_account))
                setConfirmationRequired(false)
                setNegativeButtonText(activity.getString(R.string.prompt_info_use_app_password))
            }.build()

    /**
     * Joins the sensor features and the BIOMETRIC_STRONG status into one comma-separated string,
     * which is never empty. For example, a phone with a fingerprint sensor and nothing enrolled
     * gives "Fingerprint, No biometrics enrolled".
     */
    fun describeAvailableBiometrics(context: Context): String {
        val biometrics = mutableListOf<String>()

        if (context.packageManager.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)) {
            biometrics.add("Fingerprint")
        }

        if (context.packageManager.hasSystemFeature(PackageManager.FEATURE_FACE)) {
            biometrics.add("Face")
        }

        if (context.packageManager.hasSystemFeature(PackageManager.FEATURE_IRIS)) {
            biometrics.add("Iris")
        }

        val biometricManager = BiometricManager.from(context)

        when (biometricManager.canAuthenticate(
            BiometricManager.Authenticators.BIOMETRIC_STRONG
        )) {
            BiometricManager.BIOMETRIC_SUCCESS -> {
                // A feature name already describes a working sensor, so the fallback is added only
                // when no feature flag was found.
                if (biometrics.isEmpty()) biometrics.add("Other Biometric (Strong)")
            }
            BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE -> biometrics.add("No biometric hardware")
            BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE -> biometrics.add("Biometric hardware unavailable")
            BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> biometrics.add("No biometrics enrolled")
            else -> biometrics.add("Unknown biometric status")
        }

        return biometrics.joinToString(", ")
    }
}
