/*
 * Copies an animal's ID, name, birth date, breed, weight, species and gender into a quote-ready
 * record and flattens it into a Bundle. Species and gender text are turned into numeric codes, and
 * the birth date is sent as a UTC date-time string built by getDateOfBirthString. RequestQuote
 * nests the resulting Bundle.
 */
package com.galmezo.petpartner.data.models.requests.insurancemarket.quote;

import android.os.Bundle;

import com.galmezo.petpartner.models.Animal;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * this class used for quotes
 */
public class PetDetails {

    private long animalID;
    private String firstName;
    private Date dateOfBirth;
    private String breed;
    private double weight;
    private int species;
    private long gender;

    public PetDetails(Animal animal) {
        this.animalID = animal.animalId;
        this.firstName = animal.firstName;
        this.dateOfBirth = animal.birthDateTime;
        this.breed = animal.breed;
        this.weight = animal.weight;
        this.species = getSpeciesId(animal.species);
        // Matches exact, case-sensitive labels to codes 1 to 4. Any other label leaves gender at
        // its default of 0, and a null label makes the string switch throw NullPointerException.
        switch (animal.gender) {
            case "Male":
                this.gender = 1;
                break;
            case "Female":
                this.gender = 2;
                break;
            case "Male Neutered":
                this.gender = 3;
                break;
            case "Female Spayed":
                this.gender = 4;
                break;
        }
    }
    /**
     * Trims and lower-cases the name before comparing, so " Dog " gives 1 and "CAT" gives 2. Null
     * or any other species gives 0.
     */
    public static int getSpeciesId(String speciesName) {
        if (speciesName == null) return 0;
        return speciesName.toLowerCase().trim().equals("dog") ? 1
                : speciesName.toLowerCase().trim().equals("cat") ? 2
                : 0;
    }
    public Bundle getBundleData() {
        Bundle bundle = new Bundle();
        bundle.putLong("animalID", animalID);
        bundle.putString("firstName", firstName);
        //send date as a UTC string
        bundle.putString("dateOfBirth", getDateOfBirthString());
        bundle.putString("breed", breed);
        bundle.putDouble("weight", weight);
        bundle.putInt("species", species);
        bundle.putLong("gender", gender);
        return bundle;
    }

    /**
     * Formats the date of birth as a UTC date-time string, or an empty string if it can't be formatted
     */
    public String getDateOfBirthString() {
        // Starts empty so that a formatting failure returns an empty string rather than null.
        String r = "";
        try {
            // Locale.US keeps the digits ASCII whatever the device locale. Pinning the zone to UTC
            // makes a Date at epoch 0 format as "1970-01-01T00:00:00" on every device.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            r = sdf.format(dateOfBirth);
        } catch (Exception ex) {
            String message = "getDateOfBirthString: " + ex.getMessage();
        }
        return r;
    }

    @Override
    public String toString() {
        return "PetDetails{" +
                "animalID=" + animalID +
                ", firstName='" + firstName + '\'' +
                ", dateOfBirth=" + dateOfBirth +
                ", breed='" + breed + '\'' +
                ", weight=" + weight +
                ", species='" + species + '\'' +
                ", gender=" + gender +
                '}';
    }
}
