/*
 * Reads a photo's stored orientation through MediaStore and tells whether the device screen falls
 * in the large size classes.
 */
package com.galmezo.petpartner.utils

import android.content.Context
import android.content.res.Configuration
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore

import com.galmezo.petpartner.view.activities.PrinoTecActivity

/**
 * image rotation
 */
abstract class ImageOrientationHelper {

    companion object ImageOrientationReader {
        fun getPhotoOrientation(
            activity: PrinoTecActivity,
            // this is of type android.net.Uri
            photoUri: Uri
        ) : Int {
            var orientation = -1
            val orientationColumn: Array<String> = arrayOf<String>(MediaStore.Images.ImageColumns.ORIENTATION)
            val cur: Cursor? = activity.contentResolver?.query(photoUri, orientationColumn, null, null, null)
            // use closes the cursor even on the early return; any row count other than one, or a
            // null cursor, yields -1.
            cur?.use { cursor ->
                if (cursor.count != 1) {
                    return -1
                }
                cursor.moveToFirst()
                orientation = cursor.getInt(0)
            }
            return orientation
        }

        fun isLargeScreen(context: Context): Boolean {
            // Check if the screen size is large (e.g., tablet)
            val screenLayout = context.resources.configuration.screenLayout
            // The infix and binds tighter than >=, so the masked size class is what gets compared:
            // large and xlarge pass, small and normal fail.
            return screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE
        }
    }
}
