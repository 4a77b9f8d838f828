package app.navigation

/**
 * Why the appointment request screen is opened; travels in RequestAppointmentDTO and as the
 * "appointmentType" extra.
 */
enum class AppointmentType {
    REQUEST_APPOINTMENT,
    REQUEST_NEW_APPOINTMENT_TIME,
    REBOOK_APPOINTMENT,
    REDEEM_LOYALTY_REWARD
}
