/*
 * Mirrors a Note's fields into a mutable holder. The copying constructor takes each field straight
 * from the note except two: the repeat frequency keeps its None default, and the modification time
 * is set to now.
 */
package com.galmezo.petpartner.dto;

import com.galmezo.petpartner.data.models.requests.RecurringFrequency;
import com.galmezo.petpartner.models.Note;

import java.util.Date;

public class NoteDTO {
    /**
     * Remains -1 when the no-argument constructor is used.
     */
    public long noteId = -1;
    public String calendarEventId = "";
    public Date modifiedDateTimeOffset = new Date();
    public Date eventDateTimeOffset = null;
    public String message = "";
    public String subject = "";
    public Note.RepeatFrequency repeatFrequency = Note.RepeatFrequency.None;
    public boolean isCompleted = false;
    public boolean sendConfirmReminder = false;
    public String locationName = "";
    public Date createDateTime = null;
    public RecurringFrequency recurringFrequency = null;
    public RecurringFrequency followUpReminder = null;

    public NoteDTO() {}

    /**
     * Expects a non-null note; the Date objects are assigned by reference, so changing one through
     * either object changes it for both.
     */
    public NoteDTO(Note note){
        this.noteId = note.noteId;
        this.calendarEventId = note.calendarEventId;
        this.eventDateTimeOffset = note.eventDateTimeOffset;
        this.message = note.message;
        this.subject = note.subject;
        this.isCompleted = note.isCompleted;
        this.sendConfirmReminder = note.sendConfirmReminder;
        this.modifiedDateTimeOffset = new Date();
        this.locationName = note.locationName;
        this.createDateTime = note.createDateTime;
        this.recurringFrequency = note.recurringFrequency;
        this.followUpReminder = note.followUpReminder;
    }
}
