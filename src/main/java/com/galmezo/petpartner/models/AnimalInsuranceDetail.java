/*
 * Carries an animal's insurance breed string and lets it be passed between components as a
 * Parcelable. The Parcel constructor reads exactly what writeToParcel writes: one string, which
 * may be null. Any added field must be written and read in the same order on both sides.
 */
package com.galmezo.petpartner.models;

import android.os.Parcel;
import android.os.Parcelable;

public class AnimalInsuranceDetail implements Parcelable {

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

    protected AnimalInsuranceDetail(Parcel in) {
        insuranceBreed = in.readString();
    }

    public static final Creator<AnimalInsuranceDetail> CREATOR = new Creator<AnimalInsuranceDetail>() {
        @Override
        public AnimalInsuranceDetail createFromParcel(Parcel in) {
            return new AnimalInsuranceDetail(in);
        }

        @Override
        public AnimalInsuranceDetail[] newArray(int size) {
            return new AnimalInsuranceDetail[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(insuranceBreed);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }
}
