/*
 * Shows the user's loyalty points at the current place, with rewards and history tabs,
 * pull-to-refresh, a one-shot walking-dog and dove animation, and a slide-in prompt for a place
 * special. On creation it reuses loyalty data already held by LoyaltyViewModel, or reads it from
 * the intent extras and posts it there. It then builds the views and observes the view model's
 * LiveData. Loyalty results update the points counter, and a special that has not expired shows
 * the prompt. Viewing or closing a special saves its ID in SecurePreferences, so the prompt stays
 * down for that special on later loads.
 */
package com.galmezo.petpartner.view.activities

import ui.adapters2.HistoryPagerAdapter
import analytics.AnalyticsScreen
import analytics.CrashLogger
import analytics.FirebaseAnalyticsHelper
import android.animation.Animator
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.TranslateAnimation
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.local.SecurePreferences
import com.galmezo.petpartner.data.models.PlaceLoyalty
import com.galmezo.petpartner.data.models.PlaceSpecial
import com.galmezo.petpartner.data.models.UserLoyaltyDataResponse
import com.galmezo.petpartner.data.models.db.place.Place
import com.galmezo.petpartner.utils.CounterAnimator
import com.galmezo.petpartner.utils.DateUtils2
import com.galmezo.petpartner.utils.Resource
import com.galmezo.petpartner.utils.ResourceStatus
import com.galmezo.petpartner.utils.WindowInsetsHelper
import com.galmezo.petpartner.viewmodel.LoyaltyViewModel
import app.binding.ActivityLoyaltyBinding
import app.dialog.LoyaltySpecialDialog
import java.security.SecureRandom
import java.util.HashSet
import java.util.Locale
import app.navigation.FragmentInjector

/**
 * Registers itself as the app bar offset listener while resumed, but its callback does nothing.
 */
class LoyaltyActivity : PrinoTecActivity(), AppBarLayout.OnOffsetChangedListener {

    private lateinit var binding: ActivityLoyaltyBinding
    /**
     * The view model is scoped to the activity, so after a configuration change it still holds
     * earlier LiveData values; loadInitialData relies on this to skip the intent.
     */
    private val viewModel: LoyaltyViewModel by viewModels { createViewModelFactory() }
    private var pagerAdapter: HistoryPagerAdapter? = null
    private var place: Place? = null
    /**
     * Set from the "isFirstUse" extra and consumed once by updatePoints, which then counts up from
     * zero instead of from the current points.
     */
    private var firstUse: Boolean = false
    /**
     * Becomes true only after showSpecialPrompt has filled in the prompt. updatePrompt animates
     * nothing until then.
     */
    private var promptShown: Boolean = false
    /**
     * Once true it stays true for this instance, because updatePrompt checks preferences only
     * while it is still false.
     */
    private var specialDismissed: Boolean = false
    private var specialDialog: LoyaltySpecialDialog? = null

    private fun createViewModelFactory(): ViewModelProvider.Factory {
        return LoyaltyViewModel.LoyaltyViewModelFactory(application)
    }

    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
    }

    /**
     * loadInitialData must run before the two fetch calls. It fills the view model from the extras
     * and builds the views that read that data synchronously.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoyaltyBinding.inflate(layoutInflater)
        setContentView(binding.root)
        loadInitialData()
        viewModel.fetchPlacePoints()
        viewModel.loadCurrentPoints()
        WindowInsetsHelper.setStatusBarStyle(
            window,
            ContextCompat.getColor(this, R.color.transparent_color),
            true
        )
        WindowInsetsHelper.setNavigationBarStyle(
            window,
            ContextCompat.getColor(this, R.color.white),
            false
        )
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_loyalty, menu)
        return true
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            // The toolbar's up arrow goes through the back dispatcher, so any registered back
            // callbacks still run.
            android.R.id.home -> {
                onBackPressedDispatcher.onBackPressed()
                return true
            }
            R.id.action_loyalty_details -> {
                val intent = Intent(this, LoyaltyDetailsActivity::class.java)
                val bundle = Bundle()
                // Forwards whatever loyalty data the view model holds right now under
                // "userLoyaltyData"; this is null when no result has arrived.
                val userLoyaltyDataResponseResource: Resource<*>? = viewModel.userLoyaltyDataLiveData.value as Resource<*>?
                bundle.putParcelable("userLoyaltyData", userLoyaltyDataResponseResource?.data as UserLoyaltyDataResponse?)
                intent.putExtras(bundle)
                FragmentInjector.launchActivity(this, intent)
                return true
            }
        }
        return super.onOptionsItemSelected(menuItem)
    }

    /**
     * Paired with onResume so the listener is added once per resume and never registered twice.
     */
    override fun onPause() {
        super.onPause()
        binding.loyaltyAppBarLayout.removeOnOffsetChangedListener(this)
    }

    override fun onResume() {
        super.onResume()
        binding.loyaltyAppBarLayout.addOnOffsetChangedListener(this)
        FirebaseAnalyticsHelper.logScreenView(AnalyticsScreen.LOYALTY)
    }

    /**
     * When the view model already has loyalty data, as after a rotation, the extras are not read
     * again and only the place is refetched.
     */
    private fun loadInitialData() {
        val userLoyaltyDataResponseResource: Resource<*>? = viewModel.userLoyaltyDataLiveData.value as Resource<*>?
        if (userLoyaltyDataResponseResource?.data as UserLoyaltyDataResponse? == null) {
            readIntentData(intent.extras)
        } else {
            place = PrinoTecActivity.getCurrentPlace()
        }
        initViews()
    }

    /**
     * setupToolbar runs before setupTitle, so a loyalty name from the data replaces the generic
     * "loyalty" title. observeViewModel runs last, after all the views it updates exist.
     */
    private fun initViews() {
        setupToolbar()
        setupTabs()
        setupTitle()
        setupRefresh()
        updatePoints(false)
        startWalkingAnimation()
        observeViewModel()
    }

    /**
     * The animation plays once. The man walks right to left. When he stops he is cleared and three
     * doves fly across. When the first dove lands, the man walks back left to right and is cleared
     * again.
     */
    private fun startWalkingAnimation() {
        binding.walkingManAnimation.setImageDrawable(ResourcesCompat.getDrawable(this@LoyaltyActivity.resources, R.drawable.animation_list_left_walkdog, null))
        // The same variable is reassigned to each frame drawable in turn before that drawable is
        // started.
        var animationDrawable = binding.walkingManAnimation.drawable
        (animationDrawable as AnimationDrawable).start()
        val walkingAnimation: Animation =
            AnimationUtils.loadAnimation(applicationContext, R.anim.animate_man_walking_dog_right_to_left)
        walkingAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                binding.walkingManAnimation.setImageDrawable(null)
                binding.birdFlyingAnimation1.setBackgroundResource(R.drawable.animation_list_right_dove)
                animationDrawable = binding.birdFlyingAnimation1.background
                (animationDrawable as AnimationDrawable).start()
                binding.birdFlyingAnimation2.setBackgroundResource(R.drawable.animation_list_right_dove)
                animationDrawable = binding.birdFlyingAnimation2.background
                (animationDrawable as AnimationDrawable).start()
                binding.birdFlyingAnimation3.setBackgroundResource(R.drawable.animation_list_right_dove)
                animationDrawable = binding.birdFlyingAnimation3.background
                (animationDrawable as AnimationDrawable).start()
                // Each dove travels 100 px beyond the refresh layout's measured width, so it ends
                // off-screen on the right.
                val xDistance: Int = binding.loyaltySwipeRefresh.measuredWidth + 100
                // 1 minus nextFloat() lies in (0, 1], so this vertical drift is 1 to 200 px
                // downward. A draw of 0.25 gives 150.
                val randomInitialSecond: Int = ((1 - SecureRandom().nextFloat()) * 200.0f).toInt()
                val toAnimation1: TranslateAnimation = TranslateAnimation(
                    0.0f, xDistance.toFloat(),
                    0.0f, randomInitialSecond.toFloat()
                )
                // fillAfter keeps each dove at its end position instead of snapping back to its
                // layout spot.
                toAnimation1.duration = 5000
                toAnimation1.fillAfter = true
                // Here the sign is flipped. A draw of 0.25 gives (0.25 - 1) * 200 = -150, so this
                // dove drifts upward.
                val initialInitialSecond: Int = ((SecureRandom().nextFloat() - 1) * 200).toInt()
                val toAnimation2: TranslateAnimation = TranslateAnimation(
                    -50f, xDistance.toFloat(),
                    -15f, initialInitialSecond.toFloat()
                )
                // Different start offsets and durations (5000, 4500 and 5500 ms) keep the three
                // doves spread apart.
                toAnimation2.duration = 4500
                toAnimation2.fillAfter = true
                val finalInitialSecond: Int = ((1 - SecureRandom().nextFloat()) * 200).toInt()
                val toAnimation3: TranslateAnimation = TranslateAnimation(
                    -100f, xDistance.toFloat(),
                    15f, finalInitialSecond.toFloat()
                )
                toAnimation3.duration = 5500
                toAnimation3.fillAfter = true
                // once the first bird has crossed, walk the man back the other way
                toAnimation1.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {}
                    override fun onAnimationRepeat(animation: Animation) {}
                    override fun onAnimationEnd(animation: Animation) {
                        binding.walkingManAnimation.setImageDrawable(ResourcesCompat.getDrawable(this@LoyaltyActivity.resources, R.drawable.animation_list_right_walkdog, null))
                        animationDrawable = binding.walkingManAnimation.drawable
                        (animationDrawable as AnimationDrawable).start()
                        val walkingBackAnimation: Animation =
                            AnimationUtils.loadAnimation(applicationContext, R.anim.animate_man_walking_dog_left_to_right)
                        walkingBackAnimation.setAnimationListener(object : Animation.AnimationListener {
                            override fun onAnimationStart(animation: Animation) {}
                            override fun onAnimationRepeat(animation: Animation) {}
                            override fun onAnimationEnd(animation: Animation) {
                                binding.walkingManAnimation.setImageDrawable(null)
                            }
                        })
                        binding.walkingManAnimation.startAnimation(walkingBackAnimation)
                    }
                })
                // The man's return is chained to the first dove's 5000 ms flight, not to the last
                // dove to finish.
                binding.birdFlyingAnimation1.startAnimation(toAnimation1)
                binding.birdFlyingAnimation2.startAnimation(toAnimation2)
                binding.birdFlyingAnimation3.startAnimation(toAnimation3)
            }
        })
        binding.walkingManAnimation.startAnimation(walkingAnimation)
    }

    /**
     * Counts up from zero on first use. When an observed result raises the points, it counts up
     * from the view model's current points. Otherwise it sets the text directly with grouping,
     * e.g. 12345 becomes "12,345" in an English locale.
     */
    private fun updatePoints(fromObserver: Boolean) {
        val userLoyaltyDataResponseResource: Resource<*>? = viewModel.userLoyaltyDataLiveData.value as Resource<*>?
        val userLoyaltyDataResponse: UserLoyaltyDataResponse? = userLoyaltyDataResponseResource?.data as UserLoyaltyDataResponse?
        val points: Int = if (userLoyaltyDataResponse != null) userLoyaltyDataResponse.currentPoints else 0
        if (firstUse) {
            CounterAnimator.animateCount(
                binding.loyaltyUserCurrentPointText,
                0,
                points,
                1500,
                "", ""
            )
            firstUse = false
        } else {
            // Only increases are counted. If the stored current points are 80 and the new value is
            // 120, it counts 80→120. If they were 150, the text simply becomes "120".
            if (fromObserver && (viewModel.currentPointsLiveData.value ?: 0) < points) {
                CounterAnimator.animateCount(
                    binding.loyaltyUserCurrentPointText,
                    viewModel.currentPointsLiveData.value ?: 0,
                    points,
                    1500,
                    "", ""
                )
            } else {
                binding.loyaltyUserCurrentPointText.text = String.format(Locale.getDefault(), "%,d", points)
            }
        }

        // Without a selected place the activity logs a message and closes before any place or
        // point name is set.
        val p = place
        if (p == null) {
            FirebaseAnalyticsHelper.recordCrashMessage(
                "LoyaltyActivity",
                "No reference to selected place, exiting loyalty activity and resuming normally"
            )

            finish()
            return
        }

        binding.loyaltyPlaceNameText.text = String.format(
            Locale.getDefault(),
            "%s",
            p.name
        )
        binding.loyaltyPlacePointName.text = String.format(
            Locale.getDefault(),
            "%s",
            userLoyaltyDataResponse?.placeLoyalty?.pointName
        )

        // The points text is shown only when a loyalty response exists, even though a 0 was
        // written above.
        if (userLoyaltyDataResponse == null) {
            binding.loyaltyUserCurrentPointText.visibility = View.GONE
        } else {
            binding.loyaltyUserCurrentPointText.visibility = View.VISIBLE
        }
    }

    private fun setupTitle() {
        // The collapsing toolbar's own title is turned off so the plain toolbar's title is the one
        // shown.
        binding.collapseToolbar.isTitleEnabled = false
        val userLoyaltyDataResponseResource: Resource<*>? = viewModel.userLoyaltyDataLiveData.value as Resource<*>?
        if (userLoyaltyDataResponseResource != null) {
            val userLoyaltyDataResponse: UserLoyaltyDataResponse? = userLoyaltyDataResponseResource.data as UserLoyaltyDataResponse?
            if (userLoyaltyDataResponse != null) {
                val placeLoyalty: PlaceLoyalty? = userLoyaltyDataResponse.placeLoyalty
                // A missing placeLoyalty or loyaltyName leaves an empty title rather than the
                // generic one.
                val name = if (placeLoyalty != null) placeLoyalty.loyaltyName else ""
                binding.toolbar.title = name ?: ""
            }
        }
    }

    private fun observeViewModel() {
        // A result with SUCCESS or ERROR status stops the refresh spinner. LOADING leaves it
        // running. SUCCESS updates the points only when the result carries data.
        viewModel.userLoyaltyDataLiveData.observe(this) { stateResource ->
            when (stateResource.status) {
                ResourceStatus.SUCCESS -> {
                    val response: UserLoyaltyDataResponse? = stateResource.data
                    if (response != null) {
                        updatePoints(true)
                    }
                    // The spinner is stopped once a result arrives.
                    binding.loyaltySwipeRefresh.isRefreshing = false
                }
                ResourceStatus.ERROR -> {
                    binding.loyaltySwipeRefresh.isRefreshing = false
                    showServerError()
                }
                ResourceStatus.LOADING -> {

                }
            }
        }

        // The special's SUCCESS result fills in the prompt and then slides it in. An ERROR or
        // LOADING result leaves the prompt untouched.
        viewModel.specialLiveData.observe(this) { stateResource ->
            when (stateResource.status) {
                ResourceStatus.SUCCESS -> {
                    val response: PlaceSpecial? = stateResource.data
                    if (!DateUtils2.isExpired(response?.endDateTime)) {
                        showSpecialPrompt()
                        updatePrompt(true)
                    }
                }
                ResourceStatus.ERROR -> {

                }
                ResourceStatus.LOADING -> {

                }
            }
        }
    }

    private fun setupRefresh() {
        binding.loyaltySwipeRefresh.setColorSchemeColors(ContextCompat.getColor(this, R.color.main_cta))
        // A pull refetches only the place points, and the loyalty observer stops the spinner when
        // the result lands.
        binding.loyaltySwipeRefresh.setOnRefreshListener {
            refreshLoyalty()
        }
    }

    private fun refreshLoyalty() {
        viewModel.fetchPlacePoints()
    }

    private fun setupToolbar() {
        WindowInsetsHelper.setupToolbar(this, binding.toolbar, getString(R.string.loyalty))
    }

    /**
     * The adapter receives the loyalty data available at setup time and the place name, or an
     * empty string when there is no place.
     */
    private fun setupTabs() {
        val userLoyaltyDataResponseResource: Resource<*>? = viewModel.userLoyaltyDataLiveData.value as Resource<*>?
        val userLoyaltyDataResponse: UserLoyaltyDataResponse? = userLoyaltyDataResponseResource?.data as UserLoyaltyDataResponse?
        val place = place
        val key = place?.name ?: ""
        pagerAdapter = HistoryPagerAdapter(this, userLoyaltyDataResponse, key)
        binding.viewpagerContainer.adapter = pagerAdapter
        // Position 0 is labelled Rewards and position 1 History. Any other position gets no label.
        TabLayoutMediator(
            binding.loyaltyTabLayout,
            binding.viewpagerContainer
        ) { tab: TabLayout.Tab, position: Int ->
            when (position) {
                0 -> tab.text = getString(R.string.rewards)
                1 -> tab.text = getString(R.string.history)
                else -> tab.text = null
            }
        }.attach()
    }

    private fun showServerError() {
        // Skips the dialog once the activity is closing, such as after updatePoints has called
        // finish.
        if (!isFinishing) {
            val builder: AlertDialog.Builder = AlertDialog.Builder(this@LoyaltyActivity)
            builder.setTitle(getString(R.string.server_error))
                .setMessage(getString(R.string.cannot_connect_to_server))
                .setPositiveButton(getString(R.string.dismiss_label)) { dialogInterface: DialogInterface, which: Int ->
                    dismissDialog(
                        dialogInterface,
                        which
                    )
                }.show()
        }
    }

    private fun dismissDialog(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    /**
     * finish() only schedules the close, so the method still posts the possibly null data and
     * reads the special and first-use flag.
     */
    private fun readIntentData(extras: Bundle?) {
        place = PrinoTecActivity.getCurrentPlace()
        if (place == null) {
            finish()
        }
        val loyaltyData: UserLoyaltyDataResponse? =
            extras?.let {
                // On Android 13 and later the typed getParcelable overload is used. Older versions
                // need the deprecated untyped call and a cast.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    it.getParcelable("userLoyaltyDataResponse", UserLoyaltyDataResponse::class.java)
                } else {
                    @Suppress("DEPRECATION") it.getParcelable("userLoyaltyDataResponse") as UserLoyaltyDataResponse?
                }
            }
        // A missing extra shows a toast, closes the activity and reports the failure to
        // Crashlytics.
        if (loyaltyData == null) {
            Toast.makeText(
                this,
                "Something went wrong...Please try again in a moment",
                Toast.LENGTH_SHORT
            ).show()
            finish()
            FirebaseCrashlytics.getInstance().recordException(Exception("Invalid place data"))
        }
        viewModel.postUserLoyaltyData(loyaltyData)

        // Reads the value straight after posting, so a special is picked up only when that value
        // is already set.
        viewModel.userLoyaltyDataLiveData.value?.let {
            val response = it.data
            val placeSpecials: List<PlaceSpecial>? = response?.placeLoyalty?.placeSpecials
            // Only the first special in the list is offered, even when several are present.
            if (placeSpecials?.isNotEmpty() == true) { // take the first special
                viewModel.postSpecial(placeSpecials[0])
                CrashLogger.log(LoyaltyActivity::class.java, "Place Special found!")
            }
        }

        firstUse = extras?.getBoolean("isFirstUse", false) ?: false
    }

    /**
     * With fromDataLoad true it refreshes the dismissed flag from preferences, then slides the
     * prompt in to its resting position over 750 ms. With false it slides the prompt down by its
     * own height over 250 ms. Either slide starts after 550 ms, and happens only while the prompt
     * is shown and not dismissed.
     */
    private fun updatePrompt(fromDataLoad: Boolean) {
        val special: PlaceSpecial? = viewModel.specialLiveData.value?.data
        if (applicationContext == null || special == null) {
            return
        }
        // Preferences are read only on a data load. A close or view tap skips the read and
        // animates the prompt away using the in-memory flag.
        if (fromDataLoad && !specialDismissed) {
            val preferences = SecurePreferences(applicationContext)
            val dismissedSpecials = preferences.getStringSet(
                "LOYALTY_SPECIAL_IDS_DISMISSED",
                HashSet()
            )
            // IDs are stored as strings, so the special's ID is converted before the lookup.
            specialDismissed = dismissedSpecials?.contains(special.placeSpecialId.toString()) ?: false
        }
        if (promptShown && !specialDismissed) {
            if (fromDataLoad) {
                binding.loyaltySpecialPromptAction.animate()
                    .translationYBy(binding.loyaltySpecialPromptAction.height.toFloat())
                    .translationY(0f)
                    .setDuration(750)
                    .setStartDelay(550)
                    .setListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {}
                        override fun onAnimationEnd(animation: Animator) {}
                        override fun onAnimationCancel(animation: Animator) {}
                        override fun onAnimationRepeat(animation: Animator) {}
                    })
            } else {
                binding.loyaltySpecialPromptAction.animate()
                    .translationYBy(0f)
                    .translationY(binding.loyaltySpecialPromptAction.height.toFloat())
                    .setDuration(250)
                    .setStartDelay(550)
                    .setListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {}
                        override fun onAnimationEnd(animation: Animator) {}
                        override fun onAnimationCancel(animation: Animator) {}
                        override fun onAnimationRepeat(animation: Animator) {}
                    })
            }
        }
    }

    private fun showSpecialPrompt() {
        // Both the special and the place loyalty must be present. If either is missing, the prompt
        // stays unset and promptShown remains false.
        val special =
            viewModel.specialLiveData.value?.data ?: return
        val loyalty =
            viewModel.placeLoyaltyLiveData.value ?: return

        binding.loyaltySpecialPromptAction.apply {
            visibility = View.VISIBLE
            setPromptColor(R.color.purple)
            setPositiveButtonText(getString(R.string.view))
            setNegativeButtonText(getString(R.string.close2))
            setPromptActionImageDrawable(R.drawable.loyalty_special_starburst_grey)
            setTitle(
                String.format(Locale.getDefault(), "%s", special.title)
            )
            // The localised template takes the special's bonus points and the loyalty's point
            // name, in that order.
            setQuestion(
                String.format(
                    Locale.getDefault(),
                    getString(R.string.for_a_limited_time_collect_d_bonus_s),
                    special.points,
                    loyalty.pointName
                )
            )
            setPositiveButtonCallback { viewSpecial(this@LoyaltyActivity, special) }
            setNegativeButtonCallback { dismissSpecialPrompt(this@LoyaltyActivity, special) }
        }

        // Set last, so updatePrompt animates only a prompt that was fully filled in.
        promptShown = true
    }

    /**
     * The prompt is slid away first, using in-memory state. The special's ID is then added to the
     * stored dismissed set, and the general prompt-dismissed flag is set.
     */
    private fun dismissSpecialPrompt(activity: LoyaltyActivity, special: PlaceSpecial) {
        activity.updatePrompt(false)
        if (activity.applicationContext != null) {
            val pref = SecurePreferences(activity.applicationContext)
            val dismissedSpecials = pref.getStringSet(
                "LOYALTY_SPECIAL_IDS_DISMISSED",
                HashSet()
            )
            // plus builds a new set rather than changing the one read back. Adding an ID already
            // present leaves the set unchanged.
            val prefKey = dismissedSpecials?.plus(special.placeSpecialId.toString()) ?: setOf(
                special.placeSpecialId.toString()
            )
            pref.putBoolean("IS_LOYALTY_PROMPT_DISMISSED", true)
            pref.putStringSet("LOYALTY_SPECIAL_IDS_DISMISSED", prefKey)
        }
    }

    /**
     * Viewing counts as dismissing. The prompt slides away, the dialog opens, and the ID is saved,
     * so this special is not prompted again.
     */
    private fun viewSpecial(activity: LoyaltyActivity, special: PlaceSpecial) {
        activity.updatePrompt(false)
        activity.showSpecialDialog()
        if (activity.applicationContext != null) {
            val pref = SecurePreferences(activity.applicationContext)
            pref.putBoolean("IS_LOYALTY_PROMPT_DISMISSED", true)
            val dismissedSpecials = pref.getStringSet(
                "LOYALTY_SPECIAL_IDS_DISMISSED",
                HashSet()
            )
            val prefKey = dismissedSpecials?.plus(special.placeSpecialId.toString()) ?: setOf(
                special.placeSpecialId.toString()
            )
            pref.putStringSet("LOYALTY_SPECIAL_IDS_DISMISSED", prefKey)
        }
    }

    /**
     * With no place loyalty it returns silently. With loyalty but no special it shows a toast
     * instead of the dialog.
     */
    private fun showSpecialDialog() {
        val special = viewModel.specialLiveData.value?.data
        val loyalty = viewModel.placeLoyaltyLiveData.value
        if (loyalty == null) return
        if (special == null) {
            Toast.makeText(
                applicationContext,
                R.string.sorry_there_is_no_data_for_this_special_currently,
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        // The dialog is built from the place loyalty alone and is kept in a field, under a fixed
        // fragment tag.
        specialDialog = LoyaltySpecialDialog.newInstance(loyalty)
        specialDialog?.show(supportFragmentManager, "LoyaltySpecialPromoDialog")
    }
}
