/*
 * Stores one place's call-to-action preference as a row in a local database table: whether it is
 * hidden, its source type and its CTA type. The secondary constructor builds it from an API model.
 * The PrinoTecModel overrides supply the table and column names and the insert and update values,
 * and rebuild an instance from a cursor. Columns are read by ColumnNames ordinals, so the enum,
 * DB_CREATE_TABLE and getDBColumnNames must stay in the same order. The CTA type lives in its own
 * table: createRelatedObjects writes it, and objectAtCursor fetches it back by the stored id.
 */
package com.galmezo.petpartner.data.models.db.place

import android.content.ContentValues
import android.database.Cursor
import com.google.gson.annotations.SerializedName
import com.galmezo.petpartner.data.local.PrinoTecDB
import com.galmezo.petpartner.data.models.db.PrinoTecModel
import com.galmezo.petpartner.data.models.response.placeCTA.PlaceCTAPreferenceApiModel

class PlaceCTAPreference(
    var rowId: Long = -1L,

    @SerializedName("place_PlaceId")
    var placeId: Long = -1L,

    @SerializedName("isHidden")
    var isHidden: Boolean? = null,

    @SerializedName("ctaSourceType")
    var ctaSourceType: CTASourceType? = null,

    @SerializedName("ctaType")
    var ctaType: PlaceCTAType? = null,

    var existsOnServer: Boolean? = null
) : PrinoTecModel() {

    /**
     * Declaration order is column order: _id is index 0 and ctaTypeId is index 4, matching
     * DB_CREATE_TABLE.
     */
    enum class ColumnNames {
        _id,
        placeId,
        isHidden,
        ctaSourceTypeId,
        ctaTypeId;

        companion object {

            val valuesList = entries.toTypedArray()
        }
    }

    constructor(placeCTAPreferenceApiModel: PlaceCTAPreferenceApiModel) : this() {
        this.placeId = placeCTAPreferenceApiModel.placeId
        this.isHidden = placeCTAPreferenceApiModel.isHidden
        // A missing or unknown source type id gives a null ctaSourceType.
        this.ctaSourceType = CTASourceType.byID(placeCTAPreferenceApiModel.ctaSourceType?.ctaSourceTypeId)
        // A PlaceCTAType is always created, so ctaType is never null after this constructor. Its
        // id and name keep whatever PlaceCTAType() sets unless the API model supplies them.
        val ctaType = PlaceCTAType()
        val apiType = placeCTAPreferenceApiModel.ctaType
        if (apiType != null) {
            val typeId = apiType.ctaTypeId
            if (typeId != null) {
                ctaType.typeID = typeId.toLong()
            }
        }
        val apiTypeForName = placeCTAPreferenceApiModel.ctaType
        if (apiTypeForName != null) {
            val apiTypeName = apiTypeForName.name
            if (apiTypeName != null) {
                ctaType.name = apiTypeName
            }
        }
        this.ctaType = ctaType
    }

    override fun createRelatedObjects(db: PrinoTecDB?) {
        val ctaType = this.ctaType
        if (ctaType != null && db != null) {
            db.createDBObject(ctaType)
        }
    }

    override fun getDBTableName(): String {
        return DB_TABLE_NAME
    }

    override fun getContentValues(): ContentValues {
        val iv = ContentValues()
        iv.put(ColumnNames.placeId.toString(), placeId)
        // A null isHidden, ctaType or ctaSourceType is put as a null value for its column.
        iv.put(ColumnNames.isHidden.toString(), isHidden)
        iv.put(ColumnNames.ctaTypeId.toString(), ctaType?.typeID)
        iv.put(ColumnNames.ctaSourceTypeId.toString(), ctaSourceType?.id)
        return iv
    }

    override fun getUpdateValues(model: PrinoTecModel?): ContentValues {
        val iv = ContentValues()
        val pc = model as PlaceCTAPreference
        // Only placeId and isHidden are compared with this instance. The two type ids are always
        // written with the other model's values.
        if (pc.placeId != placeId) iv.put(ColumnNames.placeId.toString(), pc.placeId)
        if (pc.isHidden != isHidden) iv.put(ColumnNames.isHidden.toString(), pc.isHidden)
        iv.put(ColumnNames.ctaTypeId.toString(), pc.ctaType?.typeID)
        iv.put(ColumnNames.ctaSourceTypeId.toString(), pc.ctaSourceType?.id)
        return iv
    }

    override fun objectAtCursor(db: PrinoTecDB?, c: Cursor?): PlaceCTAPreference {
        return if (c != null) {
            // Reads by ordinal, so the cursor's columns must be in ColumnNames order.
            val ctaSourceType = CTASourceType.byID(c.getInt(ColumnNames.ctaSourceTypeId.ordinal))
            val ctaType: PlaceCTAType? = if (db != null) {
                db.fetchObjectById(
                    PlaceCTAType(),
                    c.getInt(ColumnNames.ctaTypeId.ordinal)
                ) as? PlaceCTAType
            } else {
                null
            }
            PlaceCTAPreference(
                c.getLong(ColumnNames._id.ordinal),
                c.getLong(ColumnNames.placeId.ordinal),
                c.getInt(ColumnNames.isHidden.ordinal) != 0,
                ctaSourceType,
                ctaType
            )
        } else PlaceCTAPreference()
    }

    override fun getDBColumnNames(): Array<String> {
        val length = ColumnNames.valuesList.size
        return Array(length) { i -> ColumnNames.valuesList[i].toString() }
    }

    /**
     * The local and remote keys are both the row id, and the remote key column is _id.
     */
    override fun getLocalPrimaryKey(): Long {
        return rowId
    }

    override fun getRemotePrimaryKey(): Long {
        return rowId
    }

    override fun getRemotePrimaryColumnIndex(): Int {
        return ColumnNames._id.ordinal
    }

    companion object {
        var DB_TABLE_NAME = "placeCTAPreference"

        val DB_CREATE_TABLE: String = ("create table "
                + DB_TABLE_NAME
                + " (" + ColumnNames._id + " integer primary key, "
                + ColumnNames.placeId + " int, "
                + ColumnNames.isHidden + " int, "
                + ColumnNames.ctaSourceTypeId + " int, "
                + ColumnNames.ctaTypeId + " int" + ");")
    }
}
