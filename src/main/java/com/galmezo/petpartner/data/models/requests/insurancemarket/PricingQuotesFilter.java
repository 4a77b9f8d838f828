/*
 * Adds optional CoverageOptionFilters to the pricing quote request; they start null and are set
 * only through the setter, since the constructor takes just the base fields.
 */
package com.galmezo.petpartner.data.models.requests.insurancemarket;

public class PricingQuotesFilter extends PricingQuotes {

    private CoverageOptionFilters coverageOptionFilters;


    public PricingQuotesFilter(long placeId, ApplicationDetails applicantDetails) {
        super(placeId, applicantDetails);
    }

    public CoverageOptionFilters getCoverageOptionFilters() {
        return coverageOptionFilters;
    }

    public void setCoverageOptionFilters(CoverageOptionFilters coverageOptionFilters) {
        this.coverageOptionFilters = coverageOptionFilters;
    }
}
