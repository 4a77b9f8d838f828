/*
 * Loads one species' breed list into the edit screen's view model, then re-checks the edited pet's
 * current breed against it, refreshes the submit button and marks the fragment as edited. Network
 * failures, unsuccessful responses and empty lists all go to the activity's error handling
 * instead. Loading dialogs are dismissed on every path.
 */
package com.galmezo.petpartner.view.fragments.insurance.market

import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.ApiRequestType
import analytics.FirebaseAnalyticsHelper
import com.galmezo.petpartner.data.models.db.Animal
import com.galmezo.petpartner.data.models.response.Breed
import com.galmezo.petpartner.view.activities.InsuranceMarketActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SearchBreedCallback(
    private val speciesType: Int,
    private val fragment: EditDetailsFragment,
    private val activity: InsuranceMarketActivity
) : Callback<List<Breed>> {
    override fun onFailure(call: Call<List<Breed>>, t: Throwable) {
        activity.showErrorMessage(
            AnalyticsScreen.INSURANCE_EDIT_DETAILS,
            endPoint = ApiRequestType.SEARCH_BREEDS_BY_SPECIES
        )
        activity.dismissLoadingDialogs()
    }

    override fun onResponse(call: Call<List<Breed>>, response: Response<List<Breed>>) {
        if (response.isSuccessful()) {
            val breeds: List<Breed>? = response.body()
            if (breeds != null && !breeds.isEmpty()) {
                // A speciesType of 1 fills the dog list; any other value, for example 2, fills the
                // cat list.
                if (speciesType == 1) {
                    EditDetailsFragment.Companion.viewModelOf(fragment)?.setDogs(breeds)
                } else {
                    EditDetailsFragment.Companion.viewModelOf(fragment)?.setCats(breeds)
                }

                val animal: Animal? = EditDetailsFragment.Companion.viewModelOf(fragment)?.editedPet?.getValue()
                if (animal != null) {
                    // Current breed of the edited pet
                    val currentBreed: String = animal.getInsuranceBreed() ?: ""

                    // A null insurance breed is validated as an empty string, and applyBreed runs
                    // only when validation passes.
                    if (EditDetailsFragment.Companion.validateBreedInput(fragment, currentBreed)) {
                        // If breed is valid, then set/apply it to the edited animal
                        EditDetailsFragment.Companion.viewModelOf(fragment)?.applyBreed(animal.getInsuranceBreed(), animal)
                    }
                }

                // Check if submit should be enabled now that breeds are loaded
                EditDetailsFragment.Companion.refreshSubmitState(fragment)

                // Reached only after a non-empty list has been stored.
                fragment.markEditedOnce()
            } else {
                // An empty or missing body is handled like an HTTP error: it is tracked as a
                // searchBreed error and passed to onPricingFailed with the breed-search endpoint.
                FirebaseAnalyticsHelper.logTrackedEvent(
                    AnalyticsAction.ERROR, "searchBreed", AnalyticsScreen.INSURANCE_EDIT_DETAILS
                )
                activity.onPricingFailed(
                    response,
                    AnalyticsScreen.INSURANCE_EDIT_DETAILS,
                    ApiRequestType.SEARCH_BREEDS_BY_SPECIES
                )
            }
        } else {
            FirebaseAnalyticsHelper.logTrackedEvent(
                AnalyticsAction.ERROR, "searchBreed", AnalyticsScreen.INSURANCE_EDIT_DETAILS
            )
            activity.onPricingFailed(
                response,
                AnalyticsScreen.INSURANCE_EDIT_DETAILS,
                ApiRequestType.SEARCH_BREEDS_BY_SPECIES
            )
        }
        // Runs after both successful and failed responses, so the loading dialog closes whichever
        // branch was taken.
        activity.dismissLoadingDialogs()
    }
}
