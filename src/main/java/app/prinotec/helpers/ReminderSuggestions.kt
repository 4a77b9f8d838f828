/*
 * Builds the text of a dialog that suggests adding a pet's due reminders to an appointment, and
 * sorts reminders into states by how their event date compares with now. computeState holds the
 * date rule. filterActionable and overallState apply it to whole lists, and overallState also
 * writes each result onto the reminder's state field. buildSuggestionDialog joins one formatted
 * line per reminder, picks its wording from overallState and returns the builder for the caller to
 * show.
 */
package app.prinotec.helpers

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galmezo.petpartner.data.models.db.Animal
import com.galmezo.petpartner.data.models.db.Reminder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

abstract class ReminderSuggestions {
    companion object ReminderHelper {
        /**
         * Returns null without building anything when any argument is null, so callers must handle
         * a null builder.
         */
        fun buildSuggestionDialog(reminders: List<Reminder>?, animal: Animal?, context: Context?): AlertDialog.Builder? {
            if (reminders == null || animal == null || context == null) {
                return null
            }

            val builder = AlertDialog.Builder(context)
            builder.setTitle("Suggestions for ${animal.fullName()}")

            // Every reminder passed in gets a line here, not only the actionable ones.
            var message = reminders.joinToString(separator = "") { formatReminder(it) }

            var overallState = this.overallState(reminders)

            // An overdue reminder outranks an upcoming one. Any other overall state gives an empty
            // prefix, which leaves a double space in the sentence.
            val prefix = when (overallState) {
                Reminder.State.OVERDUE -> "past due"
                Reminder.State.UPCOMING -> "upcoming"
                else -> ""
            }

            message = "We noticed there are some $prefix service(s): \n\n$message \n\nAdd them to this appointment?"

            builder.setMessage(message)
            return builder
        }

        private fun formatReminder(reminder: Reminder): CharSequence {
            return "- ${reminder.description} (${formatDate(reminder.eventDateTime)})\n"
        }

        private fun formatReminderSummary(reminder: Reminder): CharSequence {
            return "- ${reminder.description} (${formatDate(reminder.eventDateTime)})\n"
        }

        // keeps only UPCOMING and OVERDUE reminders
        fun filterActionable(reminders: List<Reminder>?): List<Reminder>? {
            val currentDate = Date()
            // A null list gives null. One Date is shared, so every reminder is judged against the
            // same instant.
            return reminders?.filter { it.let { reminder ->
                val state = computeState(reminder, currentDate)
                state == Reminder.State.OVERDUE || state == Reminder.State.UPCOMING
                }
            }
        }

        fun formatDate(date : Date?) : String? {
            if (date == null) { return null }

            try {
                val pattern = "M/d/yy"
                // The pattern gives a short numeric date such as 3/7/24. Any exception is recorded
                // to Crashlytics and the method falls through to return null.
                val simpleDateFormat = SimpleDateFormat(pattern, Locale.getDefault())
                return simpleDateFormat.format(date)
            } catch(e : Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }

            return null

        }

        fun computeState(reminder: Reminder?, currentDate: Date?): Reminder.State {
            val eventDate = reminder?.eventDateTime

            // A missing event date or current date counts as in compliance rather than as an
            // error.
            if (eventDate == null || currentDate == null) { return Reminder.State.IN_COMPLIANCE }

            // The day count is truncated toward zero. An event 36 hours ago gives -1, while one 12
            // hours ago gives 0 and so counts as upcoming.
            val dateDiffInDays = TimeUnit.DAYS.convert(eventDate.time - currentDate.time, TimeUnit.MILLISECONDS).toInt()

            val cal: Calendar = Calendar.getInstance()
            cal.time = currentDate
            cal.add(Calendar.MONTH, -6)

            // This is negative: six calendar months back, about -181 to -184 days depending on
            // month lengths.
            val expirationTimeInDays = TimeUnit.DAYS.convert(cal.time.getTime() - currentDate.time, TimeUnit.MILLISECONDS)
                .toInt()
            // With a threshold of -182, a difference of -200 gives EXPIRED, -10 gives OVERDUE, 14
            // gives UPCOMING and 15 gives IN_COMPLIANCE.
            if (dateDiffInDays < expirationTimeInDays) {
                return Reminder.State.EXPIRED
            } else if (dateDiffInDays < 0) {
                return Reminder.State.OVERDUE
            }
            else if (dateDiffInDays >= 0 && dateDiffInDays < 15) {
                return Reminder.State.UPCOMING
            }

            return Reminder.State.IN_COMPLIANCE
        }

        fun formatReminderList(reminders: List<Reminder>?): String? {
            return reminders?.joinToString(separator = "") { formatReminderSummary(it) }
        }

        fun overallState(reminders: List<Reminder>): Reminder.State {
            // Sorting only changes the order in which states are written, not the returned result.
            val sortedReminders = reminders.sortedWith(EventDateComparator())

            val currentDate = Date()

            var hasOverdue = false
            var hasUpcoming = false
            for (reminder in sortedReminders) {
                // the computed state is stored on each reminder
                reminder.state = computeState(reminder, currentDate)
                if (reminder.state == Reminder.State.OVERDUE) {
                    hasOverdue = true
                } else if (reminder.state == Reminder.State.UPCOMING)
                {
                    hasUpcoming = true
                }
            }

            // An empty list finds neither flag and returns IN_COMPLIANCE.
            if (hasOverdue) {
                return Reminder.State.OVERDUE
            }
            if (hasUpcoming) {
                return Reminder.State.UPCOMING
            }

            return Reminder.State.IN_COMPLIANCE
        }

        // comparator for sorting reminders by eventDateTime
        class EventDateComparator : Comparator<Reminder> {
            /**
             * compareValues puts a null date before any non-null one. Two null dates match the
             * first branch and compare as equal.
             */
            override fun compare(a: Reminder, b: Reminder): Int = when {
                a.eventDateTime == b.eventDateTime -> 0
                else -> compareValues(a.eventDateTime, b.eventDateTime)
            }
        }
    }
}
