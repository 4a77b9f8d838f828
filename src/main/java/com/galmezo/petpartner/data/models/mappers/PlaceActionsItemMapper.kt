/*
 * Copies a place action field by field between its db form and its domain form, in both
 * directions, filling gaps differently each way.
 */
package com.galmezo.petpartner.data.models.mappers

import com.galmezo.petpartner.data.models.PlaceActionsItem

class PlaceActionsItemMapper {

    /**
     * Returns null for a null item; otherwise a null placeActionId, actionType, points or quantity
     * becomes 0, while detail and all four date strings pass through unchanged.
     */
    fun map(item: com.galmezo.petpartner.data.models.db.PlaceActionsItem?): PlaceActionsItem? {
        if (item == null) return null
        return PlaceActionsItem().apply {
            this.placeActionId = item.placeActionId ?: 0
            this.actionType = item.actionType ?: 0
            this.detail = item.detail
            this.points = item.points ?: 0
            this.quantity = item.quantity ?: 0
            this.createDateTime = item.createDateTime
            this.expirationDateTime = item.expirationDateTime
            this.modifiedDateTime = item.modifiedDateTime
            this.startDateTime = item.startDateTime
        }
    }

    /**
     * Takes a non-null item and always returns a db item; only expirationDateTime is defaulted, a
     * null becoming an empty string.
     */
    fun map(placeActionsItem: PlaceActionsItem): com.galmezo.petpartner.data.models.db.PlaceActionsItem {
        return com.galmezo.petpartner.data.models.db.PlaceActionsItem().apply {
            this.placeActionId = placeActionsItem.placeActionId
            this.actionType = placeActionsItem.actionType
            this.detail = placeActionsItem.detail
            this.points = placeActionsItem.points
            this.quantity = placeActionsItem.quantity
            this.createDateTime = placeActionsItem.createDateTime
            this.expirationDateTime = placeActionsItem.expirationDateTime ?: ""
            this.modifiedDateTime = placeActionsItem.modifiedDateTime
            this.startDateTime = placeActionsItem.startDateTime
        }
    }

}
