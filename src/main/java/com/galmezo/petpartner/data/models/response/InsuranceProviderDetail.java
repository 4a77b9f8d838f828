/*
 * Carries a provider's disclaimer text, logo URL and benefit list as plain fields, reached from
 * InsuranceProvider through its detail getter.
 */
package com.galmezo.petpartner.data.models.response;

import com.galmezo.petpartner.data.models.response.insurance.InsuranceProviderBenefits;

import java.util.List;

public class InsuranceProviderDetail {
	
	private String disclaimerText;
    private List<InsuranceProviderBenefits> insuranceProviderBenefits;
    private String  logoUrl;
    
	public String getDisclaimerText() {
		return disclaimerText;
	}
	
	/**
	 * Returns the stored list reference itself, or null when no list was set, so callers must
	 * check before iterating.
	 */
	public List<InsuranceProviderBenefits> getInsuranceProviderBenefits() {
		return insuranceProviderBenefits;
	}
	
	public String getLogoUrl() {
		return logoUrl;
	}
	
	public void setDisclaimerText(String disclaimerText) {
		
		this.disclaimerText = disclaimerText;
	}
	
	public void setInsuranceProviderBenefits(List<InsuranceProviderBenefits> insuranceProviderBenefits) {
		
		this.insuranceProviderBenefits = insuranceProviderBenefits;
	}
	
	public void setLogoUrl(String logoUrl) {
		
		this.logoUrl = logoUrl;
	}

}
