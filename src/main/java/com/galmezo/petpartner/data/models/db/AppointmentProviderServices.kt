/*
 * Links an appointment to one provider service as a row in appointmentsProviderServices, with a
 * flag saying whether the service still belongs to the appointment. New links come from the
 * two-argument constructor and are written with getContentValues. Updates take their values from
 * another instance, and objectAtCursor reads rows back using ColumnNames ordinals as cursor
 * indexes.
 */
package com.galmezo.petpartner.data.models.db

import android.content.ContentValues
import android.database.Cursor
import com.galmezo.petpartner.data.local.PrinoTecDB
import com.galmezo.petpartner.data.models.db.place.ProviderService

class AppointmentProviderServices () : PrinoTecModel() {
    var errors: Error? = null
    /**
     * A value of -1 means not stored or not set, and the ids also stay -1 when the constructor
     * rejects its inputs.
     */
    var rowId: Long = -1
    var appointmentId: Long = -1
    var providerServicesId: Long = -1

    var existsForAppointment: Boolean = true

    /**
     * Sets the ids only when the appointment has a positive id and the service an id of at least
     * 1; otherwise the object keeps its defaults. For example, appointment 12 with a null service
     * leaves both ids at -1.
     */
    constructor(app: Appointment?, service: ProviderService?): this() {
        if (app != null && app.appointmentId > 0) {
            if (service == null || service.providerServiceId < 1) return

            this.appointmentId = app.appointmentId
            this.providerServicesId = service.providerServiceId
            this.existsForAppointment = true
        }
    }

    /**
     * The key column here is named id, not _id. Ordinals 0 to 3 must match the cursor's column
     * order.
     */
    enum class ColumnNames {
        id,
        appointmentId,
        providerServicesId,
        existsForAppointment;

        companion object {
            val valuesList: Array<ColumnNames> = entries.toTypedArray()
        }
    }

    override fun getLocalPrimaryKey() = rowId

    /**
     * This is index 1, the appointmentId column.
     */
    override fun getRemotePrimaryColumnIndex(): Int = ColumnNames.appointmentId.ordinal

    override fun getRemotePrimaryKey(): Long = appointmentId

    override fun getDBTableName() = DB_TABLE_NAME
    override fun getDBColumnNames(): Array<String> = Array(ColumnNames.valuesList.size) { ColumnNames.valuesList[it].toString() }

    /**
     * The row id is left out so the database can assign it, and the boolean is stored in an int
     * column.
     */
    override fun getContentValues(): ContentValues {
        val cv = ContentValues()
        cv.put(ColumnNames.appointmentId.toString(), appointmentId)
        cv.put(ColumnNames.providerServicesId.toString(), providerServicesId)
        cv.put(ColumnNames.existsForAppointment.toString(), existsForAppointment)

        return cv
    }

    /**
     * All three columns are always written, and the values come from model rather than this object.
     * A model of another type yields empty values.
     */
    override fun getUpdateValues(model: PrinoTecModel?): ContentValues {
        val cv = ContentValues()
        val service = model as? AppointmentProviderServices ?: return cv
        cv.put(ColumnNames.existsForAppointment.toString(), service.existsForAppointment)
        cv.put(ColumnNames.appointmentId.toString(), service.appointmentId)
        cv.put(ColumnNames.providerServicesId.toString(), service.providerServicesId)

        return cv
    }

    /**
     * With a null cursor the empty object is returned. existsForAppointment is not read, so loaded
     * objects carry its default of true.
     */
    override fun objectAtCursor(db: PrinoTecDB?, cursor: Cursor?): AppointmentProviderServices {
        val obj = AppointmentProviderServices()
        if (cursor == null) return obj

        obj.rowId = cursor.getLong(ColumnNames.id.ordinal)
        obj.appointmentId = cursor.getLong(ColumnNames.appointmentId.ordinal)
        obj.providerServicesId = cursor.getLong(ColumnNames.providerServicesId.ordinal)

        return obj
    }

    override fun createRelatedObjects(db: PrinoTecDB?) {
    }

    companion object {
        var DB_TABLE_NAME = "appointmentsProviderServices"

        /**
         * Columns follow ColumnNames order, which objectAtCursor relies on.
         */
        val DB_CREATE_TABLE = "create table $DB_TABLE_NAME" +
                " (id integer primary key autoincrement, " +
                "${ColumnNames.appointmentId} int, " +
                "${ColumnNames.providerServicesId} int, " +
                "${ColumnNames.existsForAppointment} int " +
                ");"
    }
}
