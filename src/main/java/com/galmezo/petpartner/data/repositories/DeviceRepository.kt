/*
 * Wraps the device logout and mobile-details endpoints of PrinoTecAPI. Every method catches any
 * exception, records it with Crashlytics and returns null. `logout` suspends on `awaitResponse`
 * and hands back the whole Response. `logoutUser` and `postMobileDetails` block the calling thread
 * with `execute()` and return only the body, so for them an HTTP error and a thrown exception both
 * come back as null.
 */
package com.galmezo.petpartner.data.repositories

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galmezo.petpartner.data.models.db.Device
import com.galmezo.petpartner.data.models.payload.pushnotifications.MobileDetailsDTO
import com.galmezo.petpartner.data.remote.api.PrinoTecAPI
import java.net.SocketTimeoutException
import retrofit2.Response
import retrofit2.awaitResponse

class DeviceRepository(
    private val prinoTecAPI: PrinoTecAPI
) {

    /**
     * Callers can inspect the status code of the returned Response; null here means only that the
     * call threw.
     */
    suspend fun logout(currentUserId: Long, currentDeviceId: Long): Response<Device>? {
        return try {
            prinoTecAPI.logoutUser(currentUserId, currentDeviceId).awaitResponse()
        } catch (e: SocketTimeoutException) {
            FirebaseCrashlytics.getInstance().recordException(e)
            null
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            null
        }
    }

    /**
     * Must not run on the main thread. A non-2xx reply has a null body, so it returns null just as
     * a failure does.
     */
    fun logoutUser(currentUserId: Long, currentDeviceId: Long): Device? {
        return try {
            val response = prinoTecAPI.logoutUser(currentUserId, currentDeviceId).execute()
            response.body()
        } catch (e: SocketTimeoutException) {
            FirebaseCrashlytics.getInstance().recordException(e)
            null
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            null
        }
    }

    fun postMobileDetails(
        currentUserId: Long?,
        registrationId: String?,
        idiom: Int,
        bundleVersion: Int,
        deviceToken: String?,
        deviceModel: String?
    ): Device? {
        val dto = MobileDetailsDTO(registrationId, idiom, bundleVersion, deviceToken, deviceModel)
        // With no user id the request is skipped and null is returned.
        if (currentUserId == null) return null
        return try {
            val response = prinoTecAPI.postMobileDetails(currentUserId, dto).execute()
            response.body()
        } catch (e: SocketTimeoutException) {
            FirebaseCrashlytics.getInstance().recordException(e)
            null
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            null
        }
    }
}
