/*
 * Mutable holder for a quote result's id, status, coverage option, pet and URL.
 */
package com.galmezo.petpartner.data.models.response

class QuoteResponse {
    var id: Long = 0
    var status: Long = 0
    var coverageOption: String? = null
    var pet: String? = null
    var url : String? = null
}
