package com.galmezo.petpartner.data.remote.fcm

import android.app.Application
import android.content.Context
import android.os.Build
import android.provider.Settings
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import com.galmezo.petpartner.data.local.SecurePreferences
import com.galmezo.petpartner.data.models.db.Device
import com.galmezo.petpartner.data.models.payload.pushnotifications.MobileDetailsDTO
import com.galmezo.petpartner.data.remote.api.PrinoTecAPI
import com.galmezo.petpartner.data.repositories.UserRepository
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import analytics.CrashLogger
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object FirebaseMessagingServiceRepository {

    /**
     * Fetches an FCM Token if none is stored and then sends it to the server
     * @param appPrefs app's encrypted private preferences
     * @param application to get access to contentResolver
     */
    @JvmStatic
    fun sendMobileDetails(appPrefs: SecurePreferences?, application: Application?) {
        if (appPrefs == null || application == null) { return }

        val fcmToken = appPrefs.getString("GCMREGISTRATIONID_KEY", "")

        // No token is stored yet, so it must be fetched and sent
        if (fcmToken.isNullOrEmpty()) {
            // The token request is asynchronous. This method returns before the token is saved or
            // sent, and the listener sends it later.
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->

                // check if task performed successfully
                if (!task.isSuccessful) {
                    // Get exception and write it to Crashlytics
                    val exception: Exception? = task.exception
                    exception?.let { task ->
                        FirebaseCrashlytics.getInstance().recordException(task)
                    }
                    return@addOnCompleteListener
                }

                // Get new Instance ID token
                val newToken =
                    task.result // Using FirebaseMessaging.getInstance().getToken();
                // A null or empty token is neither stored nor sent, so the next call tries the
                // fetch again.
                if (newToken?.isNotEmpty() == true) {
                    //save the token
                    appPrefs.putString("GCMREGISTRATIONID_KEY", newToken)
                    // The token is saved first because sendRegistrationToServer reads it back from
                    // prefs through getDeviceRequestBody.
                    sendRegistrationToServer(appPrefs, application)
                    //Server will be alerted that this token now exists
                }
            }
            return
        }
        //If the code gets here the token has previously been stored
        //Server will be alerted with the stored token
        sendRegistrationToServer(appPrefs, application)
    }

    /**
     * Returns null only when no context is given. The token field is an empty string if none is
     * stored.
     */
    fun getDeviceRequestBody(
        appPrefs: SecurePreferences,
        mApplication: Context?
    ): MobileDetailsDTO? {
        mApplication ?: return null
        val newToken = appPrefs.getString("GCMREGISTRATIONID_KEY", "")
        val osAppVersion = 759
        val androidOperatingSystemType = 1
        val deviceInfo = android.os.Build.MODEL + " sdk-" + Build.VERSION.SDK_INT
        var androidId =
            Settings.Secure.getString(mApplication.applicationContext.contentResolver, "android_id") ?: ""
        // The build flavor is compared with "prod"; in this build no suffix is added
        if (androidId.isNotEmpty() && !"prod".equals("prod", ignoreCase = true)) {
            androidId += "-prod"
        }
        return MobileDetailsDTO(
            newToken, androidOperatingSystemType, osAppVersion, androidId, deviceInfo
        )
    }

    @JvmStatic
    fun sendRegistrationToServer(appPrefs: SecurePreferences?, mApplication: Context?) {
        appPrefs ?: return
        mApplication ?: return

        val currentUserId = appPrefs.getLong("CURRENTUSERID", -1L)
        // Nothing is sent without a positive user id. The default -1 and 0 both stop here. A
        // stored token is sent by a later call once a user id exists.
        if (currentUserId <= 0) { return }

        val userRepository = UserRepository(PrinoTecAPI.getInstance())
        val mobileDetails = getDeviceRequestBody(appPrefs, mApplication) ?: return

        userRepository.sendMobileDetails(currentUserId, mobileDetails, object : Callback<Device> {
            override fun onFailure(call: Call<Device>, t: Throwable) {
                // Failures are only logged. There is no retry, and the sent flag is left
                // unchanged.
                CrashLogger.logger.e("sendMobileDetails", t.message)
            }

            override fun onResponse(call: Call<Device>, response: Response<Device>) {
                if (response.isSuccessful) {
                    val device = response.body()

                    // A successful response without a body records the id as not sent and leaves
                    // DEVICEID unchanged.
                    if (device == null) {
                        PrinoTecActivity.hasSentRegistrationId = false
                    } else {
                        PrinoTecActivity.hasSentRegistrationId = true
                        appPrefs.putLong("DEVICEID", device.deviceId)
                    }
                    // This is written only on a 2xx response. Error codes and failures leave
                    // HASSENTREGID_KEY as it was.
                    appPrefs.putBoolean("HASSENTREGID_KEY", PrinoTecActivity.hasSentRegistrationId)
                }
            }
        })
    }
}
