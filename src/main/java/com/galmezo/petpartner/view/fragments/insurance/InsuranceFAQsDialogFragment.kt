/*
 * Presents an insurance FAQ bottom sheet with a yes/no helpfulness survey; either button logs an
 * analytics event and shows a thank-you toast. The click lambdas go through the companion's
 * handlers, which call back into the fragment's sendSurveyResponse.
 */
package com.galmezo.petpartner.view.fragments.insurance

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import app.binding.InsuranceFaqsBinding
import com.galmezo.petpartner.utils.AnalyticsTracker

class InsuranceFAQsDialogFragment : BottomSheetDialogFragment() {

    private var binding: InsuranceFaqsBinding? = null

    /**
     * Valid only between onCreateView and onDestroyView; outside that span the non-null assertion
     * throws.
     */
    private fun getBinding() = binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = InsuranceFaqsBinding.inflate(layoutInflater)
        return getBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding releases the view hierarchy, so the bottom sheet does not hold
        // views after they are destroyed.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getBinding().helpfulButton.setOnClickListener { clickedView -> onYesClicked(this, clickedView) }
        getBinding().notHelpfulButton.setOnClickListener { clickedView -> onNoClicked(this, clickedView) }
    }

    private fun sendSurveyResponse(isYes: Boolean) {
        val response = if (isYes) "yes" else "no"
        val params = Bundle()
        // The event carries one parameter, response, set to yes or no; each click logs its own
        // event, so repeated clicks log repeated events.
        params.putString("response", response)
        AnalyticsTracker.trackEvent("insurance_help_survey", params)
        Toast.makeText(activity, "Thank you for your feedback", Toast.LENGTH_LONG).show()
    }

    private companion object {

        fun onYesClicked(fragment: InsuranceFAQsDialogFragment, view: View) {
            fragment.sendSurveyResponse(true)
        }

        fun onNoClicked(fragment: InsuranceFAQsDialogFragment, view: View) {
            fragment.sendSurveyResponse(false)
        }

    }

}
