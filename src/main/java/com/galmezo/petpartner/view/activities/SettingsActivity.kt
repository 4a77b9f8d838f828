/*
 * Runs the settings screen: onCreate builds the layout, wires each row's click handler and shows
 * the app version once, and onResume refreshes the profile header and the notification badge every
 * time the screen comes back to the foreground. The profile header reads the shared static
 * PrinoTecActivity.currentUser and loads it on demand when it is null. Screen changes go through
 * ActivityStarter and SettingsNavigator, and web pages open through ActivityStarter.openUrl.
 */
package com.galmezo.petpartner.view.activities

import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.telephony.PhoneNumberUtils
import android.view.View
import android.widget.Toast
import app.binding.SettingsBinding
import app.navigation.ActivityStarter
import app.navigation.SettingsNavigator
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galmezo.petpartner.activities.EditUserDetailsActivity
import com.galmezo.petpartner.R
import com.galmezo.petpartner.utils.NotificationHelper
import com.galmezo.petpartner.utils.WindowInsetsHelper
import com.galmezo.petpartner.view.fragments.inactivePets.InactivePetsActivity
import com.squareup.picasso.Picasso
import java.util.Locale

class SettingsActivity : PrinoTecActivity() {

    /**
     * Set by initBinding during onCreate and read by every other method here, so initBinding has
     * to run before anything touches the views.
     */
    private lateinit var binding: SettingsBinding

    /**
     * Sends the toolbar Up arrow through the back dispatcher so it acts like a system back press;
     * returning true marks the event as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressedDispatcher.onBackPressed()
        return true
    }

    /**
     * onResume always runs after onCreate, so binding is already set when the header is refreshed
     * here.
     */
    override fun onResume() {
        super.onResume()
        populateUserProfile()
        updateNotificationStatus()
        FirebaseAnalyticsHelper.logScreenView(AnalyticsScreen.SETTINGS)
    }

    /**
     * Each handler passes this activity as the context and the clicked view on to a private
     * method.
     */
    private fun setupClickListeners() {
        binding.header.userProfileRoot.setOnClickListener {
            openEditProfile(this, it)
        }

        binding.notificationSettingsButton.setOnClickListener {
            onAccountActionClicked(this, it)
        }

        binding.inactivePetsButton.setOnClickListener {
            openInactivePets(this, it)
        }

        binding.appointmentHistoryButton.setOnClickListener {
            openAppointmentHistory(this, it)
        }

        binding.contactUsButton.setOnClickListener {
            openContactSupport(this, it)
        }

        binding.helpCenterButton.setOnClickListener {
            openHelpCenter(this, it)
        }

        binding.privacyPolicyButton.setOnClickListener {
            openPrivacyPolicy(this, it)
        }

        binding.termsOfServiceButton.setOnClickListener {
            openTermsOfUse(this, it)
        }
    }

    /**
     * The intent targets the application context, but the activity itself is what ActivityStarter
     * is given to start it from.
     */
    private fun openEditProfile(context: Context, it: View?) {
        val intent = Intent(context.applicationContext, EditUserDetailsActivity::class.java)
        ActivityStarter.startActivity(this, intent)
    }

    private fun onAccountActionClicked(context: Context, view: View?) {
        SettingsNavigator.openSettings(this)
    }

    private fun openInactivePets(context: Context, view: View?) {
        val intent = Intent(context.applicationContext, InactivePetsActivity::class.java)
        ActivityStarter.startActivity(this, intent)
    }

    private fun openAppointmentHistory(context: Context, view: View?) {
        val intent = Intent(context.applicationContext, AppointmentHistoryActivity::class.java)
        ActivityStarter.startActivity(this, intent)
    }

    private fun openContactSupport(context: Context, view: View?) {
        val intent = Intent(context, ContactSupportActivity::class.java)
        ActivityStarter.startActivity(this, intent)
    }

    private fun openHelpCenter(context: Context, view: View?) {
        val url = "https://help.example/hc/en-us/categories/360004308514-Mobile-App-Users"
        ActivityStarter.openUrl(url, context)
    }

    private fun openPrivacyPolicy(context: Context, view: View?) {
        val url = "https://company.example/privacy-policy/"
        ActivityStarter.openUrl(url, context)
    }

    private fun openTermsOfUse(context: Context, view: View?) {
        val url = "https://company.example/terms-of-use/"
        ActivityStarter.openUrl(url, context)
    }

    /**
     * If no user can be loaded, finish() only schedules the close, so the lines below still run
     * and the safe calls leave the header texts null.
     */
    private fun populateUserProfile() {
        if (PrinoTecActivity.currentUser == null) {
            PrinoTecActivity.currentUser = PrinoTecActivity.loadCurrentUser(applicationContext)
            if (PrinoTecActivity.currentUser == null) {
                Toast.makeText(this, R.string.error_loading_user_profile_information, Toast.LENGTH_LONG).show()
                finish()
            }
        }

        supportActionBar?.title = getString(R.string.my_profile)

        binding.header.nameText.text = PrinoTecActivity.currentUser?.fullName()
        binding.header.emailText.text = PrinoTecActivity.currentUser?.emailAddress

        try {
            // The country is read from the default locale. An empty value selects the
            // single-argument formatNumber, and a value such as "US" is passed on as the region.
            val countryCode = Locale.getDefault().country
            // The phone text is only written when a non-empty number exists, so otherwise it keeps
            // what the layout gives it.
            if (PrinoTecActivity.currentUser?.mobilePhoneNumber?.isNotEmpty() == true) {
                val formattedPhone =
                    if (countryCode.isNullOrEmpty()) {
                        // formatNumber can return null when it cannot format the input. The !!
                        // then throws, and the catch below shows the raw number instead.
                        PhoneNumberUtils.formatNumber(PrinoTecActivity.currentUser?.mobilePhoneNumber)!!
                    }
                    else {
                        PhoneNumberUtils.formatNumber(PrinoTecActivity.currentUser?.mobilePhoneNumber, countryCode)!!
                    }
                binding.header.phoneText.text = formattedPhone
            }
        }
        catch (ex: Exception) {
            // The failure is recorded in Crashlytics, and the phone field falls back to the
            // unformatted stored number.
            FirebaseCrashlytics.getInstance().recordException(ex)

            PrinoTecActivity.currentUser?.mobilePhoneNumber?.let {
                binding.header.phoneText.text = it
            }
        }

        loadProfileImage()
    }

    /**
     * This runs on every resume, so a notification permission changed outside the app shows up
     * when the user returns.
     */
    private fun updateNotificationStatus() {
        val notificationsEnabled = NotificationHelper.areNotificationsAllowed(this)

        // Show badge/indicator only when notifications are disabled
        if (notificationsEnabled) {
            binding.notificationBadge.visibility = View.GONE
        } else {
            binding.notificationBadge.visibility = View.VISIBLE
        }
    }

    /**
     * versionName stays empty when the lookup throws or the package has no version name, and in
     * that case the label is hidden.
     */
    private fun showAppVersion() {
        var versionName = ""

        try {
            // Looks up this app's own package, so NameNotFoundException is the only failure
            // handled.
            packageManager.getPackageInfo(packageName, 0)?.let { packageInfo ->
                if (!packageInfo.versionName.isNullOrEmpty()) {
                    versionName = packageInfo.versionName ?: ""
                }
            }
        }
        catch (ex: PackageManager.NameNotFoundException) {
            FirebaseCrashlytics.getInstance().recordException(ex)
        }

        if (versionName.isNotEmpty()) {
            // The version string is inserted into the version_s resource string through
            // String.format.
            val versionText = String.format(getString(R.string.version_s), versionName)
            binding.userprofileAppVersionText.text = versionText
            binding.userprofileAppVersionText.visibility = View.VISIBLE
        }
        else {
            binding.userprofileAppVersionText.visibility = View.GONE
        }
    }

    private fun initBinding() {
        binding = SettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    /**
     * With a null or empty URL nothing is loaded, and the image view keeps its current content.
     */
    private fun loadProfileImage() {
        val profileImageUrl = PrinoTecActivity.currentUser?.image?.highResURL
        if (profileImageUrl?.isNotEmpty() == true) {
            // Repair URLs that arrive with a single slash after the scheme
            val fixedUrl =
                if (profileImageUrl.contains("http:/photo")) {
                    profileImageUrl.replace("http:/photo", "http://photo")
                }
                else {
                    profileImageUrl
                }

            // Picasso shows the placeholder until the image arrives, then draws it into the header
            // image view.
            Picasso.get()
                .load(fixedUrl)
                .placeholder(R.drawable.ic_user_image_placeholder)
                .into(binding.header.userImage)
        }
    }

    /**
     * Inflation comes first because the listeners, the version label and the window styling all
     * use binding; user data is left to onResume.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initBinding()
        setupClickListeners()
        showAppVersion()
        WindowInsetsHelper.applyActivityStyle(this, binding.toolbar, binding.appBar)
    }
}
