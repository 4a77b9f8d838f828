/*
 * Defines a lab panel record that is filled from server JSON through Gson's exposed fields, stored
 * as a row in a local SQLite table, and passed between Android components as a Parcelable. On
 * save, getContentValues produces the row and createRelatedObjects stores the panel's place and
 * its lab test results. On load, objectAtCursor rebuilds the panel from a row and then fetches its
 * place and results through the database helper. Column positions come from the ColumnNames enum,
 * which also sets the query projection. getUpdateValues returns only the fields that changed
 * against a newer copy.
 */
package com.galmezo.petpartner.data.models.db

import android.content.ContentValues
import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.galmezo.petpartner.data.local.PrinoTecDB
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class LabPanel(
    var rowId: Long = -1,
    var animalId: Long = -1,
    var existsOnServer: Boolean = false,
    @SerializedName("labTestResults")
    @Expose
    var labTestResults: List<LabTestResult> = listOf(),
    @SerializedName("labPanelId")
    @Expose
    var labPanelId: Long = 0,
    @SerializedName("enteredDate")
    @Expose
    var enteredDate: String? = null,
    @SerializedName("resourceName")
    @Expose
    var resourceName: String? = null,
    @SerializedName("codeDescription")
    @Expose
    var codeDescription: String? = null,
    @SerializedName("description")
    @Expose
    var description: String? = null,
    @SerializedName("createDateTime")
    @Expose
    var createDateTime: String? = null,
    @SerializedName("modifiedDateTime")
    @Expose
    var modifiedDateTime: String? = null,
    @SerializedName("place")
    @Expose
    var place: PlaceReference? = null,
) : PrinoTecModel(), Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * _id is left out so SQLite assigns it. placeId is written only when a place is attached, and
     * animalId only when positive, so the default -1 never reaches the table.
     */
    override fun getContentValues(): ContentValues {
        val contentValues = ContentValues()
        contentValues.put(ColumnNames.labPanelId.toString(), labPanelId)
        contentValues.put(ColumnNames.codeDescription.toString(), codeDescription)
        contentValues.put(ColumnNames.createDateTime.toString(), createDateTime)
        contentValues.put(ColumnNames.description.toString(), description)
        contentValues.put(ColumnNames.enteredDate.toString(), enteredDate)
        contentValues.put(ColumnNames.modifiedDateTime.toString(), modifiedDateTime)
        contentValues.put(ColumnNames.resourceName.toString(), resourceName)
        contentValues.put(ColumnNames.existsOnServer.toString(), existsOnServer)
        place?.let {
            contentValues.put(ColumnNames.placeId.toString(), it.placeId)
        }
        if (animalId > 0) {
            contentValues.put(ColumnNames.animalId.toString(), animalId)
        }

        return contentValues
    }

    /**
     * The projection follows enum order, so each ColumnNames ordinal equals its column index in
     * any cursor queried with these names.
     */
    override fun getDBColumnNames(): Array<String> {
        return Array(ColumnNames.valuesList.size) { index -> ColumnNames.valuesList[index].toString() }
    }

    override fun getDBTableName(): String {
        return DB_TABLE_NAME
    }

    override fun getLocalPrimaryKey(): Long = rowId

    /**
     * With the projection above this is index 1, the labPanelId column.
     */
    override fun getRemotePrimaryColumnIndex(): Int = ColumnNames.labPanelId.ordinal

    override fun getRemotePrimaryKey(): Long = labPanelId

    /**
     * Parsed again from enteredDate on every read as a UTC timestamp with no zone suffix. Empty or
     * null text gives null. On a parse failure the trace is printed and the value from the last
     * successful parse is returned, or null if none has succeeded.
     */
    var enteredDateTime: Date? = null
        get() {
            val inputDate: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
            inputDate.timeZone =
                TimeZone.getTimeZone("UTC")
            if (enteredDate == null || enteredDate?.isEmpty() == true) return null
            try {
                field = inputDate.parse(enteredDate!!)
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            return field
        }
        private set

    /**
     * The place is stored only when it has a positive id.
     */
    override fun createRelatedObjects(db: PrinoTecDB?) {
        // create its place if needed
        val placeId = place?.placeId ?: -1
        if (place != null && placeId > 0) {
            db?.createDBObject(place!!)
        }

        // create lab test results
        if (labTestResults.isNotEmpty()) {
            // Each result is given this panel's labPanelId before it is stored, which lets
            // fetchLabTestResultsFromLabPanelId find it later. The id is set even when db is null.
            labTestResults.forEach { result ->
                result.labPanelId = labPanelId
                if (db != null) {
                    db.createDBObject(result)
                }
            }
        }
    }

    /**
     * Write order is a contract with Creator.createFromParcel. The result count goes first so the
     * reader knows how many parcelables follow.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(rowId)
        dest.writeLong(animalId)
        dest.writeInt(if (existsOnServer) 1 else 0)
        dest.writeInt(labTestResults.size)
        labTestResults.forEach {
            dest.writeParcelable(it, flags)
        }
        dest.writeLong(labPanelId)
        dest.writeString(enteredDate)
        dest.writeString(resourceName)
        dest.writeString(codeDescription)
        dest.writeString(description)
        dest.writeString(createDateTime)
        dest.writeString(modifiedDateTime)
        dest.writeParcelable(place, flags)
    }

    /**
     * Order matters: ordinals are used as cursor indices. Adding a column means updating this
     * enum, DB_CREATE_TABLE, getContentValues and objectAtCursor together.
     */
    enum class ColumnNames {
        _id,
        labPanelId,
        codeDescription,
        createDateTime,
        description,
        enteredDate,
        modifiedDateTime,
        resourceName,
        existsOnServer,
        animalId,
        placeId;

        companion object {
            val valuesList: Array<ColumnNames> = entries.toTypedArray()
        }
    }

    // parcelable creation methods
    class Creator : Parcelable.Creator<LabPanel> {
        /**
         * Fields are read back in exactly the order writeToParcel wrote them.
         */
        override fun createFromParcel(source: Parcel): LabPanel {
            val rowId = source.readLong()
            val animalId = source.readLong()
            val existsOnServer = source.readInt() != 0
            val numLabResults = source.readInt()
            val labTestResults = mutableListOf<LabTestResult>()
            // A null result is skipped, so the list can end up shorter than numLabResults while
            // the parcel stays aligned.
            for (k in 0 until numLabResults) {
                source.readParcelable<LabTestResult>(LabPanel::class.java.classLoader)
                    ?.let { labTestResults.add(it) }
            }
            val labPanelId = source.readLong()
            val enteredDate = source.readString()
            val resourceName = source.readString()
            val codeDescription = source.readString()
            val description = source.readString()
            val createDateTime = source.readString()
            val modifiedDateTime = source.readString()
            val place =
                source.readParcelable<PlaceReference>(LabPanel::class.java.classLoader)

            return LabPanel(
                rowId, animalId, existsOnServer, labTestResults, labPanelId,
                enteredDate,
                resourceName, codeDescription, description, createDateTime,
                modifiedDateTime, place
            )
        }

        override fun newArray(size: Int): Array<LabPanel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {

        /**
         * DB_CREATE_TABLE reads this name once, when the companion is initialised, so a later
         * reassignment does not change the create statement.
         */
        var DB_TABLE_NAME = "labPanels"

        val DB_CREATE_TABLE =
            "create table $DB_TABLE_NAME (_id integer primary key autoincrement, " +
                    "codeDescription text, createDateTime text, description text, " +
                    "enteredDate text, labPanelId int, modifiedDateTime text, " +
                    "resourceName text, existsOnServer int, animalId int, placeId int );"

        @JvmField
        val CREATOR: Parcelable.Creator<LabPanel> = Creator()
    }

    /**
     * Holds only columns whose values differ in model. A null string in the new copy never clears
     * a stored value. For example, old description "a" with new null adds nothing, while new "b"
     * adds description = "b". A non-LabPanel model gives an empty set.
     */
    override fun getUpdateValues(model: PrinoTecModel?): ContentValues {
        val update = ContentValues()
        val newModel = model as? LabPanel
        if (newModel != null) {

            // labPanelId and existsOnServer are compared directly, so a change to either is always
            // included.
            if (newModel.labPanelId != labPanelId) update.put(
                ColumnNames.labPanelId.toString(),
                newModel.labPanelId
            )

            if (newModel.codeDescription != null && newModel.codeDescription != codeDescription) {
                update.put(ColumnNames.codeDescription.toString(), newModel.codeDescription)
            }

            if (newModel.createDateTime != null && newModel.createDateTime != createDateTime) {
                update.put(ColumnNames.createDateTime.toString(), newModel.createDateTime)
            }
            if (newModel.description != null && newModel.description != description) {
                update.put(ColumnNames.description.toString(), newModel.description)
            }
            if (newModel.enteredDate != null && newModel.enteredDate != enteredDate) {
                update.put(ColumnNames.enteredDate.toString(), newModel.enteredDate)
            }
            if (newModel.modifiedDateTime != null && newModel.modifiedDateTime != modifiedDateTime) {
                update.put(
                    ColumnNames.modifiedDateTime.toString(),
                    newModel.modifiedDateTime
                )
            }
            if (newModel.existsOnServer != existsOnServer) {
                update.put(ColumnNames.existsOnServer.toString(), newModel.existsOnServer)
            }
            // Ids that are not positive, such as the default -1, are treated as unknown and never
            // overwrite a stored id.
            if (newModel.animalId > 0 && newModel.animalId != animalId) {
                update.put(ColumnNames.animalId.toString(), newModel.animalId)
            }


            // A missing place counts as id -1 on either side. Only a positive new id that differs
            // from the old one is written.
            val oldId = place?.placeId ?: -1
            val newId = newModel.place?.placeId ?: -1
            if (newId > 0 && newId != oldId) {
                update.put(ColumnNames.placeId.toString(), newId)
            }
        }
        return update
    }

    /**
     * A null cursor yields a default panel with rowId -1. Otherwise the cursor must use the
     * getDBColumnNames projection, because fields are read by enum ordinal.
     */
    override fun objectAtCursor(db: PrinoTecDB?, cursor: Cursor?): PrinoTecModel {
        val labPanel =
            LabPanel()
        if (cursor == null) return labPanel

        labPanel.rowId = cursor.getLong(ColumnNames._id.ordinal)
        labPanel.labPanelId = cursor.getLong(ColumnNames.labPanelId.ordinal)
        labPanel.codeDescription = cursor.getString(ColumnNames.codeDescription.ordinal)
        labPanel.createDateTime = cursor.getString(ColumnNames.createDateTime.ordinal)
        labPanel.description = cursor.getString(ColumnNames.description.ordinal)
        labPanel.enteredDate = cursor.getString(ColumnNames.enteredDate.ordinal)
        labPanel.existsOnServer = cursor.getInt(ColumnNames.existsOnServer.ordinal) != 0
        labPanel.animalId = cursor.getLong(ColumnNames.animalId.ordinal)
        labPanel.modifiedDateTime = cursor.getString(ColumnNames.modifiedDateTime.ordinal)
        labPanel.resourceName = cursor.getString(ColumnNames.resourceName.ordinal)
        // The place is looked up by its stored placeId. Without a db helper the place stays null.
        labPanel.place = db?.fetchObjectById(
            PlaceReference(),
            cursor.getInt(ColumnNames.placeId.ordinal)
        ) as? PlaceReference?
        labPanel.labTestResults = db?.fetchLabTestResultsFromLabPanelId(labPanel.labPanelId)
            ?: listOf()

        return labPanel
    }
}
