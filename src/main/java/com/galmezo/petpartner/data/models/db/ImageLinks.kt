/*
 * Maps sets of image URLs between a model object and the imageLinks SQLite table. The ColumnNames
 * enum fixes both the column names and their positions. getDBColumnNames lists them in enum order,
 * getContentValues writes by name, and objectAtCursor reads by ordinal. A cursor must therefore
 * return columns in that same order, as a query projected with getDBColumnNames would. The local
 * key is the autoincrement _id held in rowId, while imageId is the remote key, and getUpdateValues
 * compares two instances to produce only the changed URL columns.
 */
package com.galmezo.petpartner.data.models.db

import android.content.ContentValues
import android.database.Cursor
import android.os.Parcelable
import com.galmezo.petpartner.data.local.PrinoTecDB
import kotlinx.parcelize.Parcelize

@Parcelize
open class ImageLinks(
    var rowId:Long = -1,
    var imageId:Long = -1,
    var croppedHighResURL:String? = "",
    var croppedLowResURL:String? = "",
    var highResURL:String? = "",
    var lowResThumbnailURL:String? = "",
    var lowResURL:String? = "",
    var squareHighResURL:String? = "",
    var squareLowResURL:String? = "",
    var thumbnailURL:String? = "",
    var errors:Error? = null
):PrinoTecModel(), Parcelable {

    override fun getRemotePrimaryColumnIndex(): Int{
        // Ordinal 1, the position of imageId both in the create statement and in a cursor read in
        // enum order.
        return ColumnNames.imageId.ordinal
    }

    override fun getLocalPrimaryKey(): Long {
            return rowId
        }

    override fun getRemotePrimaryKey(): Long {
            return imageId
        }

    override fun getDBTableName(): String {
        return DB_TABLE_NAME
    }

    override fun getDBColumnNames(): Array<String> {
        // Enum order gives _id, imageId, createDateTime and then the URL columns, the same order
        // as the create statement.
        return Array(ColumnNames.valuesList.size){
                i ->  ColumnNames.valuesList[i].toString()
        }
    }

    override fun createRelatedObjects(db: PrinoTecDB?) {
    }

    override fun getContentValues(): ContentValues {
        // _id and createDateTime are left out, so SQLite assigns _id on insert and rowId is not
        // written from here.
        val values = ContentValues()
        values.put(ColumnNames.imageId.toString(), imageId)
        values.put(ColumnNames.croppedHighResURL.toString(), croppedHighResURL)
        values.put(ColumnNames.croppedLowResURL.toString(), croppedLowResURL)
        values.put(ColumnNames.highResURL.toString(), highResURL)
        values.put(ColumnNames.lowResThumbnailURL.toString(), lowResThumbnailURL)
        values.put(ColumnNames.lowResURL.toString(), lowResURL)
        values.put(ColumnNames.squareHighResURL.toString(), squareHighResURL)
        values.put(ColumnNames.squareLowResURL.toString(), squareLowResURL)
        values.put(ColumnNames.thumbnailURL.toString(), thumbnailURL)

        return values
    }

    // Only columns whose values differ from the given model are included; other model types yield no values.
    override fun getUpdateValues(obj: PrinoTecModel?): ContentValues {
        val values = ContentValues()
        // Any other type, or null, fails the safe cast and leaves values empty.
        val theModel = obj as? ImageLinks
        if (theModel != null) {
            // Each changed column takes the other model's value; for example, if only thumbnailURL
            // differs, the result holds that one entry. imageId is not compared.
            if(croppedHighResURL != theModel.croppedHighResURL){
                values.put(ColumnNames.croppedHighResURL.toString(), theModel.croppedHighResURL)
            }
            if(croppedLowResURL != theModel.croppedLowResURL){
                values.put(ColumnNames.croppedLowResURL.toString(), theModel.croppedLowResURL)
            }
            if(highResURL != theModel.highResURL){
                values.put(ColumnNames.highResURL.toString(), theModel.highResURL)
            }
            if(lowResThumbnailURL != theModel.lowResThumbnailURL){
                values.put(ColumnNames.lowResThumbnailURL.toString(), theModel.lowResThumbnailURL)
            }
            if(lowResURL != theModel.lowResURL){
                values.put(ColumnNames.lowResURL.toString(), theModel.lowResURL)
            }
            if(squareHighResURL != theModel.squareHighResURL){
                values.put(ColumnNames.squareHighResURL.toString(), theModel.squareHighResURL)
            }
            if(squareLowResURL != theModel.squareLowResURL){
                values.put(ColumnNames.squareLowResURL.toString(), theModel.squareLowResURL)
            }
            if(thumbnailURL != theModel.thumbnailURL){
                values.put(ColumnNames.thumbnailURL.toString(), theModel.thumbnailURL)
            }
        }
        return values
    }

    override fun objectAtCursor(db: PrinoTecDB?, cursor: Cursor?): ImageLinks {
        val theModel = ImageLinks()
        if(cursor == null){
            return theModel
        }
        // Reading by ordinal assumes the cursor is already positioned on a row with columns in
        // ColumnNames order; createDateTime at index 2 is skipped.
        theModel.rowId = cursor.getLong(ColumnNames._id.ordinal)
        theModel.imageId = cursor.getLong(ColumnNames.imageId.ordinal)
        // getString yields null for SQL NULL, which the nullable URL fields accept.
        theModel.croppedHighResURL = cursor.getString(ColumnNames.croppedHighResURL.ordinal)
        theModel.croppedLowResURL = cursor.getString(ColumnNames.croppedLowResURL.ordinal)
        theModel.highResURL = cursor.getString(ColumnNames.highResURL.ordinal)
        theModel.lowResThumbnailURL = cursor.getString(ColumnNames.lowResThumbnailURL.ordinal)
        theModel.lowResURL = cursor.getString(ColumnNames.lowResURL.ordinal)
        theModel.squareHighResURL = cursor.getString(ColumnNames.squareHighResURL.ordinal)
        theModel.squareLowResURL = cursor.getString(ColumnNames.squareLowResURL.ordinal)
        theModel.thumbnailURL = cursor.getString(ColumnNames.thumbnailURL.ordinal)

        return theModel
    }

    override fun describeContents(): Int {
        // No file descriptors are carried, so no content flags are reported.
        return 0
    }
    companion object {
        var DB_TABLE_NAME = "imageLinks"

        /**
         * Built once when the companion initializes, so later changes to DB_TABLE_NAME do not
         * alter this statement.
         */
        val DB_CREATE_TABLE = "create table " + DB_TABLE_NAME +
                " (_id integer primary key autoincrement, " +
                "imageId int, " +
                "createDateTime text, " +
                "croppedHighResURL text, " +
                "croppedLowResURL text, " +
                "highResURL text, " +
                "lowResThumbnailURL text, " +
                "lowResURL text, " +
                "squareHighResURL text, " +
                "squareLowResURL text, " +
                "thumbnailURL text );"
    }
    enum class ColumnNames {
        _id,
        imageId,
        createDateTime,
        croppedHighResURL,
        croppedLowResURL,
        highResURL,
        lowResThumbnailURL,
        lowResURL,
        squareHighResURL,
        squareLowResURL,
        thumbnailURL;
        companion object{
            /**
             * values() returns a new array on each call; caching it avoids that copy on every
             * lookup.
             */
            val valuesList = values()
        }
    }


}
