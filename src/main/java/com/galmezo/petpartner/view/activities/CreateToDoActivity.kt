package com.galmezo.petpartner.view.activities

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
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
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.local.SharedPreferencesUtil
import com.galmezo.petpartner.data.models.db.Note
import com.galmezo.petpartner.data.models.requests.RecurringFrequency
import com.galmezo.petpartner.utils.Resource
import com.galmezo.petpartner.utils.ResourceStatus
import com.galmezo.petpartner.utils.WindowInsetsHelper
import com.galmezo.petpartner.utils.providers.PhotoProvider
import com.galmezo.petpartner.view.tabs.ToDosFragmentActivity
import com.galmezo.petpartner.viewmodel.ToDoViewModel2
import java.io.File
import app.dialog.ConfirmDialog
import app.sheets.CustomFrequencySheet
import app.sheets.FollowUpReminderSheet
import app.sheets.FrequencySheet
import app.binding.CreateToDoActivityBinding
import app.navigation.FragmentInjector
import app.navigation.SettingsNavigator
import app.prinotec.helpers.ImageHelper
import com.yalantis.ucrop.UCrop
import logging.Logger
import analytics.AnalyticsScreen

open class CreateToDoActivity : PrinoTecActivity(), FollowUpReminderSheet.ReminderListener,
    FrequencySheet.FrequencyListener, CustomFrequencySheet.FrequencyListener {
    private lateinit var binding: CreateToDoActivityBinding
    /**
     * Set when the user accepts the notification prompt, so the next saveTodoWithoutReminder call
     * keeps the reminder; that call always resets it to false.
     */
    private var pushPromptShown = false
    private val viewModel: ToDoViewModel2 by viewModels { createViewModelFactory(this) }
    /**
     * This is the launcher handed to SettingsNavigator for the notification settings. Any result
     * it receives, whatever the result code, only runs saveTodoWithoutReminder.
     */
    private val imagePicker: ActivityResultLauncher<Intent> =
        registerForActivityResult(StartActivityForResult()) {
            handleImageResult(this, it)
        }

    /**
     * Set to true on every RESULT_OK photo result in onActivityResult.
     */
    private var hasNewPhoto = false

    /**
     * With push notifications on, the reminder is applied at once. Otherwise it is still applied
     * first, and the dialog decides whether it stays: declining runs saveTodoWithoutReminder,
     * which resets it to None.
     */
    override fun onReminderSelected(reminder: RecurringFrequency?) {
        // If the user's push notify preference is enabled, update the follow-up reminder
        if (PrinoTecActivity.currentUser?.pushNotify == true) {
            viewModel.setFollowUpReminder(reminder)

            return
        }

        viewModel.setFollowUpReminder(reminder)

        // If push notify preference is not enabled, create confirmation dialog
        ConfirmDialog
            .newInstance(
                object : ConfirmDialog.ActionCallback {
                    // The flag is set before settings open, so the result that comes back through
                    // imagePicker keeps the reminder instead of clearing it.
                    override fun onPositive() {
                        setPushPromptShown(true)
                        viewModel.setFollowUpReminder(reminder)

                        // Open the notification settings through the result launcher
                        SettingsNavigator
                            .openSettingsForResult(this@CreateToDoActivity, imagePicker)
                    }

                    override fun onNegative() {
                        saveTodoWithoutReminder()
                    }

                    // Dismissing leaves the reminder as already set.
                    override fun onDismissed() {
                    }
                },
                getString(R.string.enable_notifications_title),
                getString(R.string.enable_notifications_message),
                getString(R.string.enable_notifications_button)
            )
            .show(supportFragmentManager, "PrinoTecDialog")
    }

    fun setPushPromptShown(shown: Boolean) {
        pushPromptShown = shown
    }

    override fun onFrequencyChanged(frequency: RecurringFrequency) {
        viewModel.setRecurringFrequency(frequency)
    }

    override fun onFrequencySelected(frequency: RecurringFrequency) {
        viewModel.setRecurringFrequency(frequency)
    }

    /**
     * The sheet opens seeded with the current value; both frequency callbacks above store whatever
     * comes back in the same way.
     */
    override fun onCustomFrequencyRequested(currentFrequency: RecurringFrequency) {
        CustomFrequencySheet
            .newInstance(currentFrequency)
            .show(supportFragmentManager, "CustomFrequencyBottomSheetFragment")
    }

    /**
     * Clears the follow-up reminder when notifications are off, unless the
     * notification prompt was just accepted.
     */
    private fun saveTodoWithoutReminder() {
        // Example: the user accepted the prompt, so pushPromptShown is true, and on return from
        // settings the reminder is kept even if currentUser still has pushNotify false. Without
        // the flag, a null user or pushNotify false resets the reminder to None.
        if (!pushPromptShown) {
            val user = PrinoTecActivity.currentUser
            if (user == null || !user.pushNotify) {
                viewModel.setFollowUpReminder(Note.RepeatFrequency.None.recurringFrequency)
            }
        }
        // Resetting here makes the flag cover exactly one return.
        pushPromptShown = false
    }

    /**
     * Does nothing without camera permission; onPhotoOptionSelected requests it before calling
     * this. The capture goes to the cache image file, exposed through the FileProvider authority
     * packageName + ".provider", and the result returns to onActivityResult with request code 10.
     */
    private fun launchCamera() {
        if (isPermissionGranted(Manifest.permission.CAMERA)) {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            val imgUri = FileProvider.getUriForFile(
                applicationContext, applicationContext.packageName + ".provider",
                ImageHelper.getCacheImageFile(this)
            )
            // Lets the camera app access the content URI passed as EXTRA_OUTPUT.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri)
            startActivityForResult(intent, 10)
        }
    }

    private fun readIntentExtras() {
        // With no extras, the view model is left untouched.
        intent?.extras?.let { bundle -> viewModel.loadExtras(bundle) }
    }


    /**
     * Runs when a photo action is cancelled. It stops if no state has been posted yet; otherwise
     * it shows the note's existing high-res image, if one exists, and tapping that image reopens
     * the photo options.
     */
    private fun showExistingPhoto() {
        if (viewModel.uiState.value == null) {
            return
        }

        // load existing photo
        val imgUrl = viewModel.uiState.value?.data?.image?.highResURL ?: ""
        if (imgUrl.isNotEmpty()) {
            val imgView: ImageView = findViewById(R.id.addPhotoImage)
            ImageHelper.loadInto(imgUrl, imgView)
            imgView.visibility = View.VISIBLE
            imgView.setOnClickListener { onPhotoClicked(this, it) }
        }
    }

    private fun viewPhotoExternally() {
        val intent = Intent(Intent.ACTION_VIEW)
        val photoUrl = viewModel.uiState.value?.data?.image?.highResURL

        if (photoUrl != null) {
            intent.setDataAndType(Uri.parse(photoUrl), "image/*")

            if (intent.resolveActivity(this.packageManager) != null) {
                this.startActivity(intent)
            } else {
                FragmentInjector
                    .openUrl(photoUrl, this)
            }
        }
    }

    /**
     * Writes a JPEG at quality 85 to petimage.jpg in the private files directory, replacing any
     * earlier copy. A write failure is reported to Crashlytics and logged, but galleryUri is still
     * pointed at the file and the views are refreshed.
     */
    private fun savePhotoToFile(bitmap: Bitmap) {
        try {
            this.openFileOutput("petimage.jpg", Context.MODE_PRIVATE).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 85, it) }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            Logger.error(e)
        }
        // galleryUri lives on PrinoTecActivity, not on this instance.
        PrinoTecActivity.galleryUri = PhotoProvider.getPhotoUri(
            File(this.filesDir, "petimage.jpg")
        )
        updatePhotoViews()
    }

    /**
     * Starts observing the [ToDoViewModel2.uiState] LiveData of the view model and handling the different
     * [ResourceStatus] cases.
     */
    private fun observeNoteState() {
        // The activity is the lifecycle owner, so updates arrive only while it is started and the
        // observer is removed on destroy.
        viewModel.uiState.observe(this) {
            handleNoteState(this, it)
        }
    }

    /** Sets up the toolbar.  */
    private fun setupToolbar() {
        WindowInsetsHelper
            .setupToolbar(this, binding.toolbar)
    }

    /** Inflates the layout for this activity.  */
    private fun inflateLayout() {
        binding = CreateToDoActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    /**
     * Update the photo views based on whether a gallery image exists and what state we're in.
     */
    private fun updatePhotoViews() {
        val imageView: ImageView = this.findViewById(R.id.addPhotoImage)
        val addPhotoTextView: TextView = this.findViewById(R.id.addPhotoLabel)
        val removePhotoTextView: TextView = this.findViewById(R.id.removePhotoLabel)

        // Clearing first forces a reload. ImageView skips setImageURI when given the URI it
        // already shows, and savePhotoToFile reuses the same file name each time.
        imageView.setImageURI(null)
        imageView.visibility = View.VISIBLE

        // If gallery uri is set, swap the "add photo" text for the "remove photo" text,
        // and set the image view type
        if (PrinoTecActivity.galleryUri != null) {
            removePhotoTextView.visibility = View.VISIBLE
            addPhotoTextView.visibility = View.GONE

            imageView.setImageURI(PrinoTecActivity.galleryUri)
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        } else {
            removePhotoTextView.visibility = View.GONE
            addPhotoTextView.visibility = View.VISIBLE

            imageView.setImageResource(R.drawable.ic_camera_todo)
            imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
        }

    }

    /**
     * Clear both the file uri and the bitmap for the photo saved as a gallery image so it will not be added to the update
     */
    fun clearPhoto() {
        // galleryUri is shared through PrinoTecActivity, so clearing it here clears it for every
        // reader.
        PrinoTecActivity.galleryUri = null
        // thumbnailBitmap is inherited and is the bitmap onActivityResult saves to file.
        thumbnailBitmap = null
        updatePhotoViews()
    }

    /**
     * Shows the photo options, offering the edit options when the note already has a photo.
     */
    fun showPhotoOptions() {
        val imgUrl = viewModel.uiState.value?.data?.image?.highResURL
        // A null or empty URL counts as no photo, since TextUtils.isEmpty(null) is true, so the
        // upload options are shown.
        val options = if (!TextUtils.isEmpty(imgUrl)) {
            R.array.editPhotoOptions
        } else {
            R.array.uploadPhotoOptions
        }
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.add_a_photo_for_your_note)
            .setItems(options) { di, index -> onPhotoOptionSelected(this, di, index) }
            .show()
    }

    companion object {
        private fun createViewModelFactory(activity: CreateToDoActivity): ViewModelProvider.Factory {
            // viewModels calls this lazily on first access, passing the application to the view
            // model's factory.
            return ToDoViewModel2.ToDoViewModelFactory(activity.application)
        }

        @Suppress("UNUSED_PARAMETER")
        private fun handleImageResult(activity: CreateToDoActivity, ignored: ActivityResult) {
            activity.saveTodoWithoutReminder()
        }

        /**
         * Displays feedback to the user depending on the [ResourceStatus] returned,
         * finishing with the saved note on success.
         */
        private fun handleNoteState(activity: CreateToDoActivity, dataResource: Resource<Note?>) {
            when (dataResource.status) {
                ResourceStatus.LOADING -> {
                    activity.showProgress(dataResource.message)
                }
                ResourceStatus.ERROR -> {
                    activity.showResourceError(AnalyticsScreen.CREATE_TO_DO_STEP2, dataResource)
                }
                ResourceStatus.SUCCESS -> {
                    // The progress dialog is dismissed before the success dialog so the two do not
                    // overlap.
                    activity.dismissProgressDialog()
                    activity.showConfirmDialog(
                        activity.getString(R.string.success),
                        dataResource.message,
                    ) { _, _ ->
                        val intent = Intent(activity.applicationContext, ToDosFragmentActivity::class.java).apply {
                            // The noteId extra is added only when the resource carries a note; a
                            // null note still finishes with RESULT_OK.
                            dataResource.data?.also { putExtra("noteId", it.noteId) }
                        }
                        activity.setResult(Activity.RESULT_OK, intent)
                        activity.finishAfterTransition()
                    }
                }
            }
        }

        /**
         * onCLick listener associated with the option to edit the gallery image
         *
         * @param view the ImageView clicked to start the edit process
         */
        @Suppress("UNUSED_PARAMETER")
        private fun onPhotoClicked(activity: CreateToDoActivity, view: View) {
            activity.showPhotoOptions()
        }


        private fun onPhotoOptionSelected(
            activity: CreateToDoActivity,
            di: DialogInterface,
            index: Int,
        ) {
            // 0 takes a photo, asking for camera permission with code 102 if it is missing. 1
            // opens the image picker with code 11, 2 views the current photo externally, and 3
            // crops the current high-res URL. Any other index is ignored.
            when (index) {
                0 -> if (!activity.isPermissionGranted(Manifest.permission.CAMERA)) {
                    activity.requestPermissions(
                        arrayOf(Manifest.permission.CAMERA),
                        102
                    )
                } else {
                    activity.launchCamera()
                }
                1 -> {
                    // Choose photo
                    val title = activity.getString(R.string.choose_a_picture_to_add_to_this_task)
                    val pickPhoto = Intent(Intent.ACTION_PICK)
                    pickPhoto.type = "image/*"
                    val chooser = Intent.createChooser(pickPhoto, title)
                    activity.startActivityForResult(chooser, 11)
                }
                2 -> activity.viewPhotoExternally()
                3 -> {
                    val currentUri = activity.viewModel.uiState.value?.data?.image?.highResURL
                    ImageHelper.startCrop(activity, Uri.parse(currentUri))
                }
            }
        }

    }


    //***************************
    // Activity Lifecycle methods
    //***************************
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The bitmaps are read only after super.onActivityResult has run.
        when (requestCode) {
            // 10 and 11 are the camera and picker request codes started in this class; the crop
            // result and 96 are handled the same way.
            10, 11, UCrop.REQUEST_CROP, 96 -> {
                // Only OK and cancel are handled; other result codes change nothing.
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        val bitmap = thumbnailBitmap
                        val high_def_bitmap = photoBitmap
                        hasNewPhoto = true

                        // The full-size bitmap reaches the view model only when a thumbnail also
                        // exists.
                        if (bitmap != null) {
                            savePhotoToFile(bitmap)

                            if (high_def_bitmap != null) {
                                viewModel.setImage(high_def_bitmap)
                            }
                        }
                    }
                    Activity.RESULT_CANCELED -> {
                        showExistingPhoto()
                    }
                }
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // Set up views
        readIntentExtras()
        // Observing before inflation is fine, because LiveData delivers only once the activity is
        // started, and binding exists by then.
        observeNoteState()
        inflateLayout()
        setupToolbar()


        // Records on every open that the to-do onboarding blank state was shown.
        SharedPreferencesUtil.saveToDoOnboardingBlankStateShown(this, true)

        WindowInsetsHelper.setStatusBarStyle(window, ContextCompat.getColor(this, R.color.transparent_color), true)
        WindowInsetsHelper.setNavigationBarStyle(window, ContextCompat.getColor(this, R.color.white), true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressedDispatcher.onBackPressed(); true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onStart() {
        super.onStart()

        with(FragmentInjector) {
            // Anchored to the toolbar, which needs binding, and so relies on onCreate having
            // inflated the layout.
            this@CreateToDoActivity.showStatusBanner(anchorView = binding.toolbar)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // The up arrow goes through the same back dispatcher as the home menu item, so any
        // registered back callbacks apply to both.
        onBackPressedDispatcher.onBackPressed()
        return true
    }

}
