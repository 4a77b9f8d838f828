/*
 * Maps a place call-to-action type between a Kotlin object and one SQLite row of placeCTAType
 * through the PrinoTecModel hooks. getContentValues writes typeID and the name, objectAtCursor
 * reads a row back by enum position, and getUpdateValues reports only a changed name. Column
 * positions come from ColumnNames, so the projection built by getDBColumnNames and the cursor
 * reads stay in step.
 */
package com.galmezo.petpartner.data.models.db.place

import android.content.ContentValues
import android.database.Cursor
import com.galmezo.petpartner.data.local.PrinoTecDB
import com.galmezo.petpartner.data.models.db.PrinoTecModel

//region Type, Defaults, and Nested Classes
data class PlaceCTAType(
    var rowId: Long = -1L,
    var typeID: Long = -1L,
    var name: String? = ""
) : PrinoTecModel() {
//endregion

    override fun createRelatedObjects(db: PrinoTecDB?) {}

    override fun getDBTableName(): String {
        return DB_TABLE_NAME
    }

    /**
     * Names come out in enum order (_id, typeID, displayName), so a cursor queried with this array
     * has the indices objectAtCursor reads by ordinal.
     */
    override fun getDBColumnNames(): Array<String> {
        return Array(ColumnNames.valuesList.size) { "" }.also {
            ColumnNames.valuesList.indices.forEach { index ->
                it[index] = ColumnNames.valuesList[index].toString()
            }
        }
    }

    /**
     * _id is left out so SQLite assigns it on insert, and the name property is stored under the
     * displayName column.
     */
    override fun getContentValues(): ContentValues {
        return ContentValues().apply {
            put(ColumnNames.typeID.name, typeID)
            put(ColumnNames.displayName.name, name)
        }
    }

    /**
     * Only the name is compared, so a differing typeID yields no update. A null model gives empty
     * values, and a non-null model of another type makes the cast throw ClassCastException.
     */
    override fun getUpdateValues(model: PrinoTecModel?): ContentValues? {
        return ContentValues().also { cv ->
            if (model != null) {
                val type = model as PlaceCTAType
                if (type.name != name) cv.put(ColumnNames.displayName.name, type.name)
            }
        }
    }

    override fun getLocalPrimaryKey(): Long {
        return rowId
    }

    override fun getRemotePrimaryKey(): Long {
        return typeID
    }

    /**
     * typeID has ordinal 1, the second column.
     */
    override fun getRemotePrimaryColumnIndex(): Int {
        return ColumnNames.typeID.ordinal
    }

    override fun objectAtCursor(db: PrinoTecDB?, cursor: Cursor?): PrinoTecModel {
        return PlaceCTAType().apply {
            if (cursor != null) {
                rowId = cursor.getLong(ColumnNames._id.ordinal)
                typeID = cursor.getLong(ColumnNames.typeID.ordinal)
                name = cursor.getString(ColumnNames.displayName.ordinal)
            }
        }
    }

//region Defaults and  Nested Classes
    companion object {
        //region Database Model and SQL
        var DB_TABLE_NAME = "placeCTAType"
        /**
         * "integer primary key" makes _id the SQLite rowid alias. The string is built once, when
         * the companion initializes, from the table name held at that moment.
         */
        val DB_CREATE_TABLE = "create table " + DB_TABLE_NAME + " (" +
                ColumnNames._id.name + " integer primary key, " +
                ColumnNames.typeID.name + " int, " +
                ColumnNames.displayName.name + " text " +
                ");"

        enum class ColumnNames {
            _id,
            typeID,
            displayName;

            companion object {
                val valuesList = values()
            }
        }
        //endregion
    }
//endregion
}
