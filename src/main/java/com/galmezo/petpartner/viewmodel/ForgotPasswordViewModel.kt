/*
 * Requests a password reset for an e-mail address and publishes the progress and outcome as one
 * LiveData stream. A call to sendPasswordReset first posts a loading state, then runs the
 * repository request in viewModelScope and replaces that state with success or error. The nested
 * Factory builds the ViewModel with a UserRepository made from the application.
 */
package com.galmezo.petpartner.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.repositories.UserRepository
import com.galmezo.petpartner.utils.NetworkUtils
import com.galmezo.petpartner.utils.Resource
import kotlinx.coroutines.launch

/**
 * Asks the server to e-mail a password reset link and reports the request through uiState.
 */
class ForgotPasswordViewModel(
    private val application: Application,
    private val userRepository: UserRepository
) : ViewModel() {

    private val _uiState = MutableLiveData<Resource<Void>>()
    val uiState: LiveData<Resource<Void>>
        get() = _uiState

    /**
     * A null response (timeout or other failure) and a server error both end in an error state; the
     * server's own message is used when it sends one.
     */
    fun sendPasswordReset(email: String) {
        // setValue needs the main thread. Because it runs before the launch, observers see the
        // loading state even before the request starts.
        _uiState.value = Resource.loading(null, "Requesting Password Reset...")
        viewModelScope.launch {
            val response = userRepository.forgotPassword(email)
            // A null response and a non-2xx response both take the error branch below.
            if (response != null && response.isSuccessful) {
                _uiState.value = Resource.success(null, "Please check your email for instructions")
            } else {
                // With a null response both arguments are null. Whenever no parsed error or
                // description comes back, the localized fallback string is shown instead.
                val error = NetworkUtils.parseError(response?.errorBody(), response?.code())
                // statusCode stays null when there was no response at all, so observers can tell a
                // missing response from a server rejection.
                _uiState.value = Resource.error(
                    message = error?.errorDescription
                        ?: application.getString(R.string.please_try_again_in_a_moment),
                    title = "Unable to Send Reset Request",
                    statusCode = response?.code()
                )
            }
        }
    }

    class Factory(private val application: Application) : ViewModelProvider.Factory {
        /**
         * The cast to T is unchecked; the assignability check in create makes it hold.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // isAssignableFrom accepts ForgotPasswordViewModel itself or a supertype such as
            // ViewModel; any other requested class throws.
            if (!modelClass.isAssignableFrom(ForgotPasswordViewModel::class.java)) {
                throw IllegalArgumentException("UnknownViewModel")
            }
            // Each create call builds a fresh UserRepository from the application.
            return ForgotPasswordViewModel(application, UserRepository.create(application)) as T
        }
    }
}
