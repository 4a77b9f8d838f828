/*
 * Pairs a place ID with the applicant details built by ApplicationDetails to form the body of a
 * pricing quote request; PricingQuotesFilter extends it with coverage filters.
 */
package com.galmezo.petpartner.data.models.requests.insurancemarket;

public class PricingQuotes {

    private long placeId;
    private ApplicationDetails applicantDetails;

    public PricingQuotes(long placeId,ApplicationDetails applicantDetails){

        this.placeId = placeId;
        this.applicantDetails = applicantDetails;
    }

    public ApplicationDetails getApplicantDetails() {
        return applicantDetails;
    }

    public long getPlaceId() {
        return placeId;
    }

    public void setApplicantDetails(ApplicationDetails applicantDetails) {
        this.applicantDetails = applicantDetails;
    }

    public void setPlaceId(long placeId) {
        this.placeId = placeId;
    }
}
