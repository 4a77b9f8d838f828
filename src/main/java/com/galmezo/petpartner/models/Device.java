/*
 * Maps a device record between three forms: a JSON object from a web service (the JSONObject
 * constructor), a row of the devices table (GetContentValues for writing, ObjectAtCursor for
 * reading), and a set of changed columns for an update (GetUpdateValues). The ColumnNames enum is
 * the shared schema: its constants name the columns in DB_CREATE_TABLE, GetDBColumnNames returns
 * them in the same order, and their ordinals serve as cursor column indexes. Dates are parsed and
 * written as UTC text in the pattern yyyy-MM-dd'T'HH:mm:ss in all three methods that touch them.
 * The related User is stored only as its userId and resolved through a RelatedObjectLoader.
 */
package com.galmezo.petpartner.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.galmezo.petpartner.adapters.RelatedObjectLoader;
import com.galmezo.petpartner.webservices.JsonFieldReader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class representing a Device instance.
 * <p>
 * This object inherits from the GalmezoModelObject class to support SQL synchronization
 * and JSON construction.
 * <p>
 * To construct from a remote source use the constructor Device(JSONObject jsonObject).
 * <p>
 * To construct from a local source use the factory function ObjectAtCursor()
 */
public class Device extends GalmezoModelObject {
    public static String DB_TABLE_NAME = "devices";
    /**
     * Constant order matters: ObjectAtCursor reads each column at its constant's ordinal, so _id
     * is index 0 and userId index 10, and reordering or inserting a constant shifts every cursor
     * read unless DB_CREATE_TABLE and the query columns move with it.
     */
    public enum ColumnNames {
        _id,
        deviceId,
        createDateTime,
        modifiedDateTime,
        buildVersion,
        devicePushId,
        hardwareDeviceId,
        mobileDeviceType,
        phoneDescription,
        serverMessage,
        userId;

        /**
         * Caches the array once, because each values() call returns a fresh copy.
         */
        public static final ColumnNames[] valuesList = ColumnNames.values();
    };

    /**
     * Column types follow the fields: ids and numbers as int, strings and dates as text; _id is
     * the local key assigned by SQLite and is never put by GetContentValues.
     */
    public static final String DB_CREATE_TABLE =
            "create table " + DB_TABLE_NAME +
                    " (" +
                    ColumnNames._id.name() + " integer primary key autoincrement, " +
                    ColumnNames.deviceId.name() + " int, " +
                    ColumnNames.createDateTime.name() + " text, " +
                    ColumnNames.modifiedDateTime.name() + " text, " +
                    ColumnNames.buildVersion.name() + " int, " +
                    ColumnNames.devicePushId.name() + " text, " +
                    ColumnNames.hardwareDeviceId.name() + " text, " +
                    ColumnNames.mobileDeviceType.name() + " int, " +
                    ColumnNames.phoneDescription.name() + " text, " +
                    ColumnNames.serverMessage.name() + " text, " +
                    ColumnNames.userId.name() + " int" + " );";

// Members for this class

    public long rowId = -1;
    /**
     * Remote key from the JSON deviceId field; GetRemotePrimaryKey returns it and
     * GetRemotePrimaryColumnIndex points at its column, index 1. rowId above stays -1 until
     * ObjectAtCursor copies the _id column.
     */
    public long deviceId = -1;
    public int buildVersion = 0;
    public String devicePushId = "";
    public String hardwareDeviceId = "";
    public int mobileDeviceType = 0;
    public String phoneDescription = "";
    public String serverMessage = "";
    /**
     * Both dates default to the moment of construction and keep that value when the JSON has no
     * date text or an empty one.
     */
    public Date createDateTime = new Date();
    public Date modifiedDateTime = new Date();
    /**
     * Set only when the JSON carries a non-null errorMessage, in which case no other field is
     * read.
     */
    public Error errors = null;
    /**
     * Held as a whole object but stored only as its userId; a userId of 0 or below is treated as
     * no user when writing rows.
     */
    public User user = new User();

    public Device() {
        super();
    }

    /**
     * Passes the user to the loader only when it has a positive userId, so the default User with
     * no id is never created as a row.
     */
    @Override
    public void CreateRelatedObjects(RelatedObjectLoader loader) {
        if (this.user != null) {
            if ((this.user.userId > 0)) {
                loader.CreateDBObject(this.user);
            }
        }
    }

    @Override
    public String[] GetDBColumnNames() {

        // Builds the list from the enum in declaration order, the same order used by the table
        // definition and the cursor ordinals.
        int columnCount = ColumnNames.valuesList.length;
        String[] theColumnNames = new String[columnCount];
        for( int i = 0; i < columnCount; i++) {
            theColumnNames[i] = ColumnNames.valuesList[i].toString();
        }
        return theColumnNames;
    }

    @Override
    public String GetDBTableName() {
        return DB_TABLE_NAME;
    }

    @Override
    public int GetRemotePrimaryColumnIndex() {
        return ColumnNames.deviceId.ordinal();
    }

    @Override
    public long GetLocalPrimaryKey() {
        return rowId;
    }

    @Override
    public long GetRemotePrimaryKey() {
        return deviceId;
    }

    /**
     * Produces the full row for an insert: every column except _id; userId is left out when the
     * user is null or its id is not positive.
     */
    @Override
    public ContentValues GetContentValues() {
        ContentValues values = new ContentValues();

        values.put(ColumnNames.deviceId.name(), this.deviceId);
        values.put(ColumnNames.buildVersion.name(), this.buildVersion);
        values.put(ColumnNames.devicePushId.name(), this.devicePushId);
        values.put(ColumnNames.hardwareDeviceId.name(), this.hardwareDeviceId);
        values.put(ColumnNames.mobileDeviceType.name(), this.mobileDeviceType);
        values.put(ColumnNames.phoneDescription.name(), this.phoneDescription);
        values.put(ColumnNames.serverMessage.name(), this.serverMessage);

        if (user != null) {
            if ((this.user.userId > 0)) {
                values.put(ColumnNames.userId.name(), user.userId);
            }
        }

        // Formatting in UTC with Locale.US keeps the stored text independent of the phone's time
        // zone and language; ObjectAtCursor parses it with the same pattern and zone.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        String stringDate = dateFormatter.format(createDateTime);
        values.put(ColumnNames.createDateTime.name(), stringDate);

        stringDate = dateFormatter.format(modifiedDateTime);
        values.put(ColumnNames.modifiedDateTime.name(), stringDate);

        return values;
    }

    /**
     * Returns only the columns whose values differ from this stored device, so an empty result
     * means nothing changed; deviceId and both dates are never compared. The argument must be a
     * Device, or the cast throws ClassCastException.
     */
    @Override
    public ContentValues GetUpdateValues(GalmezoModelObject updateObject) {
        ContentValues values = new ContentValues();
        Device updateDevice = (Device)updateObject;

        if ( ! updateDevice.devicePushId.equals(this.devicePushId)) {
            values.put(ColumnNames.devicePushId.name(), updateDevice.devicePushId);
        }

        if ( ! updateDevice.hardwareDeviceId.equals(this.hardwareDeviceId)) {
            values.put(ColumnNames.hardwareDeviceId.name(), updateDevice.hardwareDeviceId);
        }

        if ( updateDevice.mobileDeviceType != this.mobileDeviceType ) {
            values.put(ColumnNames.mobileDeviceType.name(), updateDevice.mobileDeviceType);
        }

        if ( ! updateDevice.phoneDescription.equals(this.phoneDescription)) {
            values.put(ColumnNames.phoneDescription.name(), updateDevice.phoneDescription);
        }

        if ( ! updateDevice.serverMessage.equals(this.serverMessage)) {
            values.put(ColumnNames.serverMessage.name(), updateDevice.serverMessage);
        }

        if ( updateDevice.buildVersion != this.buildVersion ) {
            values.put(ColumnNames.buildVersion.name(), updateDevice.buildVersion);
        }

        // Trace: stored userId 3 and incoming 5 gives userId 5; incoming 0 or a null user adds
        // nothing, so a link is never cleared here; a stored user that is null or has id 0, with
        // incoming 7, gives 7.
        if ((this.user != null) && (this.user.userId != 0)) {
            if ((updateDevice.user != null) && (updateDevice.user.userId > 0)) {
                if ( updateDevice.user.userId != this.user.userId ) {
                    values.put(ColumnNames.userId.name(), updateDevice.user.userId);
                }
            }
        } else {
            if ((updateDevice.user != null) && (updateDevice.user.userId > 0)) {
                values.put(ColumnNames.userId.name(), updateDevice.user.userId);
            }
        }

        return values;
    }

    @Override
    public Device ObjectFromJSON(JSONObject jsonObject) {
        if (jsonObject != null) {
            return new Device(jsonObject);
        } else {
            return null;
        }
    }

    /**
     * Reads each field through JsonFieldReader; the user link is not read from JSON, so it stays a
     * default User.
     */
    public Device(JSONObject jsonObject) {
        super();
        try {
            // A response with an errorMessage is taken as an error reply, and every other field
            // keeps its default.
            if (! jsonObject.isNull("errorMessage")) {
                this.errors = new Error((jsonObject));
                return;
            }

            String columnName = ColumnNames.deviceId.name();
            this.deviceId = JsonFieldReader.readLong(jsonObject, columnName);

            columnName = ColumnNames.buildVersion.name();
            this.buildVersion = JsonFieldReader.readInt(jsonObject, columnName);

            columnName = ColumnNames.hardwareDeviceId.name();
            this.hardwareDeviceId = JsonFieldReader.readString(jsonObject, columnName);

            columnName = ColumnNames.phoneDescription.name();
            this.phoneDescription = JsonFieldReader.readString(jsonObject, columnName);

            columnName = ColumnNames.devicePushId.name();
            this.devicePushId = JsonFieldReader.readString(jsonObject, columnName);

            columnName = ColumnNames.mobileDeviceType.name();
            this.mobileDeviceType = JsonFieldReader.readInt(jsonObject, columnName);

            columnName = ColumnNames.serverMessage.name();
            this.serverMessage = JsonFieldReader.readString(jsonObject, columnName);

            columnName = ColumnNames.createDateTime.name();
            String dateString = JsonFieldReader.readString(jsonObject, columnName);

            String columnName2 = ColumnNames.modifiedDateTime.name();
            String dateString2 = JsonFieldReader.readString(jsonObject, columnName2);

            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));

            try
            {
                // A failed parse of createDateTime skips modifiedDateTime too, so both keep their
                // defaults; a bad modified date leaves the already parsed create date in place.
                if ((dateString != null ) && (! dateString.isEmpty()))
                    this.createDateTime = dateFormatter.parse(dateString);

                if ((dateString2 != null) && ( ! dateString2.isEmpty()))
                    this.modifiedDateTime = dateFormatter.parse(dateString2);
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            // Fields read before the failing one keep their new values; the later ones stay at
            // their defaults.
            e.printStackTrace();
        }
    }

    /**
     * Builds a new Device from the cursor's current row, which must hold the columns in
     * ColumnNames order; the receiver object is not changed.
     */
    @Override
    public Device ObjectAtCursor(RelatedObjectLoader loader, Cursor cursor) {
        Device object = new Device();
        object.rowId = cursor.getLong(ColumnNames._id.ordinal());
        object.deviceId = cursor.getInt(ColumnNames.deviceId.ordinal());
        object.buildVersion = cursor.getInt(ColumnNames.buildVersion.ordinal());
        object.devicePushId = cursor.getString(ColumnNames.devicePushId.ordinal());
        object.hardwareDeviceId = cursor.getString(ColumnNames.hardwareDeviceId.ordinal());
        object.mobileDeviceType = cursor.getInt(ColumnNames.mobileDeviceType.ordinal());
        object.phoneDescription = cursor.getString(ColumnNames.phoneDescription.ordinal());
        object.serverMessage = cursor.getString(ColumnNames.serverMessage.ordinal());

        final SimpleDateFormat dateFormatter;
        dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        // A parse error in either date sets both to null, unlike the JSON path, which keeps the
        // construction time.
        try {
            String stringDate = cursor.getString(ColumnNames.createDateTime.ordinal());
            object.createDateTime = dateFormatter.parse(stringDate);

            stringDate = cursor.getString(ColumnNames.modifiedDateTime.ordinal());
            object.modifiedDateTime = dateFormatter.parse(stringDate);
        }
        catch (ParseException localException) {
            object.createDateTime = null;
            object.modifiedDateTime = null;
        }

        // The check reads the userId column of the row. When it is not positive, the result
        // keeps its fresh default User.
        int storedUserId = cursor.getInt(ColumnNames.userId.ordinal());
        if (storedUserId > 0) {
            // The loaded User replaces the default one, so the result's user is whatever the
            // loader returns for that id.
            User relatedObject = (User) loader.fetchObjectById(new User(), storedUserId);
            object.user = relatedObject;
        }

        return object;
    }
}
