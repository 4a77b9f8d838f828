package com.galmezo.petpartner.data.models.payload.insurancemarket

/**
 * Body of the insurance breed search: the free-text breed to look up.
 */
class SearchBreed {
    var searchTerm: String? = null
}
