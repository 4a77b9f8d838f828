/*
 * Wraps a list of cards, which defaults to empty when none is given.
 */
package com.galmezo.petpartner.data.models.firebase

data class ToDoCards(val cards: List<Card> = emptyList())
