/*
 * Plain mutable holder for one animal's details, with public fields defaulting to empty strings,
 * zero weight, a null birth date and a null insurance detail object.
 */
package com.galmezo.petpartner.dto;

import com.galmezo.petpartner.models.AnimalInsuranceDetail;

import java.util.Date;

public class AnimalDTO {
    /**
     * Stays -1 unless the id constructor sets it.
     */
    public long animalId = -1;
    public Date birthDateTime = null;
    public String breed = "";
    public String firstName = "";
    public String lastName = "";
    public String gender = "";
    public String species = "";
    public double weight = 0;
    public String weightUnits = "";
    public String food = "";
    public String rabiesTagNumber = "";
    public String microchipNumber = "";
    public String additionalNotes = "";
    public String catchPhrase = "";

    public AnimalInsuranceDetail animalInsuranceDetail;

    public AnimalDTO() {}

    public AnimalDTO(long animalId) {
        this.animalId = animalId;
    }

}
