/*
 * Shows the last screen of the third insurance section, marks the section complete and offers a
 * button that opens the insurance market. Completion is written both to SharedPreferencesUtil and
 * to the inherited viewModel each time the view is created, before any tap. The get-quote tap logs
 * "viewQuotesScreen5" and hands the selected animal, place, origin and price-estimate flag to
 * InsuranceNavigator.launchInsuranceMarket. It then pops the back stack to the graph's start
 * destination. The options menu is turned off, so this screen has no close handling.
 */
package com.galmezo.petpartner.view.fragments.insurance.section3

import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import app.binding.InsuranceSectionBinding5
import app.navigation.InsuranceNavigator
import com.galmezo.petpartner.data.local.SharedPreferencesUtil
import com.galmezo.petpartner.utils.WindowInsetsHelper
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import com.galmezo.petpartner.view.fragments.insurance.intro.InsuranceIntroFragment

class InsuranceSection3EFragment : InsuranceIntroFragment() {

    private var viewBinding: InsuranceSectionBinding5? = null
    private val binding get() = viewBinding!!

    private fun bindClickListeners() {
        // Null animal or place IDs are passed through as null. Origin falls back to
        // AnalyticsScreen.UNDEFINED and the estimate flag to false when their values are null.
        binding.ctaGetQuote.setOnClickListener { view ->
            logFlowEvent(
                eventName = FirebaseAnalyticsHelper.buildEventName(
                    AnalyticsAction.TAP,
                    "viewQuotesScreen5",
                    AnalyticsScreen.INSURANCE_SECTION_3
                ),
                funnel = "3"
            )
            // While detached the tap is still logged, but nothing is launched or popped. The cast
            // throws if the host is not a PrinoTecActivity.
            activity?.let { activity ->
                InsuranceNavigator.launchInsuranceMarket(
                    activity = activity as PrinoTecActivity,
                    petId = viewModel.selectedAnimal.value?.animalId,
                    placeId = viewModel.selectedPlace.value?.placeId,
                    origin = viewModel.origin.value ?: AnalyticsScreen.UNDEFINED,
                    withGuide = false,
                    canShowPriceEstimate = viewModel.canShowPriceEstimate.value ?: false,
                    funnel = "3"
                )
                val navController = findNavController()
                // With inclusive set to false, the start destination stays and every destination
                // above it is removed.
                navController.popBackStack(navController.graph.startDestinationId, false)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Disables this fragment's menu, which matches the missing onOptionsItemSelected override
        // here.
        setHasOptionsMenu(false)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewBinding = InsuranceSectionBinding5.inflate(inflater, container, false)
        return binding.getRoot()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewBinding = null
    }

    override fun onResume() {
        super.onResume()
        FirebaseAnalyticsHelper.logScreenView(AnalyticsScreen.INSURANCE_SECTION_3E)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindClickListeners()
        // Set on every view creation, so coming back to this screen writes the same true value
        // again.
        SharedPreferencesUtil.setInsuranceSection3Complete(context, true)
        // The view model is updated alongside the stored preference, so in-memory state matches
        // what was saved.
        viewModel.setInsuranceSection3Complete(true)
        WindowInsetsHelper.applyEdgeInsets(binding.ctaContainer)
    }
}
