/*
 * Lists the rewards a user can redeem at a loyalty place, under a header about how many are
 * unlocked. The loyalty data and expiring-points list from the four-argument constructor or from
 * refreshRewards are the shared state. loadRewards reads the place's rewards from that data and
 * installs a fresh adapter. It then either turns the header into a link to loyalty details when
 * there are no rewards, or writes how many rewards cost no more than the current points. Tapping a
 * reward opens the reward screen with the reward, the loyalty data and whether it is redeemable.
 */
package com.galmezo.petpartner.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmezo.petpartner.R;
import com.galmezo.petpartner.activities.LoyaltyActivity;
import com.galmezo.petpartner.activities.LoyaltyDetailsActivity;
import com.galmezo.petpartner.activities.LoyaltyRewardActivity;
import com.galmezo.petpartner.adapters.LoyaltyRewardsAdapter;
import com.galmezo.petpartner.data.models.PlaceRewardsItem;
import com.galmezo.petpartner.data.models.UserLoyaltyDataResponse;
import com.galmezo.petpartner.data.models.UserLoyaltyExpiringPointsDataResponse;
import analytics.CrashLogger;

import java.util.List;
import java.util.Locale;

public class LoyaltyRewardsView extends LinearLayout {

    private LoyaltyActivity activity;
    private UserLoyaltyDataResponse loyaltyData;
    private List<UserLoyaltyExpiringPointsDataResponse> expiringPoints;
    private TextView unlockedRewardsText;
    private RecyclerView rewardsList;
    private LoyaltyRewardsAdapter rewardsAdapter;

    /**
     * Counts the rewards costing at most availablePoints, so a cost equal to the balance counts as
     * unlocked. For example, 500 points against costs of 200, 500 and 800 gives 2. The list must
     * not be null.
     */
    private int countUnlockedRewards(int availablePoints, List<PlaceRewardsItem> rewards) {
        int count = 0;
        for (PlaceRewardsItem reward : rewards) {
            if (reward.getPointsToRedeem() <= availablePoints) {
                count++;
            }
        }
        return count;
    }

    private void setupAdapter(List<PlaceRewardsItem> rewards, List<UserLoyaltyExpiringPointsDataResponse> expiringPointsList){
        // The listener reads loyaltyData when the tap happens, so after refreshRewards it uses the
        // newest data.
        LoyaltyRewardsAdapter.OnRewardClickListener onClickListener = new LoyaltyRewardsAdapter.OnRewardClickListener() {
            @Override
            public void onRewardClick(PlaceRewardsItem placeReward) {
                Intent intent = new Intent(getContext(), LoyaltyRewardActivity.class);

                Bundle bundle = new Bundle();
                // A null reward still starts the activity, with an empty bundle, after a warning
                // is logged.
                if (placeReward != null) {
                    bundle.putParcelable("placeRewardsItem", placeReward);
                    bundle.putParcelable("userLoyaltyData", loyaltyData);
                    // A reward is redeemable when its cost is at most the current points, the same
                    // test countUnlockedRewards uses.
                    bundle.putBoolean("isRedeemable", placeReward.getPointsToRedeem() <= loyaltyData.getCurrentPoints());
                } else {
                    CrashLogger.warn(getClass(), "loyaltyRewardActivity with no loyalty data!");
                }
                intent.putExtras(bundle);
                getContext().startActivity(intent);
            }
        };
        // Every load creates a new adapter, which replaces the previous one together with its
        // click listener.
        rewardsAdapter = new LoyaltyRewardsAdapter(getContext(), loyaltyData, rewards, expiringPointsList, onClickListener);
        rewardsList.setAdapter(rewardsAdapter);
    }

    private void initView() {
        View view = LinearLayout.inflate(getContext(), R.layout.loyalty_rewards_view, this);
        unlockedRewardsText = view.findViewById(R.id.loyalty_unlocked_rewards_text);
        rewardsList = view.findViewById(R.id.loyalty_rewards_list);
        // A fixed size tells the RecyclerView that changes in the adapter do not alter its own
        // size, so it can skip measuring itself again.
        rewardsList.setHasFixedSize(true);
        RecyclerView.LayoutManager manager = new LinearLayoutManager(getContext());
        manager.z1(true);
        rewardsList.setLayoutManager(manager);
        loadRewards();
    }

    private void loadRewards() {
        // loyaltyData and its place loyalty must be set before this runs.
        List<PlaceRewardsItem> rewards = loyaltyData.getPlaceLoyalty().getPlaceRewards();
        setupAdapter(rewards, expiringPoints);
        // With no rewards, the header keeps the text from the layout and becomes a link to the
        // loyalty details screen.
        if (rewards == null || rewards.isEmpty()) {
            setClickListenerToLoyaltyFAQ(unlockedRewardsText);
        } else {
            int unlockedRewardsCount = countUnlockedRewards(loyaltyData.getCurrentPoints(), rewards);
            // When no rewards are unlocked, the header text is left as it was. For example, a
            // count of 2 gives "You have 2 unlocked rewards".
            if (unlockedRewardsCount != 0) {
                unlockedRewardsText.setText(String.format(Locale.getDefault(), "You have %d unlocked rewards", unlockedRewardsCount));
            }
        }
    }

    public LoyaltyRewardsView(Context context) {
        super(context);
        initView();
    }

    public LoyaltyRewardsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LoyaltyRewardsView(Context context, AttributeSet attrs, int bannerEndingId){
        super(context, attrs, bannerEndingId);
        initView();
    }

    /**
     * Stores the data before initView, because initView loads the rewards from it at once. The
     * context must be a LoyaltyActivity for the cast to succeed.
     */
    public LoyaltyRewardsView(Context context, UserLoyaltyDataResponse userLoyaltyData, List<UserLoyaltyExpiringPointsDataResponse> expPointsList){
        super(context);
        activity = (LoyaltyActivity) context;
        loyaltyData = userLoyaltyData;
        expiringPoints = expPointsList;
        initView();
    }

    public void refreshRewards(UserLoyaltyDataResponse userLoyaltyData, List<UserLoyaltyExpiringPointsDataResponse> expPointsList) {
        // Stores the new loyalty data and expiring points, then rebuilds the adapter and header.
        loyaltyData = userLoyaltyData;
        expiringPoints = expPointsList;
        loadRewards();
    }

    /**
     * Opens the loyalty details screen with the current loyalty data, plus a breadcrumb naming the
     * rewards list header as the source. Calling this again replaces the earlier listener.
     */
    public void setClickListenerToLoyaltyFAQ(final TextView view) {
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), LoyaltyDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("userLoyaltyData", loyaltyData);
                bundle.putString("breadcrumb", "Loyalty Rewards List Header");
                intent.putExtras(bundle);
                getContext().startActivity(intent);
            }
        });
    }
}
