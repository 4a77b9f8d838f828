/*
 * Wraps the card list, and cards defaults to an empty list rather than null.
 */
package com.galmezo.petpartner.data.models.mappers.firebase

data class ToDoCards(
    val cards: List<Card> = emptyList(),
)
