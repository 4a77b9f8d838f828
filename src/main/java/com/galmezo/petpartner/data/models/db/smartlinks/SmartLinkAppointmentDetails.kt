/*
 * Pairs an animal id with an appointment reason that defaults to empty but may be null.
 */
package com.galmezo.petpartner.data.models.db.smartlinks

class SmartLinkAppointmentDetails(
    val animalId: Long,
    val appointmentReason: String? = ""
)
