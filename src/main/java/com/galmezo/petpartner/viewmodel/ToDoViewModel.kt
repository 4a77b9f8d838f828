/*
 * Syncs the current user's to-do notes from the API into the local database and orders active
 * to-dos for display. fetchUserNotes checks the throttle and the current user id, then requests
 * the notes. It deletes local notes missing from the response, along with their calendar events
 * and reminder alarms. Then it prepares and stores each remote note. getActiveToDos reads active
 * to-dos from the database and passes them through sortToDos.
 */
package com.galmezo.petpartner.viewmodel

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galmezo.petpartner.data.local.PrinoTecDB
import com.galmezo.petpartner.data.local.SharedPreferencesUtil
import com.galmezo.petpartner.data.models.db.Note
import com.galmezo.petpartner.data.remote.api.PrinoTecAPI
import com.galmezo.petpartner.utils.AlarmScheduler
import com.galmezo.petpartner.utils.CalendarHelper
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import java.util.Calendar
import retrofit2.awaitResponse

class ToDoViewModel : ViewModel() {
    companion object {

        /**
         * Linear scan by noteId, so deleteNotesNotIn costs local count times remote count
         * comparisons.
         */
        private fun containsNote(aNote: Note, remoteNotes: List<Note>): Boolean {
            for (note in remoteNotes) {
                if (note.noteId == aNote.noteId) {
                    return true
                }
            }
            return false
        }

        private fun deleteNotesNotIn(context: Context, mPrinoTecDB: PrinoTecDB, remoteNotes: List<Note>) {
            val localNotes = mPrinoTecDB.fetchNotes()

            // delete any local notes that are not in the remote list
            for (note in localNotes) {
                if (!containsNote(note, remoteNotes)) {
                    deleteNote(context, mPrinoTecDB, note)
                }
            }
        }

        private fun deleteNote(context: Context, prinoTecDB: PrinoTecDB, note: Note) {
            // The calendar event is removed only for a positive id with a calendar event id and
            // granted calendar permission; alarms and the database row are removed in every case.
            if (note.noteId > 0 && !TextUtils.isEmpty(note.calendarEventId) && CalendarHelper.hasCalendarPermissions(context)) {
                note.deleteCalendarEvent(context.applicationContext)
            }
            note.deleteReminderAlarms(context.applicationContext)
            prinoTecDB.deleteObject(note)
        }

        suspend fun fetchUserNotes(context: Context, prinoTecDB: PrinoTecDB, forceRefresh: Boolean, loadedLiveData: MutableLiveData<Boolean>?) {
             if (SharedPreferencesUtil.hasFetchedDataRecently(context, SharedPreferencesUtil.ThrottledRequest.TODOS, forceRefresh)) return
            // Returning here skips saving the timestamp, so the throttle does not hold back the
            // next attempt.
            if (PrinoTecActivity.currentUserId <= 0) {
                FirebaseCrashlytics.getInstance().recordException(Exception("ToDoViewModel - GetUserNotes"))
                return
            }

            val response = PrinoTecAPI.getInstance().getUserNotes(PrinoTecActivity.currentUserId).awaitResponse()
            if (response.isSuccessful){
                // One Calendar instance is shared so every note's next event date is worked out
                // against the same moment.
                val todayCal = Calendar.getInstance()
                val notes = response.body()
                // A null or empty response skips the deletion pass, so local notes are kept rather
                // than wiped; loadedLiveData is still posted.
                if (!notes.isNullOrEmpty()) {
                    deleteNotesNotIn(context, prinoTecDB, notes)
                    for (note in notes) {
                        val images = note.images
                        // The first image is attached only when its id is positive.
                        if (images != null && images.isNotEmpty() && images[0].imageId > 0) {
                            note.image = images[0]
                        }
                        note.calculateNextEventDateWithCalendar(todayCal)

                        // Without exact-alarm permission the note is still stored, just with no
                        // reminder alarms set.
                        if (AlarmScheduler.hasExactAlarmPermission(context)) {
                            note.setReminderAlarms(context)
                        }
                        prinoTecDB.createDBObject(note)
                    }//end for
                }//end if
                loadedLiveData?.postValue(true)
            }
            // Saved whether or not response.isSuccessful held, so a failed request still counts for the throttle.
            SharedPreferencesUtil.saveRequestTimeStamp(context, SharedPreferencesUtil.ThrottledRequest.TODOS)
        }

        fun sortToDos(todos: ArrayList<Note>): List<Note> {

            // Sort by event date, then overdue (active)
            todos.sortWith(compareBy({ it.eventDateTimeOffset },{  it.isOverDue}))

            val datedTodos = ArrayList<Note>()
            val undatedTodos = ArrayList<Note>()
            val overdueTodos = ArrayList<Note>()
            // Split the ToDo's by dated, undated, overdue
            for (item in todos){
                if (item.eventDateTimeOffset == null) {
                    undatedTodos.add(item)
                } else if (item.isOverDue) {
                    overdueTodos.add(item)
                } else {
                    datedTodos.add(item)
                }
            }

            // Final order is overdue, then undated, then dated. For example, overdue A, undated B
            // and a future C come out as [A, B, C].
            overdueTodos.addAll(undatedTodos)
            overdueTodos.addAll(datedTodos)

            return overdueTodos
        }

        fun getActiveToDos(prinoTecDB: PrinoTecDB): List<Note> {
            val todos = prinoTecDB.fetchAllActiveToDos(50)
            return sortToDos(todos)
        }

    }
}
