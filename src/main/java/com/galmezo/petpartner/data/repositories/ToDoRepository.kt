package com.galmezo.petpartner.data.repositories

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.text.TextUtils

import androidx.lifecycle.MutableLiveData

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galmezo.petpartner.data.local.PrinoTecDB
import com.galmezo.petpartner.data.local.SharedPreferencesUtil
import com.galmezo.petpartner.data.local.TodoPreferencesUtil
import com.galmezo.petpartner.data.models.ReminderType
import com.galmezo.petpartner.data.models.db.Animal
import com.galmezo.petpartner.data.models.db.ColorTag
import com.galmezo.petpartner.data.models.db.ImageLinks
import com.galmezo.petpartner.data.models.db.Note
import com.galmezo.petpartner.data.models.dto.NoteDTO
import com.galmezo.petpartner.data.models.dto.ToDoDTO
import com.galmezo.petpartner.data.models.requests.RecurringFrequency
import com.galmezo.petpartner.data.remote.api.PrinoTecAPI
import com.galmezo.petpartner.utils.NoteBundleHelper
import com.galmezo.petpartner.utils.AlarmScheduler
import com.galmezo.petpartner.utils.CalendarHelper
import com.galmezo.petpartner.view.activities.PrinoTecActivity

import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper


import java.net.SocketTimeoutException
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

import retrofit2.Call
import retrofit2.awaitResponse
import retrofit2.Response

/**
 * Takes every collaborator through the constructor, so tests can pass their own; create wires up
 * the app-wide instances.
 */
class ToDoRepository (private val application: Application,
                      private val prinoTecAPI: PrinoTecAPI,
                      private val prinoTecDB: PrinoTecDB,
                      private val todoPreferencesUtil: TodoPreferencesUtil) {

    companion object {
        fun create(application: Application): ToDoRepository {
            return ToDoRepository(application, PrinoTecAPI.getInstance(), PrinoTecDB.getInstance(application), TodoPreferencesUtil(application))
        }
    }

    /**
     * Blocking call through execute(), so it must run off the main thread. It returns null on any
     * thrown exception and also on a non-2xx reply, because Retrofit gives a null body() for an
     * unsuccessful response.
     */
    private fun createToDo(petKey: Long, todo: ToDoDTO): Note? {
        var createdToDo: Note? = null

        try {
            val response: Response<Note> = prinoTecAPI.createToDo(petKey, todo).execute()
            createdToDo = response.body()
        }
        catch (se: SocketTimeoutException) {
            // SocketTimeoutException is an Exception too; both branches record to Crashlytics and
            // fall through to return null.
            FirebaseCrashlytics.getInstance().recordException(se)
        }
        catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }

        return createdToDo
    }

    /**
     * This blocking overload only sends the request. Unlike the suspend overload below, it does
     * not write to the database or schedule alarms.
     */
    fun addPetToDo(userKey: Long,
                   petKey: Long,
                   petName: String?,
                   toDoTitle: String?,
                   toDoNote: String?,
                   toDoDate: Date?,
                   toDoRepeatFrequency: Note.RepeatFrequency,
                   toDoTimeZone: String?,
                   calendarEvent: Boolean,
                   reoccurring: RecurringFrequency?,
                   currentToDoRecurringOption: RecurringFrequency?): Note? {
        val todoDTO = ToDoDTO(petName, toDoTitle, toDoNote, toDoDate, toDoRepeatFrequency, toDoTimeZone, calendarEvent, reoccurring, currentToDoRecurringOption, ToDoDTO.UserDTO(userKey))
        return createToDo(petKey, todoDTO)
    }

    /**
     * The prinoTecDB parameter hides the field, so pruning and saving use the database the caller
     * passes in. It returns null only when there is no current user. If awaitResponse throws, the
     * timestamp below is never saved.
     */
    suspend fun fetchAndSaveNotes(context: Context, prinoTecDB: PrinoTecDB, notesSaved: MutableLiveData<Boolean>? = null): Response<List<Note>>? {
        val userKey: Long = PrinoTecActivity.getCurrentUserId()

        // A user id of zero or less stops the fetch and is recorded as a non-fatal error.
        if (userKey <= 0L) {
            val exception = Exception("ToDoViewModel - GetUserNotes")
            FirebaseCrashlytics.getInstance().recordException(exception)

            return null
        }

        val apiCall: Call<List<Note>> = prinoTecAPI.getUserNotes(userKey)
        val response: Response<List<Note>> = apiCall.awaitResponse()

        if (response.isSuccessful) {
            // One Calendar instance is shared by every note's next-date calculation in the loop.
            val calendar = Calendar.getInstance()
            val notesList = response.body()

            // A null or empty list skips pruning as well as saving, so cached notes stay in place
            // when the server returns none.
            if (notesList != null && notesList.isNotEmpty()) {
                // Ensure deleted notes are removed from calendar and reminders
                removeCachedNotesNotInList(context, prinoTecDB, notesList)

                for (note in notesList) {
                    val images: ArrayList<ImageLinks>? = note.images
                    // The first image is used as the note's image only when its imageId is
                    // positive.
                    if (images != null && images.size > 0 && images[0].imageId > 0L) {
                        note.image = images[0]
                    }

                    // Ensure the reminder date time is current
                    note.calculateNextEventDateWithCalendar(calendar)

                    // Alarms are scheduled only while the exact-alarm permission is granted. The
                    // note is stored either way.
                    if (AlarmScheduler.hasExactAlarmPermission(context)) {
                        note.setReminderAlarms(context)
                    }

                    prinoTecDB.createDBObject(note)
                }
            }

            // This runs after any successful response, even an empty one. LiveData.setValue must
            // be called on the main thread, so the calling coroutine has to be on it.
            if (notesSaved != null) {
                notesSaved.setValue(true)
            }
        }

        // Update the throttle request's timestamp
        SharedPreferencesUtil.saveRequestTimeStamp(context, SharedPreferencesUtil.ThrottledRequest.TODOS)

        // The throttle timestamp above is also saved for unsuccessful HTTP responses, so a failed
        // fetch still counts toward the throttle.
        return response
    }

    /**
     * Linear scan by noteId, so pruning costs local count times server count comparisons.
     */
    private fun isNoteInList(localNote: Note, currentPetNotesList: List<Note>): Boolean {
        for (note in currentPetNotesList) {
            if (note.noteId == localNote.noteId) {
                return true
            }
        }

        return false
    }

    /**
     * Any locally stored note whose noteId is missing from the server list loses its calendar
     * event, its alarms and its database row.
     */
    private fun removeCachedNotesNotInList(context: Context, prinoTecDB: PrinoTecDB, currentPetNotesList: List<Note>) {
        val localNotesList: ArrayList<Note> = prinoTecDB.fetchNotes()

        for (note in localNotesList) {
            if (!isNoteInList(note, currentPetNotesList)) {
                removeNoteCalendarEventsAndReminders(context, prinoTecDB, note)
            }
        }
    }

    /**
     * The calendar event is deleted only when the note has a positive id, a non-empty
     * calendarEventId and calendar permission. Alarms and the database row are removed regardless.
     */
    private fun removeNoteCalendarEventsAndReminders(context: Context, prinoTecDB: PrinoTecDB, note: Note) {
        if (note.noteId > 0L && !TextUtils.isEmpty(note.calendarEventId)) {
            if (CalendarHelper.hasCalendarPermissions(context)) {
                note.deleteCalendarEvent(context.applicationContext)
            }
        }

        note.deleteReminderAlarms(context.applicationContext)

        // Remove the note
        prinoTecDB.deleteObject(note)
    }

    fun findNoteById(noteId: Long): Note? {
        return prinoTecDB.fetchObjectById(Note(), noteId) as Note?
    }

    /**
     * Changes the loaded notes in memory. A missing cached color or type leaves that field as it
     * came from the database.
     */
    fun findNotes(): ArrayList<Note> {
        val notesList = prinoTecDB.fetchNotes()

        for (note in notesList) {
            todoPreferencesUtil.getColor(note.noteId.toString())?.let { note.colorTag = ColorTag.fromDisplayName(it) }
            todoPreferencesUtil.getType(note.noteId.toString())?.let { note.reminderType = ReminderType.byKey(it) }
        }

        return notesList
    }

    /**
     * Cleans up only the preferences entry and the database row. Calendar events and alarms are
     * not touched in this path.
     */
    suspend fun removeNote(userKey: Long, noteKey: Long): Response<Note> {
        val apiCall: Call<Note> = prinoTecAPI.removeNote(userKey, noteKey)
        val response: Response<Note> = apiCall.awaitResponse()

        // Local cleanup needs both a returned note and a passing isSuccessful. It uses the returned noteId,
        // not noteKey.
        response.body()?.let {
            if (response.isSuccessful) {
                todoPreferencesUtil.remove(it.noteId.toString())

                // The safe cast yields null for a missing or non-Note result, and the delete is
                // then skipped.
                val localNote: Note? = prinoTecDB.fetchObjectById(Note(), it.noteId) as? Note

                if (localNote != null) {
                    prinoTecDB.deleteObject(localNote)
                }
            }
        }

        return response
    }

    /**
     * Saves any data that's temporary in nature, such as colorTags and reminderTypes.
     */
    fun saveTemporaryToDoData(toDo: Note, colorTag: String?, reminderType: ReminderType?) {
        // The cache is keyed by the noteId string, so a note without a positive id is not cached.
        if (toDo.noteId > 0L) {
            todoPreferencesUtil.saveToDoToCache(toDo.noteId.toString(), colorTag, reminderType)
        }
    }

    /**
     * Before the request, the calendar event is deleted only for a note with a non-null
     * recurringFrequency whose interval is Unknown. After a successful reply, the event is
     * re-added only when the interval is not Unknown. Here alarms are set without the exact-alarm
     * check used in updateToDo.
     */
    suspend fun updateNoteMarkCompleted(note: Note, isCompleted: Boolean, application: Application): Response<Note> {
        if (note.noteId > 0L && !TextUtils.isEmpty(note.calendarEventId)) {
            if (note.recurringFrequency != null && note.recurringFrequency?.interval == RecurringFrequency.UnitOfTime.Unknown) {
                if (CalendarHelper.hasCalendarPermissions(application)) {
                    note.deleteCalendarEvent(application)
                }
            }
        }

        // The completion flag is set on the DTO, not on the note that was passed in.
        val editNote = NoteDTO(note)
        editNote.isCompleted = isCompleted

        val call: Call<Note> = prinoTecAPI.updateNoteMarkCompleted(note.noteId, editNote)
        val response: Response<Note> = call.awaitResponse()

        if (response.isSuccessful && response.body() != null) {
            val noteObj = response.body()
            if (noteObj != null) {
                prinoTecDB.createDBObject(noteObj)

                val recurringFrequency = noteObj.recurringFrequency

                if (noteObj.noteId > 0L && !TextUtils.isEmpty(noteObj.calendarEventId) && recurringFrequency != null
                    && recurringFrequency.interval != RecurringFrequency.UnitOfTime.Unknown
                    && CalendarHelper.hasCalendarPermissions(application)) {
                    noteObj.addOrUpdateInCalendar(application)
                }

                noteObj.setReminderAlarms(application)
            }

            // The analytics bundle is built from the note passed in, not from the server's reply.
            val noteBundle: Bundle = NoteBundleHelper.buildAnalyticsBundle(note)

            // The event name follows the requested state: true logs "completedToDo", false logs
            // "uncompletedToDo".
            if (editNote.isCompleted) {
                FirebaseAnalyticsHelper.logTrackedEvent(AnalyticsAction.API, "completedToDo", AnalyticsScreen.TO_DOS_TAB, noteBundle)
            }
            else {
                FirebaseAnalyticsHelper.logTrackedEvent(AnalyticsAction.API, "uncompletedToDo", AnalyticsScreen.TO_DOS_TAB, noteBundle)
            }
        }
        else {
            // log to firebase analytics
            if (editNote.isCompleted) {
                // Reached for an unsuccessful response or an empty body. These error events carry
                // no note bundle.
                FirebaseAnalyticsHelper.logTrackedEvent(AnalyticsAction.ERROR, "completedToDo", AnalyticsScreen.TO_DOS_TAB)
            }
            else {
                FirebaseAnalyticsHelper.logTrackedEvent(AnalyticsAction.ERROR, "uncompletedToDo", AnalyticsScreen.TO_DOS_TAB)
            }
        }

        return response
    }

    /**
     * Sends the whole Note and applies the same calendar rule as updateNoteMarkCompleted. Unlike
     * fetchAndSaveNotes and addPetToDo, it does not recalculate the next event date before setting
     * alarms.
     */
    suspend fun updateToDo(note: Note, application: Application): Response<Note> {
        val call: Call<Note> = prinoTecAPI.updateToDo(note.noteId, note)
        val response: Response<Note> = call.awaitResponse()

        if (response.isSuccessful && response.body() != null) {
            val noteObj = response.body()
            if (noteObj != null) {
                prinoTecDB.createDBObject(noteObj)

                val recurringFrequency = noteObj.recurringFrequency

                if (noteObj.noteId > 0L && !TextUtils.isEmpty(noteObj.calendarEventId) && recurringFrequency != null
                    && recurringFrequency.interval != RecurringFrequency.UnitOfTime.Unknown
                    && CalendarHelper.hasCalendarPermissions(application)) {
                    noteObj.addOrUpdateInCalendar(application)
                }

                if (AlarmScheduler.hasExactAlarmPermission(application)) {
                    noteObj.setReminderAlarms(application)
                }
            }
        }

        return response
    }

    /**
     * The calendar is never touched here. The next-date calculation and alarms run only when an
     * application is given, but the note is stored in every successful case.
     */
    suspend fun addPetToDo(animal: Animal, toDo: ToDoDTO, application: Application? = null): Response<Note> {
        val call: Call<Note> = prinoTecAPI.createToDo(animal.animalId, toDo)
        var response: Response<Note> = call.awaitResponse()

        val noteObj = response.body()
        if (response.isSuccessful && noteObj != null) {
            // The animal is attached before createDBObject, so the stored note carries it.
            noteObj.animal = animal

            application?.let {
                // Ensure the reminder date time is current
                val calendar = Calendar.getInstance()
                noteObj.calculateNextEventDateWithCalendar(calendar)

                if (AlarmScheduler.hasExactAlarmPermission(it)) {
                    noteObj.setReminderAlarms(it.applicationContext)
                }
            }

            prinoTecDB.createDBObject(noteObj)
        }

        return response
    }
}
