/*
 * Holds one estimated price, which reads -1 until setPrice stores a value.
 */
package com.galmezo.petpartner.data.models.requests.insurancemarket;

public class PriceEstimateResponse {
    private double price = -1;

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }
}
