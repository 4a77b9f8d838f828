/*
 * Binds one reward to a list row: it shows the reward's name and point cost, colors the cost by
 * whether the reward is unlocked, and passes taps to the adapter's click listener with the reward
 * item. The context and listener are fixed in the constructor. setLoyaltyReward must be called on
 * each bind, because it installs the tap handler and also fills the views.
 */
package com.galmezo.petpartner.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ui.adapters2.LoyaltyRewardsAdapter;
import com.galmezo.petpartner.data.models.PlaceRewardsItem;

import java.util.Locale;

public class LoyaltyRewardViewHolder extends RecyclerView.ViewHolder {

    private PlaceRewardsItem mLoyaltyReward;
    private Context mContext;
    private TextView mRewardNameText;
    private TextView mRewardCostText;
    private View rootView;
    private LoyaltyRewardsAdapter.RewardClickListener mOnClickListener;
    private boolean isUnlocked;

    public LoyaltyRewardViewHolder(Context context, View itemView,
                                   LoyaltyRewardsAdapter.RewardClickListener onClickListener) {
        super(itemView);
        mContext = context;
        this.rootView = itemView;
        mOnClickListener = onClickListener;
    }

    public void setLoyaltyReward(final LoyaltyRewardListItem loyaltyReward) {
        mLoyaltyReward = loyaltyReward.getPlaceRewardsItem();
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler reads the item from the list item captured at bind time, not from
                // the mLoyaltyReward field.
                mOnClickListener.onRewardClick(loyaltyReward.getPlaceRewardsItem());
            }
        });
        // This must be stored before initializeViewHolder runs, because that method reads it to
        // pick the cost color.
        isUnlocked = loyaltyReward.isUnlocked();
        initializeViewHolder();
    }

    private void initializeViewHolder() {
        mRewardNameText = itemView.findViewById(2131296720);
        mRewardCostText = itemView.findViewById(2131296717);
        // A null reward leaves the name and cost from an earlier bind in place.
        if (mLoyaltyReward != null) {
            mRewardNameText.setText(mLoyaltyReward.getRewardName());
            if (isUnlocked) {
                mRewardCostText.setTextColor(mContext.getResources().getColor(2131099831));
            } else {
                mRewardCostText.setTextColor(mContext.getResources().getColor(2131099837));
            }
            mRewardCostText.setText(String.format(Locale.getDefault(), "%,d", mLoyaltyReward.getPointsToRedeem()));
        }
    }
}
