/*
 * Each call builds a new PetRepository from the shared PrinoTecAPI instance and the view model's
 * database, then suspends while that repository fetches the nutrition types.
 */
package com.galmezo.petpartner.viewmodel

import com.galmezo.petpartner.data.remote.api.PrinoTecAPI
import com.galmezo.petpartner.data.repositories.PetRepository

/** Action responsible for fetching nutrition types from the API. */
class FetchNutritionTypesAction(private val viewModel: PrinoTecViewModel) {
  suspend operator fun invoke() {
    val petRepository =
      PetRepository(
        prinoTecAPI = PrinoTecAPI.getInstance(),
        prinoTecDatabase = viewModel.prinoTecDatabase,
      )
    petRepository.fetchNutritionTypes()
  }
}
