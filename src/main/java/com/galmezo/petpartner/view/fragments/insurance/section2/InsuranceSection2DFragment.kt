/*
 * Closing screen of insurance section 2, built like section 1's last screen. When the view is
 * created it records section 2 as complete in SharedPreferences and in the inherited viewModel,
 * styles the window, and offers back-to-guide or get-a-quote. Both buttons log a tap for flow "2",
 * using the same event names as section 1 but under the section 2 screen. Get-a-quote launches the
 * insurance market with funnel "2", then pops this graph back to its start destination. The
 * options menu is turned off.
 */
package com.galmezo.petpartner.view.fragments.insurance.section2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.findNavController
import androidx.navigation.fragment.findNavController
import app.binding.InsuranceSection2dBinding
import app.navigation.InsuranceNavigator
import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.local.SharedPreferencesUtil
import com.galmezo.petpartner.utils.WindowInsetsHelper
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import com.galmezo.petpartner.view.fragments.insurance.intro.InsuranceIntroFragment

class InsuranceSection2DFragment: InsuranceIntroFragment() {
    private var _binding: InsuranceSection2dBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; outside that span checkNotNull throws
     * IllegalStateException.
     */
    private val binding get() = checkNotNull(_binding)

    override fun onResume() {
        super.onResume()
        FirebaseAnalyticsHelper.logScreenView(AnalyticsScreen.INSURANCE_SECTION_2D)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // No options menu on this closing screen, so no close-item handler is defined here.
        setHasOptionsMenu(false)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = InsuranceSection2dBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindClickListeners()
        // Set completion flag
        SharedPreferencesUtil.setInsuranceSection2Complete(context, true)
        // Runs on each view creation and only ever writes true. The preferences write above keeps
        // the flag across launches, while this line sets it for the current session.
        viewModel.setInsuranceSection2Complete(true)
        WindowInsetsHelper.apply {
            applyFragmentWindowStyle(
                this@InsuranceSection2DFragment,
                R.color.white,
                true
            )
            // Applied after the window style call, inside the same helper scope, and needs the
            // binding's ctaContainer.
            applyEdgeInsets(bottomInsetView = binding.ctaContainer)
        }
    }

    private fun bindClickListeners() {
        binding.ctaBackToPath.setOnClickListener { onBackToGuideClicked(this, it) }
        binding.ctaGetQuote.setOnClickListener { onGetQuoteClicked(this, it) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references; binding must not be read after this.
        _binding = null
    }

    companion object {
        /**
         * Logs backToGuideScreen4 under the section 2 screen name, then follows
         * navigateBackToGuide from the tapped view's controller.
         */
        private fun onBackToGuideClicked(self: InsuranceSection2DFragment, view: View) {
            val buttonEvent = FirebaseAnalyticsHelper.buildEventName(
                AnalyticsAction.TAP,
                "backToGuideScreen4",
                AnalyticsScreen.INSURANCE_SECTION_2
            )
            self.logFlowEvent(buttonEvent, "2")
            view.findNavController().navigate(R.id.navigateBackToGuide)
        }

        /**
         * Logs getQuoteScreen4 for flow "2" before anything is launched, so the tap is recorded
         * even when the fragment is detached.
         */
        private fun onGetQuoteClicked(self: InsuranceSection2DFragment, view: View) {
            val buttonEvent = FirebaseAnalyticsHelper.buildEventName(
                AnalyticsAction.TAP,
                "getQuoteScreen4",
                AnalyticsScreen.INSURANCE_SECTION_2
            )
            self.logFlowEvent(buttonEvent, "2")
            // Open the quote flow, then return to the start of the navigation graph
            val activity = self.activity
            // A detached fragment has no activity; in that case nothing is launched and the back
            // stack is left as it is.
            if (activity != null) {
                // The cast throws ClassCastException unless the host is PrinoTecActivity. An
                // unselected pet or place passes a null id, a missing entry screen becomes
                // UNDEFINED, and a null canShowPriceEstimate counts as false.
                InsuranceNavigator.launchInsuranceMarket(
                    activity = activity as PrinoTecActivity,
                    petId = self.viewModel.selectedAnimal.value?.animalId,
                    placeId = self.viewModel.selectedPlace.value?.placeId,
                    origin = self.viewModel.origin.value ?: AnalyticsScreen.UNDEFINED,
                    withGuide = false,
                    canShowPriceEstimate = self.viewModel.canShowPriceEstimate.value == true,
                    funnel = "2"
                )
                val navController = self.findNavController()
                // Pops everything above the graph's start destination while keeping it (inclusive
                // = false), so this screen leaves the back stack after the market launch.
                navController.popBackStack(navController.graph.startDestinationId, false)
            }
        }
    }
}
