/*
 * Copies a loyalty reward between its db and domain forms; both directions return null for a null
 * item and otherwise copy every field.
 */
package com.galmezo.petpartner.data.models.mappers

import com.galmezo.petpartner.data.models.PlaceRewardsItem

class PlaceRewardsItemMapper {

    /**
     * Straight copy: nulls in the db item stay null in the domain item.
     */
    fun map(item: com.galmezo.petpartner.data.models.db.PlaceRewardsItem?): PlaceRewardsItem? {
        if (item == null) return null
        return PlaceRewardsItem().apply {
            placeRewardId = item.placeRewardId
            rewardName = item.rewardName
            detail = item.detail
            pointsToRedeem = item.pointsToRedeem
            redeemInfo = item.redeemInfo
            restrictionInfo = item.restrictionInfo
            createDateTime = item.createDateTime
            startDateTime = item.startDateTime
            expirationDateTime = item.expirationDateTime
            modifiedDateTime = item.modifiedDateTime
        }
    }

    /**
     * Each string field that is null on the domain side becomes an empty string here, while
     * placeRewardId and pointsToRedeem are copied as they are, so a reward with no restrictionInfo
     * is stored with restrictionInfo "".
     */
    fun map(item: PlaceRewardsItem?): com.galmezo.petpartner.data.models.db.PlaceRewardsItem? {
        if (item == null) return null
        return com.galmezo.petpartner.data.models.db.PlaceRewardsItem().apply {
            placeRewardId = item.placeRewardId
            rewardName = item.rewardName ?: ""
            detail = item.detail ?: ""
            pointsToRedeem = item.pointsToRedeem
            redeemInfo = item.redeemInfo ?: ""
            restrictionInfo = item.restrictionInfo ?: ""
            createDateTime = item.createDateTime ?: ""
            startDateTime = item.startDateTime ?: ""
            expirationDateTime = item.expirationDateTime ?: ""
            modifiedDateTime = item.modifiedDateTime ?: ""
        }
    }

}
