/*
 * Holds one lab test result and maps it three ways: to and from the labTestResults SQLite table,
 * to and from JSON through Gson's @Expose and @SerializedName fields, and across Android Parcels.
 * ColumnNames fixes the column order, which matches DB_CREATE_TABLE. getDBColumnNames turns that
 * order into the projection, and objectAtCursor reads each field back by the same ordinal, so the
 * three must change together. getContentValues feeds an insert, while getUpdateValues yields only
 * the fields a newer copy changes. writeToParcel and Creator.createFromParcel share one field
 * order, which follows the constructor's parameter order.
 */
package com.galmezo.petpartner.data.models.db

import android.content.ContentValues
import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.galmezo.petpartner.data.local.PrinoTecDB

open class LabTestResult(
    var rowId: Long = -1,

    @Expose
    @SerializedName("labTestResultId")
    var labTestResultId: Long = 0,

    @Expose
    @SerializedName("testResultDate")
    var testResultDate: String? = null,

    @Expose
    @SerializedName("sequence")
    var sequence: Int? = null,

    @Expose
    @SerializedName("testName")
    var testName: String? = null,

    @Expose
    @SerializedName("unitOfMeasure")
    var unitOfMeasure: String? = null,

    @Expose
    @SerializedName("result")
    var result: String? = null,

    @Expose
    @SerializedName("resultType")
    var resultType: String? = null,

    @Expose
    @SerializedName("indicator")
    var indicator: String? = null,

    @Expose
    @SerializedName("referenceLow")
    var referenceLow: String? = null,

    @Expose
    @SerializedName("referenceHigh")
    var referenceHigh: String? = null,

    @Expose
    @SerializedName("referenceRange")
    var referenceRange: String? = null,

    @Expose
    @SerializedName("createDateTime")
    var createDateTime: String? = null,

    @Expose
    @SerializedName("modifiedDateTime")
    var modifiedDateTime: String? = null,

    var labPanelId: Long = -1
) : PrinoTecModel(), Parcelable {

    override fun createRelatedObjects(db: PrinoTecDB?) {
    }

    override fun getRemotePrimaryColumnIndex(): Int {
        // Ordinal 1, which is the cursor index of labTestResultId under the ColumnNames
        // projection.
        return ColumnNames.labTestResultId.ordinal
    }

    override fun getRemotePrimaryKey(): Long {
        return labTestResultId
    }

    override fun getLocalPrimaryKey(): Long {
        return rowId
    }

    override fun getContentValues(): ContentValues {
        val values = ContentValues()

        // Every field is put, nulls included, so an insert stores NULL for missing values; rowId
        // is not put, and _id comes from the table's autoincrement.
        values.put("labTestResultId", labTestResultId)
        values.put("labPanelId", labPanelId)
        values.put("createDateTime", createDateTime)
        values.put("indicator", indicator)
        values.put("modifiedDateTime", modifiedDateTime)
        values.put("referenceHigh", referenceHigh)
        values.put("referenceLow", referenceLow)
        values.put("referenceRange", referenceRange)
        values.put("result", result)
        values.put("resultType", resultType)
        values.put("sequence", sequence)
        values.put("testName", testName)
        values.put("testResultDate", testResultDate)
        values.put("unitOfMeasure", unitOfMeasure)

        return values
    }

    override fun getUpdateValues(newObject: PrinoTecModel?): ContentValues? {
        val values = ContentValues()
        // A null argument gives an empty ContentValues; a non-null model of another type throws
        // ClassCastException at this cast.
        val lab = newObject as LabTestResult?

        lab?.let {
            // The two Long keys are compared directly, so any differing value, -1 included, is
            // written.
            if (lab.labTestResultId != labTestResultId) {
                values.put("labTestResultId", lab.labTestResultId)
            }
            if (lab.labPanelId != labPanelId) {
                values.put("labPanelId", lab.labPanelId)
            }
            // Each nullable field is written only when the newer copy has a value and it differs,
            // so null never clears a stored column: old result "5.2" and new "6.0" give
            // {result=6.0}, while a new null leaves "5.2".
            lab.createDateTime?.let {
                if (lab.createDateTime != createDateTime) {
                    values.put("createDateTime", lab.createDateTime)
                }
            }
            lab.indicator?.let {
                if (lab.indicator != indicator) {
                    values.put("indicator", lab.indicator)
                }
            }
            lab.modifiedDateTime?.let {
                if (lab.modifiedDateTime != modifiedDateTime) {
                    values.put("modifiedDateTime", lab.modifiedDateTime)
                }
            }
            lab.referenceHigh?.let {
                if (lab.referenceHigh != referenceHigh) {
                    values.put("referenceHigh", lab.referenceHigh)
                }
            }
            lab.referenceLow?.let {
                if (lab.referenceLow != referenceLow) {
                    values.put("referenceLow", lab.referenceLow)
                }
            }
            lab.referenceRange?.let {
                if (lab.referenceRange != referenceRange) {
                    values.put("referenceRange", lab.referenceRange)
                }
            }
            lab.result?.let {
                if (lab.result != result) {
                    values.put("result", lab.result)
                }
            }
            lab.resultType?.let {
                if (lab.resultType != resultType) {
                    values.put("resultType", lab.resultType)
                }
            }
            // Boxed Ints are compared by value with !=, so 3 against 3 writes nothing.
            lab.sequence?.let {
                if (lab.sequence != sequence) {
                    values.put("sequence", lab.sequence)
                }
            }
            lab.testName?.let {
                if (lab.testName != testName ) {
                    values.put("testName", lab.testName)
                }
            }
            lab.testResultDate?.let {
                if (lab.testResultDate != testResultDate) {
                    values.put("testResultDate", lab.testResultDate)
                }
            }
            lab.unitOfMeasure?.let {
                if (lab.unitOfMeasure != unitOfMeasure) {
                    values.put("unitOfMeasure", lab.unitOfMeasure)
                }
            }
        }

        return values
    }

    override fun getDBColumnNames(): Array<String> {

        // Names come out in ordinal order, so index i of the projection is the column that
        // objectAtCursor reads as ColumnNames ordinal i.
        val arr = arrayOfNulls<String>(ColumnNames.valuesList.size)

        for (i in ColumnNames.valuesList.indices) {
            arr[i] = ColumnNames.valuesList[i].toString()
        }

        return arr as Array<String>
    }

    override fun objectAtCursor(db: PrinoTecDB?, c: Cursor?): PrinoTecModel {
        // A null cursor returns this default instance with rowId -1. Otherwise the cursor must sit
        // on a row and hold all columns in ColumnNames order, as a query with getDBColumnNames
        // gives.
        val lab = LabTestResult()

        c?.let {
            lab.rowId = c.getLong(ColumnNames._id.ordinal)
            lab.labTestResultId = c.getLong(ColumnNames.labTestResultId.ordinal)
            lab.labPanelId = c.getLong(ColumnNames.labPanelId.ordinal)
            lab.createDateTime = c.getString(ColumnNames.createDateTime.ordinal)
            lab.indicator = c.getString(ColumnNames.indicator.ordinal)
            lab.modifiedDateTime = c.getString(ColumnNames.modifiedDateTime.ordinal)
            lab.referenceHigh = c.getString(ColumnNames.referenceHigh.ordinal)
            lab.referenceLow = c.getString(ColumnNames.referenceLow.ordinal)
            lab.referenceRange = c.getString(ColumnNames.referenceRange.ordinal)
            lab.resultType = c.getString(ColumnNames.resultType.ordinal)
            lab.result = c.getString(ColumnNames.result.ordinal)
            // A NULL sequence is read back as null; otherwise getInt yields the value, even though
            // the column is declared as text.
            lab.sequence = if (c.isNull(ColumnNames.sequence.ordinal)) null else c.getInt(ColumnNames.sequence.ordinal)
            lab.testName = c.getString(ColumnNames.testName.ordinal)
            lab.testResultDate = c.getString(ColumnNames.testResultDate.ordinal)
            lab.unitOfMeasure = c.getString(ColumnNames.unitOfMeasure.ordinal)
        }

        return lab
    }

    override fun getDBTableName(): String {
        return DB_TABLE_NAME
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The write order here is the read order in Creator.createFromParcel, so adding or moving
        // a field means changing both.
        dest.writeLong(this.rowId)
        dest.writeLong(this.labTestResultId)
        dest.writeString(this.testResultDate)
        // Presence flag, followed by the value when present
        val sequence = this.sequence
        if (sequence == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(sequence)
        }
        dest.writeString(this.testName)
        dest.writeString(this.unitOfMeasure)
        dest.writeString(this.result)
        dest.writeString(this.resultType)
        dest.writeString(this.indicator)
        dest.writeString(this.referenceLow)
        dest.writeString(this.referenceHigh)
        dest.writeString(this.referenceRange)
        dest.writeString(this.createDateTime)
        dest.writeString(this.modifiedDateTime)
        dest.writeLong(this.labPanelId)
    }

    override fun describeContents(): Int {
        // No file descriptors are written, so no content flags are reported.
        return 0
    }

    /**
     * Every index in objectAtCursor and getRemotePrimaryColumnIndex comes from these ordinals, so
     * a new column must take the same place here and in DB_CREATE_TABLE.
     */
    enum class ColumnNames {
        _id,
        labTestResultId,
        labPanelId,
        createDateTime,
        indicator,
        modifiedDateTime,
        referenceHigh,
        referenceLow,
        referenceRange,
        result,
        resultType,
        sequence,
        testName,
        testResultDate,
        unitOfMeasure;

        companion object {
            val valuesList = entries.toTypedArray()
        }
    }

    class Creator : Parcelable.Creator<LabTestResult> {
        override fun createFromParcel(parcel: Parcel): LabTestResult {
            // Arguments are evaluated left to right, so the reads follow constructor order. The
            // sequence slot reads the presence flag and reads the value only when the flag is
            // non-zero.
            return LabTestResult(
                parcel.readLong(),
                parcel.readLong(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<LabTestResult?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LabTestResult> = Creator()

        var DB_TABLE_NAME = "labTestResults"

        val DB_CREATE_TABLE = ("create table "
                + DB_TABLE_NAME + " (_id integer primary key autoincrement, labTestResultId int, labPanelId int, createDateTime text, indicator text, modifiedDateTime text, referenceHigh text, referenceLow text, referenceRange text, result text, resultType text, sequence text, testName text, testResultDate text, unitOfMeasure text );")
    }
}
