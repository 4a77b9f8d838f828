/*
 * Lets the user pick one of three plan cards before completing the section. bindQuizQuestions
 * fills each card's texts and shows a different number of price views: three on the first card,
 * two on the second and one on the third. A tap on card N logs "planScreen4" with plan N, expands
 * that card and collapses the other two, so at most one card looks selected at a time. The
 * continue button logs "completeSection" and navigates on whether or not a card was picked.
 */
package com.galmezo.petpartner.view.fragments.insurance.section3

import com.galmezo.petpartner.view.fragments.insurance.scrollToView
import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.navigation.findNavController
import app.binding.FragmentInsuranceSection3dBinding
import app.binding.PriceOptionsBinding
import com.galmezo.petpartner.R
import com.galmezo.petpartner.utils.WindowInsetsHelper
import com.galmezo.petpartner.view.fragments.insurance.intro.InsuranceIntroFragment

class InsuranceSection3DFragment : InsuranceIntroFragment() {

    private var viewBinding: FragmentInsuranceSection3dBinding? = null
    /**
     * Throws if read outside the onCreateView to onDestroyView window.
     */
    private val binding get() = viewBinding!!

    /**
     * Collapses a card: default background, purple text, answers hidden and the price row shown.
     * When the fragment has no context, nothing changes, because the drawables and colors need
     * one.
     */
    private fun applyUnselectedStyle(option: PriceOptionsBinding) {
        context?.let { ctx ->
            option.getRoot().background = ContextCompat.getDrawable(
                ctx,
                R.drawable.shadow_button_quiz_default
            )
            option.question.setTextColor(ContextCompat.getColor(ctx, R.color.purple800))
            option.question.setTypeface(null, Typeface.BOLD)
            option.answer1.setTextColor(ContextCompat.getColor(ctx, R.color.purple800))
            option.answer1.setVisibility(View.GONE)
            // answer2 is hidden even on cards that never show it, so any card collapses to the
            // same state.
            option.answer2.setVisibility(View.GONE)
            option.priceContainer.setVisibility(View.VISIBLE)
        }
    }

    /**
     * Expands a card. It scrolls the card into view inside nestedScrollView, sets the selected
     * background and white text, hides the price row and shows answer1. answer2 is shown only when
     * showAnswer2 is true. When showAnswer2 is false, answer2 is left as it was rather than
     * hidden.
     */
    private fun applySelectedStyle(option: PriceOptionsBinding, showAnswer2: Boolean) {
        context?.let { ctx ->
            scrollToView(binding.nestedScrollView, option.getRoot())
            option.getRoot().background = ContextCompat.getDrawable(
                ctx,
                R.drawable.shadow_button_quiz_selected
            )
            option.question.setTextColor(ContextCompat.getColor(ctx, R.color.white))
            option.question.setTypeface(null, Typeface.BOLD)
            option.answer1.setTextColor(ContextCompat.getColor(ctx, R.color.white))
            // answer2 is colored white even if it stays hidden, so its color already matches if it
            // is shown.
            option.answer2.setTextColor(ContextCompat.getColor(ctx, R.color.white))
            option.priceContainer.setVisibility(View.GONE)
            option.answer1.setVisibility(View.VISIBLE)
            if (showAnswer2) {
                option.answer2.setVisibility(View.VISIBLE)
            }
        }
    }

    private fun bindClickListeners() {
        binding.ctaButton.setOnClickListener { view ->
            logFlowEvent(
                eventName = FirebaseAnalyticsHelper.buildEventName(
                    AnalyticsAction.TAP,
                    "completeSection",
                    AnalyticsScreen.INSURANCE_SECTION_3
                ),
                funnel = "3"
            )
            // No plan selection is checked here or passed to the next destination.
            view.findNavController().navigate(R.id.navigateToSection3e)
        }

        // The whole card's root view is the tap target.
        binding.firstSection.getRoot().setOnClickListener { onPlan1Clicked() }
        binding.secondSection.getRoot().setOnClickListener { onPlan2Clicked() }
        binding.thirdSection.getRoot().setOnClickListener { onPlan3Clicked() }
    }

    private fun onPlan1Clicked() {
        logFlowEvent(
            eventName = FirebaseAnalyticsHelper.buildEventName(
                AnalyticsAction.TAP,
                "planScreen4",
                AnalyticsScreen.INSURANCE_SECTION_3
            ),
            funnel = "3",
            plan = "1"
        )
        // Each handler restyles all three cards, so the visual state depends only on the last tap.
        // For example, tapping card 2 and then card 1 leaves card 1 expanded and cards 2 and 3
        // collapsed.
        applySelectedStyle(binding.firstSection, false)
        applyUnselectedStyle(binding.secondSection)
        applyUnselectedStyle(binding.thirdSection)
    }

    private fun onPlan2Clicked() {
        logFlowEvent(
            eventName = FirebaseAnalyticsHelper.buildEventName(
                AnalyticsAction.TAP,
                "planScreen4",
                AnalyticsScreen.INSURANCE_SECTION_3
            ),
            funnel = "3",
            plan = "2"
        )
        applySelectedStyle(binding.secondSection, false)
        applyUnselectedStyle(binding.firstSection)
        applyUnselectedStyle(binding.thirdSection)
    }

    private fun onPlan3Clicked() {
        logFlowEvent(
            eventName = FirebaseAnalyticsHelper.buildEventName(
                AnalyticsAction.TAP,
                "planScreen4",
                AnalyticsScreen.INSURANCE_SECTION_3
            ),
            funnel = "3",
            plan = "3"
        )
        // Only the third card passes true, matching bindQuizQuestions, which sets answer2 text
        // only on thirdSection.
        applySelectedStyle(binding.thirdSection, true)
        applyUnselectedStyle(binding.firstSection)
        applyUnselectedStyle(binding.secondSection)
    }

    /**
     * Price views not made visible here keep the layout's visibility. The second card therefore
     * reveals price1 and price2, and the third card reveals only price1.
     */
    private fun bindQuizQuestions() {
        binding.firstSection.question.text = getString(R.string.insurance_quiz_q1)
        binding.firstSection.answer1.text = getString(R.string.insurance_quiz_q1_answer1)
        binding.firstSection.price1.setVisibility(View.VISIBLE)
        binding.firstSection.price2.setVisibility(View.VISIBLE)
        binding.firstSection.price3.setVisibility(View.VISIBLE)

        binding.secondSection.question.text = getString(R.string.insurance_quiz_q2)
        binding.secondSection.answer1.text = getString(R.string.insurance_quiz_q2_answer1)
        binding.secondSection.price1.setVisibility(View.VISIBLE)
        binding.secondSection.price2.setVisibility(View.VISIBLE)

        binding.thirdSection.question.text = getString(R.string.insurance_quiz_q3)
        binding.thirdSection.answer1.text = getString(R.string.insurance_quiz_q3_answer1)
        binding.thirdSection.answer2.text = getString(R.string.insurance_quiz_q3_answer2)
        binding.thirdSection.price1.setVisibility(View.VISIBLE)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewBinding = FragmentInsuranceSection3dBinding.inflate(inflater, container, false)
        return binding.getRoot()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewBinding = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.action_close) {
            onExitRequested(
                FirebaseAnalyticsHelper.buildEventName(
                    AnalyticsAction.TAP,
                    "exitScreen4",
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
        FirebaseAnalyticsHelper.logScreenView(AnalyticsScreen.INSURANCE_SECTION_3D)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindClickListeners()
        // Runs once per view creation, after the listeners are set. A recreated view gets its
        // texts again, but not the last selection, which lives only in view styling.
        bindQuizQuestions()
        WindowInsetsHelper.applyEdgeInsets(binding.ctaContainer)
    }
}
