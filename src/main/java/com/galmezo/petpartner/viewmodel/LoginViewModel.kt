/*
 * Runs an email/password login on a background coroutine and reports its progress to the UI as a
 * series of Resource values in one LiveData. login() checks the network and the input, then runs
 * authentication, the user fetch, device-detail upload, pet refresh and place sync in that order,
 * waiting for each step before the next. Failed HTTP responses go through handleResponseError,
 * which picks the message the UI shows. Thrown exceptions go to Crashlytics through a shared
 * handler. Factory builds the ViewModel with its repositories.
 */
package com.galmezo.petpartner.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galmezo.petpartner.R
import analytics.ApiRequestType
import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper
import com.galmezo.petpartner.data.local.SecurePreferences
import com.galmezo.petpartner.data.local.SharedPreferencesUtil
import com.galmezo.petpartner.data.models.AuthenticationToken
import com.galmezo.petpartner.data.models.db.ResponseError
import com.galmezo.petpartner.data.models.requests.PrinoTecAuthenticationRequest
import com.galmezo.petpartner.data.repositories.FirebaseMessagingServiceRepository
import com.galmezo.petpartner.data.repositories.TokenRepository
import com.galmezo.petpartner.data.repositories.UserRepository
import com.galmezo.petpartner.utils.EmailValidator
import com.galmezo.petpartner.utils.NetworkUtils
import com.galmezo.petpartner.utils.Resource
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import retrofit2.Response

/**
 * LoginViewModel
 *
 * This ViewModel handles the logic for user login with email and password, optional biometric
 * session handling, and post-login setup, including fetching user data and sending mobile device details.
 * It uses coroutines for background execution and exposes reactive [LiveData] for UI observation.
 *
 * Key Responsibilities:
 * - Authenticates user with email/password.
 * - Optionally enables the biometric session.
 * - Fetches user info and handles session preferences.
 * - Sends mobile details to the backend.
 * - Logs analytics and error events throughout the process.
 */
class LoginViewModel(
    appPrefs: SecurePreferences,
    firebaseMessagingServiceRepository: FirebaseMessagingServiceRepository,
    tokenRepository: TokenRepository,
    userRepository: UserRepository,
    application: Application
) : BiometricViewModel() {
    private val prefs = appPrefs
    private val messagingRepository = firebaseMessagingServiceRepository
    private val tokenRepository = tokenRepository
    private val userRepository = userRepository
    private val application = application

    /**
     * Holds the only login state the UI sees. It is written with postValue from IO threads:
     * loading first, then success or error. Any step that fails leaves its error as the last
     * value.
     */
    private val uiState = MutableLiveData<Resource<AuthenticationToken?>?>()
    val uiStateLiveData: LiveData<Resource<AuthenticationToken?>?> = uiState

    val biometricStatus = MutableLiveData<Resource<Any>>()
    val loginStatus = MutableLiveData<Resource<Any>>()

    /**
     * Stores the key it is given as its context key. Constructed with
     * CoroutineExceptionHandler.Key, so coroutines launched with it use it for exceptions that
     * nothing else catches and record them to Crashlytics.
     */
    class CoroutineErrorHandler(key: CoroutineContext.Key<*>) : CoroutineExceptionHandler,
        AbstractCoroutineContextElement(key) {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            FirebaseCrashlytics.getInstance().recordException(exception)
        }
    }

    /**
     * Passed to every launch in login(). Because the launched jobs are children of a
     * SupervisorJob, a thrown exception is delivered here instead of cancelling the sibling steps.
     */
    private val exceptionHandler: CoroutineExceptionHandler =
        CoroutineErrorHandler(key = CoroutineExceptionHandler.Key)

    /**
     * Handles error response parsing and emits appropriate UI state.
     */
    private fun handleResponseError(apiResponse: Response<*>, type: ApiRequestType): ResponseError? {
        // The status code is attached to both error states, so the UI can tell, for example, a 401
        // from a 500 even when the body cannot be parsed.
        val statusCode = apiResponse.code()
        val error = NetworkUtils.parseError(apiResponse.errorBody(), statusCode)
        // A parsed error that isValid shows its own errorDescription. A null or invalid parse
        // falls back to the generic message.
        return if (error != null && error.isValid) {
            uiState.postValue(
                Resource.error(
                    message = error.errorDescription,
                    requestType = type,
                    statusCode = statusCode
                )
            )
            error
        } else {
            uiState.postValue(
                Resource.error(
                    message = "Something went wrong...",
                    requestType = type,
                    statusCode = statusCode
                )
            )
            // Returns the parsed error even when it was null or invalid, so callers must not
            // assume it carries a description.
            error
        }
    }

    /**
     * Handles user login logic, including:
     * - Network availability check
     * - Email/password validation
     * - Authentication with email and password
     * - Biometric session state saving
     * - Fetching user data and sending device details, followed by refreshing the pets and places
     */
    fun login(email: String?, password: String?, biometrics: Boolean) {
        // Each call creates its own job and scope. Two calls to login run two independent flows
        // that post to the same uiState.
        val job = SupervisorJob()
        val scope = CoroutineScope(Dispatchers.IO + job)

        // Every step below is launched in this scope, so it is a child of the SupervisorJob and
        // not of this coroutine. If a step throws, exceptionHandler records it and join() returns
        // normally; a failed authentication or user fetch step then stops the login.
        scope.launch(exceptionHandler) {

            if (!NetworkUtils.isNetworkAvailable(application)) {
                FirebaseAnalyticsHelper.logErrorEvent(AnalyticsAction.ERROR, "login", AnalyticsScreen.LOGIN, "normal", application.getString(R.string.no_network_connection_title), 0)
                uiState.postValue(
                    Resource.error(
                        message = application.getString(R.string.no_network_connection_title)
                    )
                )
                // Cancelling the scope's job cancels this coroutine as well. The completion
                // handler then gets a non-null cause and skips the success post, so the error
                // above stays visible.
                scope.coroutineContext.cancel()
                return@launch
            }

            if (!EmailValidator.isValidEmail(email)) {
                FirebaseAnalyticsHelper.logErrorEvent(AnalyticsAction.ERROR, "login", AnalyticsScreen.LOGIN, "normal", "Invalid email", 0)
                FirebaseAnalyticsHelper.logErrorEvent(AnalyticsAction.ERROR, "invalidEmail", AnalyticsScreen.LOGIN)
                uiState.postValue(
                    Resource.error(
                        message = application.getString(R.string.it_looks_like_the_email_you_entered_is_invalid),
                        title = application.getString(R.string.oops)
                    )
                )
                scope.coroutineContext.cancel()
                return@launch
            }

            // Both checks run before any request, so invalid input never reaches the server.
            if (!EmailValidator.isStrongPassword(password)) {
                FirebaseAnalyticsHelper.logErrorEvent(AnalyticsAction.ERROR, "login", AnalyticsScreen.LOGIN, "normal", "Invalid password", 0)
                FirebaseAnalyticsHelper.logErrorEvent(AnalyticsAction.ERROR, "invalidPassword", AnalyticsScreen.LOGIN)
                uiState.postValue(
                    Resource.error(
                        message = application.getString(R.string.it_looks_like_the_password_you_entered_is_invalid),
                        title = application.getString(R.string.oops)
                    )
                )
                scope.coroutineContext.cancel()
                return@launch
            }

            // Posted only after validation passes. Its data is null.
            uiState.postValue(
                Resource.loading(
                    null,
                    application.getString(R.string.logging_in)
                )
            )

            val authStep = scope.launch(exceptionHandler) {
                val authenticationRequest =
                    PrinoTecAuthenticationRequest(email, password, "password")
                val apiResponse = tokenRepository.authenticateUser(authenticationRequest)

                if(biometrics) {
                    // Records whether biometric login can be used: true only for a successful
                    // response with a non-null body.
                    SharedPreferencesUtil.setBiometricsSessionEnabled(application, (apiResponse.isSuccessful && apiResponse.body() != null))
                }
                if (!apiResponse.isSuccessful) {
                    val error = handleResponseError(
                        apiResponse,
                        ApiRequestType.USER_LOGIN
                    )
                    FirebaseAnalyticsHelper.logErrorEvent(AnalyticsAction.ERROR, "login", AnalyticsScreen.LOGIN, "normal", error?.errorDescription, apiResponse.code())
                    if(biometrics) {
                        // On a failed authentication, the whole biometrics preference file is
                        // wiped, not just the session flag.
                        SecurePreferences.clearSharedPreferencesFile(application, "biometrics_prefs")
                    }
                    scope.coroutineContext.cancel()
                    return@launch
                }
            }
            authStep.join()
            // isCancelled is also true for a step that failed with an exception. A thrown error
            // recorded by exceptionHandler therefore ends the login here with the generic message.
            if (authStep.isCancelled) {
                uiState.postValue(Resource.error(message = "Something went wrong..."))
                scope.coroutineContext.cancel()
                return@launch
            }

            val userStep = scope.launch(exceptionHandler) {
                val userResponse = userRepository.fetchUser(application)
                // Runs before the response is checked, so the logout flag is cleared even if the
                // fetch fails.
                SharedPreferencesUtil.setUserRequestedLogout(application, false)
                // Both a non-2xx code and a 2xx response with an empty body count as failure. For
                // example, a 200 with no body still posts an error tagged FETCH_USER with status
                // 200.
                if (!userResponse.isSuccessful || userResponse.body() == null) {
                    FirebaseAnalyticsHelper.logErrorEvent(AnalyticsAction.ERROR, "login", AnalyticsScreen.LOGIN, "normal", userResponse.message(), userResponse.code())
                    handleResponseError(
                        userResponse,
                        ApiRequestType.FETCH_USER
                    )

                    if(biometrics) {
                        SecurePreferences.clearSharedPreferencesFile(application, "biometrics_prefs")
                    }
                    scope.coroutineContext.cancel()
                    return@launch
                } else {
                    val user = userResponse.body()
                    // If userId is null, toString on the nullable value yields the text "null",
                    // and that text is sent as the analytics id.
                    FirebaseAnalyticsHelper.setUserId(user?.userId.toString())
                    if(biometrics) {
                        // Inside this branch the response is already known to be successful with a
                        // body. The flag is therefore set to true.
                        SharedPreferencesUtil.setBiometricsSessionEnabled(application, (userResponse.isSuccessful && userResponse.body() != null))

                        val params = mapOf("method" to describeAvailableBiometrics(application))
                        FirebaseAnalyticsHelper.logTrackedEventWithParams(AnalyticsAction.API, "login", AnalyticsScreen.LOGIN, params)
                    } else {
                        val params = mapOf("method" to "normal")
                        FirebaseAnalyticsHelper.logTrackedEventWithParams(AnalyticsAction.API, "login", AnalyticsScreen.LOGIN, params)
                    }
                }
            }
            userStep.join()
            if (userStep.isCancelled) {
                uiState.postValue(Resource.error(message = "Something went wrong..."))
                scope.coroutineContext.cancel()
                return@launch
            }

            // These three steps run one after another. Because each is a supervised child with the
            // recording handler, an exception in one is recorded and the next still runs. None of
            // them can turn the result into an error.
            scope.launch(exceptionHandler) {
                messagingRepository.sendMobileDetails(prefs, application)
            }.join()

            scope.launch(exceptionHandler) {
                PetViewModel.refreshUserAnimals(application)
            }.join()

            scope.launch(exceptionHandler) {
                PlaceSyncHelper.fetchAndStorePlaces(application)
            }.join()

        }.invokeOnCompletion { throwable ->
            if (throwable != null) {
                FirebaseCrashlytics.getInstance().recordException(throwable)
            } else {
                val currentValue: Resource<AuthenticationToken?>? = uiState.value

                // Success carries the data of whatever value uiState currently holds. After the
                // loading state, that data is null.
                uiState.postValue(Resource.success(currentValue?.data))
            }
        }
    }

    /**
     * Holds the dependencies so the ViewModel can be created through ViewModelProvider, which
     * needs a factory for constructor arguments.
     */
    class Factory(
        private val prefs: SecurePreferences,
        private val firebaseRepository: FirebaseMessagingServiceRepository,
        private val tokenRepository: TokenRepository,
        private val userRepository: UserRepository,
        private val app: Application
    ) : ViewModelProvider.Factory {

        /**
         * Ignores modelClass and always builds a LoginViewModel. It must only be requested for
         * that class, because the unchecked cast does not verify the type.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return LoginViewModel(prefs, firebaseRepository, tokenRepository, userRepository, app) as T
        }
    }
}
