/*
 * Shared base for the app's view models: it builds the user, pet and place repositories from the
 * application and exposes the stored user, the user's active pets, their places and the currently
 * selected pet and place as LiveData of Resource. Loaders launch coroutines in viewModelScope that
 * read a repository and then publish a success or error Resource. A failure that escapes one of
 * these coroutines goes to the shared exceptionHandler. Selection comes either from intent extras
 * through loadFromIntent or from direct selectAnimal and selectPlace calls, and initialize starts
 * the user, pet and place loads together.
 */
package com.galmezo.petpartner.viewmodel

import android.app.Application
import android.content.Context
import android.content.Intent
import analytics.ApiRequestType
import analytics.CrashLogger
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.models.db.Animal
import com.galmezo.petpartner.data.models.db.User
import com.galmezo.petpartner.data.models.db.place.Place
import com.galmezo.petpartner.data.repositories.PetRepository
import com.galmezo.petpartner.data.repositories.PlaceRepository
import com.galmezo.petpartner.data.repositories.UserRepository
import com.galmezo.petpartner.utils.NetworkUtils
import com.galmezo.petpartner.utils.Resource
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch

abstract class BaseViewModel(application: Application) : AndroidViewModel(application) {

    // First we create out Repositories w/ the Factory Create Function
    private var userRepository: UserRepository = UserRepository.create(application)
    private var petRepository: PetRepository = PetRepository.create(application)
    private var placeRepository: PlaceRepository = PlaceRepository.create(application)

    // Then we create our Resource Tuples for our Data Models
    private val userMutable = MutableLiveData<Resource<User?>>()
    val user: LiveData<Resource<User?>> get() = userMutable

    private val animalsMutable = MutableLiveData<Resource<List<Animal>>>()
    val animals: LiveData<Resource<List<Animal>>> get() = animalsMutable

    private val placesMutable = MutableLiveData<Resource<List<Place>>>()
    val places: LiveData<Resource<List<Place>>> get() = placesMutable

    // Selected Data Models for the App
    private val selectedAnimalMutable = MutableLiveData<Resource<Animal?>>()
    val selectedAnimal: LiveData<Resource<Animal?>> get() = selectedAnimalMutable

    private val selectedPlaceMutable = MutableLiveData<Resource<Place?>>()
    val selectedPlace: LiveData<Resource<Place?>> get() = selectedPlaceMutable


    // The same data under the names the subclasses use.
    protected val userPets: LiveData<Resource<List<Animal>>> get() = animals
    protected val currentAnimal: LiveData<Resource<Animal?>> get() = selectedAnimal
    protected val currentPlace: LiveData<Resource<Place?>> get() = selectedPlace

    /**
     * Every launch in this class is passed this handler, so an exception escaping a coroutine is
     * recorded to Crashlytics instead of reaching the caller, and viewModelScope keeps running its
     * other jobs.
     */
    val exceptionHandler = CoroutineExceptionHandler { _, exception ->
        FirebaseCrashlytics.getInstance().recordException(exception)
    }

    /**
     * Runs the check as a child of viewModelScope and joins it, so the suspending caller resumes
     * only after any refresh has finished; an exception inside goes to exceptionHandler and join
     * returns normally rather than rethrowing it.
     */
    suspend fun refreshTokenIfExpired() = viewModelScope.launch(exceptionHandler) {
        if (PrinoTecActivity.isTokenExpired(getApplication())) {
            CrashLogger.instance.error(
                "auth_debug",
                "Token check - Token is expired, refreshing token"
            )
            TokenManager.refreshToken(getApplication())
        } else {
            CrashLogger.instance.info("auth_debug", "Token check - Token is not expired")

        }
    }.join()

    /**
     * Loading Logic
     * **/
    open fun loadFromIntent(intent: Intent?) {
        // First grab Data from Intent
        val extras = intent?.extras
        // Bundle.getLong returns 0 for a missing key, so without placeId or selectedAnimalId the
        // lookups run with id 0. postValue lets this method run off the main thread, and the
        // repository lookups run on the calling thread.
        extras?.apply {

            // Check for Selected Place
            val placeId = getLong("placeId")
            selectedPlaceMutable.postValue(Resource.success(placeRepository.findPlaceById(placeId)))

            // Check for Selected Animal
            val animalID = getLong("selectedAnimalId")
            // Fetch Animal
            val animal = petRepository.findPetByID(animalID)
            // Set Selected Animal
            selectAnimal(animal)
        }
    }

    fun findPlace(id: Long): Place? {
        // For example, findPlace(-1) returns null without touching the database.
        if (id < 0) {
            // Invalid ID
            return null
        }

        // Get Place from DB
        return placeRepository.findPlaceById(id)
    }

    fun loadPlaceDetail(context: Context?, placeId: Long) {
        if (placeId < 0) {
            // Invalid ID
            return
        }

        // The state is published in order: either a network error and stop, or loading with the
        // stored place as interim data, then success or error after the API call. Assigning value
        // directly needs the main thread, which viewModelScope's dispatcher provides.
        viewModelScope.launch(exceptionHandler) {
            try {
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    selectedPlaceMutable.value = Resource.error(
                        message = context?.getString(R.string.no_network_connection_title)
                    )
                    return@launch
                }

                // Set Loading
                selectedPlaceMutable.value = Resource.loading(findPlace(placeId), "Loading...")

                // Get Place Detail
                val placeDetail = placeRepository.getPlaceById(placeId)

                // On success the place is read back through findPlace, not taken from
                // placeDetail.body().
                if (placeDetail.isSuccessful && placeDetail.body() != null) {
                    // Set View Models Place
                    selectedPlaceMutable.value = Resource.success(findPlace(placeId))
                } else {
                    // Error in api or data from server; the stored place stays as the data.
                    selectedPlaceMutable.value = Resource.error(
                        data = findPlace(placeId),
                        message = "Something went wrong...Please try again in a moment",
                        requestType = ApiRequestType.FETCH_PLACE_DETAIL,
                        statusCode = placeDetail.code()
                    )
                }
            } catch (e: Exception) {
                // The data already in the holder, normally the stored place set by the loading
                // step, is carried into the error state.
                val oldPlace = selectedPlaceMutable.value
                // Error in api or data from server
                selectedPlaceMutable.value = Resource.error(
                    oldPlace?.data,
                    "Something went wrong...Please try again in a moment",
                    requestType = ApiRequestType.FETCH_PLACE_DETAIL,
                )
            }
        }
    }

    fun loadUserAnimals() {
        // For example, pets named Rex and Bella are published as Bella, Rex. Observers always get
        // a non-null list, because a null repository result becomes an error whose data is an
        // empty list.
        viewModelScope.launch(exceptionHandler) {
            // Check for data by Repository, sorted by first name ascending
            val animals = petRepository.findUserActivePets()?.sortedBy { it.firstName }
            // Set resource
            if (animals != null) {
                animalsMutable.value = Resource.success(animals)
            } else {
                // No animals returned so we return an empty array
                animalsMutable.value = Resource.error(data = mutableListOf())
            }
        }
    }

    fun loadUserPlaces() {
        // This follows the same pattern as loadUserAnimals but without sorting, so places keep the
        // repository's order.
        viewModelScope.launch(exceptionHandler) {
            // Set resource
            val places = placeRepository.findAllUserPlaces()
            if (places != null) {
                placesMutable.value = Resource.success(places)
            } else {
                placesMutable.value = Resource.error(data = mutableListOf())
            }
        }
    }

    /**
     * postValue lets callers on any thread select; if several posts arrive before the main thread
     * runs, observers see only the last one.
     */
    fun selectAnimal(animal: Animal?) {
        this.selectedAnimalMutable.postValue(Resource.success(animal))
    }

    fun selectPlace(place: Place?) {
        this.selectedPlaceMutable.postValue(Resource.success(place))
    }

    /**
     * Replaces the user state outright with a Resource the caller built, bypassing the repository;
     * it must be called on the main thread.
     */
    fun setUser(user: Resource<User?>) {
        userMutable.value = user
    }

    fun loadUser() {
        // A missing stored user is reported as an error state rather than as a success with null
        // data.
        viewModelScope.launch(exceptionHandler) {
            val user = userRepository.findUser()
            if (user != null) {
                userMutable.value = Resource.success(user)
            } else {
                userMutable.value = Resource.error(message = "")
            }
        }

    }

    /** Loads the stored user, pets and places into the LiveData above. */
    fun initialize() {
        // Each call launches its own coroutine, so the three loads proceed independently and none
        // waits for another.
        loadUser()
        loadPets()
        loadPlaces()
    }

    fun loadPets() = loadUserAnimals()

    fun loadPlaces() = loadUserPlaces()

    fun setSelectedPlace(place: Place?) = selectPlace(place)

    companion object
}
