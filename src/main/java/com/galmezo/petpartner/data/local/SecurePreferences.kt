/*
 * Wraps an encrypted SharedPreferences store for the values keyed by the companion constants, with
 * staged recovery when that store cannot be opened. The constructor first opens
 * EncryptedSharedPreferences under the MasterKeys AES-256-GCM key. If that fails, it wipes
 * matching keystore entries and the stored keysets and retries once; if the retry also fails, it
 * switches to an unencrypted file with a _fallback suffix. Whichever store results, init then
 * moves any entries from the legacy preferences file into it and deletes the legacy file. The
 * typed getters and setters, clearOnLogout and getOrRetryEncryptedSharedPreferences all act on the
 * one sharedPreferences field.
 */
package com.galmezo.petpartner.data.local

import android.content.Context
import android.content.SharedPreferences
import analytics.CrashLogger
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import java.io.File
import java.security.KeyStore

class SecurePreferences(appContext: Context) {
    private var masterKeyAlias: String
    /**
     * Declared lateinit, but every branch of init assigns it before the migration reads it: the
     * first try, the recovery try and the final fallback.
     */
    lateinit var sharedPreferences: SharedPreferences

    init {
        try {
            // getOrCreate returns the alias of the master key and creates that key in the Android
            // keystore if none exists yet.
            masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
            sharedPreferences = EncryptedSharedPreferences.create(
                SHARED_PREFERENCES_FILE_NAME,
                masterKeyAlias,
                appContext,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )
        } catch (e: Exception) {
            CrashLogger.logStringEntry(SecurePreferences::class.simpleName, "Keystore initialization failed, falling back to recovery: ${e.message}")
            FirebaseCrashlytics.getInstance().recordException(e)
            
            try {
                // Runs before the retry so that the following getOrCreate makes a new master key
                // instead of reusing the entry that just failed.
                clearKeyStore()
                // The keysets are also dropped from the copy this process holds, or the retry
                // would read them again. The plain values SharedPreferencesUtil keeps in this
                // file stay.
                appContext.getSharedPreferences(SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE).edit()
                    .remove("__androidx_security_crypto_encrypted_prefs_key_keyset__")
                    .remove("__androidx_security_crypto_encrypted_prefs_value_keyset__").commit()
                clearSharedPreferencesFile(appContext, SHARED_PREFERENCES_FILE_NAME)
                
                masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
                sharedPreferences = EncryptedSharedPreferences.create(
                    SHARED_PREFERENCES_FILE_NAME,
                    masterKeyAlias,
                    appContext,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                )
                CrashLogger.logStringMessage(SecurePreferences::class.simpleName, "Keystore recovery successful")
            } catch (e2: Exception) {
                CrashLogger.logStringEntry(SecurePreferences::class.simpleName, "Keystore recovery failed, using fallback preferences: ${e2.message}")
                FirebaseCrashlytics.getInstance().recordException(e2)
                
                // Use regular SharedPreferences as a fallback to prevent app crashes
                sharedPreferences = appContext.getSharedPreferences("${SHARED_PREFERENCES_FILE_NAME}_fallback", Context.MODE_PRIVATE)
                masterKeyAlias = "" // No encryption used
            }
        }

        // Migrate data from the old Shared Preferences file, if any
        val oldSharedPreferences =
            appContext.getSharedPreferences(SHARED_PREFERENCES_KEY_OLD, Context.MODE_PRIVATE)
        // The migration runs on every construction. Once the legacy store has been cleared, later
        // runs take the else branch and only delete the file.
        if (oldSharedPreferences.all.isNotEmpty()) {
            try {
                // Each entry goes through the set operator with its own apply, so a value of a
                // type that operator does not handle is logged and not copied.
                oldSharedPreferences.copyTo(sharedPreferences)
                // With no argument this resolves to the private extension below, which clears
                // every key of the legacy store. It is not the public clearOnLogout(Context).
                oldSharedPreferences.clearOnLogout() // Clear the old Shared Preferences
                clearSharedPreferencesFile(appContext, SHARED_PREFERENCES_KEY_OLD) // Delete the old Shared Preferences file
            } catch (e: Exception) {
                // Entries copied before the exception stay in the new store, and the legacy file
                // is deleted either way.
                CrashLogger.logStringEntry(SecurePreferences::class.simpleName, "Migration failed: ${e.message}")
                // Continue with file cleanup even if migration fails
                clearSharedPreferencesFile(appContext, SHARED_PREFERENCES_KEY_OLD)
            }
        } else {
            // Delete the old Shared Preferences file if it's empty
            clearSharedPreferencesFile(appContext, SHARED_PREFERENCES_KEY_OLD)
        }
    }

    /**
     * The normal path clears the values this process holds, then deletes the encrypted XML file
     * (deleting the file alone would leave the old session readable until the process ends). The
     * key-by-key removal runs only if that throws.
     */
    fun clearOnLogout(context: Context) {
        try {
            sharedPreferences.clearOnLogout()
            clearSharedPreferencesFile(context, SHARED_PREFERENCES_FILE_NAME)
        } catch (e: Exception) {
            // Fall back to clearing the values, then the file
            sharedPreferences.clearSecurePreferencesValues()
            clearSharedPreferencesFile(context, SHARED_PREFERENCES_FILE_NAME)
            CrashLogger.logStringEntry("SecurePref", e.message)
        }
    }

    /**
     * Removes a fixed list of keys rather than calling clear(). Keys not listed, such as
     * SHARED_PREFS_IS_LOYALTY_PROMPT_DISMISSED_KEY, survive this path. Three keys are written as
     * literal strings here instead of companion constants.
     */
    private fun SharedPreferences.clearSecurePreferencesValues() {
        val editor = edit()

        with(editor) {
            remove(FCM_REGISTRATION_ID_KEY)
            remove("RECENT_SEARCH_LOCATION_LIST_KEY")
            remove("RECENT_SEARCH_TERM_JSON_LIST_KEY")
            remove(SHARED_PREFS_UPDATE_AVAILABLE_KEY)
            remove(SHARED_PREFS_UPDATE_NOTIFICATION_DISMISSED_KEY)
            remove(SHARED_PREFS_UPDATE_SERVER_MESSAGE_KEY)
            remove(SHARED_PREFS_UPDATE_VERSIONCODE_KEY)
            remove(SHARED_PREFS_ACCESS_TOKEN_KEY)
            remove("CURRENTBUILDVERSION_KEY")
            remove(SHARED_PREFS_DEVICE_ID_KEY)
            remove(SHARED_PREFS_EMAIL_KEY)
            remove(SHARED_PREFS_HAS_SENT_REG_ID)
            remove(SHARED_PREFS_IS_TODO_PROMPT_DISMISSED_KEY)
            remove(SHARED_PREFS_LOYALTY_PROMPT_LOYALTY_SPECIAL_ID_KEY)
            remove(SHARED_PREFS_NOTE_DIALOG_KEY)
            remove(SHARED_PREFS_REFRESH_TOKEN_KEY)
            remove(SHARED_PREFS_SHOWLOGIN_KEY)
            remove(SHARED_PREFS_TOKEN_EXPIRES_AT_KEY)
            remove(SHARED_PREFS_USERID_KEY)
            remove(SHARED_PREFS_FIRST_NAME_KEY)
            remove(SHARED_PREFS_LAST_NAME_KEY)
            remove(SHARED_PREFS_PHONE_KEY)
            remove(SHARED_PREFS_ZIP_CODE_KEY)
            remove(SHARED_PREFS_PENDING_REG_PASSWORD_KEY)
            remove(SHARED_PREFS_PENDING_REG_EMAIL_KEY)
            remove(SHARED_PREFS_PENDING_REG_TIMESTAMP_KEY)
        }

        // One apply for the whole list, so all the removals land in memory together.
        editor.apply()
    }

    /**
     * Reads every entry of the receiver (the source store) and writes each into destination
     * through the set operator.
     */
    private fun SharedPreferences.copyTo(destination: SharedPreferences) {
        for ((key, value) in all) {
            destination[key] = value
        }
    }

    /**
     * The lambda overload is what the edit { } calls in this class use. A plain edit() with no
     * argument still resolves to the platform method. apply updates memory at once and writes to
     * disk in the background.
     */
    inline fun SharedPreferences.edit(operation: SharedPreferences.Editor.() -> Unit) {
        val editor = edit()
        operation(editor)
        editor.apply()
    }

    /**
     * Only String, Int, Boolean, Float, Long and Set<String> are stored. Any other type is logged
     * and skipped. A null value matches String? and goes to putString.
     */
    operator fun SharedPreferences.set(key: String, value: Any?) {
        // The order of branches matters: String? comes first so that null is caught there. For a
        // Set, only String elements are kept; setOf("a", 1) is stored as {"a"}.
        when (value) {
            is String? -> edit { putString(key, value) }
            is Int -> edit { putInt(key, value) }
            is Boolean -> edit { putBoolean(key, value) }
            is Float -> edit { putFloat(key, value) }
            is Long -> edit { putLong(key, value) }
            is Set<*> -> edit { putStringSet(key, value.filterIsInstance<String>().toSet()) }
            else -> CrashLogger.logStringEntry(
                SecurePreferences::class.simpleName,
                "Unsupported Type: $value"
            )
        }
    }

    fun SharedPreferences.remove(key: String) {
        edit { remove(key) }
    }

    /**
     * Used both on the secure store at logout and on the legacy store after migration. clear()
     * drops every key, whatever its name.
     */
    private fun SharedPreferences.clearOnLogout() {
        edit { clear() }
    }

    /**
     * The result is String? because the platform getter is nullable, even though the default here
     * is not.
     */
    fun getString(key: String, defaultValue: String): String? {
        return sharedPreferences.getString(key, defaultValue)
    }

    fun putString(key: String, value: String){
        sharedPreferences.edit().putString(key, value).apply()
    }

    fun getStringSet(key: String, defaultValue: Set<String>): Set<String>? {
        return sharedPreferences.getStringSet(key, defaultValue)
    }

    fun putStringSet(key: String, value: Set<String>){
        sharedPreferences.edit().putStringSet(key, value).apply()
    }

    /**
     * The second parameter is the default returned when the key is absent. As with the other
     * platform getters, a key stored under a different type makes the read throw
     * ClassCastException.
     */
    fun getBoolean(key: String, value: Boolean): Boolean {
        return sharedPreferences.getBoolean(key, value)
    }

    fun putBoolean(key: String, value: Boolean){
        sharedPreferences.edit().putBoolean(key, value).apply()
    }

    fun getInt(key: String, value: Int): Int {
        return sharedPreferences.getInt(key, value)
    }

    fun putInt(key: String, value: Int){
        sharedPreferences.edit().putInt(key, value).apply()
    }

    fun getLong(key: String, value: Long): Long {
        return sharedPreferences.getLong(key, value)
    }

    fun putLong(key: String, value: Long){
        sharedPreferences.edit().putLong(key, value).apply()
    }

    fun remove(key: String){
        sharedPreferences.edit().remove(key).apply()
    }

    companion object {
        // Keys for shared preferences
        const val SHARED_PREFS_PHONE_KEY = "USER_PHONE"
        /**
         * getOrRetryEncryptedSharedPreferences reads this key with a default of -1 and logs only
         * values above zero as a valid id.
         */
        const val SHARED_PREFS_USERID_KEY = "CURRENTUSERID"
        const val SHARED_PREFS_ZIP_CODE_KEY = "USER_ZIP_CODE"
        const val SHARED_PREFS_SHOWLOGIN_KEY = "SHOWLOGIN"
        const val SHARED_PREFS_UPDATE_NOTIFICATION_DISMISSED_KEY = "UPDATE_NOTIFICATION_DISMISSED"
        const val SHARED_PREFS_UPDATE_SERVER_MESSAGE_KEY = "UPDATE_SERVER_MESSAGE"
        const val SHARED_PREFS_UPDATE_VERSIONCODE_KEY = "UPDATE_VERSION_CODE"
        const val SHARED_PREFS_FIRST_NAME_KEY = "USER_FIRST_NAME"
        const val SHARED_PREFS_LAST_NAME_KEY = "USER_LAST_NAME"
        const val SHARED_PREFS_IS_LOYALTY_PROMPT_DISMISSED_KEY = "IS_LOYALTY_PROMPT_DISMISSED"
        const val SHARED_PREFS_LOYALTY_PROMPT_LOYALTY_SPECIAL_ID_KEY = "LOYALTY_SPECIAL_IDS_DISMISSED"
        const val SHARED_PREFS_IS_TODO_PROMPT_DISMISSED_KEY = "IS_TODOPROMPT_DISMISSED"
        const val SHARED_PREFS_NOTE_DIALOG_KEY = "NOTE_DIALOG"
        const val SHARED_PREFS_UPDATE_AVAILABLE_KEY = "IS_UPDATE_AVAILABLE"
        const val SHARED_PREFS_EMAIL_KEY = "CURRENTEMAIL"
        const val SHARED_PREFS_ACCESS_TOKEN_KEY = "ACCESS_TOKEN"
        const val SHARED_PREFS_REFRESH_TOKEN_KEY = "REFRESH_TOKEN"
        const val SHARED_PREFS_TOKEN_EXPIRES_AT_KEY = "ACCESS_TOKEN_EXPIRES_AT"
        const val FCM_REGISTRATION_ID_KEY = "GCMREGISTRATIONID_KEY"
        const val SHARED_PREFS_HAS_SENT_REG_ID = "HASSENTREGID_KEY"
        const val SHARED_PREFS_DEVICE_ID_KEY = "DEVICEID"

        /**
         * These pending-registration keys are among those removed by the key-by-key logout
         * fallback.
         */
        const val SHARED_PREFS_PENDING_REG_EMAIL_KEY = "PENDING_REG_EMAIL"
        const val SHARED_PREFS_PENDING_REG_PASSWORD_KEY = "PENDING_REG_PASSWORD"
        const val SHARED_PREFS_PENDING_REG_TIMESTAMP_KEY = "PENDING_REG_TIMESTAMP"

        /**
         * Builds the path from the parent of filesDir. For example, the name prinotec_preferences
         * gives <parent>/shared_prefs/prinotec_preferences.xml. If the parent is null, nothing is
         * deleted.
         */
        fun clearSharedPreferencesFile(ctx: Context, fileName: String) {
            ctx.filesDir.parent?.also { dataPath ->
                try {
                    val preferencesFile = File("$dataPath/shared_prefs/$fileName.xml")
                    if (preferencesFile.exists()) {
                        preferencesFile.delete()
                    }
                } catch (e: Exception){
                    CrashLogger.logStringEntry(SecurePreferences::class.simpleName, "Unsupported Type: ${e.message}")
                }
            }
        }

        /**
         * Clears the master key first, then any other alias that matches the substrings below.
         * Each failure is logged and the rest still run.
         */
        private fun clearKeyStore() {
            try {
                val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }

                // Delete the master key
                try {
                    // Because getOrCreate creates the key when it is missing, containsAlias is
                    // true right after it, and the entry is deleted in both cases.
                    val masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
                    if (keyStore.containsAlias(masterKeyAlias)) {
                        keyStore.deleteEntry(masterKeyAlias)
                        CrashLogger.logStringMessage(SecurePreferences::class.simpleName, "Deleted keystore entry: $masterKeyAlias")
                    }
                } catch (e: Exception) {
                    CrashLogger.logStringEntry(SecurePreferences::class.simpleName, "Failed to delete master key: ${e.message}")
                }

                // Delete keys with our prefixes
                val aliases = keyStore.aliases()
                // The match is on substrings, so an alias such as x_prinotec_y is deleted, as is
                // any alias containing androidx.security.crypto.
                while (aliases.hasMoreElements()) {
                    val alias = aliases.nextElement()
                    if (alias.contains("_prinotec_") || alias.contains("androidx.security.crypto")) {
                        try {
                            keyStore.deleteEntry(alias)
                            CrashLogger.logStringMessage(SecurePreferences::class.simpleName, "Deleted keystore entry: $alias")
                        } catch (e: Exception) {
                            CrashLogger.logStringEntry(SecurePreferences::class.simpleName, "Failed to delete alias $alias: ${e.message}")
                        }
                    }
                }
            } catch (e: Exception) {
                // Reached when the keystore itself cannot be obtained or loaded; in that case no
                // entry is deleted.
                CrashLogger.logStringEntry(SecurePreferences::class.simpleName, "Failed to clear keystore: ${e.message}")
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }

        /**
         * Returns the stored user id, or -1 when none is stored or every attempt fails. The
         * constructor's own recovery runs first, so this catch is reached only for an exception
         * that escapes it. The second attempt starts after both preference files are deleted and
         * resetAppData has run.
         */
        fun getOrRetryEncryptedSharedPreferences(context: Context, currentUserId: Long) : Long {
            return try {
                CrashLogger.logStringMessage(
                    "secure_preferences",
                    "initial_loading_status: started"
                )

                // Each call builds a new instance, so the full init (key setup and migration) runs
                // before the read.
                SecurePreferences(context).getLong(SHARED_PREFS_USERID_KEY, -1L)
                    .also {
                        CrashLogger.logStringMessage(
                            "secure_preferences",
                            "initial_loading_status: 1st try successful | currentUserId isValid: ${it > 0}"
                        )
                    }
            } catch (e: Exception) {
                CrashLogger.logStringEntry(
                    "secure_preferences",
                    "initial_loading_status: failed 1st attempt | error: ${e.message}"
                )
                FirebaseCrashlytics.getInstance().recordException(e)

                try {
                    CrashLogger.logStringMessage(
                        "secure_preferences",
                        "Attempting final recovery"
                    )

                    // Clear all preference files
                    clearSharedPreferencesFile(context, SHARED_PREFERENCES_FILE_NAME)
                    // Deleting the fallback file too means the next constructor starts with no
                    // stored values in either file.
                    clearSharedPreferencesFile(context, "${SHARED_PREFERENCES_FILE_NAME}_fallback")

                    // Clear user data
                    PrinoTecActivity.resetAppData(context)

                    // Final attempt
                    SecurePreferences(context).getLong(SHARED_PREFS_USERID_KEY, -1L)
                        .also {
                            CrashLogger.logStringMessage(
                                "secure_preferences",
                                "Final recovery completed | currentUserId isValid: ${it > 0}"
                            )
                        }
                } catch (e2: Exception) {
                    CrashLogger.logStringEntry(
                        "secure_preferences",
                        "Final recovery failed: ${e2.message}"
                    )
                    // The -1 returned next matches the default used for an absent key, so callers
                    // see the same value for "no user" and "could not load".
                    FirebaseCrashlytics.getInstance().recordException(e2)
                    -1L
                }
            }
        }
    }
}
