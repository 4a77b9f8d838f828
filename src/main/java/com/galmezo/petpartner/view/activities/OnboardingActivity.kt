/*
 * Shows the onboarding intro screen with an untitled toolbar that has no home button, colors the
 * status bar dark mint, and logs analytics. onCreate builds the view binding first, then wires the
 * toolbar and the Continue button. Each resume logs a screen view, and a Continue tap logs an
 * event before calling navigateNext(false).
 */
package com.galmezo.petpartner.view.activities

import android.os.Bundle
import androidx.core.content.ContextCompat
import app.binding.ActivityOnboardingBinding
import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper
import com.galmezo.petpartner.R
import com.galmezo.petpartner.utils.WindowInsetsHelper

/**
 * Onboarding intro screen. Continue logs the tap and moves on to the next step.
 */
class OnboardingActivity : BaseActivity() {

    // -------- ViewBinding ----------
    private lateinit var binding: ActivityOnboardingBinding

    // ---------------------------------------------------------------------
    // Lifecycle
    // ---------------------------------------------------------------------
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run before the setup calls below, since they read binding, which is lateinit and
        // would throw if still unset.
        inflateLayout()
        setupToolbar()
        setupClickListeners()
        trackOnboardStart()
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, after setupToolbar has already set the same color in onCreate.
        WindowInsetsHelper.setStatusBarStyle(
            window,
            ContextCompat.getColor(this, R.color.dark_mint),
            false
        )
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so each return to this screen logs another view.
        FirebaseAnalyticsHelper.logScreenView(AnalyticsScreen.ONBOARDING_INTRO)
    }

    // ---------------------------------------------------------------------
    // Helpers
    // ---------------------------------------------------------------------
    private fun inflateLayout() {
        binding = ActivityOnboardingBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(false)
            setDisplayShowHomeEnabled(false)
            setTitle("")
        }
        // Match dark-mint status bar
        window.statusBarColor = ContextCompat.getColor(this, R.color.dark_mint)
    }

    private fun setupClickListeners() {
        binding.continueButton.setOnClickListener { onContinueClicked() }
    }

    private fun onContinueClicked() {
        // With no current user the tap event is skipped; otherwise its status parameter is "sync"
        // or "nonSync", taken from isSynced().
        PrinoTecActivity.getCurrentUser()?.let { user ->
            FirebaseAnalyticsHelper.logTrackedEventWithParams(
                AnalyticsAction.TAP,
                "continue",
                AnalyticsScreen.ONBOARDING_INTRO,
                mapOf("status" to if (user.isSynced()) "sync" else "nonSync")
            )
        }
        // Called whether or not the event was logged.
        navigateNext(false)
    }
}
