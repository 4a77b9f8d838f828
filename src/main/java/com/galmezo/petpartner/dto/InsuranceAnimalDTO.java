/*
 * Holds one animal id, given at construction and readable or replaceable through a getter and
 * setter.
 */
package com.galmezo.petpartner.dto;

public class InsuranceAnimalDTO {

    private long animalId = -1;

    public InsuranceAnimalDTO(long animalId) {
        this.animalId = animalId;
    }

    public long getAnimalId() {
        return animalId;
    }

    public void setAnimalId(long animalId) {
        this.animalId = animalId;
    }

}
