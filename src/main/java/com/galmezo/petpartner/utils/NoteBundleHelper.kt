package com.galmezo.petpartner.utils

import android.os.Bundle
import com.galmezo.petpartner.data.models.db.Note
import com.galmezo.petpartner.data.models.requests.RecurringFrequency
import java.util.Calendar
import java.util.Date

/**
 * Helper functions for building analytics Bundles for notes and other To-Do related logic.
 */
object NoteBundleHelper {

    /**
     * Build an analytics Bundle for the given Note describing frequency, due date and completion status.
     */
    fun buildAnalyticsBundle(note: Note): Bundle {
        val bundle = Bundle()

        val frequency = if(note.recurringFrequency != null) "recurring" else "not_recurring"
        bundle.putString("frequency", frequency)

        // A completed note always reports "completed", whatever its upcoming state.
        val status = if(note.isCompleted) "completed" else note.upcomingToDoState.enterToDoAnalyticsValue
        bundle.putString("status", status)

        val date = if(note.eventDateTimeOffset != null) "yes" else "no"
        bundle.putString("date", date)

        return bundle
    }

    /**
     * Shift a date backward by the recurring frequency. If frequency is null or its value is 0, returns the same date.
     * An unknown unit shifts by days.
     */
    fun shiftByFrequency(offset: Date?, frequency: RecurringFrequency?): Date? {
        // The calendar starts at the current time, so a null offset with a non-zero value shifts
        // back from now.
        val calendar = Calendar.getInstance()

        offset?.let {
            calendar.time = it
        }

        // A null frequency or interval falls back to days, which has no effect once the zero-value
        // check returns.
        val calendarUnit = when(frequency?.interval) {
            RecurringFrequency.UnitOfTime.Days -> Calendar.DAY_OF_YEAR
            RecurringFrequency.UnitOfTime.Weeks -> Calendar.WEEK_OF_YEAR
            RecurringFrequency.UnitOfTime.Months -> Calendar.MONTH
            RecurringFrequency.UnitOfTime.Years -> Calendar.YEAR
            else -> Calendar.DAY_OF_YEAR
        }

        // If no recurring frequency or a zero value, return the same date
        val value = frequency?.value ?: 0
        // A zero value returns offset itself, which may be null.
        if (value == 0) return offset

        // Calendar.add clamps the day of the month; for example, one month back from March 31
        // gives the last day of February.
        calendar.add(calendarUnit, -value)
        return calendar.time
    }

    /**
     * Returns true when the note was modified after creation and was created before the
     * occurrence preceding its event date.
     */
    fun isCreatedBeforeOccurrence(note: Note) : Boolean {
        val createDate = note.createDateTime

        if (createDate == null) {
            return false
        }

        // Only compute eventTime when modifiedDate != createdDate and eventTime is not null
        if (createDate != note.modifiedDateTime && note.eventDateTimeOffset != null && createDate.before(note.modifiedDateTime)) {
            val eventTime = shiftByFrequency(note.eventDateTimeOffset, note.recurringFrequency)
            // eventTime is non-null here because the event date is non-null.
            return createDate.before(eventTime)
        }

        return false
    }
}
