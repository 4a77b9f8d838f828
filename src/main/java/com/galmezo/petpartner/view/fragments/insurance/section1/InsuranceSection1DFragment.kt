/*
 * Shows the last screen of insurance section 1, marks the section as finished, and offers two ways
 * out: back to the guide, or on to a quote. Completion is written to SharedPreferences and to the
 * inherited viewModel as soon as the view exists, so simply reaching this screen counts as
 * finishing the section. Each button logs a tap for flow "1" before it acts. The quote path opens
 * the insurance market through InsuranceNavigator, then unwinds this graph's back stack to its
 * start destination.
 */
package com.galmezo.petpartner.view.fragments.insurance.section1

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.findNavController
import androidx.navigation.fragment.findNavController
import app.binding.InsuranceSectionOneBinding
import app.navigation.InsuranceNavigator
import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.local.SharedPreferencesUtil
import com.galmezo.petpartner.utils.WindowInsetsHelper
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import com.galmezo.petpartner.view.fragments.insurance.intro.InsuranceIntroFragment

class InsuranceSection1DFragment: InsuranceIntroFragment() {
    private var _binding: InsuranceSectionOneBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; outside that window checkNotNull throws
     * IllegalStateException instead of returning null.
     */
    private val binding get() = checkNotNull(_binding)

    override fun onResume() {
        super.onResume()
        FirebaseAnalyticsHelper.logScreenView(AnalyticsScreen.INSURANCE_SECTION_1D)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This closing screen has no options menu, so unlike screens 2A to 2C it defines no
        // close-item handler.
        setHasOptionsMenu(false)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = InsuranceSectionOneBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindClickListeners()
        // Set completion flag
        SharedPreferencesUtil.setInsuranceSection1Complete(context, true)
        // Sets the same flag in memory, while the preferences write above keeps it across
        // launches. Both run on every view creation, including a return to this screen, and only
        // ever write true.
        viewModel.setInsuranceSection1Complete(true)
        WindowInsetsHelper.applyEdgeInsets(bottomInsetView = binding.ctaContainer)
    }

    private fun bindClickListeners() {
        binding.backButton.setOnClickListener { onBackToGuideClicked(this, it) }
        binding.getQuoteButton.setOnClickListener { onGetQuoteClicked(this, it) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view tree so the fragment does not keep a destroyed view; binding must not
        // be read after this.
        _binding = null
    }

    companion object {
        /**
         * Logs under the section 1 screen name with flow id "1", then follows navigateBackToGuide
         * from the tapped view's controller.
         */
        private fun onBackToGuideClicked(self: InsuranceSection1DFragment, view: View) {
            val buttonEvent = FirebaseAnalyticsHelper.buildEventName(
                AnalyticsAction.TAP,
                "backToGuideScreen4",
                AnalyticsScreen.INSURANCE_SECTION_1
            )
            self.logFlowEvent(buttonEvent, "1")
            view.findNavController().navigate(R.id.navigateBackToGuide)
        }

        /**
         * Logs the same way as the back button but with the name getQuoteScreen4; the market
         * launch below is given the funnel string "funnel2" as is.
         */
        private fun onGetQuoteClicked(self: InsuranceSection1DFragment, view: View) {
            val buttonEvent = FirebaseAnalyticsHelper.buildEventName(
                AnalyticsAction.TAP,
                "getQuoteScreen4",
                AnalyticsScreen.INSURANCE_SECTION_1
            )
            self.logFlowEvent(buttonEvent, "1")
            // Open the quote flow, then return to the start of the navigation graph
            self.activity?.let { activity ->
                val prinoTecActivity = activity as PrinoTecActivity
                // The cast above throws ClassCastException unless the host is PrinoTecActivity. An
                // unselected pet or place passes a null id, and a missing entry screen becomes
                // UNDEFINED. canShowPriceEstimate is false unless the value is exactly true.
                // Nothing is launched if the fragment is detached.
                InsuranceNavigator.launchInsuranceMarket(
                    prinoTecActivity,
                    self.viewModel.selectedAnimal.value?.animalId,
                    self.viewModel.selectedPlace.value?.placeId,
                    self.viewModel.origin.value ?: AnalyticsScreen.UNDEFINED,
                    withGuide = false,
                    canShowPriceEstimate = self.viewModel.canShowPriceEstimate.value == true,
                    funnel = "funnel2"
                )

                // Pops every destination above the graph's start and keeps the start itself
                // (inclusive = false), so this screen leaves the back stack once the market is
                // launched.
                val navController = self.findNavController()
                navController.popBackStack(navController.graph.startDestinationId, false)
            }
        }
    }
}
