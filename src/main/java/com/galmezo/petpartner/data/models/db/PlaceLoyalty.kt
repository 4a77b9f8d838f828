/*
 * Maps a place's loyalty program between the place_loyalty table and a Kotlin object, and ties it
 * to its child actions, rewards and specials. Writes go through getContentValues for a full row
 * and getUpdateValues for the columns a newer copy changes. createRelatedObjects then stores each
 * child stamped with this program's placeLoyaltyId. Reads go through objectAtCursor, which fills
 * the fields by ColumnNames ordinal and then loads the children by that same id, so the link set
 * on write is what brings them back on read.
 */
package com.galmezo.petpartner.data.models.db

import android.content.ContentValues
import android.database.Cursor

import com.galmezo.petpartner.data.local.PrinoTecDB

class PlaceLoyalty : PrinoTecModel() {

    /**
     * Local autoincrement row id, set from the cursor in objectAtCursor.
     */
    var _id: Long = 0

    var placeLoyaltyId: Int = 0
    var loyaltyName: String? = null
    var pointName: String? = null
    var howToEarnPointsMessage: String? = null
    var welcomeMessage: String? = null
    var pointsAwardedInfo: String? = null
    var notEnoughPointsInfo: String? = null
    var mainInfo: String? = null
    /**
     * Stored in the programEndDate column, so the property and column names differ.
     */
    var programEndDateTime: String? = null
    var userLoyaltyId: Int = 0
    var placeId: Int = 0
    /**
     * Stored in a real column and read back with getDouble.
     */
    var pointMultiplier: Double = 0.0
    var isExistsOnServer = false

    // objects
    var placeSpecials: List<PlaceSpecial>? = null
    /**
     * These child lists, like placeSpecials above, are not columns of this table: objectAtCursor
     * fills them from the database, and createRelatedObjects writes them out.
     */
    var placeActions: List<PlaceActionsItem>? = null
    var placeRewards: List<PlaceRewardsItem>? = null

    /**
     * The ordinals are the indexes objectAtCursor reads at, so a cursor must list its columns in
     * this enum's order (the order getDBColumnNames returns), not in the create-table order.
     */
    enum class ColumnNames {
        _id,
        placeLoyaltyId,
        placeId,
        loyaltyName,
        pointName,
        howToEarnPointsMessage,
        welcomeMessage,
        pointsAwardedInfo,
        notEnoughPointsInfo,
        mainInfo,
        programEndDate,
        userLoyaltyId,

        pointMultiplier,
        existsOnServer;

        companion object {
            val valuesList = entries.toTypedArray()
        }
    }

    // region Model object methods
    override fun getDBTableName(): String {
        return DB_TABLE_NAME
    }

    override fun getDBColumnNames(): Array<String> {
        // Column names come in enum order, so each name's index equals the ordinal objectAtCursor
        // reads.
        return Array(ColumnNames.valuesList.count()) { i -> ColumnNames.valuesList[i].toString() }
    }

    override fun getContentValues(): ContentValues {
        // Every column except _id, which SQLite assigns; the child lists are saved separately by
        // createRelatedObjects.
        var contentValues = ContentValues()

        contentValues.put("placeLoyaltyId", this.placeLoyaltyId)
        contentValues.put("placeId", this.placeId)
        contentValues.put("loyaltyName", this.loyaltyName)
        contentValues.put("pointName", this.pointName)
        contentValues.put("howToEarnPointsMessage", this.howToEarnPointsMessage)
        contentValues.put("welcomeMessage", this.welcomeMessage)
        contentValues.put("pointsAwardedInfo", this.pointsAwardedInfo)
        contentValues.put("notEnoughPointsInfo", this.notEnoughPointsInfo)
        contentValues.put("mainInfo", this.mainInfo)
        contentValues.put("programEndDate", this.programEndDateTime)
        contentValues.put("userLoyaltyId", this.userLoyaltyId)
        contentValues.put("pointMultiplier", this.pointMultiplier)
        contentValues.put("existsOnServer", this.isExistsOnServer)

        return contentValues
    }

    /**
     * Returns the columns where a newer copy differs from this one. String fields are skipped when
     * the newer value is null, so null never clears stored text, while the ints and the multiplier
     * are compared directly, so 0 does overwrite. For example, a newer loyaltyName of null against
     * a stored "Gold" puts nothing, but a newer placeId of 0 against a stored 7 puts placeId = 0.
     * A null or non-PlaceLoyalty argument gives an empty result.
     */
    override fun getUpdateValues(prinoTecModel: PrinoTecModel?): ContentValues {
        var contentValues = ContentValues()

        (prinoTecModel as? PlaceLoyalty)?.let {
            if (it.loyaltyName != null && it.loyaltyName != this.loyaltyName)
                contentValues.put("loyaltyName", it.loyaltyName)

            if (it.placeId != this.placeId)
                contentValues.put("placeId", it.placeId)

            if (it.pointName != null && it.pointName != this.pointName)
                contentValues.put("pointName", it.pointName)

            if (it.howToEarnPointsMessage != null && it.howToEarnPointsMessage != this.howToEarnPointsMessage)
                contentValues.put("howToEarnPointsMessage", it.howToEarnPointsMessage)

            if (it.welcomeMessage != null && it.welcomeMessage != this.welcomeMessage)
                contentValues.put("welcomeMessage", it.welcomeMessage)

            if (it.pointsAwardedInfo != null && it.pointsAwardedInfo != this.pointsAwardedInfo)
                contentValues.put("pointsAwardedInfo", it.pointsAwardedInfo)

            if (it.notEnoughPointsInfo != null && it.notEnoughPointsInfo != this.notEnoughPointsInfo)
                contentValues.put("notEnoughPointsInfo", it.notEnoughPointsInfo)

            if (it.mainInfo != null && it.mainInfo != this.mainInfo)
                contentValues.put("mainInfo", it.mainInfo)

            if (it.programEndDateTime != null && it.programEndDateTime != this.programEndDateTime)
                contentValues.put("programEndDate", it.programEndDateTime)

            if (it.userLoyaltyId != this.userLoyaltyId)
                contentValues.put("userLoyaltyId", it.userLoyaltyId)

            if (it.pointMultiplier != this.pointMultiplier)
                contentValues.put("pointMultiplier", it.pointMultiplier)

            // Only a true flag is written, so an update can set existsOnServer but never clear it.
            if (it.isExistsOnServer)
                contentValues.put("existsOnServer", it.isExistsOnServer)
        }

        return contentValues
    }

    override fun getLocalPrimaryKey(): Long {
        return this._id
    }

    override fun getRemotePrimaryKey(): Long {
        // There is no null case here, because placeLoyaltyId is a non-null Int that defaults to 0.
        return placeLoyaltyId.toLong()
    }

    override fun getRemotePrimaryColumnIndex(): Int {
        return ColumnNames.placeLoyaltyId.ordinal
    }

    /**
     * Each child gets this program's placeLoyaltyId before it is created, so the stored row
     * carries the link that objectAtCursor's fetch calls later query by. A null list is skipped,
     * and with a null db the ids are still assigned but nothing is stored.
     */
    override fun createRelatedObjects(db: PrinoTecDB?) {
        placeActions?.let {
            it.forEach {
                it.placeLoyaltyId = placeLoyaltyId
                db?.createDBObject(it)
            }
        }

        placeRewards?.let {
            it.forEach {
                it.placeLoyaltyId = placeLoyaltyId
                db?.createDBObject(it)
            }
        }

        placeSpecials?.let {
            it.forEach {
                it.placeLoyaltyId = placeLoyaltyId
                db?.createDBObject(it)
            }
        }
    }

    /**
     * A null cursor yields a default object with zeros, null strings and no children.
     */
    public override fun objectAtCursor(db: PrinoTecDB?, cursor: Cursor?): PlaceLoyalty {
        val newLoyalty = PlaceLoyalty()

        if (cursor == null)
            return newLoyalty

        newLoyalty._id = cursor.getLong(ColumnNames._id.ordinal)

        newLoyalty.placeLoyaltyId = cursor.getInt(ColumnNames.placeLoyaltyId.ordinal)
        newLoyalty.loyaltyName = cursor.getString(ColumnNames.loyaltyName.ordinal)
        newLoyalty.pointName = cursor.getString(ColumnNames.pointName.ordinal)
        newLoyalty.howToEarnPointsMessage = cursor.getString(ColumnNames.howToEarnPointsMessage.ordinal)
        newLoyalty.welcomeMessage = cursor.getString(ColumnNames.welcomeMessage.ordinal)
        newLoyalty.pointsAwardedInfo = cursor.getString(ColumnNames.pointsAwardedInfo.ordinal)
        newLoyalty.notEnoughPointsInfo = cursor.getString(ColumnNames.notEnoughPointsInfo.ordinal)
        newLoyalty.mainInfo = cursor.getString(ColumnNames.mainInfo.ordinal)
        newLoyalty.programEndDateTime = cursor.getString(ColumnNames.programEndDate.ordinal)
        newLoyalty.userLoyaltyId = cursor.getInt(ColumnNames.userLoyaltyId.ordinal)
        newLoyalty.placeId = cursor.getInt(ColumnNames.placeId.ordinal)

        newLoyalty.pointMultiplier = cursor.getDouble(ColumnNames.pointMultiplier.ordinal)

        // Reads true only for a stored 1.
        newLoyalty.isExistsOnServer =
            cursor.getInt(ColumnNames.existsOnServer.ordinal) == 1

        // Children are loaded by the placeLoyaltyId read above, so that field must be filled
        // first; with a null db all three lists stay null.
        newLoyalty.placeRewards = db?.fetchLoyaltyPlaceRewards(newLoyalty.placeLoyaltyId)
        newLoyalty.placeActions = db?.fetchLoyaltyPlaceActions(newLoyalty.placeLoyaltyId)
        newLoyalty.placeSpecials = db?.fetchLoyaltyPlaceSpecials(newLoyalty.placeLoyaltyId)
        return newLoyalty
    }
    // endregion

    companion object {

        const val DB_TABLE_NAME = "place_loyalty"

        /**
         * The real type for pointMultiplier matches the getDouble read, and existsOnServer holds
         * the Boolean as an int.
         */
        val DB_CREATE_TABLE = ("create table "
                + DB_TABLE_NAME
                + "(_id integer primary key autoincrement, "
                + "placeLoyaltyId int, "
                + "userLoyaltyId int, "
                + "placeId int, "
                + "loyaltyName text, "
                + "pointName text, "
                + "howToEarnPointsMessage text, "
                + "welcomeMessage text, "
                + "pointsAwardedInfo text, "
                + "notEnoughPointsInfo text, "
                + "mainInfo text, "
                + "programEndDate text, "
                + "pointMultiplier real, "
                + "existsOnServer int"
                + ");")
    }
}
