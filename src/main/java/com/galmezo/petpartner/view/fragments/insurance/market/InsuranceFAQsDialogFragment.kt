/*
 * Shows the insurance FAQ content in a bottom sheet and asks whether it helped. Each vote is
 * logged as a tap under the insurance help screen and answered with a long toast. A separate
 * "close" tap is logged when the view is torn down. The binding exists only between onCreateView
 * and onDestroyView, so the listeners and tints are set in onViewCreated.
 */
package com.galmezo.petpartner.view.fragments.insurance.market

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper
import app.binding.InsuranceFaqsBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.galmezo.petpartner.R

class InsuranceFAQsDialogFragment : BottomSheetDialogFragment() {
    private var _binding: InsuranceFaqsBinding? = null
    /**
     * Non-null accessor over the backing field; it throws if read before onCreateView or after
     * onDestroyView.
     */
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = InsuranceFaqsBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Because this runs in onDestroyView, a close is recorded however the sheet goes away,
        // whether by swipe, outside tap or back.
        FirebaseAnalyticsHelper.logTrackedEvent(type = AnalyticsAction.TAP, name = "close", location = AnalyticsScreen.INSURANCE_HELP)
        // Dropping the binding releases the destroyed view hierarchy so the fragment does not keep
        // it alive.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.helpfulButton.setOnClickListener { onHelpfulClick(it) }
        binding.notHelpfulButton.setOnClickListener { onNotHelpfulClick(it) }

        applyIconTints()
    }

    private fun onHelpfulClick(view: View) {
        sendFeedback(isHelpful = true)
    }

    private fun onNotHelpfulClick(view: View) {
        sendFeedback(isHelpful = false)
    }

    private fun sendFeedback(isHelpful: Boolean) {
        // Turns the vote into the event name; for example, isHelpful = false gives "notHelpful".
        val feature = if (isHelpful) "helpful" else "notHelpful"
        FirebaseAnalyticsHelper.logTrackedEvent(type = AnalyticsAction.TAP, name = feature, location = AnalyticsScreen.INSURANCE_HELP)
        // The buttons stay enabled, so each further tap logs another event and shows another
        // toast.
        Toast.makeText(activity, getString(R.string.thank_you_for_your_feedback), Toast.LENGTH_LONG).show()
    }

    private fun applyIconTints() {
        val context = requireContext()
        // One tint is resolved from purple300 and shared by both vote buttons.
        val purpleTint = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.purple300))
        binding.helpfulButton.imageTintList = purpleTint
        binding.notHelpfulButton.imageTintList = purpleTint
    }
}
