/*
 * Models one row of the loyalty rewards list: a reward or a header, told apart only by which flags
 * the list builder sets. Locked-points headers carry the count until the next reward, monthly
 * special headers carry a display name, and reward rows carry the item and whether it is unlocked.
 * Every field starts at its Java default (null, false, 0), and no setter checks that the flags
 * agree with each other.
 */
package com.galmezo.petpartner.viewholders;

import com.galmezo.petpartner.data.models.PlaceRewardsItem;

public class LoyaltyRewardListItem {

    private PlaceRewardsItem placeRewardsItem;
    private boolean lockedPointsHeader;
    private boolean unlockedPointsHeader;
    private boolean isUnlocked;
    /**
     * This is read by LoyaltyRewardGroupHeaderViewHolder only when lockedPointsHeader is true, and
     * it stays 0 unless set.
     */
    private int amountTilNextReward;
    private String monthlySpecialDisplayName;
    private boolean isMonthlySpecialHeader;

    public PlaceRewardsItem getPlaceRewardsItem() {
        return placeRewardsItem;
    }

    public void setPlaceRewardsItem(PlaceRewardsItem placeRewardsItem) {
        this.placeRewardsItem = placeRewardsItem;
    }


    public boolean isLockedPointsHeader() {
        return lockedPointsHeader;
    }

    public void setLockedPointsHeader(boolean lockedPointsHeader) {
        this.lockedPointsHeader = lockedPointsHeader;
    }

    public boolean isUnlockedPointsHeader() {
        return unlockedPointsHeader;
    }

    public void setUnlockedPointsHeader(boolean unlockedPointsHeader) {
        this.unlockedPointsHeader = unlockedPointsHeader;
    }

    public void setAmountTilNextReward(int amountTilNextReward) {
        this.amountTilNextReward = amountTilNextReward;
    }

    public int getAmountTilNextReward() {
        return amountTilNextReward;
    }

    public boolean isUnlocked() {
        return isUnlocked;
    }

    public void setUnlocked(boolean unlocked) {
        isUnlocked = unlocked;
    }

    public String getMonthlySpecialDisplayName() {
        return monthlySpecialDisplayName;
    }

    public void setMonthlySpecialDisplayName(String monthlySpecialDisplayName) {
        this.monthlySpecialDisplayName = monthlySpecialDisplayName;
    }

    public boolean isMonthlySpecialHeader() {
        return isMonthlySpecialHeader;
    }

    public void setMonthlySpecialHeader(boolean monthlySpecialHeader) {
        isMonthlySpecialHeader = monthlySpecialHeader;
    }
}
