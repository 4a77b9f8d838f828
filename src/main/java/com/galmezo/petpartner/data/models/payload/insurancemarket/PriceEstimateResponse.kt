/*
 * Holds an estimated price, which stays -1.0 unless the field is set.
 */
package com.galmezo.petpartner.data.models.payload.insurancemarket

class PriceEstimateResponse {
    var price: Double = -1.0
}
