/*
 * Holds one insurance pricing plan as a parcelable model and turns its raw numbers into display
 * strings and a row type. Currency values go through one US-dollar formatter, and zero values show
 * as a dash. getRowItemType picks COMPLETE, BASIC or GROUP from the referral URL, the affiliate
 * options, the partnership level and isEmptyState.
 */
package com.galmezo.petpartner.data.models.response

import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.galmezo.petpartner.data.models.payload.insurancemarket.CoverageOptionFilters
import com.galmezo.petpartner.data.models.response.insurance.InsuranceProvider
import com.galmezo.petpartner.data.models.response.insurance.PartnershipLevel
import kotlinx.parcelize.Parcelize
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale

@Parcelize
data class PricingOption(
    var externalId: String? = null,
    var planName: String? = null,
    var deductible: Int = 0,
    var annualCoverageAmount: Int = 0,
    var reimbursementPercentage: Double = 0.0,
    var monthlyPremium: Double = 0.0,
    var affiliateReferralURL: String? = null,
    var insuranceProvider: InsuranceProvider? = null,
    var customPolicyDetails: List<CustomPolicyDetail>? = null,
    var index: Int = -1,
    @Expose(deserialize = false, serialize = false)
    var isModified: Boolean = false,
    @Expose(deserialize = false, serialize = false)
    var affiliatePricingOptions: List<PricingOption>? = null,
    @Expose(deserialize = false, serialize = false)
    var originalPricingOption: PricingOption? = null,
    @Expose(deserialize = false, serialize = false)
    var coverageOptionFilters: CoverageOptionFilters? = null,
    @Expose(deserialize = false, serialize = false)
    var isExpanded: Boolean = true
) : Parcelable {
    val formattedReimbursement: String
        get() = if (reimbursementPercentage > 0) {
            // The percent pattern multiplies by 100, so 0.8 shows as "80%", and zero or a negative
            // value gives "-".
            DecimalFormat("#%").format(reimbursementPercentage)
        } else {
            "-"
        }

    val formattedDeductible: String
        get() = getFormattedCurrency(deductible.toDouble(), false)

    val formattedMonthlyPremium: String
        get() = getFormattedCurrency(monthlyPremium, true)

    val formattedAnnualCoverageAmount: String
        get() = if (annualCoverageAmount >= 99_999) "Unlimited"
        else getFormattedCurrency(annualCoverageAmount.toDouble(), false)

    private fun getFormattedCurrency(value: Double, isMonthlyPremium: Boolean): String {
        if (value == 0.0) {
            return "-"
        }

        val format = NumberFormat.getCurrencyInstance(Locale("en", "US"))
        if (isMonthlyPremium.not()) {
            // Deductibles and coverage amounts are rounded to whole dollars, so 250 becomes
            // "$250".
            format.maximumFractionDigits = 0
        }
        // Premiums keep their cents, but a whole amount drops ".00": 25.0 gives "$25" and 25.5
        // gives "$25.50".
        return format.format(value).replace(".00", "")
    }

    fun isEmptyState() = deductible == 0
        && annualCoverageAmount == 0
        && reimbursementPercentage == 0.0
        && monthlyPremium == 0.0

    // Returns one of the RowItemType values for this option
    fun getRowItemType(): Int {
        // The checks run in order and the first match wins, so an option with no affiliate options
        // and a referral URL is BASIC even when its provider is affiliate-level.
        if (affiliatePricingOptions.isNullOrEmpty() && affiliateReferralURL.isNullOrEmpty()
                .not()
        ) {
            return RowItemType.BASIC
        } else if (isEmptyState() && insuranceProvider?.partnershipLevel != PartnershipLevel.AFFILIATE
            && affiliatePricingOptions.isNullOrEmpty()
        ) {
            return RowItemType.COMPLETE
        } else if (insuranceProvider?.partnershipLevel == PartnershipLevel.AFFILIATE) {
            // An affiliate-level provider is GROUP when it carries affiliate options and BASIC
            // otherwise.
            if (affiliatePricingOptions.isNullOrEmpty()
                    .not()
            ) return RowItemType.GROUP else return RowItemType.BASIC
        } else {
            return RowItemType.COMPLETE
        }
    }

    object RowItemType {
        const val COMPLETE = 1
        const val BASIC = 2
        const val GROUP = 3
        const val FOOTER = 4
    }
}
