/*
 * Holds a user's membership in one place's loyalty programme as read from JSON: the membership id,
 * current and lifetime point totals, the activation time, and the nested place and programme
 * objects. It has only plain accessors. Absent keys leave the numbers at 0 and the objects null.
 */
package com.galmezo.petpartner.data.models;

import com.galmezo.petpartner.data.models.db.place.Place;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserPlaceLoyaltyDataResponse{

	/**
	 * Kept as the raw JSON string; no date parsing happens here.
	 */
	@SerializedName("activationDateTime")
	@Expose
	private String activationDateTime;

	/**
	 * currentPoints and lifetimePoints are separate values from the payload, and nothing here
	 * keeps them in step.
	 */
	@SerializedName("currentPoints")
	@Expose
	private int currentPoints;

	@SerializedName("lifetimePoints")
	@Expose
	private int lifetimePoints;

	@SerializedName("place")
	@Expose
	private Place place;

	@SerializedName("placeLoyalty")
	@Expose
	private PlaceLoyalty placeLoyalty;

	@SerializedName("userLoyaltyId")
	@Expose
	private int userLoyaltyId;

	public String getActivationDateTime(){
		return activationDateTime;
	}

	public int getCurrentPoints(){
		return currentPoints;
	}

	public int getLifetimePoints(){
		return lifetimePoints;
	}

	public Place getPlace(){
		return place;
	}

	public PlaceLoyalty getPlaceLoyalty(){
		return placeLoyalty;
	}

	public int getUserLoyaltyId(){
		return userLoyaltyId;
	}

	public void setActivationDateTime(String activationDateTime){
		this.activationDateTime = activationDateTime;
	}

	public void setCurrentPoints(int currentPoints){
		this.currentPoints = currentPoints;
	}

	public void setLifetimePoints(int lifetimePoints){
		this.lifetimePoints = lifetimePoints;
	}

	public void setPlace(Place place){
		this.place = place;
	}

	public void setPlaceLoyalty(PlaceLoyalty placeLoyalty){
		this.placeLoyalty = placeLoyalty;
	}

	public void setUserLoyaltyId(int userLoyaltyId){
		this.userLoyaltyId = userLoyaltyId;
	}
}
