package com.galmezo.petpartner.viewmodel

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.local.PrinoTecDB
import com.galmezo.petpartner.data.local.SecurePreferences
import com.galmezo.petpartner.data.models.DeepLink
import com.galmezo.petpartner.data.models.db.Animal
import com.galmezo.petpartner.data.models.db.ResponseError
import com.galmezo.petpartner.data.models.db.User
import com.galmezo.petpartner.data.models.db.place.Place
import com.galmezo.petpartner.data.models.dto.user.CreateSecuredUserDTO
import com.galmezo.petpartner.data.models.dto.user.CreateUserDTO
import com.galmezo.petpartner.data.models.dto.user.RegisterPendingUserDTO
import com.galmezo.petpartner.data.models.requests.PrinoTecAuthenticationRequest
import com.galmezo.petpartner.data.repositories.FirebaseMessagingServiceRepository
import com.galmezo.petpartner.data.repositories.TokenRepository
import com.galmezo.petpartner.data.repositories.UserRepository
import com.galmezo.petpartner.utils.NetworkUtils
import com.galmezo.petpartner.utils.Resource
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.ApiRequestType
import analytics.FirebaseAnalyticsHelper
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import retrofit2.Response
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import java.util.concurrent.TimeUnit

/**
 * ViewModel for user authentication flows.
 *
 * Handles:
 * - User signup (new account creation)
 * - Auto-login from deep links (from secured or unsecured email links)
 * - Session management (save user, clear pending registration)
 *
 * ## Architecture Role
 *
 * This ViewModel acts as a coordinator for auth operations:
 * 1. Uses [UserRepository] for signup operations
 * 2. Uses [TokenRepository] for authentication tokens
 * 3. Uses [PrinoTecDB] for local database operations
 * 4. After account creation, refreshes pets and places
 *
 * ## Data Flow
 *
 * After account creation, in turn:
 * 1. [saveSession] persists user to local DB + shared prefs, then the user is authenticated
 * 2. Sends mobile details to Firebase
 * 3. [PetViewModel.refreshUserAnimals] loads user's pets/events
 * 4. [PlaceSyncHelper.fetchAndStorePlaces] syncs places
 *
 * @param appPrefs Secure preferences for storing auth state
 * @param repository For sending device details to Firebase
 * @param tokenRepository For OAuth token retrieval
 * @param userRepository For user CRUD operations
 * @param application Application context
 *
 * @see UserRepository User API operations
 * @see createAccount Main signup flow
 * @see autoLogin Deep link auto-authentication flow
 */
class AuthViewModel(
    private val appPrefs: SecurePreferences,
    private val repository: FirebaseMessagingServiceRepository,
    private val tokenRepository: TokenRepository,
    private val userRepository: UserRepository,
    private val application: Application
) : BiometricViewModel() {

    // ═══════════════════════════════════════════════════════════════════════
    // LIVE DATA STATE
    // ═══════════════════════════════════════════════════════════════════════

    // Internal loading states (private)
    private val _loadingStatus = MutableLiveData<Resource<Any?>>()
    private val _statusMessage = MutableLiveData<Resource<Any?>>()
    private val _animalIdState = MutableLiveData<Long>()
    private val _placeIdState = MutableLiveData<Long>()
    private val _verificationState = MutableLiveData<Unit>()

    // Passed to the pet and place refresh helpers after account creation
    var refreshedAnimals = MutableLiveData<List<Animal>>()
        /**
         * The setter is private, so outside code cannot swap the instance that the refresh helpers
         * post into.
         */
        private set
    var refreshedPlaces = MutableLiveData<MutableList<Place>>()
        private set

    // Public loading state (exposed to UI)
    /** Pending registration status updates */
    val loadingStatus: LiveData<Resource<Any?>> get() = _loadingStatus
    /** Account creation/auto-login status messages (errors, loading, success) */
    val statusMessage: LiveData<Resource<Any?>> get() = _statusMessage
    /** Animal id from the deep link, set by setAnimalId */
    val animalIdState: LiveData<Long> get() = _animalIdState
    /** Place id from the deep link, set by setPlaceId */
    val placeIdState: LiveData<Long> get() = _placeIdState

    /**
     * Emits when pending registration is completed successfully by [autoLogin],
     * after every step of its coroutine has run.
     */
    val verificationState: LiveData<Unit> get() = _verificationState

    // Reports uncaught coroutine exceptions to Crashlytics
    private val exceptionHandler = CrashExceptionHandler()

    // ═══════════════════════════════════════════════════════════════════════
    // PASSWORD STORAGE
    // ═══════════════════════════════════════════════════════════════════════

    // Password and email kept from registerPendingUser, so that autoLogin
    // (from the verification link) can complete the registration.
    // Both are also stored in SecurePreferences and cleared after a successful auto-login.
    private var pendingPassword: String? = null
    private var pendingEmail: String? = null

    // ═══════════════════════════════════════════════════════════════════════
    // ERROR HANDLING
    // ═══════════════════════════════════════════════════════════════════════

    /**
     * Handles API error responses by extracting messages and updating status.
     * Falls back to a generic message when the response holds no valid error.
     */
    private fun handleErrorResponse(userResponse: Response<*>, type: ApiRequestType?, statusCode: Int?): ResponseError? {
        val e = NetworkUtils.parseError(
            userResponse.errorBody(),
            userResponse.code()
        )

        // Either way the parsed error is returned, even when it is null or invalid, so callers
        // must handle a null errorDescription.
        if (e != null && e.isValid) {
            _statusMessage.postValue(
                Resource.error(
                    message = e.errorDescription,
                    requestType = type,
                    statusCode = statusCode)
            )

            return e
        } else {
            _statusMessage.postValue(
                Resource.error(
                    message = "Something went wrong...",
                    requestType = type,
                    statusCode = statusCode)
            )
            return e
        }
    }

    // ═══════════════════════════════════════════════════════════════════════
    // SESSION MANAGEMENT
    // ═══════════════════════════════════════════════════════════════════════

    /**
     * Saves user session to local database and shared preferences.
     *
     * Called after successful account creation. Updates:
     * - [PrinoTecActivity.COMPANION] singleton
     * - Local database
     * - Shared preferences for session persistence
     * - Firebase Analytics user ID
     *
     * @param user The created user object
     */
    private fun saveSession(user: User?) {

        PrinoTecActivity.COMPANION.currentUser = user
        // This reads back the companion value set on the line above, so the DB write matches the
        // in-memory user.
        PrinoTecDB.getInstance(application).createDBObject(PrinoTecActivity.COMPANION.currentUser)

        // Clearing this flag in prefs as well as on the companion keeps the login screen hidden
        // after a restart.
        appPrefs.putBoolean("SHOWLOGIN", false)

        // The email and user id are written only when present. A null user or null field leaves
        // any earlier stored value in place.
        user?.emailAddress?.let {
            appPrefs.putString("CURRENTEMAIL", it)
            PrinoTecActivity.COMPANION.currentEmail = it
        }
        user?.userId?.let {
            appPrefs.putLong("CURRENTUSERID", it)
            PrinoTecActivity.COMPANION.currentUserId = it
            FirebaseAnalyticsHelper.setUserId(it.toString())
        }

        PrinoTecActivity.COMPANION.showLoginScreen = false
    }

    /** Checks if pending registration credentials have expired (14 days). */
    fun isPendingRegistrationExpired(): Boolean {
        val timestamp = appPrefs.getLong("PENDING_REG_TIMESTAMP", 0L)
        // A missing timestamp (0) never counts as expired. Example: stored at T, the limit is 14 ×
        // 86,400,000 = 1,209,600,000 ms, so at T + 15 days it is expired. A clock set back before
        // T gives a negative difference and not expired.
        return timestamp > 0L && System.currentTimeMillis() - timestamp > TimeUnit.DAYS.toMillis(14)
    }

    /**
     * Registers a pending user and stores credentials for later autologin.
     *
     * Flow: Save credentials to prefs → Call API → Emit result state.
     * User then verifies email via link, triggering autoLogin().
     *
     * @param dto User registration data
     * @param password User's password (stored in [SecurePreferences])
     */
    fun registerPendingUser(dto: RegisterPendingUserDTO, password: String) {
        // The credentials are stored before the network check. A call made with no network still
        // overwrites any earlier pending registration and restarts the 14-day window.
        pendingPassword = password
        pendingEmail = dto.emailAddress
        appPrefs.putString("PENDING_REG_PASSWORD", password)
        // A null email is stored as "". autoLogin treats a blank stored email as absent, which
        // skips its email match check.
        appPrefs.putString("PENDING_REG_EMAIL", dto.emailAddress ?: "")
        appPrefs.putLong("PENDING_REG_TIMESTAMP", System.currentTimeMillis())

        val scope = CoroutineScope(Dispatchers.IO + Job())

        scope.launch (exceptionHandler) {
            if (!NetworkUtils.isNetworkAvailable(application)) {
                _loadingStatus.postValue(Resource.error(
                    message = application.getString(R.string.no_network_connection_title) ))
                return@launch
            } else {
                // Loading is emitted only after the network check passes, so a missing network
                // goes straight from no state to error.
                _loadingStatus.postValue(Resource.loading(
                    null,
                    message = application.getString(R.string.creating_your_account) ))

                val userResponse = userRepository.registerPendingUser(dto)
                val statusCode = userResponse.code()

                if (userResponse.isSuccessful) {
                    FirebaseAnalyticsHelper.logTrackedEventWithParams(
                        type = AnalyticsAction.API,
                        name = "registerPendingUser",
                        location = AnalyticsScreen.CREATE_ACCOUNT,
                        parameters = mapOf("type" to "normal"),
                    )
                    _loadingStatus.postValue(Resource.success(dto.emailAddress))
                } else {
                    val e = NetworkUtils.parseError(userResponse.errorBody(), statusCode)
                    // 403 always shows the user-exists string. 429 prefers a valid server
                    // description and falls back to the rate-limit string. Other codes fall back
                    // to the generic text.
                    val errorMessage = when {
                        statusCode == 403 -> application.getString(R.string.email_verification_user_exists)
                        statusCode == 429 -> e?.takeIf { it.isValid }?.errorDescription
                            ?: application.getString(R.string.autologin_rate_limited)
                        else -> e?.takeIf { it.isValid }?.errorDescription ?: "Something went wrong..."
                    }
                    _loadingStatus.postValue(Resource.error(
                        message = errorMessage,
                        requestType = ApiRequestType.REGISTER_PENDING_USER,
                        statusCode = statusCode,
                    ))
                    // errorCode is the parsed description and is null when parsing found no error,
                    // even when the message shown used a fallback.
                    FirebaseAnalyticsHelper.logErrorEvent(
                        type = AnalyticsAction.ERROR,
                        name = "registerPendingUser",
                        location = AnalyticsScreen.CREATE_ACCOUNT,
                        error = e?.errorDescription,
                        statusCode = statusCode,
                    )
                }
            }
        }
    }

    fun setAnimalId(value: Long) { _animalIdState.setValue(value) }

    fun setPlaceId(value: Long) { _placeIdState.setValue(value) }

    fun clearPendingRegistration() {
        appPrefs.remove("PENDING_REG_PASSWORD")
        appPrefs.remove("PENDING_REG_EMAIL")
        appPrefs.remove("PENDING_REG_TIMESTAMP")
        pendingPassword = null
        pendingEmail = null
    }

    /**
     * Completes pending registration after user clicks verification link.
     *
     * Uses the password stored by registerPendingUser together with the link bundle
     * to create the user via secured endpoint, then auto-logs in.
     *
     * @param bundle Link parameters (name, email address, phone number)
     * @param securityEmailCode Security code from verification email
     */
    fun autoLogin(bundle: Bundle, securityEmailCode: String) {
        // Retrieve password from memory or SharedPrefs
        val password = pendingPassword
            ?: appPrefs.getString("PENDING_REG_PASSWORD", "")?.takeIf { it.isNotBlank() }

        if (password == null) {
            FirebaseAnalyticsHelper.logTrackedEvent(
                type = AnalyticsAction.ERROR,
                name = "noPendingCredentials",
                location = AnalyticsScreen.DEEPLINK,
            )
            _statusMessage.postValue(Resource.error(
                message = application.getString(R.string.registration_session_not_found)
            ))
            return
        }

        // Enforce 14-day expiry on stored credentials
        if (isPendingRegistrationExpired()) {
            // Expired credentials are removed first. Any later link then fails at the
            // missing-password check above with the same message.
            clearPendingRegistration()
            FirebaseAnalyticsHelper.logTrackedEvent(
                type = AnalyticsAction.ERROR,
                name = "pendingCredentialsExpired",
                location = AnalyticsScreen.DEEPLINK,
            )
            _statusMessage.postValue(Resource.error(
                message = application.getString(R.string.registration_session_not_found)
            ))
            return
        }

        // Verify email from link matches what was originally registered
        val storedEmail = pendingEmail
            ?: appPrefs.getString("PENDING_REG_EMAIL", "")?.takeIf { it.isNotBlank() }
        val linkEmail = bundle.getString("emailAddress")
        // The check is skipped when no email is stored (none in memory, and a blank or missing
        // pref). A stored email must match the link's emailAddress exactly, with case counting.
        if (storedEmail != null && storedEmail != linkEmail) {
            FirebaseAnalyticsHelper.logTrackedEvent(
                type = AnalyticsAction.ERROR,
                name = "pendingEmailMismatch",
                location = AnalyticsScreen.DEEPLINK,
            )
            _statusMessage.postValue(Resource.error(
                message = application.getString(R.string.registration_session_not_found)
            ))
            return
        }

        // Cache the values read from prefs in memory, so later calls in this process skip the
        // prefs lookup. Values already in memory are not overwritten.
        if (pendingPassword == null) pendingPassword = password
        if (pendingEmail == null) pendingEmail = storedEmail

        val scope = CoroutineScope(Dispatchers.IO + Job())

        // Set only when every step of the coroutine below has run to its end
        var completedSuccessfully = false

        // Every step is launched in the same scope with a plain Job. A step that fails or cancels
        // the scope cancels the whole chain, including this outer coroutine.
        scope.launch(exceptionHandler) {
            if (!NetworkUtils.isNetworkAvailable(application)) {
                _statusMessage.postValue(Resource.error(
                    message = application.getString(R.string.no_network_connection_title) ))
                // Cancelling the scope is what keeps the completion handler from treating this
                // early return as success. It makes the completion throwable non-null, so
                // verificationState is not emitted and the pending credentials stay stored.
                scope.coroutineContext.cancel()
                return@launch
            }

            _statusMessage.postValue(Resource.loading(
                DeepLink.AUTOLOGIN,
                message = application.getString(R.string.creating_your_account) ))

            // Run each step in turn, waiting for it to finish before the next one
            val createUserJob = scope.launch(exceptionHandler) {
                // Names, email and phone come from the link bundle under these exact keys. A
                // missing key yields null for that field.
                val securedUser = CreateSecuredUserDTO(
                    firstName = bundle.getString("firstName"),
                    lastName = bundle.getString("lastName"),
                    emailAddress = bundle.getString("emailAddress"),
                    password = password,
                    phoneNumber = bundle.getString("phoneNumber"),
                    createdWithGeneratedPassword = false,
                    securityEmailCode = securityEmailCode
                )

                val userResponse = userRepository.createSecuredUser(securedUser)
                val user = userResponse.body()
                val statusCode = userResponse.code()
                val actualUser: User?

                if (!userResponse.isSuccessful || user == null) {
                    // 403 and 429 map to fixed strings whatever the response body says. Any other
                    // code uses the parsed error description, or the generic text when there is
                    // none or it is invalid.
                    val autoLoginErrorMessage = when (statusCode) {
                        403 -> {
                            application.getString(R.string.autologin_link_invalid)
                        }
                        429 -> {
                            application.getString(R.string.autologin_rate_limited)
                        }
                        else -> {
                            val e = NetworkUtils.parseError(userResponse.errorBody(), statusCode)
                            if (e != null && e.isValid) e.errorDescription
                            else "Something went wrong..."
                        }
                    }

                    _statusMessage.postValue(Resource.error(
                        message = autoLoginErrorMessage,
                        requestType = ApiRequestType.NEW_SECURED_USER,
                        statusCode = statusCode
                    ))
                    FirebaseAnalyticsHelper.logErrorEvent(
                        type = AnalyticsAction.ERROR,
                        name = "completePendingReg",
                        location = AnalyticsScreen.VERIFYING_EMAIL,
                        error = autoLoginErrorMessage,
                        statusCode = statusCode,
                    )
                    // Cancelling the shared scope Job also cancels the outer coroutine, which is
                    // suspended in createUserJob.join(). That join then throws, so sending device
                    // details and the refresh steps never run, and completedSuccessfully stays
                    // false.
                    scope.coroutineContext.cancel()
                    return@launch
                } else {
                    actualUser = user
                }

                // The session is saved before the token request. A failed token request therefore
                // still leaves the new user stored locally and in prefs.
                saveSession(actualUser)

                // Log analytics after the session is saved
                FirebaseAnalyticsHelper.logTrackedEventWithParams(
                    type = AnalyticsAction.API,
                    name = "completePendingReg",
                    location = AnalyticsScreen.VERIFYING_EMAIL,
                    parameters = mapOf("type" to "normal"),
                )

                // The token request uses the server-returned email and the password kept from
                // registerPendingUser, not any value taken from the link bundle.
                val userLoginResponse: PrinoTecAuthenticationRequest = PrinoTecAuthenticationRequest(
                    actualUser.emailAddress,
                    password,
                    "password"
                )

                val authResponse =
                    tokenRepository.authenticateUser(userLoginResponse)

                if (!authResponse.isSuccessful || authResponse.body() == null) {
                    handleErrorResponse(authResponse, ApiRequestType.USER_LOGIN, authResponse.code())
                    scope.coroutineContext.cancel()
                    return@launch
                }
            }
            // This join waits for account creation and token retrieval. If that step cancelled the
            // scope, the join throws and nothing below it runs.
            createUserJob.join()

            // Loading is emitted again once the user exists, ahead of the device-detail and
            // refresh steps.
            _statusMessage.postValue(Resource.loading(
                DeepLink.AUTOLOGIN,
                message = application.getString(R.string.creating_your_account) ))

            val sendMobileDetailsJob = scope.launch(exceptionHandler) {
                repository.sendMobileDetails(appPrefs, application = application)
            }
            sendMobileDetailsJob.join()

            val refreshAnimalsJob = scope.launch(exceptionHandler) {
                PetViewModel.refreshUserAnimals(
                    application,
                    refreshedAnimals
                )
            }
            refreshAnimalsJob.join()

            val placesJob = scope.launch(exceptionHandler) {
                PlaceSyncHelper.Companion.fetchAndStorePlaces(
                    application,
                    refreshedPlaces,
                )
            }
            placesJob.join()

            // This is reached only after placesJob has been joined. A cancelled scope throws at an
            // earlier join, so this line never runs on failure.
            completedSuccessfully = true
        }.apply {
            // The credentials are cleared only after every step has finished. After a failure or
            // cancellation they stay stored, so the same link can be retried until the 14-day
            // expiry.
            invokeOnCompletion{ throwable ->
                // Clear stored credentials once every step has run
                if (completedSuccessfully) {
                    clearPendingRegistration()
                }
                // verificationState fires only when there is no throwable and every step has
                // finished. An early return after cancelling the scope emits nothing here.
                if (throwable != null) {
                    FirebaseCrashlytics.getInstance().recordException(throwable)
                } else if (completedSuccessfully) {
                    _verificationState.postValue(Unit)
                }
            }
        }
    }

    /**
     * Creates a new user account and auto-logs in.
     *
     * Flow, each step waiting for the one before:
     * 1. Call createUser/createSecuredUser API
     * 2. Save session to local DB
     * 3. Authenticate to get OAuth tokens
     * 4. Send device info to Firebase
     * 5. Refresh user's animals, then places
     *
     * @param userDTO User registration data
     * @param link Deep link type (determines secured vs unsecured endpoint)
     * @param securityEmailCode Security code for secured registration
     */
    fun createAccount(userDTO: CreateUserDTO, link: DeepLink? = null, securityEmailCode: String? = null) {
        val scope = CoroutineScope(Dispatchers.IO + Job())

        scope.launch (exceptionHandler) {
            // Check network connectivity before making API call
            if (!NetworkUtils.isNetworkAvailable(application)) {
                _statusMessage.postValue(Resource.error(
                    message = application.getString(R.string.no_network_connection_title) ))
                // Cancelling here makes the completion throwable non-null. Without it, the outer
                // coroutine would end normally and the completion handler would emit success right
                // after the no-network error.
                scope.coroutineContext.cancel()
                return@launch
            }

            _statusMessage.postValue(Resource.loading(
                link,
                message = application.getString(R.string.creating_your_account) ))

            // Run data operations in turn
            val createUserJob = scope.launch (exceptionHandler) {

                val userResponse : Response<User>

                if (link == null) {

                    userResponse = userRepository.createUser(userDTO)

                } else {

                    val securedUser = CreateSecuredUserDTO(
                        firstName = userDTO.firstName,
                        lastName = userDTO.lastName,
                        emailAddress = userDTO.emailAddress,
                        password = userDTO.password,
                        phoneNumber = userDTO.phoneNumber,
                        securityEmailCode = securityEmailCode
                    )

                    userResponse = userRepository.createSecuredUser(securedUser)
                }

                val newUser = userResponse.body()
                val statusCode = userResponse.code()

                if (!userResponse.isSuccessful || newUser == null) {
                    val endpointName = if (link != null) ApiRequestType.NEW_SECURED_USER else ApiRequestType.NEW_USER
                    // For a secured link, 403 and 429 get fixed messages and errorResponse is
                    // null, so the analytics errorCode is null. Other codes use the parsed error,
                    // which may also be null or invalid.
                    val errorResponse = if (link != null) {
                        when (statusCode) {
                            403 -> {
                                _statusMessage.postValue(Resource.error(
                                    message = application.getString(R.string.autologin_link_invalid),
                                    requestType = endpointName,
                                    statusCode = statusCode,
                                ))
                                null
                            }
                            429 -> {
                                _statusMessage.postValue(Resource.error(
                                    message = application.getString(R.string.autologin_rate_limited),
                                    requestType = endpointName,
                                    statusCode = statusCode,
                                ))
                                null
                            }
                            else -> handleErrorResponse(userResponse, endpointName, statusCode)
                        }
                    } else {
                        handleErrorResponse(userResponse, endpointName, statusCode)
                    }
                    FirebaseAnalyticsHelper.logErrorEvent(
                        type = AnalyticsAction.ERROR,
                        name = if (link != null) "createAccount" else "accountCreation",
                        location = if (link != null) AnalyticsScreen.SPLASH_SCREEN else AnalyticsScreen.CREATE_ACCOUNT,
                        method = if (link != null) "autologin" else "normal",
                        error = errorResponse?.errorDescription,
                        statusCode = userResponse.code(),
                    )
                    // Cancelling the scope stops the outer coroutine at createUserJob.join(). The
                    // remaining steps are skipped and the completion handler sees a throwable
                    // instead of emitting success.
                    scope.coroutineContext.cancel()
                    return@launch
                }

                // Save session before logging analytics
                saveSession(newUser)

                // Verify server-returned email matches what user entered,
                // and log a discrepancy for monitoring.
                val requestedEmail = userDTO.emailAddress?.lowercase()
                // The comparison ignores case. A null requested email never equals the server
                // email, so it is always logged as a mismatch. This check only logs; creation
                // continues.
                val serverEmail = newUser.emailAddress.lowercase()
                if (requestedEmail != serverEmail) {
                    val logType = if (link != null) "autologin" else "normal"
                    FirebaseAnalyticsHelper.logTrackedEventWithParams(
                        type = AnalyticsAction.ERROR,
                        name = "emailMismatch",
                        location = if (link != null) AnalyticsScreen.SPLASH_SCREEN else AnalyticsScreen.CREATE_ACCOUNT,
                        parameters = mapOf(
                            "type" to logType,
                            "apiUserId" to newUser.userId.toString(),
                        ),
                    )
                }

                // Log analytics after the session is saved
                if (link != null) {
                    FirebaseAnalyticsHelper.logTrackedEventWithParams(
                        type = AnalyticsAction.API,
                        name = "createAccount",
                        location = AnalyticsScreen.SPLASH_SCREEN,
                        parameters = mapOf("type" to "autologin"),
                    )
                } else {
                    FirebaseAnalyticsHelper.logTrackedEventWithParams(
                        type = AnalyticsAction.API,
                        name = "accountCreation",
                        location = AnalyticsScreen.CREATE_ACCOUNT,
                        parameters = mapOf("type" to "normal"),
                    )
                }

                // The login uses the email returned by the server together with the password the
                // user entered, not the entered email.
                val userLoginResponse: PrinoTecAuthenticationRequest = PrinoTecAuthenticationRequest(
                    newUser.emailAddress,
                    userDTO.password,
                    "password"
                )

                val authResponse =
                    tokenRepository.authenticateUser(userLoginResponse)

                if (!authResponse.isSuccessful || authResponse.body() == null) {
                    handleErrorResponse(authResponse, ApiRequestType.USER_LOGIN, authResponse.code())
                    scope.coroutineContext.cancel()
                    return@launch
                }

            }
            // This join waits for account creation and token retrieval. A cancelled scope makes it
            // throw, so none of the later steps run.
            createUserJob.join()

            _statusMessage.postValue(Resource.loading(
                link,
                message = application.getString(R.string.creating_your_account) ))

            // Send device push token to Firebase
            val sendMobileDetailsJob = scope.launch (exceptionHandler) {
                repository.sendMobileDetails(appPrefs, application = application)
            }
            sendMobileDetailsJob.join()

            val refreshAnimalsJob = scope.launch (exceptionHandler) {
                PetViewModel.refreshUserAnimals(
                    application,
                    refreshedAnimals
                )
            }
            refreshAnimalsJob.join()

            // Fetch places after account creation
            val placesJob = scope.launch (exceptionHandler) {
                PlaceSyncHelper.Companion.fetchAndStorePlaces(
                    application,
                    refreshedPlaces,
                )
            }
            placesJob.join()

        }.apply {
            // Success is emitted whenever the coroutine ends without a throwable. Every failure
            // path above cancels the scope, so success follows only a completed run.
            invokeOnCompletion{ throwable ->
                if (throwable != null) {
                    FirebaseCrashlytics.getInstance().recordException(throwable)
                } else {
                    _statusMessage.postValue(Resource.success(
                        data = link))
                }
            }
        }
    }

    // ═══════════════════════════════════════════════════════════════════════
    // ENVIRONMENT INDICATOR
    // ═══════════════════════════════════════════════════════════════════════

    /**
     * Returns environment label for non-production builds.
     *
     * Values: "Sandbox", "Stage", "INT", or empty for production.
     */
    val environmentLabel: String get() = when {
        "prod".equals("sandbox", ignoreCase = true)      -> "Sandbox"
        "prod".equals("integration", ignoreCase = true)  -> "INT"
        "prod".equals("stage", ignoreCase = true)        -> "Stage"
        else                                             -> ""
    }

    // ═══════════════════════════════════════════════════════════════════════
    // EXCEPTION HANDLER
    // ═══════════════════════════════════════════════════════════════════════

    /**
     * Crash reporter for coroutines. Sends exceptions to Firebase Crashlytics.
     */
    class CrashExceptionHandler :
        AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {

        /**
         * Only uncaught exceptions from coroutines launched with this handler reach it.
         * Cancellation does not reach it.
         */
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            FirebaseCrashlytics.getInstance().recordException(exception)
        }
    }

    // ═══════════════════════════════════════════════════════════════════════
    // VIEWMODEL FACTORY
    // ═══════════════════════════════════════════════════════════════════════

    /**
     * Factory for creating [AuthViewModel] with dependencies.
     *
     * Provides all repositories and Application context needed by the ViewModel.
     */
    class ViewModelFactory(private val prefs: SecurePreferences,
                           private val firebaseRepository: FirebaseMessagingServiceRepository,
                           private val tokenRepository: TokenRepository,
                           private val userRepository: UserRepository,
                           private val application: Application
    ) : ViewModelProvider.Factory {
        /**
         * modelClass is ignored and an AuthViewModel is always built. Requesting any other class
         * fails with a ClassCastException where the result is used.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return AuthViewModel(prefs, firebaseRepository, tokenRepository, userRepository, application) as T
        }
    }
}
