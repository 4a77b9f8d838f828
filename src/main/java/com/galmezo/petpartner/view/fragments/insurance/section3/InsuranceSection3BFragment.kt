/*
 * Shows the second screen of the third insurance section, where the user switches between two
 * policy types before continuing. Tapping either policy option logs the choice with a policy label
 * and replaces the message and disclaimer texts on screen. The continue button logs its own event
 * and navigates to the next screen. The close menu item goes through the inherited
 * onExitRequested. Listeners are attached in onViewCreated, after the binding is created, and they
 * read it only while the view exists.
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
import androidx.core.text.HtmlCompat
import androidx.navigation.findNavController
import app.binding.InsuranceSection3bBinding
import com.galmezo.petpartner.R
import com.galmezo.petpartner.utils.WindowInsetsHelper
import com.galmezo.petpartner.view.fragments.insurance.intro.InsuranceIntroFragment

class InsuranceSection3BFragment : InsuranceIntroFragment() {

    private var viewBinding: InsuranceSection3bBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView.
     */
    private val binding get() = viewBinding!!

    private fun bindClickListeners() {
        binding.ctaButton.setOnClickListener { v ->
            logFlowEvent(
                eventName = FirebaseAnalyticsHelper.buildEventName(
                    AnalyticsAction.TAP,
                    "continueScreen2",
                    AnalyticsScreen.INSURANCE_SECTION_3
                ),
                funnel = "3"
            )
            // Continuing does not check whether a policy option was tapped, and no choice is
            // passed to the next screen.
            v.findNavController().navigate(R.id.navigateToSection3c)
        }

        // Both policy options log the same event name, "policyTypeScreen2", and differ only in the
        // policy argument. Analytics can tell them apart only by that field.
        binding.accidentsAndIllness.setOnClickListener { v ->
            logFlowEvent(
                eventName = FirebaseAnalyticsHelper.buildEventName(
                    AnalyticsAction.TAP,
                    "policyTypeScreen2",
                    AnalyticsScreen.INSURANCE_SECTION_3
                ),
                funnel = "3",
                policy = "Accident and Illness"
            )
            // The chosen policy is shown only through these two texts, and this fragment keeps no
            // field for it. A recreated view therefore does not reapply the last choice.
            binding.message.setText(getString(R.string.accident_and_illness_message))
            binding.disclaimer.setText(getString(R.string.accident_and_illness_disclaimer))
        }

        binding.accidentOnly.setOnClickListener { v ->
            logFlowEvent(
                eventName = FirebaseAnalyticsHelper.buildEventName(
                    AnalyticsAction.TAP,
                    "policyTypeScreen2",
                    AnalyticsScreen.INSURANCE_SECTION_3
                ),
                funnel = "3",
                policy = "Accident-only"

            )
            // Only this message is parsed as HTML in legacy mode, so markup in that string
            // resource renders as styled text. The other three texts are set as plain strings.
            binding.message.setText(HtmlCompat.fromHtml(getString(R.string.accident_only_message), HtmlCompat.FROM_HTML_MODE_LEGACY))
            binding.disclaimer.setText(getString(R.string.accident_only_disclaimer))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewBinding = InsuranceSection3bBinding.inflate(inflater, container, false)
        return binding.getRoot()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewBinding = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // True marks the close tap as handled. Other items go to the superclass.
        return if (item.itemId == R.id.action_close) {
            onExitRequested(
                FirebaseAnalyticsHelper.buildEventName(
                    AnalyticsAction.TAP,
                    "exitScreen2",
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
        // Runs on every resume, so returning to this screen logs another INSURANCE_SECTION_3B
        // view.
        FirebaseAnalyticsHelper.logScreenView(AnalyticsScreen.INSURANCE_SECTION_3B)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindClickListeners()
        WindowInsetsHelper.applyEdgeInsets(binding.ctaContainer)
    }
}
