/*
 * Holds a card's optional audience filters, each of which may be null.
 */
package com.galmezo.petpartner.data.models.firebase

data class Targeting(
    val targetAnimals: List<String>? = null,
    val targetClinics: List<Int>? = null,
    val targetStates: List<String>? = null,
    val targetFeatures: List<Int>? = null,
)
