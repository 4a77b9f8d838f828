/*
 * Holds an author's name, title and avatar strings, all nullable.
 */
package com.galmezo.petpartner.data.models.db.home

data class Author(
    var name: String? = null,
    var title: String? = null,
    var avatar: String? = null
)
