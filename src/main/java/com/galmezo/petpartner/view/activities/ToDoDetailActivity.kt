package com.galmezo.petpartner.view.activities

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.models.db.Note
import com.galmezo.petpartner.data.models.requests.RecurringFrequency
import com.galmezo.petpartner.utils.ResourceStatus
import com.galmezo.petpartner.utils.WindowInsetsHelper
import com.galmezo.petpartner.utils.providers.PhotoProvider
import com.galmezo.petpartner.viewmodel.ToDoViewModel2
import app.binding.TodoDetailBinding2
import app.dialog.ConfirmDialog
import app.prinotec.helpers.ImageHelper
import java.io.File
import logging.Logger
import app.navigation.FragmentInjector
import app.navigation.SettingsNavigator
import app.sheets.CustomFrequencySheet
import app.sheets.FollowUpReminderSheet
import app.sheets.FrequencySheet
import com.yalantis.ucrop.UCrop

/**
 * Detail screen of a to-do item, backed by [ToDoViewModel2].
 */
class ToDoDetailActivity : PrinoTecActivity(), FollowUpReminderSheet.ReminderListener, FrequencySheet.FrequencyListener, CustomFrequencySheet.FrequencyListener {

    /**
     * Set to true only when the user accepts the notification-settings prompt, so the next
     * applyDefaultReminder keeps the chosen reminder; that call clears it again, so it covers one
     * return only.
     */
    var suppressNotifyPrompt = false

    /**
     * With no current user, or with pushNotify off, this resets the follow-up reminder to None
     * unless the flag is set. Example: pushNotify is false and the dialog is dismissed, so the
     * flag is false and the reminder becomes None. If the user instead tapped positive and came
     * back from settings, the flag is true, so the reminder stays and the flag drops to false.
     */
    private fun applyDefaultReminder() {
        if (!suppressNotifyPrompt) {
            val user = PrinoTecActivity.currentUser
            if (user == null || !user.pushNotify) {
                viewModel.setFollowUpReminder(Note.RepeatFrequency.None.recurringFrequency)
            }
        }
        suppressNotifyPrompt = false
    }

    private lateinit var binding: TodoDetailBinding2
    private var photoChanged = false

    private val viewModel: ToDoViewModel2 by viewModels { createViewModelFactory() }

    /**
     * Used in onReminderSelected to open the notification settings. Whatever result comes back is
     * ignored; returning only triggers applyDefaultReminder.
     */
    private val imagePickerLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { _ -> applyDefaultReminder() }

    /**
     * Returns silently without camera permission; showPhotoOptions requests it first. The capture
     * is written to a cache file exposed under the authority "<packageName>.provider", and the
     * result arrives in onActivityResult with code 10.
     */
    private fun launchCamera() {
        if (isPermissionGranted(Manifest.permission.CAMERA)) {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            val file = ImageHelper.getCacheImageFile(this)
            val uri = FileProvider.getUriForFile(applicationContext, "${applicationContext.packageName}.provider", file)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
            startActivityForResult(intent, 10)
        }
    }

    /**
     * Runs when a photo flow is cancelled, so the note's existing remote image is shown again. It
     * does nothing when highResURL is null or empty, and tapping the image reopens the photo
     * options.
     */
    private fun showPhotoPreview() {
        val note = viewModel.uiState.value?.data
        val highResUrl = note?.image?.highResURL
        if (!highResUrl.isNullOrEmpty()) {
            val imageView = findViewById<ImageView>(R.id.addPhotoImage)
            ImageHelper.loadInto(highResUrl, imageView)
            imageView.visibility = View.VISIBLE
            imageView.setOnClickListener { showPhotoOptions() }
        }
    }

    /**
     * Prefers an installed app that handles ACTION_VIEW for an image type. If none resolves, the
     * URL goes to FragmentInjector.openInBrowser. Without a URL nothing happens.
     */
    private fun viewPhotoExternally() {
        val intent = Intent(Intent.ACTION_VIEW)

        val note = viewModel.uiState.value?.data
        val highResUrl = note?.image?.highResURL

        highResUrl?.let {
            intent.setDataAndType(Uri.parse(it), "image/*")
            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent)
            } else {
                FragmentInjector.openInBrowser(it, this@ToDoDetailActivity)
            }
        }
    }

    /**
     * Overwrites petimage.jpg in the app-private files directory with a JPEG at quality 85. An
     * exception is recorded to Crashlytics and logged, and the URI is still published and the
     * views refreshed afterwards.
     */
    private fun savePhotoBitmap(bitmap: Bitmap) {
        try {
            openFileOutput("petimage.jpg", Context.MODE_PRIVATE).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 85, it) }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            Logger.error(e)
        }
        PrinoTecActivity.galleryUri = PhotoProvider.getPhotoUri(File(filesDir, "petimage.jpg"))
        updatePhotoViews()
    }

    /**
     * LOADING shows progress with the message. SUCCESS returns RESULT_OK to the caller, shows a
     * toast and finishes. ERROR dismisses progress and toasts only when the message is non-empty.
     */
    private fun observeViewModel() {
        viewModel.uiState.observe(this) { output ->
            when (output.status) {
                ResourceStatus.LOADING -> {
                    showProgress(output.message)
                }

                ResourceStatus.SUCCESS -> {
                    setResult(RESULT_OK)
                    dismissProgressDialog()
                    Toast.makeText(this, output.message, Toast.LENGTH_SHORT).show()
                    finish()
                }

                ResourceStatus.ERROR -> {
                    if (!output.message.isNullOrEmpty()) {
                        dismissProgressDialog()
                        Toast.makeText(this, output.message, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    private fun initBinding() {
        binding = TodoDetailBinding2.inflate(layoutInflater)
        setContentView(binding.root)
    }

    /**
     * The image is cleared to null before the URI is set, because ImageView skips reloading a URI
     * equal to its current one, and petimage.jpg keeps the same path. A local URI shows the remove
     * label with a centre-cropped image; otherwise the camera icon is shown. A non-empty imageUrl
     * from the view model then overrides the labels to offer "change photo" and hides remove.
     */
    private fun updatePhotoViews() {
        val addPhotoImage = findViewById<ImageView>(R.id.addPhotoImage)
        val addPhotoLabel = findViewById<TextView>(R.id.addPhotoLabel)
        val removePhotoLabel = findViewById<TextView>(R.id.removeToDoPhotoLabel)

        addPhotoImage.setImageURI(null)
        addPhotoImage.visibility = View.VISIBLE

        if (PrinoTecActivity.galleryUri != null) {
            removePhotoLabel.visibility = View.VISIBLE
            addPhotoLabel.visibility = View.GONE
            addPhotoImage.setImageURI(PrinoTecActivity.galleryUri)
            addPhotoImage.scaleType = ImageView.ScaleType.CENTER_CROP
        } else {
            removePhotoLabel.visibility = View.GONE
            addPhotoLabel.visibility = View.VISIBLE
            addPhotoImage.setImageResource(R.drawable.ic_camera_todo)
            addPhotoImage.scaleType = ImageView.ScaleType.CENTER_INSIDE
        }

        val highResUrl = viewModel.imageUrl.value
        if (!highResUrl.isNullOrEmpty() && highResUrl.isNotEmpty()) {
            addPhotoLabel.text = getString(R.string.change_photo)
            removePhotoLabel.visibility = View.GONE
            addPhotoLabel.visibility = View.VISIBLE
        } else {
            addPhotoLabel.text = getString(R.string.add_photo)
        }
    }

    /**
     * Drops both the shared URI and the inherited thumbnail, so the next refresh falls back to the
     * camera icon.
     */
    fun clearPhoto() {
        PrinoTecActivity.galleryUri = null
        thumbnailBitmap = null
        updatePhotoViews()
    }

    /**
     * The option list depends on whether the note already has a remote high-res image. Positions
     * map to the camera as 0, the gallery picker with request code 11 as 1, external viewing as 2
     * and cropping the remote image as 3.
     */
    fun showPhotoOptions() {
        val note = viewModel.uiState.value?.data
        val highResUrl = note?.image?.highResURL

        val optionsRes = if (!TextUtils.isEmpty(highResUrl)) {
            R.array.editPhotoOptions
        } else {
            R.array.uploadPhotoOptions
        }

        MaterialAlertDialogBuilder(this).setTitle(R.string.add_a_photo_for_your_note)
            .setItems(optionsRes) { _, position ->
                when (position) {
                    0 -> {
                        // Check for camera permission
                        if (!isPermissionGranted(Manifest.permission.CAMERA)) {
                            // Only the permission is requested here; the camera is not opened in
                            // this branch.
                            requestPermissions(arrayOf(Manifest.permission.CAMERA), 102)
                        } else {
                            launchCamera()
                        }
                    }

                    1 -> {
                        // select existing photo
                        val pickTitle: CharSequence = getString(R.string.choose_a_picture_to_add_to_this_task)
                        val intent = Intent(Intent.ACTION_PICK)
                        intent.type = "image/*"
                        val chooserIntent = Intent.createChooser(intent, pickTitle)
                        startActivityForResult(chooserIntent, 11)
                    }

                    2 -> {
                        viewPhotoExternally()
                    }

                    3 -> {
                        // crop photo
                        val note = viewModel.uiState.value?.data
                        val sourceUri = Uri.parse(note?.image?.highResURL)
                        ImageHelper.startCrop(this, sourceUri)
                    }
                }
            }.show()
    }

    /**
     * The factory is given the Application, so the view model is not tied to this activity
     * instance.
     */
    private fun createViewModelFactory(): ViewModelProvider.Factory {
        return ToDoViewModel2.ToDoViewModelFactory(application)
    }

    /**
     * Both sheet listeners feed the same setter, so choosing a preset or a custom frequency has
     * the same effect.
     */
    override fun onFrequencySelected(frequency: RecurringFrequency) {
        viewModel.setRecurringFrequency(frequency)
    }

    override fun onFrequencyChanged(frequency: RecurringFrequency) {
        viewModel.setRecurringFrequency(frequency)
    }

    /**
     * Request codes 10 (camera), 11 (gallery), UCrop.REQUEST_CROP and 96 are handled alike. On
     * RESULT_OK both inherited bitmaps, thumbnailBitmap and photoBitmap, must be non-null;
     * otherwise only photoChanged is set. Other result codes and other request codes are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            10, 11, UCrop.REQUEST_CROP, 96 -> {
                when (resultCode) {
                    RESULT_OK -> {
                        photoChanged = true

                        val bitmap = thumbnailBitmap
                        val originalBitmap = photoBitmap
                        if (originalBitmap != null && bitmap != null) {
                            savePhotoBitmap(bitmap)

                            // Hand the picked image to the view model
                            viewModel.setImage(originalBitmap)
                        }
                    }

                    RESULT_CANCELED -> {
                        showPhotoPreview()
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The binding must exist first, because the window styling here and onStart both use
        // binding.toolbar.
        initBinding()

        WindowInsetsHelper.applyActivityStyle(this, binding.toolbar)

        observeViewModel()

        val extras = intent.extras
        if (extras != null) {
            viewModel.loadExtras(extras)
        }

        val statusBarColor = ContextCompat.getColor(this, R.color.transparent_color)
        WindowInsetsHelper.setStatusBarStyle(window, statusBarColor, true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Routing through the back dispatcher lets any registered back callbacks run before
            // the activity closes.
            android.R.id.home -> {
                onBackPressedDispatcher.onBackPressed()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * The system bars are applied again on every start, not only at creation.
     */
    override fun onStart() {
        super.onStart()
        with(FragmentInjector) {
            setupSystemBars(toolbar = binding.toolbar)
        }
    }

    /**
     * The reminder is stored in both branches. Only users with pushNotify off also see the confirm
     * dialog. Positive sets the flag, stores the reminder again and opens settings, and the
     * reminder survives the return. Dismissal resets it to None, and negative keeps it. Example:
     * pushNotify off, the user picks a frequency, then dismisses the dialog, and the reminder ends
     * as None.
     */
    override fun onReminderSelected(frequency: RecurringFrequency?) {
        // If this is a reminder and the user wants to be reminded and their
        // push notify option is turned off, show a dialog
        val user = PrinoTecActivity.currentUser
        if (user != null && user.pushNotify) {
            viewModel.setFollowUpReminder(frequency)
            return
        } else {
            viewModel.setFollowUpReminder(frequency)
        }

        val activity = this
        ConfirmDialog.newInstance(
            object : ConfirmDialog.ActionCallback {
                override fun onPositive() {
                    // Keep the chosen reminder when coming back from the notification settings
                    suppressNotifyPrompt = true

                    viewModel.setFollowUpReminder(frequency)
                    SettingsNavigator.openSettingsForResult(activity, imagePickerLauncher)
                }

                override fun onDismissed() {
                    applyDefaultReminder()
                }

                override fun onNegative() {
                    // no action
                }
            },
            getString(R.string.enable_notifications_title),
            getString(R.string.enable_notifications_message),
            getString(R.string.enable_notifications_button)
        ).show(supportFragmentManager, "PrinoTecDialog")
    }

    /**
     * The custom sheet opens seeded with the current frequency. Its choice comes back through a
     * frequency listener method, and both of those set the recurring frequency.
     */
    override fun onCustomFrequencyRequested(frequency: RecurringFrequency) {
        CustomFrequencySheet.newInstance(frequency).show(
            supportFragmentManager,
            "CustomFrequencyBottomSheetFragment"
        )
    }
}
