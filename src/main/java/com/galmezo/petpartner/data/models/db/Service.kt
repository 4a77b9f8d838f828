/*
 * Maps one row of the services table to a Service object and back, and lets a Service be passed
 * through a Parcel. objectAtCursor reads each column by its ColumnNames ordinal, so a cursor must
 * have its columns in the order getDBColumnNames lists them. getContentValues builds a full row
 * for insert, while getUpdateValues builds only the columns that differ. The image is kept in its
 * own table and linked by imageId: it is fetched when a row is read and saved by
 * createRelatedObjects. Dates are stored as UTC text and type as its ordinal, but the Parcel
 * carries type by name.
 */
package com.galmezo.petpartner.data.models.db

import android.content.ContentValues
import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable
import android.provider.ContactsContract
import com.galmezo.petpartner.data.local.PrinoTecDB
import com.galmezo.petpartner.data.models.db.place.Place
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import logging.Logger

class Service(
        var rowId: Long = -1,
        var serviceId: Long = -1,
        var frameworkId: Long = -1L,
        var displayText: String = "",
        var phoneNumber: String = "",
        var emailAddress: String = "",
        var placeLoyalty_PlaceLoyaltyId: Long = 0,
        var position: Int = 0,
        var type: ServiceType = ServiceType.Call,
        var webLink: String = "",
        var existsOnServer: Boolean = true,
        var createDateTime: Date = Date(),
        var modifiedDateTime: Date = Date(),
        var errors: Error? = null,
        var image: ImageLinks? = ImageLinks()
) :PrinoTecModel(), Parcelable {

    /**
     * The database stores these constants by ordinal, and the Parcel stores them by name.
     * Reordering or inserting constants changes the meaning of rows already saved, and renaming
     * one breaks parcels that are in flight.
     */
    enum class ServiceType {
        Call,
        GooglePage,
        WebLink,
        RequestAppointment,
        DrugStore,
        Email,
        RetailStore,
        Loyalty,
        Text;

        companion object {
            val valuesList: Array<ServiceType> = values()

            /**
             * The lookup goes by position in valuesList. A key of 8 gives Text, and a key of 9 or
             * more gives null.
             */
            fun fromKey(key: Int): ServiceType? {
                if (key >= valuesList.size) return null
                return valuesList[key]
            }
        }
    }

    /**
     * Each ordinal is used as a cursor index in objectAtCursor and as the column position in
     * getDBColumnNames. Each name is used as a ContentValues key and in DB_CREATE_TABLE.
     */
    enum class ColumnNames {
        _id, serviceId, createDateTime, modifiedDateTime, displayText, phoneNumber, emailAddress,
        position, type, webLink, existsOnServer, placeLoyalty_PlaceLoyaltyId, imageId, frameworkId;

        companion object {
            val valuesList: Array<ColumnNames> = values()
        }
    }

    /**
     * getContentValues and writeToParcel never write these lists, so they come back empty after a
     * database or Parcel round trip.
     */
    var animals = ArrayList<Animal>()
    var appointments = ArrayList<Appointment>()
    var notifications = ArrayList<InAppNotification>()
    var places = ArrayList<Place>()
    var notes = ArrayList<ContactsContract.CommonDataKinds.Note>()

    override fun getDBTableName(): String {
        return DB_TABLE_NAME
    }

    override fun getLocalPrimaryKey(): Long {
        return rowId
    }

    /**
     * Returns a column index, not a key value: serviceId's ordinal, which is 1.
     */
    override fun getRemotePrimaryColumnIndex(): Int {
        return ColumnNames.serviceId.ordinal
    }

    override fun getRemotePrimaryKey(): Long {
        return serviceId
    }

    override fun getDBColumnNames(): Array<String> {
        return Array<String>(ColumnNames.valuesList.size) { ColumnNames.valuesList[it].toString() }
    }

    /**
     * A null cursor gives a default Service, whose rowId and serviceId are -1.
     */
    override fun objectAtCursor(db: PrinoTecDB?, cursor: Cursor?): Service {
        val service = Service()
        if (cursor == null) {
            return service
        }

        service.rowId = cursor.getLong(ColumnNames._id.ordinal)
        service.serviceId = cursor.getLong(ColumnNames.serviceId.ordinal)
        service.frameworkId = cursor.getLong(ColumnNames.frameworkId.ordinal)
        service.displayText = cursor.getString(ColumnNames.displayText.ordinal)
        service.phoneNumber = cursor.getString(ColumnNames.phoneNumber.ordinal)
        service.emailAddress = cursor.getString(ColumnNames.emailAddress.ordinal)
        service.placeLoyalty_PlaceLoyaltyId = cursor.getLong(ColumnNames.placeLoyalty_PlaceLoyaltyId.ordinal)
        service.position = cursor.getInt(ColumnNames.position.ordinal)
        // This indexes valuesList directly, so a stored 2 reads as WebLink.
        service.type = ServiceType.valuesList[cursor.getInt(ColumnNames.type.ordinal)]
        service.webLink = cursor.getString(ColumnNames.webLink.ordinal)
        // Only an exact 1 reads as true, which matches the 1 or 0 that SQLite stores for a Boolean
        // in ContentValues.
        service.existsOnServer = cursor.getInt(ColumnNames.existsOnServer.ordinal) == 1

        // The pattern and UTC zone must match getContentValues, or dates would shift when read
        // back. For example, 12:00 in a UTC+2 zone is stored as 10:00.
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
        sdf.timeZone = TimeZone.getTimeZone("UTC")

        // Both dates are in one try block, so if createDateTime fails to parse, modifiedDateTime
        // is not read. Both then keep the construction-time Date().
        try {
            val strDate = cursor.getString(ColumnNames.createDateTime.ordinal)
            sdf.parse(strDate)?.let {
                service.createDateTime = it
            }
            val modifiedStrDate = cursor.getString(ColumnNames.modifiedDateTime.ordinal)
            sdf.parse(modifiedStrDate)?.let {
                service.modifiedDateTime = it
            }
        } catch (e: ParseException) {
            Logger.logger.error(e)
        }

        // This replaces the default ImageLinks(). If db is null or the fetch does not return an
        // ImageLinks, image becomes null.
        service.image = db?.fetchObjectById(ImageLinks(), cursor.getInt(ColumnNames.imageId.ordinal)) as? ImageLinks

        return service
    }

    /**
     * _id is left out so the database assigns it on insert.
     */
    override fun getContentValues(): ContentValues {
        val values = ContentValues()
        values.put(ColumnNames.serviceId.name, serviceId)
        values.put(ColumnNames.displayText.name, displayText)
        values.put(ColumnNames.phoneNumber.name, phoneNumber)
        values.put(ColumnNames.placeLoyalty_PlaceLoyaltyId.name, placeLoyalty_PlaceLoyaltyId)
        values.put(ColumnNames.emailAddress.name, emailAddress)
        values.put(ColumnNames.position.name, position)
        values.put(ColumnNames.type.name, type.ordinal)
        values.put(ColumnNames.webLink.name, webLink)
        values.put(ColumnNames.existsOnServer.name, existsOnServer)
        values.put(ColumnNames.frameworkId.name, frameworkId)
        // The -1 start means a missing image fails the later > 0 check, so imageId is written only
        // for a positive id.
        var remoteImageId: Long = -1
        image?.let {
            remoteImageId = it.imageId
        }
        if (image != null && remoteImageId > 0) {
            values.put(ColumnNames.imageId.name, remoteImageId)
        }
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
        dateFormat.timeZone = TimeZone.getTimeZone("UTC")
        values.put(ColumnNames.createDateTime.name, dateFormat.format(createDateTime))
        values.put(ColumnNames.modifiedDateTime.name, dateFormat.format(modifiedDateTime))
        return values
    }

    /**
     * Each column is written with the argument's value, and only where it differs from this
     * object. serviceId and both dates are never part of an update. A null or non-Service model
     * gives empty ContentValues.
     */
    override fun getUpdateValues(model: PrinoTecModel?): ContentValues {
        val values = ContentValues()
        val newModel = model as? Service
        newModel?.let {
            if (it.displayText != displayText) values.put(ColumnNames.displayText.name, it.displayText)
            if (it.phoneNumber != phoneNumber) values.put(ColumnNames.phoneNumber.name, it.phoneNumber)
            if (it.emailAddress != emailAddress) values.put(ColumnNames.emailAddress.name, it.emailAddress)
            if (it.position != position) values.put(ColumnNames.position.name, it.position)
            if (it.type != type) values.put(ColumnNames.type.name, it.type.ordinal)
            if (it.webLink != webLink) values.put(ColumnNames.webLink.name, it.webLink)
            if (it.placeLoyalty_PlaceLoyaltyId != placeLoyalty_PlaceLoyaltyId) values.put(ColumnNames.placeLoyalty_PlaceLoyaltyId.name, it.placeLoyalty_PlaceLoyaltyId)
            // Only raised here; the not-on-server mark before a sync is what clears it.
            if (it.existsOnServer) values.put(ColumnNames.existsOnServer.name, it.existsOnServer)
            if (it.frameworkId != frameworkId) values.put(ColumnNames.frameworkId.name, it.frameworkId)
            var remoteImageId: Long = -1
            image?.let {
                remoteImageId = it.imageId
            }
            var newImageId: Long = -1
            it.image?.let {
                newImageId = it.imageId
            }
            // If the current row has no image, or an image with id 0, any positive new id is
            // written. Otherwise a new id is written only if it is positive and different. For
            // example, current 5 and new 7 writes 7, while new 5 or new 0 writes nothing.
            if (image == null || remoteImageId == 0L) {
                if (newImageId > 0) values.put(ColumnNames.imageId.name, newImageId)
            } else {
                if (it.image != null && newImageId > 0 && newImageId != remoteImageId) values.put(ColumnNames.imageId.name, newImageId)
            }
        }
        return values
    }

    /**
     * The image row is saved separately, because the services row holds only its imageId. Only an
     * image with a positive id is saved, which matches the condition in getContentValues.
     */
    override fun createRelatedObjects(dataBase: PrinoTecDB?) {
        var remoteImageId: Long = -1
        image?.let {
            remoteImageId = it.imageId
        }
        val localImageId = remoteImageId
        if (image != null && localImageId > 0) {
            dataBase?.createDBObject(image!!)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order here must match the read order in createFromParcel field for field.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeLong(rowId)
        writeLong(serviceId)
        writeLong(frameworkId)
        writeString(displayText)
        writeString(phoneNumber)
        writeString(emailAddress)
        writeLong(placeLoyalty_PlaceLoyaltyId)
        writeInt(position)
        // Written by name here, while the database uses the ordinal.
        writeString(type.name)
        writeString(webLink)
        writeInt(if (existsOnServer) 1 else 0)
        writeSerializable(createDateTime)
        writeSerializable(modifiedDateTime)
        // errors and image may be null. writeParcelable records the null and readParcelable
        // returns it.
        writeParcelable(errors, flags)
        writeParcelable(image, flags)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<Service> = object : Parcelable.Creator<Service> {
            // Values are read in the same order as the constructor parameters. The !! on strings
            // holds because writeToParcel writes only non-null Kotlin Strings.
            override fun createFromParcel(source: Parcel): Service = Service(
                    source.readLong(),
                    source.readLong(),
                    source.readLong(),
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()!!,
                    source.readLong(),
                    source.readInt(),
                    ServiceType.valueOf(source.readString()!!),
                    source.readString()!!,
                    source.readInt() != 0,
                    source.readSerializable() as Date,
                    source.readSerializable() as Date,
                    source.readParcelable<Error>(Service::class.java.classLoader),
                    source.readParcelable<ImageLinks>(Service::class.java.classLoader)
            )
            override fun newArray(size: Int): Array<Service?> = arrayOfNulls(size)
        }

        /**
         * DB_CREATE_TABLE copies this value when the companion object initialises, so changing it
         * later does not change the create statement.
         */
        var DB_TABLE_NAME = "services"

        /**
         * Dates are stored as text, while type and existsOnServer are stored as int. The column
         * order here is separate from the ordinals used for cursor reads.
         */
        val DB_CREATE_TABLE = "create table ${Service.DB_TABLE_NAME} (${ColumnNames._id.toString()} integer primary key autoincrement, ${ColumnNames.serviceId.toString()} int, ${ColumnNames.createDateTime.toString()} text, ${ColumnNames.modifiedDateTime.toString()} text, ${ColumnNames.displayText.toString()} text, ${ColumnNames.phoneNumber.toString()} text, ${ColumnNames.emailAddress.toString()} text, ${ColumnNames.position.toString()} int, ${ColumnNames.type.toString()} int, ${ColumnNames.webLink.toString()} text, ${ColumnNames.existsOnServer.toString()} int, ${ColumnNames.imageId.toString()} int, ${ColumnNames.placeLoyalty_PlaceLoyaltyId.toString()} int, ${ColumnNames.frameworkId.toString()} int );"
    }
}
