/*
 * Shows the second insurance intro screen. Its button logs a "continue" tap with the origin screen
 * and moves the intro nav host to the next step. A close menu item logs an "exit" tap and finishes
 * the host activity, and the binding lives only between onCreateView and onDestroyView.
 */
package com.galmezo.petpartner.view.fragments.insurance.intro

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import app.binding.InsuranceIntroStep2Binding
import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper
import com.galmezo.petpartner.R
import com.galmezo.petpartner.utils.WindowInsetsHelper

class InsuranceIntroStep2Fragment : InsuranceIntroFragment() {

    private var _binding: InsuranceIntroStep2Binding? = null
    /**
     * Throws outside the view's lifetime, because onDestroyView clears the backing field.
     */
    private val binding get() = _binding!!

    companion object {
        /**
         * The fragment is passed in explicitly because this function sits in the companion object.
         * If the fragment is no longer attached to an activity, it returns at once, and neither
         * the event nor the navigation happens.
         */
        private fun handleContinueClick(fragment: InsuranceIntroStep2Fragment, view: View) {
            val parentActivity = fragment.activity ?: return
            // The origin falls back to the UNDEFINED screen name when the viewModel holds none.
            val origin =
                fragment.viewModel.origin.value?.screenName
                    ?: AnalyticsScreen.UNDEFINED.screenName
            FirebaseAnalyticsHelper.instance.logTrackedEventWithParams(
                type = AnalyticsAction.TAP,
                name = "continue",
                location = AnalyticsScreen.INSURANCE_INTRO_STEP_2,
                parameters = mapOf("origin" to origin)
            )

            // The controller is found through the activity and the intro nav host id, not through
            // the tapped view. Navigation runs only after the event is logged.
            androidx.navigation.Navigation.findNavController(
                parentActivity,
                R.id.insurance_intro_nav_host_fragment
            ).navigate(R.id.navigateToStep2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = InsuranceIntroStep2Binding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        FirebaseAnalyticsHelper.instance.logScreenView(AnalyticsScreen.INSURANCE_INTRO_STEP_2)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupClickListeners()
        WindowInsetsHelper.applyFragmentWindowStyle(this, R.color.white, true)
        WindowInsetsHelper.applyEdgeInsets(bottomInsetView = binding.ctaContainer)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Returning true marks the item as handled; any other item goes to the default
            // handling.
            R.id.action_close -> {
                val origin =
                    viewModel.origin.value?.screenName
                        ?: AnalyticsScreen.UNDEFINED.screenName
                FirebaseAnalyticsHelper.instance.logTrackedEventWithParams(
                    type = AnalyticsAction.TAP,
                    name = "exit",
                    location = AnalyticsScreen.INSURANCE_INTRO_STEP_2,
                    parameters = mapOf("origin" to origin)
                )
                // If the fragment is detached, activity is null and nothing is finished. The event
                // is still logged and the item still reports as handled.
                activity?.finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun setupClickListeners() {
        binding.ctaButton.setOnClickListener {
            handleContinueClick(this, it)
        }

    }

}
