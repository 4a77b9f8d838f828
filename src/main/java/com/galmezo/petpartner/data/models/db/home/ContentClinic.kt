/*
 * Stores the referral code paired with a content id in the contentClinic table through the
 * PrinoTecModel overrides. objectAtCursor reads columns by ColumnNames ordinal, so the cursor must
 * follow the enum order. Updates overwrite both fields rather than diffing them.
 */
package com.galmezo.petpartner.data.models.db.home

import android.content.ContentValues
import android.database.Cursor
import com.galmezo.petpartner.data.local.PrinoTecDB
import com.galmezo.petpartner.data.models.db.PrinoTecModel

class ContentClinic :  PrinoTecModel() {

    /**
     * A null contentId makes getRemotePrimaryKey return -1.
     */
    var contentId: Int? = null
    var referralCode: Int? = null
    /**
     * Stays -1 until filled from a cursor's _id column, and is never written to ContentValues.
     */
    var rowId: Long = -1

    /**
     * Ordinals are the cursor column indices used in objectAtCursor, so the order must match the
     * table.
     */
    enum class ColumnNames {
        _id,
        contentId,
        referralCode;

        companion object {
            val valuesList = values()
        }
    }

    override fun getContentValues(): ContentValues {
        val values = ContentValues()
        values.put(ColumnNames.contentId.toString(), contentId)
        values.put(ColumnNames.referralCode.toString(), referralCode)
        return values
    }

    override fun getRemotePrimaryKey(): Long {
        return contentId?.toLong() ?: -1
    }

    override fun getLocalPrimaryKey(): Long {
        return rowId
    }

    override fun getRemotePrimaryColumnIndex(): Int {
        return ColumnNames.contentId.ordinal
    }

    override fun getDBTableName(): String {
        return DB_TABLE_NAME
    }

    override fun getDBColumnNames(): Array<String> {
        return ColumnNames.valuesList.map { it.toString() }.toTypedArray()
    }

    /**
     * A null cursor yields a blank object with rowId -1 and null fields.
     */
    override fun objectAtCursor(db: PrinoTecDB?, cursor: Cursor?): ContentClinic {
        val obj = ContentClinic()
        if(cursor != null){
            obj.rowId = cursor.getLong(ColumnNames._id.ordinal)
            obj.contentId = cursor.getInt(ColumnNames.contentId.ordinal)
            obj.referralCode = cursor.getInt(ColumnNames.referralCode.ordinal)        }
        return obj
    }

    /**
     * Writes both fields from newer every time, nulls included. The unchecked cast throws
     * ClassCastException for any other model type, and a null newer gives empty values.
     */
    override fun getUpdateValues(newer: PrinoTecModel?): ContentValues {
        val values = ContentValues()
        if (newer != null) {
            val other = newer as ContentClinic
            values.put(ColumnNames.contentId.toString(), other.contentId)
            values.put(ColumnNames.referralCode.toString(), other.referralCode)
        }
        return values
    }

    override fun createRelatedObjects(db: PrinoTecDB?) {
        // do nothing
    }

    companion object {
        var DB_TABLE_NAME = "contentClinic"
        /**
         * _id is an integer primary key without autoincrement, so SQLite assigns it as the rowid
         * alias when none is supplied.
         */
        val DB_CREATE_TABLE = "create table $DB_TABLE_NAME (" +
                "${ColumnNames._id} integer primary key, " +
                "${ColumnNames.contentId} int, " +
                "${ColumnNames.referralCode} int " +
                ");"
    }
}
