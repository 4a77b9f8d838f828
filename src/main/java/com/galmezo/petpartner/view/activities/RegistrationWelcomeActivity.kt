/*
 * Shows a Compose welcome screen built from the name and email passed in the launching intent.
 * Callers build that intent with createIntent, whose extra keys match the ones onCreate reads. The
 * Get Started button logs a tap event, opens onboarding flagged as coming from an auto-login link,
 * and finishes this activity.
 */
package com.galmezo.petpartner.view.activities

import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import app.registration.RegistrationWelcomeScreen
import ui.theme.AppTheme

/**
 * Welcome screen shown after registration. Its "Get Started" button opens OnboardingActivity.
 */
class RegistrationWelcomeActivity : PrinoTecActivity() {

    companion object {
        /**
         * The extra keys here must stay identical to the getStringExtra keys in onCreate, or the
         * screen shows blank fields.
         */
        fun createIntent(source: Context, firstName: String, lastName: String, email: String): Intent {
            return Intent(source, RegistrationWelcomeActivity::class.java).apply {
                putExtra("firstName", firstName)
                putExtra("lastName", lastName)
                putExtra("emailAddress", email)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // orEmpty turns a missing extra into an empty string instead of null.
        val firstName = intent.getStringExtra("firstName").orEmpty()
        val lastName = intent.getStringExtra("lastName").orEmpty()
        val emailAddress = intent.getStringExtra("emailAddress").orEmpty()
        // trim drops the joining space when one part is empty: firstName Ann with no last name
        // gives "Ann " and then Ann.
        val firstNameWithLastName = "$firstName $lastName".trim()

        setContent {
            AppTheme {
                RegistrationWelcomeScreen(
                    firstName = firstName,
                    firstNameWithLastName = firstNameWithLastName,
                    emailAddress = emailAddress,
                    onGetStartedClick = { onGetStartedClick() }
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        FirebaseAnalyticsHelper.logScreenView(AnalyticsScreen.REGISTRATION_WELCOME)
    }

    private fun onGetStartedClick() {
        FirebaseAnalyticsHelper.logTrackedEvent(
            AnalyticsAction.TAP,
            "getStarted",
            AnalyticsScreen.REGISTRATION_WELCOME
        )
        startActivity(
            Intent(this, OnboardingActivity::class.java).apply {
                putExtra("isAutoLoginLink", true)
            }
        )
        // Finishing removes this screen from the back stack, so Back from onboarding does not
        // return here.
        finish()
    }
}
