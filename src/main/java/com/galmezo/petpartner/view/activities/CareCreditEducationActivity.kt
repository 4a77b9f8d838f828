/*
 * Shows a CareCredit explainer whose headline, body and footer text come from one of three topics
 * chosen by an integer extra. It offers a single button that logs an analytics tap and hands off
 * to CareCreditLauncher. onCreate must inflate the binding first, then read the extras into
 * placeId and the topic, then bind the text. The click handler later reads the same placeId field.
 */
package com.galmezo.petpartner.view.activities

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper
import app.binding.CareCreditEducationBinding
import com.galmezo.petpartner.R
import com.galmezo.petpartner.utils.CareCreditLauncher
import com.galmezo.petpartner.utils.WindowInsetsHelper

class CareCreditEducationActivity : PrinoTecActivity() {

    private lateinit var binding: CareCreditEducationBinding
    /**
     * Stays 0 when the intent has no extras, and Bundle.getLong also yields 0 for a missing key,
     * so in both cases the analytics event and the launcher receive 0.
     */
    private var placeId: Long = 0

    /**
     * Each topic carries four string resource ids, and all three topics share the same footer
     * string.
     */
    enum class CareCreditTopic(
        val messageRes: Int,
        val headlineRes: Int,
        val bodyRes: Int,
        val footerRes: Int
    ) {
        CARE_CREDIT_DEFAULT(
            R.string.care_credit_default_message,
            R.string.care_credit_default_education_headline,
            R.string.care_credit_default_education_body,
            R.string.care_credit_education_footer
        ),
        CARE_CREDIT_ILLNESS_INJURY_SURGERY(
            R.string.care_credit_illness_injury_surgery_message,
            R.string.care_credit_illness_injury_surgery_education_headline,
            R.string.care_credit_illness_injury_surgery_education_body,
            R.string.care_credit_education_footer
        ),
        CARE_CREDIT_DENTAL(
            R.string.care_credit_dental_message,
            R.string.care_credit_dental_headline,
            R.string.care_credit_dental_education_body,
            R.string.care_credit_education_footer
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run before anything touches binding, because binding is lateinit and both
        // bindContent and WindowInsetsHelper read its views.
        initBinding()

        var messageTopic = CareCreditTopic.CARE_CREDIT_DEFAULT
        intent.extras?.let { extras ->
            val originalApptReasons = extras.getInt("appointmentReasons", 0)
            placeId = extras.getLong("placeId")
            // The extra is used as an ordinal in declaration order, so it must lie in 0..2. For
            // example, 0 gives DEFAULT, 1 gives ILLNESS_INJURY_SURGERY and 2 gives DENTAL, and a
            // missing key falls back to 0. Any other value makes entries[] throw.
            messageTopic = CareCreditTopic.entries[originalApptReasons]
        }

        WindowInsetsHelper.applyActivityStyle(this, binding.toolbar, binding.appBar)

        WindowInsetsHelper.applyEdgeInsets(insetView = binding.bottomCta.root)

        bindContent(messageTopic)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            finishAfterTransition()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        FirebaseAnalyticsHelper.logScreenView(AnalyticsScreen.CARE_CREDIT)
    }

    private fun bindContent(topic: CareCreditTopic) {
        binding.careCreditEducationHeadline.text = getString(topic.headlineRes)
        binding.careCreditEducationBody.text = getString(topic.bodyRes)
        binding.careCreditEducationFooter.text = getString(topic.footerRes)
    }

    private fun initBinding() {
        binding = CareCreditEducationBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.bottomCta.buttonName.setText(R.string.cc_education_check_now_button)
        binding.bottomCta.button.setOnClickListener { onCheckNowClicked(it) }
    }

    /**
     * Logs first and then launches, both with the same placeId read in onCreate.
     */
    private fun onCheckNowClicked(view: View) {
        onUserInteraction()

        // Log tracked event - analytics
        val params = Bundle()
        params.putLong("placeId", placeId)
        val checkNowEvent = FirebaseAnalyticsHelper.buildEventName(
            AnalyticsAction.TAP,
            "checkNow",
            AnalyticsScreen.CARE_CREDIT
        )
        FirebaseAnalyticsHelper.logEventWithBundle(checkNowEvent, params)

        CareCreditLauncher.launch(this, placeId)
    }
}
