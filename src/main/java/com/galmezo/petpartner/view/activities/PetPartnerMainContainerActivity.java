/*
 * Hosts the app's main screen: a ViewPager of five tab fragments tied to a TabLayout, with an
 * action bar, a floating action button and an options menu that change with the selected tab.
 * Intent extras from push notifications, alarms and deep links pick the starting tab and may
 * launch a video room, the credit education screen or insurance flows, both on creation and in
 * onNewIntent. Tab selection drives the action bar styling, the colour animation to or from the
 * You tab, FAB visibility and menu inflation through invalidateOptionsMenu. A HomeViewModel
 * created in onCreate feeds the pets list and notes, which update the FAB, the add-pet menu item
 * and the overdue To Dos badge. A broadcast receiver, registered in onStart and unregistered in
 * onStop, counts incoming messages for the messages menu icon.
 */
package com.galmezo.petpartner.view.activities;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.github.pellafen.amplify.prompt.DefaultLayoutPromptView;
import com.github.pellafen.amplify.tracking.Amplify;
import com.github.pellafen.amplify.tracking.PromptViewEvent;
import com.github.pellafen.amplify.tracking.interfaces.IEvent;
import com.github.pellafen.amplify.tracking.interfaces.IEventListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.galmezo.petpartner.R;
import com.galmezo.petpartner.data.local.PrinoTecDB;
import com.galmezo.petpartner.data.local.SecurePreferences;
import com.galmezo.petpartner.data.local.SharedPreferencesUtil;
import com.galmezo.petpartner.data.models.db.Animal;
import com.galmezo.petpartner.data.models.db.InAppNotification;
import com.galmezo.petpartner.data.models.db.Note;
import com.galmezo.petpartner.data.models.db.User;
import com.galmezo.petpartner.data.models.db.place.CTASourceType;
import com.galmezo.petpartner.data.models.db.place.Place;
import com.galmezo.petpartner.view.fragments.PetPartnerFragment;
import com.galmezo.petpartner.view.fragments.ProvidersFragmentActivity;
import com.galmezo.petpartner.view.tabs.AppointmentsFragmentActivity;
import com.galmezo.petpartner.view.tabs.OnboardingPetListFragment;
import com.galmezo.petpartner.view.tabs.PetsFragmentActivity;
import com.galmezo.petpartner.view.tabs.ToDosFragmentActivity;
import com.galmezo.petpartner.view.virtualcare.RoomActivity;

import com.galmezo.petpartner.utils.AnalyticsTracker;
import analytics.CrashLogger;

import home.HomeFragment;

import java.util.ArrayList;
import java.util.List;

import navigation.MainTabs;
import navigation.ProviderNavigation;

import places.AppointmentRescheduleHelper;

import quickactions.QuickActionsDialogFragment;

import navigation.ActivityNavigator;
import navigation.ActivityRequestCode;

import com.galmezo.petpartner.utils.RootDetector;
import utils.ToolbarHelper;

import viewmodels.AnimalRepository;
import viewmodels.HomeViewModel;

/**
 * Main tabbed host for the You, Pets, Providers, To Dos and Appointments pages.
 */
public class PetPartnerMainContainerActivity extends PetPartnerActivity implements
        QuickActionsDialogFragment.Listener {

    /**
     * Tab index last chosen by a notification or deep link; defaults to the You tab and is passed
     * to selectTab after being overwritten, often through an inline assignment.
     */
    private int currentTabIndex = MainTabs.Tab.YOU.getIndex();
    private FloatingActionButton floatingActionButton;
    /**
     * Created anew in each onStart and unregistered in onStop, so the two calls must stay paired
     * or registering and unregistering go out of step.
     */
    private BroadcastReceiver notificationReceiver;
     private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Tab that was just left; TabLayout reports the unselected tab before the newly selected one,
     * so animateTabColors sees the tab being left here. It stays null until the first switch.
     */
    private TabLayout.Tab previousTab = null;
    /**
     * Public and only assigned in onCreate after initViews, so code running during initViews
     * cannot use it yet; handleAnimalAdded checks it for null.
     */
    public HomeViewModel homeViewModel;

    /**
     * Menu last passed to onCreateOptionsMenu; null until the first menu creation, which is why
     * updateFabAndMenu returns early while it is unset.
     */
    private Menu optionsMenu;

    /**
     * Result launchers must be registered before the activity reaches STARTED, so they are created
     * as field initializers. This one reloads the Providers page after a provider search returns
     * RESULT_OK.
     */
    ActivityResultLauncher<Intent> providersResultLauncher
            = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> handleProvidersResult(result));

    /**
     * Launched for a new To Do note; on RESULT_OK the alarm permission reminder is shown.
     */
    ActivityResultLauncher<Intent> notesResultLauncher
            = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> handleRefreshResult(result));

    /**
     * Launched by the add-pet flow; the returned animal id is inserted into the view model's pet
     * list.
     */
    ActivityResultLauncher<Intent> petsResultLauncher
            = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> handleAnimalAdded(result));


    /**
     * Switches to the Providers tab and opens the credit education screen for the place with
     * request code 21, which onActivityResult maps back to the Providers tab. It does nothing
     * unless autoOpen is true and placeId is positive, and the screen is only opened when a
     * current user is loaded.
     */
    private void openCareCreditDeepLink(boolean autoOpen, long placeId ) {
        if(autoOpen && placeId > 0) {
            selectTab(currentTabIndex = MainTabs.Tab.PROVIDERS.getIndex());
            if (currentUser != null) {
                Intent myIntent = new Intent(this, CareCreditEducationActivity.class);
                myIntent.putExtra("placeId", placeId);
                startActivityForResult(myIntent, 21);
            }
        }
    }

    /**
     * Moves to the You tab before handing off to the inherited insurance flow; note the pet and
     * place ids are passed in swapped order relative to this method's parameters.
     */
    private void openInsuranceDeepLink( long placeId, long   petID, String lunchFrom) {
        selectTab(currentTabIndex = MainTabs.Tab.YOU.getIndex());
        openInsuranceForProvider( petID, placeId, lunchFrom);
    }

    /**
     * Shows the rooted-device dialog and logs an event only when the remote config value is
     * exactly "1" and the device check reports root; any other config value disables the check.
     */
    private void checkRootDetection() {
        String rootDetectionString = remoteConfig.getString("root_detection");
        boolean rootDetectionEnabled = rootDetectionString.equals("1");
        boolean deviceRooted = RootDetector.isDeviceRooted(this);
        if (rootDetectionEnabled && deviceRooted){
            AnalyticsTracker.logEvent("jailbroken", "","");
            PetPartnerActivity.showRootedDialog(this);
        }
    }

    /**
     * Linearly mixes each RGB channel by ratio, where 0 returns from and 1 returns to, truncating
     * to int and producing an opaque colour. Example: black to white at 0.5 gives 127.5 per
     * channel, truncated to 127.
     */
    private int blendColors(int from, int to, float ratio) {
        final float inverseRatio = 1f - ratio;

        final float r = Color.red(to) * ratio + Color.red(from) * inverseRatio;
        final float g = Color.green(to) * ratio + Color.green(from) * inverseRatio;
        final float b = Color.blue(to) * ratio + Color.blue(from) * inverseRatio;

        return Color.rgb((int) r, (int) g, (int) b);
    }

    /**
     * Decides which pets onboarding state the Pets tab shows. DEFAULT when the pets action button
     * flag is off, NO_PETS when a user is loaded with a null or empty animal list, and
     * USER_HAS_PETS otherwise, including when no user is loaded.
     */
    public static OnboardingPetListFragment.PetListState getPetsOnboardingState(){
        if(!petsActionButtonEnabled){
            return OnboardingPetListFragment.PetListState.DEFAULT;
        }
        User currentUser = getUserWithAnimals();
        if(petsActionButtonEnabled && currentUser != null && (currentUser.animals == null || currentUser.animals.size() == 0)){
            return OnboardingPetListFragment.PetListState.NO_PETS;
        }
        return OnboardingPetListFragment.PetListState.USER_HAS_PETS;
    }

    /**
     * Shows the stored update message once: the flag is cleared before the notifier is shown, so
     * the next resume skips it until the flag is set again.
     */
    private void checkForUpdate(){
        SecurePreferences prefs = new SecurePreferences(getApplicationContext());
        if(prefs.getBoolean("IS_UPDATE_AVAILABLE", false))
        {
            final String message = prefs.getString("UPDATE_SERVER_MESSAGE","There is a new version of Pawtrail available!");
            prefs.putBoolean("IS_UPDATE_AVAILABLE",false);
            updateNotifier.showMessage( message );
            updateNotifier.show();
        }
    }

    /**
     * Selects the You tab now and opens messages 500 ms later on the main thread, so the messages
     * screen opens over an already switched tab.
     */
    private void openMessagesDelayed(String origin) {
        final String messagesOrigin = origin;
        new Handler(Looper.getMainLooper()).postDelayed(() -> openMessages(messagesOrigin),500);
        selectTab(currentTabIndex = MainTabs.Tab.YOU.getIndex());
    }

    /**
     * Builds the pager, tabs and FAB, then chooses the first tab: the saved index on recreation,
     * otherwise one derived from launch extras. Later steps can override earlier ones, and
     * startingTabIndex, when present, is applied last. The rating prompt is only attached on a
     * fresh creation.
     */
    private void initViews(Bundle savedInstanceState) {
        ActionBar actionBar = getSupportActionBar();
        setupActionBar(actionBar);
        ToolbarHelper.apply(this);

        // Set up the ViewPager with the sections adapter.
        viewPager = findViewById(R.id.pager);
        // FragmentPagerAdapter tags each page as android:switcher:<pager id>:<position>, which
        // buildSwitcherTag reproduces to find pages later.
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), this));
        tabLayout = findViewById(R.id.sliding_tabs);
        tabLayout.setupWithViewPager(viewPager);
        floatingActionButton = findViewById(R.id.pets_floating_action_button);
        floatingActionButton.setOnClickListener(this::onQuickActionsClicked);
        // Must run after setupWithViewPager, because the tabs it decorates are created from the
        // adapter by that call.
        setupTabs();

        if (savedInstanceState != null) {
            selectTab(savedInstanceState.getInt("index"));
        } else {

            final Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // -1 means no starting tab was requested; it is checked after all other routing so
                // it wins over them.
                int tabIndex = extras.getInt("startingTabIndex", -1);
                Boolean isPPANotification = extras.getBoolean("isPPANotification", false);
                if(isPPANotification){
                    int notifyType = extras.getInt("notifyType", -1);
                    if(notifyType >= 0) {
                        // The extra is used as an ordinal into NotificationType.values(), so it
                        // must match the enum order; negative values skip this branch and just
                        // open messages.
                        InAppNotification.NotificationType type = InAppNotification.NotificationType.values()[notifyType];
                        switch (type) {
                            case DaysBefore:
                            case ReadyForPickup:
                            case AppointmentConfirmed:
                            case AppointmentReminder1:
                            case AppointmentReminder2:
                            case BusinessSuggestedAlternateDates:
                            case AppointmentRequestSent: {
                                // Appointment-related notifications only choose the Appointments
                                // tab; selectTab below applies it.
                                currentTabIndex = MainTabs.Tab.APPOINTMENTS.getIndex();
                                break;
                            }
                            case VirtualCare: {
                                currentTabIndex = MainTabs.Tab.APPOINTMENTS.getIndex();
                                // The room is only started when a current user id and user object
                                // exist, since the user's full name is passed as an extra.
                                if (!isLoggedIn & (currentUserId > 0 && currentUser != null)) {
                                    Integer objectID = extras.getInt("objectId", -1);
                                    if (objectID > 0) {
                                        Long vetAppointID = objectID.longValue();
                                            Intent myIntent = new Intent(this, RoomActivity.class);
                                            myIntent.putExtra("appointmentId",vetAppointID);
                                            myIntent.putExtra("userName", currentUser.firstName + " " + currentUser.lastName);
                                            startActivity(myIntent);
                                            timber.log.Timber.d("VirtualChat PetPartnerMainContainerActivity initializeActivity");
                                    }
                                }
                                openMessagesDelayed("push_notification");
                                break;
                            }
                            default:
                                openMessagesDelayed("push_notification");
                                break;
                        }
                    } else {
                        openMessagesDelayed("push_notification");
                    }
                    // Applies whichever tab the switch chose, or the You tab already selected by
                    // openMessagesDelayed.
                    selectTab(currentTabIndex);
                }
                final boolean isAlarmNotification = extras.getBoolean("alarmNotification", false);
                if (isAlarmNotification) {
                    // Alarm notifications open the To Dos tab; a later startingTabIndex can still
                    // override this.
                    selectTab(MainTabs.Tab.TODOS.getIndex());
                }

                final boolean isVideoAutologin = extras.getBoolean("isVideoAutologin", false);
                final String appointmentID = extras.getString("appointmentID");
                final boolean isCareCreditAutoDeepLink = extras.getBoolean("isCareCreditAutoDeepLink", false);
                final boolean isInsMarketAutoDeepLink = extras.getBoolean("isInsMarketAutoDeepLink", false);
                final String notificationKey = extras.getString("insurance_reminder_notification_key", "");
                final long placeId = extras.getLong("placeId");

                // Deep links are mutually exclusive, tried in this order: video auto-login, credit
                // deep link, insurance deep link, then the insurance reminder key.
                if (isVideoAutologin) {
                    openVideoAppointment(appointmentID);
                }else if (isCareCreditAutoDeepLink) {
                    openCareCreditDeepLink(true,placeId );
                }else if (isInsMarketAutoDeepLink) {
                    openInsuranceDeepLink(extras.getLong("placeId"), extras.getLong("petId"), "insurance_deeplink");
                }else if (notificationKey != null && !notificationKey.isEmpty()){
                    // Only the exact key "insurance_reminder_notification" selects the You tab;
                    // other non-empty keys are ignored.
                    if(notificationKey.equals("insurance_reminder_notification")) {
                        selectTab(currentTabIndex = MainTabs.Tab.YOU.getIndex());
                    }
                }

                if (tabIndex >= 0) {
                    selectTab(tabIndex);
                }
            } else {
                // Without extras the You tab is selected, which refreshes it if the pager is
                // already there.
                selectTab(MainTabs.Tab.YOU.getIndex());
            }
        }
        // Listen for prompt events and attach the prompt view.
        if (savedInstanceState == null) {
            final DefaultLayoutPromptView prompt = findViewById(R.id.prompt_view);
            prompt.addPromptEventListener(new IEventListener() {
                @Override
                public void notifyEventTriggered(IEvent promptEvent) {
                    AnalyticsTracker.logPromptEvent(getApplicationContext(), promptEvent);
                    // Fade the prompt out once the thanks screen is shown.
                    if (promptEvent == PromptViewEvent.THANKS_SHOWN) {
                        AlphaAnimation animFadeOut = new AlphaAnimation(1.0f, 0.0f);
                        animFadeOut.setDuration(2500);
                        prompt.setAnimation(animFadeOut);
                        animFadeOut.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                prompt.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                    }
                }
            });
            // Lets the prompt library decide whether the prompt is due and show it in this view.
            Amplify.getSharedInstance().promptIfReady(prompt);
        }
    }

    /**
     * FAB handler: logs the tap and opens quick actions with the view model's entries for the
     * appointments source, so homeViewModel must already exist, which holds once onCreate
     * finishes.
     */
    private void onQuickActionsClicked(final View view) {
        final Bundle params = new Bundle();
        params.putString("origin","pets_tab");
        AnalyticsTracker.logEventWithBundle("qab_tapped", params);
        final kotlin.Pair<Boolean, String> quickActions = homeViewModel.getQuickActions(CTASourceType.APPOINTMENTS);
        showQuickActionsDialog("pets_tab", "pets_tab", quickActions);
    }


    /**
     * Finds the live Providers page by its pager tag and forces a reload; a missing page is
     * skipped, and a failed cast or reload is recorded to Crashlytics instead of crashing.
     */
    private void handleProvidersResult(ActivityResult result){
        if (result.getResultCode() == Activity.RESULT_OK) {
            try {
                ProvidersFragmentActivity.ProvidersFragment page
                        = (ProvidersFragmentActivity.ProvidersFragment) getSupportFragmentManager().findFragmentByTag(buildSwitcherTag(R.id.pager, MainTabs.Tab.PROVIDERS.getIndex()));
                if( page != null ) {
                    page.reloadProviders(true);
                }
            }catch (Exception e){
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    private void handleRefreshResult(ActivityResult result){
        if (result.getResultCode() == Activity.RESULT_OK) {
            showAlarmPermissionReminder(true);
        }
    }

    /**
     * Inserts the newly added animal at the front of the current list and selects it. A missing id
     * defaults to -1 and stops here, as do a null list or an animal not found in the repository.
     */
    private void handleAnimalAdded(ActivityResult result) {
        if(homeViewModel == null) return;
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            long id = result.getData().getLongExtra("animalId", -1L);
            if (id <= -1) return;
            Animal animal = AnimalRepository.findById(this, id);
            List<Animal> current = homeViewModel.getAnimals().getValue();
            if (current != null && animal != null) {
                current.add(0, animal);
                // Setting the list back to the view model makes its observers, such as
                // onHomeDataChanged, react to the new pet.
                homeViewModel.setAnimals(current);
                homeViewModel.setSelectedAnimal(animal);
            }
        }
    }
    
    /**
     * Called on each animation frame; the animator's fraction from 0 to 1 is the blend ratio, so
     * at 0.25 the colour is a quarter of the way to toColor.
     */
    private void updateActionBarColor(int fromColor, int toColor, ValueAnimator valueAnimator) {
        // Smoothly interpolate between colors
        int color = blendColors(fromColor, toColor, valueAnimator.getAnimatedFraction());
        ColorDrawable colorDrawable = new ColorDrawable(color);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setBackgroundDrawable(colorDrawable);
    }

    /**
     * Styles the action bar for the You tab: no title, white background and the image toolbar
     * layout, and logs the You tab event. The FAB is always hidden here, since it only shows on
     * the Pets tab.
     */
    private void setupActionBar( ActionBar actionBar) {
        if( actionBar != null ) {
            actionBar.setTitle("");
            actionBar.setBackgroundDrawable(new ColorDrawable(getColor(R.color.white_color)));
            actionBar.setDisplayShowCustomEnabled( true );
            LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customView = li.inflate(R.layout.toolbar_image, null);
            actionBar.setCustomView(customView);
            AnalyticsTracker.logEvent(MainTabs.Tab.YOU.getAnalyticsName(), "", "");
        }
        if (floatingActionButton != null) {
            floatingActionButton.hide();
        }
    }

    /**
     * Syncs the FAB and the add-pet menu item with the pets state: NO_PETS hides both, while any
     * other state re-evaluates the FAB and shows and enables the item. Does nothing until the
     * options menu exists.
     */
    private void updateFabAndMenu( OnboardingPetListFragment.PetListState state ) {
        if (optionsMenu == null) return; // Guard if not yet initialized

        // Floating Action Button
        if (state == OnboardingPetListFragment.PetListState.NO_PETS) {
            if (floatingActionButton != null) floatingActionButton.hide();
            MenuItem addPetItem = optionsMenu.findItem(R.id.item_pets_add);
            if (addPetItem != null) {
                addPetItem.setVisible(false);
                addPetItem.setEnabled(false);
            }
        } else {
            updateFabVisibility();
            MenuItem addPetItem = optionsMenu.findItem(R.id.item_pets_add);
            if (addPetItem != null) {
                addPetItem.setVisible(true);
                addPetItem.setEnabled(true);
            }
        }
    }

    /**
     * Styling shared by every tab except You: the tab's title on the call-to-action colour, no
     * custom view and an analytics event. The FAB may show only on the Pets tab.
     */
    private void applyTabStyle(final MainTabs.Tab tab) {

        ActionBar actionBar = getSupportActionBar();
        if( actionBar != null ) {
            actionBar.setTitle(tab.getTitleRes());
            actionBar.setBackgroundDrawable(new ColorDrawable(getColor(R.color.main_cta)));
            actionBar.setDisplayShowCustomEnabled( false );
            AnalyticsTracker.logEvent(tab.getAnalyticsName(), "", "");
        }
        if (floatingActionButton != null) {
            if (tab == MainTabs.Tab.PETS) {
                updateFabVisibility();
            } else {
                floatingActionButton.hide();
            }

        }

    }


    /**
     * Opens the video room for a numeric appointment id with request code 20, which
     * onActivityResult maps to the Appointments tab. An id that fails to parse shows an error
     * dialog and is recorded; null or empty ids do nothing.
     */
    private void openVideoAppointment(String appointmentID) {
        if (appointmentID != null && !appointmentID.isEmpty()) {
            // The Providers tab is selected even when no user is loaded and the room is not
            // started.
            selectTab(currentTabIndex = MainTabs.Tab.PROVIDERS.getIndex());
            try {
                final long appointID = Long.parseLong(appointmentID);
                if (currentUser != null) {
                    Intent myIntent = new Intent(this, RoomActivity.class);
                    myIntent.putExtra("appointmentId",appointID);
                    myIntent.putExtra("userName", currentUser.firstName + " " + currentUser.lastName);
                    startActivityForResult(myIntent, 20);
                }
            } catch (Exception e) {
                new AlertDialog.Builder(this).setTitle(R.string.unable_to_join_video_appointment)
                        .setMessage(R.string.please_try_again_in_a_moment)
                        .setNeutralButton("OK", null).show();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * Updates the messages item's accessibility description for the current unread state; menus
     * without that item are left unchanged.
     */
    private void setMessagesMenuLabel(final Menu menu, final int strId) {
        MenuItem messages = menu.findItem(R.id.user_messages);
        if (messages != null) {
            MenuItemCompat.setContentDescription(messages, getResources().getString(strId));
        }
    }

    /**
     * Gives each pager tab its icon and title from the tab enum, matching by the enum's index, and
     * installs the listener that restyles the screen on each switch.
     */
    private void setupTabs() {
        // Attach the icons and titles defined in the enum
        for (final MainTabs.Tab tab : MainTabs.Tab.values()) {
            if (tabLayout != null) {
                TabLayout.Tab tabAtPosition = tabLayout.getTabAt(tab.getIndex());
                if (tabAtPosition != null) {
                    tabAtPosition.setIcon(tab.getIconRes());
                    tabAtPosition.setText(tab.getTitleRes());

                }
            }
        }
        ActionBar actionBar = getSupportActionBar();
        if (tabLayout != null) {
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Positions 0 to 4 are hard-coded here, while other code uses the enum's
                    // indexes; both must agree with the enum order.
                    switch (tab.getPosition()) {
                        case 0:
                            setupActionBar(actionBar);
                            break;
                        case 1:
                            applyTabStyle(MainTabs.Tab.PETS);
                            break;
                        case 2:
                            applyTabStyle(MainTabs.Tab.PROVIDERS);
                            break;
                        case 3:
                            applyTabStyle(MainTabs.Tab.TODOS);
                            // The alarm permission reminder is shown on the To Dos tab only until
                            // the stored flag says it has been shown.
                            if(!SharedPreferencesUtil.hasAlarmPermissionBeenShown(PetPartnerMainContainerActivity.this)){
                                showAlarmPermissionReminder(false);
                            }
                            break;
                        case 4:
                            applyTabStyle(MainTabs.Tab.APPOINTMENTS);
                            break;
                    }
                    // Rebuilds the options menu so onCreateOptionsMenu inflates the menu for the
                    // new tab.
                    invalidateOptionsMenu();
                    animateTabColors(tab);
                }

                @Override
                public void onTabUnselected(final TabLayout.Tab tab) {
                    previousTab = tab;
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });
        }
    }

    /**
     * The FAB shows only when the pets action button flag is on and the pager is on the Pets tab;
     * every other case hides it.
     */
    private void updateFabVisibility() {
        if (floatingActionButton != null) {
            if (!petsActionButtonEnabled || viewPager.getCurrentItem() != MainTabs.Tab.PETS.getIndex()) {
                floatingActionButton.hide();
            } else {
                floatingActionButton.show();
            }
        }
    }

    /**
     * Each broadcast with the message action increments the stored notification count and rebuilds
     * the menu, so the new-messages menu variant appears. Exceptions in the handler are caught and
     * not rethrown.
     */
    private void registerNotificationReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.galmezo.petpartner.onMessageReceived");
        notificationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    int notificationCount = SharedPreferencesUtil.getNotificationCount(context);
                    notificationCount++;
                    SharedPreferencesUtil.saveNotificationCount(context, notificationCount);
                    invalidateOptionsMenu();

                } catch (Exception e) {
                    e.getMessage();
                }
            }
        };
        registerReceiver(notificationReceiver, filter);
    }

    /**
     * Animates the action bar colour over 300 ms, white to call-to-action colour when leaving You
     * and the reverse when entering it. The first selection has no previous tab, so nothing
     * animates.
     */
    private void animateTabColors( TabLayout.Tab tab ) {
        if( previousTab == null ) return;
        final int cta = getResources().getColor(R.color.main_cta,null);
        final int white = getResources().getColor(R.color.white_color, null);

        int fromColor = cta;
        int toColor = white;
        if (tab.getPosition() != MainTabs.Tab.YOU.getIndex() && (previousTab != null && previousTab.getPosition() != MainTabs.Tab.YOU.getIndex())) return;   // only animate transitions to or from the You tab
        if (tab.getPosition() == MainTabs.Tab.YOU.getIndex()) {
            fromColor = cta;
            toColor = white;
        } else if (previousTab != null && previousTab.getPosition() == MainTabs.Tab.YOU.getIndex()) {
            fromColor = white;
            toColor = cta;
        }
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        int finalFromColor = fromColor;
        int finalToColor = toColor;
        valueAnimator.addUpdateListener(animator -> updateActionBarColor(finalFromColor, finalToColor, animator));
        valueAnimator.setDuration(300).start();
    }

    /**
     * Counts notes that are overdue and not completed and shows that number as the To Dos tab
     * badge, removing the badge at zero. Example: three notes, two overdue with one of those
     * completed, gives a badge of 1.
     */
    public void updateTodoBadge(List<Note> todos) {
        int overdue = 0;
        for (Note todo : todos) {
            if(todo.isOverDue() && !todo.isCompleted) overdue++;
        }
        TabLayout.Tab todosTab = tabLayout.getTabAt(MainTabs.Tab.TODOS.getIndex());
        if(todosTab != null) {
            if (overdue > 0) {
                todosTab.getOrCreateBadge().setNumber(overdue);
            } else {
                todosTab.removeBadge();
            }
        }
    }

    @Override
    public void onPetQuickActionSelected() {
        User user = getUserWithAnimals();
        final ArrayList<Animal> pets = user != null ? user.animals : null;
        if (pets != null && pets.size() == 1) {
            ProviderNavigation.openWithAnimal(this,pets.get(0));
        } else {
            ProviderNavigation.openDefault(this);
        }
    }

    @Override
    public void onQuickActionsDismissed() {
        final Bundle params = new Bundle();
        params.putString("location","pets_tab");
        AnalyticsTracker.logEventWithBundle("qab_tapped_dismissed", params);
        if( floatingActionButton != null ) floatingActionButton.show();
    }

    @Override
    public boolean refreshCurrentPage() {
        int currentPage = viewPager.getCurrentItem();
        PetPartnerFragment page = (PetPartnerFragment) getSupportFragmentManager().findFragmentByTag(buildSwitcherTag(R.id.pager, currentPage));
        if (page != null) {
            page.refresh();
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if( requestCode == 20 || requestCode == 21 ) {
            switch (requestCode) {
                case 20:
                    selectTab(MainTabs.Tab.APPOINTMENTS.getIndex());
                    break;
                case 21:
                    selectTab(MainTabs.Tab.PROVIDERS.getIndex());
                    break;
            }
            final boolean termsChangeAccepted = SharedPreferencesUtil.isTermsOfUseChangesAccepted(this);
            if (!termsChangeAccepted) {
                // Pending terms changes show the terms dialog first; its callback shows the You
                // page dialog afterwards.
                showTermsDialog(this, this::openTermsThenDashboard);
            } else {
                checkTermsDialog(this);
                showYouPageDialog(this);
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_container_tabs_pager);
        initViews(savedInstanceState);
        final boolean termsChangeAccepted = SharedPreferencesUtil.isTermsOfUseChangesAccepted(this);
        if (!termsChangeAccepted) {
            showTermsDialog(this, this::openTermsThenDashboardOnCreate);
        } else {
            checkTermsDialog(this);
            showYouPageDialog(this);
        }
        checkRootDetection();
        setupStatusBar();
        // Initialize HomeViewModel
        final HomeViewModel.Factory factory = new HomeViewModel.Factory(getApplication());
        // The factory supplies the Application to HomeViewModel; ViewModelProvider keeps the same
        // instance across configuration changes for this activity.
        homeViewModel = (new ViewModelProvider(this, factory)).get(HomeViewModel.class);
        // Observers are tied to this activity's lifecycle and deliver the current value when it
        // becomes active, so the FAB, menu and badge sync on start.
        homeViewModel.getAnimals().observe(this, this::onHomeDataChanged);
        homeViewModel.getNotes().observe(this, this::onNotesChanged);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Stored first so updateFabAndMenu, called in the Pets branch, passes its null check.
        this.optionsMenu = menu;
        // Set up the options menu appropriately for the current tab.
        if( viewPager.getCurrentItem() == 0 ){
            int messagesCount = SharedPreferencesUtil.getNotificationCount(this);
            if (messagesCount > MainTabs.Tab.YOU.getIndex()) {
                getMenuInflater().inflate(R.menu.home_menu_new_messages, menu);
                setMessagesMenuLabel(menu, R.string.accessibility_user_messages_new_messages);
            } else {
                getMenuInflater().inflate(R.menu.home_menu, menu);
                setMessagesMenuLabel(menu, R.string.accessibility_user_messages_no_unread);
            }
            AnalyticsTracker.logScreenView(this, "You Page", HomeFragment.class.getSimpleName());
        } else if( viewPager.getCurrentItem() == MainTabs.Tab.PETS.getIndex() ){
            final OnboardingPetListFragment.PetListState petsOnboardingState = getPetsOnboardingState();
            updateFabAndMenu(petsOnboardingState);
            AnalyticsTracker.logScreenView(this, "Pets Page", PetsFragmentActivity.PetsFragment.class.getSimpleName());
        } else if( viewPager.getCurrentItem() == MainTabs.Tab.PROVIDERS.getIndex() ){
            getMenuInflater().inflate(R.menu.providers_tab_menu, menu);
            AnalyticsTracker.logScreenView(this, "Providers Page", ProvidersFragmentActivity.ProvidersFragment.class.getSimpleName());
        } else if( viewPager.getCurrentItem() == MainTabs.Tab.TODOS.getIndex() ) {
            getMenuInflater().inflate(R.menu.notes_menu, menu);
            AnalyticsTracker.logScreenView(this, "To Dos Page", ToDosFragmentActivity.ToDosFragment.class.getSimpleName());
        } else if( viewPager.getCurrentItem() == MainTabs.Tab.APPOINTMENTS.getIndex()) {
            if (SharedPreferencesUtil.getNotificationCount(this) > 0) {
                getMenuInflater().inflate(R.menu.appointments_menu_new_messages, menu);
                setMessagesMenuLabel(menu, R.string.accessibility_user_messages_new_messages);
            } else {
                getMenuInflater().inflate(R.menu.appointments_menu, menu);
                setMessagesMenuLabel(menu, R.string.accessibility_user_messages_no_unread);
            }
            AnalyticsTracker.logScreenView(this, "Appointments Page", AppointmentsFragmentActivity.AppointmentsFragment.class.getSimpleName());
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            boolean isPPANotification = extras.getBoolean("isPPANotification", false);
            boolean isVideoAutologin = extras.getBoolean("isVideoAutologin", false);
            boolean isInsMarketAutoDeepLink = extras.getBoolean("isInsMarketAutoDeepLink", false);
            final String notificationKey = extras.getString("insurance_reminder_notification_key", "");
            String appointmentID = extras.getString("appointmentID");
            final boolean isCareCreditAutoDeepLink = extras.getBoolean("isCareCreditAutoDeepLink", false);
            final long placeId = extras.getLong("placeId");
            if(isPPANotification){
                int notifyType = extras.getInt("notifyType", -1);
                if(notifyType >= 0) {
                    AnalyticsTracker.logPushNotification(getApplicationContext(), "Push Notification", String.valueOf(notifyType), "Opened");
                    // As in initViews, notifyType is used as an ordinal of NotificationType. Only
                    // VirtualCare is handled specially, and every other type opens messages.
                    InAppNotification.NotificationType type = InAppNotification.NotificationType.values()[notifyType];
                    switch (type) {
                        case VirtualCare: {
                            selectTab(currentTabIndex = MainTabs.Tab.APPOINTMENTS.getIndex());
                            if (!isLoggedIn & (currentUserId > 0 && currentUser!= null)) {
                                long objectID = extras.getInt("objectId", -1);
                                if (objectID > 0) {
                                    Intent myIntent = new Intent(this, RoomActivity.class);
                                    myIntent.putExtra("appointmentId", objectID);
                                    myIntent.putExtra("userName", currentUser.firstName + " " + currentUser.lastName);
                                    // Started with request code 20, so returning from the room
                                    // selects the Appointments tab in onActivityResult.
                                    startActivityForResult(myIntent,20);
                                    timber.log.Timber.tag("VirtualChat").d(" PetPartnerMainContainerActivity onNewIntent");

                                }
                            }
                            break;
                        }
                        default:
                            openMessagesDelayed("push_notification");
                            break;
                    }
                } else {
                    openMessagesDelayed("push_notification");
                }
            }

            final boolean isAlarmNotification = extras.getBoolean("alarmNotification", false);
            if (isAlarmNotification) {
                // An alarm with the insurance reminder key opens the Pets tab; any other alarm
                // opens To Dos.
                if (notificationKey != null && !notificationKey.isEmpty() && notificationKey.equals("insurance_reminder_notification")) {
                    selectTab(currentTabIndex = MainTabs.Tab.PETS.getIndex());
                } else {
                    selectTab(currentTabIndex = MainTabs.Tab.TODOS.getIndex());
                }
            } else if(isVideoAutologin){
                openVideoAppointment(appointmentID);
            }else if (isCareCreditAutoDeepLink) {
                openCareCreditDeepLink(true,placeId );
            }else if (isInsMarketAutoDeepLink) {
                openInsuranceDeepLink(extras.getLong("placeId"), extras.getLong("petId"), "insurance_deeplink");
            }

            // -1 means absent; any index from 0 upwards becomes the current tab.
            int openTabIndex = extras.getInt("TAB_PROVIDERS_INDEX", -1);
            if( openTabIndex > -1 ) {
                currentTabIndex = openTabIndex;
                selectTab(openTabIndex);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.user_settings) {
            AnalyticsTracker.logEvent("home_settings", "", "");
            AnalyticsTracker.logDrawerEvent(this, "Drawer Menu", "Presented", "Home Tab",1L);
            openSettings(this);
            return true;
        } else if (item.getItemId() == R.id.item_providers_add) {
            final Intent intent = new Intent(this, SearchProvidersActivity.class);
            // CLEAR_TOP finishes any activities above an existing search screen so the launcher's
            // result comes back here.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("origin", "navbar button");
            providersResultLauncher.launch(intent);
            return true;
        } else if (item.getItemId() == R.id.user_messages) {
            // The messages origin is "home_page" or "appointments" by tab; other tabs send an
            // empty origin.
            String origin = "";
            if (viewPager != null) {
                int currentPos = viewPager.getCurrentItem();
                if (currentPos == MainTabs.Tab.YOU.getIndex()) {
                    origin = "home_page";
                } else if (currentPos == MainTabs.Tab.APPOINTMENTS.getIndex()) {
                    origin = "appointments";
                }
            }
            ProviderNavigation.openMessages(this, origin);
            return true;
        } else if (item.getItemId() == R.id.item_notes_add) {
            final Intent intent = new Intent(this, EditNoteActivity.class);
            intent.putExtra("origin", "todo_tab");
            notesResultLauncher.launch(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the pager to the tab saved under "index" in onSaveInstanceState; initViews has
        // already selected it once.
        viewPager.setCurrentItem(savedInstanceState.getInt("index"));
    }


    @Override
    protected void onResume() {
        super.onResume();
        CrashLogger.logDebug(getClass(), "onResume - Checking Tokens");
        if (PetPartnerActivity.isAccessTokenExpired(this)) {
            CrashLogger.logInfo(getClass().getSimpleName(), "onResume - token expired");
            PetPartnerActivity.ensureValidTokens(this, new Runnable() {
                @Override
                public void run() {
                    checkForUpdate();
                }
            });
        } else {
            checkForUpdate();
        }

        invalidateOptionsMenu();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the selected tab under "index", which both initViews and onRestoreInstanceState
        // read back.
        outState.putInt("index", tabLayout.getSelectedTabPosition());
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerNotificationReceiver();
        updateFabVisibility();
        final OnboardingPetListFragment.PetListState petsOnboardingState = getPetsOnboardingState();
        updateFabAndMenu(petsOnboardingState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(notificationReceiver);
    }

    /**
     * Shows the quick actions dialog and hides the FAB.
     */
    public void showQuickActionsDialog(final String origin, final String tag, final kotlin.Pair<Boolean, String> quickActions) {
        final QuickActionsDialogFragment dialog = QuickActionsDialogFragment.newInstance(origin, tag, quickActions);
        dialog.show(getSupportFragmentManager(), "PetsQuickActionsDialogFragment");
        // Hide the FAB while the dialog is shown.
        if ( floatingActionButton != null) floatingActionButton.hide();
    }

    /**
     * Selecting the already shown position refreshes that page instead, since setting the same
     * item would not fire a tab change. Other positions go through the pager, which selects the
     * tab and triggers the tab listener.
     */
    public void selectTab( final int position ) {
        if( position == viewPager.getCurrentItem() ) {
            refreshCurrentPage();
        } else {
            viewPager.setCurrentItem(position);
        }
    }

    /**
     * Adapter which provides the fragments for the main container tabs.
     */
    public static class TabPagerAdapter extends FragmentPagerAdapter {

        /**
         * Page order follows the tab enum's declaration order, so a position maps straight to that
         * enum entry.
         */
        private final MainTabs.Tab[] tabs = MainTabs.Tab.values();
        private final Context context;

        public TabPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
        }

        @Override
        public Fragment getItem(final int position) {
            // Creates the fragment by the class name the tab enum gives, with no arguments; the
            // pager calls this only when it has no existing fragment for the tag.
            return Fragment.instantiate(context, tabs[position].getFragmentClassName(), null);
        }

        @Override
        public int getCount() {
            return tabs.length;
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            // Titles are empty because setupTabs sets each tab's text and icon itself.
            return "";
        }
    }

    /**
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set, and translucency cleared, for
     * setStatusBarColor to take effect.
     */
    protected void setupStatusBar() {
        Window window = getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.main_cta));
        }
    }

    @Override
    public void onRequestAppointmentSelected(String origin) {
        ArrayList<Place> homePlaces = PrinoTecDB.getInstance(this).fetchHomePlaces(50);
        if (homePlaces != null && homePlaces.size() == 1) {
            boolean checkForReschedule = AppointmentRescheduleHelper.isEligible(homePlaces.get(0));
            if (checkForReschedule) {
                // getUserWithAnimals is dereferenced directly here, unlike other callers that
                // check the user for null.
                ArrayList<Animal> pets = PetPartnerActivity.getUserWithAnimals().animals;
                if (pets != null && pets.size() == 1) {
                    ActivityNavigator.openRequest(this, homePlaces.get(0), pets.get(0), origin, ActivityRequestCode.REQUEST_APPOINTMENT);
                } else {
                    ActivityNavigator.openRequest(this, homePlaces.get(0), null, origin, ActivityRequestCode.REQUEST_APPOINTMENT);
                }
            } else {
                final Dialog dialog = AppointmentRescheduleHelper.createDialog(this, homePlaces.get(0));
                if (dialog != null) {
                    dialog.show();
                }
            }
        } else {
            ProviderNavigation.openProviders(this);
        }
    }

    private void openMessages(String origin) {
        ProviderNavigation.openMessages(this, origin);
    }

    private void openTermsThenDashboard() {
        showYouPageDialog(this);
    }

    private void openTermsThenDashboardOnCreate() {
        showYouPageDialog(this);
    }

    /**
     * Observer for the view model's animal list; the list itself is ignored and the state is
     * recomputed from the stored user.
     */
    private void onHomeDataChanged(List<Animal> data) {
        updateFabAndMenu(getPetsOnboardingState());
    }

    private void onNotesChanged(List<Note> data) {updateTodoBadge(data); }

    /**
     * Rebuilds the tag FragmentPagerAdapter gives each page, for example pager id 5 and position 2
     * give "android:switcher:5:2"; it matches only while the adapter keeps default item ids.
     */
    private String buildSwitcherTag(final int id, final int position) {
        return "android:switcher:" + id + ":" + position;
    }


    @Override
    public void onAddPetSelected()
    {
        MainTabs.launchAddPet(this, "pets_tab", petsResultLauncher);
    }
}
