/*
 * Copies a place action item between the app model and the data layer model, one overload per
 * direction, chosen by the argument's static type. A null input gives null. The same nine fields
 * pass straight from getter to setter both ways, with no conversion, so both overloads must be
 * updated together when a field is added.
 */
package com.galmezo.petpartner.data.mappers;

import com.galmezo.petpartner.data.models.PlaceActionsItem;

/**
 * Internal mapper for class {@link PlaceActionsItem}.
 */
public class PlaceActionsItemMapper {

    /**
     * App model to data model; calling map with a bare null literal does not compile, because both
     * overloads would match.
     */
    public PlaceActionsItem map(com.galmezo.petpartner.models.PlaceActionsItem item) {
        if (item == null) {
            return null;
        }

        PlaceActionsItem placeActionsItem = new PlaceActionsItem();
        placeActionsItem.setPlaceActionId(item.getPlaceActionId());
        placeActionsItem.setActionType(item.getActionType());
        placeActionsItem.setDetail(item.getDetail());
        placeActionsItem.setPoints(item.getPoints());
        placeActionsItem.setQuantity(item.getQuantity());
        placeActionsItem.setCreateDateTime(item.getCreateDateTime());
        placeActionsItem.setExpirationDateTime(item.getExpirationDateTime());
        placeActionsItem.setModifiedDateTime(item.getModifiedDateTime());
        placeActionsItem.setStartDateTime(item.getStartDateTime());

        return placeActionsItem;
    }

    /**
     * Data model to app model; it mirrors the field list of the overload above.
     */
    public com.galmezo.petpartner.models.PlaceActionsItem map(PlaceActionsItem placeActionsItem) {
        if (placeActionsItem == null) {
            return null;
        }

        com.galmezo.petpartner.models.PlaceActionsItem item = new com.galmezo.petpartner.models.PlaceActionsItem();
        item.setPlaceActionId(placeActionsItem.getPlaceActionId());
        item.setActionType(placeActionsItem.getActionType());
        item.setDetail(placeActionsItem.getDetail());
        item.setPoints(placeActionsItem.getPoints());
        item.setQuantity(placeActionsItem.getQuantity());
        item.setCreateDateTime(placeActionsItem.getCreateDateTime());
        item.setExpirationDateTime(placeActionsItem.getExpirationDateTime());
        item.setModifiedDateTime(placeActionsItem.getModifiedDateTime());
        item.setStartDateTime(placeActionsItem.getStartDateTime());
        return item;
    }
}
