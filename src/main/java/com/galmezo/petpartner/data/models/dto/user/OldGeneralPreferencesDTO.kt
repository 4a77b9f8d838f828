/*
 * Per-user notification and calendar-sync flags, each nullable, with userId defaulting to -1.
 */
package com.galmezo.petpartner.data.models.dto.user

data class OldGeneralPreferencesDTO(
    var userId: Long = -1,
    var emailNotify: Boolean? = null,
    var pushNotify: Boolean? = null,
    var smsNotify: Boolean? = null,
    var allowCalendarSync: Boolean? = null
)
