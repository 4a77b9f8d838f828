/*
 * Holds the optional filters a user applies to insurance coverage options, which are deductible,
 * reimbursement level, annual coverage amount, provider and coverage type, and formats them for
 * display. Unset values are kept as null. The plain getters turn a null amount or deductible into
 * 0, while the formatted getters return null for them and "-" for an unset reimbursement.
 */
package com.galmezo.petpartner.data.models.requests.insurancemarket;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class CoverageOptionFilters {

    private Integer deductible;
    private Double reimbursementLevel;
    private Integer annualCoverageAmount;
    /**
     * The provider ID defaults to 0 and, unlike the boxed filters, has no unset state.
     */
    private int insuranceProviderId = 0;
    private int coverageType;

    public Integer getAnnualCoverageAmount() {
        if (this.annualCoverageAmount == null) {
            return 0;
        } else {
            return this.annualCoverageAmount;
        }
    }

    public int getCoverageType() {
        return this.coverageType;
    }

    public Integer getDeductible() {
        if (this.deductible == null) {
            return 0;
        } else {
            return this.deductible;
        }
    }

    /**
     * Formats the value as whole US dollars, so 500 becomes "$500" when decimals are not allowed;
     * the parameter is not divided by 100.
     */
    private String getFormattedCurrency(double amountInCents, boolean allowDecimals) {

        String formattedCurrency;

        final NumberFormat format = NumberFormat.getCurrencyInstance(new Locale("en", "US"));
        if (!allowDecimals) {
            format.setMaximumFractionDigits(0);
        }
        formattedCurrency = format.format(amountInCents);

        return formattedCurrency;
    }

    public String getFormattedAnnualCoverageAmount() {
        if (this.annualCoverageAmount == null) {
            return null;
        } else if (this.annualCoverageAmount >= 99999) {
            return "Unlimited";
        } else {
            return getFormattedCurrency(this.annualCoverageAmount, false);
        }
    }

    public String getFormattedDeductible() {
        if (this.deductible == null) {
            return null;
        } else {
            return getFormattedCurrency(this.deductible, false);
        }
    }

    public String getFormattedReimbursement() {
        if (this.reimbursementLevel != null && this.reimbursementLevel > 0) {
            try {
                // The "#%" pattern multiplies by 100, so 0.9 becomes "90%"; a null, zero or
                // negative level returns "-".
                DecimalFormat df = new DecimalFormat("#%");
                return df.format(this.reimbursementLevel);
            } catch (Exception e) {
                return "-";
            }
        } else {
            return "-";
        }
    }

    public int getInsuranceProviderId() {
        return insuranceProviderId;
    }

    public Double getReimbursementLevel() {
        return reimbursementLevel;
    }

    public void setAnnualCoverageAmount(Integer amount) {
        this.annualCoverageAmount = amount;
    }

    public void setCoverageType(int coverageType) {
        this.coverageType = coverageType;
    }

    /**
     * Passing null selects this boxed overload, which clears the filter; an int argument selects
     * the overload below.
     */
    public void setDeductible(Integer amount) {
        this.deductible = amount;
    }

    public void setDeductible(int amount) {
        this.deductible = amount;
    }

    public void setAnnualCoverageAmount(int amount) {
        this.annualCoverageAmount = amount;
    }

    public void setInsuranceProviderId(int insuranceProviderId) {
        this.insuranceProviderId = insuranceProviderId;
    }

    public void setReimbursementLevel(Double reimbursementLevel) {
        this.reimbursementLevel = reimbursementLevel;
    }

    @Override
    public String toString() {
        // Prints the raw fields, so unset filters appear as null rather than the 0 that the
        // getters return.
        StringBuilder sb = new StringBuilder();
        sb.append("CoverageOptionsFilters{");
        sb.append("deductible=").append(deductible);
        sb.append(", reimbursementLevel=").append(reimbursementLevel);
        sb.append(", annualCoverageAmount=").append(annualCoverageAmount);
        sb.append(", insuranceProviderId=").append(insuranceProviderId);
        sb.append(", coverageType=").append(coverageType);
        sb.append("}");
        return sb.toString();
    }
}
