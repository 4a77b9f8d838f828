package com.galmezo.petpartner.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import androidx.core.widget.NestedScrollView
import analytics.CrashLogger
import java.io.File
import java.io.FileOutputStream

object ScreenshotUtils {
    /**
     * Draws [view] into a JPEG in the cache directory (shared through the ".provider"
     * FileProvider as cache-path "images") and returns the file, or null when the view has no
     * size yet or the file cannot be written. A scroll view is drawn at the full height of its
     * content, not only the part on screen.
     */
    @JvmStatic
    fun captureView(context: Context, view: View): File? {
        val content = if ((view is ScrollView || view is NestedScrollView) && (view as ViewGroup).childCount > 0)
            view.getChildAt(0) else view
        if (content.width <= 0 || content.height <= 0) return null
        return try {
            val bitmap = Bitmap.createBitmap(content.width, content.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            // JPEG has no alpha, so transparent parts would otherwise turn black.
            canvas.drawColor(Color.WHITE)
            content.draw(canvas)
            val file = File(context.cacheDir, SCREENSHOT_FILE_NAME)
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            bitmap.recycle()
            file
        } catch (e: Exception) {
            CrashLogger.error(ScreenshotUtils::class.java, e.message)
            null
        }
    }

    private const val SCREENSHOT_FILE_NAME = "screenshot.jpg"
}
