/*
 * Wraps android.util.Log behind a tag-bound Logger. Every instance method, whatever its name or
 * level, ends in write. write formats the message, appends any throwable's stack trace and passes
 * the text to Log.println. The companion holds one shared root logger under DEFAULT_TAG, with
 * shortcuts that forward to it. The tag factories build a new Logger on each call.
 */
package logging

import android.util.Log

/**
 * Writes debug and error messages to Android's Log under a tag. A message given with arguments is
 * formatted with String.format first.
 */
class Logger(private val tag: String) {

    fun log(message: String?, vararg args: Any?) = write(Log.DEBUG, null, message, args)

    /**
     * The throwable's own message becomes the text, so a null throwable logs an empty line at
     * DEBUG.
     */
    fun log(throwable: Throwable?) = write(Log.DEBUG, throwable, throwable?.message, emptyArray())

    fun debug(message: String?, vararg args: Any?) = write(Log.DEBUG, null, message, args)

    fun info(message: String?, vararg args: Any?) = write(Log.INFO, null, message, args)

    fun warn(message: String?, vararg args: Any?) = write(Log.WARN, null, message, args)

    fun warning(message: String?, vararg args: Any?) = write(Log.WARN, null, message, args)

    fun error(message: String?, vararg args: Any?) = write(Log.ERROR, null, message, args)

    fun error(throwable: Throwable?, message: String?, vararg args: Any?) = write(Log.ERROR, throwable, message, args)

    fun error(throwable: Throwable?) = write(Log.ERROR, throwable, throwable?.message, emptyArray())

    fun logError(throwable: Throwable?) = error(throwable)

    fun logException(throwable: Throwable?) = error(throwable)

    /** A logger writing under the given tag. */
    fun forTag(tag: String): Logger = Logger(tag)

    /**
     * Like forTag and get, this ignores this logger's tag and returns a new, uncached Logger.
     */
    fun logger(tag: String): Logger = Logger(tag)

    operator fun get(tag: String): Logger = Logger(tag)

    private fun write(priority: Int, throwable: Throwable?, message: String?, args: Array<out Any?>) {
        // String.format runs only when arguments are given, so a bare message containing % is
        // logged as is. For example, log("%d pets", 3) writes "3 pets", and a null message becomes
        // an empty string.
        var text = if (message != null && args.isNotEmpty()) String.format(message, *args) else message ?: ""
        if (throwable != null) {
            text += "\n" + Log.getStackTraceString(throwable)
        }
        Log.println(priority, tag, text)
    }

    companion object {
        const val DEFAULT_TAG = "PetPartner"

        /** The logger with the default tag. */
        @JvmStatic
        val root = Logger(DEFAULT_TAG)

        /**
         * instance, factory and logger all return the same root object.
         */
        @JvmStatic
        val instance: Logger
            get() = root

        @JvmStatic
        val factory: Logger
            get() = root

        @JvmStatic
        val logger: Logger
            get() = root

        fun tag(tag: String): Logger = Logger(tag)

        fun forTag(tag: String): Logger = Logger(tag)

        fun withTag(tag: String): Logger = Logger(tag)

        @JvmStatic
        fun log(message: String?) = root.log(message)

        fun log(message: String?, vararg args: Any?) = root.log(message, *args)

        fun debug(message: String?, vararg args: Any?) = root.debug(message, *args)

        fun warn(message: String?, vararg args: Any?) = root.warn(message, *args)

        fun error(throwable: Throwable?) = root.error(throwable)

        fun err(throwable: Throwable?) = root.error(throwable)

        fun logException(throwable: Throwable?) = root.logException(throwable)

        fun logMessage(message: String?) = root.log(message)
    }
}
