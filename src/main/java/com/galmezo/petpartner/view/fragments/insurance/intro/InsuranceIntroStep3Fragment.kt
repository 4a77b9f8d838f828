/*
 * Shows the third insurance intro screen, which offers two paths. Seeing plans launches the
 * insurance market from the host activity, and starting a guide switches the intro nav host over
 * to the guide navigation graph. Each tap, and the close menu item, is logged with the origin
 * screen. That origin comes from the inherited viewModel, or is UNDEFINED when it has none, and
 * the close item finishes the host activity.
 */
package com.galmezo.petpartner.view.fragments.insurance.intro

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import app.binding.InsuranceIntroStep3Binding
import app.navigation.InsuranceNavigator
import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper
import com.galmezo.petpartner.R
import com.galmezo.petpartner.view.activities.PrinoTecActivity

class InsuranceIntroStep3Fragment : InsuranceIntroFragment() {

    private var _binding: InsuranceIntroStep3Binding? = null
    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = InsuranceIntroStep3Binding.inflate(inflater, container, false)
        return binding.root
    }

    // Replaces the intro host's graph with the guide graph, starting at the guide screen.
    private fun navigateToGuideGraph(parentActivity: FragmentActivity) {
        // This is the same nav host the other intro steps navigate in, found through the activity.
        val parentNavController =
            androidx.navigation.Navigation.findNavController(parentActivity, R.id.insurance_intro_nav_host_fragment)
        val graphInflater = parentNavController.navInflater
        val guideNavGraph = graphInflater.inflate(R.navigation.insurance_guide_nav_graph)
        // The start destination is set before the graph is assigned. Assigning a graph replaces
        // the controller's back stack and shows that graph's start destination.
        guideNavGraph.setStartDestination(R.id.guideFragment)
        parentNavController.graph = guideNavGraph
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_close -> {
                val origin =
                    viewModel.origin.value?.screenName
                        ?: AnalyticsScreen.UNDEFINED.screenName
                FirebaseAnalyticsHelper.instance.logTrackedEventWithParams(
                    type = AnalyticsAction.TAP,
                    name = "exit",
                    location = AnalyticsScreen.INSURANCE_INTRO_STEP_3,
                    parameters = mapOf("origin" to origin)
                )
                // The exit event is logged before the activity is finished, which closes the whole
                // intro.
                activity?.finish()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        FirebaseAnalyticsHelper.instance.logScreenView(AnalyticsScreen.INSURANCE_INTRO_STEP_3)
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
        // The event gets the origin as a screen name, while the market launch below gets the
        // AnalyticsScreen value itself, with the same UNDEFINED fallback.
        val origin = viewModel.origin.value?.screenName ?: AnalyticsScreen.UNDEFINED.screenName
        // Logging comes before launching; if the fragment is detached, the event is logged but
        // nothing is launched. Pet and place ids are passed as null when nothing is selected, and
        // a missing price-estimate flag counts as false.
        FirebaseAnalyticsHelper.instance.logTrackedEventWithParams(
            type = AnalyticsAction.TAP,
            name = "getQuote",
            location = AnalyticsScreen.INSURANCE_INTRO_STEP_3,
            parameters = mapOf("origin" to origin)
        )
        // The host activity must be a PrinoTecActivity; any other host makes this cast throw.
        activity?.let { activity ->
            InsuranceNavigator.launchInsuranceMarket(
                activity = activity as PrinoTecActivity,
                petId = viewModel.selectedAnimal.value?.animalId,
                placeId = viewModel.selectedPlace.value?.placeId,
                origin = viewModel.origin.value ?: AnalyticsScreen.UNDEFINED,
                withGuide = false,
                canShowPriceEstimate = viewModel.canShowPriceEstimate.value ?: false
            )
        }
    }

    private fun handleStartGuideClick(view: View) {
        val origin = viewModel.origin.value?.screenName ?: AnalyticsScreen.UNDEFINED.screenName
        FirebaseAnalyticsHelper.instance.logTrackedEventWithParams(
            type = AnalyticsAction.TAP,
            name = "startGuide",
            location = AnalyticsScreen.INSURANCE_INTRO_STEP_3,
            parameters = mapOf("origin" to origin)
        )
        // There are two navigation steps, in this order. First the navigateToGuide action runs on
        // the intro graph. Then navigateToGuideGraph swaps in the guide graph, whose start
        // destination replaces the back stack that action built.
        activity?.let { activity ->
            val navController =
                androidx.navigation.Navigation.findNavController(activity, R.id.insurance_intro_nav_host_fragment)
            navController.navigate(R.id.navigateToGuide)
            navigateToGuideGraph(activity)
        }
    }

}
