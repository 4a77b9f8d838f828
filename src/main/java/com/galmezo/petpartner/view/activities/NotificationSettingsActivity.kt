/*
 * Shows push, email and SMS notification switches for the current user and saves them through
 * UserSessionViewModel. onCreate hands the intent to the view model, then builds the views, click
 * and toggle listeners and two LiveData observers. Each switch change is written to local
 * preferences at once, while the Save button first checks the POST_NOTIFICATIONS permission and
 * then sends all three switch states to the view model. The status observer loads the user into
 * the switches and the push banner, and the notice observer reports the save result. Seven quick
 * taps on the header let internal users share or copy the stored push registration token.
 */
package com.galmezo.petpartner.view.activities

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.CompoundButton
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.local.SecurePreferences
import com.galmezo.petpartner.data.local.SharedPreferencesUtil
import com.galmezo.petpartner.data.models.db.User
import com.galmezo.petpartner.utils.NotificationHelper
import com.galmezo.petpartner.utils.Resource
import com.galmezo.petpartner.utils.ResourceStatus
import com.galmezo.petpartner.utils.WindowInsetsHelper
import com.galmezo.petpartner.viewmodel.UserSessionViewModel
import databinding.NotificationSettingsBinding
import app.dialog.ConfirmDialog
import app.navigation.FragmentInjector

/**
 * This view allows the user to change preferences on
 * how to notify them for reminders etc.
 */
class NotificationSettingsActivity : PrinoTecActivity() {

    private lateinit var binding: NotificationSettingsBinding

    /**
     * Counts header taps within the current burst; reset to 0 after a gap of more than 3000 ms or
     * once the token dialog opens.
     */
    private var tapCount = 0
    private var lastTapTime = 0L
    /**
     * Holds the token only while the token dialog is open, so the dialog callbacks can read it;
     * onDismissed clears it.
     */
    private var fcmToken: String? = null

    private val viewModel: UserSessionViewModel by viewModels { 
        UserSessionViewModel.UserSessionViewModelFactory(application)
    }

    /**
     * The user has been asked for the runtime permission to post
     * notifications before saving the settings. The settings are
     * saved whether they granted [isGranted=true] or denied
     * [isGranted=false] it.
     */
    private val saveSettingsPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        saveNotificationSettings(isGranted)
    }
    /**
     * The user has tapped the button requesting runtime permission
     * to allow notifications.  They either granted [isGranted=true]
     * or denied [isGranted=false] permission.
     */
    private val enablePushPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        reloadOnPermissionGranted(isGranted)
    }

    /**
     * Every action here is null-guarded on fcmToken, so once the dialog has been dismissed and the
     * token cleared, share and copy do nothing.
     */
    private val shareDialogListener: ConfirmDialog.ActionCallback =
        object : ConfirmDialog.ActionCallback {
            /**
             * When user taps [share].
             */
            override fun onPositive() {
                fcmToken?.also { shareFcmToken(it) }
            }
            /**
             * When the dialog is dismissed.
             */
            override fun onDismissed() {
                fcmToken = null
            }
            /**
             * When user taps [copy].
             */
            override fun onNegative() {
                fcmToken?.also { copyToClipboard(it) }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before initBinding, which reads signupFlow to decide whether the up arrow is shown.
        viewModel.handleIntent(intent)
        initBinding()
        setupClickListeners()
        observeViewModel()
        WindowInsetsHelper.applyActivityStyle(this, binding.toolbar, binding.contentContainer)
        WindowInsetsHelper.applyEdgeInsets(bottomInsetView = binding.bottomBar.bottomInsetView)
    }

    override fun onStart() {
        super.onStart()
        FragmentInjector.applyToolbar(this, toolbar = binding.toolbar)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        when (item.itemId) {
            // onBackPressed returns Unit, so let turns it into true to mark the item as handled.
            android.R.id.home -> onBackPressedDispatcher.onBackPressed().let { true }
            else -> super.onOptionsItemSelected(item)
        }

    override fun onResume() {
        super.onResume()
        FirebaseAnalyticsHelper.logScreenView(
            AnalyticsScreen.NOTIFICATION_SETTINGS
        )
        // Checked again on every resume because the OS notification setting can change while the
        // user is in system settings, for example after onOpenSettingsClick.
        updatePushBanner()
    }

    // ================ CLICK LISTENERS ========================

    /**
     * If the banner may be shown, show it when push notifications are
     * disabled by the OS or by the user.
     * @return FALSE if the banner is shown or TRUE otherwise.
     */
    private fun updatePushBanner(): Boolean {
        // The banner is shown only when all three hold: the banner may be shown, and either the OS
        // blocks notifications or the loaded user has pushNotify off. Example: banner allowed, OS
        // allows, pushNotify false gives the user-off text and returns false. A null user counts
        // as push off.
        val push = SharedPreferencesUtil.shouldShowPushBanner(this)
        val user = (viewModel.status.value as Resource<*>?)?.data as? User
        val userPush = (user != null && user.pushNotify)
        val osPush = NotificationHelper.areNotificationsAllowed(this)
        binding.pushBanner.visibility = View.GONE
        if (push) {
            if (osPush) {
                if (userPush) {
                    binding.pushBanner.visibility = View.GONE
                } else {
                    binding.pushBanner.visibility = View.VISIBLE
                    binding.pushBannerText.setText(getString(R.string.push_notification_off_by_user))
                    return false
                }
            } else {
                binding.pushBanner.visibility = View.VISIBLE
                binding.pushBannerText.setText(getString(R.string.push_notifications_disabled_by_os))
                return false
            }
        } else {
            binding.pushBanner.visibility = View.GONE
        }
        return true
    }

    /**
     * Clear the toggle switch listeners before programmatically setting values to prevent
     * triggering listeners during UI updates. Called at the beginning of [updateToggleStates].
     */
    private fun clearSwitchListeners() {
        // Without this, setting isChecked in updateToggleStates would fire the listeners,
        // rewriting preferences and possibly launching the permission request.
        binding.pushSwitch.setOnCheckedChangeListener(null)
        binding.emailSwitch.setOnCheckedChangeListener(null)
        binding.smsSwitch.setOnCheckedChangeListener(null)
    }

    /**
     * A denial does nothing; only a grant asks the view model to restore reminders.
     */
    private fun reloadOnPermissionGranted(isGranted: Boolean) { if (isGranted)
        viewModel.restoreReminders()
    }

    private fun setupClickListeners() {
        setupToggleListeners()
        binding.openSettingsButton.setOnClickListener(::onOpenSettingsClick)
        binding.bottomBar.enablePushButton.setOnClickListener(::onPermissionClick)
        binding.bottomBar.saveButton.setOnClickListener { savePreferencesWithPermission() }
        binding.dismissBannerButton.setOnClickListener(::onDismissBannerClick)
        binding.headerButton.setOnClickListener(::onHeaderClick)
    }

    private fun onPushToggled(buttonView: CompoundButton, isChecked: Boolean) {
        // The local flag is saved on every toggle, before and regardless of the permission
        // outcome.
        SharedPreferencesUtil.saveNotificationsEnabled(this, isChecked)
        if (isChecked && !NotificationHelper.areNotificationsAllowed(this))
            // Only turning the switch on while the OS blocks notifications asks for the
            // permission; the answer goes to reloadOnPermissionGranted.
            enablePushPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
    }

    private fun setupToggleListeners() {
        binding.pushSwitch.setOnCheckedChangeListener(::onPushToggled)
        binding.emailSwitch.setOnCheckedChangeListener(::onEmailToggled)
        binding.smsSwitch.setOnCheckedChangeListener(::onSmsToggled)
    }

    private fun onEmailToggled(buttonView: CompoundButton, isChecked: Boolean) =
        SharedPreferencesUtil.saveEmailNotificationsEnabled(this, isChecked)

    private fun onSmsToggled(buttonView: CompoundButton, isChecked: Boolean) =
        SharedPreferencesUtil.saveSMSNotificationsEnabled(this, isChecked)

    /**
     * Save push preferences after ensuring POST_NOTIFICATIONS permission is granted.
     * If permission is not granted, requests it via [saveSettingsPermissionLauncher].
     */
    private fun savePreferencesWithPermission() {
        // When the permission is denied, the launcher's callback still saves the settings, so Save
        // always ends in saveNotificationSettings.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_DENIED
        ) {
            saveSettingsPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        } else saveNotificationSettings(binding.pushSwitch.isChecked)
    }

    private fun onOpenSettingsClick(view: View) {
        FirebaseAnalyticsHelper.logTrackedEvent(
            AnalyticsAction.TAP, "openSettings", AnalyticsScreen.NOTIFICATION_SETTINGS
        )
        NotificationHelper.openNotificationSettings(this)
    }
    /**
     * The request is made only on Android 13 (TIRAMISU) and above; on older versions the tap does
     * nothing.
     */
    private fun onPermissionClick(view: View) { if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        enablePushPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
    }
    private fun onDismissBannerClick(view: View) {
        FirebaseAnalyticsHelper.logTrackedEvent(
            AnalyticsAction.TAP, "dismiss", AnalyticsScreen.NOTIFICATION_SETTINGS
        )
        // Records the dismissal time through SharedPreferencesUtil and hides the banner at once,
        // without waiting for the next updatePushBanner.
        SharedPreferencesUtil.savePushBannerTimeStamp(this)
        binding.pushBanner.visibility = View.GONE
    }

    /**
     * Set the binding, setContentview, action bar and save button text.
     */
    private fun initBinding() {
        binding = NotificationSettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.run {
            // The up arrow appears only when signupFlow is exactly false; a null value hides it as
            // well as true.
            setDisplayHomeAsUpEnabled(viewModel.signupFlow.value == false)
        }
        binding.bottomBar.saveButton.setText(R.string.settings_save_button)
    }

    private fun onHeaderClick(@Suppress("UNUSED_PARAMETER") view: View) = onHeaderTapped()

    /**
     * Use this as a way to get the debug token for firebase push token.
     * NOTE that this tap mechanism is only supported for internal users.
     */
    private fun onHeaderTapped() { if (isInternalUser()) {
        val now = System.currentTimeMillis()
        // Example: taps at 0 s, 1 s and 2 s keep counting, but a tap 3.5 s after the previous one
        // resets the count so that tap becomes the first.
        if (now - lastTapTime > 3000) tapCount = 0
        val taps = ++tapCount
        lastTapTime = now
        // The seventh tap in a burst opens the dialog, and the count restarts so a further seven
        // taps are needed to open it again.
        if (taps >= 7) {
            showTokenDialog()
            tapCount = 0
        }
    }}

    private fun isInternalUser(): Boolean {
        // No current email means not internal. The address is lowercased and matched by substring,
        // so a domain anywhere in it counts.
        val email = PrinoTecActivity.getCurrentEmail()?.lowercase() ?: return false
        return INTERNAL_EMAIL_DOMAINS.any { email.contains(it) }
    }

    private fun showTokenDialog() {
        val token = getRegistrationToken()
        if (!token.isNullOrEmpty()) {
            // Stored before the dialog is shown, because the dialog callbacks read it rather than
            // the local value.
            fcmToken = token
            ConfirmDialog.newInstance(
                shareDialogListener, getString(R.string.fcm_token_title), token,
                getString(R.string.share), getString(R.string.copy), R.drawable.launcher
            ).show(supportFragmentManager, "PrinoTecDialog")
        } else Toast.makeText(this, R.string.fcm_token_not_available, Toast.LENGTH_SHORT).show()
    }

    /**
     * A missing key returns the default empty string, which ifEmpty maps to null, so missing and
     * empty tokens both lead to the "not available" toast.
     */
    private fun getRegistrationToken() = SecurePreferences(this)
        .getString("GCMREGISTRATIONID_KEY", "")
        ?.ifEmpty { null }

    private fun copyToClipboard(token: String) {
        (getSystemService(CLIPBOARD_SERVICE) as ClipboardManager)
            .setPrimaryClip(ClipData.newPlainText(getString(R.string.fcm_token_title), token))
        Toast.makeText(this, R.string.fcm_token_copied, Toast.LENGTH_SHORT).show()
    }

    private fun shareFcmToken(token: String) {
        // Sends the token as plain text through a chooser, with a subject for apps that use one.
        Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, getString(R.string.fcm_token_share_subject))
            putExtra(Intent.EXTRA_TEXT, token)
        }.let { startActivity(Intent.createChooser(it, getString(R.string.share_fcm_token))) }
    }

    /**
     * Observe the user's push preferences and the result of saving them.
     */
    private fun observeViewModel() {
        viewModel.status.observe(this) { resource: Resource<User> ->
            val msg = resource.message
            when (resource.status) {
                ResourceStatus.LOADING -> {
                    // The progress indicator stays up until a SUCCESS or ERROR emission dismisses
                    // it.
                    showProgress(msg)
                }
                ResourceStatus.SUCCESS -> {
                    dismissProgressDialog()
                    // The SMS description switches to its no-phone variant when the user's mobile
                    // phone number is null or empty.
                    resource.data?.let { user ->
                        binding.smsDescription.setText(if (!TextUtils.isEmpty(user.mobilePhoneNumber)) R.string.sms_notifications_description else R.string.sms_notifications_description_no_phone)
                    }
                    // In the signup flow the first successful load or save moves on to the main
                    // container, reports RESULT_OK and finishes, so later emissions open no more.
                    if (viewModel.signupFlow.value == true && !isFinishing) {
                        val mainContainerIntent = Intent(
                            applicationContext, PrinoTecMainContainerActivity::class.java
                        )
                        startActivity(mainContainerIntent)
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                    // Runs after every successful load or save, so the switches and banner always
                    // reflect the latest user from the view model.
                    updateToggleStates()
                    updatePushBanner()
                }
                ResourceStatus.ERROR -> {
                    dismissProgressDialog()
                    showResourceError(AnalyticsScreen.NOTIFICATION_SETTINGS, resource)
                }
            }
        }
        viewModel.notice.observe(this) { resource ->
            if (resource == null) return@observe
            val msg = resource.message
            when (resource.status) {
                ResourceStatus.SUCCESS -> {
                    // Refresh cached user data for on save success
                    PrinoTecActivity.setCurrentUser(PrinoTecActivity.loadCurrentUser(applicationContext))
                    msg?.let { Toast.makeText(this, it, Toast.LENGTH_LONG).show() }
                    setResult(RESULT_OK)
                    // The screen closes only when the banner is hidden; if push is still blocked,
                    // it stays open so the user sees the warning.
                    if (updatePushBanner())
                        finish()
                }
                else -> {
                    // Any status other than SUCCESS lands here and is shown as an error with the
                    // endpoint and status code.
                    dismissProgressDialog()
                    showErrorMessage(AnalyticsScreen.NOTIFICATION_SETTINGS,
                        errorDescription = msg,
                        endPoint = resource.endpoint,
                        statusCode = resource.statusCode)
                }
            }
        }
    }

    /**
     * Save the preferences (push, email, SMS).
     */
    private fun saveNotificationSettings(isGranted: Boolean) {
        // The values are read from the switches when this runs, so changes made while the
        // permission prompt was open are included.
        viewModel.saveNotificationSettings(
            binding.pushSwitch.isChecked, binding.emailSwitch.isChecked, binding.smsSwitch.isChecked
        )
    }

    /**
     * Sync the toggles with the current values from the view model.
     */
    private fun updateToggleStates() {
        // Listeners are detached first and reattached at the end, so setting the switches here
        // writes nothing to preferences.
        clearSwitchListeners()
        (viewModel.status.value as? Resource<User>)?.data.also { user ->
            binding.pushSwitch.isChecked = user != null && user.pushNotify
            binding.emailSwitch.isChecked = user != null && user.emailNotify
            binding.smsSwitch.isChecked = user != null && user.smsNotify
        }
        setupToggleListeners()
    }

    companion object {
        // Email domains of internal users
        private val INTERNAL_EMAIL_DOMAINS = listOf("@company.example", "@partner.example")
    } // - END-OF-COMPANION ------------------------------
} // - END-OF-CLASS ----------------------------------------
