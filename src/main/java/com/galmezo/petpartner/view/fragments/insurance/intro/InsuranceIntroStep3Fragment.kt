package com.galmezo.petpartner.view.fragments.insurance.intro

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import app.binding.InsuranceIntroStep3Binding
import navigator.InsuranceNavigator
import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.AnalyticsScreen2
import analytics.FirebaseAnalyticsHelper
import com.galmezo.petpartner.R
import com.galmezo.petpartner.view.activities.PrinoTecActivity

class InsuranceIntroStep3Fragment : InsuranceIntroFragment() {

    private var _binding: InsuranceIntroStep3Binding? = null
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = InsuranceIntroStep3Binding.inflate(inflater, container, false)
        return binding.root
    }

    // Replaces the intro host's graph with the guide graph, starting at the guide screen.
    private fun navigateToGuideGraph(parentActivity: FragmentActivity) {
        val parentNavController =
            androidx.navigation.a_2.a(parentActivity, R.id.insurance_intro_nav_host_fragment)
        val graphInflater = parentNavController.v()
        val guideNavGraph = graphInflater.b(R.navigation.insurance_guide_nav_graph)
        guideNavGraph.Y(R.id.guideFragment)
        parentNavController.X(guideNavGraph)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_close -> {
                // The origin falls back to UNDEFINED when the ViewModel has none, so the event
                // always carries an origin param.
                val origin =
                    viewModel.origin.value?.analyticsName()
                        ?: AnalyticsScreen.UNDEFINED.analyticsName()
                FirebaseAnalyticsHelper.instance.logTrackedEventWithParams(
                    action = AnalyticsAction.TAP,
                    label = "exit",
                    origin = AnalyticsScreen.INSURANCE_INTRO_STEP_3,
                    params = mapOf("origin" to origin)
                )
                // This finishes the host activity instead of popping back a step.
                activity?.finish()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        FirebaseAnalyticsHelper.instance.logScreenView(AnalyticsScreen2.INSURANCE_INTRO_STEP_3)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupClickListeners()
    }

    private fun setupClickListeners() {
        binding.seePlansButton.setOnClickListener {
            handleGetQuoteClick(it)

        }

        binding.startGuideButton.setOnClickListener { view ->
            handleStartGuideClick(view)
        }
    }

    private fun handleGetQuoteClick(view: View) {
        val origin = viewModel.origin.value?.analyticsName() ?: AnalyticsScreen.UNDEFINED.analyticsName()
        FirebaseAnalyticsHelper.instance.logTrackedEventWithParams(
            action = AnalyticsAction.TAP,
            label = "getQuote",
            origin = AnalyticsScreen.INSURANCE_INTRO_STEP_3,
            params = mapOf("origin" to origin)
        )
        // The host activity must be a PrinoTecActivity; any other host makes this cast throw.
        activity?.let { activity ->
            InsuranceNavigator.launchInsuranceMarket(
                from = activity as PrinoTecActivity,
                parentAnimalId = viewModel.animal.value?.animalId,
                parentPlaceId = viewModel.place.value?.placeId,
                origin = viewModel.origin.value ?: AnalyticsScreen.UNDEFINED,
                skipGuide = false,
                forceShowGuide = viewModel.forceShowGuide.value ?: false
            )
        }
    }

    private fun handleStartGuideClick(view: View) {
        val origin = viewModel.origin.value?.analyticsName() ?: AnalyticsScreen.UNDEFINED.analyticsName()
        FirebaseAnalyticsHelper.instance.logTrackedEventWithParams(
            action = AnalyticsAction.TAP,
            label = "startGuide",
            origin = AnalyticsScreen.INSURANCE_INTRO_STEP_3,
            params = mapOf("origin" to origin)
        )
        activity?.let { activity ->
            val navController =
                androidx.navigation.a_2.a(activity, R.id.insurance_intro_nav_host_fragment)
            // Both calls act on the same intro host controller: first the navigateToGuide action
            // runs on the current graph, and then navigateToGuideGraph swaps in the guide graph.
            navController.F(R.id.navigateToGuide)
            navigateToGuideGraph(activity)
        }
    }

}
