/*
 * Second screen of section 1, with four illness cards and a continue button. Once the view exists,
 * the fragment makes the source text's links clickable and gives each card a content description
 * built from an illness name and an amount string. It then attaches the listeners. Every card tap
 * logs one "illnessCardsScreen2" event whose params differ only in the card name. Continue logs a
 * tap and navigates to section 1c; each resume logs a screen view, and close goes through the
 * inherited onExitRequested.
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
import app.binding.InsuranceSection1bBinding
import com.galmezo.petpartner.R
import com.galmezo.petpartner.utils.WindowInsetsHelper
import com.galmezo.petpartner.view.fragments.insurance.intro.InsuranceIntroFragment

class InsuranceSection1BFragment: InsuranceIntroFragment() {

    private var binding: InsuranceSection1bBinding? = null
    /**
     * Throws NullPointerException if read before onCreateView or after onDestroyView.
     */
    private val bindingNonNull get() = binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = InsuranceSection1bBinding.inflate(inflater, container, false)
        return bindingNonNull.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupContentDescriptions()
        setupCardClickListeners()
        WindowInsetsHelper.applyEdgeInsets(bottomInsetView = bindingNonNull.ctaContainer)
    }

    override fun onResume() {
        super.onResume()
        FirebaseAnalyticsHelper.instance.logScreenView(AnalyticsScreen.INSURANCE_SECTION_1B)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.action_close) {
            // Screens in section 1 share INSURANCE_SECTION_1 and are told apart by the name part,
            // here "exitScreen2".
            onExitRequested(FirebaseAnalyticsHelper.instance.buildEventName(AnalyticsAction.TAP, "exitScreen2", AnalyticsScreen.INSURANCE_SECTION_1), "1")
            true
        } else {
            super.onOptionsItemSelected(item)
        }

    }

    private fun setupContentDescriptions() {

        bindingNonNull.sourceText.movementMethod = LinkMovementMethod.getInstance()
        // Each description is two resource strings joined by a space; for example, answer1Toggle
        // gets the urinary_infection text, then the _1_100 text, so accessibility services
        // announce both.
        bindingNonNull.answer1Toggle.contentDescription = "${resources.getString(R.string.urinary_infection)} ${resources.getString(R.string._1_100)}"
        bindingNonNull.answer2Toggle.contentDescription = "${resources.getString(R.string.foreign_object_ingestion)} ${resources.getString(R.string._3_500)}"
        bindingNonNull.answer3Toggle.contentDescription = "${resources.getString(R.string.ligament_tear)} ${resources.getString(R.string._5_000)}"
        bindingNonNull.answer4Toggle.contentDescription = "${resources.getString(R.string.cancer)} ${resources.getString(R.string._4_000)}"
    }

    private fun setupCardClickListeners() {
        bindingNonNull.ctaButton.setOnClickListener { this.onContinueClick(it) }
        bindingNonNull.answer1Toggle.setOnClickListener { this.selectUrinaryInfection(it)}
        bindingNonNull.answer2Toggle.setOnClickListener { this.selectForeignObjectIngestion(it)}
        bindingNonNull.answer3Toggle.setOnClickListener { this.selectLigamentTear(it)}
        bindingNonNull.answer4Toggle.setOnClickListener { this.selectCancer(it)}
    }

    private fun selectUrinaryInfection(view: View) {
        trackIllnessCardSelected("urinary infection")
    }

    private fun selectForeignObjectIngestion(view: View) {
        trackIllnessCardSelected("foreign object ingestion")
    }

    private fun selectLigamentTear(view: View) {
        trackIllnessCardSelected("ligament tear")
    }

    private fun selectCancer(view: View) {
        trackIllnessCardSelected("cancer")
    }

    /**
     * The origin falls back to UNDEFINED's screen name when viewModel.origin holds no value. For
     * example, tapping the third card with no origin logs card "ligament tear", that fallback
     * origin and funnel "1". Repeated taps log again each time.
     */
    private fun trackIllnessCardSelected(card: String) {
        val origin = viewModel.origin.value?.screenName ?: AnalyticsScreen.UNDEFINED.screenName
        val params = mapOf("origin" to origin, "card" to card, "funnel" to "1")

        FirebaseAnalyticsHelper.instance.logTrackedEventWithParams(AnalyticsAction.TAP, "illnessCardsScreen2", AnalyticsScreen.INSURANCE_SECTION_1, params)
    }

    private fun onContinueClick(view: View) {
        // Logs under INSURANCE_SECTION_1 rather than INSURANCE_SECTION_1B, then navigates to
        // section 1c.
        logInsuranceEvent(FirebaseAnalyticsHelper.instance.buildEventName(AnalyticsAction.TAP, "continueScreen2", AnalyticsScreen.INSURANCE_SECTION_1), "1")
        Navigation.findNavController(view).navigate(R.id.navigateToSection1c)
    }
}
