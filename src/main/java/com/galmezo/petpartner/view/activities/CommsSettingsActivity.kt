package com.galmezo.petpartner.view.activities

import app.pager.TabFragmentAdapter
import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.local.SharedPreferencesUtil
import com.galmezo.petpartner.data.models.db.OptOut
import com.galmezo.petpartner.data.models.db.User
import com.galmezo.petpartner.utils.NotificationHelper
import com.galmezo.petpartner.utils.Resource
import com.galmezo.petpartner.utils.ResourceStatus
import com.galmezo.petpartner.utils.WindowInsetsHelper
import com.galmezo.petpartner.viewmodel.NotificationSettingsViewModel
import app.binding.CommPreferencesBinding
import app.navigation.FragmentInjector

/**
 * The activity that contains the Notifications settings tabs.
 */
class CommsSettingsActivity : PrinoTecActivity() {
    // Property References
    /**
     * The view binding the activity.
     */
    private lateinit var binding: CommPreferencesBinding

    /**
     * The adapter for the coverage details tabs.
     */
    private lateinit var coverageDetailsAdapter: TabFragmentAdapter

    /**
     * Companion Object For Static Method Accessing
     */
    companion object {
        /**
         * Configures the Notifications tab.
         *
         * @param tab The tab object to be configured.
         * @param position The position of the tab.
         */
        private fun CommsSettingsActivity.configureTab(tab: TabLayout.Tab, position: Int) {
            // A single page always reads "General", whatever its position.
            if (coverageDetailsAdapter.itemCount == 1) {
                tab.text = "General"
                return
            }

            // With two or more pages, position 0 is "Providers" and every later position is
            // "General".
            when (position) {
                0 -> tab.text = "Providers"
                else -> tab.text = "General"
            }
        }

        /**
         * Creates the view model factory for this activity
         * @param activity The CommsSettingsActivity needed to create the factory.
         * @return The ViewModelProvider.Factory for this activity.
         */
        private fun createViewModelFactory(activity: CommsSettingsActivity): ViewModelProvider.Factory =
            NotificationSettingsViewModel.Factory(activity.application)

        /**
         * Handles the flow to update the UI for the user results.
         *
         * # Loading:
         * Shows progress dialog and the loading message.
         *
         * #Success & No Message:
         * Hides the progress dialog and updates the push preferences banner.
         *
         * # Success & Message:
         * Hides the progress dialog, shows the success message and updates the push preferences banner.
         *
         * # Error:
         * Hides the progress dialog and shows the error.
         *
         * @param resource The result from the async process.
         */
        private fun handleUserResult(activity: CommsSettingsActivity, resource: Resource<*>) {
            // A user refresh clears the pull-to-refresh spinner on success and on error, but not
            // while loading.
            when (resource.status) {
                ResourceStatus.LOADING -> activity.showProgress(resource.message)
                ResourceStatus.SUCCESS -> {
                    activity.dismissProgressDialog()
                    activity.binding.swipeToRefresh.isRefreshing = false
                    val message = resource.message
                    // A null or empty message shows no snackbar. The banner is still updated.
                    if (!message.isNullOrEmpty()) {
                        Snackbar.make(
                            activity.binding.coordinatorLayout,
                            message,
                            Snackbar.LENGTH_SHORT,
                        ).show()
                    }
                    // This cast fails if a success carries data that is not a User. Null data
                    // passes through, and the banner treats it as not opted in.
                    activity.updatePushBanner(resource.data as User?)
                }

                ResourceStatus.ERROR -> {
                    activity.dismissProgressDialog()
                    activity.showResourceError(AnalyticsScreen.NOTIFICATION_SETTINGS, resource)
                    activity.binding.swipeToRefresh.isRefreshing = false
                }
            }
        }

        /**
         * Handles the flow to update the UI from the places results.
         *
         * # Loading:
         * NO-OP.
         *
         * # Success:
         * Sets the visibility of the tabs and divider based on whether it's single or multi-tab mode.
         *
         * # Error:
         * Stops the swipe to refresh animation.
         *
         * @param resource The result from the async process.
         */
        private fun handlePlacesResult(activity: CommsSettingsActivity, resource: Resource<*>) {
            when (resource.status) {
                // The spinner is left running until a success or an error arrives.
                ResourceStatus.LOADING -> Unit
                ResourceStatus.SUCCESS -> {
                    val places = resource.data as List<*>?
                    val isMultiTab = (places?.size ?: 0) >= 1
                    if (isMultiTab) {
                        activity.binding.tabLayout.visibility = View.VISIBLE
                        activity.binding.tabDivider.visibility = View.VISIBLE
                    } else {
                        activity.binding.tabLayout.visibility = View.GONE
                        activity.binding.tabDivider.visibility = View.GONE
                    }
                    // This reads coverageDetailsAdapter, so setupTabs must have run before any
                    // places result arrives.
                    activity.coverageDetailsAdapter.setSingleMode(!isMultiTab)
                    activity.binding.swipeToRefresh.isRefreshing = false
                }

                ResourceStatus.ERROR -> {
                    activity.binding.swipeToRefresh.isRefreshing = false
                }
            }
        }

        /**
         * Handles the refresh request from the swipe to refresh.
         *
         * @param activity The activity whose data is refreshed.
         */
        private fun onRefreshRequested(activity: CommsSettingsActivity) {
            activity.viewModel.refresh(forceApiData = true)
        }

        /**
         * Handles the click for the dismiss button on the push banner.
         *
         * @param view The view associated with the dismiss button.
         */
        private fun onDismissClicked(activity: CommsSettingsActivity, view: View) {
            // The tap is logged before the timestamp is saved and the banner hidden.
            FirebaseAnalyticsHelper.logTrackedEvent(
                AnalyticsAction.TAP,
                "dismiss",
                AnalyticsScreen.NOTIFICATION_SETTINGS,
            )
            // The saved timestamp is read back through SharedPreferencesUtil when the banner is
            // next evaluated.
            SharedPreferencesUtil.savePushBannerTimeStamp(activity)
            activity.binding.pushBanner.visibility = View.GONE
        }
    }

    /**
     * The view model for this activity.
     */
    private val viewModel: NotificationSettingsViewModel by viewModels {
        createViewModelFactory(this)
    }

    /**
     * Hide/Show the push message banner according to whether the push message
     * banner has been dismissed and whether the message notifications
     * have been disabled.
     *
     * @param user The user used for the update
     */
    private fun updatePushBanner(user: User?): Boolean {
        // The banner can only appear when this returns true.
        val dismissed = SharedPreferencesUtil.shouldShowPushBanner(this)
        // Push counts as on only when there is no general (place-independent) push opt-out.
        val appOptedInPush = user?.additionalData?.optOuts?.none {
            // A Push opt-out with placeRefCode 5 is place-specific and leaves push on. One with 0
            // or below turns it off. A null user, additional data or opt-out list counts as not
            // opted in.
            it.placeRefCode <= 0L && it.communicationChannel == OptOut.Channel.Push
        } ?: false
        val systemOptedInPush = NotificationHelper.areNotificationsAllowed(this)
        // Start hidden so that a banner shown by an earlier call does not stay visible.
        binding.pushBanner.visibility = View.GONE
        if (dismissed) {
            // The OS check comes first, so when both are off the OS message is the one shown.
            if (!systemOptedInPush) {
                binding.pushBanner.visibility = View.VISIBLE
                binding.pushBannerNotificationMessage.text =
                    getString(R.string.push_notifications_disabled_by_os)
                // Returns false whenever the banner is shown and true whenever it is hidden.
                return false
            }

            if (!appOptedInPush) {
                binding.pushBanner.visibility = View.VISIBLE
                binding.pushBannerNotificationMessage.text =
                    getString(R.string.push_notification_off_by_user)
                return false
            }
        }

        binding.pushBanner.visibility = View.GONE
        return true
    }

    /**
     * Set the dismiss listener for the push banner view
     */
    private fun setupDismissListener() {
        binding.pushBannerDismissButton.setOnClickListener {
            onDismissClicked(this, it)
        }
    }

    /**
     * Prepares the observers.
     */
    private fun observeViewModel() {
        // The activity is the lifecycle owner, so results are delivered only while it is started.
        viewModel.user.observe(this, Observer { handleUserResult(this, it) })
        viewModel.places.observe(this, Observer { handlePlacesResult(this, it) })
    }

    /**
     * Setup the swipe to refresh layout listener.
     */
    private fun setupRefreshLayout() {
        binding.swipeToRefresh.setColorSchemeColors(
            ContextCompat.getColor(
                this,
                R.color.purple500,
            ),
        )

        // The tab adapter and the refresh listener are both created here, so this must run after
        // setupLayout has set binding.
        setupTabs()
    }

    /**
     * Configures the layout.
     */
    private fun setupLayout() {
        binding = CommPreferencesBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Configures the Notifications tabs
     */
    private fun setupTabs() {
        coverageDetailsAdapter = TabFragmentAdapter(this, true)
        binding.viewPager.adapter = coverageDetailsAdapter

        // configureTab reads the adapter's itemCount, so tab labels follow the current page count.
        TabLayoutMediator(
            binding.tabLayout,
            binding.viewPager,
        ) { tab: TabLayout.Tab, position: Int ->
            configureTab(tab, position)
        }.attach()
        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // The selected tab's position is passed on to the view model.
                viewModel.setBadgeCount(tab.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) = Unit
            override fun onTabReselected(tab: TabLayout.Tab) = Unit
        })
        binding.swipeToRefresh.setOnRefreshListener {
            onRefreshRequested(this)
        }
    }

    /**
     * Called when the activity is created.
     *
     * @param savedInstanceState    The current saved activity state.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // viewModels is lazy, so this first access creates the view model through the companion
        // factory.
        viewModel.handleUserIdIntent(intent)
        // binding is lateinit. Every later step reads it, so inflation must come first.
        setupLayout()
        setupRefreshLayout()
        // Observers go after setupRefreshLayout so that result handlers find the adapter already
        // created.
        observeViewModel()
        setupDismissListener()

        WindowInsetsHelper.applyActivityStyle(this, binding.toolbar)
    }

    /**
     * Called when the activity is resumed.
     */
    override fun onResume() {
        super.onResume()
        // Re-checked on every resume, because notification permission can change in system
        // settings while the activity is away. With no cached value the user is null.
        updatePushBanner(viewModel.user.value?.data)
    }

    /**
     * Called when the activity is moved to the foreground.
     */
    override fun onStart() {
        super.onStart()
        FragmentInjector.applyToolbar(this, toolbar = binding.toolbar)
    }

    /**
     * Handles the when 'up' button is pressed to navigate back.
     */
    override fun onSupportNavigateUp(): Boolean {
        // finishAfterTransition runs the exit transition where one is set, rather than closing at
        // once.
        finishAfterTransition()
        return true
    }
}
