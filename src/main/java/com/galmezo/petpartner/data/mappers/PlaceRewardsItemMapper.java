/*
 * Copies a place reward item between the app model and the data layer model, one overload per
 * direction, chosen by the argument's static type. A null input gives null. The same ten fields,
 * including points to redeem and the four date-times, pass straight from getter to setter both
 * ways. PlaceLoyaltyMapper uses it for each element of the rewards list.
 */
package com.galmezo.petpartner.data.mappers;

import com.galmezo.petpartner.data.models.PlaceRewardsItem;

/**
 * Internal mapper for class {@link PlaceRewardsItem}.
 */
public class PlaceRewardsItemMapper {

    /**
     * App model to data model; each field is assigned as returned, with no conversion or
     * defaulting.
     */
    public PlaceRewardsItem map(com.galmezo.petpartner.models.PlaceRewardsItem item) {
        if (item == null) {
            return null;
        }

        PlaceRewardsItem placeRewardsItem = new PlaceRewardsItem();
        placeRewardsItem.setPlaceRewardId(item.getPlaceRewardId());
        placeRewardsItem.setRewardName(item.getRewardName());
        placeRewardsItem.setDetail(item.getDetail());
        placeRewardsItem.setPointsToRedeem(item.getPointsToRedeem());
        placeRewardsItem.setRedeemInfo(item.getRedeemInfo());
        placeRewardsItem.setRestrictionInfo(item.getRestrictionInfo());
        placeRewardsItem.setCreateDateTime(item.getCreateDateTime());
        placeRewardsItem.setStartDateTime(item.getStartDateTime());
        placeRewardsItem.setExpirationDateTime(item.getExpirationDateTime());
        placeRewardsItem.setModifiedDateTime(item.getModifiedDateTime());

        return placeRewardsItem;
    }

    /**
     * Data model to app model; its field list must stay identical to the overload above.
     */
    public com.galmezo.petpartner.models.PlaceRewardsItem map(PlaceRewardsItem placeRewardsItem) {
        if (placeRewardsItem == null) {
            return null;
        }

        com.galmezo.petpartner.models.PlaceRewardsItem item = new com.galmezo.petpartner.models.PlaceRewardsItem();
        item.setPlaceRewardId(placeRewardsItem.getPlaceRewardId());
        item.setRewardName(placeRewardsItem.getRewardName());
        item.setDetail(placeRewardsItem.getDetail());
        item.setPointsToRedeem(placeRewardsItem.getPointsToRedeem());
        item.setRedeemInfo(placeRewardsItem.getRedeemInfo());
        item.setRestrictionInfo(placeRewardsItem.getRestrictionInfo());
        item.setCreateDateTime(placeRewardsItem.getCreateDateTime());
        item.setStartDateTime(placeRewardsItem.getStartDateTime());
        item.setExpirationDateTime(placeRewardsItem.getExpirationDateTime());
        item.setModifiedDateTime(placeRewardsItem.getModifiedDateTime());

        return item;
    }
}
