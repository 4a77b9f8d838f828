/*
 * Maps a pet-care service entry between three forms: a JSON object from the server, a row in the
 * local SQLite services table, and this in-memory object. The JSON constructor (reached through
 * ObjectFromJSON) fills the fields, GetContentValues turns them into a full row for insertion,
 * GetUpdateValues builds only the columns that differ from a newer copy, and ObjectAtCursor
 * rebuilds an object from a queried row. Both dates pass through the same UTC text pattern on
 * every path, and the service type is stored by its enum ordinal, so reordering either enum
 * changes what stored numbers mean. The image is the only related object created or loaded here.
 */
package com.galmezo.petpartner.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.ContactsContract;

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

public class Service extends GalmezoModelObject {

	// Database DDL to create table
	public static String DB_TABLE_NAME = "services";
	/**
	 * The table has an autoincrement local _id beside the server's serviceId; booleans and enum
	 * types are kept as int columns and dates as text.
	 */
	public static final String DB_CREATE_TABLE = "create table " + DB_TABLE_NAME + " "
			+ "(_id integer primary key autoincrement, "
			+ ColumnNames.serviceId.name() + " int, "
			+ ColumnNames.createDateTime.name() + " text, "
			+ ColumnNames.modifiedDateTime.name() + " text, "
			+ ColumnNames.displayText.name() + " text, "
			+ ColumnNames.phoneNumber.name() + " text, "
			+ ColumnNames.emailAddress.name() + " text, "
			+ ColumnNames.position.name() + " int, "
			+ ColumnNames.type.name() + " int, "
			+ ColumnNames.webLink.name() + " text, "
			+ ColumnNames.existsOnServer.name() + " int, "
			+ ColumnNames.imageId.name() + " int, "
			+ ColumnNames.placeLoyalty_PlaceLoyaltyId.name() + " int, "
			+ ColumnNames.frameworkId.name() + " int );";
	
	public enum ColumnNames {
		_id,
		serviceId,
		createDateTime,
		modifiedDateTime,
		displayText,
		phoneNumber,
		emailAddress,
		position,
		type,
		webLink,
		existsOnServer,
		placeLoyalty_PlaceLoyaltyId,
		imageId,
		frameworkId;
		/**
		 * Cached values() array; this enum order, not the DDL's, gives both the projection
		 * returned by GetDBColumnNames and the cursor indices read in ObjectAtCursor, so the two
		 * stay aligned only while this order is unchanged.
		 */
		public static final ColumnNames[] valuesList = values();
	};
	
	public enum ServiceType {
		Call,
		GooglePage,
		WebLink,
		RequestAppointment,
		DrugStore,
		Email,
		RetailStore,
		Loyalty,
		Text;
		
		public static final ServiceType[] valuesList = values();
		
		/**
		 * Maps a stored ordinal back to a type, returning null for keys at or past the count of
		 * nine, e.g. 8 gives Text and 9 gives null.
		 */
		public static ServiceType fromKey(int key) {
			return (key >= valuesList.length ? null : valuesList[key]);
		}
		
	};
	
	// initialize Record variables
	public long rowId = -1;

	// Initialize Object variables
	public long serviceId = -1;
	public long frameworkId = -1;
	public String displayText = "";
	public String phoneNumber = "";
	public String emailAddress = "";
	public int position = 0;
	/**
	 * Default that the JSON constructor keeps when the server sends an unknown type key.
	 */
	public ServiceType type = ServiceType.Call;
	public String webLink = "";
	public boolean existsOnServer = true;
	/**
	 * Set to the construction time and kept when a stored or JSON date fails to parse.
	 */
	public Date createDateTime = new Date();
	public Date modifiedDateTime = new Date();
	public Error errors = null;
	public ImageLinks image = new ImageLinks();
	
	public long placeLoyalty_PlaceLoyaltyId;
	
	// relationships
	public ArrayList<Animal> animals = new ArrayList<Animal>();
	public ArrayList<Appointment> appointments = new ArrayList<Appointment>();
	public ArrayList<InAppNotification> notifications = new ArrayList<InAppNotification>();
	public ArrayList<Place> places = new ArrayList<Place>();
	public ArrayList<ContactsContract.CommonDataKinds.Note> notes = new ArrayList<ContactsContract.CommonDataKinds.Note>();
	
	/**
	 * Inserts the image row only when it has a positive id, so the empty default ImageLinks is not
	 * written.
	 */
	@Override
	public void CreateRelatedObjects(RelatedObjectLoader loader) {
		if (image != null && image.imageId > 0) {
			loader.CreateDBObject(image);
		}		
	}

	@Override
	public ContentValues GetContentValues() {
		ContentValues values = new ContentValues();
		values.put(ColumnNames.serviceId.name(), serviceId);
		values.put(ColumnNames.displayText.name(), displayText);
		values.put(ColumnNames.phoneNumber.name(), phoneNumber);
		values.put(ColumnNames.placeLoyalty_PlaceLoyaltyId.name(), placeLoyalty_PlaceLoyaltyId);
		values.put(ColumnNames.emailAddress.name(), emailAddress);
		values.put(ColumnNames.position.name(), position);
		// Stores the ordinal, e.g. RequestAppointment as 3; ObjectAtCursor indexes valuesList with
		// it.
		values.put(ColumnNames.type.name(), type.ordinal());
		values.put(ColumnNames.webLink.name(), webLink);
		// The boolean goes into an int column and is read back as true only when that column
		// equals 1.
		values.put(ColumnNames.existsOnServer.name(), existsOnServer);
		values.put(ColumnNames.frameworkId.name(), frameworkId);
		// Image
		if (image != null && image.imageId > 0) {
			values.put(ColumnNames.imageId.name(), image.imageId);
		}		
		// Format DateTime as UTC to match database UTC storage
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		// Formats in UTC, e.g. an instant at 14:30:05 UTC becomes text ending in T14:30:05
		// whatever the device time zone; ObjectAtCursor and the JSON constructor parse with the
		// same pattern.
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		String dateS = df.format(createDateTime);
		values.put(ColumnNames.createDateTime.name(), dateS);		
		dateS = df.format(modifiedDateTime);
		values.put(ColumnNames.modifiedDateTime.name(), dateS);		
		return values;
	}

	@Override
	public String[] GetDBColumnNames() {
		String[] s = new String[ColumnNames.valuesList.length];
		for(int i = 0; i < s.length; i++) {
			s[i] = ColumnNames.valuesList[i].toString();
		}
		return s;
	}

	@Override
	public String GetDBTableName() {
		return DB_TABLE_NAME;
	}

	@Override
	public long GetLocalPrimaryKey() {
		return rowId;
	}

	@Override
	public int GetRemotePrimaryColumnIndex() {
		return ColumnNames.serviceId.ordinal();
	}

	@Override
	public long GetRemotePrimaryKey() {
		return serviceId;
	}

	/**
	 * Compares this stored copy with thatObject, cast to Service so any other type throws
	 * ClassCastException, and returns only the changed columns with thatObject's values; an empty
	 * result means nothing differs. Dates and serviceId are not compared.
	 */
	@Override
	public ContentValues GetUpdateValues(GalmezoModelObject thatObject) {
		ContentValues values = new ContentValues();
		Service that = (Service) thatObject;
		if (!that.displayText.equals(this.displayText))
			values.put(ColumnNames.displayText.name(), that.displayText);
		if (!that.phoneNumber.equals(this.phoneNumber))
			values.put(ColumnNames.phoneNumber.name(), that.phoneNumber);
		if (!that.emailAddress.equals(this.emailAddress))
			values.put(ColumnNames.emailAddress.name(), that.emailAddress);
		if (that.position != this.position)
			values.put(ColumnNames.position.name(), that.position);
		if (that.type != this.type)
			values.put(ColumnNames.type.name(), that.type.ordinal());
		if (!that.webLink.equals(this.webLink))
			values.put(ColumnNames.webLink.name(), that.webLink);				
		if (that.placeLoyalty_PlaceLoyaltyId != this.placeLoyalty_PlaceLoyaltyId)
			values.put(ColumnNames.placeLoyalty_PlaceLoyaltyId.name(), that.placeLoyalty_PlaceLoyaltyId);				
		// A false flag on thatObject is never written, so it cannot clear a stored true.
		if (that.existsOnServer) // if we got it from the server, then it must exist on server
			values.put(ColumnNames.existsOnServer.name(), that.existsOnServer);
		if (that.frameworkId != this.frameworkId)
			values.put(ColumnNames.frameworkId.name(), that.frameworkId);
		// A new image id is taken when this copy has none (null or 0) and thatObject has a
		// positive one, or when both are set and differ; e.g. 0 to 42 writes 42, while 42 to 0
		// writes nothing, so an image is not removed here.
		if ((image == null || image.imageId == 0) && (that.image != null && that.image.imageId > 0))
			values.put(ColumnNames.imageId.name(), that.image.imageId);
		else if (that.image != null && that.image.imageId > 0 && that.image.imageId != image.imageId)
			values.put(ColumnNames.imageId.name(), that.image.imageId);
		
		return values;
	}

	/**
	 * Reads each column by its ColumnNames ordinal, so the cursor is expected to list columns in
	 * GetDBColumnNames order.
	 */
	@Override
	public Service ObjectAtCursor(RelatedObjectLoader loader, Cursor c) {
		Service s = new Service();
		s.rowId = c.getLong(ColumnNames._id.ordinal());
		s.serviceId = c.getLong(ColumnNames.serviceId.ordinal());
		s.frameworkId = c.getLong(ColumnNames.frameworkId.ordinal());
		s.displayText = c.getString(ColumnNames.displayText.ordinal());
		s.phoneNumber = c.getString(ColumnNames.phoneNumber.ordinal());
		s.emailAddress = c.getString(ColumnNames.emailAddress.ordinal());
		s.placeLoyalty_PlaceLoyaltyId = c.getLong(ColumnNames.placeLoyalty_PlaceLoyaltyId.ordinal());
		s.position = c.getInt(ColumnNames.position.ordinal());
		// Indexes valuesList directly with the stored ordinal, without the range check that
		// fromKey applies.
		s.type = ServiceType.valuesList[c.getInt(ColumnNames.type.ordinal())];
		s.webLink = c.getString(ColumnNames.webLink.ordinal());
		if (c.getInt(ColumnNames.existsOnServer.ordinal()) == 1)
			s.existsOnServer = true;
		else
			s.existsOnServer = false;
		// SQLite has UTC datetime as text
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		// A parse failure leaves the construction-time date in place; if createDateTime fails,
		// modifiedDateTime is not parsed either.
		try {
			s.createDateTime = df.parse(c.getString(ColumnNames.createDateTime.ordinal()));
			s.modifiedDateTime = df.parse(c.getString(ColumnNames.modifiedDateTime.ordinal()));
		} catch (ParseException e) {/* do nothing */}
		// Related images
		s.image = (ImageLinks) loader.fetchObjectById(new ImageLinks(), c.getInt(ColumnNames.imageId.ordinal()));
		return s;
	}

	@Override
	public Service ObjectFromJSON(JSONObject json) {
		// A null json yields null rather than an empty Service.
		return json != null ? new Service(json) : null;
	}

	public Service() {
		super();
	}
	
	public Service(JSONObject json) {
		super();
		try {
			// An errorMessage field marks an error response: only errors is set and every other
			// field keeps its default.
			if (!json.isNull("errorMessage")) {
				errors = new Error(json);
			} else {
				existsOnServer = true;
				// A JSONException from any read stops filling at that field, leaving it and all
				// later fields at their defaults.
				this.serviceId = JsonFieldReader.readLong(json, ColumnNames.serviceId.name());
				this.frameworkId = JsonFieldReader.readLong(json, ColumnNames.frameworkId.name());
				this.displayText = JsonFieldReader.readString(json, ColumnNames.displayText.name());
				this.phoneNumber = JsonFieldReader.readString(json, ColumnNames.phoneNumber.name());
				this.emailAddress = JsonFieldReader.readString(json, ColumnNames.emailAddress.name());
				this.position = JsonFieldReader.readInt(json, ColumnNames.position.name());
				// An out-of-range key gives null, so type stays Call.
				ServiceType serviceType = ServiceType.fromKey(JsonFieldReader.readInt(json, ColumnNames.type.name()));
				if (serviceType != null)
					this.type = serviceType;
				this.webLink = JsonFieldReader.readString(json, ColumnNames.webLink.name());
				this.placeLoyalty_PlaceLoyaltyId = JsonFieldReader.readLong(json, ColumnNames.placeLoyalty_PlaceLoyaltyId.name());
				String createDt = JsonFieldReader.readString(json, ColumnNames.createDateTime.name());
				String modifiedDt = JsonFieldReader.readString(json, ColumnNames.modifiedDateTime.name());
				// Dates are parsed as UTC
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
				df.setTimeZone(TimeZone.getTimeZone("UTC"));
				// On a bad date string the remaining date is skipped, but every other field is
				// already set.
				try {
					this.createDateTime = df.parse(createDt);
					this.modifiedDateTime = df.parse(modifiedDt);
				} catch (ParseException e) {/* do nothing */}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}	

}
