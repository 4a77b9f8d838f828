/*
 * Builds a quote request from a pricing option, a place id, and the applicant and pet details,
 * with Gson field names set through SerializedName. getInstance returns null unless the option has
 * an insurance provider and both details are present. The init block then takes the provider id,
 * external policy id, deductible and reimbursement from the option and fixes the payment frequency
 * to Monthly.
 */
package com.galmezo.petpartner.data.models.payload.insurancemarket.quote

import com.google.gson.annotations.SerializedName
import com.galmezo.petpartner.data.models.response.PricingOption

data class RequestQuote(
    val policyDetail: PricingOption,
    @SerializedName("placeId") private val placeID: Long,
    private val applicantDetails: ApplicantDetails?,
    private val petDetails: PetDetails?
) {
    @SerializedName("providerId")
    private val providerID: Long
    @SerializedName("ExternalPolicyId")
    private val externalPolicyID: String
    private val deductible: Int
    private val reimbursement: Double
    private val paymentFrequency: String

    companion object {
        fun getInstance(
            policyDetail: PricingOption,
            placeId: Long,
            applicantDetails: ApplicantDetails?,
            petDetails: PetDetails?
        ): RequestQuote? {
            if (policyDetail.insuranceProvider == null) return null
            if (applicantDetails == null) return null
            return if (petDetails == null) null else RequestQuote(
                policyDetail,
                placeId,
                applicantDetails,
                petDetails
            )
        }
    }

    init {
        val provider = policyDetail.insuranceProvider
        // Falls back to -1 when the provider or its id is null, and the external policy id below
        // falls back to an empty string.
        providerID = provider?.insuranceProviderId?.toLong() ?: -1
        val policyId = policyDetail.externalId
        externalPolicyID = policyId ?: ""
        deductible = policyDetail.deductible
        reimbursement = policyDetail.reimbursementPercentage
        paymentFrequency = "Monthly"
    }
}
