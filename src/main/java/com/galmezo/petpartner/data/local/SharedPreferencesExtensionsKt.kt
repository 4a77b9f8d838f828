/*
 * Adds putString and remove to any SharedPreferences; each call opens its own editor and applies
 * it asynchronously.
 */
@file:JvmName("SharedPreferencesExtensionsKt")

package com.galmezo.petpartner.data.local

import android.content.SharedPreferences

fun SharedPreferences.putString(key: String, value: String){
    edit().putString(key, value).apply()
}

fun SharedPreferences.remove(key: String){
    edit().remove(key).apply()
}
