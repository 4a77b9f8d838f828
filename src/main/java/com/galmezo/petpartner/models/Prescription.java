/*
 * Models a prescription that moves between server JSON, a local SQLite table and Android Parcels.
 * The JSON constructor fills fields from a server object, or, when the object carries an
 * errorMessage, fills only the errors field. GetContentValues and ObjectAtCursor convert to and
 * from a table row, storing dates as UTC text and storing the related animal, user and place as
 * ids resolved through the RelatedObjectLoader. GetUpdateValues compares a newer copy against this
 * one column by column. ColumnNames fixes both the cursor indexes and the table's column order,
 * which match here.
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
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class Prescription extends GalmezoModelObject implements Parcelable {
    /**
     * Required by Parcelable. The framework calls createFromParcel, which delegates to the Parcel
     * constructor below.
     */
    public static final Creator<Prescription> CREATOR = new Creator<Prescription>() {
        @Override
        public Prescription createFromParcel(Parcel in) {
            return new Prescription(in);
        }

        @Override
        public Prescription[] newArray(int size) {
            return new Prescription[size];
        }
    };

    /**
     * The ordinals run from _id at 0 to doNotAllowRefillRequests at 12, the same order as the
     * columns in DB_CREATE_TABLE, so one ordinal indexes both the table and a cursor in enum
     * order.
     */
    public enum ColumnNames {
        _id,
        prescriptionId,
        issuedDate,
        expirationDate,
        description,
        instructions,
        quantity,
        providerName,
        existsOnServer,
        animalId,
        placeId,
        userId,
        doNotAllowRefillRequests;

        public static final ColumnNames valuesList[] = values();
    }

    /**
     * Not final. DB_CREATE_TABLE reads it once when the class initialises, so a later reassignment
     * would not change the create statement.
     */
    public static String DB_TABLE_NAME = "prescriptions";
    /**
     * quantity is a real column to hold the double, the booleans are int columns holding 1 or 0,
     * and both dates are text in the pattern used by every date conversion in this class.
     */
    public static final String DB_CREATE_TABLE =
            "create table " + DB_TABLE_NAME + " (" +
                    "_id integer primary key autoincrement, " +
                    ColumnNames.prescriptionId.name() + " int, " +
                    ColumnNames.issuedDate.name() + " text, " +
                    ColumnNames.expirationDate.name() + " text, " +
                    ColumnNames.description.name() + " text, " +
                    ColumnNames.instructions.name() + " text, " +
                    ColumnNames.quantity.name() + " real, " +
                    ColumnNames.providerName.name() + " text, " +
                    ColumnNames.existsOnServer.name() + " int, " +
                    ColumnNames.animalId.name() + " int, " +
                    ColumnNames.placeId.name() + " int, " +
                    ColumnNames.userId.name() + " int, " +
                    ColumnNames.doNotAllowRefillRequests.name() + " int " +
                    ");";

    /**
     * Local _id of the row. It stays -1 until ObjectAtCursor or a parcel sets it.
     */
    public long rowId;
    public long prescriptionId;
    public String description;
    public String instructions;
    public boolean existsOnServer;
    public boolean doNotAllowRefillRequests;
    public Date issuedDate;
    public Date expirationDate;
    public double quantity;
    public String providerName;
    /**
     * Set only by the JSON constructor when the response has an errorMessage. In that case every
     * other field keeps its default.
     */
    public Error errors;
    public Animal animal;
    public User user;
    public Place place;

    /**
     * Every field starts non-null: empty strings, both dates at construction time, and empty
     * related objects.
     */
    public Prescription(){
        rowId = -1;
        prescriptionId = -1;
        description = "";
        instructions = "";
        existsOnServer = true;
        doNotAllowRefillRequests = false;
        issuedDate = new Date();
        expirationDate = new Date();
        quantity = 0.0;
        providerName = "";
        errors = null;
        animal = new Animal();
        user = new User();
        place = new Place();
    }

    @Override
    public String GetDBTableName() {
        return DB_TABLE_NAME;
    }

    @Override
    public String[] GetDBColumnNames() {
        int size = ColumnNames.valuesList.length;
        String[] names = new String[size];

        for (int i = 0; i < size; i++) {
            names[i] = ColumnNames.valuesList[i].toString();
        }

        return names;
    }

    @Override
    public ContentValues GetContentValues() {
        ContentValues cv = new ContentValues();

        cv.put(ColumnNames.prescriptionId.name(), prescriptionId);
        cv.put(ColumnNames.description.name(), this.description);
        cv.put(ColumnNames.description.name(), description);
        cv.put(ColumnNames.quantity.name(), quantity);
        cv.put(ColumnNames.providerName.name(), providerName);
        cv.put(ColumnNames.instructions.name(), instructions);
        // Booleans are stored as 1 or 0.
        cv.put(ColumnNames.existsOnServer.name(), existsOnServer);
        cv.put(ColumnNames.doNotAllowRefillRequests.name(), doNotAllowRefillRequests);

        // Each related id is written only when its object exists and has a positive id. Otherwise
        // that column is left out of the row.
        if (animal != null && animal.animalId > 0) {
            cv.put(ColumnNames.animalId.name(), animal.animalId);
        }

        if (user != null && user.userId > 0) {
            cv.put(ColumnNames.userId.name(), user.userId);
        }

        if (place != null && place.placeId > 0) {
            cv.put(ColumnNames.placeId.name(), place.placeId);
        }

        // Locale.US keeps the digits ASCII, and UTC keeps the text independent of the device's
        // time zone. The pattern has no milliseconds, so a stored date reads back truncated to
        // whole seconds: 12.750 s past a minute comes back as 12 s.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        String expirationDateValue = dateFormat.format(expirationDate);
        cv.put(ColumnNames.expirationDate.name(), expirationDateValue);

        String issuedDateValue = dateFormat.format(issuedDate);
        cv.put(ColumnNames.issuedDate.name(), issuedDateValue);

        return cv;
    }

    @Override
    public long GetRemotePrimaryKey() {
        return prescriptionId;
    }

    @Override
    public int GetRemotePrimaryColumnIndex() {
        // Returns 1, the ordinal of prescriptionId.
        return ColumnNames.prescriptionId.ordinal();
    }

    @Override
    public long GetLocalPrimaryKey() {
        return rowId;
    }

    /**
     * A null object gives null. Otherwise the result may hold only errors, if the JSON carried an
     * errorMessage.
     */
    @Override
    public Prescription ObjectFromJSON(JSONObject jo) {
        if(jo != null){
            return new Prescription(jo);
        }else
            return null;
    }

    /**
     * Rebuilds a prescription from a cursor whose columns are in ColumnNames order.
     */
    @Override
    public Prescription ObjectAtCursor(RelatedObjectLoader objectLoader, Cursor cursor) {
        Prescription prescription = new Prescription();

        prescription.rowId = cursor.getLong(ColumnNames._id.ordinal());
        prescription.prescriptionId = cursor.getLong(ColumnNames.prescriptionId.ordinal());
        prescription.description = cursor.getString(ColumnNames.description.ordinal());
        prescription.instructions = cursor.getString(ColumnNames.instructions.ordinal());
        prescription.providerName = cursor.getString(ColumnNames.providerName.ordinal());
        prescription.quantity = cursor.getDouble(ColumnNames.quantity.ordinal());

        // Any non-zero value counts as true here. Zero leaves the constructor's default of false.
        if(cursor.getInt(ColumnNames.doNotAllowRefillRequests.ordinal()) != 0)
            prescription.doNotAllowRefillRequests = true;

        // Only an exact 1 counts as true here. Any other value reads as false.
        prescription.existsOnServer = cursor.getInt(ColumnNames.existsOnServer.ordinal()) == 1;

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        // Both dates share one try. If expirationDate fails to parse, issuedDate is never
        // attempted, and both keep the constructor's current-time defaults.
        try {
            prescription.expirationDate = dateFormat.parse(cursor.getString(ColumnNames.expirationDate.ordinal()));
            prescription.issuedDate = dateFormat.parse(cursor.getString(ColumnNames.issuedDate.ordinal()));
        } catch (ParseException e) { }

        // A new blank instance of each type is passed so the loader receives the type to fetch,
        // along with the stored id.
        prescription.animal = (Animal) objectLoader.fetchObjectById(new Animal(), cursor.getInt(ColumnNames.animalId.ordinal()));
        prescription.user = (User) objectLoader.fetchObjectById(new User(), cursor.getInt(ColumnNames.userId.ordinal()));
        prescription.place = (Place) objectLoader.fetchObjectById(new Place(), cursor.getInt(ColumnNames.placeId.ordinal()));

        return prescription;
    }

    /**
     * obj is the newer copy and must be a Prescription. Only the columns that differ are returned.
     * rowId and prescriptionId are never compared.
     */
    @Override
    public ContentValues GetUpdateValues(GalmezoModelObject obj) {
        ContentValues cv = new ContentValues();
        Prescription prescriptionModelObject = (Prescription)obj;

        // Only equality is checked, so an incoming empty string still replaces stored text.
        if (!prescriptionModelObject.description.equals(this.description)){
            cv.put(ColumnNames.description.name(), prescriptionModelObject.description);
        }

        if (!prescriptionModelObject.instructions.equals(this.instructions)){
            cv.put(ColumnNames.instructions.name(), prescriptionModelObject.instructions);
        }

        if (!prescriptionModelObject.providerName.equals(this.providerName)){
            cv.put(ColumnNames.providerName.name(), prescriptionModelObject.providerName);
        }

        // Doubles are compared exactly, so any difference at all is written.
        if (prescriptionModelObject.quantity != this.quantity){
            cv.put(ColumnNames.quantity.name(), prescriptionModelObject.quantity);
        }

        // Only a true flag is written, so an update never clears existsOnServer.
        if (prescriptionModelObject.existsOnServer){
            cv.put(ColumnNames.existsOnServer.name(), prescriptionModelObject.existsOnServer);
        }

        if (prescriptionModelObject.doNotAllowRefillRequests != this.doNotAllowRefillRequests){
            cv.put(ColumnNames.doNotAllowRefillRequests.name(), prescriptionModelObject.doNotAllowRefillRequests);
        }

        // A null incoming date is ignored. Otherwise the date is written when the stored one is
        // null or differs by compareTo. That comparison counts milliseconds even though the stored
        // text keeps only seconds.
        if (prescriptionModelObject.expirationDate != null && (this.expirationDate == null || prescriptionModelObject.expirationDate.compareTo(this.expirationDate) != 0)){
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            String expirationDateText = dateFormat.format(prescriptionModelObject.expirationDate);
            cv.put(ColumnNames.expirationDate.name(), expirationDateText);
        }

        if (prescriptionModelObject.issuedDate != null && (this.issuedDate == null || prescriptionModelObject.issuedDate.compareTo(this.issuedDate) != 0)){
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            String issuedDateText = dateFormat.format(prescriptionModelObject.issuedDate);
            cv.put(ColumnNames.issuedDate.name(), issuedDateText);
        }

        // With a stored animalId of 5, an incoming 7 writes 7, while an incoming 0 or a null
        // animal writes nothing. A link can move but never be cleared. With no stored link (a null
        // animal or id 0), any positive incoming id is written.
        if (this.animal != null && this.animal.animalId != 0) {
            if (prescriptionModelObject.animal != null && prescriptionModelObject.animal.animalId > 0 && prescriptionModelObject.animal.animalId != this.animal.animalId){
                cv.put(ColumnNames.animalId.name(), prescriptionModelObject.animal.animalId);
            }
        }else if (prescriptionModelObject.animal != null && prescriptionModelObject.animal.animalId > 0){
            cv.put(ColumnNames.animalId.name(), prescriptionModelObject.animal.animalId);
        }

        // The same rule as animalId, applied to userId.
        if (this.user != null && this.user.userId != 0) {
            if (prescriptionModelObject.user != null && prescriptionModelObject.user.userId > 0 && prescriptionModelObject.user.userId != this.user.userId){
                cv.put(ColumnNames.userId.name(), prescriptionModelObject.user.userId);
            }
        }else if (prescriptionModelObject.user != null && prescriptionModelObject.user.userId > 0){
            cv.put(ColumnNames.userId.name(), prescriptionModelObject.user.userId);
        }

        // The same rule as animalId, applied to placeId.
        if (this.place != null && this.place.placeId != 0) {
            if (prescriptionModelObject.place != null && prescriptionModelObject.place.placeId > 0 && prescriptionModelObject.place.placeId != this.place.placeId){
                cv.put(ColumnNames.placeId.name(), prescriptionModelObject.place.placeId);
            }
        }else if (prescriptionModelObject.place != null && prescriptionModelObject.place.placeId > 0) {
            cv.put(ColumnNames.placeId.name(), prescriptionModelObject.place.placeId);
        }

        return cv;
    }

    @Override
    public void CreateRelatedObjects(RelatedObjectLoader objectLoader) {

    }

    /**
     * Resets to the same defaults as the no-argument constructor before reading, so any field not
     * reached below keeps its default.
     */
    public Prescription(JSONObject jo) {
        this.rowId = -1;
        this.prescriptionId = -1;
        this.description = "";
        this.instructions = "";
        this.existsOnServer = true;
        this.doNotAllowRefillRequests = false;
        this.issuedDate = new Date();
        this.expirationDate = new Date();
        this.quantity = 0.0;
        this.providerName = "";
        this.errors = null;
        this.animal = new Animal();
        this.user = new User();
        this.place = new Place();

        try {
            // isNull is true when errorMessage is missing or JSON null. Otherwise the whole object
            // is read as an Error, and the prescription fields stay at their defaults.
            if(!jo.isNull("errorMessage")){
                this.errors = new Error(jo);
                return;
            }

            // Related objects are not read from the JSON, so animal, user and place stay as the
            // new empty objects.
            this.existsOnServer = true;
            this.prescriptionId = JsonFieldReader.getLong(jo, ColumnNames.prescriptionId.name());
            this.description = JsonFieldReader.getString(jo, ColumnNames.description.name());
            this.instructions = JsonFieldReader.getString(jo, ColumnNames.instructions.name());
            this.providerName = JsonFieldReader.getString(jo, ColumnNames.providerName.name());
            this.quantity = JsonFieldReader.getDouble(jo, ColumnNames.quantity.name());
            this.doNotAllowRefillRequests = JsonFieldReader.getBoolean(jo, ColumnNames.doNotAllowRefillRequests.name());

            String expirationDateJson = JsonFieldReader.getString(jo, ColumnNames.expirationDate.name());
            String issuedDateJson = JsonFieldReader.getString(jo, ColumnNames.issuedDate.name());
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            // If expirationDate fails to parse, issuedDate is skipped as well. If only issuedDate
            // fails, the parsed expirationDate is kept.
            try {
                this.expirationDate = dateFormat.parse(expirationDateJson);
                this.issuedDate = dateFormat.parse(issuedDateJson);
            } catch (ParseException e) {
            }

        } catch (JSONException e) {
            // A JSONException stops reading at the failing field. Fields read before it keep their
            // values, and the rest keep their defaults.
            e.printStackTrace();
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so a change to one must be
     * mirrored in the other. Defaults are set first, so animal and user, which the parcel does not
     * carry, stay as new empty objects.
     */
    protected Prescription(Parcel in) {
        rowId = -1;
        prescriptionId = -1;
        description = "";
        instructions = "";
        existsOnServer = true;
        doNotAllowRefillRequests = false;
        issuedDate = new Date();
        expirationDate = new Date();
        quantity = 0.0;
        providerName = "";
        errors = null;
        animal = new Animal();
        user = new User();
        place = new Place();

        rowId = in.readLong();
        prescriptionId = in.readLong();
        description = in.readString();
        instructions = in.readString();
        existsOnServer = in.readByte() != 0;
        doNotAllowRefillRequests = in.readByte() != 0;
        long tmpIssuedDate = in.readLong();
        // -1 is the marker writeToParcel uses for a null date.
        issuedDate = tmpIssuedDate != -1 ? new Date(tmpIssuedDate) : null;
        long tmpExpirationDate = in.readLong();
        expirationDate = tmpExpirationDate != -1 ? new Date(tmpExpirationDate) : null;
        quantity = in.readDouble();
        providerName = in.readString();
        // Nested Parcelables need their class loaders so that readParcelable can rebuild them.
        errors = in.readParcelable(Error.class.getClassLoader());
        place = in.readParcelable(Place.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(rowId);
        dest.writeLong(prescriptionId);
        dest.writeString(description);
        dest.writeString(instructions);
        dest.writeByte((byte) (existsOnServer ? 1 : 0));
        dest.writeByte((byte) (doNotAllowRefillRequests ? 1 : 0));
        // A null date is written as -1, and the Parcel constructor turns it back into null.
        dest.writeLong(this.issuedDate != null ? this.issuedDate.getTime() : -1);
        dest.writeLong(this.expirationDate != null ? this.expirationDate.getTime() : -1);
        dest.writeDouble(quantity);
        dest.writeString(providerName);
        dest.writeParcelable(errors, flags);
        dest.writeParcelable(place, flags);
    }
}
