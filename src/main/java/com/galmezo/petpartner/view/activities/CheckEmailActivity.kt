/*
 * Shows a Compose screen telling the user to check the address passed in through createIntent. It
 * returns to the caller either by a delayed back press or by finishing with RESULT_FIRST_USER when
 * the user wants a different email.
 */
package com.galmezo.petpartner.view.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.activity.compose.setContent
import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper
import app.registration.CheckEmailScreen
import ui.theme.AppTheme

class CheckEmailActivity : PrinoTecActivity() {
    companion object {
        fun createIntent(
            source: Context,
            email: String,
        ): Intent {
            return Intent(source, CheckEmailActivity::class.java).apply {
                putExtra("emailAddress", email)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing extra becomes an empty string rather than null.
        val emailAddress = intent.getStringExtra("emailAddress").orEmpty()

        setContent {
            AppTheme {
                CheckEmailScreen(
                    email = emailAddress,
                    onBack = { scheduleBack() },
                    onUseDifferentEmail = { onUseDifferentEmail() },
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        FirebaseAnalyticsHelper.logScreenView(AnalyticsScreen.EMAIL_VERIFICATION_PENDING)
        // Runs on every resume, so each return to the screen logs both the screen view and this
        // load event again.
        FirebaseAnalyticsHelper.logTrackedEvent(
            type = AnalyticsAction.LOAD,
            name = "verifyEmailDeepLink",
            location = AnalyticsScreen.CHECK_EMAIL,
        )
    }

    private fun scheduleBack() {
        // Defers the back press by 350 ms, and each call queues its own back press.
        Handler(Looper.getMainLooper()).postDelayed({
            onBackPressedDispatcher.onBackPressed()
        }, 350)
    }

    /**
     * Logs the tap with type "normal" before setting the result and closing.
     */
    private fun onUseDifferentEmail() {
        FirebaseAnalyticsHelper.logTrackedEventWithParams(
            type = AnalyticsAction.TAP,
            name = "useDifferentEmail",
            location = AnalyticsScreen.CHECK_EMAIL,
            parameters = mapOf("type" to "normal"),
        )
        // RESULT_FIRST_USER tells the caller the user wants a different email. The back path sets
        // no result.
        setResult(RESULT_FIRST_USER)
        finish()
    }

}
