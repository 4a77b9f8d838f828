/*
 * Extends the PricingQuotes payload with optional coverage filters, which are null unless
 * assigned.
 */
package com.galmezo.petpartner.data.models.payload.insurancemarket

class PricingQuotesFilter(placeId: Long?, applicationDetails: ApplicationDetails?) :
    PricingQuotes(placeId, applicationDetails) {
    var coverageOptionFilters: CoverageOptionFilters? = null

}
