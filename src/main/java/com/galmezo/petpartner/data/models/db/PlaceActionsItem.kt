/*
 * Maps a loyalty-program action row between the place_actions_item SQLite table and a Kotlin
 * object, following the PrinoTecModel contract. getContentValues builds a full insert row, and
 * getUpdateValues builds only the columns that differ in a newer copy. objectAtCursor rebuilds an
 * object from a cursor row by reading each column at its ColumnNames ordinal, so that enum, the
 * create-table statement and the cursor's column order must stay in step. The row has no children,
 * so createRelatedObjects does nothing.
 */
package com.galmezo.petpartner.data.models.db

import android.content.ContentValues
import android.database.Cursor

import com.galmezo.petpartner.data.local.PrinoTecDB

class PlaceActionsItem : PrinoTecModel() {
    /**
     * Local SQLite row id; only objectAtCursor sets it, so a freshly built object reports 0 from
     * getLocalPrimaryKey.
     */
    private var _id: Long = 0

    var placeActionId: Int? = 0
    var placeLoyaltyId: Int? = 0
    var points: Int? = 0
    var quantity: Int? = 0
    var actionType: Int? = 0
    var detail: String? = ""

    var expirationDateTime: String = ""
    var startDateTime: String? = ""
    var modifiedDateTime: String? = ""
    var createDateTime: String? = ""
    /**
     * Sync flag, written to the existsOnServer column as a Boolean and read back as true only when
     * that column holds 1.
     */
    private var isExistsOnServer = false


    //region Model object methods
    override fun getDBTableName(): String {
        return DB_TABLE_NAME
    }

    override fun getDBColumnNames(): Array<String> {
        // Builds the column list from the enum in declaration order, so index i here matches the
        // ordinal objectAtCursor reads at.
        return Array(ColumnNames.valuesList.count()) { i -> ColumnNames.valuesList[i].toString() }
    }

    override fun getContentValues(): ContentValues {
        // Puts every column except _id, which SQLite's autoincrement assigns on insert.
        var contentValues = ContentValues()

        contentValues.put("placeActionId", this.placeActionId)
        contentValues.put("points", this.points)
        contentValues.put("quantity", this.quantity)
        contentValues.put("actionType", this.actionType)
        contentValues.put("expirationDateTime", this.expirationDateTime)
        contentValues.put("startDateTime", this.startDateTime)
        contentValues.put("modifiedDateTime", this.modifiedDateTime)
        contentValues.put("createDateTime", this.createDateTime)
        contentValues.put("detail", this.detail)
        contentValues.put("placeLoyaltyId", this.placeLoyaltyId)

        contentValues.put("existsOnServer", this.isExistsOnServer)

        return contentValues
    }

    /**
     * Compares a newer copy against this object and returns only the columns whose values differ;
     * placeActionId and placeLoyaltyId are never put here. A null argument, or one that is not a
     * PlaceActionsItem, gives an empty result.
     */
    override fun getUpdateValues(prinoTecModel: PrinoTecModel?): ContentValues {
        var contentValues = ContentValues()

        (prinoTecModel as? PlaceActionsItem)?.let {
            if (it.points != this.points)
                contentValues.put("points", it.points)

            if (it.quantity != this.quantity)
                contentValues.put("quantity", it.quantity)

            if (it.actionType != this.actionType)
                contentValues.put("actionType", it.actionType)

            if (it.expirationDateTime != this.expirationDateTime)
                contentValues.put("expirationDateTime", it.expirationDateTime)

            if (it.startDateTime != this.startDateTime)
                contentValues.put("startDateTime", it.startDateTime)

            if (it.modifiedDateTime != this.modifiedDateTime)
                contentValues.put("modifiedDateTime", it.modifiedDateTime)

            if (it.createDateTime != this.createDateTime)
                contentValues.put("createDateTime", it.createDateTime)

            if (it.detail != this.detail)
                contentValues.put("detail", it.detail)

            // The flag is only ever written as true, so a newer copy holding false leaves the
            // stored value as it was.
            if (it.isExistsOnServer)
                contentValues.put("existsOnServer", it.isExistsOnServer)

        }

        return contentValues
    }

    override fun getLocalPrimaryKey(): Long {
        return this._id
    }

    override fun getRemotePrimaryKey(): Long {
        // A null placeActionId yields -1; for example, placeActionId = 42 gives 42L.
        return placeActionId?.toLong() ?: -1
    }

    override fun getRemotePrimaryColumnIndex(): Int {
        // The index of the remote key in the column list is 1, because _id takes ordinal 0.
        return ColumnNames.placeActionId.ordinal
    }

    override fun createRelatedObjects(db: PrinoTecDB?) {
        // no related objects
    }

    public override fun objectAtCursor(db: PrinoTecDB?, cursor: Cursor?): PlaceActionsItem {
        val newPlaceAction = PlaceActionsItem()

        // A null cursor yields a default object (zeros, empty strings, flag false) rather than
        // null.
        if (cursor == null)
            return newPlaceAction

        newPlaceAction._id = cursor.getLong(ColumnNames._id.ordinal)

        newPlaceAction.placeActionId = cursor.getInt((ColumnNames.placeActionId.ordinal))
        newPlaceAction.points = cursor.getInt((ColumnNames.points.ordinal))
        newPlaceAction.quantity = cursor.getInt((ColumnNames.quantity.ordinal))
        newPlaceAction.actionType = cursor.getInt((ColumnNames.actionType.ordinal))
        // The Elvis fallback keeps this non-null property from taking a null string.
        newPlaceAction.expirationDateTime = cursor.getString((ColumnNames.expirationDateTime.ordinal)) ?: ""
        newPlaceAction.startDateTime = cursor.getString((ColumnNames.startDateTime.ordinal))
        newPlaceAction.modifiedDateTime = cursor.getString((ColumnNames.modifiedDateTime.ordinal))
        newPlaceAction.createDateTime = cursor.getString((ColumnNames.createDateTime.ordinal))
        newPlaceAction.detail = cursor.getString((ColumnNames.detail.ordinal))
        newPlaceAction.placeLoyaltyId = cursor.getInt((ColumnNames.placeLoyaltyId.ordinal))

        // Any stored value other than 1, including 0, reads as false.
        newPlaceAction.isExistsOnServer =
            cursor.getInt((ColumnNames.existsOnServer.ordinal)) == 1

        return newPlaceAction
    }
    //endregion

    companion object {

        const val DB_TABLE_NAME = "place_actions_item"

        /**
         * Column order here matches ColumnNames, so the ordinals also equal positions in a row
         * that selects every column in table order.
         */
        val DB_CREATE_TABLE = ("create table "
                + DB_TABLE_NAME
                + "(_id integer primary key autoincrement, "
                + "placeActionId int, "
                + "points int, "
                + "quantity int, "
                + "actionType int, "
                + "detail text, "
                + "expirationDateTime text, "
                + "startDateTime text, "
                + "modifiedDateTime text, "
                + "createDateTime text, "
                + "placeLoyaltyId int, "
                + "existsOnServer int "
                + ");")
    }

    /**
     * The ordinals serve as cursor indexes, so adding or reordering an entry shifts every read in
     * objectAtCursor, and the create-table statement must change with it.
     */
    enum class ColumnNames {
        _id,
        placeActionId,
        points,
        quantity,
        actionType,
        detail,
        expirationDateTime,
        startDateTime,
        modifiedDateTime,
        createDateTime,
        placeLoyaltyId,
        existsOnServer;

        companion object {
            /**
             * A cached array of the entries, used for both the count and the indexed lookup in
             * getDBColumnNames.
             */
            val valuesList = entries.toTypedArray()
        }
    }
}
