package com.galmezo.petpartner.viewmodel

import android.app.Application
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import analytics.ApiRequestType
import analytics.AnalyticsAction.SAVE
import analytics.AnalyticsAction.TAP
import analytics.AnalyticsScreen.NOTIFICATION_SETTINGS
import analytics.FirebaseAnalyticsHelper
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.local.SecurePreferences
import com.galmezo.petpartner.data.local.SharedPreferencesUtil
import com.galmezo.petpartner.data.models.db.OptOut
import com.galmezo.petpartner.data.models.db.OptOut.Category.PdCore
import com.galmezo.petpartner.data.models.db.OptOut.Channel.Email
import com.galmezo.petpartner.data.models.db.OptOut.Channel.Push
import com.galmezo.petpartner.data.models.db.User
import com.galmezo.petpartner.data.models.db.place.Place
import com.galmezo.petpartner.data.models.dto.user.UserProviderPreferencesDTO
import com.galmezo.petpartner.data.repositories.PlaceRepository
import com.galmezo.petpartner.data.repositories.ToDoRepository
import com.galmezo.petpartner.data.repositories.UserRepository
import com.galmezo.petpartner.utils.NetworkUtils
import com.galmezo.petpartner.utils.Resource
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 * This view model handles and relays user data for the view as well as provider updates.
 */
class NotificationSettingsViewModel(
    val application: Application,
    val userRepository: UserRepository,
    private val toDoRepository: ToDoRepository,
    private val placeRepository: PlaceRepository
) : ViewModel() {
    /**
     * This is null until a Resource with user data has been delivered to userResult.
     */
    val currentUser: User?
        get() = userResult.value?.data

    private val userResult = MediatorLiveData<Resource<User>>()
    val user: LiveData<Resource<User>>
        get() = userResult

    private val userIdResult = MediatorLiveData<Long>()
    val userId: LiveData<Long>
        get() = userIdResult

    private val placesResult = MediatorLiveData<Resource<List<Place>>>()
    val places: LiveData<Resource<List<Place>>>
        get() = placesResult

    // Holds the current badge count.
    private val badgeCountResult = MediatorLiveData<Int>()
    val badgeCount: LiveData<Int>
        get() = badgeCountResult

    /**
     * The companion CoroutineExceptionHandler is passed as the element key, so this handler takes
     * the exception-handler slot in any context it is added to. Exceptions from coroutines
     * launched with it are recorded in Crashlytics instead of going to the default handler.
     */
    private val exceptionHandler = CrashReportingHandler(CoroutineExceptionHandler)

    // Load the local data for the current user and providers.
    private fun loadLocalData() {
        // Get the places to populate the view, no need to wait for refresh.
        val places = placeRepository.findAllUserPlaces()
        placesResult.postValue(Resource.success(places))

        // Get the user, no need to wait for refresh.
        val user = userRepository.findUser()
        userResult.postValue(Resource.success(user, application.getString(R.string.settings_have_been_updated)))

        // This is shared through PrinoTecActivity so that refreshPlaces can read the user without
        // waiting on LiveData.
        PrinoTecActivity.currentUser = user
    }

    // Update channel preferences for each place a user visits based on the channel type and value
    private suspend fun updateChannelPreferences(channel: OptOut.Channel, value: Boolean) {
        val user = userResult.value?.data ?: return
        val userId = user.userId
        // If there are no places, no requests are sent.
        val places = placesResult.value?.data ?: listOf()

        // Update channel preferences for each place
        places.forEach { place ->
            try {
                val optOutDto = UserProviderPreferencesDTO(
                    place.referralCode,
                    category = PdCore.ordinal,
                    emailNotify = if (channel == Email) value else null, // Save only the email updates
                    pushNotify = if (channel == Push) value else null // save only the push updates
                )

                // Update notification preferences for the place
                userRepository.updateNotificationPreferences(userId, optOutDto)
            } catch (e: Exception) {
                // A failure for one place is recorded, and the loop continues with the next place.
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
    }

    // Cancel all reminder alarms that exist
    private fun cancelNoteReminders() {
        // This is fire-and-forget. The caller does not wait for the alarms to be removed.
        viewModelScope.launch(Dispatchers.IO + exceptionHandler) {
            val notes = toDoRepository.findNotes()
            notes.forEach { note ->
                note.deleteReminderAlarms(application)
            }
        }
    }

    // Reschedule the reminder alarms of all notes.
    fun rescheduleNoteReminders() {
        viewModelScope.launch(Dispatchers.IO + exceptionHandler) {
            val notes = toDoRepository.findNotes()
            notes.forEach { note ->
                note.setReminderAlarms(application)
            }
        }
    }

    // Refresh the local list of places if any updates have been made.
    private fun refreshPlaces(forceApiData: Boolean) {
        viewModelScope.launch(Dispatchers.IO + exceptionHandler) {
            // The places refresh depends on the user shared by loadLocalData through
            // PrinoTecActivity. Without it, nothing is posted.
            val me = PrinoTecActivity.currentUser ?: return@launch

            val userId = me.userId
            val places = placeRepository.findAllUserPlaces() ?: listOf()

            val lastFetch = SharedPreferencesUtil.hasFetchedDataRecently(
                application,
                SharedPreferencesUtil.ThrottledRequest.PROVIDERS,
                forceApiData
            )
            // When this is true, only the cached places are posted and no network request is made.
            if (lastFetch) {
                placesResult.postValue(Resource.success(places))

                return@launch
            }

            // Post the local cached data before fetching the latest data.
            placesResult.postValue(Resource.success(places))

            // Pull in the latest data from the backend.
            val response = placeRepository.fetchPlaces(userId)
            // The database is re-read whatever the response, so an error still carries the local
            // list.
            val updatedPlaces = placeRepository.findAllUserPlaces() ?: listOf()

            if (response.isSuccessful()) {
                placesResult.postValue(Resource.success(updatedPlaces))
            } else {
                placesResult.postValue(Resource.error(updatedPlaces))
            }
        }
    }

    /**
     * Set the current user badge count.
     */
    fun setBadgeCount(count: Int) {
        // postValue may be called from any thread. Several calls before the main thread runs
        // deliver only the last count.
        badgeCountResult.postValue(count)
    }

    // Refresh the current user and providers by pulling it from api
    fun refresh(forceApiData: Boolean = false) {
        refreshUser()
        refreshPlaces(forceApiData)
    }

    /**
     * Fetch the user from the api layer, then load the cached user
     * after fetching new data.
     */
    private fun refreshUser() {
        // When offline, the error carries no data, so currentUser reads null until a user is
        // posted again.
        if (!NetworkUtils.isNetworkAvailable(application)) {
            userResult.postValue(Resource.error(null, application.resources.getString(R.string.no_network_connection_title)))
            return
        }

        viewModelScope.launch(Dispatchers.IO + exceptionHandler) {
            loadCurrentUser()
            // postValue applies on the main thread later, so the id is read from the same store
            // that loadCurrentUser posts from.
            val id = SecurePreferences(application).getLong("CURRENTUSERID", -1)

            val response = userRepository.fetchUser(application, id)
            val data = response.body()
            if (!response.isSuccessful() || data == null) {
                userResult.postValue(
                    Resource.error(
                        data = userRepository.findUser(id),
                        message = "Something went wrong...Please try again in a moment",
                        requestType = ApiRequestType.FETCH_USER,
                        statusCode = response.code()
                    )
                )
                return@launch
            }

            // The cache is re-read after a successful fetch, so the posted user matches whatever
            // the repository holds.
            loadCurrentUser()
        }
    }

    /**
     * Load and post the current user from the local cache.
     */
    private fun loadCurrentUser() {
        // If no id has been stored, this is -1.
        val userId = SecurePreferences(application)
            .getLong("CURRENTUSERID", -1)

        userIdResult.postValue(userId)
        userResult.postValue(Resource.success(userRepository.findUser(userId)))
    }

    /**
     * Save the specific channel preferences for the user such as email
     * and push notifications.  Also handles updating the relevant provider opt outs.
     */
    fun saveNotificationPreferences(
        enablePush: Boolean? = null,
        enableEmail: Boolean? = null,
        enableTextReminders: Boolean? = null,
        serverOnly: Boolean? = false
    ) {
        if (!NetworkUtils.isNetworkAvailable(application)) {
            userResult.postValue(Resource.error(userResult.value?.data, application.resources.getString(R.string.no_network_connection_title)))
            return
        }

        // This launch has no exceptionHandler. The completion callback below records any throwable
        // it finishes with.
        viewModelScope.launch(Dispatchers.IO) {
            // Create a coroutine scope to handle the push/email updates and server only cases.
            coroutineScope {
                // This is checked again inside the coroutine because the connection may drop
                // between the first check and the start of this block.
                if (!NetworkUtils.isNetworkAvailable(application)) {
                    return@coroutineScope
                }

                val user = userResult.value ?: return@coroutineScope
                val currentUser = user.data ?: return@coroutineScope

                // The save is logged only when the value differs from the one stored on the user,
                // so re-saving the same state is not tracked.
                if (enablePush != null && enablePush != currentUser.pushNotify) {
                    val pushMap = mapOf("enabled" to if (enablePush) "yes" else "no")
                    FirebaseAnalyticsHelper.logTrackedEventWithParams(SAVE, "push", NOTIFICATION_SETTINGS, pushMap)
                }

                if (enableEmail != null && enableEmail != currentUser.emailNotify) {
                    val emailMap = mapOf("enabled" to if (enableEmail) "yes" else "no")
                    FirebaseAnalyticsHelper.logTrackedEventWithParams(SAVE, "email", NOTIFICATION_SETTINGS, emailMap)
                }

                if (enableTextReminders != null && enableTextReminders != currentUser.smsNotify) {
                    val textMap = mapOf("enabled" to if (enableTextReminders) "yes" else "no")
                    FirebaseAnalyticsHelper.logTrackedEventWithParams(SAVE, "sms", NOTIFICATION_SETTINGS, textMap)
                }

                val userId = userIdResult.value ?: return@coroutineScope
                val optOutDto = UserProviderPreferencesDTO(
                    emailNotify = enableEmail,
                    pushNotify = enablePush,
                    smsNotify = enableTextReminders
                )

                // This is launched in viewModelScope rather than as a child of the surrounding
                // coroutineScope, so its failure goes to exceptionHandler and does not cancel the
                // outer block. The join below still makes the outer block wait for the save.
                var failed = false
                val job = viewModelScope.launch(Dispatchers.IO + exceptionHandler) {
                    val user = userResult.value
                    userResult.postValue(Resource.loading(user?.data, application.getString(R.string.saving_general_settings)))

                    val response = userRepository.updateNotificationPreferences(userId, optOutDto)
                    val data = response.body()
                    if (!response.isSuccessful() || data == null) {
                        failed = true
                        userResult.postValue(
                            Resource.error(
                                data = userResult.value?.data,
                                message = "Something went wrong...Please try again in a moment",
                                requestType = ApiRequestType.SET_PREFS,
                                statusCode = response.code()
                            )
                        )
                    } else {
                        // Reminders follow the push state returned by the server, not the
                        // requested one. A null pushNotify cancels them.
                        if (data.pushNotify == true) {
                            rescheduleNoteReminders()
                        } else {
                            cancelNoteReminders()
                        }

                        // serverOnly is a Boolean?, so a null value also skips spreading the
                        // change to the places, just like true.
                        if (serverOnly == false) {
                            // Each changed channel is spread to each place.
                            if (enableEmail != null && data.emailNotify != null) updateChannelPreferences(Email, data.emailNotify!!)
                            if (enablePush != null && data.pushNotify != null) updateChannelPreferences(Push, data.pushNotify!!)
                        }
                    }
                }

                job.join()

                // This runs only after the save job has finished, so loadLocalData reads the user
                // and places as they stand after the save. A save that posted an error skips it, so
                // the error is not overwritten.
                if (failed) return@coroutineScope
                val refreshJob = viewModelScope.launch(Dispatchers.IO + exceptionHandler) {
                    loadLocalData()
                }

                refreshJob.join()
            }
        }.invokeOnCompletion { th ->
            reportError(th)
        }
    }

    // Handle saving provider preferences for the user such as email and push notifications.
    fun saveProviderPreferences(place: Place, enablePush: Boolean? = null, enableEmail: Boolean? = null) {
        if (!NetworkUtils.isNetworkAvailable(application)) {
            userResult.postValue(Resource.error(userResult.value?.data, application.resources.getString(R.string.no_network_connection_title)))
            return
        }

        viewModelScope.launch(Dispatchers.IO + exceptionHandler) {
            // Taps are logged for every non-null value, before the user is checked, even if the
            // save later stops.
            if (enablePush != null) {
                val pushMap = mapOf("enabled" to if (enablePush) "yes" else "no")
                FirebaseAnalyticsHelper.logTrackedEventWithParams(TAP, "push", NOTIFICATION_SETTINGS, pushMap)
            }

            if (enableEmail != null) {
                val emailMap = mapOf("enabled" to if (enableEmail) "yes" else "no")
                FirebaseAnalyticsHelper.logTrackedEventWithParams(TAP, "email", NOTIFICATION_SETTINGS, emailMap)
            }

            val user = userResult.value ?: return@launch
            val currentUser = user.data ?: return@launch

            userResult.postValue(Resource.loading(currentUser, application.getString(R.string.saving_provider_settings)))

            val optOutDto = UserProviderPreferencesDTO(
                refCode = place.referralCode,
                category = PdCore.ordinal,
                emailNotify = enableEmail,
                pushNotify = enablePush
            )

            val response = userRepository.updateNotificationPreferences(currentUser.userId, optOutDto)
            val data = response.body()
            if (!response.isSuccessful() || data == null) {
                userResult.postValue(
                    Resource.error(
                        data = currentUser,
                        message = "Something went wrong...Please try again in a moment",
                        requestType = ApiRequestType.SET_PREFS,
                        statusCode = response.code()
                    )
                )
                return@launch
            }

            // This is true only when exactly one place is loaded. In that case, or when either
            // general channel is off, the provider change is also saved as a general setting. It
            // uses serverOnly = true so that save does not fan out to every place again.
            val hasProvider = placesResult.value?.data?.size == 1
            val allSettingsEnabled = currentUser.isGeneralPushEnabled() && currentUser.isGeneralEmailEnabled()
            if (hasProvider || !allSettingsEnabled) {
                saveNotificationPreferences(enablePush, enableEmail, serverOnly = true)
            } else {
                val freshUser = userRepository.findUser()
                userResult.postValue(Resource.success(freshUser, application.getString(R.string.settings_have_been_updated)))
            }
        }
    }

    // Handles unique handling when loading this particular view model for the intent and checks for a user
    // id to be overwritten from the load intent.
    fun handleUserIdIntent(intent: Intent) {
        val extras = intent.extras
        if (extras != null) {
            // If the key is missing this is -1. setValue is synchronous, so this must run on the
            // main thread.
            val id = extras.getLong("userId", -1)
            userIdResult.value = id
        }

        // Refresh the view model with the user and places for the intent
        refresh()
    }

    /**
     * Check if the [th] is not null and trigger a Firebase crash report.
     */
    private fun reportError(th: Throwable?) {
        th?.let {
            FirebaseCrashlytics.getInstance().recordException(it)
        }
    }

    /**
     * This is used to log coroutine errors to firebase since they will not normally propagate.
     */
    internal class CrashReportingHandler(key: CoroutineContext.Key<*>) :
        AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        /**
         * This is only called for exceptions that reach a root coroutine launched with this
         * handler in its context. Exceptions caught inside the coroutine never get here.
         */
        override fun handleException(
            context: CoroutineContext,
            exception: Throwable
        ) = FirebaseCrashlytics.getInstance().recordException(exception)
    }

    // Used to create and inject a NotificationSettingsViewModel into an activity or fragment with the repositories needed to handle updating data
    class Factory(
        private val application: Application
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Only this view model type can be built. Any other class throws.
            if (modelClass.isAssignableFrom(NotificationSettingsViewModel::class.java)) {
                return NotificationSettingsViewModel(
                    application,
                    UserRepository.create(application),
                    ToDoRepository.create(application),
                    PlaceRepository.create(application)
                ) as T
            }
            throw IllegalArgumentException("UnknownViewModel")
        }
    }
}
