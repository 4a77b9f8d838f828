/*
 * Records one coverage option a user viewed, to be sent as an event. The constructor copies the
 * plan's provider, external ID, name, annual amount, deductible, reimbursement and modified flag,
 * then the active filter values, the user and place IDs, and a test group label. Each value can
 * later be overwritten by its setter.
 */
package com.galmezo.petpartner.data.models.requests.insurancemarket;

import com.galmezo.petpartner.data.models.response.InsuranceProvider;
import com.galmezo.petpartner.data.models.response.PricingOption;
import com.galmezo.petpartner.models.User;

public class CoverageOptionViewed {
    private long userID;
    private long placeID;
    private long insuranceProviderID;
    private String externalID;
    private String name;
    private int amount;
    private int deductible;
    private double reimbursement;
    private boolean coverageOptionFiltersActive;
    private String testGroup;

    private Integer filterAmount;
    private Integer filterDeductible;
    private Double filterReimbursement;

    public CoverageOptionViewed(PricingOption pricingOption, User user, Long selectedPlaceID, CoverageOptionFilters coOptions, String testGroup) {
        // user and selectedPlaceID must be non-null; unboxing a null Long throws
        // NullPointerException.
        this.userID = user.userId;
        this.placeID = selectedPlaceID;

        // A place ID of zero or less is stored as 0.
        if (selectedPlaceID <= 0) {
            this.placeID = 0;
        }

        // A null pricingOption leaves the plan fields at 0, null or false.
        if (pricingOption != null) {
            InsuranceProvider insuranceProvider = pricingOption.getInsuranceProvider();
            if (insuranceProvider != null) {
                this.insuranceProviderID = insuranceProvider.getInsuranceProviderID();
            }
            this.externalID = pricingOption.getExternalID();
            this.name = pricingOption.getPlanName();
            this.amount = pricingOption.getAnnualCoverageAmount();
            this.deductible = pricingOption.getDeductible();
            this.reimbursement = pricingOption.getReimbursementPercentage();
            // The filters-active flag comes from the pricing option's isModified, not from
            // coOptions.
            this.coverageOptionFiltersActive = pricingOption.isModified();
        }

        if(coOptions != null) {

            // getAnnualCoverageAmount returns 0 for an unset amount, so whenever coOptions is
            // present filterAmount becomes 0 rather than null; the deductible check below behaves
            // the same way.
            if(coOptions.getAnnualCoverageAmount() != null) {
                this.filterAmount = coOptions.getAnnualCoverageAmount();
            }

            if(coOptions.getDeductible() != null) {
                this.filterDeductible = coOptions.getDeductible();
            }

            // The reimbursement filter is copied as is, so it can stay null.
            this.filterReimbursement = coOptions.getReimbursementLevel();
        }

        // stores the test group incremented by one; an unparsable value becomes "1"
        if (testGroup != null && !testGroup.isEmpty()) {
            // Examples: "0" becomes "1" and "4" becomes "5"; a null or empty test group leaves the
            // field null.
            int tg = 0;
            try {
                tg = Integer.parseInt(testGroup);
            } catch (NumberFormatException ex) {
                String message = "Parsing error: " + ex.getMessage();
            }
            tg++;
            this.testGroup = String.valueOf(tg);
        }
    }

    public int getAmount() {
        return amount;
    }

    public int getDeductible() {
        return deductible;
    }

    public String getExternalID() {
        return externalID;
    }

    public Integer getFilterAmount() {
        return filterAmount;
    }

    public Integer getFilterDeductible() {
        return filterDeductible;
    }

    public Double getFilterReimbursement() {
        return filterReimbursement;
    }

    public long getInsuranceProviderID() {
        return insuranceProviderID;
    }

    public String getName() {
        return name;
    }

    public long getPlaceID() {
        return placeID;
    }

    public double getReimbursement() {
        return reimbursement;
    }

    public String getTestGroup() {
        return testGroup;
    }

    public long getUserID() {
        return userID;
    }

    public boolean isCoverageOptionFiltersActive() {
        return coverageOptionFiltersActive;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setCoverageOptionFiltersActive(boolean coverageOptionFiltersActive) {
        this.coverageOptionFiltersActive = coverageOptionFiltersActive;
    }

    public void setDeductible(int deductible) {
        this.deductible = deductible;
    }

    public void setExternalID(String externalID) {
        this.externalID = externalID;
    }

    public void setFilterAmount(Integer filterAmount) {
        this.filterAmount = filterAmount;
    }

    public void setFilterDeductible(Integer filterDeductible) {
        this.filterDeductible = filterDeductible;
    }

    public void setFilterReimbursement(Double filterReimbursement) {
        this.filterReimbursement = filterReimbursement;
    }

    public void setInsuranceProviderID(long insuranceProviderID) {
        this.insuranceProviderID = insuranceProviderID;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlaceID(long placeID) {
        this.placeID = placeID;
    }

    public void setReimbursement(double reimbursement) {
        this.reimbursement = reimbursement;
    }

    public void setTestGroup(String testGroup) {
        this.testGroup = testGroup;
    }

    public void setUserID(long userID) {
        this.userID = userID;
    }
}
