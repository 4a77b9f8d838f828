/*
 * Moves a place special between Gson JSON fields, a row of the place_specials SQLite table and an
 * in-memory object by filling in the PrinoTecModel hooks. Writing uses getContentValues for the
 * row and createRelatedObjects for the attached ProviderService, which is linked by
 * placeSpecialId. Reading uses objectAtCursor, which rebuilds the row and loads that
 * ProviderService back by the same id. getUpdateValues yields only the columns that changed.
 * Column names and cursor positions both come from the ColumnNames enum, so writing and reading
 * depend on its entry order.
 */
package com.galmezo.petpartner.data.models.db

import android.content.ContentValues
import android.database.Cursor
import com.google.gson.annotations.SerializedName
import com.galmezo.petpartner.data.local.PrinoTecDB
import com.galmezo.petpartner.data.models.db.place.ProviderService

class PlaceSpecial : PrinoTecModel() {
    @SerializedName("providerService")
    var providerService: ProviderService? = null

    @SerializedName("additionalInfo")
    var additionalInfo: String? = null

    @SerializedName("title")
    var title: String? = null

    @SerializedName("placeSpecialId")
    var placeSpecialId: Int = 0

    var placeLoyaltyId: Int = 0

    @SerializedName("createDateTime")
    var createDateTime: String? = null

    @SerializedName("displayName")
    var displayName: String? = null

    @SerializedName("startDateTime")
    var startDateTime: String? = null

    @SerializedName("endDateTime")
    var endDateTime: String? = null

    @SerializedName("modifiedDateTime")
    var modifiedDateTime: String? = null

    @SerializedName("points")
    var points: Int = 0

    /**
     * Local row id: getContentValues leaves it out so the autoincrement column assigns it, and
     * only objectAtCursor sets it.
     */
    private var _id: Long = 0

    /**
     * Written to the existsOnServer column but not read back in objectAtCursor, so loaded objects
     * keep false.
     */
    private var isExistsOnServer: Boolean = false

    /**
     * Entry order is both the column order from getDBColumnNames and the cursor index used when
     * reading, so reordering or inserting entries shifts every read in objectAtCursor and
     * getRemotePrimaryColumnIndex.
     */
    enum class ColumnNames {
        _id, placeSpecialId, displayName, title, startDateTime, additionalInfo, modifiedDateTime, endDateTime, createDateTime, points, placeLoyaltyId, existsOnServer;

        companion object {
            val valuesList = ColumnNames.entries.toTypedArray()
        }
    }

    /**
     * Stamps the service with this special's id before storing it, so
     * fetchProviderServicesForPlaceSpecialId can find it on read; with no service nothing is
     * stored.
     */
    override fun createRelatedObjects(db: PrinoTecDB?) {
        providerService?.let {
            it.let { ps -> ps.placeSpecialId = placeSpecialId.toLong() }
            db?.createDBObject(it)
        }
    }

    override fun getLocalPrimaryKey(): Long {
        return this._id
    }

    override fun getRemotePrimaryKey(): Long {
        return placeSpecialId.toLong()
    }

    override fun getContentValues(): ContentValues {
        val cv = ContentValues()
        cv.put(ColumnNames.placeSpecialId.name, placeSpecialId)
        cv.put(ColumnNames.displayName.name, displayName)
        cv.put(ColumnNames.title.name, title)
        cv.put(ColumnNames.startDateTime.name, startDateTime)
        cv.put(ColumnNames.additionalInfo.name, additionalInfo)
        cv.put(ColumnNames.modifiedDateTime.name, modifiedDateTime)
        cv.put(ColumnNames.endDateTime.name, endDateTime)
        cv.put(ColumnNames.createDateTime.name, createDateTime)
        cv.put(ColumnNames.points.name, points)
        cv.put(ColumnNames.placeLoyaltyId.name, placeLoyaltyId)
        cv.put(ColumnNames.existsOnServer.name, isExistsOnServer)

        return cv
    }

    /**
     * Gives 1, the position of placeSpecialId in ColumnNames.
     */
    override fun getRemotePrimaryColumnIndex(): Int {
        return ColumnNames.placeSpecialId.ordinal
    }

    override fun getDBTableName(): String {
        return DB_TABLE_NAME
    }

    override fun getDBColumnNames(): Array<String> {
        // Builds all 12 names in enum order; every slot is filled, so requireNoNulls only narrows
        // the type.
        val columnNames = arrayOfNulls<String>(ColumnNames.valuesList.size)
        for (i in columnNames.indices) {
            columnNames[i] = ColumnNames.valuesList[i].toString()
        }
        return columnNames.requireNoNulls()
    }

    /**
     * Puts only values where the incoming model differs from this copy. Ints go in whenever they
     * differ. Strings go in only when the incoming value is non-null and differs, so a null never
     * clears a stored value. existsOnServer goes in only when the incoming flag is true, so it is
     * never reset to false. For example, stored points 10 and incoming 15 give points=15, while an
     * incoming null title adds nothing. A model that is not a PlaceSpecial gives an empty set.
     */
    override fun getUpdateValues(model: PrinoTecModel?): ContentValues {
        val cv = ContentValues()

        val placeSpecial = if(model is PlaceSpecial) model else null
        placeSpecial?.let {
            if(it.points != points)
                cv.put(ColumnNames.points.name, it.points)
            if(it.placeLoyaltyId != placeLoyaltyId)
                cv.put(ColumnNames.placeLoyaltyId.name, it.placeLoyaltyId)

            if(it.additionalInfo != null && it.additionalInfo != this.additionalInfo)
                cv.put(ColumnNames.additionalInfo.name, it.additionalInfo)

            if(it.title != null && it.title != this.title)
                cv.put(ColumnNames.title.name, it.title)

            if(it.displayName != null && it.displayName != this.displayName)
                cv.put(ColumnNames.displayName.name, it.displayName)

            if(it.startDateTime != null && it.startDateTime != this.startDateTime)
                cv.put(ColumnNames.startDateTime.name, it.startDateTime)
            if(it.modifiedDateTime != null && it.modifiedDateTime != this.modifiedDateTime)
                cv.put(ColumnNames.modifiedDateTime.name, it.modifiedDateTime)
            if(it.endDateTime != null && it.endDateTime != this.endDateTime)
                cv.put(ColumnNames.endDateTime.name, it.endDateTime)
            if(it.createDateTime != null && it.createDateTime != this.createDateTime)
                cv.put(ColumnNames.createDateTime.name, it.createDateTime)
            if(it.isExistsOnServer)
                cv.put(ColumnNames.existsOnServer.name, it.isExistsOnServer)
        }
        return cv
    }

    /**
     * Reads by enum ordinal, which lines up only with a cursor queried using getDBColumnNames as
     * its projection, because the table declares its columns in a different order. A null cursor
     * returns a fresh object with defaults, and a null db leaves providerService null.
     */
    override fun objectAtCursor(db: PrinoTecDB?, cursor: Cursor?): PrinoTecModel {

        val placeSpecial = PlaceSpecial()

        if(cursor == null)
            return placeSpecial

        placeSpecial._id = cursor.getLong(ColumnNames._id.ordinal)
        placeSpecial.placeLoyaltyId = cursor.getInt(ColumnNames.placeLoyaltyId.ordinal)
        placeSpecial.placeSpecialId = cursor.getInt(ColumnNames.placeSpecialId.ordinal)
        placeSpecial.displayName = cursor.getString(ColumnNames.displayName.ordinal)
        placeSpecial.additionalInfo = cursor.getString(ColumnNames.additionalInfo.ordinal)
        placeSpecial.title = cursor.getString(ColumnNames.title.ordinal)
        placeSpecial.startDateTime = cursor.getString(ColumnNames.startDateTime.ordinal)
        placeSpecial.modifiedDateTime = cursor.getString(ColumnNames.modifiedDateTime.ordinal)
        placeSpecial.endDateTime = cursor.getString(ColumnNames.endDateTime.ordinal)
        placeSpecial.createDateTime = cursor.getString(ColumnNames.createDateTime.ordinal)
        placeSpecial.points = cursor.getInt(ColumnNames.points.ordinal)

        placeSpecial.providerService = db?.fetchProviderServicesForPlaceSpecialId(placeSpecial.placeSpecialId.toLong())

        return placeSpecial
    }

    /**
     * Leaves out _id, placeLoyaltyId and the server flag.
     */
    override fun toString(): String {
        return ("PlaceSpecial{" +
                "startDateTime = '" + startDateTime + '\'' +
                ",displayName = '" + displayName + '\'' +
                ",providerService = '" + providerService + '\'' +
                ",additionalInfo = '" + additionalInfo + '\'' +
                ",placeSpecialId = '" + placeSpecialId + '\'' +
                ",modifiedDateTime = '" + modifiedDateTime + '\'' +
                ",endDateTime = '" + endDateTime + '\'' +
                ",title = '" + title + '\'' +
                ",createDateTime = '" + createDateTime + '\'' +
                ",points = '" + points + '\'' +
                "}")
    }

    companion object {
        const val DB_TABLE_NAME: String = "place_specials"

        /**
         * Column order here does not matter to the code; only the names must match ColumnNames for
         * the puts to reach the right columns.
         */
        val DB_CREATE_TABLE =
                "create table " + DB_TABLE_NAME + "(_id integer primary key autoincrement, placeSpecialId int, displayName int, title int, additionalInfo text, startDateTime text, endDateTime text, modifiedDateTime text, createDateTime text, points int, placeLoyaltyId int, existsOnServer int );"
    }
}
