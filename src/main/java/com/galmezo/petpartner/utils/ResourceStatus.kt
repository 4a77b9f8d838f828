package com.galmezo.petpartner.utils

/** State of a [Resource]. */
enum class ResourceStatus {
    SUCCESS,
    ERROR,
    LOADING
}
