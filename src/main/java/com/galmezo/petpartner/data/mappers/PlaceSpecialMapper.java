/*
 * Copies a place special between the app model and the data layer model, one overload per
 * direction, chosen by the argument's static type. A null input gives null. The same ten fields
 * pass straight from getter to setter both ways. PlaceLoyaltyMapper uses it for each element of
 * the specials list.
 */
package com.galmezo.petpartner.data.mappers;

import com.galmezo.petpartner.data.models.PlaceSpecial;

/**
 * Internal mapper for class {@link PlaceSpecial}.
 */
public class PlaceSpecialMapper {

    /**
     * App model to data model; fields are set in the same order as the reverse overload, which
     * keeps the two easy to compare.
     */
    public PlaceSpecial map(com.galmezo.petpartner.models.PlaceSpecial placeSpecial) {
        if (placeSpecial == null) {
            return null;
        }

        PlaceSpecial special = new PlaceSpecial();
        special.setStartDateTime(placeSpecial.getStartDateTime());
        special.setDisplayName(placeSpecial.getDisplayName());
        special.setProviderService(placeSpecial.getProviderService());
        special.setAdditionalInfo(placeSpecial.getAdditionalInfo());
        special.setPlaceSpecialId(placeSpecial.getPlaceSpecialId());
        special.setModifiedDateTime(placeSpecial.getModifiedDateTime());
        special.setEndDateTime(placeSpecial.getEndDateTime());
        special.setTitle(placeSpecial.getTitle());
        special.setCreateDateTime(placeSpecial.getCreateDateTime());
        special.setPoints(placeSpecial.getPoints());

        return special;
    }

    /**
     * Data model to app model; it mirrors the overload above field for field.
     */
    public com.galmezo.petpartner.models.PlaceSpecial map(PlaceSpecial placeSpecial) {
        if (placeSpecial == null) {
            return null;
        }

        com.galmezo.petpartner.models.PlaceSpecial special = new com.galmezo.petpartner.models.PlaceSpecial();
        special.setStartDateTime(placeSpecial.getStartDateTime());
        special.setDisplayName(placeSpecial.getDisplayName());
        special.setProviderService(placeSpecial.getProviderService());
        special.setAdditionalInfo(placeSpecial.getAdditionalInfo());
        special.setPlaceSpecialId(placeSpecial.getPlaceSpecialId());
        special.setModifiedDateTime(placeSpecial.getModifiedDateTime());
        special.setEndDateTime(placeSpecial.getEndDateTime());
        special.setTitle(placeSpecial.getTitle());
        special.setCreateDateTime(placeSpecial.getCreateDateTime());
        special.setPoints(placeSpecial.getPoints());

        return special;
    }
}
