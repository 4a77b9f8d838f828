/*
 * Shows one loyalty reward as either unlocked or locked, depending on the "isRedeemable" extra.
 * onCreate reads the extras, binds the views, then fills them, and populateUi needs both done
 * first. An unlocked reward gets a purple theme, a random congratulation, redeem instructions, a
 * share menu that sends a screenshot of the scroll view, and a redeem button. That button looks up
 * the place locally and opens RequestAppointmentActivity with a text summary of the reward. A
 * locked reward gets a red theme and a points shortfall that links to LoyaltyDetailsActivity. It
 * reads the static currentPlace, currentUser and dbAdapter shared through PetPartnerActivity.
 */
package com.galmezo.petpartner.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.galmezo.petpartner.R;
import com.galmezo.petpartner.data.models.PlaceLoyalty;
import com.galmezo.petpartner.data.models.PlaceRewardsItem;
import com.galmezo.petpartner.data.models.UserLoyaltyDataResponse;
import com.galmezo.petpartner.models.Framework;
import com.galmezo.petpartner.models.Place;
import com.galmezo.petpartner.models.Service;
import com.galmezo.petpartner.utils.ActivityLauncher;
import analytics.CrashLogger;
import com.galmezo.petpartner.utils.ShareHelper;
import com.galmezo.petpartner.utils.AnalyticsTracker;
import com.galmezo.petpartner.utils.ScreenshotHelper;
import com.galmezo.petpartner.utils.StringUtils;

import java.io.File;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class LoyaltyRewardActivity extends PetPartnerActivity {

    private PlaceRewardsItem rewardItem;
    private UserLoyaltyDataResponse loyaltyData;
    /**
     * The PlaceLoyalty taken from loyaltyData in readExtras; supplies the point name for the cost
     * texts and the redeem summary.
     */
    private PlaceLoyalty loyalty;
    private TextView rewardNameText;
    private TextView rewardDetailsText;
    private TextView pointCostText;
    private TextView needMorePointsText;
    private TextView howToRedeemText;
    private TextView expirationText;
    private TextView costMoreText;
    private TextView congratsText;
    private ImageView rewardIcon;
    private LinearLayout howToRedeemContainer;
    private LinearLayout needMorePointsContainer;
    private LinearLayout redeemContainer;
    /**
     * Detail and restriction info joined with a newline; either part is skipped when null.
     */
    private String rewardDescription;
    private ScrollView scrollView;
    private Button redeemButton;

    /**
     * One entry is picked at random for the unlocked-reward greeting.
     */
    private String[] congratsMessages = {"Hurray", "Congrats", "Yippie", "Oh Yeah", "Woohoo", "Booyah"};
    SimpleDateFormat dateFormat = new SimpleDateFormat("M/d/yyyy", Locale.ENGLISH);
    /**
     * Chooses between the unlocked and locked layouts in populateUi, whether the share menu
     * appears, and which screen name onStart logs.
     */
    private boolean isRedeemable;

    /**
     * Subtracts current points from the reward's cost and groups the digits for the default
     * locale, e.g. cost 1500 and 200 points give "1,300" in an English locale.
     */
    private String pointsNeededText(UserLoyaltyDataResponse userLoyaltyData, PlaceRewardsItem rewardsItem) {
        return String.format(Locale.getDefault(), "%,d", rewardsItem.getPointsToRedeem() - userLoyaltyData.getCurrentPoints());
    }

    /**
     * True as soon as any service in the current place's framework has type RequestAppointment; a
     * missing place or framework gives false, which hides the redeem button.
     */
    private boolean hasRequestAppointmentService() {
        if (PetPartnerActivity.currentPlace == null) {
            return false;
        }

        Framework framework = PetPartnerActivity.currentPlace.framework;
        if (framework == null) {
            return false;
        }

        boolean hasRequestAppointment = false;
        for (Service service : framework.services) {
            hasRequestAppointment = (service.type == Service.ServiceType.RequestAppointment);
            if (hasRequestAppointment) {
                break;
            }
        }

        return hasRequestAppointment;
    }

    /**
     * Must run after setContentView, because findViewById only finds views in the inflated layout.
     */
    private void bindViews() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        rewardNameText = (TextView) findViewById(R.id.loyalty_reward_name_text);
        rewardDetailsText = (TextView) findViewById(R.id.loyalty_reward_details);
        pointCostText = (TextView)findViewById(R.id.point_cost_text);
        needMorePointsText = (TextView)findViewById(R.id.need_more_points_text);
        howToRedeemText = (TextView)findViewById(R.id.how_to_redeem_text);
        expirationText = (TextView)findViewById(R.id.loyalty_expiration_text);
        costMoreText = (TextView)findViewById(R.id.cost_more_text);

        rewardIcon = (ImageView) findViewById(R.id.loyalty_reward_icon_image);

        howToRedeemContainer = (LinearLayout) findViewById(R.id.how_to_redeem_container);
        needMorePointsContainer = (LinearLayout) findViewById(R.id.need_more_points_container);
        congratsText = (TextView) findViewById(R.id.loyalty_reward_congrats_text);

        scrollView = (ScrollView) findViewById(R.id.loyalty_reward_scroll_view);

        redeemButton = (Button) findViewById(R.id.button_redeem);

        redeemContainer = (LinearLayout) findViewById(R.id.redeem_reward_container);
        // The redeem button only shows on the unlocked layout; clicks go to onRedeemClicked.
        redeemButton.setOnClickListener(view -> {
            onRedeemClicked(view);
        });
    }

    /**
     * Each missing piece (data, place loyalty, reward, a positive place id, the database adapter)
     * ends the click silently.
     */
    private void onRedeemClicked(View view) {
        if (loyaltyData == null || loyaltyData.getPlaceLoyalty() == null || rewardItem == null) {
            return;
        }

        com.galmezo.petpartner.data.models.Place loyaltyPlace = loyaltyData.getPlaceLoyalty().getPlace();
        if (loyaltyPlace == null || loyaltyPlace.getPlaceId() <= 0) {
            return;
        }

        if (PetPartnerActivity.dbAdapter == null) {
            return;
        }

        // findById is given an empty Place together with the id, and its result is cast back to
        // Place; a null result means no local place matched, so nothing opens.
        Place requestPlace = new Place();
        requestPlace = (Place)PetPartnerActivity.dbAdapter.findById(requestPlace, loyaltyPlace.getPlaceId());
        if (requestPlace != null) {
            startRedeemAppointment(requestPlace);
        }
    }

    private void populateUi() {
        // Without a reward there is nothing to show, so the screen closes instead of showing empty
        // views.
        if (rewardItem == null) {
            CrashLogger.d(this.getClass(), "PlaceRewardItem is null, cannot populate UI -- finishing activity");
            finish();
            return;
        }

        rewardNameText.setText(rewardItem.getRewardName());

        // e.g. detail "Free bath" and restriction "One per visit" give "Free bath\nOne per visit".
        rewardDescription = rewardItem.getDetail() == null? "" : rewardItem.getDetail() + "\n";
        rewardDescription += rewardItem.getRestrictionInfo() == null? "" : rewardItem.getRestrictionInfo();

        rewardDetailsText.setText(Html.fromHtml("<b>Details:</b> " + rewardDescription));

        // The expiry line is hidden rather than left empty when the reward has no expiration time.
        if (rewardItem.getExpirationDateTime() != null) {
            expirationText.setText(Html.fromHtml("<b>Valid until:</b> " + rewardItem.getExpirationDateString()));
        } else {
            expirationText.setVisibility(View.GONE);
        }

        if (isRedeemable) {
            applyThemeColor(R.color.purple);

            // Greets the user by first name when one is logged in, otherwise with the exclamation
            // alone.
            if (PetPartnerActivity.currentUser != null) {
                congratsText.setText(String.format("%s %s! You've unlocked this reward.",
                                congratsMessages[new SecureRandom().nextInt(congratsMessages.length)], PetPartnerActivity.currentUser.firstName));
            } else {
                congratsText.setText(String.format("%s! You've unlocked this reward.",
                        congratsMessages[new SecureRandom().nextInt(congratsMessages.length)]));
            }

            // The heading names the current place when there is one, and the default text is used
            // when the reward has no redeem info.
            String howToRedeemTextString = PetPartnerActivity.currentPlace != null ?
                    "<b>How to Redeem at " + PetPartnerActivity.currentPlace.name + ":</b> " :
                    "<b>How to Redeem:</b> ";
            howToRedeemTextString += rewardItem.getRedeemInfo() != null ?
                    rewardItem.getRedeemInfo() : "Please show your unlocked reward to your clinic.";

            if (StringUtils.isNullOrEmpty(howToRedeemTextString)) {
                howToRedeemText.setText(Html.fromHtml("<b>How to Redeem:</b> Please show your unlocked reward to your clinic."));
            } else {
                howToRedeemText.setText(Html.fromHtml(howToRedeemTextString));
            }

            rewardIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_present));
            // Uses loyalty.getPointName(), so loyalty must be set, e.g. "Cost 500 points".
            pointCostText.setText("Cost " + rewardItem.getPointsToRedeem() + " " + loyalty.getPointName());
            pointCostText.setTextColor(getResources().getColor(R.color.main_cta));
            pointCostText.setVisibility(View.VISIBLE);
            howToRedeemContainer.setVisibility(View.VISIBLE);
            congratsText.setVisibility(View.VISIBLE);
            needMorePointsContainer.setVisibility(View.GONE);
            needMorePointsText.setVisibility(View.GONE);
            redeemContainer.setVisibility(View.VISIBLE);

            // The redeem button stays visible only when no place is current, or when the current
            // place has no custom appointment URL and does offer a RequestAppointment service.
            Place currentPlace = PetPartnerActivity.currentPlace;
            if (currentPlace != null) {
                String customApptRequestHref = currentPlace.customApptRequestURL;
                if (customApptRequestHref != null && !customApptRequestHref.isEmpty()) {
                    redeemContainer.setVisibility(View.GONE);
                }

                if (!hasRequestAppointmentService()) {
                    redeemContainer.setVisibility(View.GONE);
                }
            }
        } else {
            applyThemeColor(R.color.loyalty_red);

            rewardIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_locked));
            costMoreText.setText("Cost " + rewardItem.getPointsToRedeem() + " " + loyalty.getPointName());
            // e.g. 500 needed with 120 held reads "Need 380 more points".
            needMorePointsText.setText("Need " + pointsNeededText(loyaltyData, rewardItem) + " more " + loyalty.getPointName());

            // Opens the loyalty details with the same data and a breadcrumb, which that screen
            // reports to analytics.
            needMorePointsContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent loyaltyFromRewards = new Intent(LoyaltyRewardActivity.this.getApplicationContext(),
                            LoyaltyDetailsActivity.class);
                    Bundle params = new Bundle();
                    params.putParcelable("userLoyaltyData", loyaltyData);
                    params.putString("breadcrumb", "Loyalty Information Action Button");

                    loyaltyFromRewards.putExtras(params);
                    startActivity(loyaltyFromRewards);
                }
            });

            pointCostText.setVisibility(View.GONE);
            howToRedeemContainer.setVisibility(View.GONE);
            congratsText.setVisibility(View.GONE);
            needMorePointsContainer.setVisibility(View.VISIBLE);
            needMorePointsText.setVisibility(View.VISIBLE);
            redeemContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the appointment note from the reward, e.g. name "Bath", cost 500 "points" and detail
     * "Includes trim" give "Reward: Bath\n\nCost: 500 points\n\nDetails: Includes trim", with the
     * expiration string added as a last paragraph when present. The blank-line separator before
     * Cost is added only when a reward name came first. Nothing starts if the reward or loyalty is
     * null.
     */
    private void startRedeemAppointment(Place requestAppointmentPlace) {
        PlaceRewardsItem item = rewardItem;
        PlaceLoyalty placeLoyalty = loyalty;
        Place place = requestAppointmentPlace;
        if (item != null && placeLoyalty != null) {
            String rewardName = item.getRewardName();
            String rewardDescription = item.getDetail();
            String expiration = item.getExpirationDate();

            String redeemDescriptionString = "";
            if (rewardName != null && !rewardName.isEmpty()) {
                redeemDescriptionString += "Reward: " + rewardName;
            }

            redeemDescriptionString += (redeemDescriptionString.isEmpty() ? "" : "\n\n") + "Cost: " + item.getPointsToRedeem() + " " + placeLoyalty.getPointName();
            redeemDescriptionString += (rewardDescription == null || rewardDescription.isEmpty() ? "" : "\n\nDetails: " + rewardDescription);
            redeemDescriptionString += (expiration == null || expiration.isEmpty() ? "" : "\n\n" + expiration);

            Intent redeemAppointmentIntent = new Intent(this, RequestAppointmentActivity.class);
            redeemAppointmentIntent.putExtra("rewardsDescription", redeemDescriptionString);
            // The place id comes from the locally found Place that onRedeemClicked passed in.
            redeemAppointmentIntent.putExtra("placeId", place.placeId);

            ActivityLauncher.startWithPlace(LoyaltyRewardActivity.this, place, redeemAppointmentIntent, 2);
        }
    }

    /**
     * Needs a non-null bundle with a non-null "userLoyaltyData", since loyalty is read from it
     * straight away; a missing "isRedeemable" reads as false.
     */
    private void readExtras(Bundle extras) {
        loyaltyData = (UserLoyaltyDataResponse) extras.getParcelable("userLoyaltyData");
        rewardItem = (PlaceRewardsItem) extras.getParcelable("placeRewardsItem");
        isRedeemable = extras.getBoolean("isRedeemable");

        loyalty = loyaltyData.getPlaceLoyalty();
    }

    /**
     * Tints the action bar and, from API 21 where setStatusBarColor exists, the status bar with
     * the given color resource.
     */
    private void applyThemeColor(int red) {
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(red)));
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(getResources().getColor(red));
        }
    }

    /**
     * A null image file returns without sharing. The file is exposed through a FileProvider whose
     * authority is the package name plus ".provider", so a provider with that authority must be
     * declared. The read-URI grant lets the chosen app open the image.
     */
    public void shareScreenshot(Context context, File imageFile, PlaceRewardsItem rewardItem) {
        if (imageFile == null) {
            return;
        }
        Uri imageUri = FileProvider.getUriForFile(getApplicationContext(),
                getApplicationContext().getPackageName() + ".provider", imageFile);

        String subject = "Loyalty Redeem Request";
        String text = "I would like to redeem \"" + rewardItem.getRewardName() + "\" reward.";

        Intent shareIntent = new Intent();
        shareIntent.setType("image/jpeg");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);

        // If no app can take the chooser intent, a toast tells the user instead of the error
        // propagating.
        try {
            startActivity(Intent.createChooser(shareIntent, "Share Screenshot"));
        }
        catch (ActivityNotFoundException ex) {
            Toast.makeText(context, "No Application Available to Share Reward", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loyalty_reward);
        // Order matters: populateUi needs both the extras and the bound views.
        readExtras(getIntent().getExtras());
        bindViews();
        populateUi();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only unlocked rewards get the share menu; returning false shows no menu.
        if (isRedeemable) {
            getMenuInflater().inflate(R.menu.menu_loyalty_reward, menu);
            return true;
        }

        return false;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_share_loyalty_reward:
                // Runs ShareHelper.prepareShare before the scroll view is captured, then shares
                // the captured file with the reward's name in the message.
                ShareHelper.prepareShare(this);
                File shareImage = ScreenshotHelper.captureView(this.getApplicationContext(), scrollView);
                shareScreenshot(this.getApplicationContext(), shareImage, rewardItem);
                return true;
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

        if (AnalyticsTracker.isEnabled()) {
            // Locked and unlocked rewards are logged under different screen names, and a viewed
            // event carries the reward name.
            if (isRedeemable) {
                AnalyticsTracker.trackScreen(this,
                        getString(R.string.ga_loyalty_unlocked_reward_screen));
            } else {
                AnalyticsTracker.trackScreen(this,
                        getString(R.string.ga_loyalty_locked_reward_screen));
            }

            AnalyticsTracker.trackEvent(this,
                    getString(R.string.ga_loyalty_rewards_category),
                    getString(R.string.ga_loyalty_viewed_action),
                    rewardItem.getRewardName());
        }
    }
}
