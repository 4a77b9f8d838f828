/*
 * Shows the user's loyalty points for the current place and keeps that screen in step with the
 * server. onCreate reads the loyalty response and a first-use flag from the intent, binds and sets
 * up the views, shows the points and starts a walking and flying animation, then reloads the data.
 * Each successful reload replaces loyaltyData, placeLoyalty and placeSpecial, saves a mapped copy
 * through the shared dbAdapter and refreshes the pager. If the first special is still active, it
 * slides up a prompt. A second request then adds expiring points to the pager. App bar scrolling
 * drives the toolbar title and whether pull-to-refresh is enabled.
 */
package com.galmezo.petpartner.activities;

import android.animation.Animator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import c.h.k.w;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.galmezo.petpartner.R;
import com.galmezo.petpartner.adapters.FragmentPager.LoyaltyPagerAdapter;
import com.galmezo.petpartner.data.mappers.UserLoyaltyMapper;
import com.galmezo.petpartner.data.models.PlaceLoyalty;
import com.galmezo.petpartner.data.models.PlaceSpecial;
import com.galmezo.petpartner.data.models.UserLoyaltyDataResponse;
import com.galmezo.petpartner.data.models.UserLoyaltyExpiringPointsDataResponse;
import com.galmezo.petpartner.data.repositories.LoyaltyRepository;
import com.galmezo.petpartner.dialogs.LoyaltyPlaceSpecialDialogFragment;
import com.galmezo.petpartner.models.Place;
import com.galmezo.petpartner.models.UserLoyalty;
import com.galmezo.petpartner.utils.AnalyticsTracker;
import com.galmezo.petpartner.utils.CountAnimator;
import com.galmezo.petpartner.utils.DateUtils;
import analytics.CrashLogger;
import com.galmezo.petpartner.utils.PreferenceStore;
import com.galmezo.petpartner.views.PromptActionView;

import java.security.SecureRandom;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The app bar offset callback switches the action bar title between the points total when
 * collapsed and the loyalty name when fully expanded, and allows swipe refresh only at offset
 * zero.
 */
public class LoyaltyActivity extends PetPartnerActivity implements AppBarLayout.OnOffsetChangedListener {

    private PromptActionView promptView;
    private TextView pointsText;
    private TextView placeNameText;
    private TextView pointNameText;
    private SwipeRefreshLayout swipeRefresh;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    private androidx.appcompat.app.ActionBar actionBar;

    /**
     * Latest loyalty response. It comes from the intent extras first and is replaced by each
     * successful reload; its user loyalty id keys both network requests.
     */
    private UserLoyaltyDataResponse loyaltyData;
    /**
     * Set from the intent. When true, the first updatePoints call counts up from zero and then
     * clears the flag, so later calls never repeat that count.
     */
    private boolean isFirstUse;
    /**
     * Points held before the latest reload began, captured in loadLoyaltyData so
     * updatePoints(true) can animate only an increase.
     */
    private int previousPoints;
    private PlaceLoyalty placeLoyalty;
    /**
     * First entry of the place loyalty's specials list; it stays null when there are none, and
     * animatePrompt does nothing while it is null.
     */
    private PlaceSpecial placeSpecial;
    private LoyaltyPagerAdapter pagerAdapter;
    private LoyaltyPlaceSpecialDialogFragment specialDialog;
    private Place place;

    /**
     * Becomes true once showSpecialPrompt has filled in the prompt; until then animatePrompt moves
     * nothing.
     */
    private boolean specialPromptShown;
    /**
     * Cached result of the persisted dismissed-ids lookup. It is only ever set to true by that
     * lookup, so once a special counts as dismissed the prompt stays hidden for the rest of this
     * activity.
     */
    private boolean specialDismissed;

    private ImageView walkingManImage;
    private ImageView birdImage1;
    private ImageView birdImage2;
    private ImageView birdImage3;

    private String lastTitle = "";
    /**
     * Compared with the action bar title whenever the app bar is fully expanded, and updated just
     * before the loyalty name is set.
     */
    private String lastLoyaltyName = "";

    /**
     * Slides the special prompt in (up true, 750 ms, ending at translation 0) or out (up false,
     * 250 ms, ending one prompt height below its laid-out place). onComplete runs from
     * onAnimationEnd. Nothing happens without a placeSpecial, before the prompt is set up, or once
     * the special is known to be dismissed.
     */
    private void animatePrompt(final boolean up, final Runnable onComplete) {
        if (getApplicationContext() == null || placeSpecial == null) {
            return;
        }
        // Only a slide-in checks storage. The special's id is looked up as a string (id 42 becomes
        // "42") in the set that both prompt buttons write, so a special the user already acted on
        // is not shown again.
        if (up && !specialDismissed) {
            PreferenceStore store = new PreferenceStore(getApplicationContext());
            Set<String> specialIds = store.getStringSet("LOYALTY_SPECIAL_IDS_DISMISSED", new HashSet<String>());
            specialDismissed = specialIds.contains(String.valueOf(placeSpecial.getPlaceSpecialId()));
        }
        if (specialPromptShown && promptView != null && !specialDismissed) {
            if (up) {
                AnalyticsTracker.trackEvent(getApplicationContext(), getString(R.string.ga_loyalty_category), getString(R.string.ga_prompt_loyalty_action), getString(R.string.ga_prompt_shown));
                // Showing the prompt is recorded in analytics before it moves.
                promptView.animate()
                        .translationYBy(promptView.getHeight())
                        .translationY(0)
                        .setDuration(750)
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                if (onComplete != null) {
                                    onComplete.run();
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        });
            } else {
                // No analytics event here; each button callback records its own before calling
                // this.
                promptView.animate()
                        .translationYBy(0)
                        .translationY(promptView.getHeight())
                        .setDuration(250)
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {}

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                if (onComplete != null) {
                                    onComplete.run();
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {}

                            @Override
                            public void onAnimationRepeat(Animator animator) {}
                        });
            }
        }
    }

    /**
     * Used by both request failures in loadLoyaltyData. The isFinishing check keeps the dialog
     * from being built for an activity that is closing. Its one button only dismisses the dialog.
     */
    private void showServerError() {
        if (!isFinishing()) {
            new androidx.appcompat.app.AlertDialog.Builder(this)
                    .s("Server Error")
                    .j("Cannot connect to server.")
                    .p("Dismiss", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).u();
        }
    }

    /**
     * Must run after setContentView. The collapsing toolbar is looked up separately in
     * setupCollapsingToolbar.
     */
    private void bindViews() {
        promptView = (PromptActionView) findViewById(R.id.loyalty_special_prompt_action);
        pointsText = (TextView)findViewById(R.id.loyalty_user_current_point_text);
        placeNameText = (TextView)findViewById(R.id.loyalty_place_name_text);
        pointNameText = (TextView)findViewById(R.id.loyalty_place_point_name);
        swipeRefresh = (SwipeRefreshLayout)findViewById(R.id.loyalty_swipe_refresh);
        viewPager = (ViewPager)findViewById(R.id.viewpager_container);
        tabLayout = (TabLayout)findViewById(R.id.loyalty_tab_layout);
        this.toolbar = (Toolbar)findViewById(R.id.toolbar);
        this.appBarLayout = findViewById(R.id.loyalty_app_bar_layout);
        birdImage1 = (ImageView)findViewById(R.id.bird_flying_animation_1);
        birdImage2 = (ImageView)findViewById(R.id.bird_flying_animation_2);
        birdImage3 = (ImageView)findViewById(R.id.bird_flying_animation_3);
        walkingManImage = (ImageView) findViewById(R.id.walking_man_animation);
    }

    /**
     * Data is read before the views are set up, because setupViews fills the pager and point texts
     * from loyaltyData and place. The intent is read only while loyaltyData is still unset.
     */
    private void initialize() {
        if (this.loyaltyData == null) {
            readIntentData(getIntent().getExtras());
        }
        bindViews();
        setupViews();
    }

    /**
     * The prompt is made visible in all cases, but its text and buttons are filled in, and
     * specialPromptShown set, only when both the place loyalty and a special exist. With 50 bonus
     * points and the point name "stars", the question reads "For a limited time, collect 50 bonus
     * stars!".
     */
    private void showSpecialPrompt() {
        promptView.setVisibility(View.VISIBLE);
        if (placeLoyalty != null && placeSpecial != null) {
            promptView.setPromptColor(R.color.purple);
            promptView.setPositiveButtonDrawable(R.drawable.rounded_blue_button);
            promptView.setPromptActionImageDrawable(R.drawable.loyalty_special_starburst_grey);

            promptView.setPositiveButtonText("View");
            promptView.setNegativeButtonText("Close");

            String title = String.format(Locale.getDefault(), "%s", placeSpecial.getTitle());
            promptView.setTitle(title);
            String question = String.format(Locale.getDefault(), "For a limited time, collect %d bonus %s!", placeSpecial.getPoints(), placeLoyalty.getPointName());
            promptView.setQuestion(question);

            // View hides the prompt, opens the special dialog, and stores both the general
            // dismissed flag and this special's id, so animatePrompt(true) skips this special
            // later.
            promptView.setPositiveButtonCallback(new Runnable() {
                @Override
                public void run() {
                    AnalyticsTracker.trackEvent(getApplicationContext(), getString(R.string.ga_loyalty_category), getString(R.string.ga_prompt_loyalty_action), getString(R.string.ga_prompt_positive_indication));
                    animatePrompt(false, null);
                    openSpecialDialog();
                    if (getApplicationContext() != null) {
                        PreferenceStore pref = new PreferenceStore(getApplicationContext());
                        pref.putBoolean("IS_LOYALTY_PROMPT_DISMISSED", true);
                        Set<String> specialIds = pref.getStringSet("LOYALTY_SPECIAL_IDS_DISMISSED", new HashSet<String>());
                        specialIds.add(String.valueOf(placeSpecial.getPlaceSpecialId()));
                        pref.putStringSet("LOYALTY_SPECIAL_IDS_DISMISSED", specialIds);
                    }
                }
            });

            // Close does the same as View except that it opens no dialog, so a closed special is
            // also never prompted again.
            promptView.setNegativeButtonCallback(new Runnable() {
                @Override
                public void run() {
                    AnalyticsTracker.trackEvent(getApplicationContext(), getString(R.string.ga_loyalty_category), getString(R.string.ga_prompt_loyalty_action), getString(R.string.ga_prompt_negative_indication));
                    animatePrompt(false, null);
                    if (getApplicationContext() != null) {
                        PreferenceStore pref = new PreferenceStore(getApplicationContext());
                        Set<String> specialIds = pref.getStringSet("LOYALTY_SPECIAL_IDS_DISMISSED", new HashSet<String>());
                        specialIds.add(String.valueOf(placeSpecial.getPlaceSpecialId()));
                        pref.putBoolean("IS_LOYALTY_PROMPT_DISMISSED", true);
                        pref.putStringSet("LOYALTY_SPECIAL_IDS_DISMISSED", specialIds);
                    }
                }
            });
            specialPromptShown = true;
        }
    }

    /**
     * Without a special, only a toast appears. The dialog itself is built from the whole
     * placeLoyalty rather than from the single special.
     */
    private void openSpecialDialog() {
        if (placeSpecial == null) {
            Toast.makeText(getApplicationContext(), "Sorry there is no data for this special currently, please try again later.", Toast.LENGTH_SHORT).show();
            return;
        }
        specialDialog = LoyaltyPlaceSpecialDialogFragment.newInstance(placeLoyalty);
        specialDialog.E(getSupportFragmentManager(), "LoyaltySpecialPromoDialog");
    }

    /**
     * The place comes from the static currentPlace that the base activity shares, and a missing
     * place ends the screen. Only the first special is kept. isFirstUse defaults to false when the
     * extra is absent.
     */
    private void readIntentData(Bundle bundle) {
        place = PetPartnerActivity.currentPlace;
        if (place == null) {
            finish();
        }
        loyaltyData = bundle.getParcelable("userLoyaltyDataResponse");
        if (loyaltyData != null) {
            placeLoyalty = loyaltyData.getPlaceLoyalty();
            if (placeLoyalty != null && placeLoyalty.getPlaceSpecials() != null && !placeLoyalty.getPlaceSpecials().isEmpty()) {
                placeSpecial = placeLoyalty.getPlaceSpecials().get(0);
                CrashLogger.info(getClass(), "Place Special found!");
            }
        }
        isFirstUse = bundle.getBoolean("isFirstUse", false);
    }

    /**
     * The man and dog walk right to left with a frame animation. When they finish, the image is
     * cleared and three doves fly left to right. When the first dove (5000 ms) lands, the man
     * walks back left to right and is cleared again. The other doves take 4500 and 5500 ms.
     * setFillAfter keeps each dove at its end point past the right edge.
     */
    private void startWalkingAnimation() {
        walkingManImage.setImageDrawable(getResources().getDrawable(R.drawable.animation_list_left_walkdog));
        AnimationDrawable walkingAnimation = (AnimationDrawable) walkingManImage.getDrawable();
        walkingAnimation.start();
        Animation walkingLeftAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animate_man_walking_dog_right_to_left);

        walkingLeftAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                walkingManImage.setImageDrawable(null);

                birdImage1.setBackgroundResource(R.drawable.animation_list_right_dove);
                AnimationDrawable frameAnimation = (AnimationDrawable) birdImage1.getBackground();
                frameAnimation.start();

                birdImage2.setBackgroundResource(R.drawable.animation_list_right_dove);
                frameAnimation = (AnimationDrawable) birdImage2.getBackground();
                frameAnimation.start();

                birdImage3.setBackgroundResource(R.drawable.animation_list_right_dove);
                frameAnimation = (AnimationDrawable) birdImage3.getBackground();
                frameAnimation.start();

                int width = swipeRefresh.getMeasuredWidth();
                // The 100 extra pixels carry the doves fully past the right edge; a measured width
                // of 1080 gives an end x of 1180.
                width = (width + 100);
                // The vertical end is (1 − f) × 200 for a random f in [0, 1), so this dove drifts
                // down by up to 200 px; f = 0.25 gives 150.
                Animation flyAnimationLR2 = new TranslateAnimation(0,width,0,(int) ((1-new SecureRandom().nextFloat())*200));
                flyAnimationLR2.setDuration(5000);
                flyAnimationLR2.setFillAfter(true);

                // Here the end is (f − 1) × 200, truncated by the int cast, so this dove rises by
                // up to 200 px; f = 0.25 gives −150. It starts 50 px left of and 15 px above its
                // view.
                Animation flyAnimationLR1 = new TranslateAnimation(-50,width,-15,(int) ((new SecureRandom().nextFloat()-1)*200));
                flyAnimationLR1.setDuration(4500);
                flyAnimationLR1.setFillAfter(true);

                // Like the first dove it drifts down by up to 200 px, starting 100 px to the left
                // and 15 px lower.
                Animation flyAnimationLR3 = new TranslateAnimation(-100,width,15,(int) ((1-new SecureRandom().nextFloat())*200));
                flyAnimationLR3.setDuration(5500);
                flyAnimationLR3.setFillAfter(true);

                // once the first bird has flown across, the man walks the dog back
                flyAnimationLR2.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation finishedFly) {
                        walkingManImage.setImageDrawable(getResources().getDrawable(R.drawable.animation_list_right_walkdog));

                        AnimationDrawable walkingAnimation = (AnimationDrawable) walkingManImage.getDrawable();
                        walkingAnimation.start();
                        Animation walkingRightAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animate_man_walking_dog_left_to_right);
                        walkingRightAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation finishedWalkRight) {
                                walkingManImage.setImageDrawable(null);
                            }
                        });
                        walkingManImage.startAnimation(walkingRightAnimation);
                    }
                });

                birdImage1.startAnimation(flyAnimationLR2);
                birdImage2.startAnimation(flyAnimationLR1);
                birdImage3.startAnimation(flyAnimationLR3);
                }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        walkingManImage.startAnimation(walkingLeftAnimation);
    }

    /**
     * Picks one of three displays. On first use it counts from 0 to the current points over 1500
     * ms. On a reload with a rise, such as from 120 to 150, it counts from 120 to 150. Otherwise
     * it sets the value with locale grouping, so 1234 shows as "1,234" in an English locale. A
     * missing place is logged and ends the screen before the names are filled in.
     */
    private void updatePoints(boolean fromRefresh) {
        if (isFirstUse) {
            CountAnimator.animateCount(pointsText, 0, loyaltyData.getCurrentPoints(), 1500, "", "");
            isFirstUse = false;
        } else {
            if (fromRefresh && (previousPoints < loyaltyData.getCurrentPoints())) {
                CountAnimator.animateCount(pointsText, previousPoints, loyaltyData.getCurrentPoints(), 1500, "", "");
            } else {
                pointsText.setText(String.format(Locale.getDefault(), "%,d", loyaltyData.getCurrentPoints()));
            }
        }
        if (this.place == null) {
            AnalyticsTracker.logMessage("LoyaltyActivity", "No reference to selected place, exiting loyalty activity and resuming normally");
            finish();
            return;
        }
        placeNameText.setText(String.format(Locale.getDefault(), "%s", this.place == null ? "" : this.place.name));
        // An absent place loyalty leaves the point name blank instead of failing.
        pointNameText.setText(String.format(Locale.getDefault(), "%s", loyaltyData.getPlaceLoyalty() == null ? "" : loyaltyData.getPlaceLoyalty().getPointName()));
    }

    private void setupCollapsingToolbar() {
        this.collapsingToolbar = (CollapsingToolbarLayout)findViewById(R.id.collapse_toolbar);
        // With the collapsing layout's own title off, the action bar title set by onOffsetChanged
        // is the one that shows.
        collapsingToolbar.setTitleEnabled(false);
    }

    private void setupSwipeRefresh() {
        this.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each pull does a full reload; loadLoyaltyData stops the spinner in both of its
                // callbacks.
                loadLoyaltyData();
            }
        });
    }

    private void setupToolbar() {
        setSupportActionBar(this.toolbar);
        this.actionBar = getSupportActionBar();
        if (this.actionBar != null) {
            this.actionBar.H("Loyalty");
            this.actionBar.B(true);
            this.actionBar.y(true);
        }
        // setStatusBarColor exists only from API 21, so older devices keep their default status
        // bar color.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getWindow().setStatusBarColor(getResources().getColor(R.color.main_cta_dark));
        }
    }

    private void setupPager() {
        // The pager starts with the intent data and no expiring points; loadLoyaltyData passes
        // those in later through updateData. A missing place gives an empty place name.
        pagerAdapter = new LoyaltyPagerAdapter(getApplicationContext(), getFragmentManager(), loyaltyData, this.place != null ? this.place.name : "");
        this.viewPager.setAdapter(pagerAdapter);
        this.tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Order matters: the toolbar and pager come first, and updatePoints(false) follows, so the
     * first display never plays the reload animation.
     */
    private void setupViews() {
        setupToolbar();
        setupPager();
        setupCollapsingToolbar();
        setupSwipeRefresh();
        updatePoints(false);
        startWalkingAnimation();
    }

    /**
     * The offset i is 0 when the app bar is fully expanded and grows more negative as it
     * collapses. The visible height is the layout height plus i: height 600 with i −450 gives 150.
     * That value is compared with the result of w.F plus 100 to decide the bar counts as
     * collapsed. The collapsed title reads, for example, "1,234 stars".
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        String title = String.format(Locale.getDefault(), "%,d %s", loyaltyData.getCurrentPoints(), loyaltyData.getPlaceLoyalty().getPointName());
        if (collapsingToolbar.getHeight() + i <= w.F(collapsingToolbar) + 100) {
            // toolbar is collapsed
            if (actionBar != null && !actionBar.n().equals(title)) {
                lastTitle = title;
                actionBar.H(title);
            }
        }
        String loyaltyName = loyaltyData.getPlaceLoyalty().getLoyaltyName();
        // While scrolled, pull-to-refresh is turned off so a scroll gesture cannot start a reload,
        // and the walking figure is cleared. At offset zero refresh comes back and the loyalty
        // name becomes the title.
        if (i != 0) {
            swipeRefresh.setEnabled(false);
            walkingManImage.setImageDrawable(null);
        } else {
            swipeRefresh.setEnabled(true);

            if (actionBar != null && !actionBar.n().equals(lastLoyaltyName)) {
                lastLoyaltyName = loyaltyName;
                actionBar.H(loyaltyName);
            }
        }
    }

    /**
     * The token refresh is started before the request when the token is empty or expired.
     * previousPoints is captured before the call so updatePoints(true) can compare old and new
     * totals.
     */
    public void loadLoyaltyData() {
        if (accessToken.isEmpty() || isTokenExpired(getApplicationContext())) {
            refreshAccessToken(LoyaltyActivity.this);
        }
        LoyaltyRepository repo = new LoyaltyRepository();
        previousPoints = loyaltyData != null ? loyaltyData.getCurrentPoints() : 0;
        repo.getUserPlaceLoyaltyData(new Callback<UserLoyaltyDataResponse>() {
            @Override
            public void onFailure(Call<UserLoyaltyDataResponse> call, Throwable t) {
                swipeRefresh.setRefreshing(false);
                showServerError();
            }

            @Override
            public void onResponse(Call<UserLoyaltyDataResponse> call, Response<UserLoyaltyDataResponse> response) {
                swipeRefresh.setRefreshing(false);
                // A failed call shows the server error dialog. An unsuccessful or empty response
                // changes nothing else.
                if (response.isSuccessful() && response.body() != null) {
                    // On success the new response replaces the old one, is mapped and saved, and
                    // goes to the pager without expiring points, which the second request
                    // supplies.
                    LoyaltyActivity.this.loyaltyData = response.body();
                    UserLoyaltyMapper mapper = new UserLoyaltyMapper();
                    UserLoyalty userLoyalty = mapper.map(LoyaltyActivity.this.loyaltyData);
                    PetPartnerActivity.dbAdapter.save(userLoyalty);
                    pagerAdapter.updateData(LoyaltyActivity.this.loyaltyData, null);
                    updatePoints(true);
                    swipeRefresh.setRefreshing(false);
                    if (loyaltyData != null && loyaltyData.getPlaceLoyalty() != null) {
                        PlaceLoyalty loyalty = loyaltyData.getPlaceLoyalty();
                        placeLoyalty = loyalty;
                        if (loyalty.getPlaceSpecials() != null && !loyalty.getPlaceSpecials().isEmpty()) {
                            placeSpecial = loyalty.getPlaceSpecials().get(0);
                            // The prompt is set up and slid in only while the first special's end
                            // date is still active by DateUtils.isActive. Expired specials stay in
                            // placeSpecial but are not prompted.
                            if (DateUtils.isActive(placeSpecial.getEndDateTime())) {
                                // show prompt
                                showSpecialPrompt();
                                animatePrompt(true, null);
                            }
                        }
                    }
                    // Expiring points are requested only after a successful main response, using
                    // the id of the new loyaltyData. Success updates the pager with both lists; a
                    // failed call logs and shows the server error dialog, while an unsuccessful
                    // response is only logged.
                    new LoyaltyRepository().getExpiredPoints(new Callback<List<UserLoyaltyExpiringPointsDataResponse>>() {
                        @Override
                        public void onFailure(Call<List<UserLoyaltyExpiringPointsDataResponse>> call, Throwable t) {
                            CrashLogger.error("Loyalty Expiration Points", "Call failed to retrieve loyalty expiration points " + t.getMessage());
                            showServerError();
                        }

                        @Override
                        public void onResponse(Call<List<UserLoyaltyExpiringPointsDataResponse>> call, Response<List<UserLoyaltyExpiringPointsDataResponse>> response) {
                            if (response.isSuccessful() && response.body() != null) {
                                pagerAdapter.updateData(loyaltyData, response.body());
                            } else {
                                CrashLogger.error("Loyalty Expiration Points", "Call failed to retrieve loyalty expiration points");
                            }
                        }
                    }, currentUserId, loyaltyData.getUserLoyaltyId());
                }
            }
        }, currentUserId, this.loyaltyData.getUserLoyaltyId());
    }

    /**
     * The first render uses the intent data, and the network reload that follows updates it in
     * place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loyalty);
        initialize();
        loadLoyaltyData();
        AnalyticsTracker.trackAction("enter_loyalty", "", "");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_loyalty, menu);
        return true;
    }

    /**
     * The details screen gets the current loyaltyData under the "userLoyaltyData" key. Without
     * data it still starts, with an empty bundle, after a debug log. The home button acts like
     * back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_loyalty_details) {
            Intent intent = new Intent(this, LoyaltyDetailsActivity.class);
            Bundle bundle = new Bundle();
            if (this.loyaltyData != null) {
                bundle.putParcelable("userLoyaltyData", this.loyaltyData);
            } else {
                CrashLogger.debug(getClass(), "loyaltyRewardActivity with no loyalty data!");
            }
            intent.putExtras(bundle);
            startActivity(intent);
            return true;
        }
        else if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Called with this activity, matching the call made with it in onResume.
        this.appBarLayout.p(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.appBarLayout.b(this);
    }

    /**
     * Runs only when analytics is enabled. The place loyalty id is formatted with Locale.ENGLISH,
     * so its digits do not depend on the device locale.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (AnalyticsTracker.isEnabled()) {
            AnalyticsTracker.trackScreen(this, getString(R.string.ga_loyalty_home_screen));
            AnalyticsTracker.trackEvent(this, getString(R.string.ga_loyalty_category), getString(R.string.ga_loyalty_viewed_action), String.format(Locale.ENGLISH, "%d", loyaltyData.getPlaceLoyalty().getPlaceLoyaltyId()));
        }
    }
}
