/*
 * Validates a new password and sends it to the server through UserRepository, reporting each
 * outcome on the ChangePasswordActivity passed in. validatePassword reports its own problems in a
 * dialog and returns whether the entries may be sent. changePassword shows a progress dialog and
 * hands a ChangePasswordCallback to the repository. That callback dismisses the dialog on every
 * outcome. It then either confirms and closes the screen, or turns the HTTP error body into a
 * message for analytics and passes the response to the activity's error handler.
 */
package com.galmezo.petpartner.viewmodel

import android.app.Application
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.ApiRequestType
import analytics.FirebaseAnalyticsHelper
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.models.db.Error
import com.galmezo.petpartner.data.models.payload.ChangePasswordRequestBody
import com.galmezo.petpartner.data.repositories.UserRepository
import com.galmezo.petpartner.utils.EmailValidator
import com.galmezo.petpartner.view.activities.ChangePasswordActivity
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import java.io.IOException
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Keeps the Application so string resources can be resolved, including from the nested callback
 * through viewModel.application.
 */
class ChangePasswordViewModel(val application: Application,
                              private val userRepository: UserRepository) :  ViewModel() {

    // Shows a dialog and returns false if the password is invalid or the two entries differ
    fun validatePassword(activity: ChangePasswordActivity,
                         newPassword: String,
                         confirmPassword: String): Boolean {
        var isValid = true
        var message = ""

        if (!EmailValidator.isStrongPassword(newPassword)) {
            isValid = false
            message = application.getString(R.string.password_requirements_dialog)
        }

        // Both checks always run, so when the password is both weak and mismatched this later
        // assignment wins and only the mismatch message is shown.
        if (newPassword != confirmPassword) {
            isValid = false
            message = application.getString(R.string.passwords_don_t_match_please_try_again)
        }

        if (!isValid) {
            val alert = AlertDialog.Builder(activity)
            alert.setTitle(R.string.password_update_failed)
            alert.setMessage(message)
            alert.setPositiveButton(application.getString(R.string.ok), null)
            alert.show()
        }

        return isValid
    }

    fun changePassword(activity: ChangePasswordActivity, newPassword: String) {
        // A null, empty or expired access token makes retrieveTokens run before the request is
        // built.
        if ((PrinoTecActivity.COMPANION.accessToken ?: "").isEmpty()
                || PrinoTecActivity.COMPANION.isTokenExpired(activity)) {
            PrinoTecActivity.COMPANION.retrieveTokens(activity, null)
        }

        // This progress dialog is dismissed by ChangePasswordCallback in both onResponse and
        // onFailure.
        activity.showProgress("Loading...")
        // The body carries the current user id as a string, the current email or an empty string
        // when it is null, and the new password.
        userRepository.changeUserPassword(ChangePasswordCallback(activity, this),
                ChangePasswordRequestBody(PrinoTecActivity.COMPANION.currentUserId.toString(),
                        PrinoTecActivity.COMPANION.currentEmail ?: "",
                        newPassword))
    }

    private class ChangePasswordCallback(private val activity: ChangePasswordActivity, val viewModel: ChangePasswordViewModel) : Callback<ResponseBody> {

        /**
         * Subclassing TypeToken captures the Error type so Gson can read the error body into it.
         */
        private class ErrorTypeToken : TypeToken<Error?>()

        override fun onResponse(call: Call<ResponseBody>,
                                response: Response<ResponseBody>) {
            activity.dismissProgressDialog()

            /**
             * Any successful status counts and the response body is never read.
             */
            if (response.isSuccessful) {
                FirebaseAnalyticsHelper.logTrackedEvent(
                        AnalyticsAction.API,
                        "updatePassword",
                        AnalyticsScreen.CHANGE_PASSWORD)
                Toast.makeText(activity, R.string.your_password_has_been_changed, Toast.LENGTH_LONG).show()
                activity.finish()
            } else {
                var errorMessage = ""

                // string() consumes the error body; a read failure or malformed JSON is only
                // printed and leaves errorMessage empty.
                response.errorBody()?.let {
                    try {
                        val error = Gson().fromJson<Error>(it.string(),
                                ErrorTypeToken().type)

                        errorMessage  = error?.errorMessage ?: ""
                    } catch (e: IOException) {
                        e.printStackTrace()
                    } catch (e: JsonParseException) {
                        e.printStackTrace()
                    }
                }

                // An empty message falls back to the generic server-error text, whether it comes
                // from a missing body, a parse failure or an absent errorMessage field.
                errorMessage =
                        if (errorMessage.isNullOrEmpty()) {
                            viewModel.application.getString(R.string.server_error_please_try_again)
                        } else {
                            errorMessage
                        }

                FirebaseAnalyticsHelper.logErrorEvent(
                        AnalyticsAction.ERROR,
                        "updatePassword",
                        AnalyticsScreen.CHANGE_PASSWORD,
                        null,
                        errorMessage,
                        response.code())

                // The activity gets the raw response and the failure title; the parsed message
                // goes only to the analytics event above.
                activity.handleRetrofitError(
                        AnalyticsScreen.CHANGE_PASSWORD,
                        response,
                        viewModel.application.getString(R.string.password_update_failed),
                        null,
                        ApiRequestType.CHANGE_PASSWORD)
            }
        }

        /**
         * Runs when no HTTP response arrived at all, so there is no error body to parse and a
         * fixed message is shown.
         */
        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            activity.dismissProgressDialog()

            val alert = AlertDialog.Builder(activity)
            alert.setTitle(R.string.unable_to_change_password)
            alert.setMessage(R.string.server_error_please_try_again)
            alert.setPositiveButton("Ok", null)
            alert.show()
        }
    }

    class ChangePasswordViewModelFactory(private val application: Application) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Only ChangePasswordViewModel or one of its supertypes is accepted; any other
            // requested class throws.
            if (modelClass.isAssignableFrom(ChangePasswordViewModel::class.java)) {
                return ChangePasswordViewModel(application, UserRepository.create(application)) as T
            }

            throw IllegalArgumentException("UnknownViewModel")
        }

    }

}
