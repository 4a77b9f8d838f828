/*
 * Models a call-to-action that Gson fills from JSON and that is stored in the cta table.
 * createRelatedObjects copies style and dynamic text from its params list onto the object.
 * getContentValues writes every column except _id, getUpdateValues writes only the four core
 * columns of another Cta, and objectAtCursor rebuilds a Cta from one row. Reads go by ColumnNames
 * ordinal, so a cursor must use getDBColumnNames as its projection.
 */
package com.galmezo.petpartner.data.models.db.home

import android.content.ContentValues
import android.database.Cursor
import com.google.gson.annotations.SerializedName
import com.galmezo.petpartner.data.local.PrinoTecDB
import com.galmezo.petpartner.data.models.db.PrinoTecModel

class Cta : PrinoTecModel() {

    /**
     * Local SQLite id; stays -1 until objectAtCursor reads _id, and getContentValues never writes
     * it.
     */
    var rowId: Long = -1
    var contentId: Long = 0
    /**
     * Nullable, but every write stores null as WEBLINK's key 0.
     */
    var type: Type? = Type.WEBLINK
    var title: String? = null
    var url: String? = null
    /**
     * Stored in no column; only createRelatedObjects reads it.
     */
    var params: ArrayList<Params>? = null
    var backgroundColor: String? = null
    var textColor: String? = null
    var dynamicTitle: String? = null
    var dynamicShortContent: String? = null

    enum class Type(val key: Int) {
        @SerializedName("0")
        WEBLINK(0),

        @SerializedName("1")
        PETS_TAB(1),

        // Insurance
        @SerializedName("2")
        INSURANCE(2),

        // create a To-Do
        @SerializedName("3")
        CREATE_TO_DO(3),

        // request appointment
        @SerializedName("4")
        REQUEST_APPOINTMENT(4),

        // contact provider
        @SerializedName("5")
        CONTACT_PROVIDER(5),

        // send records to provider
        @SerializedName("6")
        SEND_RECORDS(6),

        // loyalty sign up
        @SerializedName("7")
        LOYALTY_SIGN_UP(7),

        // redeem reward
        @SerializedName("8")
        REDEEM_REWARD(8),

        // food guide
        @SerializedName("9")
        FOOD_GUIDE(9),

        // add food purchase
        @SerializedName("10")
        FOOD_PURCHASE(10);

        companion object {
            /**
             * Linear search by stored key; an unmatched key such as 11 or -1 falls back to WEBLINK
             * instead of throwing.
             */
            fun fromKey(key: Int): Type {
                for (scope in values()) {
                    if (scope.key == key) {
                        return scope
                    }
                }
                return WEBLINK
            }
        }
    }

    override fun createRelatedObjects(db: PrinoTecDB?) {
        // Inside apply the bare names resolve to the Params fields, so each non-null one
        // overwrites the Cta field. Params are visited in order, so with textColor A and then B
        // the result is B, and a null field keeps the earlier value.
        params?.map {
            it.apply {
                backgroundColor?.let {
                    this@Cta.backgroundColor = it
                }
                textColor?.let {
                    this@Cta.textColor = it
                }
                dynamicTitle?.let {
                    this@Cta.dynamicTitle = it
                }
                dynamicShortContent?.let {
                    this@Cta.dynamicShortContent = it
                }
            }
        }
    }

    // region database functions

    override fun getContentValues(): ContentValues =
        ContentValues().apply {
            put(ColumnNames.contentId.name, contentId)
            put(ColumnNames.type.name, (type ?: Type.WEBLINK).key)
            // Null title and url are stored as empty strings, while the four style columns may be
            // stored as null.
            put(ColumnNames.title.name, title ?: "")
            put(ColumnNames.url.name, url ?: "")
            put(ColumnNames.backgroundColor.name, backgroundColor)
            put(ColumnNames.textColor.name, textColor)
            put(ColumnNames.dynamicTitle.name, dynamicTitle)
            put(ColumnNames.dynamicShortContent.name, dynamicShortContent)
        }

    /**
     * Names follow ColumnNames declaration order, e.g. index 0 is "_id" and 1 is "type", matching
     * the ordinals objectAtCursor reads.
     */
    override fun getDBColumnNames(): Array<String> =
        Array(ColumnNames.valuesList.size) { "" }.also {
            for (index in ColumnNames.valuesList.indices) {
                it[index] = ColumnNames.valuesList[index].toString()
            }
        }

    override fun getDBTableName(): String = DB_TABLE_NAME

    override fun getLocalPrimaryKey(): Long = rowId

    override fun getRemotePrimaryColumnIndex(): Int = Content.ColumnNames.contentId.ordinal

    override fun getRemotePrimaryKey(): Long = contentId

    /**
     * Takes values from the passed model, not this object, and covers only contentId, type, title
     * and url, so style columns keep their stored values. A null model yields empty values and a
     * non-Cta model throws ClassCastException.
     */
    override fun getUpdateValues(model: PrinoTecModel?): ContentValues {
        val values = ContentValues()
        if (model == null) return values

        (model as Cta).let {
            values.put(ColumnNames.contentId.name, it.contentId)
            values.put(ColumnNames.type.name, (it.type ?: Type.WEBLINK).key)
            values.put(ColumnNames.title.name, it.title ?: "")
            values.put(ColumnNames.url.name, it.url ?: "")
        }
        return values
    }

    override fun objectAtCursor(db: PrinoTecDB?, cursor: Cursor?): Cta {
        val ret = Cta()
        // A null cursor yields a blank Cta with rowId -1.
        if (cursor == null) return ret

        ret.rowId = cursor.getLong(ColumnNames._id.ordinal)
        ret.contentId = cursor.getLong(ColumnNames.contentId.ordinal)
        // An unknown stored key becomes WEBLINK through fromKey.
        ret.type = Type.fromKey(cursor.getInt(ColumnNames.type.ordinal))
        ret.title = cursor.getString(ColumnNames.title.ordinal)
        ret.url = cursor.getString(ColumnNames.url.ordinal)
        ret.backgroundColor = cursor.getString(ColumnNames.backgroundColor.ordinal)
        ret.textColor = cursor.getString(ColumnNames.textColor.ordinal)
        ret.dynamicTitle = cursor.getString(ColumnNames.dynamicTitle.ordinal)
        ret.dynamicShortContent = cursor.getString(ColumnNames.dynamicShortContent.ordinal)

        return ret
    }

    // endregion

    companion object {

        var DB_TABLE_NAME = "cta"

        /**
         * Declaring _id as integer primary key makes it the SQLite rowid alias.
         */
        val DB_CREATE_TABLE: String = "create table " +
                "$DB_TABLE_NAME (_id integer primary key, " + ColumnNames.contentId.name + " int, " +
                "${ColumnNames.type.name} int, " +
                "${ColumnNames.title.name} int, " +
                "${ColumnNames.url.name} text," +
                "${ColumnNames.backgroundColor.name} text, " +
                "${ColumnNames.textColor.name} text, " +
                "${ColumnNames.dynamicTitle.name} text, " +
                "${ColumnNames.dynamicShortContent.name} text " +
                ");"
    }

    /**
     * Declaration order sets both the projection order and the cursor indexes used when reading.
     */
    enum class ColumnNames {
        _id,
        type,
        contentId,
        title,
        url,
        backgroundColor,
        textColor,
        dynamicTitle,
        dynamicShortContent;

        companion object {
            val valuesList = values()
        }
    }
}
