/*
 * Backs the inactive-pets screen: it lists inactive pets from the local database, refreshes them
 * from the API, and reactivates or removes a chosen pet. Each outcome is published through private
 * MutableLiveData fields that are exposed as read-only LiveData of Resource. selectPet must run
 * before reactivatePet, which acts only on the animal it stored. Every coroutine here is launched
 * in viewModelScope with one shared handler, so an uncaught exception is sent to Crashlytics and
 * that coroutine stops without updating its LiveData. Instances are built through the nested
 * factory, which supplies a PetRepository created from the Application.
 */
package com.galmezo.petpartner.viewmodel

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.widget.Toast
import analytics.ApiRequestType
import analytics.CrashLogger
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.local.SharedPreferencesUtil
import com.galmezo.petpartner.data.models.db.Animal
import com.galmezo.petpartner.data.models.db.Note
import com.galmezo.petpartner.data.models.db.User
import com.galmezo.petpartner.data.repositories.PetRepository
import com.galmezo.petpartner.data.repositories.ToDoRepository
import com.galmezo.petpartner.utils.Resource
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import com.galmezo.petpartner.view.fragments.inactivePets.InactivePetsActivity
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class InactivePetsViewModel(val application: Application, val petRepository: PetRepository) : ViewModel() {
    /**
     * Outside code can read this holder and observe it, but only this class can replace the
     * reference.
     */
    var pendingState = MutableLiveData<Boolean>()
        private set
    /**
     * Each private mutable holder below is paired with a public LiveData view of the same object,
     * so observers cannot post values themselves.
     */
    private val _inactivePetsState = MutableLiveData<Resource<List<Animal>>>()
    val inactivePets: LiveData<Resource<List<Animal>>> = _inactivePetsState
    private val _selectedPetState = MutableLiveData<Resource<Animal>>()
    val selectedPet: LiveData<Resource<Animal>> = _selectedPetState
    private val _removeState = MutableLiveData<Resource<Animal?>>()
    val removeLive: LiveData<Resource<Animal?>> = _removeState

    /**
     * Registered under CoroutineExceptionHandler.Key, so a launch that carries it sends uncaught
     * failures here instead of to the default handler.
     */
    internal class ExceptionHandler(
        key: CoroutineExceptionHandler.Key
    ) : AbstractCoroutineContextElement(key),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            FirebaseCrashlytics.getInstance().recordException(exception)
        }
    }
    /**
     * One instance is shared by all three launches in this class.
     */
    private val exceptionHandler: CoroutineExceptionHandler = ExceptionHandler(CoroutineExceptionHandler.Key)

    /**
     * Loads the inactive pets stored in the local DB.
     */
    fun loadCachedInactivePets() {
        viewModelScope.launch(exceptionHandler) {
            val dbInactivePets = petRepository.findAllInactiveAnimals(50)
            // Assigning value directly depends on viewModelScope running on the main dispatcher.
            _inactivePetsState.value = Resource.success(dbInactivePets)
        }
    }

    /**
     * Shows the cached inactive pets, then requests the current user's animals from the API.
     */
    fun fetchInactivePets() {
        viewModelScope.launch(exceptionHandler) {
            // This starts a separate coroutine and does not wait for it. The cached list and the
            // API result both write to the same LiveData, so whichever arrives later is what
            // observers keep.
            loadCachedInactivePets()
            val currentUserId = PrinoTecActivity.currentUserId
            // If the user id is zero or negative, no Resource is posted and observers keep the
            // cached list. Only a Crashlytics report is made.
            if (currentUserId > 0) {
                val userAnimalsResponse =
                    petRepository.getUserAnimals(currentUserId, true, true)
                val returnedAnimals = userAnimalsResponse.body()
                // An empty list counts as an error. For example, an HTTP 200 with [] gives
                // Resource.error with statusCode 200 and data set to the empty list.
                if (userAnimalsResponse.isSuccessful && returnedAnimals != null && !returnedAnimals.isEmpty()) {
                    CrashLogger.info(this.javaClass, "Inactive pets found -- updating cache and adapter")
                    _inactivePetsState.value = Resource.success(returnedAnimals)
                } else {
                    _inactivePetsState.value = Resource.error(
                        data = returnedAnimals,
                        message = "Something went wrong...Please try again in a moment",
                        requestType = ApiRequestType.FETCH_INACTIVE_PETS,
                        statusCode = userAnimalsResponse.code()
                    )
                }
            } else {
                FirebaseCrashlytics.getInstance().recordException(Exception("Unable to request inactive pets, invalid mCurrentUserId"))
            }
        }
    }

    fun reactivatePet(petID: Long, activity: PrinoTecActivity) {
        // The token refresh is requested whenever the access token is null, empty or expired,
        // before the reactivation call is made.
        if (PrinoTecActivity.accessToken.isNullOrEmpty() || PrinoTecActivity.isTokenExpired(
                application
            )
        ) {
            PrinoTecActivity.retrieveTokens(application, null)
        }
        // The pet comes from the last selectPet call. With no selection, no request is sent and
        // the user gets no feedback.
        val reactivatedAnimal = _selectedPetState.value?.data
        if (reactivatedAnimal != null) {
            petRepository.reactivateAnimal(
                petID.toString(),
                object : Callback<ResponseBody> {
                    // A transport failure shows a toast and also writes a CrashLogger entry.
                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        Toast.makeText(
                            application,
                            application.getString(R.string.reactivation_failed_please_try_again_later),
                            Toast.LENGTH_LONG
                        ).show()
                        CrashLogger.error(
                            this.javaClass,
                            "Failed to reactivate animal"
                        )
                    }

                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        if (response.isSuccessful) {
                            // clear out request timestamps so pets are re-requested
                            SharedPreferencesUtil.clearRequestTimeStamps(
                                application,
                                SharedPreferencesUtil.ThrottledRequest.PETS
                            )
                            Toast.makeText(
                                application,
                                application.getString(
                                    R.string.has_been_reactivated,
                                    reactivatedAnimal.firstName
                                ),
                                Toast.LENGTH_LONG
                            ).show()
                            // The caller receives RESULT_OK along with the reactivated flag and
                            // the animal id, and then this activity closes.
                            val data = Intent(
                                application,
                                InactivePetsActivity::class.java
                            )
                            data.putExtra("animalReactivated", true)
                            data.putExtra("animalId", reactivatedAnimal.animalId)
                            activity.setResult(Activity.RESULT_OK, data)
                            activity.finish()
                        } else {
                            // A non-2xx response shows the same toast as onFailure but writes no
                            // log entry.
                            Toast.makeText(
                                application,
                                application.getString(R.string.reactivation_failed_please_try_again_later),
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
            })
        }

    }

    fun removePet(user: User?, petId: Long, activity: PrinoTecActivity) {
        viewModelScope.launch(exceptionHandler) {
            // A null user, or a null result from requestRemovePet, ends the coroutine with no
            // removeLive update and no timestamp clearing.
            user ?: return@launch
            val currentUserId = user.userId
            val removePetResponse = petRepository.requestRemovePet(currentUserId, petId) ?: return@launch

            // The match is searched for in user.animals, but it is removed from the list read from
            // PrinoTecActivity.currentUser. A fresh empty list is used when that value is null.
            val updatedUserAnimals: MutableList<Animal> =
                PrinoTecActivity.currentUser?.animals ?: ArrayList()
            val removedAnimal: Animal?

            if (removePetResponse.isSuccessful) {
                val returnedAnimal = removePetResponse.body()
                removedAnimal = returnedAnimal
                if (returnedAnimal != null) {
                    // Only the first animal whose id matches is removed, and removal goes by
                    // equals on that object.
                    for (animal in user.animals) {
                        if (animal.animalId == returnedAnimal.animalId) {
                            updatedUserAnimals.remove(animal)
                            break
                        }
                    }
                    // remove animal from DB as well
                    val animalToRemove = petRepository.findPetByID(returnedAnimal.animalId)
                    if (animalToRemove != null) {
                        val todoRepository: ToDoRepository = ToDoRepository.create(application)
                        val dbReminders = todoRepository.findNotes()
                        for (reminder: Note in dbReminders.filter { it.animal?.animalId == animalToRemove.animalId }) {
                            reminder.deleteReminderAlarms(activity)
                            reminder.deleteCalendarEvent(activity)
                        }
                        petRepository.deletePetFromDB(animalToRemove)
                    }
                }
                // If the response body was null, removedAnimal is null and the formatted message
                // receives null.
                Toast.makeText(
                    activity,
                    application.getString(R.string.has_been_removed, removedAnimal?.fullName()),
                    Toast.LENGTH_SHORT
                ).show()
                val data = Intent(
                    activity,
                    InactivePetsActivity::class.java
                )
                // The animalId extra is added only when the server returned the animal, while
                // isDeleted is always set on success. The activity is not finished here.
                if (removedAnimal != null) {
                    data.putExtra("animalId", removedAnimal.animalId)
                }
                data.putExtra("isDeleted", true)
                activity.setResult(Activity.RESULT_OK, data)
                // The list is reloaded from the database so that it reflects the deletion.
                loadCachedInactivePets()
                _removeState.value = Resource.success(removedAnimal)
            } else {
                _removeState.value = Resource.error(
                    message = "Something went wrong...Please try again in a moment",
                    requestType = ApiRequestType.REMOVE_PET,
                    statusCode = removePetResponse.code()
                )
            }
            // clear out request timestamps so pets are re-requested
            SharedPreferencesUtil.clearRequestTimeStamps(
                application,
                SharedPreferencesUtil.ThrottledRequest.PETS
            )
        }
    }

    /**
     * Stores the pet that reactivatePet will later read.
     */
    fun selectPet(animal: Animal) {
        _selectedPetState.value = Resource.success(animal)
    }

    /**
     * ViewModelFactory for this ViewModel.
     */
    @Suppress("UNCHECKED_CAST")
    class ViewModelFactory(private val application: Application) : ViewModelProvider.Factory {
        /**
         * isAssignableFrom is true for InactivePetsViewModel and its supertypes. Any other
         * requested class causes an IllegalArgumentException.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            if (modelClass.isAssignableFrom(InactivePetsViewModel::class.java)) {
                return InactivePetsViewModel(
                    application,
                    PetRepository.create(application)
                ) as T
            }
            throw IllegalArgumentException("UnknownViewModel")
        }
    }
}
