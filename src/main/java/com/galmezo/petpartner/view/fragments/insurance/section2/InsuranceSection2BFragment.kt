/*
 * Second screen of insurance section 2: a static page whose only action is a continue button
 * leading to 2C. It logs a screen view on every resume. A continue tap is logged as
 * continueScreen2 for flow "2". The close menu item is logged as exitScreen2 and handed to the
 * inherited onExitRequested. The binding is held only while the view exists.
 */
package com.galmezo.petpartner.view.fragments.insurance.section2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.navigation.findNavController
import app.binding.InsuranceSectionBinding2
import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper
import com.galmezo.petpartner.R
import com.galmezo.petpartner.utils.WindowInsetsHelper
import com.galmezo.petpartner.view.fragments.insurance.intro.InsuranceIntroFragment

class InsuranceSection2BFragment: InsuranceIntroFragment() {
    private var _binding: InsuranceSectionBinding2? = null
    /**
     * Valid only between onCreateView and onDestroyView; at other times checkNotNull throws
     * IllegalStateException.
     */
    private val binding get() = checkNotNull(_binding)

    override fun onResume() {
        super.onResume()
        FirebaseAnalyticsHelper.logScreenView(AnalyticsScreen.INSURANCE_SECTION_2B)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = InsuranceSectionBinding2.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindClickListeners()
        // Runs after the binding exists, since it needs binding.ctaContainer.
        WindowInsetsHelper.applyEdgeInsets(bottomInsetView = binding.ctaContainer)
    }

    private fun bindClickListeners() {
        binding.ctaButton.setOnClickListener { onContinueClicked(this, it) }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Consumed by returning true after logging, so the superclass never sees the close
            // item; other items still reach it.
            R.id.action_close -> {
                val buttonEvent = FirebaseAnalyticsHelper.buildEventName(
                    AnalyticsAction.TAP,
                    "exitScreen2",
                    AnalyticsScreen.INSURANCE_SECTION_2
                )
                onExitRequested(buttonEvent, "2")
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the destroyed view tree; binding must not be read after this.
        _binding = null
    }

    companion object {
        /**
         * Always moves on to 2C; there is no input on this screen to check first.
         */
        private fun onContinueClicked(self: InsuranceSection2BFragment, view: View) {
            val buttonEvent = FirebaseAnalyticsHelper.buildEventName(
                AnalyticsAction.TAP,
                "continueScreen2",
                AnalyticsScreen.INSURANCE_SECTION_2
            )
            self.logFlowEvent(buttonEvent, "2")

            view.findNavController().navigate(R.id.navigateToSection2c)
        }
    }
}
