/*
 * Holds a place's loyalty programme settings as read from JSON: display texts, the names of the
 * programme and its points, a point multiplier, an id, and the lists of actions and rewards. Each
 * field is bound to the JSON key named in its SerializedName, and all state is reached through
 * plain getters and setters that do no checks. Keys missing from the payload leave the Strings and
 * lists null, the id 0 and the multiplier 0.0, so callers need to check before use.
 */
package com.galmezo.petpartner.data.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PlaceLoyaltyDataResponse{

	@SerializedName("howToEarnPointsMessage")
	@Expose
	private String howToEarnPointsMessage;

	@SerializedName("loyaltyName")
	@Expose
	private String loyaltyName;

	@SerializedName("mainInfo")
	@Expose
	private String mainInfo;

	@SerializedName("notEnoughPointsInfo")
	@Expose
	private String notEnoughPointsInfo;

	/**
	 * This is null rather than empty when the key is absent. The getter returns this same list, so
	 * changes made through it reach this object.
	 */
	@SerializedName("placeActions")
	@Expose
	private List<PlaceActionsItem> placeActions;

	@SerializedName("placeLoyaltyId")
	@Expose
	private int placeLoyaltyId;

	@SerializedName("placeRewards")
	@Expose
	private List<PlaceRewardsItem> placeRewards;

	/**
	 * Held as a double, so the JSON can carry fractional values such as 1.5.
	 */
	@SerializedName("pointMultiplier")
	@Expose
	private double pointMultiplier;

	@SerializedName("pointName")
	@Expose
	private String pointName;

	@SerializedName("pointsAwardedInfo")
	@Expose
	private String pointsAwardedInfo;

	@SerializedName("welcomeMessage")
	@Expose
	private String welcomeMessage;

	public String getHowToEarnPointsMessage(){
		return howToEarnPointsMessage;
	}

	public String getLoyaltyName(){
		return loyaltyName;
	}

	public String getMainInfo(){
		return mainInfo;
	}

	public String getNotEnoughPointsInfo(){
		return notEnoughPointsInfo;
	}

	public List<PlaceActionsItem> getPlaceActions(){
		return placeActions;
	}

	public int getPlaceLoyaltyId(){
		return placeLoyaltyId;
	}

	public List<PlaceRewardsItem> getPlaceRewards(){
		return placeRewards;
	}

	public double getPointMultiplier(){
		return pointMultiplier;
	}

	public String getPointName(){
		return pointName;
	}

	public String getPointsAwardedInfo(){
		return pointsAwardedInfo;
	}

	public String getWelcomeMessage(){
		return welcomeMessage;
	}

	public void setHowToEarnPointsMessage(String howToEarnPointsMessage){
		this.howToEarnPointsMessage = howToEarnPointsMessage;
	}

	public void setLoyaltyName(String loyaltyName){
		this.loyaltyName = loyaltyName;
	}

	public void setMainInfo(String mainInfo){
		this.mainInfo = mainInfo;
	}

	public void setNotEnoughPointsInfo(String notEnoughPointsInfo){
		this.notEnoughPointsInfo = notEnoughPointsInfo;
	}

	public void setPlaceActions(List<PlaceActionsItem> placeActions){
		this.placeActions = placeActions;
	}

	public void setPlaceLoyaltyId(int placeLoyaltyId){
		this.placeLoyaltyId = placeLoyaltyId;
	}

	public void setPlaceRewards(List<PlaceRewardsItem> placeRewards){
		this.placeRewards = placeRewards;
	}

	/**
	 * The int argument widens to the double field; for example, 2 is stored as 2.0.
	 */
	public void setPointMultiplier(int pointMultiplier){
		this.pointMultiplier = pointMultiplier;
	}

	public void setPointName(String pointName){
		this.pointName = pointName;
	}

	public void setPointsAwardedInfo(String pointsAwardedInfo){
		this.pointsAwardedInfo = pointsAwardedInfo;
	}

	public void setWelcomeMessage(String welcomeMessage){
		this.welcomeMessage = welcomeMessage;
	}

}
