/*
 * Hosts the food guide, a tabbed pager whose selected tab can be changed from outside through the
 * activity-scoped FoodInfoViewModel. The view model's error value acts as a one-shot tab index: a
 * non-null value moves the pager and is then reset to null. Two places write 1 into it: this
 * fragment's start-up check and FoodArticleFragment's quick-buy button. Tab taps are logged, the
 * status bar is restyled, and the toolbar's back icon finishes the whole activity.
 */
package com.galmezo.petpartner.view.fragments.food

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import app.pager.StaticPagerAdapter
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import analytics.AnalyticsScreen
import analytics.AnalyticsAction
import analytics.FirebaseAnalyticsHelper
import app.binding.FoodGuideFragmentBinding
import app.navigation.FragmentInjector
import com.galmezo.petpartner.R
import com.galmezo.petpartner.utils.WindowInsetsHelper
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import com.galmezo.petpartner.viewmodel.FoodInfoViewModel

class FoodGuideFragment : Fragment() {


    /**
     * Shared with the article fragment through the activity owner. This is how the quick-buy
     * button reaches this pager.
     */
    val viewModel: FoodInfoViewModel by viewModels(
        ownerProducer = { requireActivity() },
        factoryProducer = { requireActivity().defaultViewModelProviderFactory },
        extrasProducer = { requireActivity().defaultViewModelCreationExtras }
    )

    private var binding: FoodGuideFragmentBinding? = null
    private val requireBinding: FoodGuideFragmentBinding
        get() = binding!!

    private fun observeSelectedTab() {
        viewModel.error.observe(viewLifecycleOwner) {
            onSelectedTabChanged(it)
        }
    }

    /**
     * Null is skipped, and null is also what the reset stores, so each index is applied once. For
     * example, 1 selects "Order & Save", then the null makes the observer fire again and return at
     * once. A recreated view therefore does not jump back to that tab.
     */
    private fun onSelectedTabChanged(it: Int?) {
        it ?: return
        requireBinding.viewPager.currentItem = it
        viewModel.setErrorCode(null)
    }

    /**
     * Status bar and tabs are set up for any host. The early return further down skips only the
     * toolbar when the host is not a PrinoTecActivity.
     */
    private fun setupTabs() {
        val activity = this.activity
        if (activity != null) {
            val window = activity.window
            val backgroundColor =  ContextCompat.getColor(activity, R.color.purple800)
            WindowInsetsHelper.setStatusBarStyle(window, backgroundColor, false)
        }

        val adapter = StaticPagerAdapter(this)
        requireBinding.viewPager.adapter = adapter
        TabLayoutMediator(
            requireBinding.tabLayout, requireBinding.viewPager
        ) { tab, position -> configureTab(tab, position) }.attach()
        requireBinding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            // Only positions 0 and 1 log a tap. A pager change made through the mediator also
            // selects the tab, so a quick-buy jump is logged as an "orderAndSave" tap.
            override fun onTabSelected(tab: TabLayout.Tab) {
                if (tab.position == 0) FirebaseAnalyticsHelper
                    .logTrackedEvent(
                        AnalyticsAction.TAP,
                        "learn",
                        AnalyticsScreen.FOOD_GUIDE
                    ) else if (tab.position == 1)
                    FirebaseAnalyticsHelper.logTrackedEvent(
                        AnalyticsAction.TAP,
                        "orderAndSave",
                        AnalyticsScreen.FOOD_GUIDE
                    )
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })
        val host = activity as? PrinoTecActivity
        host ?: return
        host.setSupportActionBar(requireBinding.toolbar)
        requireBinding.toolbar.setNavigationIcon(R.drawable.ic_food_back_arrow)
        requireBinding.toolbar.setTitleTextColor(ContextCompat.getColor(host, R.color.white))
        requireBinding.toolbar.title = ("Healthy Food")
        requireBinding.toolbar.setNavigationOnClickListener {
            onToolbarNavigationClicked(host, it)
        }
    }

    /**
     * Position 0 is titled "Learn" and any other position "Order & Save".
     */
    private fun configureTab(tab: TabLayout.Tab, position: Int) {
        if (position == 0)
            tab.setText("Learn")
        else
            tab.setText("Order & Save")
    }

    /**
     * Finishes the host activity with its exit transition, so the user leaves the whole food flow
     * rather than one screen.
     */
    private fun onToolbarNavigationClicked(activity: PrinoTecActivity, it: View) {
        androidx.core.app.ActivityCompat.finishAfterTransition(activity)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FoodGuideFragmentBinding.inflate(inflater, container, false)

        return requireBinding.root
    }


    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onResume() {
        super.onResume()
        FirebaseAnalyticsHelper.logScreenView(AnalyticsScreen.FOOD_GUIDE)
    }

    /**
     * Runs on every view creation. When the activity was opened for FOOD_ORDER_AND_SAVE, writing 1
     * makes the observer registered just above select that tab.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupTabs()
        observeSelectedTab()
        // Opens the "Order & Save" tab
        if (viewModel.destination.value == AnalyticsScreen.FOOD_ORDER_AND_SAVE)
            viewModel.setErrorCode(1)
        FragmentInjector.inject(this)
    }
}
