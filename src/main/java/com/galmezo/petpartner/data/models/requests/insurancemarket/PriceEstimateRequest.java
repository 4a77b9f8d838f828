/*
 * Flattens an Animal and its owning User into a price estimate request for the insurance market.
 * The constructor copies the zip code, IDs, breed, birth date and weight, and turns the species
 * and gender text into numeric codes. The getters and setters let callers read or adjust each
 * field afterwards, and toString renders all eight fields.
 */
package com.galmezo.petpartner.data.models.requests.insurancemarket;

import com.galmezo.petpartner.models.Animal;
import com.galmezo.petpartner.models.User;

import java.util.Date;

public class PriceEstimateRequest {
    private String breed;
    private double weight;
    private String zipCode;
    private Date dateOfBirth;
    private long species;
    private long gender;
    private long userID;
    private long animalID;

    public PriceEstimateRequest(Animal animal, User user) {
        // With a missing animal or user nothing is copied, so the strings and the date stay null
        // and every numeric field stays 0, species and gender included.
        if (animal == null || user == null)
            return;

        this.zipCode = user.zipCode;
        this.userID = user.userId;
        this.animalID = animal.animalId;
        this.breed = animal.breed;
        this.dateOfBirth = animal.birthDateTime;
        this.weight = animal.weight;
        this.species = getSpeciesId(animal.species);

        // Unknown gender values leave the gender code at 0
        switch (animal.gender) {
            // Matching is exact and case-sensitive: "male" or "Male " matches no case, so gender
            // stays 0.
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
     * Ignores case and surrounding whitespace when mapping species text to a code: " Dog "
     * lowercases and trims to "dog" and returns 1, "CAT" returns 2, and null or any other text
     * returns 0.
     */
    public static int getSpeciesId(String species) {
        if (species == null)
            return 0;

        if (species.toLowerCase().trim().equals("dog"))
            return 1;
        else if (species.toLowerCase().trim().equals("cat"))
            return 2;
        else
            return 0;
    }

    public long getAnimalID() {
        return animalID;
    }

    public String getBreed() {
        return breed;
    }

    public Date getDateOfBirth() {
        return dateOfBirth;
    }

    public long getGender() {
        return gender;
    }

    public long getSpecies() {
        return species;
    }

    public long getUserID() {
        return userID;
    }

    public double getWeight() {
        return weight;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setAnimalID(long animalID) {
        this.animalID = animalID;
    }

    public void setBreed(String breed) {
        this.breed = breed;
    }

    public void setDateOfBirth(Date dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public void setGender(long gender) {
        this.gender = gender;
    }

    public void setSpecies(long species) {
        this.species = species;
    }

    public void setUserID(long userID) {
        this.userID = userID;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    @Override
    public String toString() {
        // A null breed or zip code prints as null inside the quotes, and the date prints in Date's
        // own toString form.
        return "PriceEstimateRequest{" +
                "breed='" + breed + '\'' +
                ", weight=" + weight +
                ", zipCode='" + zipCode + '\'' +
                ", dateOfBirth=" + dateOfBirth +
                ", species=" + species +
                ", gender=" + gender +
                ", userID=" + userID +
                ", animalID=" + animalID +
                '}';
    }
}
