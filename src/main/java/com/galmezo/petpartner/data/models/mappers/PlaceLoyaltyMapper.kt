/*
 * Converts a place's loyalty program between its db and domain forms, handing each nested action,
 * reward and special to the matching item mapper held as a field. Both directions copy the scalar
 * fields unchanged and return null for null input. The place link differs by side: the db form
 * holds a numeric placeId, while the domain form holds a Place object built from that id.
 */
package com.galmezo.petpartner.data.models.mappers

import com.galmezo.petpartner.data.models.db.place.Place
import com.galmezo.petpartner.data.models.PlaceLoyalty

class PlaceLoyaltyMapper {

    private val mPlaceActionsItemMapper = PlaceActionsItemMapper()
    private val mPlaceRewardsItemMapper = PlaceRewardsItemMapper()
    private val mPlaceSpecialMapper = PlaceSpecialMapper()

    fun map(placeLoyalty: com.galmezo.petpartner.data.models.db.PlaceLoyalty?): PlaceLoyalty? {
        if (placeLoyalty == null) return null
        return PlaceLoyalty().apply {
            this.placeLoyaltyId = placeLoyalty.placeLoyaltyId
            this.howToEarnPointsMessage = placeLoyalty.howToEarnPointsMessage
            this.loyaltyName = placeLoyalty.loyaltyName
            this.mainInfo = placeLoyalty.mainInfo
            this.pointName = placeLoyalty.pointName
            this.notEnoughPointsInfo = placeLoyalty.notEnoughPointsInfo
            this.pointsAwardedInfo = placeLoyalty.pointsAwardedInfo
            this.welcomeMessage = placeLoyalty.welcomeMessage
            this.programEndDateTime =placeLoyalty.programEndDateTime
            // Builds a Place whose placeId is set from the db placeId widened to Long.
            this.place = Place().apply { placeId = placeLoyalty.placeId.toLong() }
            this.pointMultiplier = placeLoyalty.pointMultiplier
            // mapNotNull drops any item for which the item mapper returns null; a null source list
            // leaves the target's list at whatever default it has.
            placeLoyalty.placeActions?.mapNotNull { mPlaceActionsItemMapper.map(it) }?.run { this@apply.placeActions = this.toMutableList() }
            placeLoyalty.placeRewards?.mapNotNull { mPlaceRewardsItemMapper.map(it) }?.run { this@apply.placeRewards = this.toMutableList() }
            placeLoyalty.placeSpecials?.mapNotNull { mPlaceSpecialMapper.map(it) }?.run { this@apply.placeSpecials = this.toMutableList() }
        }
    }

    fun map(placeLoyalty: PlaceLoyalty?): com.galmezo.petpartner.data.models.db.PlaceLoyalty? {
        if (placeLoyalty == null) return null
        return com.galmezo.petpartner.data.models.db.PlaceLoyalty().apply {
            this.placeLoyaltyId = placeLoyalty.placeLoyaltyId
            this.howToEarnPointsMessage = placeLoyalty.howToEarnPointsMessage
            this.loyaltyName = placeLoyalty.loyaltyName
            this.mainInfo = placeLoyalty.mainInfo
            this.pointName = placeLoyalty.pointName
            this.notEnoughPointsInfo = placeLoyalty.notEnoughPointsInfo
            this.pointsAwardedInfo = placeLoyalty.pointsAwardedInfo
            this.welcomeMessage = placeLoyalty.welcomeMessage
            this.programEndDateTime = placeLoyalty.programEndDateTime
            // A missing place or placeId gives -1, and an id outside Int range is cut to its low
            // 32 bits by toInt.
            this.placeId = placeLoyalty.place?.placeId?.toInt() ?: -1
            this.pointMultiplier = placeLoyalty.pointMultiplier
            // Actions use map rather than mapNotNull because the domain-to-db action mapper
            // returns a non-null item.
            placeLoyalty.placeActions?.map { mPlaceActionsItemMapper.map(it) }?.run { this@apply.placeActions = this.toMutableList() }
            placeLoyalty.placeRewards?.mapNotNull { mPlaceRewardsItemMapper.map(it) }?.run { this@apply.placeRewards = this.toMutableList() }
            placeLoyalty.placeSpecials?.mapNotNull { mPlaceSpecialMapper.map(it) }?.run { this@apply.placeSpecials = this.toMutableList() }
        }
    }

}
