/*
 * Asks the user whether to receive push notifications and records the choice before moving on. The
 * switch starts on and mirrors every change into shared preferences; Continue logs analytics, then
 * on API 33+ with the switch on it goes through the POST_NOTIFICATIONS runtime request, otherwise
 * it sends the switch state to the view model directly. Every path ends in
 * viewModel.updatePushNotify, and the observed status decides navigation. A successful update
 * navigates on, and so does dismissing the error dialog.
 */
package com.galmezo.petpartner.view.activities

import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper
import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.local.SharedPreferencesUtil
import com.galmezo.petpartner.utils.Resource
import com.galmezo.petpartner.utils.ResourceStatus
import com.galmezo.petpartner.utils.WindowInsetsHelper
import com.galmezo.petpartner.viewmodel.CustomDefinitions
import app.binding.PushNotificationPermissionBinding

class PushNotificationPermissionActivity : BaseActivity() {

    /**
     * Set in inflateLayout, which onCreate calls before any other method that reads it, so later
     * reads never hit an uninitialized lateinit.
     */
    private lateinit var binding: PushNotificationPermissionBinding

    /**
     * Registered as a field initializer so registration happens during construction, before the
     * activity reaches STARTED, which the Activity Result API requires.
     */
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            handlePermissionResult(isGranted)
        }

    private fun requestNotificationPermission() {
        permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
    }

    /**
     * Logs allow or deny and sets the dimension to Enabled or Disabled from the system result. The
     * value sent to the view model still comes from the switch, which was on when the request was
     * launched.
     */
    private fun handlePermissionResult(isGranted: Boolean) {
        val received = if (isGranted) {
            FirebaseAnalyticsHelper.logTrackedEvent(
                AnalyticsAction.TAP,
                "allow",
                AnalyticsScreen.PUSH_PERMISSIONS
            )
            Toast.makeText(this, R.string.notifications_enabled, Toast.LENGTH_LONG).show()
            "Enabled"
        } else {
            FirebaseAnalyticsHelper.logTrackedEvent(
                AnalyticsAction.TAP,
                "denied",
                AnalyticsScreen.PUSH_PERMISSIONS
            )
            "Disabled"
        }

        FirebaseAnalyticsHelper.setCustomDimension(
            CustomDefinitions.CustomDimensionKey.RECEIVES_PUSH_NOTIFICATION, received
        )

        viewModel.updatePushNotify(
            user = PrinoTecActivity.getCurrentUser(),
            pushNotify = binding.enableNotificationSwitch.isChecked
        )
    }

    /**
     * Stored as enabled on every visit, overwriting any earlier saved choice.
     */
    private fun initViews() {

        /*
        Notifications are enabled by default.
         */
        SharedPreferencesUtil.saveNotificationsEnabled(this, true)
        // Checked before the listener is attached, so this programmatic change does not fire the
        // listener.
        binding.enableNotificationSwitch.isChecked = true
        binding.enableNotificationSwitch.setOnCheckedChangeListener { _, isChecked ->
            SharedPreferencesUtil.saveNotificationsEnabled(this, isChecked)
        }

        binding.continueButton.setOnClickListener {
            /*
            track analytics get started
             */
            PrinoTecActivity.getCurrentUser()?.let {
                // Only logged when a current user exists; a synced user gives status sync, any
                // other gives nonSync.
                val pairsMap = mapOf("status" to if (it.isSynced()) "sync" else "nonSync")
                FirebaseAnalyticsHelper.logTrackedEventWithParams(
                    AnalyticsAction.TAP,
                    "getStarted",
                    AnalyticsScreen.PUSH_PERMISSIONS,
                    pairsMap
                )
            }
           val isOptIn = binding.enableNotificationSwitch.isChecked
           // Below API 33 there is no runtime notification permission, so only the opt-in flag
           // needs saving.
           if (isOptIn && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
               requestPermissionIfNeeded()
           } else {
               viewModel.updatePushNotify(
                   user = PrinoTecActivity.getCurrentUser(),
                   pushNotify = isOptIn
               )
           }
        }
    }


    /**
     * If the permission is already granted, the system dialog is skipped and the switch state is
     * sent straight to the view model.
     */
    private fun requestPermissionIfNeeded() {
            when {
                ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.POST_NOTIFICATIONS
                ) == PackageManager.PERMISSION_DENIED -> {
                    requestNotificationPermission()
                }
                else -> {
                    viewModel.updatePushNotify(
                        user = PrinoTecActivity.getCurrentUser(),
                        pushNotify = binding.enableNotificationSwitch.isChecked
                    )
                }
            }
    }

    //region OBSERVE RESPONSE DATA
    private fun observeViewModel() {
        // Bound to this activity's lifecycle, so updates arrive only while it is at least started.
        viewModel.status.observe(this) { handleState(it) }
    }

    private fun handleState(state: Resource<*>) {
        when (state.status) {
            ResourceStatus.LOADING -> showProgress(state.message)

            ResourceStatus.SUCCESS -> {
                dismissProgressDialog()
                // Success and error both end in navigateNext; on error it runs only from the
                // dialog callback.
                navigateNext(withContainerActivity = true)
            }

            ResourceStatus.ERROR -> {
                dismissProgressDialog()
                showErrorMessage(
                    location = AnalyticsScreen.NOTIFICATION_SETTINGS,
                    errorDescription = state.message,
                    endPoint = state.endpoint,
                    statusCode = state.statusCode
                ) { _, _ ->
                    navigateNext(withContainerActivity = true)
                }
            }
        }
    }
    //endregion

    override fun onResume() {
        super.onResume()
        FirebaseAnalyticsHelper.logScreenView(AnalyticsScreen.PUSH_PERMISSIONS)
    }

    override fun onStart() {
        super.onStart()
        // onStart runs after onCreate, so this call comes after the purple800 color set in
        // setupToolbar.
        WindowInsetsHelper.setStatusBarStyle(
            window,
            ContextCompat.getColor(this, R.color.purple500),
            false
        )
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar) // Set the toolbar
        supportActionBar?.setDisplayShowTitleEnabled(false)  // Disable title
        supportActionBar?.setDisplayShowHomeEnabled(false)   // Disable logo/home space
        supportActionBar?.title = ""

        // Set the status bar color to purple800
        val statusBarColor = ContextCompat.getColor(this, R.color.purple800)
        window.statusBarColor = statusBarColor
    }

    private fun inflateLayout() {
        binding = PushNotificationPermissionBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run first because observeViewModel's callbacks, setupToolbar and initViews all read
        // binding.
        inflateLayout()
        observeViewModel()
        setupToolbar()
        initViews()
        // Counts every creation, including recreation after a configuration change: a stored count
        // of 2 becomes 3.
        SharedPreferencesUtil.saveTimesAskedForPushPermission(this,
            SharedPreferencesUtil.getPushPermissionAskCount(this).plus(1))
    }

}
