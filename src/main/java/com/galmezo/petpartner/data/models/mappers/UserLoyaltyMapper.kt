/*
 * Converts a user's loyalty membership between its db form and UserLoyaltyDataResponse, handing
 * the nested program to a PlaceLoyaltyMapper field.
 */
package com.galmezo.petpartner.data.models.mappers

import com.galmezo.petpartner.data.models.UserLoyaltyDataResponse
import com.galmezo.petpartner.data.models.db.UserLoyalty

class UserLoyaltyMapper {

    private val mPlaceLoyaltyMapper = PlaceLoyaltyMapper()

    fun map(userLoyalty: UserLoyalty?): UserLoyaltyDataResponse? {
        if (userLoyalty == null) return null
        return UserLoyaltyDataResponse().apply {
            userLoyaltyId = userLoyalty.userLoyaltyId
            currentPoints = userLoyalty.currentPoints
            lifetimePoints = userLoyalty.lifetimePoints
            activationDateTime = userLoyalty.activationDateTime
            // The nested program maps to null when the db row has none.
            placeLoyalty = mPlaceLoyaltyMapper.map(userLoyalty.placeLoyalty)
        }
    }

    fun map(userLoyaltyDataResponse: UserLoyaltyDataResponse?): UserLoyalty? {
        if (userLoyaltyDataResponse == null) return null
        return UserLoyalty().apply {
            // Every field is set inside this let, so a response without placeLoyalty yields a
            // UserLoyalty with none of its fields assigned, not null.
            userLoyaltyDataResponse.placeLoyalty?.let {
                // placeLoyaltyId is taken from the nested program so the row's id matches the
                // program mapped on the next line.
                placeLoyaltyId = it.placeLoyaltyId
                placeLoyalty = mPlaceLoyaltyMapper.map(it)
                userLoyaltyId = userLoyaltyDataResponse.userLoyaltyId
                activationDateTime = userLoyaltyDataResponse.activationDateTime
                currentPoints = userLoyaltyDataResponse.currentPoints
                lifetimePoints = userLoyaltyDataResponse.lifetimePoints
            }
        }
    }

}
