/*
 * Holds the in-app message list as LiveData that moves through loading, success and error states.
 * It also opens individual messages as HTML pages. fetchMessages and removeNotification run on the
 * IO dispatcher and publish every state change into mutableMessages with postValue. fetchMessages
 * skips the network when SharedPreferencesUtil reports a recent fetch, and saves a new timestamp
 * only after a successful request. The comms and mass loaders use Retrofit callbacks tied to a
 * PrinoTecActivity: they show progress, dismiss it on the response, and either launch
 * WebViewActivity or show an error. MessagesViewModelFactory supplies the application and a
 * repository built from it.
 */
package com.galmezo.petpartner.viewmodel

import android.app.Application
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.local.SharedPreferencesUtil
import com.galmezo.petpartner.data.models.db.InAppNotification
import com.galmezo.petpartner.data.models.response.CommsManagerHtml
import com.galmezo.petpartner.data.models.response.MassMessageHtml
import com.galmezo.petpartner.data.repositories.MessagesRepository
import com.galmezo.petpartner.utils.NetworkUtils
import com.galmezo.petpartner.utils.Resource
import com.galmezo.petpartner.utils.TimestampFormatter
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import com.galmezo.petpartner.view.activities.WebViewActivity
import analytics.AnalyticsScreen
import analytics.ApiRequestType
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MessagesViewModel constructor(
    val application: Application,
    private val messagesRepository: MessagesRepository
) : ViewModel() {

    /**
     * This handler is keyed with the CoroutineExceptionHandler companion Key, so coroutines
     * started in viewModelScope with it pass uncaught exceptions to Crashlytics.
     */
    private val exceptionHandler =
        CoroutineErrorHandler(CoroutineExceptionHandler)

    // region Fields
    private val mutableMessages: MutableLiveData<Resource<List<InAppNotification>>> =
        MutableLiveData()
    /**
     * This is the read-only view for observers. All writes go through mutableMessages with
     * postValue, because the updates come from IO threads, where setValue would throw.
     */
    val messages: LiveData<Resource<List<InAppNotification>>> = mutableMessages

    private val mutableStatus: MutableLiveData<Resource<List<InAppNotification>>> =
        MutableLiveData()
    private val status: LiveData<Resource<List<InAppNotification>>> = mutableStatus

    // endregion Fields

    // region Message-center

    fun fetchMessages(forceFetch: Boolean = false) {
        // Repository calls and network checks run on Dispatchers.IO, which is why every state
        // change in this coroutine uses postValue.
        viewModelScope.launch(exceptionHandler + Dispatchers.IO) {
            // Check network status.
            if (!NetworkUtils.isNetworkAvailable(application)) {
                // When offline, the error carries no data, so observers lose the list that was
                // shown before.
                mutableMessages.postValue(
                    Resource.error(
                        message = application.resources.getString(R.string.no_network_connection_title)
                    )
                )
                return@launch
            }

            mutableMessages.postValue(Resource.loading(data = null, message = "Loading..."))

            // Use the stored messages if data was fetched recently.
            val currentMessages = messagesRepository.findMessages(50)
            // The stored messages are read before the throttle check, so one list serves both the
            // cached success below and the fallback data of the error state. forceFetch is passed
            // through as forceUpdate.
            if (SharedPreferencesUtil.hasFetchedDataRecently(
                    context = application,
                    request = SharedPreferencesUtil.ThrottledRequest.MESSAGES,
                    forceUpdate = forceFetch
                )
            ) {
                // The cached path makes no network call and leaves the saved timestamp unchanged.
                mutableMessages.postValue(Resource.success(data = currentMessages))
                return@launch
            }

            // Otherwise request the notifications of the current user.
            val userId = PrinoTecActivity.currentUserId
            // The user id comes from the static PrinoTecActivity.currentUserId, not from a
            // parameter.
            val response = messagesRepository.getUserNotifications(currentUserId = userId)
            // The body can be null even when the response succeeds; success is then posted with
            // null data.
            val messages = response.body()

            // Handle response.
            if (response.isSuccessful) {
                mutableMessages.postValue(Resource.success(data = messages))
                // The timestamp is saved only after a success, so a failed request starts no
                // throttle window and the next call goes to the network again.
                SharedPreferencesUtil.saveRequestTimeStamp(
                    application,
                    SharedPreferencesUtil.ThrottledRequest.MESSAGES
                )
            } else {
                // Display error.
                val error = NetworkUtils.parseError(response.errorBody(), response.code())
                // The fallback text is used when parseError returns null or the parsed error has
                // no description.
                val message = error?.errorDescription ?: "Something went wrong...Please try again in a moment"

                // The error keeps the locally stored list as its data and includes the HTTP
                // status, so the screen can still show messages.
                mutableMessages.postValue(
                    Resource.error(
                        data = currentMessages,
                        message = message,
                        requestType = ApiRequestType.FETCH_MESSAGES,
                        statusCode = response.code()
                    )
                )
            }
        }
    }

    fun removeNotification(userId: Long, notification: InAppNotification?) {
        // A null notification returns before any state is posted.
        if (notification == null) return

        viewModelScope.launch(exceptionHandler + Dispatchers.IO) {
            // value holds the last state delivered on the main thread; anything still pending from
            // an earlier postValue is not seen here.
            val currentMessages = messages.value
            // The loading state keeps the current list as data, so it stays visible while the
            // request runs.
            mutableMessages.postValue(
                Resource.loading(data = currentMessages?.data, message = "Updating...")
            )

            // Check network status.
            if (!NetworkUtils.isNetworkAvailable(application)) {
                // Unlike the loading state just posted, this offline error carries no data.
                mutableMessages.postValue(
                    Resource.error(
                        message = application.resources.getString(R.string.no_network_connection_title)
                    )
                )
                return@launch
            }

            val appointment = notification.appointment
            // An appointmentId of zero or less counts as no appointment. The call then uses the
            // two-argument overload and sends no appointment id.
            val response: Response<InAppNotification> =
                if (appointment == null || appointment.appointmentId <= 0) {
                    // No appointment is associated with this notification.
                    messagesRepository.removeNotification(
                        userId,
                        notification.notificationId
                    )
                } else {
                    // Appointment is associated with this notification.
                    messagesRepository.removeNotification(
                        userId,
                        notification.notificationId,
                        appointment.appointmentId,
                    )
                }

            val notificationToRemove = response.body()
            // Success needs both a 2xx response and a non-null body, because the returned
            // notification is what gets matched against the list.
            if (response.isSuccessful && notificationToRemove != null) {
                removeNotificationFromList(notificationToRemove)
            } else {
                // Something went wrong, refresh table list.
                fetchMessages(forceFetch = true)

                // Report error.
                val updatedCurrentMessages = messages.value
                // fetchMessages only launches another coroutine and returns at once, so this error
                // is posted alongside that fetch's own loading and result posts. Observers keep
                // whichever postValue is dispatched last.
                mutableMessages.postValue(
                    Resource.error(
                        data = updatedCurrentMessages?.data,
                        message = "Something went wrong...Please try again in a moment",
                        requestType = ApiRequestType.FETCH_MESSAGES
                    )
                )
            }
        }
    }

    private fun removeNotificationFromList(notification: InAppNotification) {
        // Update UI after removing.
        val existingMessages = mutableMessages.value?.data?.toMutableList()
        // Every entry with the same notificationId is removed. For example, a list of ids [1, 2,
        // 3] and a server reply for id 2 becomes [1, 3].
        existingMessages?.removeAll { existing -> isSameNotification(notification, existing) }
        mutableMessages.postValue(
            Resource.success(data = existingMessages)
        )
    }

    /**
     * Notifications are matched by notificationId alone; all other fields are ignored.
     */
    private fun isSameNotification(
        notification: InAppNotification,
        selfNotification: InAppNotification
    ) = selfNotification.notificationId == notification.notificationId

    // endregion Message-center

    // region Comm-messages

    fun loadCommsMessageHtml(
        notificationId: Long,
        notification: InAppNotification, activity: PrinoTecActivity?
    ) {
        // A null activity, or a false result from ensureNetworkConnected, ends the call here with
        // no request sent.
        if (activity == null || !activity.ensureNetworkConnected()) return

        // Any progress dialog already showing is dismissed before the loading one is shown.
        activity.dismissProgressDialog()
        activity.showProgress(application.getString(R.string.loading))

        // Request html from backend for the given id.
        MessagesRepository.create(application).getCommsMessageHtml(
            notificationId,
            object : Callback<CommsManagerHtml> {
                // Retrofit calls onResponse for HTTP error responses too, so
                // handleCommsMessageResponse deals with both success and failure status codes.
                override fun onResponse(
                    call: Call<CommsManagerHtml>,
                    response: Response<CommsManagerHtml>
                ) {
                    handleCommsMessageResponse(response, notification, activity)
                }

                // For transport failures the dialog is closed and the exception recorded, but no
                // message is shown to the user.
                override fun onFailure(call: Call<CommsManagerHtml>, t: Throwable) {
                    activity.dismissProgressDialog()
                    FirebaseCrashlytics.getInstance().recordException(t)
                }
            })
    }

    fun handleCommsMessageResponse(
        response: Response<CommsManagerHtml>,
        notification: InAppNotification,
        activity: PrinoTecActivity
    ) {
        activity.dismissProgressDialog()

        if (response.isSuccessful) {
            // With a null body the progress dialog is already dismissed, so the call ends with
            // nothing shown.
            val body = response.body() ?: return // return if body is null.

            // The HTML is the first destructuring component of CommsManagerHtml.
            openMessageWebView(
                notification = notification,
                activity = activity,
                html = body.component1()
            )
        } else {
            val error = NetworkUtils.parseError(response.errorBody(), response.code())
            // The server's own description is shown only when the parsed error exists and reports
            // isValid; otherwise a generic retry text is used.
            if (error != null && error.isValid) {
                activity.showErrorMessage(
                    location = AnalyticsScreen.MESSAGES,
                    errorMessage = application.getString(R.string.unable_to_get_data),
                    errorDescription = error.errorDescription,
                    endPoint = ApiRequestType.FETCH_CUSTOM_COMMS_MESSAGE,
                    statusCode = response.code()
                )
            } else {
                activity.showErrorMessage(
                    location = AnalyticsScreen.MESSAGES,
                    errorMessage = application.getString(R.string.unable_to_get_data),
                    errorDescription = application.getString(R.string.please_try_again_in_a_moment),
                    endPoint = ApiRequestType.FETCH_CUSTOM_COMMS_MESSAGE,
                    statusCode = response.code()
                )
            }
        }
    }

    // endregion Comm-messages

    // region Utils

    private fun openMessageWebView(
        notification: InAppNotification?,
        activity: PrinoTecActivity,
        html: String?
    ) {
        // Both the comms and mass paths end here, and both report PLACE_CONVERSATION as the
        // endpoint when the HTML is empty or the notification is null.
        if (html.isNullOrEmpty() || notification == null) {
            activity.showErrorMessage(
                location = AnalyticsScreen.MESSAGES,
                errorDescription = application.getString(R.string.please_try_again_in_a_moment),
                endPoint = ApiRequestType.PLACE_CONVERSATION
            )
        } else {
            // Plain string keys carry the HTML, subject, formatted messenger and a fixed title to
            // WebViewActivity.
            val intent = Intent(activity, WebViewActivity::class.java).apply {
                putExtra("htmlMessage", html)
                putExtra("subject", notification.subject)
                putExtra("messenger", notification.getFormattedMessenger())
                putExtra("title", "Messages")

                val timestampFormatter =
                    TimestampFormatter.getTimestampFormatter(context = activity)
                val createDateTime = notification.createDateTime
                // The "replyCount" extra holds the formatted creation timestamp. It is added only
                // when both the formatter and createDateTime are non-null.
                if (timestampFormatter != null && createDateTime != null) {
                    putExtra("replyCount", timestampFormatter.formatTimestamp(createDateTime.time))
                }
            }

            activity.startActivity(intent)
        }
    }

    fun loadMassMessageHtml(
        notificationId: Long,
        notification: InAppNotification, activity: PrinoTecActivity?
    ) {
        // The guard and progress handling match loadCommsMessageHtml. This request also sends
        // PrinoTecActivity.currentUserId with the notification id.
        if (activity == null || !activity.ensureNetworkConnected()) return

        activity.dismissProgressDialog()
        activity.showProgress(application.getString(R.string.loading))

        // Request html from backend for the given id.
        MessagesRepository.create(application).getMassMessageHtml(
            PrinoTecActivity.currentUserId,
            notificationId,
            object : Callback<MassMessageHtml> {
                override fun onResponse(
                    call: Call<MassMessageHtml>,
                    response: Response<MassMessageHtml>
                ) {
                    // HTTP error responses reach showMassMessageResult as well. Only transport
                    // failures go to onFailure.
                    showMassMessageResult(response, notification, activity)
                }

                override fun onFailure(call: Call<MassMessageHtml>, t: Throwable) {
                    activity.dismissProgressDialog()
                    FirebaseCrashlytics.getInstance().recordException(t)
                }
            })
    }

    private fun showMassMessageResult(
        response: Response<MassMessageHtml>,
        notification: InAppNotification,
        activity: PrinoTecActivity
    ) {
        activity.dismissProgressDialog()

        if (response.isSuccessful) {
            // A null body on success returns after the dialog is closed and shows nothing.
            val massMessageHtml = response.body() ?: return // return if body is null.
            openMessageWebView(
                notification = notification,
                activity = activity,
                html = massMessageHtml.htmlString
            )
        } else {
            activity.dismissProgressDialog()
            val error = NetworkUtils.parseError(response.errorBody(), response.code())
            // The rules for choosing the description match the comms handler, but
            // PLACE_CONVERSATION is reported as the endpoint.
            if (error != null && error.isValid) {
                activity.showErrorMessage(
                    location = AnalyticsScreen.MESSAGES,
                    errorMessage = application.getString(R.string.unable_to_get_data),
                    errorDescription = error.errorDescription,
                    endPoint = ApiRequestType.PLACE_CONVERSATION,
                    statusCode = response.code()
                )
            } else {
                activity.showErrorMessage(
                    location = AnalyticsScreen.MESSAGES,
                    errorMessage = application.getString(R.string.unable_to_get_data),
                    errorDescription = application.getString(R.string.please_try_again_in_a_moment),
                    endPoint = ApiRequestType.PLACE_CONVERSATION,
                    statusCode = response.code()
                )
            }
        }
    }

    // endregion Utils

    class MessagesViewModelFactory constructor(private val application: Application) :
        ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Any requested class that MessagesViewModel can be assigned to gets a new instance
            // with its own repository. The cast to T is unchecked.
            if (modelClass.isAssignableFrom(MessagesViewModel::class.java)) {
                return MessagesViewModel(
                    application,
                    messagesRepository = MessagesRepository.create(application)
                ) as T
            }

            // Any other class is rejected with an IllegalArgumentException.
            throw IllegalArgumentException("UnknownViewModel")
        }
    }
}
