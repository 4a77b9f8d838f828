/*
 * Models list rows as either a string header or a Note entry.
 */
package com.galmezo.petpartner.data.models.dto.todo

import com.galmezo.petpartner.data.models.db.Note

sealed class ToDoSection {
    data class HeaderItem(val header: String) : ToDoSection()
    data class Item(val item: Note) : ToDoSection()
}
