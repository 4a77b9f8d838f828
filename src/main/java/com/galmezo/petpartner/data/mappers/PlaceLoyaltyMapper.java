/*
 * Converts a place loyalty program between the app model and the data layer model, in both
 * directions. Scalar fields are copied directly. The place is a flat id in the app model and, in
 * the data model, a Place object holding only that id. The actions, rewards and specials lists are
 * converted element by element through the three item mappers built in the constructor. A null
 * loyalty gives null, and a null list leaves the target's list unset instead of making an empty
 * one.
 */
package com.galmezo.petpartner.data.mappers;

import com.galmezo.petpartner.data.models.Place;
import com.galmezo.petpartner.data.models.PlaceActionsItem;
import com.galmezo.petpartner.data.models.PlaceLoyalty;
import com.galmezo.petpartner.data.models.PlaceRewardsItem;
import com.galmezo.petpartner.data.models.PlaceSpecial;

import java.util.ArrayList;

/**
 * Internal mapper for class {@link PlaceLoyalty}.
 */
public class PlaceLoyaltyMapper {

    /**
     * Created once in the constructor and reused for every element of every call.
     */
    private PlaceSpecialMapper mPlaceSpecialMapper;
    private PlaceActionsItemMapper mPlaceActionsItemMapper;
    private PlaceRewardsItemMapper mPlaceRewardsItemMapper;

    public PlaceLoyaltyMapper() {
        mPlaceSpecialMapper = new PlaceSpecialMapper();
        mPlaceActionsItemMapper = new PlaceActionsItemMapper();
        mPlaceRewardsItemMapper = new PlaceRewardsItemMapper();
    }

    /**
     * App model to data model.
     */
    public PlaceLoyalty map(com.galmezo.petpartner.models.PlaceLoyalty placeLoyalty) {
        if (placeLoyalty == null) {
            return null;
        }

        PlaceLoyalty loyalty = new PlaceLoyalty();
        loyalty.setPlaceLoyaltyId(placeLoyalty.getPlaceLoyaltyId());
        loyalty.setHowToEarnPointsMessage(placeLoyalty.getHowToEarnPointsMessage());
        loyalty.setLoyaltyName(placeLoyalty.getLoyaltyName());
        loyalty.setMainInfo(placeLoyalty.getMainInfo());
        loyalty.setPointName(placeLoyalty.getPointName());
        loyalty.setNotEnoughPointsInfo(placeLoyalty.getNotEnoughPointsInfo());
        loyalty.setPointsAwardedInfo(placeLoyalty.getPointsAwardedInfo());
        loyalty.setWelcomeMessage(placeLoyalty.getWelcomeMessage());
        loyalty.setProgramEndDateTime(placeLoyalty.getProgramEndDateTime());
        loyalty.setPointMultiplier(placeLoyalty.getPointMultiplier());

        //Place object only carries the place id
        Place place = new Place();
        place.setPlaceId(placeLoyalty.getPlaceId());
        loyalty.setPlace(place);

        // An empty list gives an empty list, and a null element becomes a null entry, so [a, null,
        // b] maps to [a', null, b'].
        if (placeLoyalty.getPlaceActions() != null) {
            ArrayList<PlaceActionsItem> list = new ArrayList<>();
            for (com.galmezo.petpartner.models.PlaceActionsItem item : placeLoyalty.getPlaceActions()) {
                list.add(mPlaceActionsItemMapper.map(item));
            }
            loyalty.setPlaceActions(list);
        }

        // Rewards follow the same null and element rules as the actions list.
        if (placeLoyalty.getPlaceRewards() != null) {
            ArrayList<PlaceRewardsItem> list = new ArrayList<>();
            for (com.galmezo.petpartner.models.PlaceRewardsItem item : placeLoyalty.getPlaceRewards()) {
                list.add(mPlaceRewardsItemMapper.map(item));
            }
            loyalty.setPlaceRewards(list);
        }

        // Specials follow the same null and element rules as the actions list.
        if (placeLoyalty.getPlaceSpecials() != null) {
            ArrayList<PlaceSpecial> list = new ArrayList<>();
            for (com.galmezo.petpartner.models.PlaceSpecial item : placeLoyalty.getPlaceSpecials()) {
                list.add(mPlaceSpecialMapper.map(item));
            }
            loyalty.setPlaceSpecials(list);
        }

        return loyalty;
    }

    /**
     * Data model to app model; the Place object is reduced back to its id.
     */
    public com.galmezo.petpartner.models.PlaceLoyalty map(PlaceLoyalty placeLoyalty) {
        if (placeLoyalty == null) {
            return null;
        }

        com.galmezo.petpartner.models.PlaceLoyalty loyalty = new com.galmezo.petpartner.models.PlaceLoyalty();
        loyalty.setPlaceLoyaltyId(placeLoyalty.getPlaceLoyaltyId());
        loyalty.setHowToEarnPointsMessage(placeLoyalty.getHowToEarnPointsMessage());
        loyalty.setLoyaltyName(placeLoyalty.getLoyaltyName());
        loyalty.setMainInfo(placeLoyalty.getMainInfo());
        loyalty.setPointName(placeLoyalty.getPointName());
        loyalty.setNotEnoughPointsInfo(placeLoyalty.getNotEnoughPointsInfo());
        loyalty.setPointsAwardedInfo(placeLoyalty.getPointsAwardedInfo());
        loyalty.setWelcomeMessage(placeLoyalty.getWelcomeMessage());
        loyalty.setProgramEndDateTime(placeLoyalty.getProgramEndDateTime());
        // The data model must carry a Place; a null place throws NullPointerException here before
        // any list is copied.
        loyalty.setPlaceId(placeLoyalty.getPlace().getPlaceId());
        loyalty.setPointMultiplier(placeLoyalty.getPointMultiplier());
        // The list handling matches the other direction: a null list is left unset and null
        // elements stay null.
        if (placeLoyalty.getPlaceActions() != null) {
            ArrayList<com.galmezo.petpartner.models.PlaceActionsItem> list = new ArrayList<>();
            for (PlaceActionsItem item : placeLoyalty.getPlaceActions()) {
                list.add(mPlaceActionsItemMapper.map(item));
            }
            loyalty.setPlaceActions(list);
        }

        if (placeLoyalty.getPlaceRewards() != null) {
            ArrayList<com.galmezo.petpartner.models.PlaceRewardsItem> list = new ArrayList<>();
            for (PlaceRewardsItem item : placeLoyalty.getPlaceRewards()) {
                list.add(mPlaceRewardsItemMapper.map(item));
            }
            loyalty.setPlaceRewards(list);
        }

        if (placeLoyalty.getPlaceSpecials() != null) {
            ArrayList<com.galmezo.petpartner.models.PlaceSpecial> list = new ArrayList<>();
            for (PlaceSpecial item : placeLoyalty.getPlaceSpecials()) {
                list.add(mPlaceSpecialMapper.map(item));
            }
            loyalty.setPlaceSpecials(list);
        }

        return loyalty;
    }
}
