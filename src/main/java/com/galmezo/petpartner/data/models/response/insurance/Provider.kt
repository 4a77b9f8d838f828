/*
 * Enum of insurance providers keyed by an integer id; fromId finds the matching entry and returns
 * null for a null or unknown id.
 */
package com.galmezo.petpartner.data.models.response.insurance

enum class Provider(private val id: Int) {
    PETS_BEST(1),
    ASPCA(2),
    TRUPANION(3),
    PUMPKIN(4);

    companion object {
        fun fromId(id: Int?): Provider? {
            return id?.let { entries.find { it.id == id } }
        }
    }

    fun getId(): Int {
        return this.id
    }
}
