package com.galmezo.petpartner.view.activities

import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import com.galmezo.petpartner.utils.WindowInsetsHelper
import app.binding.ContactSupportBinding
import app.navigation.ActivityStarter
import app.navigation.FragmentInjector
import app.navigation.PrinoTecNavigator

/**
 * Shows the different ways to contact support.
 */
class ContactSupportActivity : PrinoTecActivity() {
    /**
     * The view binding for this activity.
     */
    private lateinit var binding: ContactSupportBinding

    /**
     * Companion Object For Static Method Accessing
     */
    companion object {
        /**
         * Handles the clicks for the contact provider CardView.
         *
         * @param activity The activity to launch the contact from.
         * @param view The view that was clicked.
         */
        private fun onContactProviderClicked(
            activity: ContactSupportActivity,
            view: View,
        ) {
            // The tap is logged before the provider contact is opened.
            FirebaseAnalyticsHelper.logTrackedEvent(
                AnalyticsAction.TAP,
                "contactProvider",
                AnalyticsScreen.SUPPORT,
            )
            PrinoTecNavigator.openProvidersTab(activity)
        }

        /**
         * Handles the clicks for the contact support CardView.
         *
         * @param activity The activity to launch the url from.
         * @param view The view that was clicked.
         */
        private fun onContactSupportClicked(
            activity: ContactSupportActivity,
            view: View,
        ) {
            FirebaseAnalyticsHelper.logTrackedEvent(
                AnalyticsAction.TAP,
                "contactSupport",
                AnalyticsScreen.SUPPORT,
            )
            // The help address is fixed in code, so changing it needs a new build.
            ActivityStarter.openUrl("https://help.example/hc/en-us/categories/mobile-app-users", activity)
        }
    }

    /**
     * Prepares the activity to use view binding.
     */
    private fun setupViewBinding() {
        // binding must be set before anything else in onCreate reads it.
        binding = ContactSupportBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    /**
     * Prepares and sets the click listeners.
     */
    private fun prepareClickListeners() {
        binding.cardContactProvider.setOnClickListener {
            onContactProviderClicked(this, it)
        }

        binding.cardContactSupport.setOnClickListener {
            onContactSupportClicked(this, it)
        }
    }

    /**
     * Called when the activity is created.
     *
     * @param savedInstanceState The saved instance of this activity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupViewBinding()

        // The style needs the toolbar from binding, so it follows setupViewBinding.
        WindowInsetsHelper.applyActivityStyle(this, binding.toolbar)

        prepareClickListeners()

        // Insets are applied last and use both the toolbar and the app bar layout from binding.
        WindowInsetsHelper.applyActivityStyle(this, binding.toolbar, binding.appBarLayout)
    }

    /**
     * Handles the when 'up' button is pressed to navigate back.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow arrives as android.R.id.home. Routing it through the back
        // dispatcher lets registered back callbacks run, and returning true consumes the event.
        if (item.itemId == android.R.id.home) {
            onBackPressedDispatcher.onBackPressed()
            return true
        }
        // Any other item goes to the default handling.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Called when the activity is moved to the foreground.
     */
    override fun onStart() {
        super.onStart()
        FragmentInjector.applyToolbar(this, toolbar = binding.toolbar)
    }
}
