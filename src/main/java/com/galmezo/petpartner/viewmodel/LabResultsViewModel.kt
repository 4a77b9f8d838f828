/*
 * Holds the lab results screen state for one pet: loadPet picks the animal, loadLabResults reads
 * its panels from local storage, and refreshLabResults fetches fresh ones over the network, saves
 * them and rereads them. Selecting a panel also sets its place, and loading and error state are
 * published for the screen.
 */
package com.galmezo.petpartner.viewmodel

import android.app.Application
import analytics.ApiRequestType
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.models.db.Animal
import com.galmezo.petpartner.data.models.db.LabPanel
import com.galmezo.petpartner.data.models.db.PlaceReference
import com.galmezo.petpartner.data.repositories.LabResultsRepository
import com.galmezo.petpartner.utils.NetworkUtils
import com.galmezo.petpartner.utils.Resource
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch

class LabResultsViewModel(
    val application: Application,
    private val repository: LabResultsRepository
) : ViewModel() {

    private val _labPanels = MutableLiveData<List<LabPanel>?>()

    val labPanels: LiveData<List<LabPanel>?> = _labPanels

    private val _selectedPanel = MutableLiveData<LabPanel?>()

    val selectedPanel: LiveData<LabPanel?> = _selectedPanel

    private val _selectedAnimal = MutableLiveData<Animal?>()

    val selectedAnimal: LiveData<Animal?> = _selectedAnimal

    private val _selectedPlace = MutableLiveData<PlaceReference?>()

    val selectedPlace: LiveData<PlaceReference?> = _selectedPlace

    private val _loading = MutableLiveData<Boolean>()

    val loading: MutableLiveData<Boolean> = _loading

    private val _errorMessage = MutableLiveData<Resource<List<LabPanel>>>()

    val mutableErrorMessage: MutableLiveData<Resource<List<LabPanel>>> = _errorMessage

    // Exceptions thrown while refreshing clear the loading flag and report a generic error.
    private val exceptionHandler = CoroutineExceptionHandler { _, _ ->
        _loading.postValue(false)
        _errorMessage.postValue(
            Resource.error(
                message = application.getString(R.string.something_went_wrong_please_try_again_in_a_moment)
            )
        )
    }

    /**
     * Sorts by newest enteredDate first and breaks ties by description ascending, so two panels
     * entered at the same time as B and A list A first. It returns quietly when no animal is
     * selected.
     */
    fun loadLabResults() {
        val animalId = _selectedAnimal.value?.animalId ?: return

        // sortWith needs the repository to return a mutable list.
        val fetchedLabResults = repository.fetchLabResults(animalId)

        fetchedLabResults.sortWith(
            compareByDescending(LabPanel::enteredDate).thenBy(LabPanel::description)
        )

        _labPanels.value = fetchedLabResults
    }

    /**
     * Needs loadPet to have run first, like loadLabResults. The coroutine starts on the main
     * thread through viewModelScope, so the direct value writes below are allowed.
     */
    fun refreshLabResults() {
        val animalId = _selectedAnimal.value?.animalId ?: return

        viewModelScope.launch(exceptionHandler) {
            _loading.value = true
            val result = repository.requestLabResults(animalId)
            if (result.isSuccessful) {
                _loading.value = false

                // Saving happens before loadLabResults so that the reread, sorted list includes
                // the new panels. A null body skips the save but still reloads.
                result.body()?.let { repository.saveLabResults(it, _selectedAnimal.value) }

                loadLabResults()
            } else {
                _loading.value = false
                // A null parse result falls back to the generic message, and the request type and
                // HTTP status travel with the error.
                val error = NetworkUtils.parseError(result.errorBody(), result.code())

                _errorMessage.value = Resource.error(
                    message = error?.errorDescription ?: application.getString(R.string.something_went_wrong_please_try_again_in_a_moment),
                    requestType = ApiRequestType.LABS,
                    statusCode = result.code()
                )
            }
        }
    }

    /**
     * Passing null clears both the panel and its place.
     */
    fun selectPanel(panel: LabPanel?) {
        _selectedPanel.value = panel
        _selectedPlace.value = panel?.place
    }

    fun loadPet(petId: Long) {
        _selectedAnimal.value = repository.fetchPet(petId)
    }

    class Factory(private val application: Application) : ViewModelProvider.Factory {

        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return LabResultsViewModel(application, LabResultsRepository.create(application)) as T
        }
    }
}
