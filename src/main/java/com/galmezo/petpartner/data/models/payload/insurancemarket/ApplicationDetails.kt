/*
 * Turns an Animal and its owner User into flat numeric and string fields for an insurance quote
 * application. The init block copies the IDs, breed, species, weight and birth date, and turns the
 * text gender into a numeric code. getDateOfBirthString later renders the stored birth date as a
 * UTC timestamp string.
 */
package com.galmezo.petpartner.data.models.payload.insurancemarket

import com.galmezo.petpartner.data.models.db.Animal
import com.galmezo.petpartner.data.models.db.User
import logging.Logger
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class ApplicationDetails(var zipCode: String?, animal: Animal?, petOwner: User) {
    var animalId: Long = 0L
    var breedId: Long = 0L
    var species: Long = 0L
    private var dateOfBirth: Date? = null
    var weight = 0.0
    var gender = 0
    var userId: Long = 0L
    /**
     * Formats dateOfBirth with the pattern yyyy-MM-dd'T'HH:mm:ss in UTC. It returns an empty
     * string when no date is set, or when formatting throws, in which case it logs the exception
     * message.
     */
    fun getDateOfBirthString(): String {
        return try {
            val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
            format.timeZone = TimeZone.getTimeZone("UTC")
            val dateOfBirth = dateOfBirth
            if (dateOfBirth != null) {
                return format.format(dateOfBirth)
            }
            ""
        } catch (e: Exception) {
            Logger.instance.log("getDateOfBirthString: %s", e.message)
            ""
        }
    }

    companion object {
        val genderList = arrayOf("Female", "Female Spayed", "Male", "Male Neutered")
    }

    init {
        if (animal != null) {
            animalId = animal.animalId
            // Without breed data, breedId and species keep their default of 0.
            if (animal.breedData != null) {
                breedId = animal.breedData?.breedId ?: 0L
                species = animal.breedData?.species ?: 0L
            }
            dateOfBirth = animal.birthDateTime
            weight = animal.weight
            if (animal.gender != null)
                // Codes run 1 to 4 for Male, Female, Male Neutered and Female Spayed. Any other
                // string, including one with different casing, leaves gender at 0.
                when (animal.gender) {
                    "Male" -> gender = 1
                    "Female" -> gender = 2
                    "Male Neutered" -> gender = 3
                    "Female Spayed" -> gender = 4
                }
        }
        userId = petOwner.userId
    }
}
