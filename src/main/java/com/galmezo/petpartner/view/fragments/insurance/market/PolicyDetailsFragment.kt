package com.galmezo.petpartner.view.fragments.insurance.market

import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import base.BaseFragment
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.models.response.CustomPolicyDetail
import com.galmezo.petpartner.data.models.response.Detail
import com.galmezo.petpartner.data.models.response.PricingOption
import com.galmezo.petpartner.data.models.response.insurance.Provider
import com.galmezo.petpartner.utils.LogoLoader
import com.galmezo.petpartner.utils.WindowInsetsHelper
import com.galmezo.petpartner.view.activities.InsuranceMarketActivity
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import com.galmezo.petpartner.viewmodel.PetInsuranceViewModel2
import app.binding.CollectionObjectBinding
import app.binding.PolicyDetailsBinding

/**
 * Displays the plan details of a single quote option for a given provider, based on the
 * filters and coverage chosen by the customer.
 */
class PolicyDetailsFragment : BaseFragment() {

    /**
     * View binding of the root layout
     */
    private var _binding: PolicyDetailsBinding? = null
    /**
     * Throws if read while _binding is null, so it is only usable from onCreateView onward, once
     * the layout has been inflated.
     */
    private val binding get() = _binding!!

    // ViewModel shared with the parent activity
    private val viewModel: PetInsuranceViewModel2 by activityViewModels {
        // The factory runs only when the activity has no instance yet, so every fragment in this
        // activity shares the same view model and selected pricing option.
        PetInsuranceViewModel2.ViewModelFactory(requireActivity().application)
    }

    // Button background handling
    private var disabledButtonBackground: Drawable? = null
    private var enabledButtonBackground: Drawable? = null

    /** The mediator of the last pricing option shown; the next one replaces it. */
    private var tabLayoutMediator: TabLayoutMediator? = null

    /**
     * Reports the selected pricing option to the activity and updates the status bar and
     * navigation bar colors
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The host must be an InsuranceMarketActivity. A host of any other type makes this cast
        // throw rather than yield null.
        val activity = (activity as InsuranceMarketActivity?)
        activity?.let {
            if (viewModel != null) {
                // The view is logged only if an option is already selected when the fragment is
                // created. A later selection is not tracked here.
                val selected = viewModel.selectedPricingOption.value
                if (selected != null) {
                    activity.trackPricingOptionViewed(
                        pricingOption = selected,
                        coverageOptionFilters = selected.coverageOptionFilters
                    )
                }
            }
            // Transparent bars with dark icons let the content draw behind them. Insets are padded
            // back in onViewCreated.
            WindowInsetsHelper.setStatusBarStyle(
                window = it.window,
                color = ContextCompat.getColor(it, R.color.transparent_color),
                isLightColor = true
            )
            WindowInsetsHelper.setNavigationBarStyle(
                window = it.window,
                color = ContextCompat.getColor(it, R.color.transparent_color),
                isLightColor = true
            )
        }
    }

    /**
     * Configures the ViewBinding, the button backgrounds, and the toolbar.
     * @param inflater               A reference to the fragment's [LayoutInflater].
     * @param container              The container that this fragment's UI should be placed in.
     * @param savedInstanceState     A previous saved state of this fragment, if it was stopped by
     *                               Android at any point.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned view to the
        // container itself.
        _binding = PolicyDetailsBinding.inflate(inflater, container, false)
        // Both backgrounds are loaded once per view, so later toggles between empty and normal
        // state just swap drawables.
        disabledButtonBackground = ResourcesCompat.getDrawable(
            resources,
            R.drawable.shadow_button_style_disabled,
            null
        )
        enabledButtonBackground = ResourcesCompat.getDrawable(
            resources,
            R.drawable.shadow_button_selector,
            null
        )

        // Make the toolbar the support action bar for this activity
        (activity as PrinoTecActivity?)?.let {
            // Uses the cast host activity: this fragment's toolbar replaces its action bar and
            // shows the up arrow.
            it.setSupportActionBar(binding.toolbar)
            it.supportActionBar?.setDisplayHomeAsUpEnabled(true)
            it.supportActionBar?.setDisplayShowHomeEnabled(true)
            // Down focus navigation from the toolbar points back to the toolbar, so focus stays on
            // it.
            binding.toolbar.nextFocusDownId = R.id.toolbar
        }
        return binding.root
    }

    /**
     * Observes the selected pricing option and sets up the click listeners and window insets.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to the view lifecycle, so no binding runs after the view is destroyed. Every
        // emission rebinds the whole screen.
        viewModel.selectedPricingOption.observe(viewLifecycleOwner) {
            bindPricingOption(it)
        }
        // Setup buttons
        setupClickListeners()

        // Take window insets and apply padding to the app bar and the CTA container
        WindowInsetsHelper.applyEdgeInsets(binding.policyDetailsAppBarLayout, binding.ctaContainer)
    }

    // Function to bind selected option details to UI with ViewBinding
    private fun bindPricingOption(pricingOption: PricingOption?) {
            // Load price into UI
            pricingOption?.apply {
                // Load content into UI when applicable
                binding.monthlyQuotePrice.text = formattedMonthlyPremium // Main price
                binding.deductibleValue.text = formattedDeductible // Deductible value
                binding.reimbursementValue.text = formattedReimbursement // Reimbursement value
                binding.yearlyLimitValue.text = formattedAnnualCoverageAmount // Annual limit
                // Load insurance provider logo
                insuranceProvider?.let { provider ->
                    binding.insuranceProviderLogoPolicy.contentDescription = provider.name

                    // Get provider ID and disclaimer text
                    val providerId = provider.insuranceProviderId

                    val providerDetails = provider.insuranceProviderDetail
                    // When the provider has no detail, the disclaimer view keeps whatever text it
                    // had before.
                    providerDetails?.let { details ->
                        // Get disclaimer text and set it to the disclaimer view
                        val disclaimerText = details.disclaimerText
                        binding.disclaimerValue.text = disclaimerText
                    }
                    // Ids that Provider.fromId does not map fall through to the else branch, which
                    // matches on the display name instead.
                    when (Provider.fromId(providerId)) {
                        Provider.PETS_BEST -> {
                            LogoLoader.loadLogo(
                                imageView = binding.insuranceProviderLogoPolicy,
                                detail = providerDetails,
                                placeholder = R.drawable.ic_pets_best
                            )
                        }

                        Provider.ASPCA -> {
                            LogoLoader.loadLogo(
                                imageView = binding.insuranceProviderLogoPolicy,
                                detail = providerDetails,
                                placeholder = R.drawable.insurance_aspca_logo
                            )
                        }

                        Provider.TRUPANION -> {
                            LogoLoader.loadLogo(
                                imageView = binding.insuranceProviderLogoPolicy,
                                detail = providerDetails,
                                placeholder = R.drawable.insurance_trupanion_logo
                            )
                        }

                        Provider.PUMPKIN -> {
                            LogoLoader.loadLogo(
                                imageView = binding.insuranceProviderLogoPolicy,
                                detail = providerDetails,
                                placeholder = R.drawable.insurance_pumpkin_logo
                            )
                        }

                        else -> {
                            // Exact, case-sensitive name match. Any other unmapped provider gets
                            // the generic fallback logo.
                            if (provider.name == "Companion Connect") {
                                LogoLoader.loadLogo(
                                    imageView = binding.insuranceProviderLogoPolicy,
                                    detail = providerDetails,
                                    placeholder = R.drawable.insurance_companion_connect_logo
                                )
                            } else {
                                LogoLoader.loadLogo(
                                    imageView = binding.insuranceProviderLogoPolicy,
                                    detail = providerDetails,
                                    placeholder = R.drawable.empty_insurance
                                )
                            }
                        }
                    }

                    // 2. Initialize PolicyPagerAdapter if missing; otherwise replace its items
                    val customPolicyDetails = customPolicyDetails
                    val existingAdapter = binding.coverageDetailsViewpager.adapter

                    // Handle ViewPager2 adapter initialization and updates
                    if (existingAdapter is PolicyPagerAdapter) {
                        val safeList = customPolicyDetails ?: emptyList()
                        existingAdapter.replaceItems(safeList)
                    } else {
                        // toMutableList makes a new list, so the adapter never holds the pricing
                        // option's own list.
                        val listCopy = customPolicyDetails?.toMutableList() ?: mutableListOf()
                        val newAdapter = PolicyPagerAdapter(this@PolicyDetailsFragment, listCopy)
                        binding.coverageDetailsViewpager.adapter = newAdapter
                    }
                    // The isEmptyState block below sets the container again, keeping it hidden
                    // when there are no coverages.
                    customPolicyDetails?.let {
                        // 2.1 If customPolicyDetails isn't null and it isn't empty:
                        if (it.isNotEmpty()) {
                            // Display coverage details
                            binding.coverageDetailsContainer.visibility = View.VISIBLE
                        } else { // If customPolicyDetails is empty:
                            // Hide coverage details
                            binding.coverageDetailsContainer.visibility = View.GONE
                        }
                    } ?: run {
                        // If customPolicyDetails is null:
                        // Hide coverage details
                        binding.coverageDetailsContainer.visibility = View.GONE
                    }

                    // Connect the TabLayout and ViewPager2
                    val tabLayout = binding.coverageTabLayout
                    val viewPager = binding.coverageDetailsViewpager

                    // Use TabLayoutMediator to link TabLayout and ViewPager2. The last option's
                    // mediator and tab listener go first, so a tab tap is handled once.
                    tabLayoutMediator?.detach()
                    tabLayout.clearOnTabSelectedListeners()
                    tabLayoutMediator = TabLayoutMediator(tabLayout, viewPager) { tab, position ->
                        customPolicyDetails?.let {
                            // Tab titles come from the list captured in this emission. With a null
                            // list the tabs get no text.
                            tab.text = it[position].displayName
                        }
                    }.also { it.attach() }

                    tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                        override fun onTabSelected(tab: TabLayout.Tab) {
                            // Tab 0 is logged as "covered" and tab 1 as "notCovered", which
                            // assumes that page order. Other positions log nothing.
                            when (tab.position) {
                                0 -> {
                                    FirebaseAnalyticsHelper.logTrackedEvent(
                                        name = "covered",
                                        type = AnalyticsAction.TAP,
                                        location = AnalyticsScreen.INSURANCE_POLICY_DETAILS
                                    )
                                }

                                1 -> {
                                    FirebaseAnalyticsHelper.logTrackedEvent(
                                        name = "notCovered",
                                        type = AnalyticsAction.TAP,
                                        location = AnalyticsScreen.INSURANCE_POLICY_DETAILS
                                    )
                                }
                            }
                        }

                        override fun onTabUnselected(tab: TabLayout.Tab) {}

                        override fun onTabReselected(tab: TabLayout.Tab) {}
                    })
                    // Empty state disables the insure button and swaps the quote and coverage
                    // sections for the blank-state message.
                    if (isEmptyState()) {
                        // empty state adjustments
                        binding.buttonInsurePolicyDetails.isEnabled = false
                        binding.buttonInsurePolicyDetails.background = disabledButtonBackground
                        binding.policyDetailsQuoteContainer.visibility = View.GONE
                        binding.coverageDetailsContainer.visibility = View.GONE
                        binding.policyBlankStateMessage.visibility = View.VISIBLE
                        // Modify visibility of border
                        binding.policyBlankStateContainer.visibility = View.VISIBLE
                        // Falls back to a generic sentence when the provider name is null or
                        // empty.
                        binding.policyBlankStateMessage.text = if (!provider.name.isNullOrEmpty()) {
                            String.format(
                                "%s does not offer a plan that matches your filter criteria. Please try a different filter.",
                                provider.name
                            )
                        } else {
                            "This provider does not offer a plan that matches your filter criteria. Please try a different filter."
                        }
                    } else {
                        // adjust button state if necessary
                        binding.buttonInsurePolicyDetails.isEnabled = true
                        binding.buttonInsurePolicyDetails.background = enabledButtonBackground
                        binding.policyDetailsQuoteContainer.visibility = View.VISIBLE
                        binding.coverageDetailsContainer.visibility =
                            if (customPolicyDetails.isNullOrEmpty()) View.GONE else View.VISIBLE
                        binding.policyBlankStateMessage.visibility = View.GONE
                        binding.policyBlankStateContainer.visibility = View.GONE
                    }
                }
            }
    }

    // Click listeners for the customize plan and insure pet buttons
    fun setupClickListeners() {
        // Customize plan button
        binding.filterPricingPolicyDetailsButton.setOnClickListener {
            FirebaseAnalyticsHelper.logTrackedEvent(
                name = "customizePlan",
                type = AnalyticsAction.TAP,
                location = AnalyticsScreen.INSURANCE_POLICY_DETAILS
            )
            // view is null once the fragment's view is gone, and then no navigation happens.
            view?.findNavController()?.navigate(
                PolicyDetailsNavigationDirections.actionPolicyDetailsToFilter(true),
            )
        }

        // Insure pet button
        binding.buttonInsurePolicyDetails.setOnClickListener {

            // With no selected option the tap does nothing, including no analytics event.
            val selectedPricingOption = viewModel.selectedPricingOption.value
            if (selectedPricingOption != null) {
                val optionToLaunch = selectedPricingOption
                val activity = (activity as InsuranceMarketActivity?)
                activity?.let {
                    // The quote request is started before the analytics event is logged.
                    it.fetchQuote(selectedPricingOption, AnalyticsScreen.INSURANCE_POLICY_DETAILS)
                    val eventName = FirebaseAnalyticsHelper.buildEventName(
                        AnalyticsAction.TAP,
                        "insurePet",
                        AnalyticsScreen.INSURANCE_POLICY_DETAILS,
                    )
                    // Falls back to the UNDEFINED screen name when no origin is set.
                    val previousScreen = viewModel.origin.value?.screenName
                        ?: AnalyticsScreen.UNDEFINED.screenName
                    FirebaseAnalyticsHelper.logInsuranceFlowEvent(
                        eventName = eventName,
                        origin = previousScreen,
                        pricingOption = optionToLaunch,
                        animal = viewModel.editedPet.value,
                        isEligible = viewModel.isEligible.value == true
                    )
                }
            }
        }
    }


    /**
     * Pager adapter that passes each [CustomPolicyDetail] to a [DetailsPageFragment]
     */
    class PolicyPagerAdapter(
        fragment: Fragment,
        private val policyDetail: MutableList<CustomPolicyDetail>
    ) : FragmentStateAdapter(fragment) {

        /**
         * The page count follows the list in place, so it changes only after replaceItems calls
         * notifyDataSetChanged.
         */
        override fun getItemCount(): Int = policyDetail.size

        /**
         * Ids follow the items, and replaceItems makes new ones, so a new option's pages replace
         * the old pages even when the count is the same.
         */
        override fun getItemId(position: Int): Long = System.identityHashCode(policyDetail[position]).toLong()

        override fun containsItem(itemId: Long): Boolean = policyDetail.any { System.identityHashCode(it).toLong() == itemId }

        override fun createFragment(position: Int): Fragment {
            // Creates the page for the given position in the ViewPager2
            val detailsFragment = DetailsPageFragment()
            val bundle = Bundle()
            // The "policy_details" key must match the key DetailsPageFragment reads in onResume.
            bundle.putParcelable("policy_details", policyDetail[position]) // Pass the necessary data
            detailsFragment.arguments = bundle
            return detailsFragment
        }

        /**
         * Each item is deep copied through CustomPolicyDetail's copy constructor, so later changes
         * to the caller's items do not reach the pages.
         */
        fun replaceItems(data: List<CustomPolicyDetail>) {
            val copy = ArrayList<CustomPolicyDetail>()
            for (item in data) {
                copy.add(CustomPolicyDetail(item)) // deep copy
            }
            // The list is cleared only after the copy is built. The adapter's list is then
            // replaced in place and the whole set is signalled as changed.
            policyDetail.clear()
            policyDetail.addAll(copy)
            notifyDataSetChanged()
        }
    }

    /**
     * The [DetailsPageFragment] is passed [CustomPolicyDetail]s from [PolicyPagerAdapter]
     */
    class DetailsPageFragment : Fragment() {

        private var _binding: CollectionObjectBinding? = null
        private val binding get() = _binding!!

        private var adapter: CoverageDetailAdapter? = null

        companion object {
            const val maxVisibleDetails = 8
        }

        override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View {
            _binding = CollectionObjectBinding.inflate(inflater, container, false)

            val layoutManager = LinearLayoutManager(requireActivity())
            binding.recyclerView.apply {
                // Item changes do not resize the RecyclerView, so it can skip re-measuring itself.
                setHasFixedSize(true)
                this.layoutManager = layoutManager
            }

            adapter = CoverageDetailAdapter()
            binding.recyclerView.adapter = adapter // Set adapter once here

            return binding.root
        }

        /**
         * FragmentStateAdapter resumes only the current page, so the details load when a page
         * becomes visible, not when it is created.
         */
        override fun onResume() {
            super.onResume()
            // Hide and show the list again to force a relayout
            binding.recyclerView.visibility = View.GONE
            binding.recyclerView.visibility = View.VISIBLE

            // Arguments can be null
            arguments?.let {
                // API 33 added the type-safe getParcelable overload. Older releases need the
                // untyped call.
                val policyDetail = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    it.getParcelable("policy_details", CustomPolicyDetail::class.java)
                } else {
                    it.getParcelable<CustomPolicyDetail>("policy_details")
                }

                policyDetail?.let {
                    // The list is passed by reference. The adapter does not copy it.
                    adapter?.setDetails(it.details)
                }
            }
        }
    }

    /**
     * Lists the [Detail] texts shown on a [DetailsPageFragment] page
     */
    class CoverageDetailAdapter : RecyclerView.Adapter<CoverageDetailAdapter.DetailViewHolder>() {
        private var details: ArrayList<Detail>? = null

        fun setDetails(newDetails: ArrayList<Detail>?) {
            // A null list shows zero rows.
            details = newDetails
            // notifyDataSetChanged() notifies any registered observers that the data set has changed.
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DetailViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.coverage_item, parent, false)
            // The root view of coverage_item must be a TextView, or this cast throws.
            return DetailViewHolder(view as TextView)
        }

        override fun onBindViewHolder(holder: DetailViewHolder, position: Int) {
            // Safe calls keep a missing list or detail from throwing, and the row text becomes
            // null.
            holder.textView.text = details?.get(position)?.displayText
        }

        override fun getItemCount(): Int = details?.size ?: 0

        /**
         * Holds the [TextView] for a single [Detail]
         */
        class DetailViewHolder(coverageOptionTextView: TextView) : RecyclerView.ViewHolder(coverageOptionTextView) {
            val textView: TextView = coverageOptionTextView
        }
    }
}
