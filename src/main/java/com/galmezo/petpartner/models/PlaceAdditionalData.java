/*
 * Holds three independent place flags, each false until set; the fields are public and only two
 * have accessors, so insuranceOrganicAppOptOut is read and written directly.
 */
package com.galmezo.petpartner.models;

public class PlaceAdditionalData{
    /*
        Properties
     */
    public boolean hasValidLoyaltyProgram = false;
    public boolean hasCareCredit = false;
    public boolean insuranceOrganicAppOptOut = false;

    // Getters & Setters
    public boolean isHasCareCredit() {
        return hasCareCredit;
    }

    public boolean isHasValidLoyaltyProgram() {
        return hasValidLoyaltyProgram;
    }

    public void setHasCareCredit(boolean hasCareCredit) {
        this.hasCareCredit = hasCareCredit;
    }

    public void setHasValidLoyaltyProgram(boolean hasValidLoyaltyProgram) {
        this.hasValidLoyaltyProgram = hasValidLoyaltyProgram;
    }



}
