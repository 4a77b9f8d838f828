/*
 * Carries a pet's nutrition record in a form mapped for Gson, with keys such as "Animal_AnimalId"
 * for the owning animal and plain ids in place of linked type objects. The secondary constructor
 * builds it from a NutritionalInfo entity.
 */
package com.galmezo.petpartner.data.models.dto

import com.google.gson.annotations.SerializedName
import com.galmezo.petpartner.data.models.db.nutrition.NutritionalInfo

data class NutritionalInfoDTO(
    @SerializedName("Animal_AnimalId")
    var animalId: Long = -1L,

    @SerializedName("numberOfMeals")
    var numberOfMeals: Int? = null,

    @SerializedName("treats")
    var treats: String? = null,

    @SerializedName("supplements")
    var supplements: String? = null,

    @SerializedName("allergies")
    var allergies: String? = null,

    @SerializedName("additionalNotes")
    var additionalNotes: String? = null,

    @SerializedName("food")
    var food: String? = null,

    @SerializedName("isFreeFed")
    var isFreeFed: Boolean? = null,

    @SerializedName("amount")
    var amount: Float? = null,

    @SerializedName("BodyConditionScoreType_BodyConditionScoreTypeId")
    var bodyConditionScoreTypeID: Long? = null,

    @SerializedName("MeasurementType_MeasurementTypeId")
    var measurementTypeID: Long? = null
) {
    /**
     * Delegates to the no-argument constructor first, so a null info leaves every field except
     * animalId at its null default.
     */
    constructor(info: NutritionalInfo?, animalId: Long) : this() {
        this.animalId = animalId
        if (info != null) {
            numberOfMeals = info.numberOfMeals
            treats = info.treats
            supplements = info.supplements
            allergies = info.allergies
            additionalNotes = info.additionalNotes
            food = info.food
            isFreeFed = info.isFreeFed
            amount = info.amount
            // Nested types are reduced to their ids, and a missing type gives a null id.
            bodyConditionScoreTypeID = info.bodyConditionScoreType?.bodyConditionScoreTypeId
            measurementTypeID = info.measurementType?.measurementTypeId
        }
    }
}
