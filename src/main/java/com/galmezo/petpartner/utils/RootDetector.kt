/*
 * Combines three independent root signs, and any one of them is enough: the build tags, any listed
 * su-style path existing, or any listed package being installed. No result is cached, so every
 * call repeats the file and package lookups.
 */
package com.galmezo.petpartner.utils

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import java.io.File

/**
 * Tells whether the device looks rooted: a test-keys build, an su binary on a usual path, or a
 * root manager app installed.
 */
object RootDetector {

    private val suPaths = arrayOf(
        "/system/app/Superuser.apk",
        "/sbin/su",
        "/system/bin/su",
        "/system/xbin/su",
        "/data/local/xbin/su",
        "/data/local/bin/su",
        "/system/sd/xbin/su",
        "/system/bin/failsafe/su",
        "/data/local/su",
        "/su/bin/su"
    )

    private val rootPackages = arrayOf(
        "com.topjohnwu.magisk",
        "eu.chainfire.supersu",
        "com.noshufou.android.su",
        "com.koushikdutta.superuser"
    )

    /**
     * || short-circuits, so the cheap build-tag check runs first, and the filesystem and package
     * manager are touched only when the earlier checks fail.
     */
    @JvmStatic
    fun isDeviceRooted(context: Context): Boolean =
        Build.TAGS?.contains("test-keys") == true ||
            suPaths.any { File(it).exists() } ||
            rootPackages.any { isInstalled(context, it) }

    private fun isInstalled(context: Context, packageName: String): Boolean =
        try {
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
}
