/*
 * Backs the profile screen with two flows that report progress through LiveData: logout and
 * user-detail updates. logout runs on the main dispatcher, clears local flags and notes, and
 * checks the stored device and user ids. It then calls the device repository and resets app data
 * on each path that returns, before publishing a Resource in loadingState. updateUserDetails
 * starts an IO job that, when an image is given, first uploads it and waits, then updates the
 * user; each step is its own viewModelScope launch with a no-op exception handler. Upload progress
 * goes to imageState, the update result goes to setUser, and a failure of the outer job is
 * recorded to Crashlytics.
 */
package com.galmezo.petpartner.viewmodel

import analytics.ApiRequestType
import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper
import android.app.Application
import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.local.PrinoTecDB
import com.galmezo.petpartner.data.local.SharedPreferencesUtil
import com.galmezo.petpartner.data.models.db.Device
import com.galmezo.petpartner.data.models.db.ImageLinks
import com.galmezo.petpartner.data.remote.api.PrinoTecAPI
import com.galmezo.petpartner.data.repositories.DeviceRepository
import com.galmezo.petpartner.data.repositories.ImageRepository
import com.galmezo.petpartner.data.repositories.UserRepository
import com.galmezo.petpartner.utils.CalendarHelper
import com.galmezo.petpartner.utils.NetworkUtils
import com.galmezo.petpartner.utils.Resource
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope

class ProfileViewModel(
    private val imageRepository: ImageRepository,
    private val userRepository: UserRepository,
    application: Application
) : BaseViewModel(application) {

    /**
     * Progress and result of logout; on success it holds the logout response body.
     */
    private val _loadingState = MutableLiveData<Resource<Device>>()
    val loadingState: LiveData<Resource<Device>>
        get() = _loadingState
    /**
     * Image upload state; each loading and error value carries the previous data forward, so the
     * last known image links are kept.
     */
    private val _imageState = MutableLiveData<Resource<ImageLinks>>()
    val imageState: LiveData<Resource<ImageLinks>>
        get() = _imageState
    /**
     * Given to the image upload launch, so an exception there is swallowed and the user update
     * that follows still runs.
     */
    private val noOpExceptionHandler: CoroutineExceptionHandler =
        NoOpExceptionHandler(CoroutineExceptionHandler.Key)

    /**
     * Same role for the user update launch; because the failure stays out of the outer job,
     * recordError only sees the outer job's own result.
     */
    private val secondNoOpExceptionHandler: CoroutineExceptionHandler =
        NoOpSecondExceptionHandler(CoroutineExceptionHandler.Key)
    private val crashlyticsExceptionHandler: CoroutineExceptionHandler =
        CrashlyticsExceptionHandler()

    /**
     * Removes every locally stored note; the calendar event is deleted only when calendar access
     * is allowed, while the reminder alarms and the database row are removed in every case.
     */
    private fun deleteLocalNotes() {
        val db = PrinoTecDB.getInstance(application)
        val allNotes = db.fetchNotes()
        for (note in allNotes) {
            if (CalendarHelper.canAccessCalendar(application)) {
                note.deleteCalendarEvent(application)
            }
            note.deleteReminderAlarms(application)
            db.deleteObject(note)
        }
    }

    /**
     * Used as the completion callback of updateUserDetails: a null cause means normal completion,
     * so only a failure or a cancellation gets recorded.
     */
    private fun recordError(e: Throwable?) {
        if (e == null) return

        FirebaseCrashlytics.getInstance().recordException(e)
    }

    fun logout() {
        // No dispatcher is given, so the block runs on viewModelScope's main dispatcher and can
        // assign LiveData.value directly; failures go to crashlyticsExceptionHandler.
        viewModelScope.launch(crashlyticsExceptionHandler) {
            FirebaseAnalyticsHelper.setUserId(null)

            _loadingState.value = Resource.loading(
                message = application.getString(R.string.logging_out)
            )
            // Local state is cleared before the ids are checked, so the terms and modal flags, the
            // logout request flag and all notes are reset even when the server call is skipped.
            SharedPreferencesUtil.saveAcceptTermsOfUseChanges(application, false)
            SharedPreferencesUtil.saveDisableCareCreditModal(application, false)

            SharedPreferencesUtil.setUserRequestedLogout(application, true)

            deleteLocalNotes()

            val lPid = DeviceViewModel.getCurrentDeviceId(application, PrinoTecActivity.getCurrentUserId())

            val lUid = PrinoTecActivity.getCurrentUserId()

            // A non-positive id means none is stored; the server call is skipped, but app data is
            // still reset and the failure is recorded.
            if (lPid <= 0L || lUid <= 0L) {
                PrinoTecActivity.resetAppData(application)

                // Each invalid id wraps the message built so far as a format argument; with both
                // ids at 0, the device text wraps the base text and the user text wraps that, so
                // the user text is outermost.
                var errorMessage = application.getString(R.string.unable_to_call_logout_request)
                if (lPid <= 0L) {
                    errorMessage =
                        application.getString(R.string.current_device_id_is_not_valid, errorMessage)
                }

                if (lUid <= 0L) {
                    errorMessage =
                        application.getString(R.string.current_user_id_is_not_valid, errorMessage)
                }

                FirebaseCrashlytics.getInstance().recordException(Exception(errorMessage))

                _loadingState.value = Resource.error(
                    message = "Something went wrong...Please try again in a moment"
                )

                return@launch
            }

            val repo = DeviceRepository(PrinoTecAPI.getInstance())

            val result =
                repo.logout(lUid, lPid)

            // A response whose body carries an errors object counts as a failed logout; a null
            // result skips this branch and ends as a success with null data.
            val errors = result?.body()?.errors
            if (result != null && errors != null) {
                try {
                    // With lUid 5 and lPid 7 the inner message reads "UserId: 5DeviceId: 7 -
                    // Failed to logout. Error: ..."; a RuntimeException thrown while building or
                    // recording it is itself recorded.
                    FirebaseCrashlytics.getInstance().recordException(
                        Exception(
                            "EditUserDetailsActivity - LogoutUser",
                            Exception(
                                "UserId: ${lUid}DeviceId: $lPid" +
                                        " - Failed to logout. Error: ${errors.errorMessage}"
                            )
                        )
                    )
                } catch (e: RuntimeException) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                }

                // The local session ends even after a server-side failure: app data is reset and
                // the messaging token is deleted, and any exception from deleteToken is recorded
                // instead of stopping the flow.
                PrinoTecActivity.resetAppData(application)
                try {
                    FirebaseMessaging.getInstance().deleteToken()
                } catch (e: Exception) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                }

                // The HTTP status code travels with the error, so observers can tell which request
                // failed and with what code.
                _loadingState.value = Resource.error(
                    message = "Something went wrong...Please try again in a moment",
                    requestType = ApiRequestType.LOGOUT,
                    statusCode = result.code()
                )

                return@launch
            }

            // The success path repeats the same reset and token deletion before publishing the
            // response body.
            PrinoTecActivity.resetAppData(application)
            try {
                FirebaseMessaging.getInstance().deleteToken()
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }

            _loadingState.value = Resource.success(result?.body())

        }
    }

    fun updateUserDetails(
        userImage: Bitmap?,
        userId: Long?,
        firstName: String,
        lastName: String,
        email: String,
        phone: String,
        activeHuman: Boolean,
        activeCompany: Boolean,
        activeBusiness: Boolean
    ) {
        // The outer IO job only sequences and awaits the two inner launches, which run in
        // viewModelScope on the main dispatcher and so can assign LiveData.value.
        viewModelScope.launch(Dispatchers.IO) {
            supervisorScope {
                // A null userId ends the block at once, so nothing is uploaded or updated and the
                // outer job completes normally; past this line userId is smart-cast to Long.
                userId ?: return@supervisorScope

                if (userImage != null) {
                    // This job belongs to viewModelScope, not to supervisorScope, so its
                    // exceptions go to noOpExceptionHandler and never fail the outer job.
                    val uploadImageLaunch = viewModelScope.launch(noOpExceptionHandler) {
                        _imageState.value = Resource.loading(
                            data = _imageState.value?.data,
                            message = application.getString(R.string.uploading_image)
                        )

                        val result =
                            imageRepository.uploadProfileImage(
                                userImage,
                                userId
                            )

                        // A null result yields an error without a status code; an unsuccessful
                        // response yields an error with its HTTP code.
                        result?.let {
                            if (it.isSuccessful) {
                                FirebaseAnalyticsHelper.logTrackedEvent(
                                    AnalyticsAction.SAVE,
                                    "photo",
                                    AnalyticsScreen.USER_PROFILE
                                )

                                _imageState.value = Resource.success(
                                    data = it.body()
                                )
                            } else {
                                _imageState.value = Resource.error(
                                    data = _imageState.value?.data,
                                    message = application.getString(R.string.default_error_message_toast),
                                    requestType = ApiRequestType.UPLOAD_IMAGE,
                                    statusCode = it.code()
                                )
                            }
                        } ?: run {
                            _imageState.value = Resource.error(
                                data = _imageState.value?.data,
                                message = application.getString(R.string.default_error_message_toast),
                                requestType = ApiRequestType.UPLOAD_IMAGE
                            )
                        }
                    }

                    // Waiting here makes the upload finish, or fail silently, before the user
                    // update starts, so the two never overlap.
                    uploadImageLaunch.join()
                }

                // The update runs whether or not the upload succeeded.
                val userUpdateLaunch = viewModelScope.launch(secondNoOpExceptionHandler) {
                    // Reuses imageState to show the updating message, and keeps the image data
                    // left by the upload.
                    _imageState.value = Resource.loading(
                        data = _imageState.value?.data,
                        message = application.getString(R.string.updating_info)
                    )

                    val result = userRepository.updateUserById(
                        userId,
                        firstName,
                        lastName,
                        email,
                        phone,
                        activeHuman,
                        activeCompany,
                        activeBusiness
                    )

                    // On success the new user becomes the current user, its email is stored only
                    // when non-null, and it is written to the local database before observers
                    // receive it.
                    if (result.isSuccessful) {
                        val user = result.body()

                        PrinoTecActivity.setCurrentUser(user)

                        user?.emailAddress
                            ?.let { PrinoTecActivity.setCurrentEmail(it) }

                        val db = PrinoTecDB.getInstance(application)

                        db.createDBObject(user)

                        setUser(
                            Resource.success(
                                data = user
                            )
                        )
                        return@launch
                    }

                    // The error body is parsed for a description; if parsing gives null or no
                    // description, a generic message is sent along with the status code.
                    val err =
                        NetworkUtils.parseError(
                            result.errorBody(),
                            result.code()
                        )
                    setUser(
                        Resource.error(
                            message = err?.errorDescription ?: "Please try again in a moment",
                            requestType = ApiRequestType.UPDATE_USER_DETAILS,
                            statusCode = result.code()
                        )
                    )
                }

                // Keeps the outer job running until the update ends, so invokeOnCompletion fires
                // after both launches.
                userUpdateLaunch.join()
            }
        }.invokeOnCompletion {
            // Only the outer job's own failure or cancellation reaches here, since each inner
            // launch hands its exceptions to its own handler.
            recordError(it)
        }
    }

    /**
     * Builds a ProfileViewModel with repositories created from the application; modelClass is not
     * checked, so the same type is returned for any request.
     */
    class ProfileViewModelFactory(private val application: Application) :
        ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return ProfileViewModel(
                ImageRepository.create(application),
                UserRepository.create(application),
                application
            ) as T
        }
    }
}
