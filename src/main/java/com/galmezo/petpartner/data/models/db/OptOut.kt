/*
 * Records one opt-out in the optOut table: a place reference code with an optional channel and an
 * optional message category. Both enums are stored as their ordinal ints. getContentValues writes
 * them, objectAtCursor turns them back with fromKey, and getUpdateValues sends only a changed
 * non-null channel or type. The Gson names on the enum constants equal their ordinals, so JSON and
 * the database use the same code for each entry.
 */
package com.galmezo.petpartner.data.models.db

import android.content.ContentValues
import android.database.Cursor
import com.google.gson.annotations.SerializedName
import com.galmezo.petpartner.data.local.PrinoTecDB

class OptOut : PrinoTecModel() {

    /**
     * rowId and placeRefCode stay -1 until set; placeRefCode is the remote key returned by
     * getRemotePrimaryKey.
     */
    var rowId: Long = -1
    var placeRefCode: Long = -1
    var communicationChannel : Channel? = null
    var communicationType : Category? = null

    override fun createRelatedObjects(db: PrinoTecDB?) {
    }

    override fun getRemotePrimaryColumnIndex(): Int {
        return ColumnNames.placeRefCode.ordinal
    }

    override fun getRemotePrimaryKey(): Long {
        return placeRefCode
    }

    override fun getLocalPrimaryKey(): Long {
        return rowId
    }

    override fun getContentValues(): ContentValues {
        val values = ContentValues()

        values.put("placeRefCode", placeRefCode)
        // A null channel or type is not put, so an insert leaves that column NULL, and
        // objectAtCursor reads it back as null; Push is stored as 2.
        communicationChannel?.let {
            values.put("communicationChannel", communicationChannel?.ordinal)
        }
        communicationType?.let {
            values.put("communicationType", communicationType?.ordinal)
        }

        return values
    }

    /**
     * With as?, a model of another type yields empty values. The channel and type are each written
     * only when non-null and different from this row's.
     */
    override fun getUpdateValues(newObject: PrinoTecModel?): ContentValues? {
        val values = ContentValues()
        val optOut = newObject as? OptOut

        optOut?.let {
            // placeRefCode is not compared here, so only the two enum columns can change through
            // this path.
            optOut.communicationChannel?.let {
                if (optOut.communicationChannel != communicationChannel) {
                    values.put("communicationChannel", optOut.communicationChannel?.ordinal)
                }
            }
            optOut.communicationType?.let {
                if (optOut.communicationType != communicationType) {
                    values.put("communicationType", optOut.communicationType?.ordinal)
                }
            }
        }

        return values
    }

    override fun getDBColumnNames(): Array<String> {
        val arr = arrayOfNulls<String>(ColumnNames.valuesList.size)

        for (i in ColumnNames.valuesList.indices) {
            arr[i] = ColumnNames.valuesList[i].toString()
        }

        return arr as Array<String>
    }

    /**
     * A NULL column, or an ordinal with no matching entry, reads back as null.
     */
    override fun objectAtCursor(db: PrinoTecDB?, c: Cursor?): OptOut {
        val optOut = OptOut()

        c?.let {
            // Values are read by ColumnNames ordinal, so the cursor must hold the columns in that
            // order, as a query with getDBColumnNames gives; a null cursor returns a default
            // OptOut.
            optOut.rowId = c.getLong(ColumnNames._id.ordinal)
            optOut.placeRefCode = c.getLong(ColumnNames.placeRefCode.ordinal)
            optOut.communicationChannel = if (c.isNull(ColumnNames.communicationChannel.ordinal)) null else Channel.fromKey(c.getInt(ColumnNames.communicationChannel.ordinal))
            optOut.communicationType = if (c.isNull(ColumnNames.communicationType.ordinal)) null else Category.fromKey(c.getInt(ColumnNames.communicationType.ordinal))
        }

        return optOut
    }

    override fun getDBTableName(): String {
        return DB_TABLE_NAME
    }

    enum class Channel {
        @SerializedName("0")
        Email,
        @SerializedName("1")
        SMS,
        @SerializedName("2")
        Push,
        @SerializedName("3")
        Postal;

        companion object {
            /**
             * A linear scan over the entries: 1 gives SMS, while 7 or -1 gives null.
             */
            fun fromKey(key: Int): Channel? {
                for (e in values()) {
                    if (e.ordinal == key) {
                        return e
                    }
                }
                return null
            }
        }
    }

    enum class Category {

        @SerializedName("0")
        MassMessage,

        @SerializedName("1")
        PetBirthday,

        @SerializedName("2")
        TwoWay,

        @SerializedName("3")
        InsuranceMarketingv,

        @SerializedName("4")
        PdCore,

        @SerializedName("5")
        DirectMessage,

        @SerializedName("6")
        AppMarketing;

        companion object {
            /**
             * The same lookup as Channel.fromKey: 6 gives AppMarketing and 7 gives null.
             */
            fun fromKey(key: Int): Category? {
                for (e in values()) {
                    if (e.ordinal == key) {
                        return e
                    }
                }
                return null
            }
        }
    }

    /**
     * The order matches DB_CREATE_TABLE and gives the indexes that objectAtCursor reads.
     */
    enum class ColumnNames {
        _id,
        placeRefCode,
        communicationChannel,
        communicationType;

        companion object {
            val valuesList = entries.toTypedArray()
        }
    }

    companion object {
        var DB_TABLE_NAME = "optOut"

        val DB_CREATE_TABLE = ("create table "
                + DB_TABLE_NAME + " (_id integer primary key autoincrement, placeRefCode int, communicationChannel int, communicationType int);")
    }
}
