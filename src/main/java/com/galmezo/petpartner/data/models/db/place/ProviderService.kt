/*
 * Maps a provider service between a SQLite table, ContentValues and Android Parcels. ColumnNames
 * sets both the column names and the cursor indices: getDBColumnNames lists them in enum order,
 * and objectAtCursor reads each column by its enum ordinal, so the two must stay in step.
 * getContentValues builds a full insert row, while getUpdateValues compares an incoming model with
 * this one and returns only the columns that changed. The Vetstoria flag is in effect when either
 * the private field or any metadata entry enables it, and database writes store that combined
 * value; the metadata list itself travels only through parcels.
 */
package com.galmezo.petpartner.data.models.db.place

import android.content.ContentValues
import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galmezo.petpartner.data.local.PrinoTecDB
import com.galmezo.petpartner.data.models.db.Error
import com.galmezo.petpartner.data.models.db.PrinoTecModel

/**
 * Ids default to -1; rowId is the local primary key and providerServiceId the remote one. The
 * Vetstoria field is private, so outside code reads the combined value through isVetstoriaEnabled.
 */
open class ProviderService(
    var rowId: Long = -1,
    var providerServiceId: Long = -1,
    var placeId: Long = -1,
    var placeSpecialId: Long = -1,
    var name: String? = "",
    var description: String? = "",
    var displayOrder: Int = 0,
    var type: ServiceClassification? = ServiceClassification.None,
    var requiresDuration: Boolean = false,
    var existsOnServer: Boolean = true,
    private var vetstoriaEnabled: Boolean = false,
    var providerServiceMetadata: ArrayList<ProviderServiceMetadata>? = arrayListOf(),
    var errors: Error? = null
) : PrinoTecModel(), Parcelable {

    /**
     * Declaration order matters: ordinals are used as cursor column indices and by
     * getRemotePrimaryColumnIndex, so reordering or inserting entries shifts every read. Only
     * providerServiceName has a columnName ("name") that differs from its enum name; the other
     * columns are written by enum name.
     */
    enum class ColumnNames(val columnName: String) {
        _id(columnName = "_id"),
        providerServiceId("providerServiceId"),
        displayOrder(columnName = "displayOrder"),
        providerServiceName("name"),
        description("description"),
        requiresDuration("requiresDuration"),
        type("type"),
        existsOnServer(columnName = "existsOnServer"),
        isVetstoriaEnabled(columnName = "isVetstoriaEnabled"),
        placeSpecialId(columnName = "placeSpecialId"),
        placeId(columnName = "placeId");

        companion object {
            val valuesList = values()
        }
    }

    /**
     * Stops at the first metadata entry that enables Vetstoria; a null or empty list gives false.
     */
    private fun hasVetstoriaEnabledServices(): Boolean {
        val metadata = providerServiceMetadata ?: arrayListOf()
        metadata.forEach {
            if (it.isVetstoriaEnabledService())
                return true
        }
        return false
    }

    /**
     * Stored in the database as the ordinal, so reordering entries would change the meaning of
     * rows already stored.
     */
    enum class ServiceClassification {
        None,
        DropOff,
        CustomService,
        Veterinary,
        Grooming,
        Boarding,
        WalkingSitting,
        Retail,
        Emergency,
        Other,
        Training,
        PrescriptionRefill,
        VirtualCare;

        companion object {
            val valuesList = values()

            /**
             * Maps a stored ordinal back to an entry: with 13 entries, key 3 gives Veterinary and
             * key 13 or more gives null.
             */
            fun fromKey(key: Int): ServiceClassification? {
                if (key >= valuesList.size)
                    return null

                return valuesList[key]
            }

            /**
             * Parses a numeric string as an ordinal, so "4" gives Grooming. Null or empty input
             * returns null without reporting. A non-numeric string or an out-of-range index is
             * caught, reported to Crashlytics, and also returns null.
             */
            fun fromKey(key: String?): ServiceClassification? {
                try {
                    if (key.isNullOrEmpty())
                        return null

                    return valuesList[key.toInt()]
                } catch (e: Exception) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
                return null
            }

        }

    }

    override fun getDBColumnNames(): Array<String> {
        // The index strings only size the array; the loop overwrites every slot with a column name
        // in enum order, so slot 3 becomes "name" and slot 1 becomes "providerServiceId".
        val columnNames = Array(ColumnNames.valuesList.size) { i -> i.toString() }
        ColumnNames.valuesList.forEachIndexed { index, columnName ->
            //use the actual column name here if it does not automatically get used
            when (columnName) {
                ColumnNames.providerServiceName -> {
                    columnNames[index] = ColumnNames.providerServiceName.columnName
                }
                else -> {
                    columnNames[index] = columnName.toString()
                }
            }
        }
        return columnNames
    }

    override fun getDBTableName() = DB_TABLE_NAME

    override fun getRemotePrimaryKey() = providerServiceId

    override fun getRemotePrimaryColumnIndex() = ColumnNames.providerServiceId.ordinal

    override fun getLocalPrimaryKey() = rowId

    /**
     * Builds a complete row for insertion. _id is left out so that SQLite's autoincrement assigns
     * it. type is stored as its ordinal, or null when type is null, and booleans go into int
     * columns that objectAtCursor reads back as numbers.
     */
    override fun getContentValues(): ContentValues {
        val cv = ContentValues()

        cv.put(ColumnNames.providerServiceId.name, providerServiceId)
        cv.put(ColumnNames.providerServiceName.columnName, name)
        cv.put(ColumnNames.description.name, description)
        cv.put(ColumnNames.displayOrder.name, displayOrder)
        cv.put(ColumnNames.type.name, type?.ordinal)
        cv.put(ColumnNames.requiresDuration.name, requiresDuration)
        cv.put(ColumnNames.existsOnServer.name, existsOnServer)
        cv.put(ColumnNames.placeId.name, placeId)
        cv.put(ColumnNames.placeSpecialId.name, placeSpecialId)
        // Writes the combined flag: a metadata entry forces true even when the field is false.
        if (hasVetstoriaEnabledServices()) {
            cv.put(ColumnNames.isVetstoriaEnabled.name, true)
        } else {
            cv.put(ColumnNames.isVetstoriaEnabled.name, vetstoriaEnabled)
        }

        return cv
    }

    /**
     * Returns only the columns whose incoming value differs from this object's, so the update
     * touches nothing else; a model of another type gives an empty set.
     */
    override fun getUpdateValues(model: PrinoTecModel?): ContentValues {
        val cv = ContentValues()
        val updateModel = model as? ProviderService ?: return cv

        // Only ever raises existsOnServer to true; an incoming false never clears it.
        if (updateModel.existsOnServer) {
            cv.put(ColumnNames.existsOnServer.name, true)
        }

        if (updateModel.name != this.name) {
            cv.put(ColumnNames.providerServiceName.columnName, updateModel.name)
        }

        if (updateModel.description != this.description) {
            cv.put(ColumnNames.description.name, updateModel.description)
        }

        if (updateModel.displayOrder != this.displayOrder) {
            cv.put(ColumnNames.displayOrder.name, updateModel.displayOrder)
        }

        // A null incoming type counts as absent and leaves the stored type unchanged.
        if (updateModel.type != null && updateModel.type != this.type) {
            cv.put(ColumnNames.type.name, updateModel.type?.ordinal)
        }

        if (updateModel.requiresDuration != this.requiresDuration) {
            cv.put(ColumnNames.requiresDuration.name, updateModel.requiresDuration)
        }

        // Ids of 0 or below, including the -1 default, count as absent, so they never overwrite a
        // stored id.
        if (updateModel.placeId > 0 && updateModel.placeId != this.placeId) {
            cv.put(ColumnNames.placeId.name, updateModel.placeId)
        }

        if (updateModel.placeSpecialId > 0 && updateModel.placeSpecialId != this.placeSpecialId) {
            cv.put(ColumnNames.placeSpecialId.name, updateModel.placeSpecialId)
        }

        // Compares the incoming effective flag with this object's field and writes the incoming
        // effective flag: true if its field or any metadata entry enables it, otherwise false.
        if(updateModel.isVetstoriaEnabled != vetstoriaEnabled) {
            // This local shadows the field, so only the written value changes, not this object's
            // state.
            var vetstoriaEnabled = updateModel.vetstoriaEnabled
            if (updateModel.hasVetstoriaEnabledServices()) {
                vetstoriaEnabled = true
            }
            cv.put(ColumnNames.isVetstoriaEnabled.name, vetstoriaEnabled)
        }

        return cv
    }

    override fun createRelatedObjects(db: PrinoTecDB?) {

    }

    /**
     * True when the private field is set or any metadata entry enables Vetstoria; this combined
     * value is what gets written to the database.
     */
    val isVetstoriaEnabled: Boolean
        get() {
            if(vetstoriaEnabled){
                return true
            } else {
                return hasVetstoriaEnabledServices()
            }
        }

    companion object {
        var DB_TABLE_NAME = "providerServices"

        /**
         * Built once, when the companion is initialised, from the table name at that moment. Its
         * column order differs from ColumnNames order, so ordinal-based cursor reads depend on a
         * projection in ColumnNames order, which is the order getDBColumnNames returns.
         */
        val DB_CREATE_TABLE =
            "create table $DB_TABLE_NAME " +
                    "(_id integer primary key autoincrement, providerServiceId int, displayOrder int, ${ColumnNames.providerServiceName.columnName} text, description text, requiresDuration int, type int, existsOnServer int, placeSpecialId int, placeId int, isVetstoriaEnabled int );"

        @JvmField
        val CREATOR: Parcelable.Creator<ProviderService> = Creator()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Field order here must match Creator.createFromParcel exactly. The nullable type and metadata
     * are each preceded by a 0/1 presence int. type travels by name rather than by ordinal.
     * Metadata is written as a count followed by each entry's fields inline, with no class header.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(rowId)
        dest.writeLong(providerServiceId)
        dest.writeLong(placeId)
        dest.writeLong(placeSpecialId)
        dest.writeString(name)
        dest.writeString(description)
        dest.writeInt(displayOrder)
        if (type == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeString(type?.name)
        }
        dest.writeInt(if (requiresDuration) 1 else 0)
        dest.writeInt(if (existsOnServer) 1 else 0)
        dest.writeInt(if (vetstoriaEnabled) 1 else 0)
        if (providerServiceMetadata == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            val myProviderServiceMetadata = providerServiceMetadata ?: arrayListOf()
            dest.writeInt(myProviderServiceMetadata.size)
            for (metadata in myProviderServiceMetadata) {
                metadata.writeToParcel(dest, flags)
            }
        }
        dest.writeParcelable(errors, flags)
    }

    /**
     * Reads each column by its ColumnNames ordinal, and a null cursor gives a default-valued
     * service. Any non-zero Vetstoria value counts as enabled, while requiresDuration and
     * existsOnServer test for exactly 1. Metadata is not loaded, so the result's
     * isVetstoriaEnabled reflects only the stored combined flag.
     */
    override fun objectAtCursor(db: PrinoTecDB?, cursor: Cursor?): ProviderService {
        val service = ProviderService()
        cursor?.also {
            service.rowId = it.getLong(ColumnNames._id.ordinal)
            service.providerServiceId = it.getLong(ColumnNames.providerServiceId.ordinal)
            service.name = it.getString(ColumnNames.providerServiceName.ordinal)
            service.description = it.getString(ColumnNames.description.ordinal)
            service.displayOrder = it.getInt(ColumnNames.displayOrder.ordinal)
            // The stored ordinal indexes the enum directly; for example, 6 gives WalkingSitting.
            service.type =
                ServiceClassification.valuesList[it.getInt(ColumnNames.type.ordinal)]
            service.placeId = it.getLong(ColumnNames.placeId.ordinal)
            service.placeSpecialId = it.getLong(ColumnNames.placeSpecialId.ordinal)
            if (it.getInt(ColumnNames.requiresDuration.ordinal) == 1) {
                service.requiresDuration = true
            }
            if (it.getInt(ColumnNames.existsOnServer.ordinal) == 1) {
                service.existsOnServer = true
            } else {
                service.existsOnServer = false
            }
            if(it.getInt(ColumnNames.isVetstoriaEnabled.ordinal) != 0) {
                service.vetstoriaEnabled = true  //0 or 1
            }
        }
        return service
    }

    class Creator : Parcelable.Creator<ProviderService> {
        override fun newArray(size: Int) = arrayOfNulls<ProviderService>(size)

        override fun createFromParcel(parcel: Parcel): ProviderService {
            val id = parcel.readLong()
            val providerServiceId = parcel.readLong()
            val placeId = parcel.readLong()
            val placeSpecialId = parcel.readLong()
            val name = parcel.readString()
            val description = parcel.readString()
            val displayOrder = parcel.readInt()
            var type: ServiceClassification? = null
            if (parcel.readInt() != 0)
                // Read only when the presence flag is set; the name must match an entry exactly,
                // or valueOf throws.
                type = ServiceClassification.valueOf(parcel.readString() as String)
            val requiresDurationFlag = parcel.readInt() != 0
            var existsOnServerFlag = parcel.readInt() != 0
            val vetstoriaEnabled = parcel.readInt() != 0

            var metadata: ArrayList<ProviderServiceMetadata>? = null
            if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                metadata = arrayListOf()
                for (i in 0 until size) {
                    // Entries are read through the metadata Creator directly, mirroring the inline
                    // writes in writeToParcel.
                    metadata.add(ProviderServiceMetadata.CREATOR.createFromParcel(parcel))
                }
            }
            // Passes this class's loader so that the nested Error parcelable's class can be
            // resolved.
            val errors = parcel.readParcelable<Error>(ProviderService::class.java.classLoader)
            return ProviderService(
                id,
                providerServiceId,
                placeId,
                placeSpecialId,
                name,
                description,
                displayOrder,
                type,
                requiresDurationFlag,
                existsOnServerFlag,
                vetstoriaEnabled,
                metadata,
                errors
            )
        }
    }
}
