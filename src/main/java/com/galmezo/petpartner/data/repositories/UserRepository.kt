/*
 * Wraps the user endpoints of PrinoTecAPI and mirrors successful results locally. Callback methods
 * only enqueue the request and store nothing, while suspend methods await the response and, on
 * success with a body, save the User through prinoTecDB and its personal fields through
 * saveUserPII. Reading goes the other way: findUser loads the stored User and hydratePII
 * overwrites its personal fields from secure preferences. saveUserDetailsInCache also sets static
 * session fields on PrinoTecActivity, which the no-argument findUser later reads.
 */
package com.galmezo.petpartner.data.repositories

import android.app.Application
import android.content.Context
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galmezo.petpartner.data.local.PrinoTecDB
import com.galmezo.petpartner.data.local.SecurePreferences
import com.galmezo.petpartner.data.local.SharedPreferencesUtil
import com.galmezo.petpartner.data.models.db.Device
import com.galmezo.petpartner.data.models.db.User
import com.galmezo.petpartner.data.models.dto.user.CreateSecuredUserDTO
import com.galmezo.petpartner.data.models.dto.user.CreateUserDTO
import com.galmezo.petpartner.data.models.dto.user.ForgotPasswordDTO
import com.galmezo.petpartner.data.models.dto.user.OldGeneralPreferencesDTO
import com.galmezo.petpartner.data.models.dto.user.RegisterPendingUserDTO
import com.galmezo.petpartner.data.models.dto.user.UpdateUserDTO
import com.galmezo.petpartner.data.models.dto.user.UserDTO
import com.galmezo.petpartner.data.models.dto.user.UserProviderPreferencesDTO
import com.galmezo.petpartner.data.models.mappers.ChannelMapper
import com.galmezo.petpartner.data.models.payload.ChangePasswordRequestBody
import com.galmezo.petpartner.data.models.payload.pushnotifications.MobileDetailsDTO
import com.galmezo.petpartner.data.models.response.comms.OptOutResponse
import com.galmezo.petpartner.data.remote.api.PrinoTecAPI
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import java.net.SocketTimeoutException
import okhttp3.ResponseBody
import retrofit2.Callback
import retrofit2.Response
import retrofit2.awaitResponse

/**
 * The database and secure preferences are nullable, so any step using them is skipped when they
 * are absent; create supplies all three.
 */
class UserRepository(
    private val prinoTecAPI: PrinoTecAPI,
    private val prinoTecDB: PrinoTecDB? = null,
    private val securePreferences: SecurePreferences? = null
) {

    /**
     * The request runs asynchronously and its result goes only to the callback; nothing is stored
     * locally.
     */
    fun changeUserPassword(callback: Callback<ResponseBody>, body: ChangePasswordRequestBody?) {
        prinoTecAPI.changeUserPassword(body).enqueue(callback)
    }

    /**
     * The response is returned whether or not it succeeded, so callers must check it themselves;
     * local storage happens only for a 2xx response with a non-null body.
     */
    suspend fun createSecuredUser(newUser: CreateSecuredUserDTO): Response<User> {
        val response =  prinoTecAPI.createSecuredUser(newUser).awaitResponse()

        if (response.isSuccessful && response.body() != null) {
            prinoTecDB?.createDBObject(response.body())
            saveUserPII(response.body())
        }

        return response
    }

    suspend fun createUser(newUser: CreateUserDTO): Response<User> {
        val response = prinoTecAPI.createUser(newUser).awaitResponse()

        if (response.isSuccessful && response.body() != null) {
            prinoTecDB?.createDBObject(response.body())
            saveUserPII(response.body())
        }

        return response
    }

    /**
     * The API takes the pet id and reminder ids before the email and note, so arguments are
     * reordered here.
     */
    fun emailMedicalRecords(callback: Callback<ResponseBody>, email: String?, petId: String?, note: String?, reminderIds: String?) {
        prinoTecAPI.emailHealthReminders(petId, reminderIds, email, note).enqueue(callback)
    }

    fun fetchUser(callback: Callback<User?>) {
        prinoTecAPI.fetchUser().enqueue(callback)
    }

    fun findUser(): User? {
        // The id comes from static state set by saveUserDetailsInCache, so calling this before any
        // login has cached a user looks up whatever id that field holds.
        return findUser(PrinoTecActivity.currentUserId)
    }

    fun findUser(id: Long): User? {
        // A missing database or a result that is not a User gives null. Otherwise the personal
        // fields are replaced from secure preferences; with no secure preferences, each becomes an
        // empty string.
        return hydratePII(prinoTecDB?.fetchObjectById(User(), id) as? User)
    }

    /**
     * Null means the call threw, for example on a socket timeout. A server error still returns a
     * Response.
     */
    suspend fun forgotPassword(email: String): Response<Void>? {
        return try {
            prinoTecAPI.forgotPassword(ForgotPasswordDTO(email)).awaitResponse()
        } catch (e: SocketTimeoutException) {
            FirebaseCrashlytics.getInstance().recordException(e)
            null
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            null
        }
    }

    suspend fun fetchUser(context: Context): Response<User> {
        val response = prinoTecAPI.fetchUser().awaitResponse()
        if (response.isSuccessful) {
            // The body may be null here; saveUserDetailsInCache ignores a null user.
            saveUserDetailsInCache(context, response.body())
        }

        return response
    }

    suspend fun fetchUser(context: Context, userId: Long): Response<User> {
        val response = prinoTecAPI.getUser(userId).awaitResponse()
        if (response.isSuccessful) {
            // Notifications are saved only when the body is present, not on every success.
            response.body()?.let { user ->
                saveUserDetailsInCache(context, user)
                SharedPreferencesUtil.saveNotifications(context, user)
            }
        }
        return response
    }

    suspend fun oldUpdateNotificationPreferences(userId: Long, dto: OldGeneralPreferencesDTO): Response<User> {
        val response = prinoTecAPI.updateUserGeneralPreferences(userId, dto).awaitResponse()

        if (response.isSuccessful && response.body() != null) {
            prinoTecDB?.createDBObject(response.body())
            saveUserPII(response.body())
        }

        return response
    }

    /**
     * Nothing is stored locally because the response has no body.
     */
    suspend fun registerPendingUser(pendingUser: RegisterPendingUserDTO): Response<Void> {
        return prinoTecAPI.registerPendingUser(pendingUser).awaitResponse()
    }

    fun saveUserDetailsInCache(context: Context, user: User?) {
        if (user != null) {
            // These keys are the persisted copy of the session; the static fields below are the
            // in-memory copy used by findUser().
            securePreferences?.putBoolean("SHOWLOGIN", false)
            securePreferences?.putString("CURRENTEMAIL", user.emailAddress)
            securePreferences?.putLong("CURRENTUSERID", user.userId)

            PrinoTecActivity.showLoginScreen = false
            PrinoTecActivity.currentEmail = user.emailAddress
            PrinoTecActivity.currentUserId = user.userId

            // This uses the shared database instance rather than prinoTecDB, so the user is stored
            // even when this repository was built without a database.
            PrinoTecDB.getInstance(context).createDBObject(user)
            // This writes CURRENTEMAIL a second time, along with the other four personal keys.
            saveUserPII(user)
            PrinoTecActivity.currentUser = user
        }
    }

    fun sendMobileDetails(id: Long, mobileDetailsDTO: MobileDetailsDTO?, callback: Callback<Device>) {
        prinoTecAPI.postMobileDetails(id, mobileDetailsDTO).enqueue(callback)
    }

    suspend fun updateNotificationPreferences(userId: Long, dto: UserProviderPreferencesDTO): Response<OptOutResponse> {
        val response = prinoTecAPI.updateUserProvidersPreferences(userId, dto).awaitResponse()
        val optOutResponse = response.body()

        if (response.isSuccessful && optOutResponse != null) {
            // Existing opt-outs are cleared first so that channels missing from the new response
            // do not linger. Each mapped entry is then written; with no database, both steps are
            // skipped.
            prinoTecDB?.clearUserOptOuts(optOutResponse)
            for (userOptIn in ChannelMapper.map(optOutResponse)) {
                prinoTecDB?.createOptOutObject(userOptIn)
            }
        }

        return response
    }

    /**
     * Unlike updateUserById, this stores nothing locally.
     */
    fun updateUser(userId: Long, user: User?, callback: Callback<User?>) {
        prinoTecAPI.updateUserById(userId, user).enqueue(callback)
    }

    suspend fun updateUserById(
        userId: Long,
        firstName: String?,
        lastName: String?,
        mobilePhoneNumber: String?,
        zipCode: String?,
        emailNotifications: Boolean?,
        smsNotifications: Boolean?,
        pushNotifications: Boolean?
    ): Response<User> {
        val userDTO = UpdateUserDTO(
            userId,
            firstName,
            lastName,
            mobilePhoneNumber,
            zipCode,
            emailNotifications,
            smsNotifications,
            pushNotifications
        )

        // This API method returns a Response directly, so no awaitResponse is needed here.
        val response = prinoTecAPI.updateUserById(userId, userDTO)

        if (response.isSuccessful && response.body() != null) {
            prinoTecDB?.createDBObject(response.body())
            saveUserPII(response.body())
        }

        return response
    }

    suspend fun updateUserNotification(userId: Long, userDTO: UserDTO): Response<User> {
        val response = prinoTecAPI.updateUserNotificationsById(userId, userDTO).awaitResponse()

        if (response.isSuccessful && response.body() != null) {
            prinoTecDB?.createDBObject(response.body())
            saveUserPII(response.body())
        }

        return response
    }

    // Personal fields are kept in secure preferences and filled back into the stored user here.
    private fun hydratePII(user: User?): User? {
        return user?.apply {
            // Missing keys read as empty strings. zipCode is the only field left nullable when
            // secure preferences are absent.
            emailAddress = securePreferences?.getString("CURRENTEMAIL", "") ?: ""
            firstName = securePreferences?.getString("USER_FIRST_NAME", "") ?: ""
            lastName = securePreferences?.getString("USER_LAST_NAME", "") ?: ""
            mobilePhoneNumber = securePreferences?.getString("USER_PHONE", "") ?: ""
            zipCode = securePreferences?.getString("USER_ZIP_CODE", "")
        }
    }

    private fun saveUserPII(user: User?) {
        // With a null user, all five keys are overwritten with empty strings rather than removed.
        securePreferences?.putString("CURRENTEMAIL", user?.emailAddress ?: "")
        securePreferences?.putString("USER_FIRST_NAME", user?.firstName ?: "")
        securePreferences?.putString("USER_LAST_NAME", user?.lastName ?: "")
        securePreferences?.putString("USER_PHONE", user?.mobilePhoneNumber ?: "")
        securePreferences?.putString("USER_ZIP_CODE", user?.zipCode ?: "")
    }

    companion object {
        /**
         * The API and database come from their shared instances, while a new SecurePreferences is
         * built for each repository.
         */
        fun create(application: Application) = UserRepository(
            PrinoTecAPI.getInstance(),
            PrinoTecDB.getInstance(application),
            SecurePreferences(application)
        )
    }
}
