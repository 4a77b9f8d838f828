package com.galmezo.petpartner.utils

import com.galmezo.petpartner.data.models.db.Note
import com.galmezo.petpartner.data.models.requests.RecurringFrequency
import java.util.Calendar
import java.util.Date

/**
 * Date steps for recurring to-dos. Periods map to calendar fields as in
 * Note.calculateNextValidDate: weeks, months and years by their own field, anything else by days.
 */
object RecurrenceUtils {

    /**
     * The occurrence one period before date. A null date comes back as null, and a missing,
     * zero or Unknown frequency returns the date unchanged.
     */
    fun previousOccurrence(date: Date?, frequency: RecurringFrequency?): Date? {
        if (date == null || frequency == null) {
            return date
        }
        if (frequency.value == 0 || frequency.interval == RecurringFrequency.UnitOfTime.Unknown) {
            return date
        }
        val calendarField = when (frequency.interval) {
            RecurringFrequency.UnitOfTime.Weeks -> Calendar.WEEK_OF_YEAR
            RecurringFrequency.UnitOfTime.Months -> Calendar.MONTH
            RecurringFrequency.UnitOfTime.Years -> Calendar.YEAR
            else -> Calendar.DAY_OF_YEAR
        }
        val calendar = Calendar.getInstance()
        calendar.time = date
        calendar.add(calendarField, -frequency.value)
        return calendar.time
    }

    /**
     * A recurring to-do moves on to its next date only when an occurrence is completed. So when
     * the occurrence before the current one falls between the to-do's creation and now, that
     * occurrence has been completed.
     */
    fun hasCompletedOccurrence(note: Note): Boolean {
        val frequency = note.recurringFrequency ?: return false
        if (frequency.value == 0 || frequency.interval == RecurringFrequency.UnitOfTime.Unknown) {
            return false
        }
        val previous = previousOccurrence(note.eventDateTimeOffset, frequency) ?: return false
        val created = note.createDateTime ?: return false
        return !previous.before(created) && !previous.after(Date())
    }
}
