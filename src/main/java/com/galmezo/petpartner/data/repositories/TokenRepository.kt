/*
 * Talks to the token endpoint of PrinoTecAPI in one of two ways, a password grant or a refresh
 * grant, chosen by the request's grantType. It offers callback, blocking, raw Call and suspend
 * entry points for this. Only the suspend authenticateUser stores the response itself. The other
 * entry points hand the response to the caller, who can pass the body to the public saveToken.
 * Saving first checks the token with isAuthenticationTokenValid, which reports each problem to
 * Crashlytics. It then sets the tokens on PrinoTecActivity and copies them into secure preferences
 * with an absolute expiry time.
 */
package com.galmezo.petpartner.data.repositories

import analytics.CrashLogger
import analytics.FirebaseAnalyticsHelper
import android.content.Context
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galmezo.petpartner.data.local.SecurePreferences
import com.galmezo.petpartner.data.models.AuthenticationToken
import com.galmezo.petpartner.data.models.requests.PrinoTecAuthenticationRequest
import com.galmezo.petpartner.data.remote.api.PrinoTecAPI
import com.galmezo.petpartner.data.remote.api.services.ServiceFactory
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import com.galmezo.petpartner.viewmodel.RefreshTokenException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.awaitResponse
import java.util.Calendar

/**
 * Tokens saved by the suspend authenticateUser go to PrinoTecActivity and to prefs; when prefs is
 * null they reach PrinoTecActivity only.
 */
class TokenRepository(
    val prinoTecAPI: PrinoTecAPI,
    private val prefs: SecurePreferences? = null
) {
    companion object {
        @JvmStatic
        @JvmOverloads
        fun create(prefs: SecurePreferences? = null): TokenRepository =
            TokenRepository(ServiceFactory.createService(PrinoTecAPI::class.java, "https://auth.pawhub.example/"), prefs)
    }

    /**
     * Starts the request asynchronously and hands the outcome to callback; nothing is validated or
     * saved here, so the caller has to call saveToken with the body.
     */
    fun authenticateUser(authenticationRequest: PrinoTecAuthenticationRequest, callback: Callback<AuthenticationToken>) {
        // Only the exact, case-sensitive value refresh_token takes the refresh path; any other
        // grant type is sent as a login with username and password.
        if (authenticationRequest.grantType.equals("refresh_token")) {

            // On this path the analytics event is logged before the request is queued, so it
            // counts attempts, not successes.
            FirebaseAnalyticsHelper.logSimpleEvent("api_refreshToken")
            CrashLogger.log(TokenRepository::class.java, "Authenticating user using refresh token.")

            prinoTecAPI.refreshUserAuthentication(
                refreshToken = authenticationRequest.refreshToken,
                grantType = authenticationRequest.grantType,
                scope = authenticationRequest.scope,
                clientId = authenticationRequest.clientId,
                clientSecret = authenticationRequest.clientSecret
            ).enqueue(callback)
        } else {

            CrashLogger.log(TokenRepository::class.java, "Authenticating user using login credentials.")

            prinoTecAPI.authenticateUser(
                username = authenticationRequest.username,
                password = authenticationRequest.password,
                grantType = authenticationRequest.grantType,
                scope = authenticationRequest.scope,
                clientId = authenticationRequest.clientId,
                clientSecret = authenticationRequest.clientSecret
            ).enqueue(callback)
        }
    }

    /**
     * Returns false for a null token or a null or empty access or refresh token, and records one
     * Crashlytics exception per problem found. For example, an empty access token with a null
     * refresh token gives two reports and false.
     */
    fun isAuthenticationTokenValid(authenticationToken: AuthenticationToken?): Boolean {
        if (authenticationToken == null) {
            FirebaseCrashlytics.getInstance().recordException(RefreshTokenException("Refresh Token Error - Received a NULL token response"))
            return false
        }

        // A bad access token still lets the refresh token checks run and report
        var isValid = true
        if (authenticationToken.accessToken == null) {
            FirebaseCrashlytics.getInstance().recordException(RefreshTokenException("Refresh Token Error - Received a NULL access token"))
            isValid = false
        } else if (authenticationToken.accessToken?.isEmpty() == true) {
            FirebaseCrashlytics.getInstance().recordException(RefreshTokenException("Refresh Token Error - Received an empty access token"))
            isValid = false
        }

        // A refresh token problem returns false at once, whatever the access token check decided.
        if (authenticationToken.refreshToken == null) {
            FirebaseCrashlytics.getInstance().recordException(RefreshTokenException("Refresh Token Error - Received a NULL refresh token"))
            return false
        } else if (authenticationToken.refreshToken?.isEmpty() == true) {
            FirebaseCrashlytics.getInstance().recordException(RefreshTokenException("Refresh Token Error - Received an empty refresh token"))
            return false
        }
        return isValid
    }

    /**
     * Runs the request on the calling thread with execute, so it must not be called on Android's
     * main thread. An HTTP error still comes back as a Response with isSuccessful false; only a
     * thrown exception, such as a network failure, is recorded and turned into null. The result is
     * not saved.
     */
    fun refreshToken(authenticationRequest: PrinoTecAuthenticationRequest): Response<AuthenticationToken>? {

        FirebaseAnalyticsHelper.logSimpleEvent("api_refreshToken")
        return try {
            val response = prinoTecAPI.refreshUserAuthentication(
                refreshToken = authenticationRequest.refreshToken,
                grantType = authenticationRequest.grantType,
                scope = authenticationRequest.scope,
                clientId = authenticationRequest.clientId,
                clientSecret = authenticationRequest.clientSecret
            ).execute()

            response
        } catch ( e: Exception ) {
            FirebaseCrashlytics.getInstance().recordException(e)
            null
        }
    }

    /**
     * Returns the request without running it, so the caller chooses execute or enqueue; the
     * analytics event is logged even if the call never runs.
     */
    fun refreshTokenCall(authenticationRequest: PrinoTecAuthenticationRequest): Call<AuthenticationToken> {

        FirebaseAnalyticsHelper.logSimpleEvent("api_refreshToken")
        return prinoTecAPI.refreshUserAuthentication(
            refreshToken = authenticationRequest.refreshToken,
            grantType = authenticationRequest.grantType,
            scope = authenticationRequest.scope,
            clientId = authenticationRequest.clientId,
            clientSecret = authenticationRequest.clientSecret
        )
    }


    /**
     * Saves the given AuthenticationToken to the app's secure preferences.
     * The access and refresh tokens along with the expiration time are stored.
     *
     * @param context - Context to access the secure preferences.
     * @param token - The AuthenticationToken object to be saved.
     */
    fun saveToken(context: Context, token: AuthenticationToken?) {

        // The null test lets Kotlin treat token as non-null below; a null token has already failed
        // the validity check.
        if (!isAuthenticationTokenValid(token) || token == null) {
            return
        }

        // Saving access and refresh tokens on PrinoTecActivity.kt companion object
        PrinoTecActivity.setAccessToken(token.accessToken)
        PrinoTecActivity.setRefreshToken(token.refreshToken)

        // The values stored are the ones read back from PrinoTecActivity, with an empty string when
        // it returns null.
        val newAccessToken = PrinoTecActivity.getAccessToken() ?: ""
        val newRefreshToken = PrinoTecActivity.getRefreshToken() ?: ""

        // Save to secure preferences
        val prefs = PrinoTecActivity.getSecurePreferences(context)
        prefs?.putString("ACCESS_TOKEN", newAccessToken)
        prefs?.putString("REFRESH_TOKEN", newRefreshToken)
        // Stores an absolute time in epoch milliseconds: with expiresIn 3600, taken as seconds,
        // the value is now plus 3,600,000.
        prefs?.putLong("ACCESS_TOKEN_EXPIRES_AT", Calendar.getInstance().timeInMillis + token.expiresIn * 1000)

    }


    /**
     * Same steps as the public saveToken, but it writes to the prefs passed to the constructor
     * instead of looking them up from a Context.
     */
    private fun saveToken(token: AuthenticationToken?) {

        if (!isAuthenticationTokenValid(token) || token == null) {
            return
        }

        // Saving access and refresh tokens on PrinoTecActivity.kt companion object
        PrinoTecActivity.setAccessToken(token.accessToken)
        PrinoTecActivity.setRefreshToken(token.refreshToken)

        val newAccessToken = PrinoTecActivity.getAccessToken() ?: ""
        val newRefreshToken = PrinoTecActivity.getRefreshToken() ?: ""

        // Save to secure preferences
        val prefs = this.prefs
        prefs?.putString("ACCESS_TOKEN", newAccessToken)
        prefs?.putString("REFRESH_TOKEN", newRefreshToken)

        val calendar = Calendar.getInstance()
        prefs?.putLong("ACCESS_TOKEN_EXPIRES_AT", calendar.timeInMillis + (1000 *token.expiresIn))

    }


    /**
     * Suspends on awaitResponse instead of blocking the thread, and a network failure is thrown to
     * the caller rather than returned. Only a 2xx response is passed to saveToken. A 2xx body that
     * fails validation is returned unchanged without being stored.
     */
    suspend fun authenticateUser(request: PrinoTecAuthenticationRequest): Response<AuthenticationToken> {

        val call = if (request.grantType != "refresh_token") {
            CrashLogger.log(TokenRepository::class.java, "Authenticating user using login credentials.")
            prinoTecAPI.authenticateUser(
                    username = request.username,
                    password = request.password,
                    grantType = request.grantType,
                    scope = request.scope,
                    clientId = request.clientId,
                    clientSecret = request.clientSecret
            )
        } else {
            CrashLogger.log(TokenRepository::class.java, "Authenticating user using refresh token.")
            FirebaseAnalyticsHelper.logSimpleEvent("api_refreshToken")
            prinoTecAPI.refreshUserAuthentication(
                    refreshToken = request.refreshToken,
                    grantType = request.grantType,
                    scope = request.scope,
                    clientId = request.clientId,
                    clientSecret = request.clientSecret
            )
        }

        val response = call.awaitResponse()

        if (response.isSuccessful()) {
            saveToken(response.body())
        }

        return response

    }

}
