package analytics

import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Provides widely used methods across the application for logging information to Crashlytics.
 */
abstract class AppLogger {

    /**
     * Allows for logging data that can be used for associating issues with user interaction.
     */
    companion object {

        fun logClassMessage(clazz: Class<*>, details: String?) {
            // Class.name is the fully qualified binary name, so nested classes show a "$"
            // separator.
            logStringMessage(clazz.name, details)
        }

        fun logStringMessage(message: String?, details: String?) {
            // If either part is null the whole entry is dropped; an empty string still passes and
            // is sent.
            if ((message != null) && (details != null)) {
                // A message of "a.B" with details "opened" is logged as "a.B - opened".
                logToCrashlytics(String.format("%s - %s", message, details))
            }
        }

        fun logClassNote(clazz: Class<*>, details: String?) {
            logStringNote(clazz.name, details)
        }

        fun logStringNote(message: String?, details: String?) {
            if ((message != null) && (details != null)) {
                logToCrashlytics(String.format("%s - %s", message, details))
            }
        }

        fun logClassEntry(clazz: Class<*>, details: String?) {
            logStringEntry(clazz.name, details)
        }

        fun logStringEntry(message: String?, details: String?) {
            if ((message != null) && (details != null)) {
                logToCrashlytics(String.format("%s - %s", message, details))
            }
        }

        fun logClassDetail(clazz: Class<*>, details: String?) {
            logStringDetail(clazz.name, details)
        }

        fun logStringDetail(message: String?, details: String?) {
            if ((message != null) && (details != null)) {
                logToCrashlytics(String.format("%s - %s", message, details))
            }
        }

        /**
         * Logs the message to Firebase Crashlytics.
         *
         * @param message Message to be associated with Crashlytics.
         */
        private fun logToCrashlytics(message: String) {
            // Any RuntimeException from getting the instance or from logging is caught here, so a
            // Crashlytics failure never reaches the code that called a log method.
            try {
                FirebaseCrashlytics.getInstance().log(message)
            } catch (e: RuntimeException) {
                // Failures while logging are silently ignored.
            }
        }
    }
}
