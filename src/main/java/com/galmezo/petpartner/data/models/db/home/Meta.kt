/*
 * Holds an optional author and published date-time with a tag list that cannot be null.
 */
package com.galmezo.petpartner.data.models.db.home

data class Meta(
    val author: Author? = null,
    val publishedDateTime: String? = null,
    val tags: List<String>
)
