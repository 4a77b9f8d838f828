/*
 * Third screen of section 1: a two-option toggle swaps one image, label and amount between a
 * without-insurance and a with-insurance version, and a continue button moves on. setupListeners
 * sets the starting display and wires both radio buttons. Each tap logs a "withWithoutScreen3"
 * event naming the tab, then redraws the price block. Continue logs "completeSection" and
 * navigates to section 1d; screen views are logged on resume, and close goes through the inherited
 * onExitRequested.
 */
package com.galmezo.petpartner.view.fragments.insurance.section1

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.navigation.Navigation
import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper
import app.binding.InsuranceSectionBinding
import com.galmezo.petpartner.R
import com.galmezo.petpartner.utils.WindowInsetsHelper
import com.galmezo.petpartner.view.fragments.insurance.intro.InsuranceIntroFragment

class InsuranceSection1CFragment : InsuranceIntroFragment() {

    private var binding: InsuranceSectionBinding? = null
    /**
     * Throws NullPointerException if read before onCreateView or after onDestroyView.
     */
    private val bindingNonNull get() = binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = InsuranceSectionBinding.inflate(inflater, container, false)
        return bindingNonNull.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupListeners()
        WindowInsetsHelper.applyEdgeInsets(bottomInsetView = bindingNonNull.ctaContainer)
    }

    override fun onResume() {
        super.onResume()
        FirebaseAnalyticsHelper.instance.logScreenView(AnalyticsScreen.INSURANCE_SECTION_1C)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.action_close) {
            onExitRequested(FirebaseAnalyticsHelper.instance.buildEventName(AnalyticsAction.TAP, "exitScreen3", AnalyticsScreen.INSURANCE_SECTION_1), "1")
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    private fun setupListeners() {
        bindingNonNull.ctaButton.setOnClickListener { onContinueClick(it) }
        setPriceDisplay(true) // Default price display is without insurance
        // The without button is wired to onWithTabClick, which logs tab "without" and shows the
        // without-insurance values. The with button is wired to onWithoutTabClick, which logs tab
        // "with" and shows the with-insurance values.
        bindingNonNull.withoutInsuranceRadioButton.setOnClickListener { onWithTabClick(it) }
        bindingNonNull.withInsuranceRadioButton.setOnClickListener { onWithoutTabClick(it) }
    }

    private fun onContinueClick(view: View) {
        logInsuranceEvent(FirebaseAnalyticsHelper.instance.buildEventName(AnalyticsAction.TAP, "completeSection", AnalyticsScreen.INSURANCE_SECTION_1), "1")
        Navigation.findNavController(view).navigate(R.id.navigateToSection1d)
    }

    private fun onWithTabClick(view: View) {
        // As in section 1B, the origin falls back to UNDEFINED's screen name when viewModel.origin
        // holds no value.
        val origin = viewModel.origin.value?.screenName ?: AnalyticsScreen.UNDEFINED.screenName
        val params = mapOf("origin" to origin, "tab" to "without", "funnel" to "1")
        FirebaseAnalyticsHelper.instance.logTrackedEventWithParams(AnalyticsAction.TAP, "withWithoutScreen3", AnalyticsScreen.INSURANCE_SECTION_1, params)
        setPriceDisplay(true)
    }

    private fun onWithoutTabClick(view: View) {
        val origin = viewModel.origin.value?.screenName ?: AnalyticsScreen.UNDEFINED.screenName
        val params = mapOf("origin" to origin, "tab" to "with", "funnel" to "1")
        FirebaseAnalyticsHelper.instance.logTrackedEventWithParams(AnalyticsAction.TAP, "withWithoutScreen3", AnalyticsScreen.INSURANCE_SECTION_1, params)
        setPriceDisplay(false)
    }

    /**
     * true selects ic_stack_coins, without_insurance_value and _3500; false selects ic_coin,
     * with_insurance_value and _575. The redraw sets the same three views either way, so tapping
     * the option already shown logs again but leaves the display unchanged.
     */
    private fun setPriceDisplay(isWithoutInsurance: Boolean) {
        return if (isWithoutInsurance) {
            bindingNonNull.answerImage.setImageResource(R.drawable.ic_stack_coins)
            bindingNonNull.answerText.setText(R.string.without_insurance_value)
            bindingNonNull.answerAmount.setText(R.string._3500)
        } else {
            bindingNonNull.answerImage.setImageResource(R.drawable.ic_coin)
            bindingNonNull.answerText.setText(R.string.with_insurance_value)
            bindingNonNull.answerAmount.setText(R.string._575)
        }
    }
}
