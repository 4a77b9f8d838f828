/*
 * Captures the applicant fields that a quote needs from a User, an Animal and a zip code, and
 * exposes them as an Android Bundle keyed by field name. Instances come only from getInstance,
 * because the constructor is private. The init block copies the user's id, names and email and the
 * animal's breed id. Nothing in the class assigns the military, veterinary, payment frequency or
 * place id fields, so they keep their defaults of false, false, null and null.
 */
package com.galmezo.petpartner.data.models.payload.insurancemarket.quote

import android.os.Bundle
import com.galmezo.petpartner.data.models.db.Animal
import com.galmezo.petpartner.data.models.db.User

class ApplicantDetails private constructor(user: User, animal: Animal, private val zipCode: String) {
    private val employeeID = ""
    private val breedID: Long
    private val userID: Long
    private val firstName: String
    private val lastName: String
    private val email: String
    private var activeOrRetiredMilitary = false
    private var veterinaryProfessional = false
    private var paymentFrequency: String? = null
    private var placeId: String? = null

    fun getBundleData(): Bundle {
        val data = Bundle()
        data.putString("employeeID", employeeID)
        data.putLong("userID", userID)
        data.putString("firstName", firstName)
        data.putString("lastName", lastName)
        data.putString("email", email)
        data.putString("zipCode", zipCode)
        data.putLong("breedID", breedID)
        data.putBoolean("activeOrRetiredMilitary", activeOrRetiredMilitary)
        data.putBoolean("veterinaryProfessional", veterinaryProfessional)
        data.putString("paymentFrequency", paymentFrequency)
        data.putString("placeId", placeId)
        return data
    }

    companion object {
        /**
         * Returns null when the animal or its breed data is missing, so callers must handle null
         * before they build a quote request.
         */
        fun getInstance(user: User, animal: Animal?, zipCode: String): ApplicantDetails? {
            if (animal == null) return null
            return if (animal.breedData == null) {
                null
            } else ApplicantDetails(user, animal, zipCode)
        }
    }

    init {
        breedID = animal.breedData?.breedId ?: -1
        userID = user.userId
        firstName = user.firstName
        lastName = user.lastName
        email = user.emailAddress
    }
}
