package preferences

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager

/** The app's default shared preferences. */
object SharedPrefsProvider {

    fun getPreferences(context: Context): SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(context)

    /** Null when there is no context. */
    @JvmName("getPreferencesOrNull")
    fun getPreferences(context: Context?): SharedPreferences? =
        context?.let { getPreferences(it) }
}
