/*
 * Assembles an insurance quote request from a chosen pricing option's provider ID, external policy
 * ID, deductible and reimbursement, plus a place ID and the applicant and pet records. It
 * serializes all of this into a nested Bundle. Callers build it through getInstance, which rejects
 * a missing provider, applicant or pet, and then call getBundleData. The applicant and pet Bundles
 * come from their own getBundleData methods and sit under their own keys.
 */
package com.galmezo.petpartner.data.models.requests.insurancemarket.quote;

import android.os.Bundle;

import com.galmezo.petpartner.data.models.response.PricingOption;

/**
 * Insurance quote request built from a pricing option, the applicant and the pet
 */
public class RequestQuote {


    private long providerID;
    private String externalPolicyID;
    private int deductible;
    private double reimbursement;
    private String paymentFrequency;
    private ApplicantDetails applicantDetails;
    private PetDetails petDetails;
    private long placeID;

    /**
     * option and its insurance provider must be non-null because both are read directly. placeID
     * is boxed here, so a null Long would throw when unboxed into the primitive field.
     */
    public RequestQuote(PricingOption option, Long placeID, ApplicantDetails applicantDetails, PetDetails petDetails) {
        this.providerID = option.getInsuranceProvider().getInsuranceProviderID();
        this.externalPolicyID = option.getExternalID();
        this.deductible = option.getDeductible();
        this.reimbursement = option.getReimbursementPercentage();
        this.applicantDetails = applicantDetails;
        this.petDetails = petDetails;
        this.placeID = placeID;
        // Payment frequency is fixed to "Monthly" for every request built here.
        this.paymentFrequency = "Monthly";
    }

    /**
     * @return the request, or null if the provider, applicant or pet is missing
     */
    public static RequestQuote getInstance(PricingOption pricingOption, long placeID,
                                           ApplicantDetails applicantDetails, PetDetails petDetails) {
        // Only the provider is checked; pricingOption itself must be non-null, or this line
        // throws.
        if (pricingOption.getInsuranceProvider() == null) return null;
        if (applicantDetails == null) return null;
        if (petDetails == null) return null;
        // The primitive placeID is autoboxed to match the constructor's Long parameter.
        return new RequestQuote(pricingOption, placeID, applicantDetails, petDetails);
    }

    /**
     * Puts the quote request into a Bundle, nesting the applicant and pet data
     */
    public Bundle getBundleData() {
        Bundle params = new Bundle();
        params.putLong("providerID", providerID);
        params.putString("externalPolicyID", externalPolicyID);
        params.putInt("deductible", deductible);
        params.putDouble("reimbursement", reimbursement);
        params.putString("paymentFrequency", paymentFrequency);
        params.putLong("placeID", placeID);
        // Each nested Bundle is added only when its source object and its Bundle both exist. A
        // missing part therefore drops the key instead of putting a null value.
        if(this.applicantDetails != null) {
            Bundle applicantParams = this.applicantDetails.getBundleData();
            if (applicantParams != null) {
                params.putBundle("applicantDetails", applicantParams);
            }
        }
        if (this.petDetails != null) {
            Bundle petParams = this.petDetails.getBundleData();
            if (petParams != null) {
                params.putBundle("petDetails", petParams);
            }
        }
        return params;
    }

    @Override
    public String toString() {
        return "RequestQuote{" +
                "providerID=" + providerID +
                ", externalPolicyID='" + externalPolicyID + '\'' +
                ", deductible=" + deductible +
                ", reimbursement=" + reimbursement +
                ", paymentFrequency='" + paymentFrequency + '\'' +
                ", applicantDetails=" + applicantDetails +
                ", petDetails=" + petDetails +
                ", placeID=" + placeID +
                '}';
    }
}
