/*
 * Holds one day's special hours for a place: the day, opening and appointment start and end times,
 * and flags for closed, closed for appointments and open all day. Gson fills it through the
 * SerializedName keys, the PrinoTecModel hooks move it to and from a placeSpecialHours row, and
 * Parcelable carries it between components. Each Date is stored as "yyyy-MM-dd'T'HH:mm:ss" text in
 * UTC by getContentValues and getUpdateValues, and objectAtCursor parses it back with the same
 * pattern and zone, so the instant survives to the second. The display getters and getDayOfYearKey
 * also read dates in UTC.
 */
package com.galmezo.petpartner.data.models.db.place

import android.content.ContentValues
import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.annotations.SerializedName
import com.galmezo.petpartner.data.local.PrinoTecDB
import com.galmezo.petpartner.data.models.db.PrinoTecModel
import com.codetroopers.betterpickers.Utils
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class PlaceSpecialHours(

    @SerializedName("dayOfYear")
    var dayOfYear: Date? = null,

    @SerializedName("start")
    private var startTime: Date? = null,

    @SerializedName("end")
    private var endTime: Date? = null,

    @SerializedName("appointmentStart")
    private var appointmentStart: Date? = null,

    @SerializedName("appointmentEnd")
    private var appointmentEnd: Date? = null,

    @SerializedName("isClosedForAppointment")
    var isClosedForAppointment: Boolean = false,

    @SerializedName("isClosed")
    var isClosed: Boolean = false,

    @SerializedName("isTwentyFourHours")
    private var isTwentyFourHours: Boolean = false,

    private var hourFormatter: SimpleDateFormat? = SimpleDateFormat("HHmm", Locale.US),

    var rowId: Long = -1,

    var placeId: Long = -1,

) : PrinoTecModel(), Parcelable {

    //region Non-persisted Properties
    /////////
    //** NON-PERSISTED PROPERTIES **
    /////////
    val startTimeHours: String
        get() = trimHours(startTime)
    /**
     * The four hour getters give a time as four UTC digits through trimHours. For example, 17:45
     * UTC becomes "1745", and a null time becomes "".
     */
    val endTimeHours: String
        get() = trimHours(endTime)
    val appointmentStartHours: String
        get() = trimHours(appointmentStart)
    val appointmentEndHours: String
        get() = trimHours(appointmentEnd)
    //endregion

    //region Superclass Methods
    override fun createRelatedObjects(db: PrinoTecDB?) {}

    override fun getDBTableName(): String {
        return DB_TABLE_NAME
    }

    /**
     * Enum order puts _id first and isTwentyFourHours tenth, matching the ordinals objectAtCursor
     * reads.
     */
    override fun getDBColumnNames(): Array<String> {
        return Array(ColumnNames.valuesList.size) { "" }.also {
            ColumnNames.valuesList.indices.forEach { index ->
                it[index] = ColumnNames.valuesList[index].toString()
            }
        }
    }

    /**
     * Booleans go in as ContentValues booleans, which SQLite keeps as 1 or 0, and objectAtCursor
     * reads them back through getInt != 0.
     */
    override fun getContentValues(): ContentValues {
        val contentValues = ContentValues()
        contentValues.put(ColumnNames.placeId.name, placeId)
        contentValues.put(ColumnNames.isClosedForAppointment.name, isClosedForAppointment)
        contentValues.put(ColumnNames.isClosed.name, isClosed)
        contentValues.put(ColumnNames.isTwentyFourHours.name, isTwentyFourHours)
        // A fresh formatter is made on each call. The pattern carries no zone, so UTC is set to
        // make the stored text match what objectAtCursor parses. Milliseconds are dropped.
        val formatter: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
        formatter.timeZone = TimeZone.getTimeZone("UTC")
        // A null date adds no entry, so on insert that column stays NULL and reads back as null.
        dayOfYear?.let { contentValues.put(ColumnNames.dayOfYear.name, formatter.format(it)) }
        startTime?.let { contentValues.put(ColumnNames.startTime.name, formatter.format(it)) }
        endTime?.let { contentValues.put(ColumnNames.endTime.name, formatter.format(it)) }
        appointmentStart?.let { contentValues.put(ColumnNames.appointmentStart.name, formatter.format(it)) }
        appointmentEnd?.let { contentValues.put(ColumnNames.appointmentEnd.name, formatter.format(it)) }
        return contentValues
    }

    override fun getLocalPrimaryKey(): Long {
        return rowId  //Remote ID was saved as local ID, so no local ID connected
    }

    /**
     * Both keys come from rowId, and the remote key column is _id at ordinal 0.
     */
    override fun getRemotePrimaryKey(): Long {
        return rowId
    }

    override fun getRemotePrimaryColumnIndex(): Int {
        return ColumnNames._id.ordinal
    }

    /**
     * Inside apply, "this" is the incoming model and this@PlaceSpecialHours is the current one, so
     * each value put comes from the incoming model. A null model or one of another type yields
     * empty values. placeId is not compared.
     */
    override fun getUpdateValues(model: PrinoTecModel?): ContentValues? {
        val cv = ContentValues()
        (model as? PlaceSpecialHours)?.apply {
            if (this.isClosedForAppointment != this@PlaceSpecialHours.isClosedForAppointment) {
                cv.put(ColumnNames.isClosedForAppointment.name, this.isClosedForAppointment)
            }
            if (this.isClosed != this@PlaceSpecialHours.isClosed) {
                cv.put(ColumnNames.isClosed.name, this.isClosed)
            }
            if (this.isTwentyFourHours != this@PlaceSpecialHours.isTwentyFourHours) {
                cv.put(ColumnNames.isTwentyFourHours.name, this.isTwentyFourHours)
            }
            // Uses the same pattern and zone as getContentValues, so an update writes text that
            // objectAtCursor can parse.
            val formatPH = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply {
                timeZone = TimeZone.getTimeZone("UTC")
            }
            // As with the flags, a date goes in only when it differs. formatDate gives "" when the
            // new date is null or unchanged, and that column is left as stored.
            formatDate(formatPH, this@PlaceSpecialHours.dayOfYear, this.dayOfYear).takeIf { it.isNotEmpty() }?.let { cv.put(ColumnNames.dayOfYear.name, it) }
            formatDate(formatPH, this@PlaceSpecialHours.startTime, this.startTime).takeIf { it.isNotEmpty() }?.let { cv.put(ColumnNames.startTime.name, it) }
            formatDate(formatPH, this@PlaceSpecialHours.endTime, this.endTime).takeIf { it.isNotEmpty() }?.let { cv.put(ColumnNames.endTime.name, it) }
            formatDate(formatPH, this@PlaceSpecialHours.appointmentStart, this.appointmentStart).takeIf { it.isNotEmpty() }?.let { cv.put(ColumnNames.appointmentStart.name, it) }
            formatDate(formatPH, this@PlaceSpecialHours.appointmentEnd, this.appointmentEnd).takeIf { it.isNotEmpty() }?.let { cv.put(ColumnNames.appointmentEnd.name, it) }
        }
        return cv
    }

    /**
     * Flags start false and become true only for a nonzero stored int, so a NULL flag column reads
     * as false.
     */
    override fun objectAtCursor(db: PrinoTecDB?, cursor: Cursor?): PlaceSpecialHours {
        return PlaceSpecialHours().apply {
            if (cursor != null) {
                rowId = cursor.getLong(ColumnNames._id.ordinal)
                placeId = cursor.getLong(ColumnNames.placeId.ordinal)
                if (cursor.getInt(ColumnNames.isClosedForAppointment.ordinal) != 0) isClosedForAppointment = true
                if (cursor.getInt(ColumnNames.isClosed.ordinal) != 0) isClosed = true
                if (cursor.getInt(ColumnNames.isTwentyFourHours.ordinal) != 0) isTwentyFourHours = true
                val formatter: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
                formatter.timeZone = TimeZone.getTimeZone("UTC")
                // All five parses share one try. If one value fails to parse, the dates before it
                // are kept, it and those after it stay null, and the exception goes to Crashlytics
                // instead of failing the read.
                try {
                    var string: String?
                    string = cursor.getString(ColumnNames.dayOfYear.ordinal)
                    // TextUtils.isEmpty is true both for null from a NULL column and for "", so
                    // such a date stays null.
                    if (!TextUtils.isEmpty(string)) {
                        dayOfYear = formatter.parse(string)
                    }
                    string = cursor.getString(ColumnNames.startTime.ordinal)
                    if (!TextUtils.isEmpty(string)) {
                        startTime = formatter.parse(string)
                    }
                    string = cursor.getString(ColumnNames.endTime.ordinal)
                    if (!TextUtils.isEmpty(string)) {
                        endTime = formatter.parse(string)
                    }
                    string = cursor.getString(ColumnNames.appointmentStart.ordinal)
                    if (!TextUtils.isEmpty(string)) {
                        appointmentStart = formatter.parse(string)
                    }
                    string = cursor.getString(ColumnNames.appointmentEnd.ordinal)
                    if (!TextUtils.isEmpty(string)) {
                        appointmentEnd = formatter.parse(string)
                    }
                } catch (ex: Exception) {
                    FirebaseCrashlytics.getInstance().recordException(ex)
                }
            }
        }
    }
    //endregion

    //region Public Methods
    fun getDayOfYearKey(): Int = getDateKey(dayOfYear)
    //endregion

    //region Private Methods
    private fun getDateKey(date: Date?): Int {
        // The Calendar starts in the default zone. Switching it to UTC after setting the time
        // recomputes its fields in UTC, so the day matches the stored UTC text. Calendar.MONTH is
        // zero-based, so March passes 2. A null date gives -1.
        return date?.let {
            val cal = Calendar.getInstance()
            cal.time = date
            cal.timeZone = TimeZone.getTimeZone("UTC")
            Utils.formatDisabledDayForKey(
                cal[Calendar.YEAR],
                cal[Calendar.MONTH],
                cal[Calendar.DAY_OF_MONTH]
            )
        } ?: -1
    }

    private fun formatDate(
        formatter: SimpleDateFormat?,
        originalDate: Date?,
        updateDate: Date?
    ): String {
        try {
            if (formatter == null || updateDate == null || updateDate == originalDate) return ""
            return formatter.format(updateDate)
        } catch (ex: Exception) {
            // A formatting failure is recorded and returns "", which the caller treats the same as
            // no change.
            FirebaseCrashlytics.getInstance().recordException(ex)
        }
        return ""
    }

    private fun trimHours(dateHours: Date?): String {
        if (null == dateHours) return ""
        // hourFormatter can be null, for example when the parcel carried none, so it is recreated
        // here on first use.
        if (hourFormatter == null) {
            hourFormatter = SimpleDateFormat("HHmm", Locale.US)
        }
        // The zone is reset on each call, so the hours follow the UTC storage whatever zone the
        // formatter arrived with.
        hourFormatter?.timeZone = TimeZone.getTimeZone("UTC")
        return hourFormatter?.format(dateHours) ?: ""
    }
    //endregion

    //region Defaults, Parcelizable, and Nested Enum
    override fun describeContents(): Int {
        // No file descriptors are written, so this returns 0.
        return 0
    }

    /**
     * Write order must match the argument order in createFromParcel: five dates, three flags as 1
     * or 0, the formatter, rowId, then placeId.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeSerializable(dayOfYear)
        dest.writeSerializable(startTime)
        dest.writeSerializable(endTime)
        dest.writeSerializable(appointmentStart)
        dest.writeSerializable(appointmentEnd)
        dest.writeInt(if (isClosedForAppointment) 1 else 0)
        dest.writeInt(if (isClosed) 1 else 0)
        dest.writeInt(if (isTwentyFourHours) 1 else 0)
        // SimpleDateFormat is Serializable, so the formatter travels through the parcel as an
        // object.
        dest.writeSerializable(hourFormatter)
        dest.writeLong(rowId)
        dest.writeLong(placeId)
    }

    /**
     * Ordinals serve as the cursor indices in objectAtCursor and getRemotePrimaryColumnIndex, so
     * reordering or inserting entries shifts every read.
     */
    enum class ColumnNames {
        _id,
        placeId,
        dayOfYear,
        startTime,
        endTime,
        appointmentStart,
        appointmentEnd,
        isClosedForAppointment,
        isClosed,
        isTwentyFourHours;

        companion object {
            val valuesList = values()
        }
    }

    companion object {

        //region Database Model and SQL
        var DB_TABLE_NAME = "placeSpecialHours"

        /**
         * _id is a plain int rather than "integer primary key", so SQLite neither aliases it to
         * the rowid nor assigns it. Dates are text in the UTC pattern, and flags are ints.
         */
        val DB_CREATE_TABLE = "create table " + DB_TABLE_NAME + " (" +
                ColumnNames._id.name + " int, " +
                ColumnNames.placeId.name + " int, " +
                ColumnNames.dayOfYear.name + " text, " +
                ColumnNames.startTime.name + " text, " +
                ColumnNames.endTime.name + " text, " +
                ColumnNames.appointmentStart.name + " text, " +
                ColumnNames.appointmentEnd.name + " text, " +
                ColumnNames.isClosedForAppointment.name + " int, " +
                ColumnNames.isClosed.name + " int, " +
                ColumnNames.isTwentyFourHours.name + " int " +
                ");"

        @JvmField
        val CREATOR = object : Parcelable.Creator<PlaceSpecialHours> {
            // Arguments are positional in constructor order, matching writeToParcel. The nullable
            // casts accept a null written by writeSerializable.
            override fun createFromParcel(source: Parcel): PlaceSpecialHours {
                return PlaceSpecialHours(
                    source.readSerializable() as Date?,
                    source.readSerializable() as Date?,
                    source.readSerializable() as Date?,
                    source.readSerializable() as Date?,
                    source.readSerializable() as Date?,
                    source.readInt() != 0,
                    source.readInt() != 0,
                    source.readInt() != 0,
                    source.readSerializable() as SimpleDateFormat?,
                    source.readLong(),
                    source.readLong()
                )
            }

            // Entries start as null, as Parcelable.Creator expects for typed arrays.
            override fun newArray(size: Int): Array<PlaceSpecialHours?> {
                return arrayOfNulls(size)
            }
        }
        //endregion
    }
    //endregion
}
