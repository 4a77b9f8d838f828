package navigation

/**
 * Request codes of screens started for a result, read back in onActivityResult through [code].
 */
enum class ActivityRequestCode(val code: Int) {
    REQUEST_APPOINTMENT(90),
    REQUEST_NEW_APPOINTMENT_TIME(91)
}
