/*
 * Third screen of insurance section 2: another static page that logs a screen view on each resume
 * and has one continue button, leading to 2D. The continue tap is logged as completeSection for
 * flow "2", although the completion flag itself is set only once 2D's view is created. The close
 * menu item is logged as exitScreen3 and passed to the inherited onExitRequested. The binding
 * lives only as long as the view.
 */
package com.galmezo.petpartner.view.fragments.insurance.section2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.navigation.findNavController
import app.binding.InsuranceSection2cBinding
import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper
import com.galmezo.petpartner.R
import com.galmezo.petpartner.utils.WindowInsetsHelper
import com.galmezo.petpartner.view.fragments.insurance.intro.InsuranceIntroFragment

class InsuranceSection2CFragment: InsuranceIntroFragment() {
    private var _binding: InsuranceSection2cBinding? = null
    /**
     * Valid only while the view exists; checkNotNull throws IllegalStateException when it is read
     * after onDestroyView.
     */
    private val binding get() = checkNotNull(_binding)

    override fun onResume() {
        super.onResume()
        FirebaseAnalyticsHelper.logScreenView(AnalyticsScreen.INSURANCE_SECTION_2C)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = InsuranceSection2cBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindClickListeners()
        // Needs the binding, so it runs after inflation in onCreateView has set _binding.
        WindowInsetsHelper.applyEdgeInsets(bottomInsetView = binding.ctaContainer)
    }

    private fun bindClickListeners() {
        binding.ctaButton.setOnClickListener { onContinueClicked(this, it) }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Logged as exitScreen3 so that analytics can tell which section 2 screen the user
            // left from; the true return consumes the item.
            R.id.action_close -> {
                val buttonEvent = FirebaseAnalyticsHelper.buildEventName(
                    AnalyticsAction.TAP,
                    "exitScreen3",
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
         * The event is named completeSection, yet this only navigates to 2D; the section is
         * recorded as complete by 2D itself.
         */
        private fun onContinueClicked(self: InsuranceSection2CFragment, view: View) {
            val buttonEvent = FirebaseAnalyticsHelper.buildEventName(
                AnalyticsAction.TAP,
                "completeSection",
                AnalyticsScreen.INSURANCE_SECTION_2
            )
            self.logFlowEvent(buttonEvent, "2")

            view.findNavController().navigate(R.id.navigateToSection2d)
        }
    }
}
