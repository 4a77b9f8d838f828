/*
 * Hosts a pet's profile screen: a navigation host for the pet profile fragments, a toolbar whose
 * title follows the loaded animal, a floating button that opens a quick-actions sheet, and the
 * flows that take, pick, view or crop the pet's photo. onCreate sets up the layout, nav host,
 * toolbar and view model observers, and onStart reads the intent extras and starts the data loads.
 * The view model's savingState can swap the nav graph's start to the add-pet fragment, while
 * animalState and errorMessage drive the title and snackbars. Camera permission answers arrive in
 * onRequestPermissionsResult, and crop results arrive in onActivityResult, which uploads the image
 * and stores a thumbnail.
 */
package com.galmezo.petpartner.view.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.MenuItem
import android.view.View
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.CrashLogger
import analytics.FirebaseAnalyticsHelper
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.local.PrinoTecDB
import com.galmezo.petpartner.data.models.db.Animal
import com.galmezo.petpartner.data.models.db.place.CTASourceType
import com.galmezo.petpartner.data.models.dto.RequestAppointmentDTO
import com.galmezo.petpartner.data.remote.api.PrinoTecAPI
import com.galmezo.petpartner.data.repositories.ImageRepository
import com.galmezo.petpartner.data.repositories.PetRepository
import com.galmezo.petpartner.data.repositories.PlaceRepository
import com.galmezo.petpartner.utils.Resource
import com.galmezo.petpartner.utils.ResourceStatus
import com.galmezo.petpartner.utils.WindowInsetsHelper
import com.galmezo.petpartner.utils.providers.PhotoProvider
import com.galmezo.petpartner.viewmodel.PetProfileViewModel
import com.yalantis.ucrop.UCrop
import app.binding.PetProfileBinding
import app.prinotec.helpers.ImageHelper
import app.prinotec.helpers.PlaceAppointmentHelper
import app.navigation.PrinoTecNavigator
import app.navigation.AppointmentRequestNavigator
import app.navigation.AppointmentType
import app.navigation.FragmentInjector
import app.sheets.PetQuickActionsSheet
import java.io.FileOutputStream

open class PetProfileActivity : PrinoTecActivity(), PetQuickActionsSheet.QuickActionListener {
    /**
     * Built lazily through the companion factory on first access, which is the loadHomePlaces call
     * in onCreate, after super.onCreate has run.
     */
    private val viewModel: PetProfileViewModel by viewModels { createViewModelFactory(this) }
    private lateinit var binding: PetProfileBinding
    /**
     * Set once add-pet mode from the extras has been pushed to the view model. loadIntentExtras
     * runs on every onStart, and without this flag each return to the screen would set saving
     * again and reset the nav graph. It is false again in each new activity instance.
     */
    private var savingModeApplied = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.loadHomePlaces(this)

        // Create binding
        binding = PetProfileBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)

        // Setup components
        setupNavHost()
        setupToolbar()
        observeViewModel()

        // Configure status bar and navigation bar styles
        WindowInsetsHelper.setStatusBarStyle(
            window,
            ContextCompat.getColor(this, R.color.transparent_color),
            true
        )
        WindowInsetsHelper.setNavigationBarStyle(
            window,
            ContextCompat.getColor(this, R.color.white),
            true
        )
    }

    private fun setupNavHost() {
        // A new NavHostFragment is created on every onCreate and replaces whatever fragment is in
        // the container. Making it the primary navigation fragment lets it take part in back
        // handling.
        val navHostFragment = NavHostFragment.create(R.navigation.pet_profile_nav_graph)
        supportFragmentManager.beginTransaction()
            .replace(R.id.pet_profile_nav, navHostFragment)
            .setPrimaryNavigationFragment(navHostFragment)
            .commit()
    }

    override fun onStart() {
        super.onStart()

        FragmentInjector.initDefaultFragmentTransition(this, toolbar = binding.toolbar)

        // Load intent extras
        loadIntentExtras()
    }

    override fun onResume() {
        super.onResume()

        // Update toolbar title if pet data is available
        viewModel.animalState.value?.data?.fullName()
            ?.takeIf { it.isNotEmpty() }
            ?.let { binding.toolbar.title = it }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only crop outcomes are matched here. Any other request code or result gets no action in
        // this method. The error branch does not check the request code.
        when {
            resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP -> {
                // Set image URI if data is available
                data?.let {
                    val uri = UCrop.getOutput(it)
                    viewModel.setImageUri(uri)
                }

                // This check runs before the upload, so no upload starts when no thumbnail
                // exists; returning here means no activity result is set.
                if (thumbnailBitmap == null) {
                    viewModel.reportAnimalErrorMessage(getString(R.string.crop_error))
                    return
                }

                // Upload pet image
                if (viewModel.savingState.value != true) {
                    viewModel.uploadPetImage(photoBitmap)
                }

                // Save the thumbnail image
                saveThumbnail(thumbnailBitmap)

                // The result carries the current animalId, so the caller can tell which pet's
                // photo changed. If no animal is loaded, the extra is null.
                val prinoTecIntent = Intent(applicationContext, PetProfileActivity::class.java).apply {
                    putExtra("animalId", viewModel.animalState.value?.data?.animalId)
                }

                // resultCode is always RESULT_OK in this branch.
                setResult(resultCode, prinoTecIntent)
                FirebaseAnalyticsHelper.logTrackedEvent(AnalyticsAction.SAVE, "photo", AnalyticsScreen.PET_PROFILE)
            }

            resultCode == UCrop.RESULT_ERROR -> {
                // Handle UCrop errors
                data?.let {
                    // The crop error is wrapped as the cause of a new Exception so Crashlytics can
                    // record it. The user-facing message is reported whether or not data is
                    // present.
                    Exception(UCrop.getError(it)).also(FirebaseCrashlytics.getInstance()::recordException)
                }
                viewModel.reportAnimalErrorMessage(getString(R.string.crop_error))
            }
        }
    }

    private fun observeViewModel() {
        // Observe saving state for navigation
        viewModel.savingState.observe(this) { saving ->
            navigateToAddPet(saving)
        }

        // Observe animal state for UI updates
        viewModel.animalState.observe(this) { animalResult ->
            onAnimalStateChanged(animalResult)
        }

        // Observe error messages and display them
        viewModel.errorMessage.observe(this) { message ->
            message?.let { showSnackbarMessage(it) }
        }
    }

    private fun navigateToAddPet(saving: Boolean) {
        // False is ignored, so this only ever switches toward the add-pet screen and never back.
        if (saving) {
            val navController = Navigation.findNavController(this, R.id.pet_profile_nav)
            val navInflater = navController.navInflater
            // Re-inflating the graph and assigning it to the controller clears the back stack and
            // opens the new start destination, addPetFragment.
            val graph = navInflater.inflate(R.navigation.pet_profile_nav_graph)
            graph.setStartDestination(R.id.addPetFragment)
            navController.graph = graph

            binding.toolbar.title = getString(R.string.add_your_pet)
        }
    }

    private fun onAnimalStateChanged(animalResult: Resource<Animal>) {
        // The title may be null, so a LOADING or SUCCESS state without data clears the toolbar
        // title. An ERROR state leaves the title unchanged.
        val title = animalResult.data?.fullName()
        when (animalResult.status) {
            ResourceStatus.LOADING -> {
                binding.toolbar.title = title
            }

            ResourceStatus.SUCCESS -> {
                binding.toolbar.title = title
                val message = animalResult.message
                // A SUCCESS state can carry a message, for example after a save, and it is shown
                // the same way as an error message.
                if (message?.isNotEmpty() == true) {
                    showSnackbarMessage(message)
                }
            }

            ResourceStatus.ERROR -> {
                val message = animalResult.message
                if (message?.isNotEmpty() == true) {
                    showSnackbarMessage(message)
                }
            }
        }
    }

    private fun showSnackbarMessage(s: String) {
        if (s.isNotEmpty()) {
            Snackbar.make(binding.coordinatorLayout, s, Snackbar.LENGTH_LONG).show()
        }
    }

    private fun setupToolbar() {
        WindowInsetsHelper.setupToolbar(this, binding.toolbar)

        binding.petProfileFab.setOnClickListener(::onFabClicked)
    }

    private fun loadIntentExtras() {
        val intent = intent
        if (intent != null) {
            val extras = intent.extras
            if (extras != null) {
                val origin = extras.getString("origin")
                // A missing origin falls back to the UNDEFINED screen name, so analytics always
                // get a value.
                if (origin == null) {
                    viewModel.eventOrigin = AnalyticsScreen.UNDEFINED.screenName
                } else {
                    viewModel.eventOrigin = origin
                }

                // The mode defaults to false when the key is absent.
                val isAddPet = extras.getBoolean("is_add_pet_mode", false)
                if (!savingModeApplied) {
                    viewModel.setSaving(isAddPet)
                    savingModeApplied = true
                }

                // getLong returns 0 when the key is missing, so loadUser and loadAnimal are then
                // called with id 0. If there are no extras at all, nothing is loaded.
                val userIndex = extras.getLong("userId")
                viewModel.loadUser(userIndex)

                val animalId = extras.getLong("animalId")

                // Load initial data
                viewModel.loadNutritionTypes()
                viewModel.loadAnimal(animalId)
                viewModel.loadNutritionInfo()
            }
        }
    }

    /**
     * These are public so hosted fragments can hide or show the button.
     */
    fun hideFab() {
        binding.petProfileFab.hide()
    }

    fun showFab() {
        binding.petProfileFab.show()
    }
    override fun onAddPet(eventLocation: AnalyticsScreen) {
    }

    private fun onFabClicked(v: View) {
        FirebaseAnalyticsHelper.logTrackedEvent(AnalyticsAction.TAP, "fab", AnalyticsScreen.PET_PROFILE)

        showQuickActionsDialog()
    }

    private fun showQuickActionsDialog() {
        PetQuickActionsSheet
            .newInstance(AnalyticsScreen.PET_PROFILE_FAB, viewModel.ctaPlaces)
            .show(supportFragmentManager, "PetsQuickActionsDialogFragment")

        // The button stays hidden while the sheet is open. onClose shows it again.
        binding.petProfileFab.hide()
    }

    override fun onCreateToDo(eventLocation: AnalyticsScreen) {
        val petResource = viewModel.animalState.value
        // When any animal state exists, its data is passed, and that data may still be null. With
        // no state yet, the overload without a pet is used.
        if (petResource != null) {
            PrinoTecNavigator.openCreateToDo(this, eventLocation, viewModel.animalState.value?.data)
        } else {
            PrinoTecNavigator.openCreateToDo(this, eventLocation)
        }
    }

    override fun onRequestAppt(eventLocation: AnalyticsScreen) {
        // This is a synchronous database read on the calling thread.
        val places = PrinoTecDB.getInstance(this).findHomePlaces(50)

        // Only exactly one home place leads to a direct request. With zero or several places the
        // tap is logged without a place bundle and the providers tab opens instead.
        if (places.size == 1) {
            val place = places.single()
            val bundle = PlaceAppointmentHelper.buildCtaBundle(CTASourceType.APPOINTMENTS, place)

            FirebaseAnalyticsHelper
                .logTrackedEvent(AnalyticsAction.TAP, "requestAppt", eventLocation, bundle)

            // When the place cannot take requests, a denial dialog is built. A null dialog means
            // nothing is shown.
            if (PlaceAppointmentHelper.canRequestAppointment(place)) {
                val dto = RequestAppointmentDTO(eventLocation = eventLocation)
                dto.placeId = place.placeId
                dto.selectedAnimalId = viewModel.animalState.value?.data?.animalId
                dto.location = dto.location
                dto.appointmentType = AppointmentType.REQUEST_APPOINTMENT

                AppointmentRequestNavigator
                    .requestAppointment(
                        this,
                        place.providerServices,
                        dto,
                        eventLocation,
                        place,
                        viewModel.animalState.value?.data
                    )
            } else {
                PlaceAppointmentHelper.buildRxRefillDeniedDialog(this, place, false)?.show()
            }
        } else {
            FirebaseAnalyticsHelper.logTrackedEvent(AnalyticsAction.TAP, "requestAppt", eventLocation)

            PrinoTecNavigator.openProvidersTab(this)
        }
    }

    override fun onClose(eventLocation: AnalyticsScreen) {
        binding.petProfileFab.show()
    }

    fun showPhotoOptionsDialog() {
        val petResource = viewModel.animalState.value
        val petData = petResource?.data
        // An existing high-resolution URL selects the edit options array, and otherwise the upload
        // array is used. Indices map to 0 camera, 1 gallery, 2 view and 3 crop the current image.
        val imageUrl = petData?.image?.highResURL
        val builder = MaterialAlertDialogBuilder(this)
            .setTitle("Add a photo for your pet")
            .setItems(
                if (imageUrl != null && imageUrl.isNotEmpty())
                    R.array.editPhotoOptions
                else
                    R.array.uploadPhotoOptions
            ) { dialog, which ->
                when (which) {
                    0 -> {
                        if (!isPermissionGranted(Manifest.permission.CAMERA)) {
                            // Request code 102 is matched in onRequestPermissionsResult, which
                            // launches the camera once permission is granted.
                            requestPermissions(arrayOf(Manifest.permission.CAMERA), 102)
                        } else {
                            launchCamera()
                        }
                    }

                    1 -> {
                        val intent = Intent(Intent.ACTION_PICK).apply {
                            type = "image/*"
                        }

                        val chooserIntent = Intent.createChooser(
                            intent,
                            "Choose a picture to use for your pet"
                        )

                        // Request code 11 is used for the gallery pick.
                        startActivityForResult(chooserIntent, 11)
                    }

                    // Cases 2 and 3 check the URL again, so they do nothing when the pet has no
                    // stored image.
                    2 -> {
                        if (petData != null) {
                            val url = petData.image?.highResURL
                            if (url != null && url.isNotEmpty()) {
                                val intent = Intent(Intent.ACTION_VIEW).apply {
                                    setDataAndType(Uri.parse(url), "image/*")
                                }

                                // The image opens in an external viewer when one resolves.
                                // Otherwise it falls back to FragmentInjector.openUrl.
                                if (intent.resolveActivity(packageManager) != null) {
                                    startActivity(intent)
                                } else {
                                    FragmentInjector.openUrl(url, this@PetProfileActivity)
                                }
                            }
                        }
                    }

                    3 -> {
                        if (petData != null) {
                            val url = petData.image?.highResURL
                            if (url != null && url.isNotEmpty()) {
                                val uri = Uri.parse(url)
                                // The existing remote image goes straight to cropping, and its
                                // result returns through the UCrop branch of onActivityResult.
                                ImageHelper.startCrop(this@PetProfileActivity, uri)
                            }
                        }
                    }
                }
            }

        builder.show()
    }

    private fun launchCamera() {
        val photoIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val imageCaptureFile = ImageHelper.getCacheImageFile(this)
        // The authority, package name plus ".provider", must match the FileProvider declared in
        // the manifest, or getUriForFile throws.
        val uri = FileProvider.getUriForFile(
            applicationContext,
            applicationContext.packageName + ".provider",
            imageCaptureFile
        )
        photoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // With EXTRA_OUTPUT, the camera app writes the full-size photo to the cache file instead
        // of returning a small bitmap in the result.
        photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri)

        // Request code 10 is used for the camera capture.
        startActivityForResult(photoIntent, 10)
    }

    private fun saveThumbnail(image: Bitmap?) {
        // A null or recycled bitmap cannot be compressed, so this logs and returns without writing
        // a file or setting a temp photo URI.
        if (image == null || image.isRecycled) {
            FirebaseAnalyticsHelper.recordCrashMessage(
                "EditPetsActivity - saveThumbnailImage",
                "Attempted to save null or recycled image."
            )
            return
        }

        val thumbnailFile = ImageHelper.getThumbnailFile(this)
        var fileOutputStream: FileOutputStream? = null

        try {
            fileOutputStream = FileOutputStream(thumbnailFile)
            // The image is written as JPEG at quality 100. The Boolean result of compress is not
            // checked.
            image.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
        } catch (ex: Exception) {
            CrashLogger.log(javaClass, "Image compression and save failed.${ex.message}".trimIndent())
            FirebaseCrashlytics.getInstance().recordException(ex)
            // The finally block still closes the stream before this return, and the temp photo URI
            // is not updated.
            return
        } finally {
            // A failure to close is recorded but does not stop the method, so the URI is still set
            // after a successful compress.
            try {
                fileOutputStream?.close()
            } catch (ex: Throwable) {
                FirebaseCrashlytics.getInstance().recordException(ex)
            }
        }

        // Save file path to provider
        PrinoTecActivity.setTempPhotoUri(PhotoProvider.getPhotoUri(thumbnailFile))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar's up arrow behaves like a system back press.
            android.R.id.home -> {
                onBackPressedDispatcher.onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            102 -> {
                // An empty result array, as when the request is interrupted, leads to no action.
                if (grantResults.isNotEmpty()) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // Permission is checked again before launching, even though the grant
                        // result already says granted.
                        if (isPermissionGranted(Manifest.permission.CAMERA)) {
                            launchCamera()
                        }
                    } else {
                        val deniedPermission = permissions[0]
                        // Should we show an explanation?
                        if (!shouldShowRequestPermissionRationale(deniedPermission)) {
                            showPermissionSettingsDialog(this, deniedPermission)
                        } else {
                            showPermissionRationale(this, requestCode, deniedPermission)
                        }
                    }
                }
            }
        }
    }

    companion object {
        /**
         * PrinoTecAPI.getInstance is called once for each repository, and each repository gets the
         * database instance for the application.
         */
        private fun createViewModelFactory(activity: PetProfileActivity): ViewModelProvider.Factory {
            val application = activity.application
            val petRepository = PetRepository.create(application)
            val apiService = PrinoTecAPI.getInstance()
            val placeRepository = PlaceRepository.create(
                apiService,
                PrinoTecDB.getInstance(application)
            )
            val photoService = PrinoTecAPI.getInstance()
            val imageRepository = ImageRepository.create(
                photoService,
                PrinoTecDB.getInstance(application)
            )

            return PetProfileViewModel.ViewModelFactory(
                application, petRepository, placeRepository, imageRepository
            )
        }
    }
}
