/*
 * Holds a note's text, timing, completion and reminder settings as mutable fields built from a
 * Note entity. Null strings on the entity become "", while the dates and recurrence settings keep
 * any null.
 */
package com.galmezo.petpartner.data.models.dto

import com.galmezo.petpartner.data.models.db.Note
import com.galmezo.petpartner.data.models.requests.RecurringFrequency

import java.util.Date

class NoteDTO {
    var noteId = -1L
    var calendarEventId = ""
    /**
     * Starts as the time the object is made, not the time stored on the note.
     */
    var modifiedDateTimeOffset = Date()
    var message = ""
    var subject = ""
    /**
     * The constructor does not copy this, so it stays None unless a caller sets it.
     */
    var repeatFrequency = Note.RepeatFrequency.None
    var locationName = ""
    var eventDateTimeOffset: Date? = null
    var isCompleted = false
    var sendConfirmReminder = false
    var createDateTime: Date? = null
    var recurringFrequency: RecurringFrequency? = null
    var followUpReminder: RecurringFrequency? = null

    /**
     * Sets modifiedDateTimeOffset to the current time again, so it reflects when the DTO was built
     * rather than any stored edit time.
     */
    constructor(note: Note) {
        noteId = note.noteId
        calendarEventId = note.calendarEventId ?: ""
        eventDateTimeOffset = note.eventDateTimeOffset
        message = note.message ?: ""
        subject = note.subject ?: ""
        isCompleted = note.isCompleted
        sendConfirmReminder = note.sendConfirmReminder
        modifiedDateTimeOffset = Date()
        locationName = note.locationName ?: ""
        createDateTime = note.createDateTime
        recurringFrequency = note.recurringFrequency
        followUpReminder = note.followUpReminder
    }
}
