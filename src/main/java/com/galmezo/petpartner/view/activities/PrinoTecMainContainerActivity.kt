/*
 * Hosts the signed-in home screen: a ViewPager2 of tab pages built by TabPagerAdapter, kept in
 * step with a TabLayout, plus an action bar and a pets FAB that are restyled whenever a tab is
 * selected. Extras from push notifications, alarms and deep links are read in setupViews on a cold
 * start and in onNewIntent on a warm start. Each route ends in selectTabDelayed, which changes the
 * page 500 ms later on the main looper, and some routes also open a detail screen. HomeViewModel
 * LiveData drives the FAB, the To-Dos badge and the opening of a pushed appointment. The options
 * menu is rebuilt on tab changes, on resume and on each message broadcast, and it picks its
 * new-messages variant from a stored count.
 */
package com.galmezo.petpartner.view.activities

import analytics.FirebaseAnalyticsHelper
import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.CrashLogger
import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.MenuItemCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.github.pellafen.amplify.prompt.DefaultLayoutPromptView
import com.github.pellafen.amplify.tracking.Amplify
import com.github.pellafen.amplify.tracking.PromptViewEvent
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.local.PrinoTecDB
import com.galmezo.petpartner.data.local.SecurePreferences
import com.galmezo.petpartner.data.local.SharedPreferencesUtil
import com.galmezo.petpartner.data.models.DeepLink
import com.galmezo.petpartner.data.models.db.Animal
import com.galmezo.petpartner.data.models.db.InAppNotification
import com.galmezo.petpartner.data.models.db.Note
import com.galmezo.petpartner.data.models.db.place.CTASourceType
import com.galmezo.petpartner.data.models.dto.RequestAppointmentDTO
import com.galmezo.petpartner.utils.AlarmScheduler
import com.galmezo.petpartner.utils.CalendarHelper
import com.galmezo.petpartner.utils.Resource
import com.galmezo.petpartner.utils.KeyboardUtils
import com.galmezo.petpartner.utils.NotificationHelper
import com.galmezo.petpartner.utils.ResourceStatus
import com.galmezo.petpartner.utils.RootDetector
import com.galmezo.petpartner.utils.WindowInsetsHelper
import com.galmezo.petpartner.view.tabs.AppointmentsDetailActivity
import com.galmezo.petpartner.view.tabs.PlacesFragmentActivity
import com.galmezo.petpartner.viewmodel.HomeViewModel
import com.galmezo.petpartner.viewmodel.PetViewModel
import app.binding.MainContainerBinding
import app.dialog.AddProviderDialog
import app.prinotec.helpers.PlaceAppointmentHelper
import logging.Logger
import app.navigation.AppointmentRequestNavigator
import app.navigation.AppointmentType
import app.navigation.InsuranceNavigator
import app.navigation.PrinoTecNavigator
import app.navigation.PetScreenNavigator
import app.navigation.PushNotifications.PushHandler
import app.navigation.PushNotifications.PushHandler.ParsedPush
import app.navigation.ActivityStarter
import app.navigation.SettingsNavigator
import app.navigation.FragmentInjector.PrinoTecTab
import app.sheets.PetQuickActionsSheet

/**
 * The quick-actions sheet and the add-provider dialog call back into this activity through the
 * override methods further down, such as onAddPet, onRequestAppt, onCreateToDo, onClose and
 * onRefCodeSubmitted.
 */
class PrinoTecMainContainerActivity : PrinoTecActivity(),
    PetQuickActionsSheet.QuickActionListener, AddProviderDialog.ReferralListener {
    /**
     * Created fresh by registerMessageReceiver on each onStart and unregistered in onStop, so a
     * receiver is only registered while the activity is started.
     */
    private var messageReceiver: BroadcastReceiver? = null
    private var selectedTab: TabLayout.Tab? = null
    /**
     * Holds the last menu passed to onCreateOptionsMenu. updateFabVisibility does nothing while
     * this is null, so FAB changes from LiveData before the first menu build are dropped; onStart
     * covers that case by calling refreshFabForCurrentTab first.
     */
    private var optionsMenu: Menu? = null

    private lateinit var binding: MainContainerBinding

    /**
     * The tab chosen by push or deep-link handling. On a cold push start the branches only set it,
     * and a post one second later selects it. Many warm-start branches set it and select it in the
     * same expression through also.
     */
    private var currentTabIndex: Int = PrinoTecTab.YOU.index

    /**
     * Scoped to this activity and built through the factory with the application, so it outlives
     * configuration changes and is shared by every method here.
     */
    private val viewModel: HomeViewModel by viewModels { HomeViewModel.HomeViewModelFactory(application) }

    /**
     * Registered as a field initializer because result launchers must be registered before the
     * activity is started. requestCalendarPermissions launches it, and the permission-to-granted
     * map it returns goes to trackCalendarAccess.
     */
    private val permissionsLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
            trackCalendarAccess(permissions)
        }

    // Inserts a newly added pet at the top of the list and selects it
    private var activityLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK && result.data != null) {
                // The add-pet screen returns the new id in the "animalId" extra. A missing extra
                // gives -1, which the check below rejects, while 0 and any higher value pass.
                val animalId = result.data?.getLongExtra("animalId", -1L) ?: -1L
                if (animalId > -1L) {
                    // If no stored animal matches the id, animal is null and the list is left
                    // unchanged.
                    val animal = PetViewModel.getAnimalById(this, animalId)
                    // Works on a mutable copy so the current LiveData value is not edited in
                    // place. If no list was ever posted, this is null and nothing is inserted.
                    val animals = viewModel.animalsLiveData.value?.toMutableList()
                    if (animals != null && animal != null) {
                        animals.add(0, animal)
                        // The new list is posted first and the new pet is then made the selected
                        // pet, so observers see it both at position 0 and as the selection.
                        viewModel.setAnimals(animals)
                        viewModel.selectedPet = animal
                    }
                }
            }
        }

    /**
     * Order matters: the binding must exist before setupViews touches views, and the observers are
     * attached afterwards, so anything setupViews posts to the view model is already waiting when
     * they start.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        inflateLayout()

        setupViews(savedInstanceState)

        checkRootDetection()

        // The pet list itself is ignored. Each emission recomputes the state from the stored user
        // through PetStateResolver and passes it to updateFabVisibility.
        viewModel.animalsLiveData.observe(this) { petList -> updateFabVisibility(PetStateResolver.resolveState(this)) }
        viewModel.notesLiveData.observe(this) { list -> this.updateTodoBadge(list) }
        // Feeds every emitted sync list straight back into syncList, with a null emission treated
        // as an empty list.
        viewModel.syncListLiveData.observe(this) { list -> viewModel.syncList(list ?: ArrayList()) }

        // Attached after setupViews, so a push navigation posted there by applyObjectIdExtras is
        // already pending when the first appointments result arrives.
        observeAppointmentState()
        applyWindowInsets()

    }

    private fun applyWindowInsets() {
        // The original top padding is captured once, outside the listener, so repeated inset
        // passes do not stack. For example, a base of 8 px and a 24 px status bar always give 32
        // px, never 56 px.
        val paddingTop = binding.coordinator.paddingTop
        ViewCompat.setOnApplyWindowInsetsListener(binding.coordinator) { v, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.statusBars())
            // Adds the status bar height to the top only and keeps the other three sides as they
            // are.
            v.setPadding(v.paddingLeft, paddingTop + bars.top, v.paddingRight, v.paddingBottom)
            // Returns the insets unchanged so that other views in the hierarchy still receive
            // them.
            insets
        }
        ViewCompat.setOnApplyWindowInsetsListener(binding.slidingTabs) { v, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            // The tab strip sits at the bottom, so its bottom padding is replaced by the
            // navigation bar height rather than added to it.
            v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, bars.bottom)
            insets
        }
    }



    private fun inflateLayout() {
        // Inflate the layout with the Binding class
        binding = MainContainerBinding.inflate(layoutInflater)
        // Every later method reads views through binding, so this must run before setupViews.
        setContentView(binding.root)
    }

    /**
     * Builds the pager, tabs and FAB, then picks the first tab. That tab comes from saved state,
     * from push, alarm or deep-link extras, or defaults to YOU. On a fresh start it also shows the
     * rating prompt.
     */
    private fun setupViews(savedInstanceState: Bundle?) {

        // Configure the action bar with the default state
        val bar = supportActionBar
        configureActionBar(bar)
        // Scheduled on every create, and again on each referral code submission in
        // onRefCodeSubmitted.
        AlarmScheduler.scheduleServiceAlarm(this)

        val tabPagerAdapter = TabPagerAdapter(this@PrinoTecMainContainerActivity,this)

        binding.pager.adapter = tabPagerAdapter
        // Swiping is turned off, so pages change only through tab taps and setCurrentItem calls.
        binding.pager.isUserInputEnabled = false

        // The mediator keeps one tab per adapter page and writes getTabTitle as each tab's text.
        // setupTabs runs after attach and overwrites that text with each PrinoTecTab title.
        TabLayoutMediator(binding.slidingTabs, binding.pager) { tab: TabLayout.Tab, position: Int ->
            tab.text = tabPagerAdapter.getTabTitle(position)
        }.attach()

        // Logs the tap, then opens the quick-actions sheet with the appointments CTA pair. The
        // sheet hides the FAB, and onClose shows it again.
        binding.petsFloatingActionButton.setOnClickListener { view: View ->
            FirebaseAnalyticsHelper.logTrackedEvent(AnalyticsAction.TAP, "fab", AnalyticsScreen.PETS_TAB)
            showQuickActionsDialog(
                AnalyticsScreen.PETS_TAB_FAB,
                viewModel.getCtaPair(CTASourceType.APPOINTMENTS)
            )
        }

        setupTabs()

        if (savedInstanceState != null) {
            // "index" is the selected tab position written by onSaveInstanceState. A saved state
            // skips all intent handling, so a recreated activity never replays a push or deep
            // link.
            val tabIndex = savedInstanceState.getInt("index")
            selectTabDelayed(tabIndex)
        } else {
            val bundle = intent.extras
            if (bundle != null) {
                // Defaults to -1 when no starting tab was supplied. It is still passed to
                // selectTabDelayed further down.
                val startingTabIndex = bundle.getInt("startingTabIndex", -1)
                val isPPANotification = bundle.getBoolean("isPPANotification", false)
                if (isPPANotification) {
                    Logger.tag("PETX-718").debug("onCreate: Cold start - isPPANotification=true, parsing push notification")
                    // Returns one ParsedPush subtype per push kind, or null; the null branch logs
                    // that the user is not logged in.
                    val parsed = PushHandler.parsePushNotification(bundle)
                    when (parsed) {
                        is ParsedPush.AppointmentPush -> {
                            Logger.tag("PETX-718").debug("onCreate: Result=Appointment, navigating to APPOINTMENTS tab")
                            // Only records the tab here. The actual selection happens in the
                            // one-second post after this when block.
                            currentTabIndex = PrinoTecTab.APPOINTMENTS.index
                            // Posts the appointment id so that the appointments observer can open
                            // its detail screen once loading succeeds.
                            applyObjectIdExtras(bundle)
                        }
                        is ParsedPush.InsurancePush -> {
                            Logger.tag("PETX-718").debug("onCreate: Result=Insurance, opening insurance")
                            // Opens insurance right away with whatever pet list the view model
                            // holds at this point in onCreate; the tab is left at its default.
                            PushHandler.openInsurance(
                                this@PrinoTecMainContainerActivity,
                                parsed.animalId, parsed.placeId, viewModel.animalsLiveData.value
                            )
                        }
                        is ParsedPush.MessagesPush -> {
                            Logger.tag("PETX-718").debug("onCreate: Result=Messages, navigating to YOU tab and opening messages")
                            currentTabIndex = PrinoTecTab.YOU.index
                            // Records YOU as the tab and opens the messages screen straight away,
                            // before the delayed tab change.
                            PushHandler.openMessagesFromPush(this@PrinoTecMainContainerActivity)
                        }
                        is ParsedPush.ArticlePush -> {
                            Logger.tag("PETX-718").debug("onCreate: Result=Article, navigating to YOU tab")
                            currentTabIndex = PrinoTecTab.YOU.index
                            openArticle(parsed.contentId, parsed.categoryId, "push_notification")
                        }
                        is ParsedPush.ToDosPush -> {
                            Logger.tag("PETX-718").debug("onCreate: Result=ToDos, navigating to TODOS tab")
                            currentTabIndex = PrinoTecTab.TODOS.index
                        }
                        is ParsedPush.AppointmentRequestPush -> {
                            Logger.tag("PETX-718").debug("onCreate: Result=AppointmentRequest, navigating to PROVIDERS tab")
                            currentTabIndex = PrinoTecTab.PROVIDERS.index
                            PushHandler.openAppointmentRequest(this@PrinoTecMainContainerActivity, parsed.placeId, parsed.animalId)
                        }
                        is ParsedPush.ReminderRecordsPush -> {
                            Logger.tag("PETX-718").debug("onCreate: Result=ReminderRecords, navigating to PETS tab with animalId=${parsed.animalId}")
                            currentTabIndex = PrinoTecTab.PETS.index
                            // The pet is loaded into the view model before openPetFromPush runs,
                            // and the lambda then opens the reminders screen for the pet it
                            // receives.
                            viewModel.loadPetById(parsed.animalId)
                            PushHandler.openPetFromPush(
                                this@PrinoTecMainContainerActivity,
                                parsed.animalId,
                                InAppNotification.NotificationType.ReminderRecordsPush
                            ) { pet -> PetScreenNavigator.openReminders(this@PrinoTecMainContainerActivity, pet.animalId) }
                        }
                        is ParsedPush.LabResultsPush -> {
                            Logger.tag("PETX-718").debug("onCreate: Result=LabResults, navigating to PETS tab with animalId=${parsed.animalId}")
                            currentTabIndex = PrinoTecTab.PETS.index
                            viewModel.loadPetById(parsed.animalId)
                            // Beside the navigation lambda, this push type also passes a lambda
                            // that evaluates showLabPanels on the animal, which the other pet push
                            // types do not pass.
                            PushHandler.openPetFromPush(
                                this@PrinoTecMainContainerActivity,
                                parsed.animalId,
                                InAppNotification.NotificationType.LabResultsPush,
                                { animal -> animal.showLabPanels() }
                            ) { pet -> PetScreenNavigator.openLabResults(this@PrinoTecMainContainerActivity, pet.animalId) }
                        }
                        is ParsedPush.PrescriptionsPush -> {
                            Logger.tag("PETX-718").debug("onCreate: Result=Prescriptions, navigating to PETS tab with animalId=${parsed.animalId}")
                            currentTabIndex = PrinoTecTab.PETS.index
                            viewModel.loadPetById(parsed.animalId)
                            PushHandler.openPetFromPush(
                                this@PrinoTecMainContainerActivity,
                                parsed.animalId,
                                InAppNotification.NotificationType.PrescriptionsPush
                            ) { pet -> PetScreenNavigator.openPrescriptions(this@PrinoTecMainContainerActivity, pet.animalId) }
                        }
                        // No tab is recorded here, so the delayed post below selects
                        // currentTabIndex at its YOU default.
                        null -> Logger.tag("PETX-718").debug("onCreate: Result=null (user not logged in)")
                    }
                    // After the one-second post, selectTabDelayed waits another 500 ms, so the
                    // pushed tab changes about 1.5 s after onCreate. That is later than the plain
                    // 500 ms selection of startingTabIndex below, so the pushed tab ends up
                    // selected.
                    Handler(Looper.getMainLooper()).postDelayed({
                        selectTabDelayed(currentTabIndex)
                    }, 1000L)
                }
                val isAlarmNotification = bundle.getBoolean("alarmNotification", false)
                if (isAlarmNotification) {
                    selectTabDelayed(PrinoTecTab.TODOS.index)
                }
                val isCareCreditAutoDeepLink = bundle.getBoolean("isCareCreditAutoDeepLink", false)
                val isInsMarketAutoDeepLink = bundle.getBoolean("isInsMarketAutoDeepLink", false)
                val insuranceReminderNotificationKey = bundle.getString("insurance_reminder_notification_key", "")
                // Bundle.getLong returns 0 when a key is absent, so a bundle without these extras
                // loads pet 0 and gives a placeId of 0.
                val placeId = bundle.getLong("placeId")
                val petId = bundle.getLong("animalId")
                viewModel.loadPetById(petId)
                // Posted for every bundle, even when a deep-link branch below also selects a tab.
                // Posts with equal delays run in order, so a later selectTabDelayed call wins.
                selectTabDelayed(startingTabIndex)
                // At most one of these branches runs, checked in order: care credit, insurance
                // marketplace, insurance reminder, then the destination key.
                if (isCareCreditAutoDeepLink) {
                    handleCareCreditDeepLink(placeId)
                } else if (isInsMarketAutoDeepLink) {
                    // This branch reads the pet from the "petId" extra, while loadPetById above
                    // used "animalId".
                    openInsuranceFromDeepLink(
                        bundle.getLong("placeId"),
                        bundle.getLong("petId"),
                        AnalyticsScreen.DEEPLINK
                    )
                } else if (insuranceReminderNotificationKey.isNotEmpty() && insuranceReminderNotificationKey == "insurance_reminder_notification") {
                    // also stores YOU in currentTabIndex and then passes the same value on to
                    // selectTabDelayed.
                    selectTabDelayed(PrinoTecTab.YOU.index.also { currentTabIndex = it })
                } else {
                    // Defaults to -1. toInt keeps only the low 32 bits, so an id beyond the Int
                    // range reaches openCarouselItem as a different number.
                    val places = bundle.getLong("newPlaceId", -1L)
                    val destinationKey = bundle.getString("deeplinkDestinationKey", "")

                    // An absent destination key becomes an empty string before lookup, and any
                    // result other than PROVIDERS or ARTICLE does nothing.
                    when (DeepLink.byBranchKey(destinationKey)) {
                        DeepLink.PROVIDERS -> {
                            viewModel.openCarouselItem(places.toInt(), this)
                        }
                        DeepLink.ARTICLE -> {
                            val contentIdStr = bundle.getString("contentId")
                            // The id may arrive as a String or as an Int extra. A non-empty string
                            // is parsed with toIntOrNull, so "42" gives 42 and "abc" gives null.
                            // Otherwise only a positive Int is kept, so an absent key or a 0 gives
                            // null.
                            val contentIdParsed = if (contentIdStr.isNullOrEmpty()) {
                                bundle.getInt("contentId", -1).takeIf { it > 0 }
                            } else {
                                contentIdStr.toIntOrNull()
                            }
                            val categoryIdStr = bundle.getString("categoryId")
                            // Same rule as contentId: a string wins when non-empty, and an Int
                            // counts only if positive.
                            val categoryIdParsed = if (categoryIdStr.isNullOrEmpty()) {
                                bundle.getInt("categoryId", -1).takeIf { it > 0 }
                            } else {
                                categoryIdStr.toIntOrNull()
                            }
                            selectTabDelayed(PrinoTecTab.YOU.index.also { currentTabIndex = it })
                            openArticle(
                                contentIdParsed,
                                categoryIdParsed,
                                "deeplink"
                            )
                        }
                        else -> { /* no-op */
                        }
                    }
                }
            } else {
                selectTabDelayed(PrinoTecTab.YOU.index)
            }
        }
        // The rating prompt is offered only on a fresh create, not when the activity is recreated
        // from saved state.
        if (savedInstanceState == null) {
            val bottomPrompt = findViewById<DefaultLayoutPromptView>(R.id.prompt_view)
            bottomPrompt.addPromptEventListener { promptEvent ->
                // Fades the prompt out once the thank-you state has been shown
                if (promptEvent == PromptViewEvent.THANKS_SHOWN) {
                    val fadeOut: Animation = AlphaAnimation(1f, 0f)
                    // Fades from full to zero opacity over 2500 ms, and the listener then removes
                    // the view from layout.
                    fadeOut.duration = 2500
                    bottomPrompt.animation = fadeOut
                    fadeOut.setAnimationListener(object : Animation.AnimationListener {
                        override fun onAnimationStart(animation: Animation) {}
                        override fun onAnimationEnd(animation: Animation) {
                            // Set to GONE after the fade so the finished prompt no longer takes up
                            // space.
                            bottomPrompt.visibility = View.GONE
                        }

                        override fun onAnimationRepeat(animation: Animation) {}
                    })
                }
            }
            // Hands the view to the shared Amplify instance, which decides whether to show the
            // prompt now.
            Amplify.getSharedInstance().promptIfReady(bottomPrompt)
        }
    }

    private fun applyObjectIdExtras(bundle: Bundle) {
        // objectId is stored as an Int and widened to Long. If it is absent or not positive,
        // appointmentId is used instead. For example, with no objectId and an appointmentId of 55,
        // the value 55 is posted, with animalId and placeId at -1 when absent.
        var objectId = bundle.getInt("objectId", -1).toLong()
        val animalId = bundle.getLong("animalId", -1L)
        val placeId = bundle.getLong("placeId", -1L)
        if (objectId <= 0L) {
            objectId = bundle.getLong("appointmentId", -1L)
        }
        // When neither key holds a positive id, nothing is posted and no detail screen opens.
        if (objectId <= 0L) return
        viewModel.postPushNavigation(objectId, animalId, placeId)
    }

    /**
     * Applies the YOU-tab look: a white bar showing the custom toolbar image instead of a title, a
     * white background, the FAB hidden, and white system bars. It runs at setup and whenever tab 0
     * is selected.
     */
    private fun configureActionBar(bar: ActionBar?) {
        if (bar != null) {
            bar.title = ""
            bar.setBackgroundDrawable(ColorDrawable(getColor(R.color.white)))
            bar.setDisplayShowCustomEnabled(true)
            bar.setDisplayShowHomeEnabled(false)
            bar.setDisplayShowTitleEnabled(false)
            bar.elevation = 0f

            // Inflate the custom toolbar image into the ActionBar
            val inflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val customView =
                inflater.inflate(R.layout.toolbar_image, binding.root, false)
            bar.customView = customView
        }

        // Hide the FAB by default
        binding.petsFloatingActionButton.hide()

        binding.coordinator.background =
            ColorDrawable(ContextCompat.getColor(this.applicationContext, R.color.white))

        WindowInsetsHelper.also { wih ->
            wih.setStatusBarStyle(window, ContextCompat.getColor(this, R.color.white), false)
            wih.setNavigationBarStyle(window, ContextCompat.getColor(this, R.color.white), true)
        }
    }

    /**
     * Updates the FAB visibility based on the pet state
     * @param state The current pet state
     */
    private fun updateFabVisibility(state: PetsState) {
        // Without a built menu nothing happens, so calls made before the first onCreateOptionsMenu
        // leave the FAB as it was.
        if (optionsMenu == null) return

        // resolveState only returns NO_PETS or USER_HAS_PETS, so DEFAULT reaches this else branch
        // only if another caller passes it.
        when (state) {
            PetsState.NO_PETS -> {
                // Hide FAB when user has no pets
                binding.petsFloatingActionButton.hide()
            }
            // Both USER_HAS_PETS and DEFAULT states are governed by the current tab
            else -> refreshFabForCurrentTab()
        }
    }

    /**
     * Applies a tab style
     * */
    private fun applyTabStyle(tab: PrinoTecTab) {
        // Styles the bar for the non-YOU tabs: main_cta background and no custom view, title or
        // home display.
        supportActionBar?.run {
            setTitle(tab.title)
            setBackgroundDrawable(ColorDrawable(getColor(R.color.main_cta)))
            setDisplayShowCustomEnabled(false)
            setDisplayShowHomeEnabled(false)
            setDisplayShowTitleEnabled(false)
            elevation = 0.0f
        }

        // onTabSelected changes the page before calling this method, so refreshFabForCurrentTab
        // already sees PETS as the current item.
        if (tab == PrinoTecTab.PETS) {
            refreshFabForCurrentTab()
        } else {
            binding.petsFloatingActionButton.hide()
        }

        // The coordinator turns blue on the other tabs, while configureActionBar sets it back to
        // white for YOU.
        binding.coordinator.background =
            ColorDrawable(ContextCompat.getColor(this.applicationContext, R.color.prinotec_blue))

        WindowInsetsHelper.also { wih ->
            wih.setStatusBarStyle(window, ContextCompat.getColor(this, R.color.white), true)
            wih.setNavigationBarStyle(window, ContextCompat.getColor(this, R.color.white), true)
        }

    }

    private fun observeAppointmentState() {
        // Every emission, whether loading, error or success, is passed on, and
        // openAppointmentDetail filters out the ones it cannot use.
        viewModel.getAppointmentsLiveData().observe(this) { dataResource ->
            openAppointmentDetail(dataResource)
        }
    }

    // Opens the detail screen of the selected appointment once the appointments have loaded
    private fun openAppointmentDetail(dataResource: Resource<*>) {
        // Waits until a selected appointment exists and the load has succeeded; this runs on every
        // emission of the appointments.
        val selectedAppointment = viewModel.getPushNavigation().value ?: return
        // Any status other than SUCCESS returns while keeping the pending navigation, so a later
        // successful emission can still open it.
        if (dataResource.status != ResourceStatus.SUCCESS) return

        // Missing lists count as empty, so an id found in none of them falls through to the last
        // two cases of the when below.
        val cancelledAppointments = viewModel.cancelledAppointments().value ?: emptyList()
        val completedAppointments = viewModel.pastAppointments().value ?: emptyList()
        val upcomingAppointments = viewModel.getUpcomingAppointmentsLiveData().value ?: emptyList()
        val upcomingId = selectedAppointment.appointmentId
        val isUpcoming = upcomingAppointments.any { it.appointmentId == upcomingId }
        //determines which view type to display as the destination view
        val isCompleted = completedAppointments.any { it.appointmentId == upcomingId }
        val isCancelled = cancelledAppointments.any { it.appointmentId == upcomingId }
        // The page depends on which list holds the id and whether any cancellations exist. With
        // cancellations, the order is cancelled 0, completed 1, upcoming 2; without them,
        // completed 0, upcoming 1. For example, an upcoming id with one cancellation gives 2. The
        // cancelled check comes first, so an id in both cancelled and completed gives 0.
        viewModel.setSelectedPage(
            when {
                isCancelled -> 0
                isCompleted -> if (cancelledAppointments.isEmpty()) 0 else 1
                isUpcoming -> if (cancelledAppointments.isEmpty()) 1 else 2
                cancelledAppointments.isEmpty() -> 0
                else -> 1
            }
        )

        val detailIntent = Intent(this, AppointmentsDetailActivity::class.java).apply {
            putExtra("appointmentId", selectedAppointment.appointmentId)
        }
        // Starts the detail screen and then clears the pending navigation, so the null guard at
        // the top stops later emissions from opening it again.
        startActivity(detailIntent)
        viewModel.clearPushNavigation()
    }

    /**
     * Shows the quick actions dialog
     * @param location The screen location where the action was triggered
     * @param cta The call-to-action pair to display in the dialog
     */
    private fun showQuickActionsDialog(location: AnalyticsScreen, cta: Pair<Boolean?, String?>?) {
        val frag = PetQuickActionsSheet.newInstance(location, cta)
        // The FAB is hidden while the sheet is open, and onClose shows it again.
        frag.show(supportFragmentManager, "PetsQuickActionsDialogFragment")
        binding.petsFloatingActionButton.hide()
    }

    private fun checkCalendarPermission() {
        // Acts only when calendar permission is missing and isPermissionAllowed returns true. The
        // denial record is saved as soon as the request is launched, not in the result callback.
        if (!CalendarHelper.hasCalendarPermissions(this)) {
            if (isPermissionAllowed(Manifest.permission.WRITE_CALENDAR)) {
                requestCalendarPermissions()
                savePermissionDenied(Manifest.permission.WRITE_CALENDAR)
            }
        }
    }

    private fun requestCalendarPermissions() {
        val permissions = arrayOf(
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR
        )
        // Launches once with both permissions as soon as either one is not granted. For example,
        // with READ granted and WRITE not, the loop skips READ and then requests both.
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                continue
            }
            permissionsLauncher.launch(permissions)
            break
        }
    }

    private fun trackCalendarAccess(permissions: Map<String, Boolean>) {
        // Any false value logs "no" and returns. An all-true map, or an empty one, falls through
        // and logs "yes".
        if (permissions.isNotEmpty()) {
            for (isGranted in permissions.values) {
                if (!isGranted) {
                    val params = mapOf("accessGranted" to "no")
                    FirebaseAnalyticsHelper.logTrackedEventWithParams(
                        AnalyticsAction.TAP,
                        "calendarAccess",
                        AnalyticsScreen.APPOINTMENTS_TAB,
                        params
                    )
                    return
                }
            }
        }
        val params = mapOf("accessGranted" to "yes")
        FirebaseAnalyticsHelper.logTrackedEventWithParams(
            AnalyticsAction.TAP,
            "calendarAccess",
            AnalyticsScreen.APPOINTMENTS_TAB,
            params
        )
    }


    /**
     * Runs on the first build and after every invalidateOptionsMenu call, which comes from tab
     * selection, onResume and message broadcasts. Each run therefore repeats the analytics for the
     * current page as well as inflating its menu.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        optionsMenu = menu
        val index = binding.pager.currentItem
        // Any page other than index 0 asks the view model to refresh pets.
        if (index > 0) {
            viewModel.refreshPetsLiveData.postValue(true)
        }


        // Handle options menu using if-else if
        if (index == PrinoTecTab.YOU.index) {
            inflateYouMenu(menu)
            FirebaseAnalyticsHelper.logScreenView(AnalyticsScreen.YOU_TAB)
            viewModel.trackYouTabViews()
        } else if (index == PrinoTecTab.PETS.index) {
            // Re-checks the FAB on each PETS rebuild, which now passes the optionsMenu guard
            // because the menu was just stored.
            updateFabVisibility(PetStateResolver.resolveState(this))
            FirebaseAnalyticsHelper.logScreenView(AnalyticsScreen.PETS_TAB)
            inflateMessagesMenu(R.menu.appointments_menu_new_messages, menu, R.menu.appointments_menu)

            // Analytics for pets tab rendering with an animal
            val date = viewModel.todoDisplayLiveData.value ?: false

            // A null value counts as false and is logged as "no".
            val params = mapOf("isComplete" to (if (date) "yes" else "no"))

            FirebaseAnalyticsHelper.logTrackedEventWithParams(
                AnalyticsAction.LOAD,
                "petProfileComplete",
                AnalyticsScreen.PETS_TAB,
                params
            )

            // Analytics for insurance card being present
            val insuranceEnabled = viewModel.isInsuranceEnabled()
            // Safety check for selectedPetLiveData
            if (viewModel.selectedPetLiveData.value == null) {
                viewModel.selectedPetLiveData.setValue(
                    viewModel.animalsLiveData.value?.firstOrNull()
                )
            }
            val selectedAnimal = viewModel.selectedPetLiveData.value
            if (selectedAnimal != null) {
                // The card shows only for an uninsured dog or cat while insurance is enabled, and
                // the logged event name records whether a cached price estimate already exists.
                val showInsurance = !selectedAnimal.isPetInsured() && selectedAnimal.isDogOrCat() && insuranceEnabled
                
                if (showInsurance) {
                    val cached = selectedAnimal.additionalData?.hasInsurancePriceEstimateData() == true
                    
                    val customParams = if (cached) {
                        "insuranceShownCaching"
                    } else {
                        "insuranceShownNoCaching"
                    }
                    
                    FirebaseAnalyticsHelper.logTrackedEvent(
                        AnalyticsAction.LOAD,
                        customParams,
                        AnalyticsScreen.PETS_TAB
                    )
                } else {
                    FirebaseAnalyticsHelper.logTrackedEvent(
                        AnalyticsAction.LOAD,
                        "insuranceNotShown",
                        AnalyticsScreen.PETS_TAB
                    )
                }
            }
        } else if (index == PrinoTecTab.PROVIDERS.index) {
            FirebaseAnalyticsHelper.logScreenView(AnalyticsScreen.PROVIDERS_TAB)
            inflateMessagesMenu(R.menu.appointments_menu_new_messages, menu, R.menu.appointments_menu)

            viewModel.refreshPlaces(false, eventLocation = AnalyticsScreen.PROVIDERS_TAB)
        } else if (index == PrinoTecTab.TODOS.index) {
            FirebaseAnalyticsHelper.logScreenView(AnalyticsScreen.TO_DOS_TAB)
            inflateMessagesMenu(R.menu.appointments_menu_new_messages, menu, R.menu.appointments_menu)
        } else if (index == PrinoTecTab.APPOINTMENTS.index) {
            inflateMessagesMenu(R.menu.appointments_menu_new_messages, menu, R.menu.appointments_menu)
            FirebaseAnalyticsHelper.logScreenView(AnalyticsScreen.APPOINTMENTS_TAB)
        }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onCreateToDo(eventLocation: AnalyticsScreen) {
        // With exactly one pet, that pet is preselected for the new to-do; with none or several,
        // the screen opens without a pet.
        val user = PrinoTecActivity.getUserWithAnimals(this)
        val animals = user?.animals ?: ArrayList()
        if (animals.size == 1) {
            PrinoTecNavigator.openCreateToDo(this, eventLocation, animals[0])
        } else {
            PrinoTecNavigator.openCreateToDo(this, eventLocation)
        }
    }

    private fun inflateYouMenu(menu: Menu) {
        inflateMessagesMenu(R.menu.home_menu_new_messages, menu, R.menu.home_menu)

        if (NotificationHelper.areNotificationsAllowed(this)) {
            // Item 1 of the home menu is treated as the settings item. The gear gets a badge and a
            // different accessibility text when notifications are not allowed.
            menu.getItem(1).icon = ContextCompat.getDrawable(this, R.drawable.ic_gear)
            setMenuItemDescription(menu, R.string.accessibility_user_settings_message)
        } else {
            menu.getItem(1).icon = ContextCompat.getDrawable(this, R.drawable.ic_gear_badge)
            setMenuItemDescription(menu, R.string.accessibility_user_settings_push_disabled_message)
        }
    }

    private fun inflateMessagesMenu(newMessagesMenu: Int, menu: Menu, defaultMenu: Int) {
        val messageCount = SharedPreferencesUtil.getNotificationCount(this)
        // Any positive stored count selects the new-messages layout. The count goes up in the
        // broadcast receiver and the menu is rebuilt afterwards.
        if (messageCount > 0) {
            menuInflater.inflate(newMessagesMenu, menu)
            setMenuItemDescription(menu, R.string.accessibility_user_messages_new_messages)
        } else {
            menuInflater.inflate(defaultMenu, menu)
            setMenuItemDescription(menu, R.string.accessibility_user_messages_no_unread)
        }
    }

    private fun setMenuItemDescription(menu: Menu, descriptionResId: Int) {
        val item = menu.findItem(R.id.user_messages)
        // Menus without a user_messages item are left without a description.
        if (item != null) {
            val desc = resources.getString(descriptionResId)
            MenuItemCompat.setContentDescription(item, desc)
        }
    }

    /**
     * Shows the overdue to-do count on the To-Dos tab, or an empty badge while
     * the progressive onboarding should be shown.
     */
    fun updateTodoBadge(list: List<Note>?) {
        // A null list leaves the badge as it is. The overdue count beats the onboarding badge,
        // which beats removal. For example, three notes with two overdue, one of them completed,
        // show a badge of 1.
        if (list != null) {
            var overdueCount = 0
            for (note in list) {
                if (note.isOverDue && !note.isCompleted) {
                    overdueCount++
                }
            }
            // Checked even when there are overdue notes, although it only matters when the overdue
            // count is 0.
            val showOnboarding = SharedPreferencesUtil.shouldShowToDoProgressiveOnboarding(list, this)
            val tab = binding.slidingTabs.getTabAt(PrinoTecTab.TODOS.index)
            if (tab != null) {
                if (overdueCount > 0) {
                    tab.orCreateBadge.number = overdueCount
                    return
                }
                if (showOnboarding) {
                    tab.orCreateBadge.clearNumber()
                    return
                }
                tab.removeBadge()
            }
        }
    }

    override fun onRefCodeSubmitted(refCode: String) {
        // Rescheduled before validation, so it runs even for a code that is rejected.
        AlarmScheduler.scheduleServiceAlarm(this)
        // Trims spaces and control characters. For example " 01234 " becomes "01234", passes the 4
        // to 6 digit check, and adds the place whose referral code is 1234.
        val placeRef = refCode.trim { it <= ' ' }
        if (!TextUtils.isEmpty(placeRef)) {
            // Length and digits are checked after trimming, so leading zeros count. "0000" passes
            // both checks but parses to 0 and gets the invalid dialog, while "1234567" fails the
            // length check.
            if (placeRef.length in 4..6 && placeRef.matches("[0-9]+".toRegex())) {
                val carouselId = placeRef.toInt()
                if (carouselId > 0) {
                    viewModel.addPlaceByReferralCode(carouselId, this)
                } else {
                    showInvalidCodeDialog()
                }
            } else {
                showInvalidCodeDialog()
            }
        } else {
            showInvalidCodeDialog()
        }
    }

    override fun onAddPet(eventLocation: AnalyticsScreen) {
        // The add-pet screen reports back through activityLauncher, whose callback inserts and
        // selects the new pet.
        PetScreenNavigator.openAddPet(this, activityLauncher, eventLocation)
    }


    override fun onRequestAppt(eventLocation: AnalyticsScreen) {
        // A request is only made straight away when exactly one home place is found; zero or
        // several places send the user to the providers tab instead.
        val homePlaces = PrinoTecDB.getInstance(this).findHomePlaces(50)
        if (homePlaces.size == 1) {
            val place = homePlaces[0]

            // Log the event with specific place appointments
            val bundle = PlaceAppointmentHelper.buildCtaBundle(CTASourceType.APPOINTMENTS, place)
            // The single-place path logs a CTA bundle built from that place, while the other path
            // logs the event without one.
            FirebaseAnalyticsHelper.logTrackedEvent(AnalyticsAction.TAP, "requestAppt", eventLocation, bundle)

            // Handle place action
            if (PlaceAppointmentHelper.canRequestAppointment(place)) {
                val user = PrinoTecActivity.getUserWithAnimals(this)
                val animals: List<Animal> = user?.animals ?: ArrayList()
                // A pet is preselected only when the user has exactly one.
                val currentPet = if (animals.size == 1) animals[0] else null

                // eventLocation goes into the constructor and is assigned again inside apply, and
                // the place and request type are set there too.
                val dto = RequestAppointmentDTO(
                    eventLocation = eventLocation,
                ).apply {
                    this.placeId = place.placeId
                    this.eventLocation = eventLocation
                    this.appointmentType = AppointmentType.REQUEST_APPOINTMENT
                    if (currentPet != null) this.selectedAnimalId = currentPet.animalId
                }

                AppointmentRequestNavigator.requestAppointment(
                    this,
                    place.providerServices,
                    dto,
                    eventLocation,
                    place,
                    currentPet
                )
            } else {
                val dialog = PlaceAppointmentHelper.buildRxRefillDeniedDialog(this, place, false)
                // The builder may return null, in which case no dialog is shown.
                dialog?.show()
            }
        } else {
            FirebaseAnalyticsHelper.logTrackedEvent(AnalyticsAction.TAP, "requestAppt", eventLocation)
            PrinoTecNavigator.openProvidersTab(this)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the request code is checked, not the result. 21 is the code used by
        // handleCareCreditDeepLink, and coming back from that screen reselects PROVIDERS.
        when (requestCode) {
            21 -> selectTabDelayed(PrinoTecTab.PROVIDERS.index)
            20 -> selectTabDelayed(PrinoTecTab.APPOINTMENTS.index)
        }
    }

    private fun openArticle(contentId: Int?, categoryId: Int?, source: String) {
        // Only the two ids reach the view model, and either one may be null.
        viewModel.postArticleNavigation(contentId, categoryId)
    }

    override fun onClose(eventLocation: AnalyticsScreen) {
        // Called when the quick-actions sheet closes, to show the FAB again after
        // showQuickActionsDialog hid it.
        binding.petsFloatingActionButton.show()
    }

    private fun setupTabs() {
        // Labels each tab from its PrinoTecTab entry at that entry's index. A position with no tab
        // is skipped by the safe calls.
        for (prinoTecTab in PrinoTecTab.entries) {
            val tab = binding.slidingTabs.getTabAt(prinoTecTab.index)
            tab?.setContentDescription(prinoTecTab.contentDescription)
            tab?.setText(prinoTecTab.title)
        }

        // One empty bundle and one action bar reference are captured here and shared by every
        // later tab event.
        val bundle = Bundle()
        val bar = supportActionBar
        binding.slidingTabs.addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {

            override fun onTabSelected(tab: TabLayout.Tab) {
                // The page is switched first so that the styling calls below see the new current
                // item.
                binding.pager.setCurrentItem(tab.position, false)

                when (tab.position) {
                    0 -> {
                        configureActionBar(bar)
                        FirebaseAnalyticsHelper.logEventWithBundle("tap_you_tab", bundle)
                    }

                    1 -> {
                        applyTabStyle(PrinoTecTab.PETS)
                        FirebaseAnalyticsHelper.logEventWithBundle("tap_pets_tab", bundle)
                    }

                    4 -> {
                        applyTabStyle(PrinoTecTab.APPOINTMENTS)
                        checkCalendarPermission()
                        FirebaseAnalyticsHelper.logEventWithBundle("tap_appointments_tab", bundle)
                    }

                    2 -> {
                        applyTabStyle(PrinoTecTab.PROVIDERS)
                        FirebaseAnalyticsHelper.logEventWithBundle("tap_providers_tab", bundle)
                    }

                    3 -> {
                        applyTabStyle(PrinoTecTab.TODOS)

                        // Request alarm permission
                        if (!SharedPreferencesUtil.hasAlarmPermissionBeenShown(this@PrinoTecMainContainerActivity)) {
                            showAlarmPermissionDialog(false)
                        }
                        // The badge is updated from the current notes, and the same list is handed
                        // to the onboarding check two seconds later.
                        val todos = viewModel.notesLiveData.value
                        updateTodoBadge(todos)

                        // Check for To-Dos onboarding
                        try {
                            // The try covers only scheduling the post. The lambda runs later,
                            // outside the try, so exceptions it throws are not caught here.
                            Handler(Looper.getMainLooper()).postDelayed({
                                onToDoOnboarding(todos,this@PrinoTecMainContainerActivity)
                            }, 2000L)
                        } catch (ex: Exception) {
                            FirebaseCrashlytics.getInstance().recordException(ex)
                        }

                        FirebaseAnalyticsHelper.logEventWithBundle("tap_toDos_tab", bundle)
                    }
                }
                // Rebuilds the menu for the new page, which also runs that page's analytics in
                // onCreateOptionsMenu.
                invalidateOptionsMenu()
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                selectedTab = tab
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
                // Reselecting a tab only writes a debug log.
                Logger.debug("onTabReselected " + tab.position)
            }
        })
    }

    private fun onToDoOnboarding(todos: List<Note>?, activity: PrinoTecMainContainerActivity) {
        // Check to-dos progressive onboarding
        // Marks the blank-state onboarding as shown once the check says it should appear.
        if (SharedPreferencesUtil.shouldShowToDoProgressiveOnboarding(todos, activity)) {
            // Uses the list captured when the tab was tapped, so notes loaded in the two seconds
            // since then are not considered.
            SharedPreferencesUtil.saveToDoOnboardingBlankStateShown(activity, true)
        }
    }

    private fun handleCareCreditDeepLink(placeId: Long) {
        // A placeId of 0 or less, including an absent extra, does nothing.
        if (placeId > 0) {
            // Timeline: the outer post runs at 300 ms, and its tab change lands at about 800 ms.
            // The education screen starts at about 600 ms, and only when a current user exists and
            // shouldShowCareCreditModal is set.
            Handler(Looper.getMainLooper()).postDelayed({
                selectTabDelayed(PrinoTecTab.PROVIDERS.index.also { currentTabIndex = it })
                if (PrinoTecActivity.currentUser != null && PrinoTecActivity.shouldShowCareCreditModal) {
                    val careCreditIntent = Intent(
                        this@PrinoTecMainContainerActivity,
                        CareCreditEducationActivity::class.java
                    ).apply { putExtra("placeId", placeId) }

                    Handler(Looper.getMainLooper()).postDelayed({
                        ActivityStarter.startForResult(
                            this@PrinoTecMainContainerActivity,
                            careCreditIntent,
                            21
                        )
                    }, 300L)
                }
            }, 300L)
        }
    }

    private fun openInsuranceFromDeepLink(
        placeId: Long,
        receiptPetId: Long,
        eventLocation: AnalyticsScreen
    ) {
        // Switches to YOU and opens the insurance flow with the given pet and place and the
        // current pet list.
        selectTabDelayed(PrinoTecTab.YOU.index.also { currentTabIndex = it })
        InsuranceNavigator.openWithActivePets(
            this,
            receiptPetId,
            placeId,
            eventLocation,
            viewModel.animalsLiveData.value
        )
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val pager = binding.pager
        val currentPage = pager.currentItem

        when (item.itemId) {

            R.id.user_messages -> {
                // The pager position is used as an index into PrinoTecTab.entries, so page
                // positions must match entry order.
                val tab = PrinoTecTab.entries.toTypedArray()[currentPage]
                FirebaseAnalyticsHelper.logTrackedEvent(
                    AnalyticsAction.TAP,
                    "messages",
                    tab.analyticsScreen
                )

                // Set origin for deep link to open correct page on back
                val origin = when (currentPage) {
                    PrinoTecTab.YOU.index -> "home_page"
                    PrinoTecTab.APPOINTMENTS.index -> "appointments"
                    else -> ""
                }

                PrinoTecNavigator.openMessages(this, origin)
                return true
            }

            R.id.user_settings -> {
                // Settings is logged as a YOU-tab tap whatever page is current.
                FirebaseAnalyticsHelper.logTrackedEvent(AnalyticsAction.TAP,"settings",AnalyticsScreen.YOU_TAB)
                ActivityStarter.startActivity(this, Intent(this, SettingsActivity::class.java))
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    private fun checkRootDetection() {
        val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        // Remote config must hold exactly "1" and the device must be detected as rooted before the
        // dialog is shown.
        val checkRoot = firebaseRemoteConfig.getString("root_detection") == "1"
        val hasDeviceBeenUnlocked = RootDetector.isDeviceRooted(this)
        if (checkRoot && hasDeviceBeenUnlocked) {
            PrinoTecActivity.showRootDetectedDialog(this)
        }
    }

    private fun showInvalidCodeDialog() {
        // Used for every rejection in onRefCodeSubmitted: blank input, wrong length or characters,
        // or a value of zero.
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.invalid_code_entered)
        builder.setMessage(R.string.please_double_check_your_code)
        builder.setPositiveButton(R.string.ok, null)
        builder.show()
    }

    private fun checkForAppUpdate() {
        val preferences =
            SecurePreferences(applicationContext)
        // The stored flag is cleared right after it is read, so each flag shows the dialog at most
        // once. If updateDialogBuilder is null, the flag is still cleared and nothing is shown.
        val updateAvail = preferences.getBoolean("IS_UPDATE_AVAILABLE", false)
        if (updateAvail) {
            val defaultMsg =
                getString(R.string.there_is_a_new_version_of_prinotec_available)
            // Falls back to the bundled text when the server sent no message.
            val message = preferences.getString("UPDATE_SERVER_MESSAGE", defaultMsg)
            preferences.putBoolean("IS_UPDATE_AVAILABLE", false)
            updateDialogBuilder?.setMessage(message)
            updateDialogBuilder?.show()
        }
    }

    private fun refreshFabForCurrentTab() {
        val fab = binding.petsFloatingActionButton
        val pager = binding.pager
        val currentIndex = pager.currentItem
        val petsTabIndex = PrinoTecTab.PETS.index
        // The FAB is shown only while the pager's current page is the PETS index.
        if (currentIndex == petsTabIndex) {
            fab.show()
        } else {
            fab.hide()
        }
    }

    /**
     * Warm-start counterpart of the intent handling in setupViews. Here each push branch selects
     * its tab at once through selectTabDelayed instead of waiting one second, and the insurance
     * reminder key only matters together with the alarm flag, where it picks PETS.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val extras = intent.extras
        if (extras != null) {
            val isPPANotification = extras.getBoolean("isPPANotification", false)
            val isInsMarketAutoDeepLink = extras.getBoolean("isInsMarketAutoDeepLink", false)
            val insuranceReminderNotificationKey =
                extras.getString("insurance_reminder_notification_key", "")
            // Absent keys read as 0, so pet 0 is loaded for an intent without an "animalId" extra.
            val animalId = extras.getLong("animalId")
            viewModel.loadPetById(animalId)

            //Care Credit
            val isCareCreditAutoDeepLink = extras.getBoolean("isCareCreditAutoDeepLink", false)
            val placeId = extras.getLong("placeId")

            if (isPPANotification) {
                Logger.tag("PETX-718").debug("handleIntent: Warm start - isPPANotification=true, parsing push notification")
                val parsed = PushHandler.parsePushNotification(extras)
                when (parsed) {
                    is ParsedPush.AppointmentPush -> {
                        Logger.tag("PETX-718").debug("handleIntent: Result=Appointment, navigating to APPOINTMENTS tab")
                        // Unlike the cold start, the tab is selected immediately and
                        // applyObjectIdExtras then posts the appointment to open.
                        selectTabDelayed(PrinoTecTab.APPOINTMENTS.index.also { currentTabIndex = it })
                        applyObjectIdExtras(extras)
                    }
                    is ParsedPush.InsurancePush -> {
                        Logger.tag("PETX-718").debug("handleIntent: Result=Insurance, opening insurance")
                        PushHandler.openInsurance(
                            this@PrinoTecMainContainerActivity,
                            parsed.animalId, parsed.placeId, viewModel.animalsLiveData.value
                        )
                    }
                    is ParsedPush.MessagesPush -> {
                        Logger.tag("PETX-718").debug("handleIntent: Result=Messages, navigating to YOU tab and opening messages")
                        selectTabDelayed(PrinoTecTab.YOU.index.also { currentTabIndex = it })
                        PushHandler.openMessagesFromPush(this@PrinoTecMainContainerActivity)
                    }
                    is ParsedPush.ArticlePush -> {
                        Logger.tag("PETX-718").debug("handleIntent: Result=Article, navigating to YOU tab")
                        selectTabDelayed(PrinoTecTab.YOU.index.also { currentTabIndex = it })
                        openArticle(parsed.contentId, parsed.categoryId, "push_notification")
                    }
                    is ParsedPush.ToDosPush -> {
                        Logger.tag("PETX-718").debug("handleIntent: Result=ToDos, navigating to TODOS tab")
                        selectTabDelayed(PrinoTecTab.TODOS.index.also { currentTabIndex = it })
                    }
                    is ParsedPush.AppointmentRequestPush -> {
                        Logger.tag("PETX-718").debug("handleIntent: Result=AppointmentRequest, navigating to PROVIDERS tab")
                        selectTabDelayed(PrinoTecTab.PROVIDERS.index.also { currentTabIndex = it })
                        PushHandler.openAppointmentRequest(this@PrinoTecMainContainerActivity, parsed.placeId, parsed.animalId)
                    }
                    is ParsedPush.ReminderRecordsPush -> {
                        Logger.tag("PETX-718").debug("handleIntent: Result=ReminderRecords, navigating to PETS tab with animalId=${parsed.animalId}")
                        // The tab is recorded, the pet is loaded, the tab is selected, and then
                        // the reminders screen is opened through openPetDetailFromPush.
                        currentTabIndex = PrinoTecTab.PETS.index
                        viewModel.loadPetById(parsed.animalId)
                        selectTabDelayed(currentTabIndex)
                        PushHandler.openPetFromPush(
                            this@PrinoTecMainContainerActivity,
                            parsed.animalId,
                            InAppNotification.NotificationType.ReminderRecordsPush
                        ) { pet -> openPetDetailFromPush(this@PrinoTecMainContainerActivity, pet) }
                    }
                    is ParsedPush.LabResultsPush -> {
                        Logger.tag("PETX-718").debug("handleIntent: Result=LabResults, navigating to PETS tab with animalId=${parsed.animalId}")
                        currentTabIndex = PrinoTecTab.PETS.index
                        viewModel.loadPetById(parsed.animalId)
                        selectTabDelayed(currentTabIndex)
                        // As on a cold start, LabResults passes an extra lambda that evaluates
                        // showLabPanels on the pet before the navigation lambda.
                        PushHandler.openPetFromPush(
                            this@PrinoTecMainContainerActivity,
                            parsed.animalId,
                            InAppNotification.NotificationType.LabResultsPush,
                            { pet -> pet.showLabPanels() }
                        ) { pet -> openPetHealthRecordsFromDeepLink(this@PrinoTecMainContainerActivity, pet) }
                    }
                    is ParsedPush.PrescriptionsPush -> {
                        Logger.tag("PETX-718").debug("handleIntent: Result=Prescriptions, navigating to PETS tab with animalId=${parsed.animalId}")
                        currentTabIndex = PrinoTecTab.PETS.index
                        viewModel.loadPetById(parsed.animalId)
                        selectTabDelayed(currentTabIndex)
                        PushHandler.openPetFromPush(
                            this@PrinoTecMainContainerActivity,
                            parsed.animalId,
                            InAppNotification.NotificationType.PrescriptionsPush
                        ) { pet -> openPetPrescriptionsFromDeepLink(this@PrinoTecMainContainerActivity, pet) }
                    }
                    // An unparsed push changes no tab, but the alarm and deep-link checks below
                    // still run.
                    null -> Logger.tag("PETX-718").debug("handleIntent: Result=null (user not logged in)")
                }
            }

            // Handle alarm notification
            val isAlarmNotification = extras.getBoolean("alarmNotification", false)
            if (isAlarmNotification) {
                if (insuranceReminderNotificationKey.isNotEmpty() && insuranceReminderNotificationKey == "insurance_reminder_notification") {
                    selectTabDelayed(PrinoTecTab.PETS.index.also { currentTabIndex = it })
                } else {
                    selectTabDelayed(PrinoTecTab.TODOS.index.also { currentTabIndex = it })
                }
            }else if (isCareCreditAutoDeepLink) {
                // Care credit reads the "placeId" extra; insurance marketplace below reads
                // "placeId" and "petId".
                handleCareCreditDeepLink(placeId)
            } else if (isInsMarketAutoDeepLink) {
                openInsuranceFromDeepLink(
                    placeId,
                    extras.getLong("petId"),
                    AnalyticsScreen.DEEPLINK
                )
            } else {
                // Defaults to -1, and toInt keeps only the low 32 bits of the id.
                val places = extras.getLong("newPlaceId", -1L)
                val destinationKey = extras.getString("deeplinkDestinationKey", "")

                when (DeepLink.byBranchKey(destinationKey)) {
                    DeepLink.PROVIDERS -> {
                        viewModel.openCarouselItem(places.toInt(), this)
                    }
                    DeepLink.ARTICLE -> {

                        val contentIdStr = extras.getString("contentId")
                        // A non-empty string is parsed and wins; otherwise only a positive Int
                        // extra is kept, so "42" gives 42 and an Int of 0 gives null.
                        val contentIdParsed = if (contentIdStr.isNullOrEmpty()) {
                            extras.getInt("contentId", -1).takeIf { it > 0 }
                        } else {
                            contentIdStr.toIntOrNull()
                        }
                        val categoryIdStr = extras.getString("categoryId")
                        val categoryIdParsed = if (categoryIdStr.isNullOrEmpty()) {
                            extras.getInt("categoryId", -1).takeIf { it > 0 }
                        } else {
                            categoryIdStr.toIntOrNull()
                        }
                        selectTabDelayed(PrinoTecTab.YOU.index.also { currentTabIndex = it })
                        openArticle(
                            contentIdParsed,
                            categoryIdParsed,
                            "deeplink"
                        )
                    }
                    else -> { /* no-op */
                    }
                }
            }

            // Selecting the tab
            val startingTabPosition = extras.getInt("TAB_PROVIDERS_INDEX", -1)

            // Runs last with the same 500 ms delay, so it overrides tabs chosen above. The
            // care-credit path still selects PROVIDERS later, at about 800 ms.
            if (startingTabPosition > -1) {
                currentTabIndex = startingTabPosition
                selectTabDelayed(startingTabPosition)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Flag viewmodel to refresh animals
        viewModel.refreshPetsLiveData.postValue(true)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        val index = savedInstanceState.getInt("index")

        // Moves the pager to the saved position right away. setupViews has also posted a delayed
        // selection of the same index, and setCurrentTabItem skips that one when the page already
        // matches.
        binding.pager.currentItem = index
    }

    override fun onResume() {
        super.onResume()

        CrashLogger.debug(
            PrinoTecMainContainerActivity::class.java,
            "onResume - Checking Tokens"
        )

        // With an expired token, the update check runs only in the callback after tokens are
        // retrieved; otherwise it runs at once.
        if (PrinoTecActivity.isTokenExpired(this)) {
            CrashLogger.warn(
                PrinoTecMainContainerActivity::class.java.simpleName,
                "onResume - token expired"
            )
            PrinoTecActivity.retrieveTokens(this) { checkForAppUpdate() }
        } else {
            checkForAppUpdate()
        }
        // Rebuilds the menu so the unread-message count and notification badge are current on
        // every resume.
        invalidateOptionsMenu()
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the tab strip's selected position, which setupViews and onRestoreInstanceState
        // read back under the same key.
        outState.putInt("index", binding.slidingTabs.selectedTabPosition)
    }

    override fun onStart() {
        super.onStart()
        // Registered here and unregistered in onStop, so message counts are only updated live
        // while the activity is started.
        registerMessageReceiver()

        // Update pet FAB visibility
        refreshFabForCurrentTab()
        // refreshFabForCurrentTab applies the tab rule even before a menu exists;
        // updateFabVisibility then hides the FAB for NO_PETS once optionsMenu is set.
        val newState = PetStateResolver.resolveState(this)
        updateFabVisibility(newState)
    }

    override fun onStop() {
        super.onStop()
        // Unregisters the receiver created in the matching onStart.
        unregisterReceiver(messageReceiver)
    }

    private fun registerMessageReceiver() {
        val intentFilter = IntentFilter()
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app. Each one adds 1 to
        // the stored count, for example 2 becomes 3, and rebuilds the menu into its new-messages
        // form.
        intentFilter.addAction("com.galmezo.petpartner.onMessageReceived")
        messageReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                try {
                    SharedPreferencesUtil.saveNotificationCount(
                        context,
                        SharedPreferencesUtil.getNotificationCount(context) + 1
                    )
                    invalidateOptionsMenu()
                } catch (e: Exception) {
                    // Failures are only logged, and only when the exception carries a message.
                    if (e.message != null) {
                        Logger.tag("updateMessageCount").error(e.message!!)
                    }
                }
            }
        }
        registerReceiver(
            messageReceiver,
            intentFilter,
            RECEIVER_NOT_EXPORTED
        )
    }

    /**
     * Helper function to select a tab with a delay.
     */

    private fun selectTabDelayed(index: Int) {
        // Posted to the main looper, so calls with the same delay run in posting order and the
        // last one decides the tab.
        Handler(Looper.getMainLooper()).postDelayed({
            setCurrentTabItem(index)
        }, 500L)
    }


    // Helper function to set the current item without animation
    private fun setCurrentTabItem(index: Int) {
        // Skips the call when already on that page. The TabLayoutMediator moves the tab selection
        // with the pager, which fires onTabSelected and its styling.
        if (index != binding.pager.currentItem) {
            binding.pager.setCurrentItem(index, false)
        }
    }

    private fun openPetDetailFromPush(context: PrinoTecMainContainerActivity, pet: Animal) {
        // Warm-start callback for reminder pushes; it opens the same screen as the cold-start
        // lambda.
        PetScreenNavigator.openReminders(context, pet.animalId)
    }

    private fun openPetHealthRecordsFromDeepLink(context: PrinoTecMainContainerActivity, pet: Animal) {
        // Warm-start callback for lab-result pushes.
        PetScreenNavigator.openLabResults(context, pet.animalId)
    }

    private fun openPetPrescriptionsFromDeepLink(context: PrinoTecMainContainerActivity, pet: Animal) {
        // Warm-start callback for prescription pushes.
        PetScreenNavigator.openPrescriptions(context, pet.animalId)
    }

    /**
     * Resolves the current pet state.
     */
    companion object PetStateResolver {
        /**
         * NO_PETS only when a user is found with an empty animal list. A null user gives
         * USER_HAS_PETS, which leaves the FAB to the current-tab rule.
         */
        fun resolveState(context: Context): PetsState {
            val user = PrinoTecActivity.getUserWithAnimals(context)

            return if (user != null && user.animals.isEmpty()) {
                PetsState.NO_PETS
            } else {
                PetsState.USER_HAS_PETS
            }
        }
    }

    /**
     * Supplies one fragment per PrinoTecTab entry, with PROVIDERS always built as
     * ProvidersFragment rather than from its entry's class name.
     */
    class TabPagerAdapter(
        activity: FragmentActivity,
        private val context: Context
    ) :
        FragmentStateAdapter(activity) {
        /**
         * Page positions are the declaration order of PrinoTecTab.entries, so each entry's index
         * must match its position for tab, page and menu lookups to agree.
         */
        private val tabs: Array<PrinoTecTab> = PrinoTecTab.entries.toTypedArray()


        override fun createFragment(position: Int): Fragment {
            if (position == PrinoTecTab.PROVIDERS.index) {
                return Fragment.instantiate(
                    context,
                    PlacesFragmentActivity.ProvidersFragment::class.java.name,
                    null
                )
            }
            // Every other page is instantiated from the entry's class name with no arguments.
            return Fragment.instantiate(context, tabs[position].fragmentClassName, null)
        }

        override fun getItemCount(): Int {
            // The page count equals the number of enum entries.
            return tabs.size
        }

        fun getTabTitle(position: Int): CharSequence {
            // Always empty, so tab text comes only from setupTabs.
            return ""

        }
    }

    /**
     * resolveState returns only the first two values; updateFabVisibility handles DEFAULT in its
     * else branch, like USER_HAS_PETS.
     */
    enum class PetsState {
        /** User has no pets */
        NO_PETS,

        /** User has pets */
        USER_HAS_PETS,

        DEFAULT
    }
}
