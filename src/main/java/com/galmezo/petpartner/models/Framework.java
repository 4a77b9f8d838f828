/*
 * Converts a framework record (display flags, share text, two timestamps, an owning business
 * account id and a list of services) between a SQLite row, a web-service JSON object and an
 * Android Parcel. The ColumnNames ordinals serve as cursor indices, so ObjectAtCursor depends on
 * columns arriving in the order that GetDBColumnNames returns and DB_CREATE_TABLE declares.
 * Timestamps are stored as UTC text in the database and as epoch milliseconds in a Parcel.
 * Services are kept out of this table: CreateRelatedObjects passes each one to the loader, and
 * ObjectAtCursor asks the loader for them by frameworkId.
 */
package com.galmezo.petpartner.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.galmezo.petpartner.adapters.RelatedObjectLoader;
import com.galmezo.petpartner.webservices.JsonFieldReader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Framework extends GalmezoModelObject implements Parcelable {

    public static String DB_TABLE_NAME = "frameworks";
    /**
     * Declares the table with the columns after _id in ColumnNames order, so each constant's
     * ordinal is its column index; flags are int columns and both dates are text.
     */
    public static final String DB_CREATE_TABLE = "create table "
            + DB_TABLE_NAME
            + " (_id integer primary key autoincrement, "
            + ColumnNames.frameworkId.name() + " int, "
            + ColumnNames.hasBeenDeployed.name() + " int, "
            + ColumnNames.isDefaultFramework.name() + " int, "
            + ColumnNames.createDateTime.name() + " text, "
            + ColumnNames.modifiedDateTime.name() + " text, "
            + ColumnNames.businessAccountId.name() + " int, "
            + ColumnNames.hideHours.name() + " int, "
            + ColumnNames.hideMainText.name() + " int, "
            + ColumnNames.hideOpenState.name() + " int, "
            + ColumnNames.hideSecondaryText.name() + " int, "
            + ColumnNames.hideShareButton.name() + " int, "
            + ColumnNames.shareMessage.name() + " text, "
            + ColumnNames.shareSubject.name() + " text, "
            + ColumnNames.hideDisplayMap.name() + " int, "
            + ColumnNames.hideShadowing.name() + " int );";

    /**
     * Constant order must stay identical to the table's column order, with _id at ordinal 0.
     * Inserting or reordering a constant shifts every index read in ObjectAtCursor and the value
     * from GetRemotePrimaryColumnIndex, so DB_CREATE_TABLE must change in step.
     */
    public enum ColumnNames {
        _id,
        frameworkId,
        hasBeenDeployed,
        isDefaultFramework,
        createDateTime,
        modifiedDateTime,
        businessAccountId,
        hideHours,
        hideMainText,
        hideOpenState,
        hideSecondaryText,
        hideShareButton,
        shareMessage,
        shareSubject,
        hideDisplayMap,
        hideShadowing;

        /**
         * Cached result of values(), which would otherwise allocate a new array on each call.
         */
        public static final ColumnNames valuesList[] = ColumnNames.values();
    }

    /**
     * Local SQLite _id, -1 until the object is read from a cursor, because GetContentValues leaves
     * _id out and the database assigns it.
     */
    public long rowId = -1;
    /**
     * Server-side id, returned as the remote primary key and used to load this framework's
     * services; -1 means not yet set.
     */
    public long frameworkId = -1;
    public boolean hasBeenDeployed = false;
    public boolean isDefaultFramework = false;
    /**
     * Both dates default to the construction time and keep it whenever parsing from JSON or a
     * cursor throws ParseException.
     */
    public Date createDateTime = new Date();
    public Date modifiedDateTime = new Date();
    public boolean hideHours = false;
    public boolean hideMainText = false;
    public boolean hideOpenState = false;
    public boolean hideSecondaryText = false;
    public boolean hideShareButton = false;
    public boolean hideDisplayMap = false;
    public boolean hideShadowing = false;
    public String shareMessage = "";
    public String shareSubject = "";
    public long businessAccountId = -1;
    /**
     * Set only by the JSON constructor when the response carries an errorMessage; every other
     * field then keeps its default.
     */
    public Error errors = null;

    /**
     * Filled from JSON or through the loader, never from this table's columns.
     */
    public ArrayList<Service> services = new ArrayList<>();

    public Framework() {
    }

    @Override
    public void CreateRelatedObjects(RelatedObjectLoader loader)
    {
        // Loops over a shallow copy, so a change to services during CreateDBObject cannot end the
        // loop with ConcurrentModificationException.
        for(Service service : (ArrayList<Service>) services.clone())
        {
            loader.CreateDBObject(service);
        }
    }

    @Override
    public ContentValues GetContentValues()
    {
        // Builds the insert row without _id so SQLite autoincrement assigns it; booleans go in as
        // Boolean values and ObjectAtCursor reads them back with getInt, treating nonzero as true.
        ContentValues values = new ContentValues();
        values.put(ColumnNames.frameworkId.name(), frameworkId);
        values.put(ColumnNames.hasBeenDeployed.name(), hasBeenDeployed);
        values.put(ColumnNames.isDefaultFramework.name(), isDefaultFramework);
        values.put(ColumnNames.businessAccountId.name(), businessAccountId);
        values.put(ColumnNames.hideHours.name(), hideHours);
        values.put(ColumnNames.hideMainText.name(), hideMainText);
        values.put(ColumnNames.hideOpenState.name(), hideOpenState);
        values.put(ColumnNames.hideSecondaryText.name(), hideSecondaryText);
        values.put(ColumnNames.hideShareButton.name(), hideShareButton);
        values.put(ColumnNames.hideDisplayMap.name(), hideDisplayMap);
        values.put(ColumnNames.hideShadowing.name(), hideShadowing);
        values.put(ColumnNames.shareMessage.name(), shareMessage);
        values.put(ColumnNames.shareSubject.name(), shareSubject);

        // Pattern and zone must match the parsers in ObjectAtCursor and the JSON constructor. The
        // pattern has no fraction, so a time 1500 ms past a whole second is stored as that second
        // and reads back 500 ms earlier.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        String dateString = sdf.format(createDateTime);
        values.put(ColumnNames.createDateTime.name(), dateString);
        dateString = sdf.format(modifiedDateTime);
        values.put(ColumnNames.modifiedDateTime.name(), dateString);
        return values;
    }

    @Override
    public String[] GetDBColumnNames()
    {
        // Returns names in ordinal order; a query with this projection puts each column at the
        // index ObjectAtCursor reads.
        ColumnNames[] columns = Framework.ColumnNames.valuesList;
        String[] columnNames = new String[columns.length];
        for(int i = 0; i < columnNames.length; i++)
        {
            columnNames[i] = columns[i].toString();
        }
        return columnNames;
    }

    @Override
    public String GetDBTableName()
    {
        return Framework.DB_TABLE_NAME;
    }

    @Override
    public long GetLocalPrimaryKey()
    {
        return rowId;
    }

    @Override
    public int GetRemotePrimaryColumnIndex()
    {
        // Returns ordinal 1, the frameworkId column's index in a cursor projected by
        // GetDBColumnNames.
        return Framework.ColumnNames.frameworkId.ordinal();
    }

    @Override
    public long GetRemotePrimaryKey()
    {
        return frameworkId;
    }

    @Override
    public ContentValues GetUpdateValues(GalmezoModelObject original)
    {
        ContentValues values = new ContentValues();
        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor exactly, because a Parcel is read
        // back positionally.
        dest.writeLong(this.rowId);
        dest.writeLong(this.frameworkId);
        dest.writeByte(this.hasBeenDeployed ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isDefaultFramework ? (byte) 1 : (byte) 0);
        // A null date is written as -1, which the Parcel constructor turns back into null.
        dest.writeLong(this.createDateTime != null ? this.createDateTime.getTime() : -1);
        dest.writeLong(this.modifiedDateTime != null ? this.modifiedDateTime.getTime() : -1);
        dest.writeByte(this.hideHours ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hideMainText ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hideOpenState ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hideSecondaryText ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hideShareButton ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hideDisplayMap ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hideShadowing ? (byte) 1 : (byte) 0);
        dest.writeString(this.shareMessage);
        dest.writeString(this.shareSubject);
        dest.writeLong(this.businessAccountId);
        dest.writeParcelable(this.errors, flags);
        // Services are written last, matching the readList at the end of the Parcel constructor.
        dest.writeList(this.services);
    }

    @Override
    public Framework ObjectAtCursor(RelatedObjectLoader loader, Cursor cursor)
    {
        // Every boolean starts false and is set only when its int column is nonzero, so 1 or any
        // other nonzero value reads as true.
        Framework object = new Framework();
        object.rowId = cursor.getLong(Framework.ColumnNames._id.ordinal());
        object.frameworkId = cursor.getLong(Framework.ColumnNames.frameworkId.ordinal());
        object.businessAccountId = cursor.getLong(Framework.ColumnNames.businessAccountId.ordinal());
        object.shareMessage = cursor.getString(Framework.ColumnNames.shareMessage.ordinal());
        object.shareSubject = cursor.getString(Framework.ColumnNames.shareSubject.ordinal());
        if (cursor.getInt(Framework.ColumnNames.hasBeenDeployed.ordinal()) != 0) {
            object.hasBeenDeployed = true;
        }
        if (cursor.getInt(Framework.ColumnNames.hideHours.ordinal()) != 0) {
            object.hideHours = true;
        }
        if (cursor.getInt(Framework.ColumnNames.hideMainText.ordinal()) != 0) {
            object.hideMainText = true;
        }
        if (cursor.getInt(Framework.ColumnNames.hideOpenState.ordinal()) != 0) {
            object.hideOpenState = true;
        }
        if (cursor.getInt(Framework.ColumnNames.hideSecondaryText.ordinal()) != 0) {
            object.hideSecondaryText = true;
        }
        if (cursor.getInt(Framework.ColumnNames.hideShareButton.ordinal()) != 0) {
            object.hideShareButton = true;
        }
        if (cursor.getInt(Framework.ColumnNames.hideDisplayMap.ordinal()) != 0) {
            object.hideDisplayMap = true;
        }
        if (cursor.getInt(Framework.ColumnNames.hideShadowing.ordinal()) != 0) {
            object.hideShadowing = true;
        }
        if (cursor.getInt(Framework.ColumnNames.isDefaultFramework.ordinal()) != 0) {
            object.isDefaultFramework = true;
        }

        // If the first parse throws, neither date changes and both keep the construction time; if
        // only the second throws, createDateTime is already replaced.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            object.createDateTime = sdf.parse(cursor.getString(Framework.ColumnNames.createDateTime.ordinal()));
            object.modifiedDateTime = sdf.parse(cursor.getString(Framework.ColumnNames.modifiedDateTime.ordinal()));
        } catch (ParseException e){
        }

        // Services come from their own table through the loader, keyed by frameworkId, not from
        // this row.
        object.services = loader.fetchServicesInFramework(object.frameworkId);

        return object;
    }

    @Override
    public Framework ObjectFromJSON(JSONObject json)
    {
        // Null input yields null rather than an empty Framework; the receiver acts only as a
        // factory and is left unchanged.
        Framework returnObject = null;
        if (json != null)
        {
            returnObject = new Framework(json);
        }
        return returnObject;
    }

    /**
     * When errorMessage holds a non-null value, only errors is filled. A JSONException is printed
     * and the fields set before it remain, so a partly filled object can be returned; rowId is
     * never set here.
     */
    public Framework(JSONObject json)
    {
        try
        {
            if (!json.isNull("errorMessage"))
            {
                errors = new Error(json);
            }
            else {
                this.frameworkId = JsonFieldReader.getLong(json, Framework.ColumnNames.frameworkId.name());
                this.hasBeenDeployed = JsonFieldReader.getBoolean(json, Framework.ColumnNames.hasBeenDeployed.name());
                this.isDefaultFramework = JsonFieldReader.getBoolean(json, Framework.ColumnNames.isDefaultFramework.name());
                this.hideHours = JsonFieldReader.getBoolean(json, Framework.ColumnNames.hideHours.name());
                this.hideMainText = JsonFieldReader.getBoolean(json, Framework.ColumnNames.hideMainText.name());
                this.hideOpenState = JsonFieldReader.getBoolean(json, Framework.ColumnNames.hideOpenState.name());
                this.hideSecondaryText = JsonFieldReader.getBoolean(json, Framework.ColumnNames.hideSecondaryText.name());
                this.hideShareButton = JsonFieldReader.getBoolean(json, Framework.ColumnNames.hideShareButton.name());
                this.hideDisplayMap = JsonFieldReader.getBoolean(json, Framework.ColumnNames.hideDisplayMap.name());
                this.hideShadowing = JsonFieldReader.getBoolean(json, Framework.ColumnNames.hideShadowing.name());
                this.shareMessage = JsonFieldReader.getString(json, Framework.ColumnNames.shareMessage.name());
                this.shareSubject = JsonFieldReader.getString(json, Framework.ColumnNames.shareSubject.name());

                String createDateString = JsonFieldReader.getString(json, Framework.ColumnNames.createDateTime.name());
                String modifiedDateString = JsonFieldReader.getString(json, Framework.ColumnNames.modifiedDateTime.name());
                // Text must start with the same UTC pattern used for the database;
                // SimpleDateFormat.parse(String) ignores trailing characters such as fractional
                // seconds, and the value is read as UTC.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                try {
                    this.createDateTime = sdf.parse(createDateString);
                    this.modifiedDateTime = sdf.parse(modifiedDateString);
                } catch (ParseException e){

                }

                // The account id sits in a nested businessAccount object under the
                // businessAccountId key; if businessAccount is absent or null, businessAccountId
                // stays -1.
                if (!json.isNull("businessAccount")) {
                    JSONObject businessAccount = json.getJSONObject("businessAccount");
                    this.businessAccountId = JsonFieldReader.getLong(businessAccount, Framework.ColumnNames.businessAccountId.name());
                }

                if (!json.isNull("services")) {
                    JSONArray servicesArray = json.getJSONArray("services");

                    // An empty Service is the prototype parseArray uses to build each element;
                    // parsed services are appended in array order, and a null result leaves the
                    // list empty.
                    Service service = new Service();
                    ArrayList parsedList = JsonFieldReader.parseArray(servicesArray, service);
                    if (parsedList != null) {
                        for (int i = 0; i < parsedList.size(); i++) {
                            this.services.add((Service) parsedList.get(i));
                        }
                    }
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reads fields in the exact order writeToParcel wrote them; a stored -1 date becomes null.
     */
    protected Framework(Parcel in) {
        this.rowId = in.readLong();
        this.frameworkId = in.readLong();
        this.hasBeenDeployed = in.readByte() != 0;
        this.isDefaultFramework = in.readByte() != 0;
        long tmpCreateDateTime = in.readLong();
        this.createDateTime = tmpCreateDateTime == -1 ? null : new Date(tmpCreateDateTime);
        long tmpModifiedDateTime = in.readLong();
        this.modifiedDateTime = tmpModifiedDateTime == -1 ? null : new Date(tmpModifiedDateTime);
        this.hideHours = in.readByte() != 0;
        this.hideMainText = in.readByte() != 0;
        this.hideOpenState = in.readByte() != 0;
        this.hideSecondaryText = in.readByte() != 0;
        this.hideShareButton = in.readByte() != 0;
        this.hideDisplayMap = in.readByte() != 0;
        this.hideShadowing = in.readByte() != 0;
        this.shareMessage = in.readString();
        this.shareSubject = in.readString();
        this.businessAccountId = in.readLong();
        this.errors = (Error) in.readParcelable(Error.class.getClassLoader());
        // readList appends into an existing list, so a fresh list is created first.
        this.services = new ArrayList<>();
        in.readList(this.services, Service.class.getClassLoader());
    }

    /**
     * Creator that Parcelable requires so Android can rebuild Framework instances and arrays from
     * a Parcel.
     */
    public static final Creator<Framework> CREATOR = new Creator<Framework>() {
        @Override
        public Framework createFromParcel(Parcel source) {
            return new Framework(source);
        }

        @Override
        public Framework[] newArray(int size) {
            return new Framework[size];
        }
    };
}
