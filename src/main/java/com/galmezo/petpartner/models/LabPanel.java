/*
 * Converts a lab panel between three forms: Gson JSON (the fields marked with Expose), a row in
 * the SQLite labPanels table, and an Android Parcel. Writes go through GetContentValues or the
 * diff from GetUpdateValues. Reads go through ObjectAtCursor, which picks columns by ColumnNames
 * ordinal, so the cursor must be queried with the projection from GetDBColumnNames. The place
 * reference and the nested test results live in other tables. CreateRelatedObjects saves them
 * through the loader, keyed by this panel's server id, and ObjectAtCursor loads them back by that
 * same id.
 */
package com.galmezo.petpartner.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.galmezo.petpartner.adapters.RelatedObjectLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.json.JSONObject;

public class LabPanel extends GalmezoModelObject implements Parcelable {
    /**
     * ColumnNames enumerates names of LabPanel columns in the SQLite database.
     * <p/>
     * The field valuesList holds the enum's values in ordinal order.
     */
    public enum ColumnNames {
        /**
         * Cursor reads use these ordinals as column indexes, and GetDBColumnNames lists columns in
         * this order, not in create-table order, so inserting or reordering a constant moves every
         * index after it.
         */
        _id, labPanelId, codeDescription, createDateTime,
        description, enteredDate, modifiedDateTime, resourceName,
        existsOnServer, animalId, placeId;

        /**
         * Cached once, so GetDBColumnNames does not build a new values() array on each call.
         */
        public static final ColumnNames[] valuesList = ColumnNames.values();
    }

    public static String DB_TABLE_NAME = "labPanels";
    /////////////////////
    // Lab panel "Create Table" string
    public final static String DB_CREATE_TABLE = "create table "
            + DB_TABLE_NAME
            + " (_id integer primary key autoincrement, "
            + ColumnNames.codeDescription.name() + " text, "
            + ColumnNames.createDateTime.name() + " text, "
            + ColumnNames.description.name() + " text, "
            + ColumnNames.enteredDate.name() + " text, "
            + ColumnNames.labPanelId.name() + " int, "
            + ColumnNames.modifiedDateTime.name() + " text, "
            + ColumnNames.resourceName.name() + " text, "
            + ColumnNames.existsOnServer.name() + " int, "
            + ColumnNames.animalId.name() + " int, " +
            ColumnNames.placeId.name() + " int );";

    /**
     * Stays -1 until ObjectAtCursor fills it from the _id column; GetContentValues never writes
     * it, so SQLite assigns it on insert.
     */
    public long rowId = -1;

    // id column in database corresponds to id sent in json object from server
    @Expose
    @SerializedName("labPanelId")
    private long labPanelId;
    // flag to see if object is saved on server
    public boolean existsOnServer;
    // id of animal object is for
    private long animalId = -1;

    /**
     * Comes nested in the JSON and has no column here; the results are stored as their own rows by
     * CreateRelatedObjects.
     */
    @Expose
    @SerializedName("labTestResults")
    private List<LabTestResult> labTestResults;

    @Expose
    @SerializedName("codeDescription")
    private String codeDescription;

    @Expose
    @SerializedName("description")
    private String description;

    @Expose
    @SerializedName("enteredDate")
    private String enteredDate;
    /**
     * Filled by getEnteredDateTime; it is not exposed to Gson, not persisted and not parceled.
     */
    private Date enteredDateTime;

    @Expose
    @SerializedName("createDateTime")
    private String createDateTime;

    @Expose
    @SerializedName("modifiedDateTime")
    private String modifiedDateTime;

    @Expose
    @SerializedName("place")
    private PlaceReference place;

    @Expose
    @SerializedName("resourceName")
    private String resourceName;

    public LabPanel() {
        // Starts as an empty list, so a panel built here, or by Gson from JSON without
        // labTestResults, holds an empty list rather than null.
        labTestResults = new ArrayList<LabTestResult>();
    }

    @Override
    public void CreateRelatedObjects(RelatedObjectLoader loader) {
        // A place is saved only when it carries a positive id; a reference with id 0 is skipped.
        if (place != null && place.getPlaceId() > 0) {
            loader.CreateDBObject(place);
        }

        if (labTestResults != null && labTestResults.size() > 0) {
            for (LabTestResult ltr : labTestResults) {
                // Each result is stamped with this panel's server id before it is saved, because
                // fetchLabTestResultsFromLabPanelId later finds the results by that id.
                ltr.setLabPanelId(labPanelId);
                loader.CreateDBObject(ltr);
            }
        }
    }

    @Override
    public ContentValues GetContentValues() {
        ContentValues values = new ContentValues();
        values.put(ColumnNames.labPanelId.name(), labPanelId);
        values.put(ColumnNames.codeDescription.name(), codeDescription);
        values.put(ColumnNames.createDateTime.name(), createDateTime);
        values.put(ColumnNames.description.name(), description);
        values.put(ColumnNames.enteredDate.name(), enteredDate);
        values.put(ColumnNames.modifiedDateTime.name(), modifiedDateTime);
        values.put(ColumnNames.resourceName.name(), resourceName);
        values.put(ColumnNames.existsOnServer.name(), existsOnServer);
        // When place or animalId is absent, the column is left out of the values instead of being
        // written as null.
        if (place != null) {
            values.put(ColumnNames.placeId.name(), place.getPlaceId());
        }

        if (animalId > 0) {
            values.put(ColumnNames.animalId.name(), animalId);
        }
        return values;
    }

    @Override
    public String[] GetDBColumnNames() {
        // The projection is built in enum order, for example index 0 is "_id" and index 1 is
        // "labPanelId", which matches the indexes ObjectAtCursor and GetRemotePrimaryColumnIndex
        // rely on.
        int count = ColumnNames.valuesList.length;
        String[] columnNames = new String[count];
        for (int i = 0; i < count; i++) {
            columnNames[i] = ColumnNames.valuesList[i].toString();
        }

        return columnNames;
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
        return ColumnNames.labPanelId.ordinal();
    }

    @Override
    public long GetRemotePrimaryKey() {
        return labPanelId;
    }

    @Override
    public ContentValues GetUpdateValues(GalmezoModelObject otherLabPaneAsGalmezoModelObject) {
        ContentValues values = new ContentValues();
        // The cast throws ClassCastException if the argument is not a LabPanel.
        LabPanel other = (LabPanel) otherLabPaneAsGalmezoModelObject;

        if (other.getLabPanelId() != labPanelId) {
            values.put(ColumnNames.labPanelId.name(), other.labPanelId);
        }

        // Only changed fields go into the values. A null string in other is ignored, so a partial
        // object never blanks a column: with description "A" here, other's null adds nothing,
        // while other's "B" adds description=B.
        if (other.getCodeDescription() != null && !other.getCodeDescription().equals(codeDescription)) {
            values.put(ColumnNames.codeDescription.name(), other.codeDescription);
        }

        if (other.getCreateDateTime() != null && !other.getCreateDateTime().equals(createDateTime)) {
            values.put(ColumnNames.createDateTime.name(), other.createDateTime);
        }

        if (other.getDescription() != null && !other.getDescription().equals(description)) {
            values.put(ColumnNames.description.name(), other.description);
        }

        if (other.getEnteredDate() != null && !other.getEnteredDate().equals(enteredDate)) {
            values.put(ColumnNames.enteredDate.name(), other.enteredDate);
        }

        if (other.getModifiedDateTime() != null && !other.getModifiedDateTime().equals(modifiedDateTime)) {
            values.put(ColumnNames.modifiedDateTime.name(), other.modifiedDateTime);
        }

        if (other.getResourceName() != null && !other.getResourceName().equals(resourceName)) {
            values.put(ColumnNames.resourceName.name(), other.resourceName);
        }

        if (other.isExistsOnServer() != existsOnServer) {
            values.put(ColumnNames.existsOnServer.name(), other.isExistsOnServer());
        }

        // animalId is only copied when other has a positive one, so -1 never overwrites a stored
        // link.
        if (other.getAnimalId() > 0 && other.animalId != animalId) {
            values.put(ColumnNames.animalId.name(), other.animalId);
        }

        // placeId is put whenever other has a positive place id, even if it equals the stored
        // value.
        if (other.getPlace() != null && other.getPlace().getPlaceId() > 0) {
            values.put(ColumnNames.placeId.name(), other.getPlace().getPlaceId());
        }

        return values;
    }

    @Override
    public GalmezoModelObject ObjectAtCursor(RelatedObjectLoader loader, Cursor cursor) {
        LabPanel lp = new LabPanel();
        // Values are read by ordinal, so this only lines up when the cursor's projection came from
        // GetDBColumnNames.
        lp.rowId = cursor.getLong(ColumnNames._id.ordinal());
        lp.labPanelId = cursor.getLong(ColumnNames.labPanelId.ordinal());
        lp.codeDescription = cursor.getString(ColumnNames.codeDescription.ordinal());
        lp.createDateTime = cursor.getString(ColumnNames.createDateTime.ordinal());
        lp.description = cursor.getString(ColumnNames.description.ordinal());
        lp.enteredDate = cursor.getString(ColumnNames.enteredDate.ordinal());
        // existsOnServer was stored from a boolean and is turned back into one by testing for a
        // nonzero int.
        lp.existsOnServer = cursor.getInt(ColumnNames.existsOnServer.ordinal()) != 0;
        lp.animalId = cursor.getLong(ColumnNames.animalId.ordinal());
        lp.modifiedDateTime = cursor.getString(ColumnNames.modifiedDateTime.ordinal());
        lp.resourceName = cursor.getString(ColumnNames.resourceName.ordinal());
        // The place is fetched by the stored placeId, and the results are fetched by the same
        // server panel id that CreateRelatedObjects stamped on them.
        lp.place = (PlaceReference) loader.fetchObjectById(new PlaceReference(), cursor.getInt(ColumnNames.placeId.ordinal()));
        lp.labTestResults = loader.fetchLabTestResultsFromLabPanelId(lp.labPanelId);
        return lp;
    }

    @Override
    public GalmezoModelObject ObjectFromJSON(JSONObject object) {
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (!(obj instanceof LabPanel)) {
            return false;
        }

        LabPanel rhs = (LabPanel) obj;

        // Only content fields and the result list are compared. Two panels that differ only in
        // rowId, existsOnServer, animalId or place are equal, and hashCode uses the same field
        // set, which keeps the two consistent.
        return new EqualsBuilder().
                append(createDateTime, rhs.createDateTime).
                append(enteredDate, rhs.enteredDate).
                append(codeDescription, rhs.codeDescription).
                append(labTestResults, rhs.labTestResults).
                append(description, rhs.description).
                append(labPanelId, rhs.labPanelId).
                append(modifiedDateTime, rhs.modifiedDateTime).
                append(resourceName, rhs.resourceName).
                isEquals();
    }

    public long getAnimalId() {
        return animalId;
    }

    public String getCodeDescription() {
        return codeDescription;
    }

    public String getCreateDateTime() {
        return createDateTime;
    }

    public String getDescription() {
        return description;
    }

    public String getEnteredDate() {
        return enteredDate;
    }

    public Date getEnteredDateTime() {
        // A new formatter is built on each call, so no mutable formatter state is shared. The text
        // is parsed as UTC in the form yyyy-MM-dd'T'HH:mm:ss, and because parse reads only a
        // leading match, trailing text such as fractional seconds is ignored.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        if (enteredDate != null && !enteredDate.isEmpty()) {
            try {
                // The parsed result is kept in enteredDateTime as well as returned.
                enteredDateTime = sdf.parse(enteredDate);
            } catch (ParseException e) {
                // When parsing fails, the cached value is cleared and the caller gets null, the
                // same as for a null or empty enteredDate.
                enteredDateTime = null;
                e.printStackTrace();
            }
            return enteredDateTime;
        } else {
            return null;
        }
    }

    public long getLabPanelId() {
        return labPanelId;
    }

    public List<LabTestResult> getLabTestResults() {
        return labTestResults;
    }

    public String getModifiedDateTime() {
        return modifiedDateTime;
    }

    public PlaceReference getPlace() {
        return place;
    }

    public String getResourceName() {
        return resourceName;
    }

    @Override
    public int hashCode() {
        // Built from exactly the fields that equals compares, so equal panels get equal hashes.
        return new HashCodeBuilder().
                append(createDateTime).
                append(enteredDate).
                append(codeDescription).
                append(labTestResults).
                append(description).
                append(labPanelId).
                append(modifiedDateTime).
                append(resourceName).
                toHashCode();
    }

    public boolean isExistsOnServer() {
        return existsOnServer;
    }

    public void setAnimalId(long animalId) {
        this.animalId = animalId;
    }

    public void setCodeDescription(String codeDescription) {
        this.codeDescription = codeDescription;
    }

    public void setCreateDateTime(String createDateTime) {
        this.createDateTime = createDateTime;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEnteredDate(String enteredDate) {
        this.enteredDate = enteredDate;
    }

    public void setExistsOnServer(boolean existsOnServer) {
        this.existsOnServer = existsOnServer;
    }

    public void setLabPanelId(long labPanelId) {
        this.labPanelId = labPanelId;
    }

    public void setLabTestResults(List<LabTestResult> labTestResults) {
        this.labTestResults = labTestResults;
    }

    public void setModifiedDateTime(String modifiedDateTime) {
        this.modifiedDateTime = modifiedDateTime;
    }

    public void setPlace(PlaceReference place) {
        this.place = place;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("labTestResults", labTestResults)
                .append("labPanelId", labPanelId)
                .append("enteredDate", enteredDate)
                .append("resourceName", resourceName)
                .append("codeDescription", codeDescription)
                .append("description", description)
                .append("createDateTime", createDateTime)
                .append("modifiedDateTime", modifiedDateTime)
                .toString();
    }


    /////////////////////
    //Parcelable methods

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor field for
        // field. rowId is not written, so an unparceled copy has rowId -1.
        dest.writeList(labTestResults);
        // writeValue boxes the long into a Long, which the constructor unboxes with a cast.
        dest.writeValue(labPanelId);
        dest.writeByte((byte) (existsOnServer ? 1 : 0));
        dest.writeValue(animalId);
        dest.writeValue(enteredDate);
        dest.writeValue(resourceName);
        dest.writeValue(codeDescription);
        dest.writeValue(description);
        dest.writeValue(createDateTime);
        dest.writeValue(modifiedDateTime);
        dest.writeValue(place);
    }

    protected LabPanel(Parcel in) {
        // readList appends into an existing list, so the list has to be created first.
        labTestResults = new ArrayList<LabTestResult>();
        in.readList(labTestResults, LabTestResult.class.getClassLoader());
        labPanelId = (long) in.readValue(Long.class.getClassLoader());
        existsOnServer = in.readByte() != 0;
        // A value written with writeValue is read back with readValue in the same position;
        // reading a different type at this slot would fail the cast.
        animalId = (long) in.readValue(Long.class.getClassLoader());
        enteredDate = (String) in.readValue(String.class.getClassLoader());
        resourceName = (String) in.readValue(String.class.getClassLoader());
        codeDescription = (String) in.readValue(String.class.getClassLoader());
        description = (String) in.readValue(String.class.getClassLoader());
        createDateTime = (String) in.readValue(String.class.getClassLoader());
        modifiedDateTime = (String) in.readValue(String.class.getClassLoader());
        // place is read with PlaceReference's class loader, so its own class can be resolved while
        // the parcel is unpacked.
        place = (PlaceReference) in.readValue(PlaceReference.class.getClassLoader());
    }

    /**
     * Android calls this CREATOR to rebuild LabPanel instances and arrays of them from a Parcel.
     */
    public static final Creator<LabPanel> CREATOR = new Creator<LabPanel>() {
        @Override
        public LabPanel createFromParcel(Parcel in) {
            return new LabPanel(in);
        }

        @Override
        public LabPanel[] newArray(int size) {
            return new LabPanel[size];
        }
    };
}
