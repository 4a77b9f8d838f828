/*
 * Holds a place id and a referral code that starts at 0.
 */
package com.galmezo.petpartner.data.models.dto

class PlaceDTO(var placeId: Long) {
    var referralCode = 0
    constructor() : this(-1)
}
