/*
 * Builds a device-details payload and posts it to the server for the signed-in user. The payload
 * holds the stored push registration token, the package version code, the build model with its SDK
 * level, and the Android ID. sendRegistrationToServer calls getDeviceRequestBody, then handles a
 * successful response. It records in the static PetPartnerActivity.hasSentRegId flag, and in
 * preferences, whether the server returned a device, and stores that device's id. Nothing is sent
 * unless both preferences and a context are given and a positive user id is stored.
 */
package com.galmezo.petpartner.data.remote.fcm;

import ae.ApiCall;
import ae.ApiCallback;
import ae.ApiResponse;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.galmezo.petpartner.data.local.SecurePreferences;
import com.galmezo.petpartner.data.models.db.Device;
import com.galmezo.petpartner.data.models.payload.pushnotifications.MobileDetailsDTO;
import com.galmezo.petpartner.data.remote.api.ApiClient;
import com.galmezo.petpartner.data.repositories.UserRepository;
import com.galmezo.petpartner.view.activities.PetPartnerActivity;

import analytics.CrashLogger;

public class PrinoTecFirebaseMessagingServiceViewModel {

    /**
     * Returns null only when the context is null. appPrefs is used without a check, so callers
     * must pass non-null preferences, as sendRegistrationToServer does. A missing token falls back
     * to "".
     */
    public static MobileDetailsDTO getDeviceRequestBody(SecurePreferences appPrefs, Context activity) {

        if (activity == null) {
            return null;
        }

        MobileDetailsDTO requestBody = null;

        String deviceToken =  appPrefs.getString("GCMREGISTRATIONID_KEY", "");
        // Every request sends 1 as the device type.
        int deviceType = 1;
        // Stays 0 if the package lookup fails; that error is only logged, not rethrown.
        int appVersion = 0;
        try {
            appVersion = activity.getApplicationContext().getPackageManager().getPackageInfo(activity.getApplicationContext().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException error) {
            CrashLogger.debug("getDevice", error.getMessage());
        }

        // Device Model & SDK version
        int sdkVersion = Build.VERSION.SDK_INT;
        // For example, model "X1" at SDK 34 yields "X1 sdk-34".
        String deviceModel = Build.MODEL + " sdk-" + sdkVersion;

        // Android ID of the device, empty when not available
        String deviceId = Settings.Secure.getString(activity.getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        if (deviceId == null || deviceId.isEmpty()) {
            deviceId = "";
        }

        requestBody = new MobileDetailsDTO(deviceToken, deviceType, appVersion, deviceId, deviceModel);

        return requestBody;
    }

    public static void sendRegistrationToServer(SecurePreferences appPrefs, Context activity) {
        if (appPrefs == null || activity == null) {
            return;
        }

        // The default of -1 means no stored user, and any non-positive id ends the method with
        // nothing sent.
        long currentUserId =  appPrefs.getLong("CURRENTUSERID", -1L);
        if (currentUserId <= 0) {
            return;
        }

        UserRepository userRepository = UserRepository.create(ApiClient.getApiService());

        MobileDetailsDTO requestBody = getDeviceRequestBody(appPrefs, activity);
        if (requestBody == null) {
            return;
        }

        userRepository.sendMobileDetails(currentUserId, requestBody, new ApiCallback<Device>() {
            @Override
            public void onResponse(ApiCall<Device> call, ApiResponse<Device> response) {
                // A non-successful response changes no state. A successful empty body marks the
                // registration as unsent, while a device body marks it sent and keeps its
                // deviceId. The flag is then persisted under HASSENTREGID_KEY.
                if (response.isSuccessful()) {
                    Device deviceObject = response.body();
                    if (deviceObject == null) {
                        PetPartnerActivity.hasSentRegId =  false;
                    } else {
                        PetPartnerActivity.hasSentRegId =  true;
                        appPrefs.putLong("DEVICEID", deviceObject.deviceId);
                    }
                    appPrefs.putBoolean("HASSENTREGID_KEY", PetPartnerActivity.hasSentRegId);
                }
            }

            @Override
            public void onFailure(ApiCall<Device> call, Throwable t) {
                // Network failures are only logged; the static flag and the preferences stay
                // unchanged.
                CrashLogger.debug("sendMobileDetails", t.getMessage());
            }
        });
    }
}
