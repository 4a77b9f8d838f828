/*
 * Maps one lab test result between a SQLite row, Gson-annotated JSON fields and an Android Parcel.
 * The ColumnNames enum drives every database path: its declaration order fixes the create-table
 * columns, the projection from GetDBColumnNames and the cursor indexes that ObjectAtCursor reads
 * by ordinal. GetContentValues builds a full insert row without _id, while GetUpdateValues builds
 * only the columns that differ in a newer copy. The Parcel constructor and writeToParcel must read
 * and write the same fields in the same order.
 */
package com.galmezo.petpartner.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.galmezo.petpartner.adapters.RelatedObjectLoader;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.json.JSONObject;

public class LabTestResult extends GalmezoModelObject implements Parcelable{
    /**
     * Not final, yet DB_CREATE_TABLE is built from it once when the class initializes, so a later
     * reassignment changes GetDBTableName but not the create statement.
     */
    public static String DB_TABLE_NAME = "labTestResults";


    /**
     * Declaration order matters: ordinals serve as cursor column indexes in ObjectAtCursor and
     * GetRemotePrimaryColumnIndex, so this order must stay identical to DB_CREATE_TABLE and to the
     * projection from GetDBColumnNames.
     */
    public enum ColumnNames {
        _id, labTestResultId, labPanelId, createDateTime, indicator, modifiedDateTime, referenceHigh,
        referenceLow, referenceRange, result, resultType, sequence, testName, testResultDate,
        unitOfMeasure;
        /**
         * Cached once because values() returns a fresh array copy on every call.
         */
        public static final ColumnNames[] valuesList = ColumnNames.values();
    }

    /**
     * Columns follow ColumnNames order; _id is the SQLite autoincrement key, labTestResultId and
     * labPanelId are integers, and every other column, sequence included, is declared text.
     */
    public static final String DB_CREATE_TABLE = "create table " + DB_TABLE_NAME + " (" +
            ColumnNames._id.name() + " integer primary key autoincrement, " +
            ColumnNames.labTestResultId.name() + " int, " +
            ColumnNames.labPanelId.name() + " int, " +
            ColumnNames.createDateTime.name() + " text, " +
            ColumnNames.indicator.name() + " text, " +
            ColumnNames.modifiedDateTime.name() + " text, " +
            ColumnNames.referenceHigh.name() + " text, " +
            ColumnNames.referenceLow.name() + " text, " +
            ColumnNames.referenceRange.name() + " text, " +
            ColumnNames.result.name() + " text, " +
            ColumnNames.resultType.name() + " text, " +
            ColumnNames.sequence.name() + " text, " +
            ColumnNames.testName.name() + " text, " +
            ColumnNames.testResultDate.name() + " text, " +
            ColumnNames.unitOfMeasure.name() + " text " +
            ");";

    /**
     * Local SQLite _id, -1 until set by ObjectAtCursor; neither GetContentValues nor the parcel
     * carries it, so a parcelled copy comes back with -1.
     */
    public long rowId = -1L;


    @Override
    public ContentValues GetContentValues() {
        // _id is left out so SQLite assigns it on insert; every other column is put, null strings
        // become SQL NULL, and the two longs are always written, 0 included.
        ContentValues values = new ContentValues();

        values.put(ColumnNames.labTestResultId.name(), this.labTestResultId);
        values.put(ColumnNames.labPanelId.name(), this.labPanelId);
        values.put(ColumnNames.createDateTime.name(), this.createDateTime);
        values.put(ColumnNames.indicator.name(), this.indicator);
        values.put(ColumnNames.modifiedDateTime.name(), this.modifiedDateTime);
        values.put(ColumnNames.referenceHigh.name(), this.referenceHigh);
        values.put(ColumnNames.referenceLow.name(), this.referenceLow);
        values.put(ColumnNames.referenceRange.name(), this.referenceRange);
        values.put(ColumnNames.result.name(), this.result);
        values.put(ColumnNames.resultType.name(), this.resultType);
        values.put(ColumnNames.sequence.name(), this.sequence);
        values.put(ColumnNames.testName.name(), this.testName);
        values.put(ColumnNames.testResultDate.name(), this.testResultDate);
        values.put(ColumnNames.unitOfMeasure.name(), this.unitOfMeasure);
        return values;
    }

    @Override
    public void CreateRelatedObjects(RelatedObjectLoader relatedObjectLoader) {

    }

    @Override
    public GalmezoModelObject ObjectFromJSON(JSONObject jsonValues) {
        return null;
    }

    @Override
    public String[] GetDBColumnNames() {
        // Walks the cached enum in declaration order, so element i is the column ObjectAtCursor
        // reads at index i, e.g. 0 is "_id" and 1 is "labTestResultId"; enum toString yields the
        // constant's name.
        int columnsCount = ColumnNames.valuesList.length;
        String[] columns = new String[columnsCount];
        for (int index = 0; index < columnsCount; index++) {
            columns[index] = ColumnNames.valuesList[index].toString();
        }
        return columns;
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
        // Ordinal of labTestResultId, which is 1 because _id precedes it.
        return ColumnNames.labTestResultId.ordinal();
    }

    @Override
    public long GetRemotePrimaryKey() {
        // The value stored in the column whose index GetRemotePrimaryColumnIndex reports.
        return labTestResultId;
    }

    /**
     * Builds only the changed columns by comparing this stored copy with a newer one; an empty
     * result means nothing differs. The longs are put whenever they differ, including a change to
     * 0. Strings and sequence are put only when the new value is non-null and not equal, so a null
     * never clears a stored value: with result "5.2" here, a new "5.4" yields {result=5.4} while a
     * new null yields nothing. rowId is never compared.
     */
    @Override
    public ContentValues GetUpdateValues(GalmezoModelObject newTestResultValues) {
        ContentValues values = new ContentValues();
        // Throws ClassCastException if another model type is passed in.
        LabTestResult updatedLabTestResult = (LabTestResult)newTestResultValues;

        if(updatedLabTestResult.labTestResultId != this.labTestResultId) {
            values.put(ColumnNames.labTestResultId.name(), updatedLabTestResult.labTestResultId);
        }

        if(updatedLabTestResult.labPanelId != this.labPanelId) {
            values.put(ColumnNames.labPanelId.name(), updatedLabTestResult.labPanelId);
        }

        if(updatedLabTestResult.createDateTime != null && !updatedLabTestResult.createDateTime.equals(this.createDateTime)) {
            values.put(ColumnNames.createDateTime.name(), updatedLabTestResult.createDateTime);
        }

        if(updatedLabTestResult.indicator != null && !updatedLabTestResult.indicator.equals(this.indicator)) {
            values.put(ColumnNames.indicator.name(), updatedLabTestResult.indicator);
        }

        if(updatedLabTestResult.modifiedDateTime != null && !updatedLabTestResult.modifiedDateTime.equals(this.modifiedDateTime)) {
            values.put(ColumnNames.modifiedDateTime.name(), updatedLabTestResult.modifiedDateTime);
        }

        if(updatedLabTestResult.referenceHigh != null && !updatedLabTestResult.referenceHigh.equals(this.referenceHigh)) {
            values.put(ColumnNames.referenceHigh.name(), updatedLabTestResult.referenceHigh);
        }

        if(updatedLabTestResult.referenceLow != null && !updatedLabTestResult.referenceLow.equals(this.referenceLow)) {
            values.put(ColumnNames.referenceLow.name(), updatedLabTestResult.referenceLow);
        }

        if(updatedLabTestResult.referenceRange != null && !updatedLabTestResult.referenceRange.equals(this.referenceRange)) {
            values.put(ColumnNames.referenceRange.name(), updatedLabTestResult.referenceRange);
        }

        if(updatedLabTestResult.result != null && !updatedLabTestResult.result.equals(this.result)) {
            values.put(ColumnNames.result.name(), updatedLabTestResult.result);
        }

        if(updatedLabTestResult.resultType != null && !updatedLabTestResult.resultType.equals(this.resultType)) {
            values.put(ColumnNames.resultType.name(), updatedLabTestResult.resultType);
        }

        if(updatedLabTestResult.sequence != null && !updatedLabTestResult.sequence.equals(this.sequence)) {
            values.put(ColumnNames.sequence.name(), updatedLabTestResult.sequence);
        }

        if(updatedLabTestResult.testName != null && !updatedLabTestResult.testName.equals(this.testName)) {
            values.put(ColumnNames.testName.name(), updatedLabTestResult.testName);
        }

        if(updatedLabTestResult.testResultDate != null && !updatedLabTestResult.testResultDate.equals(this.testResultDate)) {
            values.put(ColumnNames.testResultDate.name(), updatedLabTestResult.testResultDate);
        }

        if(updatedLabTestResult.unitOfMeasure != null && !updatedLabTestResult.unitOfMeasure.equals(this.unitOfMeasure)) {
            values.put(ColumnNames.unitOfMeasure.name(), updatedLabTestResult.unitOfMeasure);
        }
        return values;
    }

    /**
     * Builds a new instance instead of filling this one; the cursor must sit on a row whose
     * columns follow ColumnNames order, as produced by querying with GetDBColumnNames.
     */
    @Override
    public GalmezoModelObject ObjectAtCursor(RelatedObjectLoader relatedObjectLoader, Cursor cursor) {
        LabTestResult labTestResult = new LabTestResult();
        labTestResult.rowId = cursor.getLong(ColumnNames._id.ordinal());
        labTestResult.labTestResultId = cursor.getLong(ColumnNames.labTestResultId.ordinal());
        labTestResult.labPanelId = cursor.getLong(ColumnNames.labPanelId.ordinal());
        labTestResult.createDateTime = cursor.getString(ColumnNames.createDateTime.ordinal());
        labTestResult.indicator = cursor.getString(ColumnNames.indicator.ordinal());
        labTestResult.modifiedDateTime = cursor.getString(ColumnNames.modifiedDateTime.ordinal());
        labTestResult.referenceHigh = cursor.getString(ColumnNames.referenceHigh.ordinal());
        labTestResult.referenceLow = cursor.getString(ColumnNames.referenceLow.ordinal());
        labTestResult.referenceRange = cursor.getString(ColumnNames.referenceRange.ordinal());
        labTestResult.resultType = cursor.getString(ColumnNames.resultType.ordinal());
        labTestResult.result = cursor.getString(ColumnNames.result.ordinal());
        // isNull is checked first so an absent sequence stays null instead of being read back as a
        // number; a stored numeric value is converted to int by the cursor even though the column
        // is declared text.
        labTestResult.sequence = cursor.isNull(ColumnNames.sequence.ordinal()) ? null : cursor.getInt(ColumnNames.sequence.ordinal());
        labTestResult.testName = cursor.getString(ColumnNames.testName.ordinal());
        labTestResult.testResultDate = cursor.getString(ColumnNames.testResultDate.ordinal());
        labTestResult.unitOfMeasure = cursor.getString(ColumnNames.unitOfMeasure.ordinal());
        return labTestResult;
    }

    @SerializedName("labTestResultId")
    @Expose
    private long labTestResultId;

    @SerializedName("testResultDate")
    @Expose
    private String testResultDate;

    /**
     * Boxed so a missing sequence can remain null through JSON, the database and the parcel.
     */
    @SerializedName("sequence")
    @Expose
    private Integer sequence;

    @SerializedName("testName")
    @Expose
    private String testName;

    @SerializedName("unitOfMeasure")
    @Expose
    private String unitOfMeasure;

    @SerializedName("result")
    @Expose
    private String result;

    @SerializedName("resultType")
    @Expose
    private String resultType;

    @SerializedName("indicator")
    @Expose
    private String indicator;

    @SerializedName("referenceLow")
    @Expose
    private String referenceLow;

    @SerializedName("referenceHigh")
    @Expose
    private String referenceHigh;

    @SerializedName("referenceRange")
    @Expose
    private String referenceRange;

    @SerializedName("createDateTime")
    @Expose
    private String createDateTime;

    @SerializedName("modifiedDateTime")
    @Expose
    private String modifiedDateTime;

    //=========== Foreign keys
    private long labPanelId;


    /**
     * Reads fields in exactly the order writeToParcel writes them, so any reordering on one side
     * shifts every later value. writeToParcel boxes both primitive longs, so readValue hands back
     * a non-null Long for labTestResultId and labPanelId before they are unboxed. rowId is not
     * read and stays -1.
     */
    protected LabTestResult(Parcel in) {
        labTestResultId = (Long)in.readValue(Long.class.getClassLoader());
        testResultDate = (String) in.readValue(String.class.getClassLoader());
        sequence = (Integer) in.readValue(Integer.class.getClassLoader());
        testName = (String) in.readValue(String.class.getClassLoader());
        unitOfMeasure = (String) in.readValue(String.class.getClassLoader());
        result = (String) in.readValue(String.class.getClassLoader());
        resultType = (String) in.readValue(String.class.getClassLoader());
        indicator = (String) in.readValue(String.class.getClassLoader());
        referenceLow = (String) in.readValue(String.class.getClassLoader());
        referenceHigh = (String) in.readValue(String.class.getClassLoader());
        referenceRange = (String) in.readValue(String.class.getClassLoader());
        createDateTime = (String) in.readValue(String.class.getClassLoader());
        modifiedDateTime = (String) in.readValue(String.class.getClassLoader());
        labPanelId = (Long)in.readValue(Long.class.getClassLoader());
    }

    /**
     * Leaves every field at its default and rowId at -1; ObjectAtCursor starts from this
     * constructor.
     */
    public LabTestResult() {
        super();
    }

    @Override
    public int describeContents()
    {
        // Zero because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // This sequence is the parcel format shared with the Parcel constructor: labPanelId goes
        // last and rowId is not written.
        parcel.writeValue(labTestResultId);
        parcel.writeValue(testResultDate);
        parcel.writeValue(sequence);
        parcel.writeValue(testName);
        parcel.writeValue(unitOfMeasure);
        parcel.writeValue(result);
        parcel.writeValue(resultType);
        parcel.writeValue(indicator);
        parcel.writeValue(referenceLow);
        parcel.writeValue(referenceHigh);
        parcel.writeValue(referenceRange);
        parcel.writeValue(createDateTime);
        parcel.writeValue(modifiedDateTime);
        parcel.writeValue(labPanelId);
    }

    @Override
    public boolean equals(Object o)
    {
        if(o == this)
            return true;
        if( !(o instanceof LabTestResult) )
            return false;
        LabTestResult rhs = (LabTestResult)o;
        // Compares 13 content fields null-safely through EqualsBuilder but not rowId or
        // labPanelId, so a stored row and an unsaved copy with the same content are equal.
        return new EqualsBuilder()
                .append(createDateTime, rhs.createDateTime)
                .append(indicator, rhs.indicator)
                .append(result, rhs.result)
                .append(testName, rhs.testName)
                .append(referenceRange, rhs.referenceRange)
                .append(labTestResultId, rhs.labTestResultId)
                .append(referenceLow, rhs.referenceLow)
                .append(referenceHigh, rhs.referenceHigh)
                .append(sequence, rhs.sequence)
                .append(modifiedDateTime, rhs.modifiedDateTime)
                .append(resultType, rhs.resultType)
                .append(unitOfMeasure, rhs.unitOfMeasure)
                .append(testResultDate, rhs.testResultDate)
                .isEquals();
    }

    public String getCreateDateTime() {
        return createDateTime;
    }

    public String getIndicator() {
        return indicator;
    }

    public long getLabPanelId() {
        return labPanelId;
    }

    public long getLabTestResultId() {
        return labTestResultId;
    }

    public String getModifiedDateTime() {
        return modifiedDateTime;
    }

    public String getReferenceHigh() {
        return referenceHigh;
    }

    public String getReferenceLow() {
        return referenceLow;
    }

    public String getReferenceRange() {
        return referenceRange;
    }

    public String getResult() {
        return result;
    }

    public String getResultType() {
        return resultType;
    }

    /**
     * Null when no sequence was set, parsed or stored.
     */
    public Integer getSequence() {
        return sequence;
    }

    public String getTestName() {
        return testName;
    }

    public String getTestResultDate() {
        return testResultDate;
    }

    public String getUnitOfMeasure() {
        return unitOfMeasure;
    }

    @Override
    public int hashCode()
    {
        // Uses the same 13 fields as equals, so equal objects hash alike; both lists have to
        // change together when a field is added.
        return new HashCodeBuilder()
                .append(createDateTime)
                .append(indicator)
                .append(result)
                .append(testName)
                .append(referenceRange)
                .append(labTestResultId)
                .append(referenceLow)
                .append(referenceHigh)
                .append(sequence)
                .append(modifiedDateTime)
                .append(resultType)
                .append(unitOfMeasure)
                .append(testResultDate)
                .toHashCode();
    }

    public void setCreateDateTime(String createDateTime) {
        this.createDateTime = createDateTime;
    }

    public void setIndicator(String indicator) {
        this.indicator = indicator;
    }

    public void setLabPanelId(long labPanelId) {
        this.labPanelId = labPanelId;
    }

    public void setLabTestResultId(long labTestResultId) {
        this.labTestResultId = labTestResultId;
    }

    public void setModifiedDateTime(String modifiedDateTime) {
        this.modifiedDateTime = modifiedDateTime;
    }

    public void setReferenceHigh(String referenceHigh) {
        this.referenceHigh = referenceHigh;
    }

    public void setReferenceLow(String referenceLow) {
        this.referenceLow = referenceLow;
    }

    public void setReferenceRange(String referenceRange) {
        this.referenceRange = referenceRange;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setResultType(String resultType) {
        this.resultType = resultType;
    }

    public void setSequence(Integer sequence) {
        this.sequence = sequence;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public void setTestResultDate(String testResultDate) {
        this.testResultDate = testResultDate;
    }

    public void setUnitOfMeasure(String unitOfMeasure) {
        this.unitOfMeasure = unitOfMeasure;
    }

    @Override
    public String toString()
    {
        // Lists the same 13 fields as equals, leaving out rowId and labPanelId.
        return new ToStringBuilder(this)
                .append("labTestResultId", labTestResultId)
                .append("testResultDate", testResultDate)
                .append("sequence", sequence)
                .append("testName", testName)
                .append("unitOfMeasure", unitOfMeasure)
                .append("result", result)
                .append("resultType", resultType)
                .append("indicator", indicator)
                .append("referenceLow", referenceLow)
                .append("referenceHigh", referenceHigh)
                .append("referenceRange", referenceRange)
                .append("createDateTime", createDateTime)
                .append("modifiedDateTime", modifiedDateTime)
                .toString();
    }


    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel;
     * createFromParcel delegates to the protected constructor.
     */
    public static final Parcelable.Creator<LabTestResult> CREATOR = new Parcelable.Creator<LabTestResult>() {
        @Override
        public LabTestResult createFromParcel(Parcel in) {
            return new LabTestResult(in);
        }

        @Override
        public LabTestResult[] newArray(int size) {
            // An array of nulls of the requested size, which Parcel fills when reading typed
            // arrays.
            return new LabTestResult[size];
        }
    };
}
