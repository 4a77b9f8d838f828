/*
 * Keeps the signed-in user's session state for a screen: the user id, a signup-flow flag, the
 * current user and a one-off notice after settings are saved. handleIntent reads the id and flag
 * from the launching Intent. For a positive id, fetchUser shows a locally stored user as a
 * placeholder before replacing it with the server copy. saveNotificationSettings logs analytics
 * for each changed channel and sends the three notification flags plus the calendar-sync
 * preference to the server. It then restores or cancels reminder alarms for every note, depending
 * on the returned push setting. Errors in these coroutines go to a shared handler that records
 * them and posts a generic error.
 */
package com.galmezo.petpartner.viewmodel

import android.app.Application
import android.content.Context
import android.content.Intent
import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.ApiRequestType
import analytics.FirebaseAnalyticsHelper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.local.SecurePreferences
import com.galmezo.petpartner.data.local.SharedPreferencesUtil
import com.galmezo.petpartner.data.models.db.User
import com.galmezo.petpartner.data.models.dto.user.UserDTO
import com.galmezo.petpartner.data.repositories.ToDoRepository
import com.galmezo.petpartner.data.repositories.UserRepository
import com.galmezo.petpartner.utils.NetworkUtils
import com.galmezo.petpartner.utils.Resource
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class UserSessionViewModel(
    val application: Application,
    val userRepository: UserRepository,
    private val toDoRepository: ToDoRepository,

    ) :
    ViewModel() {
    /**
     * Holds the current user and request state; its data is also the baseline that
     * saveNotificationSettings compares against.
     */
    private val _status = MutableLiveData<Resource<User>>()
    val status: LiveData<Resource<User>>
        get() = _status
    /**
     * Set only after a successful save, holding the updated user with a confirmation message,
     * separately from status.
     */
    private val _notice = MutableLiveData<Resource<User>?>()
    val notice: LiveData<Resource<User>?>
        get() = _notice

    /**
     * Id used for the settings request; set from the intent or from secure preferences, and may
     * hold -1 when neither has one.
     */
    private val _userId = MutableLiveData<Long?>()
    val userId: LiveData<Long?>
        get() = _userId

    /**
     * Whether the screen was opened during signup; false when the intent carries no such extra.
     */
    private val _isSignupFlow = MutableLiveData<Boolean?>()
    val signupFlow: LiveData<Boolean?>
        get() = _isSignupFlow

    // Error Handling
    private val exceptionHandler: CoroutineExceptionHandler =
        object :
            AbstractCoroutineContextElement(
                CoroutineExceptionHandler.Key
            ), CoroutineExceptionHandler {
            override fun handleException(
                context: CoroutineContext,
                exception: Throwable
            ) {
                // Uncaught exceptions from coroutines launched with this handler are recorded,
                // and status becomes an error that keeps the user it held.
                FirebaseCrashlytics.getInstance().recordException(exception)
                // postValue lets this run from whatever thread the handler is invoked on.
                _status.postValue(
                    Resource.error(
                        data = status.value?.data,
                        message = "Something went wrong...Please try again in a moment"
                    )
                )
            }
        }

    /**
     * Gets the reminder notes and cancels their alarms
     */
    private fun clearReminderAlarms() {
        // Runs on the IO dispatcher without exceptionHandler, and nothing waits for it; each
        // note's reminder alarms are cancelled through the application context.
        viewModelScope.launch(Dispatchers.IO) {
            val reminders = toDoRepository.findNotes()
            reminders.forEach { reminder ->
                reminder.deleteReminderAlarms(application)
            }
        }
    }

    private fun fetchUser(userId: Long) {
        when (NetworkUtils.isNetworkAvailable(application)) {
            // When offline, status becomes an error with no user and no request is made.
            false -> {
                _status.value = Resource.error(
                    data = null,
                    message = application.resources.getString(
                        R.string.no_network_connection_title
                    )
                )
            }
            true -> {

                viewModelScope.launch(
                    exceptionHandler
                ) {
                    // set placeholder data from the stored user
                    if (status.value?.data == null) {
                        // Only runs when status has no user yet, so a repeated fetch keeps showing
                        // the user already held; resolveCurrentUser also posts the stored id to
                        // userId.
                        val tempUser = resolveCurrentUser(application)
                        _status.postValue(Resource.success(data = tempUser))
                    }

                    val response = userRepository.fetchUser(application, userId)
                    val currentUser = response.body()
                    // A failed or empty response keeps the body, if any, as the error's data; an
                    // empty body leaves the error without a user.
                    if (response.isSuccessful && currentUser != null) {
                        _status.value = Resource.success(data = currentUser)
                    } else {
                        _status.value = Resource.error(
                            data = currentUser,
                            message = "Something went wrong...Please try again in a moment",
                            requestType = ApiRequestType.FETCH_USER,
                            statusCode = response.code()
                        )
                    }
                }
            }
        }
    }

    /**
     * Reads the current user id from the preferences and looks up that user
     */
    private fun resolveCurrentUser(context: Context): User? {
        val preferences = SecurePreferences(application)

        // A missing key yields -1, and any id of 0 or below means no signed-in user, so null is
        // returned without a lookup.
        val id = preferences.getLong(
            "CURRENTUSERID",
            -1L
        )
        // Posted before the lookup, so userId follows the stored id even when no user is found.
        _userId.postValue(
            id
        )
        return if (id <= 0L) {
            null
        } else {
            userRepository.findUser(
                id
            )
        }
    }

    /**
     * Reads the user id and the signup flow flag from the intent extras
     */
    fun handleIntent(intent: Intent) {
        val extras = intent.extras
        if (extras != null) {
            // getLong defaults to -1, so an intent without userId posts -1 and skips fetchUser,
            // because only ids above 0 trigger a fetch.
            intent.extras?.getLong(
                "userId",
                -1
            )?.let {
                _userId.postValue(
                    it
                )
                if (it > 0) {
                    fetchUser(it)
                }
            }
            // A missing flag is posted as false.
            intent.extras?.getBoolean(
                "isSignupFlow",
                false
            )
                ?.let {
                    _isSignupFlow.postValue(
                        it
                    )
                }
        }
    }

    /**
     * Restores reminder alarms by getting reminder notes from the repository, then sets their alarms
     */
    fun restoreReminders() {
        // Runs on the IO dispatcher without exceptionHandler; each note returned by findNotes gets
        // its alarms set again.
        viewModelScope.launch(Dispatchers.IO) {
            val reminders = toDoRepository.findNotes()
            reminders.forEach { reminder ->
                reminder.setReminderAlarms(application)
            }
        }
    }

    /**
     * This allows the user to save their notification settings to the API and store them locally
     */
    fun saveNotificationSettings(pushNotify: Boolean, emailNotify: Boolean, smsNotify: Boolean) {
        when (NetworkUtils.isNetworkAvailable(application)) {
            false -> {
                _status.value = Resource.error(
                    data = null,
                    message = application.resources.getString(
                        R.string.no_network_connection_title
                    )
                )
            }
            true -> {
                this.viewModelScope.launch(exceptionHandler) {
                    // update tracking for analytics
                    // Push notification analytics
                    if (status.value?.data == null || pushNotify != status.value?.data!!.pushNotify) {
                        val valuesMap = mapOf("enabled" to if (pushNotify) "yes" else "no")
                        FirebaseAnalyticsHelper
                            .logTrackedEventWithParams(
                                AnalyticsAction.SAVE,
                                "push",
                                AnalyticsScreen.NOTIFICATION_SETTINGS,
                                valuesMap
                            )
                    }

                    // Email notification analytics
                    if (status.value?.data == null || emailNotify != status.value?.data!!.emailNotify) {
                        val valuesMap = mapOf("enabled" to if (emailNotify) "yes" else "no")
                        FirebaseAnalyticsHelper
                            .logTrackedEventWithParams(
                                AnalyticsAction.SAVE,
                                "email",
                                AnalyticsScreen.NOTIFICATION_SETTINGS,
                                valuesMap
                            )
                    }

                    // SMS notification analytics
                    if (status.value?.data == null || smsNotify != status.value?.data!!.smsNotify) {
                        val valuesMap = mapOf("enabled" to if (smsNotify) "yes" else "no")
                        FirebaseAnalyticsHelper
                            .logTrackedEventWithParams(
                                AnalyticsAction.SAVE,
                                "sms",
                                AnalyticsScreen.NOTIFICATION_SETTINGS,
                                valuesMap
                            )
                    }

                    // now update
                    _status.value = Resource.loading(
                        data = status.value?.data,
                        message = application.getString(R.string.saving_settings)
                    )

                    // set placeholder data from the stored user
                    if (status.value?.data == null) {
                        // If no stored user exists either, status becomes a success with null, and
                        // the next check stops the save without any request.
                        val user = resolveCurrentUser(application)
                        _status.value = Resource.success(data = user)
                    }

                    val statusResource = _status.value
                    val currentUser = statusResource?.data ?: return@launch

                    currentUser.pushNotify = pushNotify
                    currentUser.emailNotify = emailNotify
                    currentUser.smsNotify = smsNotify
                    // Calendar sync is not passed in but read from shared preferences, defaulting
                    // to true when never set.
                    currentUser.allowCalendarSync = SharedPreferencesUtil.getBooleanPreference(
                        application,
                        "notifications_calendarsync",
                        true
                    )
                    val userData =
                        UserDTO(
                            currentUser.userId,
                            currentUser.emailNotify,
                            currentUser.pushNotify,
                            currentUser.smsNotify,
                            currentUser.allowCalendarSync
                        )

                    // The request goes to the id held in userId, not currentUser.userId; with no
                    // id yet, the save ends silently and status stays as set above.
                    val id = userId.value ?: return@launch
                    val response = userRepository.updateUserNotification(id, userData)
                    val updatedUser = response.body()
                    // Same success rule as fetchUser: a 2xx response with an empty body is treated
                    // as an error.
                    if (response.isSuccessful && updatedUser != null) {
                        _status.postValue(Resource.success(data = updatedUser))
                        _notice.postValue(
                            Resource.success(
                                data = updatedUser,
                                message = application.getString(R.string.settings_have_been_updated)
                            )
                        )
                        // restore alarms when push notifications are on, otherwise cancel them
                        if (updatedUser.pushNotify) {
                            restoreReminders()
                        } else {
                            clearReminderAlarms()
                        }
                    } else {
                        // The error carries no data, so observers lose the user shown during
                        // loading.
                        _status.postValue(
                            Resource.error(
                                message = "Something went wrong...Please try again in a moment",
                                requestType = ApiRequestType.SET_PREFS,
                                statusCode = response.code()
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * Factory that builds the view model with the application and its repositories
     */
    class UserSessionViewModelFactory(private val application: Application) :
        ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Any other requested class fails with an IllegalArgumentException carrying
            // UnknownViewModel.
            require(modelClass.isAssignableFrom(UserSessionViewModel::class.java)) { "UnknownViewModel" }
            // Each call builds fresh repositories from the application.
            @Suppress("UNCHECKED_CAST", "KotlinCast")
            return UserSessionViewModel(
                    application,
                    UserRepository.create(application),
                    ToDoRepository.create(application)
            ) as T
        }

    }
}
