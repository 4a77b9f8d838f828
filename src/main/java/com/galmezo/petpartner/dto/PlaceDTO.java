/*
 * Holds a place id, -1 unless given, and a referral code starting at 0.
 */
package com.galmezo.petpartner.dto;

public class PlaceDTO {
    public long placeId = -1;
    public int referralCode = 0;
    public PlaceDTO() {}
    public PlaceDTO(long placeId) {
        this.placeId = placeId;
    }
}
