/*
 * Exposes a user's loyalty data, current points, place loyalty, first special, place points and
 * expiring points to the UI as LiveData. Most loading starts from a UserLoyaltyDataResponse
 * already held in userLoyaltyData, because both fetchPlacePoints and loadCurrentPoints read its
 * userLoyaltyId and do nothing while it is unset. loadCurrentPoints starts a chain of Retrofit
 * callbacks. First the loyalty response is stored through the repository and fanned out to
 * placeLoyalty and special, and only then are expiring points requested. Coroutine work runs in
 * viewModelScope with a handler that records exceptions to Crashlytics.
 */
package com.galmezo.petpartner.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galmezo.petpartner.data.models.PlaceLoyalty
import com.galmezo.petpartner.data.models.PlaceSpecial
import com.galmezo.petpartner.data.models.UserLoyaltyDataResponse
import com.galmezo.petpartner.data.models.UserLoyaltyExpiringPointsDataResponse
import com.galmezo.petpartner.data.models.UserPlaceLoyaltyPointsDataResponse
import com.galmezo.petpartner.data.models.mappers.UserLoyaltyMapper
import com.galmezo.petpartner.data.repositories.LoyaltyRepository
import com.galmezo.petpartner.utils.NetworkUtils
import com.galmezo.petpartner.utils.Resource
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import analytics.ApiRequestType
import analytics.CrashLogger
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoyaltyViewModel(private val repository: LoyaltyRepository,
                       application: Application) : BaseViewModel(application) {

    /**
     * Each state sits in a private MutableLiveData behind a getter typed as LiveData, so only this
     * class and its nested callbacks can change it.
     */
    private val userLoyaltyData: MutableLiveData<Resource<UserLoyaltyDataResponse>> = MutableLiveData()
    val userLoyaltyDataLiveData: LiveData<Resource<UserLoyaltyDataResponse>>
        get() = userLoyaltyData

    /**
     * Set from the cached loyalty data by loadCurrentPoints before the server is asked for fresh
     * data.
     */
    private val currentPoints: MutableLiveData<Int> = MutableLiveData()
    val currentPointsLiveData: LiveData<Int>
        get() = currentPoints

    private val placeLoyalty: MutableLiveData<PlaceLoyalty?> = MutableLiveData()
    val placeLoyaltyLiveData: LiveData<PlaceLoyalty?>
        get() = placeLoyalty

    /**
     * Holds only the first special of the place loyalty, and is also set directly through
     * postSpecial.
     */
    private val special: MutableLiveData<Resource<PlaceSpecial>> = MutableLiveData()
    val specialLiveData: LiveData<Resource<PlaceSpecial>>
        get() = special

    private val pointsList: MutableLiveData<Resource<List<UserPlaceLoyaltyPointsDataResponse>?>> = MutableLiveData()
    val pointsListLiveData: LiveData<Resource<List<UserPlaceLoyaltyPointsDataResponse>?>>
        get() = pointsList

    /**
     * Filled by ExpiredPointsCallback, or set to an error resource when that call fails or returns
     * no body.
     */
    private val expiredPoints: MutableLiveData<Resource<List<UserLoyaltyExpiringPointsDataResponse?>?>> = MutableLiveData()
    val expiredPointsLiveData: LiveData<Resource<List<UserLoyaltyExpiringPointsDataResponse?>?>>
        get() = expiredPoints

    /**
     * Passed to each launch below, so an exception escaping those coroutines is recorded to
     * Crashlytics by this handler.
     */
    private val crashReportingHandler: CoroutineExceptionHandler = CrashReportingExceptionHandler()

    private class CrashReportingExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler.Key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            FirebaseCrashlytics.getInstance().recordException(exception)
        }
    }

    class LoyaltyViewModelFactory(private val application: Application) : ViewModelProvider.Factory {

        /**
         * modelClass is not checked; each call returns a new LoyaltyViewModel with a repository
         * created from the Application.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return LoyaltyViewModel(
                    LoyaltyRepository.create(application),
                    application) as T
        }

    }

    fun postUserLoyaltyData(userLoyaltyDataResponse: UserLoyaltyDataResponse?) {
        // A null response is still wrapped as success, so observers can receive a success with
        // null data.
        userLoyaltyData.value = Resource.success(userLoyaltyDataResponse)
    }

    fun postSpecial(special: PlaceSpecial?) {
        this.special.setValue(Resource.success(special))
    }

    fun fetchPlacePoints() {
        viewModelScope.launch(crashReportingHandler) {
            refreshTokenIfExpired()
            // Nothing is fetched unless userLoyaltyData already holds data, since its
            // userLoyaltyId is part of the request.
            userLoyaltyDataLiveData.value?.data
                    ?.let { userLoyaltyDataResponse: UserLoyaltyDataResponse ->
                        val userLoyaltyId = userLoyaltyDataResponse.userLoyaltyId
                        // The result is a Retrofit Response handled inline, unlike the
                        // callback-based calls in this class.
                        val result = repository.getUserPlaceLoyaltyPoints(PrinoTecActivity.currentUserId, userLoyaltyId.toLong())
                        if (result.isSuccessful) {
                            val body = result.body()
                            // A successful but empty body is posted as success with null data,
                            // which the list type allows.
                            pointsList.value = Resource.success(body)
                        } else {
                            // The error body is parsed for a description, and the HTTP code is
                            // kept in the resource so observers can react to it.
                            val errorResponse = NetworkUtils.parseError(result.errorBody(), result.code())

                            pointsList.value = Resource.error(null,
                                    errorResponse?.errorDescription,
                                    null,
                                    ApiRequestType.FETCH_POINTS,
                                    null,
                                    result.code())
                        }
                    }
        }
    }

    fun loadCurrentPoints() {
        viewModelScope.launch(crashReportingHandler) {
            refreshTokenIfExpired()
            userLoyaltyDataLiveData.value?.data
                    ?.let {
                        // Cached points are published at once, and then the server is asked for
                        // fresh loyalty data, handled by UserLoyaltyCallback.
                        currentPoints.value = it.currentPoints
                        repository.getUserPlaceLoyaltyData(UserLoyaltyCallback(this@LoyaltyViewModel),
                                PrinoTecActivity.currentUserId,
                                it.userLoyaltyId.toLong())
                    }
        }
    }

    /**
     * Persists and republishes the loyalty data and then starts the expiring-points request, so
     * placeLoyalty, special and expiredPoints change only after this call succeeds.
     */
    private class UserLoyaltyCallback(private val viewModel: LoyaltyViewModel) : Callback<UserLoyaltyDataResponse> {
        override fun onResponse(call: Call<UserLoyaltyDataResponse>, response: Response<UserLoyaltyDataResponse>) {
            val body = response.body()
            // An unsuccessful response or a missing body changes no state; only onFailure posts an
            // error for this call.
            if (response.isSuccessful && body != null) {
                viewModel.postUserLoyaltyData(body)
                // LiveData's value setter acts synchronously, so reading the value back returns
                // the body set on the previous line.
                viewModel.userLoyaltyDataLiveData.value
                        ?.data?.let {
                            val payloadMapped = UserLoyaltyMapper().map(it)

                            // Local rewards are marked as not on the server, the fetched ones are saved as
                            // existing on the server, and rewards still marked afterwards are deleted.
                            viewModel.repository.markLoyaltyRewardsNotOnServer(payloadMapped)
                            // A null mapped payload or a missing reward list skips the loop.
                            for (placeReward in payloadMapped?.placeLoyalty?.placeRewards ?: emptyList()) {
                                placeReward.existsOnServer = true
                            }
                            viewModel.repository.createUserLoyalty(payloadMapped)
                            viewModel.repository.deleteLoyaltyRewardsNotOnServer(payloadMapped)

                            // Setting the same data again notifies observers once the local store
                            // has been updated.
                            viewModel.userLoyaltyData.value = Resource.success(it)
                            val placeLoyaltyLocal = it.placeLoyalty

                            if (placeLoyaltyLocal != null) {
                                val placeSpecials = placeLoyaltyLocal.placeSpecials
                                        ?: emptyList()
                                // placeLoyalty is published even without specials, and special
                                // then keeps its previous value.
                                viewModel.placeLoyalty.setValue(placeLoyaltyLocal)
                                if (placeLoyaltyLocal.placeSpecials != null
                                        && !placeSpecials.isEmpty()) {
                                    viewModel.special.value = Resource.success(placeSpecials[0])
                                }

                            }

                            // Expiring points are requested only after the loyalty data succeeds,
                            // with the same user id and loyalty id.
                            viewModel.repository.getExpiredPoints(ExpiredPointsCallback(viewModel),
                                    PrinoTecActivity.currentUserId,
                                    it.userLoyaltyId.toLong())
                        }
            }
        }

        override fun onFailure(call: Call<UserLoyaltyDataResponse>, t: Throwable) {
            // This error resource carries no message or code, unlike the error paths of the other
            // requests.
            viewModel.userLoyaltyData.value = Resource.error(null)
        }

        private class ExpiredPointsCallback(private val viewModel: LoyaltyViewModel) : Callback<List<UserLoyaltyExpiringPointsDataResponse>> {
            override fun onResponse(call: Call<List<UserLoyaltyExpiringPointsDataResponse>>, response: Response<List<UserLoyaltyExpiringPointsDataResponse>>) {
                val body = response.body()
                if (response.isSuccessful &&  body != null) {
                    viewModel.expiredPoints.value = Resource.success(body)
                } else {
                    // The HTTP code and parsed description go into the resource, tagged with the
                    // same request type as the place-points fetch.
                    val errorResponse = NetworkUtils.parseError(response.errorBody(), response.code())
                    viewModel.expiredPoints.value = Resource.error(null,
                            errorResponse?.errorDescription,
                            null,
                            ApiRequestType.FETCH_POINTS,
                            null,
                            response.code())
                    // Logged in addition to posting the error, with a fixed message and no
                    // response details.
                    CrashLogger.error("Loyalty Expiration Points",
                            "Call failed to retrieve loyalty expiration points")
                }
            }

            override fun onFailure(call: Call<List<UserLoyaltyExpiringPointsDataResponse>>, t: Throwable) {
                // No HTTP response exists here, so the message includes the throwable's text and
                // the posted error carries only the request type.
                CrashLogger.error("Loyalty Expiration Points",
                        "Call failed to retrieve loyalty expiration points " + t.message)

                viewModel.expiredPoints.value = Resource.error(
                        null,
                        null,
                        null,
                        ApiRequestType.FETCH_POINTS)
            }

        }
    }
}
