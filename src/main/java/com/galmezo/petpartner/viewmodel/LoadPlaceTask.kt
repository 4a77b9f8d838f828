/*
 * When a place has been found, reloads the selected place from PlaceRepository by the read-only
 * selected place's id and publishes it to selectedPlaceLiveData.
 */
package com.galmezo.petpartner.viewmodel

import com.galmezo.petpartner.data.repositories.PlaceRepository

private class LoadPlaceTask(private val viewModel: PrinoTecViewModel) {
    fun run() = with(viewModel) {
        if (placeFoundLiveData.value == true) {
            val resourceId = selectedPlaceReadOnly.value?.placeId
            selectedPlaceLiveData.value =
                PlaceRepository.create(application).findPlaceById(resourceId)
        }
    }
}
