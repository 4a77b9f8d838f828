/*
 * Sends a user's push notification choice to the server and reports the outcome through a LiveData
 * of Resource<User>. updatePushNotify sets the flag on the given User, builds a UserDTO from its
 * notification fields and calls the repository. The response becomes either a success holding the
 * returned user or an error carrying the HTTP code. A shared CoroutineExceptionHandler turns any
 * exception thrown in that coroutine into a generic error and records it with Crashlytics. The
 * nested factory supplies the repository and Application.
 */
package com.galmezo.petpartner.viewmodel

import android.app.Application
import analytics.ApiRequestType
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.models.db.User
import com.galmezo.petpartner.data.models.dto.user.UserDTO
import com.galmezo.petpartner.data.repositories.UserRepository
import com.galmezo.petpartner.utils.NetworkUtils
import com.galmezo.petpartner.utils.Resource
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch

class NotificationViewModel(
    val userRepository: UserRepository,
    private val application: Application
) : ViewModel() {
    /**
     * Holds the latest outcome; only this class writes it, and observers read it through status.
     */
    private val _status = MutableLiveData<Resource<User>>()
    val status: LiveData<Resource<User>>
        get() = _status

    // Error Handling
    private val exceptionHandler: CoroutineExceptionHandler =
        object :
            AbstractCoroutineContextElement(CoroutineExceptionHandler.Key), CoroutineExceptionHandler {
            override fun handleException(
                context: CoroutineContext,
                exception: Throwable
            ) {
                // Replaces status with an error that carries no user, so observers lose any user
                // they were showing.
                _status.value = Resource.error(
                    message = "Something went wrong...Please try again in a moment"
                )
                FirebaseCrashlytics.getInstance().recordException(exception)
            }
        }

    /**
     *
     * This updates the API for whether push notifications are turned on or off
     */
    fun updatePushNotify(user: User?, pushNotify: Boolean) {
        // When offline, only a null user gets the no-network error; a non-null user still goes on
        // to the request below.
        if (!NetworkUtils.isNetworkAvailable(application)) {
            if (user == null) {
                _status.value = Resource.error(
                    message = application.getString(R.string.no_network_connection_title)
                )
                return
            }
        }
        // With a network but no user there is nothing to send, so status is left unchanged.
        if (user == null) return
        this.viewModelScope.launch(exceptionHandler) {
            // The passed User object is changed in place, so the caller's instance shows the new
            // flag even if the request fails.
            user.pushNotify = pushNotify

            val userData =
                UserDTO(user.userId, user.emailNotify, user.pushNotify, user.smsNotify, user.allowCalendarSync)

            val response = userRepository.updateUserNotification(user.userId, userData)
            val updatedUser = response.body()

            // A 2xx response with an empty body counts as a failure; for example, 200 with no body
            // gives an error with statusCode 200.
            if (response.isSuccessful && updatedUser != null) {
                _status.value = Resource.success(data = updatedUser)
            } else {
                _status.value = Resource.error(
                    message = "Something went wrong...Please try again in a moment",
                    requestType = ApiRequestType.SET_PREFS,
                    statusCode = response.code()
                )
            }
        }
    }

    /**
     * Factory that builds the view model with its repository and the application
     */
    class NotificationViewModelFactory(
        private val userRepository: UserRepository,
        private val application: Application
    ) :
        ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // The cast is unchecked, so a request for any other ViewModel type still returns a
            // NotificationViewModel.
            @Suppress("UNCHECKED_CAST", "KotlinCast")
            return NotificationViewModel(
                    userRepository,
                    application
            ) as T
        }

    }
}
