/*
 * Holds optional audience filters for a card, and every list defaults to null when not supplied.
 */
package com.galmezo.petpartner.data.models.mappers.firebase

data class Targeting(
    val targetAnimals: List<String>? = null,
    val targetClinics: List<Int>? = null,
    val targetStates: List<String>? = null,
    val targetFeatures: List<Int>? = null,
)
