/*
 * Base activity that the app's screens extend, paired with a companion object that holds
 * process-wide session state: the signed-in user, tokens and ids, the shared progress dialog,
 * screen metrics, and feature flags read from Firebase Remote Config. onCreate fills that shared
 * state where it is still empty, starts a remote-config fetch whose result loadRemoteConfig copies
 * into the flags, and reloads the user from the secure preferences if the in-memory reference is
 * gone; onResume repeats that reload. Instance methods show error, permission, progress and alarm
 * dialogs, and pass camera or gallery results through a crop step into photoBitmap and
 * thumbnailBitmap. retrieveTokens checks the stored access token, refreshes it over the network
 * when it has expired, and runs the caller's Runnable only once a valid token exists; any token
 * failure calls forceLogout, which sends a logout request on a background thread, wipes local data
 * and restarts at StartupActivity.
 */
package com.galmezo.petpartner.view.activities

import android.Manifest
import android.app.Application
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Matrix
import android.location.Location
import android.media.ExifInterface
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.WindowManager

import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.inappmessaging.FirebaseInAppMessaging
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import com.galmezo.petpartner.BuildConfig
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.local.PrinoTecDB
import com.galmezo.petpartner.data.local.SecurePreferences
import com.galmezo.petpartner.data.local.SharedPreferencesUtil
import com.galmezo.petpartner.data.models.AuthenticationToken
import com.galmezo.petpartner.data.models.db.User
import com.galmezo.petpartner.data.models.db.place.Place
import com.galmezo.petpartner.data.models.mappers.firebase.UrlValidationConfig
import com.galmezo.petpartner.data.models.requests.PrinoTecAuthenticationRequest
import com.galmezo.petpartner.data.remote.api.PrinoTecAPI
import com.galmezo.petpartner.data.repositories.DeviceRepository
import com.galmezo.petpartner.data.repositories.TokenRepository
import com.galmezo.petpartner.data.repositories.UserRepository
import com.galmezo.petpartner.utils.AlarmScheduler
import com.galmezo.petpartner.utils.Resource
import com.galmezo.petpartner.utils.InAppClickTracker
import com.galmezo.petpartner.utils.NetworkUtils
import com.galmezo.petpartner.utils.ResourceStatus
import com.galmezo.petpartner.utils.SmartLinks
import com.galmezo.petpartner.utils.providers.PhotoProvider
import com.galmezo.petpartner.viewmodel.DeviceIdResolver
import com.galmezo.petpartner.viewmodel.RefreshTokenException
import com.yalantis.ucrop.UCrop
import app.prinotec.helpers.ImageHelper
import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.ApiRequestType
import analytics.CrashLogger
import analytics.FirebaseAnalyticsHelper
import logging.Logger
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import java.util.Calendar
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * Declared open so screens can subclass it; showErrorMessage and showResourceError are open so a
 * screen can override how errors are presented.
 */
open class PrinoTecActivity : AppCompatActivity() {
    /**
     * Per-activity flag that stays false until loadRemoteConfig sees the remote key root_detection
     * equal to "1". The fetch completes asynchronously after onCreate, so a caller that reads it
     * early gets false.
     */
    private var rootDetectionEnabled = false

    fun getRootDetectionEnabled(): Boolean {
        return rootDetectionEnabled
    }

    /**
     * Rebuilt by showUpdateDialog on every onResume and exposed through updateDialogBuilder.
     * Nothing in this class calls show on it, and it is null until the first onResume.
     */
    private var _mUpdateDialogBuilder: AlertDialog.Builder? = null
    val updateDialogBuilder: AlertDialog.Builder?
        get() = _mUpdateDialogBuilder

    /* Saves a permission as denied in the secure preferences if the user doesn't want the application to use the permission */
    fun savePermissionDenied(permission: String) {
        // The permission string itself is the preference key. Storing false makes
        // isPermissionAllowed return false for that permission until the key is rewritten. If the
        // secure store is null, the call does nothing.
        val sharedPrefs = getSecurePreferences(this)
        sharedPrefs?.putBoolean(permission, false)
    }

    /**
     * Persists a signed-in user. The keys written here (SHOWLOGIN, CURRENTEMAIL, CURRENTUSERID)
     * are the ones restoreSession and loadCurrentUser read back, and each value is mirrored into
     * the companion fields so memory and storage agree. setCurrentUser runs last, after the
     * database write. A null user only dismisses the shared progress dialog.
     */
    fun saveUserSession(user: User?) {
        if (progressDialog != null) {
            progressDialog?.dismiss()
        }
        if (user != null) {
            val sharedPrefs = getSecurePreferences(this)
            sharedPrefs?.putBoolean("SHOWLOGIN", false)
            sharedPrefs?.putString("CURRENTEMAIL", user.emailAddress)
            sharedPrefs?.putLong("CURRENTUSERID", user.userId)

            setShowLoginScreen(false)
            setCurrentEmail(user.emailAddress)
            setCurrentUserId(user.userId)

            PrinoTecDB.getInstance(this).createDBObject(user)

            setCurrentUser(user)
        }
    }

    private var photoUri: Uri? = null
    var photoBitmap: Bitmap? = null
    var thumbnailBitmap: Bitmap? = null
    private var alertDialog: AlertDialog? = null

    private var noNetworkDialogBuilder: AlertDialog.Builder? = null

    /* Checks the secure preferences if the user has previously denied permission to the app */
    fun isPermissionAllowed(permission: String): Boolean {
        val sharedPrefs = getSecurePreferences(this)
        // The default of true means a permission never refused through showPermissionRationale
        // counts as allowed, while a null secure store reads as not allowed. This is the app's own
        // record of the user's choice and says nothing about the OS grant, which
        // isPermissionGranted checks.
        return sharedPrefs != null && sharedPrefs.getBoolean(permission, true)
    }

    fun isPermissionGranted(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED
    }

    /* Displays a popup dialog with a message */
    fun showMessageDialog(message: String?) {
        // A null or empty message shows nothing. The OK button has no listener, so it only closes
        // the dialog.
        if (!message.isNullOrEmpty()) {
            val alertDialogBuilder = AlertDialog.Builder(this)
            alertDialogBuilder.setMessage(message)
            alertDialogBuilder.setPositiveButton(R.string.ok, null)
            alertDialogBuilder.show()
        }
    }

    /* Displays a popup dialog with a one action button and user action */
    fun showConfirmDialog(title: String?, message: String?, listener: DialogInterface.OnClickListener?) {
        val alertDialogBuilder = AlertDialog.Builder(this)
        alertDialogBuilder.setTitle(title)
        alertDialogBuilder.setMessage(message)
        // Back presses and outside taps do not close this dialog, so the OK button, and with it
        // the listener, is the only way out; a null listener just dismisses.
        alertDialogBuilder.setCancelable(false)
        alertDialogBuilder.setPositiveButton(R.string.ok, listener)
        alertDialogBuilder.show()
    }

    /**
     * Shows an error dialog that replaces any visible dialog, and when endPoint is given also logs
     * an errorModal analytics event. The dialog work is posted with runOnUiThread, so this can be
     * called from a background callback; the analytics call runs on the caller's thread.
     */
    open fun showErrorMessage(location: AnalyticsScreen,
                              errorMessage: String? = null,
                              errorDescription: String? = null,
                              endPoint: ApiRequestType? = null,
                              statusCode: Int? = null,
                              listener: DialogInterface.OnClickListener? = null) {

        // A null or empty title or description falls back to fixed English text. For example,
        // showErrorMessage(screen) with no other arguments shows "Something went wrong..." over
        // "Please try again in a moment".
        val message = if(errorMessage.isNullOrEmpty()){"Something went wrong..."}else{errorMessage}
        val description = if(errorDescription.isNullOrEmpty()){"Please try again in a moment"}else{errorDescription}

        val alertDialogBuilder = AlertDialog.Builder(this)
        alertDialogBuilder.setTitle(message)
        alertDialogBuilder.setMessage(description)
        alertDialogBuilder.setPositiveButton(getString(R.string.ok), listener)

        // Replaces any visible progress or alert dialog with the error dialog
        runOnUiThread {
            try {
                // progressDialog is the companion-wide dialog, so this can close a spinner started
                // by another activity; alertDialog is this instance's last error dialog.
                if (progressDialog != null && progressDialog!!.isShowing) {
                    progressDialog?.dismiss()
                }
                if (alertDialog != null && alertDialog!!.isShowing) {
                    alertDialog?.dismiss()
                }
                // No dialog is created once the activity is finishing. The BadTokenException catch
                // covers a window that goes away between this check and show.
                if (!isFinishing) {
                    val dialog = alertDialogBuilder.create()
                    // Kept so that the next error, or showAlarmPermissionDialog, can dismiss it.
                    alertDialog = dialog
                    dialog?.show()
                }
            } catch (ex: WindowManager.BadTokenException) {
                CrashLogger.logStringEntry("Insurance Market", ex.message)
            }
        }

        // The event bundle uses the caller's raw errorDescription, not the fallback text. A call
        // with endPoint set, errorDescription null and statusCode 500 logs location, statusCode
        // 500 and endPoint, but no error key.
        if (endPoint != null) {
            val bundle = Bundle()
            bundle.putString("location", location.screenName)
            if (!errorDescription.isNullOrEmpty()) {
                bundle.putString("error", errorDescription)
            }
            if (statusCode != null) {
                bundle.putInt("statusCode", statusCode)
            }
            bundle.putString("endPoint", endPoint.endpointName)
            FirebaseAnalyticsHelper.logTrackedEvent(AnalyticsAction.LOAD, "errorModal", location, bundle)
        }
    }

    /**
     * Turns a failed Retrofit response into an error dialog. statusCode is null when no response
     * is passed, and NetworkUtils.parseError decides whether the error body yields usable details.
     */
    fun handleRetrofitError(location : AnalyticsScreen, response: Response<*>? = null, errorTitle: String? = null, errorMessage: String? = null, endPoint: ApiRequestType? = null) {
        val errorResponse = response?.errorBody()
        val statusCode = response?.code()

        val errorInfo = NetworkUtils.parseError(errorResponse, statusCode)

        // With valid parsed details, the description prefers the server's errorDescription, then
        // the caller's errorMessage, then an empty string, which showErrorMessage replaces with
        // its default text. For example, an empty parsed description and a null errorMessage end
        // up as "Please try again in a moment".
        if (errorInfo != null && errorInfo.isValid) {
            val message = if(errorTitle.isNullOrEmpty()){"Something went wrong..."}else{errorTitle}
            val description = if(!errorInfo.errorDescription.isNullOrEmpty()){errorInfo.errorDescription}else{errorMessage}

            showErrorMessage(location, message, description ?: "", endPoint, statusCode)

            return
        }

        // A missing or unparseable error body ignores errorTitle and errorMessage and shows the
        // generic title with the localized retry string.
        val description = getString(R.string.please_try_again_in_a_moment)
        showErrorMessage(location, "Something went wrong...", description, endPoint, statusCode)
    }

    /* Shows a rationale for allowing permissions to work inside the application */
    fun showPermissionRationale(context: Context?, code: Int, permission: String) {
        // message stays empty for any permission outside the five listed, and the dialog is still
        // shown with no body text. A null context returns before any dialog appears.
        var message = ""
        if (context == null) return

        when (permission) {
            Manifest.permission.ACCESS_FINE_LOCATION -> message =
                getString(R.string.location_permission_rationale)

            Manifest.permission.ACCESS_COARSE_LOCATION -> message =
                getString(R.string.location_permission_rationale)

            Manifest.permission.CALL_PHONE -> message =
                getString(R.string.call_phone_permission_rationale)

            Manifest.permission.WRITE_CALENDAR -> message =
                getString(R.string.calendar_permission_rationale)

            Manifest.permission.WRITE_EXTERNAL_STORAGE -> message =
                getString(R.string.external_storage_permission_rationale)
        }

        // The positive choice records the refusal through savePermissionDenied, so
        // isPermissionAllowed returns false from then on. The negative choice asks the OS again on
        // this activity with the caller's request code, so the result arrives in this activity's
        // onRequestPermissionsResult under that code. The dialog itself is attached to the given
        // context.
        MaterialAlertDialogBuilder(context)
            .setTitle(R.string.permission_denied)
            .setMessage(message)
            .setPositiveButton(R.string.i_m_sure) { _: DialogInterface, _: Int ->
                savePermissionDenied(permission)
            }
            .setNegativeButton(R.string.re_try) { _: DialogInterface, _: Int ->
                requestPermissions(arrayOf(permission), code)
            }
            .show()
    }

    /* Displays and opens phone settings to manually enable app permissions */
    fun showPermissionSettingsDialog(context: Context, permission: String) {
        // Uses the same message selection as showPermissionRationale but with the settings
        // variants of the strings; a permission outside the list again leaves the body empty.
        var message = ""

        when (permission) {
            Manifest.permission.ACCESS_FINE_LOCATION -> message =
                getString(R.string.location_permission_rationale_settings)

            Manifest.permission.ACCESS_COARSE_LOCATION -> message =
                getString(R.string.location_permission_rationale_settings)

            Manifest.permission.CALL_PHONE -> message =
                getString(R.string.call_phone_permission_rationale_settings)

            Manifest.permission.WRITE_CALENDAR -> message =
                getString(R.string.calendar_permission_rationale_settings)

            Manifest.permission.WRITE_EXTERNAL_STORAGE -> message =
                getString(R.string.external_storage_permission_rationale_settings)
        }

        MaterialAlertDialogBuilder(context)
            .setTitle(getString(R.string.permission_denied))
            .setMessage(message)
            .setPositiveButton(R.string.ok) { _: DialogInterface, _: Int -> }
            .setNegativeButton(R.string.go_to_settings) { _: DialogInterface, _: Int ->
                val appSettings = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                // A package: URI carrying this app's package name opens the app's own details page
                // in system settings, where the user can grant the permission by hand.
                val uri = Uri.fromParts("package", packageName, null)
                appSettings.setData(uri)
                startActivityForResult(appSettings, 10)
            }
            .show()
    }

    open fun showResourceError(location: AnalyticsScreen, resource: Resource<*>) {
        // Only ERROR resources show anything; other statuses are ignored. The resource's title,
        // message, endpoint and status code map one-to-one onto showErrorMessage.
        if(resource.status == ResourceStatus.ERROR){
            showErrorMessage(location, resource.title, resource.message, resource.endpoint, resource.statusCode)
        }
    }

    /* Shows a progress dialog on the screen for async operations */
    fun showProgress(message: String?) {
        // Any spinner already showing is closed first, so at most one progress dialog is open
        // across activities. dismissProgressDialog skips the dismissal while this activity is
        // finishing; in that case the check below finds the old dialog still showing and returns
        // without opening a new one.
        dismissProgressDialog()

        var msg = message
        if (msg.isNullOrEmpty()) msg = ""

        if (progressDialog != null && progressDialog!!.isShowing) return

        // The new dialog has an empty title and is indeterminate and cancelable. It replaces the
        // shared companion reference, which onDestroy and the token-refresh paths dismiss later.
        progressDialog = ProgressDialog.show(this, "", msg, true, true)
    }

    fun dismissProgressDialog() {
        // The shared reference is kept after dismissal, so later isShowing checks on it simply
        // return false.
        if (progressDialog != null && !isFinishing) {
            if (progressDialog != null && progressDialog!!.isShowing) {
                progressDialog?.dismiss()
            }
        }
    }

    override fun finish() {
        super.finish()
    }

    /**
     * Clears any progress and error dialog. Then, if the exact-alarm permission is missing and the
     * user has not opted out of these reminders, it shows the dialog AlarmScheduler builds;
     * activityIsPaused is passed to that builder unchanged.
     */
    fun showAlarmPermissionDialog(activityIsPaused: Boolean) {

        if (progressDialog != null) {
            if (progressDialog!!.isShowing) progressDialog?.dismiss()
        }

        if (alertDialog != null) {
            if (alertDialog!!.isShowing) alertDialog?.dismiss()
        }

        try {
            val askForAlarmPermission = !AlarmScheduler.hasExactAlarmPermission(this)

            if (askForAlarmPermission) {
                val hasUserOptedOutOfAlarmReminders = SharedPreferencesUtil.hasUserOptedOutOfAlarmPermissionReminders(
                    this
                )
                if (!hasUserOptedOutOfAlarmReminders) {
                    // AlarmScheduler returns a framework android.app.AlertDialog.Builder, not the
                    // AndroidX builder used elsewhere in this class. It may return null, in which
                    // case nothing is shown or recorded.
                    val dialog: android.app.AlertDialog.Builder? = AlarmScheduler.buildPermissionDialog(this, activityIsPaused)
                    if (dialog != null) {
                        dialog.show()
                        // The shown-once flag is written only after a dialog has actually been
                        // displayed, and only the first time.
                        val hasShowAlarmDialog = SharedPreferencesUtil.hasAlarmPermissionBeenShown(this)
                        if (!hasShowAlarmDialog) {
                            SharedPreferencesUtil.setAlarmPermissionHasBeenShown(this)
                        }
                    }
                }
            }
        }catch (ex: Exception){
            // Any failure from the permission check or the dialog is recorded and swallowed, so
            // callers never see an exception.
            FirebaseCrashlytics.getInstance().recordException(ex)
        }
    }

    /**
     * Returns false when offline. The no-network dialog appears at most once until its dismissal
     * resets the shared flag, so one dialog covers every activity.
     */
    fun ensureNetworkConnected() : Boolean{
        // Connectivity is checked on every call and not cached, and networkAvailable from onCreate
        // is not updated here. The builder exists only after onCreate, so before that the method
        // still returns false but shows nothing.
        if(!NetworkUtils.isNetworkAvailable(this)){
            if(noNetworkDialogBuilder != null && !noNetworkDialogShown && !isFinishing) {
                noNetworkDialogBuilder?.show()
                // noNetworkDialogShown lives in the companion object, so another activity calling
                // this while the dialog is up will not open a second one. The OK button and the
                // dismiss listener set in onCreate clear the flag again.
                noNetworkDialogShown = true
            }

            return false
        }
        return true
    }

    /**
     * Camera and gallery results both go to the crop step. Only the crop result fills photoBitmap
     * and thumbnailBitmap. The boolean passed to startCrop separates the PrinoTec flow (true) from
     * the plain one (false).
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            // Camera result: the image is read from ImageHelper.getCacheImageFile, so the capture
            // intent must have been given this same file. false is passed to startCrop.
            TAKE_PICTURE_CALLBACK -> {

                if (resultCode == RESULT_OK) {

                    // The camera output is read from the fixed cache image file the camera was
                    // given, not from the intent. notifyChange lets content observers pick up the
                    // new file before it is decoded and cropped.
                    val photoFile = ImageHelper.getCacheImageFile(this)
                    // photoFile is asserted non-null, so a null return from getCacheImageFile
                    // throws here, outside any try.
                    val takenPhotoUri = PhotoProvider.getPhotoUri(photoFile!!)

                    contentResolver.notifyChange(takenPhotoUri, null)
                    ImageHelper.decodeSampledBitmap(this, takenPhotoUri)
                    // start cropping activity for pre-acquired image saved on the device
                    ImageHelper.startCrop(this, takenPhotoUri, false)
                }
            }

            // Gallery result: the picked content URI comes from data.data. A missing intent or URI
            // is ignored, and a failing startCrop is recorded rather than thrown.
            BROWSE_PHOTO_CALLBACK -> {

                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        val photoUri = data.data
                        if (photoUri != null) {
                            try {
                                ImageHelper.startCrop(this, photoUri, false)
                            } catch (e: Exception) {
                                FirebaseCrashlytics.getInstance().recordException(e)
                            }
                        }
                    }
                }
            }

            // Works like the camera branch, but reads ImageHelper.getHomeImageFile and passes true
            // to startCrop.
            TAKE_PRINOTEC_PICTURE_CALLBACK -> {

                if (resultCode == RESULT_OK) {
                    val photoFile = ImageHelper.getHomeImageFile(this)
                    val takenPhotoUri = PhotoProvider.getPhotoUri(photoFile!!)

                    contentResolver.notifyChange(takenPhotoUri, null)
                    ImageHelper.decodeSampledBitmap(this, takenPhotoUri)

                    // start cropping activity for pre-acquired image saved on the device
                    ImageHelper.startCrop(this, takenPhotoUri, true)
                }
            }

            // Works like the gallery branch, with true passed to startCrop.
            BROWSE_PRINOTEC_PHOTO_CALLBACK -> {

                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        val photoUri = data.data
                        if (photoUri != null) {
                            try {
                                ImageHelper.startCrop(this, photoUri, true)
                            } catch (e: Exception) {
                                FirebaseCrashlytics.getInstance().recordException(e)
                            }
                        }
                    }
                }
            }

            // Crop result: the cropped image is decoded, scaled, rotated to its EXIF orientation
            // and stored as photoBitmap plus a smaller thumbnailBitmap. A cancelled crop or a null
            // decode leaves the previous bitmaps and photoUri untouched.
            UCrop.REQUEST_CROP -> {
                if (resultCode == RESULT_OK) {

                    // The cropped image is read back from the crop destination (see startCrop).
                    val photoFile = ImageHelper.getCacheImageFile(this)
                    val takenPhotoUri = PhotoProvider.getPhotoUri(photoFile!!)
                    contentResolver.notifyChange(takenPhotoUri, null)
                    val myBmp = ImageHelper.decodeSampledBitmap(this, takenPhotoUri)

                    if (myBmp != null) {
                        try {
                            // photoUri is updated only once the decode has succeeded.
                            photoUri = takenPhotoUri

                            // Earlier bitmaps are recycled before being replaced, so any reference
                            // a caller kept from a previous crop must not be drawn after this
                            // point.
                            if (photoBitmap != null) {
                                photoBitmap?.recycle()
                                photoBitmap = null
                            }

                            if (thumbnailBitmap != null) {
                                thumbnailBitmap?.recycle()
                                thumbnailBitmap = null
                            }

                            // The decoded bitmap is scaled with 960 passed to
                            // ImageHelper.scaleBitmap and then recycled, so myBmp must not be used
                            // after the next line.
                            photoBitmap = ImageHelper.scaleBitmap(myBmp, 960)
                            myBmp.recycle()

                            val scaledBitmap = photoBitmap
                            if (scaledBitmap != null) {
                                // Rotate the photo according to its EXIF orientation
                                val ei = ExifInterface(photoFile!!.absolutePath)
                                val orientation = ei.getAttributeInt(
                                    ExifInterface.TAG_ORIENTATION,
                                    ExifInterface.ORIENTATION_NORMAL
                                )

                                // Only the three pure rotations are handled. Normal, undefined and
                                // mirrored orientations leave rotateAngle at 0 and the bitmap as
                                // scaled.
                                var rotateAngle = 0
                                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) rotateAngle =
                                    90
                                if (orientation == ExifInterface.ORIENTATION_ROTATE_180) rotateAngle =
                                    180
                                if (orientation == ExifInterface.ORIENTATION_ROTATE_270) rotateAngle =
                                    270

                                // Rotation is about the bitmap centre with filtering on, and
                                // createBitmap sizes the result to the rotated bounds. For
                                // example, a 960x720 scaled image with ORIENTATION_ROTATE_90
                                // becomes a 720x960 photoBitmap.
                                if (rotateAngle != 0) {
                                    val matrix = Matrix()
                                    matrix.setRotate(
                                        rotateAngle.toFloat(),
                                        scaledBitmap.width.toFloat() / 2,
                                        scaledBitmap.height.toFloat() / 2
                                    )
                                    photoBitmap = Bitmap.createBitmap(
                                        scaledBitmap,
                                        0,
                                        0,
                                        scaledBitmap.width,
                                        scaledBitmap.height,
                                        matrix,
                                        true
                                    )
                                }

                                // The thumbnail is taken from the rotated image, with 600 passed
                                // to scaleBitmap, so both bitmaps share one orientation.
                                thumbnailBitmap = ImageHelper.scaleBitmap(photoBitmap ?: scaledBitmap, 600)
                            }

                        } catch (ex: Exception) {
                            // A failure here, such as reading EXIF, is recorded and swallowed. If
                            // it happens after scaling, photoBitmap may already hold the new image
                            // while thumbnailBitmap is still null.
                            FirebaseCrashlytics.getInstance().recordException(ex)
                        }
                    }
                }
            }
        }
    }

    /* Initial setup shared by the application's activities */
    override fun onCreate(savedInstanceState: Bundle?) {

        // Most of this setup writes companion fields, so it runs for every activity but only fills
        // values that are still unset. The exceptions are networkAvailable,
        // shouldShowCareCreditModal and secPrefs, which are overwritten each time.
        super.onCreate(savedInstanceState)

        enableEdgeToEdge()

        // A snapshot taken once per activity creation; it is not refreshed when connectivity
        // changes.
        networkAvailable = NetworkUtils.isNetworkAvailable(this)

        // The builder belongs to this instance, so every new activity builds its own; only the
        // shown flag is shared.
        if (noNetworkDialogBuilder == null) {
            noNetworkDialogBuilder = AlertDialog.Builder(this)
            noNetworkDialogBuilder!!.setTitle(R.string.no_network_connection_title)
            noNetworkDialogBuilder?.setMessage(R.string.no_network_connection_message)

            // Both the OK button and the dismiss listener clear noNetworkDialogShown, so a dialog
            // closed by a back press or an outside tap also lets ensureNetworkConnected show one
            // again.
            noNetworkDialogBuilder?.setPositiveButton("Ok") { dialog: DialogInterface, _: Int ->
                dialog.dismiss()
                noNetworkDialogShown = false
            }
            noNetworkDialogBuilder?.setOnDismissListener {
                noNetworkDialogShown = false
            }
            noNetworkDialogBuilder?.create()
        }

        // Allows retrieving dimensions of current display of device
        if ((screenWidth == 0) && (screenHeight == 0)) {
            val displayMetrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(displayMetrics)
            screenWidth = displayMetrics.widthPixels
            screenHeight = displayMetrics.heightPixels
        }

        // Computes the physical diagonal in inches from pixels divided by dots per inch on each
        // axis. For example, 1080 px at 420 xdpi and 2340 px at 420 ydpi give sqrt(2.571^2 +
        // 5.571^2), about 6.14. Like the size, it is computed only while it is still 0.0.
        if (screenDiagonal == 0.0) {
            val displayMetrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(displayMetrics)
            screenDiagonal = sqrt(
                ((displayMetrics.widthPixels / displayMetrics.xdpi).toDouble()).pow(
                    (2).toDouble()
                ) + ((displayMetrics.heightPixels / displayMetrics.ydpi).toDouble()).pow(
                    (2).toDouble()
                )
            )
        }

        // Re-read from shared preferences on every onCreate, so a modal disabled in one screen
        // stays off for activities created afterwards.
        shouldShowCareCreditModal = !SharedPreferencesUtil.isCareCreditModalDisabled(this)

        // The fetch is asynchronous and the listener is tied to this activity, so Task removes the
        // listener when the activity stops. loadRemoteConfig runs only if the fetch finishes while
        // the activity is started; until then the feature flags keep their previous values.
        FirebaseRemoteConfig.getInstance().fetchAndActivate()
            .addOnCompleteListener(this) { task ->
                if (task.isSuccessful) {
                    loadRemoteConfig()
                } else {
                    Logger.logMessage("firebase errors")
                }
            }

        // Replaces the cached instance that getSecurePreferences returns with one built on this
        // activity, so the cache holds whichever activity was created last.
        secPrefs = SecurePreferences(this)

        // The user is restored from the secure preferences only when memory has lost it, for
        // example after the process was recreated.
        if (getCurrentUser() == null) {
            setCurrentUser(loadCurrentUser(applicationContext))
        }

        // The companion flag limits the in-app messaging click listener to one registration per
        // process, however many activities are created.
        if (!inAppClickListenerAdded) {
            FirebaseInAppMessaging.getInstance().addClickListener(InAppClickTracker())
            inAppClickListenerAdded = true
        }
    }

    override
    fun onDestroy() {
        // Dismisses the companion-wide progress dialog, so destroying any activity closes a
        // spinner even if another activity opened it.
        dismissGlobalProgressDialog()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()

        // Covers a process restart while the activity was in the background, when the companion
        // fields come back empty.
        if (getCurrentUser() == null) {
            CrashLogger.logClassNote(
                javaClass,
                "onResume - Global reference to current user lost, refreshing from cache."
            )
            setCurrentUser(loadCurrentUser(applicationContext))
        }
        // Only rebuilds updateDialogBuilder; the dialog is not shown here.
        showUpdateDialog()
    }

    override fun onStart() {
        super.onStart()
    }

    private fun showUpdateDialog() {
        // Creates a fresh builder on each resume, with the dialog cancelable, a warning icon and
        // the new-version message.
        _mUpdateDialogBuilder = AlertDialog.Builder(this)
        _mUpdateDialogBuilder!!.setCancelable(true)
        _mUpdateDialogBuilder!!.setIcon(R.drawable.warning)
        _mUpdateDialogBuilder!!.setMessage(R.string.there_is_a_new_version_of_prinotec_available)

        // Not now writes UPDATE_NOTIFICATION_DISMISSED as true to the secure preferences; this
        // class does not read that key back.
        _mUpdateDialogBuilder!!.setNegativeButton(R.string.not_now) { dialog, _ ->
            getSecurePreferences(applicationContext)?.putBoolean(
                "UPDATE_NOTIFICATION_DISMISSED", true
            )
            dialog.dismiss()
        }
        _mUpdateDialogBuilder!!.setPositiveButton(R.string.update) { dialog, _ ->
            dialog.dismiss()
            // The store app is tried first through the market: scheme. When no app handles it,
            // ActivityNotFoundException falls through to the web store page for the same
            // application id.
            try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + BuildConfig.APPLICATION_ID)
                    )
                )
            } catch (anfe: ActivityNotFoundException) {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID)
                    )
                )
            }
        }
    }

    /**
     * Copies fetched Remote Config values into the companion flags. A key with no remote or
     * default value reads as "" or 0, so the string flags become false and the flags tested with
     * != 0 turn off, replacing their true defaults.
     */
    private fun loadRemoteConfig() {
        val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()

        val enablePriceCaching =
            firebaseRemoteConfig.getString("enable_price_caching")

        // String flags are on only for exactly "1", so "true" or " 1" counts as off. ignoreCase
        // has no effect on a digit.
        priceCachingEnabled = enablePriceCaching.equals("1", ignoreCase = true)

        val enableSmartLinks = firebaseRemoteConfig.getString("enableSmartLinks")

        smartLinksEnabled = enableSmartLinks.equals("1")

        insurancePriceCachingMax = firebaseRemoteConfig.getLong("insurance_price_caching_max")

        val enableRootDetection =
            firebaseRemoteConfig.getString("root_detection")
        rootDetectionEnabled = enableRootDetection == "1"

        toDoCarousel = firebaseRemoteConfig.getString("to_do_carousel")

        val showProvderToVetstoria =
            firebaseRemoteConfig.getString("vetstoria_provider_card_enabled")
        vetstoriaProviderCardEnabled = showProvderToVetstoria == "1"

        // The numeric flags follow two rules. The insurance guide and per-provider communication
        // preferences need exactly 1, while the rest turn on for any non-zero value; for example,
        // a value of 2 enables careCreditEnabled but not insuranceGuideEnabled.
        insuranceGuideEnabled = firebaseRemoteConfig.getLong("enable_insurance_guide") == 1L
        perProviderCommPrefsEnabled = firebaseRemoteConfig.getLong("enable_per_provider_comm_prefs") == 1L
        vetstoriaEditCancelProviders = firebaseRemoteConfig.getString("vetstoria_edit_cancel_providers")
        // A null string is parsed as empty, and the parsed provider ids are what
        // getEditCancelProviderIds returns.
        editCancelProviderIds = SmartLinks.parseEnabledProviders(vetstoriaEditCancelProviders ?: "")
        careCreditEnabled = firebaseRemoteConfig.getLong("enable_care_credit") != 0L
        foodGuideEnabled = firebaseRemoteConfig.getLong("enable_food_guide") != 0L
        loyaltyEnabled = firebaseRemoteConfig.getLong("enable_loyalty") != 0L
        insuranceEnabled = firebaseRemoteConfig.getLong("enable_insurance") != 0L
        emailVerificationEnabled = firebaseRemoteConfig.getLong("email_verification_enabled") != 0L

        // The trusted-domains config is replaced only when the value is non-empty and parses with
        // Gson. An empty value or a parse failure keeps the previous object, which is initially an
        // empty UrlValidationConfig.
        val trustedDomainsConfigJson = firebaseRemoteConfig.getString("trusted_domains_config")
        if (trustedDomainsConfigJson.isNotEmpty()) {
            try {
                trustedDomainsConfig = Gson().fromJson(trustedDomainsConfigJson, UrlValidationConfig::class.java)
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
    }

    /**
     * Process-wide state shared by every activity. Values here live as long as the process,
     * survive activity recreation, and are written both from the main thread and from the
     * force-logout thread.
     */
    companion object COMPANION {
        private const val ENCRYPTED_DATA_LOG_TAG = "secure_preferences"

        /* Request codes handled in onActivityResult */
        private const val TAKE_PICTURE_CALLBACK = 10
        private const val BROWSE_PHOTO_CALLBACK = 11
        private const val TAKE_PRINOTEC_PICTURE_CALLBACK = 12
        private const val BROWSE_PRINOTEC_PHOTO_CALLBACK = 13

        var currentEmail: String? = ""
        /**
         * Volatile because the force-logout thread clears it through resetAppData while the main
         * thread reads it.
         */
        @Volatile
        var currentUser: User? = null
        var currentPlace: Place? = null
        /**
         * Device id from restoreSession or DeviceIdResolver; a value of 0 or below stops the
         * logout request in startForceLogoutThread.
         */
        private var currentDeviceId: Long = -1
        /**
         * -1 means no signed-in user; loadCurrentUser and the logout thread treat only values
         * above 0 as valid.
         */
        var currentUserId: Long = -1
        var currentBuildVersion: Int = 0
        var accessToken: String? = ""
        var refreshToken: String? = ""
        /**
         * Extra key, set to true on the StartupActivity intent that a forced logout starts.
         */
        var forceLogoutFlowKey = "is_force_logout_flow_key"
        /**
         * A single progress-dialog slot for the whole process. showProgress replaces it, and
         * several lifecycle and token paths dismiss it.
         */
        var progressDialog: ProgressDialog? = null
        /**
         * Replaced on the main thread by loadRemoteConfig; volatile so that any thread reading it
         * through getTrustedDomainsConfig sees the latest object.
         */
        @Volatile
        private var trustedDomainsConfig: UrlValidationConfig? = UrlValidationConfig()
        var insurancePriceCachingMax: Long = 0

        var shouldShowCareCreditModal = false
        private var noNetworkDialogShown = false
        private var inAppClickListenerAdded = false

        var hasSentRegistrationId = false
        var toDoCarousel: String? = ""
        var showLoginScreen = true
        var screenWidth = 0
        var screenHeight = 0
        private var screenDiagonal = 0.0
        private var priceCachingEnabled = false
        private var smartLinksEnabled = false
        var networkAvailable = false

        // cache of the SecurePreferences instance so we don't have to do so much verification every time
        private var secPrefs: SecurePreferences? = null

        private var tempPhotoUri: Uri? = null
        var galleryUri: Uri? = null

        /**
         * These feature flags start enabled and keep that value until a successful remote-config
         * load overwrites them.
         */
        var emailVerificationEnabled = true
        var careCreditEnabled = true
        private var foodGuideEnabled = true
        private var loyaltyEnabled = true
        var insuranceEnabled = true
        var insuranceGuideEnabled = true
        private var perProviderCommPrefsEnabled = false
        var lastLocation: Location? = null

        private var vetstoriaProviderCardEnabled : Boolean = false
        private var vetstoriaEditCancelProviders: String? = ""
        private var editCancelProviderIds: IntArray? = null

        @JvmName("setCurrentEmailFn")
        fun setCurrentEmail(currentEmail: String?) {
            PrinoTecActivity.currentEmail = currentEmail
        }

        @JvmName("setCurrentUserFn")
        fun setCurrentUser(user: User?) {
            PrinoTecActivity.currentUser = user
        }

        /**
         * Fills the shared user's animals from the database only when the list is empty, passing
         * 50 to fetchAllActiveAnimals, and stores them on that same user object so every later
         * caller sees them. A null user returns null without a query, and a user whose list is
         * already filled triggers no database access.
         */
        fun getUserWithAnimals(context: Context) : User?{
            val user = getCurrentUser()
            if (user != null && user.animals.isEmpty()) {
                val animals = PrinoTecDB.getInstance(context).fetchAllActiveAnimals(50)
                user.animals = animals
            }
            return user
        }

        @JvmName("setCurrentPlaceFn")
        fun setCurrentPlace(place: Place?){
            currentPlace = place
        }

        fun setTempPhotoUri(photoUri: Uri?) {
            tempPhotoUri = photoUri
        }

        @JvmName("setRefreshTokenFn")
        fun setRefreshToken(refreshToken: String?) {
            PrinoTecActivity.refreshToken = refreshToken
        }

        @JvmName("setHasSentRegistrationIdFn")
        fun setHasSentRegistrationId(hasSentRegistrationId: Boolean) {
            PrinoTecActivity.hasSentRegistrationId = hasSentRegistrationId
        }

        @JvmName("setGalleryUriFn")
        fun setGalleryUri(galleryUri: Uri?) {
            PrinoTecActivity.galleryUri = galleryUri
        }

        @JvmName("setShowLoginScreenFn")
        fun setShowLoginScreen(showLogin: Boolean) {
            showLoginScreen = showLogin
        }

        @JvmName("setAccessTokenFn")
        fun setAccessToken(accessToken: String?) {
            PrinoTecActivity.accessToken = accessToken
        }

        @JvmName("setCurrentUserIdFn")
        fun setCurrentUserId(currentUserId: Long) {
            PrinoTecActivity.currentUserId = currentUserId
        }

        @JvmName("setCurrentBuildVersionFn")
        fun setCurrentBuildVersion(currentBuildVersion: Int) {
            PrinoTecActivity.currentBuildVersion = currentBuildVersion
        }

        @JvmName("setProgressDialogFn")
        fun setProgressDialog(dialog: ProgressDialog?) {
            progressDialog = dialog
        }

        @JvmName("setLastLocationFn")
        fun setLastLocation(location: Location?) {
            lastLocation = location
        }

        @JvmName("getProgressDialogFn")
        fun getProgressDialog(): ProgressDialog? {
            return progressDialog
        }

        fun getSmartLinksEnabled(): Boolean {
            return smartLinksEnabled
        }

        @JvmName("getToDoCarouselFn")
        fun getToDoCarousel(): String? {
            return toDoCarousel
        }

        @JvmName("getAccessTokenFn")
        fun getAccessToken(): String? {
            return accessToken
        }

        fun getTrustedDomainsConfig(): UrlValidationConfig? {
            return trustedDomainsConfig
        }

        @JvmName("getCurrentUserIdFn")
        fun getCurrentUserId(): Long {
            return currentUserId
        }

        @JvmName("getCurrentBuildVersionFn")
        fun getCurrentBuildVersion(): Int {
            return currentBuildVersion
        }

        @JvmName("getShowLoginScreenFn")
        fun getShowLoginScreen(): Boolean {
            return showLoginScreen
        }

        @JvmName("getHasSentRegistrationIdFn")
        fun getHasSentRegistrationId(): Boolean {
            return hasSentRegistrationId
        }

        @JvmName("getRefreshTokenFn")
        fun getRefreshToken(): String? {
            return refreshToken
        }

        @JvmName("getScreenWidthFn")
        fun getScreenWidth(): Int {
            return screenWidth
        }

        @JvmName("getNetworkAvailableFn")
        fun getNetworkAvailable() : Boolean{ return  networkAvailable}

        @JvmName("getScreenHeightFn")
        fun getScreenHeight(): Int {
            return screenHeight
        }

        @JvmName("getForceLogoutFlowKeyFn")
        fun getForceLogoutFlowKey(): String {
            return forceLogoutFlowKey
        }

        fun getLoyaltyEnabled(): Boolean {
            return loyaltyEnabled
        }

        @JvmName("getGalleryUriFn")
        fun getGalleryUri(): Uri? {
            return galleryUri
        }

        @JvmName("getCurrentPlaceFn")
        fun getCurrentPlace(): Place? {
            return currentPlace
        }

        fun getTempPhotoUri(): Uri? {
            return tempPhotoUri
        }

        @JvmName("getCurrentUserFn")
        fun getCurrentUser(): User? {
            return currentUser
        }

        @JvmName("getCurrentEmailFn")
        fun getCurrentEmail(): String? {
            return currentEmail
        }

        @JvmName("getInsurancePriceCachingMaxFn")
        fun getInsurancePriceCachingMax() : Long { return  insurancePriceCachingMax }

        @JvmName("getInsuranceEnabledFn")
        fun getInsuranceEnabled(): Boolean {
            return insuranceEnabled
        }

        @JvmName("getInsuranceGuideEnabledFn")
        fun getInsuranceGuideEnabled(): Boolean {
            return insuranceGuideEnabled
        }

        fun getFoodGuideEnabled(): Boolean {
            return foodGuideEnabled
        }

        @JvmName("getEmailVerificationEnabledFn")
        fun getEmailVerificationEnabled(): Boolean {
            return emailVerificationEnabled
        }

        @JvmName("getCareCreditEnabledFn")
        fun getCareCreditEnabled(): Boolean {
            return careCreditEnabled
        }

        fun getPerProviderCommPrefsEnabled(): Boolean {
            return perProviderCommPrefsEnabled
        }

        @JvmName("getShouldShowCareCreditModalFn")
        fun getShouldShowCareCreditModal(): Boolean {
            return shouldShowCareCreditModal
        }

        fun getVetstoriaProviderCardEnabled() : Boolean{ return  vetstoriaProviderCardEnabled }

        /**
         * Vetstoria-enabled services are offered through the Vetstoria option (smart links plus the
         * provider card), so while both are on the in-app service lists leave them out.
         */
        fun shouldHideVetstoriaServices() : Boolean { return smartLinksEnabled && vetstoriaProviderCardEnabled }

        fun getEditCancelProviderIds() : IntArray? { return editCancelProviderIds }

        @JvmName("getLastLocationFn")
        fun getLastLocation() : Location?{ return lastLocation }

        /**
         * Lazily creates the cached store on first use with the given context. Once it is set,
         * later calls return the same instance whatever context they pass, until an activity's
         * onCreate replaces it.
         */
        fun getSecurePreferences(context: Context): SecurePreferences? {
            if (secPrefs == null) {
                secPrefs = SecurePreferences(context)
            }
            return secPrefs
        }

        /**
         * Two nulls count as equal; a null and a non-null value do not.
         */
        private fun equalsNullSafe(first: String?, second: String?): Boolean {
            return if (first == null) {
                second == null
            } else first == second
        }

        /**
         * Works on the companion-wide dialog, so it can close a spinner that any activity opened.
         */
        private fun dismissGlobalProgressDialog() {
            if (getProgressDialog() != null) {
                val dialog = getProgressDialog()
                if (dialog != null && dialog.isShowing) {
                    getProgressDialog()?.dismiss()
                }
            }
        }

        /**
         * Decides whether a new location should replace the current best one, judging by age first
         * and accuracy second. A location more than two minutes newer always wins, and one more
         * than two minutes older always loses, whatever their accuracy.
         */
        fun isBetterLocation(location: Location, currentBestLocation: Location?): Boolean {
            if (currentBestLocation == null) {
                // A new location is always better than no location
                return true
            }

            // Check whether the new location fix is newer or older
            val timeDelta = location.time - currentBestLocation.time
            val isSignificantlyNewer = timeDelta > TWO_MINUTES
            val isSignificantlyOlder = timeDelta < -TWO_MINUTES
            val isNewer = timeDelta > 0

            // If it's been more than two minutes since the current location, use the new location
            // because the user has likely moved
            if (isSignificantlyNewer) {
                return true
                // If the new location is more than two minutes older, it must be worse
            } else if (isSignificantlyOlder) {
                return false
            }

            // Check whether the new location fix is more or less accurate
            val accuracyDelta = (location.accuracy - currentBestLocation.accuracy).toInt()
            // Accuracy is a radius, so a larger value is worse. The difference is truncated to
            // Int, so 20.0 against 19.4 gives 0 and counts as more accurate.
            val isLessAccurate = accuracyDelta > 0
            // isMoreAccurate includes equal accuracy, so within the two-minute window a location
            // at least as accurate wins even if it is older.
            val isMoreAccurate = accuracyDelta <= 0
            // Worked case: the new location is 30 s newer with accuracy 50 against 20, so
            // accuracyDelta is 30. It is less accurate but not by more than 200, so it wins only
            // if both came from the same provider. At 250 against 20 it loses regardless.
            val isSignificantlyLessAccurate = accuracyDelta > 200

            // Check if the old and new location are from the same provider
            val isFromSameProvider = equalsNullSafe(location.provider, currentBestLocation.provider)

            // Determine location quality using a combination of timeliness and accuracy
            return if (isMoreAccurate) {
                true
            } else if (isNewer && !isLessAccurate) {
                true
            } else isNewer && !isSignificantlyLessAccurate && isFromSameProvider
        }

        /**
         * 120000 ms, the time window used by isBetterLocation.
         */
        private const val TWO_MINUTES = (1000 * 60 * 2).toLong()

        /**
         * Returns at once; all logout work runs on the thread that startForceLogoutThread starts.
         */
        protected fun forceLogout(context: Context) {
            startForceLogoutThread(context)
        }

        /**
         * The dialog cannot be cancelled, so OK is the only way out; OK logs a rooted event and
         * forces a logout. The dialog is built on the given context, which must be able to show a
         * window.
         */
        fun showRootDetectedDialog(context: Context) {
            val alertDialogBuilder = AlertDialog.Builder(context)
            alertDialogBuilder.setTitle(R.string.root_detected)
            alertDialogBuilder.setMessage(R.string.your_phone_appears_to_be_rooted)
            alertDialogBuilder.setPositiveButton(R.string.ok) { _, _ ->
                FirebaseAnalyticsHelper.logTrackedEvent(AnalyticsAction.ERROR, "rooted", AnalyticsScreen.YOU_TAB)
                forceLogout(context)
            }
            alertDialogBuilder.setCancelable(false)
            alertDialogBuilder.show()
        }

        /**
         * Reloads session fields from the secure preferences. When a key or the store itself is
         * missing, it falls back to signed-out defaults: login screen shown, empty email, ids of
         * -1, registration id not sent, build version 0. Tokens and the user object are not loaded
         * here.
         */
        fun restoreSession(context: Context) {
            val secPreferences = getSecurePreferences(context)

            setShowLoginScreen(secPreferences?.getBoolean("SHOWLOGIN", true) ?: true)
            setCurrentEmail(secPreferences?.getString("CURRENTEMAIL", "") ?: "")
            setCurrentUserId(secPreferences?.getLong("CURRENTUSERID", -1L) ?: -1L)
            currentDeviceId = secPreferences?.getLong("DEVICEID", -1L) ?: -1L
            setHasSentRegistrationId(secPreferences?.getBoolean("HASSENTREGID_KEY", false) ?: false)
            setCurrentBuildVersion(secPreferences?.getInt("CURRENTBUILDVERSION_KEY", 0) ?: 0)
        }

        /**
         * Rebuilds the session from storage. Email, id and both tokens are written into the
         * companion fields even when the method then returns null. The user is looked up only when
         * the id is above 0 and both tokens are non-empty, so id 42 with an empty refresh token
         * returns null. Callers set currentUser from the result themselves.
         */
        fun loadCurrentUser(context: Context?): User? {

            CrashLogger.logStringDetail("PetPartnerActivity", "Loading reference to current user from device cache")

            if (context == null) return null
            val secPreferences = getSecurePreferences(context)

            val email = secPreferences?.getString("CURRENTEMAIL", "")
            val id = secPreferences?.getLong("CURRENTUSERID", -1L) ?: -1L
            val accessToken = secPreferences?.getString("ACCESS_TOKEN", "") ?: ""
            val refreshToken = secPreferences?.getString(
                "REFRESH_TOKEN",
                ""
            ) ?: ""

            setCurrentEmail(email)
            setCurrentUserId(id)
            setAccessToken(accessToken)
            setRefreshToken(refreshToken)

            if (getCurrentUserId() > 0 && !getAccessToken().isNullOrEmpty() && !getRefreshToken().isNullOrEmpty()
            ) {
                val repository = UserRepository.create(context.applicationContext as Application)
                return repository.findUser(getCurrentUserId())
            }

            CrashLogger.logStringEntry("PetPartnerActivity", "Session data not available")

            return null
        }

        /**
         * Wipes local session data in a fixed order: secure preferences, then the cached image,
         * the database and its singleton, and finally the shared preferences. The image is deleted
         * in a finally block, so it goes even when the secure store fails. Biometric settings and
         * the push-permission ask count are read before the clear and written back afterwards, so
         * they survive a logout.
         */
        fun resetAppData(context: Context?) {
            if (context == null) return
            CrashLogger.logStringMessage("resetAppData", "started")
            try {
                val securePreferences = getSecurePreferences(context)
                if (securePreferences != null) {
                    securePreferences.sharedPreferences
                    securePreferences.clearOnLogout(context)
                } else {
                    CrashLogger.logStringMessage(ENCRYPTED_DATA_LOG_TAG,
                        "Unable to read/write encrypted shared preferences, file will be cleared later")
                }
            } catch (e: Exception) {
                CrashLogger.logStringMessage(
                    ENCRYPTED_DATA_LOG_TAG,
                    "Unable to read/write encrypted shared preferences. Error: " + e.javaClass + " message: " + e.message
                )
            } finally {
                ImageHelper.deleteCachedImage(context)
            }
            setTempPhotoUri(null)

            // Rows are deleted before clearInstance drops the singleton, so the next getInstance
            // starts from a fresh object.
            PrinoTecDB.getInstance(context).deleteAllObjectsInDB(context)
            PrinoTecDB.clearInstance()

            val biometricsEnabled = SharedPreferencesUtil.isBiometricsEnabled(context)
            val biometricsLocked = SharedPreferencesUtil.isBiometricsSessionEnabled(context)
            val timesAskedForPushPermission = SharedPreferencesUtil.getPushPermissionAskCount(
                context
            )

            SharedPreferencesUtil.clearDefaultSharedPreferences(context)
            SharedPreferencesUtil.clearPrivateSharedPreferences(context)
            SharedPreferencesUtil.clearAllRequestTimeStamps(context)

            SharedPreferencesUtil.setBiometricsEnabled(context, biometricsEnabled)
            SharedPreferencesUtil.setBiometricsSessionEnabled(context, biometricsLocked)
            SharedPreferencesUtil.saveTimesAskedForPushPermission(
                context,
                timesAskedForPushPermission
            )

            // In memory, only the user and the email are reset here.
            setCurrentUser(null)

            setCurrentEmail("")

            CrashLogger.logStringMessage("resetAppData", "complete")
        }

        /**
         * Loads both tokens from the secure preferences into memory, then makes sure a valid token
         * exists before running with. A missing token forces a logout and with never runs. An
         * expired token is refreshed first, and with runs from the refresh callback. A valid token
         * runs with at once on the calling thread. A null context returns without running with.
         */
        fun retrieveTokens(context: Context?, with: Runnable?) {
            if (context == null) return
            val secPreferences = getSecurePreferences(context)
            setAccessToken(secPreferences?.getString("ACCESS_TOKEN", ""))
            setRefreshToken(secPreferences?.getString("REFRESH_TOKEN", ""))

            val accessTk = getAccessToken()
            val refreshTk = getRefreshToken()
            if (accessTk.isNullOrEmpty() || refreshTk.isNullOrEmpty()) {
                FirebaseCrashlytics.getInstance().recordException(RefreshTokenException("Refresh Token Error - Couldn't get Refresh Token from Encrypted Shared Preferences"))
                forceLogout(context)
                return
            }

            if (isTokenExpired(context)) {
                CrashLogger.logStringMessage("auth_debug", "retrieveTokens - Access Token is Expired, re-initializing with refresh_token")
                CrashLogger.logStringMessage("auth_debug", "mRefreshToken isNullOrEmpty" + refreshTk.isEmpty())
                refreshAuthToken(context, refreshTk, with)
            } else {
                with?.run()
            }

            // Runs right after the branch above, so when a refresh is pending the shared spinner
            // closes before the network call completes; the refresh callbacks dismiss it again.
            dismissGlobalProgressDialog()
        }

        /**
         * Reads the in-memory access token, so it must be called after setAccessToken. Expiry is
         * stored in epoch milliseconds. A missing expiry (-1), an empty token or a null context
         * counts as expired. The boundary is inclusive: with an expiry of 1000 and a current time
         * of 1000, the token is expired.
         */
        fun isTokenExpired(context: Context?): Boolean {
            if (context == null) return true
            val sPref = getSecurePreferences(context)
            val tokenExp = sPref?.getLong(
                "ACCESS_TOKEN_EXPIRES_AT",
                -1L
            ) ?: -1L
            val timeNow = Calendar.getInstance()

            return getAccessToken().isNullOrEmpty() || (tokenExp == -1L) || timeNow.timeInMillis >= tokenExp
        }

        /**
         * Exchanges the refresh token for new tokens with grant type refresh_token. A successful
         * response with a body is saved through the repository before callBack runs, so callBack
         * sees the new token. An error status, an empty body or a transport failure records the
         * error and forces a logout, and callBack is not run. Every path ends by dismissing the
         * shared spinner.
         */
        private fun refreshAuthToken(context: Context, refreshToken: String, callBack: Runnable?) {
            val repository = TokenRepository.create()
            repository.authenticateUser(
                PrinoTecAuthenticationRequest(refreshToken, "refresh_token"), object :
                    Callback<AuthenticationToken> {
                    override fun onResponse(call: Call<AuthenticationToken>, response: Response<AuthenticationToken>) {
                        if (response.isSuccessful && response.body() != null) {

                            CrashLogger.logStringMessage("auth_debug", "PetPartnerActivity - authenticateUserWithRefreshToken - Authentication Success")

                            val authToken = response.body() as AuthenticationToken
                            repository.saveToken(context, authToken)
                            if (callBack != null) callBack.run()
                        } else {
                            CrashLogger.logStringEntry("auth_debug", "PetPartnerActivity - authenticateUserWithRefreshToken - Authentication Failed -  Logout User")
                            FirebaseCrashlytics.getInstance()
                                .recordException(RefreshTokenException("Refresh Token Error, status code: " + response.code()))

                            forceLogout(context)
                        }

                        dismissGlobalProgressDialog()
                    }

                    override fun onFailure(call: Call<AuthenticationToken>, t: Throwable) {
                        FirebaseCrashlytics.getInstance().recordException(t)
                        CrashLogger.logStringEntry(
                            "auth_debug",
                            "PetPartnerActivity - authenticateUserWithRefreshToken - Call Failed"
                        )

                        forceLogout(context)
                        dismissGlobalProgressDialog()
                    }
                })
        }

        /* Resets the application data to default and starts a new activity to move the user to the startup screen */
        private fun startForceLogoutThread(context: Context) {

            // Runs on its own thread because DeviceRepository.logoutUser returns its result
            // directly rather than through a callback. The try block only attempts to tell the
            // server. The finally block always wipes local data, deletes the messaging token and
            // restarts at StartupActivity, whether the request succeeded, failed or was skipped.
            Thread(Runnable {
                try {
                    FirebaseAnalyticsHelper.logTrackedEvent(AnalyticsAction.ERROR, "forcedLogout", AnalyticsScreen.YOU_TAB)

                    CrashLogger.logStringMessage("startForceUserLogoutThread", "status - started")

                    if (getCurrentUser() == null) {
                        // The return value is not needed: loadCurrentUser sets currentUserId as a
                        // side effect, and the device-id lookup and the check below read that
                        // value.
                        loadCurrentUser(context)
                    }
                    currentDeviceId = DeviceIdResolver.resolveDeviceId(context, getCurrentUserId())

                    // The server call is made only when both ids are positive. Otherwise the
                    // recorded message names whichever id was invalid; for example, device -1 with
                    // user 42 appends only the device id note.
                    if (currentDeviceId > 0 && getCurrentUserId() > 0) {
                        val owner =
                            DeviceRepository(PrinoTecAPI.getInstance()).logoutUser(getCurrentUserId(), currentDeviceId)
                        // Server-side errors in the returned object are logged, but the flow still
                        // continues to the local wipe in finally.
                        if (owner?.errors != null) {
                            if (owner.errors?.errorMessage != null) {
                                CrashLogger.logStringEntry(
                                    "forcedLogout",
                                    "PetPartnerActivity - Voided UserId Detected - ForceLogoutUser- Failed to logout. Error: " + owner.errors?.errorMessage
                                )
                                FirebaseAnalyticsHelper.recordCrashMessage(
                                    "forcedLogout",
                                    "PetPartnerActivity - Voided UserId Detected - ForceLogoutUser - Failed to logout. Error: " + owner.errors?.errorMessage
                                )
                            }
                        }
                        CrashLogger.logStringMessage("startForceUserLogoutThread", "status - request_complete")
                    } else {
                        var errorMessage = context.getString(R.string.unable_to_call_logout_request)
                        if (currentDeviceId <= 0) errorMessage += " mCurrentDeviceId is not valid"
                        if (getCurrentUserId() <= 0) errorMessage += " mCurrentUserId is not valid"
                        FirebaseCrashlytics.getInstance().recordException(Exception(errorMessage))
                    }
                } catch (e: Exception) {
                    FirebaseAnalyticsHelper.recordCrashException("startForceUserLogoutThread", e)
                    if(e.message != null)
                        CrashLogger.logStringEntry("startForceUserLogoutThread", "status failed - Thread request error: " + e.message)
                }
                finally {
                    // Local cleanup runs before the restart, so StartupActivity finds no session.
                    SharedPreferencesUtil.setUserRequestedLogout(context, false)
                    resetAppData(context)

                    try {
                        FirebaseMessaging.getInstance().deleteToken()
                    } catch (e: Exception) {
                        FirebaseCrashlytics.getInstance().recordException(e)
                    }

                    // NEW_TASK is required to start an activity from a context that may not be an
                    // activity. Together with CLEAR_TASK, it replaces the whole back stack with
                    // the startup screen, and the extra tells that screen it came from a forced
                    // logout.
                    val intent = Intent(context, StartupActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                    val extras = Bundle()
                    extras.putBoolean(getForceLogoutFlowKey(), true)
                    intent.putExtras(extras)
                    context.startActivity(intent)
                }
            }).start()
        }
    }
}
