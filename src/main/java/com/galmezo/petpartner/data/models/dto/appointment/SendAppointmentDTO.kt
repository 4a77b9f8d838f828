/*
 * Immutable payload for sending an appointment request, referring to the user, place and animal
 * only by their ids through small nested wrappers.
 */
package com.galmezo.petpartner.data.models.dto.appointment

import java.util.Date

/**
 * Both timestamps default to construction time unless passed; only appointmentType among the
 * request details must be non-null.
 */
data class SendAppointmentDTO(
    val createDateTimeOffset: Date = Date(),
    val modifiedDateTimeOffset: Date = Date(),
    val requestedDateTimeOffset: Date?,
    val latestRequestDateTimeOffset: Date?,
    val callBackPhoneNumber: String?,
    val appointmentType: String,
    val userNotes: String?,
    val requiresDuration: Boolean?,
    val user: User,
    val place: Place,
    val animal: Animal
) {
    data class User(val userId: Long)

    data class Place(val placeId: Long)

    data class Animal(val animalId: Long)
}
