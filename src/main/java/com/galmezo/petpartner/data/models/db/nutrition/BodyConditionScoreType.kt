/*
 * Maps one body condition score type between a local SQLite table, a Parcel and memory.
 * getContentValues and getUpdateValues build rows for insert and update, objectAtCursor rebuilds
 * an instance from a query row, and the Parcelable pair copies it between components. ColumnNames
 * ordinals double as cursor indexes, so the enum order, the create-table column list and any query
 * projection must stay aligned; the name property lives in the displayName column.
 */
package com.galmezo.petpartner.data.models.db.nutrition

import android.content.ContentValues
import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable
import com.galmezo.petpartner.data.local.PrinoTecDB
import com.galmezo.petpartner.data.models.db.PrinoTecModel

/**
 * Both ids default to -1 until a database row or server record fills them; existsOnServer defaults
 * to true.
 */
data class BodyConditionScoreType(
    var rowId: Long = -1L,
    var bodyConditionScoreTypeId: Long = -1L,
    var name: String? = null,
    var description: String? = null,
    var existsOnServer: Boolean = true
) : PrinoTecModel(), Parcelable {
    companion object {
        const val DB_TABLE_NAME = "bodyConditionScoreType"
        // Database creation SQL statement.
        var DB_CREATE_TABLE = "create table bodyConditionScoreType (_id integer primary key autoincrement, bodyConditionScoreTypeId text, displayName text, description text, existsOnServer int );"

        /**
         * Reads fields in the same order writeToParcel writes them: row id, remote id, name,
         * description, then the flag as an int where any non-zero value means true.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<BodyConditionScoreType> = object : Parcelable.Creator<BodyConditionScoreType> {
            override fun createFromParcel(source: Parcel): BodyConditionScoreType {
                return BodyConditionScoreType(
                    source.readLong(),
                    source.readLong(),
                    source.readString(),
                    source.readString(),
                    source.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<BodyConditionScoreType?> {
                return arrayOfNulls(size)
            }
        }

        // Ordinals are used as cursor column indexes.
        enum class ColumnNames() {
            /**
             * _id must stay first because ordinal 0 is the cursor index for rowId; the rest follow
             * the create-table column order.
             */
            _id,
            bodyConditionScoreTypeId,
            displayName,
            description,
            existsOnServer;

            companion object {
                val valuesList = entries.toTypedArray()
            }
        }
    }

    override fun getDBTableName(): String = DB_TABLE_NAME

    /**
     * Leaves out _id so SQLite's autoincrement assigns the local key on insert.
     */
    override fun getContentValues(): ContentValues = ContentValues().apply {
        put(ColumnNames.bodyConditionScoreTypeId.toString(), bodyConditionScoreTypeId)

        put(ColumnNames.displayName.toString(), name)
        put(ColumnNames.description.toString(), description)

        put(ColumnNames.existsOnServer.toString(), existsOnServer)
    }

    override fun getLocalPrimaryKey(): Long = rowId

    override fun getRemotePrimaryKey(): Long = bodyConditionScoreTypeId

    override fun getDBColumnNames(): Array<String> =
        Array(ColumnNames.valuesList.size) { i -> ColumnNames.valuesList[i].toString() }

    override fun getRemotePrimaryColumnIndex(): Int = ColumnNames.bodyConditionScoreTypeId.ordinal

    /**
     * Builds a fresh instance rather than filling this one. With a null cursor every field keeps
     * its default except existsOnServer, which becomes false; otherwise the cursor must sit on a
     * row whose columns follow ColumnNames.
     */
    override fun objectAtCursor(db: PrinoTecDB?, cursor: Cursor?): PrinoTecModel {
        return BodyConditionScoreType().apply {

            cursor?.also { c ->
                rowId = c.getLong(ColumnNames._id.ordinal)
                bodyConditionScoreTypeId = c.getLong(ColumnNames.bodyConditionScoreTypeId.ordinal)
                description = c.getString(ColumnNames.description.ordinal)
                name = c.getString(ColumnNames.displayName.ordinal)
            }
            existsOnServer = cursor != null && cursor.getInt(ColumnNames.existsOnServer.ordinal) == 1
        }
    }

    /**
     * Treats this object as the stored row and model as the incoming one, returning only changed
     * columns filled from model: if name goes from "A" to "B" and description is unchanged, only
     * displayName is set. Neither id is included, a null model gives empty values, and a model of
     * another type throws ClassCastException.
     */
    override fun getUpdateValues(model: PrinoTecModel?): ContentValues {
        return ContentValues().apply {
            model?.also { m ->
                val comparison = (m as BodyConditionScoreType)
                if (comparison.name != name) {
                    put(ColumnNames.displayName.toString(), comparison.name)
                }
                if (comparison.description != description) {
                    put(ColumnNames.description.toString(), comparison.description)
                }
                // The flag is included only when the incoming value is true, whatever the stored
                // value; a false incoming flag adds no column.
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

    /**
     * This field order is the contract with CREATOR.createFromParcel; changing one side alone
     * shifts every later read.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.also {
            it.writeLong(rowId)
            it.writeLong(bodyConditionScoreTypeId)
            it.writeString(name)
            it.writeString(description)
            it.writeInt(if (existsOnServer) 1 else 0)
        }
    }

    override fun toString(): String {
        return "BodyConditionScoreType(rowId=$rowId, bodyConditionScoreTypeId=$bodyConditionScoreTypeId, name=$name, description=$description, existsOnServer=$existsOnServer)"
    }

    override fun hashCode(): Int {
        var result = rowId.hashCode()
        result = 31 * result + bodyConditionScoreTypeId.hashCode()
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (description?.hashCode() ?: 0)
        result = 31 * result + existsOnServer.hashCode()
        return result
    }

    /**
     * Equality includes rowId, so the same server record stored under two local rows is not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BodyConditionScoreType) return false

        if (rowId != other.rowId) return false
        if (bodyConditionScoreTypeId != other.bodyConditionScoreTypeId) return false
        if (name != other.name) return false
        if (description != other.description) return false
        if (existsOnServer != other.existsOnServer) return false

        return true
    }


}
