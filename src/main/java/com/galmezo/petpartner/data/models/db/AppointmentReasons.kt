/*
 * Holds a nullable list of active reasons, exposed only as one comma-joined string that is empty
 * when the list is null.
 */
package com.galmezo.petpartner.data.models.db

class AppointmentReasons(
    private val activeAppointmentReasons: List<String>?,
    val inactiveAppointmentReasons: List<String>
) {
    val activeAppointmentReasonsString: String
        get() { activeAppointmentReasons?.let { return it.joinToString(", ") }
            ?: return "" }
}
