/*
 * Models one row of the loyalty history list, which is either a points entry or a header. A null
 * points record marks the row as the list header, and that is decided only in the constructor. The
 * monthly special flag and display name are set afterwards through setters and read by
 * LoyaltySpecialGroupHeaderViewHolder.
 */
package com.galmezo.petpartner.viewholders;

import com.galmezo.petpartner.data.models.UserPlaceLoyaltyPointsDataResponse;

public class LoyaltyHistoryListItem {

    private UserPlaceLoyaltyPointsDataResponse placeLoyaltyPoints;
    private String monthlySpecialDisplayName;
    private boolean isListHeader;
    private boolean isMonthlySpecialHeader;

    /**
     * isListHeader is never reset, so a non-null record leaves it false and the row is treated as
     * an entry.
     */
    public LoyaltyHistoryListItem(UserPlaceLoyaltyPointsDataResponse placeLoyaltyPoints) {
        this.placeLoyaltyPoints = placeLoyaltyPoints;
        if (placeLoyaltyPoints == null) {
            // This item is the list header
            isListHeader = true;
        }
    }

    public boolean isListHeader() {
        return isListHeader;
    }


    public UserPlaceLoyaltyPointsDataResponse getPlaceLoyaltyPoints() {
        return placeLoyaltyPoints;
    }

    public String getMonthlySpecialDisplayName() {
        return monthlySpecialDisplayName;
    }

    public boolean isMonthlySpecialHeader() {
        return isMonthlySpecialHeader;
    }

    public void setMonthlySpecialHeader(boolean monthlySpecialHeader) {
        isMonthlySpecialHeader = monthlySpecialHeader;
    }

    public void setMonthlySpecialDisplayName(String monthlySpecialDisplayName) {
        this.monthlySpecialDisplayName = monthlySpecialDisplayName;
    }
}
