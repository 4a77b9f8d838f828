/*
 * Binds a header row in the loyalty rewards list. For a locked-points header it shows how many
 * more points, named by the place's point name, remain before the next reward. The place loyalty
 * is fixed in the constructor, while the list item is set on each bind.
 */
package com.galmezo.petpartner.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galmezo.petpartner.data.models.PlaceLoyalty;

import java.util.Locale;

public class LoyaltyRewardGroupHeaderViewHolder extends RecyclerView.ViewHolder {

    private View mRootView;
    private PlaceLoyalty mPlaceLoyalty;
    private TextView mGroupHeaderTextView;
    private LoyaltyRewardListItem loyaltyRewardListItem;

    public LoyaltyRewardGroupHeaderViewHolder(View view, PlaceLoyalty placeLoyalty) {
        super(view);
        mRootView = view;
        mPlaceLoyalty = placeLoyalty;
        initializeUI();
    }

    private void initializeUI() {
        mGroupHeaderTextView = mRootView.findViewById(2131296693);
    }

    public void setLoyaltyRewardListItem(LoyaltyRewardListItem loyaltyRewardListItem) {
        this.loyaltyRewardListItem = loyaltyRewardListItem;
        // Other headers leave the text unchanged, so a reused holder keeps its earlier text; an
        // amount of 40 gives "40 more " followed by the point name.
        if (loyaltyRewardListItem.isLockedPointsHeader()) {
            mGroupHeaderTextView.setText(
                    String.format(Locale.getDefault(),
                            "%d more %s to unlocked next reward",
                            loyaltyRewardListItem.getAmountTilNextReward(),
                            mPlaceLoyalty.getPointName()));
        }
    }
}
