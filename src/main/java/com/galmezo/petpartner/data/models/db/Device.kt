/*
 * Stores a registered device in a SQLite table and rebuilds it from cursor rows, linking it to a
 * User by userId. getContentValues writes every column for an insert, and getUpdateValues writes
 * only the columns whose values differ in an incoming Device. objectAtCursor reads columns by
 * ColumnNames ordinal, so that enum's order must match DB_CREATE_TABLE. Dates are kept as UTC text
 * in one fixed pattern shared by the write and read paths. createRelatedObjects saves the linked
 * user separately.
 */
package com.galmezo.petpartner.data.models.db

import android.content.ContentValues
import android.database.Cursor
import com.galmezo.petpartner.data.local.PrinoTecDB
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class Device : PrinoTecModel() {
    var rowId: Long = -1
    var deviceId: Long = -1
    /**
     * Both timestamps default to the moment the object is created, and user defaults to a new
     * User.
     */
    var createDateTime: Date? = Date()
    var modifiedDateTime: Date? = Date()
    var user: User? = User()
    var buildVersion = 0
    var devicePushId = ""
    var hardwareDeviceId = ""
    var mobileDeviceType = 0
    var phoneDescription = ""
    var serverMessage = ""
    var errors: Error? = null

    /**
     * Ordinals serve as cursor column indexes, so _id is 0 and userId 10; a new column must go in
     * the same place here and in DB_CREATE_TABLE.
     */
    internal enum class ColumnNames {
        _id,
        deviceId,
        createDateTime,
        modifiedDateTime,
        buildVersion,
        devicePushId,
        hardwareDeviceId,
        mobileDeviceType,
        phoneDescription,
        serverMessage,
        userId;

        companion object {
            val valuesList: Array<ColumnNames> = entries.toTypedArray()
        }
    }

    override fun createRelatedObjects(db: PrinoTecDB?) {
        // A user whose id is not positive is skipped.
        if (user != null && user!!.userId > 0) {
            db?.createDBObject(user)
        }
    }

    override fun getContentValues(): ContentValues {
        val values = ContentValues()
        values.put("deviceId", deviceId)
        values.put("buildVersion", buildVersion)
        values.put("devicePushId", devicePushId)
        values.put("hardwareDeviceId", hardwareDeviceId)
        values.put("mobileDeviceType", mobileDeviceType)
        values.put("phoneDescription", phoneDescription)
        values.put("serverMessage", serverMessage)
        // With no user or no positive id, the userId column is omitted rather than stored as -1.
        val fuserId: Long = user?.userId ?: -1
        if (user != null && fuserId > 0) {
            values.put("userId", fuserId)
        }
        // A formatter is built per call because SimpleDateFormat is not thread-safe; the pattern
        // drops milliseconds and zone, so UTC is set explicitly and the read path must use the
        // same settings.
        val df: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
        df.timeZone = TimeZone.getTimeZone("UTC")
        values.put("createDateTime", createDateTime?.let { df.format(it) })
        values.put("modifiedDateTime", modifiedDateTime?.let { df.format(it) })
        return values
    }

    override fun getDBColumnNames(): Array<String> {
        return Array(ColumnNames.valuesList.size) { i -> ColumnNames.valuesList[i].toString() }
    }

    override fun getDBTableName(): String {
        return DB_TABLE_NAME
    }

    /**
     * Local lookups use the row id, while remote matching uses deviceId in column 1.
     */
    override fun getLocalPrimaryKey(): Long {
        return rowId
    }

    override fun getRemotePrimaryColumnIndex(): Int {
        return ColumnNames.deviceId.ordinal
    }

    override fun getRemotePrimaryKey(): Long {
        return deviceId
    }

    /**
     * Produces a diff of the fields of model that differ from this device; dates and deviceId are
     * never included, and a null or non-Device model yields empty values.
     */
    override fun getUpdateValues(model: PrinoTecModel?): ContentValues {
        val values = ContentValues()
        val device = model as? Device
        if (device != null) {
            if (device.devicePushId != devicePushId) {
                values.put("devicePushId", device.devicePushId)
            }
            if (device.hardwareDeviceId != hardwareDeviceId) {
                values.put("hardwareDeviceId", device.hardwareDeviceId)
            }
            if (device.mobileDeviceType != mobileDeviceType) {
                values.put("mobileDeviceType", device.mobileDeviceType)
            }
            if (device.phoneDescription != phoneDescription) {
                values.put("phoneDescription", device.phoneDescription)
            }
            if (device.serverMessage != serverMessage) {
                values.put("serverMessage", device.serverMessage)
            }
            if (device.buildVersion != buildVersion) {
                values.put("buildVersion", device.buildVersion)
            }
            val fuserId: Long = device.user?.userId ?: -1
            // If this device has a user id, the incoming id is written only when it is positive
            // and different, so current 5 with incoming 7 writes 7, while incoming 5 or 0 writes
            // nothing. Otherwise any positive incoming id is written.
            if (user != null && user!!.userId != 0L) {
                if (device.user != null && fuserId > 0 && fuserId != user?.userId) {
                    values.put("userId", fuserId)
                }
            } else {
                if (device.user != null && fuserId > 0) {
                    values.put("userId", fuserId)
                }
            }
        }
        return values
    }

    override fun objectAtCursor(db: PrinoTecDB?, cursor: Cursor?): Device {
        val device = Device()
        cursor?.let {
            device.rowId = cursor.getLong(ColumnNames._id.ordinal)
            device.deviceId = cursor.getInt(ColumnNames.deviceId.ordinal).toLong()
            device.buildVersion = cursor.getInt(ColumnNames.buildVersion.ordinal)
            device.devicePushId = cursor.getString(ColumnNames.devicePushId.ordinal)
            device.hardwareDeviceId = cursor.getString(ColumnNames.hardwareDeviceId.ordinal)
            device.mobileDeviceType = cursor.getInt(ColumnNames.mobileDeviceType.ordinal)
            device.phoneDescription = cursor.getString(ColumnNames.phoneDescription.ordinal)
            device.serverMessage = cursor.getString(ColumnNames.serverMessage.ordinal)
            val df: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
            df.timeZone = TimeZone.getTimeZone("UTC")
            // Both dates share one try, so a parse failure in either leaves both null; a null
            // column gives a null date without parsing.
            try {
                device.createDateTime =
                    cursor.getString(ColumnNames.createDateTime.ordinal)?.let { df.parse(it) }
                device.modifiedDateTime =
                    cursor.getString(ColumnNames.modifiedDateTime.ordinal)?.let { df.parse(it) }
            } catch (e: ParseException) {
                device.createDateTime = null
                device.modifiedDateTime = null
            }
            // The user is looked up from the stored userId and set on the device read from the cursor
            val fuserId: Long = cursor.getInt(ColumnNames.userId.ordinal).toLong()
            // With no positive id the device keeps the default User from its field initializer; a
            // fetch result that is not a User leaves user null.
            if (fuserId > 0) {
                device.user = db?.fetchObjectById(
                    User(),
                    fuserId
                ) as? User
            }
        }
        return device
    }

    companion object {
        var DB_TABLE_NAME = "devices"
        /**
         * Dates are text columns, and userId is an int column holding the linked User's id.
         */
        val DB_CREATE_TABLE = ("create table " + DB_TABLE_NAME
                + " (" + ColumnNames._id
                + " integer primary key autoincrement, " + ColumnNames.deviceId
                + " int, " + ColumnNames.createDateTime
                + " text, " + ColumnNames.modifiedDateTime
                + " text, " + ColumnNames.buildVersion
                + " int, " + ColumnNames.devicePushId
                + " text, " + ColumnNames.hardwareDeviceId
                + " text, " + ColumnNames.mobileDeviceType
                + " int, " + ColumnNames.phoneDescription
                + " text, " + ColumnNames.serverMessage
                + " text, " + ColumnNames.userId
                + " int" + " );")
    }
}
