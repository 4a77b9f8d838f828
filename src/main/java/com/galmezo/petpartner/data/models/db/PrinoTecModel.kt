/*
 * Base for each table-backed model. Subclasses name their table and columns, build ContentValues
 * for insert and update, rebuild an instance from a Cursor row, and report their local and remote
 * keys.
 */
package com.galmezo.petpartner.data.models.db

import android.content.ContentValues
import android.database.Cursor
import com.galmezo.petpartner.data.local.PrinoTecDB
import java.text.SimpleDateFormat
import java.util.Locale

abstract class PrinoTecModel {

    @JvmField
    protected var dateFormatter: SimpleDateFormat

    abstract fun getLocalPrimaryKey(): Long
    abstract fun getRemotePrimaryColumnIndex(): Int
    abstract fun getRemotePrimaryKey(): Long
    abstract fun getDBColumnNames(): Array<String>

    abstract fun getDBTableName(): String

    abstract fun getContentValues(): ContentValues

    abstract fun getUpdateValues(`object`: PrinoTecModel?): ContentValues?

    abstract fun createRelatedObjects(db: PrinoTecDB?)

    init {
        // Locale.US keeps the digits and separators of this pattern fixed whatever the device
        // locale is, and each instance gets its own formatter.
        dateFormatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
    }

    abstract fun objectAtCursor(db: PrinoTecDB?, c: Cursor?): PrinoTecModel
}
