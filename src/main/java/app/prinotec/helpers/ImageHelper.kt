/*
 * Manages the JPEG files and bitmaps used to pick, crop, upload and show pictures. Fixed-name
 * files sit in an images folder under the cache dir (crop output and thumbnail) and in a home
 * folder under internal files, so each write replaces the previous image. decodeSampledBitmap
 * reads a Uri in two passes, using calculateSampleSize against the activity's screen size.
 * scaleBitmap and toMultipartPart work on any Bitmap. startCrop hands a source Uri to UCrop with
 * the cache image file as its output.
 */
package app.prinotec.helpers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.widget.ImageView

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galmezo.petpartner.R
import com.galmezo.petpartner.utils.providers.PhotoProvider
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import com.squareup.picasso.Picasso
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.model.AspectRatio

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

abstract class ImageHelper {
    companion object {

        /**
         * Returns filesDir/home/image.jpg and creates the home folder if it is missing, but the
         * file itself may not exist yet. mkdir creates only this one level, and its result is not
         * checked.
         */
        fun getHomeImageFile(context: Context?): File? {
            if (context == null) return null
            val imagesFolder = File(context.filesDir, "home")
            if (!imagesFolder.exists()) {
                imagesFolder.mkdir()
            }
            return File(imagesFolder, "image.jpg")
        }

        /**
         * This is the crop output, cacheDir/images/image.jpg. It shares its folder with
         * getThumbnailFile, and its fixed name means each crop replaces the last one.
         */
        fun getCacheImageFile(activity: PrinoTecActivity): File {
            val imagesFolder = File(activity.cacheDir, "images")
            if (!imagesFolder.exists()) {
                imagesFolder.mkdir()
            }
            return File(imagesFolder, "image.jpg")
        }

        /**
         * Removes the file from getHomeImageFile, not the cache image. It returns false for a null
         * context or a missing file, otherwise the result of File.delete.
         */
        fun deleteCachedImage(context: Context?): Boolean {
            if (context == null) return false
            val imageFile = getHomeImageFile(context)
            return if (imageFile != null && imageFile.exists()) {
                imageFile.delete()
            } else {
                false
            }
        }

        fun getThumbnailFile(activity: PrinoTecActivity): File {
            val imagesFolder = File(activity.cacheDir, "images")
            if (!imagesFolder.exists()) {
                imagesFolder.mkdir()
            }

            return File(imagesFolder, "imageThumbnail.jpg")
        }

        /** Leverage UCrop to resize and crop user selected images
         *
         * @param activity interacting activity
         * @param sourceUri selected image uri
         * @param cropToCircle preset circle cropping modal
         */
        fun startCrop(activity: PrinoTecActivity, sourceUri: Uri, cropToCircle: Boolean = false) {
            val destinationFile = getCacheImageFile(activity)
            val destinationUri = PhotoProvider.getPhotoUri(destinationFile)
            val options = UCrop.Options().apply {
                val uCropPrimaryColor = activity.getColor(R.color.purple)
                val uCropDarkBackgroundColor = activity.getColor(R.color.main_cta_dark)
                val uCropWidgetIconColor = activity.getColor(R.color.white)

                setActiveControlsWidgetColor(uCropPrimaryColor)
                setToolbarColor(uCropWidgetIconColor)
                setStatusBarColor(uCropDarkBackgroundColor)
                setShowCropFrame(true)
                if (cropToCircle) {
                    // Index 0 makes this the first selected ratio. Circle mode uses a square frame
                    // with a round dimmed overlay, otherwise the frame is 16:9 without it.
                    setAspectRatioOptions(0, AspectRatio("1:1", 1f, 1f))
                    setCircleDimmedLayer(true)
                } else {
                    setAspectRatioOptions(0, AspectRatio("16:9", 16f, 9f))
                    setCircleDimmedLayer(false)
                }
                setActiveControlsWidgetColor(uCropPrimaryColor)
                setToolbarWidgetColor(uCropPrimaryColor)
                setCompressionQuality(100)
            }
            // start(activity) opens the crop screen for a result. The cropped image is written to
            // destinationUri, and the outcome comes back through the activity's result handling.
            UCrop.of(sourceUri, destinationUri)
                .withOptions(options)
                .start(activity)
        }

        /** Compresses a bitmap to JPEG and wraps it as a multipart form part [MultipartBody.Part] */
        fun toMultipartPart(bitmap: Bitmap?): MultipartBody.Part? {
            if (bitmap == null) return null
            return try {
                val baos = ByteArrayOutputStream()
                // Quality is 80 of 100, and the whole JPEG is held in memory as a byte array.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos)
                val imageByteArray: ByteArray = baos.toByteArray()

                val requestFile: RequestBody = imageByteArray.toRequestBody(
                    "image/jpeg".toMediaType()
                )

                // The image is sent under the form field "userfile" with the file name
                // "image.jpg".
                MultipartBody.Part.createFormData("userfile", "image.jpg", requestFile)
            } catch (e: Exception) {
                // Any failure is reported to Crashlytics, and the caller gets null instead of an
                // exception.
                FirebaseCrashlytics.getInstance().recordException(e)
                null
            }
        }

        /** Scales a bitmap so that its longer side equals maxDensity */
        fun scaleBitmap(bitmap: Bitmap, maxDensity: Int): Bitmap {
            val h = bitmap.height
            val w = bitmap.width
            val scaledWidth: Int
            val scaledHeight: Int

            // Keep the aspect ratio; a square image gets maxDensity on both sides
            if (w >= h) {
                scaledWidth = maxDensity
                scaledHeight = if (h < w) (maxDensity * (h.toFloat() / w)).toInt() else maxDensity
            } else {
                scaledHeight = maxDensity
                scaledWidth = (maxDensity * (w.toFloat() / h)).toInt()
            }
            return Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true)
        }

        fun calculateSampleSize(options: BitmapFactory.Options): Int {
            val height: Int = options.outHeight
            val width: Int = options.outWidth
            var sampleSize = 2
            val screenWidth = PrinoTecActivity.screenWidth
            val screenHeight = PrinoTecActivity.screenHeight

            // Images that fit on the screen keep a sample size of 2,
            // larger ones are scaled down by the ratio to the screen size.
            if (height > screenHeight || width > screenWidth) {
                sampleSize = if (width > height) {
                    // Width is bigger, we resize based on height
                    Math.round(height.toFloat() / screenHeight)
                } else {
                    Math.round(width.toFloat() / screenWidth)
                }
            }
            return sampleSize
        }

        fun decodeSampledBitmap(activity: PrinoTecActivity, imageUri: Uri?): Bitmap? {
            if (imageUri == null) return null
            try {
                val imageStream: InputStream =
                    activity.contentResolver.openInputStream(imageUri) ?: return null
                val options: BitmapFactory.Options = BitmapFactory.Options()
                // The first pass only fills outWidth and outHeight. decodeStream returns no bitmap
                // here.
                options.inJustDecodeBounds = true
                BitmapFactory.decodeStream(imageStream, null, options)
                imageStream.close()

                options.inJustDecodeBounds = false
                // The stream is reopened because the first pass has already consumed the earlier
                // one.
                val imageStream2: InputStream =
                    activity.contentResolver.openInputStream(imageUri) ?: return null
                // The sample size must be set before the second decode, which reads the real
                // pixels.
                options.inSampleSize = calculateSampleSize(options)
                val bitmap = BitmapFactory.decodeStream(imageStream2, null, options)
                imageStream2.close()
                return bitmap
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            // This is reached after either caught exception. Errors are only printed, and the
            // caller sees null.
            return null
        }

        fun loadInto(url: String?, imageView: ImageView) {
            // Picasso loads asynchronously, so the scale type below is set before the image
            // arrives.
            Picasso.get().load(url).into(imageView)

            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        }
    }
}
