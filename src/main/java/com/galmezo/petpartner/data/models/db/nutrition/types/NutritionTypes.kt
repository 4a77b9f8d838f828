/*
 * Groups the body condition score types and measurement types into one immutable holder, so both
 * lists travel together.
 */
package com.galmezo.petpartner.data.models.db.nutrition.types

import com.galmezo.petpartner.data.models.db.nutrition.BodyConditionScoreType
import com.galmezo.petpartner.data.models.db.nutrition.MeasurementType

data class NutritionTypes(
    val bodyConditionScoreTypes: List<BodyConditionScoreType>,
    val measurementTypes: List<MeasurementType>
)
