/*
 * Maps a user's loyalty enrolment (point counts and activation) between server JSON, the local
 * "user_loyalty" SQLite table and private fields reached through getters and setters. ColumnNames
 * gives both the column names and the cursor indices. ObjectAtCursor fills the linked PlaceLoyalty
 * from the loader by userLoyaltyId, and CreateRelatedObjects stores it under that same id. Unlike
 * User, ObjectFromJSON fills this instance in place instead of building a new one.
 */
package com.galmezo.petpartner.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.galmezo.petpartner.adapters.RelatedObjectLoader;
import com.galmezo.petpartner.webservices.JsonFieldReader;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLoyalty extends GalmezoModelObject  {

	
	/**
	 * The ordinals must match the column order in DB_CREATE_TABLE, because ObjectAtCursor uses
	 * them as cursor indices.
	 */
	public enum ColumnNames {_id, userLoyaltyId, placeLoyaltyId,activationDateTime,currentPoints,lifetimePoints,existsOnServer;
		public static final ColumnNames[] valuesList = values();
	};

	
	public static final String DB_TABLE_NAME = "user_loyalty";
	public static final String DB_CREATE_TABLE = "create table " + DB_TABLE_NAME + "(_id integer primary key autoincrement, " + 
	ColumnNames.userLoyaltyId.name() + " int, " +
	ColumnNames.placeLoyaltyId.name() + " int, " +
	ColumnNames.activationDateTime.name() + " text, " + 
	ColumnNames.currentPoints.name() + " int, " +
	ColumnNames.lifetimePoints.name() + " int, " +
	ColumnNames.existsOnServer.name() + " int " +
	");";
	
	private long _id;
	private int userLoyaltyId;
	private int placeLoyaltyId;
	/**
	 * Kept as raw text from JSON or the database, with no date parsing.
	 */
	private String activationDateTime;
	private int currentPoints;
	private int lifetimePoints;
	/**
	 * Not read from JSON; it comes only from the database or a setter.
	 */
	private boolean existsOnServer;
	private PlaceLoyalty placeLoyalty = new PlaceLoyalty();
	
	
	@Override
	public long GetLocalPrimaryKey() {
		return _id;
	}

	@Override
	public long GetRemotePrimaryKey() {
		return userLoyaltyId;
	}

	@Override
	public int GetRemotePrimaryColumnIndex() {
		return UserLoyalty.ColumnNames.userLoyaltyId.ordinal();	}

	/**
	 * Builds the insert row. _id is left out so SQLite assigns it.
	 */
	@Override
	public ContentValues GetContentValues() {
		ContentValues values = new ContentValues();
		values.put(ColumnNames.userLoyaltyId.name(), userLoyaltyId);
		values.put(ColumnNames.currentPoints.name(), currentPoints);
		values.put(ColumnNames.lifetimePoints.name(), lifetimePoints);
		values.put(ColumnNames.placeLoyaltyId.name(), placeLoyaltyId);
		values.put(ColumnNames.activationDateTime.name(), activationDateTime);
		values.put(ColumnNames.existsOnServer.name(), existsOnServer);
		return values;
	}

	/**
	 * Returns only the columns where the passed object differs from this one, each holding the
	 * passed object's value. placeLoyaltyId and userLoyaltyId are never compared.
	 */
	@Override
	public ContentValues GetUpdateValues(GalmezoModelObject origObj) {
		ContentValues values = new ContentValues();

		UserLoyalty temp = (UserLoyalty)origObj;
		
		if (temp.getCurrentPoints() != currentPoints)
		values.put(ColumnNames.currentPoints.name(), temp.getCurrentPoints());
		if (temp.getLifetimePoints() != lifetimePoints)
		values.put(ColumnNames.lifetimePoints.name(), temp.getLifetimePoints());
		
		// A null activation time in the passed object is never written.
		if (temp.getActivationDateTime() != null && !temp.getActivationDateTime().equals(activationDateTime))
		values.put(ColumnNames.activationDateTime.name(), temp.getActivationDateTime());
		
		// A true flag is written whether or not this instance matches; false is never written
		// here.
		if (temp.isExistsOnServer())
		values.put(ColumnNames.existsOnServer.name(), temp.isExistsOnServer());
			
		
		return values;
	}

	@Override
	public String[] GetDBColumnNames() {
		String[] names = new String[ColumnNames.valuesList.length];
		for (int i = 0; i < ColumnNames.valuesList.length; i++)
			names[i] = ColumnNames.valuesList[i].toString();
		return names;

	}

	@Override
	public UserLoyalty ObjectAtCursor(RelatedObjectLoader objectLoader, Cursor cursor) {
		UserLoyalty temp = new UserLoyalty();

		// Reads each column by its ordinal, so the cursor must follow ColumnNames order.
		temp.set_id(cursor.getLong(ColumnNames._id.ordinal()));
		temp.setExistsOnServer(cursor.getInt(ColumnNames.existsOnServer.ordinal()) != 0);
		temp.setActivationDateTime(cursor.getString(ColumnNames.activationDateTime.ordinal()));
		temp.setCurrentPoints(cursor.getInt(ColumnNames.currentPoints.ordinal()));
		temp.setLifetimePoints(cursor.getInt(ColumnNames.lifetimePoints.ordinal()));
		temp.setUserLoyaltyId(cursor.getInt(ColumnNames.userLoyaltyId.ordinal()));
		temp.setPlaceLoyaltyId(cursor.getInt(ColumnNames.placeLoyaltyId.ordinal()));
		// Runs after setUserLoyaltyId because the related place loyalty is looked up by that id.
		temp.setPlaceLoyalty(objectLoader.fetchUserPlaceLoyalties(temp.getUserLoyaltyId()));
		return temp;
	}

	@Override
	public String GetDBTableName() {
		
		return DB_TABLE_NAME;
	}

	/**
	 * Copies this userLoyaltyId into the PlaceLoyalty before storing it, so ObjectAtCursor can
	 * find it again by that id.
	 */
	@Override
	public void CreateRelatedObjects(RelatedObjectLoader objectLoader) {
		
		this.getPlaceLoyalty().setUserLoyaltyId(this.getUserLoyaltyId());
		objectLoader.CreateDBObject(this.getPlaceLoyalty());
		
	}

	/**
	 * Fills this instance from the JSON and returns null. A JSONException leaves the earlier
	 * setters applied and the rest unchanged.
	 */
	@Override
	public GalmezoModelObject ObjectFromJSON(JSONObject obj) {
		
		try {

			this.setActivationDateTime(JsonFieldReader.readString(obj, ColumnNames.activationDateTime.name()));
			this.setCurrentPoints(JsonFieldReader.readInt(obj, ColumnNames.currentPoints.name()));
			this.setLifetimePoints(JsonFieldReader.readInt(obj, ColumnNames.lifetimePoints.name()));
		    this.setUserLoyaltyId(JsonFieldReader.readInt(obj, ColumnNames.userLoyaltyId.name()));
			this.setPlaceLoyaltyId(JsonFieldReader.readInt(obj, ColumnNames.placeLoyaltyId.name()));
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		
		return null;
	}

	public String getActivationDateTime() {
		return activationDateTime;
	}

	public int getCurrentPoints() {
		return currentPoints;
	}

	public int getLifetimePoints() {
		return lifetimePoints;
	}

	public PlaceLoyalty getPlaceLoyalty() {
		return placeLoyalty;
	}

	public int getPlaceLoyaltyId() {
		return placeLoyaltyId;
	}

	public int getUserLoyaltyId() {
		return userLoyaltyId;
	}

	public long get_id() {
		return _id;
	}

	public boolean isExistsOnServer() {
		return existsOnServer;
	}

	public void setActivationDateTime(String activationDateTime) {
		this.activationDateTime = activationDateTime;
	}

	public void setCurrentPoints(int currentPoints) {
		this.currentPoints = currentPoints;
	}

	public void setExistsOnServer(boolean existsOnServer) {
		this.existsOnServer = existsOnServer;
	}

	public void setLifetimePoints(int lifetimePoints) {
		this.lifetimePoints = lifetimePoints;
	}

	public void setPlaceLoyalty(PlaceLoyalty placeLoyalty) {
		this.placeLoyalty = placeLoyalty;
	}

	public void setPlaceLoyaltyId(int placeLoyaltyId) {
		this.placeLoyaltyId = placeLoyaltyId;
	}

	public void setUserLoyaltyId(int userLoyaltyId) {
		this.userLoyaltyId = userLoyaltyId;
	}

	public void set_id(long _id) {
		this._id = _id;
	}

	
}
