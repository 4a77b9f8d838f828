package com.galmezo.petpartner.utilities;

import com.galmezo.petpartner.models.Note;

import java.util.Calendar;
import java.util.Date;

public class NoteUtil {
    /**
     * An important note is passed in, does it have a past due "Event?" This is to support "inactive" or
     * completed tasks in a recurring Note.
     */
    public static  boolean doesRecurringToDoHaveAPastEvent(Note note) {
        // Guards
        if (note.createDateTime.equals(note.modifiedDateTime) || note.eventDateTimeOffset == null) {
            // Never-modified notes and notes without an event offset have no past event;
            // createDateTime and modifiedDateTime must be non-null.
            return false;
        }

        // If the Note was created earlier than it's modified date, this note has been interacted with
        if (note.createDateTime.before(note.modifiedDateTime)) {
            // Check that the previous scheduled event date time in the scenario.
            final Date pastEventDateTime = calculatePreviousEventDateForRecurringNote(note.eventDateTimeOffset, note.repeatFrequency);
            // E.g. a Weekly offset on the 15th steps back to the 8th; a note created on the 5th
            // gives true, one created on the 10th gives false.
            return note.createDateTime.before(pastEventDateTime);
        }

        // A modified time earlier than the create time also gives false.
        return false;
    }

    /**
     * This lovely method handles doing date subtraction - fun fun. Given the event's repeat frequency,
     * get the equivalent date value we would use for determine previous events.
     * */
    public static Date calculatePreviousEventDateForRecurringNote(Date eventDateTimeOffset, Note.RepeatFrequency repeatFrequency) {
        final Date currentDate = new Date();
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(eventDateTimeOffset);

        int calendarAmountToSubtract = 0;
        int calendarDateType;
        // repeatFrequency must be non-null; switching on null throws NullPointerException.
        switch (repeatFrequency) {
            case Daily:
                calendarDateType = Calendar.DAY_OF_YEAR;
                calendarAmountToSubtract = -1;
                break;
            case Weekly:
                calendarDateType = Calendar.WEEK_OF_YEAR;
                calendarAmountToSubtract = -1;
                break;
            case BiWeekly:
                // BiWeekly and SixWeeks step back 2 and 6 whole weeks, keeping weekday and time.
                calendarDateType = Calendar.WEEK_OF_YEAR;
                calendarAmountToSubtract = -2;
                break;
            case Monthly:
                // Month steps clamp the day: Mar 31 minus one month gives Feb 28, or Feb 29 in a
                // leap year.
                calendarDateType = Calendar.MONTH;
                calendarAmountToSubtract = -1;
                break;
            case SixWeeks:
                calendarDateType = Calendar.WEEK_OF_YEAR;
                calendarAmountToSubtract = -6;
                break;
            case ThreeMonths:
                calendarDateType = Calendar.MONTH;
                calendarAmountToSubtract = -3;
                break;
            case BiAnnual:
                calendarDateType = Calendar.MONTH;
                calendarAmountToSubtract = -6;
                break;
            case Yearly:
                calendarDateType = Calendar.YEAR;
                calendarAmountToSubtract = -1;
                break;
            default:
                // No known repeat frequency; keep the event date as it is.
                return eventDateTimeOffset;
        }

        // Do the previous event date time subtraction by doing a call against the Calendar object.
        if (calendarAmountToSubtract != 0) {
            // Uses the default time zone, so day and week steps keep the wall-clock time across
            // daylight-saving changes.
            calendar.add(calendarDateType, calendarAmountToSubtract);
            return calendar.getTime();
        }

        // Nothing to subtract, return the event date unchanged.
        return eventDateTimeOffset;
    }
}
