package com.galmezo.petpartner.models;

import android.os.Parcel;

public class AnimalInsuranceDetail {

    private String insuranceBreed;

    public AnimalInsuranceDetail() { }

    public String getInsuranceBreed() {
        return insuranceBreed;
    }

    public void setInsuranceBreed(String insuranceBreed) {
        this.insuranceBreed = insuranceBreed;
    }

    public AnimalInsuranceDetail(String insuranceBreed) {
        this.insuranceBreed = insuranceBreed;
    }

    /**
     * Reads the single breed string, so a writer must put exactly that one string first.
     */
    protected AnimalInsuranceDetail(Parcel in) {
        insuranceBreed = in.readString();
    }
}
