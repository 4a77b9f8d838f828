/*
 * Stores a color and a reminder type for each to-do in a private preferences file. Each key is the
 * to-do id followed by a fixed suffix. saveToDoToCache writes both values in one editor, the
 * getters read them back with a caller default, and remove deletes both.
 */
package com.galmezo.petpartner.data.local

import android.content.Context
import android.content.SharedPreferences
import com.galmezo.petpartner.data.models.ReminderType

open class TodoPreferencesUtil(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
    private val todoColorKey = "todoColor"
    private val todoTypeKey = "todoType"

    companion object{
        private const val FILE_NAME = "to_do_preferences"
    }

    fun getColor(toDoID :String, defaultValue: String? = null): String? {
        // For the id "42" the key is "42todoColor"; an unknown id returns defaultValue.
        return prefs.getString(toDoID + todoColorKey, defaultValue)
    }

    fun getType(toDoID :String, defaultValue: String? = null): String? {
        return prefs.getString(toDoID + todoTypeKey, defaultValue)
    }

    fun remove(toDoID: String?) {
        // Null or empty ids are ignored, so the bare suffix keys are never removed through this
        // method.
        if (toDoID.isNullOrEmpty()) return
        val editor = prefs.edit()
        editor.remove(toDoID + todoTypeKey)
        editor.remove(toDoID + todoColorKey)
        editor.apply()
    }

    /**
     * A null color leaves any stored color in place. A null type is saved as ReminderType.OTHER's
     * value, so every save writes a type.
     */
    fun saveToDoToCache(toDoID: String, color: String?, type: ReminderType?) {
        val editor = prefs.edit()
        color?.let {
            editor.putString(toDoID + todoColorKey, it)
        }

        when (type) {
            null -> editor.putString(toDoID + todoTypeKey, ReminderType.OTHER.reminderType)
            else -> editor.putString(toDoID + todoTypeKey, type.reminderType)
        }
        editor.apply()
    }
}
