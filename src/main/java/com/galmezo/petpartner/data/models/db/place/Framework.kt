/*
 * Framework is one row of the local "frameworks" SQLite table, which can also be passed between
 * Android components as a Parcelable. Writes go through getContentValues and createRelatedObjects,
 * which also saves the attached services and business account. Reads go through objectAtCursor,
 * which fetches those related objects back by frameworkId and businessAccountId. The ColumnNames
 * declaration order has to match both the create-table statement and the cursor's column order.
 * The order of writes in writeToParcel has to match the order of reads in
 * Creator.createFromParcel.
 */
package com.galmezo.petpartner.data.models.db.place

import android.content.ContentValues
import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galmezo.petpartner.data.local.PrinoTecDB
import com.galmezo.petpartner.data.models.db.BusinessAccount
import com.galmezo.petpartner.data.models.db.Error
import com.galmezo.petpartner.data.models.db.PrinoTecModel
import com.galmezo.petpartner.data.models.db.Service
import com.galmezo.petpartner.data.repositories.ServiceRepository
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import logging.Logger

data class Framework(

    var rowId: Long = -1,

    var frameworkId: Long = -1,
    var hasBeenDeployed: Boolean = false,
    var isDefaultFramework: Boolean = false,
    var createDateTime: Date? = Date(),
    var modifiedDateTime: Date? = Date(),

    var hideHours: Boolean = false,
    var hideMainText: Boolean = false,
    var hideOpenState: Boolean = false,
    var hideSecondaryText: Boolean = false,
    var hideShareButton: Boolean = false,
    var hideDisplayMap: Boolean = false,
    var hideShadowing: Boolean = false,

    var shareMessage: String? = "",
    var shareSubject: String? = "",
    var businessAccountId: Long = -1,

    var errors: Error? = null,
    var services: List<Service> = listOf(),
    var businessAccount: BusinessAccount? = BusinessAccount()

) : PrinoTecModel(), Parcelable {

    /**
     * Each constant's ordinal is the cursor column index objectAtCursor reads from, so the order
     * here must match DB_CREATE_TABLE and any projection used. For example, _id is 0 and
     * frameworkId is 1.
     */
    enum class ColumnNames {
        _id,
        frameworkId,
        hasBeenDeployed,
        isDefaultFramework,
        createDateTime,
        modifiedDateTime,
        businessAccountId,
        hideHours,
        hideMainText,
        hideOpenState,
        hideSecondaryText,
        hideShareButton,
        shareMessage,
        shareSubject,
        hideDisplayMap,
        hideShadowing;

        companion object {
            /**
             * Cached once so getDBColumnNames does not build a new array from values() on each
             * call.
             */
            val valuesList: Array<ColumnNames> = values()
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; inserting or reordering a field
     * on one side alone shifts every later read.
     */
    class Creator : Parcelable.Creator<Framework> {

        override fun createFromParcel(parcel: Parcel): Framework {
            val _id = parcel.readLong()
            val frameworkId = parcel.readLong()
            val hasBeenDeployed = parcel.readInt() != 0
            val isDefaultFramework = parcel.readInt() != 0
            // Null dates round-trip, because writeSerializable accepts null and this cast allows
            // it.
            val createDateTime = parcel.readSerializable() as Date?
            val modifiedDateTime = parcel.readSerializable() as Date?
            val hideHours = parcel.readInt() != 0
            val hideMainText = parcel.readInt() != 0
            val hideOpenState = parcel.readInt() != 0
            val hideSecondaryText = parcel.readInt() != 0
            val hideShareButton = parcel.readInt() != 0
            val hideDisplayMap = parcel.readInt() != 0
            val hideShadowing = parcel.readInt() != 0
            val shareMessage = parcel.readString()
            val shareSubject = parcel.readString()
            val businessAccountId = parcel.readLong()
            val errors = parcel.readParcelable<Error>(Framework::class.java.classLoader)
            // Count written by writeToParcel just before the services themselves.
            val servicesSize = parcel.readInt()
            // List sized to the service count read above
            val services = ArrayList<Service>(servicesSize)
            for (i in 0 until servicesSize) {
                // Re-construct the Service object one at a time
                val service = Service.CREATOR.createFromParcel(parcel)
                services.add(service)
            }
            val businessAccount =
                parcel.readParcelable<BusinessAccount>(Framework::class.java.classLoader)
            // Positional arguments follow the constructor order, which puts hideDisplayMap and
            // hideShadowing before shareMessage, unlike the column order.
            return Framework(
                _id,
                frameworkId,
                hasBeenDeployed,
                isDefaultFramework,
                createDateTime,
                modifiedDateTime,
                hideHours,
                hideMainText,
                hideOpenState,
                hideSecondaryText,
                hideShareButton,
                hideDisplayMap,
                hideShadowing,
                shareMessage,
                shareSubject,
                businessAccountId,
                errors,
                services,
                businessAccount
            )
        }

        override fun newArray(size: Int): Array<Framework?> {
            return arrayOfNulls(size)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<Framework> = Creator()

        /**
         * Column order and names come from ColumnNames. The table name is a literal here, so it
         * stays in step with DB_TABLE_NAME only by hand.
         */
        val DB_CREATE_TABLE = "create table " + "frameworks" + " (" +
                "${ColumnNames._id} integer primary key autoincrement, " +
                "${ColumnNames.frameworkId} int, " +
                "${ColumnNames.hasBeenDeployed} int, " +
                "${ColumnNames.isDefaultFramework} int, " +
                "${ColumnNames.createDateTime} text, " +
                "${ColumnNames.modifiedDateTime} text, " +
                "${ColumnNames.businessAccountId} int, " +
                "${ColumnNames.hideHours} int, " +
                "${ColumnNames.hideMainText} int, " +
                "${ColumnNames.hideOpenState} int, " +
                "${ColumnNames.hideSecondaryText} int, " +
                "${ColumnNames.hideShareButton} int, " +
                "${ColumnNames.shareMessage} text, " +
                "${ColumnNames.shareSubject} text, " +
                "${ColumnNames.hideDisplayMap} int, " +
                "${ColumnNames.hideShadowing} int " +
                ");"

        var DB_TABLE_NAME = "frameworks"

    }

    override fun describeContents(): Int {
        return 0
    }

    override fun getDBColumnNames(): Array<String> {
        // Produces the enum names in declaration order, e.g. index 0 is "_id" and index 1 is
        // "frameworkId". Using this as a projection gives objectAtCursor the column order it
        // relies on.
        return Array(ColumnNames.valuesList.size) { "" }.apply {
            ColumnNames.valuesList.forEachIndexed { index, columnNames ->
                this[index] = columnNames.toString()
            }
        }
    }

    override fun getDBTableName(): String = DB_TABLE_NAME

    override fun getLocalPrimaryKey(): Long = rowId

    override fun getRemotePrimaryKey(): Long = frameworkId

    /**
     * Returns 1, the position of frameworkId in ColumnNames.
     */
    override fun getRemotePrimaryColumnIndex(): Int = ColumnNames.frameworkId.ordinal

    override fun getContentValues(): ContentValues {
        // _id is left out so SQLite's autoincrement assigns it on insert.
        return ContentValues().apply {
            put(ColumnNames.frameworkId.name, frameworkId)
            put(ColumnNames.hasBeenDeployed.name, hasBeenDeployed)
            put(ColumnNames.isDefaultFramework.name, isDefaultFramework)
            put(ColumnNames.businessAccountId.name, businessAccountId)
            put(ColumnNames.hideHours.name, hideHours)
            put(ColumnNames.hideMainText.name, hideMainText)
            put(ColumnNames.hideOpenState.name, hideOpenState)
            put(ColumnNames.hideSecondaryText.name, hideSecondaryText)
            put(ColumnNames.hideShareButton.name, hideShareButton)
            put(ColumnNames.hideDisplayMap.name, hideDisplayMap)
            put(ColumnNames.hideShadowing.name, hideShadowing)
            put(ColumnNames.shareMessage.name, shareMessage)
            put(ColumnNames.shareSubject.name, shareSubject)
            // Dates are stored as UTC text at whole-second precision. For example, 12:30:45.678 is
            // stored as "…T12:30:45" and reads back as 12:30:45.000, so a round-tripped Date no
            // longer equals the original.
            val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
            dateFormat.timeZone = TimeZone.getTimeZone("UTC")
            // A null date is stored as SQL null, and objectAtCursor then reads it back as null.
            put(ColumnNames.createDateTime.name, createDateTime?.let { dateFormat.format(it) })
            put(ColumnNames.modifiedDateTime.name, modifiedDateTime?.let { dateFormat.format(it) })
        }
    }

    override fun getUpdateValues(model: PrinoTecModel?): ContentValues {
        return ContentValues()
    }

    override fun createRelatedObjects(db: PrinoTecDB?) {
        // A failure while saving services is only recorded, so the business account below is still
        // created.
        ServiceRepository(db).apply {
            try {
                saveServices(this@Framework.services)
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
        // When db is null, no business account is saved.
        db?.createDBObject(businessAccount)
    }

    override fun objectAtCursor(db: PrinoTecDB?, cursor: Cursor?): Framework {

        val framework = Framework()

        // A null cursor yields a default Framework with rowId and frameworkId of -1.
        cursor ?: return framework

        framework.rowId = cursor.getLong(ColumnNames._id.ordinal)
        framework.frameworkId = cursor.getLong(ColumnNames.frameworkId.ordinal)
        framework.businessAccountId = cursor.getLong(ColumnNames.businessAccountId.ordinal)
        framework.shareMessage = cursor.getString(ColumnNames.shareMessage.ordinal)
        framework.shareSubject = cursor.getString(ColumnNames.shareSubject.ordinal)

        // The boolean fields start false, so each is set only when its column holds a nonzero int.
        if (cursor.getInt(ColumnNames.hasBeenDeployed.ordinal) != 0) {
            framework.hasBeenDeployed = true
        }

        if (cursor.getInt(ColumnNames.hideHours.ordinal) != 0) {
            framework.hideHours = true
        }

        if (cursor.getInt(ColumnNames.hideMainText.ordinal) != 0) {
            framework.hideMainText = true
        }

        if (cursor.getInt(ColumnNames.hideOpenState.ordinal) != 0) {
            framework.hideOpenState = true
        }

        if (cursor.getInt(ColumnNames.hideSecondaryText.ordinal) != 0) {
            framework.hideSecondaryText = true
        }

        if (cursor.getInt(ColumnNames.hideShareButton.ordinal) != 0) {
            framework.hideShareButton = true
        }

        if (cursor.getInt(ColumnNames.hideDisplayMap.ordinal) != 0) {
            framework.hideDisplayMap = true
        }

        if (cursor.getInt(ColumnNames.hideShadowing.ordinal) != 0) {
            framework.hideShadowing = true
        }

        if (cursor.getInt(ColumnNames.isDefaultFramework.ordinal) != 0) {
            framework.isDefaultFramework = true
        }

        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
        format.timeZone = TimeZone.getTimeZone("UTC")
        // Both parses share one try. If the create date fails to parse, neither date is assigned
        // and both keep the constructor default of the current time. If only the modified date
        // fails, the create date is already set.
        try {
            framework.createDateTime =
                cursor.getString(ColumnNames.createDateTime.ordinal)?.let { format.parse(it) }
            framework.modifiedDateTime =
                cursor.getString(ColumnNames.modifiedDateTime.ordinal)?.let { format.parse(it) }
        } catch (e: ParseException) {
            Logger.logger.logError(e)
        }

        // Services are looked up by the remote frameworkId, not by rowId. With no db, the list is
        // empty.
        framework.services =
            db?.fetchServicesInFramework(framework.frameworkId) ?: arrayListOf()
        // With no db, businessAccount becomes null instead of the default BusinessAccount().
        framework.businessAccount =
            db?.fetchBusinessAccountInFramework(framework.businessAccountId)

        return framework
    }


    /**
     * Every field takes part, including rowId, so an unsaved copy (rowId -1) never equals the same
     * data read back from the table.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Framework) return false

        if (rowId != other.rowId) return false
        if (frameworkId != other.frameworkId) return false
        if (hasBeenDeployed != other.hasBeenDeployed) return false
        if (isDefaultFramework != other.isDefaultFramework) return false
        if (createDateTime != other.createDateTime) return false
        if (modifiedDateTime != other.modifiedDateTime) return false
        if (hideHours != other.hideHours) return false
        if (hideMainText != other.hideMainText) return false
        if (hideOpenState != other.hideOpenState) return false
        if (hideSecondaryText != other.hideSecondaryText) return false
        if (hideShareButton != other.hideShareButton) return false
        if (hideDisplayMap != other.hideDisplayMap) return false
        if (hideShadowing != other.hideShadowing) return false
        if (shareMessage != other.shareMessage) return false
        if (shareSubject != other.shareSubject) return false
        if (businessAccountId != other.businessAccountId) return false
        if (errors != other.errors) return false
        if (services != other.services) return false
        if (businessAccount != other.businessAccount) return false

        return true
    }

    override fun hashCode(): Int {
        var result = rowId.hashCode()
        result = 31 * result + frameworkId.hashCode()
        result = 31 * result + hasBeenDeployed.hashCode()
        result = 31 * result + isDefaultFramework.hashCode()
        result = 31 * result + (createDateTime?.hashCode() ?: 0)
        result = 31 * result + (modifiedDateTime?.hashCode() ?: 0)
        result = 31 * result + hideHours.hashCode()
        result = 31 * result + hideMainText.hashCode()
        result = 31 * result + hideOpenState.hashCode()
        result = 31 * result + hideSecondaryText.hashCode()
        result = 31 * result + hideShareButton.hashCode()
        result = 31 * result + hideDisplayMap.hashCode()
        result = 31 * result + hideShadowing.hashCode()
        result = 31 * result + (shareMessage?.hashCode() ?: 0)
        result = 31 * result + (shareSubject?.hashCode() ?: 0)
        result = 31 * result + businessAccountId.hashCode()
        // errors and businessAccount are nullable; Kotlin's Any?.hashCode() gives 0 for null.
        result = 31 * result + errors.hashCode()
        result = 31 * result + services.hashCode()
        result = 31 * result + businessAccount.hashCode()
        return result
    }

    override fun toString(): String {
        return "Framework(" +
                "rowId=$rowId, " +
                "frameworkId=$frameworkId, " +
                "hasBeenDeployed=$hasBeenDeployed, " +
                "isDefaultFramework=$isDefaultFramework, " +
                "createDateTime=$createDateTime, " +
                "modifiedDateTime=$modifiedDateTime, " +
                "hideHours=$hideHours, " +
                "hideMainText=$hideMainText, " +
                "hideOpenState=$hideOpenState, " +
                "hideSecondaryText=$hideSecondaryText, " +
                "hideShareButton=$hideShareButton, " +
                "hideDisplayMap=$hideDisplayMap, " +
                "hideShadowing=$hideShadowing, " +
                "shareMessage=$shareMessage, " +
                "shareSubject=$shareSubject, " +
                "businessAccountId=$businessAccountId, " +
                "errors=$errors, " +
                "services=$services, " +
                "businessAccount=$businessAccount)"
    }

    /**
     * The write order defines the parcel layout that Creator.createFromParcel reads back step by
     * step.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(rowId)
        dest.writeLong(frameworkId)
        dest.writeInt(if (hasBeenDeployed) 1 else 0)
        dest.writeInt(if (isDefaultFramework) 1 else 0)
        dest.writeSerializable(createDateTime)
        dest.writeSerializable(modifiedDateTime)
        dest.writeInt(if (hideHours) 1 else 0)
        dest.writeInt(if (hideMainText) 1 else 0)
        dest.writeInt(if (hideOpenState) 1 else 0)
        dest.writeInt(if (hideSecondaryText) 1 else 0)
        dest.writeInt(if (hideShareButton) 1 else 0)
        dest.writeInt(if (hideDisplayMap) 1 else 0)
        dest.writeInt(if (hideShadowing) 1 else 0)
        dest.writeString(shareMessage)
        dest.writeString(shareSubject)
        dest.writeLong(businessAccountId)
        dest.writeParcelable(errors, flags)
        // The count must come before the services, so the reader knows how many Service records
        // follow.
        dest.writeInt(services.size)
        services.forEach {
            it.writeToParcel(dest, flags)
        }
        dest.writeParcelable(businessAccount, flags)
    }
}
