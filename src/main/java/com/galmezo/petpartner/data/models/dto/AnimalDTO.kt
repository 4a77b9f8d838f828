/*
 * Carries an animal's profile as mutable fields that are never null except the two dates and the
 * insurance detail. Callers build it empty, from an id alone, or from an Animal entity, whose null
 * strings become empty. The copy method lets a form edit a separate instance before changes are
 * kept.
 */
package com.galmezo.petpartner.data.models.dto

import android.text.TextUtils

import com.galmezo.petpartner.data.models.db.Animal
import com.galmezo.petpartner.data.models.db.AnimalInsuranceDetail

import java.util.Date

class AnimalDTO {
    /**
     * Stays -1 when the no-argument constructor is used.
     */
    var animalId: Long = -1

    var breed: String = ""
    var firstName: String = ""
    var lastName: String = ""
    var gender: String = ""
    var species: String = ""
    var food: String = ""
    var rabiesTagNumber: String = ""
    var microchipNumber: String = ""
    var additionalNotes: String = ""
    var catchPhrase: String = ""
    var coatColor: String = ""

    var birthDateTime: Date? = null
    var adoptionDateTime: Date? = null
    var weight = 0.0
    var animalInsuranceDetail: AnimalInsuranceDetail? = null
    /**
     * Shallow copy: the Date objects and the insurance detail are shared by reference, so changing
     * them through the copy also changes the source.
     */
    fun clone(): AnimalDTO {
        val petDto = AnimalDTO()
        petDto.animalId = animalId
        petDto.birthDateTime = birthDateTime
        petDto.breed = breed
        petDto.firstName = firstName
        petDto.lastName = lastName
        petDto.gender = gender
        petDto.species = species
        petDto.weight = weight
        petDto.food = food
        petDto.rabiesTagNumber = rabiesTagNumber
        petDto.microchipNumber = microchipNumber
        petDto.additionalNotes = additionalNotes
        petDto.catchPhrase = catchPhrase;
        petDto.animalInsuranceDetail = animalInsuranceDetail;
        petDto.coatColor = coatColor;
        petDto.adoptionDateTime = adoptionDateTime;
        return petDto
    }

    /**
     * For firstName "Rex" and lastName "Smith" this gives "Rex Smith"; an empty lastName gives
     * just "Rex", with no trailing space.
     */
    fun fullName(): String =
        if (!TextUtils.isEmpty(lastName)) "$firstName $lastName" else firstName

    constructor()

    constructor(animalId: Long) {
        this.animalId = animalId
    }

    /**
     * Each nullable string on the entity becomes "", so the text fields never hold null.
     */
    constructor(pet: Animal) {
        animalId = -1
        breed = pet.breed ?: ""
        firstName = pet.firstName ?: ""
        lastName = pet.lastName ?: ""
        gender = pet.gender ?: ""
        species = pet.species ?: ""
        food = pet.food ?: ""
        rabiesTagNumber = pet.rabiesTagNumber ?: ""
        microchipNumber = pet.microchipNumber ?: ""
        additionalNotes = pet.additionalNotes ?: ""
        catchPhrase = pet.catchPhrase ?: ""
        coatColor = pet.coatColor ?: ""

        // Replaces the -1 set above with the entity's id; the dates and the insurance detail are
        // kept by reference, not copied.
        animalId = pet.animalId
        birthDateTime = pet.birthDateTime
        weight = pet.weight
        animalInsuranceDetail = pet.animalInsuranceDetail
        adoptionDateTime= pet.adoptionDateTime
    }
}
