/*
 * Attaches breed data to a pet during the edit screen's initial setup. On a successful, non-empty
 * breed list, the first breed matching the animal's species id is stored on the animal, pushed to
 * the view model as the edited pet and shown. The breed-lookup flag is cleared on every outcome.
 */
package com.galmezo.petpartner.view.fragments.insurance.market

import analytics.CrashLogger
import com.galmezo.petpartner.data.models.db.Animal
import com.galmezo.petpartner.data.models.payload.insurancemarket.quote.PetDetails
import com.galmezo.petpartner.data.models.response.Breed
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class InitialBreedCallback(
    private val animal: Animal,
    private val fragment: EditDetailsFragment
) : Callback<List<Breed>> {
    override fun onFailure(call: Call<List<Breed>>, t: Throwable) {
        CrashLogger.e("startSearchBreeds", "Pet Gallery initial setup: " + t.message)
        EditDetailsFragment.Companion.setLookingUpBreed(fragment,false)
    }

    override fun onResponse(call: Call<List<Breed>>, response: Response<List<Breed>>) {
        val breeds: List<Breed>? = response.body()
        if (response.isSuccessful() && breeds != null && !breeds.isEmpty()) {
            for (breed in breeds) {
                if (breed != null) {
                    // Breeds are matched by species only, against the animal's species id widened
                    // to Long, and the loop stops at the first match.
                    if (breed.species == PetDetails.Companion.getSpeciesId(animal.species).toLong()) {
                        animal.breedData = breed
                        EditDetailsFragment.Companion.viewModelOf(fragment)?.setEditedPet(animal)
                        EditDetailsFragment.Companion.showPetFor(fragment, animal)
                        EditDetailsFragment.Companion.setLookingUpBreed(fragment,false)
                        break
                    }
                }
            }
        }
        // Also reached for unsuccessful, empty or unmatched responses, so the lookup flag never
        // stays set.
        EditDetailsFragment.Companion.setLookingUpBreed(fragment,false)
    }
}
