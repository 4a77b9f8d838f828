/*
 * Holds the state of a pet insurance quote flow as LiveData: the cached user and pets, the
 * selected and edited pet, zip, breed lists, pricing options and the analytics context.
 * loadFromIntent and loadUser fill this state from intent extras, the local database and the
 * repositories. The form methods then change the edited pet and the user in place and post them
 * again, and buildPricingQuotesFilter joins zip, selected pet and user into a quote request.
 * Pricing options are stored raw by setPricingOptions and regrouped by groupPricingOptions;
 * updatePricingOption stores a grouped list and sets a flag so later grouping reuses it. Writes go
 * to IO coroutines whose uncaught exceptions are sent to Crashlytics, and the breed refresh
 * reports through ViewModelCallback. Every state change uses LiveData setValue, so callers must be
 * on the main thread.
 */
package com.galmezo.petpartner.viewmodel

import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.util.Patterns
import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.ApiRequestType
import analytics.FirebaseAnalyticsHelper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galmezo.petpartner.data.local.PrinoTecDB
import com.galmezo.petpartner.data.models.db.Animal
import com.galmezo.petpartner.data.models.db.AnimalInsuranceDetail
import com.galmezo.petpartner.data.models.db.User
import com.galmezo.petpartner.data.models.payload.insurancemarket.ApplicationDetails
import com.galmezo.petpartner.data.models.payload.insurancemarket.CoverageOptionFilters
import com.galmezo.petpartner.data.models.payload.insurancemarket.PricingQuotesFilter
import com.galmezo.petpartner.data.models.payload.insurancemarket.SearchBreed
import com.galmezo.petpartner.data.models.payload.insurancemarket.quote.PetDetails
import com.galmezo.petpartner.data.models.response.Breed
import com.galmezo.petpartner.data.models.response.PricingOption
import com.galmezo.petpartner.data.models.response.insurance.InsuranceProvider
import com.galmezo.petpartner.data.models.response.insurance.PartnershipLevel
import com.galmezo.petpartner.data.repositories.InsuranceMarketRepository
import com.galmezo.petpartner.data.repositories.PetRepository
import com.galmezo.petpartner.data.repositories.UserRepository
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import app.prinotec.helpers.InsuranceHelper
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.Logger
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PetInsuranceViewModel2(
    val application: Application,
    private val petRepository: PetRepository,
    val userRepository: UserRepository,
    private val insuranceMarketRepository: InsuranceMarketRepository,
) : ViewModel() {
    /**
     * Raw or grouped pricing options, depending on pricingOptionsGrouped. It is read only through
     * groupPricingOptions, which uses that flag to decide whether to group again.
     */
    private val _pricingOptions = MutableLiveData<List<PricingOption>>()
    // True once updatePricingOption has stored a grouped list in _pricingOptions; cleared by
    // setPricingOptions, which stores the raw options.
    private var pricingOptionsGrouped = false
    private val _selectedPricingOption = MutableLiveData<PricingOption>()
    val selectedPricingOption: LiveData<PricingOption>
        get() = _selectedPricingOption
    val userLiveData = MutableLiveData<User>()

    /**
     * Declared nullable but always created here, so the safe calls on it never skip. It holds the
     * pet that quotes are built for.
     */
    val selectedAnimalLiveData: MutableLiveData<Animal>? = MutableLiveData()

    /**
     * The pet the form edits. When loadFromIntent finds the pet, it puts the same object here and
     * in selectedAnimalLiveData, so an edit to one shows in both.
     */
    val editedPet = MutableLiveData<Animal>()
    val zipCodeLiveData = MutableLiveData<String>()
    val isEligible = MutableLiveData<Boolean>()

    /**
     * Whether the user has a payment card on file, reported with the "insure pet" event. Nothing
     * in the app records a card, so it stays unset and the event reports "no".
     */
    val hasPaymentCardLiveData: MutableLiveData<Boolean>? = MutableLiveData()
    private val _origin = MutableLiveData<AnalyticsScreen>()
    val origin: LiveData<AnalyticsScreen>
        get() = _origin

    val cats = MutableLiveData<List<Breed>>()
    val dogs = MutableLiveData<List<Breed>>()
    val coverageFilters = MutableLiveData<CoverageOptionFilters>()
    /**
     * Set from the intent extra, which defaults to -1 when absent. buildPricingQuotesFilter turns
     * -1 or any other negative value into 0.
     */
    val placeId = MutableLiveData<Long>()
    val funnel = MutableLiveData<String>()

    /** Zip field above the education content; nothing in this app sets it, and unset reads as below. */
    val zipOnTop = MutableLiveData<Boolean>()

    /** Guide header on the education screen; nothing in this app sets it, so the title names the pet. */
    val showGuide = MutableLiveData<Boolean>()

    /** Remote Config enable_price_caching, as InsuranceMarketActivity read it. */
    val cachingEnabled = MutableLiveData<Boolean>()

    companion object {
        /** The first search result of the pet's species (1 dog, 2 cat), or null. */
        @JvmStatic
        fun findBestBreedMatch(breeds: List<Breed>, speciesId: Int): Breed? =
            breeds.firstOrNull { it.species == speciesId.toLong() }

        // Accepts five digits with an optional dash and four more digits. For example, "12345" and
        // "12345-6789" pass, while "1234", "12345-67" and "12345 6789" fail. Null or empty input
        // returns false before any pattern work.
        fun isValidZipCode(zip: String?): Boolean {
            if (zip.isNullOrEmpty()) return false

            val zipCodePattern = "^[0-9]{5}(?:-[0-9]{4})?$"
            val pattern = Pattern.compile(zipCodePattern)
            val matcher = pattern.matcher(zip)
            return matcher.matches()
        }

        // Returns on the first pet that matches, comparing species names without regard to case.
        // An empty list or pets with no species give false.
        fun hasDogOrCat(pets: List<Animal>): Boolean {
            pets.forEach { pet ->
                val species = pet.species
                if (
                    species != null &&
                    (
                        species.equals("dog", ignoreCase = true) ||
                            (
                                species.equals("cat", ignoreCase = true) &&
                                    !pet.isPetInsured()
                            )
                    )
                ) {
                    return true
                }
            }
            return false
        }
    }

    /**
     * Added to the IO launches in savePet and saveUser, so a repository exception from those
     * coroutines is recorded in Crashlytics.
     */
    private val exceptionHandler = CrashlyticsExceptionHandler()

    /**
     * Stores shallow copies of the given pets on the cached user. A copy is skipped when
     * Animal.equals finds it already in the list. If no user is cached, null is written back to
     * userLiveData.
     */
    private fun setUserAnimals(animals: ArrayList<Animal>) {
        val user = userLiveData.value
        val copies = ArrayList<Animal>()
        animals.forEach { animal ->
            run {
                val copy = copyAnimal(animal)
                if (!copies.contains(copy)) copies.add(copy)
            }
        }
        user?.animals = copies
        userLiveData.value = user
    }

    /**
     * Replaces the cached user with a new User that carries only id, names, email, phone, address
     * and zip. The pets are set later by loadUser through setUserAnimals.
     */
    private fun copyUserBasics(user: User) {
        val copy = User()
        copy.userId = user.userId
        copy.firstName = user.firstName
        copy.lastName = user.lastName
        copy.emailAddress = user.emailAddress
        copy.mobilePhoneNumber = user.mobilePhoneNumber
        copy.address1 = user.address1
        copy.address2 = user.address2
        copy.zipCode = user.zipCode
        userLiveData.value = copy
    }

    /**
     * Puts the given pet in the place of the first cached pet with the same animalId. The pet list
     * is rebuilt and posted even when nothing matched. Returns false when there is no user, no pet
     * list, a null pet or no match.
     */
    private fun replaceUserAnimal(animal: Animal?): Boolean {
        val user = userLiveData.value
        if (user?.animals != null) {
            val allPets = user.animals!!.toMutableList()
            var replaced = false
            for ((index, pet) in allPets.withIndex()) {
                if (animal != null && animal.animalId == pet.animalId) {
                    allPets[index] = animal
                    replaced = true
                    break
                }
            }
            user.animals = allPets
            userLiveData.value = user
            return replaced
        }
        return false
    }

    /**
     * Coroutine exception handler that records the throwable in Crashlytics.
     */
    private class CrashlyticsExceptionHandler :
        AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(
            context: CoroutineContext,
            exception: Throwable,
        ) {
            FirebaseCrashlytics.getInstance().recordException(exception)
        }
    }

    /**
     * Makes a shallow copy: breedData, image and the insurance detail are shared with the source
     * object. A null insurance detail leaves the new Animal's default in place.
     */
    private fun copyAnimal(animal: Animal): Animal {
        val copy = Animal()
        copy.animalId = animal.animalId
        copy.birthDateTime = animal.birthDateTime
        copy.species = animal.species
        copy.gender = animal.gender
        copy.breed = animal.breed
        copy.weight = animal.weight
        copy.firstName = animal.firstName
        copy.lastName = animal.lastName
        copy.image = animal.image
        copy.breedData = animal.breedData
        if (animal.animalInsuranceDetail != null) copy.animalInsuranceDetail = animal.animalInsuranceDetail
        return copy
    }

    private fun setEligible(eligible: Boolean) {
        isEligible.value = eligible
    }

    fun setDogs(dogs: List<Breed>) {
        this.dogs.value = dogs
    }

    fun setCats(cats: List<Breed>) {
        this.cats.value = cats
    }

    fun setCoverageFilters(coverageOptionFilters: CoverageOptionFilters?) {
        coverageFilters.value = coverageOptionFilters
    }

    fun setSelectedAnimal(animal: Animal?) {
        selectedAnimalLiveData?.value = animal
    }

    fun setSelectedPricingOption(pricingOption: PricingOption?) {
        _selectedPricingOption.value = pricingOption
    }

    fun setPricingOptions(pricingOptions: List<PricingOption>?) {
        pricingOptionsGrouped = false
        _pricingOptions.value = pricingOptions
    }

    fun setEditedPet(animal: Animal) {
        editedPet.value = animal
    }

    fun setZipCode(zip: String?) {
        zipCodeLiveData.value = zip
    }

    /**
     * Checks the zip held in zipCodeLiveData, which setZipCode, loadUser and the form fill.
     */
    fun isZipCodeValid(): Boolean = isValidZipCode(zipCodeLiveData.value)

    /**
     * Checks the cached user's email with Android's Patterns.EMAIL_ADDRESS. A missing user or
     * email is tested as empty text.
     */
    fun isEmailValid(): Boolean = Patterns.EMAIL_ADDRESS.matcher(userLiveData.value?.emailAddress ?: "").matches()

    /** Origin, funnel and zip of this visit for error events; null until the intent gave an origin. */
    fun buildAnalyticsBundle(): Bundle? {
        val screen = origin.value ?: return null
        return Bundle().apply {
            putString("origin", screen.value)
            putString("funnel", funnel.value)
            putString("zip", zipCodeLiveData.value)
        }
    }

    /**
     * Does nothing when no user is cached. Null names and email are stored as empty strings, while
     * a null zip is kept as null. The same object is posted again so that observers run.
     */
    fun updateUserContact(
        firstName: String?,
        lastName: String?,
        email: String?,
        zipCode: String?,
    ) {
        val user = userLiveData.value ?: return
        user.firstName = firstName ?: ""
        user.lastName = lastName ?: ""
        user.emailAddress = email ?: ""
        user.zipCode = zipCode

        userLiveData.value = user
    }

    /**
     * Finds the breed by name, without regard to case, in the list for the pet's species id: 1
     * searches dogs and 2 searches cats. Any other id, a null or empty breed, or an empty list
     * leaves the pet unchanged. On the first match it sets breedData and replaces the insurance
     * detail with a new one built from that name.
     */
    fun applyBreed(
        breed: String?,
        animal: Animal?,
    ) {
        if (breed.isNullOrEmpty()) return
        when (PetDetails.getSpeciesId(animal?.species)) {
            1 -> {
                val breeds = dogs.value
                if (breeds.isNullOrEmpty()) return
                for (item in breeds) {
                    if (item.name?.length ?: 0 > 0 && item.name.equals(breed, ignoreCase = true)) {
                        animal?.breedData = item
                        val detail = AnimalInsuranceDetail(item.name)
                        animal?.animalInsuranceDetail = detail
                        break
                    }
                }
            }
            2 -> {
                val breeds = cats.value
                if (breeds.isNullOrEmpty()) return
                for (item in breeds) {
                    if (item.name?.length ?: 0 > 0 && item.name?.equals(breed.lowercase(Locale.getDefault()), ignoreCase = true) == true) {
                        animal?.breedData = item
                        val detail = AnimalInsuranceDetail(item.name)
                        animal?.animalInsuranceDetail = detail
                        break
                    }
                }
            }
        }
    }

    /**
     * Writes the pet on the IO dispatcher in viewModelScope, so the write is cancelled if the view
     * model is cleared first.
     */
    fun savePet(pet: Animal) {
        viewModelScope.launch(Dispatchers.IO + exceptionHandler) {
            petRepository.updatePet(pet)
        }
    }

    fun updatePricingOption(
        pricingOption: PricingOption,
        modified: Boolean,
    ) {
        // Regrouping starts from the stored raw options, or from the list an earlier update left,
        // and then one slot is overwritten. The original option's index must fall inside the
        // grouped list, or the set throws.
        pricingOption.isModified = modified

        val updated = groupPricingOptions()

        val existing = pricingOption.originalPricingOption
        // With no original option or an empty grouped list, the grouped list is stored unchanged
        // and the flag is still set. Example: with grouped [A, B, X] and an original at index 1,
        // the stored list becomes [A, new, X].
        if (existing != null && updated.isNotEmpty()) {
            val index = existing.index
            if (index >= 0) {
                updated[index] = pricingOption
            }
        }

        pricingOptionsGrouped = true
        _pricingOptions.value = updated
    }

    /**
     * Changes the edited pet in place. When no pet is being edited, the only effects are posting
     * null as the selected pet and posting the user's pet list again unchanged.
     */
    fun updatePetFormData(
        birthdate: Date?,
        species: String?,
        gender: String?,
        breed: String?,
        weight: String?,
    ) {
        val pet = editedPet.value
        pet?.birthDateTime = birthdate
        pet?.species = species
        pet?.gender = gender
        pet?.breed = breed

        // Runs after the breed name is set, so that breedData and the insurance detail follow the
        // new name.
        applyBreed(breed, pet)

        // A weight such as "12.5" becomes 12.5. Text that does not parse is logged, and the
        // earlier weight is kept.
        if (!weight.isNullOrEmpty()) {
            try {
                val weightValue = weight.toDouble()
                pet?.weight = weightValue
            } catch (e: Exception) {
                Logger.log("updateSelectedPetFormData: %s", e.message)
            }
        }

        selectedAnimalLiveData?.value = pet

        // Updates the cached user's copy of this pet by id. The returned flag is not used here.
        replaceUserAnimal(pet)
    }

    /**
     * Returns null unless zip, selected pet and user are all present. A missing or negative place
     * id is sent as 0, so the intent default of -1 becomes 0.
     */
    fun buildPricingQuotesFilter(): PricingQuotesFilter? {
        val zip = zipCodeLiveData.value
        val animal = selectedAnimalLiveData?.value
        val user = userLiveData.value
        val id = placeId.value ?: 0L

        return if ((zip != null) && (animal != null) && (user != null)) {
            val applicationDetails = ApplicationDetails(zip, animal, user)
            PricingQuotesFilter(if (id >= 0) id else 0L, applicationDetails)
        } else {
            null
        }
    }

    /**
     * Options with partnership level 2 or 1 keep their own slots, as does a level 3 option only
     * when it is first in the list. Everything else is folded into one synthetic level 3 option
     * holding them as affiliates, placed last. Options with no provider are dropped. Example:
     * [A(3), B(2), C(3), D(0)] gives [A, B, X], where X holds C and D. After updatePricingOption,
     * a copy of the grouped list it stored is returned instead.
     */
    fun groupPricingOptions(): MutableList<PricingOption> {
        val data = _pricingOptions.value ?: emptyList()
        // Returns a copy, so that updatePricingOption can overwrite a slot before storing the list
        // again, without changing the list that observers already hold.
        if (pricingOptionsGrouped) return ArrayList(data)
        val topProviders = ArrayList<PricingOption>()
        val remaining = ArrayList<PricingOption>()
        var consumed = ArrayList<PricingOption>()

        // The index is the position in the raw list, so only an option that was first in the raw
        // list keeps its own slot under the first-position rule.
        data.forEachIndexed { index, item ->
            run {
                val provider = item.insuranceProvider
                if (provider != null) {
                    if (provider.partnershipLevel == PartnershipLevel.PARTNER) {
                        topProviders.add(item)
                    } else if (provider.partnershipLevel == PartnershipLevel.PREFERRED) {
                        topProviders.add(item)
                    } else if (index == 0 && provider.partnershipLevel == PartnershipLevel.AFFILIATE) {
                        topProviders.add(item)
                    } else {
                        remaining.add(item)
                    }
                }
            }
        }

        if (topProviders.isNotEmpty()) consumed.addAll(topProviders)

        // A new synthetic option is made on every call that groups again, so two calls never
        // return the same holder object.
        if (remaining.isNotEmpty()) {
            val affiliatesOption =
                PricingOption().apply {
                    insuranceProvider =
                        InsuranceProvider().apply {
                            partnershipLevel = PartnershipLevel.AFFILIATE
                        }
                    affiliatePricingOptions = remaining
                }

            consumed.add(affiliatesOption)
        }

        return consumed
    }

    /**
     * Does nothing when the intent has no extras. A missing origin or funnel is read as empty
     * text, and a missing place id as -1.
     */
    fun loadFromIntent(intent: Intent) {
        intent.extras?.let { extras ->
            val id = extras.getLong("placeId", -1L)
            val petId = extras.getLong("petId", -1L)
            val origin = extras.getString("origin", "")
            val funnel = extras.getString("funnel", "")
            val canShowPriceEstimate =
                extras.getBoolean("canShowPriceEstimate", false)

            placeId.value = id
            _origin.value = AnalyticsScreen.fromValue(origin ?: "")
            this.funnel.value = funnel
            // The pet is read from the local database on the calling thread. It is applied only
            // while no pet is being edited, so a later call with the same intent keeps the edits
            // already made.
            if (petId > 0) {
                val pet: Animal? = Animal()
                val savedAnimal: Animal? =
                    PrinoTecDB.getInstance(application)
                        .fetchObjectById(pet, petId) as? Animal
                if (savedAnimal != null && editedPet.value == null) {
                    setSelectedAnimal(savedAnimal)
                    setEditedPet(savedAnimal)
                    // Eligibility comes from InsuranceHelper, which is given the saved pet,
                    // PrinoTecActivity.currentUser and the price-estimate flag from the intent.
                    val isEligible = InsuranceHelper.canShowInsuranceOffer(savedAnimal, PrinoTecActivity.currentUser, canShowPriceEstimate)
                    setEligible(isEligible)
                }
            }
        }
    }

    /**
     * Reads the repositories on the calling thread. Returns early when no user is stored, and a
     * missing pet list becomes an empty one.
     */
    fun loadUser() {
        val user = userRepository.findUser() ?: return
        val storedAnimals = petRepository.findUserActivePets()

        user.animals = storedAnimals?.toMutableList() ?: mutableListOf()

        // Contact details and zip are copied only on the first load, so later calls keep what the
        // form has changed.
        if (userLiveData.value == null) {
            copyUserBasics(user)
            setZipCode(user.zipCode)
        }

        // Only fill in the pets when the cached user has none yet: uninsured dogs and cats
        if (userLiveData.value?.animals == null || (userLiveData.value?.animals?.size == 0)) {
            val petList = user.animals ?: emptyList()
            val clonedPets = ArrayList<Animal>()

            petList.forEach {
                if (it.species != null && (it.species!!.equals("dog", true) || it.species!!.equals("cat", true))) {
                    if (!it.isPetInsured()) {
                        clonedPets.add(it)
                    }
                }
            }
            // The chosen pets are copied again by setUserAnimals, so the cached user does not
            // share Animal objects with the repository result.
            setUserAnimals(clonedPets)
        }
    }

    /**
     * When no origin is set, or the origin has no value, the event is reported under
     * AnalyticsScreen.UNDEFINED.
     */
    fun trackEvent(
        eventName: String,
        category: String? = null,
        isSuccess: Boolean? = null,
        label: String? = null,
        value: String? = null,
    ) {
        val analyticsScreen = origin.value ?: AnalyticsScreen.UNDEFINED
        val screenName = analyticsScreen.value ?: AnalyticsScreen.UNDEFINED.value
        FirebaseAnalyticsHelper.instance.logInsuranceFlowEvent(eventName, screenName, category, isSuccess, label, value)
    }

    /**
     * Writes the user to the repository cache on the IO dispatcher. Failures are recorded in
     * Crashlytics and are not reported to the caller.
     */
    fun saveUser(user: User) {
        viewModelScope.launch(Dispatchers.IO + exceptionHandler) {
            userRepository.saveUserDetailsInCache(application, user)
        }
    }

    /**
     * Searches breeds using the pet's insurance breed as the search term. A non-empty result
     * counts as success, and onSuccess is called even when no breed matches the species or no pet
     * is selected.
     */
    fun refreshBreedData(
        updatedPet: Animal,
        callback: ViewModelCallback,
    ) {
        val searchBreed =
            SearchBreed().apply {
                searchTerm = updatedPet.getInsuranceBreed()
            }
        insuranceMarketRepository.searchBreedsBySpecies(searchBreed, object : Callback<List<Breed>> {
            override fun onResponse(call: Call<List<Breed>>, response: Response<List<Breed>>) {
                val breeds = response.body()
                if (response.isSuccessful && (breeds != null) && breeds.isNotEmpty()) {
                    FirebaseAnalyticsHelper.instance.logTrackedEvent(
                        AnalyticsAction.API,
                        "updatedDetails",
                        AnalyticsScreen.INSURANCE_ALMOST_THERE,
                    )

                    // Apply the breed matching the pet's species to the selected pet
                    val selectedAnimal = selectedAnimalLiveData?.value
                    // The loop does not stop at a match, so when several breeds share the species,
                    // the last one ends up in breedData.
                    breeds.forEach { breed ->
                        if (breed != null && breed.species == PetDetails.getSpeciesId(updatedPet.species).toLong() && selectedAnimal != null) {
                            selectedAnimal.breedData = breed
                            setSelectedAnimal(selectedAnimal)
                        }
                    }

                    callback.onSuccess()
                } else {
                    FirebaseAnalyticsHelper.instance.logTrackedEvent(
                        AnalyticsAction.ERROR,
                        "updatedDetails",
                        AnalyticsScreen.INSURANCE_ALMOST_THERE,
                    )

                    callback.onApiError(
                        "Unable to retrieve pet data",
                        ApiRequestType.SEARCH_BREEDS_BY_SPECIES,
                        response,
                    )
                }
            }

            // A network or conversion failure logs no analytics event here. Only the request type
            // is passed to the callback.
            override fun onFailure(
                call: Call<List<Breed>>,
                t: Throwable,
            ) {
                callback.onError(ApiRequestType.SEARCH_BREEDS_BY_SPECIES)
            }
        })
    }

    /**
     * Result of refreshBreedData: onSuccess for a non-empty breed list, onApiError for an
     * unsuccessful or empty response, and onError for a failed call.
     */
    interface ViewModelCallback {
        fun onSuccess()

        fun onError(requestType: ApiRequestType)

        fun onApiError(
            message: String,
            requestType: ApiRequestType,
            response: Response<*>,
        )
    }

    /**
     * Builds the view model with repositories created from the application. Any other ViewModel
     * class throws IllegalArgumentException.
     */
    class ViewModelFactory(
        private val application: Application,
    ) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            if (modelClass.isAssignableFrom(PetInsuranceViewModel2::class.java)) {
                @Suppress("UNCHECKED_CAST")
                return PetInsuranceViewModel2(
                    application,
                    PetRepository.create(application),
                    UserRepository.create(application),
                    InsuranceMarketRepository.create(),
                ) as T
            }
            throw IllegalArgumentException("UnknownViewModel")
        }
    }
}
