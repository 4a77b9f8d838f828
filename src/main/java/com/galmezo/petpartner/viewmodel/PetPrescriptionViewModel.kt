/*
 * Holds one pet and its prescriptions for a screen, published as LiveData along with loading flags
 * and an error channel. loadPet must run first, because loadPrescriptions and refreshPrescriptions
 * return at once when no pet is set. refreshPrescriptions fetches from the network in
 * viewModelScope, saves the result and then re-reads it through loadPrescriptions. addPlace is a
 * suspend call that adds a provider and re-syncs places. Every failure reaches the UI as a
 * Resource.error in errorMessage.
 */
package com.galmezo.petpartner.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.models.db.Animal
import com.galmezo.petpartner.data.models.db.Prescription
import com.galmezo.petpartner.data.models.db.place.Place
import com.galmezo.petpartner.data.models.dto.PlaceDTO
import com.galmezo.petpartner.data.remote.api.PrinoTecAPI
import com.galmezo.petpartner.data.repositories.PrescriptionRepository
import com.galmezo.petpartner.utils.NetworkUtils
import com.galmezo.petpartner.utils.Resource
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import analytics.ApiRequestType
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import retrofit2.awaitResponse

class PetPrescriptionViewModel(
    private val application: Application,
    private val prescriptionRepository: PrescriptionRepository
) : ViewModel() {

    private val _animal = MutableLiveData<Animal>()
    val animal: LiveData<Animal> get() = _animal

    private val _prescriptions = MutableLiveData<List<Prescription>>()
    val prescriptions: LiveData<List<Prescription>> get() = _prescriptions

    /**
     * loading is driven by refreshPrescriptions and addPlaceLoading by addPlace.
     */
    val loading = MutableLiveData<Boolean>()
    val addPlaceLoading = MutableLiveData<Boolean>()
    val errorMessage = MutableLiveData<Resource<Any>>()

    // Exceptions thrown in launched coroutines clear the loading flag and report a generic error.
    private val exceptionHandler = CoroutineExceptionHandler { _, _ ->
        loading.postValue(false)
        // postValue is used because it works from whatever thread the handler runs on.
        errorMessage.postValue(
            Resource.error(
                message = application.getString(R.string.something_went_wrong_please_try_again_in_a_moment)
            )
        )
    }

    /**
     * The factory builds a PetPrescriptionViewModel whatever class is requested, hence the
     * unchecked cast.
     */
    @Suppress("UNCHECKED_CAST")
    class ViewModelFactory(
        private val application: Application
    ) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            PetPrescriptionViewModel(
                application,
                prescriptionRepository = PrescriptionRepository.create(application)
            ) as T
    }

    /**
     * It sets LiveData with value, so it has to run on the main thread. Only IOException is
     * caught, and it gives the generic error. An HTTP error gives the server's description with
     * the request type and status code. On success the places are re-synced before the flag
     * clears, and the body is returned, which can be null.
     */
    suspend fun addPlace(context: Context, placeId: Long): Place? {
        addPlaceLoading.value = true

        val userId = PrinoTecActivity.currentUserId
        val response = try {
            PrinoTecAPI.getInstance().addUserPlace(userId, PlaceDTO(placeId)).awaitResponse()
        } catch (e: java.io.IOException) {
            addPlaceLoading.value = false
            errorMessage.value = Resource.error(
                message = application.getString(R.string.something_went_wrong_please_try_again_in_a_moment)
            )
            return null
        }

        if (!response.isSuccessful) {
            addPlaceLoading.value = false
            val parsed = NetworkUtils.parseError(
                response.errorBody(),
                response.code()
            )
            // Falls back to the generic message when the error body can't be parsed or has no
            // description.
            val msg = parsed?.errorDescription
                ?: application.getString(R.string.something_went_wrong_please_try_again_in_a_moment)
            errorMessage.value = Resource.error(
                message = msg,
                requestType = ApiRequestType.ADD_PLACE_BY_ID,
                statusCode = response.code()
            )
            return null
        }

        PlaceSyncHelper.fetchAndStorePlaces(context)
        addPlaceLoading.value = false
        return response.body()
    }

    fun loadPet(animalId: Long) {
        _animal.value = prescriptionRepository.fetchPet(animalId)
    }

    fun loadPrescriptions() {
        val pet = _animal.value ?: return
        // A null result counts as empty. The sort puts dated prescriptions first, in ascending
        // date order, and undated ones last: issued dates 5, null, 2 become 2, 5, null.
        val prescriptions = prescriptionRepository.findPrescriptions(pet.animalId).orEmpty()
            .sortedWith(compareBy({ it.issuedDate == null }, { it.issuedDate }))
            .toMutableList()
        // Publishes a fresh ArrayList, so observers receive a new list object each time.
        _prescriptions.value = ArrayList(prescriptions)
    }

    fun isProviderAdded(place: Place): Boolean = prescriptionRepository.isProviderAddedToUser(place)

    fun refreshPrescriptions() {
        val pet = _animal.value ?: return
        // Uncaught exceptions go to exceptionHandler, which clears loading and shows the generic
        // error.
        viewModelScope.launch(exceptionHandler) {
            loading.value = true

            val response = prescriptionRepository.requestPrescriptions(pet.animalId)

            if (!response.isSuccessful) {
                loading.value = false
                val parsed = NetworkUtils.parseError(
                    response.errorBody(),
                    response.code()
                )
                val msg = parsed?.errorDescription
                    ?: application.getString(R.string.something_went_wrong_please_try_again_in_a_moment)
                // Unlike addPlace, this error carries no request type or status code.
                errorMessage.value = Resource.error(message = msg)
                return@launch
            }

            loading.value = false
            // Saves only when a body exists, then reloads from the repository either way.
            response.body()?.let { prescriptionRepository.savePrescriptions(it, pet) }
            loadPrescriptions()
        }
    }

    /**
     * Lets the UI push its own message through the same errorMessage channel.
     */
    fun showError(updatedError: String) {
        errorMessage.value = Resource.error(message = updatedError)
    }
}
