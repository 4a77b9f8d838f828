package analytics

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Provides widely used methods across the application for logging information to Crashlytics.
 * The tagged level methods (log, debug, info, warn, error ...) also write to Android's Log.
 */
abstract class CrashLogger {

    /**
     * Allows for logging data that can be used for associating issues with user interaction.
     */
    companion object {

        /** The logger itself, for callers that reach it through an instance. */
        @JvmStatic
        val instance: Companion
            get() = this

        /**
         * Another alias for the companion; logger and instance return the same object.
         */
        @JvmStatic
        val logger: Companion
            get() = this

        /**
         * Plain log uses DEBUG priority, so log and debug produce identical output.
         */
        @JvmStatic
        fun log(tag: String?, message: String?) = write(Log.DEBUG, tag, message)

        @JvmStatic
        fun log(clazz: Class<*>, message: String?) = log(clazz.name, message)

        @JvmStatic
        fun logMessage(tag: String?, message: String?) = log(tag, message)

        @JvmStatic
        fun logWithTag(tag: String?, message: String?) = log(tag, message)

        @JvmStatic
        fun logTagged(tag: String?, message: String?) = log(tag, message)

        /**
         * Verbose is the one level with no String-tag overload; callers with only a tag string
         * cannot reach VERBOSE here.
         */
        @JvmStatic
        fun verbose(clazz: Class<*>, message: String?) = write(Log.VERBOSE, clazz.name, message)

        @JvmStatic
        fun logForClass(clazz: Class<*>, message: String?) = log(clazz, message)

        @JvmStatic
        fun debug(tag: String?, message: String?) = write(Log.DEBUG, tag, message)

        @JvmStatic
        fun debug(clazz: Class<*>, message: String?) = debug(clazz.name, message)

        @JvmStatic
        fun d(tag: String?, message: String?) = debug(tag, message)

        @JvmStatic
        fun d(clazz: Class<*>, message: String?) = debug(clazz, message)

        @JvmStatic
        fun logDebug(clazz: Class<*>, message: String?) = debug(clazz, message)

        @JvmStatic
        fun info(tag: String?, message: String?) = write(Log.INFO, tag, message)

        @JvmStatic
        fun info(clazz: Class<*>, message: String?) = info(clazz.name, message)

        @JvmStatic
        fun logInfo(tag: String?, message: String?) = info(tag, message)

        @JvmStatic
        fun warn(tag: String?, message: String?) = write(Log.WARN, tag, message)

        @JvmStatic
        fun warn(clazz: Class<*>, message: String?) = warn(clazz.name, message)

        @JvmStatic
        fun warning(clazz: Class<*>, message: String?) = warn(clazz, message)

        @JvmStatic
        fun logWarning(tag: String?, message: String?) = warn(tag, message)

        @JvmStatic
        fun warnForClass(clazz: Class<*>, message: String?) = warn(clazz, message)

        /**
         * Goes straight to the String overload instead of through warn(Class), but the result is
         * the same as warnForClass.
         */
        @JvmStatic
        fun warnFor(clazz: Class<*>, message: String?) = warn(clazz.name, message)

        @JvmStatic
        fun error(tag: String?, message: String?) = write(Log.ERROR, tag, message)

        @JvmStatic
        fun error(clazz: Class<*>, message: String?) = error(clazz.name, message)

        @JvmStatic
        fun e(tag: String?, message: String?) = error(tag, message)

        @JvmStatic
        fun logError(tag: String?, message: String?) = error(tag, message)

        @JvmStatic
        fun logError(clazz: Class<*>, message: String?) = error(clazz, message)

        @JvmStatic
        fun errorFor(clazz: Class<*>, message: String?) = error(clazz, message)

        @JvmStatic
        fun errorForClass(clazz: Class<*>, message: String?) = error(clazz, message)

        /**
         * Writes the message to Android's Log and, as "tag - message", to Crashlytics. A null tag or
         * message drops the entry, as in logStringMessage.
         */
        private fun write(priority: Int, tag: String?, message: String?) {
            // Only null is rejected; an empty tag or message still passes, and both sinks receive
            // it.
            if ((tag != null) && (message != null)) {
                // Logcat is written before Crashlytics. Because logToCrashlytics absorbs
                // RuntimeExceptions, a Crashlytics failure does not stop the local entry from
                // appearing.
                Log.println(priority, tag, message)
                // The tag goes in as logStringMessage's first argument, so it forms the prefix of
                // the Crashlytics line.
                logStringMessage(tag, message)
            }
        }

        /**
         * Crashlytics only, with no Logcat output; the class name becomes the prefix.
         */
        @JvmStatic
        fun logClassMessage(clazz: Class<*>, details: String?) {
            logStringMessage(clazz.name, details)
        }

        @JvmStatic
        fun logStringMessage(message: String?, details: String?) {
            if ((message != null) && (details != null)) {
                // Tag "Player" and details "stalled" produce the breadcrumb "Player - stalled".
                logToCrashlytics(String.format("%s - %s", message, details))
            }
        }

        @JvmStatic
        fun logClassNote(clazz: Class<*>, details: String?) {
            logStringNote(clazz.name, details)
        }

        /**
         * Same body as logStringMessage, logStringEntry and logStringDetail, so the output does
         * not show which of the four wrote a line.
         */
        @JvmStatic
        fun logStringNote(message: String?, details: String?) {
            if ((message != null) && (details != null)) {
                logToCrashlytics(String.format("%s - %s", message, details))
            }
        }

        @JvmStatic
        fun logClassEntry(clazz: Class<*>, details: String?) {
            logStringEntry(clazz.name, details)
        }

        @JvmStatic
        fun logStringEntry(message: String?, details: String?) {
            if ((message != null) && (details != null)) {
                logToCrashlytics(String.format("%s - %s", message, details))
            }
        }

        @JvmStatic
        fun logClassDetail(clazz: Class<*>, details: String?) {
            logStringDetail(clazz.name, details)
        }

        @JvmStatic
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
            // FirebaseCrashlytics.getInstance throws IllegalStateException when Firebase has not
            // been initialized, for example in a plain JVM test. Catching it keeps logging calls
            // from failing callers, although an Error would still propagate.
            try {
                // Crashlytics attaches these lines to the next crash or non-fatal report; they are
                // not sent on their own.
                FirebaseCrashlytics.getInstance().log(message)
            } catch (e: RuntimeException) {
                // Failures while logging are silently ignored.
            }
        }
    }
}
