/*
 * Gathers the applicant data sent for a pricing quote: a zip code, the user's ID, and the pet's
 * ID, breed, species, weight, birth date and a numeric gender code, all copied from Animal and
 * User when the object is built. Fields that cannot be filled because the animal or its breed data
 * is null keep their defaults of 0 or null. getDateOfBirthString renders the birth date as a UTC
 * ISO 8601 string for the request.
 */
package com.galmezo.petpartner.data.models.requests.insurancemarket;

import com.galmezo.petpartner.models.Animal;
import com.galmezo.petpartner.models.User;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ApplicationDetails {

    private String zipCode; //User Info
    private long breedId; //Animal Info
    private long species; //Animal Info
    private double weight; //Animal Info
    private int gender; //Animal Info
    private Date dateOfBirth; //Animal Info
    private long animalId;
    private long userId;

    public final static String[] mGenderList = {"Female","Female Spayed","Male","Male Neutered"};

    public ApplicationDetails(String zipCode, Animal animalData, User userData){
        this.zipCode = zipCode;

        // A null animal leaves every pet field at its default but still requires a user.
        if(animalData!=null) {

            this.animalId = animalData.animalId;

            // Without breed data, breedId and species stay 0.
            if(animalData.breedData != null) {

                this.breedId = animalData.breedData.getBreedId();
                this.species = animalData.breedData.getSpecies();
            }

            this.dateOfBirth = animalData.birthDateTime;
            this.weight = animalData.weight;
            // Maps labels to codes 1 to 4 by exact, case-sensitive match; any other label leaves
            // gender at 0, and a null label throws NullPointerException.
            switch(animalData.gender){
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

        // A null userData throws NullPointerException here, even when animalData is null.
        this.userId = userData.userId;
    }

    public long getAnimalId() {
        return animalId;
    }

    public long getBreedId() {
        return breedId;
    }

    /**
     * Returns "" when formatting fails, for example when dateOfBirth is null; the pattern carries
     * no zone suffix even though the time is in UTC.
     */
    public String getDateOfBirthString() {

        String iso8601Format = "";
        try {
            //Convert date to ISO 8601 (UTC)
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            // Fixing the zone to UTC makes the output independent of the device's default time
            // zone.
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

            iso8601Format = sdf.format(this.dateOfBirth);

        } catch (Exception e) {
            String errorMessage = "getDateOfBirthString: " + e.getMessage();
        }
        return iso8601Format;
    }

    public int getGender() {
        return gender;
    }

    public long getSpecies() {
        return species;
    }

    public long getUserId() {
        return userId;
    }

    public double getWeight() {
        return weight;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setAnimalId(long animalId) {
        this.animalId = animalId;
    }

    public void setBreedId(long breedId) {
        this.breedId = breedId;
    }

    public void setDateOfBirth(Date dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setSpecies(long species) {
        this.species = species;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public static String[] getmGenderList() {
        return mGenderList;
    }
}
