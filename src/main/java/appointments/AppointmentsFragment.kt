/*
 * Hosts a tabbed pager of appointment lists whose tab set follows the list from
 * viewModel.cancelledAppointments(): two tabs when that list is empty, and three with a leading
 * Pending tab otherwise. onViewCreated builds the tabs once from the value already held, then
 * observeViewModel keeps the tabs, the refresh spinner and an error dialog in step with the view
 * model's LiveData. The selected page is shared both ways with the view model: swiping stores it
 * through setSelectedPage, and getSelectedPage updates move the pager. Whenever the tab count
 * changes, setupTabs re-maps the stored page. The binding is only valid between onCreateView and
 * onDestroyView.
 */
package appointments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.appointments.CancelledAppointmentsFragment
import app.appointments.PastAppointmentsFragment
import app.appointments.UpcomingAppointmentsFragment
import app.binding.AppointmentsTabBinding
import app.todo2.BaseNoteFragment
import com.google.android.material.tabs.TabLayoutMediator
import com.galmezo.petpartner.R
import com.galmezo.petpartner.utils.Resource
import com.galmezo.petpartner.utils.ResourceStatus
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import logging.Logger

class AppointmentsFragment : BaseNoteFragment() {
    private lateinit var adapter: PagerAdapter
    private var _binding: app.binding.AppointmentsTabBinding? = null
    /**
     * Throws if read after onDestroyView, which is why selectTab checks _binding before using it.
     */
    private val binding get() = _binding!!
    /**
     * Holds at most one dialog, because showError dismisses the old one before storing a new one.
     */
    private var errorDialog: AlertDialog? = null
    /**
     * Kept so that setupTabs can detach the previous mediator before it attaches one for the new
     * titles.
     */
    private var tabMediator: TabLayoutMediator? = null

    class PagerAdapter(fragment: Fragment, private val titles: List<String>) : FragmentStateAdapter(fragment) {

        override fun getItemCount(): Int {
            return titles.size
        }

        /**
         * Any titles size other than 2 uses the three-tab mapping, and positions past 2 also get
         * PastAppointmentsFragment.
         */
        override fun createFragment(position: Int): Fragment {
            // Case for when titles list has two elements (no PENDING status)
            if (titles.size == 2) {
                return when (position) {
                    0 -> UpcomingAppointmentsFragment.newInstance() // "Upcoming"
                    else -> PastAppointmentsFragment.newInstance() // "Past"
                }
            }

            // Case for when titles list has three elements (with PENDING status)
            return when (position) {
                0 -> CancelledAppointmentsFragment.newInstance() // "Pending"
                1 -> UpcomingAppointmentsFragment.newInstance() // "Upcoming"
                2 -> PastAppointmentsFragment.newInstance() // "Past"
                else -> PastAppointmentsFragment.newInstance() // Default to "Past"
            }
        }
    }

    private fun observeViewModel() {
        // Bound to viewLifecycleOwner, so no callback arrives after onDestroyView has cleared the
        // binding.
        viewModel.getAppointmentsLiveData().observe(viewLifecycleOwner, this::renderState)
        viewModel.cancelledAppointments().observe(viewLifecycleOwner, this::onItemsChanged)
        viewModel.getSelectedPage().observe(viewLifecycleOwner, this::onTabPositionRequested)
    }

    private fun renderState(
        resource: Resource<*>
    ) {
        when (resource.status) {
            ResourceStatus.LOADING -> {
                hideError()
                binding.swipeRefresh.isRefreshing = true
            }
            ResourceStatus.SUCCESS -> {
                // The tab layout is only revealed on success, and a LOADING or ERROR state leaves
                // its visibility as it is.
                if (binding.tabLayout.visibility == View.GONE) {
                    binding.tabLayout.visibility = View.VISIBLE
                }
                hideError()
                binding.swipeRefresh.isRefreshing = false
            }
            ResourceStatus.ERROR -> {
                binding.swipeRefresh.isRefreshing = false
                showError("Something went wrong...", resource.message)
            }
        }
    }

    private fun onItemsChanged(
        tabTitles: List<*>
    ) {
        setupTabs(tabTitles)
    }

    private fun onTabPositionRequested(
        position: Int
    ) {
        // Drops positions the current adapter cannot show: with two tabs lastIndex is 1, so a
        // request for 2 is ignored. The post defers the switch until the pager has handled its
        // pending work.
        if (binding.viewPager.adapter != null) {
            val lastIndex = (binding.viewPager.adapter?.itemCount ?: 0) - 1
            if (position <= lastIndex) {
                binding.viewPager.post {
                    selectTab(position)
                }
            }
        }
    }

    private fun selectTab(
        position: Int
    ) {
        // The posted runnable may run after the view is destroyed, so it returns early when the
        // binding is gone.
        if (_binding == null) return
        binding.viewPager.setCurrentItem(position)
        Logger.tag("ApptReminderNav").log("AppointmentsActivity: Tab position changed to $position")
    }

    private fun setupListeners() {
        binding.swipeRefresh.setOnRefreshListener(this::onRefresh)
        context?.let { binding.swipeRefresh.setColorSchemeColors(
            ContextCompat.getColor(it, R.color.main_cta)
        ) }

        // Register ViewPager2 page change callback
        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Stores every page change, whether it comes from a swipe, a tab tap or
                // setCurrentItem, so setupTabs can restore it later.
                viewModel.setSelectedPage(position)
            }
        })
    }

    /**
     * Shows the load error in a dialog; hideError closes it once a later load starts or succeeds.
     */
    private fun showError(title: String, message: String?) {
        // Returns without showing anything when the fragment is not attached.
        val context = context ?: return
        errorDialog?.dismiss()
        errorDialog = AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(if (message.isNullOrEmpty()) "Please try again in a moment" else message)
            .setPositiveButton(R.string.ok, null)
            .show()
    }

    private fun hideError() {
        errorDialog?.dismiss()
        errorDialog = null
    }

    private fun onRefresh() {
        // A refresh is only requested when the host is PrinoTecActivity.
        if (requireActivity() is PrinoTecActivity) viewModel.refreshAppointments(true)
    }

    // The "Pending" tab is only shown when there are pending items
    private fun setupTabs(
        tabTitles: List<*>
    ) {
        val dynamicTitles = if (tabTitles.isEmpty()) {
            listOf(getString(R.string.upcoming), getString(R.string.past))
        } else {
            listOf(getString(R.string.pending), getString(R.string.upcoming), getString(R.string.past))
        }
        // Without an earlier adapter the count falls back to the new size, so the stored page is
        // not shifted.
        val previousCount = binding.viewPager.adapter?.itemCount ?: dynamicTitles.size
        adapter = PagerAdapter(this, dynamicTitles)
        binding.viewPager.adapter = adapter

        // Reapplies the stored tab, shifted by one when the Pending tab appears or disappears;
        // a stored Pending tab is dropped when only two tabs (indices 0 and 1) remain.
        viewModel.getSelectedPage().value?.let {
            // For example, a stored 1 (Upcoming among three tabs) becomes 1 + 2 - 3 = 0 when
            // Pending goes away, and a stored 1 (Past among two tabs) becomes 2 when Pending
            // appears.
            val page = it + dynamicTitles.size - previousCount
            if (page in 0 until dynamicTitles.size) {
                binding.viewPager.setCurrentItem(page)
                if (page != it) viewModel.setSelectedPage(page)
            }
        }

        // Detaching first stops the old mediator from writing tabs for an adapter that has been
        // replaced.
        tabMediator?.detach()
        tabMediator = TabLayoutMediator(binding.tabLayout, binding.viewPager) {
                // Reads the titles list from this call, so it always matches the adapter built
                // alongside it.
                tab, position -> tab.text = dynamicTitles[position]
        }.also { it.attach() }
    }

    companion object {}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container.
        _binding = AppointmentsTabBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the binding so the fragment holds no views once its view is destroyed.
        _binding = null
    }

    override fun onResume() {
        super.onResume()

        requireActivity().let {
            // Runs on every resume, but only when the host is PrinoTecActivity.
            if (it is PrinoTecActivity) viewModel.handleAppointmentIntent(it)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Starts with the tabs of the pending list already held (two tabs when none is), so the
        // pager has an adapter before any pending data arrives and a stored tab keeps its screen.
        setupTabs(viewModel.cancelledAppointments().value.orEmpty())
        // The observers are registered after the first setupTabs call, so a selected-page value
        // that arrives straight away finds an adapter and passes the index check.
        observeViewModel()
        setupListeners()
    }

}
