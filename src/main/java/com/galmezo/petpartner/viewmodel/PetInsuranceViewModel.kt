/*
 * Keeps the state of a pet insurance flow: the pet and place named by the launching Intent, the
 * user's dogs and cats that are not yet insured, three section-complete flags, and a few display
 * flags. handleIntent starts coroutine loads for the pet and place, posts origin and
 * canShowPriceEstimate, builds the eligible list synchronously, and posts the section flags read
 * from SharedPreferencesUtil. Screens read the LiveData getters and write back through the
 * setters, which use setValue and so must run on the main thread. findOldestEligiblePet and
 * buildOriginParams read the current values, so they depend on handleIntent's results having been
 * delivered.
 */
package com.galmezo.petpartner.viewmodel

import android.app.Application
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.galmezo.petpartner.data.local.SharedPreferencesUtil
import com.galmezo.petpartner.data.models.db.Animal
import com.galmezo.petpartner.data.models.db.place.Place
import com.galmezo.petpartner.data.repositories.PetRepository
import com.galmezo.petpartner.data.repositories.PlaceRepository
import analytics.AnalyticsScreen
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch

class PetInsuranceViewModel(
    private val application: Application,
    private val placeRepository: PlaceRepository,
    private val petRepository: PetRepository,
) : ViewModel() {
    private val _selectedAnimal: MutableLiveData<Animal?> = MutableLiveData()
    private val _eligiblePets: MutableLiveData<List<Animal>?> = MutableLiveData()
    private val _selectedPlace: MutableLiveData<Place?> = MutableLiveData()
    private val _priceEstimateVisible: MutableLiveData<Boolean?> = MutableLiveData()
    private val _insuranceSection1Complete:
        MutableLiveData<Boolean?> = MutableLiveData()
    private val _insuranceSection2Complete:
        MutableLiveData<Boolean?> = MutableLiveData()
    private val _insuranceSection3Complete:
        MutableLiveData<Boolean?> = MutableLiveData()
    private val _origin: MutableLiveData<AnalyticsScreen?> = MutableLiveData()
    private val _canShowPriceEstimate: MutableLiveData<Boolean?> = MutableLiveData()
    private val _introAnimationShown: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * Swallows every exception from loadPet and loadPlace. Nothing is recorded, and the LiveData
     * keeps its previous value.
     */
    private val coroutineExceptionHandler = NoOpExceptionHandler(CoroutineExceptionHandler)

    val selectedAnimal: LiveData<Animal?>
        get() = _selectedAnimal

    val eligiblePets: LiveData<List<Animal>?>
        get() = _eligiblePets

    val selectedPlace: LiveData<Place?>
        get() = _selectedPlace

    val priceEstimateVisible: LiveData<Boolean?>
        get() = _priceEstimateVisible

    val insuranceSection1Complete: LiveData<Boolean?>
        get() = _insuranceSection1Complete

    val insuranceSection2Complete: LiveData<Boolean?>
        get() = _insuranceSection2Complete

    val insuranceSection3Complete: LiveData<Boolean?>
        get() = _insuranceSection3Complete

    val origin: LiveData<AnalyticsScreen?>
        get() = _origin

    val canShowPriceEstimate: LiveData<Boolean?>
        get() = _canShowPriceEstimate

    /**
     * Whether the guide's greeting animation has already run, so a recreated intro view shows
     * the finished layout.
     */
    val introAnimationShown: LiveData<Boolean>
        get() = _introAnimationShown

    private class NoOpExceptionHandler(key: CoroutineExceptionHandler.Key) :
        AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
        }
    }

    /**
     * viewModelScope runs on the main dispatcher, so setValue is allowed. If the repository
     * returns null, selectedAnimal is cleared.
     */
    private fun loadPet(petId: Long) {
        viewModelScope.launch(coroutineExceptionHandler) {
            val animal = petRepository.findPetByID(petId)
            _selectedAnimal.value = animal
        }
    }

    private fun loadPlace(placeId: Long) {
        viewModelScope.launch(coroutineExceptionHandler) {
            val place = placeRepository.findPlaceById(placeId)
            _selectedPlace.value = place
        }
    }

    /**
     * Only a non-null Intent with extras changes pet, place, origin, price-estimate and
     * eligibility state; the section flags at the end are reloaded from preferences either way. A
     * missing id reads as 0, which the > 0 checks skip.
     */
    fun handleIntent(intent: Intent?) {
        intent?.extras?.let {
            val placeId = it.getLong("placeId")
            if (placeId > 0) {
                loadPlace(placeId)
            }
            val animalId = it.getLong("petId")
            if (animalId > 0) {
                loadPet(animalId)
            }
            _origin.postValue(
                AnalyticsScreen.fromValue(
                    it.getString(
                        "origin"
                    ) ?: ""
                )
            )

            val canShowPriceEstimate =
                it.getBoolean("canShowPriceEstimate", false)
            _canShowPriceEstimate.postValue(canShowPriceEstimate)

            // Check all active pets which are dogs or cats
            val activePets: List<Animal>? =
                petRepository.findUserActivePets()
            // A null or empty result leaves eligiblePets unchanged, so on first use it stays null.
            // A non-empty result always replaces it, even if filtering leaves nothing.
            if (activePets != null && !activePets.isEmpty()) {
                val eligible = mutableListOf<Animal>()
                for (animal in activePets) {
                    // Check if pet is a dog or cat
                    val species = animal.species
                    // Species is matched ignoring case, so "Dog" and "CAT" qualify, and a null
                    // species is skipped. For example, an insured dog, an uninsured cat and a
                    // rabbit give a list holding only the cat.
                    if (species != null && (species.equals("dog", ignoreCase = true)
                            || species.equals("cat", ignoreCase = true))
                    ) {
                        // Check if pet is already insured
                        if (!animal.isPetInsured()) {
                            eligible.add(animal)
                        }
                    }
                }
                // Unlike the posts above, this uses setValue, so handleIntent must be called on
                // the main thread.
                _eligiblePets.value =
                    eligible
            }
        }

        // Load section completion status from preferences
        _insuranceSection1Complete.postValue(SharedPreferencesUtil.isInsuranceSection1Complete(application))
        // If these posts are still pending, they replace the false values queued in init. A setter
        // called before they are delivered is overwritten by the value read from preferences.
        _insuranceSection2Complete.postValue(SharedPreferencesUtil.isInsuranceSection2Complete(application))
        _insuranceSection3Complete.postValue(SharedPreferencesUtil.isInsuranceSection3Complete(application))
    }

    /**
     * Falls back to AnalyticsScreen.UNDEFINED's value whenever origin is null, including before
     * handleIntent's posted origin has been delivered.
     */
    fun buildOriginParams(): Map<String, String> {
        val currentOrigin = origin.value
        var originValue =
            currentOrigin?.value ?: AnalyticsScreen.UNDEFINED.value
        return mapOf("origin" to originValue)
    }

    /**
     * The earliest birthDateTime wins, giving the oldest pet. Pets without a birth date are
     * dropped, and ties go to the first in list order. Returns null when the list is not loaded,
     * is empty, or has no birth dates.
     */
    fun findOldestEligiblePet(): Animal? {
        val eligiblePets = eligiblePets.value
        // Oldest pet among those with a known birth date
        return eligiblePets?.filter { it.birthDateTime != null }?.minByOrNull { it.birthDateTime!! }
    }

    fun setIntroAnimationShown(shown: Boolean) {
        _introAnimationShown.value = shown
    }

    fun setPriceEstimateVisible(visible: Boolean) {
        _priceEstimateVisible.value = visible
    }

    fun setInsuranceSection1Complete(complete: Boolean) {
        _insuranceSection1Complete.value = complete
    }

    fun setInsuranceSection2Complete(complete: Boolean) {
        _insuranceSection2Complete.value = complete
    }

    fun setInsuranceSection3Complete(complete: Boolean) {
        _insuranceSection3Complete.value = complete
    }

    /**
     * Queues false as each section's default. A post from handleIntent made before delivery
     * replaces it, so observers may see only the preference value.
     */
    init {
        _insuranceSection1Complete.postValue(false)
        _insuranceSection2Complete.postValue(false)
        _insuranceSection3Complete.postValue(false)
    }

    /**
     * Takes the repositories from the caller, so every model it creates shares them. create throws
     * IllegalArgumentException unless modelClass is PetInsuranceViewModel or one of its
     * supertypes.
     */
    class PetInsuranceViewModelFactory(
        private val application: Application,
        private val placeRepository: PlaceRepository,
        private val petRepository: PetRepository,
    ) :
        ViewModelProvider.Factory {

        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            if (modelClass.isAssignableFrom(PetInsuranceViewModel::class.java)) {
                @Suppress("UNCHECKED_CAST")
                return PetInsuranceViewModel(
                    application,
                    placeRepository,
                    petRepository,
                ) as T
            }
            throw IllegalArgumentException("UnknownViewModel")
        }
    }
}
