/*
 * Returns a device id for a user, preferring a positive id from the user's local database record
 * and otherwise reading the stored "DEVICEID" preference, with -1 as the default.
 */
package com.galmezo.petpartner.viewmodel

import android.content.Context
import com.galmezo.petpartner.data.local.PrinoTecDB
import com.galmezo.petpartner.data.local.SecurePreferences

abstract class DeviceIdResolver {
    companion object {

        fun resolveDeviceId(context: Context, userId: Long): Long {
            val db = PrinoTecDB.getInstance(context)
            val user = db.findDeviceForUser(userId)
            if (user != null && user.deviceId > 0) {
                return user.deviceId
            }

            val securePrefs = SecurePreferences(context)
            return securePrefs.getLong("DEVICEID", -1)
        }
    }
}
