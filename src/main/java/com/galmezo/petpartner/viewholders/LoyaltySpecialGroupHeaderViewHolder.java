/*
 * Binds a monthly special header row, used by both the rewards list and the history list, and
 * opens a specials dialog for the place when the row is tapped. The place loyalty is fixed in the
 * constructor. Either setter fills the header text from its list item and installs the click
 * listener. A tap shows the dialog when the place has a specials list, and a short toast
 * otherwise.
 */
package com.galmezo.petpartner.viewholders;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.galmezo.petpartner.data.models.PlaceLoyalty;
import app.dialog.LoyaltySpecialDialog;

import java.util.Locale;

public class LoyaltySpecialGroupHeaderViewHolder extends RecyclerView.ViewHolder {

    private View mRootView;
    private PlaceLoyalty mPlaceLoyalty;
    private TextView mSpecialDisplayNameHeaderText;
    private LoyaltyRewardListItem loyaltyRewardListItem;
    private LoyaltySpecialDialog mLoyaltyPlaceSpecialDialogFragment;

    public LoyaltySpecialGroupHeaderViewHolder(View view, PlaceLoyalty placeLoyalty) {
        super(view);
        mRootView = view;
        mPlaceLoyalty = placeLoyalty;
        initializeUI();
    }

    private void initializeUI() {
        mSpecialDisplayNameHeaderText = mRootView.findViewById(2131296693);
    }

    public void setLoyaltyRewardListItem(LoyaltyRewardListItem loyaltyRewardListItem) {
        this.loyaltyRewardListItem = loyaltyRewardListItem;
        // The text changes only for items flagged as monthly special headers, and the "%s" format
        // shows a null display name as "null".
        if (loyaltyRewardListItem.isMonthlySpecialHeader()) {
            mSpecialDisplayNameHeaderText.setText(
                    String.format(Locale.getDefault(),
                            "%s",
                            loyaltyRewardListItem.getMonthlySpecialDisplayName()));
        }
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchLoyaltySpecialDialog(v);
            }
        });
    }

    /**
     * This mirrors setLoyaltyRewardListItem but reads a history item, which is not stored in a
     * field.
     */
    public void setLoyaltyHistoryListItem(LoyaltyHistoryListItem loyaltyHistoryListItem) {
        if (loyaltyHistoryListItem.isMonthlySpecialHeader()) {
            mSpecialDisplayNameHeaderText.setText(
                    String.format(Locale.getDefault(),
                            "%s",
                            loyaltyHistoryListItem.getMonthlySpecialDisplayName()));
        }
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchLoyaltySpecialDialog(v);
            }
        });
    }

    private void launchLoyaltySpecialDialog(View v) {
        // The place loyalty and its specials list must both be non-null; an empty list still opens
        // the dialog.
        if (mPlaceLoyalty != null && mPlaceLoyalty.getPlaceSpecials() != null) {
            if (null != mLoyaltyPlaceSpecialDialogFragment) {
                mLoyaltyPlaceSpecialDialogFragment = null;
            }
            // Every tap builds a new dialog, and the cast requires the tapped view's context to be
            // an AppCompatActivity.
            mLoyaltyPlaceSpecialDialogFragment = LoyaltySpecialDialog.Companion.newInstance(mPlaceLoyalty);
            mLoyaltyPlaceSpecialDialogFragment
                    .show(((AppCompatActivity) v.getContext()).getSupportFragmentManager(),
                            "LoyaltySpecialPromoDialog");
        } else {
            Toast.makeText(v.getContext(), "Sorry there is no data for this special currently, please try again later.", Toast.LENGTH_SHORT).show();
        }
    }
}
