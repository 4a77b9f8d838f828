/*
 * Builds a price estimate request from a pet and its owner. The init block copies the user's zip
 * code and ID and the pet's identity, breed, birth date and weight. It turns species and gender
 * text into numeric codes, using getSpeciesId for the species.
 */
package com.galmezo.petpartner.data.models.payload.insurancemarket

import com.galmezo.petpartner.data.models.db.Animal
import com.galmezo.petpartner.data.models.db.User
import java.util.Date
import java.util.Locale

class PriceEstimateRequest(pet: Animal, user: User) {
    var zipCode: String = ""
    var userID: Long = 0

    var animalID: Long = 0
    var breed: String = ""
    private var dateOfBirth: Date? = null
    var weight: Double = 0.0
    var species: Long = 0
    var gender: Long = 0

    init {
        // A missing zip code or breed becomes an empty string, never null.
        zipCode = user.zipCode ?: ""
        userID = user.userId

        animalID = pet.animalId
        breed = pet.breed ?: ""
        dateOfBirth = pet.birthDateTime
        weight = pet.weight
        species = getSpeciesId(pet.species).toLong()

        if (pet.gender != null) {
            // Male is 1, Female is 2, Male Neutered is 3 and Female Spayed is 4. Any other string
            // leaves gender at 0.
            when (pet.gender) {
                "Male" -> gender = 1
                "Female" -> gender = 2
                "Male Neutered" -> gender = 3
                "Female Spayed" -> gender = 4
            }
        }
    }

    override fun toString(): String {
        return "PriceEstimateRequest{" +
                "breed='" + breed + '\'' +
                ", weight=" + weight +
                ", zipCode='" + zipCode + '\'' +
                ", species=" + species +
                ", gender=" + gender +
                ", userID=" + userID +
                ", animalID=" + animalID +
                '}'
    }

    companion object {
        /**
         * Lowercases the text and trims characters up to and including space before comparing. So
         * " Dog " gives 1 and "CAT" gives 2, while null or anything else gives 0.
         */
        fun getSpeciesId(species: String?): Int {
            if (species == null)
                return 0
            if (species.lowercase(Locale.getDefault()).trim { it <= ' ' } == "dog")
                return 1
            return if (species.lowercase(Locale.getDefault()).trim { it <= ' ' } == "cat")
                2
            else
                0
        }
    }


}
