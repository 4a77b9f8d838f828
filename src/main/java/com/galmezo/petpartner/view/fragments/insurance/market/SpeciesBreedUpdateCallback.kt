/*
 * Refreshes breed data before submitting edited details. On a successful, non-empty breed list it
 * copies the species' breed onto the view model's selected animal, then calls submitWithBreed with
 * the zip code, activity and repository it was built with. Network failures show a generic error,
 * and HTTP errors or empty lists go to handleRetrofitError. Loading dialogs are dismissed first on
 * every path.
 */
package com.galmezo.petpartner.view.fragments.insurance.market

import analytics.AnalyticsScreen
import analytics.ApiRequestType
import com.galmezo.petpartner.data.models.db.Animal
import com.galmezo.petpartner.data.models.payload.insurancemarket.quote.PetDetails
import com.galmezo.petpartner.data.models.response.Breed
import com.galmezo.petpartner.data.repositories.InsuranceMarketRepository
import com.galmezo.petpartner.view.activities.InsuranceMarketActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SpeciesBreedUpdateCallback(
    private val activity: InsuranceMarketActivity,
    private val fragment: EditDetailsFragment,
    private val animal: Animal,
    private val zipCode: String?,
    private val repository: InsuranceMarketRepository
) : Callback<List<Breed>> {
    override fun onFailure(call: Call<List<Breed>>, t: Throwable) {
        activity.dismissLoadingDialogs()
        activity.showErrorMessage(
            AnalyticsScreen.INSURANCE_EDIT_DETAILS,
            endPoint = ApiRequestType.SEARCH_BREEDS_BY_SPECIES
        )
    }

    override fun onResponse(call: Call<List<Breed>>, response: Response<List<Breed>>) {
        val breeds: List<Breed>? = response.body()
        if (response.isSuccessful() && breeds != null && !breeds.isEmpty()) {
            activity.dismissLoadingDialogs()
            // Apply every breed of the animal's species to the animal selected in the view model
            val selectedAnimal: Animal? = EditDetailsFragment.Companion.viewModelOf(fragment)?.selectedAnimalLiveData?.getValue()
            // Each breed whose species matches is assigned in turn, so with several matches the
            // selected animal ends with the last one and setSelectedAnimal fires once per match.
            for (breed in breeds) {
                if (breed != null) {
                    if (breed.species == PetDetails.Companion.getSpeciesId(animal.species).toLong()) {
                        // With no selected animal in the view model, the loop changes nothing and
                        // submission still proceeds.
                        if (selectedAnimal != null) {
                            selectedAnimal.breedData = breed
                            EditDetailsFragment.Companion.viewModelOf(fragment)?.setSelectedAnimal(selectedAnimal)
                        }
                    }
                }
            }

            // Submits with the constructor's animal, not the selected animal that just received
            // the breed.
            EditDetailsFragment.Companion.submitWithBreed(fragment, zipCode, activity, repository, animal)
        } else {
            activity.dismissLoadingDialogs()
            activity.handleRetrofitError(
                AnalyticsScreen.INSURANCE_EDIT_DETAILS, response,
                endPoint = ApiRequestType.SEARCH_BREEDS_BY_SPECIES
            )
        }
    }
}
