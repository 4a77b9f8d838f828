/*
 * Maps one place special between server JSON, whose keys come from the Gson SerializedName
 * annotations, and a row of a local SQLite table. GetContentValues turns the object into a full
 * row for insert. ObjectAtCursor rebuilds an object from a row and pulls its provider service
 * through the RelatedObjectLoader. GetUpdateValues compares a newer copy against this one and
 * returns only the changed columns. CreateRelatedObjects writes the nested provider service after
 * linking it to this special's id. ColumnNames is the shared column list: its names are the row
 * keys and its ordinals are the cursor indexes.
 */
package com.galmezo.petpartner.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;
import com.galmezo.petpartner.adapters.RelatedObjectLoader;

import org.json.JSONObject;

public class PlaceSpecial extends GalmezoModelObject {
    /**
     * Each SerializedName value matches its field name, so the JSON keys and the Java names are
     * the same.
     */
    @SerializedName("displayName")
    private String displayName;
    @SerializedName("additionalInfo")
    private String additionalInfo;
    @SerializedName("placeSpecialId")
    private int placeSpecialId;
    @SerializedName("modifiedDateTime")
    private String modifiedDateTime;
    @SerializedName("endDateTime")
    private String endDateTime;
    @SerializedName("title")
    private String title;
    @SerializedName("createDateTime")
    private String createDateTime;
    @SerializedName("points")
    private int points;
    @SerializedName("startDateTime")
    private String startDateTime;
    /**
     * Not a column of this table: CreateRelatedObjects stores it as its own object, and
     * ObjectAtCursor reloads it by placeSpecialId.
     */
    @SerializedName("providerService")
    private ProviderService providerService;

    /**
     * Local row key, filled from the _id column in ObjectAtCursor and returned by
     * GetLocalPrimaryKey.
     */
    private long _id;
    private int placeLoyaltyId;
    /**
     * Stored as 1 or 0. Through GetUpdateValues an update can set it but never clear it.
     */
    private boolean existsOnServer;

    public String getDisplayName()
    {
        return displayName;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    public String getAdditionalInfo()
    {
        return additionalInfo;
    }

    public void setAdditionalInfo(String additionalInfo)
    {
        this.additionalInfo = additionalInfo;
    }

    public int getPlaceSpecialId()
    {
        return placeSpecialId;
    }

    public void setPlaceSpecialId(int placeSpecialId)
    {
        this.placeSpecialId = placeSpecialId;
    }

    public String getModifiedDateTime()
    {
        return modifiedDateTime;
    }

    public void setModifiedDateTime(String modifiedDateTime)
    {
        this.modifiedDateTime = modifiedDateTime;
    }

    public String getEndDateTime()
    {
        return endDateTime;
    }

    public void setEndDateTime(String endDateTime)
    {
        this.endDateTime = endDateTime;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getCreateDateTime()
    {
        return createDateTime;
    }

    public void setCreateDateTime(String createDateTime)
    {
        this.createDateTime = createDateTime;
    }

    public int getPoints()
    {
        return points;
    }

    public void setPoints(int points)
    {
        this.points = points;
    }

    public String getStartDateTime()
    {
        return startDateTime;
    }

    public void setStartDateTime(String startDateTime)
    {
        this.startDateTime = startDateTime;
    }

	public void set_id(long _id) {
		this._id = _id;
	}

    public void setPlaceLoyaltyId(int placeLoyaltyId) {
        this.placeLoyaltyId = placeLoyaltyId;
    }

    public int getPlaceLoyaltyId()
    {
        return placeLoyaltyId;
    }

    public void setExistsOnServer(boolean b) {
        existsOnServer = b;
    }

    public boolean isExistsOnServer() {
        return existsOnServer;
    }

    public ProviderService getProviderService() {
        return this.providerService;
    }

    public void setProviderService(ProviderService providerService) {
        this.providerService = providerService;
    }

    /**
     * Leaves out _id, placeLoyaltyId and existsOnServer, and puts quotes around the numeric fields
     * as well.
     */
    @Override
    public String toString()
    {
        return "PlaceSpecial{" +
                "startDateTime = '" + startDateTime + '\'' + 
                ",displayName = '" + displayName + '\'' + 
                ",providerService = '" + providerService + '\'' + 
                ",additionalInfo = '" + additionalInfo + '\'' + 
                ",placeSpecialId = '" + placeSpecialId + '\'' + 
                ",modifiedDateTime = '" + modifiedDateTime + '\'' + 
                ",endDateTime = '" + endDateTime + '\'' + 
                ",title = '" + title + '\'' +
                ",createDateTime = '" + createDateTime + '\'' + 
                ",points = '" + points + '\'' + 
                "}";
    }

	@Override
	public GalmezoModelObject ObjectFromJSON(JSONObject jo) {
		return null;
	}

	public static final String DB_TABLE_NAME = "place_specials";
	
	/**
	 * One constant per stored column. The declaration order fixes the ordinals that ObjectAtCursor
	 * and GetRemotePrimaryColumnIndex use as cursor indexes, so inserting a constant shifts every
	 * later index.
	 */
	public enum ColumnNames 
	{ 
		_id, 
		placeSpecialId,    
	    displayName,    
	    title,	    
	    startDateTime, 
	    additionalInfo,	    
	    modifiedDateTime, 
	    endDateTime, 
	    createDateTime, 
	    points,
        placeLoyaltyId,
        existsOnServer;
        
        /**
         * values() builds a new array on each call, so it is taken once here and shared. Callers
         * must not modify it.
         */
        public static final ColumnNames valuesList[] = values();
	}

	@Override
	public void CreateRelatedObjects(RelatedObjectLoader objectLoader) {
        // Null means no nested service came with the special, so nothing is written.
        if (providerService != null) {
            // Stamping the child with this special's id lets ObjectAtCursor find it again through
            // fetchProviderServicesForPlaceSpecialId. It has to happen before CreateDBObject
            // stores the child.
            providerService.placeSpecialId = getPlaceSpecialId();
            objectLoader.CreateDBObject(providerService);
        }
	}

	@Override
	public String GetDBTableName() {
		return DB_TABLE_NAME;
	}

	/**
	 * _id is autoincremented, so GetContentValues never supplies it. This column order differs
	 * from ColumnNames (here additionalInfo comes before startDateTime), so the ordinal-based
	 * reads only work on a cursor projected in enum order, not on the table's own order.
	 */
	public static final String DB_CREATE_TABLE = 
			"create table " + DB_TABLE_NAME + "(" +
					"_id integer primary key autoincrement, " +
					ColumnNames.placeSpecialId.name() + " int, " +
					ColumnNames.displayName.name() + " int, " +
					ColumnNames.title.name() + " int, " +
					ColumnNames.additionalInfo.name() + " text, " +
					ColumnNames.startDateTime.name() + " text, " +
					ColumnNames.endDateTime.name() + " text, " +
					ColumnNames.modifiedDateTime.name() + " text, " +
					ColumnNames.createDateTime.name() + " text, " +
					ColumnNames.points.name() + " int, " +
                    ColumnNames.placeLoyaltyId.name() + " int, " +
                    ColumnNames.existsOnServer.name() + " int " +
					");";

	@Override
	public String[] GetDBColumnNames() {
        // Yields 12 names in ordinal order, _id first, which is the order ObjectAtCursor assumes.
        int size = ColumnNames.valuesList.length;
        String[] names = new String[size];
        
        for (int i = 0; i < size; i++) {
            names[i] = ColumnNames.valuesList[i].toString();
        }
        
		return names;
	}

	@Override
	public ContentValues GetContentValues() {
		ContentValues values = new ContentValues();
        // _id is left out so that SQLite assigns it. Every other column is written, including
        // strings that are null.
        values.put(ColumnNames.placeSpecialId.name(), getPlaceSpecialId());
        values.put(ColumnNames.displayName.name(), getDisplayName());
        values.put(ColumnNames.title.name(), getTitle());
        values.put(ColumnNames.startDateTime.name(), getStartDateTime());
        values.put(ColumnNames.additionalInfo.name(), getAdditionalInfo());
        values.put(ColumnNames.modifiedDateTime.name(), getModifiedDateTime());
        values.put(ColumnNames.endDateTime.name(), getEndDateTime());
        values.put(ColumnNames.createDateTime.name(), getCreateDateTime());
        values.put(ColumnNames.points.name(), getPoints());
        values.put(ColumnNames.placeLoyaltyId.name(), getPlaceLoyaltyId());
        // The boolean is stored as 1 or 0, and ObjectAtCursor turns it back with != 0.
        values.put(ColumnNames.existsOnServer.name(), isExistsOnServer());
		return values;
	}

	@Override
	public long GetRemotePrimaryKey() {
		return placeSpecialId;
	}

	@Override
	public int GetRemotePrimaryColumnIndex() {
		// Returns 1, the position of placeSpecialId in a cursor projected in ColumnNames order.
		return ColumnNames.placeSpecialId.ordinal();
	}

	@Override
	public long GetLocalPrimaryKey() {
		return _id;
	}

	/**
	 * Rebuilds a special from the current cursor row. The returned object is a new instance and
	 * this one is not changed.
	 */
	@Override
	public GalmezoModelObject ObjectAtCursor(RelatedObjectLoader objectLoader, Cursor cursor) {
		PlaceSpecial placeSpecial = new PlaceSpecial();
        
        // Every index is an enum ordinal, so the cursor's columns must follow ColumnNames order,
        // for example displayName at 2, points at 9 and existsOnServer at 11.
        placeSpecial.set_id(cursor.getLong(ColumnNames._id.ordinal()));
        placeSpecial.setPlaceLoyaltyId(cursor.getInt(ColumnNames.placeLoyaltyId.ordinal()));
        placeSpecial.setPlaceSpecialId(cursor.getInt(ColumnNames.placeSpecialId.ordinal()));
        placeSpecial.setDisplayName(cursor.getString(ColumnNames.displayName.ordinal()));
        placeSpecial.setAdditionalInfo(cursor.getString(ColumnNames.additionalInfo.ordinal()));
        placeSpecial.setTitle(cursor.getString(ColumnNames.title.ordinal()));
        placeSpecial.setStartDateTime(cursor.getString(ColumnNames.startDateTime.ordinal()));
        placeSpecial.setModifiedDateTime(cursor.getString(ColumnNames.modifiedDateTime.ordinal()));
        placeSpecial.setEndDateTime(cursor.getString(ColumnNames.endDateTime.ordinal()));
        placeSpecial.setCreateDateTime(cursor.getString(ColumnNames.createDateTime.ordinal()));
        placeSpecial.setPoints(cursor.getInt(ColumnNames.points.ordinal()));
        placeSpecial.setExistsOnServer(cursor.getInt(ColumnNames.existsOnServer.ordinal()) != 0);

        // The provider service is looked up by the remote placeSpecialId, the key that
        // CreateRelatedObjects stamped on it, not by _id.
        placeSpecial.setProviderService(objectLoader.fetchProviderServicesForPlaceSpecialId(placeSpecial.getPlaceSpecialId()));

		return placeSpecial;
	}

	/**
	 * obj is the newer copy. Only the columns where it differs from this stored copy are returned,
	 * and an empty result means nothing changed. obj must be a PlaceSpecial or the cast throws
	 * ClassCastException. providerService and _id are never compared.
	 */
	@Override
	public ContentValues GetUpdateValues(GalmezoModelObject obj) {
		ContentValues values = new ContentValues();

		PlaceSpecial p = (PlaceSpecial)obj;

        // Ints are compared directly, so a change to 0 is written like any other value.
        if (p.getPoints() != getPoints()) {
            values.put(ColumnNames.points.name(), p.getPoints());
        }

        if (p.getPlaceLoyaltyId() != getPlaceLoyaltyId()) {
            values.put(ColumnNames.placeLoyaltyId.name(), p.getPlaceLoyaltyId());
        }

        // A null incoming string is skipped rather than written, so stored text is never cleared.
        // For example, a stored title "Spring" with an incoming null leaves title out, while an
        // incoming "Summer" writes it. The same rule holds for each string column below.
        if ((p.getAdditionalInfo() != null) && (!p.getAdditionalInfo().equals(getAdditionalInfo()))) {
            values.put(ColumnNames.additionalInfo.name(), p.getAdditionalInfo());
        }

        if ((p.getTitle() != null) && (!p.getTitle().equals(getTitle()))) {
            values.put(ColumnNames.title.name(), p.getTitle());
        }

        if ((p.getDisplayName() != null) && (!p.getDisplayName().equals(getDisplayName()))) {
            values.put(ColumnNames.displayName.name(), p.getDisplayName());
        }

        if ((p.getStartDateTime() != null) && (!p.getStartDateTime().equals(getStartDateTime()))) {
            values.put(ColumnNames.startDateTime.name(), p.getStartDateTime());
        }

        if ((p.getModifiedDateTime() != null) && (!p.getModifiedDateTime().equals(getModifiedDateTime()))) {
            values.put(ColumnNames.modifiedDateTime.name(), p.getModifiedDateTime());
        }

        if ((p.getEndDateTime() != null) && (!p.getEndDateTime().equals(getEndDateTime())) ) {
            values.put(ColumnNames.endDateTime.name(), p.getEndDateTime());
        }

        if ((p.getCreateDateTime() != null) && (!p.getCreateDateTime().equals(getCreateDateTime()))) {
            values.put(ColumnNames.createDateTime.name(), p.getCreateDateTime());
        }

        // Only a true flag is written. An incoming false never resets a row already marked as on
        // the server.
        if (p.isExistsOnServer()) {
            values.put(ColumnNames.existsOnServer.name(), p.isExistsOnServer());
        }

		return values;
	}
}
