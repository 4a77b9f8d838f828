package app.prinotec.helpers

import android.app.Application
import android.content.Context
import android.text.format.DateUtils

import com.galmezo.petpartner.data.local.PrinoTecDB
import com.galmezo.petpartner.data.models.db.Animal
import com.galmezo.petpartner.data.models.db.User
import com.galmezo.petpartner.data.models.db.place.Place
import com.galmezo.petpartner.data.models.response.PricingOption
import com.galmezo.petpartner.data.repositories.PetRepository
import com.galmezo.petpartner.utils.TimestampFormatter
import com.galmezo.petpartner.view.activities.PrinoTecActivity

import java.util.Date

abstract class InsuranceHelper {
    companion object {

        /** Decides which animal to use for an insurance offer. */
        fun findInsurableAnimal(user: User?, application: Application): Animal? {
            if (user == null) return null
            if (!user.hasValidUsZipCode()) return null
            val pets = PetRepository.create(application).findUserActivePets() ?: emptyList()
            if (pets.isEmpty()) return null
            // nullsLast covers null list entries. The comparator itself places animals without a
            // birth date after dated ones.
            val sortedPets = pets.sortedWith(nullsLast(BirthDateComparator()))
            for (pet in sortedPets) {
                if (!pet.isPetInsured() && pet.isEligibleForInsurance()) return pet
            }
            return null
        }

        /** Only show an insurance offer if it passes all limiting rules (eligible, US zip code, price estimate) */
        fun canShowInsuranceOffer(
            animal: Animal,
            user: User?,
            conditionPasses: Boolean,
        ): Boolean {
            // A zero or missing price estimate hides the offer, even when the animal is eligible.
            val priceEstimate = animal.additionalData?.insurancePriceEstimate
            return conditionPasses &&
                user != null &&
                user.hasValidUsZipCode() &&
                animal.isEligibleForInsurance() &&
                animal.additionalData != null &&
                priceEstimate != null &&
                priceEstimate > 0.0
        }

        /**
         * Blank footnotes are skipped. A footnote is also skipped if an earlier entry contains it
         * as a substring. Each entry ends in "\n" and entries are joined with "\n", so ["A","B"]
         * gives "A\n\nB\n".
         */
        fun buildBenefitsFootnotes(pricing: List<PricingOption>?): String {
            val footnotedItems = mutableListOf<String>()
            pricing?.forEach { option ->
                option.insuranceProvider
                    ?.insuranceProviderDetail
                    ?.insuranceProviderBenefits
                    ?.forEach providerLoop@{ benefit ->
                        val text = benefit.footnote?.takeIf { it.isNotBlank() } ?: return@providerLoop
                        if (footnotedItems.any { it.contains(text) }) return@providerLoop
                        footnotedItems.add("$text\n")
                    }
            }
            return footnotedItems.joinToString("\n")
        }

        fun hasInsurableAnimals(application: Application, insuranceEnabled: Boolean): Boolean {
            if (!insuranceEnabled) return false
            val user = PrinoTecActivity.getUserWithAnimals(application)
            if (user?.animals == null || user.animals.isEmpty()) return false
            return hasDogOrCatUninsured(user.animals)
        }

        /** Loads the user's places for insurance opt-out evaluation. */
        private fun loadUserPlaces(context: Context): List<Place> {
            // Falls back to places stored in PrinoTecDB only when the current user has none in
            // memory.
            val currentUser = PrinoTecActivity.currentUser
            val places = currentUser?.places
            return if (places.isNullOrEmpty()) {
                PrinoTecDB.getInstance(context).findAllUserPlaces(50)
            } else {
                places
            }
        }

        /** True when the user has saved places and every place opted out of insurance offers. */
        fun allPlacesOptedOut(context: Context): Boolean {
            val places = loadUserPlaces(context)
            // all() is true on an empty list, so this guard makes "no places" mean not opted out.
            if (places.isEmpty()) return false
            return places.all { it.isInsuranceOrganicAppOptOut() }
        }

        fun hasDogOrCatUninsured(animals: List<Animal>): Boolean {
            if (animals.isEmpty()) return false
            for (animal in animals) {
                if (animal.isPetInsured()) continue
                val species = animal.species
                if (species == null) continue
                // Case-insensitive substring match, so "Dog" and "Domestic Cat" both count. A null
                // species is skipped.
                if (species.contains("dog", ignoreCase = true) ||
                    species.contains("cat", ignoreCase = true)
                ) {
                    return true
                }
            }
            return false
        }

        /** A price estimate is due when none is stored for the animal or the stored one is from an earlier day. */
        fun isPriceEstimateDue(animal: Animal, now: Date): Boolean {
            val estimatedAt = animal.additionalData?.createDateTime ?: return true
            if (animal.additionalData?.insurancePriceEstimate == null) return true
            return TimestampFormatter.daysBetween(estimatedAt, now) > 0
        }

        /** True once the animal is at least 56 days old, unless its additional data was created today */
        fun isAtLeastEightWeeksOld(animal: Animal, now: Date?): Boolean {
            // No birth date means not old enough. A missing createDateTime passes.
            val birthDateTime = animal.birthDateTime ?: return false
            val ageInDays = TimestampFormatter.daysBetween(birthDateTime, now)
            if (ageInDays < 8 * 7L) {
                return false
            }

            val createDateTime = animal.additionalData?.createDateTime ?: return true
            return !DateUtils.isToday(createDateTime.time)
        }
    }

    /**
     * Sorts the newest birth date first. Null birth dates sort after dated ones.
     */
    private class BirthDateComparator : Comparator<Animal> {
        override fun compare(a1: Animal, a2: Animal): Int {
            return compareValues(a2.birthDateTime, a1.birthDateTime)
        }
    }
}
