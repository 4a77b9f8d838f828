package com.galmezo.petpartner.viewmodel

import android.app.Application
import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.prinotec.helpers.ImageHelper
import analytics.ApiRequestType
import analytics.AnalyticsScreen
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galmezo.petpartner.data.local.PrinoTecDB
import com.galmezo.petpartner.data.local.SharedPreferencesUtil
import com.galmezo.petpartner.data.models.db.User
import com.galmezo.petpartner.data.models.db.place.Place
import com.galmezo.petpartner.data.remote.api.PrinoTecAPI
import com.galmezo.petpartner.data.repositories.FrameworkRepository
import com.galmezo.petpartner.data.repositories.ImageRepository
import com.galmezo.petpartner.data.repositories.LoyaltyRepository
import com.galmezo.petpartner.data.repositories.PlaceRepository
import com.galmezo.petpartner.data.repositories.SpecialHoursRepository
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import retrofit2.Response
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds the home screen's place, user, special-hours and account-deletion state, and runs the
 * refresh chain that fills it.
 */
class HomeViewModel(application: Application) : BaseAndroidViewModel(application) {

    val placeFoundLiveData = MutableLiveData<Boolean?>(null)
    val selectedPlaceReadOnly: LiveData<Place?>
        get() = selectedPlaceLiveData
    val placesLiveData = MutableLiveData<MutableList<Place?>?>()
    val userLiveData = MutableLiveData<User?>(null)
    val upcomingNotesLiveData = MutableLiveData<Place?>(null)
    private val selectedPlaceLiveData = MutableLiveData<Place?>(null)
    val didDeleteAccountLD = MutableLiveData<Boolean?>()

    /**
     * Does nothing for a null bitmap or a failed upload. The backed-up flag is set only when the
     * refreshed user has a non-empty high-res header URL. The user value is updated whenever a
     * user is returned.
     */
    private suspend fun HeaderImageUploadSuspend(bitmap: Bitmap?) {
        if (bitmap == null) {
            return
        }

        val repository = ImageRepository(
            PrinoTecAPI.getInstance(),
            PrinoTecDB.getInstance(application))

        val response = repository.uploadHeaderImage(bitmap)

        if (response == null || !response.isSuccessful) {
            return
        }

        val user = TokenManager.fetchCurrentUser(application)

        if (user != null) {
            val downloadUrl =
                user?.userExperiencePreferences?.headerImage?.highResURL
            if (!downloadUrl.isNullOrEmpty()) {
                SharedPreferencesUtil.saveHeaderImageHasBeenBackedUp(
                    application,
                    true
                )

                ImageHelper.onHeaderImageBackedUp(application)
            }

            setUserFor(user)
        }
    }

    private suspend fun PlacesRefreshStepSuspend(
        forceRefresh: Boolean,
        activity: PrinoTecActivity?,
        testScreen: AnalyticsScreen,
        selectedPlace: Place?,
        placeRepository: PlaceRepository
    ) {
        // With no valid user id nothing is fetched. The condition is only recorded to Crashlytics.
        if (PrinoTecActivity.COMPANION.getCurrentUserId() <= 0) {
            val exception =
                Exception("Unable to call GetUserPlaces, invalid mCurrentUserId")

            FirebaseCrashlytics.getInstance().recordException(exception)
        } else {
            checkTokenExpiryFor()

            val didExpire = PrinoTecActivity.COMPANION.isTokenExpired(application)

            if (didExpire) {
                return
            }

            // Service requests
            val frameworkRepository = FrameworkRepository.create(application)
            val specialHoursRepository = SpecialHoursRepository.create(application)
            // Fetch loyalty data
            viewModelScope.launch(Dispatchers.IO + ioDispatcher) {
                LoyaltyRefreshSuspend(forceRefresh)
            }.join()

            // A null or false flag both count as "not found". This pass only loads the place list
            // and never reaches the framework or special-hours steps.
            if (placeFoundLiveData.getValue() != true) {
                // No place found yet: fetch the user places and stop here
                viewModelScope.launch(Dispatchers.IO + ioDispatcher) {
                    UserPlacesSuspend(
                        forceRefresh,
                        placeRepository,
                        activity,
                        testScreen,
                        selectedPlace
                    )
                }.join()
                return
            }

            val selectedUserPlace = this.selectedPlaceReadOnly.getValue()

            if (selectedUserPlace == null) {
                // Without a place to process, skip these queries
                return
            }

            // These run only once a place is found and selected. Special hours start after the
            // framework request has completed.
            viewModelScope.launch(Dispatchers.IO + ioDispatcher) {
                FrameworkPlaceSuspend(
                    frameworkRepository,
                    selectedUserPlace.placeId,
                    activity,
                    testScreen
                )
            }.join()
            // Fetches special hours data
            viewModelScope.launch(Dispatchers.IO + ioDispatcher) {
                SpecialHoursRefreshSuspend(
                    specialHoursRepository
                )
            }.join()
        }
    }

    private suspend fun UserPlacesSuspend(
        forceRefresh: Boolean,
        placeRepository: PlaceRepository,
        activity: PrinoTecActivity?,
        testScreen: AnalyticsScreen,
        selectedPlace: Place?
    ) {
        // Posted before any fetch, so observers see the selection even when the request below
        // fails or returns early.
        selectedPlaceLiveData.postValue(selectedPlace)

        // Populate with cached values first
        val cachedUserPlaces = placeRepository.findAllUserPlaces()

        // Throttled under the PROVIDERS key. When it applies, the cached list is posted as-is,
        // without the name sort used for fresh data.
        if (SharedPreferencesUtil.hasFetchedDataRecently(
                application,
                SharedPreferencesUtil.ThrottledRequest.PROVIDERS, forceRefresh
            )
        ) {
            this.placesLiveData.postValue(cachedUserPlaces)
            return
        }

        // Without a current user, no list is posted on this path.
        val currentUser = PrinoTecActivity.COMPANION.currentUser() ?: return

        // Request new place data
        val response = placeRepository.fetchPlaces(currentUser.userId)
        val userPlaces = response.body()

        if (response.isSuccessful) {
            // A successful response with null data still yields an empty list, so observers get a
            // list rather than null.
            val safePlaces =
                if (userPlaces == null) ArrayList<Place?>() else ArrayList<Place?>(
                    userPlaces
                )
            placesLiveData.postValue(
                safePlaces.sortedWith(PlaceNameComparator()).toMutableList()
            )
        } else {
            // Fall back on cached values in the event of an api failure
            this.placesLiveData.postValue(
                if (cachedUserPlaces == null) ArrayList<Place?>() else ArrayList<Place?>(cachedUserPlaces)
            )
            // Request failed on fetch, report errors
            withContext(Dispatchers.Main) {
                UserPlacesUiSuspend(activity, testScreen, response)
            }
        }
    }

    private fun UserPlacesUiSuspend(
        activity: PrinoTecActivity?,
        testScreen: AnalyticsScreen,
        response: Response<List<Place>>
    ) {
        if (activity != null) {
            activity.reportApiResponse(
                testScreen,
                response,
                requestType = ApiRequestType.FETCH_PLACES
            )
        }
    }

    /**
     * Every element must be non-null. compareValues orders a null name before any non-null name.
     */
    private class PlaceNameComparator : Comparator<Place?> {
        override fun compare(a: Place?, b: Place?): Int {
            return compareValues(a!!.name, b!!.name)
        }
    }

    /**
     * Only failures are reported. A successful result is not read here.
     */
    private suspend fun FrameworkPlaceSuspend(
        repository: FrameworkRepository,
        placeId: Long,
        activity: PrinoTecActivity?,
        testScreen: AnalyticsScreen
    ) {
        val response = repository.getPlaceFramework(placeId)

        if (!response.isSuccessful) {
            withContext(Dispatchers.Main) {
                FrameworkPlaceUiSuspend(activity, testScreen, response)
            }
        }
    }

    private fun FrameworkPlaceUiSuspend(
        activity: PrinoTecActivity?,
        testScreen: AnalyticsScreen,
        response: Response<*>
    ) {
        if (activity != null) {
            activity.reportApiResponse(
                testScreen,
                response,
                requestType = ApiRequestType.FRAMEWORK
            )
        }
    }

    private suspend fun LoyaltyRefreshSuspend(forceRefresh: Boolean) {
        // Throttled separately under the LOYALTY key. The user id comes from userLiveData and is
        // null until a user has been set.
        if (SharedPreferencesUtil.hasFetchedDataRecently(
                application,
                SharedPreferencesUtil.ThrottledRequest.LOYALTY, forceRefresh
            )
        ) {
            return
        }

        val loyaltyRepository = LoyaltyRepository.create(application)
        loyaltyRepository.getUserLoyalty(
            userLiveData.getValue()?.userId,
            application,
            forceRefresh
        )
    }

    private suspend fun SpecialHoursRefreshSuspend(
        specialHoursRepository: SpecialHoursRepository
    ) {
        // Fetch special hours data
        val place = this.selectedPlaceReadOnly.getValue() ?: return

        upcomingNotesLiveData.postValue(
            specialHoursRepository.getSpecialHours(place)
        )
    }

    private suspend fun PlacesRefreshSuspend(
        forceRefresh: Boolean,
        activity: PrinoTecActivity?,
        testScreen: AnalyticsScreen,
        selectedPlace: Place?,
        placeRepository: PlaceRepository
    ) {
        PlacesRefreshStepSuspend(
            forceRefresh,
            activity,
            testScreen,
            selectedPlace,
            placeRepository
        )
    }
}
