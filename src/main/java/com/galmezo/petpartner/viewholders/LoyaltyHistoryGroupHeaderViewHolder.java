/*
 * Wraps a header row view for the loyalty history list; it binds no data and only hands its view
 * to RecyclerView.
 */
package com.galmezo.petpartner.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class LoyaltyHistoryGroupHeaderViewHolder extends RecyclerView.ViewHolder {
    public LoyaltyHistoryGroupHeaderViewHolder(View itemView) {
        super(itemView);
    }
}
