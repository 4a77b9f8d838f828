/*
 * Converts a user's loyalty record between the app model UserLoyalty and the data layer
 * UserLoyaltyDataResponse. Point totals, the id and the activation time are copied directly, and
 * the nested place loyalty goes through PlaceLoyaltyMapper. In the app model the place loyalty id
 * is also stored on its own.
 */
package com.galmezo.petpartner.data.mappers;

import com.galmezo.petpartner.data.models.UserLoyaltyDataResponse;
import com.galmezo.petpartner.models.UserLoyalty;

/**
 * Mapper for {@link UserLoyalty} data model.
 */
public class UserLoyaltyMapper {

    /**
     * Reused for the nested place loyalty in both directions.
     */
    private PlaceLoyaltyMapper mPlaceLoyaltyMapper;

    public UserLoyaltyMapper() {
        mPlaceLoyaltyMapper = new PlaceLoyaltyMapper();
    }

    public UserLoyaltyDataResponse map(UserLoyalty userLoyalty) {
        if (userLoyalty == null) {
            return null;
        }

        UserLoyaltyDataResponse userLoyaltyDataResponse = new UserLoyaltyDataResponse();
        userLoyaltyDataResponse.setUserLoyaltyId(userLoyalty.getUserLoyaltyId());
        userLoyaltyDataResponse.setCurrentPoints(userLoyalty.getCurrentPoints());
        userLoyaltyDataResponse.setLifetimePoints(userLoyalty.getLifetimePoints());
        userLoyaltyDataResponse.setActivationDateTime(userLoyalty.getActivationDateTime());
        // A null place loyalty becomes null, because PlaceLoyaltyMapper returns null for null
        // input.
        userLoyaltyDataResponse.setPlaceLoyalty(mPlaceLoyaltyMapper.map(userLoyalty.getPlaceLoyalty()));

        return userLoyaltyDataResponse;
    }

    public UserLoyalty map(UserLoyaltyDataResponse userLoyaltyDataResponse) {
        if (userLoyaltyDataResponse == null) {
            return null;
        }

        UserLoyalty userLoyalty = new UserLoyalty();
        userLoyalty.setUserLoyaltyId(userLoyaltyDataResponse.getUserLoyaltyId());
        userLoyalty.setActivationDateTime(userLoyaltyDataResponse.getActivationDateTime());
        userLoyalty.setCurrentPoints(userLoyaltyDataResponse.getCurrentPoints());
        userLoyalty.setLifetimePoints(userLoyaltyDataResponse.getLifetimePoints());
        // The response must carry a place loyalty; a null one throws NullPointerException here,
        // and its id is copied separately from the nested mapped object.
        userLoyalty.setPlaceLoyaltyId(userLoyaltyDataResponse.getPlaceLoyalty().getPlaceLoyaltyId());
        userLoyalty.setPlaceLoyalty(mPlaceLoyaltyMapper.map(userLoyaltyDataResponse.getPlaceLoyalty()));
        return userLoyalty;
    }
}
