/*
 * Turns an Animal into pet fields for a quote and exposes them as an Android Bundle. The init
 * block copies the id, name, birth date, breed and weight. It maps the species text to a numeric
 * id through getSpeciesId and maps the gender text to a numeric code. The birth date is formatted
 * again on each bundle read, as a UTC timestamp with no zone suffix.
 */
package com.galmezo.petpartner.data.models.payload.insurancemarket.quote

import android.os.Bundle
import com.galmezo.petpartner.data.models.db.Animal
import logging.Logger
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class PetDetails(pet: Animal) {
    private val animalID: Long
    private val firstName: String?
    private val dateOfBirth: Date?
    private val breed: String?
    private val weight: Double
    private val species: Int
    private var gender: Long = 0

    /**
     * Returns an empty string when the date is null or when formatting throws; the error is
     * logged, not rethrown. For example, a Date at midnight UTC yields that day's date followed by
     * T00:00:00.
     */
    private val dateOfBirthString: String
        get() {
            try {
                val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
                sdf.timeZone = TimeZone.getTimeZone("UTC")
                if (dateOfBirth != null) {
                    return sdf.format(dateOfBirth)
                }
            } catch (e: Exception) {
                Logger.root.forTag("ApplicationDetails").log("getDateOfBirthString: %s", e.message)
            }

            return ""
        }

    val bundleData: Bundle
        get() {
            val data = Bundle()
            data.putLong("animalID", animalID)
            data.putString("firstName", firstName)
            data.putString("dateOfBirth", dateOfBirthString)
            data.putString("breed", breed)
            data.putDouble("weight", weight)
            data.putInt("species", species)
            data.putLong("gender", gender)
            return data
        }

    init {
        animalID = pet.animalId
        firstName = pet.firstName
        dateOfBirth = pet.birthDateTime
        breed = pet.breed
        weight = pet.weight
        species = getSpeciesId(pet.species)
        val petGender = pet.gender
        // Matching is exact and case-sensitive, so any other text, or a null gender, leaves the
        // code at 0.
        if (petGender != null) {
            // 1 = male, 2 = female, 3 = male neutered, 4 = female spayed
            when (petGender) {
                "Male Neutered" -> gender = 3L
                "Female Spayed" -> gender = 4L
                "Male" -> gender = 1L
                "Female" -> gender = 2L
            }
        }
    }

    override fun toString(): String {
        return "PetDetails{" +
                "animalID=" + animalID +
                ", firstName='" + firstName + '\''.toString() +
                ", dateOfBirth=" + dateOfBirth +
                ", breed='" + breed + '\''.toString() +
                ", weight=" + weight +
                ", species='" + species + '\''.toString() +
                ", gender=" + gender +
                '}'.toString()
    }

    companion object {

        // 1 = dog, 2 = cat, 0 otherwise
        fun getSpeciesId(species: String?): Int {
            if (species == null) return 0
            val lowerSpecies = species.lowercase(Locale.getDefault())
            if (lowerSpecies.trim { it <= ' ' } == "dog") return 1
            return if (lowerSpecies.trim { it <= ' ' } == "cat") 2 else 0
        }
    }

}
