/*
 * Keeps the local pet cache in step with the server, and builds display text and pet picks from
 * the cached pets. refreshUserAnimals is the entry point. It is throttled through
 * SharedPreferencesUtil and calls the user-animals endpoint twice. It then rewrites the DB rows,
 * posts the active animals to a LiveData and queues one insurance price request per eligible
 * animal, whose asynchronous callback stores the result. The other helpers read
 * PrinoTecActivity.currentUser or the DB. They either fill the {{petName}} and {{price}}
 * placeholders or pick one pet by species and birth date, using the comparators at the bottom.
 */
package com.galmezo.petpartner.viewmodel

import analytics.CrashLogger
import android.app.Application
import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.local.PrinoTecDB
import com.galmezo.petpartner.data.local.SharedPreferencesUtil
import com.galmezo.petpartner.data.models.db.Animal
import com.galmezo.petpartner.data.models.db.AnimalAdditionalData
import com.galmezo.petpartner.data.models.db.User
import com.galmezo.petpartner.data.models.db.home.Content
import com.galmezo.petpartner.data.models.db.home.Cta
import com.galmezo.petpartner.data.models.payload.insurancemarket.PriceEstimateRequest
import com.galmezo.petpartner.data.models.payload.insurancemarket.PriceEstimateResponse
import com.galmezo.petpartner.data.remote.api.PrinoTecAPI
import com.galmezo.petpartner.data.repositories.InsuranceMarketRepository
import com.galmezo.petpartner.utils.TimestampFormatter
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import app.prinotec.helpers.InsuranceHelper
import java.util.ArrayList
import java.util.Date
import retrofit2.awaitResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * All behaviour sits in the companion object and the nested comparator classes, so callers use
 * PetViewModel.xxx without an instance.
 */
abstract class PetViewModel {

    companion object {

        /**
         * Second stage of refreshUserAnimals: the list passed in already holds the first
         * response's animals, and this call appends the second response's animals before caching
         * the combined list. It returns true only when that second call succeeds with a non-null
         * body, which is what lets the caller save the throttle timestamp.
         */
        private suspend fun fetchAndCacheUserAnimals(
            context: Context,
            fetchListener: MutableLiveData<List<Animal>>?,
            animals: MutableList<Animal>
        ): Boolean {
            // Same endpoint as in refreshUserAnimals, but with true as the second argument instead
            // of false; the results of both calls end up in one list.
            val response =
                PrinoTecAPI.getInstance().getUserAnimals(
                    PrinoTecActivity.currentUserId,
                    true,
                    true
                ).awaitResponse()
            if (response.isSuccessful) {
                val returnedAnimals = response.body()
                if (returnedAnimals != null) {
                    animals.addAll(returnedAnimals)
                    saveAnimalsToCache(context, animals)
                    // The posted list is read back from the DB after the write (capped at 50
                    // rows), not taken from the response, so listeners see what is actually
                    // cached.
                    val localAnimals =
                        PrinoTecDB.getInstance(context).fetchAllActiveAnimals(50)
                    fetchListener?.postValue(localAnimals)
                    cacheInsurancePrices(context, localAnimals)
                    return true
                } else
                    CrashLogger.logStringMessage(
                        "PetViewModel",
                        "No inactive pets returned"
                    )
            }
            // An unsuccessful second call also lands here without any log.
            return false
        }

        /**
         * Needs a user from getUserWithAnimals; with no user nothing is logged beyond the start
         * line and no request is sent.
         */
        private fun cacheInsurancePrices(
            context: Context,
            activeAnimals: java.util.ArrayList<Animal>
        ) {

            CrashLogger.logStringDetail(
                "price_caching",
                "startInsurancePriceCaching STARTED"
            )

            val user = PrinoTecActivity.getUserWithAnimals(context)

            if (user != null) {
                // One Date is shared by the filter and every request, so "is an estimate due" is
                // judged against the same instant for all animals in a run.
                val todaysDate = Date()
                val eligibleAnimals = filterEligibleAnimals(user, activeAnimals, todaysDate)
                if (eligibleAnimals.isEmpty()) {
                    CrashLogger.logStringDetail(
                        "price_caching",
                        "no pets that qualify to save price estimates"
                    )
                    return
                }
                for (animal in eligibleAnimals) {
                    cachePriceEstimate(context, user, animal, todaysDate)
                }
            }
        }

        /**
         * An animal qualifies only if the user has a valid US zip code, the formatted zip is
         * non-null and non-empty, the animal reports itself eligible and an estimate is due. If
         * any user-level check fails, the result is an empty list.
         */
        private fun filterEligibleAnimals(
            user: User?,
            activeAnimals: java.util.ArrayList<Animal>,
            todaysDate: Date
        ): List<Animal> {
            val eligibleAnimals = mutableListOf<Animal>()
            if (user != null) {
                val zipCode = user.getInsuranceFormattedZipCode()
                if (user.hasValidUsZipCode() && zipCode != null) {
                    if (zipCode.isNullOrEmpty()) return eligibleAnimals
                    for (animal in activeAnimals) {
                        if (animal.isEligibleForInsurance() && InsuranceHelper.isPriceEstimateDue(
                                animal,
                                todaysDate
                            )
                        )
                            eligibleAnimals.add(animal)
                    }
                }
            }
            return eligibleAnimals
        }

        private fun cachePriceEstimate(
            context: Context,
            user: User,
            animal: Animal,
            todaysDate: Date
        ) {

            //set up fetching a price estimate for this animal
            val isEstimateDue = InsuranceHelper.isPriceEstimateDue(animal, todaysDate)
            // The due check repeats the one made in filterEligibleAnimals with the same date, so
            // for calls coming from cacheInsurancePrices it passes again.
            if (!isEstimateDue) return

            //set up the request and response callback
            val request = PriceEstimateRequest(animal, user)

            // enqueue returns at once; the estimate is stored later from the callback, so
            // cacheInsurancePrices finishes before any price is saved.
            InsuranceMarketRepository.create().postPriceEstimates(request)
                .enqueue(PriceEstimateCallback(request, context))
        }

        /**
         * Keeps the original request so the response can be stored together with the animal and
         * user it was built from.
         */
        private class PriceEstimateCallback(
            private val request: PriceEstimateRequest,
            private val context: Context
        ) : Callback<PriceEstimateResponse> {

            /**
             * Network or conversion failures are only reported to Crashlytics; nothing is retried
             * or written.
             */
            override fun onFailure(
                call: Call<PriceEstimateResponse>, throwable: Throwable
            ) {
                FirebaseCrashlytics.getInstance().recordException(throwable)
            }

            override fun onResponse(
                call: Call<PriceEstimateResponse>,
                response: Response<PriceEstimateResponse>
            ) {
                // Called for every HTTP status, including errors; savePriceEstimate decides
                // whether anything is stored.
                savePriceEstimate(request, response, context)
            }
        }

        private fun savePriceEstimate(
            request: PriceEstimateRequest,
            response: Response<PriceEstimateResponse>?,
            context: Context
        ) {
            // The estimate is stored only when the response is non-null, isSuccessful is true and body() is
            // non-null. Anything else is dropped silently.
            if (response != null && response.isSuccessful) {
                val priceResponse = response.body()
                if (priceResponse != null) {
                    // The stored row combines the request and the response body, so the cached
                    // estimate carries both what was asked and what came back.
                    val data = AnimalAdditionalData(
                        request,
                        priceResponse
                    )
                    PrinoTecDB.getInstance(context).createDBObject(data)
                }
            }
        }

        /**
         * The mark runs before any write and the delete after all of them, so both DB calls
         * bracket exactly this batch of animals. Reordering them would change which rows
         * deleteAnimalsNotOnServer sees as marked.
         */
        private fun saveAnimalsToCache(context: Context, pets: List<Animal>) {
            PrinoTecDB.getInstance(context).markAnimalsNotOnServer()
            for (pet in pets) {
                PrinoTecDB.getInstance(context).createDBObject(pet)
                val additionalData = pet.additionalData
                if (additionalData != null) {
                    // Extra data is written only for pets whose additionalData is non-null, with
                    // its hasLabPanels flag passed along.
                    pet.saveAdditionalDataToCache(
                        PrinoTecDB.getInstance(context),
                        additionalData.hasLabPanels
                    )
                }
            }
            PrinoTecDB.getInstance(context).deleteAnimalsNotOnServer()
        }

        /**
         * Returns null when throttled or when there is no user id, the raw response when the first
         * call fails, and otherwise the first response. fetchListener and completeListener are
         * posted from this coroutine with postValue, so any thread may run it.
         */
        suspend fun refreshUserAnimals(
            context: Context,
            fetchListener: MutableLiveData<List<Animal>>? = null,
            isStale: Boolean = true,
            completeListener: MutableLiveData<Boolean>? = null
        ): Response<List<Animal>>? {
            if (SharedPreferencesUtil.hasFetchedDataRecently(
                    context,
                    SharedPreferencesUtil.ThrottledRequest.PETS,
                    isStale
                )
            ) {
                // Throttled: no network call, and neither listener is posted.
                return null
            }
            // A user id of 0 or below is treated as not signed in; an exception is recorded so the
            // case shows up in Crashlytics.
            if (PrinoTecActivity.currentUserId <= 0) {
                FirebaseCrashlytics.getInstance()
                    .recordException(Exception("PetViewModel - GetUserAnimals"))
                return null
            }

            val response = PrinoTecAPI.getInstance()
                .getUserAnimals(PrinoTecActivity.currentUserId, false, true)
                .awaitResponse()
            if (!response.isSuccessful) {
                return response
            }
            // If response.body() is null, or the animals were not cached, the timestamp is not saved
            // and completeListener gets nothing, so the next call tries again.
            if (response.body()?.toMutableList()?.let { fetchAndCacheUserAnimals(context, fetchListener, it) } != true)
                return response
            // The timestamp is saved only after both calls and the DB write have succeeded, so a
            // partial failure does not throttle the next refresh.
            SharedPreferencesUtil.saveRequestTimeStamp(
                context,
                SharedPreferencesUtil.ThrottledRequest.PETS
            )
            completeListener?.postValue(true)
            return response
        }

        /**
         * Returns the first animal whose species equals the search text ignoring case, for example
         * "Dog" matches "dog". A null or empty species, or a null currentUser, gives null even
         * though the fallback could load animals.
         */
        fun findAnimalBySpecies(
            animalSpeciesToSearch: String?,
            application: Application
        ): Animal? {
            val species = animalSpeciesToSearch
            if (species.isNullOrEmpty() || PrinoTecActivity.currentUser == null)
                return null
            var animals = PrinoTecActivity.currentUser?.animals
            if (animals.isNullOrEmpty()) {
                // Falls back to loading the user with animals from the given application when the
                // in-memory list is null or empty.
                animals = PrinoTecActivity.getUserWithAnimals(application)?.animals
            }
            if (animals != null && animals.isNotEmpty()) {
                for (a in animals)
                    if (a.species?.equals(species, true) == true)
                        return a
            }
            return null
        }

        /**
         * Sorts the caller's list in place, so the list passed in (currentUser.animals from
         * getPetAgeText) is reordered. Example: a cat and a dog born on the same day with a rabbit
         * born later give rabbit, dog, cat, and the dog is returned.
         */
        fun findNewestDogOrCat(activePetsByBirthDate: MutableList<Animal>): Animal? {
            val comparator = BirthDateNewestFirstComparator()
            // Apply birth date sort with species tie-breaker
            activePetsByBirthDate.sortWith(nullsLast(SpeciesTieBreakComparator(comparator)))

            for (animal in activePetsByBirthDate) {
                // Animals with no birth date are skipped even if they are dogs or cats, so the
                // result always has a birthDateTime.
                if (animal.species != null && animal.birthDateTime != null) {
                    if (animal.species.equals("dog", true) || animal.species.equals(
                            "cat",
                            true
                        )
                    ) {
                        return animal
                    }
                }
            }
            return null
        }

        /**
         * Example: dynamicTitle "Cover {{petName}} for {{price}}", firstName "Rex", priceTag "$20"
         * gives "Cover Rex for $20". formattedPriceTag decides whether substitution happens, but
         * priceTag is the value inserted. If dynamicTitle is null, the result is "" rather than
         * the plain title.
         */
        fun getFormattedTitle(animal: Animal?, content: Content, isOutside: Boolean): String {
            if (animal != null && isOutside) {
                val additionalData = animal.additionalData
                val petName = animal.firstName ?: ""

                if (additionalData != null && !additionalData.formattedPriceTag.isNullOrEmpty()) {
                    return (content.dynamicTitle
                        ?.replace("{{petName}}", petName)
                        ?.replace("{{price}}", additionalData.priceTag))
                        ?: ""
                } else {
                    return content.title ?: ""
                }
            }
            return content.title ?: ""
        }

        /**
         * Same choice as getFormattedTitle, but a null dynamicTitle or null title is returned as
         * null instead of "".
         */
        fun getPetTitle(animal: Animal?, content: Content, hasOSInsurance: Boolean): String? {
            if (animal != null && hasOSInsurance) {
                val additionalData = animal.additionalData
                val petName = animal.firstName ?: ""

                if (additionalData != null && !additionalData.formattedPriceTag.isNullOrEmpty()) {
                    return content.dynamicTitle?.replace("{{petName}}", petName)
                        ?.replace("{{price}}", additionalData.priceTag)
                } else {
                    return content.title
                }
            }
            return content.title
        }

        /**
         * Same rules as getFormattedTitle applied to shortContent and dynamicShortContent, with ""
         * for any null result.
         */
        fun getFormattedShortContent(
            animal: Animal?,
            content: Content,
            isOutside: Boolean
        ): String {
            val additionalData = animal?.additionalData
            val petName = animal?.firstName ?: ""

            if (animal != null && isOutside) {
                if (additionalData != null && !additionalData.formattedPriceTag.isNullOrEmpty()) {
                    return (content.dynamicShortContent
                        ?.replace("{{petName}}", petName)
                        ?.replace("{{price}}", additionalData.priceTag))
                        ?: ""
                } else {
                    return content.shortContent ?: ""
                }
            }
            return content.shortContent ?: ""
        }

        /**
         * Nullable form of getFormattedShortContent: null dynamicShortContent or shortContent is
         * passed through as null.
         */
        fun getPetShortContent(animal: Animal?, content: Content, isOutside: Boolean): String? {
            val additionalData = animal?.additionalData
            val petName = animal?.firstName ?: ""

            if (animal != null && isOutside) {
                if (additionalData != null && !additionalData.formattedPriceTag.isNullOrEmpty()) {
                    return content.dynamicShortContent
                        ?.replace("{{petName}}", petName)
                        ?.replace("{{price}}", additionalData.priceTag)
                } else {
                    return content.shortContent
                }
            }
            return content.shortContent
        }

        /**
         * Unlike the content title helpers, an empty or null dynamicTitle falls back to cta.title
         * here, even when a price tag exists.
         */
        fun getFormattedCtaTitle(animal: Animal?, cta: Cta, isOutside: Boolean): String {
            val additionalData = animal?.additionalData
            val petName = animal?.firstName ?: ""

            if (animal != null && isOutside) {
                if (additionalData != null && !additionalData.formattedPriceTag.isNullOrEmpty()) {
                    return (if (cta.dynamicTitle.isNullOrEmpty()) {
                        cta.title
                    } else
                        cta.dynamicTitle?.replace("{{petName}}", petName)
                            ?.replace("{{price}}", additionalData.priceTag)) ?: ""
                } else {
                    return cta.title ?: ""
                }
            }
            return cta.title ?: ""
        }

        /**
         * Any non-null animal selects dynamicTitle whether or not a price is known; only
         * {{petName}} is filled, and a missing first name replaces it with "".
         */
        fun getFormattedCtaLabel(animal: Animal?, cta: Cta): CharSequence? {
            val petName = animal?.firstName ?: ""

            return if (animal != null) {
                cta.dynamicTitle?.replace("{{petName}}", petName)
            } else {
                cta.title
            }
        }

        /**
         * A negative id or null context gives null without touching the DB; id 0 is still looked
         * up. The blank Animal() tells fetchObjectById which type to load, and the result is cast
         * back.
         */
        fun getAnimalById(context: Context?, selectedPetId: Long): Animal? {
            if (context == null || selectedPetId < 0) return null
            val localValue =
                PrinoTecDB.getInstance(context)
                    .fetchObjectById(Animal(), selectedPetId)
            return if (localValue != null)
                localValue as Animal
            else
                null
        }

        /**
         * Returns at most 50 active animals in the order this DB call returns them, or null
         * without a context.
         */
        fun fetchActiveAnimalsSorted(context: Context?): java.util.ArrayList<Animal>? {
            if (context == null) return null
            val db = PrinoTecDB.getInstance(context)
            return db.fetchAllActiveAnimalsSortedByName(50)
        }

        /**
         * Matching ignores case and surrounding spaces, so " Cat " gets the cat icon; null or any
         * unlisted species gets the paw icon.
         */
        fun getSpeciesIconRes(species: String?): Int {
            val trimmedSpecies = species?.trim()
            return when {
                trimmedSpecies.equals("dog", true) -> R.drawable.ic_species_dog
                trimmedSpecies.equals("cat", true) -> R.drawable.ic_species_cat
                trimmedSpecies.equals("rodent", true) -> R.drawable.ic_species_rodent
                trimmedSpecies.equals("bird", true) -> R.drawable.ic_species_bird
                trimmedSpecies.equals("rabbit", true) -> R.drawable.ic_species_rabbit
                trimmedSpecies.equals("reptile", true) -> R.drawable.ic_species_reptile
                trimmedSpecies.equals("ferret", true) -> R.drawable.ic_species_ferret
                trimmedSpecies.equals("horse", true) -> R.drawable.ic_species_horse
                else -> R.drawable.ic_species_paw
            }
        }

        /**
         * Dogs and cats share one list sorted newest birth date first; every other species,
         * including a null species, follows in its own sorted list. The first animal in that order
         * with an incomplete profile is returned, or null if none or there is no context.
         */
        fun findFirstIncompleteProfile(context: Context?): Animal? {
            val activeAnimals = fetchActiveAnimalsSorted(context) ?: return null

            // partition by species
            val cats = mutableListOf<Animal>()
            val dogs = mutableListOf<Animal>()
            val others = mutableListOf<Animal>()
            for (animal in activeAnimals) {
                when {
                    animal.species.equals("cat", ignoreCase = true) -> cats.add(animal)
                    animal.species.equals("dog", ignoreCase = true) -> dogs.add(animal)
                    else -> others.add(animal)
                }
            }

            // sort dogs and cats together, and the others separately, by birth date descending
            val sortedDogsAndCats = (dogs + cats).sortedWith(PetsByBirthDateDescComparator())
            // Both sorts are stable, so animals with equal birth dates keep their prior order.
            // Among dogs and cats, that means dogs come before cats, each in the order the DB
            // returned them.
            val sortedOthers = others.sortedWith(PetsByBirthDateDescSorter())

            // concatenate: dogs and cats first, then others
            val orderedAnimals = sortedDogsAndCats + sortedOthers

            // return the first incomplete profile
            return orderedAnimals.firstOrNull { it.isPetProfileIncomplete() }
        }

        /**
         * Every failure path, whether no user, no animals, no dog or cat with a birth date, or an
         * exception, yields the literal "not set".
         */
        fun getPetAgeText(today: Date, context: Context?): String {
            try {
                if (PrinoTecActivity.currentUser == null)
                    return "not set"

                var activePetsByBirthDate: MutableList<Animal> =
                    PrinoTecActivity.currentUser?.animals ?: ArrayList()
                if (activePetsByBirthDate.isEmpty() && context != null)
                    activePetsByBirthDate =
                        PrinoTecActivity.getUserWithAnimals(context)?.animals ?: ArrayList()
                if (activePetsByBirthDate.isEmpty()) return "not set"
                // The returned animal is chosen after findNewestDogOrCat sorts this list in place,
                // which may be currentUser.animals itself.
                val petToMention = PetViewModel.findNewestDogOrCat(activePetsByBirthDate)
                return if (petToMention?.birthDateTime != null) {
                     val time =
                    TimestampFormatter
                        .ageInYears(petToMention.birthDateTime, today)

                    // The age in whole years is turned into display text by
                    // CustomDefinitions.ageRange.
                    CustomDefinitions.ageRange(time)
                } else "not set"
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }
            return "not set"
        }
    }

    // Comparator to sort by birthDateTime in descending order
    class BirthDateNewestFirstComparator : Comparator<Animal> {
        /**
         * compareValues puts null before any value; the swapped arguments reverse that, so newer
         * dates come first and animals without a birth date go last.
         */
        override fun compare(p1: Animal, p2: Animal): Int {
            return compareValues(p2.birthDateTime, p1.birthDateTime)
        }
    }

    // Species tie-breaker comparator: descending species order on birth date ties
    class SpeciesTieBreakComparator(private val primary: Comparator<Animal>) : Comparator<Animal> {
        /**
         * Only breaks ties of the primary comparator: with equal birth dates, species sort in
         * reverse order, so "dog" comes before "cat".
         */
        override fun compare(p1: Animal, p2: Animal): Int {
            val result = primary.compare(p1, p2)
            if (result != 0) return result

            // On same birth date: sort by species descending
            return compareValues(p2.species, p1.species)
        }
    }

    /**
     * Same ordering as BirthDateNewestFirstComparator: newest birth date first, missing dates
     * last.
     */
    class PetsByBirthDateDescComparator : Comparator<Animal> {
        override fun compare(p1: Animal, p2: Animal): Int =
            compareValues(p2.birthDateTime, p1.birthDateTime)
    }

    /**
     * Orders exactly like PetsByBirthDateDescComparator; findFirstIncompleteProfile uses it for
     * the non-dog, non-cat list.
     */
    class PetsByBirthDateDescSorter : Comparator<Animal> {
        override fun compare(p1: Animal, p2: Animal): Int =
            compareValues(
                p2.birthDateTime,
                p1.birthDateTime
            )
    }
}
