/*
 * Persists one measurement type, holding a singular and a plural name, in a local SQLite table and
 * passes it between components as a Parcel. Rows are written through getContentValues, refreshed
 * through getUpdateValues against a newer copy, and rebuilt by objectAtCursor. Cursor reads use
 * ColumnNames ordinals as indexes, so the enum, the create-table column list and any projection
 * must share one order; name is kept in the displayName column.
 */
package com.galmezo.petpartner.data.models.db.nutrition

import android.content.ContentValues
import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable
import com.galmezo.petpartner.data.local.PrinoTecDB
import com.galmezo.petpartner.data.models.db.PrinoTecModel

/**
 * Both ids stay -1 until a database row or server record supplies them.
 */
data class MeasurementType(
    var rowId: Long = -1L,
    var measurementTypeId: Long = -1L,
    var name: String? = null,
    var pluralName: String? = null,
    var existsOnServer: Boolean = true
) : PrinoTecModel(), Parcelable {
    companion object {
        const val DB_TABLE_NAME = "measurementType"
        // Database creation SQL statement.
        var DB_CREATE_TABLE = "create table measurementType (_id integer primary key autoincrement, measurementTypeId int, displayName text, pluralName text, existsOnServer int );"

        @JvmField
        val CREATOR: Parcelable.Creator<MeasurementType> = object : Parcelable.Creator<MeasurementType> {
            // Must read in writeToParcel's order; the final int maps to true when non-zero.
            override fun createFromParcel(source: Parcel): MeasurementType {
                return MeasurementType(
                    source.readLong(),
                    source.readLong(),
                    source.readString(),
                    source.readString(),
                    source.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<MeasurementType?> {
                return arrayOfNulls(size)
            }
        }

        // Ordinals are used as cursor column indexes.
        enum class ColumnNames() {
            /**
             * Ordinal 0 is the cursor index for rowId; measurementTypeId at ordinal 1 is what
             * getRemotePrimaryColumnIndex returns.
             */
            _id,
            measurementTypeId,
            displayName,
            pluralName,
            existsOnServer;

            companion object {
                val valuesList = entries.toTypedArray()
            }
        }
    }

    override fun getDBTableName(): String = DB_TABLE_NAME

    /**
     * No _id entry, so each insert gets an autoincremented local key.
     */
    override fun getContentValues(): ContentValues = ContentValues().apply {
        put(ColumnNames.measurementTypeId.toString(), measurementTypeId)

        put(ColumnNames.displayName.toString(), name)
        put(ColumnNames.pluralName.toString(), pluralName)

        // SQLite binds the Boolean as 1 or 0, matching the == 1 test in objectAtCursor.
        put(ColumnNames.existsOnServer.toString(), existsOnServer)
    }

    override fun getLocalPrimaryKey(): Long = rowId

    override fun getRemotePrimaryKey(): Long = measurementTypeId

    override fun getDBColumnNames(): Array<String> =
        Array(ColumnNames.valuesList.size) { i -> ColumnNames.valuesList[i].toString() }

    override fun getRemotePrimaryColumnIndex(): Int = ColumnNames.measurementTypeId.ordinal

    /**
     * Returns a new MeasurementType. A null cursor gives default ids and null names with
     * existsOnServer false; otherwise the cursor must sit on a row whose columns follow
     * ColumnNames.
     */
    override fun objectAtCursor(db: PrinoTecDB?, cursor: Cursor?): PrinoTecModel {
        return MeasurementType().apply {

            cursor?.also { c ->
                rowId = c.getLong(ColumnNames._id.ordinal)
                measurementTypeId = c.getLong(ColumnNames.measurementTypeId.ordinal)
                name = c.getString(ColumnNames.displayName.ordinal)
                pluralName = c.getString(ColumnNames.pluralName.ordinal)
            }
            existsOnServer = cursor != null && cursor.getInt(ColumnNames.existsOnServer.ordinal) == 1
        }
    }

    /**
     * Diffs model, the incoming copy, against this stored copy and puts model's value for each
     * changed name column, so pluralName going from "cup" to "cups" yields one entry. Ids are
     * never included and a null model gives empty values.
     */
    override fun getUpdateValues(model: PrinoTecModel?): ContentValues {
        return ContentValues().apply {
            model?.also { m ->
                val comparison = (m as MeasurementType)
                if (comparison.name != name) {
                    put(ColumnNames.displayName.toString(), comparison.name)
                }
                if (comparison.pluralName != pluralName) {
                    put(ColumnNames.pluralName.toString(), comparison.pluralName)
                }
                // A true incoming flag is always written; a false one is left out.
                if (comparison.existsOnServer) {
                    put(ColumnNames.existsOnServer.toString(), comparison.existsOnServer)
                }
            }
        }
    }
    override fun createRelatedObjects(db: PrinoTecDB?) {

    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.also {
            it.writeLong(rowId)
            it.writeLong(measurementTypeId)
            it.writeString(name)
            it.writeString(pluralName)
            it.writeInt(if (existsOnServer) 1 else 0)
        }
    }

    override fun toString(): String {
        return "MeasurementType(rowId=$rowId, measurementTypeId=$measurementTypeId, name=$name, pluralName=$pluralName, existsOnServer=$existsOnServer)"
    }

    /**
     * Mixes the five fields with multiplier 31, counting a null name or pluralName as 0, which
     * keeps it consistent with equals.
     */
    override fun hashCode(): Int {
        var result = rowId.hashCode()
        result = 31 * result + measurementTypeId.hashCode()
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (pluralName?.hashCode() ?: 0)
        result = 31 * result + existsOnServer.hashCode()
        return result
    }

    /**
     * Compares every field including rowId, so two copies that differ only in local key are
     * unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MeasurementType) return false

        if (rowId != other.rowId) return false
        if (measurementTypeId != other.measurementTypeId) return false
        if (name != other.name) return false
        if (pluralName != other.pluralName) return false
        if (existsOnServer != other.existsOnServer) return false

        return true
    }
}
