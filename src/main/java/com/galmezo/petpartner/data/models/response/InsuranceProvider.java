/*
 * Holds one insurance provider record as plain fields with accessors, plus nested int constants
 * for partnership levels and provider ids. The ID and Id accessor pairs both read and write the
 * single insuranceProviderId field, so a value set through either spelling is seen by both
 * getters.
 */
package com.galmezo.petpartner.data.models.response;

public class InsuranceProvider {
	
	public static class PartnershipLevel{
		/**
		 * An int field that is never set reads as 0, so a provider whose partnershipLevel was not
		 * assigned compares equal to NONE.
		 */
		public static final int NONE = 0;
		public static final int PREFERRED = 1;
		public static final int PARTNER = 2;
		public static final int AFFILIATE = 3;
	}
	
	public static class Providers {
		public static final int PETS_BEST = 1;
		public static final int ASPCA = 2;
		public static final int TRUPANION = 3;
		public static final int COMPANION_CONNECT = 4;	
	}
	
	private InsuranceProviderDetail insuranceProviderDetail;
    private  int insuranceProviderId;
    private  String name;
    private  int partnershipLevel;
    
	public InsuranceProviderDetail getInsuranceProviderDetails() {
		return insuranceProviderDetail;
	}
	
	 public  int getInsuranceProviderID() {
		return insuranceProviderId;
	}
	 
	 public int getInsuranceProviderId() {
		return insuranceProviderId;
	}
	 
    public  String getName() {
		return name;
	}
    
    public int getPartnershipLevel() {
		return partnershipLevel;
	}
    
	public void setInsuranceProviderDetails( InsuranceProviderDetail insuranceProviderDetail ) {
		
		this.insuranceProviderDetail = insuranceProviderDetail;
	}
	
	public void setInsuranceProviderID( int insuranceProviderId ) {
		
		this.insuranceProviderId = insuranceProviderId;
	}
	
	public void setInsuranceProviderId( int insuranceProviderId ) {
		
		this.insuranceProviderId = insuranceProviderId;
	}
	
	public void setName(String name) {
		
		this.name = name;
	}
	
	public void setPartnershipLevel(int partnershipLevel) {
		
		this.partnershipLevel = partnershipLevel;
	}
	
}
