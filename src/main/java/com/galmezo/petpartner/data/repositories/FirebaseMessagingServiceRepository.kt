/*
 * Registers this device for push notifications with the backend. `sendMobileDetails` is the entry
 * point. If no Firebase token is stored under the registration key, it asks FirebaseMessaging for
 * one, saves it and then calls `sendRegistrationToServer`; otherwise it calls that directly.
 * `sendRegistrationToServer` needs a positive stored user id, builds the payload through
 * `getDeviceRequestBody` (which reads the same key) and posts it via UserRepository. A successful
 * reply updates the stored device id, the persisted sent flag and
 * `PrinoTecActivity.hasSentRegistrationId`.
 */
package com.galmezo.petpartner.data.repositories

import analytics.CrashLogger
import android.app.Application
import android.content.Context
import android.os.Build
import android.provider.Settings
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import com.galmezo.petpartner.data.local.SecurePreferences
import com.galmezo.petpartner.data.models.db.Device
import com.galmezo.petpartner.data.models.payload.pushnotifications.MobileDetailsDTO
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object FirebaseMessagingServiceRepository {

    /**
     * Returns null only when context is null. Otherwise the registration id is read with an
     * empty-string default.
     */
    fun getDeviceRequestBody(appPrefs: SecurePreferences, context: Context?): MobileDetailsDTO? {
        if (context == null) {
            return null
        }
        var appChannel = "prod"
        val registrationId = appPrefs.getString("GCMREGISTRATIONID_KEY", "")
        // For example, model "X1" on API level 34 gives "X1 sdk-34".
        val deviceModel = android.os.Build.MODEL + " sdk-" + android.os.Build.VERSION.SDK_INT
        var deviceToken = Settings.Secure.getString(
            context.applicationContext.contentResolver,
            Settings.Secure.ANDROID_ID
        )

        // Device tokens from non-production channels carry the channel as a suffix
        if (deviceToken.isNullOrEmpty()) {
            // A missing ANDROID_ID is sent as an empty string rather than null, and no channel
            // suffix is added to it.
            deviceToken = ""
        } else if (!"prod".equals(appChannel, ignoreCase = true)) {
            // For a channel "beta", a token "abc" would become "abc-beta".
            deviceToken += "-" + appChannel
        }

        // The device type and build version are fixed values here, not read from the device or the
        // package.
        return MobileDetailsDTO(
            devicePushID = registrationId,
            mobileDeviceType = 1,
            buildVersion = 1244,
            hardwareDeviceID = deviceToken,
            phoneDescription = deviceModel
        )
    }

    fun sendMobileDetails(appPreferences: SecurePreferences?, application: Application?) {
        // If either argument is null, nothing happens and nothing is recorded.
        if (appPreferences != null && application != null) {
            val key = appPreferences.getString("GCMREGISTRATIONID_KEY", "")
            if (key.isNullOrEmpty()) {
                // The token arrives asynchronously, so the server post happens inside the
                // listener, after the token is saved.
                FirebaseMessaging.getInstance().token.addOnCompleteListener(OnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        task.exception?.let { FirebaseCrashlytics.getInstance().recordException(it) }
                        return@OnCompleteListener
                    }
                    val token = task.result
                    // The flow ends without posting, and the key stays empty, so the next call
                    // fetches a token again.
                    if (token.isNullOrEmpty()) return@OnCompleteListener
                    // Saved before posting because `getDeviceRequestBody` reads the registration
                    // id from this same key.
                    appPreferences.putString("GCMREGISTRATIONID_KEY", token)
                    sendRegistrationToServer(appPreferences, application)
                })
            } else {
                sendRegistrationToServer(appPreferences, application)
            }
        }
    }

    fun sendRegistrationToServer(appPreferences: SecurePreferences?, application: Application?) {
        if (appPreferences != null && application != null) {
            val currentUserId = appPreferences.getLong("CURRENTUSERID", -1)
            // The -1 default stands for no logged-in user, and registration is then skipped.
            if (currentUserId > 0) {
                val userRepository = UserRepository.create(application)
                val mobileDetails = getDeviceRequestBody(appPreferences, application)
                if (mobileDetails != null) {
                    userRepository.sendMobileDetails(currentUserId, mobileDetails, object : Callback<Device> {
                        override fun onFailure(call: Call<Device>, t: Throwable) {
                            // A network failure is only logged; the stored flags and device id
                            // keep their previous values.
                            CrashLogger.e("sendMobileDetails", t.message)
                        }
                        override fun onResponse(call: Call<Device>, response: Response<Device>) {
                            // A non-2xx response also leaves every stored value untouched.
                            if (response.isSuccessful) {
                                val device = response.body()
                                if (device == null) {
                                    // A successful response without a body counts as not sent.
                                    PrinoTecActivity.hasSentRegistrationId = false
                                } else {
                                    PrinoTecActivity.hasSentRegistrationId = true
                                    appPreferences.putLong("DEVICEID", device.deviceId)
                                }
                                // The persisted flag mirrors the static field, so both reflect the
                                // latest successful response.
                                appPreferences.putBoolean("HASSENTREGID_KEY", PrinoTecActivity.hasSentRegistrationId)
                            }
                        }
                    })
                }
            }
        }
    }
}
