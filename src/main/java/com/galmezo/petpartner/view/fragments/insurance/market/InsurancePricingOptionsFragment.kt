/*
 * Lists grouped insurance pricing options for the selected pet and turns each action, from the
 * list or from the toolbar buttons, into navigation, a quote fetch, an external page or an
 * analytics event. The view model is scoped to the host activity, so the selected pet, the origin,
 * the edited pet and the chosen option are shared with the other screens of the flow.
 * onViewCreated builds the list once, wires the adapter callbacks and switches between the list
 * and the empty state. It then restores the scroll position kept in
 * InsuranceMarketActivity.quoteListPosition, which onViewPolicy writes before it opens policy
 * details.
 */
package com.galmezo.petpartner.view.fragments.insurance.market

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import androidx.navigation.fragment.FragmentNavigatorExtras
import androidx.recyclerview.widget.LinearLayoutManager
import ui.adapters2.PricingOptionAdapter
import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper
import base.BaseFragment
import app.binding.PricingQuotesBinding
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.models.response.PricingOption
import com.galmezo.petpartner.utils.KeyboardUtils
import com.galmezo.petpartner.utils.WindowInsetsHelper
import com.galmezo.petpartner.view.activities.InsuranceMarketActivity
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import com.galmezo.petpartner.viewmodel.PetInsuranceViewModel2
import app.navigation.ActivityStarter

class InsurancePricingOptionsFragment :
    BaseFragment() {
    /**
     * activityViewModels shares one instance with the host activity and its other fragments, and
     * the factory is needed only to create that instance the first time.
     */
    private val viewModel: PetInsuranceViewModel2 by activityViewModels { createViewModelFactory() }
    private var _binding: PricingQuotesBinding? = null
    private val binding: PricingQuotesBinding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = PricingQuotesBinding.inflate(inflater, container, false)
        return binding.root
    }


    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set up toolbar
        (activity as PrinoTecActivity?)?.let {
            WindowInsetsHelper.setupToolbar(it, binding.toolbar)

            if (viewModel != null) {
                // The title is personalised only when a selected animal is already loaded, so a
                // first name of "Milo" gives "Milo's recommended options"; otherwise the layout's
                // own title stays.
                val animal = viewModel.selectedAnimalLiveData?.value

                if (animal != null) {
                    binding.title.text = "${animal.firstName}'s recommended options"
                }
            } else {
                binding.title.text = "Recommended options"
            }

            WindowInsetsHelper.setNavigationBarStyle(
                it.window,
                ContextCompat.getColor(it, R.color.transparent_color), true
            )
        }

        WindowInsetsHelper.applyEdgeInsets(
            binding.pricingQuotesCollapsingToolbar,
            binding.quotesRecyclerView
        )


        // Hide keyboard
        val host = activity
        KeyboardUtils.hideKeyboardFromActivity(host)


        // Setup RecyclerView
        binding.quotesRecyclerView.layoutManager = LinearLayoutManager(requireContext())

        // A null result from grouping is treated as an empty list, which then selects the empty
        // state below.
        val quotes = viewModel.groupPricingOptions() ?: emptyList()

        val adapter = PricingOptionAdapter(quotes, object :
            PricingOptionAdapter.PricingClickListener {
            // Navigation needs the image view, because it becomes the shared transition element
            // under its transitionName; without one, nothing happens.
            override fun onViewPolicy(index: Int, imageView: ImageView?) {
                imageView?.let {
                    // The position is stored before the empty-state check, so tapping a
                    // placeholder row still moves the restored scroll target.
                    InsuranceMarketActivity.quoteListPosition = index
                    val pricingOption = quotes[index]
                    if (!pricingOption.isEmptyState()) {
                        val eventName = FirebaseAnalyticsHelper.buildEventName(type = AnalyticsAction.TAP, name = "viewPolicy", location = AnalyticsScreen.INSURANCE_PRICING_OPTIONS)
                        val screenName = viewModel.origin.value?.screenName ?: AnalyticsScreen.UNDEFINED.screenName
                        FirebaseAnalyticsHelper.logInsuranceFlowEvent(eventName = eventName, origin = screenName, pricingOption = pricingOption)
                        val extras = FragmentNavigatorExtras(it to it.transitionName)
                        // The option is stamped with its list index and made the view model's
                        // selection before navigation, so the details screen and the shared state
                        // point at the same option.
                        pricingOption.index = index
                        viewModel.setSelectedPricingOption(pricingOption)
                        val action =
                            MarketNavigationDirections.actionToPolicyDetails(pricingOption)
                        imageView.findNavController().navigate(action, extras)
                    }
                }
            }

            // The host activity does the quote fetch and the event is logged afterwards; with a
            // null host neither happens, and a host of another type makes the cast throw.
            override fun onInsureClicked(selectedPricingOption: PricingOption?) {
                val host = activity as InsuranceMarketActivity?
                host?.let {
                    val analyticsScreen = AnalyticsScreen.INSURANCE_PRICING_OPTIONS
                    it.fetchQuote(
                        selectedPricingOption,
                        analyticsScreen
                    )
                    // Analytics
                    val eventName = FirebaseAnalyticsHelper.buildEventName(
                        type = AnalyticsAction.TAP,
                        name = "insurePet",
                        location = analyticsScreen
                    )
                    val screenName = viewModel.origin.value?.screenName
                        ?: AnalyticsScreen.UNDEFINED.screenName
                    val animal = viewModel.editedPet.value
                    // The flag is false when the LiveData or its value is null.
                    val hasPaymentCard = viewModel.hasPaymentCardLiveData?.value == true
                    FirebaseAnalyticsHelper.logInsuranceFlowEvent(
                        eventName = eventName,
                        origin = screenName,
                        pricingOption = selectedPricingOption,
                        animal = animal,
                        hasPaymentCard = hasPaymentCard
                    )
                }
            }

            // The callback and onFindQuote both open the option's affiliate referral URL and do
            // nothing if either the option or the URL is null.
            override fun onAffiliateClicked(selectedPricingOption: PricingOption?) {
                selectedPricingOption?.let { option ->
                    option.affiliateReferralURL?.let { url ->
                        ActivityStarter.openUrl(url, activity)
                    }
                }
            }

            override fun onFindQuote(selectedPricingOption: PricingOption?) {
                selectedPricingOption?.let { option ->
                    option.affiliateReferralURL?.let { url ->
                        ActivityStarter.openUrl(url, activity)
                    }
                }
            }

            override fun onDisclaimerClicked() {
                val host = activity as InsuranceMarketActivity?
                host?.let {
                    // The disclaimer always opens one fixed page, whatever option was shown,
                    // tinted with grey_light_0.
                    val url = "https://vendor.example/insurance-licenses/"
                    ActivityStarter.openUrlWithColor(
                        url,
                        it, R.color.grey_light_0
                    )
                }
            }

            // The index comes from the adapter, and the scroll runs when the row has no laid-out
            // view or when the layout manager reports it visible. With completelyVisible = false
            // and acceptEndPointInclusion = true, a row counts as visible even if it only touches
            // the list edge.
            override fun onAffiliatesToggled(index: Int) {
                val layoutManager = binding.quotesRecyclerView.layoutManager
                if (layoutManager != null) {
                    val firstView = layoutManager.findViewByPosition(index)
                    if (firstView == null || layoutManager.isViewPartiallyVisible(firstView, false, true)) {
                        binding.quotesRecyclerView.post {
                            // Posting defers the jump until the current layout pass has finished,
                            // after the toggle has changed the row's height.
                            layoutManager.scrollToPosition(index)
                        }
                    }
                }
            }

            override fun onExpandChanged(index: Int) {
                // Posted so the smooth scroll measures the row after its expanded or collapsed
                // size has been laid out.
                binding.quotesRecyclerView.post {
                    binding.quotesRecyclerView.smoothScrollToPosition(index)
                }
            }
        })
        binding.quotesRecyclerView.adapter = adapter

        // Handle Empty State
        if (quotes.isEmpty()) {
            binding.quotesRecyclerView.visibility = View.GONE
            binding.quotesEmptyState.visibility = View.VISIBLE
        } else {
            binding.quotesRecyclerView.visibility = View.VISIBLE
            binding.quotesEmptyState.visibility = View.GONE
        }

        scrollToSelectedOnLayout()


        // Set up click listeners
        setupClickListeners()
    }

    // Scrolls to the selected position once, after the list is first laid out
    private fun scrollToSelectedOnLayout() {
        binding.quotesRecyclerView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                // Removing itself first makes this run only for the first layout change, so later
                // resizes do not pull the list back.
                binding.quotesRecyclerView.removeOnLayoutChangeListener(this)
                val lm = binding.quotesRecyclerView.layoutManager ?: return
                // The position lives on the activity class, so it outlives this fragment's view
                // and restores the row last opened in policy details.
                val target = lm.findViewByPosition(InsuranceMarketActivity.quoteListPosition)

                if (target == null || lm.isViewPartiallyVisible(target, false, true)) {
                    binding.quotesRecyclerView.post { lm.scrollToPosition(InsuranceMarketActivity.quoteListPosition) }
                }
            }
        })
    }

    private fun onEditDetailsClick(it: View) {
        val analyticsScreen = AnalyticsScreen.INSURANCE_PRICING_OPTIONS
        FirebaseAnalyticsHelper.logTrackedEvent(
            type = AnalyticsAction.TAP,
            name = "editDetails",
            location = analyticsScreen
        )
        // The edit screen receives "Edit Details" as its navigation argument.
        val action =
            MarketNavigationDirections.actionToEditDetails("Edit Details")
        requireView().findNavController().navigate(action)
    }

    private fun onCustomizePlanClick(it: View) {
        val analyticsScreen = AnalyticsScreen.INSURANCE_PRICING_OPTIONS
        FirebaseAnalyticsHelper.logTrackedEvent(
            type = AnalyticsAction.TAP,
            name = "customizePlan",
            location = analyticsScreen
        )
        // Customize plan and update filter both lead to the filter destination and differ only in
        // the logged event name.
        val action = R.id.navigateToFilter
        requireView().findNavController().navigate(action)
    }

    private fun onUpdateFilterClick(it: View) {
        val analyticsScreen = AnalyticsScreen.INSURANCE_PRICING_OPTIONS
        FirebaseAnalyticsHelper.logTrackedEvent(
            type = AnalyticsAction.TAP,
            name = "updateFilter",
            location = analyticsScreen
        )
        val action = R.id.navigateToFilter
        requireView().findNavController().navigate(action)
    }

    private fun onCloseClick(it: View) {
        // The safe cast means a host of any other type does nothing here, and the close itself is
        // not logged.
        val host = activity as? InsuranceMarketActivity
        host?.showExitDialog()
    }

    private fun onHelpClick(it: View) {
        val analyticsScreen = AnalyticsScreen.INSURANCE_PRICING_OPTIONS
        FirebaseAnalyticsHelper.logTrackedEvent(
            type = AnalyticsAction.TAP,
            name = "help",
            location = analyticsScreen
        )
        val action = R.id.navigateToFAQs
        requireView().findNavController().navigate(action)
    }

    fun setupClickListeners() {
        binding.apply {
            editDetailsButton.setOnClickListener { onEditDetailsClick(it) }
            filterPricingButton.setOnClickListener { onCustomizePlanClick(it) }
            updateFilterButton.setOnClickListener { onUpdateFilterClick(it) }
            closePricingQuotes.setOnClickListener { onCloseClick(it) }
            faqButton.setOnClickListener { onHelpClick(it) }
        }
    }

    private fun createViewModelFactory(): ViewModelProvider.Factory {
        // The factory is first used from onViewCreated, when the fragment is attached, so
        // requireActivity has an activity to return.
        val application = requireActivity().application
        return PetInsuranceViewModel2.ViewModelFactory(application)
    }

    override fun onResume() {
        super.onResume()
        // The screen view is logged on every resume, including each return from policy details,
        // the filter or the FAQs.
        val currentScreen = AnalyticsScreen.PRICING_OPTIONS
        FirebaseAnalyticsHelper.logScreenView(currentScreen)
    }
}
