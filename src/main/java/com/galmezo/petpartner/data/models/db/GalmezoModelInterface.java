/*
 * Package-private contract for models stored in PrinoTecDB. It covers turning an object into
 * ContentValues, writing, changing or removing its row, and rebuilding it from a Cursor or by id
 * lookup. The lookup by id may throw SQLException.
 */
package com.galmezo.petpartner.data.models.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.galmezo.petpartner.data.local.PrinoTecDB;

interface GalmezoModelInterface {
    ContentValues GetUpdateValues(GalmezoModelInterface existingObject);
    long CreateDBObject(PrinoTecDB database);
    boolean updateObjectIfNeeded(PrinoTecDB database, GalmezoModelInterface object);
    boolean deleteObject(PrinoTecDB database);
    GalmezoModelInterface fetchModelObjectById(PrinoTecDB database, long objectID) throws SQLException;
    ContentValues GetContentValues();
    GalmezoModelInterface ObjectAtCursor(Cursor cursor);

}
