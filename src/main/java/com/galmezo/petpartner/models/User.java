/*
 * Maps one user between three forms: a server JSON object, a row of the local "users" SQLite
 * table, and a Java object with public fields. The JSON constructor and ObjectFromJSON read server
 * data; GetContentValues and GetUpdateValues build rows for insert and update; ObjectAtCursor
 * rebuilds a user from a query row. ColumnNames is the shared key for all of them: its names are
 * the JSON keys and column names, and its ordinals are the cursor indices. Dates travel everywhere
 * as UTC text in the form yyyy-MM-dd'T'HH:mm:ss. The linked image is loaded and stored through the
 * RelatedObjectLoader passed in.
 */
package com.galmezo.petpartner.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.galmezo.petpartner.adapters.RelatedObjectLoader;
import com.galmezo.petpartner.webservices.JsonFieldReader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class User extends GalmezoModelObject 
{
	/**
	 * The order of these constants must match the column order in DB_CREATE_TABLE. ObjectAtCursor
	 * and GetRemotePrimaryColumnIndex use ordinals as cursor indices, so a new column must be
	 * added at the same position in both places.
	 */
	public enum ColumnNames {_id,userId,firstName, lastName,gender,createDateTime, modifiedDateTime,emailAddress,mobilePhoneNumber,password,referralCode,notifyCount, imageId, emailNotify, pushNotify, smsNotify, sourcePlaceName, allowCalendarSync, userType, matchType,lastActivityDateTime, createdWithGeneratedPassword, twoWayEnabled,passwordUpdatedDateTime;
		/**
		 * Cached once because values() builds a new array on every call; GetDBColumnNames reads
		 * this copy.
		 */
		public static final ColumnNames[] valuesList = values();
	};
	
	public static String 	DB_TABLE_NAME = "users";
	/**
	 * Dates are stored as text and booleans as int columns, which is why ObjectAtCursor parses
	 * strings and treats any nonzero int as true.
	 */
	public static final String DB_CREATE_TABLE = "create table " + DB_TABLE_NAME + " (_id integer primary key autoincrement, " +
			ColumnNames.userId.name() + " int, " + ColumnNames.firstName.name() + " text, " + 
			ColumnNames.lastName.name() + " text, " + ColumnNames.gender.name() + " text, " + ColumnNames.createDateTime.name() + " text, " + 
			ColumnNames.modifiedDateTime.name() + " text, " + 	ColumnNames.emailAddress.name() + " text, " +ColumnNames.mobilePhoneNumber.name() + " text, "  +
			ColumnNames.password.name() + " text, " + ColumnNames.referralCode.name() + " int, " + ColumnNames.notifyCount.name() + " int, " +
			ColumnNames.imageId.name() + " int, " + ColumnNames.emailNotify.name() + " int, " + ColumnNames.pushNotify.name() + " int, " +
			ColumnNames.smsNotify.name() + " int, " + ColumnNames.sourcePlaceName.name() + " text, " + ColumnNames.allowCalendarSync.name() + " int, " +
			ColumnNames.userType.name() + " int, " + ColumnNames.matchType.name() + " int, " + ColumnNames.lastActivityDateTime.name() + " text, " +
			ColumnNames.createdWithGeneratedPassword.name() + " int, " + ColumnNames.twoWayEnabled.name() + " int, " +
			ColumnNames.passwordUpdatedDateTime.name() + " text " + 
			");";

	/**
	 * Local SQLite _id; it stays -1 until ObjectAtCursor sets it from a row.
	 */
	public long rowId = -1;
	/**
	 * Server-side key, returned by GetRemotePrimaryKey; -1 means the server has not set it.
	 */
	public long userId = -1;
	public String firstName = "";
	public String lastName = "";
	public String gender = "";
	public String emailAddress = "";
	public String mobilePhoneNumber = "";
	/**
	 * Written to the table by GetContentValues and read back by ObjectAtCursor, but never read
	 * from JSON.
	 */
	public String password = "";
	public int referralCode = 0;
	public int notifyCount = 0;
	public boolean emailNotify = false;
	public boolean pushNotify = true;
	public boolean smsNotify = false;
	public boolean allowCalendarSync = true;
	
	public String sourcePlaceName = "";
	/**
	 * These default to the time the object was built; the JSON constructor sets all three to null
	 * if any of them fails to parse.
	 */
	public Date createDateTime = new Date();
	public Date modifiedDateTime = new Date();
	/**
	 * Not read from JSON, so a user built from the server keeps its construction time here.
	 */
	public Date passwordUpdatedDateTime = new Date();

	
	public int userType = -1;
	public int matchType = -1;
	public Date lastActivityDateTime = new Date();
	public boolean createdWithGeneratedPassword = false;
	public boolean twoWayEnabled = false;
	
	
	/**
	 * Non-null only when the JSON held an errorMessage; in that case every other field keeps its
	 * default.
	 */
	public Error errors = null;
	
	/**
	 * Replaced by the JSON constructor when an "image" object is present, and by ObjectAtCursor
	 * with whatever the loader returns for the stored imageId.
	 */
	public ImageLinks image = new ImageLinks();
	/**
	 * No method here fills these lists or persists them.
	 */
	public ArrayList<Animal> animals = new ArrayList<Animal>();
	public ArrayList<Appointment> appointments = new ArrayList<Appointment>();
	public ArrayList<InAppNotification> notifications = new ArrayList<InAppNotification>();
	public ArrayList<Place> places = new ArrayList<Place>();
	public ArrayList<Note> notes = new ArrayList<Note>();

	// These fields are not in the database
	public String address1;
	public String address2;
	



	
	/**
	 * Joins first and last name with a single space, or returns the first name alone when lastName
	 * is null or empty, e.g. "Ann" + "Lee" gives "Ann Lee", and "Ann" + "" gives "Ann".
	 */
	public String FullName()
	{
		String name = firstName;
		if (TextUtils.isEmpty(lastName) == false)
			name += (" " + lastName);
		return name;
	}
	
	/**
	 * Fills fields from a server response, unless the response is an error payload.
	 */
	public User(JSONObject obj)
	{
	    try {	        
	    	// Any non-null errorMessage sends the object down the error path, and no user fields
	    	// are read.
	    	if (obj.isNull("errorMessage") == false)
	    	{
				errors = new Error(obj);
	    	}
	    	else
	    	{
	    		userId = JsonFieldReader.readLong(obj, ColumnNames.userId.name());
				firstName = JsonFieldReader.readString(obj, ColumnNames.firstName.name());
				lastName = JsonFieldReader.readString(obj, ColumnNames.lastName.name());
	            gender = JsonFieldReader.readString(obj, ColumnNames.gender.name());
	            emailAddress = JsonFieldReader.readString(obj, ColumnNames.emailAddress.name());
				mobilePhoneNumber = JsonFieldReader.readString(obj, ColumnNames.mobilePhoneNumber.name());
				
				referralCode = JsonFieldReader.readInt(obj, ColumnNames.referralCode.name());
				notifyCount = JsonFieldReader.readInt(obj, ColumnNames.notifyCount.name());
				emailNotify = JsonFieldReader.readBoolean(obj, ColumnNames.emailNotify.name());
				pushNotify = JsonFieldReader.readBoolean(obj, ColumnNames.pushNotify.name());
				smsNotify = JsonFieldReader.readBoolean(obj, ColumnNames.smsNotify.name());
				allowCalendarSync = JsonFieldReader.readBoolean(obj, ColumnNames.allowCalendarSync.name());
				
				sourcePlaceName = JsonFieldReader.readString(obj, ColumnNames.sourcePlaceName.name());  
				
				userType = JsonFieldReader.readInt(obj, ColumnNames.userType.name());
				matchType = JsonFieldReader.readInt(obj,  ColumnNames.matchType.name());
				createdWithGeneratedPassword = JsonFieldReader.readBoolean(obj, ColumnNames.createdWithGeneratedPassword.name());
				twoWayEnabled = JsonFieldReader.readBoolean(obj, ColumnNames.twoWayEnabled.name());
				
		    	// Dates are read as strings first and parsed together below in one shared UTC
		    	// formatter.
		    	String createDateStr = JsonFieldReader.readString(obj,ColumnNames.createDateTime.name());
		    	String modifiedDateStr = JsonFieldReader.readString(obj,ColumnNames.modifiedDateTime.name());
		    	String lastActivityDateStr = JsonFieldReader.readString(obj,ColumnNames.lastActivityDateTime.name());
		    	SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		    	dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC")); 
		    	// One try covers all three parses, so a single bad value nulls all three; e.g. a
		    	// valid createDateTime with an unparseable modifiedDateTime leaves createDateTime
		    	// null too.
		    	try
		    	{
		    		createDateTime= dateFormatter.parse(createDateStr);
		    		modifiedDateTime= dateFormatter.parse(modifiedDateStr);
		    		lastActivityDateTime = dateFormatter.parse(lastActivityDateStr);
		    	}
		    	catch (ParseException e) 
		    	{
		    		createDateTime = null;
		    		modifiedDateTime = null;
		    		lastActivityDateTime = null;
		    	}
				// A missing or null "image" keeps the default empty ImageLinks.
				if (obj.isNull("image") == false)
				{
					image = new ImageLinks();
					image = image.ObjectFromJSON(obj.getJSONObject("image"));
				}

	            
	    	}
	    } catch (JSONException e) {
	        // A JSONException leaves the fields read before the failure set and the rest at their
	        // defaults.
	        e.printStackTrace();
	    }
		
	}

	/**
	 * Builds the full insert row. _id is left out so SQLite assigns it through autoincrement.
	 */
	@Override
	public ContentValues GetContentValues() {
		ContentValues values = new ContentValues();

		values.put(ColumnNames.userId.name(),  userId);
		values.put(ColumnNames.firstName.name(), firstName);
		values.put(ColumnNames.lastName.name(), lastName);
		values.put(ColumnNames.gender.name(), gender);
		values.put(ColumnNames.emailAddress.name(), emailAddress);
		values.put(ColumnNames.mobilePhoneNumber.name(), mobilePhoneNumber);
		values.put(ColumnNames.password.name(), password);
		values.put(ColumnNames.referralCode.name(), referralCode);
		values.put(ColumnNames.notifyCount.name(), notifyCount);
		values.put(ColumnNames.emailNotify.name(), emailNotify);
		values.put(ColumnNames.pushNotify.name(), pushNotify);
		values.put(ColumnNames.smsNotify.name(), smsNotify);
		values.put(ColumnNames.sourcePlaceName.name(), sourcePlaceName);
		values.put(ColumnNames.allowCalendarSync.name(), allowCalendarSync);
		values.put(ColumnNames.userType.name(), userType);
		values.put(ColumnNames.matchType.name(), matchType);
    	SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    	dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		// A null date puts no value for that column, so it stays unset in the inserted row.
		if (lastActivityDateTime != null)
		{
			String lastActivityDateTimeStr = dateFormatter.format(lastActivityDateTime);
			values.put(ColumnNames.lastActivityDateTime.name(), lastActivityDateTimeStr);
		}		
		if (passwordUpdatedDateTime != null)
		{
			String passwordUpdatedDateTimeStr = dateFormatter.format(passwordUpdatedDateTime);
			values.put(ColumnNames.passwordUpdatedDateTime.name(), passwordUpdatedDateTimeStr);
		}
		values.put(ColumnNames.createdWithGeneratedPassword.name(), createdWithGeneratedPassword);
		values.put(ColumnNames.twoWayEnabled.name(),  twoWayEnabled);
		
		// imageId is only stored when positive, so a user without an uploaded image gets no
		// imageId value in the row.
		if (image != null && image.imageId > 0)
		{
			values.put(ColumnNames.imageId.name(), image.imageId);
		}
		
		if (createDateTime != null)
		{
			String createDateTimeStr = dateFormatter.format(createDateTime);
			values.put(ColumnNames.createDateTime.name(), createDateTimeStr);
		}
		if (modifiedDateTime != null)
		{
			String modifiedDateTimeStr = dateFormatter.format(modifiedDateTime);
			values.put(ColumnNames.modifiedDateTime.name(), modifiedDateTimeStr);
		}
		return values;
	}

	/**
	 * Compares the passed object with this one and returns only the columns that differ, each
	 * holding the passed object's value. userId, password and createDateTime are never compared.
	 */
	@Override
	public ContentValues GetUpdateValues(GalmezoModelObject origObj) {
		ContentValues values = new ContentValues();

		// Throws ClassCastException if origObj is not a User.
		User origTemp = (User) origObj;
		
		if (!origTemp.firstName.equals(firstName))
		{
			values.put(ColumnNames.firstName.name(), origTemp.firstName);
		}
		if (!origTemp.lastName.equals(lastName))
		{
			values.put(ColumnNames.lastName.name(), origTemp.lastName);
		}
		if (!origTemp.emailAddress.equals(emailAddress))
		{
			values.put(ColumnNames.emailAddress.name(), origTemp.emailAddress);
		}
		if (!origTemp.gender.equals(gender))
		{
			values.put(ColumnNames.gender.name(), origTemp.gender);
		}
		if (!origTemp.mobilePhoneNumber.equals(mobilePhoneNumber))
		{
			values.put(ColumnNames.mobilePhoneNumber.name(), origTemp.mobilePhoneNumber);
		}
		if (origTemp.referralCode != referralCode)
		{
			values.put(ColumnNames.referralCode.name(), origTemp.referralCode);
		}
		if (origTemp.notifyCount != notifyCount)
		{
			values.put(ColumnNames.notifyCount.name(), origTemp.notifyCount);
		}
		if (origTemp.emailNotify != emailNotify)
		{
			values.put(ColumnNames.emailNotify.name(), origTemp.emailNotify);
		}
		if (origTemp.pushNotify != pushNotify)
		{
			values.put(ColumnNames.pushNotify.name(), origTemp.pushNotify);
		}
		if (origTemp.smsNotify != smsNotify)
		{
			values.put(ColumnNames.smsNotify.name(), origTemp.smsNotify);
		}
		if (origTemp.allowCalendarSync != allowCalendarSync)
		{
			values.put(ColumnNames.allowCalendarSync.name(), origTemp.allowCalendarSync);
		}
		if (!origTemp.sourcePlaceName.equals(sourcePlaceName))
		{
			values.put(ColumnNames.sourcePlaceName.name(), origTemp.sourcePlaceName);
		}
		if (origTemp.userType != userType)
		{
			values.put(ColumnNames.userType.name(), origTemp.userType);
		}
		if (origTemp.matchType != matchType)
		{
			values.put(ColumnNames.matchType.name(), origTemp.matchType);
		}
		if (origTemp.createdWithGeneratedPassword != createdWithGeneratedPassword)
		{
			values.put(ColumnNames.createdWithGeneratedPassword.name(), origTemp.createdWithGeneratedPassword);
		}
		if (origTemp.twoWayEnabled != twoWayEnabled)
		{
			values.put(ColumnNames.twoWayEnabled.name(), origTemp.twoWayEnabled);
		}

    	SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    	dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));	
    	// The dates are compared with != on the Date objects, so a value is written whenever the
    	// passed object holds a different Date instance, even if both hold the same time.
    	if (origTemp.passwordUpdatedDateTime != null)
		{
    		String passwordUpdatedDateTimeStr = dateFormatter.format(origTemp.passwordUpdatedDateTime);
			if (origTemp.passwordUpdatedDateTime != passwordUpdatedDateTime)
			{
				values.put(ColumnNames.passwordUpdatedDateTime.name(), passwordUpdatedDateTimeStr);
			}
		}
		if (origTemp.lastActivityDateTime != null)
		{
    		String lastActivityDateTimeStr = dateFormatter.format(origTemp.lastActivityDateTime);
			if (origTemp.lastActivityDateTime != lastActivityDateTime)
			{
				values.put(ColumnNames.lastActivityDateTime.name(), lastActivityDateTimeStr);
			}
		}
    	
		// For example, this=5 and passed=7 writes 7; this=0 and passed=7 writes 7; passed=0 writes
		// nothing, so an image link is never removed through this path.
		if (image != null && image.imageId != 0)
		{
			if (origTemp.image != null && origTemp.image.imageId > 0 && origTemp.image.imageId != image.imageId)
			{
				values.put(ColumnNames.imageId.name(), origTemp.image.imageId);
			}
		}
		else
		{
			if (origTemp.image != null && origTemp.image.imageId > 0)
			{
				values.put(ColumnNames.imageId.name(), origTemp.image.imageId);
			}			
		}		
		return values;
	}
	
	@Override
	public long GetLocalPrimaryKey() {
		return rowId;
	}

	@Override
	public long GetRemotePrimaryKey() {
		return userId;
	}

	@Override
	public int GetRemotePrimaryColumnIndex() {
		// Gives 1, the position of userId in ColumnNames and in the table.
		return User.ColumnNames.userId.ordinal();
	}

	@Override
	public String[] GetDBColumnNames() {
		// Names come out in ordinal order. Using them as the query projection makes cursor indices
		// match the ordinals that ObjectAtCursor reads.
		String[] names = new String[User.ColumnNames.valuesList.length];
		for (int i = 0; i < User.ColumnNames.valuesList.length; i++)
			names[i] = User.ColumnNames.valuesList[i].toString();
		return names;
	}

	@Override
	public String GetDBTableName() {
		return User.DB_TABLE_NAME;
	}
	
	/**
	 * Builds a new User from the current row, reading each column by its ColumnNames ordinal. The
	 * cursor must use the GetDBColumnNames column order.
	 */
	@Override
	public User ObjectAtCursor(RelatedObjectLoader objectLoader, Cursor cursor) 
	{
		User temp = new User();
		temp.rowId = cursor.getLong(User.ColumnNames._id.ordinal());
		temp.userId = cursor.getLong(User.ColumnNames.userId.ordinal());
		temp.firstName = cursor.getString(User.ColumnNames.firstName.ordinal());
		temp.lastName = cursor.getString(User.ColumnNames.lastName.ordinal());
		temp.gender = cursor.getString(User.ColumnNames.gender.ordinal());
		temp.emailAddress = cursor.getString(User.ColumnNames.emailAddress.ordinal());
		temp.mobilePhoneNumber = cursor.getString(User.ColumnNames.mobilePhoneNumber.ordinal());
		temp.password = cursor.getString(User.ColumnNames.password.ordinal());
		temp.referralCode = cursor.getInt(User.ColumnNames.referralCode.ordinal());
		temp.notifyCount = cursor.getInt(User.ColumnNames.notifyCount.ordinal());
		temp.sourcePlaceName = cursor.getString(User.ColumnNames.sourcePlaceName.ordinal());

		// Booleans come back from the int columns: any nonzero value is true.
		if (cursor.getInt(User.ColumnNames.emailNotify.ordinal()) != 0)
			temp.emailNotify = true;
		else 
			temp.emailNotify = false;
		if (cursor.getInt(User.ColumnNames.pushNotify.ordinal()) != 0)
			temp.pushNotify = true;
		else 
			temp.pushNotify = false;
		if (cursor.getInt(User.ColumnNames.smsNotify.ordinal()) != 0)
			temp.smsNotify = true;
		else 
			temp.smsNotify = false;
		if (cursor.getInt(User.ColumnNames.allowCalendarSync.ordinal()) != 0)
			temp.allowCalendarSync = true;
		else 
			temp.allowCalendarSync = false;
		temp.userType = cursor.getInt(User.ColumnNames.userType.ordinal());
		temp.matchType = cursor.getInt(User.ColumnNames.matchType.ordinal());
		if (cursor.getInt(User.ColumnNames.createdWithGeneratedPassword.ordinal()) != 0)
			temp.createdWithGeneratedPassword = true;
		else 
			temp.createdWithGeneratedPassword = false;
		if (cursor.getInt(User.ColumnNames.twoWayEnabled.ordinal()) != 0)
			temp.twoWayEnabled = true;
		else 
			temp.twoWayEnabled = false;
		
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));	
		// An empty or null date column leaves that field at the new object's construction time. A
		// ParseException stops the parsing that follows, so the dates already parsed are kept and
		// the later ones keep their defaults.
		try
		{
			String createDateTimeStr = cursor.getString(User.ColumnNames.createDateTime.ordinal());
			if (!TextUtils.isEmpty(createDateTimeStr))
				temp.createDateTime = dateFormatter.parse(createDateTimeStr);
			
			String modifiedDateTimeStr = cursor.getString(User.ColumnNames.modifiedDateTime.ordinal());
			if (!TextUtils.isEmpty(modifiedDateTimeStr))
				temp.modifiedDateTime = dateFormatter.parse(modifiedDateTimeStr);
			
			String lastActivityDateTimeStr = cursor.getString(User.ColumnNames.lastActivityDateTime.ordinal());
			if (!TextUtils.isEmpty(lastActivityDateTimeStr))
				temp.lastActivityDateTime = dateFormatter.parse(lastActivityDateTimeStr);
			
			String passwordUpdatedDateTimeStr = cursor.getString(User.ColumnNames.passwordUpdatedDateTime.ordinal());
			if (!TextUtils.isEmpty(passwordUpdatedDateTimeStr))
				temp.passwordUpdatedDateTime = dateFormatter.parse(passwordUpdatedDateTimeStr);
		} 
		catch (ParseException e) {
		}

		// The image is loaded through the loader using the stored id; the result replaces the
		// default image even when it is null.
		int imageId = cursor.getInt(User.ColumnNames.imageId.ordinal());
		ImageLinks imageTemp = new ImageLinks();
		imageTemp = (ImageLinks)objectLoader.fetchObjectById(imageTemp, imageId);
		temp.image = imageTemp;
		
		return temp;
	}

	@Override
	public void CreateRelatedObjects(RelatedObjectLoader objectLoader) 
	{
		// Only images with a positive id are stored, matching the imageId rule in
		// GetContentValues.
		if ((image != null) && (image.imageId > 0))
			objectLoader.CreateDBObject(image);
	}

	@Override
	public User ObjectFromJSON(JSONObject obj) 
	{
		// Returns null for null input. Otherwise it returns a new User and leaves this instance
		// unchanged.
		User result = null;
		if (obj != null)
		{
			result = new User(obj);
		}
		return result;
	}
	
	/**
	 * Creates a user with every field at its default; ObjectAtCursor builds on it.
	 */
	public User()
	{
		
	}

}
