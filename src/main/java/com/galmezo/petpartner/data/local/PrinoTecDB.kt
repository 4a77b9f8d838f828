/*
 * Keeps the app's local SQLite copy of pets, places, appointments, notes, notifications, loyalty,
 * home content and opt-out data, and is where every create, read, update, flag and delete for
 * those rows happens. Most writes follow one path: an existing row is looked up, either with
 * fetchObjectById or with a purpose-built lookup. If found, it is diffed and updated through
 * updateObjectIfNeeded; if not, the model first creates its related objects and the row is then
 * inserted. Server syncs use a flag sweep: mark* methods set existsOnServer to 0, and
 * delete*NotOnServer later removes rows whose flag is still 0, so any row not written back with
 * the flag in between is dropped. Each model object serves as a template that supplies its table
 * name, its column list and its row-to-object mapping. getInstance hands out one shared helper and
 * clearInstance closes and forgets it; deleteAllObjectsInDB and cleanUpDBFiles call clearInstance
 * before removing the database file.
 */
package com.galmezo.petpartner.data.local

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteOpenHelper
import android.database.sqlite.SQLiteQueryBuilder
import analytics.CrashLogger
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galmezo.petpartner.data.models.db.Animal
import com.galmezo.petpartner.data.models.db.AnimalAdditionalData
import com.galmezo.petpartner.data.models.db.Appointment
import com.galmezo.petpartner.data.models.db.AppointmentProviderServices
import com.galmezo.petpartner.data.models.db.BusinessAccount
import com.galmezo.petpartner.data.models.db.Device
import com.galmezo.petpartner.data.models.db.ImageLinks
import com.galmezo.petpartner.data.models.db.InAppNotification
import com.galmezo.petpartner.data.models.db.LabPanel
import com.galmezo.petpartner.data.models.db.LabTestResult
import com.galmezo.petpartner.data.models.db.Note
import com.galmezo.petpartner.data.models.db.OptOut
import com.galmezo.petpartner.data.models.db.PrinoTecModel
import com.galmezo.petpartner.data.models.db.PlaceActionsItem
import com.galmezo.petpartner.data.models.db.PlaceLoyalty
import com.galmezo.petpartner.data.models.db.PlaceReference
import com.galmezo.petpartner.data.models.db.PlaceRewardsItem
import com.galmezo.petpartner.data.models.db.PlaceSpecial
import com.galmezo.petpartner.data.models.db.Prescription
import com.galmezo.petpartner.data.models.db.Reminder
import com.galmezo.petpartner.data.models.db.Service
import com.galmezo.petpartner.data.models.db.User
import com.galmezo.petpartner.data.models.db.UserLoyalty
import com.galmezo.petpartner.data.models.db.home.Content
import com.galmezo.petpartner.data.models.db.home.ContentClinic
import com.galmezo.petpartner.data.models.db.home.Cta
import com.galmezo.petpartner.data.models.db.nutrition.BodyConditionScoreType
import com.galmezo.petpartner.data.models.db.nutrition.MeasurementType
import com.galmezo.petpartner.data.models.db.nutrition.NutritionalInfo
import com.galmezo.petpartner.data.models.db.place.Framework
import com.galmezo.petpartner.data.models.db.place.Place
import com.galmezo.petpartner.data.models.db.place.PlaceCTAPreference
import com.galmezo.petpartner.data.models.db.place.PlaceCTAType
import com.galmezo.petpartner.data.models.db.place.PlaceSpecialHours
import com.galmezo.petpartner.data.models.db.place.ProviderService
import com.galmezo.petpartner.data.models.response.comms.OptOutResponse
import com.galmezo.petpartner.viewmodel.PlaceSyncHelper
import java.io.File

/**
 * Both constructors pass DATABASE_VERSION and a null cursor factory. Opening the file therefore
 * runs onCreate for a new database, or onUpgrade against version 76 for an older one.
 */
class PrinoTecDB : SQLiteOpenHelper {

    /**
     * Only the private constructor sets this; the public constructor leaves it null, and close()
     * clears it again. onUpgrade passes it to SharedPreferencesUtil, so that call receives a
     * Context only on the helper created by getInstance.
     */
    private var mContext: Context? = null

    /**
     * Opens a database file under a name the caller chooses. This helper is separate from the one
     * getInstance shares, and its mContext stays null.
     */
    constructor(context: Context, name: String) : super(
        context,
        name,
        null,
        DATABASE_VERSION
    )

    /**
     * In the shown code, getInstance is the only caller, and it passes the application context.
     * The file name is always ORIGINAL_DB_NAME, which is the name cleanUpDBFiles deletes.
     */
    private constructor(context: Context) : super(
        context,
        ORIGINAL_DB_NAME,
        null,
        DATABASE_VERSION,
    ) {
        mContext = context
    }

    /**
     * Finds the link row for one appointment and one provider service by matching both
     * appointmentId and providerServicesId, and returns the first match or null.
     * createAppointmentProviderService uses the result to choose between updating and inserting.
     */
    private fun fetchAppointmentProvidersService(appointmentProviderServices: AppointmentProviderServices): AppointmentProviderServices? {
        var existingLink: AppointmentProviderServices? = null
        // This empty instance is only a template: it supplies the table name, the column list and
        // the cursor mapping for the query below.
        var returningObject = AppointmentProviderServices()
        val db = this@PrinoTecDB.writableDatabase
        val query = db.query(
            returningObject.getDBTableName(),
            returningObject.getDBColumnNames(),
            AppointmentProviderServices.ColumnNames.appointmentId.toString() + " = ?" + " AND " + AppointmentProviderServices.ColumnNames.providerServicesId.toString() + " = ?",
            arrayOf(
                appointmentProviderServices.appointmentId.toString(),
                appointmentProviderServices.providerServicesId.toString()
            ),
            null,
            null,
            null
        )
        try {
            if (query.count > 0) {
                query.moveToFirst()
                existingLink = returningObject.objectAtCursor(this, query)
            }
        } finally {
            // Close the cursor to free memory and resources
            if (!query.isClosed)
                query.close()
        }
        return existingLink
    }

    /**
     * Looks up the stored preference with the same place, CTA type and CTA source type. If any
     * part of that key is missing, it returns null without querying, and updateCTAPreference then
     * inserts a new row. Example: a ctaType that is present but has a null typeID becomes -1,
     * fails the >= 0 check, and yields null.
     */
    private fun fetchPlaceCTAPreference(ctaPreference: PlaceCTAPreference?): PlaceCTAPreference? {
        var returningObject: PlaceCTAPreference? = null
        if (ctaPreference != null && ctaPreference.ctaType != null && ctaPreference.ctaSourceType != null) {
            val currentCtaIdToSearch: Long? = ctaPreference.ctaType?.typeID ?: -1
            val currentCtaSourceIdToSearch: Int? = ctaPreference.ctaSourceType?.id ?: -1
            val placeId = ctaPreference.placeId
            // All three key parts must be zero or more, so placeId 0 is accepted and -1 is not.
            if (placeId >= 0 && currentCtaIdToSearch != null && currentCtaIdToSearch >= 0 && currentCtaSourceIdToSearch != null && currentCtaSourceIdToSearch >= 0) {
                val db = this@PrinoTecDB.writableDatabase
                // This is a distinct query (the first argument is true), so exact duplicate rows
                // collapse into one; only the first row is read either way.
                val query = db.query(
                    true,
                    ctaPreference.getDBTableName(),
                    ctaPreference.getDBColumnNames(),
                    PlaceCTAPreference.ColumnNames.placeId.toString() + " = ?" + " AND " + PlaceCTAPreference.ColumnNames.ctaTypeId.toString() + " = ?" + " AND " + PlaceCTAPreference.ColumnNames.ctaSourceTypeId.toString() + " = ?",
                    arrayOf(
                        placeId.toString(),
                        currentCtaIdToSearch.toString(),
                        currentCtaSourceIdToSearch.toString()
                    ),
                    null,
                    null,
                    null,
                    null
                )
                try {
                    if (query.count > 0) {
                        query.moveToFirst()
                        returningObject = ctaPreference.objectAtCursor(this, query)
                    }
                } catch (exception: SQLiteException) {
                    CrashLogger.instance.logStringEntry("local_db", "fetchObjectById() - error: ${exception.message}")
                    returningObject = null
                } finally {
                    // Close the cursor to free memory and resources
                    if (!query.isClosed)
                        query.close()
                }
            }
        }
        return returningObject
    }

    /**
     * Deletes every special-hours row for the place and returns how many rows were removed, which
     * is 0 when there were none.
     */
    fun clearAllSpecialHours(place: Place): Int {
        val db = this@PrinoTecDB.writableDatabase
        var specialHours = PlaceSpecialHours()
        return db.delete(specialHours.getDBTableName(), "placeId = ?", arrayOf(place.placeId.toString()))
    }

    /**
     * Removes this table's entry from SQLITE_SEQUENCE, the table where SQLite records the highest
     * AUTOINCREMENT key used per table. The next key for that table is then computed again from
     * the largest key still present. Returns true only if such an entry existed.
     */
    fun clearAppointmentsProviderServices(): Boolean {
        var successful: Boolean
        val db = this@PrinoTecDB.writableDatabase
        val rowsDeleted = db.delete("SQLITE_SEQUENCE", "NAME = ?", arrayOf(AppointmentProviderServices.DB_TABLE_NAME))
        successful = rowsDeleted > 0
        return successful
    }

    /**
     * Empties the content table with raw SQL and returns nothing, so the caller cannot tell how
     * many rows were removed. createContent inserts without a lookup, so loading the same content
     * twice without this clear leaves two rows per item unless the table definition rejects them.
     */
    fun clearContent() {
        val db = this@PrinoTecDB.writableDatabase
        val sqlStatement =
            "DELETE FROM ${Content.DB_TABLE_NAME}"
        db.execSQL(sqlStatement)
    }

    /**
     * Empties the CTA table in the same way. CTA rows are found through contentId (see
     * fetchCTAsForContent), and clearing them does not touch the content table.
     */
    fun clearContentCTAs() {
        val db = this@PrinoTecDB.writableDatabase
        val sqlStatement =
            "DELETE FROM ${Cta.DB_TABLE_NAME}"
        db.execSQL(sqlStatement)
    }

    /**
     * Empties the clinic-targeting rows that fetchTargetClinicsReferralCodes reads.
     */
    fun clearContentClinics() {
        val db = this@PrinoTecDB.writableDatabase
        val sqlStatement =
            "DELETE FROM ${ContentClinic.DB_TABLE_NAME}"
        db.execSQL(sqlStatement)
    }

    /**
     * Removes every opt-out row, for all places and all channels.
     */
    fun clearUserOptOuts() {
        writableDatabase.execSQL("DELETE FROM ${OptOut.DB_TABLE_NAME}")
    }

    /**
     * Deletes one place's stored opt-outs for each channel the response mentions. A channel counts
     * as mentioned when its notify field is non-null, whatever that value is. Example: refCode
     * 1234 with pushNotify and smsNotify set and emailNotify null deletes the Push and SMS rows
     * for 1234 and keeps the Email row. A null response gives refCode -1 and no channels, so
     * nothing is deleted.
     */
    fun clearUserOptOuts(optOutResponse: OptOutResponse?) {
        val optOutsToRemove: ArrayList<OptOut> = ArrayList()
        val refCode = optOutResponse?.refCode ?: -1

        if (optOutResponse?.pushNotify != null) {
            // communicationType is filled in, but the delete below matches only place and channel.
            // Rows of any category on that channel are therefore removed.
            val newOptOut = OptOut()
            newOptOut.communicationChannel = OptOut.Channel.Push
            newOptOut.communicationType = OptOut.Category.PdCore
            optOutsToRemove.add(newOptOut)
        }
        if (optOutResponse?.emailNotify != null) {
            val newOptOut = OptOut()
            newOptOut.communicationChannel = OptOut.Channel.Email
            newOptOut.communicationType = OptOut.Category.PdCore
            optOutsToRemove.add(newOptOut)
        }
        if (optOutResponse?.smsNotify != null) {
            val newOptOut = OptOut()
            newOptOut.communicationChannel = OptOut.Channel.SMS
            newOptOut.communicationType = OptOut.Category.PdCore
            optOutsToRemove.add(newOptOut)
        }

        for (optOut in optOutsToRemove) {
            val channelState = optOut.communicationChannel
            if (channelState != null) {
                val whereStatement =
                    "placeRefCode = ? AND communicationChannel = ?"
                // Channels are stored by enum ordinal. If OptOut.Channel were reordered, this
                // would match a different channel's rows.
                val whereArgs = arrayOf(refCode.toString(), channelState.ordinal.toString())
                writableDatabase.delete(OptOut.DB_TABLE_NAME, whereStatement, whereArgs)
            }
        }
    }

    /**
     * Synchronized on this helper. It also drops the Context reference, so a closed helper no
     * longer holds it.
     */
    @Synchronized
    override fun close() {
        super.close()
        mContext = null
    }

    /**
     * Inserts the appointment, or updates the stored one that has the same remote key. When a
     * stored one exists, its related objects are created again after the update, and the object
     * read from the database is returned instead of the argument. Otherwise the argument itself is
     * returned after the insert, without checking the insert's row id.
     */
    fun createAppointment(appointment: Appointment?): Appointment? {
        if (appointment == null) {
            return null
        }
        // The lookup matches the column at index 1 of the appointment's column list against the
        // remote key; see fetchObjectById.
        var appointmentInDb =
            fetchObjectById(appointment, appointment.getRemotePrimaryKey()) as Appointment?
        if (appointmentInDb != null) {
            updateObjectIfNeeded(appointmentInDb, appointment)
            appointmentInDb.createRelatedObjects(this)
        } else {
            // ensure that the remote objects are created first
            appointment.createRelatedObjects(this)
            val values = appointment.getContentValues()
            val database = writableDatabase
            database.insert(appointment.getDBTableName(), null, values)
            appointmentInDb = appointment
        }
        return appointmentInDb
    }

    /**
     * Returns the local key of an existing link after updating it, the new row id after an insert,
     * or -1 when the input is null or the insert fails.
     */
    fun createAppointmentProviderService(appointmentProviderService: AppointmentProviderServices?): Long {
        if (appointmentProviderService == null) {
            return -1
        }
        val itemToUpdate = fetchAppointmentProvidersService(appointmentProviderService)
        if (itemToUpdate != null) {
            // updateAppointmentIfNeeded also asks the incoming link to create its related objects
            // before the diff is taken.
            updateAppointmentIfNeeded(itemToUpdate, appointmentProviderService)
            return itemToUpdate.getLocalPrimaryKey()
        }
        val values = appointmentProviderService.getContentValues()
        // add the object if it was not already available in local db
        val database = writableDatabase
        return database.insert(appointmentProviderService.getDBTableName(), null, values)
    }

    /**
     * Creates the CTA's related objects, then inserts the CTA without checking for an existing
     * row. The argument is returned even if the insert failed.
     */
    fun createCTA(cta: Cta?): Cta? {
        if (cta == null) {
            return null
        }

        cta.createRelatedObjects(this)
        val values = cta.getContentValues()
        val database = writableDatabase
        database.insert(
            cta.getDBTableName(),
            null,
            values
        )

        return cta

    }

    /**
     * The user's place referral codes are passed to Content.createRelatedObjects. The content row
     * itself is inserted unconditionally, so clearContent is what stops a reload from adding
     * copies.
     */
    fun createContent(content: Content?, userPlaceReferralCodes: ArrayList<Int>): Content? {
        if (content == null) {
            return null
        }

        content.createRelatedObjects(this, userPlaceReferralCodes)
        val values = content.getContentValues()
        val database = writableDatabase
        database.insert(content.getDBTableName(), null, values)
        return content

    }

    /**
     * Inserts the clinic row directly. Unlike the other create methods, it creates no related
     * objects and performs no lookup.
     */
    fun createContentClinic(contentClinic: ContentClinic?): ContentClinic? {
        if (contentClinic == null) {
            return null
        }

        val values = contentClinic.getContentValues()
        val database = writableDatabase
        database.insert(contentClinic.getDBTableName(), null, values)
        return contentClinic

    }

    /**
     * Generic upsert keyed on the remote key. If fetchObjectById finds a row, that row is diffed
     * and updated and its local key is returned. Otherwise related objects are created first, so
     * they exist before this row, and the insert's row id (or -1 on failure) is returned. Example:
     * a place with remote key 17, already stored as local row 3, returns 3 whether or not any
     * column changed.
     */
    fun createDBObject(newObject: PrinoTecModel?): Long {
        if (newObject == null) {
            return -1
        }
        val itemToUpdate = fetchObjectById(newObject, newObject.getRemotePrimaryKey())

        if (itemToUpdate != null) {
            updateObjectIfNeeded(itemToUpdate, newObject)
            return itemToUpdate.getLocalPrimaryKey()
        } else {
            // ensure that the remote objects are created first
            newObject.createRelatedObjects(this)
            val values = newObject.getContentValues()
            // add the object if it was not already available in local db
            val database = writableDatabase
            return database.insert(newObject.getDBTableName(), null, values)
        }

    }

    /**
     * Insert-only variant: an existing row is left untouched. It returns -1 for null input, for an
     * existing row and for a failed insert, so the result alone cannot tell these cases apart.
     */
    fun createDBObjectIfItDoesNotExist(newObject: PrinoTecModel?): Long {
        if (newObject == null) {
            return -1
        }
        var itemToUpdate = fetchObjectById(newObject, newObject.getRemotePrimaryKey())

        if (itemToUpdate != null) {
            return -1
        } else {
            // ensure that the remote objects are created first
            newObject.createRelatedObjects(this)
            val values = newObject.getContentValues()
            // add the object if it was not already available in local db
            val database = writableDatabase
            return database.insert(newObject.getDBTableName(), null, values)
        }
    }

    /**
     * Upsert for notifications. An existing notification goes through updateMessage, which calls
     * updateRelatedObjects instead of createRelatedObjects. The returned object is the stored row
     * when one existed, and the argument otherwise.
     */
    fun createMessage(message: InAppNotification?): InAppNotification? {
        if (message == null) {
            return null
        }
        var messageToCreateOrUpdate: InAppNotification? =
            fetchObjectById(message, message.getRemotePrimaryKey()) as? InAppNotification
        if (messageToCreateOrUpdate != null) {
            updateMessage(messageToCreateOrUpdate, message)
        } else {
            message.createRelatedObjects(this)
            messageToCreateOrUpdate = message
            val values = message.getContentValues()
            // add the object if it was not already available in local db
            val database = writableDatabase
            database.insert(message.getDBTableName(), null, values)
        }
        return messageToCreateOrUpdate
    }

    /**
     * Objects without a channel are rejected, because clearUserOptOuts matches on the channel
     * ordinal. No lookup is made, so the same opt-out can be stored twice.
     */
    fun createOptOutObject(optOutObject: OptOut?): OptOut? {
        if (optOutObject == null || optOutObject.communicationChannel == null) {
            return null
        }
        val values = optOutObject.getContentValues()
        val database = writableDatabase
        database.insert(
            optOutObject.getDBTableName(),
            null,
            values
        )
        return optOutObject
    }

    /**
     * Stores a place that is not yet in the table, or, for one that is, refreshes only its CTA
     * preferences and provider services. A new place is flagged existsOnServer and
     * deletedFromUserPlaces, so the user-place queries, which require deletedFromUserPlaces = 0,
     * leave it out. Returns createDBObject's result for a new place. Otherwise it returns -1: for
     * the existing-place path, for a null place or negative id, and after any exception, which is
     * recorded in Crashlytics.
     */
    fun createPlaceIfItDoesNotExist(place: Place?) : Long {
        try {
            if (place != null && place.placeId >= 0) {
                // findPlaceById ignores deletedFromUserPlaces, so a place the user removed still
                // counts as existing here and is not inserted again.
                val vetInBusinessAlready: Place? = findPlaceById(place.placeId.toInt())
                if (vetInBusinessAlready == null) {
                    place.existsOnServer = true
                    place.deletedFromUserPlaces = true
                    // createDBObject repeats the lookup by remote key before it inserts.
                    return createDBObject(place)
                } else {

                    // For an existing place, only its CTA preferences and provider services are
                    // synced, through PlaceSyncHelper with this helper. The stored place's other
                    // columns are not changed on this path.
                    PlaceSyncHelper.syncCtaPreferences(
                        newPrefs = place.placeCTAPreferences,
                        placeId = place.placeId,
                        db = this
                    )

                    PlaceSyncHelper.syncProviderServices(
                        place = place,
                        newProviderServices = place.providerServices,
                        db = this
                    )
                }
            }
        }catch (e: Exception){
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        return -1
    }

    /**
     * Upsert used for upcoming appointments. An existing row gets only the values from
     * getUpdateUpcomingAppointmentValues, and neither branch creates related objects. The stored
     * row is returned if one existed, and the argument otherwise.
     */
    fun createUpcomingAppointment(upcomingAppointment: Appointment?): Appointment? {
        if (upcomingAppointment == null) {
            return null
        }
        var appointmentToCreateOrUpdate =
            fetchObjectById(upcomingAppointment, upcomingAppointment.getRemotePrimaryKey()) as Appointment?
        if (appointmentToCreateOrUpdate != null) {
            updateUpcomingAppointment(appointmentToCreateOrUpdate, upcomingAppointment)
        } else {
            appointmentToCreateOrUpdate = upcomingAppointment
            val values = upcomingAppointment.getContentValues()
            // add the object if it was not already available in local db
            val database = writableDatabase
            database.insert(
                upcomingAppointment.getDBTableName(),
                null,
                values
            )
        }
        return appointmentToCreateOrUpdate
    }

    /**
     * Empties the listed tables one by one, then, when the context is non-null, closes the shared
     * helper and deletes the database file. The result is true only if every listed table had at
     * least one row to delete, so an already empty table makes it false even though nothing
     * failed. Content, CTA, clinic, business account, nutrition, CTA preference, special hours and
     * opt-out tables are not in this list; in this method they are removed only by the file
     * deletion.
     */
    fun deleteAllObjectsInDB(context: Context?): Boolean {
        CrashLogger.instance.logStringDetail("local_db", "deleteAllObjectsInDB - started")
        var allWasDeleted: Boolean
        try {
            // The first table's result seeds the flag; each later table can only turn it false,
            // never back to true.
            allWasDeleted = deleteAllObjectsInTable(ImageLinks.DB_TABLE_NAME)
            if (!deleteAllObjectsInTable(Animal.DB_TABLE_NAME)) {
                allWasDeleted = false
            }
            if (!deleteAllObjectsInTable(Note.DB_TABLE_NAME)) {
                allWasDeleted = false
            }
            if (!deleteAllObjectsInTable(InAppNotification.DB_TABLE_NAME)) {
                allWasDeleted = false
            }
            if (!deleteAllObjectsInTable(Appointment.DB_TABLE_NAME)) {
                allWasDeleted = false
            }
            if (!deleteAllObjectsInTable(Service.DB_TABLE_NAME)) {
                allWasDeleted = false
            }
            if (!deleteAllObjectsInTable(Framework.DB_TABLE_NAME)) {
                allWasDeleted = false
            }
            if (!deleteAllObjectsInTable(Device.DB_TABLE_NAME)) {
                allWasDeleted = false
            }
            if (!deleteAllObjectsInTable(ProviderService.DB_TABLE_NAME)) {
                allWasDeleted = false
            }
            if (!deleteAllObjectsInTable(Reminder.DB_TABLE_NAME)) {
                allWasDeleted = false
            }
            if (!deleteAllObjectsInTable(Prescription.DB_TABLE_NAME)) {
                allWasDeleted = false
            }
            if (!deleteAllObjectsInTable(Place.DB_TABLE_NAME)) {
                allWasDeleted = false
            }
            if (!deleteAllObjectsInTable(User.DB_TABLE_NAME)) {
                allWasDeleted = false
            }
            // The four loyalty tables are named here by string literal instead of a model
            // constant. These literals must stay in step with the names that the loyalty models
            // create.
            if (!deleteAllObjectsInTable("user_loyalty")) {
                allWasDeleted = false
            }
            if (!deleteAllObjectsInTable("place_loyalty")) {
                allWasDeleted = false
            }
            if (!deleteAllObjectsInTable("place_rewards_item")) {
                allWasDeleted = false
            }
            if (!deleteAllObjectsInTable("place_actions_item")) {
                allWasDeleted = false
            }
            if (!deleteAllObjectsInTable(LabPanel.DB_TABLE_NAME)) {
                allWasDeleted = false
            }
            if (!deleteAllObjectsInTable(LabTestResult.DB_TABLE_NAME)) {
                allWasDeleted = false
            }
            if (!deleteAllObjectsInTable(PlaceReference.DB_TABLE_NAME)) {
                allWasDeleted = false
            }
            if (!deleteAllObjectsInTable(AnimalAdditionalData.DB_TABLE_NAME)) {
                allWasDeleted = false
            }
        } catch (e: Exception) {
            // An exception stops the remaining deletes. It is recorded and the result becomes
            // false, but the finally block still runs.
            FirebaseCrashlytics.getInstance().recordException(e)
            allWasDeleted = false
        }finally {
            // This also runs after an exception. clearInstance closes the shared helper, which is
            // this object when it came from getInstance, so the helper must not be used after this
            // call. cleanUpDBFiles then deletes the file.
            if (context != null){
                clearInstance()
                cleanUpDBFiles(context,context.getDatabasePath(ORIGINAL_DB_NAME))
                CrashLogger.instance.logStringDetail("local_db", "deleteAllObjectsInDB - DB files cleared - completed")
            }
        }

        return allWasDeleted

    }

    /**
     * Deletes all rows of the named table. Returns false for a null or empty name, for a closed
     * database, or for a table that had no rows. A table name that does not exist makes delete
     * throw SQLiteException.
     */
    fun deleteAllObjectsInTable(tableName: String?): Boolean {
        var itemsDeleted = false

        if (tableName != null && tableName.isNotEmpty()) {
            if (writableDatabase.isOpen) {
                val database = writableDatabase
                val deletedObjectsNum = database.delete(tableName, null, null)
                itemsDeleted = deletedObjectsNum > 0
            }
        }

        return itemsDeleted

    }

    /**
     * Sweep step paired with markAllTableContentAsNotOnServer: removes rows whose existsOnServer
     * is still 0. If called straight after the mark, with nothing written back in between, it
     * empties the table. Returns true when at least one row was removed. The table needs an
     * existsOnServer column, or the delete throws.
     */
    fun deleteAllTableContentNotOnServer(tableName: String?): Boolean {
        var hasObjectsToUpdate = false
        if (tableName != null && tableName.isNotEmpty()) {
            val database = writableDatabase
            val query = "existsOnServer = 0"
            val rowsDeleted = database.delete(tableName, query,null )
            hasObjectsToUpdate = rowsDeleted > 0
        }
        return hasObjectsToUpdate
    }

    /**
     * Per-animal sweep for lab panels, paired with markAnimalLabPanelsNotOnServer: only that
     * animal's unflagged panels are deleted. A null animal returns false without touching the
     * table.
     */
    fun deleteAnimalLabPanelsNotOnServer(animalThatHasNotBeenUpdated: Animal?): Boolean {
        if (animalThatHasNotBeenUpdated == null){
            return false
        }

        var allOnServerDeleted = false
        val database = writableDatabase

        val whereStatement = "animalId = ? AND existsOnServer = 0"
        val whereArgs = arrayOf(animalThatHasNotBeenUpdated.animalId.toString())

        val rowsDeleted = database.delete(LabPanel.DB_TABLE_NAME, whereStatement, whereArgs)
        allOnServerDeleted = rowsDeleted > 0

        return allOnServerDeleted
    }

    /**
     * The same per-animal sweep for prescriptions, paired with markAnimalPrescriptionsNotOnServer.
     * Other animals' rows are untouched.
     */
    fun deleteAnimalPrescriptionsNotOnServer(animalThatHasNotBeenUpdated: Animal?): Boolean {
        if (animalThatHasNotBeenUpdated == null){
            return false
        }

        var allOnServerDeleted = false
        val database = writableDatabase

        val whereStatement = "animalId = ? AND existsOnServer = 0"
        val whereArgs = arrayOf(animalThatHasNotBeenUpdated.animalId.toString())

            val rowsDeleted = database.delete(Prescription.DB_TABLE_NAME, whereStatement, whereArgs)
            allOnServerDeleted = rowsDeleted > 0

        return allOnServerDeleted
    }

    /**
     * The same per-animal sweep for reminders, paired with markAnimalRemindersNotOnServer.
     */
    fun deleteAnimalRemindersNotOnServer(animalThatHasNotBeenUpdated: Animal?): Boolean {
        if (animalThatHasNotBeenUpdated == null){
            return false
        }
        var allOnServerDeleted = false
        val database = writableDatabase

        val whereStatement = "animalId = ? AND existsOnServer = 0"
        val whereArgs = arrayOf(animalThatHasNotBeenUpdated.animalId.toString())

            val rowsDeleted = database.delete(Reminder.DB_TABLE_NAME, whereStatement, whereArgs)
            allOnServerDeleted = rowsDeleted > 0

        return allOnServerDeleted
    }

    /**
     * Table-wide sweep of the animals still unflagged after markAnimalsNotOnServer. This covers
     * every animal, not one user's subset.
     */
    fun deleteAnimalsNotOnServer(): Boolean {
        var allOnServerDeleted = false
        val database = writableDatabase

            val query = "existsOnServer = 0"

            val rowsDeleted = database.delete(Animal.DB_TABLE_NAME, query, null)
            allOnServerDeleted = rowsDeleted > 0

        return allOnServerDeleted
    }

    /**
     * Table-wide sweep for appointments, paired with markAppointmentsNotOnServer.
     */
    fun deleteAppointmentsNotOnServer(): Boolean {
        var allOnServerDeleted = false
        val database = writableDatabase

        val query = "existsOnServer = 0"

            val rowsDeleted = database.delete(Appointment.DB_TABLE_NAME, query, null)
            allOnServerDeleted = rowsDeleted > 0

        return allOnServerDeleted
    }

    /**
     * Sweep for the reward items of one place loyalty, found through the user loyalty's
     * placeLoyaltyId; paired with markLoyaltyRewardsNotOnServer. A null loyalty returns false.
     */
    fun deleteLoyaltyRewardsNotOnServer(userLoyalty: UserLoyalty?): Boolean {
        if (userLoyalty == null){
            return false
        }
        var allOnServerDeleted = false
        val database = writableDatabase

        val whereStatement = "placeLoyaltyId = ? AND existsOnServer = 0"
        val whereArgs = arrayOf(userLoyalty.placeLoyaltyId.toString())

        val rowsDeleted = database.delete("place_rewards_item", whereStatement, whereArgs)
        allOnServerDeleted = rowsDeleted > 0

        return allOnServerDeleted
    }

    /**
     * Deletes every row whose notificationId equals the message's, rather than deleting by local
     * _id. The id is written into the SQL text instead of being bound as an argument. Returns true
     * if any row was removed.
     */
    fun deleteMessage(message: InAppNotification): Boolean {
        val database = writableDatabase
        val query = "${InAppNotification.ColumnNames.notificationId} = ${message.notificationId}"

        val rowsDeleted = database.delete(message.getDBTableName(), query, null)

        return rowsDeleted > 0
    }
    /**
     * Table-wide sweep for notifications, paired with markNotificationsNotOnServer.
     */
    fun deleteNotificationsNotOnServer(): Boolean {
        var allOnServerDeleted = false
        val database = writableDatabase

            val query =
                "existsOnServer = 0"

            val rowsDeleted = database.delete(InAppNotification.DB_TABLE_NAME, query, null)
            allOnServerDeleted = rowsDeleted > 0

        return allOnServerDeleted
    }

    /**
     * Deletes by the local key in the _id column, so the object must have been read from the
     * database or otherwise given its local key. A key with no matching row returns false.
     */
    fun deleteObject(deleteObject: PrinoTecModel): Boolean {
        val database = writableDatabase
        val query = "_id =" + deleteObject.getLocalPrimaryKey()
        val deletedObjectsNum = database.delete(deleteObject.getDBTableName(), query, null)
        return deletedObjectsNum > 0

    }

    /**
     * Sweep for the services of the place's framework. A null place, a null framework, or a
     * frameworkId of 0 or less returns false without querying. Paired with
     * markPlaceServicesNotOnServer.
     */
    fun deletePlaceServicesNotOnServer(placeThatHasNotBeenUpdated: Place?):Boolean{
        val frameworkID = placeThatHasNotBeenUpdated?.framework?.frameworkId ?: -1
        if (frameworkID <= 0){
            return false
        }

        var allOnServerDeleted = false
        val database = writableDatabase

        val whereStatement = "frameworkId = ? AND existsOnServer = 0"
        val whereArgs = arrayOf(frameworkID.toString())

        val rowsDeleted = database.delete(Service.DB_TABLE_NAME, whereStatement, whereArgs)
        allOnServerDeleted = rowsDeleted > 0

        return allOnServerDeleted
    }

    /**
     * Sweep for one place's provider services, paired with markPlaceProviderServicesNotOnServer. A
     * null place returns false.
     */
    fun deleteProviderServicesNotOnServer(placeThatHasNotBeenUpdated: Place?): Boolean {

        if (placeThatHasNotBeenUpdated == null){
            return false
        }
        val database = writableDatabase

        val whereStatement = "placeId = ? AND existsOnServer = 0"
        val whereArgs = arrayOf(placeThatHasNotBeenUpdated.placeId.toString())

        val rowsDeleted = database.delete(ProviderService.DB_TABLE_NAME, whereStatement, whereArgs)

        return rowsDeleted > 0
    }

    /**
     * Returns up to limit animals that the user has not deleted and that are active: either the
     * user marked them active, or they are neither inactive nor deceased. Each animal also gets
     * its AnimalAdditionalData, looked up through fetchObjectById with the animalId, so one extra
     * query runs for every row returned.
     */
    fun fetchAllActiveAnimals(limit: Int): ArrayList<Animal> {
        var objectsFound: ArrayList<Animal> = ArrayList()
        val returningObject = Animal()
        // Example: inactive = 1 with userMarkedActive = 1 is listed here, while inactive = 1 with
        // userMarkedActive = 0 appears in fetchAllInactiveAnimals instead. With 0/1 values, the
        // two queries never return the same animal, and together they cover every animal not
        // deleted by the user.
        val whereClause : String = "isUserDeleted = 0 AND (userMarkedActive = 1 OR (inactive = 0 AND isDeceased = 0)) "

        // The sort uses whichever column sits at index 6 of Animal's column list. Reordering that
        // list changes the order of this result.
        val animalSortCriteria = returningObject.getDBColumnNames()[6] + " ASC"
        val database = writableDatabase

        val cursor = database.query(
            returningObject.getDBTableName(),  //table
            returningObject.getDBColumnNames(),  //columns - null selects all columns
            whereClause,  //selection
            null,  //selection args
            null,  //group by
            null,  //having
            animalSortCriteria,  //order by
            limit.toString()
        ) //limit
        try {
            // looping through all rows and adding to objectsFound
            if (cursor.count > 0) {
                cursor.moveToFirst()
                while (!cursor.isAfterLast) {
                    // Loop for each object found
                    var objectInfo: Animal = returningObject.objectAtCursor(this, cursor)
                    // fetch the additional animal data if available
                    objectInfo.additionalData =
                        this.fetchObjectById(AnimalAdditionalData(), objectInfo.animalId) as AnimalAdditionalData?

                    objectsFound.add(objectInfo)
                    cursor.moveToNext()
                }
            }
        } finally {
            // Close the cursor to free memory and resources
            if (!cursor.isClosed) cursor.close()
        }
        return objectsFound
    }

    /**
     * Same filter, sort column, limit and per-row additional-data lookup as fetchAllActiveAnimals.
     * Both methods sort by index 6 of the column list, so any change to one belongs in the other
     * as well.
     */
    fun fetchAllActiveAnimalsSortedByName(limit: Int): ArrayList<Animal> {
        var objectsFound: ArrayList<Animal> = ArrayList()
        val returningObject = Animal()
        val animalSortCriteria = returningObject.getDBColumnNames()[6] + " ASC"
        val whereClause : String = "isUserDeleted = 0 AND (userMarkedActive = 1 OR (inactive = 0 AND isDeceased = 0)) "
        val database = writableDatabase


            val cursor = database.query(
                returningObject.getDBTableName(),  //table
                returningObject.getDBColumnNames(),  //columns - null selects all columns
                whereClause,  //selection
                null,  //selection args
                null,  //group by
                null,  //having
                animalSortCriteria,  //order by
                limit.toString()
            ) //limit
            try {
                // looping through all rows and adding to objectsFound
                if (cursor.count > 0) {
                    cursor.moveToFirst()
                    while (!cursor.isAfterLast) {
                        // Loop for each object found
                        var objectInfo: Animal = returningObject.objectAtCursor(this, cursor)
                        // fetch the additional animal data if available
                        objectInfo.additionalData =
                            this.fetchObjectById(AnimalAdditionalData(), objectInfo.animalId) as AnimalAdditionalData?

                        objectsFound.add(objectInfo)
                        cursor.moveToNext()
                    }
                }
            } finally {
                // Close the cursor to free memory and resources
                if (!cursor.isClosed) cursor.close()
            }
        return objectsFound
    }

    /**
     * Returns up to limit notes with isCompleted = 0, sorted by the column at index 1 in
     * descending order.
     */
    fun fetchAllActiveToDos(limit: Int): ArrayList<Note> {
        var objectsFound: ArrayList<Note> = ArrayList()
        val returningObject = Note()
        val database = writableDatabase
        if (database != null) {
            // Select All Query
            val sortCriteria = returningObject.getDBColumnNames()[1] + " DESC"

            val cursor = database.query(
                returningObject.getDBTableName(),  //table
                returningObject.getDBColumnNames(),  //columns - null selects all columns
                "isCompleted = ?",  //selection
                arrayOf("0"),  //selection args
                null,  //group by
                null,  //having
                sortCriteria,  //order by
                limit.toString()
            ) //limit
            try {
                if (cursor.count > 0) {
                    // looping through all rows and adding to objectsFound
                    cursor.moveToFirst()
                    while (!cursor.isAfterLast) {
                        // Loop for each object found
                        val objectInfo: Note = returningObject.objectAtCursor(this, cursor)
                        objectsFound.add(objectInfo)
                        cursor.moveToNext()
                    }
                }
            } finally {
                // Close the cursor to free memory and resources
                if (!cursor.isClosed) cursor.close()
            }
        }

        return objectsFound
    }

    /**
     * Returns all content rows for one carousel card, with no limit applied.
     */
    fun fetchAllCarouselContent(cardId : Int): ArrayList<Content> {
        var objectsFound: ArrayList<Content> = ArrayList()
        val returningObject = Content()
        val database = writableDatabase
        if (database != null) {
            // Select All Query
            val sortCriteria = returningObject.getDBColumnNames()[8] + " ASC, " + "dateTime(" + returningObject.getDBColumnNames()[10] + ") DESC, " + returningObject.getDBColumnNames()[6] + " DESC, " + returningObject.getDBColumnNames()[1] + " DESC"

            val cursor = database.query(
                returningObject.getDBTableName(),  //table
                returningObject.getDBColumnNames(),  //columns - null selects all columns
                "cardId = ?",  //selection
                arrayOf(cardId.toString()),  //selection args
                null,  //group by
                null,  //having
                sortCriteria,  //order by
                null
            ) //limit
            try {
                if (cursor.count > 0) {
                    // looping through all rows and adding to objectsFound
                    cursor.moveToFirst()
                    while (!cursor.isAfterLast) {
                        // Loop for each object found
                        var objectInfo: Content = returningObject.objectAtCursor(this, cursor)
                        objectsFound.add(objectInfo)
                        cursor.moveToNext()
                    }
                }
            } finally {
                // Close the cursor to free memory and resources
                if (!cursor.isClosed) cursor.close()
            }
        }

        return objectsFound
    }

    /**
     * Returns content not attached to any card, which is marked by cardId = -1, in the order below
     * and with no limit.
     */
    fun fetchAllContent(): ArrayList<Content> {
        var objectsFound: ArrayList<Content> = ArrayList()
        val returningObject = Content()
        val database = writableDatabase

        if (database != null) {
            // Select All Query
            val sortCriteria = "displayOrder ASC, dateTime(publishedDateTime) DESC, type DESC, contentId DESC"
            val selectArg = arrayOf("-1")
            val cursor = database.query(
                returningObject.getDBTableName(),  //table
                returningObject.getDBColumnNames(),  //columns - null selects all columns
                "cardId = ?",  //selection
                selectArg,  //selection args
                null,  //group by
                null,  //having
                sortCriteria,  //order by
                null
            ) //limit
            try {
                if (cursor.count > 0) {
                    // looping through all rows and adding to objectsFound
                    cursor.moveToFirst()
                    while (!cursor.isAfterLast) {
                        // Loop for each object found
                        val objectInfo: Content = returningObject.objectAtCursor(this, cursor)
                        objectsFound.add(objectInfo)
                        cursor.moveToNext()
                    }
                }
            } finally {
                // Close the cursor to free memory and resources
                if (!cursor.isClosed) cursor.close()
            }
        }

        return objectsFound
    }

    /**
     * Returns up to limit animals not deleted by the user, not marked active by the user, and
     * inactive or deceased. They are sorted by column index 1 ascending and get the same per-row
     * additional-data lookup as the active list.
     */
    fun fetchAllInactiveAnimals(limit: Int): ArrayList<Animal> {
        var objectsFound: ArrayList<Animal> = ArrayList()
        val returningObject = Animal()
        val database = writableDatabase
        val whereClause : String = "isUserDeleted = 0 AND (userMarkedActive = 0 AND (inactive = 1 OR isDeceased = 1 )) "

        // Select All Query
        val sortCriteria = returningObject.getDBColumnNames()[1] + " ASC"

        val cursor = database.query(
            returningObject.getDBTableName(),  //table
            returningObject.getDBColumnNames(),  //columns - null selects all columns
            whereClause,  //selection
            null,  //selection args
            null,  //group by
            null,  //having
            sortCriteria,  //order by
            limit.toString()
        ) //limit
        try {
            // looping through all rows and adding to objectsFound
            if (cursor.count > 0) {
                cursor.moveToFirst()
                while (!cursor.isAfterLast) {
                    // Loop for each object found
                    var objectInfo: Animal = returningObject.objectAtCursor(this, cursor)
                    // fetch the additional animal data if available
                    objectInfo.additionalData =
                        this.fetchObjectById(AnimalAdditionalData(), objectInfo.animalId) as AnimalAdditionalData?

                    objectsFound.add(objectInfo)
                    cursor.moveToNext()
                }
            }
        } finally {
            // Close the cursor to free memory and resources
            if (!cursor.isClosed) cursor.close()
        }

        return objectsFound
    }

    /**
     * Returns the first business account whose businessAccountId equals the given value, or null.
     * The table-name check only guards against an empty name coming from the model.
     */
    fun fetchBusinessAccountInFramework(currentBusinessFrameworkId: Long): BusinessAccount? {
        var businessToFind: BusinessAccount? = null
        val returningObject = BusinessAccount()
        val businessTableName = returningObject.getDBTableName()

        if (businessTableName != null && businessTableName.isNotEmpty()) {
            val db = this@PrinoTecDB.writableDatabase
            val query = db.query(
                businessTableName,
                returningObject.getDBColumnNames(),
                "businessAccountId = ?",
                arrayOf(currentBusinessFrameworkId.toString()), null, null, null, "1"
            )
            try {
                if (query.count > 0) {
                    query.moveToFirst()
                    businessToFind = returningObject.objectAtCursor(this, query)
                }
            } finally {
                // Close the cursor to free memory and resources
                if (!query.isClosed)
                    query.close()
            }
        }
        return businessToFind
    }

    /**
     * Returns all CTAs stored for one content id, in the table's own order.
     */
    fun fetchCTAsForContent(currentContentId: Long): ArrayList<Cta> {
        var objectsFound: ArrayList<Cta> = ArrayList()
        val returningObject = Cta()
        val database = writableDatabase
        val cursor = database.query(
            returningObject.getDBTableName(),  //table
            returningObject.getDBColumnNames(),  //columns - null selects all columns
            "contentId = ?",  //selection
            arrayOf(currentContentId.toString()),  //selection args
            null,  //group by
            null,  //having
            null,  //order by
            null
        ) //limit
        try {
            if (cursor.count > 0) {
                // looping through all rows and adding to objectsFound
                cursor.moveToFirst()
                while (!cursor.isAfterLast) {
                    // Loop for each object found
                    var objectInfo: Cta = returningObject.objectAtCursor(this, cursor)
                    objectsFound.add(objectInfo)
                    cursor.moveToNext()
                }
            }
        } finally {
            // Close the cursor to free memory and resources
            if (!cursor.isClosed) cursor.close()
        }

        return objectsFound
    }

    /**
     * Returns appointments that are not dismissed and whose state is BusinessConfirmed or
     * ClientReConfirmed, newest by column index 1 first, with no limit.
     */
    fun fetchConfirmedAppointments(): ArrayList<Appointment> {
        var objectsFound: ArrayList<Appointment> = ArrayList()
        val returningObject = Appointment()
        val database = writableDatabase

        val sortCriteria =
            returningObject.getDBColumnNames()[1] +
                " DESC"


        val cursor = database.query(
            returningObject.getDBTableName(),  //table
            returningObject.getDBColumnNames(),  //columns - null selects all columns
            "isDismissed = 0 AND (appointmentState = ? OR appointmentState = ?)",
            arrayOf(
                Appointment.AppointmentState.BusinessConfirmed.ordinal.toString(),
                Appointment.AppointmentState.ClientReConfirmed.ordinal.toString()
            ),  //selection args
            null,  //group by
            null,  //having
            sortCriteria,
            null
        )
        try {
            // looping through all rows and adding to objectsFound
            if (cursor.count > 0) {
                cursor.moveToFirst()
                while (!cursor.isAfterLast) {
                    // Loop for each object found
                    val objectInfo: Appointment = returningObject.objectAtCursor(this, cursor)
                    objectsFound.add(objectInfo)
                    cursor.moveToNext()
                }
            }
        } finally {
            // Close the cursor to free memory and resources
            if (!cursor.isClosed) cursor.close()
        }
        return objectsFound
    }

    /**
     * Returns up to limit lab panels for the animal, with no ORDER BY. Rows that the template maps
     * to anything other than a LabPanel are skipped.
     */
    fun fetchLabPanelsForAnimal(animalId: Long, limit: Int): ArrayList<LabPanel> {
        var objectsFound: ArrayList<LabPanel> = ArrayList()
        val returningObject = LabPanel()
        val database = writableDatabase

        val cursor = database.query(
            returningObject.getDBTableName(),  //table
            returningObject.getDBColumnNames(),  //columns - null selects all columns
            "animalId = ?",  //selection
            arrayOf(animalId.toString()),  //selection args
            null,  //group by
            null,  //having
            null,  //order by
            limit.toString()
        )
        try {
            if (cursor.count > 0) {
                // looping through all rows and adding to objectsFound
                cursor.moveToFirst()
                while (!cursor.isAfterLast) {
                    // Loop for each object found
                    val objectInfo = returningObject.objectAtCursor(this, cursor) as? LabPanel
                    if (objectInfo != null) {
                        objectsFound.add(objectInfo)
                    }
                    cursor.moveToNext()
                }
            }
        } finally {
            // Close the cursor to free memory and resources
            if (!cursor.isClosed) cursor.close()
        }
        return objectsFound
    }

    /**
     * Returns all results of one lab panel. A panel with no results gives an empty list, never
     * null.
     */
    fun fetchLabTestResultsFromLabPanelId(labPanelId: Long): List<LabTestResult> {

        var objectsFound: ArrayList<LabTestResult>? = ArrayList()

        val returningObject = LabTestResult()
        val database = writableDatabase

        val cursor = database.query(
            returningObject.getDBTableName(),  //table
            returningObject.getDBColumnNames(),  //columns - null selects all columns
            "labPanelId = ?",  //selection arguments
            arrayOf(labPanelId.toString()),  //selection args
            null,  //group by
            null,  //having
            null,  //order by
            null
        )

        try {
            if (cursor.count > 0) {
                cursor.moveToFirst()
                while (!cursor.isAfterLast) {
                    // Loop for each object found
                    val objectInfo = returningObject.objectAtCursor(this, cursor) as? LabTestResult
                    if (objectInfo != null) {
                        objectsFound?.add(objectInfo)
                    }
                    cursor.moveToNext()
                }
            } else {
                // This null becomes an empty list in the return below, so callers do not need a
                // null check.
                objectsFound = null
            }
        } finally {
            if (!cursor.isClosed) {
                cursor.close()
            }
        }

        return objectsFound?.toList() ?: emptyList()
    }

    /**
     * Returns all actions of one place loyalty in table order, or an empty list when there are
     * none.
     */
    fun fetchLoyaltyPlaceActions(placeLoyaltyId: Int): List<PlaceActionsItem> {
        var objectsFound: ArrayList<PlaceActionsItem> = ArrayList()
        val returningObject = PlaceActionsItem()
        val database = writableDatabase
        val cursor = database.query(
            returningObject.getDBTableName(),  //table
            returningObject.getDBColumnNames(),  //columns - null selects all columns
            "placeLoyaltyId = ?",  //selection
            arrayOf(placeLoyaltyId.toString()),  //selection args
            null,  //group by
            null,  //having
            null,  //order by
            null
        )
        try {
            // looping through all rows and adding to objectsFound
            if (cursor.count > 0) {
                cursor.moveToFirst()
                while (!cursor.isAfterLast) {
                    // Loop for each object found
                    val objectInfo: PlaceActionsItem =
                        returningObject.objectAtCursor(this, cursor)
                    objectsFound.add(objectInfo)
                    cursor.moveToNext()
                }
            } else {
                objectsFound = ArrayList()
            }
        } finally {
            // Close the cursor to free memory and resources
            if (!cursor.isClosed) cursor.close()
        }
        return objectsFound.toList()
    }

    /**
     * Returns the reward items of one place loyalty, cheapest by pointsToRedeem first.
     */
    fun fetchLoyaltyPlaceRewards(placeLoyaltyId: Int): List<PlaceRewardsItem> {
        var objectsFound: ArrayList<PlaceRewardsItem> = ArrayList()
        val returningObject = PlaceRewardsItem()
        val database = writableDatabase
        val cursor = database.query(
            returningObject.getDBTableName(),  //table
            returningObject.getDBColumnNames(),  //columns - null selects all columns
            "placeLoyaltyId = ?",  //selection
            arrayOf(placeLoyaltyId.toString()),  //selection args
            null,  //group by
            null,  //having
            "pointsToRedeem ASC",  //order by
            null
        )
        try {
            // looping through all rows and adding to objectsFound
            if (cursor.count > 0) {
                cursor.moveToFirst()
                while (!cursor.isAfterLast) {
                    // Loop for each object found
                    val objectInfo: PlaceRewardsItem =
                        returningObject.objectAtCursor(this, cursor)
                    objectsFound.add(objectInfo)
                    cursor.moveToNext()
                }
            } else {
                objectsFound = ArrayList()
            }
        } finally {
            // Close the cursor to free memory and resources
            if (!cursor.isClosed) cursor.close()
        }
        return objectsFound.toList()
    }

    /**
     * Returns the specials of one place loyalty. Rows that do not map to a PlaceSpecial are
     * skipped.
     */
    fun fetchLoyaltyPlaceSpecials(placeLoyaltyId: Int): List<PlaceSpecial> {

        var objectsFound: ArrayList<PlaceSpecial> = ArrayList()
        val returningObject = PlaceSpecial()
        val database = writableDatabase
        val cursor = database.query(
            returningObject.getDBTableName(),  //table
            returningObject.getDBColumnNames(),  //columns - null selects all columns
            "placeLoyaltyId = ?",  //selection
            arrayOf(placeLoyaltyId.toString()),  //selection args
            null,  //group by
            null,  //having
            null,  //order by
            null
        )
        try {
            if (cursor.count > 0) {
                // looping through all rows and adding to objectsFound
                cursor.moveToFirst()
                while (!cursor.isAfterLast) {
                    // Loop for each object found
                    val objectInfo = returningObject.objectAtCursor(this, cursor) as? PlaceSpecial
                    if (objectInfo != null) {
                        objectsFound.add(objectInfo)
                    }
                    cursor.moveToNext()
                }
            } else {
                objectsFound = ArrayList()
            }
        } finally {
            // Close the cursor to free memory and resources
            if (!cursor.isClosed) cursor.close()
        }
        return objectsFound.toList()
    }

    /**
     * Returns the 100 notes with the highest values in column index 1, across every animal and
     * completion state. The limit is fixed here, not passed in.
     */
    fun fetchNotes(): ArrayList<Note> {
        var objectsFound: ArrayList<Note> = ArrayList()
        val returningObject = Note()
        val database = writableDatabase
        if (database != null) {
            // Select All Query
            val sortCriteria =
                returningObject.getDBColumnNames()[1] + " DESC"

            val cursor = database.query(
                returningObject.getDBTableName(),  //table
                returningObject.getDBColumnNames(),  //columns - null selects all columns
                null,  //selection
                null,  //selection args
                null,  //group by
                null,  //having
                sortCriteria,  //order by
                "100"
            ) //limit
            try {
                if (cursor.count > 0) {
                    // looping through all rows and adding to objectsFound
                    cursor.moveToFirst()
                    while (!cursor.isAfterLast) {
                        // Loop for each object found
                        var objectInfo: Note = returningObject.objectAtCursor(this, cursor)
                        objectsFound.add(objectInfo)
                        cursor.moveToNext()
                    }
                }
            } finally {
                // Close the cursor to free memory and resources
                if (!cursor.isClosed) cursor.close()
            }
        }

        return objectsFound
    }

    /**
     * Returns up to limit notes for one animal, sorted by column index 1 descending.
     */
    fun fetchNotesForAnimal(animalId: Long, limit: Int): ArrayList<Note> {
        var objectsFound: ArrayList<Note> = ArrayList()
        val returningObject = Note()
        val database = writableDatabase
        val cursor = database.query(
            returningObject.getDBTableName(),  //table
            returningObject.getDBColumnNames(),  //columns - null selects all columns
            "animalId = ?",  //selection
            arrayOf(animalId.toString()),  //selection args
            null,  //group by
            null,  //having
            returningObject.getDBColumnNames()[1] + " DESC",
            limit.toString()
        )
        try {
            // looping through all rows and adding to objectsFound
            if (cursor.count > 0) {
                cursor.moveToFirst()
                while (!cursor.isAfterLast) {
                    // Loop for each object found
                    val objectInfo: Note = returningObject.objectAtCursor(this, cursor)
                    objectsFound.add(objectInfo)
                    cursor.moveToNext()
                }
            }
        } finally {
            // Close the cursor to free memory and resources
            if (!cursor.isClosed) {
                cursor.close()
            }
        }
        return objectsFound
    }

    /**
     * Returns notes that still need an alarm: a reminder is requested, an event time with offset
     * is stored, and the note is not completed. Up to limit rows, newest by column index 1.
     */
    fun fetchNotesNeedingAlarms(limit: Int): ArrayList<Note> {
        var objectsFound: ArrayList<Note> = ArrayList()
        val returningObject = Note()
        val database = writableDatabase
        val cursor = database.query(
            returningObject.getDBTableName(),  //table
            returningObject.getDBColumnNames(),  //columns - null selects all columns
            "sendConfirmReminder =  1 AND eventDateTimeOffset IS NOT NULL AND isCompleted = 0",  //selection
            null,  //selection args
            null,  //group by
            null,  //having
            returningObject.getDBColumnNames()[1] + " DESC",
            limit.toString()
        )
        try {
            // looping through all rows and adding to objectsFound
            if (cursor.count > 0) {
                cursor.moveToFirst()
                while (!cursor.isAfterLast) {
                    // Loop for each object found
                    val objectInfo: Note = returningObject.objectAtCursor(this, cursor)
                    objectsFound.add(objectInfo)
                    cursor.moveToNext()
                }
            }
        } finally {
            // Close the cursor to free memory and resources
            if (!cursor.isClosed) cursor.close()
        }
        return objectsFound
    }

    /**
     * Same lookup for keys read from a cursor with getInt.
     */
    fun fetchObjectById(dBTemplate: PrinoTecModel?, localPrimaryKey: Int): PrinoTecModel? =
        fetchObjectById(dBTemplate, localPrimaryKey.toLong())

    /**
     * Reads one row of the template's table whose column at index 1 equals the given key, mapped
     * to an object by the template. Despite the parameter name, the create methods pass
     * getRemotePrimaryKey(), so for those lookups to work, index 1 must hold the remote key.
     * Returns null for a null template, a null column list, no match, or a SQLite read error
     * (which is logged). If several rows match, only the first is used.
     */
    @Throws(SQLException::class)
    fun fetchObjectById(dBTemplate: PrinoTecModel?, localPrimaryKey: Long): PrinoTecModel? {
        var existingObject: PrinoTecModel? = null
        if (dBTemplate != null) {
            if (dBTemplate.getDBColumnNames() != null) {
                val database = writableDatabase
                val cursor = database.query(
                    true,
                    dBTemplate.getDBTableName(),  //table
                    dBTemplate.getDBColumnNames(),  //columns - null selects all columns
                    dBTemplate.getDBColumnNames()[1] + " = ?",  //selection
                    arrayOf(localPrimaryKey.toString()),  //selection args
                    null,  //group by
                    null,  //having
                    null,  //order by
                    null
                ) //limit
                try {
                    if (cursor.count > 0) {
                        cursor.moveToFirst()
                        val objectInfo: PrinoTecModel = dBTemplate.objectAtCursor(this, cursor)
                        existingObject = objectInfo
                    }
                } catch (e: SQLiteException) {
                    CrashLogger.instance.logStringEntry(
                        "local_db",
                        "fetchObjectById() - error: ${e.message}"
                    )
                    existingObject = null
                } finally {
                    if (!cursor.isClosed) {
                        cursor.close()
                    }
                }
            }
        }
        return existingObject
    }

    /**
     * Returns the first place with this referral code that the user has not removed, or null for a
     * null code or no match.
     */
    fun fetchPlaceByReferralCode(currentPlaceReferralCode: Int?): Place? {

        var returningObject: Place? = null
        if (currentPlaceReferralCode == null) {
            return returningObject
        }

        val whereClause: String = "deletedFromUserPlaces = 0 AND referralCode = ?"

        val tempObject = Place()
        val placesTableName = tempObject.getDBTableName()

        if (placesTableName != null && placesTableName.isNotEmpty()) {
            val db = this@PrinoTecDB.writableDatabase
            val query = db.query(
                placesTableName,
                tempObject.getDBColumnNames(),
                whereClause,
                arrayOf(currentPlaceReferralCode.toString()), null, null, null, "1"
            )
            try {
                if (query.count > 0) {
                    query.moveToFirst()
                    returningObject = tempObject.objectAtCursor(this, query)
                }
            } finally {
                // Close the cursor to free memory and resources
                if (!query.isClosed)
                    query.close()
            }
        }
        return returningObject
    }

    /**
     * Returns all CTA preferences of one place. The sort is by placeId, which every returned row
     * shares, so their relative order is left to SQLite.
     */
    fun fetchPlaceCTAPreferences(currentPlaceId: Long): List<PlaceCTAPreference> {

        var objectsFound : ArrayList<PlaceCTAPreference> = ArrayList()
        val tempObject = PlaceCTAPreference()
        val database = writableDatabase
        val query = database.query(
            tempObject.getDBTableName(),
            tempObject.getDBColumnNames(),
            "placeId = ?",
            arrayOf(currentPlaceId.toString()),
            null,
            null,
            "placeId ASC",
            null
        )
        try {
            if (query.count > 0) {
                query.moveToFirst()
                while (!query.isAfterLast) {
                    // Loop for each object found
                    val foundObject = tempObject.objectAtCursor(this, query)
                    if (foundObject != null) {
                        objectsFound.add(foundObject)
                    }
                    query.moveToNext()
                }
            }
        } finally {
            // Close the cursor to free memory and resources
            if (!query.isClosed)
                query.close()
        }

        return objectsFound
    }

    /**
     * Returns the first place loyalty row with this placeLoyaltyId, or null.
     */
    fun fetchPlaceLoyalty(placeLoyaltyId: Long): PlaceLoyalty? {
        var placeLoyalty: PlaceLoyalty? = null
        var tempObject = PlaceLoyalty()
        val tableName = tempObject.getDBTableName()
        if (tableName != null && tableName.isNotEmpty()) {
            val db = this@PrinoTecDB.writableDatabase
            val query = db.query(
                tableName,
                tempObject.getDBColumnNames(),
                "placeLoyaltyId = ?",
                arrayOf(placeLoyaltyId.toString()),
                null,
                null,
                null
            )
            try {
                if (query.count > 0) {
                    query.moveToFirst()
                    placeLoyalty = tempObject.objectAtCursor(this, query)
                }
            } finally {
                // Close the cursor to free memory and resources
                if (!query.isClosed) query.close()
            }
        }
        return placeLoyalty
    }

    /**
     * Returns the first place loyalty row for the place. There is no ORDER BY, so if several rows
     * exist, SQLite decides which one comes first.
     */
    fun fetchPlaceLoyaltyByPlaceId(placeId: Long): PlaceLoyalty? {
        var placeLoyalty: PlaceLoyalty? = null
        var tempObject = PlaceLoyalty()
        val tableName = tempObject.getDBTableName()
        if (tableName != null && tableName.isNotEmpty()) {
            val db = this@PrinoTecDB.writableDatabase
            val query = db.query(
                tableName,
                tempObject.getDBColumnNames(),
                "placeId = ?",
                arrayOf(placeId.toString()),
                null,
                null,
                null
            )
            try {
                if (query.count > 0) {
                    query.moveToFirst()
                    placeLoyalty = tempObject.objectAtCursor(this, query)
                }
            } finally {
                // Close the cursor to free memory and resources
                if (!query.isClosed) query.close()
            }
        }
        return placeLoyalty
    }

    /**
     * Returns the provider services of one place in ascending displayOrder, skipping rows that map
     * to null.
     */
    fun fetchProviderServicesForPlace(placeId: Long): List<ProviderService> {

        var objectsFound: ArrayList<ProviderService> = ArrayList()
        val returningObject = ProviderService()
        val database = writableDatabase
        val cursor = database.query(
            returningObject.getDBTableName(),  //table
            returningObject.getDBColumnNames(),  //columns - null selects all columns
            "placeId = ?",  //selection
            arrayOf(placeId.toString()),  //selection args
            null,  //group by
            null,  //having
            "displayOrder ASC",  //order by
            null
        )
        try {
            if (cursor.count > 0) {
                // looping through all rows and adding to objectsFound
                cursor.moveToFirst()
                while (!cursor.isAfterLast) {
                    // Loop for each object found
                    val objectInfo: ProviderService? = returningObject.objectAtCursor(this, cursor)
                    if (objectInfo != null) {
                        objectsFound.add(objectInfo)
                    }
                    cursor.moveToNext()
                }
            }
        } finally {
            // Close the cursor to free memory and resources
            if (!cursor.isClosed) cursor.close()
        }

        return objectsFound.toList()
    }

    /**
     * Returns the provider service with the lowest displayOrder among those linked to the special,
     * or null. Every matching row is mapped before only the first one is kept.
     */
    fun fetchProviderServicesForPlaceSpecialId(placeSpecialId: Long): ProviderService? {
        var objectsFound: ArrayList<ProviderService?> = ArrayList()
        val returningObject = ProviderService()
        val database = writableDatabase
        val cursor = database.query(
            returningObject.getDBTableName(),  //table
            returningObject.getDBColumnNames(),  //columns - null selects all columns
            "placeSpecialId = ?",  //selection
            arrayOf(placeSpecialId.toString()),  //selection args
            null,  //group by
            null,  //having
            "displayOrder ASC",  //order by
            null
        )
        try {
            if (cursor.count > 0) {
                // looping through all rows and adding to objectsFound
                cursor.moveToFirst()
                while (!cursor.isAfterLast) {
                    //Loop for each object found
                    objectsFound.add(returningObject.objectAtCursor(this, cursor))
                    cursor.moveToNext()
                }
            }
        } finally {
            // Close the cursor to free memory and resources
            if (!cursor.isClosed) cursor.close()
        }
        return if (objectsFound.isEmpty()) {
            null
        } else {
            objectsFound[0]
        }
    }

    /**
     * Fetch only the provider services that were requested for an appointment
     *
     * @param appointment The object that contains the requested provider services with specific service requested IDs
     * @return a list of ProviderService objects
     */
    fun fetchProvidersServicesFrom(appointment: Appointment?): ArrayList<ProviderService> {
        var objectsFound: ArrayList<ProviderService> = ArrayList()
        if (appointment != null) {
            val returningProviderService = ProviderService()
            var cursor: Cursor? = null
            // If a ProviderService belongs to the specified Appointment..
            // ProviderService 1...* AppointmentProviderServices *...1 Appointment
            val sqlQueryBuilder = SQLiteQueryBuilder()
            // Joins link rows to provider services on providerServicesId = providerServiceId. The
            // column names are unqualified, so each must exist in only one of the two tables for
            // SQLite to resolve it.
            sqlQueryBuilder.setTables(
                AppointmentProviderServices.DB_TABLE_NAME +
                        " INNER JOIN  " +
                        ProviderService.DB_TABLE_NAME +
                        " ON " + AppointmentProviderServices.ColumnNames.providerServicesId +
                        " = " + ProviderService.ColumnNames.providerServiceId
            )
            // appendWhere adds the placeholder to the builder's own WHERE clause, and its value
            // comes from the selection args passed to query. Example: appointment 42 with two link
            // rows returns the two matching provider services.
            sqlQueryBuilder.appendWhere("${AppointmentProviderServices.ColumnNames.appointmentId} = ?")
            try {
                cursor = sqlQueryBuilder.query(
                    writableDatabase,
                    returningProviderService.getDBColumnNames(),
                    null,
                    arrayOf(appointment.appointmentId.toString()),
                    null,
                    null,
                    null
                )
                if (cursor != null && cursor.count > 0) {
                    cursor.moveToFirst()
                    while (cursor.isAfterLast == false) {
                        val objectInfo: ProviderService? =
                            returningProviderService.objectAtCursor(this, cursor)
                        if (objectInfo != null) {
                            objectsFound.add(objectInfo)
                        }
                        cursor.moveToNext()
                    }
                }

            } finally {
                if (cursor!=null && !cursor.isClosed) {
                    cursor.close()
                }
            }

        }

        return  objectsFound
    }

    /**
     * Returns up to limit reminders for the animal, newest by column index 1.
     */
    fun fetchRemindersForAnimal(animalId: Long, limit: Int): ArrayList<Reminder> {
        var objectsFound: ArrayList<Reminder> = ArrayList()
        val returningObject = Reminder()
        val database = writableDatabase
        val cursor = database.query(
            returningObject.getDBTableName(),  //table
            returningObject.getDBColumnNames(),  //columns - null selects all columns
            "animalId = ?",  //selection
            arrayOf(animalId.toString()),  //selection args
            null,  //group by
            null,  //having
            returningObject.getDBColumnNames()[1] + " DESC",  //order by
            limit.toString()
        )
        try {
            // looping through all rows and adding to objectsFound
            if (cursor.count > 0) {
                cursor.moveToFirst()
                while (!cursor.isAfterLast) {
                    // Loop for each object found
                    val objectInfo: Reminder = returningObject.objectAtCursor(this, cursor)
                    objectsFound.add(objectInfo)
                    cursor.moveToNext()
                }
            }
        } finally {
            // Close the cursor to free memory and resources
            if (!cursor.isClosed) cursor.close()
        }
        return objectsFound
    }

    /**
     * Returns all services of a framework. The sort column is chosen by the ordinal of
     * Service.ColumnNames.position, so that enum's order must match the order of the column list.
     * No limit argument is passed.
     */
    fun fetchServicesInFramework(curFrameworkId: Long): ArrayList<Service> {
        var objectsFound: ArrayList<Service> = ArrayList()
        val returningObject = Service()
        val database = writableDatabase
        val cursor = database.query(
            returningObject.getDBTableName(),  //table
            returningObject.getDBColumnNames(),  //columns - null selects all columns
            "frameworkId = ?",  //selection
            arrayOf(curFrameworkId.toString()),  //selection args
            null,  //group by
            null,  //having
            returningObject.getDBColumnNames()[Service.ColumnNames.position.ordinal] + " DESC"
        )
        try {
            // looping through all rows and adding to objectsFound
            if (cursor.count > 0) {
                cursor.moveToFirst()
                while (!cursor.isAfterLast) {
                    val objectInfo: Service = returningObject.objectAtCursor(this, cursor)
                    objectsFound.add(objectInfo)
                    cursor.moveToNext()
                }
            }
        } finally {
            // Close the cursor to free memory and resources
            if (!cursor.isClosed) cursor.close()
        }
        return objectsFound
    }

    /**
     * Returns one place's special hours, earliest startTime first.
     */
    fun fetchSpecialHoursForPlace(placeId: Long): ArrayList<PlaceSpecialHours> {
        var objectsFound: ArrayList<PlaceSpecialHours> = ArrayList()
        val returningObject = PlaceSpecialHours()
        val database = writableDatabase
        val cursor = database.query(
            returningObject.getDBTableName(),  //table
            returningObject.getDBColumnNames(),  //columns - null selects all columns
            "placeId = ?",  //selection
            arrayOf(placeId.toString()),  //selection args
            null,  //group by
            null,  //having
            "startTime ASC",  //order by
            null
        )
        try {
            if (cursor.count > 0) {
                // looping through all rows and adding to objectsFound
                cursor.moveToFirst()
                while (!cursor.isAfterLast) {
                    // Loop for each object found
                    val objectInfo: PlaceSpecialHours =
                        returningObject.objectAtCursor(this, cursor)
                    objectsFound.add(objectInfo)
                    cursor.moveToNext()
                }
            }
        } finally {
            // Close the cursor to free memory and resources
            if (!cursor.isClosed) cursor.close()
        }
        return objectsFound
    }

    /**
     * Collects the referral codes of the clinics that a content item targets. Rows with a null
     * code are skipped, and each code is converted to Int.
     */
    fun fetchTargetClinicsReferralCodes(contentId: Long): List<Int> {
        val targetClinicReferralCodes: MutableList<Int> = arrayListOf<Int>()
        val contentClinic = ContentClinic()
        val db = writableDatabase
        val cursor = db.query(
            contentClinic.getDBTableName(),
            contentClinic.getDBColumnNames(),
            "contentId = ?",
            arrayOf(contentId.toString()),
            null,
            null,
            null,
            null
        )
        try {
            if (cursor.count > 0) {
                // Loop for each object found
                cursor.moveToFirst()
                while (cursor.isAfterLast == false) {
                    val referralCode = contentClinic.objectAtCursor(this, cursor).referralCode
                    if (referralCode != null) {
                        targetClinicReferralCodes.add(referralCode.toInt())
                    }
                    cursor.moveToNext()
                }
            }
        } finally {
            if (!cursor.isClosed) {
                cursor.close()
            }
        }
        return targetClinicReferralCodes.toList()
    }

    /**
     * Returns the first user loyalty with this id, or null.
     */
    fun fetchUserLoyalty(userLoyaltyId: Long): UserLoyalty? {
        var userLoyalty: UserLoyalty? = null
        var tempObject = UserLoyalty()
        val tableName = tempObject.getDBTableName()
        if (tableName != null && tableName.isNotEmpty()) {
            val db = this@PrinoTecDB.writableDatabase
            val query = db.query(
                tableName,
                tempObject.getDBColumnNames(),
                "userLoyaltyId = ?",
                arrayOf(userLoyaltyId.toString()),
                null,
                null,
                null
            )
            try {
                if (query.count > 0) {
                    query.moveToFirst()
                    userLoyalty = tempObject.objectAtCursor(this, query)
                }
            } finally {
                // Close the cursor to free memory and resources
                if (!query.isClosed) query.close()
            }
        }
        return userLoyalty
    }

    /**
     * Returns the user loyalty linked to a place loyalty, first match or null.
     */
    fun fetchUserLoyaltyByPlaceLoyaltyID(placeLoyaltyId: Int): UserLoyalty? {
        var userLoyalty: UserLoyalty? = null
        var tempObject = UserLoyalty()
        val tableName = tempObject.getDBTableName()
        if (tableName != null && tableName.isNotEmpty()) {
            val db = this@PrinoTecDB.writableDatabase
            val query = db.query(
                tableName,
                tempObject.getDBColumnNames(),
                "placeLoyaltyId = ?",
                arrayOf(placeLoyaltyId.toString()),
                null,
                null,
                null
            )
            try {
                if (query.count > 0) {
                    query.moveToFirst()
                    userLoyalty = tempObject.objectAtCursor(this, query)
                }
            } finally {
                // Close the cursor to free memory and resources
                if (!query.isClosed) query.close()
            }
        }
        return userLoyalty
    }

    /**
     * Returns the place loyalty whose userLoyaltyId matches, first match or null.
     */
    fun fetchUserPlaceLoyalties(userLoyaltyId: Int): PlaceLoyalty? {
        var placeLoyalty: PlaceLoyalty? = null
        var tempObject = PlaceLoyalty()
        val tableName = tempObject.getDBTableName()
        if (tableName != null && tableName.isNotEmpty()) {
            val db = this@PrinoTecDB.writableDatabase
            val query = db.query(
                tableName,
                tempObject.getDBColumnNames(),
                "userLoyaltyId = ?",
                arrayOf(userLoyaltyId.toString()),
                null,
                null,
                null,
                null
            )
            try {
                if (query.count > 0) {
                    query.moveToFirst()
                    placeLoyalty = tempObject.objectAtCursor(this, query)
                }
            } finally {
                // Close the cursor to free memory and resources
                if (!query.isClosed) query.close()
            }
        }
        return placeLoyalty
    }

    /**
     * Returns a place the user still has (deletedFromUserPlaces = 0) whose column at index 1
     * equals the id. An id of 0 or less returns null without querying. Read errors are logged and
     * give null.
     */
    fun fetchUserProviderByID(providerId: Long): Place? {
        var place: Place? = null
        if (providerId <= 0) {
            return place
        }
        var tempObject = Place()
        val query = writableDatabase
            .query(
                true,
                tempObject.getDBTableName(),
                tempObject.getDBColumnNames(),
                tempObject.getDBColumnNames()[1] + " = ? AND deletedFromUserPlaces = 0",
                arrayOf(providerId.toString()),
                null,
                null,
                tempObject.getDBColumnNames()[1] + " ASC",
                "1"
            )
        try {
            if (query.count > 0) {
                query.moveToFirst()
                place = tempObject.objectAtCursor(this, query)
            }
        } catch (e: SQLiteException) {
            CrashLogger.instance.logStringEntry(
                "local_db",
                "fetchObjectById() - error: ${e.message}"
            )
            place = null
        } finally {
            if (!query.isClosed) query.close()
        }

        return place
    }

    /**
     * Returns up to limit notifications that are not hidden, newest by column index 1.
     */
    fun fetchVisibleNotifications(limit: Int): List<InAppNotification> {
        var objectsFound: ArrayList<InAppNotification> = ArrayList()
        val returningObject = InAppNotification()
        val database = writableDatabase
        val cursor = database.query(
            returningObject.getDBTableName(),  //table
            returningObject.getDBColumnNames(),  //columns - null selects all columns
            "hidden = 0",  //selection
            null,  //selection args
            null,  //group by
            null,  //having
            returningObject.getDBColumnNames()[1] + " DESC",  //order by
            limit.toString()
        )
        try {
            if (cursor.count > 0) {
                // looping through all rows and adding to objectsFound
                cursor.moveToFirst()
                while (!cursor.isAfterLast) {
                    // Loop for each object found
                    val objectInfo: InAppNotification =
                        returningObject.objectAtCursor(this, cursor)
                    objectsFound.add(objectInfo)
                    cursor.moveToNext()
                }
            }
        } finally {
            // Close the cursor to free memory and resources
            if (!cursor.isClosed) cursor.close()
        }
        return objectsFound
    }

    /**
     * Returns all provider services of the place, unsorted. This is the same query as
     * findAllProviderServices.
     */
    fun find(place: Place): ArrayList<ProviderService> {
        var objectsFound: ArrayList<ProviderService> = ArrayList()
        val returningObject = ProviderService()
        val database = writableDatabase
        if (database != null) {
            val cursor = database.query(
                returningObject.getDBTableName(),  //table
                returningObject.getDBColumnNames(),  //columns - null selects all columns
                "placeId = ?",  //selection
                arrayOf(place.placeId.toString()),  //selection args
                null,  //group by
                null,  //having
                null,  //order by
                null
            ) //limit
            try {
                if (cursor.count > 0) {
                    // looping through all rows and adding to objectsFound
                    cursor.moveToFirst()
                    while (!cursor.isAfterLast) {
                        // Loop for each object found
                        val objectInfo: ProviderService = returningObject.objectAtCursor(this, cursor)
                        objectsFound.add(objectInfo)
                        cursor.moveToNext()
                    }
                }
            } finally {
                // Close the cursor to free memory and resources
                if (!cursor.isClosed) cursor.close()
            }
        }
        return objectsFound
    }

    /**
     * Returns up to limit appointments that are neither dismissed nor marked attended by the
     * client, most recently modified first.
     */
    fun findActiveAppointments(limit: Int): ArrayList<Appointment> {
        var objectsFound: ArrayList<Appointment> = ArrayList()
        val returningObject = Appointment()
        val database = writableDatabase
        val cursor = database.query(
            returningObject.getDBTableName(),  //table
            returningObject.getDBColumnNames(),  //columns - null selects all columns
            "isDismissed = 0 AND appointmentState != ?",  //selection
            arrayOf(Appointment.AppointmentState.ClientMarkedAttended.ordinal.toString()),  //selection args
            null,  //group by
            null,  //having
            "modifiedDateTime DESC",  //order by
            limit.toString()
        ) //limit
        try {
            // looping through all rows and adding to objectsFound
            if (cursor.count > 0) {
                cursor.moveToFirst()
                while (!cursor.isAfterLast) {
                    // Loop for each object found
                    val objectInfo: Appointment = returningObject.objectAtCursor(this, cursor)
                    objectsFound.add(objectInfo)
                    cursor.moveToNext()
                }
            }
        } finally {
            // Close the cursor to free memory and resources
            if (!cursor.isClosed) cursor.close()
        }

        return objectsFound
    }

    /**
     * Identical to find(place): all of the place's provider services, with no order and no limit.
     */
    fun findAllProviderServices(place: Place): ArrayList<ProviderService> {
        var objectsFound: ArrayList<ProviderService> = ArrayList()
        val returningObject = ProviderService()
        val database = writableDatabase
        if (database != null) {
            val cursor = database.query(
                returningObject.getDBTableName(),  //table
                returningObject.getDBColumnNames(),  //columns - null selects all columns
                "placeId = ?",  //selection
                arrayOf(place.placeId.toString()),  //selection args
                null,  //group by
                null,  //having
                null,  //order by
                null
            ) //limit
            try {
                if (cursor.count > 0) {
                    // looping through all rows and adding to objectsFound
                    cursor.moveToFirst()
                    while (!cursor.isAfterLast) {
                        // Loop for each object found
                        val objectInfo: ProviderService = returningObject.objectAtCursor(this, cursor)
                        objectsFound.add(objectInfo)
                        cursor.moveToNext()
                    }
                }
            } finally {
                // Close the cursor to free memory and resources
                if (!cursor.isClosed) cursor.close()
            }
        }
        return objectsFound
    }

    /**
     * Returns up to limit places the user has not removed, sorted by column index 1 ascending.
     * Unlike findHomePlaces, it also includes rows flagged isNotaPlace.
     */
    fun findAllUserPlaces(limit: Int): ArrayList<Place> {
        var objectsFound : ArrayList<Place> = ArrayList()
        val returningObject = Place()
        val database = writableDatabase

        val cursor = database.query(
            returningObject.getDBTableName(),  //table
            returningObject.getDBColumnNames(),  //columns - null selects all columns
            "deletedFromUserPlaces = 0",  //selection
            null,  //selection args
                null,  //group by
                null,  //having
                returningObject.getDBColumnNames()[1] + " ASC",  //order by
            limit.toString()
        ) //limit
        try {
            // looping through all rows and adding to objectsFound
            if (cursor.count > 0) {
                cursor.moveToFirst()
                while (!cursor.isAfterLast) {
                    // Loop for each object found
                    val objectInfo: Place = returningObject.objectAtCursor(this, cursor)
                    objectsFound.add(objectInfo)
                    cursor.moveToNext()
                }
            }
        } finally {
            // Close the cursor to free memory and resources
            if (!cursor.isClosed) cursor.close()
        }

        return objectsFound
    }

    /**
     * Returns the first device row for the user, or null. There is no ORDER BY, so with several
     * rows the choice is left to SQLite.
     */
    fun findDeviceForUser(currentUserId: Long): Device? {
        var deviceToFind: Device? = null
        val returningObject = Device()
        val clientsTableName = returningObject.getDBTableName()
        if (clientsTableName != null && clientsTableName.isNotEmpty()) {

            val db = this@PrinoTecDB.writableDatabase
            val query = db.query(
                clientsTableName, returningObject.getDBColumnNames(),
                "userId = ?",
                arrayOf(currentUserId.toString()), null, null, null, null
            )
            try {
                if (query.count > 0) {
                    query.moveToFirst()
                    deviceToFind = returningObject.objectAtCursor(this, query)
                }
            } finally {
                // Close the cursor to free memory and resources
                if (!query.isClosed) query.close()
            }
        }
        return deviceToFind
    }

    /**
     * Returns the user's places minus those flagged isNotaPlace; SQLite accepts == as equality.
     * This filter matches findUserProviderReferralCodes, so both methods cover the same places.
     */
    fun findHomePlaces(limit: Int): ArrayList<Place> {
        var objectsFound: ArrayList<Place> = ArrayList()
        val returningObject = Place()
        val database = writableDatabase

        val cursor = database.query(
            returningObject.getDBTableName(),  //table
            returningObject.getDBColumnNames(),  //columns - null selects all columns
            "deletedFromUserPlaces = 0 AND isNotaPlace == 0",  //selection
            null,  //selection args
            null,  //group by
            null,  //having
            returningObject.getDBColumnNames()[1] + " ASC",  //order by
        limit.toString()
        ) //limit
        try {
            // looping through all rows and adding to objectsFound
            if (cursor.count > 0) {
                cursor.moveToFirst()
                while (!cursor.isAfterLast) {
                    // Loop for each object found
                    val objectInfo: Place = returningObject.objectAtCursor(this, cursor)
                    objectsFound.add(objectInfo)
                    cursor.moveToNext()
                }
            }
        } finally {
            // Close the cursor to free memory and resources
            if (!cursor.isClosed) cursor.close()
        }

        return objectsFound
    }

    /**
     * Returns up to limit visible notifications for one appointment, newest by column index 1.
     */
    fun findNotificationsForAppointment(appointmentId: Long, limit: Int): ArrayList<InAppNotification> {
        var objectsFound: ArrayList<InAppNotification> = ArrayList()
        val returningObject = InAppNotification()
        val database = writableDatabase
        val cursor = database.query(
            returningObject.getDBTableName(),  //table
            returningObject.getDBColumnNames(),  //columns - null selects all columns
            "hidden = 0 AND appointmentId = ?",  //selection
            arrayOf(appointmentId.toString()),  //selection args
            null,  //group by
            null,  //having
            returningObject.getDBColumnNames()[1] + " DESC",  //order by
            limit.toString()
        )
        try {
            if (cursor.count > 0) {
                // looping through all rows and adding to objectsFound
                cursor.moveToFirst()
                while (!cursor.isAfterLast) {
                    // Loop for each object found
                    val objectInfo: InAppNotification =
                        returningObject.objectAtCursor(this, cursor)
                    objectsFound.add(objectInfo)
                    cursor.moveToNext()
                }
            }
        } finally {
            // Close the cursor to free memory and resources
            if (!cursor.isClosed) cursor.close()
        }
        return objectsFound
    }

    /**
     * Returns past visits: appointments in the attended or historical state, not pickup-only, and
     * with a confirmed time. Up to limit rows, newest by column index 1.
     */
    fun findPastCompletedAppointments(limit: Int): ArrayList<Appointment> {
        var objectsFound: ArrayList<Appointment> = ArrayList()
        val returningObject = Appointment()
        val database = writableDatabase
        val cursor = database.query(
            returningObject.getDBTableName(),  //table
            returningObject.getDBColumnNames(),  //columns - null selects all columns
            "(appointmentState = ? OR appointmentState = ?) AND pickupAppointmentOnly = 0 AND confirmedDateTimeOffset is not null",  //selection
            arrayOf(
                Appointment.AppointmentState.ClientMarkedAttended.ordinal.toString(),
                Appointment.AppointmentState.VetDataHistorical.ordinal.toString()
            ),  //selection args
            null,  //group by
            null,  //having
            returningObject.getDBColumnNames()[1] + " DESC",  //order by
            limit.toString()
        ) //limit
        try {
            // looping through all rows and adding to objectsFound
            if (cursor.count > 0) {
                cursor.moveToFirst()
                while (!cursor.isAfterLast) {
                    // Loop for each object found
                    val objectInfo: Appointment = returningObject.objectAtCursor(this, cursor)

                    objectsFound.add(objectInfo)
                    cursor.moveToNext()
                }
            }
        } finally {
            // Close the cursor to free memory and resources
            if (!cursor.isClosed) cursor.close()
        }
        return objectsFound
    }

    /**
     * Finds a place by placeId whatever its deletedFromUserPlaces value, returning null for a null
     * id or no match.
     */
    fun findPlaceById(currentPlaceId: Int?): Place? {
        var returningObject: Place? = null
        if (currentPlaceId == null) {
            return returningObject
        }
        val tempObject = Place()
        val placesTableName = tempObject.getDBTableName()
        if (placesTableName != null && placesTableName.isNotEmpty()) {
            val db = this@PrinoTecDB.writableDatabase
            val query = db.query(
                placesTableName, tempObject.getDBColumnNames(),
                "placeId = ?",
                arrayOf(currentPlaceId.toString()), null, null, null, "1"
            )
            try {
                if (query.count > 0) {
                    query.moveToFirst()
                    returningObject = tempObject.objectAtCursor(this, query)
                }
            } finally {
                // Close the cursor to free memory and resources
                if (!query.isClosed) query.close()
            }
        }
        return returningObject
    }

    /**
     * Returns up to limit prescriptions for the animal, newest by column index 1.
     */
    fun findPrescriptionsForAnimal(animalId: Long, limit: Int): ArrayList<Prescription> {
        var objectsFound: ArrayList<Prescription> = ArrayList()
        val returningObject = Prescription()
        val database = writableDatabase
        val cursor = database.query(
            returningObject.getDBTableName(),  //table
            returningObject.getDBColumnNames(),  //columns - null selects all columns
            "animalId = ?",  //selection
            arrayOf(animalId.toString()),  //selection args
            null,  //group by
            null,  //having
            returningObject.getDBColumnNames()[1] + " DESC",  //order by
            limit.toString()
        ) //limit
        try {
            // looping through all rows and adding to objectsFound
            if (cursor.count > 0) {
                cursor.moveToFirst()
                while (!cursor.isAfterLast) {
                    // Loop for each object found
                    val objectInfo: Prescription = returningObject.objectAtCursor(this, cursor)
                    objectsFound.add(objectInfo)
                    cursor.moveToNext()
                }
            }
        } finally {
            // Close the cursor to free memory and resources
            if (!cursor.isClosed) cursor.close()
        }
        return objectsFound
    }

    /**
     * Returns every stored opt-out, sorted so that rows of the same place referral code sit
     * together.
     */
    fun findUserPlaceOptOuts(): ArrayList<OptOut> {
        var objectsFound: ArrayList<OptOut> = ArrayList()
        val returningObject = OptOut()
        val database = writableDatabase
        val cursor = database.query(
            returningObject.getDBTableName(),  //table
            returningObject.getDBColumnNames(),  //columns - null selects all columns
            null,  //selection
            null,  //selection args
            null,  //group by
            null,  //having
            "placeRefCode ASC"  //order by
        )
        try {
            // looping through all rows and adding to objectsFound
            if (cursor.count > 0) {
                cursor.moveToFirst()
                while (!cursor.isAfterLast) {
                    // Loop for each object found
                    val objectInfo: OptOut = returningObject.objectAtCursor(this, cursor)

                    objectsFound.add(objectInfo)
                    cursor.moveToNext()
                }
            }
        } finally {
            // Close the cursor to free memory and resources
            if (!cursor.isClosed) cursor.close()
        }

        return objectsFound
    }

    /**
     * Reads the referral codes of all home places straight from the first result column, without
     * building Place objects.
     */
    fun findUserProviderReferralCodes(): ArrayList<Int> {
        var placeReferralCodes: ArrayList<Int> = ArrayList()
        val tempObject = Place()

        val db = writableDatabase
        val cursor = db
            .query(
                tempObject.getDBTableName(),
                arrayOf("referralCode"),
                "deletedFromUserPlaces = 0 AND isNotaPlace == 0",
                null,
                null,
                null,
                null,
                null
            )
        try {
            if (cursor.count > 0) {
                // Loop for each object found
                cursor.moveToFirst()
                while (cursor.isAfterLast == false) {
                    val referralCode = cursor.getInt(0)
                    placeReferralCodes.add(referralCode)

                    cursor.moveToNext()
                }
            }
        } finally {

            if (!cursor.isClosed) {
                cursor.close()
            }
        }
        return placeReferralCodes
    }

    /**
     * Returns all body condition score types ordered by column index 1. The hard cast throws if
     * the template maps a row to another type.
     */
    fun getAllAnimalBodyConditionScoresTypes(): ArrayList<BodyConditionScoreType> {
        var objectsFound: ArrayList<BodyConditionScoreType> = ArrayList()
        val returningObject = BodyConditionScoreType()
        val db = writableDatabase
        val cursor = db
            .query(
                returningObject.getDBTableName(),
                returningObject.getDBColumnNames(),
                null,
                null,
                null,
                null, returningObject.getDBColumnNames()[1] + " ASC", null
            )

        try {
            if (cursor.count > 0) {
                // Loop for each object found
                cursor.moveToFirst()
                while (cursor.isAfterLast == false) {

                    val objectInfo = returningObject.objectAtCursor(this, cursor) as BodyConditionScoreType
                    objectsFound.add(objectInfo)
                    cursor.moveToNext()
                }
            }
        } finally {
            // Close the cursor to free memory and resources
            if (!cursor.isClosed) {
                cursor.close()
            }
        }

        return objectsFound
    }

    /**
     * Returns all measurement types ordered by column index 1, with the same hard cast as the body
     * condition score list.
     */
    fun getAllMeasurementTypes(): ArrayList<MeasurementType> {
        var objectsFound: ArrayList<MeasurementType> = ArrayList()
        val returningObject = MeasurementType()
        val db = writableDatabase
        val cursor = db.query(
            returningObject.getDBTableName(),
            returningObject.getDBColumnNames(),
            null,
            null,
            null,
            null, returningObject.getDBColumnNames()[1] + " ASC", null
        )

        try {
            if (cursor.count > 0) {
                // Loop for each object found
                cursor.moveToFirst()
                while (cursor.isAfterLast == false) {
                    val objectInfo = returningObject.objectAtCursor(this, cursor) as MeasurementType
                    objectsFound.add(objectInfo)
                    cursor.moveToNext()
                }
            }
        } finally {
            // Close the cursor to free memory and resources
            if (!cursor.isClosed) {
                cursor.close()
            }
        }

        return objectsFound
    }

    /**
     * Flags every place as removed by the user, so the user-place queries return nothing until a
     * place is written again with the flag cleared. Returns true even when the table is empty,
     * because the size check always passes after the put.
     */
    fun markAllPlacesAsDeletedByUser(): Boolean {

        var allWereMarkedAsDeleted = false
        // To update a database the following are used
        val values = ContentValues()

        values.put("deletedFromUserPlaces", true)
        if (values.size() > 0) {
            val database = writableDatabase
            database.update(
                Place.DB_TABLE_NAME,
                values,
                null,
                null
            )
            allWereMarkedAsDeleted = true
        }
        return allWereMarkedAsDeleted
    }

    /**
     * Mark step for a whole table: sets existsOnServer to 0 on every row. Returns true when at
     * least one row changed, and false for a null or empty name or an empty table. Follow it with
     * deleteAllTableContentNotOnServer once fresh rows have been written.
     */
    fun markAllTableContentAsNotOnServer(tableName: String?): Boolean {

        var objectsWereMarkedAsNotOnServer = false

        if (tableName != null && tableName.isNotEmpty()) {

            // To update a database the following are used
            val values = ContentValues()

            values.put("existsOnServer", 0)
            if (values.size() > 0) {
                // We need a WritableDatabase to be able to make any changes
                val database = writableDatabase
                val rowsAffected:Int = database.update(
                    tableName,
                    values,
                    null,
                    null
                )
                if (rowsAffected > 0) {
                    objectsWereMarkedAsNotOnServer = true
                }
            }
        }
        return objectsWereMarkedAsNotOnServer
    }

    /**
     * Mark step for one animal's lab panels. false is stored as 0, which is the value the
     * existsOnServer = 0 sweep matches. Unlike the prescription and reminder versions, it takes a
     * non-null animal.
     */
    fun markAnimalLabPanelsNotOnServer(animal: Animal): Boolean {

        var allOnServerDeleted = false
        val values = ContentValues()

        values.put("existsOnServer", false)
        if (values.size() > 0) {
            val database = writableDatabase

            val whereStatement = "animalId = ?"
            val whereArgs = arrayOf(animal.animalId.toString())
            val rowsAffected = database.update(
                LabPanel.DB_TABLE_NAME,
                values,
                whereStatement,
                whereArgs
            )
            allOnServerDeleted = rowsAffected > 0
        }
        return allOnServerDeleted
    }

    /**
     * Mark step for one animal's prescriptions. A null animal returns false; otherwise the result
     * is true when any row was flagged.
     */
    fun markAnimalPrescriptionsNotOnServer(animalThatHasNotBeenUpdated: Animal?): Boolean {

        if (animalThatHasNotBeenUpdated ==  null){
            return false
        }
        var allOnServerDeleted = false
        val values = ContentValues()
        values.put("existsOnServer", false)
        if (values.size() > 0) {
            val database = writableDatabase

            val whereStatement = "animalId = ?"
            val whereArgs = arrayOf(animalThatHasNotBeenUpdated.animalId.toString())
            val rowsAffected = database.update(
                Prescription.DB_TABLE_NAME,
                values,
                whereStatement,
                whereArgs
            )
            allOnServerDeleted = rowsAffected > 0
        }

        return allOnServerDeleted
    }

    /**
     * Mark step for one animal's reminders, with the same null handling and result as the
     * prescription version.
     */
    fun markAnimalRemindersNotOnServer(animalThatHasNotBeenUpdated: Animal?): Boolean {

        if (animalThatHasNotBeenUpdated ==  null){
            return false
        }
        var allOnServerDeleted = false
        val values = ContentValues()

        values.put("existsOnServer", false)
        if (values.size() > 0) {
            val database = writableDatabase

            val whereStatement = "animalId = ?"
            val whereArgs = arrayOf(animalThatHasNotBeenUpdated.animalId.toString())
            val rowsAffected = database.update(
                Reminder.DB_TABLE_NAME,
                values,
                whereStatement,
                whereArgs
            )
            allOnServerDeleted = rowsAffected > 0
        }

        return allOnServerDeleted
    }

    /**
     * Mark step for every animal in the table, the first half of the animal sweep that ends in
     * deleteAnimalsNotOnServer.
     */
    fun markAnimalsNotOnServer(): Boolean {

        var allOnServerDeleted = false
        val values = ContentValues()

        values.put("existsOnServer", false)
        if (values.size() > 0) {
            val database = writableDatabase
            val rowsAffected = database.update(
                Animal.DB_TABLE_NAME,
                values,
                null,
                null
            )
            allOnServerDeleted = rowsAffected > 0
        }

        return allOnServerDeleted
    }

    /**
     * Mark step for every appointment, the first half of the sweep that ends in
     * deleteAppointmentsNotOnServer.
     */
    fun markAppointmentsNotOnServer(): Boolean {

        var allOnServerDeleted = false
        val values = ContentValues()

        values.put("existsOnServer", false)
        if (values.size() > 0) {
            val database = writableDatabase
            val rowsAffected = database.update(
                Appointment.DB_TABLE_NAME,
                values,
                null,
                null
            )
            allOnServerDeleted = rowsAffected > 0
        }

        return allOnServerDeleted
    }

    /**
     * Mark step for the reward items belonging to the loyalty's placeLoyaltyId. A null loyalty
     * returns false.
     */
    fun markLoyaltyRewardsNotOnServer(userLoyalty: UserLoyalty?): Boolean {

        if (userLoyalty == null){
            return false
        }
        var objectsWereMarkedAsNotOnServer = false
        val values = ContentValues()

        values.put("existsOnServer", false)

        if (values.size() > 0) {
            val db = this@PrinoTecDB.writableDatabase
            val rowsAffected = db.update(
                "place_rewards_item", values,
                "placeLoyaltyId = ?",
                arrayOf(userLoyalty.placeLoyaltyId.toString())
            )
            if (rowsAffected > 0) {
                objectsWereMarkedAsNotOnServer = true
            }
        }

        return objectsWereMarkedAsNotOnServer
    }

    /**
     * Mark step for every notification, the first half of the sweep that ends in
     * deleteNotificationsNotOnServer.
     */
    fun markNotificationsNotOnServer(): Boolean {

        var allOnServerDeleted = false
        val values = ContentValues()

        values.put("existsOnServer", false)
        if (values.size() > 0) {
            val database = writableDatabase
            val rowsAffected = database.update(
                InAppNotification.DB_TABLE_NAME,
                values,
                null,
                null
            )
            allOnServerDeleted = rowsAffected > 0
        }

        return allOnServerDeleted
    }

    /**
     * Mark step for one place's provider services. Returns true only when the number of rows
     * flagged equals the size of the place's in-memory providerServices list. Example: 3 stored
     * rows and 3 services in the list give true; 3 rows and 2 services give false, although all 3
     * rows were still flagged.
     */
    fun markPlaceProviderServicesNotOnServer(placeThatHasNotBeenUpdated: Place?): Boolean {

        if (placeThatHasNotBeenUpdated ==  null){
            return false
        }
        var allOnServerDeleted = false
        val values = ContentValues()

        values.put("existsOnServer", false)
        if (values.size() > 0) {
            val database = writableDatabase

            val whereStatement = "placeId = ?"
            val whereArgs = arrayOf(placeThatHasNotBeenUpdated.placeId.toString())
            val rowsAffected = database.update(
                ProviderService.DB_TABLE_NAME,
                values,
                whereStatement,
                whereArgs
            )

            return rowsAffected == placeThatHasNotBeenUpdated.providerServices.size
        }
        return allOnServerDeleted
    }

    /**
     * Mark step for the services of the place's framework; a frameworkId of 0 or less returns
     * false without updating. Returns true only when the number of rows flagged equals the
     * framework's services count. A null services list gives false.
     */
    fun markPlaceServicesNotOnServer(placeThatHasNotBeenUpdated: Place?): Boolean {

        val frameworkID = placeThatHasNotBeenUpdated?.framework?.frameworkId ?: -1

        if (frameworkID <= 0){
            return false
        }

        var allOnServerDeleted = false
        val values = ContentValues()

        values.put("existsOnServer", false)
        if (values.size() > 0) {
            val database = writableDatabase

            val whereStatement = "frameworkId = ?"
            val whereArgs = arrayOf(frameworkID.toString())
            val rowsAffected = database.update(
                Service.DB_TABLE_NAME,
                values,
                whereStatement,
                whereArgs
            )
            return rowsAffected == placeThatHasNotBeenUpdated?.framework?.services?.size
        }

        return allOnServerDeleted
    }

    /**
     * Creates every table the first time the database is opened. Statements run in order; if one
     * throws, the remaining ones are skipped and the message is logged through CrashLogger.
     */
    override fun onCreate(db: SQLiteDatabase) {

        try {
            db.execSQL(ImageLinks.DB_CREATE_TABLE)

            db.execSQL(Device.DB_CREATE_TABLE)
            db.execSQL(User.DB_CREATE_TABLE)
            db.execSQL(Framework.DB_CREATE_TABLE)
            db.execSQL(Service.DB_CREATE_TABLE)
            db.execSQL(Place.DB_CREATE_TABLE)
            db.execSQL(Animal.DB_CREATE_TABLE)
            db.execSQL(Appointment.DB_CREATE_TABLE)
            db.execSQL(AppointmentProviderServices.DB_CREATE_TABLE)
            db.execSQL(Note.DB_CREATE_TABLE)
            db.execSQL(InAppNotification.DB_CREATE_TABLE)
            db.execSQL(ProviderService.DB_CREATE_TABLE)
            db.execSQL(Reminder.DB_CREATE_TABLE)
            db.execSQL(Prescription.DB_CREATE_TABLE)
            db.execSQL(UserLoyalty.DB_CREATE_TABLE)
            db.execSQL(PlaceLoyalty.DB_CREATE_TABLE)
            db.execSQL(PlaceRewardsItem.DB_CREATE_TABLE)
            db.execSQL(PlaceActionsItem.DB_CREATE_TABLE)
            db.execSQL(PlaceSpecial.DB_CREATE_TABLE)
            db.execSQL(LabPanel.DB_CREATE_TABLE)
            db.execSQL(LabTestResult.DB_CREATE_TABLE)
            db.execSQL(PlaceReference.DB_CREATE_TABLE)
            db.execSQL(AnimalAdditionalData.DB_CREATE_TABLE)

            db.execSQL(Content.DB_CREATE_TABLE)
            db.execSQL(Cta.DB_CREATE_TABLE)
            db.execSQL(ContentClinic.DB_CREATE_TABLE)
            db.execSQL(BusinessAccount.DB_CREATE_TABLE)
            db.execSQL(NutritionalInfo.DB_CREATE_TABLE)
            db.execSQL(BodyConditionScoreType.DB_CREATE_TABLE)
            db.execSQL(MeasurementType.DB_CREATE_TABLE)
            db.execSQL(PlaceCTAPreference.DB_CREATE_TABLE)
            db.execSQL(PlaceCTAType.DB_CREATE_TABLE)
            db.execSQL(PlaceSpecialHours.DB_CREATE_TABLE)
            db.execSQL(OptOut.DB_CREATE_TABLE)
        } catch (exception: Exception) {
            CrashLogger.instance.logStringMessage("PrinoTecDB", "onCreate: ${exception.message}")
        }

    }

    /**
     * Handles version changes. The 6-to-7 step only adds isNotaPlace to places. Any other change
     * drops and recreates the listed tables, losing their rows, and clears stored request
     * timestamps. User and ImageLinks are in neither list, so their rows survive. The version
     * blocks below then run for every path. Example: going from 60 to 76 recreates the tables,
     * adds isSynced to User, then blanks the personal User fields.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        if (oldVersion==6 && newVersion==7) {
            db.execSQL("ALTER TABLE " +Place.DB_TABLE_NAME+" ADD isNotaPlace int DEFAULT '0'")
        } else {
            // Drop older table if existed
            db.execSQL("DROP TABLE IF EXISTS " + Device.DB_TABLE_NAME)

            db.execSQL("DROP TABLE IF EXISTS " + Framework.DB_TABLE_NAME)
            db.execSQL("DROP TABLE IF EXISTS " + Service.DB_TABLE_NAME)

            db.execSQL("DROP TABLE IF EXISTS " + Place.DB_TABLE_NAME)
            db.execSQL("DROP TABLE IF EXISTS " + Animal.DB_TABLE_NAME)
            db.execSQL("DROP TABLE IF EXISTS " + Appointment.DB_TABLE_NAME)
            db.execSQL("DROP TABLE IF EXISTS " + AppointmentProviderServices.DB_TABLE_NAME)
            db.execSQL("DROP TABLE IF EXISTS " + Note.DB_TABLE_NAME)
            db.execSQL("DROP TABLE IF EXISTS " + InAppNotification.DB_TABLE_NAME)
            db.execSQL("DROP TABLE IF EXISTS " + ProviderService.DB_TABLE_NAME)
            db.execSQL("DROP TABLE IF EXISTS " + Reminder.DB_TABLE_NAME)
            db.execSQL("DROP TABLE IF EXISTS " + Prescription.DB_TABLE_NAME)

            db.execSQL("DROP TABLE IF EXISTS " + "place_loyalty")
            db.execSQL("DROP TABLE IF EXISTS " + "user_loyalty")
            db.execSQL("DROP TABLE IF EXISTS " + "place_rewards_item")
            db.execSQL("DROP TABLE IF EXISTS " + "place_actions_item")
            db.execSQL("DROP TABLE IF EXISTS " + "place_specials")

            db.execSQL("DROP TABLE IF EXISTS " + LabPanel.DB_TABLE_NAME)
            db.execSQL("DROP TABLE IF EXISTS " + LabTestResult.DB_TABLE_NAME)
            db.execSQL("DROP TABLE IF EXISTS " + PlaceReference.DB_TABLE_NAME)
            db.execSQL("DROP TABLE IF EXISTS " + AnimalAdditionalData.DB_TABLE_NAME)

            db.execSQL("DROP TABLE IF EXISTS " + Content.DB_TABLE_NAME)
            db.execSQL("DROP TABLE IF EXISTS " + Cta.DB_TABLE_NAME)
            db.execSQL("DROP TABLE IF EXISTS " + ContentClinic.DB_TABLE_NAME)
            db.execSQL("DROP TABLE IF EXISTS " + BusinessAccount.DB_TABLE_NAME)
            db.execSQL("DROP TABLE IF EXISTS " + "nutritionalInfo")
            db.execSQL("DROP TABLE IF EXISTS " + "bodyConditionScoreType")
            db.execSQL("DROP TABLE IF EXISTS " + "measurementType")
            db.execSQL("DROP TABLE IF EXISTS " + PlaceCTAPreference.DB_TABLE_NAME)
            db.execSQL("DROP TABLE IF EXISTS " + PlaceCTAType.DB_TABLE_NAME)
            db.execSQL("DROP TABLE IF EXISTS " + PlaceSpecialHours.DB_TABLE_NAME)
            db.execSQL("DROP TABLE IF EXISTS " + OptOut.DB_TABLE_NAME)

            // This uses mContext, which only the helper created through getInstance has set.
            SharedPreferencesUtil.clearAllRequestTimeStamps(mContext)

            if (oldVersion == 1 && newVersion == 2) {
                db.execSQL("ALTER TABLE " + User.DB_TABLE_NAME + " ADD emailNotify int DEFAULT '0'")
                db.execSQL("ALTER TABLE " + User.DB_TABLE_NAME + " ADD pushNotify int DEFAULT '1'")
                db.execSQL("ALTER TABLE " + User.DB_TABLE_NAME + " ADD smsNotify int DEFAULT '0'")
            }

            // Create tables again
            db.execSQL(Device.DB_CREATE_TABLE)
            db.execSQL(Framework.DB_CREATE_TABLE)
            db.execSQL(Service.DB_CREATE_TABLE)
            db.execSQL(Place.DB_CREATE_TABLE)
            db.execSQL(Animal.DB_CREATE_TABLE)
            db.execSQL(Appointment.DB_CREATE_TABLE)
            db.execSQL(AppointmentProviderServices.DB_CREATE_TABLE)
            db.execSQL(Note.DB_CREATE_TABLE)
            db.execSQL(InAppNotification.DB_CREATE_TABLE)
            db.execSQL(ProviderService.DB_CREATE_TABLE)
            db.execSQL(Reminder.DB_CREATE_TABLE)
            db.execSQL(Prescription.DB_CREATE_TABLE)
            db.execSQL(UserLoyalty.DB_CREATE_TABLE)
            db.execSQL(PlaceLoyalty.DB_CREATE_TABLE)
            db.execSQL(PlaceRewardsItem.DB_CREATE_TABLE)
            db.execSQL(PlaceActionsItem.DB_CREATE_TABLE)
            db.execSQL(PlaceSpecial.DB_CREATE_TABLE)
            db.execSQL(LabPanel.DB_CREATE_TABLE)
            db.execSQL(LabTestResult.DB_CREATE_TABLE)
            db.execSQL(PlaceReference.DB_CREATE_TABLE)
            db.execSQL(AnimalAdditionalData.DB_CREATE_TABLE)

            db.execSQL(Content.DB_CREATE_TABLE)
            db.execSQL(Cta.DB_CREATE_TABLE)
            db.execSQL(ContentClinic.DB_CREATE_TABLE)
            db.execSQL(BusinessAccount.DB_CREATE_TABLE)
            db.execSQL(NutritionalInfo.DB_CREATE_TABLE)
            db.execSQL(BodyConditionScoreType.DB_CREATE_TABLE)
            db.execSQL(MeasurementType.DB_CREATE_TABLE)
            db.execSQL(PlaceCTAPreference.DB_CREATE_TABLE)
            db.execSQL(PlaceCTAType.DB_CREATE_TABLE)
            db.execSQL(PlaceSpecialHours.DB_CREATE_TABLE)
            db.execSQL(OptOut.DB_CREATE_TABLE)

        }

        // Each block tests oldVersion < N && newVersion >= N, so a jump across several versions
        // applies every crossed block in order. A new User column needs a new block here plus a
        // higher DATABASE_VERSION.
        if (oldVersion < 8 && newVersion >= 8) {
            db.execSQL(
                "ALTER TABLE " + User.DB_TABLE_NAME
                        + " ADD sourcePlaceName text DEFAULT ''"
            )
            db.execSQL(
                "ALTER TABLE " + User.DB_TABLE_NAME
                        + " ADD allowCalendarSync int DEFAULT '1'"
            )
        }

        if (oldVersion < 26 && newVersion >= 26) {
            db.execSQL(
                "ALTER TABLE " + User.DB_TABLE_NAME
                        + " ADD userType int DEFAULT '0'"
            )
            db.execSQL(
                "ALTER TABLE " + User.DB_TABLE_NAME
                        + " ADD matchType int DEFAULT '0'"
            )
            db.execSQL(
                "ALTER TABLE " + User.DB_TABLE_NAME
                        + " ADD createdWithGeneratedPassword int DEFAULT '0'"
            )
            db.execSQL(
                "ALTER TABLE " + User.DB_TABLE_NAME
                        + " ADD twoWayEnabled int DEFAULT '0'"
            )
            db.execSQL(
                "ALTER TABLE " + User.DB_TABLE_NAME
                        + " ADD lastActivityDateTime text DEFAULT ''"
            )
            db.execSQL(
                "ALTER TABLE " + User.DB_TABLE_NAME
                        + " ADD passwordUpdatedDateTime text DEFAULT ''"
            )
        }

        if (oldVersion < 33 && newVersion >= 33) {
            db.execSQL(
                "ALTER TABLE " + User.DB_TABLE_NAME
                        + " ADD zipCode text DEFAULT ''"
            )
        }

        if (oldVersion < 46 && newVersion >= 46) {
            db.execSQL(
                "ALTER TABLE " + User.DB_TABLE_NAME
                        + " ADD headerImageId int DEFAULT '0'"
            )
        }

        if (oldVersion < 52 && newVersion >= 52) {
            db.execSQL(
                "ALTER TABLE " + User.DB_TABLE_NAME
                        + " ADD syncCode text DEFAULT ''"
            )
        }

        if (oldVersion < 55 && newVersion >= 55) {
            db.execSQL(
                "ALTER TABLE " + User.DB_TABLE_NAME
                        + " ADD state text DEFAULT ''"
            )
        }

        if (oldVersion < 64 && newVersion >= 64) {
            db.execSQL(
                "ALTER TABLE " + User.DB_TABLE_NAME
                        + " ADD isSynced int DEFAULT ''"
            )
        }

        if (oldVersion < 76 && newVersion >= 76) {
            // clear the stored personal user data
            db.execSQL(
                "UPDATE " + User.DB_TABLE_NAME
                        + " SET firstName='', lastName='', emailAddress='', mobilePhoneNumber='', zipCode='', password=''"
            )
        }

    }

    /**
     * Same diff-and-update flow as updateObjectIfNeeded, used for appointment provider service
     * links. The new object's related objects are created first, then only the values
     * getUpdateValues returns are written. Returns true when a row changed; no differing values
     * means no write and false.
     */
    fun updateAppointmentIfNeeded(
        existingObject: PrinoTecModel,
        newObject: PrinoTecModel
    ): Boolean {
        var objectsWereUpdated = false
        // ensure that the remote objects are created first
        newObject.createRelatedObjects(this)

        val values = existingObject.getUpdateValues(newObject)
        if (values != null && values.size() > 0) {
            val database = writableDatabase
            // updating row
            val rowsAffected = database.update(
                existingObject.getDBTableName(),
                values,
                "id =" + existingObject.getLocalPrimaryKey(),
                null
            )
            objectsWereUpdated = rowsAffected > 0
        }

        return objectsWereUpdated
    }

    /**
     * Upsert for a CTA preference, keyed by place, CTA type and source type through
     * fetchPlaceCTAPreference. Returns the existing local key after an update, the new row id
     * after an insert, or -1 for null input or a failed insert.
     */
    fun updateCTAPreference(ctaPreferenceToUpdate: PlaceCTAPreference?): Long {

        val itemToUpdate: PlaceCTAPreference?

        if (ctaPreferenceToUpdate == null) {
            return -1
        }

        // check if it is already available in local db
        itemToUpdate = fetchPlaceCTAPreference(ctaPreferenceToUpdate)


        if (itemToUpdate != null) {
            updateObjectIfNeeded(itemToUpdate, ctaPreferenceToUpdate)
            return itemToUpdate.getLocalPrimaryKey()
        } else {
            // ensure that the remote objects are created first
            ctaPreferenceToUpdate.createRelatedObjects(this)

            val values = ctaPreferenceToUpdate.getContentValues()

            // add the object if it was not already available in local db
            val database = writableDatabase
            return database.insert(ctaPreferenceToUpdate.getDBTableName(), null, values)
        }
    }

    /**
     * Writes the differences between the stored and new notification to the stored row's _id.
     * Before that, updateRelatedObjects reconciles the new message's related objects against the
     * original. Returns true when a row changed.
     */
    fun updateMessage(
        originalMessage: InAppNotification,
        newMessage: InAppNotification
    ): Boolean {
        var objectsWereUpdated = false

        newMessage.updateRelatedObjects(this, originalMessage)
        val updateValues = originalMessage.getUpdateValues(newMessage)
        if (updateValues != null && updateValues.size() > 0) {
            val database = writableDatabase
            // updating row
            val rowsAffected = database.update(
                originalMessage.getDBTableName(),
                updateValues,
                "_id =" + originalMessage.getLocalPrimaryKey(),
                null
            )
            objectsWereUpdated = rowsAffected > 0
        }

        return objectsWereUpdated
    }

    /**
     * Central update step used by createDBObject, createAppointment and updateCTAPreference. The
     * new object's related objects are created, getUpdateValues lists the columns that differ, and
     * only those columns are written to the row with the existing object's local _id. Returns
     * false when nothing differs or no row has that key.
     */
    fun updateObjectIfNeeded(existingObject: PrinoTecModel, newObject: PrinoTecModel): Boolean {
        var objectsWereUpdated = false
        // ensure that the remote objects are created first
        newObject.createRelatedObjects(this)

        val values = existingObject.getUpdateValues(newObject)
        if (values != null && values.size() > 0) {
            val database = writableDatabase
            // updating row
            val rowsAffected = database.update(
                existingObject.getDBTableName(),
                values,
                "_id =" + existingObject.getLocalPrimaryKey(),
                null
            )
            objectsWereUpdated = rowsAffected > 0
        }

        return objectsWereUpdated
    }

    /**
     * Like updateObjectIfNeeded, but it writes the upcoming-appointment value set and skips the
     * related-object step. A null new object returns false.
     */
    fun updateUpcomingAppointment(existingObject: Appointment, newObject: Appointment?): Boolean {
        if (newObject == null) {
            return false
        }
        var objectsWereUpdated = false
        val values: ContentValues = existingObject.getUpdateUpcomingAppointmentValues(newObject)
        if (values.size() > 0) {
            val database = writableDatabase
            // updating row
            val rowsAffected = database.update(
                existingObject.getDBTableName(),
                values,
                "_id =" + existingObject.getLocalPrimaryKey(),
                null
            )
            objectsWereUpdated = rowsAffected > 0
        }
        return objectsWereUpdated
    }

    companion object {
        /**
         * Raising this value makes SQLiteOpenHelper call onUpgrade with the stored version as
         * oldVersion and this value as newVersion.
         */
        const val DATABASE_VERSION = 76

        /**
         * File name of the shared database. The private constructor opens it, and cleanUpDBFiles
         * deletes by this name.
         */
        const val ORIGINAL_DB_NAME = "petpartner"

        /**
         * Volatile so that a helper stored by getInstance on one thread is visible to other
         * threads.
         */
        @Volatile
        private var instance: PrinoTecDB? = null

        /**
         * Closes and forgets the shared helper, then deletes the database by name if the given
         * file exists. The file is used only for that existence check; Context.deleteDatabase also
         * removes the database's journal files. Because the helper is closed first, no open shared
         * helper is left pointing at the deleted file.
         */
        fun cleanUpDBFiles(context: Context, unEncryptedDBFile:File?){
            clearInstance()
            if (unEncryptedDBFile != null){
                if (unEncryptedDBFile.exists()){
                    context.deleteDatabase(ORIGINAL_DB_NAME)
                    CrashLogger.instance.logStringDetail("local_db", "cleared unencryptedDB")
                }
            }
        }
        /**
         * Closes the shared helper and forgets it, so the next getInstance() opens a new helper
         * and file. Any caller still holding the old PrinoTecDB now holds a closed helper.
         */
        @JvmStatic
        fun clearInstance(){
            if (instance != null){
                val db = instance
                db?.close()
            }
            instance = null
            // The older screens' shared adapter holds this database too (RelatedObjectLoader.open).
            com.galmezo.petpartner.activities.PetPartnerActivity.dbAdapter = null
        }

        /**
         * Returns the shared helper, creating it on the first call with the application context so
         * it does not hold an Activity. Both the method and the inner block lock the companion
         * object, so two threads cannot create two helpers.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): PrinoTecDB {
            // if the instance is not null, return instance,
            // else create the instance
            return instance ?: synchronized(this) {
                instance ?: PrinoTecDB(context.applicationContext).also { instance = it }
            }
        }
    }

}
