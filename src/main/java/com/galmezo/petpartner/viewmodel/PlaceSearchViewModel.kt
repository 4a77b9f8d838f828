/*
 * Loads nearby or searched places and publishes them as Resource states through a LiveData, and
 * adds a chosen place to the user's providers. Each public loader runs on the IO dispatcher with
 * the Crashlytics handler, first waits for a token check that may refresh the token, and stops if
 * the token is still expired. It then posts a loading state that keeps the previous list, calls
 * the repository, and hands the Response to postResults. postResults logs an analytics event and
 * posts either a sorted success list or an error that keeps the old data.
 */
package com.galmezo.petpartner.viewmodel

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.models.db.place.Place
import com.galmezo.petpartner.data.repositories.PlaceRepository
import com.galmezo.petpartner.utils.NetworkUtils
import com.galmezo.petpartner.utils.Resource
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import com.galmezo.petpartner.view.activities.SearchProvidersActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale
import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.ApiRequestType
import analytics.CrashLogger
import analytics.FirebaseAnalyticsHelper
import retrofit2.Response

/**
 * The context and the repository are used only from coroutines and from postResults; results reach
 * observers only through places.
 */
class PlaceSearchViewModel(val application: Application, private val placeRepository: PlaceRepository) : ViewModel() {
    /**
     * Written with postValue throughout, because the writers run on the IO dispatcher rather than
     * the main thread.
     */
    private val _places = MutableLiveData<Resource<List<Place>>>()
    val places: LiveData<Resource<List<Place>>> get() = _places

    val currentPlaces: List<Place> = ArrayList()

    // Initialize a custom CoroutineExceptionHandler to log exceptions to Crashlytics
    private val exceptionHandler = CrashlyticsExceptionHandler()

    /**
     * Location.distanceBetween writes the distance into the first slot of the array it is given,
     * so a one-element array is enough to read the result back.
     */
    private fun Location.distanceToInMeters(latitude: Double, longitude: Double) : Float {
        val result = FloatArray(1)
        Location.distanceBetween(this.latitude, this.longitude, latitude, longitude, result)
        return result[0]
    }

    /**
     * A place with no latitude or longitude counts as 0 metres away, so an ascending sort by
     * distance puts it first, ahead of a place 5 metres away.
     */
    private fun Location.distanceToInMeters(place: Place) : Float {
        val latitude = place.latitude
        val longitude = place.longitude
        return if (latitude != null && longitude != null) {
            this.distanceToInMeters(latitude, longitude)
        }
        else {
            0f
        }
    }

    /**
     * The refresh runs as its own coroutine in viewModelScope, and join suspends the caller until
     * it ends, so callers can re-read the token state afterwards; a failure there goes to
     * Crashlytics rather than to the caller.
     */
    private suspend fun checkTokenExpiry() {
        viewModelScope.launch (Dispatchers.IO + exceptionHandler)
        {
            if (PrinoTecActivity.isTokenExpired(application)) {
                CrashLogger.warn("auth_debug", "Token check - Token is expired, refreshing token")
                TokenManager.refreshToken(application)
            }
            else {
                CrashLogger.info("auth_debug", "Token check - Token is not expired")
            }
        }.join()
    }

    fun loadNearbyPlaces(latitude: Double, longitude: Double) {
        viewModelScope.launch(Dispatchers.IO + exceptionHandler) {
            checkTokenExpiry()
            // This is a second check after a possible refresh; if the token is still expired,
            // nothing is posted and the request is skipped.
            if (PrinoTecActivity.isTokenExpired(application)) {
                return@launch
            }
            _places.let { lLive ->
                val currentValue = lLive.value
                // The previous data is carried into the loading state so the list can stay on
                // screen while the request runs.
                lLive.postValue(Resource.loading(currentValue?.data))
            }
            val nearbyPlaceResponse = placeRepository.getNearbyPlaces(latitude, longitude, 20.0)
            postResults(nearbyPlaceResponse, ApiRequestType.NEARBY_PLACES)
        }
    }

    /**
     * On success this builds an analytics bundle and posts a sorted list; on failure it posts an
     * error with the current data and the HTTP status code. The optional search texts are only
     * used for analytics.
     */
    private fun postResults(response: Response<List<Place>>, requestType: ApiRequestType, searchText: String? = null, searchLocation: String? = null) {
        val bundle = Bundle()
        if (response.isSuccessful()) {
            val placements = response.body()

            // Add search-related bundle entries
            if (!searchText.isNullOrEmpty()) {
                bundle.putString("searchText", searchText)
            }
            if (!searchLocation.isNullOrEmpty()) {
                bundle.putString("locationText", searchLocation)
            }

            // Check for location permission
            val hasLocationPermission = ContextCompat.checkSelfPermission(
                application,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED

            bundle.putBoolean("hasLocationAccess", hasLocationPermission)

            // A null body is logged as zero results.
            bundle.putInt("resultCount", placements?.size ?: 0)

            FirebaseAnalyticsHelper.logTrackedEvent(
                AnalyticsAction.API,
                "search",
                AnalyticsScreen.PROVIDER_SEARCH,
                bundle
            )

            // If a last location is known, places are sorted by ascending distance from it;
            // otherwise they are sorted by the claimed flag. A null body is posted as a success
            // with null data.
            val currentLocation = PrinoTecActivity.lastLocation
            if (currentLocation != null) {
                val sortedPlaces = placements?.sortedBy {
                    currentLocation.distanceToInMeters(it)
                }
                _places.let { lLive ->
                    lLive.postValue(Resource.success(sortedPlaces))
                }
            }
            else {
                val sortedPlaces = placements?.sortedWith(PlaceClaimedComparator())
                _places.let { lLive ->
                    lLive.postValue(Resource.success(sortedPlaces))
                }
            }
        }
        else {
            // The error keeps whatever list the LiveData last held, which is usually the data from
            // the loading state posted just before.
            _places.let { lLive ->
                val currentValue = lLive.value
                val position = currentValue?.data

                val errorResource = Resource.error(position, requestType = requestType, statusCode = response.code())
                lLive.postValue(errorResource)
            }
        }
    }

    /**
     * Follows the same token check and loading steps as loadNearbyPlaces, but sends the caller's
     * radius and passes the search term and location text on for analytics.
     */
    fun searchPlaces(searchTerm: String, latitude: Double, longitude: Double, radius: Double, searchLocation: String?) {
        viewModelScope.launch(Dispatchers.IO + exceptionHandler) {
            checkTokenExpiry()
            if (PrinoTecActivity.isTokenExpired(application)) {
                return@launch
            }
            _places.let { lLive ->
                val currentValue = lLive.value
                lLive.postValue(Resource.loading(currentValue?.data))
            }
            val nearbyPlaceResponse = placeRepository.searchNearbyPlaces(searchTerm, latitude, longitude, radius)
            postResults(nearbyPlaceResponse, ApiRequestType.SEARCH_NEARBY_PLACES, searchTerm, searchLocation)
        }
    }

    /**
     * Posting an empty success list, rather than null, lets observers treat the cleared state as a
     * normal result with no places.
     */
    fun clearPlaceResults() {
        CrashLogger.debug(PlaceSearchViewModel::class.java, "Clearing out previous place results")
        _places.let { lLive ->
            lLive.postValue(Resource.success(emptyList()))
        }
    }

    /**
     * The repository call runs on IO, and every touch of the activity switches to the main
     * dispatcher. On success the activity returns RESULT_OK with the place id and finishes; on
     * failure it stays open and shows an error.
     */
    fun addPlaceToProviders(activity: SearchProvidersActivity, place: Place) {
        viewModelScope.launch(Dispatchers.IO + exceptionHandler) {
            checkTokenExpiry()
            if (PrinoTecActivity.isTokenExpired(application)) {
                return@launch
            }
            withContext(Dispatchers.Main) {
                activity.showProgress(application.getString(R.string.adding_provider))
            }

            val addedPlace = placeRepository.addUserPlaceByPlaceId(PrinoTecActivity.currentUserId, place.placeId)
            // A failed response has no body; the failure branch reads the server's message from
            // the error body.
            val addedPlaceObject = addedPlace.body()
            if (addedPlace.isSuccessful()) {
                withContext(Dispatchers.Main) {
                    activity.dismissProgressDialog()
                    val intent = Intent()
                    intent.putExtra("placeId", place.placeId)
                    activity.setResult(Activity.RESULT_OK, intent)
                    // The confirmation toast appears only when the response includes a name; the
                    // result and finish happen either way.
                    val name = addedPlaceObject?.name
                    if (name != null) {
                        val message = String.format(
                            Locale.getDefault(),
                            application.getString(R.string.s_has_been_added_to_providers),
                            name
                        )
                        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
                    }

                    activity.finish()
                }
            }
            else {
                withContext (Dispatchers.Main) {
                    activity.dismissProgressDialog()
                    // When the error body yields a non-empty description, the server's text is
                    // shown; otherwise a generic try-again message is used.
                    val errorDetail = NetworkUtils.parseError(addedPlace.errorBody(), addedPlace.code())?.errorDescription
                    if (!errorDetail.isNullOrEmpty()) {
                        // Display the returned error message if present
                        activity.showErrorMessage(
                            AnalyticsScreen.PROVIDER_SEARCH,
                            errorDescription = errorDetail,
                            endPoint = ApiRequestType.ADD_PLACE_BY_ID
                        )
                    } else {
                        // Otherwise ask the user to try again in a moment
                        activity.showErrorMessage(
                            AnalyticsScreen.PROVIDER_SEARCH,
                            application.getString(R.string.unable_to_update_info),
                            application.getString(R.string.please_try_again_in_a_moment),
                            ApiRequestType.ADD_PLACE_BY_ID
                        )
                    }
                }
            }
        }
    }

    // ViewModel factory
    class ViewModelFactory(
        private val application: Application,
    ) : ViewModelProvider.Factory {

        /**
         * Only PlaceSearchViewModel or its supertypes can be created, each time with a new
         * repository built from the application; any other class throws IllegalArgumentException.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            if (modelClass.isAssignableFrom(PlaceSearchViewModel::class.java)) {
                return PlaceSearchViewModel(application, PlaceRepository.create(application)) as T
            }
            throw IllegalArgumentException("UnknownViewModel")
        }
    }
}
