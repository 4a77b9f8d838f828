/*
 * Names of the preference files used across the data layer, exposed to Java as
 * SecurePreferencesKt.
 */
@file:JvmName("SecurePreferencesKt")

package com.galmezo.petpartner.data.local

const val SHARED_PREFERENCES_FILE_NAME = "prinotec_preferences"
const val BIOMETRICS_PREFS_FILE_NAME = "biometrics_prefs"
const val SHARED_PREFERENCES_KEY_OLD = "GALMEZO_PREFERENCES"
