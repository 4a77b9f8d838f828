/*
 * Builds a flat list for the loyalty history screen, in which header rows and points rows share
 * one RecyclerView. The constructor turns the points responses into LoyaltyHistoryListItem entries
 * once. getItemViewType maps each entry to 2 for the monthly special header, 0 for the list header
 * and 1 for a points row, and onCreateViewHolder picks the layout and holder from that number.
 * onBindViewHolder then casts the holder by the same item flags, so the type mapping and the casts
 * must stay in step.
 */
package com.galmezo.petpartner.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galmezo.petpartner.R;
import com.galmezo.petpartner.data.models.PlaceSpecial;
import com.galmezo.petpartner.data.models.UserLoyaltyDataResponse;
import com.galmezo.petpartner.data.models.UserPlaceLoyaltyPointsDataResponse;
import com.galmezo.petpartner.viewholders.LoyaltyHistoryGroupHeaderViewHolder;
import com.galmezo.petpartner.viewholders.LoyaltyHistoryListItem;
import com.galmezo.petpartner.viewholders.LoyaltyHistoryViewHolder;
import com.galmezo.petpartner.viewholders.LoyaltySpecialGroupHeaderViewHolder;

import java.util.ArrayList;
import java.util.List;

public class LoyaltyHistoryAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<LoyaltyHistoryListItem> mDataSet = new ArrayList<>();
    private UserLoyaltyDataResponse mUserLoyaltyData;
    private String mPlaceName;

    public LoyaltyHistoryAdapter(Context context, List<UserPlaceLoyaltyPointsDataResponse> loyaltyDataResponse, UserLoyaltyDataResponse userLoyaltyData, String placeName) {
        mContext = context;
        mUserLoyaltyData = userLoyaltyData;
        mPlaceName = placeName;
        // populateDataSet reads mUserLoyaltyData, so it must run after that field is assigned, as
        // it does here.
        mDataSet = populateDataSet(loyaltyDataResponse);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // 1 = points info row, 2 = monthly special header, otherwise list header
        if(viewType == 1) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.loyalty_history_row, viewGroup, false);
            return new LoyaltyHistoryViewHolder(mContext,view, mUserLoyaltyData, mPlaceName);
        } else if(viewType == 2) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.loyalty_special_group_header_row, viewGroup, false);
            return new LoyaltySpecialGroupHeaderViewHolder(view, mUserLoyaltyData.getPlaceLoyalty());
        } else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.loyalty_history_group_header_row, viewGroup, false);
            return new LoyaltyHistoryGroupHeaderViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        LoyaltyHistoryListItem item = mDataSet.get(position);
        // The list header needs no per-position data, so its holder is left as created; only the
        // special header and points rows are bound.
        if(item.isMonthlySpecialHeader()){
            ((LoyaltySpecialGroupHeaderViewHolder)viewHolder).setLoyaltyHistoryListItem(mDataSet.get(position));
        } else if(!item.isListHeader()) {
            ((LoyaltyHistoryViewHolder)viewHolder).setUserPlaceLoyaltyPoints(item.getPlaceLoyaltyPoints());
        }
    }

    @Override
    public int getItemViewType(int position) {
        LoyaltyHistoryListItem item = mDataSet.get(position);
        if(item.isMonthlySpecialHeader()) {
            return 2;
        }
        if(item.isListHeader()) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    /**
     * Produces, in order, an optional monthly special header, one list header and one row per
     * points response. For example, two responses and one special give four entries: special
     * header, list header, then the two rows.
     */
    private List<LoyaltyHistoryListItem> populateDataSet(List<UserPlaceLoyaltyPointsDataResponse> loyaltyDataResponse) {
        List<LoyaltyHistoryListItem> dataSet = new ArrayList<>();

        // Inserting Monthly special header if there is one
        if(mUserLoyaltyData != null && mUserLoyaltyData.getPlaceLoyalty() != null){
            List<PlaceSpecial> placeSpecials = mUserLoyaltyData.getPlaceLoyalty().getPlaceSpecials();
            if(placeSpecials != null && !placeSpecials.isEmpty()) {
                // Only the first special is shown, and only its title goes into the header entry.
                PlaceSpecial placeSpecial = placeSpecials.get(0);
                if(placeSpecial != null) {
                    LoyaltyHistoryListItem monthlySpecialHeaderData = new LoyaltyHistoryListItem(null);
                    monthlySpecialHeaderData.setMonthlySpecialHeader(true);
                    monthlySpecialHeaderData.setMonthlySpecialDisplayName(placeSpecial.getTitle());
                    dataSet.add(monthlySpecialHeaderData);
                }
            }
        }

        // This entry, with no points data and no special flag, stands for the list header. It is
        // added even when the response list is empty, so an empty history still yields this header
        // row.
        LoyaltyHistoryListItem listHeaderData = new LoyaltyHistoryListItem(null);
        dataSet.add(listHeaderData);
        for(UserPlaceLoyaltyPointsDataResponse userPlaceLoyaltyPointsDataResponse : loyaltyDataResponse) {
            LoyaltyHistoryListItem pointsInfoRowData = new LoyaltyHistoryListItem(userPlaceLoyaltyPointsDataResponse);
            dataSet.add(pointsInfoRowData);
        }
        return dataSet;
    }
}
