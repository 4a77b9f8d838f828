package com.galmezo.petpartner.view.tabs

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.local.SharedPreferencesUtil
import com.galmezo.petpartner.data.models.ReminderType
import com.galmezo.petpartner.data.models.dto.RequestAppointmentDTO
import com.galmezo.petpartner.data.models.mappers.firebase.CTAType
import com.galmezo.petpartner.data.models.mappers.firebase.Cta
import com.galmezo.petpartner.utils.Resource
import com.galmezo.petpartner.utils.ResourceStatus
import com.galmezo.petpartner.utils.WindowInsetsHelper
import com.galmezo.petpartner.view.activities.CreateToDoActivity
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import com.galmezo.petpartner.view.activities.PrinoTecMainContainerActivity
import com.galmezo.petpartner.viewmodel.HomeViewModel
import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper
import app.binding.GenericFragmentContainerBinding
import app.binding.ToDoTabBinding
import app.pager.CardCarouselAdapter
import app.navigation.ActivityStarter
import app.navigation.AppointmentRequestNavigator
import app.navigation.InsuranceNavigator
import app.navigation.PrinoTecNavigator
import app.todo2.BaseNoteFragment
import app.todo2.ToDoHistoryFragment
import app.todo2.ToDoListFragment

class ToDosFragmentActivity : PrinoTecActivity() {

    private lateinit var binding: GenericFragmentContainerBinding

    companion object {
        fun newInstance(): ToDosFragment {
            return ToDosFragment()
        }
    }

    /**
     * Must run before the fragment transaction in onCreate so the simple_fragment container exists
     * in the content view.
     */
    private fun setupBinding() {
        binding = GenericFragmentContainerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        WindowInsetsHelper.setupToolbar(this, binding.toolbar)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupBinding()

        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.simple_fragment, newInstance())
                .commit()
        }
    }

    /**
     * Implements CardActionListener so the carousel adapter can route card CTA taps to onCtaClick.
     */
    class ToDosFragment : BaseNoteFragment(), CardCarouselAdapter.CardActionListener {
        private var _binding: ToDoTabBinding? = null
        /**
         * Throws if read before onCreateView or after onDestroyView; callbacks that can fire later
         * (the carousel runnable, setTabColors) read _binding instead.
         */
        private val binding get() = _binding!!

        /**
         * Scoped to the host activity, so fragments in the same activity share one instance; used
         * here only for the insurance estimate flag.
         */
        private val homeViewModel: HomeViewModel by activityViewModels {
            HomeViewModel.HomeViewModelFactory(requireActivity().application)
        }

        /**
         * Bound to the main looper, so posted runnables may touch views; shared by the carousel
         * and the tab colour revert.
         */
        val handler = Handler(Looper.getMainLooper())
        /**
         * Advances the carousel one page and reposts itself every 10 seconds, looping until
         * callbacks are removed, the adapter is missing or an exception is caught. Example: on
         * page 2 of 3 cards, (2 + 1) % 3 = 0 wraps back to the first card.
         */
        private val carouselRunnable = object : Runnable {
            override fun run() {
                // With the view gone nothing runs and the loop is not reposted.
                _binding?.let {
                    try {
                        val currentPage = it.topHeader.todoTopHeaderViewPager.currentItem
                        val pageCount = it.topHeader.todoTopHeaderViewPager.adapter?.itemCount ?: return
                        val nextPage = (currentPage + 1) % pageCount
                        it.topHeader.todoTopHeaderViewPager.setCurrentItem(nextPage, true)
                        handler.postDelayed(this, 10000)
                    } catch (e: Exception) {
                        // After a recorded exception the runnable is not reposted, so rotation
                        // stops.
                        FirebaseCrashlytics.getInstance().recordException(e)
                    }
                }
            }
        }

        /**
         * Registered as a property initializer during construction, since the activity result API
         * requires registration before the fragment starts; launchCreateToDo and the CREATE_TODO
         * CTA both use it.
         */
        private var createToDoLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                handleCreateResult(result)
            }

        /**
         * Pull-to-refresh handler; the spinner is turned off by handleNotesState, not here.
         */
        private fun refreshNotes() {
            viewModel.getNotes(true)
        }

        /**
         * Called from onViewCreated, after the binding exists. The four shortcut buttons preset a
         * reminder type, while the two create buttons open the form without one.
         */
        private fun setupClickListeners() = with(binding) {
            emptyState.bookAnAppointment.setOnClickListener { onBookAppointmentClick(it) }
            emptyState.refillMedication.setOnClickListener { onRefillClick(it) }
            emptyState.giveMedications.setOnClickListener { onGiveMedicationClick(it) }
            emptyState.trimNails.setOnClickListener { onNailTrimClick(it) }
            emptyState.createToDoButton.setOnClickListener { onEmptyStateCreateClick(it) }
            toDoSwipeRefresh.setOnRefreshListener { refreshNotes() }
            context?.let { ctx ->
                toDoSwipeRefresh.setColorSchemeColors(
                    ContextCompat.getColor(ctx, R.color.main_cta)
                )
            }
            emptyState.createCustomReminder.setOnClickListener { onCarouselCreateClick(it) }
        }

        private fun onEmptyStateCreateClick(ignored_view: View) {
            launchCreateToDo(source = "emptyStateCreateToDo")
        }

        /**
         * The source depends on which empty-state copy is showing: once updateOnboarding has set
         * the title to the don_t_forget string, the tap is logged as beforeYouForgetCreateToDo,
         * otherwise as carouselCreateToDo.
         */
        private fun onCarouselCreateClick(ignored_view: View) {
            val source = if (binding.emptyState.title.text == getString(R.string.don_t_forget))
                "beforeYouForgetCreateToDo"
            else
                "carouselCreateToDo"
            launchCreateToDo(null, source)
        }

        /**
         * All four shortcuts log the same emptyStateCreateToDo source; only the reminder type
         * differs.
         */
        private fun onBookAppointmentClick(ignored_view: View) {
            launchCreateToDo(ReminderType.BOOK_APPOINTMENT, "emptyStateCreateToDo")
        }

        //This is Refill Medication
        private fun onRefillClick(ignored_view: View) {
            launchCreateToDo(ReminderType.REFILL_MEDICATION, "emptyStateCreateToDo")
        }

        //This is Medication Reminder
        private fun onGiveMedicationClick(ignored_view: View) {
            launchCreateToDo(ReminderType.GIVE_MEDICATION, "emptyStateCreateToDo")
        }

        private fun onNailTrimClick(ignored_view: View) {
            launchCreateToDo(ReminderType.NAIL_TRIM, "emptyStateCreateToDo")
        }

        /**
         * The pager and carousel are built here, while observers and click listeners are attached
         * later in onViewCreated.
         */
        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?,
        ): View {
            _binding = ToDoTabBinding.inflate(inflater, container, false)
            setupPager()
            loadCarousel()
            return binding.root
        }

        private fun setupPager() {
            // The adapter is bound to this fragment, so page fragments are its children and follow
            // its lifecycle.
            val adapter = ToDosPagerAdapter(this)
            binding.todoViewPager.adapter = adapter

            TabLayoutMediator(binding.todoTabLayout, binding.todoViewPager) { tab, position ->
                configureTab(tab, position)
            }.attach()

            // Every page change, including a tab tap, calls the base class reloadToDos with
            // default arguments.
            binding.todoViewPager.registerOnPageChangeCallback(object :
                    androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback() {
                    override fun onPageSelected(position: Int) {
                        super.onPageSelected(position)
                        reloadToDos()
                    }
                })
        }

        private fun configureTab(tab: TabLayout.Tab, position: Int) {
            tab.text = getString(tabs[position])
        }

        class ToDosPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
            override fun createFragment(position: Int): Fragment {
                return if (position == 0) {
                    ToDoHistoryFragment.create()
                } else {
                    ToDoListFragment.create()
                }
            }

            override fun getItemCount(): Int {
                // The page count follows the tab title list. Position 0 builds the history
                // fragment, and every other position builds the list fragment. Despite the names,
                // ToDoHistoryFragment shows the upcoming sections and ToDoListFragment the
                // completed to-dos.
                return tabs.size
            }
        }

        /**
         * Runs on completed to-dos SUCCESS; exactly one of the two containers is visible, chosen
         * by isHomeEmpty.
         */
        private fun updateEmptyState() {
            val isEmpty = viewModel.isHomeEmpty()
            if (isEmpty) {
                binding.emptyState.root.visibility = View.VISIBLE
                binding.mainContainer.visibility = View.GONE
            } else {
                binding.emptyState.root.visibility = View.GONE
                binding.mainContainer.visibility = View.VISIBLE
            }
        }

        /**
         * Runs on each resume. When SharedPreferencesUtil says to show progressive onboarding for
         * the current notes, the blank canvas is replaced by the custom reminder button and header
         * card, and the title and message change; otherwise the layout is untouched. Errors are
         * recorded rather than thrown.
         */
        private fun updateOnboarding() {
            try {
                if (SharedPreferencesUtil.shouldShowToDoProgressiveOnboarding(
                    viewModel.notesLiveData.value,
                    activity
                )) {
                binding.emptyState.blankStateCanvas.visibility = View.GONE
                binding.emptyState.createCustomReminder.visibility = View.VISIBLE
                binding.emptyState.todoHeaderCard.visibility = View.VISIBLE

                binding.emptyState.title.text = getString(R.string.don_t_forget)
                binding.emptyState.message.text =
                    getString(R.string.creating_reminders_is_guaranteed)
                }
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }

        /**
         * Only RESULT_OK counts, so a cancelled create leaves the screen as it was. On success the
         * code reloads notes and to-dos and selects tab 0, which is upcoming.
         */
        private fun handleCreateResult(result: ActivityResult) {
            if (result.resultCode == Activity.RESULT_OK) {
                viewModel.getNotes(true)
                reloadToDos(true)
                binding.todoTabLayout.getTabAt(0)?.select()
            }
        }

        /**
         * No cards hides the whole header. One card shows it without dots or rotation. Two or more
         * show dots and start rotation after 10 seconds, e.g. 3 cards give 3 dots and a cycle 0,
         * 1, 2, 0.
         */
        private fun loadCarousel() {
            activity?.let {
                val todoCards = viewModel.getTodoCards()
                // This local shadows the fragment's binding property, so below it binding means
                // the top header.
                val binding = _binding!!.topHeader
                if (todoCards.isEmpty()) {
                    binding.container.visibility = View.GONE
                } else {
                    binding.container.visibility = View.VISIBLE
                    binding.tabDots.visibility = View.VISIBLE
                    if (todoCards.size == 1) binding.tabDots.visibility = View.GONE
                    binding.todoTopHeaderViewPager.adapter = CardCarouselAdapter(todoCards, this)
                    // The empty configuration lambda leaves the dot tabs without text; they only
                    // mirror the current page.
                    TabLayoutMediator(binding.tabDots, binding.todoTopHeaderViewPager, { _, _ -> }).attach()
                    if (todoCards.size > 1) {
                        handler.postDelayed(carouselRunnable, 10000)
                    }
                }
            }
        }

        /**
         * Observing with viewLifecycleOwner removes observers with the view, so recreating the
         * view does not duplicate callbacks.
         */
        private fun observeViewModel() {
            viewModel.getTodoSections().observe(viewLifecycleOwner) { resource ->
                handleTodoSectionsState(resource)
            }

            viewModel.getCompletedToDos().observe(viewLifecycleOwner) { resource ->
                handleNotesState(resource)
            }

            // Delete status goes to handleAppointmentState and update status to
            // handleInsuranceState.
            viewModel.getDeleteToDoStatus().observe(viewLifecycleOwner) { resource ->
                handleAppointmentState(resource)
            }

            viewModel.getUpdateToDoStatus().observe(viewLifecycleOwner) { resource ->
                handleInsuranceState(resource)
            }

        }

        /**
         * Errors reach showResourceError only when the host is a PrinoTecActivity; any other host
         * shows nothing.
         */
        private fun handleTodoSectionsState(resource: Resource<*>) {
            when (resource.status) {
                ResourceStatus.LOADING -> {
                    hideLoading()
                }

                ResourceStatus.SUCCESS -> {
                    hideLoading()
                }

                ResourceStatus.ERROR -> {
                    (activity as? PrinoTecActivity)?.showResourceError(
                        AnalyticsScreen.TO_DOS_TAB,
                        resource
                    )
                }
            }
        }

        /**
         * Drives the swipe-refresh spinner: on during LOADING, off on SUCCESS or ERROR. The
         * empty-state switch is re-evaluated only on SUCCESS.
         */
        private fun handleNotesState(resource: Resource<*>) {
            when (resource.status) {
                ResourceStatus.LOADING -> {
                    hideLoading()
                    binding.toDoSwipeRefresh.isRefreshing = true
                }

                ResourceStatus.SUCCESS -> {
                    updateEmptyState()
                    hideLoading()
                    binding.toDoSwipeRefresh.isRefreshing = false
                }

                ResourceStatus.ERROR -> {
                    binding.toDoSwipeRefresh.isRefreshing = false
                    (activity as? PrinoTecActivity)?.showResourceError(
                        AnalyticsScreen.TO_DOS_TAB,
                        resource
                    )
                }
            }
        }

        private fun handleAppointmentState(resource: Resource<*>) {
            when (resource.status) {
                ResourceStatus.LOADING -> {
                }

                ResourceStatus.SUCCESS -> {
                    hideLoading()
                    // A successful to-do delete triggers a notes reload.
                    viewModel.getNotes(true)
                }

                ResourceStatus.ERROR -> {
                    (activity as? PrinoTecActivity)?.showResourceError(
                        AnalyticsScreen.TO_DOS_TAB,
                        resource
                    )
                }
            }
        }

        /**
         * A null resource falls into the else branch and does nothing.
         */
        private fun handleInsuranceState(resource: Resource<*>?) {
            when (resource?.status) {
                ResourceStatus.LOADING -> {
                }
                // On success the tab text shows the success colour for 500 ms, then reverts. The
                // tab opposite the selected one is shown pressed for 300 ms: with tab 0 selected,
                // tab 1 is pressed; with tab 1 or no selection (-1), tab 0 is pressed.
                ResourceStatus.SUCCESS -> {
                    try {
                        hideLoading()
                        // A successful to-do update reloads the to-do list before the tab
                        // highlight runs.
                        reloadToDos(true)
                        // Colour lookups need a context, so the highlight is skipped when the
                        // fragment is detached.
                        activity?.let { safeActivity ->
                            val colorSelected = ContextCompat.getColor(safeActivity, R.color.primary500)
                            val colorNormal = ContextCompat.getColor(safeActivity, R.color.gray500)
                            val colorSuccess = ContextCompat.getColor(safeActivity, R.color.positive300)
                            
                            // Highlight success color then revert
                            binding.todoTabLayout.setTabTextColors(colorSuccess, colorSelected)
                            // The revert goes through setTabColors, so it does nothing if the view
                            // is destroyed within the 500 ms.
                            handler.postDelayed({
                                setTabColors(colorNormal, colorSelected)
                            }, 500)

                            // Highlight the non-selected tab
                            val selectedPosition = binding.todoTabLayout.selectedTabPosition
                            val targetPosition = if (selectedPosition == 0) 1 else 0
                            pressTab(binding.todoTabLayout, targetPosition)
                        }
                    } catch (e: Exception) {
                        FirebaseCrashlytics.getInstance().recordException(e)
                    }
                }
                ResourceStatus.ERROR -> {
                    (activity as? PrinoTecActivity)?.showResourceError(AnalyticsScreen.TO_DOS_TAB, resource)
                }
                else -> {}
            }
        }

        /**
         * Null-safe through _binding, so delayed callbacks after onDestroyView do nothing.
         */
        private fun setTabColors(normal: Int, selected: Int) {
            _binding?.todoTabLayout?.setTabTextColors(normal, selected)
        }

        /**
         * Reaches tab views through the TabLayout's first child, cast to a ViewGroup and indexed
         * by tab position; a failed cast or missing child is recorded instead of thrown.
         */
        private fun pressTab(tabLayout: TabLayout, position: Int) {
            try {
                val slidingTabStrip = tabLayout.getChildAt(0) as ViewGroup
                val tabView = slidingTabStrip.getChildAt(position)
                tabView.isPressed = true
                tabView.postDelayed(Runnable { resetPressed(tabView) }, 300)
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }

        private fun resetPressed(tabView: View) {
            tabView.setPressed(false)
        }

        companion object {
            /**
             * The order defines the pager: index 0 is upcoming and index 1 completed, and the size
             * sets getItemCount.
             */
            private val TAB_TITLES = listOf(
                R.string.upcoming,
                R.string.completed
            )
            val tabs: List<Int>
                get() = TAB_TITLES

        }

        /**
         * Logs a TAP event under the given source, with origin and type params; type is empty when
         * no reminder type is given. It then starts CreateToDoActivity through createToDoLauncher
         * so that handleCreateResult receives the result.
         */
        private fun launchCreateToDo(reminderType: ReminderType? = null, source: String) {
            val viewedScreen = AnalyticsScreen.TO_DOS_TAB
            val params = mapOf(
                "origin" to viewedScreen.screenName,
                "type" to (reminderType?.reminderType ?: "")
            )
            FirebaseAnalyticsHelper
                .logTrackedEventWithParams(
                    AnalyticsAction.TAP,
                    source,
                    viewedScreen,
                    params
                )


            val intent = Intent(context, CreateToDoActivity::class.java)

            val extras = Bundle()
            // The extra is absent when no type is given; when present it holds the enum ordinal,
            // so it depends on ReminderType's declaration order.
            reminderType?.let {
                extras.putInt("reminderType", it.ordinal)
            }

            intent.putExtra("origin", viewedScreen.screenName)
            intent.putExtras(extras)
            ActivityStarter.launchWithResult(activity, intent, createToDoLauncher)
        }

        /**
         * Routes carousel card CTAs by type; UNKNOWN and null types do nothing.
         */
        override fun onCtaClick(cta: Cta, position: Int) {
            when (cta.type) {
                CTAType.WEBLINK -> ActivityStarter.openUrl(cta.url, activity)
                CTAType.PET_PROFILE -> {
                    PrinoTecNavigator.openPetsTab(activity)
                }
                CTAType.INSURANCE -> {
                    // This local shadows the fragment's activity property with a PrinoTecActivity
                    // cast; the navigator gets 0L and the shared view model's estimate flag.
                    val activity = activity as PrinoTecActivity
                    InsuranceNavigator.openWithUserPlaces(
                        activity,
                        0L,
                        AnalyticsScreen.TO_DOS_TAB,
                        homeViewModel.isInsuranceEstimateEnabled(),
                    )
                }
                CTAType.CREATE_TODO -> {
                    PrinoTecNavigator.openCreateToDoWithReminder(createToDoLauncher, activity, null)
                }
                CTAType.REQUEST_APPT -> {
                    val places = viewModel.placesLiveData.value
                    // A direct appointment request happens only for exactly one place. Null places
                    // gives null != 1, so the providers tab opens; two places also open it.
                    if (places?.size != 1) {
                        PrinoTecNavigator.openProvidersTab(activity)
                    } else {
                        val place = places.firstOrNull()
                        val activity = activity

                        if (place != null && activity != null) {
                            val viewedScreen = AnalyticsScreen.TO_DOS_TAB

                            // TO_DOS_TAB is passed both inside the DTO and as the event location.
                            AppointmentRequestNavigator.requestAppointment(
                                activity = activity as PrinoTecActivity,
                                providerServices = place.providerServices.toList(),
                                appt = RequestAppointmentDTO(
                                    placeId = place.placeId,
                                    eventLocation = viewedScreen,
                                ),
                                eventLocation = viewedScreen,
                                place = place,
                            )
                        }
                    }
                }

                CTAType.UNKNOWN, null -> {}
            }
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            observeViewModel()
            setupClickListeners()
        }

        /**
         * The badge is updated only when the host is PrinoTecMainContainerActivity, using the
         * current notes value.
         */
        override fun onResume() {
            super.onResume()
            updateOnboarding()
            activity?.let {
                if (it is PrinoTecMainContainerActivity) {
                    it.updateTodoBadge(viewModel.notesLiveData.value)
                }
            }
        }

        /**
         * This second removal covers the fragment itself going away.
         */
        override fun onDestroy() {
            super.onDestroy()
            handler.removeCallbacks(carouselRunnable)
        }

        /**
         * After _binding is cleared the binding getter must not be used; removing pending carousel
         * posts keeps the loop from outliving the view.
         */
        override fun onDestroyView() {
            super.onDestroyView()
            _binding = null
            handler.removeCallbacks(carouselRunnable)
        }
    }

}
