/*
 * Keeps the home, to-do, appointment, place and pet state for the app's main screens in LiveData
 * and fills it from the local database and the server. Most public methods start a coroutine on
 * Dispatchers.IO, read cached rows, decide through SharedPreferencesUtil throttles and
 * NetworkUtils whether to call the server, and then post lists, flags or Resource states for the
 * views to observe. The you-tab rows are rebuilt by loadHomeItemsFromDb from synced content,
 * filtered by provider feature flags, pet species, referral codes, user state and loyalty data.
 * Several LiveData values also feed later decisions, so later results depend on which posts have
 * already reached the main thread. Place refreshes run as a fixed sequence: token check, loyalty,
 * and then either the place list or the selected place's framework and special hours.
 */
package com.galmezo.petpartner.viewmodel

import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.ApiRequestType
import analytics.CrashLogger
import analytics.FirebaseAnalyticsHelper
import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.local.PrinoTecDB
import com.galmezo.petpartner.data.local.SharedPreferencesUtil
import com.galmezo.petpartner.data.models.UserLoyaltyDataResponse
import com.galmezo.petpartner.data.models.db.Animal
import com.galmezo.petpartner.data.models.db.Appointment
import com.galmezo.petpartner.data.models.db.Note
import com.galmezo.petpartner.data.models.db.PlaceLoyalty
import com.galmezo.petpartner.data.models.db.Service
import com.galmezo.petpartner.data.models.db.User
import com.galmezo.petpartner.data.models.db.UserLoyalty
import com.galmezo.petpartner.data.models.db.home.Content
import com.galmezo.petpartner.data.models.db.home.Cta
import com.galmezo.petpartner.data.models.db.place.CTASourceType
import com.galmezo.petpartner.data.models.db.place.Place
import com.galmezo.petpartner.data.models.dto.appointment.AppointmentDTO
import com.galmezo.petpartner.data.models.dto.todo.ToDoSection
import com.galmezo.petpartner.data.models.mappers.UserLoyaltyMapper
import com.galmezo.petpartner.data.models.mappers.firebase.Card
import com.galmezo.petpartner.data.models.mappers.firebase.ToDoCards
import com.galmezo.petpartner.data.models.requests.AddUserLoyaltyRequestData
import com.galmezo.petpartner.data.models.requests.RecurringFrequency
import com.galmezo.petpartner.data.models.response.YouItem
import com.galmezo.petpartner.data.models.state.ToDoState
import com.galmezo.petpartner.data.remote.api.PrinoTecAPI
import com.galmezo.petpartner.data.repositories.AppointmentRepository
import com.galmezo.petpartner.data.repositories.FrameworkRepository
import com.galmezo.petpartner.data.repositories.ImageRepository
import com.galmezo.petpartner.data.repositories.LoyaltyRepository
import com.galmezo.petpartner.data.repositories.PetRepository
import com.galmezo.petpartner.data.repositories.PlaceRepository
import com.galmezo.petpartner.data.repositories.SpecialHoursRepository
import com.galmezo.petpartner.data.repositories.ToDoRepository
import com.galmezo.petpartner.utils.CalendarHelper
import com.galmezo.petpartner.utils.EmailData
import com.galmezo.petpartner.utils.FeedbackEmailBuilder
import com.galmezo.petpartner.utils.NetworkUtils
import com.galmezo.petpartner.utils.RecurrenceUtils
import com.galmezo.petpartner.utils.Resource
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import com.galmezo.petpartner.view.tabs.PlacesFragmentActivity
import com.galmezo.petpartner.view.tabs.PlacesFragmentActivity.ProvidersFragment as ProvidersListFragment
import app.prinotec.helpers.InsuranceHelper
import app.prinotec.helpers.ImageHelper
import app.prinotec.helpers.PlaceAppointmentHelper
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withContext
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Date
import java.util.LinkedHashSet
import java.util.Locale
import kotlin.math.abs

/**
 * Holds the home screen's place, user, special-hours and account-deletion state, and runs the
 * refresh chain that fills it.
 * Backs the home screen: you-tab rows, to-dos, appointments, places and pets. Most work runs on
 * Dispatchers.IO, so results are published with postValue and appear on the main thread later, not
 * at once.
 */
open class HomeViewModel(
    private val application: Application,
    private val placeRepository: PlaceRepository = PlaceRepository.create(application)
) : ViewModel() {

    /**
     * Null means no place lookup has run yet; handlePlaceIntent sets true or false, and
     * fetchPlaceData refreshes the user's place list in every state except true.
     */
    val placeFoundLiveData = MutableLiveData<Boolean?>(null)
    /**
     * Read-only view of selectedPlaceLiveData, which fetchPlaceData and refreshSpecialHours read
     * to pick the place to refresh.
     */
    val selectedPlaceReadOnly: LiveData<Place?>
        get() = selectedPlaceLiveData
    /**
     * Filled by uploadHeaderImage after an upload; refreshLoyalty reads its userId, so it is null
     * there until a user has been posted.
     */
    val userLiveData = MutableLiveData<User>()
    /**
     * Holds whatever SpecialHoursRepository.getSpecialHours returns for the selected place; it
     * stays null until refreshSpecialHours has run.
     */
    val specialHoursPlaceLiveData = MutableLiveData<Place?>(null)
    private val selectedPlaceLiveData = MutableLiveData<Place?>(null)
    /**
     * No code here posts to this field; observers get nothing from it until something assigns it.
     */
    val didDeleteAccountLD = MutableLiveData<Boolean?>()

    /**
     * One shared database instance, used for appointment, note, loyalty and home-content reads and
     * writes.
     */
    private var prinoTecDb: PrinoTecDB = PrinoTecDB.getInstance(application.applicationContext)
    private var prinoTecApi: PrinoTecAPI = PrinoTecAPI.getInstance()
    /**
     * Active pets, sorted as PetViewModel.fetchActiveAnimalsSorted returns them;
     * getAnimalSpeciesSet and animalsWithVetData read this, so both are empty until pets have
     * loaded.
     */
    val animalsLiveData = MutableLiveData<MutableList<Animal>>()
    val selectedPetLiveData = MutableLiveData<Animal?>()
    /**
     * The rows of the you tab as built by loadHomeItemsFromDb; findArticleContent and the two
     * index lookups search it.
     */
    val youItemsLiveData = MutableLiveData<List<YouItem>>()
    val selectedFilterChipLiveData = MutableLiveData<Content.ContentCategory>()
    /**
     * Passed to HomeContentSync.getContent in runMainStartup; trackYouTabViews logs only while
     * this is true and then resets it to false.
     */
    private var youTabLoadedLiveData = MutableLiveData<Boolean>()
    val refreshPetsLiveData = MutableLiveData<Boolean>()
    /**
     * The pet whose data the insurance module and carousel rows are built for; only
     * setYouTabAnimal writes it.
     */
    private var youTabAnimalLiveData = MutableLiveData<Animal>()
    private var petsUpdatedLiveData = MutableLiveData<Boolean>()
    private var profileUpdatedLiveData = MutableLiveData<Boolean>()
    /**
     * Posted by computeProviderFlags; isFoodEnabled reads it, treating no value yet as false.
     */
    private var foodEnabledLiveData = MutableLiveData<Boolean>()
    /**
     * These three are reset to false at the start of each carousel row and set again as its cards
     * pass the filters; trackYouTabViews turns them into analytics events.
     */
    private var foodCardShownLiveData = MutableLiveData<Boolean>()
    private var insuranceEnabledLiveData = MutableLiveData<Boolean>()
    private var insuranceEstimateEnabledLiveData = MutableLiveData<Boolean>()
    private var insuranceCardShownLiveData = MutableLiveData<Boolean>()
    private var insuranceCachingLiveData = MutableLiveData<Boolean>()
    /**
     * Starts as an empty list, so findNoteById works before any load; it holds the stored notes
     * without the negative-id completed copies made in buildToDoSections.
     */
    val notesLiveData = MutableLiveData<List<Note>>(emptyList())
    /**
     * Private mutable holders below are exposed through read-only views and getters, so only this
     * class posts to them.
     */
    private val todoSectionsLiveData = MutableLiveData<Resource<List<ToDoSection>>>()
    private val todoSections: LiveData<Resource<List<ToDoSection>>> = todoSectionsLiveData
    private val completedToDosLiveData = MutableLiveData<Resource<List<Note>>>()
    private val completedToDos: LiveData<Resource<List<Note>>> = completedToDosLiveData
    private val deleteToDoStatusLiveData = MutableLiveData<Resource<Unit>>()
    private val deleteToDoStatus: LiveData<Resource<Unit>> = deleteToDoStatusLiveData
    private val updateToDoStatusLiveData = MutableLiveData<Resource<Unit>>()
    private val updateToDoStatus: LiveData<Resource<Unit>> = updateToDoStatusLiveData
    /**
     * Set from an intent extra in handleAppointmentIntent; while it holds a positive id,
     * refreshAppointments loads only that one appointment.
     */
    private val appointmentIdLiveData = MutableLiveData<Long>()
    private val placesLoadingLiveData = MutableLiveData<Boolean>()
    private val placesUpdatedLiveData = MutableLiveData<Boolean>()
    private val placesSyncedLiveData = MutableLiveData<Boolean>()
    /**
     * The source list for prepareAppointments, updateAppointment and removeAppointment; its data
     * part is also kept when an error is posted.
     */
    private val appointmentsLiveData = MutableLiveData<Resource<List<Appointment>>>()
    private val openedFromPushLiveData = MutableLiveData<Boolean>()
    private val appointmentsRefreshingLiveData = MutableLiveData<Boolean>()
    val placesLiveData = MutableLiveData<List<Place>>()
    /**
     * The three lists below are written only by prepareAppointments, so they change whenever
     * appointmentsLiveData gets a new list through that path.
     */
    private var upcomingAppointmentsLiveData = MutableLiveData<List<Appointment>>()
    private val cancelledAppointmentsLiveData = MutableLiveData<List<Appointment>>()
    private val pastAppointmentsLiveData = MutableLiveData<List<Appointment>>()
    /**
     * No code here reads or writes this list after its empty start.
     */
    private var recentPlaces: List<Place> = emptyList()
    private val selectedPageLiveData = MutableLiveData<Int>()
    /**
     * Set on the main thread by postPushNavigation; handleAppointmentIntent forces an appointment
     * refresh while it is non-null.
     */
    private val pushNavigationLiveData = MutableLiveData<PushNavigationData?>()
    val articlePushNavigationLiveData = MutableLiveData<ArticlePushNavigationData?>()
    /**
     * Set to false at the start of getHomeItems and to true only after an online refresh step.
     */
    private var homeItemsLoadedLiveData = MutableLiveData<Boolean>()

    /**
     * Pets tab state kept across its views: whether the selected pet's profile is complete, and
     * whether the detail fields are stacked (true) or side by side (false).
     */
    val todoDisplayLiveData = MutableLiveData<Boolean>()
    /**
     * No code here reads or writes this flag.
     */
    val futureLiveData = MutableLiveData<Boolean>()

    /**
     * The selected pet. Setting it posts to selectedPetLiveData, so it reads back only once the
     * post has run.
     */
    var selectedPet: Animal?
        get() = selectedPetLiveData.value
        set(pet) {
            // postValue is used so the setter works from the IO coroutines in refreshSelectedPet;
            // the getter keeps returning the old pet until the post is delivered.
            selectedPetLiveData.postValue(pet)
        }

    /**
     * Null while places have not loaded, which isRedeemRewardHidden and isLoyaltySignUpHidden
     * treat differently from an empty list.
     */
    val loyaltyPlaces: List<Place>?
        get() = placesLiveData.value?.filter { it.hasValidLoyaltyProgram }

    val animalsWithVetData: List<Animal>
        get() {
            // Returns an empty list both when pets have not loaded and when no pet has a
            // vetDataId.
            val pets = animalsLiveData.value ?: return emptyList()
            return pets.filter { !it.vetDataId.isNullOrEmpty() }
        }

    /**
     * The home, data and default handlers only record the throwable in Crashlytics, so a failed
     * coroutine ends quietly and the UI keeps its last posted state.
     */
    private val homeExceptionHandler = CoroutineExceptionHandler { _, throwable ->
        FirebaseCrashlytics.getInstance().recordException(throwable)
    }
    private val dataExceptionHandler = CoroutineExceptionHandler { _, throwable ->
        FirebaseCrashlytics.getInstance().recordException(throwable)
    }
    /**
     * The to-do handlers turn a thrown exception into an error Resource so the screen observing
     * the status can leave its loading state.
     */
    private val updateToDoExceptionHandler = CoroutineExceptionHandler { _, throwable ->
        updateToDoStatusLiveData.postValue(Resource.error(message = throwable.message))
    }
    private val deleteToDoExceptionHandler = CoroutineExceptionHandler { _, throwable ->
        deleteToDoStatusLiveData.postValue(Resource.error(message = throwable.message))
    }
    private val defaultExceptionHandler = CoroutineExceptionHandler { _, throwable ->
        FirebaseCrashlytics.getInstance().recordException(throwable)
    }

    /**
     * Both loads start as soon as the factory builds the view model: notes (possibly from the
     * server) and the cached home rows plus an online refresh.
     */
    init {
        getNotes()
        getHomeItems()
    }

    /**
     * The checks run in a fixed order and the first that applies hides the CTA. For example, a
     * LOYALTY_SIGN_UP CTA with loyalty places known (true) and user loyalty true is hidden by the
     * first check, since the user has already signed up.
     */
    private fun isCtaHidden(
        cta: Cta,
        eligibleForInsurance: Boolean,
        hasVetDataPets: Boolean,
        hasLoyaltyPlaces: Boolean?,
        hasUserLoyalty: Boolean?
    ): Boolean {
        if (isLoyaltySignUpHidden(cta, hasLoyaltyPlaces, hasUserLoyalty)) {
            return true
        }
        if (isRedeemRewardHidden(cta, hasLoyaltyPlaces, hasUserLoyalty)) {
            return true
        }
        if (isInsuranceCtaHidden(cta, eligibleForInsurance)) {
            return true
        }
        return isSendRecordsHidden(cta, hasVetDataPets)
    }

    /**
     * Content is dropped when unpublished, untyped or UNDEFINED, hidden by the insurance or food
     * flags, outside the user's clinics, or mismatched on target types, species or state; any one
     * of these is enough.
     */
    private fun isContentTargetedOut(
        content: Content,
        referralCodes: ArrayList<Int>?,
        eligibleForInsurance: Boolean,
        insuranceEnabled: Boolean
    ): Boolean {
        if (content.status != Content.Status.PUBLISHED) {
            return true
        }
        if (content.type == null || content.type == Content.Type.UNDEFINED) {
            return true
        }
        if (isInsuranceContentHidden(content, eligibleForInsurance, insuranceEnabled)) {
            return true
        }
        if (isFoodContentHidden(content)) {
            return true
        }
        if (isClinicTargetedOut(content, referralCodes)) {
            return true
        }
        return isTargetingMismatch(content)
    }

    private fun isFoodContentHidden(content: Content): Boolean {
        // isFoodEnabled reads the last delivered LiveData value, so a flag just posted by
        // computeProviderFlags may not be seen yet by this check.
        return content.type == Content.Type.FOOD_ARTICLE && !isFoodEnabled()
    }

    private fun isInsuranceContentHidden(content: Content, eligibleForInsurance: Boolean, insuranceEnabled: Boolean): Boolean {
        // All three insurance content types are hidden when either the provider flag or the pet
        // eligibility is false.
        return (content.type == Content.Type.INSURANCE_ARTICLE
                || content.type == Content.Type.INSURANCE_MODULE
                || content.type == Content.Type.INSURANCE_CARD) && (!insuranceEnabled || !eligibleForInsurance)
    }

    private fun isInsuranceCtaHidden(cta: Cta, eligibleForInsurance: Boolean): Boolean {
        return cta.type == Cta.Type.INSURANCE && (!isInsuranceEnabled() || !eligibleForInsurance)
    }

    private fun isRedeemRewardHidden(cta: Cta, hasLoyaltyPlaces: Boolean?, hasUserLoyalty: Boolean?): Boolean {
        // Null place data does not hide the reward, but null user loyalty does: only a confirmed
        // true hasUserLoyalty keeps it.
        return cta.type == Cta.Type.REDEEM_REWARD && (hasLoyaltyPlaces == false || hasUserLoyalty != true)
    }

    private fun isLoyaltySignUpHidden(cta: Cta, hasLoyaltyPlaces: Boolean?, hasUserLoyalty: Boolean?): Boolean {
        // The sign-up CTA shows when places are unknown or present and the user has no loyalty yet
        // (false or null).
        return cta.type == Cta.Type.LOYALTY_SIGN_UP && (hasLoyaltyPlaces == false || hasUserLoyalty == true)
    }

    private fun isSendRecordsHidden(cta: Cta, hasVetDataPets: Boolean): Boolean {
        return cta.type == Cta.Type.SEND_RECORDS && !hasVetDataPets
    }

    /**
     * With targetClinics [101, 202], referral codes [202] and a stored place with code 202, the
     * content matches and stays. An empty or null list with hasTargetClinics still set hides it; a
     * null list without that flag never hides it.
     */
    private fun isClinicTargetedOut(content: Content, referralCodes: ArrayList<Int>?): Boolean {
        val targetClinics = content.targetClinics
        if (!targetClinics.isNullOrEmpty()) {
            var matched = false
            for (clinic in targetClinics) {
                // A clinic counts only when it is among the user's referral codes and also has a
                // stored place, checked through a fresh database instance lookup.
                if (!referralCodes.isNullOrEmpty() && referralCodes.contains(clinic)
                    && PrinoTecDB.getInstance(application).fetchPlaceByReferralCode(clinic) != null
                ) {
                    matched = true
                }
            }
            if (!matched) {
                return true
            }
        } else if (content.hasTargetClinics) {
            return true
        }
        return false
    }

    // Sorts the appointments and moves the one closest to the given date to the top.
    private fun prioritizeNearestAppointmentsByDate(items: List<Appointment>, now: Date): List<Appointment> {
        // minByOrNull also returns null on an empty list, so empty input comes back unchanged;
        // otherwise the nearest item leads and the rest follow in ascending
        // confirmedDateTimeOffset order.
        val nearest = findNearestAppointment(items, now) ?: return items
        val sorted = items.sortedWith(compareBy { it.confirmedDateTimeOffset }).toMutableList()
        // remove drops the first element equal to the nearest one, so the nearest appointment
        // appears once in the result.
        sorted.remove(nearest)
        val prioritized = mutableListOf(nearest)
        prioritized.addAll(sorted)
        return prioritized
    }

    private fun moveNearestAppointmentFirst(items: List<Appointment>, now: Date): List<Appointment> {
        val nearest = findNearestAppointment(items, now) ?: return items
        // Same as prioritizeNearestAppointmentsByDate but the rest are sorted newest first, which
        // suits the past list.
        val sorted = items.sortedWith(compareByDescending { it.confirmedDateTimeOffset }).toMutableList()
        sorted.remove(nearest)
        val prioritized = mutableListOf(nearest)
        prioritized.addAll(sorted)
        return prioritized
    }

    /**
     * Shows a loading message, ensures a user and token are loaded, then asks the server to add
     * the service's place loyalty for the current user. On success the mapped loyalty is stored
     * locally and the loyalty screen opens with the response; any failure, including a non-success
     * status, shows the lookup error for the place.
     */
    private fun addLoyaltyForService(service: Service, place: Place, fragment: PlacesFragmentActivity.ProvidersFragment) {
        fragment.showLoading(application.getString(R.string.retrieving_loyalty_data))
        val request = AddUserLoyaltyRequestData(
            PrinoTecActivity.currentUserId,
            service.placeLoyalty_PlaceLoyaltyId,
            place
        )
        // An empty or expired token triggers loadCurrentUser first, so the request below uses the
        // freshest stored credentials.
        if ((PrinoTecActivity.accessToken ?: "").isEmpty() || PrinoTecActivity.isTokenExpired(application)) {
            PrinoTecActivity.loadCurrentUser(application)
        }
        LoyaltyRepository.create().addUserLoyalty(object : Callback<UserLoyaltyDataResponse> {
            override fun onFailure(call: Call<UserLoyaltyDataResponse>, t: Throwable) {
                fragment.showLoyaltyLookupError(place)
            }

            override fun onResponse(call: Call<UserLoyaltyDataResponse>, response: Response<UserLoyaltyDataResponse>) {
                if (response.isSuccessful) {
                    val mapper = UserLoyaltyMapper()
                    val payload = response.body()
                    val loyalty = mapper.map(payload)
                    // The local copy is written before the screen opens, so the loyalty screen can
                    // read it from the database.
                    prinoTecDb.createDBObject(loyalty)
                    fragment.openLoyaltyScreen(payload, true, true, place)
                    return
                }
                fragment.showLoyaltyLookupError(place)
            }
        }, PrinoTecActivity.currentUserId, request)
    }

    /**
     * A LinkedHashSet keeps first-seen order and drops duplicates; places with a null referralCode
     * add a single null entry.
     */
    private fun getReferralCodes(): Set<Int?> {
        val set = LinkedHashSet<Int?>()
        val places = placesLiveData.value
        if (places != null) {
            for (place in places) {
                set.add(place.referralCode)
            }
        }
        return set
    }

    private fun setYouTabAnimal(animal: Animal) {
        youTabAnimalLiveData.postValue(animal)
    }

    /**
     * Colors cycle by index: with three colors and five CTAs the CTAs get colors 0, 1, 2, 0, 1. A
     * null color entry, or no colors at all, gives "#000000". The CTAs are changed in place and
     * the same list is returned.
     */
    private fun applyBackgroundColors(items: List<Cta>, colors: List<String?>?): List<Cta> {
        if (!colors.isNullOrEmpty()) {
            items.forEachIndexed { index, cta ->
                cta.backgroundColor = colors[index % colors.size] ?: "#000000"
            }
        } else {
            items.forEach {
                it.backgroundColor = "#000000"
            }
        }
        return items
    }

    // 1: insurance is shown, 2: insurance price estimates are enabled.
    private fun getFeatureFlags(): Set<Int> {
        val set = LinkedHashSet<Int>()
        // Up to 50 home places decide the flags through computeProviderFlags, which also posts
        // them; an absent result counts as no providers.
        val homePlaces = placeRepository.findHomePlaces(50)
        val (insuranceEnabled, estimateEnabled) = computeProviderFlags(homePlaces ?: ArrayList())
        // Flag 1 depends on both the provider insurance flag and having an insurable pet, not just
        // on the provider flag.
        if (InsuranceHelper.hasInsurableAnimals(application, insuranceEnabled)) {
            set.add(1)
        }
        if (estimateEnabled) {
            set.add(2)
        }
        return set
    }

    private fun setYouItems(items: List<YouItem>) {
        youItemsLiveData.postValue(items)
    }

    /**
     * Species are lowercased with Locale.ROOT so filterCards can compare them without case; blank
     * or null species are skipped.
     */
    private fun getAnimalSpeciesSet(): Set<String> {
        val set = LinkedHashSet<String>()
        val list = animalsLiveData.value ?: return set
        for (animal in list) {
            val species = animal.species
            if (species.isNullOrEmpty()) {
                continue
            }
            set.add(species.lowercase(Locale.ROOT))
        }
        return set
    }

    /**
     * The check runs as its own job in viewModelScope and is joined, so the caller waits for any
     * token refresh. A failure is recorded by dataExceptionHandler and not rethrown, which is why
     * callers test isTokenExpired again afterwards.
     */
    private suspend fun checkTokenExpiry() {
        viewModelScope.launch(dataExceptionHandler) {
            if (PrinoTecActivity.isTokenExpired(application)) {
                CrashLogger.error("auth_debug", "HomePage - Token check - Token is expired, starting to get token")
                TokenManager.refreshToken(application)
            } else {
                CrashLogger.info("auth_debug", "HomePage -  Token check - Token is not expired")
            }
        }.join()
    }

    private fun setUser(user: User) {
        userLiveData.postValue(user)
    }

    /**
     * A card without targeting is always kept. Each targeting list that is null places no limit; a
     * list that is present must match fully, and all over an empty list is true. For example
     * targetAnimals ["Dog"] with a pet of species "dog" matches, while ["dog", "cat"] needs both
     * species among the user's pets.
     */
    private fun filterCards(cards: List<Card>): List<Card> {
        val result = ArrayList<Card>()
        for (card in cards) {
            val targeting = card.targeting
            if (targeting != null) {
                val animalsMatch = targeting.targetAnimals?.all {
                    // The species set is rebuilt for each target value, from the current
                    // animalsLiveData value.
                    getAnimalSpeciesSet().contains(it.lowercase(Locale.ROOT))
                } ?: true
                val clinicsMatch = targeting.targetClinics?.all { getReferralCodes().contains(it) } ?: true
                val targetStates = targeting.targetStates
                val stateMatch = if (targetStates != null) {
                    // The user's state is lowercased but the target entries are compared as
                    // stored, so only lowercase entries can match; a null user state never matches
                    // a present list.
                    targetStates.contains(PrinoTecActivity.currentUser?.state?.lowercase(Locale.ROOT))
                } else {
                    true
                }
                // Feature numbers are those from getFeatureFlags, recomputed here for each listed
                // feature.
                val featuresMatch = targeting.targetFeatures?.all { getFeatureFlags().contains(it) } ?: true
                if (!animalsMatch || !clinicsMatch || !stateMatch || !featuresMatch) {
                    continue
                }
            }
            result.add(card)
        }
        return result
    }

    /**
     * Each criterion is null when the content sets no targets and false when targets exist but
     * none match; only false rejects. For example target types [FOOD_ARTICLE] with food disabled
     * give false and the content is rejected, while no target types skip that check.
     */
    private fun isTargetingMismatch(content: Content): Boolean {
        val targetTypes = content.getTargetTypes()
        val typeMatch: Boolean? = if (targetTypes.isNotEmpty()) {
            targetTypes.any {
                (it == Content.Type.INSURANCE_ARTICLE || it == Content.Type.INSURANCE_MODULE) && isInsuranceEnabled()
                        || it == Content.Type.FOOD_ARTICLE && isFoodEnabled()
            }
        } else {
            null
        }
        if (typeMatch == false) {
            return true
        }
        val targetAnimals = content.targetAnimals
        val animalMatch: Boolean? = if (!targetAnimals.isNullOrEmpty()) {
            // A species target matches when PetViewModel finds a stored animal of that species.
            targetAnimals.any { PetViewModel.findAnimalBySpecies(it, application) != null }
        } else {
            null
        }
        if (animalMatch == false) {
            return true
        }
        val targetStates = content.targetStates
        var stateMatch: Boolean? = null
        if (!targetStates.isNullOrEmpty()) {
            val state = PrinoTecActivity.currentUser?.state
            // With a null user state every comparison is false, so state-targeted content is
            // rejected for users without a state.
            stateMatch = targetStates.any { state.equals(it, ignoreCase = true) }
        }
        return stateMatch == false
    }

    /**
     * Only a REQUEST_APPOINTMENT CTA with exactly one user place gets a pair: whether to hide the
     * CTA and the title to show. Null tells the caller to keep the CTA as it is.
     */
    private fun getPlaceCtaPair(cta: Cta): Pair<Boolean, String>? {
        if (cta.type == Cta.Type.REQUEST_APPOINTMENT) {
            val places = placesLiveData.value
            if (!places.isNullOrEmpty() && places.size == 1) {
                return PlaceAppointmentHelper.getCtaPreferenceLabel(CTASourceType.APPOINTMENTS, places.first())
            }
        }
        return null
    }

    /**
     * Splits appointments for the three appointment tabs. Requests the clinic has not confirmed
     * (and dismissed ones) are pending. Confirmed ones dated from now on are upcoming, nearest
     * first and then oldest first; the rest, and attended or historical ones, are past, nearest
     * first and then newest first.
     */
    private suspend fun prepareAppointments(appointments: List<Appointment>) {
        // dataExceptionHandler here only adds to the context; an exception inside withContext
        // still reaches the calling coroutine.
        withContext(dataExceptionHandler + Dispatchers.IO) {
            val now = Date()
            val pending = ArrayList<Appointment>()
            val upcoming = ArrayList<Appointment>()
            val past = ArrayList<Appointment>()
            for (appointment in appointments) {
                when (appointment.appointmentState) {
                    Appointment.AppointmentState.BusinessConfirmed,
                    Appointment.AppointmentState.ClientReConfirmed,
                    Appointment.AppointmentState.ReadyForPickup,
                    Appointment.AppointmentState.ClientConfirmedPickUp,
                    Appointment.AppointmentState.ClientReadPickUp,
                    Appointment.AppointmentState.BusinessThankYou -> {
                        val confirmedDate = appointment.getConfirmedDate()
                        // A confirmed appointment with no confirmed date is treated as upcoming.
                        if (confirmedDate != null && confirmedDate.before(now)) {
                            past.add(appointment)
                        } else {
                            upcoming.add(appointment)
                        }
                    }
                    Appointment.AppointmentState.ClientMarkedAttended,
                    Appointment.AppointmentState.VetDataHistorical -> past.add(appointment)
                    else -> pending.add(appointment)
                }
            }
            // The pending requests are what the cancelled-appointments getter exposes.
            cancelledAppointmentsLiveData.postValue(pending)
            upcomingAppointmentsLiveData.postValue(prioritizeNearestAppointmentsByDate(upcoming, now))
            pastAppointmentsLiveData.postValue(moveNearestAppointmentFirst(past, now))
        }
    }

    /**
     * Each note is placed in one group: incomplete notes by their upcoming state relative to now,
     * with any unlisted state treated as due later, and completed notes in the done list. Sections
     * get a header only when their group is non-empty, in the order past due, due today, due
     * later. For example two late notes and one early note give header, item, item, header, item.
     */
    private fun buildToDoSections(notes: ArrayList<Note>?, now: Date) {
        val pastDue = ArrayList<Note>()
        val dueToday = ArrayList<Note>()
        val dueLater = ArrayList<Note>()
        val completed = ArrayList<Note>()
        if (notes != null) {
            for (note in ToDoViewModel.sortToDos(notes)) {
                if (!note.isCompleted) {
                    when (note.calculateUpcomingToDoState(now)) {
                        ToDoState.ON_TIME -> dueToday.add(note)
                        ToDoState.EARLY -> dueLater.add(note)
                        ToDoState.LATE -> pastDue.add(note)
                        else -> dueLater.add(note)
                    }
                } else {
                    completed.add(note)
                }
                // Recurring notes with a known interval and an event time may add a second,
                // completed entry besides their own.
                if (note.recurringFrequency != null) {
                    if (note.recurringFrequency?.interval != RecurringFrequency.UnitOfTime.Unknown
                        && note.eventDateTimeOffset != null
                    ) {
                        // Show the already completed occurrence of a recurring to-do in the done list.
                        if (RecurrenceUtils.hasCompletedOccurrence(note)) {
                            val copy = note.clone()
                            // The copy gets the negated id so it is never mistaken for the stored
                            // note: findNoteById will not find it, deleteNoteFor skips calendar
                            // removal for it, and deleteToDo maps it back with abs.
                            copy.noteId = -1 * copy.noteId
                            copy.isCompleted = true
                            // The copy is dated at the occurrence before the note's current event
                            // time.
                            copy.eventDateTimeOffset = RecurrenceUtils.previousOccurrence(
                                note.eventDateTimeOffset,
                                note.recurringFrequency
                            )
                            completed.add(copy)
                        }
                    }
                }
            }
        }
        val sections = ArrayList<ToDoSection>()
        if (pastDue.isNotEmpty()) {
            sections.add(ToDoSection.HeaderItem(application.getString(R.string.past_due)))
            for (note in pastDue) {
                sections.add(ToDoSection.Item(note))
            }
        }
        if (dueToday.isNotEmpty()) {
            sections.add(ToDoSection.HeaderItem(application.getString(R.string.due_today)))
            for (note in dueToday) {
                sections.add(ToDoSection.Item(note))
            }
        }
        if (dueLater.isNotEmpty()) {
            sections.add(ToDoSection.HeaderItem(application.getString(R.string.due_later)))
            for (note in dueLater) {
                sections.add(ToDoSection.Item(note))
            }
        }
        // notesLiveData gets the stored notes only, or null when none were given; the copies live
        // only in the completed list.
        notesLiveData.postValue(notes?.toList())
        todoSectionsLiveData.postValue(Resource.success(sections))
        completedToDosLiveData.postValue(Resource.success(completed))
    }

    /**
     * Distance is whole days, truncated toward zero: an appointment 2.5 days ahead scores 2 and
     * one 1 day behind scores 1, so the latter wins. Ties go to the earlier item in the list, and
     * a missing date counts as epoch zero, far from now.
     */
    private fun findNearestAppointment(items: List<Appointment>, now: Date): Appointment? {
        return items.minByOrNull {
            abs(((it.getConfirmedDate()?.time ?: 0L) - now.time) / 86400000L)
        }
    }

    /**
     * With no selection the first active pet is chosen, and nothing changes when there are none;
     * otherwise the selected pet is reloaded by id so edits made elsewhere show up.
     */
    private fun refreshSelectedPet() {
        viewModelScope.launch(Dispatchers.IO + dataExceptionHandler) {
            val repository = PetRepository.create(application)
            val current = selectedPetLiveData.value
            if (current == null) {
                val firstAnimal = PetViewModel.fetchActiveAnimalsSorted(application)?.firstOrNull()
                if (firstAnimal != null) {
                    selectedPet = firstAnimal
                }
            } else {
                selectedPet = repository.findPetByID(current.animalId)
            }
        }
    }

    private fun deleteNoteFor(note: Note) {
        // Calendar removal needs a positive stored id, an event id and calendar permission;
        // reminder alarms and the database row are removed in every case.
        if (note.noteId > 0L && !TextUtils.isEmpty(note.calendarEventId)
            && CalendarHelper.hasCalendarPermissions(application)
        ) {
            note.deleteCalendarEvent(application)
        }
        note.deleteReminderAlarms(application)
        prinoTecDb.deleteObject(note)
    }

    /**
     * Builds the you-tab rows from cached data only. Content keeps its synced order, and all
     * qualifying articles are gathered into one "Pet Care" carousel added after every other row.
     * Places, pets, notes and rows are posted together at the end, so observers see one consistent
     * set.
     */
    private fun loadHomeItemsFromDb() {
        viewModelScope.launch(Dispatchers.IO + defaultExceptionHandler) {
            val items = ArrayList<YouItem>()
            val homeContent = HomeContentSync.getAllContent(prinoTecDb)
            val homePlaces = placeRepository.findHomePlaces(50) ?: ArrayList()
            // Only the insurance flag is taken here, but computeProviderFlags also posts all three
            // flags.
            val insuranceEnabled = computeProviderFlags(homePlaces).first
            val showInsurance = InsuranceHelper.hasInsurableAnimals(application, insuranceEnabled)
            val referralCodes = placeRepository.findUserProviderReferralCodes()
            val userPlaces = placeRepository.findAllUserPlaces()
            val pets = PetViewModel.fetchActiveAnimalsSorted(application)
            val upcomingNotes = ToDoViewModel.getActiveToDos(prinoTecDb)
            // Eligibility here means an uninsured dog or cat; it is passed to every targeting
            // check as eligibleForInsurance.
            val hasEligiblePets = InsuranceHelper.hasDogOrCatUninsured(pets ?: emptyList())
            val upcomingAppointments = AppointmentsViewModel.getHomeAppointments(prinoTecDb)
            if (homeContent.isNotEmpty()) {
                val articles = ArrayList<Content>()
                for (content in homeContent) {
                    if (isContentTargetedOut(content, referralCodes, hasEligiblePets, insuranceEnabled)) {
                        continue
                    }
                    when (content.type) {
                        // The appointment row shows the first home appointment and the count, and
                        // is left out when there are none.
                        Content.Type.APPOINTMENT_MODULE -> {
                            if (upcomingAppointments.isNotEmpty()) {
                                items.add(YouItem(upcomingAppointments[0], upcomingAppointments.size))
                            }
                        }
                        Content.Type.TODO_MODULE -> {
                            // The to-do row is always added, as an empty state when no active
                            // to-dos exist.
                            if (upcomingNotes.isEmpty()) {
                                items.add(YouItem(YouItem.RowItemType.TODO_EMPTY_STATE))
                            } else {
                                items.add(YouItem(upcomingNotes[0], upcomingNotes.size))
                            }
                        }
                        else -> {
                            val publishedDateTime = content.publishedDateTime
                            // Articles without a publish time or with one in the future are
                            // skipped.
                            if (content.isTypeArticle
                                && (publishedDateTime == null || publishedDateTime.after(Date()))
                            ) {
                                continue
                            }
                            if (content.status != Content.Status.PUBLISHED) {
                                continue
                            }
                            when (content.type) {
                                Content.Type.INSURANCE_MODULE -> {
                                    if (showInsurance) {
                                        items.add(YouItem(content, youTabAnimalLiveData.value))
                                    }
                                }
                                Content.Type.CAROUSEL -> {
                                    val subContents = content.content ?: continue
                                    val animal = youTabAnimalLiveData.value
                                    // The shown and caching flags are reset for each carousel and
                                    // set again as its cards pass, so they describe the last
                                    // carousel processed.
                                    foodCardShownLiveData.postValue(false)
                                    insuranceCardShownLiveData.postValue(false)
                                    insuranceCachingLiveData.postValue(false)
                                    val cards = ArrayList<Content>()
                                    for (card in subContents) {
                                        if (isContentTargetedOut(card, referralCodes, hasEligiblePets, insuranceEnabled)) {
                                            continue
                                        }
                                        if (card.type == Content.Type.FOOD_CARD) {
                                            if (!PrinoTecActivity.getFoodGuideEnabled()) {
                                                continue
                                            }
                                            foodCardShownLiveData.postValue(true)
                                        } else if (card.type == Content.Type.INSURANCE_CARD) {
                                            if (!PrinoTecActivity.getInsuranceEnabled()) {
                                                continue
                                            }
                                            insuranceCardShownLiveData.postValue(true)
                                            // The caching flag needs a you-tab animal and an
                                            // insurance offer that InsuranceHelper allows for that
                                            // animal, the current user and the estimate flag.
                                            insuranceCachingLiveData.postValue(
                                                animal != null && InsuranceHelper.canShowInsuranceOffer(
                                                    animal,
                                                    PrinoTecActivity.currentUser,
                                                    isInsuranceEstimateEnabled()
                                                )
                                            )
                                        }
                                        cards.add(card)
                                    }
                                    // Carousels with no surviving cards add no row; one card uses
                                    // the single-card row type.
                                    if (cards.size == 1) {
                                        items.add(
                                            YouItem(
                                                cards, content.title,
                                                YouItem.RowItemType.SINGLE_CONTENT_CAROUSEL, showInsurance, animal
                                            )
                                        )
                                    } else if (cards.size > 1) {
                                        items.add(
                                            YouItem(
                                                cards, content.title,
                                                YouItem.RowItemType.CONTENT_CAROUSEL, showInsurance, animal
                                            )
                                        )
                                    }
                                }
                                Content.Type.ACTION_CAROUSEL -> {
                                    val ctas = ArrayList<Cta>()
                                    val hasVetDataPets = animalsWithVetData.isNotEmpty()
                                    val loyaltyPlaces = this@HomeViewModel.loyaltyPlaces
                                    val placesWithUserLoyalty = loyaltyPlaces?.filter {
                                        // A place counts as joined when the user has a stored
                                        // loyalty for it; the lookup runs once per loyalty place.
                                        LoyaltyRepository.create(application).findUserLoyaltyByPlaceID(it.placeId) != null
                                    }
                                    for (cta in content.cta ?: ArrayList()) {
                                        // Loyalty CTAs need the global loyalty switch; all other
                                        // CTA types go straight to the hide checks.
                                        if (cta.type != Cta.Type.LOYALTY_SIGN_UP && cta.type != Cta.Type.REDEEM_REWARD
                                            || PrinoTecActivity.getLoyaltyEnabled()
                                        ) {
                                            val hasLoyaltyPlaces = loyaltyPlaces?.isNotEmpty()
                                            val hasUserLoyalty = placesWithUserLoyalty?.isNotEmpty()
                                            if (!isCtaHidden(cta, hasEligiblePets, hasVetDataPets, hasLoyaltyPlaces, hasUserLoyalty)) {
                                                val pair = getPlaceCtaPair(cta)
                                                if (pair != null) {
                                                    // A hidden preference drops the CTA; otherwise its
                                                    // title is replaced by the preference label.
                                                    val (hidden, title) = pair
                                                    if (!hidden) {
                                                        cta.title = title
                                                        ctas.add(cta)
                                                    }
                                                } else {
                                                    ctas.add(cta)
                                                }
                                            }
                                        }
                                    }
                                    val animal = youTabAnimalLiveData.value
                                    // An action carousel with no remaining CTAs adds no row.
                                    if (ctas.isEmpty()) {
                                        continue
                                    }
                                    applyBackgroundColors(ctas, content.backgroundColors)
                                    items.add(
                                        YouItem(
                                            ctas, content.title,
                                            YouItem.RowItemType.ACTION_CAROUSEL, showInsurance, animal, content
                                        )
                                    )
                                }
                                else -> {
                                    if (content.isTypeArticle) {
                                        articles.add(content)
                                    }
                                }
                            }
                        }
                    }
                }
                if (articles.isNotEmpty()) {
                    // Categories are derived from the collected articles so the filter chips match
                    // them.
                    val categories = Content.ContentCategory.getCategories(articles)
                    items.add(YouItem(YouItem.RowItemType.ARTICLE_CAROUSEL, "Pet Care", articles, categories))
                }
            }
            placesLiveData.postValue(userPlaces)
            animalsLiveData.postValue(pets)
            notesLiveData.postValue(upcomingNotes)
            setYouItems(items)
            CrashLogger.debug("HomeScreen", "Home | getHomeItems: getHomeItemsFromDB data loaded to UI")
        }
    }

    /**
     * Removes the given place by placeId from the current list; a null place keeps every entry but
     * the list is still reposted. Nothing happens when places have not loaded.
     */
    private fun removeProvider(place: Place?) {
        val places = placesLiveData.value ?: return
        val remaining = places.filter { !(place != null && it.placeId == place.placeId) }.toMutableList()
        placesLiveData.postValue(remaining)
    }

    private fun getAppointmentId(): LiveData<Long> {
        return appointmentIdLiveData
    }

    fun getAnimals(): MutableLiveData<MutableList<Animal>> {
        return animalsLiveData
    }

    fun postPushNavigation(appointmentId: Long, animalId: Long, placeId: Long) {
        // setValue is used, so this has to be called on the main thread.
        pushNavigationLiveData.value = PushNavigationData(appointmentId, animalId, placeId)
    }

    /**
     * The server's pets are stored first when force is set or the PETS throttle allows it (a failed
     * request leaves the stored ones). Once pets load without failure, the selection is refreshed
     * from the new list.
     */
    fun getPets(force: Boolean = false) {
        // supervisorScope keeps a failed server refresh, recorded by dataExceptionHandler, from
        // cancelling loadUserPets, which then reads whatever is stored.
        viewModelScope.launch(Dispatchers.IO + homeExceptionHandler) {
            supervisorScope {
                launch(dataExceptionHandler) {
                    PetViewModel.refreshUserAnimals(application, isStale = force)
                }.join()
                loadUserPets()
            }
        }.invokeOnCompletion { cause ->
            if (cause != null) {
                FirebaseCrashlytics.getInstance().recordException(cause)
            } else {
                // The selection refresh runs only when the whole load finished without an
                // exception.
                viewModelScope.launch(Dispatchers.IO + defaultExceptionHandler) {
                    refreshSelectedPet()
                }
            }
        }
    }

    fun setAnimals(pets: List<Animal>) {
        animalsLiveData.postValue(pets.toMutableList())
    }

    fun setUpdateToDoStatus(status: Resource<Unit>?) {
        // Sets the value directly, so it must be called on the main thread; passing null clears
        // the shown status.
        updateToDoStatusLiveData.value = status
    }

    fun getPlaces(): MutableLiveData<List<Place>> {
        return placesLiveData
    }

    /**
     * Reloads the stored user places and, when online and a place is given, selects it. After the
     * load job completes without error, the home rows are rebuilt from the database.
     */
    fun getPlacesData(
        force: Boolean = false,
        activity: PrinoTecActivity? = null,
        place: Place? = null,
        location: AnalyticsScreen
    ) {
        viewModelScope.launch(Dispatchers.IO + defaultExceptionHandler) {
            val repository = PlaceRepository.create(application)
            if (NetworkUtils.isNetworkAvailable(application)) {
                supervisorScope {
                    placesLiveData.postValue(repository.findAllUserPlaces())
                    if (place != null) {
                        selectedPlaceLiveData.postValue(place)
                    }
                }
            } else {
                // Offline, the reload runs in a separate coroutine that is not joined, so the
                // completion handler below can start before it posts.
                viewModelScope.launch(Dispatchers.IO + defaultExceptionHandler) {
                    placesLiveData.postValue(repository.findAllUserPlaces())
                }
            }
        }.invokeOnCompletion { cause ->
            if (cause != null) {
                CrashLogger.error("HomeScreen", "Home | getHomeItems: there is an error ${cause.message} ⚠️")
            } else {
                CrashLogger.debug("HomeScreen", "Home | getHomeItems: all jobs have completed ✅")
                viewModelScope.launch(homeExceptionHandler) {
                    loadHomeItemsFromDb()
                }
            }
        }
    }

    fun getYouTabLoadedLiveData(): MutableLiveData<Boolean> {
        return youTabLoadedLiveData
    }

    fun isHomeEmpty(): Boolean {
        // A section list that has not loaded yet counts as empty, so this is true until to-dos
        // load or when they load with no entries.
        val completedEmpty = completedToDosLiveData.value?.data?.isEmpty() ?: true
        val sectionsEmpty = todoSectionsLiveData.value?.data?.isEmpty() ?: true
        return completedEmpty && sectionsEmpty
    }

    /**
     * The token check is joined before getPets starts. getPets only launches its own coroutine, so
     * the content sync and rebuild below can begin before pets finish loading.
     */
    fun runMainStartup() {
        viewModelScope.launch(Dispatchers.IO) {
            supervisorScope {
                checkTokenExpiry()
                getPets()
            }
        }.invokeOnCompletion { cause ->
            if (cause != null) {
                CrashLogger.error("HomeScreen", "Home | mainStartupJob: there is an error ${cause.message} ⚠️")
            } else {
                CrashLogger.debug("HomeScreen", "Home | homeItemsJob: all jobs have completed ✅")
                viewModelScope.launch(homeExceptionHandler) {
                    // Content is synced with the current food flag and the you-tab loaded flag,
                    // and the rows are rebuilt only after the sync returns.
                    HomeContentSync.getContent(application, prinoTecDb, false, isFoodEnabled(), youTabLoadedLiveData)
                    loadHomeItemsFromDb()
                }
            }
        }
    }

    /** Appointment lists the main screen hands back to be stored (and calendar-synced) through syncList. */
    val syncListLiveData = MutableLiveData<List<Appointment>?>()

    fun syncList(list: List<Appointment>) = saveAppointments(list)

    /**
     * The database is made to mirror the given list: every stored appointment is marked as not on
     * the server, each given one is saved as on the server, and the rest are deleted. An empty
     * list therefore removes all stored appointments.
     */
    fun saveAppointments(newAppointments: List<Appointment>) {
        viewModelScope.launch(Dispatchers.IO + defaultExceptionHandler) {
            if (PrinoTecActivity.currentUser == null || PrinoTecActivity.currentUserId <= 0L) {
                PrinoTecActivity.loadCurrentUser(application)
            }
            prinoTecDb.clearAppointmentsProviderServices()
            prinoTecDb.markAppointmentsNotOnServer()
            if (newAppointments.isNotEmpty()) {
                for (appointment in newAppointments) {
                    appointment.existsOnServer = true
                    val saved = prinoTecDb.createAppointment(appointment)
                    // The saved row's checked state is copied back onto the given object so
                    // observers of the posted list see it.
                    appointment.isChecked = saved?.isChecked
                }
            }
            prinoTecDb.deleteAppointmentsNotOnServer()
            appointmentsLiveData.postValue(Resource.success(newAppointments))
        // Calendar sync runs inside the coroutine, after the saves and deletes above. It stops
        // entirely at the first appointment when calendar permission is missing.
        if (PrinoTecActivity.currentUser != null) {
            val user = PrinoTecActivity.currentUser
            if (user != null && user.allowCalendarSync) {
                for (appointment in prinoTecDb.fetchConfirmedAppointments()) {
                    if (!CalendarHelper.hasCalendarPermissions(application)) {
                        return@launch
                    }
                    // The name of the place's available RX service, or an empty string when the
                    // appointment has no place.
                    val rxServicesName = if (appointment?.place != null) {
                        appointment.place?.getAvailableRXService()?.name
                    } else {
                        ""
                    }
                    // RX-service and "Medication Refill" appointments are not added to the
                    // calendar but are still saved below.
                    if (appointment != null && appointment.appointmentType != null
                        && !appointment.appointmentType.equals(rxServicesName, ignoreCase = true)
                        && !appointment.appointmentType.equals("Medication Refill", ignoreCase = true)
                    ) {
                        appointment.addOrUpdateAppointmentInCalendar(application)
                    }
                    prinoTecDb.createDBObject(appointment)
                }
            }
        }
        }
    }

    /**
     * The page is set through runOnUiThread because setValue on selectedPageLiveData must happen
     * on the main thread.
     */
    fun openCarouselItem(index: Int, activity: PrinoTecActivity) {
        viewModelScope.launch(Dispatchers.IO + defaultExceptionHandler) {
            activity.runOnUiThread {
                selectedPageLiveData.value = index
            }
        }
    }

    /**
     * Adds the place with this referral code on the server and to the Providers tab's list, as V2's
     * addProvider did; a code already on that list gets the Duplicate Code dialog instead.
     */
    fun addPlaceByReferralCode(referralCode: Int, activity: PrinoTecActivity) {
        // The check uses the places already loaded, so a code can pass it when places have not
        // loaded yet.
        if (placesLiveData.value?.any { it.referralCode == referralCode } == true) {
            AlertDialog.Builder(activity).setTitle("Duplicate Code").setMessage("You've already added this place")
                .setPositiveButton("Ok", null).show()
            return
        }
        viewModelScope.launch(Dispatchers.IO + defaultExceptionHandler) {
            // The place list is reloaded only on a successful add; a failed request gives no
            // message here.
            if (placeRepository.addUserPlaceByReferralCode(PrinoTecActivity.currentUserId, referralCode).isSuccessful) {
                getPlacesData(true, location = AnalyticsScreen.PROVIDERS_TAB)
            }
        }
    }

    /**
     * A linear search of the notes held in notesLiveData; the negative-id completed copies are
     * never found here.
     */
    fun findNoteById(id: Long): Note? {
        val notes = notesLiveData.value
        if (notes != null) {
            for (note in notes) {
                if (note.noteId == id) {
                    return note
                }
            }
        }
        return null
    }

    /**
     * Flag rules. With no providers, food is on, and insurance and estimates follow only
     * PrinoTecActivity.getInsuranceEnabled(). With providers, each flag is on if at least one place
     * has not opted out. For example, if one of two places opts out of insurance and the other
     * does not, insurance is on. When insurance is not allowed globally, insurance and estimates
     * are forced off whatever the places say.
     */
    fun computeProviderFlags(providers: List<Place>): Triple<Boolean, Boolean, Boolean> {
        // Insurance starts on and estimates off; the branches below overwrite them.
        var insuranceEnabled = true
        var estimateEnabled = false
        var foodEnabled: Boolean
        if (providers.isEmpty()) {
            if (!PrinoTecActivity.getInsuranceEnabled()) {
                foodEnabled = true
                insuranceEnabled = false
            } else {
                estimateEnabled = true
                foodEnabled = true
            }
        } else {
            // With providers, every flag starts off and one place without the opt-out is enough to
            // turn it on.
            insuranceEnabled = false
            estimateEnabled = false
            foodEnabled = false
            for (place in providers) {
                if (!place.isInsuranceOrganicAppOptOut()) {
                    insuranceEnabled = true
                }
                if (!place.isHideInsurancePriceEstimate()) {
                    estimateEnabled = true
                }
                // This check runs for every place, so with insurance disallowed globally the final
                // insurance and estimate flags are false.
                if (!PrinoTecActivity.getInsuranceEnabled()) {
                    insuranceEnabled = false
                    estimateEnabled = false
                }
                if (!place.isFoodOrganicAppOptOut()) {
                    foodEnabled = true
                }
            }
        }
        // The flags are posted so the is...Enabled getters can read them later; the returned
        // triple is what callers should use at once.
        insuranceEnabledLiveData.postValue(insuranceEnabled)
        insuranceEstimateEnabledLiveData.postValue(estimateEnabled)
        foodEnabledLiveData.postValue(foodEnabled)
        return Triple(insuranceEnabled, estimateEnabled, foodEnabled)
    }

    /**
     * Returns null when the CTA has no URL or there is no content. Otherwise the CTA URL gets
     * syncCode and placeGUID when present, then utm_medium=app and utm_source=android, in that
     * order. The builder is returned unbuilt so callers can add more before building.
     */
    fun buildCtaUri(context: Context, content: Content?, cta: Cta?): Uri.Builder? {
        val url = cta?.url
        if (url.isNullOrEmpty() || content == null) return null

        val params = ArrayList<Pair<String, String>>()

        val syncCode = PrinoTecActivity.currentUser?.syncCode
        if (!syncCode.isNullOrEmpty()) {
            params.add("syncCode" to syncCode)
        }

        // PlaceSyncHelper picks the place GUID for the content's referral, which may be empty and
        // is then left off.
        val placeGuid = PlaceSyncHelper.getReferralPlaceGuid(content, context)
        if (!placeGuid.isNullOrEmpty()) {
            params.add("placeGUID" to placeGuid)
        }

        params.add("utm_medium" to "app")
        params.add("utm_source" to "android")

        val uriBuilder = Uri.parse(url).buildUpon()
        for ((key, value) in params) {
            if (key.isNotEmpty() && value.isNotEmpty()) {
                uriBuilder.appendQueryParameter(key, value)
            }
        }
        return uriBuilder
    }

    fun updateToDo(note: Note?, completed: Boolean) {
        if (note == null) {
            return
        }
        viewModelScope.launch(Dispatchers.IO + updateToDoExceptionHandler) {
            val repository = ToDoRepository.create(application)
            // Offline, an error with the no-connection title is posted and nothing is sent or
            // changed.
            if (!NetworkUtils.isNetworkAvailable(application)) {
                updateToDoStatusLiveData.postValue(
                    Resource.error(message = application.getString(R.string.no_network_connection_title))
                )
                return@launch
            }
            // For a stored recurring note with a calendar event, the event is removed first when
            // its interval is Unknown and calendar access is granted.
            if (note.noteId > 0L && !TextUtils.isEmpty(note.calendarEventId) && note.recurringFrequency != null) {
                if (note.recurringFrequency?.interval == RecurringFrequency.UnitOfTime.Unknown
                    && CalendarHelper.hasCalendarPermissions(application)
                ) {
                    note.deleteCalendarEvent(application)
                }
            }
            // The flag is set on the passed note itself before the loading state and the request.
            note.isCompleted = completed
            updateToDoStatusLiveData.postValue(
                Resource.loading(Unit, application.getString(R.string.updating_to_do))
            )
            val response = repository.updateToDo(note, application)
            // Success needs both a 2xx status and a body; otherwise the parsed server error,
            // request type and status code are posted.
            if (response.isSuccessful && response.body() != null) {
                updateToDoStatusLiveData.postValue(
                    Resource.success(Unit, application.getString(R.string.to_do_successfully_updated))
                )
            } else {
                val error = NetworkUtils.parseError(response.errorBody(), response.code())
                updateToDoStatusLiveData.postValue(
                    Resource.error(
                        message = error?.errorDescription,
                        requestType = ApiRequestType.UPDATE_TODO,
                        statusCode = response.code()
                    )
                )
            }
        }
    }

    fun getPlacesUpdatedLiveData(): LiveData<Boolean> {
        return placesUpdatedLiveData
    }

    /**
     * Stores the completion flag locally without any server request; a null note does nothing.
     */
    fun saveToDoCompletion(note: Note?, completed: Boolean) {
        viewModelScope.launch(Dispatchers.IO + updateToDoExceptionHandler) {
            if (note != null) {
                note.isCompleted = completed
                prinoTecDb.createDBObject(note)
            }
        }
    }

    fun clearArticlePushNavigation() {
        articlePushNavigationLiveData.value = null
    }

    fun getTodoSections(): LiveData<Resource<List<ToDoSection>>> {
        return todoSections
    }

    /**
     * Reads the database on the calling thread and posts only when the pet exists, keeping the
     * current selection otherwise.
     */
    fun loadPetById(petId: Long) {
        val pet = PetRepository.create(application).findPetByID(petId)
        if (pet != null) {
            selectedPetLiveData.postValue(pet)
        }
    }

    fun clearPushNavigation() {
        pushNavigationLiveData.value = null
    }

    fun getUpdateToDoStatus(): LiveData<Resource<Unit>> {
        return updateToDoStatus
    }

    fun fetchUserLoyalty(placeLoyalty: PlaceLoyalty): UserLoyalty? {
        return LoyaltyRepository.create(application).fetchUserLoyaltyByPlaceLoyaltyID(placeLoyalty.placeLoyaltyId)
    }

    /**
     * Uploads the home header photo.
     */
    fun uploadPetPhoto(bitmap: Bitmap?) {
        viewModelScope.launch(Dispatchers.IO + defaultExceptionHandler) {
            uploadHeaderImage(bitmap)
        }
    }

    /**
     * Refreshes loyalty, then the user's places. Once a place has been found and selected, its
     * framework and special hours are refreshed instead. Failed requests are reported on activity
     * when one is given.
     */
    fun refreshPlaces(
        force: Boolean,
        activity: PrinoTecActivity? = null,
        eventLocation: AnalyticsScreen,
        place: Place? = null
    ) {
        viewModelScope.launch(Dispatchers.IO + defaultExceptionHandler) {
            refreshPlaceData(force, activity, eventLocation, place, placeRepository)
        }
    }

    /**
     * An appointmentId extra above zero puts the screen into single-appointment mode: the id is
     * set, an empty list is posted at once and the stored appointment replaces it when found. The
     * refresh is then forced if a push navigation is pending.
     */
    fun handleAppointmentIntent(fragment: PrinoTecActivity) {
        val intent = fragment.intent
        if (intent != null) {
            val extras = intent.extras
            if (extras != null) {
                val appointmentId = extras.getLong("appointmentId", -1L)
                if (appointmentId > 0L) {
                    // These values are set directly, so the call must be on the main thread;
                    // refreshAppointments reads this id.
                    appointmentIdLiveData.value = appointmentId
                    openedFromPushLiveData.value = true
                    appointmentsLiveData.postValue(Resource.success(emptyList()))
                    viewModelScope.launch(Dispatchers.IO + defaultExceptionHandler) {
                        val appointment = prinoTecDb.fetchObjectById(Appointment(), appointmentId) as? Appointment
                        if (appointment != null) {
                            appointmentsLiveData.postValue(Resource.success(listOf(appointment)))
                        }
                    }
                }
            }
        }
        refreshAppointments(pushNavigationLiveData.value != null)
    }

    /**
     * Searches only the first article carousel row; null when rows, the carousel or a matching
     * contentId are missing.
     */
    fun findArticleContent(contentIdValue: Int): Content? {
        val items = youItemsLiveData.value ?: return null
        val carousel = items.firstOrNull { it.rowItem == YouItem.RowItemType.ARTICLE_CAROUSEL } ?: return null
        val multiItems = carousel.multiCardItems ?: return null
        return multiItems.firstOrNull { it.contentId == contentIdValue }
    }

    /**
     * Selects the place from the intent's placeId extra and, when openLoyalty is set, starts the
     * loyalty flow for each loyalty service of that place. Missing extras or a placeId of zero or
     * less do nothing.
     */
    fun handlePlaceIntent(intent: Intent?, fragment: PlacesFragmentActivity.ProvidersFragment) {
        if (intent == null) {
            return
        }
        val extras = intent.extras ?: return
        val placeId = extras.getLong("placeId", -1L)
        val openLoyalty = extras.getBoolean("openLoyalty", false)
        val repository = PlaceRepository.create(application)
        if (placeId <= 0L) {
            return
        }
        val place = repository.findPlaceById(placeId)
        // Both values are set on the main thread, so fetchPlaceData sees them at once.
        placeFoundLiveData.value = place != null
        selectedPlaceLiveData.value = place
        val framework = place?.framework
        if (place != null && openLoyalty) {
            // A cached framework is used directly and no request is made.
            if (framework != null) {
                for (service in framework.services) {
                    if (service.type == Service.ServiceType.Loyalty) {
                        fragment.startLoyaltyFlow(service, place)
                    }
                }
                return
            }
            // Without a framework it is fetched first; a failed fetch or a missing place ends the
            // flow silently.
            viewModelScope.launch(defaultExceptionHandler) {
                val frameworkRepository = FrameworkRepository.create(application)
                val response = frameworkRepository.getPlaceFramework(placeId)
                if (!response.isSuccessful) {
                    return@launch
                }
                val refreshed = repository.findPlaceById(placeId) ?: return@launch
                // A place the user has removed gets a dialog asking to re-add it instead of the
                // loyalty flow.
                if (refreshed.deletedFromUserPlaces) {
                    val builder = AlertDialog.Builder(fragment.activity)
                    builder.setMessage(
                        application.getString(
                            R.string.has_been_removed_from_your_providers_please_re_add,
                            place.name
                        )
                    )
                    builder.setPositiveButton(application.getString(R.string.ok)) { dialog, _ ->
                        dialog.dismiss()
                    }
                    builder.create().show()
                    return@launch
                }
                val services = refreshed.framework?.services ?: return@launch
                for (service in services) {
                    if (service.type == Service.ServiceType.Loyalty) {
                        // The flow is started with the place found at the start, not with the
                        // reloaded copy.
                        fragment.startLoyaltyFlow(service, place)
                    }
                }
            }
        }
    }

    /**
     * Index of the first article carousel among the you-tab rows, or -1 when there is none or rows
     * have not loaded.
     */
    fun findArticleCarouselIndex(): Int {
        val items = youItemsLiveData.value ?: return -1
        for ((index, item) in items.withIndex()) {
            if (item.rowItem == YouItem.RowItemType.ARTICLE_CAROUSEL) {
                return index
            }
        }
        return -1
    }

    fun getOpenedFromPushLiveData(): LiveData<Boolean> {
        return openedFromPushLiveData
    }

    /**
     * Position of the content within the first article carousel, or -1 when any step of the lookup
     * fails.
     */
    fun findContentIndex(contentIdValue: Int): Int {
        val items = youItemsLiveData.value ?: return -1
        val carousel = items.firstOrNull { it.rowItem == YouItem.RowItemType.ARTICLE_CAROUSEL } ?: return -1
        val multiItems = carousel.multiCardItems ?: return -1
        for ((index, content) in multiItems.withIndex()) {
            if (content.contentId == contentIdValue) {
                return index
            }
        }
        return -1
    }

    fun getFoodCardShownLiveData(): MutableLiveData<Boolean> {
        return foodCardShownLiveData
    }

    fun getSelectedPage(): LiveData<Int> {
        return selectedPageLiveData
    }

    fun getPetsUpdatedLiveData(): MutableLiveData<Boolean> {
        return petsUpdatedLiveData
    }

    fun getAppointmentsLiveData(): LiveData<Resource<List<Appointment>>> {
        return appointmentsLiveData
    }

    /**
     * With a pushed appointment id only that appointment is loaded; otherwise up to 20 stored
     * appointments are shown and the list is fetched from the server when online, unthrottled and
     * with a valid user and token. Every path that posts data splits it with prepareAppointments
     * first.
     */
    fun refreshAppointments(force: Boolean) {
        viewModelScope.launch(Dispatchers.IO + defaultExceptionHandler) {
            val repository = AppointmentRepository.create(application)
            val appointmentId = getAppointmentId().value
            if (appointmentId != null && appointmentId > 0L) {
                val appointment = repository.findAppointmentByID(appointmentId)
                // The stored copy of the pushed appointment, or an empty list, is kept as the data
                // shown while loading and on errors.
                val cached = if (appointment != null) listOf(appointment) else emptyList()
                if (!NetworkUtils.isNetworkAvailable(application)) {
                    prepareAppointments(cached)
                    appointmentsLiveData.postValue(Resource.success(cached))
                    return@launch
                }
                // Nothing is posted if the token is still expired after the refresh attempt, so
                // the last state stays.
                checkTokenExpiry()
                if (PrinoTecActivity.isTokenExpired(application)) {
                    return@launch
                }
                appointmentsLiveData.postValue(Resource.loading(cached, "Loading..."))
                val response = repository.getAppointmentDetail(appointmentId)
                val detail = response.body()
                if (!response.isSuccessful || detail == null) {
                    val error = NetworkUtils.parseError(response.errorBody(), response.code())
                    appointmentsLiveData.postValue(
                        Resource.error(
                            cached,
                            error?.errorDescription ?: "Something went wrong...Please try again in a moment",
                            requestType = ApiRequestType.APPOINTMENT_DETAIL,
                            statusCode = response.code()
                        )
                    )
                    return@launch
                }
                // The server's detail replaces the cached copy for both the split lists and the
                // main list.
                prepareAppointments(listOf(detail))
                appointmentsLiveData.postValue(Resource.success(listOf(detail)))
                return@launch
            }
            val appointments = repository.findAllAppointments(20)
            if (!NetworkUtils.isNetworkAvailable(application)) {
                prepareAppointments(appointments)
                appointmentsLiveData.postValue(Resource.success(appointments))
                return@launch
            }
            // A recent fetch within the APPOINTMENTS throttle, unless force is set, shows the
            // stored rows without a request.
            if (SharedPreferencesUtil.hasFetchedDataRecently(
                    application,
                    SharedPreferencesUtil.ThrottledRequest.APPOINTMENTS,
                    force
                )
            ) {
                prepareAppointments(appointments)
                appointmentsLiveData.postValue(Resource.success(appointments))
                return@launch
            }
            if (PrinoTecActivity.currentUserId <= 0L) {
                FirebaseCrashlytics.getInstance()
                    .recordException(Exception("Unable to call GetUserAppointments, invalid mCurrentUserId"))
                return@launch
            }
            checkTokenExpiry()
            if (PrinoTecActivity.isTokenExpired(application)) {
                return@launch
            }
            appointmentsLiveData.postValue(Resource.loading(appointments))
            val response = repository.getUserAppointments(PrinoTecActivity.currentUserId, false)
            // The stored rows are read again after the request, so both the success and error
            // states show the current database contents.
            val updated = repository.findAllAppointments(20)
            if (!response.isSuccessful) {
                val error = NetworkUtils.parseError(response.errorBody(), response.code())
                appointmentsLiveData.postValue(
                    Resource.error(
                        updated,
                        error?.errorDescription ?: "Something went wrong...Please try again in a moment",
                        requestType = ApiRequestType.FETCH_APPOINTMENTS,
                        statusCode = response.code()
                    )
                )
                return@launch
            }
            // The throttle time is saved only after a successful fetch, so a failed one is retried
            // on the next call.
            SharedPreferencesUtil.saveRequestTimeStamp(application, SharedPreferencesUtil.ThrottledRequest.APPOINTMENTS)
            prepareAppointments(updated)
            appointmentsLiveData.postValue(Resource.success(updated))
        }
    }

    fun getProfileUpdatedLiveData(): MutableLiveData<Boolean> {
        return profileUpdatedLiveData
    }

    fun getCtaPair(type: CTASourceType): Pair<Boolean, String?>? {
        // PlaceAppointmentHelper decides from the current places, which may be null before they
        // load.
        return PlaceAppointmentHelper.resolveCtaPreference(type, placesLiveData.value)
    }

    fun isFoodEnabled(): Boolean {
        return foodEnabledLiveData.value ?: false
    }

    /**
     * Reads active pets on the calling thread and posts them, or an empty list when none were
     * returned.
     */
    fun loadUserPets() {
        val pets = PetViewModel.fetchActiveAnimalsSorted(application)
        if (pets != null) {
            animalsLiveData.postValue(pets)
            return
        }
        animalsLiveData.postValue(ArrayList())
    }

    fun isInsuranceEnabled(): Boolean {
        return insuranceEnabledLiveData.value ?: false
    }

    fun isInsuranceEstimateEnabled(): Boolean {
        return insuranceEstimateEnabledLiveData.value ?: false
    }

    /**
     * Parses the to-do carousel JSON from PrinoTecActivity, sorts cards by status with nulls
     * first, applies the targeting rules and keeps cards with status 1 or no status. A parse
     * failure is recorded and gives an empty list.
     */
    fun getTodoCards(): List<Card> {
        if (PrinoTecActivity.getToDoCarousel().isNullOrEmpty()) {
            return emptyList()
        }
        return try {
            val cards = Gson().fromJson(PrinoTecActivity.getToDoCarousel(), ToDoCards::class.java).cards
            val sortedCards = cards.sortedWith(compareBy { it.status })
            filterCards(sortedCards).filter { it.status == 1 || it.status == null }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            emptyList()
        }
    }

    /**
     * With no current user the callback runs at once on the calling thread with null; otherwise
     * the email data is built on IO and the callback runs on the main thread.
     */
    fun sendEmail(recipientEmail: String, onResult: (EmailData?) -> Unit) {
        val user = PrinoTecActivity.currentUser
        if (user == null) {
            onResult(null)
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            val animals = PetRepository.create(application).findUserActivePets()
            val data = FeedbackEmailBuilder.buildFeedbackEmail(recipientEmail, user, animals ?: emptyList())
            withContext(Dispatchers.Main) {
                onResult(data)
            }
        }
    }

    fun getCompletedToDos(): LiveData<Resource<List<Note>>> {
        return completedToDos
    }

    /**
     * The place is looked up first so only stored places are selected and reloaded.
     */
    fun openPlace(placeId: Long, activity: PrinoTecActivity) {
        viewModelScope.launch(defaultExceptionHandler) {
            val place = PlaceRepository.create(application).findPlaceById(placeId)
            if (place != null) {
                getPlacesData(true, activity, place, AnalyticsScreen.PROVIDERS_TAB)
            }
        }
    }

    fun getDeleteToDoStatus(): LiveData<Resource<Unit>> {
        return deleteToDoStatus
    }

    /**
     * Nothing happens when no appointment list has loaded; otherwise the appointment with the same
     * id is dropped and the split lists are rebuilt.
     */
    fun removeAppointment(newItem: Appointment) {
        viewModelScope.launch(Dispatchers.IO + defaultExceptionHandler) {
            val current = appointmentsLiveData.value ?: return@launch
            val appointments = current.data ?: return@launch
            val remaining = appointments.filter { it.appointmentId != newItem.appointmentId }
            prepareAppointments(remaining)
            appointmentsLiveData.postValue(Resource.success(remaining))
        }
    }

    /**
     * The date is taken at call time so all to-do groups use the same moment. Cached rows load
     * first; online, the appointment refresh is started and to-dos are grouped from stored notes.
     * Offline, the loaded flag stays false.
     */
    fun getHomeItems(force: Boolean = false) {
        val date = Date()
        viewModelScope.launch(Dispatchers.IO) {
            homeItemsLoadedLiveData.postValue(false)
            loadHomeItemsFromDb()
            if (NetworkUtils.isNetworkAvailable(application)) {
                supervisorScope {
                    refreshAppointments(force)
                    buildToDoSections(ToDoRepository.create(application).findNotes(), date)
                    homeItemsLoadedLiveData.postValue(true)
                }
            }
        }.invokeOnCompletion { cause ->
            if (cause != null) {
                CrashLogger.error("HomeScreen", "Home | getHomeItems: there is an error ${cause.message} ⚠️")
            } else {
                CrashLogger.debug("HomeScreen", "Home | getHomeItems: all jobs have completed ✅")
            }
        }
    }

    /**
     * Deletion needs a network and a note with an animal of non-negative id; otherwise an error
     * status is posted and nothing changes.
     */
    fun deleteToDo(note: Note?) {
        if (note == null) {
            return
        }
        viewModelScope.launch(Dispatchers.IO + deleteToDoExceptionHandler) {
            FirebaseAnalyticsHelper.logTrackedEvent(AnalyticsAction.TAP, "deleteToDo", AnalyticsScreen.TO_DOS_TAB)
            if (!NetworkUtils.isNetworkAvailable(application)) {
                deleteToDoStatusLiveData.postValue(
                    Resource.error(Unit, application.getString(R.string.no_network_connection_title))
                )
                return@launch
            }
            val animal = note.animal
            if (animal == null || animal.animalId < 0L) {
                deleteToDoStatusLiveData.postValue(Resource.error(Unit))
                return@launch
            }
            // The local note, its alarms and its calendar event are removed before the server
            // request, so a failed request leaves the note gone locally.
            deleteNoteFor(note)
            val repository = ToDoRepository.create(application)
            // Completed copies carry a negated id, so -42 is sent to the server as 42.
            val noteId = if (note.noteId < 0L) abs(note.noteId) else note.noteId
            deleteToDoStatusLiveData.postValue(
                Resource.loading(Unit, application.getString(R.string.deleting_to_do))
            )
            val response = repository.removeNote(animal.animalId, noteId)
            val removed = response.body()
            if (response.isSuccessful && removed != null) {
                FirebaseAnalyticsHelper.logTrackedEvent(AnalyticsAction.API, "deletedToDo", AnalyticsScreen.TO_DOS_TAB)
                deleteToDoStatusLiveData.postValue(
                    Resource.success(Unit, application.getString(R.string.to_do_deleted_successfully))
                )
            } else {
                FirebaseAnalyticsHelper.logTrackedEvent(AnalyticsAction.ERROR, "deletedToDo", AnalyticsScreen.TO_DOS_TAB)
                val error = NetworkUtils.parseError(response.errorBody(), response.code())
                deleteToDoStatusLiveData.postValue(
                    Resource.error(
                        message = error?.errorDescription ?: "",
                        requestType = ApiRequestType.REMOVE_TODO,
                        statusCode = response.code()
                    )
                )
            }
        }
    }

    /**
     * Offline nothing happens. On success the place returned by the server is removed from the
     * list, which keeps every entry when the body is empty. On failure the places are reloaded and
     * the server error is shown on the main thread.
     */
    fun removePlace(placeId: Long, fragment: ProvidersListFragment) {
        viewModelScope.launch(Dispatchers.IO + defaultExceptionHandler) {
            if (!NetworkUtils.isNetworkAvailable(application)) {
                return@launch
            }
            val repository = PlaceRepository.create(application)
            val response = repository.removeUserPlace(PrinoTecActivity.currentUserId, placeId)
            val place = response.body()
            if (response.isSuccessful) {
                removeProvider(place)
                if (place != null) {
                    FirebaseAnalyticsHelper.logPlaceEvent(
                        FirebaseAnalyticsHelper.buildEventName(
                            AnalyticsAction.API,
                            "providerDeleted",
                            AnalyticsScreen.PROVIDERS_TAB
                        ),
                        place
                    )
                }
            } else {
                getPlacesData(true, location = AnalyticsScreen.PROVIDERS_TAB)
                val activity = fragment.activity as? PrinoTecActivity
                withContext(Dispatchers.Main) {
                    val error = NetworkUtils.parseError(response.errorBody(), response.code())
                    activity?.showErrorMessage(AnalyticsScreen.PROVIDERS_TAB, null, error?.errorDescription)
                }
            }
        }
    }

    fun getUpcomingAppointmentsLiveData(): MutableLiveData<List<Appointment>> {
        return upcomingAppointmentsLiveData
    }

    fun cancelledAppointments(): LiveData<List<Appointment>> {
        return cancelledAppointmentsLiveData
    }

    fun pastAppointments(): LiveData<List<Appointment>> {
        return pastAppointmentsLiveData
    }

    /**
     * An appointment with a known id replaces the old one in place, and an unknown id is added at
     * the end; the split lists are rebuilt from the result. Nothing happens when no list has
     * loaded.
     */
    fun updateAppointment(newItem: Appointment) {
        viewModelScope.launch(Dispatchers.IO + defaultExceptionHandler) {
            val current = appointmentsLiveData.value ?: return@launch
            val appointments = current.data ?: return@launch
            val updated = appointments.map {
                if (it.appointmentId == newItem.appointmentId) newItem else it
            }.toMutableList()
            val index = appointments.indexOfFirst { it.appointmentId == newItem.appointmentId }
            if (index != -1) {
                updated[index] = newItem
            } else {
                updated.add(newItem)
            }
            prepareAppointments(updated)
            appointmentsLiveData.postValue(Resource.success(updated))
        }
    }

    fun getNotes(force: Boolean = false) {
        viewModelScope.launch(Dispatchers.IO + dataExceptionHandler) {
            val repository = ToDoRepository.create(application)
            val notes = repository.findNotes()
            todoSectionsLiveData.postValue(Resource.loading(todoSectionsLiveData.value?.data))
            if (SharedPreferencesUtil.hasFetchedDataRecently(
                    application,
                    SharedPreferencesUtil.ThrottledRequest.TODOS,
                    force
                )
            ) {
                buildToDoSections(notes, Date())
                return@launch
            }
            // A null response from the repository ends the load, leaving the loading state posted.
            val response = repository.fetchAndSaveNotes(application, prinoTecDb) ?: return@launch
            if (response.isSuccessful) {
                buildToDoSections(repository.findNotes(), Date())
            } else {
                val error = NetworkUtils.parseError(response.errorBody(), response.code())
                todoSectionsLiveData.postValue(
                    Resource.error(
                        message = error?.errorDescription ?: "",
                        requestType = ApiRequestType.FETCH_TODOS,
                        statusCode = response.code()
                    )
                )
            }
        }
    }

    fun startLoyaltyFlow(service: Service, selectedPlace: Place, prinoTecFragment: PlacesFragmentActivity.ProvidersFragment) {
        viewModelScope.launch(defaultExceptionHandler) {
            addLoyaltyForService(service, selectedPlace, prinoTecFragment)
        }
    }

    /**
     * Logs the you-tab card events once per load: only after the loaded flag is true, and then the
     * flag is reset so repeated calls log nothing until it is set again.
     */
    fun trackYouTabViews() {
        if (youTabLoadedLiveData.value != true) {
            return
        }
        if (foodCardShownLiveData.value == true) {
            FirebaseAnalyticsHelper.logTrackedEvent(AnalyticsAction.LOAD, "foodCardShown", AnalyticsScreen.YOU_TAB_CAROUSEL)
        }
        if (insuranceCardShownLiveData.value == true) {
            if (insuranceCachingLiveData.value == true) {
                FirebaseAnalyticsHelper.logTrackedEvent(AnalyticsAction.LOAD, "insuranceShownCaching", AnalyticsScreen.YOU_TAB)
            } else {
                FirebaseAnalyticsHelper.logTrackedEvent(AnalyticsAction.LOAD, "insuranceShownNoCaching", AnalyticsScreen.YOU_TAB)
            }
        } else {
            FirebaseAnalyticsHelper.logTrackedEvent(AnalyticsAction.LOAD, "insuranceNotShown", AnalyticsScreen.YOU_TAB)
        }
        youTabLoadedLiveData.postValue(false)
    }

    fun getPlacesSyncedLiveData(): LiveData<Boolean> {
        return placesSyncedLiveData
    }

    /**
     * Shows a progress message chosen by the target state and sends the matching request: dismiss,
     * mark attended, reconfirm for ReConfirmed, ConfirmedPickUp and ReadPickUp, and client
     * selection for all other states. A successful response updates the list through
     * updateAppointment, using the sent appointment when the body is empty.
     */
    fun updateAppointmentState(
        appointment: Appointment?,
        state: Appointment.AppointmentState?,
        activity: Activity?
    ) {
        val prinoTecActivity = activity as? PrinoTecActivity ?: return
        if (!NetworkUtils.isNetworkAvailable(application)) {
            prinoTecActivity.showErrorMessage(
                AnalyticsScreen.APPOINTMENTS_TAB,
                prinoTecActivity.getString(R.string.no_network_connection_title),
                prinoTecActivity.getString(R.string.no_network_connection_message)
            )
            return
        }
        // requestType is captured by the callback and set before each enqueue, so errors report
        // the request that was actually sent.
        var requestType = ApiRequestType.UPDATE_APPOINTMENT
        if (state == Appointment.AppointmentState.ClientDismissed) {
            prinoTecActivity.showProgress(application.getString(R.string.cancelling))
        } else if (state != Appointment.AppointmentState.ClientReConfirmed
            && state != Appointment.AppointmentState.ClientConfirmedPickUp
        ) {
            if (state == Appointment.AppointmentState.ClientMarkedAttended) {
                prinoTecActivity.showProgress(application.getString(R.string.marking_completed))
            } else if (state != Appointment.AppointmentState.ClientReadPickUp) {
                prinoTecActivity.showProgress(application.getString(R.string.sending_request))
            }
        } else {
            prinoTecActivity.showProgress(application.getString(R.string.letting_them_know))
        }
        val api = PrinoTecAPI.getInstance()
        if (appointment != null && state != null) {
            val dto = AppointmentDTO(appointment, state)
            val callback = object : Callback<Appointment> {
                override fun onResponse(call: Call<Appointment>, response: Response<Appointment>) {
                    prinoTecActivity.dismissProgressDialog()
                    if (response.isSuccessful) {
                        updateAppointment(response.body() ?: appointment)
                        return
                    }
                    val error = NetworkUtils.parseError(response.errorBody(), response.code())
                    appointmentsLiveData.postValue(
                        Resource.error(
                            appointmentsLiveData.value?.data,
                            error?.errorDescription,
                            requestType = requestType,
                            statusCode = response.code()
                        )
                    )
                }

                override fun onFailure(call: Call<Appointment>, t: Throwable) {
                    prinoTecActivity.dismissProgressDialog()
                    appointmentsLiveData.postValue(
                        Resource.error(
                            appointmentsLiveData.value?.data,
                            t.message,
                            requestType = requestType
                        )
                    )
                }
            }
            if (state == Appointment.AppointmentState.ClientDismissed) {
                requestType = ApiRequestType.DISMISS_APPOINTMENT
                prinoTecApi.dismissAppointment(appointment.appointmentId, dto).enqueue(callback)
                return
            }
            if (state == Appointment.AppointmentState.ClientMarkedAttended) {
                requestType = ApiRequestType.MARK_ATTENDED
                prinoTecApi.markAsAttended(appointment.appointmentId, dto).enqueue(callback)
                return
            }
            if (state != Appointment.AppointmentState.ClientReConfirmed
                && state != Appointment.AppointmentState.ClientConfirmedPickUp
                && state != Appointment.AppointmentState.ClientReadPickUp
            ) {
                requestType = ApiRequestType.UPDATE_APPOINTMENT
                prinoTecApi.sendAppointmentClientSelection(appointment.appointmentId, dto).enqueue(callback)
                return
            }
            requestType = ApiRequestType.RECONFIRM_APPOINTMENT
            api.sendReconfirmationForAppointment(appointment.appointmentId, dto).enqueue(callback)
        }
    }

    fun getPlacesLoadingLiveData(): LiveData<Boolean> {
        return placesLoadingLiveData
    }

    fun setSelectedPage(page: Int) {
        selectedPageLiveData.value = page
    }

    fun getArticlePushNavigation(): LiveData<ArticlePushNavigationData?> {
        return articlePushNavigationLiveData
    }

    fun selectCategory(selectedFilterChip: Content.ContentCategory) {
        selectedFilterChipLiveData.postValue(selectedFilterChip)
    }

    fun getPushNavigation(): LiveData<PushNavigationData?> {
        return pushNavigationLiveData
    }

    fun postArticleNavigation(contentId: Int?, categoryId: Int?) {
        articlePushNavigationLiveData.value = ArticlePushNavigationData(contentId, categoryId)
    }

    data class ArticlePushNavigationData(
        val contentId: Int?,
        val categoryId: Int?
    )

    /**
     * Only HomeViewModel or its supertypes are accepted; any other class throws
     * IllegalArgumentException.
     */
    class HomeViewModelFactory(private val application: Application) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            if (!modelClass.isAssignableFrom(HomeViewModel::class.java)) {
                throw IllegalArgumentException("UnknownViewModel")
            }
            return HomeViewModel(application) as T
        }
    }

    /**
     * The same factory under the name the pet screens use.
     */
    class Factory(application: Application) : ViewModelProvider.Factory by HomeViewModelFactory(application)

    data class PushNavigationData(
        val appointmentId: Long,
        val animalId: Long,
        val placeId: Long
    )

    /**
     * A null bitmap or a failed upload ends here. After success the current user is fetched again;
     * when it has a high-resolution header URL the backup flag is saved and the cached image
     * deleted, and the fetched user is posted either way.
     */
    private suspend fun uploadHeaderImage(bitmap: Bitmap?) {
        if (bitmap == null) {
            return
        }

        val repository = ImageRepository(
            PrinoTecAPI.getInstance(),
            PrinoTecDB.getInstance(application))

        val response = repository.uploadHeaderImage(bitmap)

        if (response == null || !response.isSuccessful) {
            return
        }

        val user = TokenManager.fetchCurrentUser(application)

        if (user != null) {
            val downloadUrl =
                user?.userExperiencePreferences?.headerImage?.highResURL
            if (!downloadUrl.isNullOrEmpty()) {
                SharedPreferencesUtil.saveHeaderImageHasBeenBackedUp(
                    application,
                    true
                )

                ImageHelper.deleteCachedImage(application)
            }

            setUser(user)
        }
    }

    /**
     * Runs only for a positive user id and a valid token. Loyalty is refreshed first; then either
     * the place list is fetched, when no place has been found, or the selected place's framework
     * and special hours. Each step is its own joined job, so steps run one after another and a
     * failure in one is recorded without stopping the next.
     */
    private suspend fun fetchPlaceData(
        forceRefresh: Boolean,
        activity: PrinoTecActivity?,
        eventLocation: AnalyticsScreen,
        selectedPlace: Place?,
        placeRepository: PlaceRepository
    ) {
        if (PrinoTecActivity.COMPANION.getCurrentUserId() <= 0) {
            val exception =
                Exception("Unable to call GetUserPlaces, invalid mCurrentUserId")

            FirebaseCrashlytics.getInstance().recordException(exception)
        } else {
            checkTokenExpiry()

            val didExpire = PrinoTecActivity.COMPANION.isTokenExpired(application)

            if (didExpire) {
                return
            }

            // Service requests
            val frameworkRepository = FrameworkRepository.create(application)
            val specialHoursRepository = SpecialHoursRepository.create(application)
            // Fetch loyalty data
            viewModelScope.launch(Dispatchers.IO + defaultExceptionHandler) {
                refreshLoyalty(forceRefresh)
            }.join()

            // The value is read directly, and handlePlaceIntent sets it on the main thread before
            // this can run.
            if (placeFoundLiveData.getValue() != true) {
                // No place found yet: fetch the user places and stop here
                viewModelScope.launch(Dispatchers.IO + defaultExceptionHandler) {
                    fetchUserPlaces(
                        forceRefresh,
                        placeRepository,
                        activity,
                        eventLocation,
                        selectedPlace
                    )
                }.join()
                return
            }

            val selectedUserPlace = this.selectedPlaceReadOnly.getValue()

            if (selectedUserPlace == null) {
                // Without a place to process, skip these queries
                return
            }

            viewModelScope.launch(Dispatchers.IO + defaultExceptionHandler) {
                fetchPlaceFramework(
                    frameworkRepository,
                    selectedUserPlace.placeId,
                    activity,
                    eventLocation
                )
            }.join()
            // Fetches special hours data
            viewModelScope.launch(Dispatchers.IO + defaultExceptionHandler) {
                refreshSpecialHours(
                    specialHoursRepository
                )
            }.join()
        }
    }

    /**
     * The given place, even null, becomes the selection first. Within the PROVIDERS throttle,
     * unless forced, stored places are shown; with no current user nothing more happens. A
     * successful fetch is shown sorted by name; a failure shows the stored places and reports the
     * error on the main thread.
     */
    private suspend fun fetchUserPlaces(
        forceRefresh: Boolean,
        placeRepository: PlaceRepository,
        activity: PrinoTecActivity?,
        eventLocation: AnalyticsScreen,
        selectedPlace: Place?
    ) {
        selectedPlaceLiveData.postValue(selectedPlace)

        // Populate with cached values first
        val cachedUserPlaces = placeRepository.findAllUserPlaces()

        if (SharedPreferencesUtil.hasFetchedDataRecently(
                application,
                SharedPreferencesUtil.ThrottledRequest.PROVIDERS, forceRefresh
            )
        ) {
            this.placesLiveData.postValue(cachedUserPlaces)
            return
        }

        val currentUser = PrinoTecActivity.COMPANION.currentUser ?: return

        // Request new place data
        val response = placeRepository.fetchPlaces(currentUser.userId)
        val userPlaces = response.body()

        if (response.isSuccessful) {
            // An empty body is shown as an empty list rather than keeping old places.
            val safePlaces =
                if (userPlaces == null) ArrayList<Place>() else ArrayList<Place>(
                    userPlaces
                )
            placesLiveData.postValue(
                safePlaces.sortedWith(PlaceNameComparator()).toMutableList()
            )
        } else {
            // Fall back on cached values in the event of an api failure
            this.placesLiveData.postValue(
                if (cachedUserPlaces == null) ArrayList<Place>() else ArrayList<Place>(cachedUserPlaces)
            )
            // Request failed on fetch, report errors
            withContext(Dispatchers.Main) {
                reportUserPlacesError(activity, eventLocation, response)
            }
        }
    }

    private fun reportUserPlacesError(
        activity: PrinoTecActivity?,
        eventLocation: AnalyticsScreen,
        response: Response<List<Place>>
    ) {
        if (activity != null) {
            activity.handleRetrofitError(
                eventLocation,
                response,
                endPoint = ApiRequestType.FETCH_PLACES
            )
        }
    }

    /**
     * Orders places by name with null names first; null places are not accepted.
     */
    private class PlaceNameComparator : Comparator<Place?> {
        override fun compare(a: Place?, b: Place?): Int {
            return compareValues(a!!.name, b!!.name)
        }
    }

    /**
     * Only failures are handled here: the error is reported on the main thread when an activity is
     * given.
     */
    private suspend fun fetchPlaceFramework(
        repository: FrameworkRepository,
        placeId: Long,
        activity: PrinoTecActivity?,
        eventLocation: AnalyticsScreen
    ) {
        val response = repository.getPlaceFramework(placeId)

        if (!response.isSuccessful) {
            withContext(Dispatchers.Main) {
                reportFrameworkError(activity, eventLocation, response)
            }
        }
    }

    private fun reportFrameworkError(
        activity: PrinoTecActivity?,
        eventLocation: AnalyticsScreen,
        response: Response<*>
    ) {
        if (activity != null) {
            activity.handleRetrofitError(
                eventLocation,
                response,
                endPoint = ApiRequestType.FRAMEWORK
            )
        }
    }

    /**
     * Within the LOYALTY throttle, unless forced, no request is made. The user id comes from
     * userLiveData and is null until a user has been posted.
     */
    private suspend fun refreshLoyalty(forceRefresh: Boolean) {
        if (SharedPreferencesUtil.hasFetchedDataRecently(
                application,
                SharedPreferencesUtil.ThrottledRequest.LOYALTY, forceRefresh
            )
        ) {
            return
        }

        val loyaltyRepository = LoyaltyRepository.create(application)
        loyaltyRepository.getUserLoyalty(
            userLiveData.getValue()?.userId,
            application,
            forceRefresh
        )
    }

    /**
     * Nothing is fetched without a selected place; otherwise the special hours result for it is
     * posted.
     */
    private suspend fun refreshSpecialHours(
        specialHoursRepository: SpecialHoursRepository
    ) {
        // Fetch special hours data
        val place = this.selectedPlaceReadOnly.getValue() ?: return

        specialHoursPlaceLiveData.postValue(
            specialHoursRepository.getSpecialHours(place)
        )
    }

    private suspend fun refreshPlaceData(
        forceRefresh: Boolean,
        activity: PrinoTecActivity?,
        eventLocation: AnalyticsScreen,
        selectedPlace: Place?,
        placeRepository: PlaceRepository
    ) {
        fetchPlaceData(
            forceRefresh,
            activity,
            eventLocation,
            selectedPlace,
            placeRepository
        )
    }
}
