/*
 * Pairs the lists of body condition score types and measurement types in one value.
 */
package com.galmezo.petpartner.data.models.db.nutrition

data class NutritionTypes(
    val bodyConditionScoreTypes: List<BodyConditionScoreType>,
    val measurementTypes: List<MeasurementType>
)
