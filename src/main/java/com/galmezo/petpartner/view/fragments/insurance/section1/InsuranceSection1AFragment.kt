/*
 * Shows the first screen of insurance section 1, built on InsuranceIntroFragment, whose inherited
 * onExitRequested and logInsuranceEvent receive an event name and the string "1". Once the view
 * exists, the fragment wires the continue button and makes the source text's links clickable. It
 * also applies a white window style and bottom insets to the CTA container. Each resume logs a
 * screen view, and continue logs a tap, then navigates to section 1b.
 */
package com.galmezo.petpartner.view.fragments.insurance.section1

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.navigation.Navigation
import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper
import app.binding.InsuranceSection1aBinding
import com.galmezo.petpartner.R
import com.galmezo.petpartner.utils.WindowInsetsHelper
import com.galmezo.petpartner.view.fragments.insurance.intro.InsuranceIntroFragment

class InsuranceSection1AFragment : InsuranceIntroFragment() {

    private var binding: InsuranceSection1aBinding? = null
    /**
     * Throws NullPointerException if read before onCreateView or after onDestroyView, so use it
     * only while the view exists.
     */
    private val bindingNonNull get() = binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = InsuranceSection1aBinding.inflate(inflater, container, false)
        return bindingNonNull.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupListeners()

        WindowInsetsHelper.applyFragmentWindowStyle(this, R.color.white, true)
        WindowInsetsHelper.applyEdgeInsets(bottomInsetView = bindingNonNull.ctaContainer)
    }

    override fun onResume() {
        super.onResume()
        FirebaseAnalyticsHelper.instance.logScreenView(AnalyticsScreen.INSURANCE_SECTION_1A)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the close item is handled here, and returning true marks it consumed; any other
        // item goes to the superclass.
        return if (item.itemId == R.id.action_close) {
            onExitRequested(FirebaseAnalyticsHelper.instance.buildEventName(AnalyticsAction.TAP, "exitScreen1", AnalyticsScreen.INSURANCE_SECTION_1), "1")
            true
        } else {
            super.onOptionsItemSelected(item)
        }

    }

    private fun setupListeners() {
        bindingNonNull.ctaButton.setOnClickListener { this.onContinueClick(it) }
        bindingNonNull.source.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun onContinueClick(view: View) {
        // The tap is logged under INSURANCE_SECTION_1, with "continueScreen1" telling this screen
        // apart, before the navigation runs.
        logInsuranceEvent(FirebaseAnalyticsHelper.instance.buildEventName(AnalyticsAction.TAP, "continueScreen1", AnalyticsScreen.INSURANCE_SECTION_1), "1")
        Navigation.findNavController(view).navigate(R.id.navigateToSection1b)
    }
}
