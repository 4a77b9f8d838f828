/*
 * Wraps an optional list of Content items, defaulting to null.
 */
package com.galmezo.petpartner.data.models.db.home

data class ContentResponse(
    val content: List<Content>?= null,
    )
