package com.galmezo.petpartner.data.models.db

/**
 *
 * Defines metadata as collected for an appointment.
 *
 */
data class AppointmentMetadata(
    val appointmentMetadataId: Int?,
    val key: String?,
    val value: String?,
    val isDeleted: Boolean?
)
