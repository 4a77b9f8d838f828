/*
 * Reports the OS level, fixed app version values and a device name such as "Google" + "Pixel 7".
 * The manufacturer prefix is dropped when the model already contains it, and that match is
 * case-sensitive.
 */
package com.galmezo.petpartner.utils

import android.os.Build

object DeviceInfo {
    fun getOsVersion(): String = Build.VERSION.SDK_INT.toString()

    fun getVersionCode(): Int = 1244

    fun getAppVersionName(): String = "9.21.2"

    fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        return if (model.contains(manufacturer)) {
            TextFormatter.capitalizeFirst(model)
        } else {
            TextFormatter.capitalizeFirst(manufacturer) + " " + model
        }
    }
}
