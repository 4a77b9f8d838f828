/*
 * Maps a pet reminder to and from a row of the local SQLite "reminders" table. getContentValues
 * builds a full row for insertion, while getUpdateValues compares the reminder with another one
 * and writes only the columns that differ. objectAtCursor rebuilds a Reminder from a row and loads
 * its animal and place by id through the database. Dates are stored as UTC text in the form
 * yyyy-MM-dd'T'HH:mm:ss. Rows are read by ColumnNames ordinal, so a cursor must list its columns
 * in the order that getDBColumnNames returns.
 */
package com.galmezo.petpartner.data.models.db

import android.annotation.SuppressLint
import android.content.ContentValues
import android.database.Cursor
import android.os.Parcelable
import com.galmezo.petpartner.data.local.PrinoTecDB
import com.galmezo.petpartner.data.models.db.InAppNotification.NotificationType
import com.galmezo.petpartner.data.models.db.InAppNotification.NotificationType.Vaccination
import com.galmezo.petpartner.data.models.db.Reminder.State.IN_COMPLIANCE
import com.galmezo.petpartner.data.models.db.place.Place
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.parcelize.Parcelize
import logging.Logger

/**
 * The Reminder model, stored in the local database
 */
@Parcelize
@SuppressLint("ParcelCreator")
data class Reminder(
    var rowId: Long = -1,
    private var reminderId: Long = -1,
    var description: String? = "",
    var type: InAppNotification.NotificationType? = Vaccination,
    var existsOnServer: Boolean = true,
    var place: Place? = null,
    var eventDateTime: Date? = Date(),
    private var lastEventDateTime: Date? = Date(),
    var state: State = IN_COMPLIANCE,
    var errors: Error? = null,
    var animal: Animal? = Animal()
) : PrinoTecModel(), Parcelable
{
    override fun getLocalPrimaryKey(): Long = rowId

    // Gives the ordinal of reminderId within ColumnNames, which is 1, so the remote key is read
    // from the second projected column.
    override fun getRemotePrimaryColumnIndex(): Int = ColumnNames.reminderId.ordinal

    override fun getRemotePrimaryKey(): Long = reminderId

    override fun getDBTableName(): String = DB_TABLE_NAME

    // Column names come back in ColumnNames declaration order, which is the positional order
    // objectAtCursor expects when it reads by ordinal.
    override fun getDBColumnNames(): Array<String> = Array(ColumnNames.valuesList.size) {
            ColumnNames.valuesList[it].toString()
        }

    override fun getContentValues(): ContentValues {
            val values = ContentValues()

            // rowId is not written, so the database assigns _id itself through autoincrement.
            values.put(ColumnNames.reminderId.toString(), reminderId)

            values.put(ColumnNames.description.toString(), description)
            // The type is stored as its enum ordinal and read back by index, so reordering
            // NotificationType changes the meaning of rows that are already saved.
            values.put(ColumnNames.type.toString(), type?.ordinal)
            values.put(ColumnNames.existsOnServer.toString(), existsOnServer)
            animal?.run {
                val clientId: Long = animalId
                // An animal id of 0 or below is skipped, which leaves the animalId column unset
                // rather than storing a placeholder id.
                if (clientId > 0)
                {
                    values.put(ColumnNames.animalId.toString(), clientId)
                }
            }

            // A new formatter is made on each call, with its zone pinned to UTC so that stored
            // text does not depend on the device zone.
            val df: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
            df.timeZone = TimeZone.getTimeZone("UTC")
            var formattedDate = ""
            eventDateTime?.run {
                formattedDate = df.format(this)
                values.put(ColumnNames.eventDateTime.toString(), formattedDate)
            }
            // Falls back to the event date (or an empty string) when there is no last event date
            val formattedLastDate = lastEventDateTime?.run { df.format(this) }
            values.put(ColumnNames.lastEventDateTime.toString(), formattedLastDate ?: formattedDate)

            place?.run {
                val clientId: Long = placeId
                if (clientId > 0)
                {
                    values.put(ColumnNames.placeId.toString(), clientId)
                }
            }

            return values
        }

    override fun getUpdateValues(model: PrinoTecModel?): ContentValues
    {
        val v = ContentValues()

        // A model that is not a Reminder yields empty values. Inside run, plain names refer to the
        // incoming reminder and this@Reminder refers to the current one, so each check compares
        // the new value against the old.
        val reminder = model as? Reminder
        reminder?.run {
            if (description != this@Reminder.description)
            {
                v.put(ColumnNames.description.toString(), description)
            }
            if (type != this@Reminder.type)
            {
                v.put(ColumnNames.type.toString(), type?.ordinal)
            }
            // Only raised here; the not-on-server mark before a sync is what clears it.
            if (existsOnServer)
            {
                v.put(ColumnNames.existsOnServer.toString(), existsOnServer)
            }

            // A null incoming date writes nothing, so this path never clears the column. A null
            // current date gives a null compareResult, which is not 0, so the new date is written.
            eventDateTime?.run {

                // Format to database
                val compareResult =
                    this@Reminder.eventDateTime?.compareTo(eventDateTime)
                if (compareResult != 0)
                {
                    val df: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
                    df.timeZone = TimeZone.getTimeZone("UTC")
                    val formattedDate = df.format(this)
                    v.put(ColumnNames.eventDateTime.toString(), formattedDate)
                }
            }

            lastEventDateTime?.run {

                // Format to database
                val compareResult =
                    this@Reminder.lastEventDateTime?.compareTo(lastEventDateTime)
                if (compareResult != 0)
                {
                    val df: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
                    df.timeZone = TimeZone.getTimeZone("UTC")
                    val formattedDate = df.format(this)
                    v.put(ColumnNames.lastEventDateTime.toString(), formattedDate)
                }
            }

            // The incoming animal id is written only when it is above 0 and either the current
            // reminder has no animal, has an animal with id 0, or has a different id. With a
            // current id of 5, an incoming 7 is written, while an incoming 5 or 0 writes nothing.
            val clientId = if (reminder.animal != null) reminder.animal!!.animalId else -1
            if ((this@Reminder.animal == null || this@Reminder.animal?.animalId == 0L) && reminder.animal != null && clientId > 0)
            {
                v.put(ColumnNames.animalId.toString(), clientId)
            }
            else if (reminder.animal != null && clientId > 0)
            {
                if (this@Reminder.animal == null || clientId != this@Reminder.animal!!.animalId)
                {
                    v.put(ColumnNames.animalId.toString(), clientId)
                }
            }

            // Places follow the same rule as animals: an incoming placeId above 0 is written only
            // when the current place is missing, has id 0, or differs.
            val placeClientId = if (reminder.place != null) reminder.place!!.placeId else -1
            if ((this@Reminder.place == null || this@Reminder.place?.placeId == 0L) && reminder.place != null && placeClientId > 0)
            {
                v.put(ColumnNames.placeId.toString(), placeClientId)
            }
            else if (reminder.place != null && placeClientId > 0)
            {
                if (this@Reminder.place == null || placeClientId != this@Reminder.place!!.placeId)
                {
                    v.put(ColumnNames.placeId.toString(), placeClientId)
                }
            }
        }

        return v
    }

    override fun toString(): String
    {
        return "Reminder(rowId=$rowId, reminderId=$reminderId, description=$description, type=$type, existsOnServer=$existsOnServer, place=$place, eventDateTime=$eventDateTime, lastEventDateTime=$lastEventDateTime, state=$state, errors=$errors, animal=$animal)"
    }

    override fun objectAtCursor(db: PrinoTecDB?, cursor: Cursor?): Reminder
    {
        // Fields that are not read from the row keep the defaults of a new Reminder, including the
        // current time for both dates.
        val parsingReminder = Reminder()

        if (cursor == null)
        {
            return parsingReminder
        }

        // Basic reminder info
        parsingReminder.rowId = cursor.getLong(ColumnNames._id.ordinal)
        parsingReminder.reminderId = cursor.getLong(ColumnNames.reminderId.ordinal)
        parsingReminder.description = cursor.getString(ColumnNames.description.ordinal)
        // Indexing valuesList with a stored ordinal outside its range throws instead of returning
        // null.
        parsingReminder.type = NotificationType.valuesList[cursor.getInt(ColumnNames.type.ordinal)]
        // Only a stored 1 counts as true; any other value, including 0, becomes false.
        if (cursor.getInt(ColumnNames.existsOnServer.ordinal) == 1)
        {
            parsingReminder.existsOnServer = true
        }
        else
        {
            parsingReminder.existsOnServer = false
        }

        // Now the dates
        val df: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
        df.timeZone = TimeZone.getTimeZone("UTC")
        try
        {
            // A null eventDateTime column gives a null date. If parsing fails, the error is
            // logged, and any date not yet parsed keeps its default of the current time.
            parsingReminder.eventDateTime = cursor.getString(ColumnNames.eventDateTime.ordinal)?.let { df.parse(it) }
            parsingReminder.lastEventDateTime =
                df.parse(cursor.getString(ColumnNames.lastEventDateTime.ordinal))
        }
        catch (e: ParseException)
        {
            Logger.instance.logError(e)
        }

        val animalId = cursor.getInt(ColumnNames.animalId.ordinal)
        // When db is null, or the lookup does not return an Animal, the animal becomes null
        // instead of the default Animal().
        parsingReminder.animal = db?.fetchObjectById(Animal(), animalId) as? Animal

        val placeId = cursor.getInt(ColumnNames.placeId.ordinal)
        parsingReminder.place = db?.fetchObjectById(Place(), placeId) as? Place

        return parsingReminder
    }

    override fun createRelatedObjects(db: PrinoTecDB?)
    {
        // Only the place is created here; the animal is left to be stored elsewhere.
        db?.createPlaceIfItDoesNotExist(place)
    }

    companion object
    {
        var DB_TABLE_NAME = "reminders"
        // Column positions in this statement do not drive reads, because rows are read through the
        // ColumnNames projection order.
        val DB_CREATE_TABLE =
            "create table " + DB_TABLE_NAME + " (_id integer primary key autoincrement, " +
                "reminderId int, " +
                "eventDateTime text, " +
                "lastEventDateTime text, " +
                "description text, " +
                "type int, " +
                "existsOnServer int, " +
                "animalId int, " +
                "placeId int " +
                ");"

    }

    enum class ColumnNames
    {
        _id,
        reminderId,
        eventDateTime,
        lastEventDateTime,
        description,
        type,
        existsOnServer,
        placeId,
        animalId;

        companion object
        {
            val valuesList = entries.toTypedArray()
        }
    }

    enum class State(val analyticsEventName: String)
    {
        /**
         * Each state carries the event name reported to analytics.
         */
        IN_COMPLIANCE("in_compliance"),
        UPCOMING("upcoming"),
        OVERDUE("overdue"),
        EXPIRED("expired");

        companion object
        {
            val valuesList = entries.toTypedArray()

            /**
             * Looks up a State by its ordinal, or null when out of range
             */
            fun fromKey(key: Int): State?
            {
                // The key is treated as an ordinal. With 4 states, a key of 4 returns null and a
                // key of 1 returns UPCOMING.
                if (key >= valuesList.size)
                {
                    return null
                }

                return valuesList[key]
            }
        }
    }
}
