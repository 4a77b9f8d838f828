/*
 * Builds Retrofit service proxies whose requests share one Gson setup and one OkHttp client shape.
 * Each call to the four-argument createService makes a fresh Gson, Retrofit builder and OkHttp
 * client, so nothing is cached between calls. Outgoing requests get a Bearer token read from
 * PrinoTecActivity.accessToken at send time, plus optional key headers. When the server answers
 * 401, TokenAuthenticator refreshes the token pair through TokenRepository, writes it back into
 * the same PrinoTecActivity fields, and retries until three responses have piled up in the chain.
 */
package com.galmezo.petpartner.data.remote.api.services

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.GsonBuilder
import com.galmezo.petpartner.data.models.db.Appointment
import com.galmezo.petpartner.data.models.db.InAppNotification
import com.galmezo.petpartner.data.models.db.Note
import com.galmezo.petpartner.data.models.db.Service
import com.galmezo.petpartner.data.models.db.place.Place
import com.galmezo.petpartner.data.models.db.place.ProviderService
import com.galmezo.petpartner.data.models.requests.PrinoTecAuthenticationRequest
import com.galmezo.petpartner.data.remote.api.deserializers.AppointmentStateDeserializer
import com.galmezo.petpartner.data.remote.api.deserializers.ClientSelectedOptionDeserializer
import com.galmezo.petpartner.data.remote.api.deserializers.NotificationTypeDeserializer
import com.galmezo.petpartner.data.remote.api.deserializers.PlaceOpenStateDeserializer
import com.galmezo.petpartner.data.remote.api.deserializers.RepeatFrequencyDeserializer
import com.galmezo.petpartner.data.remote.api.deserializers.ResponseMethodDeserializer
import com.galmezo.petpartner.data.remote.api.deserializers.ServiceClassificationDeserializer
import com.galmezo.petpartner.data.remote.api.deserializers.ServiceTypeDeserializer
import com.galmezo.petpartner.data.repositories.TokenRepository
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import com.galmezo.petpartner.viewmodel.RefreshTokenException
import analytics.CrashLogger
import android.os.Handler
import android.os.Looper
import java.util.concurrent.TimeUnit
import okhttp3.Authenticator
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ServiceFactory {

    fun <S> createService(serviceClass: Class<S>, urlBase: String): S {
        // Both nulls fail the checks in the request interceptor, so services made this way send no
        // X-Api-Key or mock-response header.
        return createService(serviceClass, urlBase, null, null)
    }

    /**
     * The key arguments are captured by the interceptor and read on every request, so the values
     * passed here apply to all calls of the returned service.
     */
    fun <S> createService(serviceClass: Class<S>, urlBase: String, xApiKEy: String?, xMockResponseKey: String?): S {

        val okHttpClient = OkHttpClient.Builder()
        // This ends up holding the same builder as okHttpClient, since authenticator returns the
        // builder it was called on.
        val clientBuilder: OkHttpClient.Builder

        // Date fields go through Gson's own date handling with the setDateFormat pattern, where Z
        // is a numeric offset such as +0000. The enum types below go through the int-key
        // deserializers instead.
        val gson = GsonBuilder()
                .addSerializationExclusionStrategy(object:ExclusionStrategy {
                    override fun shouldSkipField(f: FieldAttributes): Boolean {
                        return false
                    }
                    // During serialization only, a field whose class has the simple name
                    // SimpleDateFormat is left out of the JSON body. No field is skipped for its
                    // own sake, since shouldSkipField always returns false.
                    override fun shouldSkipClass(clazz: Class<*>): Boolean {
                        return clazz.simpleName == "SimpleDateFormat"
                    }
                })
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                .registerTypeAdapter(Place.PlaceOpenState::class.java, PlaceOpenStateDeserializer())
                .registerTypeAdapter(Service.ServiceType::class.java, ServiceTypeDeserializer())
                .registerTypeAdapter(ProviderService.ServiceClassification::class.java, ServiceClassificationDeserializer())
                .registerTypeAdapter(Appointment.AppointmentState::class.java, AppointmentStateDeserializer())
                .registerTypeAdapter(Appointment.ClientSelectedOption::class.java, ClientSelectedOptionDeserializer())
                .registerTypeAdapter(Note.RepeatFrequency::class.java, RepeatFrequencyDeserializer())
                .registerTypeAdapter(Appointment.ResponseMethod::class.java, ResponseMethodDeserializer())
                .registerTypeAdapter(InAppNotification.NotificationType::class.java, NotificationTypeDeserializer())
                .create()

        // The builder is left unbuilt here so the configured client can be attached just before
        // build.
        val retrofit = Retrofit.Builder()
                .baseUrl(BackendAddress.resolve(urlBase))
                .addConverterFactory(GsonConverterFactory.create(gson))
                // Callbacks touch views, so they run on the main thread, as Retrofit arranges by
                // itself only where it finds the Dalvik VM.
                .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
        val loggingInterceptor = HttpLoggingInterceptor()

        // OkHttp consults this authenticator when a response comes back 401.
        clientBuilder = okHttpClient.authenticator(TokenAuthenticator())

        // Application interceptors run in the order they were added, so this logger sees each
        // request before the header interceptor below adds Authorization and the key headers.
        clientBuilder.addInterceptor(loggingInterceptor)
        clientBuilder.connectTimeout(45, TimeUnit.SECONDS)
        clientBuilder.readTimeout(45, TimeUnit.SECONDS)
        clientBuilder.writeTimeout(45, TimeUnit.SECONDS)

        // The token is read anew for every request, so a token written by TokenAuthenticator is
        // used by later calls without rebuilding the service.
        clientBuilder.addInterceptor(Interceptor { chain ->
            val originalRequest: Request = chain.request()
            val requestBuilder = originalRequest.newBuilder()
            requestBuilder.addHeader("Authorization", "Bearer " + PrinoTecActivity.accessToken)

            // Both key headers are skipped for null, for an empty string, or for the literal text
            // "null"; for example, xApiKEy = "null" sends no X-Api-Key.
            if (xApiKEy?.isNotEmpty() == true && xApiKEy != "null") {
                requestBuilder.addHeader("X-Api-Key", xApiKEy)
            }

            if (xMockResponseKey?.isNotEmpty() == true && xMockResponseKey != "null") {
                requestBuilder.addHeader("x-mock-response-code", xMockResponseKey)
            }

            val newRequest: Request = requestBuilder.build()
            // The authenticator's retries happen inside OkHttp's follow-up handling, below this
            // interceptor. A retried request therefore keeps these headers, and only its
            // Authorization is replaced.
            chain.proceed(newRequest)
        })

        // Without this, Retrofit would create its own default OkHttpClient, losing the timeouts,
        // authenticator and interceptors set above.
        retrofit.client(clientBuilder.build())
        return retrofit.build()
                .create(serviceClass)
    }

        /**
         * Runs on the OkHttp call thread for a 401 response and returns either a retry request or
         * null. Null makes OkHttp hand the 401 back to the caller.
         */
        private class TokenAuthenticator : Authenticator {
            override fun authenticate(route: Route?, response: Response): Request? {
                val refreshToken = PrinoTecActivity.refreshToken
                if (!refreshToken.isNullOrEmpty()) {
                    val tokenRepository = TokenRepository.create()
                    // The result is used right here, so this refresh completes before any retry is
                    // built; it sends the stored refresh token with the literal "refresh_token".
                    val tokenResponse = tokenRepository.refreshToken(
                        PrinoTecAuthenticationRequest(
                            refreshToken,
                            "refresh_token"
                        )
                    )
                    if (tokenResponse != null) {
                        if (tokenResponse.isSuccessful && tokenResponse.body() != null) {
                            val token = tokenResponse.body()
                            // New tokens are stored only when isAuthenticationTokenValid accepts
                            // them. Otherwise the old access token stays in PrinoTecActivity, and
                            // that is what the retry sends.
                            if (tokenRepository.isAuthenticationTokenValid(token)) {
                                PrinoTecActivity.accessToken = token?.accessToken
                                PrinoTecActivity.refreshToken = token?.refreshToken
                            }
                        } else {
                            // A non-2xx answer, or a 2xx answer with an empty body, is recorded
                            // with its HTTP code (for example "code: 400"), and the token fields
                            // are left unchanged.
                            FirebaseCrashlytics.getInstance().recordException(
                                RefreshTokenException(
                                    "RefreshToken was not successful -> code: " + tokenResponse.code()
                                )
                            )
                        }
                    }else {
                        FirebaseCrashlytics.getInstance().recordException(
                            RefreshTokenException(
                                "Refresh Token Error - Received a NULL tokenResponse"
                            )
                        )
                    }
                    // This check comes after the refresh attempt, so every 401 triggers a refresh
                    // call, including the one that ends the retries. Traced: the first 401 counts
                    // 1, its retry's 401 counts 2, and the next counts 3 and stops, so at most two
                    // retries follow the original request.
                    if (responseCount(response) >= 3) {
                        CrashLogger.instance.log("ServiceFactory", "TokenAuthenticator - responseCount  >= 3 exiting call")
                        FirebaseCrashlytics.getInstance().recordException(RefreshTokenException("Refresh Token Error - Retry limit exceeded"))
                        return null
                    }
                    // header replaces the Authorization value the interceptor set rather than
                    // adding a second one. The token read here is whatever the refresh step left
                    // in place.
                    return response.request.newBuilder()
                        .header("Authorization", "Bearer " + PrinoTecActivity.accessToken)
                        .build()
                } else {
                    FirebaseCrashlytics.getInstance().recordException(
                        RefreshTokenException(
                            "mRefreshToken is empty, cannot request to refresh token"
                        )
                    )
                    // With no refresh token no retry is attempted, so the 401 goes back to the
                    // caller.
                    return null
                }
            }

            // Counts this response plus every prior response in its chain.
            private fun responseCount(response: Response?): Int {
                // Starts at 1 for the response passed in; a null argument also yields 1.
                var result = 1
                var r = response
                // also assigns the prior response to r before the null test, so each pass steps
                // one link back. The loop stops at the first response, which has no priorResponse.
                while (r?.priorResponse.also { r = it } != null) {
                    result++
                }
                CrashLogger.instance.log("ServiceFactory", "TokenRepository - responseCount $result")
                return result
            }
        }

}
