/*
 * Builds a record of a pricing option the user viewed, combining the plan's details, the user and
 * place IDs, and any active coverage filters. Every field is filled once in the init block, and a
 * null option or null filters leaves the matching fields at their defaults.
 */
package com.galmezo.petpartner.data.models.payload.insurancemarket

import com.galmezo.petpartner.data.models.db.User
import com.galmezo.petpartner.data.models.response.PricingOption

class CoverageOptionViewed(option: PricingOption?, user: User, placeID: Long, filters: CoverageOptionFilters?) {
    var userID: Long = 0
    var placeID: Long = 0
    private var insuranceProviderID: Long = 0
    private var externalID: String? = null
    var name: String? = null
    var amount = 0
    var deductible = 0
    var reimbursement = 0.0
    private var isCoverageOptionFiltersActive = false
    private var filterAmount: Int? = null
    private var filterDeductible: Int? = null
    private var filterReimbursement: Double? = null
    private var testGroup: String? = null

    init {
        userID = user.userId
        this.placeID = placeID
        // Any non-positive placeID is stored as 0.
        if (this.placeID <= 0) {
            this.placeID = 0
        }
        if (option != null) {
            // When the option has no insurance provider, insuranceProviderID stays 0.
            if (option.insuranceProvider != null) {
                insuranceProviderID = option.insuranceProvider!!.insuranceProviderId.toLong()
            }
            externalID = option.externalId
            name = option.planName
            amount = option.annualCoverageAmount
            deductible = option.deductible
            reimbursement = option.reimbursementPercentage
            // Records whether the option was modified, taken from PricingOption.isModified.
            isCoverageOptionFiltersActive = option.isModified
        }
        if (filters != null) {
            filterAmount = filters.annualCoverageAmount
            if (filters.deductible != null) filterDeductible = filters.deductible
            filterReimbursement = filters.reimbursementLevel
        }
        // Always set to the same constant, whatever the inputs.
        testGroup = "3"
    }
}
