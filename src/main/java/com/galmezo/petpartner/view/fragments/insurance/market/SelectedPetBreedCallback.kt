/*
 * Finishes loading a pet chosen on the edit screen. It attaches the first breed matching the pet's
 * species id when the list allows it, then stores the pet as the edited pet, shows what the view
 * model now holds, and clears the initial-load and breed-lookup flags. A network failure takes the
 * same path without breed data.
 */
package com.galmezo.petpartner.view.fragments.insurance.market

import analytics.CrashLogger
import com.galmezo.petpartner.data.models.db.Animal
import com.galmezo.petpartner.data.models.payload.insurancemarket.quote.PetDetails
import com.galmezo.petpartner.data.models.response.Breed
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SelectedPetBreedCallback(
    private val animal: Animal,
    private val fragment: EditDetailsFragment
) : Callback<List<Breed>> {
    override fun onFailure(call: Call<List<Breed>>, t: Throwable) {
        CrashLogger.e("startSearchBreeds", "Pet Gallery, selected pet: " + t.message)
        EditDetailsFragment.Companion.viewModelOf(fragment)?.setEditedPet(animal)
        // Shows the value read back from the view model's edited pet rather than the local animal.
        EditDetailsFragment.Companion.showPetFor(fragment, EditDetailsFragment.Companion.viewModelOf(fragment)?.editedPet?.getValue())
        EditDetailsFragment.Companion.setInitialLoad(fragment,false)
        EditDetailsFragment.Companion.setLookingUpBreed(fragment,false)
    }

    override fun onResponse(call: Call<List<Breed>>, response: Response<List<Breed>>) {
        val breeds: List<Breed>? = response.body()
        if (response.isSuccessful() && breeds != null && !breeds.isEmpty()) {
            for (breed in breeds) {
                if (breed != null) {
                    if (breed.species == PetDetails.Companion.getSpeciesId(animal.species).toLong()) {
                        animal.breedData = breed
                        break
                    }
                }
            }
        }
        // Runs even when no breed matched, so the pet keeps its existing breed data.
        EditDetailsFragment.Companion.viewModelOf(fragment)?.setEditedPet(animal)
        // This local shadows the constructor's animal; it is the view model's edited pet and is
        // null if the view model is missing.
        val animal: Animal? = EditDetailsFragment.Companion.viewModelOf(fragment)?.editedPet?.getValue()
        EditDetailsFragment.Companion.showPetFor(fragment, animal)
        // The initial load ends when a response arrives. onFailure also clears the flag.
        EditDetailsFragment.Companion.setInitialLoad(fragment,false)
        EditDetailsFragment.Companion.setLookingUpBreed(fragment,false)
    }
}
