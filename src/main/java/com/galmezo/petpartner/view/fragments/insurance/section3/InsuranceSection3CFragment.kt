/*
 * Shows the third screen of the third insurance section, which has a single continue button that
 * logs "takeQuizScreen3" and navigates with navigateToSection3d. The layout is held in a binding
 * that exists only between onCreateView and onDestroyView. The close menu item logs "exitScreen3"
 * through the inherited onExitRequested. onResume records a screen view under
 * INSURANCE_SECTION_3C.
 */
package com.galmezo.petpartner.view.fragments.insurance.section3

import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.navigation.findNavController
import app.binding.InsuranceSectionBinding4
import com.galmezo.petpartner.R
import com.galmezo.petpartner.utils.WindowInsetsHelper
import com.galmezo.petpartner.view.fragments.insurance.intro.InsuranceIntroFragment

class InsuranceSection3CFragment : InsuranceIntroFragment() {

    private var viewBinding: InsuranceSectionBinding4? = null
    /**
     * Throws NullPointerException if used outside the view's lifetime.
     */
    private val binding get() = viewBinding!!

    private fun bindClickListeners() {
        binding.ctaButton.setOnClickListener { view ->
            logFlowEvent(
                eventName = FirebaseAnalyticsHelper.buildEventName(
                    AnalyticsAction.TAP,
                    "takeQuizScreen3",
                    AnalyticsScreen.INSURANCE_SECTION_3
                ),
                funnel = "3"
            )
            // Logging comes first, so the tap is recorded even if navigation fails.
            view.findNavController().navigate(R.id.navigateToSection3d)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewBinding = InsuranceSectionBinding4.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewBinding = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Consumes only the close item. Any other item is left to the superclass.
        return if (item.itemId == R.id.action_close) {
            onExitRequested(
                FirebaseAnalyticsHelper.buildEventName(
                    AnalyticsAction.TAP,
                    "exitScreen3",
                    AnalyticsScreen.INSURANCE_SECTION_3
                ),
                funnel = "3"
            )
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        FirebaseAnalyticsHelper.logScreenView(AnalyticsScreen.INSURANCE_SECTION_3C)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindClickListeners()
        WindowInsetsHelper.applyEdgeInsets(binding.ctaContainer)
    }
}
