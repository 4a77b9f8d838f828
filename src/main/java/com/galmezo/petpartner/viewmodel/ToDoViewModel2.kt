/*
 * Holds the state of a pet to-do form and turns it into requests that create or update a to-do.
 * Each form field lives in a private MutableLiveData that is exposed read-only. The fields are
 * filled by the setters, by loadExtras and by the pet list that is loaded at construction.
 * loadExtras prefills from a Bundle and, when given a noteId, from a stored note and local
 * preferences. createToDo and updateToDo each run on viewModelScope: they publish a loading
 * Resource, run validate, build the request, sync the device calendar when asked, call the API,
 * upload an optional image as a second request, and end with an error or success Resource in
 * uiState.
 */
package com.galmezo.petpartner.viewmodel

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.local.PrinoTecDB
import com.galmezo.petpartner.data.local.TodoPreferencesUtil
import com.galmezo.petpartner.data.models.ReminderType
import com.galmezo.petpartner.data.models.db.Animal
import com.galmezo.petpartner.data.models.db.ColorTag
import com.galmezo.petpartner.data.models.db.Note
import com.galmezo.petpartner.data.models.dto.ToDoDTO
import com.galmezo.petpartner.data.models.requests.RecurringFrequency
import com.galmezo.petpartner.data.remote.api.PrinoTecAPI
import com.galmezo.petpartner.data.repositories.ImageRepository
import com.galmezo.petpartner.data.repositories.PetRepository
import com.galmezo.petpartner.data.repositories.ToDoRepository
import com.galmezo.petpartner.utils.CalendarHelper
import com.galmezo.petpartner.utils.NetworkUtils
import com.galmezo.petpartner.utils.Resource
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.ApiRequestType
import analytics.FirebaseAnalyticsHelper
import java.util.Calendar
import java.util.Date

open class ToDoViewModel2 internal constructor(
    private val application: Application,
    private val toDoRepository: ToDoRepository,
    private val petRepository: PetRepository
): ViewModel() {

    /**
     * Moves through loading, error and success Resources during a save. Each loading state copies
     * the previous data so observers keep it.
     */
    private val mutableUiState = MutableLiveData<Resource<Note?>>()
    val uiState: LiveData<Resource<Note?>> = mutableUiState


    private val mutableNote = MutableLiveData<Note?>()
    private val note: LiveData<Note?> = mutableNote

    private val mutableLoading: MutableLiveData<Boolean> = MutableLiveData()
    private val loading: LiveData<Boolean> = mutableLoading

    private val mutableNoteId = MutableLiveData<Long?>()
    private val noteId: LiveData<Long?> = mutableNoteId

    /**
     * Stays null until loadPets finishes. It is never left null after that, because a failed fetch
     * stores an empty list.
     */
    private val mutablePets = MutableLiveData<MutableList<Animal>?>()

    private val mutableSelectedPet: MutableLiveData<Animal?> = MutableLiveData()


    /**
     * Set synchronously by setReminderType, but posted asynchronously from loadExtras. A posted
     * value lands later on the main thread and overrides an earlier synchronous one.
     */
    private val mutableReminderType: MutableLiveData<ReminderType?> = MutableLiveData()
    val reminderType: LiveData<ReminderType?>
        get() = mutableReminderType

    private val mutableSubject: MutableLiveData<CharSequence?> = MutableLiveData()

    private val mutableColorName = MutableLiveData<String?>()

    private val mutableStartDate: MutableLiveData<Date?> = MutableLiveData()

    private val mutableStartTime: MutableLiveData<Date?> = MutableLiveData()

    private val mutableFollowUpReminder: MutableLiveData<RecurringFrequency?> = MutableLiveData()

    private val mutableRecurringFrequency: MutableLiveData<RecurringFrequency?> = MutableLiveData()

    private val mutableMessage = MutableLiveData<String?>()

    private val mutableImage = MutableLiveData<Bitmap>()

    /**
     * Read as a flag. When it is true, a save adds or updates a device calendar event. In
     * updateToDo, when it is false and calendar permission is granted, the event is deleted
     * instead.
     */
    private val mutableCalendarSync: MutableLiveData<Boolean?> = MutableLiveData()
    val calendarSync: LiveData<Boolean?>
        get() = mutableCalendarSync

    /**
     * Private, with no getter. It only controls whether the chosen recurringFrequency is sent.
     * When it is not true, a save sends a null frequency even if one was picked.
     */
    private val mutableRecurring: MutableLiveData<Boolean> = MutableLiveData()

    private val mutableOrigin = MutableLiveData<AnalyticsScreen?>()
    val origin: LiveData<AnalyticsScreen?>
        get() = mutableOrigin

    /**
     * Set to true when loadExtras receives a non-empty noteTitle, or through setPrefilled.
     */
    private val mutablePrefilled = MutableLiveData<Boolean>()
    val prefilled: LiveData<Boolean> = mutablePrefilled

    private val mutableImageUrl = MutableLiveData<String?>()

    val imageUrl: LiveData<String?>
        get() = mutableImageUrl


    /**
     * Passed to every launch in this class, so an exception thrown while loading or saving goes to
     * Crashlytics instead of crashing the app.
     */
    private val exceptionHandler: CoroutineExceptionHandler = CrashReportingHandler(CoroutineExceptionHandler.Key)

    /**
     * Pets are fetched as soon as the ViewModel exists, so validate can see the list before the
     * user saves.
     */
    init {
        loadPets()
    }


    val selectedPet : LiveData<Animal?>
        get() = mutableSelectedPet

    /**
     * Does a linear search of the current pet list by animalId. It returns -1 when the list is
     * null, when no pet is selected, or when the selected pet is not in the list.
     */
    val selectedPetIndex: Int
    get() {
        pets.value?.let {pets ->
            for (i in pets.indices) {
                selectedPet.value?.let {
                    if (pets[i].animalId == it.animalId) return i
                }
            }
        }
        return -1
    }

    val pets: LiveData<MutableList<Animal>?>
        get() = mutablePets

    /** Set once the user types a to-do name into an empty (not prefilled) form. */
    var edited: Boolean = false

    val subject: LiveData<CharSequence?>
        get() = mutableSubject

    val startDate: LiveData<Date?>
        get() = mutableStartDate
    val startTime: LiveData<Date?>
        get() = mutableStartTime
    val recurringFrequency: LiveData<RecurringFrequency?>
        get() = mutableRecurringFrequency

    val message: LiveData<String?>
        get() = mutableMessage
    val colorName: LiveData<String?>
        get() = mutableColorName

    /**
     * Combines the calendar day of the start date with the hour and minute of the start time. It
     * returns null only when both are unset.
     */
    open val eventDateTime: Date?
        get() {
            if (mutableStartDate.value == null && mutableStartTime.value == null)
                return null
            // Starts from the current instant, so a start time with no start date falls on today.
            // For example, with only a time of 14:30 set, the result is today at 14:30.
            val dateTime = Calendar.getInstance()
            mutableStartDate.value?.let {
                dateTime.time = it
            }
            // Only the hour and minute are copied, so seconds and milliseconds come from the start
            // date, or from now when no date is set. For example, a date carrying 09:00:20
            // combined with a time of 14:30 gives 14:30:20 on that day.
            mutableStartTime.value?.let{
                val time = Calendar.getInstance()
                time.time = it
                dateTime.set(Calendar.HOUR_OF_DAY, time[Calendar.HOUR_OF_DAY])
                dateTime.set(Calendar.MINUTE, time[Calendar.MINUTE])
            }
            return dateTime.time
        }

    val followUpReminder: LiveData<RecurringFrequency?>
        get() = mutableFollowUpReminder

    private val image: LiveData<Bitmap>
        get() = mutableImage

    /**
     * Returns true when the form must not be saved, after storing an error Resource that explains
     * why. Checks run in a fixed order and the first failure wins: network, pet list, selected
     * pet, name, recurring date and time, follow-up date and time, then a past date.
     */
    private fun validate(context: Context?): Boolean {

        // check for network connection
        if (!NetworkUtils.isNetworkAvailable(context)) {
            // This message comes from the passed context, not from application, so a null context
            // leaves the error without text.
            mutableUiState.value = Resource.error(message = context?.getString(R.string.no_network_connection_title))
            return true
        }

        // check for pets
        if (mutablePets.value == null || mutablePets.value?.isEmpty() == true) {
            mutableUiState.value = Resource.error(message = application.getString(R.string.please_create_a_pet_profile_before_attempting_to_create_a_reminder))
            return true
        }

        // pet was not selected
        if (mutableSelectedPet.value == null) {
            mutableUiState.value = Resource.error(message = application.getString(R.string.you_must_select_a_pet_first))
            return true
        }

        if (mutableSubject.value.isNullOrEmpty()) {
            mutableUiState.value = Resource.error(message = application.getString(R.string.you_must_type_a_reminder_name_for_your_to_do))
            return true
        }

        // Applies only when the recurring flag is on and a frequency is set. Turning the flag off
        // removes the need for a date and time.
        if (mutableRecurring.value == true && mutableRecurringFrequency.value != null){
            if (mutableStartDate.value == null){
                mutableUiState.value =
                    Resource.error(
                        message = application.getString(R.string.to_create_a_recurring_to_do_you_must_add_a_starting_date)
                    )
                return true
            } else if (mutableStartTime.value == null){
                mutableUiState.value = Resource.error(
                    message = application.getString(R.string.to_create_a_recurring_to_do_you_must_add_a_starting_time)
                )
                return true
            }
        }

        // A follow-up whose interval is Unknown counts as no follow-up, matching the save code,
        // which sends null for it.
        if (mutableFollowUpReminder.value != null && mutableFollowUpReminder.value?.interval != RecurringFrequency.UnitOfTime.Unknown){
            if (mutableStartDate.value == null) {
                mutableUiState.value =
                    Resource.error(
                        message = application.getString(R.string.to_create_a_follow_up_reminder_you_must_add_a_starting_date)
                    )
                return true
            }
            else if (mutableStartTime.value == null){
                mutableUiState.value =
                    Resource.error(
                        message = application.getString(R.string.to_create_a_follow_up_reminder_you_must_add_a_starting_time)
                    )
                return true
            }
        }
        // Catches a time earlier today as well. For example, a start time of 08:00 with no date,
        // checked at 10:00, falls two hours in the past and is rejected.
        eventDateTime?.let {
            if (it.before(Date())){
                mutableUiState.value =
                    Resource.error(
                        message = application.getString(R.string.the_selected_date_and_time_are_in_the_past_please_update_the_date_or_time)
                    )
                return true
            }
        }

        return false
    }

    /**
     * Compares the note loaded by loadExtras with the current form and logs one SAVE event per
     * changed field, labelled by field name. With no loaded note, every field that is not null
     * counts as changed.
     */
    private fun trackEdits(){
        if (note.value?.subject != mutableSubject.value)
            FirebaseAnalyticsHelper.instance.logTrackedEvent(AnalyticsAction.SAVE, "name", AnalyticsScreen.EDIT_TO_DO)
        if (note.value?.animal?.animalId != mutableSelectedPet.value?.animalId)
            FirebaseAnalyticsHelper.instance.logTrackedEvent(AnalyticsAction.SAVE, "pet", AnalyticsScreen.EDIT_TO_DO)
        if (note.value?.message != mutableMessage.value)
            FirebaseAnalyticsHelper.instance.logTrackedEvent(AnalyticsAction.SAVE, "notes", AnalyticsScreen.EDIT_TO_DO)
        if (note.value?.reminderType != mutableReminderType.value)
            FirebaseAnalyticsHelper.instance.logTrackedEvent(AnalyticsAction.SAVE, "type", AnalyticsScreen.EDIT_TO_DO)
        if (note.value?.colorTag?.displayName != mutableColorName.value)
            FirebaseAnalyticsHelper.instance.logTrackedEvent(AnalyticsAction.SAVE, "color", AnalyticsScreen.EDIT_TO_DO)
        if (note.value?.eventDateTimeOffset != mutableStartDate.value)
            FirebaseAnalyticsHelper.instance.logTrackedEvent(AnalyticsAction.SAVE, "date", AnalyticsScreen.EDIT_TO_DO)
        if (note.value?.followUpReminder != mutableFollowUpReminder.value)
            FirebaseAnalyticsHelper.instance.logTrackedEvent(AnalyticsAction.SAVE, "followup", AnalyticsScreen.EDIT_TO_DO)
        if (note.value?.recurringFrequency?.interval != mutableRecurringFrequency.value?.interval)
            FirebaseAnalyticsHelper.instance.logTrackedEvent(AnalyticsAction.SAVE, "isRepeating", AnalyticsScreen.EDIT_TO_DO)
        // Unlike the checks above, this logs whenever the original note had a recurring frequency,
        // changed or not.
        if (note.value?.recurringFrequency !=  null)
            FirebaseAnalyticsHelper.instance.logTrackedEvent(AnalyticsAction.SAVE, "repeating", AnalyticsScreen.EDIT_TO_DO)
        // Logs whenever an image was chosen in this session, whatever the note had before.
        if (image.value != null)
            FirebaseAnalyticsHelper.instance.logTrackedEvent(AnalyticsAction.SAVE, "photo", AnalyticsScreen.EDIT_TO_DO)
        // Compares whether the original note had a calendar event id with the current sync flag.
        // For example, a note with an event id and sync switched off logs "sync".
        if (!note.value?.calendarEventId.isNullOrEmpty() != mutableCalendarSync.value)
            FirebaseAnalyticsHelper.instance.logTrackedEvent(AnalyticsAction.SAVE, "sync", AnalyticsScreen.EDIT_TO_DO)
    }

    /**
     * Every field is set with postValue, so the values reach observers later on the main thread.
     * When one field is posted twice in this method, the later post wins. Values from a stored
     * note therefore replace those from the Bundle keys read above it.
     */
    open fun loadExtras(extras: Bundle) {
        // When animalId is missing, -1 is passed to findPetByID.
        val petId = extras.getLong("animalId", -1)
        mutableSelectedPet.postValue(petRepository.findPetByID(petId))

        val prefillTitle = extras.getString("noteTitle", "")
        if (!prefillTitle.isNullOrEmpty()) {
            mutableSubject.postValue(prefillTitle)
            mutablePrefilled.postValue(true)
        }

        val origin = extras.getString("origin") ?: ""
        val screen = AnalyticsScreen.fromValue(origin)
        mutableOrigin.postValue(screen)

        extras.getString("todoNoteMessage")?.let {
            mutableMessage.postValue(it)
        }

        // The int is used as an ordinal into ReminderType.entries. When the key is missing, -1
        // skips this step.
        val reminderType = extras.getInt("reminderType", -1)
        if (reminderType > -1)
            setReminderType(ReminderType.entries[reminderType])

        // The same millisecond value fills both the date and the time, so eventDateTime later
        // rebuilds the same day, hour and minute.
        val eventDateTime = extras.getLong("targetDate", 0)
        if (eventDateTime > 0){
            mutableStartDate.postValue(Date(eventDateTime))
            mutableStartTime.postValue(Date(eventDateTime))
        }

        val noteId = extras.getLong("noteId", -1)
        // With no noteId the lookup uses -1, and everything below runs only when a note is found.
        val note = toDoRepository.findNoteById(noteId)
        note?.let {
            mutableNoteId.postValue(noteId)
            mutableReminderType.postValue(it.reminderType)
            if (!it.subject.isNullOrEmpty())
                mutableSubject.postValue(it.subject)
            mutableColorName.postValue(it.colorTag?.displayName)

            // A stored follow-up is kept only when the current user has push notifications on.
            // Otherwise the form shows the frequency of Note.RepeatFrequency.None.
            mutableFollowUpReminder.postValue(
                if (PrinoTecActivity.COMPANION.currentUser?.pushNotify == true)
                it.followUpReminder
                else Note.RepeatFrequency.None.recurringFrequency)
            mutableRecurringFrequency.postValue(it.recurringFrequency)
            mutableMessage.postValue(it.message)
            mutableCalendarSync.postValue(!it.calendarEventId.isNullOrEmpty())

            it.eventDateTimeOffset?.let{ date ->
                mutableStartDate.postValue(date)
                mutableStartTime.postValue(date)
            }

            mutableImageUrl.postValue(it.image?.highResURL ?: "")

            val noteIdStr = noteId.toString()

            // load color tag preferences
            val colorPref = TodoPreferencesUtil(application).getColor(noteIdStr)
            colorPref?.also { color ->
                ColorTag.fromDisplayName(color)?.also { tag ->
                    mutableColorName.postValue(tag.displayName)
                    it.colorTag = tag
                }
            }

            // load reminder type preferences
            val reminderTypePref = TodoPreferencesUtil(application).getType(noteIdStr)
            // A locally stored reminder type key overrides the note's type in the same way. Keys
            // that byKey does not know are ignored.
            reminderTypePref?.also { type ->
                ReminderType.byKey(type)?.also { reminder ->
                    mutableReminderType.postValue(reminder)
                    it.reminderType = reminder
                }
            }

            // The note's own pet replaces any pet chosen from the animalId extra.
            mutableSelectedPet.postValue(it.animal)
            mutableNote.postValue(it)
        }
    }

    /* load pet data into the list */
    fun loadPets() {
        // Runs on the main thread, so the pets can be assigned directly with value instead of
        // postValue.
        viewModelScope.launch(exceptionHandler) {
            val pets = PetViewModel.fetchActiveAnimalsSorted(application)
            // A null result becomes an empty list. validate then reports that a pet profile is
            // needed, instead of waiting for pets that will never load.
            if (pets != null) {
                mutablePets.value = pets
            } else {
                val pets: MutableList<Animal> = ArrayList()
                mutablePets.value = pets
            }
        }
    }

    /** create a new to do */
    fun createToDo(context: Context?) {
        viewModelScope.launch(exceptionHandler) {
            // The loading state is shown before validation, and a failed check replaces it with an
            // error.
            mutableUiState.value = Resource.loading(
                data = uiState.value?.data,
                message = application.getString(R.string.saving_to_do)
            )

            // validate returns true on failure, so this stops the save without calling the API.
            if (validate(context)) return@launch

            val user = ToDoDTO.UserDTO(PrinoTecActivity.COMPANION.currentUserId)

            val toDo = ToDoDTO()
            toDo.sendConfirmReminder = true
            toDo.repeatFrequency = Note.RepeatFrequency.None
            toDo.subject = subject.value as String?
            toDo.message = message.value
            // when the reminder is not recurring or follow up, set the frequency to null
            toDo.recurringFrequency = if (mutableRecurring.value == true) {
                // Sent only when the private recurring flag is true. A picked frequency with the
                // flag off is dropped.
                recurringFrequency.value
            } else null
            // An interval of Unknown stands for no follow-up and is sent as null. Any other value,
            // including null, is sent as it is.
            toDo.followUpReminder =
                if ((followUpReminder.value?.interval == RecurringFrequency.UnitOfTime.Unknown)) {
                    null
                } else {
                    followUpReminder.value
                }
            toDo.eventDateTimeOffset = eventDateTime
            toDo.user = user
            toDo.reminderType = mutableReminderType.value ?: ReminderType.OTHER

            // The calendar event is created before the API call. It is made from a Note built from
            // the DTO and the selected pet, and its id is copied back so the server stores it.
            if (calendarSync.value == true){
                mutableSelectedPet.value?.also {
                    val note = ToDoDTO.toNote(toDo).also {t ->
                        t.animal = it
                    }

                    note.addOrUpdateInCalendar(application)
                    toDo.calendarEventId = note.calendarEventId
                }
            }

            // make an API call
            val animal = mutableSelectedPet.value ?: return@launch
            val todoRepository = ToDoRepository.create(application)
            val apiResponse = todoRepository.addPetToDo(animal, toDo)
            val newNote = apiResponse.body()

            // A missing body counts as a failure even on a successful status. The error carries
            // the HTTP code for the observer.
            if (!apiResponse.isSuccessful || newNote == null) {

                FirebaseAnalyticsHelper.instance.logErrorEvent(AnalyticsAction.ERROR, "toDoCreated", AnalyticsScreen.CREATE_TO_DO_STEP2, statusCode = apiResponse.code())
                mutableUiState.value = Resource.error(
                    message = "Something went wrong...",
                    requestType = ApiRequestType.ADD_PET,
                    statusCode = apiResponse.code()
                )
                return@launch
            }
            // Without an image, success is reported straight away, and the chosen color and
            // reminder type are stored locally against the new note.
            if (image.value == null) {
                mutableUiState.value = Resource.success(
                    data = newNote,
                    message = application.getString(R.string.to_do_has_been_created)
                )
                todoRepository.saveTemporaryToDoData(newNote, colorName.value, mutableReminderType.value)
            } else {
                // The to-do already exists on the server at this point. An image upload failure
                // reports an error, but the created note stays.
                mutableUiState.value = Resource.loading(
                    data = uiState.value?.data,
                    message = application.getString(R.string.uploading_image)
                )
                val imageRepo = ImageRepository.create(PrinoTecAPI.getInstance(), PrinoTecDB.getInstance(application))

                // make API call
                val mResponse = imageRepo.uploadNoteImage(image.value, newNote)

                // error uploading image
                if (mResponse == null || !mResponse.isSuccessful || mResponse.body() == null) {
                    // The status code is null when the upload returned no response at all.
                    mutableUiState.value = Resource.error(
                        message = "Please try again in a moment",
                        requestType = ApiRequestType.UPLOAD_IMAGE,
                        statusCode = mResponse?.code()
                    )
                } else {
                    mutableUiState.value = Resource.success(
                        data = newNote,
                        message = application.getString(R.string.to_do_has_been_created)
                    )
                    todoRepository.saveTemporaryToDoData(newNote, colorName.value, mutableReminderType.value)
                }
            }

            // Reached after a successful create and after an image upload error, but not after
            // validation fails or the create request fails. The origin screen name is logged, or
            // an empty string when none was given.
            val screen = origin.value?.screenName ?: ""
            val params = mapOf("origin" to screen)
            FirebaseAnalyticsHelper.instance.logTrackedEventWithParams(AnalyticsAction.API, "toDoCreated", AnalyticsScreen.CREATE_TO_DO_STEP2, params)
        }
    }

    /**
     * Uses postValue, so a save started right after this call may still read the previous
     * frequency.
     */
    fun setRecurringFrequency(frequency: RecurringFrequency?) {
        mutableRecurringFrequency.postValue(frequency)
    }

    fun setImage(imageToPost: Bitmap){
        mutableImage.postValue(imageToPost)
    }


    fun setPrefilled(prefilled: Boolean) {
        mutablePrefilled.postValue(prefilled)
    }

    fun setRecurring(recurring: Boolean) {
        mutableRecurring.postValue(recurring)
    }

    /**
     * Sets the value synchronously, unlike most setters here, so it must be called on the main
     * thread. The new text is visible to a save started immediately afterwards.
     */
    fun setMessage(notes: String) {
        mutableMessage.value = notes
    }

    fun setSubject(text: String) {
        mutableSubject.value = text
    }

    fun setColorName(colorName: String? = null){
        mutableColorName.postValue(colorName)
    }

    fun setStartDate(startDate: Date?) {
        mutableStartDate.postValue(startDate)
    }

    fun setFollowUpReminder(freq: RecurringFrequency?){
        mutableFollowUpReminder.postValue(freq)
    }

    fun setSelectedPet(selectedPet: Animal) {
        mutableSelectedPet.postValue(selectedPet)
    }

    /**
     * Synchronous like setMessage, so it must be called on the main thread. loadExtras relies on
     * this when it applies the reminderType extra.
     */
    fun setReminderType(type: ReminderType?){
        mutableReminderType.value = (type)
    }

    fun setStartTime(startTime: Date?) {
        mutableStartTime.postValue(startTime)
    }

    fun setCalendarSync(syncEnabled: Boolean) {
        mutableCalendarSync.postValue(syncEnabled)
    }

    fun updateToDo(context: Context?){
        viewModelScope.launch(exceptionHandler) {
            // Follows the same loading, validate, API, image, result sequence as createToDo, but
            // updates the stored note in place instead of building a DTO.
            mutableUiState.value = Resource.loading(
                data = uiState.value?.data,
                message = application.getString(R.string.saving_to_do)
            )

            if (validate(context)) return@launch

            // Starts as a blank Note. It is replaced only when a positive noteId was loaded and
            // the repository still has that note.
            var note = Note()
            // Skipped entirely when loadExtras found no note, so the blank Note goes to updateToDo
            // without a pet.
            noteId.value?.let { id ->
                if (id > 0) {
                    // Copies the form onto the stored note. The recurring and follow-up rules are
                    // the same as in createToDo, and a missing reminder type becomes OTHER.
                    toDoRepository.findNoteById(id)?.apply {
                        sendConfirmReminder = true
                        subject = mutableSubject.value as String?
                        message = mutableMessage.value
                        // As in createToDo, the frequency is kept only when the recurring flag is
                        // on.
                        recurringFrequency = if (mutableRecurring.value == true) {
                            mutableRecurringFrequency.value
                        } else null
                        followUpReminder =
                            if ((mutableFollowUpReminder.value?.interval == RecurringFrequency.UnitOfTime.Unknown)) {
                                null
                            } else {
                                mutableFollowUpReminder.value
                            }

                        eventDateTimeOffset = this@ToDoViewModel2.eventDateTime
                        reminderType = mutableReminderType.value ?: ReminderType.OTHER
                        // Calendar changes need calendar permission. With sync on, the event is
                        // added or updated. With sync off, the existing event is deleted.
                        if (CalendarHelper.hasCalendarPermissions(application)){
                            if (calendarSync.value == true)
                                addOrUpdateInCalendar(application)
                            else if (noteId > 0)
                                deleteCalendarEvent(application)
                        }
                        note = this
                    }
                }
                // The pet comes from the form, so switching pets moves the to-do to the newly
                // selected animal.
                note.animal = mutableSelectedPet.value
            }
            // Runs after the block above, so with sync on and permission granted
            // addOrUpdateInCalendar is called a second time for a found note. It also runs for the
            // blank Note.
            if (calendarSync.value == true && CalendarHelper.hasCalendarPermissions(application))
                note.addOrUpdateInCalendar(application)

            // validate already rejects a missing pet, so this only stops the save if the selection
            // was cleared after validation.
            if (mutableSelectedPet.value == null) {
                return@launch
            }

            // make API call
            val apiResponse = toDoRepository.updateToDo(note, application)
            val newNote = apiResponse.body()

            if (!apiResponse.isSuccessful || newNote == null) {
                FirebaseAnalyticsHelper.instance.logTrackedEvent(AnalyticsAction.ERROR, "updatedToDo", AnalyticsScreen.EDIT_TO_DO)
                mutableUiState.value = Resource.error(
                    message = "Something went wrong...",
                )
                return@launch
            }

            // Both outcomes below store the color and reminder type locally only on success, as
            // createToDo does.
            if (image.value == null) {
                mutableUiState.value = Resource.success(
                    data = newNote,
                    message = application.getString(R.string.to_do_has_been_updated)
                )
                toDoRepository.saveTemporaryToDoData(newNote, colorName.value, mutableReminderType.value)
            } else {
                mutableUiState.value = Resource.loading(
                    data = uiState.value?.data,
                    message = application.getString(R.string.uploading_image)
                )
                val imageRepo = ImageRepository.create(PrinoTecAPI.getInstance(), PrinoTecDB.getInstance(application))

                // make API call
                val mResponse = imageRepo.uploadNoteImage(image.value, newNote)
                val links = mResponse?.body()

                // error uploading image
                if (mResponse == null || !mResponse.isSuccessful || links == null) {
                    mutableUiState.value = Resource.error(
                        message = "Please try again in a moment"
                    )
                } else {
                    // save image to note data
                    newNote.image = links
                    // The new image links are copied onto the returned note and into imageUrl, so
                    // the screen can show the uploaded picture straight away.
                    mutableImageUrl.value = links.highResURL ?: ""
                    mutableUiState.value = Resource.success(
                        data = newNote,
                        message = application.getString(R.string.to_do_has_been_updated)
                    )

                    toDoRepository.saveTemporaryToDoData(newNote, colorName.value, mutableReminderType.value)
                }
            }

            // Runs after both the image success and the image failure paths, comparing the note
            // loaded at start with the form as it was saved.
            trackEdits()
            FirebaseAnalyticsHelper.instance.logTrackedEvent(AnalyticsAction.API, "updatedToDo", AnalyticsScreen.EDIT_TO_DO)
        }
    }

    class ToDoViewModelFactory(
        private val application: Application,
    ): ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            if (modelClass.isAssignableFrom(ToDoViewModel2::class.java)) {

                val toDoRepository = ToDoRepository.create(application)
                val petRepo = PetRepository.create(application)
                return ToDoViewModel2(application = application, toDoRepository, petRepo) as T
            }
            // Any other class requested from this factory fails here.
            throw IllegalArgumentException("UnknownViewModel")
        }
    }
}
