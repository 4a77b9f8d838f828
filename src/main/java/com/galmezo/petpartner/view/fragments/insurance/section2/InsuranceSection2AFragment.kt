/*
 * Runs a five-question true/false quiz about pet insurance, then continues to screen 2B. For each
 * question, setupOptionPair is told which option is right. Tapping the right option marks it
 * correct and hides the hint. Tapping the wrong one marks that option wrong and shows the
 * explanatory hint. In both cases the other option goes back to the neutral pressed/unpressed
 * selector. Every tap logs the same trueOrFalseScreen1 event for flow "2", with completed telling
 * right from wrong. Answers are not stored anywhere; they exist only as button styles, and
 * rebuilding the view resets every question. The close menu item hands off to the inherited
 * onExitRequested.
 */
package com.galmezo.petpartner.view.fragments.insurance.section2

import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.navigation.findNavController
import app.binding.InsuranceSectionTwoBinding
import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper
import com.galmezo.petpartner.R
import com.galmezo.petpartner.utils.WindowInsetsHelper
import com.galmezo.petpartner.view.fragments.insurance.intro.InsuranceIntroFragment

class InsuranceSection2AFragment : InsuranceIntroFragment() {
    private var _binding: InsuranceSectionTwoBinding? = null
    /**
     * Valid only while the view exists; checkNotNull throws IllegalStateException if it is read
     * after onDestroyView.
     */
    private val binding get() = checkNotNull(_binding)

    override fun onResume() {
        super.onResume()
        FirebaseAnalyticsHelper.logScreenView(AnalyticsScreen.INSURANCE_SECTION_2A)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = InsuranceSectionTwoBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Fills in the texts, wires the taps and gives all ten buttons the neutral style, so every
        // question starts unanswered each time the view is built.
        setupContent()
        WindowInsetsHelper.apply {
            applyFragmentWindowStyle(
                this@InsuranceSection2AFragment,
                R.color.white,
                true
            )
            applyEdgeInsets(bottomInsetView = binding.ctaContainer)
        }


    }

    private fun setupContent() {
        // Continue works from the start; nothing here requires any question to be answered first.
        binding.ctaButton.setOnClickListener { onContinueClicked(this, it) }

        // Question texts and the hints shown after a wrong answer
        binding.question1.question.text = getString(R.string.pet_insurance_covers_pre_existing_conditions)
        binding.question2.question.text = getString(R.string.most_policies_cover_accidents_and_illnesses)
        binding.question3.question.text = getString(R.string.pet_insurance_covers_preventative_wellness_care)
        binding.question4.question.text = getString(R.string.pet_insurance_and_payment_plans_are_the_same)
        binding.question5.question.text = getString(R.string.you_can_continue_seeing_your_veterinarian_when_you_purchase_a_policy)
        binding.question1.hint.text = getString(R.string.this_is_false_pre_existing_conditions_are_generally_not_covered_though_may_be_after_a_waiting_period_depending_on_the_provider_and_condition)
        binding.question2.hint.text = getString(R.string.this_is_true_while_some_policies_cover_only_accidents_most_cover_accidents_and_illnesses)
        binding.question3.hint.text = getString(R.string.this_is_false_most_policies_cover_accidents_and_illnesses_but_some_companies_offer_wellness_add_ons)
        binding.question4.hint.text = getString(R.string.this_is_false_pet_insurance_covers_a_of_eligible_expenses_payment)
        binding.question5.hint.text = getString(R.string.this_is_true_since_most_insurers_work_directly_with_you)


        // Set up question 1
        setupOptionPair(
            binding.question1.falseButton,
            binding.question1.trueButton,
            binding.question1.hint,
            binding.question1.falseButtonView,
            binding.question1.trueButtonView
        )

        // Set up question 2
        setupOptionPair(
            binding.question2.trueButton,
            binding.question2.falseButton,
            binding.question2.hint,
            binding.question2.trueButtonView,
            binding.question2.falseButtonView
        )

        // Set up question 3
        setupOptionPair(
            binding.question3.falseButton,
            binding.question3.trueButton,
            binding.question3.hint,
            binding.question3.falseButtonView,
            binding.question3.trueButtonView
        )

        // Set up question 4
        setupOptionPair(
            binding.question4.falseButton,
            binding.question4.trueButton,
            binding.question4.hint,
            binding.question4.falseButtonView,
            binding.question4.trueButtonView
        )

        // Set up question 5
        setupOptionPair(
            binding.question5.trueButton,
            binding.question5.falseButton,
            binding.question5.hint,
            binding.question5.trueButtonView,
            binding.question5.falseButtonView
        )

        // Both options of every question start with the neutral selector. The listeners set above
        // change a button's style only when its option is tapped.
        setSelectorStyle(binding.question1.trueButton)
        setSelectorStyle(binding.question2.trueButton)
        setSelectorStyle(binding.question3.trueButton)
        setSelectorStyle(binding.question4.trueButton)
        setSelectorStyle(binding.question5.trueButton)
        setSelectorStyle(binding.question1.falseButton)
        setSelectorStyle(binding.question2.falseButton)
        setSelectorStyle(binding.question3.falseButton)
        setSelectorStyle(binding.question4.falseButton)
        setSelectorStyle(binding.question5.falseButton)
    }

    /**
     * The first button and view are the right answer. Questions 1, 3 and 4 pass the false option
     * first, and questions 2 and 5 pass the true option first, matching their hint texts. Tapping
     * correctView paints correctButton as correct; tapping wrongView paints wrongButton as wrong.
     * Either way the other button is reset.
     */
    private fun setupOptionPair(
        correctButton: AppCompatButton,
        wrongButton: AppCompatButton,
        hintText: TextView,
        correctView: RelativeLayout,
        wrongView: RelativeLayout
    ) {
        // The tap is taken on the RelativeLayout passed in; the AppCompatButton only carries the
        // resulting style.
        correctView.setOnClickListener {
            onTrueSelected(
                this,
                correctButton,
                wrongButton,
                hintText,
                it
            )
        }
        // onFalseSelected takes the tapped button first, so wrongButton goes into its
        // correctButton slot and is the one painted wrong.
        wrongView.setOnClickListener {
            onFalseSelected(
                this,
                wrongButton,
                correctButton,
                hintText,
                it
            )
        }
    }

    private fun setSelectorStyle(button: AppCompatButton) {
        // Order of addState matters. StateListDrawable uses the first state set that matches, and
        // the empty IntArray matches every state. It must therefore come after the pressed entry,
        // or the pressed background would never appear.
        val drawable = StateListDrawable()
        val uncheckedDrawable =
            ContextCompat.getDrawable(button.context, R.drawable.shadow_state_button_unchecked)
        val checkedDrawable =
            ContextCompat.getDrawable(button.context, R.drawable.shadow_state_button_style_checked)
        drawable.addState(intArrayOf(android.R.attr.state_pressed), checkedDrawable)
        drawable.addState(IntArray(0), uncheckedDrawable)

        button.background = drawable
        // White text undoes the red or green text that setWrongStyle or setCorrectStyle applied.
        button.setTextColor(
            ContextCompat.getColor(
                button.context,
                R.color.white
            )
        )
    }

    /**
     * The wrong-answer look stays until the other option of the same question is tapped, which
     * resets this button to the selector.
     */
    private fun setWrongStyle(button: AppCompatButton){
        button.background = ContextCompat.getDrawable(button.context, R.drawable.shadow_button_style_wrong)
        button.setTextColor(ContextCompat.getColor(button.context, R.color.negative500))
    }

    /**
     * Counterpart for the right answer, with positive500 text; it is cleared the same way when the
     * other option is tapped.
     */
    private fun setCorrectStyle(button: AppCompatButton) {
        button.background = ContextCompat.getDrawable(button.context, R.drawable.shadow_button_style_correct)
        button.setTextColor(ContextCompat.getColor(button.context, R.color.positive500))
    }

    /**
     * Only action_close is handled here: it is logged as exitScreen1 for flow "2" and consumed by
     * returning true. Any other item falls back to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_close -> {
                val buttonEvent = FirebaseAnalyticsHelper.buildEventName(
                    AnalyticsAction.TAP,
                    "exitScreen1",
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
        _binding = null
    }

    companion object {
        /**
         * Logs continueScreen1 for flow "2" and moves to 2B however many questions were answered,
         * or answered right.
         */
        private fun onContinueClicked(self: InsuranceSection2AFragment, view: View) {
            val buttonEvent = FirebaseAnalyticsHelper.buildEventName(
                AnalyticsAction.TAP,
                "continueScreen1",
                AnalyticsScreen.INSURANCE_SECTION_2
            )
            self.logFlowEvent(buttonEvent, "2")
            view.findNavController().navigate(R.id.navigateToSection2b)
        }

        private fun onTrueSelected(
            self: InsuranceSection2AFragment,
            correctButton: AppCompatButton,
            wrongButton: AppCompatButton,
            hintText: TextView,
            view: View
        ) {
            val buttonEvent = FirebaseAnalyticsHelper.buildEventName(
                AnalyticsAction.TAP,
                "trueOrFalseScreen1",
                AnalyticsScreen.INSURANCE_SECTION_2
            )
            // Every correct tap logs again with completed = true, even when the same option is
            // already marked.
            self.logFlowEvent(buttonEvent, "2", completed = true)
            self.setCorrectStyle(correctButton)
            self.setSelectorStyle(wrongButton)
            // Hides the hint in case an earlier wrong tap on this question had shown it.
            hintText.visibility = View.GONE
        }

        private fun onFalseSelected(
            self: InsuranceSection2AFragment,
            correctButton: AppCompatButton,
            wrongButton: AppCompatButton,
            hintText: TextView,
            view: View
        ) {
            val buttonEvent = FirebaseAnalyticsHelper.buildEventName(
                AnalyticsAction.TAP,
                "trueOrFalseScreen1",
                AnalyticsScreen.INSURANCE_SECTION_2
            )
            // The event name is the same as for a right answer; only completed = false tells the
            // two apart.
            self.logFlowEvent(buttonEvent, "2", completed = false)
            // Here correctButton holds the tapped wrong option and wrongButton the right one,
            // because of the argument order in setupOptionPair.
            self.setWrongStyle(correctButton)
            self.setSelectorStyle(wrongButton)
            // The explanation stays visible until a correct tap on this question hides it.
            hintText.visibility = View.VISIBLE
        }

    }
}
