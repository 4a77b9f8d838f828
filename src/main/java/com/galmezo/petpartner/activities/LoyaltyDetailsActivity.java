/*
 * Shows a place's loyalty program details: its welcome message, main info, how points are earned
 * and a points-per-dollar line. The loyalty data and a breadcrumb come in as intent extras and are
 * read in onCreate before any view is filled, and the breadcrumb is later sent with the analytics
 * event in onStart. Tapping the terms text opens the terms page in WebViewActivity, and the home
 * button acts as back.
 */
package com.galmezo.petpartner.activities;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.galmezo.petpartner.R;
import com.galmezo.petpartner.data.models.PlaceLoyalty;
import com.galmezo.petpartner.data.models.UserLoyaltyDataResponse;
import com.galmezo.petpartner.utils.AnalyticsTracker;

import java.util.Locale;

public class LoyaltyDetailsActivity extends PetPartnerActivity {

    /**
     * Read from the "userLoyaltyData" extra; onCreate needs it and its PlaceLoyalty to be non-null
     * to fill the views.
     */
    private UserLoyaltyDataResponse loyaltyData;
    private TextView welcomeMessageText;
    private TextView mainInfoText;
    private TextView howToEarnText;
    private TextView pointsPerDollarText;
    private TextView termsOfServiceText;
    /**
     * Tells analytics which screen opened this one; if the extra is absent it is null and the
     * label reads "From Location:null".
     */
    private String breadcrumb;

    /**
     * Builds the sentence from the multiplier and point name, e.g. multiplier 10 and point name
     * "points" give "For every $1 spent you earn 10 points". The multiplier is cast to long
     * because %d only accepts integral values.
     */
    private String buildPointsPerDollarText(PlaceLoyalty placeLoyalty) {
        return "For every $1 spent you earn " + String
                .format(Locale.getDefault(), "%d", (long) placeLoyalty.getPointMultiplier()) + " " + String
                .format(Locale.getDefault(), "%s", placeLoyalty.getPointName());
    }

    /**
     * Expects a non-null bundle holding the "userLoyaltyData" parcelable; the "breadcrumb" string
     * is optional.
     */
    private void readExtras(Bundle extras) {
        loyaltyData = (UserLoyaltyDataResponse) extras.getParcelable("userLoyaltyData");
        breadcrumb = extras.getString("breadcrumb");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loyalty_details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.main_cta)));

        // setStatusBarColor exists only from API 21, so on older devices only the action bar is
        // tinted.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.main_cta));
        }

        // Extras are read only while no data is set yet, and they must be read before the views
        // below are filled from placeLoyalty.
        if (loyaltyData == null) {
            readExtras(getIntent().getExtras());
        }

        termsOfServiceText = (TextView) findViewById(R.id.loyalty_terms_of_service);
        welcomeMessageText = (TextView) findViewById(R.id.loyalty_welcome_message_text);
        mainInfoText = (TextView) findViewById(R.id.loyalty_main_info_text);
        howToEarnText = (TextView) findViewById(R.id.loyalty_how_to_earn_text);
        pointsPerDollarText = (TextView) findViewById(R.id.loyalty_points_per_dollar_text);

        PlaceLoyalty placeLoyalty = loyaltyData.getPlaceLoyalty();

        welcomeMessageText.setText(placeLoyalty.getWelcomeMessage());
        mainInfoText.setText(placeLoyalty.getMainInfo());
        howToEarnText.setText(placeLoyalty.getHowToEarnPointsMessage());
        pointsPerDollarText.setText(buildPointsPerDollarText(placeLoyalty));

        termsOfServiceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoyaltyDetailsActivity.this.getApplicationContext(), WebViewActivity.class);
                intent.putExtra("URL", "https://loyalty.example/loyalty-terms/");
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Each time the screen starts, it is logged as the loyalty FAQ screen along with a viewed
        // event whose label carries the breadcrumb.
        if (AnalyticsTracker.isEnabled()) {
            AnalyticsTracker.trackScreen(this, getString(R.string.ga_loyalty_faq_screen));
            AnalyticsTracker.trackEvent(this,
                    getString(R.string.ga_loyalty_faq_category),
                    getString(R.string.ga_loyalty_viewed_action),
                    "From Location:" + breadcrumb);
        }
    }
}
