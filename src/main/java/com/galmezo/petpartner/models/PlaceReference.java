/*
 * Maps a place record between a local SQLite table, Android parcels and Gson-annotated fields. The
 * ColumnNames enum supplies the column names for DB_CREATE_TABLE and GetContentValues. It also
 * supplies the ordinals that ObjectAtCursor uses to read a row, so enum order and cursor column
 * order must agree. GetContentValues builds a full insert row, while GetUpdateValues builds a
 * partial row holding only the columns that an incoming copy changes. writeToParcel and the Parcel
 * constructor pass thirteen fields in one fixed order, and CREATOR rebuilds instances from that
 * stream.
 */
package com.galmezo.petpartner.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.galmezo.petpartner.adapters.RelatedObjectLoader;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.json.JSONObject;

public class PlaceReference extends GalmezoModelObject implements Parcelable {

    /**
     * Declaration order matters in three places. GetDBColumnNames returns the names in this order,
     * GetRemotePrimaryColumnIndex returns placeId's ordinal (1), and ObjectAtCursor indexes cursor
     * columns by ordinal. Inserting or reordering a constant therefore shifts every read that
     * comes after it.
     */
    public enum ColumnNames {
        _id(),
        placeId(),
        address1(),
        address2(),
        city(),
        emailAddress(),
        latitude(),
        longitude(),
        name(),
        phoneNumber(),
        referralCode(),
        state(),
        website(),
        zipCode();

        /**
         * Cached once because values() builds a new array on each call; GetDBColumnNames walks
         * this array.
         */
        public static final ColumnNames[] valuesList = ColumnNames.values();
    }

    public static String DB_TABLE_NAME = "placeReferences";
    /**
     * Column types follow the fields: ids and the referral code as int, coordinates as real, and
     * the rest as text. _id is assigned by SQLite on insert, which is why GetContentValues leaves
     * it out.
     */
    public static final String DB_CREATE_TABLE = "create table "
            + DB_TABLE_NAME
            + " (_id integer primary key autoincrement, "
            + ColumnNames.placeId.name() + " int, "
            + ColumnNames.address1.name() + " text, "
            + ColumnNames.address2.name() + " text, "
            + ColumnNames.city.name() + " text, "
            + ColumnNames.emailAddress.name() + " text, "
            + ColumnNames.latitude.name() + " real, "
            + ColumnNames.longitude.name() + " real, "
            + ColumnNames.name.name() + " text, "
            + ColumnNames.phoneNumber.name() + " text, "
            + ColumnNames.referralCode.name() + " int, "
            + ColumnNames.state.name() + " text, "
            + ColumnNames.website.name() + " text, "
            + ColumnNames.zipCode.name() + " text );";

    /**
     * Local SQLite row id. The value -1 marks an object that was not read from the table, and only
     * ObjectAtCursor sets it. It is not exposed to Gson and not written to a parcel.
     */
    public long rowId = -1;
    /**
     * placeId is the server-side key that GetRemotePrimaryKey returns; GetUpdateValues never
     * compares it because it identifies the row.
     */
    @Expose
    @SerializedName("placeId")
    private long placeId;

    @Expose
    @SerializedName("referralCode")
    private long referralCode;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("address1")
    private String address1;

    @Expose
    @SerializedName("address2")
    private String address2;

    @Expose
    @SerializedName("city")
    private String city;

    @Expose
    @SerializedName("state")
    private String state;

    @Expose
    @SerializedName("zipCode")
    private String zipCode;

    @Expose
    @SerializedName("phoneNumber")
    private String phoneNumber;

    @Expose
    @SerializedName("website")
    private String website;

    @Expose
    @SerializedName("emailAddress")
    private String emailAddress;

    /**
     * Boxed Float rather than float, so a missing coordinate stays null through the cursor, parcel
     * and update paths instead of becoming 0.0.
     */
    @Expose
    @SerializedName("latitude")
    private Float latitude;

    @Expose
    @SerializedName("longitude")
    private Float longitude;

    /**
     * Reads the thirteen values in exactly the order writeToParcel writes them; a different order
     * would put values in the wrong fields or fail a cast. The (Long) casts unbox into primitive
     * fields, which works because writeToParcel always writes those two as boxed longs. rowId is
     * not in the stream, so a rebuilt object keeps its default of -1.
     */
    protected PlaceReference(Parcel in) {
        placeId = (Long) in.readValue(long.class.getClassLoader());
        referralCode = (Long) in.readValue(long.class.getClassLoader());
        name = (String) in.readValue(String.class.getClassLoader());
        address1 = (String) in.readValue(String.class.getClassLoader());
        address2 = (String) in.readValue(String.class.getClassLoader());
        city = (String) in.readValue(String.class.getClassLoader());
        state = (String) in.readValue(String.class.getClassLoader());
        zipCode = (String) in.readValue(String.class.getClassLoader());
        phoneNumber = (String) in.readValue(String.class.getClassLoader());
        website = (String) in.readValue(String.class.getClassLoader());
        emailAddress = (String) in.readValue(String.class.getClassLoader());
        latitude = (Float) in.readValue(Float.class.getClassLoader());
        longitude = (Float) in.readValue(Float.class.getClassLoader());
    }

    /**
     * Builds a full row for insert with every column except _id, which SQLite assigns. Null
     * strings and coordinates go in as SQL NULL, and the enum names keep the keys in step with
     * DB_CREATE_TABLE.
     */
    @Override
    public ContentValues GetContentValues() {
        ContentValues values = new ContentValues();
        values.put(ColumnNames.placeId.name(), placeId);
        values.put(ColumnNames.address1.name(), address1);
        values.put(ColumnNames.address2.name(), address2);
        values.put(ColumnNames.city.name(), city);
        values.put(ColumnNames.emailAddress.name(), emailAddress);
        values.put(ColumnNames.latitude.name(), latitude);
        values.put(ColumnNames.longitude.name(), longitude);
        values.put(ColumnNames.name.name(), name);
        values.put(ColumnNames.phoneNumber.name(), phoneNumber);
        values.put(ColumnNames.referralCode.name(), referralCode);
        values.put(ColumnNames.state.name(), state);
        values.put(ColumnNames.website.name(), website);
        values.put(ColumnNames.zipCode.name(), zipCode);
        return values;
    }

    /**
     * Returns the enum names in declaration order, including _id. Using this array as a query
     * projection gives a cursor whose column indexes equal the ordinals that ObjectAtCursor reads.
     */
    @Override
    public String[] GetDBColumnNames() {
        int length = ColumnNames.valuesList.length;
        String[] values = new String[length];
        for( int i = 0; i < length; i++) {
            values[i] = ColumnNames.valuesList[i].toString();
        }
        return values;
    }

    @Override
    public String GetDBTableName() { return DB_TABLE_NAME; }
    @Override
    public long GetLocalPrimaryKey() { return rowId; }
    /**
     * Position of placeId in GetDBColumnNames and in cursors projected with it: ordinal 1.
     */
    @Override
    public int GetRemotePrimaryColumnIndex() { return ColumnNames.placeId.ordinal(); }
    @Override
    public long GetRemotePrimaryKey() { return placeId; }
    @Override
    public GalmezoModelObject ObjectFromJSON(JSONObject json) { return null; }
    @Override
    public void CreateRelatedObjects(RelatedObjectLoader loader) { }

    /**
     * Compares an incoming copy with this stored one and returns only the columns to change, for
     * use as an update row. A null string or coordinate in the incoming object is skipped, so it
     * never clears a stored value. For example, a stored city "Springfield" with an incoming null
     * adds nothing, while an incoming "Shelbyville" adds city=Shelbyville. The argument must be a
     * PlaceReference or the cast throws ClassCastException. An empty result means nothing differs.
     */
    @Override
    public ContentValues GetUpdateValues(GalmezoModelObject object) {
        PlaceReference parcel = (PlaceReference)object;
        ContentValues values = new ContentValues();

        if((parcel.address1 != null) && (!parcel.address1.equals(address1))) {
            values.put(ColumnNames.address1.name(), parcel.address1);
        }
        if((parcel.address2 != null) && (!parcel.address2.equals(address2))) {
            values.put(ColumnNames.address2.name(), parcel.address2);
        }
        if((parcel.city != null) && (!parcel.city.equals(city))) {
            values.put(ColumnNames.city.name(), parcel.city);
        }
        if((parcel.emailAddress != null) && (!parcel.emailAddress.equals(emailAddress))) {
            values.put(ColumnNames.emailAddress.name(), parcel.emailAddress);
        }
        // Float.equals compares through floatToIntBits, so 0.0f and -0.0f count as different
        // values, and a NaN equals another NaN.
        if((parcel.latitude != null) && (!parcel.latitude.equals(latitude))) {
            values.put(ColumnNames.latitude.name(), parcel.latitude);
        }
        if((parcel.longitude != null) && (!parcel.longitude.equals(longitude))) {
            values.put(ColumnNames.longitude.name(), parcel.longitude);
        }
        if((parcel.name != null) && (!parcel.name.equals(name))) {
            values.put(ColumnNames.name.name(), parcel.name);
        }
        if((parcel.phoneNumber != null) && (!parcel.phoneNumber.equals(phoneNumber))) {
            values.put(ColumnNames.phoneNumber.name(), parcel.phoneNumber);
        }
        // referralCode is a primitive, so it has no null case; any difference is written,
        // including a change to 0.
        if(parcel.referralCode != referralCode) {
            values.put(ColumnNames.referralCode.name(), parcel.referralCode);
        }
        if((parcel.state != null) && (!parcel.state.equals(state))) {
            values.put(ColumnNames.state.name(), parcel.state);
        }
        if((parcel.website != null) && (!parcel.website.equals(website))) {
            values.put(ColumnNames.website.name(), parcel.website);
        }
        if((parcel.zipCode != null) && (!parcel.zipCode.equals(zipCode))) {
            values.put(ColumnNames.zipCode.name(), parcel.zipCode);
        }

        return values;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public Float getLatitude() {
        return latitude;
    }

    public void setLatitude(Float latitude) {
        this.latitude = latitude;
    }

    public Float getLongitude() {
        return longitude;
    }

    public void setLongitude(Float longitude) {
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public long getPlaceId() {
        return placeId;
    }

    public void setPlaceId(long placeId) {
        this.placeId = placeId;
    }

    public long getReferralCode() {
        return referralCode;
    }

    public void setReferralCode(long referralCode) {
        this.referralCode = referralCode;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public PlaceReference() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags each value with its type and accepts null, so null strings and
        // coordinates survive the round trip. The order here must match the Parcel constructor.
        dest.writeValue(placeId);
        dest.writeValue(referralCode);
        dest.writeValue(name);
        dest.writeValue(address1);
        dest.writeValue(address2);
        dest.writeValue(city);
        dest.writeValue(state);
        dest.writeValue(zipCode);
        dest.writeValue(phoneNumber);
        dest.writeValue(website);
        dest.writeValue(emailAddress);
        dest.writeValue(latitude);
        dest.writeValue(longitude);
    }

    @Override
    public GalmezoModelObject ObjectAtCursor(RelatedObjectLoader loader, Cursor cursor) {
        // Reads columns by ordinal, so the cursor must list them in ColumnNames order, as a query
        // projected with GetDBColumnNames does.
        PlaceReference reference = new PlaceReference();
        // rowId is set only here, which is what gives GetLocalPrimaryKey a real key instead of -1.
        reference.rowId = cursor.getLong(ColumnNames._id.ordinal());

        reference.placeId = cursor.getLong(ColumnNames.placeId.ordinal());
        reference.referralCode = cursor.getLong(ColumnNames.referralCode.ordinal());
        reference.address1 = cursor.getString(ColumnNames.address1.ordinal());
        reference.address2 = cursor.getString(ColumnNames.address2.ordinal());
        reference.city = cursor.getString(ColumnNames.city.ordinal());
        reference.emailAddress = cursor.getString(ColumnNames.emailAddress.ordinal());
        // getFloat returns a primitive, so a NULL coordinate is checked first and kept as the null
        // that was stored.
        reference.latitude = cursor.isNull(ColumnNames.latitude.ordinal()) ? null : cursor.getFloat(ColumnNames.latitude.ordinal());
        reference.longitude = cursor.isNull(ColumnNames.longitude.ordinal()) ? null : cursor.getFloat(ColumnNames.longitude.ordinal());

        reference.name = cursor.getString(ColumnNames.name.ordinal());
        reference.phoneNumber = cursor.getString(ColumnNames.phoneNumber.ordinal());
        reference.state = cursor.getString(ColumnNames.state.ordinal());
        reference.website = cursor.getString(ColumnNames.website.ordinal());
        reference.zipCode = cursor.getString(ColumnNames.zipCode.ordinal());

        return reference;
    }

    /**
     * Android uses this to rebuild instances from a parcel through the protected constructor;
     * newArray only allocates the typed array.
     */
    public static final Parcelable.Creator<PlaceReference> CREATOR =
            new Parcelable.Creator<PlaceReference>() {
                @Override
                public PlaceReference createFromParcel(Parcel in) {
                    return new PlaceReference(in);
                }

                @Override
                public PlaceReference[] newArray(int size) {
                    return new PlaceReference[size];
                }
            };

    /**
     * Debug text built with commons-lang ToStringBuilder. It lists the Gson-exposed fields except
     * address2 and does not include rowId.
     */
    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("placeId", placeId)
                .append("referralCode", referralCode)
                .append("name", name)
                .append("address1", address1)
                .append("city", city)
                .append("state", state)
                .append("zipCode", zipCode)
                .append("phoneNumber", phoneNumber)
                .append("website", website)
                .append("emailAddress", emailAddress)
                .append("latitude", latitude)
                .append("longitude", longitude)
                .toString();
    }
}
