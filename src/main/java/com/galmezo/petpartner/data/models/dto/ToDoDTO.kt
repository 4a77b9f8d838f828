/*
 * Turns a nullable, mutable to-do payload into a new Note entity. toNote copies the fields across
 * and delegates building the linked User to the nested UserDTO. No state is kept between calls.
 */
package com.galmezo.petpartner.data.models.dto

import com.galmezo.petpartner.data.models.ReminderType
import com.galmezo.petpartner.data.models.db.Note
import com.galmezo.petpartner.data.models.db.User
import com.galmezo.petpartner.data.models.requests.RecurringFrequency
import java.util.Date

data class ToDoDTO (
    var subject: String? = "",
    var message: String? = "",
    var locationName: String? = "",
    var eventDateTimeOffset: Date? = null,
    var repeatFrequency: Note.RepeatFrequency? = Note.RepeatFrequency.None,
    var calendarEventId: String? = "",
    var sendConfirmReminder: Boolean = false,
    var recurringFrequency: RecurringFrequency? = null,
    var followUpReminder: RecurringFrequency? = null,
    var user: UserDTO? = null,
    var reminderType: ReminderType? = null
) {

    data class UserDTO(
        var userId: Long)
    {
        companion object {

            fun toUser(dto: UserDTO?): User
            {
                return User()
                    .apply {
                        // A null dto still yields a fresh User with its default userId, so a Note
                        // built by toNote always gets a non-null user object.
                        if (dto != null) {
                            userId = dto.userId
                        }
                    }
            }
        }
    }

    companion object {

        fun toNote(toDoDTO: ToDoDTO): Note
        {
            return Note()
                .apply {
                    subject = toDoDTO.subject
                    message = toDoDTO.message
                    locationName = toDoDTO.locationName
                    // Only the reference is assigned, so the DTO and the Note share one Date
                    // object, and changing one changes the other.
                    eventDateTimeOffset = toDoDTO.eventDateTimeOffset
                    calendarEventId = toDoDTO.calendarEventId
                    sendConfirmReminder = toDoDTO.sendConfirmReminder
                    recurringFrequency = toDoDTO.recurringFrequency
                    followUpReminder = toDoDTO.followUpReminder
                    user = UserDTO.toUser(toDoDTO.user)
                    // A missing reminderType falls back to OTHER, so a DTO left at its defaults
                    // maps to a Note with reminderType OTHER.
                    reminderType = toDoDTO.reminderType ?: ReminderType.OTHER
                }
        }
    }
}
