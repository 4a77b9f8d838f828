/*
 * Builds the reward list for a loyalty place, sorted by cost and split into sections by the user's
 * current points. The constructor sorts the rewards by points to redeem and expands them into
 * LoyaltyRewardListItem entries: an optional monthly special header, an unlocked header when the
 * cheapest reward is within the current points, the rewards within reach, a locked header carrying
 * the points still needed, then the remaining rewards. getItemViewType numbers those entries,
 * onCreateViewHolder picks a layout and holder from the number, and onBindViewHolder casts the
 * holder by the same item flags. Reward rows get the click handler, which reports the tapped
 * PlaceRewardsItem.
 */
package com.galmezo.petpartner.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galmezo.petpartner.R;
import com.galmezo.petpartner.data.models.PlaceRewardsItem;
import com.galmezo.petpartner.data.models.PlaceSpecial;
import com.galmezo.petpartner.data.models.UserLoyaltyDataResponse;
import com.galmezo.petpartner.viewholders.LoyaltyRewardGroupHeaderViewHolder;
import com.galmezo.petpartner.viewholders.LoyaltyRewardListItem;
import com.galmezo.petpartner.viewholders.LoyaltyRewardViewHolder;
import com.galmezo.petpartner.viewholders.LoyaltySpecialGroupHeaderViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LoyaltyRewardsAdapter extends RecyclerView.Adapter {

    /**
     * Filled once in the constructor; no method in this class adds or removes entries afterwards.
     */
    private List<LoyaltyRewardListItem> mDataSet;
    private UserLoyaltyDataResponse mUserLoyaltyData;
    private LoyaltyRewardsClickHandler mOnClickListener;
    private final Context mContext;

    public interface LoyaltyRewardsClickHandler {
        void loyaltyRewardClicked(PlaceRewardsItem loyaltyReward);
    }

    public LoyaltyRewardsAdapter(Context context, UserLoyaltyDataResponse userLoyaltyDataResponse, List<PlaceRewardsItem> loyaltyRewards, LoyaltyRewardsClickHandler onClickListener){
        mContext = context;
        mDataSet = new ArrayList<>();
        mUserLoyaltyData = userLoyaltyDataResponse;
        // Runs before mOnClickListener is set, since building the items never touches the
        // listener; it does need mUserLoyaltyData, which is assigned above.
        sortAdapterDataSet(loyaltyRewards, mDataSet);
        mOnClickListener = onClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // 2 = reward row, 0 = unlocked header, 3 = monthly special header, otherwise locked header
        if(viewType == 2) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.loyalty_reward_row, viewGroup, false);
            return new LoyaltyRewardViewHolder(mContext, view, mOnClickListener);
        } else if(viewType == 0) {
            // Unlocked headers (type 0) use the same layout and holder class as locked headers
            // (type 1, the final branch); only the item bound later tells them apart.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.loyalty_reward_group_header, viewGroup, false);
            return new LoyaltyRewardGroupHeaderViewHolder(view, mUserLoyaltyData.getPlaceLoyalty());
        } else if(viewType == 3) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.loyalty_special_group_header_row, viewGroup, false);
            return new LoyaltySpecialGroupHeaderViewHolder(view, mUserLoyaltyData.getPlaceLoyalty());
        } else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.loyalty_reward_group_header, viewGroup, false);
            return new LoyaltyRewardGroupHeaderViewHolder(view, mUserLoyaltyData.getPlaceLoyalty());
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        LoyaltyRewardListItem item = mDataSet.get(position);
        // Both header kinds bind through the same holder method, matching the shared holder
        // created for types 0 and 1.
        if(item.isLockedPointsHeader() || item.isUnlockedPointsHeader()){
            ((LoyaltyRewardGroupHeaderViewHolder)viewHolder).setLoyaltyRewardListItem(mDataSet.get(position));
        } else if(item.isMonthlySpecialHeader()) {
            ((LoyaltySpecialGroupHeaderViewHolder)viewHolder).setLoyaltyRewardListItem(mDataSet.get(position));
        } else {
            ((LoyaltyRewardViewHolder)viewHolder).setLoyaltyReward(mDataSet.get(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        LoyaltyRewardListItem item = mDataSet.get(position);
        if(item.isLockedPointsHeader()) {
            return 1;
        } else if(item.isUnlockedPointsHeader()) {
            return 0;
        } else if(item.isMonthlySpecialHeader()) {
            return 3;
        }else {
            return 2;
        }
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    private void sortAdapterDataSet(List<PlaceRewardsItem> loyaltyRewards, List<LoyaltyRewardListItem> adapterDataSet){
        if(loyaltyRewards != null) {
            // Sorts the caller's list in place, ascending by points to redeem. Cost order is what
            // lets the section logic below treat the first entry as the cheapest and place a
            // single locked header.
            Collections.sort(loyaltyRewards, new Comparator<PlaceRewardsItem>() {
                @Override
                public int compare(PlaceRewardsItem o1, PlaceRewardsItem o2) {
                    return Integer.valueOf(o1.getPointsToRedeem()).compareTo(Integer.valueOf(o2.getPointsToRedeem()));
                }
            });
            createRewardListItems(loyaltyRewards, adapterDataSet);
        }
    }

    private void createRewardListItems(List<PlaceRewardsItem> loyaltyRewards, List<LoyaltyRewardListItem> adapterDataSet){
        if(loyaltyRewards == null) {
            return;
        }

        // Inserting Monthly special header if there is one
        if(mUserLoyaltyData != null && mUserLoyaltyData.getPlaceLoyalty() != null){
            List<PlaceSpecial> placeSpecials = mUserLoyaltyData.getPlaceLoyalty().getPlaceSpecials();
            if(placeSpecials != null && !placeSpecials.isEmpty()) {
                PlaceSpecial placeSpecial = placeSpecials.get(0);
                if(placeSpecial != null) {
                    LoyaltyRewardListItem monthlySpecialHeaderData = new LoyaltyRewardListItem();
                    monthlySpecialHeaderData.setMonthlySpecialHeader(true);
                    monthlySpecialHeaderData.setMonthlySpecialDisplayName(placeSpecial.getTitle());
                    mDataSet.add(monthlySpecialHeaderData);
                }
            }
        }

        // Because the list is sorted, checking only the first reward tells whether any reward is
        // within the current points. An empty list gives false, and then the loop adds nothing, so
        // only the special header can appear.
        boolean hasUnlockedRewards = mUserLoyaltyData != null && !loyaltyRewards.isEmpty() && userHasUnlockedRewards(mUserLoyaltyData, loyaltyRewards);
        boolean hasAddedLockedHeader = false;

        if(hasUnlockedRewards) {
            LoyaltyRewardListItem unlockedPointsHeaderData = new LoyaltyRewardListItem();
            unlockedPointsHeaderData.setUnlockedPointsHeader(true);
            mDataSet.add(unlockedPointsHeaderData);
        }

        // Example with 150 current points and rewards costing 100, 200 and 300: unlocked header,
        // the 100 row, a locked header with 50 points to go, then the 200 and 300 rows. With 50
        // points the unlocked header is skipped and the list starts with the locked header (50 to
        // go).
        for(PlaceRewardsItem placeRewardsItem : loyaltyRewards) {
            LoyaltyRewardListItem currentReward = new LoyaltyRewardListItem();
            // A reward costing exactly the current points counts as unlocked.
            boolean unlocked = placeRewardsItem.getPointsToRedeem() <= mUserLoyaltyData.getCurrentPoints();
            // Reached once no reward is within reach and the locked header already stands, so the
            // remaining rewards are appended as plain rows.
            if(!hasUnlockedRewards && hasAddedLockedHeader) {
                currentReward.setPlaceRewardsItem(placeRewardsItem);
                currentReward.setUnlocked(unlocked);
                mDataSet.add(currentReward);
            } else if(!hasAddedLockedHeader && !unlocked) {
                LoyaltyRewardListItem lockedHeaderData = new LoyaltyRewardListItem();
                lockedHeaderData.setLockedPointsHeader(true);
                int pointsUntilNextReward = placeRewardsItem.getPointsToRedeem() - mUserLoyaltyData.getCurrentPoints();
                lockedHeaderData.setAmountTilNextReward(pointsUntilNextReward);
                mDataSet.add(lockedHeaderData);
                hasAddedLockedHeader = true;
                LoyaltyRewardListItem nextReward = new LoyaltyRewardListItem();
                nextReward.setPlaceRewardsItem(placeRewardsItem);
                nextReward.setUnlocked(unlocked);
                mDataSet.add(nextReward);
            } else {
                currentReward.setPlaceRewardsItem(placeRewardsItem);
                currentReward.setUnlocked(unlocked);
                mDataSet.add(currentReward);
            }
        }
    }

    /**
     * Relies on the list being sorted ascending and non-empty; the only caller checks for an empty
     * list first.
     */
    private boolean userHasUnlockedRewards(UserLoyaltyDataResponse userLoyaltyDataResponse, List<PlaceRewardsItem> places){
        return places.get(0).getPointsToRedeem() <= userLoyaltyDataResponse.getCurrentPoints();
    }
}
