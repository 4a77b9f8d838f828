/*
 * Maps one user loyalty record to and from a row of the user_loyalty SQLite table through the
 * PrinoTecModel overrides. ColumnNames sets both the column list that getDBColumnNames returns and
 * the index objectAtCursor reads each field from, so reads assume the cursor's columns follow the
 * enum order. getContentValues builds a full insert row, and getUpdateValues writes only the
 * fields that changed. createRelatedObjects and objectAtCursor save and load the linked
 * PlaceLoyalty through PrinoTecDB.
 */
package com.galmezo.petpartner.data.models.db

import android.content.ContentValues
import android.database.Cursor
import com.galmezo.petpartner.data.local.PrinoTecDB

class UserLoyalty : PrinoTecModel() {
    var userLoyaltyId = 0
    var placeLoyaltyId = 0
    var activationDateTime: String? = null
    var currentPoints = 0
    var lifetimePoints = 0
    var placeLoyalty: PlaceLoyalty? = null

    /**
     * Stored in the int column existsOnServer and read back as true for any nonzero value.
     */
    var isExistsOnServer = false
    /**
     * Local row id, set only in objectAtCursor. It is left out of getContentValues so the
     * autoincrement column assigns it on insert.
     */
    private var _id: Long = 0

    /**
     * Ordinals double as cursor column indices, so reordering or inserting entries shifts every
     * read in objectAtCursor and the order of the column list.
     */
    enum class ColumnNames {
        _id,
        userLoyaltyId,
        placeLoyaltyId,
        activationDateTime,
        currentPoints,
        lifetimePoints,
        existsOnServer;

        companion object {
            val valuesList = values()
        }
    }

    /**
     * Starts with an empty PlaceLoyalty, so createRelatedObjects has something to save.
     * objectAtCursor replaces it with the database result.
     */
    init {
        placeLoyalty = PlaceLoyalty()
    }

    override fun getDBTableName(): String {
        return DB_TABLE_NAME
    }

    override fun getDBColumnNames(): Array<String> {
        val colArray = Array(ColumnNames.valuesList.size) { "" }
        for (i in colArray.indices) {
            colArray[i] = ColumnNames.valuesList[i].toString()
        }
        return colArray
    }

    override fun getContentValues(): ContentValues {
        val values = ContentValues()
        values.put(ColumnNames.userLoyaltyId.toString(), userLoyaltyId)
        values.put(ColumnNames.currentPoints.toString(), currentPoints)
        values.put(ColumnNames.lifetimePoints.toString(), lifetimePoints)
        values.put(ColumnNames.placeLoyaltyId.toString(), placeLoyaltyId)
        values.put(ColumnNames.activationDateTime.toString(), activationDateTime)
        values.put(ColumnNames.existsOnServer.toString(), isExistsOnServer)
        return values
    }

    /**
     * Builds a partial update holding only what the model changes. For example, stored
     * currentPoints 10 and model 15 yields just currentPoints=15. A null activationDateTime never
     * clears the stored one, and existsOnServer is written only when true. The two id columns are
     * never updated, and a null or non-UserLoyalty model gives empty values.
     */
    override fun getUpdateValues(model: PrinoTecModel?): ContentValues {
        val values = ContentValues()
        val tempPet = model as? UserLoyalty
        if (tempPet != null) {
            if (tempPet!!.currentPoints != currentPoints) {
                values.put(ColumnNames.currentPoints.toString(), tempPet!!.currentPoints)
            }

            if (tempPet!!.lifetimePoints != lifetimePoints) {
                values.put(ColumnNames.lifetimePoints.toString(), tempPet!!.lifetimePoints)
            }

            if (tempPet!!.activationDateTime != null && tempPet!!.activationDateTime != activationDateTime) {
                values.put(ColumnNames.activationDateTime.toString(), tempPet!!.activationDateTime)
            }

            if (tempPet!!.isExistsOnServer) {
                values.put(ColumnNames.existsOnServer.toString(), tempPet!!.isExistsOnServer)
            }
        }
        return values
    }

    /**
     * Copies userLoyaltyId onto the child before saving it, which links it to this record. When db
     * is null, nothing is saved.
     */
    override fun createRelatedObjects(db: PrinoTecDB?) {
        placeLoyalty?.userLoyaltyId = userLoyaltyId
        db?.createDBObject(placeLoyalty)
    }

    override fun objectAtCursor(db: PrinoTecDB?, cursor: Cursor?): UserLoyalty {
        val obj = UserLoyalty()
        if (cursor == null) return obj

        obj._id = cursor.getLong(ColumnNames._id.ordinal)
        obj.activationDateTime = cursor.getString(ColumnNames.activationDateTime.ordinal)
        obj.currentPoints = cursor.getInt(ColumnNames.currentPoints.ordinal)
        obj.lifetimePoints = cursor.getInt(ColumnNames.lifetimePoints.ordinal)
        obj.userLoyaltyId = cursor.getInt(ColumnNames.userLoyaltyId.ordinal)
        obj.placeLoyaltyId = cursor.getInt(ColumnNames.placeLoyaltyId.ordinal)
        obj.isExistsOnServer = cursor.getInt(ColumnNames.existsOnServer.ordinal) != 0
        // Looks up the related place loyalty by userLoyaltyId, not placeLoyaltyId. A null db
        // leaves placeLoyalty null.
        obj.placeLoyalty = db?.fetchUserPlaceLoyalties(obj.userLoyaltyId)
        return obj
    }

    override fun getLocalPrimaryKey(): Long {
        return _id
    }

    override fun getRemotePrimaryKey(): Long {
        return userLoyaltyId.toLong()
    }

    override fun getRemotePrimaryColumnIndex(): Int {
        return ColumnNames.userLoyaltyId.ordinal
    }

    companion object {
        const val DB_TABLE_NAME = "user_loyalty"
        val DB_CREATE_TABLE = "create table " + DB_TABLE_NAME + "(" +
                ColumnNames._id.toString() + " integer primary key autoincrement, " +
                ColumnNames.userLoyaltyId.toString() + " int, " +
                ColumnNames.placeLoyaltyId.toString() + " int, " +
                ColumnNames.activationDateTime.toString() + " text, " +
                ColumnNames.currentPoints.toString() + " int, " +
                ColumnNames.lifetimePoints.toString() + " int, " +
                ColumnNames.existsOnServer.toString() + " int " +
                ");"
    }
}
