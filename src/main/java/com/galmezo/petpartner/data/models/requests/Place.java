package com.galmezo.petpartner.data.models.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson body holding one place id under the JSON key "PlaceId".
 */
public class Place {

    @SerializedName("PlaceId")
    @Expose
    private String placeId;

    /**
     * The id is stored as given; a null id is kept as null.
     */
    public Place(String placeId) {
        this.placeId = placeId;
    }

    /**
     * @return The placeId
     */
    public String getPlaceId() {
        return placeId;
    }

    /**
     * @param placeId The PlaceId
     */
    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

}
