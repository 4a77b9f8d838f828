package com.galmezo.petpartner.viewmodel

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.ApiRequestType
import analytics.FirebaseAnalyticsHelper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.prinotec.helpers.InsuranceHelper
import app.prinotec.helpers.PlaceAppointmentHelper
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.local.SharedPreferencesUtil
import com.galmezo.petpartner.data.models.db.Animal
import com.galmezo.petpartner.data.models.db.User
import com.galmezo.petpartner.data.models.db.nutrition.BodyConditionScoreType
import com.galmezo.petpartner.data.models.db.nutrition.MeasurementType
import com.galmezo.petpartner.data.models.db.nutrition.NutritionalInfo
import com.galmezo.petpartner.data.models.db.place.CTASourceType
import com.galmezo.petpartner.data.models.dto.AnimalDTO
import com.galmezo.petpartner.data.models.dto.NutritionalInfoDTO
import com.galmezo.petpartner.data.repositories.ImageRepository
import com.galmezo.petpartner.data.repositories.PetRepository
import com.galmezo.petpartner.data.repositories.PlaceRepository
import com.galmezo.petpartner.utils.NetworkUtils
import com.galmezo.petpartner.utils.Resource
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import okhttp3.ResponseBody
import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Shared by PetProfileActivity, its fragments (profile, add pet, the edit screens) and the
 * nutrition and colour sheets, all through the activity's ViewModelStore. The activity creates it
 * with [ViewModelFactory] before any fragment asks for it.
 */
class PetProfileViewModel(
    val application: Application,
    private val petRepository: PetRepository,
    private val placeRepository: PlaceRepository,
    private val imageRepository: ImageRepository
) : ViewModel() {

    /** Sections of the pet profile screen that can be expanded. */
    enum class PetDataGroup {
        BASIC_INFORMATION,
        NUTRITION,
        NOTES,
        CHIPS_AND_TAGS,
        INSURANCE
    }

    /** Screen that opened the pet profile; analytics for an added pet are logged against it. */
    var eventOrigin: String = AnalyticsScreen.UNDEFINED.screenName

    /** The user whose pet is shown; set by [loadUser]. */
    private var user: User? = null

    private val _savingState = MutableLiveData<Boolean>()
    /** True while the activity is in add-pet mode. */
    val savingState: LiveData<Boolean> = _savingState

    private val _animalState = MutableLiveData<Resource<Animal>>()
    val animalState: LiveData<Resource<Animal>> = _animalState

    private val _errorMessage = MutableLiveData<String?>()
    val errorMessage: LiveData<String?> = _errorMessage

    private val _imageUri = MutableLiveData<Uri?>()
    val imageUri: LiveData<Uri?> = _imageUri

    private val _petColor = MutableLiveData<String?>()
    val petColor: LiveData<String?> = _petColor

    private val _petDraft = MutableLiveData<Resource<AnimalDTO>>()
    /** Form state of the add-pet screen, kept as LOADING so the screen refills its form from it. */
    val petDraft: LiveData<Resource<AnimalDTO>> = _petDraft

    private val _petFeedback = MutableLiveData<Resource<Animal>>()
    /** Result of [addPet]. */
    val petFeedback: LiveData<Resource<Animal>> = _petFeedback

    /**
     * True once [savePet] has stored the changes. The edit screens reset it to null after they
     * navigate up.
     */
    val petInfo = MutableLiveData<Boolean?>()

    private val _petRemoved = MutableLiveData<Boolean?>()
    val petRemoved: LiveData<Boolean?> = _petRemoved

    private val _dataGroups = MutableLiveData<Set<PetDataGroup>>()
    /** Sections the user has expanded; null until the first one is opened. */
    val dataGroups: LiveData<Set<PetDataGroup>> = _dataGroups

    private val _insuranceOptOut = MutableLiveData<Boolean?>()
    /**
     * The insurance flag of the pet profile: true when not every home place has opted out of
     * insurance offers, so the insurance panel may be shown.
     */
    val insuranceOptOut: LiveData<Boolean?> = _insuranceOptOut

    /** Request-appointment CTA of the home places, handed to the quick actions sheet. */
    var ctaPlaces: Pair<Boolean, String?>? = null
        private set

    /** Measurement units for food amounts, in picker order. */
    var measurementTypes: List<MeasurementType>? = null
        private set

    /** Body condition scores, in picker order. */
    var bodyConditionScoreList: List<BodyConditionScoreType>? = null
        private set

    private val _foodAmount = MutableLiveData<NutritionalInfo.FoodAmount?>()
    val foodAmount: LiveData<NutritionalInfo.FoodAmount?> = _foodAmount

    private val _bodyConditionScore = MutableLiveData<BodyConditionScoreType?>()
    val bodyConditionScore: LiveData<BodyConditionScoreType?> = _bodyConditionScore

    /**
     * Exceptions that escape these launches are recorded to Crashlytics instead of crashing.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, exception ->
        FirebaseCrashlytics.getInstance().recordException(exception)
    }

    /**
     * Reads the home places to build the request-appointment CTA and the insurance flag.
     */
    fun loadHomePlaces(context: Context) {
        viewModelScope.launch(exceptionHandler) {
            val places = placeRepository.findHomePlaces()
            ctaPlaces = PlaceAppointmentHelper.resolveCtaPreference(CTASourceType.APPOINTMENTS, places)
            _insuranceOptOut.value = !InsuranceHelper.allPlacesOptedOut(context)
        }
    }

    fun setSaving(saving: Boolean) {
        _savingState.value = saving
    }

    /**
     * Looks the user up locally; falls back to the signed-in user when no such user is stored.
     */
    fun loadUser(userId: Long) {
        user = petRepository.findUserByID(userId) ?: PrinoTecActivity.currentUser
    }

    /**
     * Shows the stored animal. Ids of zero or below (add-pet mode) load nothing.
     */
    fun loadAnimal(animalId: Long) {
        if (animalId <= 0) return
        val animal = petRepository.findPetByID(animalId)
        if (animal != null) {
            _animalState.value = Resource.success(animal)
        } else {
            _animalState.value = Resource.error(data = null)
        }
    }

    /**
     * Requests the nutrition info of the loaded animal and shows the animal again with it.
     */
    fun loadNutritionInfo() {
        val animal = _animalState.value?.data ?: return
        viewModelScope.launch(exceptionHandler) {
            val response = petRepository.getNutritionInfo(animal)
            val nutritionalInfo = response.body()
            if (response.isSuccessful && nutritionalInfo != null) {
                animal.nutritionalInfo = nutritionalInfo
                _animalState.value = Resource.success(animal)
            }
        }
    }

    /**
     * Shows the stored measurement and body condition score types, then refreshes them from the
     * API and reads them again.
     */
    fun loadNutritionTypes() {
        viewModelScope.launch(exceptionHandler) {
            readNutritionTypes()
            petRepository.fetchNutritionTypes()
            readNutritionTypes()
        }
    }

    private fun readNutritionTypes() {
        petRepository.getMeasurementTypes()?.let { measurementTypes = it }
        petRepository.getBodyConditionScoresTypes()?.let { bodyConditionScoreList = it }
    }

    fun getMeasurementTypeAt(index: Int): MeasurementType? = measurementTypes?.getOrNull(index)

    fun getBodyConditionScoreAt(index: Int): BodyConditionScoreType? = bodyConditionScoreList?.getOrNull(index)

    fun setFoodAmount(foodAmount: NutritionalInfo.FoodAmount?) {
        _foodAmount.value = foodAmount
    }

    fun setBodyConditionScore(score: BodyConditionScoreType?) {
        _bodyConditionScore.value = score
    }

    fun setPetColor(color: String?) {
        _petColor.value = color
    }

    fun setImageUri(uri: Uri?) {
        _imageUri.value = uri
    }

    fun setPetDraft(draft: AnimalDTO) {
        _petDraft.value = Resource.loading(draft)
    }

    fun setErrorMessage(message: String?) {
        _errorMessage.value = message
    }

    /**
     * Reports an error through animalState, keeping the animal shown.
     */
    fun reportAnimalErrorMessage(message: String) {
        _animalState.value = Resource.error(data = _animalState.value?.data, message = message)
    }

    fun addDataGroup(group: PetDataGroup) {
        _dataGroups.value = (_dataGroups.value ?: emptySet()) + group
    }

    fun removeDataGroup(group: PetDataGroup) {
        _dataGroups.value = (_dataGroups.value ?: emptySet()) - group
    }

    /**
     * Adds the pet for the user, then uploads its photo when one was taken. The result goes to
     * petFeedback; animalState follows the request for the save button.
     */
    fun addPet(animal: AnimalDTO, photo: Bitmap?) {
        viewModelScope.launch(exceptionHandler) {
            _animalState.value = Resource.loading(null)
            val userId = user?.userId ?: PrinoTecActivity.currentUserId
            try {
                val response = petRepository.addUserAnimal(userId, animal)
                val addedAnimal = response.body()
                if (response.isSuccessful && addedAnimal != null) {
                    if (photo != null) {
                        val imageResponse = imageRepository.uploadPetImage(photo, addedAnimal.animalId)
                        val imageLinks = imageResponse?.body()
                        if (imageResponse != null && imageResponse.isSuccessful && imageLinks != null) {
                            addedAnimal.image = imageLinks
                            petRepository.updatePet(addedAnimal)
                        }
                    }
                    PrinoTecActivity.currentUser?.let { it.animals = (it.animals + addedAnimal).toMutableList() }
                    // clear out request timestamps so pets are re-requested
                    SharedPreferencesUtil.clearRequestTimeStamps(
                        application,
                        SharedPreferencesUtil.ThrottledRequest.PETS
                    )
                    FirebaseAnalyticsHelper.logTrackedEvent(
                        AnalyticsAction.SAVE,
                        "addPet",
                        AnalyticsScreen.fromValue(eventOrigin)
                    )
                    _animalState.value = Resource.success(addedAnimal)
                    _petFeedback.value = Resource.success(addedAnimal)
                } else {
                    val message = errorMessageOf(response.errorBody(), response.code())
                    FirebaseAnalyticsHelper.logErrorEvent(
                        AnalyticsAction.ERROR, "addPet", AnalyticsScreen.ADD_PET,
                        message = message, statusCode = response.code()
                    )
                    _animalState.value = Resource.error(
                        message = message,
                        requestType = ApiRequestType.ADD_PET,
                        statusCode = response.code()
                    )
                    _petFeedback.value = Resource.error(
                        message = message,
                        requestType = ApiRequestType.ADD_PET,
                        statusCode = response.code()
                    )
                }
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
                _animalState.value = Resource.error(message = DEFAULT_ERROR, requestType = ApiRequestType.ADD_PET)
                _petFeedback.value = Resource.error(message = DEFAULT_ERROR, requestType = ApiRequestType.ADD_PET)
            }
        }
    }

    /**
     * Sends the edited pet, and its nutrition info when given, then shows the returned animal and
     * sets petInfo so the edit screen closes. On failure the animal shown stays as it was.
     */
    fun savePet(pet: AnimalDTO, eventLocation: AnalyticsScreen, nutritionalInfo: NutritionalInfoDTO? = null) {
        val currentAnimal = _animalState.value?.data
        viewModelScope.launch(exceptionHandler) {
            _animalState.value = Resource.loading(currentAnimal)
            try {
                val response = petRepository.postUpdatePet(pet)
                val updatedAnimal = response.body()
                if (!response.isSuccessful || updatedAnimal == null) {
                    reportSaveError(currentAnimal, eventLocation, errorMessageOf(response.errorBody(), response.code()), response.code())
                    return@launch
                }
                // The pet endpoint does not return the nutrition info; keep the one already shown.
                if (updatedAnimal.nutritionalInfo == null) {
                    updatedAnimal.nutritionalInfo = currentAnimal?.nutritionalInfo
                }

                if (nutritionalInfo != null) {
                    val nutritionResponse = petRepository.postUpdateNutrition(nutritionalInfo)
                    val updatedNutrition = nutritionResponse.body()
                    if (!nutritionResponse.isSuccessful || updatedNutrition == null) {
                        reportSaveError(
                            updatedAnimal, eventLocation,
                            errorMessageOf(nutritionResponse.errorBody(), nutritionResponse.code()),
                            nutritionResponse.code()
                        )
                        return@launch
                    }
                    updatedAnimal.nutritionalInfo = updatedNutrition
                }

                _animalState.value = Resource.success(updatedAnimal)
                petInfo.value = true
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
                reportSaveError(currentAnimal, eventLocation, DEFAULT_ERROR, null)
            }
        }
    }

    /**
     * The basic-information form saves through the same request as the other edit screens.
     */
    fun updateAnimal(pet: AnimalDTO, eventLocation: AnalyticsScreen) {
        savePet(pet, eventLocation)
    }

    private fun reportSaveError(animal: Animal?, eventLocation: AnalyticsScreen, message: String, statusCode: Int?) {
        FirebaseAnalyticsHelper.logErrorEvent(
            AnalyticsAction.ERROR, "save", eventLocation,
            message = message, statusCode = statusCode
        )
        _animalState.value = Resource.error(data = animal, message = message, statusCode = statusCode)
    }

    /**
     * Uploads a new photo for the loaded animal and stores the returned image links with it.
     */
    fun uploadPetImage(photo: Bitmap?) {
        val animal = _animalState.value?.data ?: return
        viewModelScope.launch(exceptionHandler) {
            _animalState.value = Resource.loading(animal, application.getString(R.string.uploading_image))
            try {
                val response = imageRepository.uploadPetImage(photo, animal.animalId)
                val imageLinks = response?.body()
                if (response != null && response.isSuccessful && imageLinks != null) {
                    animal.image = imageLinks
                    petRepository.updatePet(animal)
                    _animalState.value = Resource.success(animal)
                } else {
                    _animalState.value = Resource.error(
                        data = animal,
                        message = DEFAULT_ERROR,
                        requestType = ApiRequestType.UPLOAD_IMAGE,
                        statusCode = response?.code()
                    )
                }
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
                _animalState.value = Resource.error(
                    data = animal,
                    message = DEFAULT_ERROR,
                    requestType = ApiRequestType.UPLOAD_IMAGE
                )
            }
        }
    }

    /**
     * Removes the loaded animal from the user's pets. On success its notes' alarms and calendar
     * events and the local row are removed, and petRemoved is set.
     */
    fun removePet(context: Context) {
        val animal = _animalState.value?.data ?: return
        viewModelScope.launch(exceptionHandler) {
            val userId = user?.userId ?: PrinoTecActivity.currentUserId
            try {
                val response = petRepository.requestRemovePet(userId, animal.animalId) ?: return@launch
                if (response.isSuccessful) {
                    petRepository.removeAllNotesFromLocalDataSource(animal.animalId, context)
                    PrinoTecActivity.currentUser?.let { currentUser ->
                        currentUser.animals = currentUser.animals.filter { it.animalId != animal.animalId }.toMutableList()
                    }
                    // clear out request timestamps so pets are re-requested
                    SharedPreferencesUtil.clearRequestTimeStamps(
                        application,
                        SharedPreferencesUtil.ThrottledRequest.PETS
                    )
                    _petRemoved.value = true
                } else {
                    _animalState.value = Resource.error(
                        data = animal,
                        message = errorMessageOf(response.errorBody(), response.code()),
                        requestType = ApiRequestType.REMOVE_PET,
                        statusCode = response.code()
                    )
                }
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
                _animalState.value = Resource.error(
                    data = animal,
                    message = DEFAULT_ERROR,
                    requestType = ApiRequestType.REMOVE_PET
                )
            }
        }
    }

    private fun errorMessageOf(errorBody: ResponseBody?, statusCode: Int): String {
        val description = NetworkUtils.parseError(errorBody, statusCode)?.errorDescription
        return if (description.isNullOrEmpty()) DEFAULT_ERROR else description
    }

    /**
     * Display and parsing of pet values. Dates use MM/dd/yyyy in UTC, the zone the date pickers
     * read them in.
     */
    object PetFormatter {
        private const val DATE_PATTERN = "MM/dd/yyyy"
        private const val DEFAULT_WEIGHT_UNITS = "lbs"

        private fun dateFormat(): SimpleDateFormat =
            SimpleDateFormat(DATE_PATTERN, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }

        /** Up to two decimals, none when whole: 12.0 gives "12", 12.345 gives "12.35". */
        fun formatDecimal(value: Double): String = DecimalFormat("0.##").format(value)

        /** The weight with its units ("lbs" when none are set); empty when no weight is set. */
        fun formatWeight(animal: Animal): String {
            if (animal.weight <= 0.0) return ""
            val units = animal.weightUnits.takeUnless { it.isNullOrEmpty() } ?: DEFAULT_WEIGHT_UNITS
            return "${formatDecimal(animal.weight)} $units"
        }

        fun formatDate(date: Date?): String? = date?.let { dateFormat().format(it) }

        /** Null for empty or unparsable text. */
        fun parseDate(text: String): Date? {
            if (text.isBlank()) return null
            return try {
                dateFormat().apply { isLenient = false }.parse(text)
            } catch (e: ParseException) {
                null
            }
        }

        /** True when the pet is linked to records from a vet. */
        fun hasVetData(animal: Animal): Boolean = !animal.vetDataId.isNullOrEmpty()
    }

    /**
     * ViewModelFactory for this ViewModel.
     */
    @Suppress("UNCHECKED_CAST")
    class ViewModelFactory(
        private val application: Application,
        private val petRepository: PetRepository,
        private val placeRepository: PlaceRepository,
        private val imageRepository: ImageRepository
    ) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            if (modelClass.isAssignableFrom(PetProfileViewModel::class.java)) {
                return PetProfileViewModel(application, petRepository, placeRepository, imageRepository) as T
            }
            throw IllegalArgumentException("UnknownViewModel")
        }
    }

    companion object {
        private const val DEFAULT_ERROR = "Something went wrong...Please try again in a moment"
    }
}
