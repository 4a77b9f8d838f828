/*
 * Declares a package-private contract for a model that builds itself from a cursor, produces
 * insert and update values, and creates, updates, deletes or fetches its own row through a
 * RelatedObjectLoader.
 */
package com.galmezo.petpartner.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.galmezo.petpartner.adapters.RelatedObjectLoader;

interface GalmezoModelInterface {
    long CreateDBObject(RelatedObjectLoader loader);
    ContentValues GetContentValues();
    GalmezoModelInterface ObjectAtCursor(Cursor cursor);
    ContentValues GetUpdateValues(GalmezoModelInterface updatedEntity);
    boolean updateObjectIfNeeded(RelatedObjectLoader loader, GalmezoModelInterface object);
    boolean deleteObject(RelatedObjectLoader loader);
    /**
     * android.database.SQLException is unchecked, so this throws clause documents the failure
     * rather than forcing callers to catch it.
     */
    GalmezoModelInterface fetchModelObjectById(RelatedObjectLoader loader, long rowId) throws SQLException;
}
