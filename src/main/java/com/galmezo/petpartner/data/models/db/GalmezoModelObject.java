package com.galmezo.petpartner.data.models.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.galmezo.petpartner.data.local.PrinoTecDB;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Base class for models stored in PrinoTecDB. Subclasses supply the table name and columns, and
 * convert to and from ContentValues, Cursor and JSON.
 */
public abstract class GalmezoModelObject {
    /**
     * @param existingObject An object that already exists in the database.
     * @return A ContentValues object containing only the keys/values that differ between the two objects.
     */
    abstract public ContentValues GetUpdateValues(GalmezoModelObject existingObject);
    /**
     * Should return the ContentValues that are necessary to insert this object into the db.
     */
    abstract public ContentValues GetContentValues();
    /**
     * Should return the database table name.
     */
    abstract public String GetDBTableName();
    /**
     * Should return the column names for this model type.
     */
    abstract public String[] GetDBColumnNames();
    /**
     * Should create and return a new GalmezoModelObject from the specified cursor.
     */
    abstract public GalmezoModelObject ObjectAtCursor(PrinoTecDB mDbHelper, Cursor cursor);
    /**
     * Should return the value for this object's primary key.
     */
    abstract public long GetLocalPrimaryKey();
    /**
     * Should return the value for this object's remote primary key.
     */
    abstract public long GetRemotePrimaryKey();
    abstract public int GetRemotePrimaryColumnIndex();
    /**
     * Should create any objects related to this object in the database.
     */
    abstract public void CreateRelatedObjects(PrinoTecDB mDatabaseHelper);
    /**
     * @param jsonObject The JSON representation of the object.
     * @return The GalmezoModelObject defined by the specified JSON object.
     */
    abstract public GalmezoModelObject ObjectFromJSON(JSONObject jsonObject);

    // Shared formatter that subclasses use for date strings.
    protected SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
}
