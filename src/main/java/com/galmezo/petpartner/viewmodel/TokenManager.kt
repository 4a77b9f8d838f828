/*
 * Provides session helpers around the signed-in user. refreshToken exchanges the refresh token
 * held on PrinoTecActivity for a new token and saves it through TokenRepository. A flag skips a
 * call that arrives while another refresh is running. Login state and user type come from
 * PrinoTecActivity's current user id and user. The remaining helpers check sync flags and fetch
 * the user from UserRepository.
 */
package com.galmezo.petpartner.viewmodel

import android.app.Application
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galmezo.petpartner.data.models.db.User
import com.galmezo.petpartner.data.models.requests.PrinoTecAuthenticationRequest
import com.galmezo.petpartner.data.repositories.TokenRepository
import com.galmezo.petpartner.data.repositories.UserRepository
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import analytics.CrashLogger
import retrofit2.awaitResponse

abstract class TokenManager {
    companion object Session {

        /**
         * Set before the try block and cleared in finally, so a thrown exception cannot leave
         * later refreshes blocked.
         */
        private var isRefreshing = false

        suspend fun refreshToken(currentActivity: Application) {
            if (isRefreshing) {
                CrashLogger.debug("HomeScreen", "getHomeItems | We are currently refreshing the token")
                return
            }
            isRefreshing = true
            try {
                val tokenRepository = TokenRepository.create()

                // Without a refresh token no request is made; the call only logs and returns.
                if (PrinoTecActivity.refreshToken.isNullOrEmpty()) {
                    CrashLogger.error("HomeScreen", "getHomeItems | mRefreshToken is null or empty")
                } else {
                    val response = tokenRepository.refreshTokenCall(
                        PrinoTecAuthenticationRequest(
                            PrinoTecActivity.refreshToken,
                            "refresh_token"
                        )
                    ).awaitResponse()

                    // Failures are only logged, and exceptions go to Crashlytics; the caller gets
                    // no result either way.
                    if (response.isSuccessful) {
                        tokenRepository.saveToken(currentActivity, response.body())
                    } else {
                        CrashLogger.error(
                            "Home",
                            "getHomeItems - refreshToken - invalid tokenResponse"
                        )
                    }
                }
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
            } finally {
                isRefreshing = false
                CrashLogger.debug("HomeScreen", "getHomeItems | FINISHED refreshToken call")
            }
        }

            fun isLoggedIn(): Boolean {
                // Both a positive id and a non-null user are required.
                return PrinoTecActivity.currentUserId > 0 && PrinoTecActivity.currentUser != null
            }

            /**
             * Recomputed on every read, so it follows login state as it changes.
             */
            val userType: String
                get() = if (isLoggedIn()) {
                    "existing_user"
                } else {
                    "new_user"
                }

        fun isUserSynced(): Boolean {
            val user = PrinoTecActivity.currentUser
            // A missing user counts as not synced.
            return user != null && user.isSynced()
        }

        fun isAdditionalDataSynced(user: User?): Boolean {
            // Comparing with true makes a null user or null additionalData return false.
            return user?.additionalData?.isSynced == true
        }

        suspend fun fetchCurrentUser(currentActivity: Application): User? {
            val userRepository = UserRepository.create(currentActivity)
            val response = userRepository.fetchUser(currentActivity)
            // Returns null for a failed response or an empty body, so callers cannot tell these
            // cases apart.
            return if (response.isSuccessful && response.body() != null) {
                response.body()
            } else {
                null
            }
        }
    }
}
