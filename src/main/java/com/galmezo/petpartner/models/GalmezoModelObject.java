/*
 * Abstract base for model types that each name their own table and columns, turn themselves into
 * ContentValues for a full insert or a partial update, rebuild instances from a cursor or from
 * JSON, and report both a local row id and a remote key.
 */
package com.galmezo.petpartner.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.galmezo.petpartner.adapters.RelatedObjectLoader;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONObject;

public abstract class GalmezoModelObject {
    /**
     * Per-instance timestamp pattern with no zone offset; Locale.US keeps digits independent of
     * the device locale, and since no time zone is set the default zone applies.
     */
    SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

    public abstract long GetLocalPrimaryKey();
    /**
     * A column position in the subclass's own column order, not a key value.
     */
    public abstract int GetRemotePrimaryColumnIndex();
    public abstract long GetRemotePrimaryKey();
    public abstract ContentValues GetContentValues();
    public abstract String GetDBTableName();
    public abstract GalmezoModelObject ObjectAtCursor(RelatedObjectLoader relatedObjectLoader, Cursor cursor);
    public abstract String[] GetDBColumnNames();
    public abstract GalmezoModelObject ObjectFromJSON(JSONObject jsonObjectRep);
    public abstract ContentValues GetUpdateValues(GalmezoModelObject updatedEntity);
    public abstract void CreateRelatedObjects(RelatedObjectLoader loader);
}
