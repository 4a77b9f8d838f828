/*
 * Collects a user's contact data and an animal's breed ID into an applicant record for an
 * insurance quote, then flattens it into an Android Bundle. Callers get an instance through
 * getInstance, which returns null when there is no breed data. They then call getBundleData, whose
 * result RequestQuote nests under its own key.
 */
package com.galmezo.petpartner.data.models.requests.insurancemarket.quote;

import android.os.Bundle;

import com.galmezo.petpartner.models.Animal;
import com.galmezo.petpartner.models.User;

/**
 * Applicant data for an insurance quote request, built from the user and the animal's breed
 */
public class ApplicantDetails {

    private final String employeeID;
    private long userID;
    private String firstName;
    private String lastName;
    private String email;
    private String phoneNumber;
    private long breedID;
    private String zipCode;
    private final boolean activeOrRetiredMilitary;
    private final boolean veterinaryProfessional;
    private String paymentFrequency;
    private String placeId;
    /**
     * Requires a non-null user and an animal whose breed data is present. The military and
     * veterinary flags are fixed to false and the employee ID to an empty string.
     */
    private ApplicantDetails(User user, Animal animal, String zipCode) {
        this.breedID = animal.breedData.getBreedId();
        this.userID = user.userId;
        this.firstName = user.firstName;
        this.lastName = user.lastName;
        this.email = user.emailAddress;
        this.phoneNumber = user.mobilePhoneNumber;
        this.zipCode = zipCode;
        this.activeOrRetiredMilitary = false;
        this.veterinaryProfessional = false;
        this.employeeID = "";
    }
    /**
     * Returns null instead of throwing when the animal or its breed data is missing, so callers
     * must null-check the result. The user is not checked here and is read directly by the
     * constructor.
     */
    public static ApplicantDetails getInstance(User user, Animal animal, String zipCode) {
        if (animal == null) return null;
        if (animal.breedData != null) return new ApplicantDetails(user, animal, zipCode);
        return null;
    }

    /**
     * paymentFrequency and placeId are not assigned anywhere in this class, so their keys carry
     * null values.
     */
    public Bundle getBundleData() {
        Bundle bundle = new Bundle();
        bundle.putString("employeeID", employeeID);
        bundle.putLong("userID", userID);
        bundle.putString("firstName", firstName);
        bundle.putString("lastName", lastName);
        bundle.putString("email", email);
        bundle.putString("zipCode", zipCode);
        bundle.putString("phoneNumber", phoneNumber);
        bundle.putLong("breedID", breedID);
        bundle.putBoolean("activeOrRetiredMilitary", activeOrRetiredMilitary);
        bundle.putBoolean("veterinaryProfessional", veterinaryProfessional);
        bundle.putString("paymentFrequency", paymentFrequency);
        bundle.putString("placeId", placeId);
        return bundle;
    }
}
