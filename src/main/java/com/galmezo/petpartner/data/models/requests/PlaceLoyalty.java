/*
 * Holds a place loyalty ID as a string that Gson writes under the JSON key "PlaceLoyaltyId";
 * AddUserLoyaltyRequestData nests one of these in its request body.
 */
package com.galmezo.petpartner.data.models.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PlaceLoyalty {

    @SerializedName("PlaceLoyaltyId")
    @Expose
    private String placeLoyaltyId;

    public PlaceLoyalty(String placeLoyaltyId) {
        this.placeLoyaltyId = placeLoyaltyId;
    }

    /**
     * @return The placeLoyaltyId
     */
    public String getPlaceLoyaltyId() {
        return placeLoyaltyId;
    }

    /**
     * @param placeLoyaltyId The PlaceLoyaltyId
     */
    public void setPlaceLoyaltyId(String placeLoyaltyId) {
        this.placeLoyaltyId = placeLoyaltyId;
    }

}
