/*
 * Shows the first screen of the third insurance section and sends the user on to the next screen.
 * The binding exists only between onCreateView and onDestroyView, and onViewCreated wires the
 * continue button and applies window insets and styling. A continue tap or a close-menu tap is
 * logged through the inherited logFlowEvent or onExitRequested, with funnel "3" and
 * AnalyticsScreen.INSURANCE_SECTION_3. onResume records a screen view under INSURANCE_SECTION_3A.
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
import app.binding.InsuranceSectionBinding3
import com.galmezo.petpartner.R
import com.galmezo.petpartner.utils.WindowInsetsHelper
import com.galmezo.petpartner.view.fragments.insurance.intro.InsuranceIntroFragment

class InsuranceSection3AFragment : InsuranceIntroFragment() {

    /**
     * Holds the inflated layout only while the view exists. It is null before onCreateView and
     * after onDestroyView.
     */
    private var viewBinding: InsuranceSectionBinding3? = null
    /**
     * Reading this outside that window throws NullPointerException because of the !! operator.
     */
    private val binding get() = viewBinding!!

    private fun bindClickListeners() {
        binding.ctaButton.setOnClickListener { view ->
            logFlowEvent(
                eventName = FirebaseAnalyticsHelper.buildEventName(
                    AnalyticsAction.TAP,
                    "continueScreen1",
                    AnalyticsScreen.INSURANCE_SECTION_3
                ),
                funnel = "3"
            )
            // The event is logged before navigating, so it is still sent if the navigate call
            // throws.
            view.findNavController().navigate(R.id.navigateToSection3b)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewBinding = InsuranceSectionBinding3.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the destroyed view hierarchy while the fragment instance itself may live on.
        viewBinding = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the close item is consumed here, and returning true stops further handling. Every
        // other item falls through to the superclass.
        return if (item.itemId == R.id.action_close) {
            onExitRequested(
                FirebaseAnalyticsHelper.buildEventName(
                    AnalyticsAction.TAP,
                    "exitScreen1",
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
        FirebaseAnalyticsHelper.logScreenView(AnalyticsScreen.INSURANCE_SECTION_3A)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindClickListeners()
        WindowInsetsHelper.applyEdgeInsets(binding.ctaContainer)
        WindowInsetsHelper.applyFragmentWindowStyle(
            this,
            R.color.white,
            true
        )
        WindowInsetsHelper.applyEdgeInsets(binding.ctaContainer)
    }
}
