/*
 * Holds the state for choosing a pet and a place before asking a server for a smart link
 * appointment URL, and opens that URL when it comes back. handleIntent reads ids and flags from
 * the launching Intent and loads the place and pet in viewModelScope. loadActivePets fills the pet
 * list that a picker binds to through selectPet and getSelectedPetIndex. submitSmartLinkRequest
 * needs a selected pet and a loaded place; it shows a submitted dialog and, after a delay, hands
 * the request and a SmartLinkCallback to SmartLinkScheduler. The callback reposts to the main
 * looper, dismisses the dialog, and then either starts the built URL or reports the error through
 * errorMessage or the activity.
 */
package com.galmezo.petpartner.viewmodel

import android.app.Application
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.models.db.Animal
import com.galmezo.petpartner.data.models.db.place.CTASourceType
import com.galmezo.petpartner.data.models.db.place.Place
import com.galmezo.petpartner.data.models.db.smartlinks.SmartLinkAppointmentDetails
import com.galmezo.petpartner.data.models.db.smartlinks.SmartLinkResponse
import com.galmezo.petpartner.data.repositories.PetRepository
import com.galmezo.petpartner.data.repositories.PlaceRepository
import com.galmezo.petpartner.utils.SmartLinks
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import app.dialog.AppointmentSubmittedDialog
import app.navigation.FragmentInjector
import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.ApiRequestType
import analytics.FirebaseAnalyticsHelper
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Views read only the LiveData getters, and writes go through the private MutableLiveData fields.
 * The exception is SmartLinkCallback: as a nested class it writes _errorMessage and reads
 * application directly.
 */
class AppointmentViewModel(
        private val application: Application,
        private val placeRepository: PlaceRepository,
        private val petRepository: PetRepository
) : ViewModel() {

    /**
     * Passed to every launch here so that a failing repository call is recorded to Crashlytics
     * instead of crashing. The LiveData that call would have set keeps its previous value.
     */
    private val coroutineExceptionHandler = CrashlyticsExceptionHandler(CoroutineExceptionHandler)
    private val _selectedPet = MutableLiveData<Animal?>()
    private val _pets = MutableLiveData<List<Animal>>()
    /**
     * Holds the Place loaded from the placeId extra, whatever its name suggests;
     * submitSmartLinkRequest reads its referralCode.
     */
    private val _activePets = MutableLiveData<Place?>()
    private val _origin = MutableLiveData<AnalyticsScreen>()
    private val _errorMessage = MutableLiveData<String>()
    /**
     * This is a plain field, not LiveData, so observers are not told when handleIntent changes it;
     * read it after handleIntent has run.
     */
    private var _ctaSourceType: CTASourceType = CTASourceType.APPOINTMENTS

    val ctaSourceType: CTASourceType
        get() = _ctaSourceType

    val errorMessage: LiveData<String>
        get() = _errorMessage

    val origin: LiveData<AnalyticsScreen>
        get() = _origin

    val pets: LiveData<List<Animal>>
        get() = _pets

    val selectedPet: LiveData<Animal?>
        get() = _selectedPet

    val activePets: LiveData<Place?>
        get() = _activePets

    /**
     * viewModelScope runs on the main dispatcher, so setValue is allowed here. If the repository
     * returns null, any earlier selection is cleared.
     */
    private fun loadSelectedPet(petId: Long) {
        viewModelScope.launch(coroutineExceptionHandler) {
            val animal = petRepository.findPetByID(petId)
            _selectedPet.value = animal
        }
    }

    private fun loadPlace(placeId: Long) {
        viewModelScope.launch(coroutineExceptionHandler) {
            val place = placeRepository.findPlaceById(placeId)
            _activePets.value = place
        }
    }

    /**
     * Scans the loaded list for the first pet whose animalId equals the selected pet's; for
     * example, ids [5, 9, 12] with 9 selected give 1. Returns -1 when the list is not loaded,
     * nothing is selected, the selected animalId is null, or no pet matches.
     */
    fun getSelectedPetIndex(): Int {
        _pets.value?.let {
            for (i in it.indices) {
                selectedPet.value?.animalId?.let { it1 ->
                    if (it[i].animalId == it1) {
                        return i
                    }
                }
            }
        }
        return -1
    }

    /**
     * A null intent or missing extras leaves every field unchanged. A missing long extra reads as
     * 0, which the > 0 checks skip. A missing boolean reads as false, giving APPOINTMENTS. A
     * missing origin is passed to fromValue as "".
     */
    fun handleIntent(intent: Intent?) {
        intent?.extras?.let {
            val placeId = it.getLong("placeId")
            if (placeId > 0) {
                loadPlace(placeId)
            }
            val animalId = it.getLong("selectedAnimalId")
            if (animalId > 0) {
                loadSelectedPet(animalId)
            }
            _ctaSourceType =
                    if (it.getBoolean("isRXRefill"))
                            CTASourceType.PRESCRIPTIONS
                    else CTASourceType.APPOINTMENTS
            // postValue delivers later on the main thread, so origin.value read straight after
            // handleIntent can still hold the old value.
            _origin.postValue(
                    AnalyticsScreen.fromValue(it.getString("origin") ?: "")
            )
        }
    }

    /**
     * A null result becomes an empty list, so once loading finishes observers always receive a
     * list.
     */
    fun loadActivePets() {
        viewModelScope.launch(coroutineExceptionHandler) {
            val activePets = petRepository.findUserActivePets()
            if (activePets != null) {
                _pets.value = activePets
            } else {
                _pets.value = arrayListOf()
            }
        }
    }

    fun selectPet(selectedPet: Animal) {
        _selectedPet.value = selectedPet
    }

    /**
     * With no selected pet this sets an error message. With no loaded place or no current user it
     * returns quietly, showing no dialog and no message.
     */
    fun submitSmartLinkRequest(
            symptomDescription: String?,
            activity: PrinoTecActivity,
            eventLocation: AnalyticsScreen,
            origin: String
    ) {
        val selectedPet = selectedPet.value
        val place = activePets.value
        if (selectedPet == null) {
            _errorMessage.value = application.getString(R.string.please_select_a_pet)
        } else if (place != null && PrinoTecActivity.getCurrentUser() != null) {
            val referralCode = place.referralCode
            val vetstoriaAnimalId = selectedPet.animalId
            val syncCode = PrinoTecActivity.getCurrentUser()?.syncCode
            val paramsMap = mapOf("origin" to origin)
            // Any dialog still shown under the same tag is removed in the same transaction before
            // the new one is added, so repeated submits leave a single dialog; addToBackStack lets
            // Back pop it.
            val ft: FragmentTransaction = activity.supportFragmentManager.beginTransaction()
            val prev: Fragment? =
                    activity.supportFragmentManager.findFragmentByTag(
                            "VetstoriaAppointmentSubmittedDialog"
                    )
            if (prev != null) {
                ft.remove(prev)
            }
            ft.addToBackStack(null)
            val askVetstoriaAppointmentSubmittedDialog =
                    AppointmentSubmittedDialog.newInstance()
            askVetstoriaAppointmentSubmittedDialog.show(ft, "VetstoriaAppointmentSubmittedDialog")
            val smartLinkDetails = SmartLinkAppointmentDetails(vetstoriaAnimalId, symptomDescription)
            val callback: Callback<SmartLinkResponse> =
                    SmartLinkCallback(
                            activity,
                            eventLocation,
                            paramsMap,
                            place,
                            this,
                            askVetstoriaAppointmentSubmittedDialog
                    )
            // A referral code of 0 or less, or a null or empty sync code, closes the dialog that
            // was just opened and sets a generic error. Otherwise the scheduling is posted to the
            // main looper and runs 2500 ms later while the dialog stays up.
            if (referralCode > 0 && syncCode != null && !syncCode.isEmpty()) {
                Handler(Looper.getMainLooper())
                        .postDelayed(
                                { scheduleSmartLinkRetry(referralCode, syncCode, smartLinkDetails, callback) },
                                2500
                        )
            } else {
                askVetstoriaAppointmentSubmittedDialog.dismissAllowingStateLoss()
                _errorMessage.value =
                        application.getString(R.string.something_went_wrong_please_try_again_in_a_moment)
            }
        }
    }

    /**
     * Forwards its arguments unchanged to SmartLinkScheduler.submitAppointmentDelayed, including
     * the callback that reports the outcome.
     */
    private fun scheduleSmartLinkRetry(
            referralCode: Int,
            syncCode: String,
            smartLinkDetails: SmartLinkAppointmentDetails,
            callback: Callback<SmartLinkResponse>
    ) {
        SmartLinkScheduler.submitAppointmentDelayed(referralCode, syncCode, smartLinkDetails, callback)
    }

    /**
     * Registered under the CoroutineExceptionHandler key so that launch finds it in the context;
     * it only records the throwable.
     */
    private class CrashlyticsExceptionHandler(key: CoroutineExceptionHandler.Key) :
            AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            FirebaseCrashlytics.getInstance().recordException(exception)
        }
    }

    /**
     * Keeps the activity, dialog and view model reachable until a response or failure arrives,
     * then reports that outcome on the main thread.
     */
    private class SmartLinkCallback(
            activity: PrinoTecActivity,
            eventLocation: AnalyticsScreen,
            params: Map<String, String>,
            place: Place,
            viewModel: AppointmentViewModel,
            dialog: AppointmentSubmittedDialog

    ) : Callback<SmartLinkResponse> {
        private val activity: PrinoTecActivity = activity
        private val eventLocation: AnalyticsScreen = eventLocation
        private val params: Map<String, String> = params
        private val place: Place = place
        private val viewModel: AppointmentViewModel = viewModel
        private val dialog: AppointmentSubmittedDialog = dialog


        /**
         * Leaves an already hidden dialog alone. An IllegalStateException from dismissing is
         * recorded rather than thrown.
         */
        private fun dismissDialog() {
            try {
                if (dialog.isVisible) {
                    dialog.dismissAllowingStateLoss()
                }
            } catch (e: IllegalStateException) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }

        /**
         * Reposts to the main looper before touching the dialog, activity or LiveData, because
         * setValue must run on the main thread and this callback does not fix the calling thread.
         */
        override fun onFailure(call: Call<SmartLinkResponse>, t: Throwable) {
            Handler(Looper.getMainLooper()).post { handleFailure(this) }
        }

        override fun onResponse(call: Call<SmartLinkResponse>, response: Response<SmartLinkResponse>) {
            Handler(Looper.getMainLooper()).post { handleResponse(this, response) }
        }

        /**
         * A transport failure is reported under the fixed REQUEST_APPOINTMENT_OPTIONS screen, not
         * under eventLocation.
         */
        private fun handleFailure(callback: SmartLinkCallback) {
            callback.dismissDialog()
            activity.handleRetrofitError(
                    AnalyticsScreen.REQUEST_APPOINTMENT_OPTIONS,
                    endPoint = ApiRequestType.GET_SMART_LINK
            )
        }

        /**
         * Has three outcomes. A successful response with a non-empty url opens it. A successful
         * body with a null or empty url is logged as an ERROR event, reported and recorded. An
         * unsuccessful response or a null body is reported and recorded without an analytics
         * event.
         */
        private fun handleResponse(
                callback: SmartLinkCallback,
                rawResponse: Response<SmartLinkResponse>
        ) {
            callback.dismissDialog()
            val response = rawResponse.body()
            if (rawResponse.isSuccessful() && response != null) {
                val url = response.url
                if (url != null && url.length != 0) {
                    FirebaseAnalyticsHelper
                            .logTrackedEventWithParams(
                                    AnalyticsAction.API,
                                    "submitSmartLink",
                                    eventLocation,
                                    params
                            )
                    // The activity is finished first, then still passed to buildSmartLinkUrl and
                    // startUrl.
                    activity.finish()
                    val smartLinkUrl =
                            SmartLinks.buildSmartLinkUrl(url, place, activity)
                    if (SmartLinks.isValidUrl(smartLinkUrl)) {
                        FragmentInjector.startUrl(smartLinkUrl, activity)
                    } else {
                        // An invalid built URL only sets errorMessage, and by this point the
                        // activity is already finishing.
                        viewModel._errorMessage.value =
                                viewModel.application.getString(
                                        R.string.something_went_wrong_please_try_again_in_a_moment
                                )
                    }
                } else {
                    FirebaseAnalyticsHelper
                            .logTrackedEventWithParams(
                                    AnalyticsAction.ERROR,
                                    "submitSmartLink",
                                    eventLocation,
                                    params
                            )
                    activity.handleRetrofitError(
                            eventLocation,
                            rawResponse,
                            endPoint = ApiRequestType.GET_SMART_LINK
                    )
                    // The message appends errorBody(), which can be null for a successful
                    // response.
                    FirebaseCrashlytics.getInstance()
                            .recordException(
                                    java.lang.Exception("Empty SmartLink URL" + rawResponse.errorBody())
                            )
                }
            } else {
                activity.handleRetrofitError(
                        eventLocation,
                        rawResponse,
                        endPoint = ApiRequestType.GET_SMART_LINK
                )
                FirebaseCrashlytics.getInstance()
                        .recordException(
                                java.lang.Exception("Problem communicating with server " + rawResponse.errorBody())
                        )
            }
        }
    }

    /**
     * Ignores modelClass and always builds an AppointmentViewModel, creating new repositories from
     * the application on each call; the cast to T is unchecked.
     */
    class AppointmentViewModelFactory(private val application: Application) :
            ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return AppointmentViewModel(
                    application, PlaceRepository.create(application), PetRepository.create(application)
            ) as T
        }
    }
}
