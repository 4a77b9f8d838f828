/*
 * Maps a per-animal record holding a lab-panels flag onto a local SQLite table for the
 * GalmezoModelObject persistence layer. The ColumnNames enum fixes both the column order in
 * DB_CREATE_TABLE and the projection returned by GetDBColumnNames. ObjectAtCursor reads columns by
 * enum ordinal, so cursors must be queried with that projection. Inserts use GetContentValues,
 * updates use GetUpdateValues, and animalId serves as the remote key.
 */
package com.galmezo.petpartner.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.galmezo.petpartner.adapters.RelatedObjectLoader;

import org.json.JSONObject;

public class AnimalAdditionalData extends GalmezoModelObject {
    /**
     * Declaration order matters because ordinals are used as cursor column indices (_id 0,
     * animalId 1, hasLabPanels 2). Reordering or inserting constants shifts every read.
     */
    public enum ColumnNames {
        _id,
        animalId,
        hasLabPanels;

        /**
         * Caches the result of values(), which clones a new array on each call, so
         * GetDBColumnNames reads one shared array.
         */
        public final static ColumnNames[] valuesList = values();
    }

    /**
     * Stays -1 until the object is built from a cursor row.
     */
    public long rowId = -1;

    public long animalId = -1;
    public boolean hasLabPanels;

    public static String DB_TABLE_NAME = "animal_additional_data";

    public static final String DB_CREATE_TABLE = "create table " + AnimalAdditionalData.DB_TABLE_NAME + " ("
        + ColumnNames._id.name()
            + " integer primary key autoincrement, "
        + ColumnNames.animalId.name()
            + " int, "
        + ColumnNames.hasLabPanels.name()
            + " int " + ");";

    @Override
    public ContentValues GetContentValues() {
        ContentValues contentValues = new ContentValues();
        // _id is left out so that SQLite's autoincrement assigns it. The boolean is stored in the
        // int column as 1 or 0.
        contentValues.put(ColumnNames.animalId.name(), animalId);
        contentValues.put(ColumnNames.hasLabPanels.name(), hasLabPanels);
        return contentValues;
    }

    @Override
    public String[] GetDBColumnNames() {
        String[] toReturn = new String[ColumnNames.valuesList.length];
        for (int i = 0; i < ColumnNames.valuesList.length; i++){
            toReturn[i] = ColumnNames.valuesList[i].toString();
        }
        return toReturn;
    }

    @Override
    public String GetDBTableName() {
        return DB_TABLE_NAME;
    }

    @Override
    public long GetLocalPrimaryKey() {
        return rowId;
    }

    @Override
    public int GetRemotePrimaryColumnIndex() {
        // Returns 1, the ordinal of animalId, which is the column holding the remote key.
        return ColumnNames.animalId.ordinal();
    }

    @Override
    public long GetRemotePrimaryKey() {
        return animalId;
    }

    @Override
    public ContentValues GetUpdateValues(GalmezoModelObject comparison) {
        ContentValues values = new ContentValues();
        AnimalAdditionalData comparisonObject = (AnimalAdditionalData)comparison;
        if (comparisonObject.animalId!=animalId){
            values.put(ColumnNames.animalId.name(), animalId);
        }
        if (comparisonObject.hasLabPanels!=hasLabPanels){
            values.put(ColumnNames.hasLabPanels.name(), hasLabPanels);
        }
        return values;
    }

    @Override
    public GalmezoModelObject ObjectAtCursor(RelatedObjectLoader loader, Cursor cursor) {
        AnimalAdditionalData toReturn = new AnimalAdditionalData();

        toReturn.rowId = cursor.getLong(ColumnNames._id.ordinal());
        toReturn.animalId = cursor.getLong(ColumnNames.animalId.ordinal());
        // Any non-zero stored value reads as true, and only 0 reads as false.
        toReturn.hasLabPanels = cursor.getInt(ColumnNames.hasLabPanels.ordinal())==0?false:true;

        return toReturn;
    }

    @Override
    public void CreateRelatedObjects(RelatedObjectLoader loader) {

    }

    @Override
    public GalmezoModelObject ObjectFromJSON(JSONObject json) {
        return null;
    }
}
