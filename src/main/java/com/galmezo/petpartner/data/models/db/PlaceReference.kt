/*
 * Maps one place record between a Gson-annotated object, an SQLite row in the placeReferences
 * table and an Android Parcel. The ColumnNames enum is the shared key. Its ordinals give the
 * cursor positions that objectAtCursor reads and the remote key index, and its column strings name
 * both the CREATE TABLE columns and the ContentValues keys. Rows are written whole through
 * getContentValues, or as changes only through getUpdateValues, and are read back one at a time by
 * objectAtCursor. writeToParcel and Creator.createFromParcel must walk the fields in the same
 * order, with a presence flag before each coordinate.
 */
package com.galmezo.petpartner.data.models.db

import android.content.ContentValues
import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.galmezo.petpartner.data.local.PrinoTecDB

/**
 * The constructor defaults mark an object not yet loaded from the table: rowId is -1 until a
 * stored row supplies its _id, both numeric ids are 0, and every text field and coordinate is
 * null.
 */
open class PlaceReference(
    rowId: Long = -1,
    placeId: Long = 0,
    referralCode: Long = 0,
    name: String? = null,
    address1: String? = null,
    address2: String? = null,
    city: String? = null,
    state: String? = null,
    zipCode: String? = null,
    phoneNumber: String? = null,
    website: String? = null,
    emailAddress: String? = null,
    latitude: Float? = null,
    longitude: Float? = null
) : PrinoTecModel(), Parcelable {
    /**
     * Constants are declared in the same order as the columns in DB_CREATE_TABLE, so each ordinal
     * is that column's index; latitude, for example, is 6. Only placeReferenceName has a column
     * string ("name") that differs from its constant name. Reordering or inserting a constant
     * shifts every index that objectAtCursor and getRemotePrimaryColumnIndex use.
     */
    enum class ColumnNames(val columnName: String) {
        _id("_id"),
        placeId("placeId"),
        address1("address1"),
        address2("address2"),
        city("city"),
        emailAddress("emailAddress"),
        latitude("latitude"),
        longitude("longitude"),
        placeReferenceName("name"),
        phoneNumber("phoneNumber"),
        referralCode("referralCode"),
        state("state"),
        website("website"),
        zipCode("zipCode");
        companion object {
            /**
             * values() returns a fresh array on each call, so one copy is kept here for the
             * per-column lookups in getDBColumnNames.
             */
            val valuesList = values()
        }
    }

    //Values
    var rowId: Long = rowId
    @Expose
    @SerializedName("placeId")
    var placeId: Long = placeId
    @Expose
    @SerializedName("referralCode")
    var referralCode: Long = referralCode
    @Expose
    @SerializedName("name")
    var name: String? = name
    @Expose
    @SerializedName("address1")
    var address1: String? = address1
    @Expose
    @SerializedName("address2")
    var address2: String? = address2
    @Expose
    @SerializedName("city")
    var city: String? = city
    @Expose
    @SerializedName("state")
    var state: String? = state
    @Expose
    @SerializedName("zipCode")
    var zipCode: String? = zipCode
    @Expose
    @SerializedName("phoneNumber")
    var phoneNumber: String? = phoneNumber
    @Expose
    @SerializedName("website")
    var website: String? = website
    @Expose
    @SerializedName("emailAddress")
    var emailAddress: String? = emailAddress
    /**
     * A null coordinate means no position is known. The parcel flag and the NULL check in
     * objectAtCursor both keep that null distinct from 0.
     */
    @Expose
    @SerializedName("latitude")
    var latitude: Float? = latitude
    @Expose
    @SerializedName("longitude")
    var longitude: Float? = longitude

    companion object {
        /**
         * DB_CREATE_TABLE reads this name once, when the companion initializes, while
         * getDBTableName reads it on each call.
         */
        var DB_TABLE_NAME: String = "placeReferences"
        /**
         * _id is an autoincrement primary key, so an insert without _id gets the next row id.
         * Coordinates are real columns and both ids are int columns.
         */
        val DB_CREATE_TABLE = "create table $DB_TABLE_NAME (" +
                "${ColumnNames._id.columnName} integer primary key autoincrement, " +
                "${ColumnNames.placeId.columnName} int, " +
                "${ColumnNames.address1.columnName} text, " +
                "${ColumnNames.address2.columnName} text, " +
                "${ColumnNames.city.columnName} text, " +
                "${ColumnNames.emailAddress.columnName} text, " +
                "${ColumnNames.latitude.columnName} real, " +
                "${ColumnNames.longitude.columnName} real, " +
                "${ColumnNames.placeReferenceName.columnName} text, " +
                "${ColumnNames.phoneNumber.columnName} text, " +
                "${ColumnNames.referralCode.columnName} int, " +
                "${ColumnNames.state.columnName} text, " +
                "${ColumnNames.website.columnName} text, " +
                "${ColumnNames.zipCode.columnName} text );"
        @JvmField val CREATOR: Parcelable.Creator<PlaceReference> = Creator()
    }

    class Creator : Parcelable.Creator<PlaceReference> {
        override fun createFromParcel(source: Parcel): PlaceReference {
            // Kotlin evaluates arguments in the order they are written. This list must therefore
            // read in exactly the order writeToParcel writes: three longs, then nine strings from
            // name to emailAddress, then a flag and an optional float for each coordinate.
            return PlaceReference(
                rowId = source.readLong(),
                placeId = source.readLong(),
                referralCode = source.readLong(),
                name = source.readString(),
                address1 = source.readString(),
                address2 = source.readString(),
                city = source.readString(),
                state = source.readString(),
                zipCode = source.readString(),
                phoneNumber =  source.readString(),
                website = source.readString(),
                emailAddress = source.readString(),
                latitude = if (source.readInt() == 0) null else source.readFloat(),
                longitude = if (source.readInt() == 0) null else source.readFloat()
            )
        }

        override fun newArray(size: Int): Array<PlaceReference?> {
            return arrayOfNulls(size)
        }
    }

    override fun getDBTableName(): String {
        return DB_TABLE_NAME
    }

    override fun createRelatedObjects(db: PrinoTecDB?) {

    }

    /**
     * Every column except _id is included, so on insert the autoincrement key supplies the row id.
     * Null strings and coordinates are stored as NULL.
     */
    override fun getContentValues(): ContentValues {
        return ContentValues().apply {
            put(ColumnNames.placeId.columnName, placeId)
            put(ColumnNames.address1.columnName, address1)
            put(ColumnNames.address2.columnName, address2)
            put(ColumnNames.city.columnName, city)
            put(ColumnNames.emailAddress.columnName, emailAddress)
            put(ColumnNames.latitude.columnName, latitude)
            put(ColumnNames.longitude.columnName, longitude)
            put(ColumnNames.placeReferenceName.columnName, name)
            put(ColumnNames.phoneNumber.columnName, phoneNumber)
            put(ColumnNames.referralCode.columnName, referralCode)
            put(ColumnNames.state.columnName, state)
            put(ColumnNames.website.columnName, website)
            put(ColumnNames.zipCode.columnName, zipCode)
        }
    }

    /**
     * The result lists the columns in ordinal order, with "name" at index 8, so a cursor queried
     * with this projection has each column at its enum ordinal, as objectAtCursor expects. The
     * when branch is needed because toString gives the constant name "placeReferenceName", not the
     * column "name".
     */
    override fun getDBColumnNames(): Array<String> {
        return Array(ColumnNames.valuesList.size) {
            when (ColumnNames.valuesList[it]) {
                ColumnNames.placeReferenceName -> ColumnNames.placeReferenceName.columnName
                else ->ColumnNames.valuesList[it].toString()
            }
        }
    }

    /**
     * Returns only the fields of model that are non-null and differ from this instance, so a null
     * in model never clears a stored value, and placeId is never included. model must be a
     * PlaceReference or null; null yields empty values. For example, if this city is "Austin" and
     * model's is "Boston", the result is {city: "Boston"}; if model's city is null, nothing is
     * added.
     */
    override fun getUpdateValues(model: PrinoTecModel?): ContentValues {
        val placeReference = model as PlaceReference?
        return ContentValues().apply {
            if (placeReference != null) {
                placeReference.address1?.let {
                    if (it != address1) {
                        put(ColumnNames.address1.columnName, placeReference.address1)
                    }
                }
                placeReference.address2?.let {
                    if (it != address2) {
                        put(ColumnNames.address2.columnName, placeReference.address2)
                    }
                }
                placeReference.city?.let {
                    if (it != city) {
                        put(ColumnNames.city.columnName, placeReference.city)
                    }
                }
                placeReference.emailAddress?.let {
                    if (it != emailAddress) {
                        put(ColumnNames.emailAddress.columnName, placeReference.emailAddress)
                    }
                }
                // The coordinates follow the same rule through explicit null checks: model
                // latitude 12.5 against this 12.5 is skipped, and null is skipped.
                if (placeReference.latitude != null && placeReference.latitude != latitude) {
                    put(ColumnNames.latitude.columnName, placeReference.latitude)
                }
                if (placeReference.longitude != null && placeReference.longitude != longitude) {
                    put(ColumnNames.longitude.columnName, placeReference.longitude)
                }
                placeReference.name?.let {
                    if (it != name) {
                        put(ColumnNames.placeReferenceName.columnName, placeReference.name)
                    }
                }
                placeReference.phoneNumber?.let {
                    if (it != phoneNumber) {
                        put(ColumnNames.phoneNumber.columnName, placeReference.phoneNumber)
                    }
                }
                // referralCode is a non-null Long, so it is compared without a null guard, and a
                // change to 0 is written too.
                if (placeReference.referralCode != referralCode) {
                    put(ColumnNames.referralCode.columnName, placeReference.referralCode)
                }
                placeReference.state?.let {
                    if (it != state) {
                        put(ColumnNames.state.columnName, placeReference.state)
                    }
                }
                placeReference.website?.let {
                    if (it != website) {
                        put(ColumnNames.website.columnName, placeReference.website)
                    }
                }
                placeReference.zipCode?.let {
                    if (it != zipCode) {
                        put(ColumnNames.zipCode.columnName, placeReference.zipCode)
                    }

                }
            }
        }
    }

    override fun getRemotePrimaryKey(): Long {
        return placeId
    }

    /**
     * Index 1 is placeId's position both in the table and in getDBColumnNames.
     */
    override fun getRemotePrimaryColumnIndex(): Int {
        return ColumnNames.placeId.ordinal
    }

    /**
     * This is -1 for an object built with the constructor defaults and becomes the table's _id
     * once objectAtCursor loads it.
     */
    override fun getLocalPrimaryKey(): Long {
        return rowId
    }

    // Parcelable
    override fun describeContents(): Int = 0
    /**
     * The write order here is the parcel format that Creator.createFromParcel reads back field by
     * field.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(rowId)
        dest.writeLong(placeId)
        dest.writeLong(referralCode)

        dest.writeString(name)
        dest.writeString(address1)
        dest.writeString(address2)
        dest.writeString(city)
        dest.writeString(state)
        dest.writeString(zipCode)
        dest.writeString(phoneNumber)
        dest.writeString(website)
        dest.writeString(emailAddress)
        // Each coordinate is written as an int flag, 0 for null or 1 followed by the float, so
        // null survives the round trip. Latitude 47.5 writes 1 and then 47.5, while null writes
        // only 0.
        if (latitude == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // latitude is a mutable property, so the compiler cannot smart-cast it after the null
            // check. The else branch already guarantees it is non-null here.
            dest.writeFloat(latitude!!)
        }
        if (longitude == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeFloat(longitude!!)
        }
    }

    //Queries
    override fun objectAtCursor(db: PrinoTecDB?, cursor: Cursor?): PrinoTecModel {
        // A null cursor returns this default object unchanged, with rowId -1. Only the cursor's
        // current row is read, so the caller positions it first.
        val reference = PlaceReference()

        cursor?.let {
            with(it) {
                // Columns are read by ordinal, which is correct only when the cursor's columns
                // come in ColumnNames order, as getDBColumnNames provides. getString yields null
                // for a NULL text column.
                reference.rowId = getLong(ColumnNames._id.ordinal)
                reference.placeId = getLong(ColumnNames.placeId.ordinal)
                reference.referralCode = getLong(ColumnNames.referralCode.ordinal)
                reference.address1 = getString(ColumnNames.address1.ordinal)
                reference.address2 = getString(ColumnNames.address2.ordinal)
                reference.city = getString(ColumnNames.city.ordinal)
                reference.emailAddress = getString(ColumnNames.emailAddress.ordinal)
                // A NULL column leaves the coordinate null, as getFloat alone would read 0.
                reference.latitude = if (isNull(ColumnNames.latitude.ordinal)) null else getFloat(ColumnNames.latitude.ordinal)
                reference.longitude = if (isNull(ColumnNames.longitude.ordinal)) null else getFloat(ColumnNames.longitude.ordinal)
                reference.name = getString(ColumnNames.placeReferenceName.ordinal)
                reference.phoneNumber = getString(ColumnNames.phoneNumber.ordinal)
                reference.state = getString(ColumnNames.state.ordinal)
                reference.website = getString(ColumnNames.website.ordinal)
                reference.zipCode = getString(ColumnNames.zipCode.ordinal)
            }
        }

        return reference
    }
}
