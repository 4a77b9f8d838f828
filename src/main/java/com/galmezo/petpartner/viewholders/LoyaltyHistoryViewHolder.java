/*
 * Binds one loyalty history entry to a list row and opens a receipt dialog when the row is tapped.
 * The constructor stores the user loyalty data and place name, builds the date formatter, looks up
 * the text views and installs the click listener once. setUserPlaceLoyaltyPoints must then be
 * called on each bind to store the entry and fill the views. The listener reads the field at tap
 * time, so the receipt always matches the entry bound most recently.
 */
package com.galmezo.petpartner.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.galmezo.petpartner.data.models.UserLoyaltyDataResponse;
import com.galmezo.petpartner.data.models.UserPlaceLoyaltyPointsDataResponse;
import com.galmezo.petpartner.dialogs.LoyaltyHistoryReceiptDialogFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class LoyaltyHistoryViewHolder extends RecyclerView.ViewHolder {

    private TextView mRewardNameText;
    private TextView mRewardPointCostText;
    private TextView mRewardMoneyCostText;
    private TextView mRewardDateText;
    private SimpleDateFormat simpleDateFormat;
    private UserPlaceLoyaltyPointsDataResponse mUserPlaceLoyaltyPoints;
    private Context mContext;
    private View mRootView;
    private LoyaltyHistoryReceiptDialogFragment loyaltyHistoryReceiptDialogFragment;
    private UserLoyaltyDataResponse mUserLoyaltyData;
    private String mPlaceName;

    public LoyaltyHistoryViewHolder(Context context, View view,
                                    UserLoyaltyDataResponse userLoyaltyData, String placeName) {
        super(view);
        mUserLoyaltyData = userLoyaltyData;
        simpleDateFormat = setupDateFormat();
        mRootView = view;
        mContext = context;
        mPlaceName = placeName;
        initializeViewHolder();
    }

    /**
     * The pattern gives a three-letter English month, an unpadded day and a four-digit year, in
     * the device's current time zone.
     */
    private SimpleDateFormat setupDateFormat() {
        SimpleDateFormat simpleDateFormat =
                new SimpleDateFormat("MMM d, yyyy",
                        Locale.ENGLISH);
        simpleDateFormat.setTimeZone(Calendar.getInstance().getTimeZone());
        return simpleDateFormat;
    }

    /**
     * The field must be stored before populating, because both populateViewHolder and the tap
     * listener read it.
     */
    public void setUserPlaceLoyaltyPoints(
            UserPlaceLoyaltyPointsDataResponse userPlaceLoyaltyPoints) {
        this.mUserPlaceLoyaltyPoints = userPlaceLoyaltyPoints;
        populateViewHolder();
    }

    private void initializeViewHolder() {
        mRewardNameText = itemView.findViewById(2131296699);
        mRewardPointCostText = itemView.findViewById(2131296694);
        mRewardMoneyCostText = itemView.findViewById(2131296698);
        mRewardDateText = itemView.findViewById(2131296696);
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tap builds a new dialog from the entry currently held.
                loyaltyHistoryReceiptDialogFragment =
                        LoyaltyHistoryReceiptDialogFragment.newInstance(
                                mUserPlaceLoyaltyPoints, mUserLoyaltyData, mPlaceName);
                // The cast requires the constructor's context to be an AppCompatActivity, or the
                // tap throws ClassCastException.
                loyaltyHistoryReceiptDialogFragment.show(
                        ((AppCompatActivity) mContext).getSupportFragmentManager(),
                        "LoyaltyHistoryReceiptDialogFragment");
            }
        });
    }

    private void populateViewHolder() {
        // A null entry leaves the views showing whatever an earlier bind put there.
        if (mUserPlaceLoyaltyPoints != null) {
            mRewardNameText.setText(getPointDetailsText(
                    mUserPlaceLoyaltyPoints.getPointDetails()));
            mRewardDateText.setText(simpleDateFormat.format(
                    mUserPlaceLoyaltyPoints.getLoyaltyPointDateTimeCalendar().getTime()));
            int rewardCost = mUserPlaceLoyaltyPoints.getPoints();
            // Zero and positive point values share one color resource, and negative values use the
            // other.
            if (rewardCost >= 0) {
                mRewardPointCostText.setTextColor(mContext.getResources().getColor(2131099831));
            } else {
                mRewardPointCostText.setTextColor(mContext.getResources().getColor(2131099837));
            }
            // Grouping follows the default locale; in US English, 1500 shows as "1,500".
            mRewardPointCostText.setText(String.format(Locale.getDefault(), "%,d", rewardCost));
            // Visibility is set in both branches so a reused row never keeps the previous state; a
            // cost of 12.5 shows "$12.50", and zero or less hides the text.
            if (mUserPlaceLoyaltyPoints.getCostAmount() <= 0) {
                mRewardMoneyCostText.setVisibility(View.GONE);
            } else {
                mRewardMoneyCostText.setText(String.format(Locale.getDefault(), "$%.2f", mUserPlaceLoyaltyPoints.getCostAmount()));
                mRewardMoneyCostText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Falls back to a fixed message when the details are null or empty; details made only of
     * whitespace pass through.
     */
    private String getPointDetailsText(String pointDetails) {
        String text = "Point Details Not Found";
        if (pointDetails != null && !pointDetails.equals("")) {
            text = pointDetails;
        }
        return text;
    }
}
