/*
 * Shows the loyalty welcome screen in one of two layouts. A new user whose place still has an
 * unexpired type-0 action sees that action's details and points; everyone else sees the
 * returning-user welcome, main info and how-to-earn text. The action list is copied and filtered
 * before the layout is chosen, and the screen closes if the loyalty data is missing. Dismissing
 * opens LoyaltyActivity with the same data marked as first use and closes this screen.
 */
package com.galmezo.petpartner.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmezo.petpartner.R;
import com.galmezo.petpartner.data.models.PlaceActionsItem;
import com.galmezo.petpartner.data.models.UserLoyaltyDataResponse;
import com.galmezo.petpartner.utils.CountAnimator;
import com.galmezo.petpartner.utils.AnalyticsTracker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class LoyaltyWelcomeActivity extends PetPartnerActivity {

    private UserLoyaltyDataResponse loyaltyData;
    /**
     * From the "isNewLoyaltyUser" extra; together with whether any action survives filtering, it
     * chooses the layout.
     */
    private boolean isNewUser;
    private RelativeLayout pointsContainer;
    private TextView welcomeActionText;
    private TextView howToEarnText;
    private TextView termsOfServiceText;
    private TextView actionPointsText;
    private Button dismissButton;

    // returning user
    private RelativeLayout returnWelcomeContainer;
    private TextView returnWelcomeText;
    private TextView mainInfoText;
    private TextView returnHowToEarnText;
    /**
     * Kept in a field so the global layout listener can detach itself from the same root view.
     */
    private View rootView;

    private void bindViews() {
        pointsContainer = (RelativeLayout) findViewById(R.id.welcome_points_container);
        welcomeActionText = (TextView)findViewById(R.id.loyalty_action_welcome_message);
        termsOfServiceText = (TextView)findViewById(R.id.loyalty_terms_of_service);

        // returning user
        returnWelcomeContainer = (RelativeLayout)findViewById(R.id.loyalty_return_welcome_container);
        returnWelcomeText = (TextView)findViewById(R.id.loyalty_return_welcome_message);
        mainInfoText = (TextView)findViewById(R.id.loyalty_place_main_info_text);
        actionPointsText = (TextView)findViewById(R.id.loyalty_action_points_text);

        howToEarnText = (TextView)findViewById(R.id.loyalty_how_to_earn_points_text);
        returnHowToEarnText = (TextView)findViewById(R.id.loyalty_return_how_to_earn_points_text);

        dismissButton = (Button)findViewById(R.id.dismiss_loyalty_dialog_button);
    }

    /**
     * Changes the given list in place. Matches are gathered first and removed afterwards, because
     * removing from a list while a for-each loop runs over it throws
     * ConcurrentModificationException. Calendar.after returns false for a null argument, so an
     * action with no expiration calendar is treated as not expired.
     */
    private void filterExpiredActions(List<PlaceActionsItem> actions) {
        if (actions == null) {
            return;
        }
        List<PlaceActionsItem> expiredActions = new ArrayList<>();

        Calendar nowDate = Calendar.getInstance();
        for (PlaceActionsItem action : actions) {
            // only type-0 actions that have not expired remain
            if (action.getActionType() != 0 || nowDate.after(action.getExpirationDateTimeCalendar())) {
                expiredActions.add(action);
            }
        }
        // remove all the filtered actions
        actions.removeAll(expiredActions);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loyalty_welcome);

        getSupportActionBar().hide();

        bindViews();
        loyaltyData = (UserLoyaltyDataResponse)getIntent().getExtras().getParcelable("userLoyaltyDataResponse");
        isNewUser = getIntent().getExtras().getBoolean("isNewLoyaltyUser");
        if (loyaltyData != null && loyaltyData.getPlaceLoyalty() != null) {
            List<PlaceActionsItem> placeActions = loyaltyData.getPlaceLoyalty().getPlaceActions();
            // Filters a copy, so removing actions never changes the list returned by
            // getPlaceActions.
            List<PlaceActionsItem> actions = placeActions == null ? null : new ArrayList<>(placeActions);
            filterExpiredActions(actions);

            // The returning-user layout is also used for new users when no eligible action
            // remains.
            if (!isNewUser || actions == null || actions.isEmpty()) {
                returnWelcomeContainer.setVisibility(View.VISIBLE);
                pointsContainer.setVisibility(View.GONE);
                returnWelcomeText.setText(loyaltyData.getPlaceLoyalty().getWelcomeMessage());
                returnHowToEarnText.setText(loyaltyData.getPlaceLoyalty().getHowToEarnPointsMessage());
                mainInfoText.setText(loyaltyData.getPlaceLoyalty().getMainInfo());
            } else {
                returnWelcomeContainer.setVisibility(View.GONE);
                pointsContainer.setVisibility(View.VISIBLE);
                // the first remaining action is the one shown on the welcome screen
                PlaceActionsItem action = actions.get(0);
                welcomeActionText.setText(loyaltyData.getPlaceLoyalty().getWelcomeMessage());
                howToEarnText.setText(action.getDetail());
                // Hands CountAnimator the points text view, a start of 0, the action's points,
                // 1500L and the strings "+" and "".
                CountAnimator.animateCount(actionPointsText, 0, action.getPoints(), 1500L, "+", "");
                rootView = getWindow().getDecorView().getRootView();
                ViewTreeObserver viewTreeObserver = rootView.getViewTreeObserver();
                if (viewTreeObserver.isAlive()) {
                    viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // removeOnGlobalLayoutListener exists only from API 16; older devices
                            // use the earlier name. The listener removes itself on its first
                            // layout pass and does nothing else.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                        }
                    });
                }
            }
        } else {
            // in case something went wrong with loyalty data load
            finish();
        }

        // The listeners below are attached even when finish() was called above, since onCreate
        // carries on after it.
        termsOfServiceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoyaltyWelcomeActivity.this.getApplicationContext(), WebViewActivity.class);
                intent.putExtra("URL", "https://loyalty.example/loyalty-terms/");
                startActivity(intent);
            }
        });

        // Passes the loyalty data on with isFirstUse true when it is present, then finishes so
        // back does not return here.
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent dashboardIntent = new Intent(LoyaltyWelcomeActivity.this.getApplicationContext(), LoyaltyActivity.class);
                Bundle params = new Bundle();
                if (loyaltyData != null) {
                    params.putParcelable("userLoyaltyDataResponse", loyaltyData);
                    params.putBoolean("isFirstUse", true);
                }
                dashboardIntent.putExtras(params);
                startActivity(dashboardIntent);
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

        if (AnalyticsTracker.isEnabled()) {
            AnalyticsTracker.trackScreen(this, getString(R.string.ga_loyalty_welcome_screen));

            // The event label is the current point count formatted with the English locale, so it
            // needs loyaltyData to be set.
            AnalyticsTracker.trackEvent(this,
                    getString(R.string.ga_loyalty_category),
                    getString(R.string.ga_loyalty_welcome_points_action),
                    String.format(Locale.ENGLISH, "%d", loyaltyData.getCurrentPoints()));
        }
    }
}
