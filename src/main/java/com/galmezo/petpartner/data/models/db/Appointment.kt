/*
 * Models one pet appointment, stores it as a row in the local "appointments" table, and mirrors
 * its confirmed time into the device calendar. For the database, getContentValues builds a full
 * row to insert, getUpdateValues builds only the changed columns against an incoming copy, and
 * objectAtCursor rebuilds an object from a row by reading each column at its ColumnNames ordinal.
 * Dates arrive and are stored as raw ISO offset strings, and they are parsed only when needed
 * through DateFormatter. For the calendar, addOrUpdateAppointmentInCalendar checks permission,
 * that the start is in the future, and that a primary calendar exists. It then reuses the stored
 * event id or searches the calendar for a matching event, and either updates that event's dates or
 * inserts a new event with a reminder. The ColumnNames order, the DB_CREATE_TABLE column order and
 * every ordinal lookup depend on one another, so they must change together.
 */
package com.galmezo.petpartner.data.models.db

import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.CalendarContract
import android.text.TextUtils
import analytics.CrashLogger
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.annotations.SerializedName
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.local.PrinoTecDB
import com.galmezo.petpartner.data.models.db.place.Place
import com.galmezo.petpartner.data.models.db.place.ProviderService
import com.galmezo.petpartner.utils.CalendarHelper
import com.galmezo.petpartner.utils.DateFormatter
import com.galmezo.petpartner.utils.TimestampFormatter
import logging.Logger
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * Appointment model shared by the database layer through the PrinoTecModel overrides and by the
 * screens through its date and service helpers; calendar state lives only in calendarEventId.
 */
class Appointment : PrinoTecModel() {

    /**
     * Local SQLite _id, returned by getLocalPrimaryKey; it stays -1 until objectAtCursor fills it
     * from a stored row.
     */
    var rowId : Long = -1
    /**
     * Server-side id, returned by getRemotePrimaryKey and stored in the appointmentId column at
     * ordinal 1.
     */
    var appointmentId : Long = -1
    /**
     * Comma-separated type names, split by appointmentTypesList; the whole string is also compared
     * with "Medication Refill" when the calendar title is chosen.
     */
    var appointmentType : String? = ""
    /**
     * Numeric device calendar event id kept as text; insertCalendarEvent sets it from the insert
     * URI, and deleteCalendarEvent resets it to empty after a successful delete.
     */
    var calendarEventId : String? = ""
    var callBackPhoneNumber : String = ""
    /**
     * Confirmed start as an ISO offset string; getConfirmedDate parses it on every call, and it
     * drives the calendar start, end, formatting and day counts.
     */
    @SerializedName(value="confirmedDateTimeOffset")
    var confirmedDateTimeOffset : String? = null
    var userNotes : String = ""
    var businessNotes : String = ""
    var isConfirmed: Boolean = false
    var isDismissed: Boolean = false
    var pickupAppointmentOnly : Boolean = false
    /**
     * Nullable on purpose: getUpdateValues writes it only when the incoming copy is non-null, and
     * objectAtCursor sets it only to true, so a stored 0 reads back as null.
     */
    var isChecked: Boolean? = null
    /**
     * Marks a multi-day booking: the calendar event becomes all-day, ends one day after
     * confirmedLatestDateTimeOffset, and gets no reminder.
     */
    var requiresDuration : Boolean = false
    @SerializedName(value="requestedDateTimeOffset")
    var requestedDateTimeOffset : String? = null
    @SerializedName(value = "latestRequestDateTimeOffset")
    var latestRequestDateTimeOffset : String? = null
    @SerializedName(value="confirmedLatestDateTimeOffset")
    var confirmedLatestDateTimeOffset : String? = null
    @SerializedName(value="businessSuggestedDateTimeOffset1")
    var businessSuggestedDateTimeOffset1 : String? = null
    @SerializedName(value="businessSuggestedDateTimeOffset2")
    var businessSuggestedDateTimeOffset2 : String? = null
    @SerializedName(value="pickupDateTimeOffset")
    var pickupDateTimeOffset : String? = null
    /**
     * Persisted as the enum ordinal, so the AppointmentState order defines what stored integers
     * mean.
     */
    var appointmentState : AppointmentState? = AppointmentState.ClientRequestedDate
    /**
     * Persisted as the enum ordinal in the same way as appointmentState.
     */
    var clientSelectedOption : ClientSelectedOption = ClientSelectedOption.Unknown
    /**
     * All four date fields default to the moment of construction, and they are replaced only when
     * a stored or incoming value parses.
     */
    var createDateTime : Date? = Date()
    var createDateTimeOffset : Date? = Date()
    var modifiedDateTime : Date? = Date()
    var modifiedDateTimeOffset : Date? = Date()
    var businessAccountId : Long = -1
    /**
     * Recomputed from appointmentMetadata inside getContentValues, which overwrites this field as
     * a side effect.
     */
    var vetstoriaBookingURL : String? = ""
    var errors : Error? = null
    var appointmentMetadata: ArrayList<AppointmentMetadata>? = null

    /**
     * Animal, place and user start as empty instances; objectAtCursor replaces them with database
     * lookups, which are null when no database is passed.
     */
    var animal : Animal? = Animal()
    var place : Place? = Place()
    var user : User? = User()
    /**
     * Written to the database only by getUpdateValues and only when true; getContentValues does
     * not include it.
     */
    var existsOnServer: Boolean = true
    /**
     * Services attached to the appointment; they drive the refill checks, the display order, and
     * the link rows made in createRelatedObjects.
     */
    var providerServices = ArrayList<ProviderService>()

    /**
     * The three formatters use US month abbreviations; the long form reads as month, day, year,
     * then " @ " and a 12-hour time with AM/PM. Each instance keeps its own copies.
     */
    private val shortStartDateFormatter : SimpleDateFormat = SimpleDateFormat("MMM d", Locale.US)
    private val shortEndDateFormatter : SimpleDateFormat = SimpleDateFormat("MMM d, yyyy", Locale.US)
    private val longDateFormatter : SimpleDateFormat = SimpleDateFormat("MMM d, yyyy' @ 'h:mm a", Locale.US)

    /**
     * Splits on commas with any surrounding whitespace and drops trailing empty pieces. For
     * example, "Exam , Vaccine," splits into "Exam", "Vaccine" and "", and the trailing "" is then
     * removed. An empty string gives an empty list, and a null type gives null.
     */
    fun appointmentTypesList(): List<String>? {
        val types = appointmentType ?: return null
        return listOf(*types.split("\\s*,\\s*".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray())
    }

    /**
     * Builds the full event row for an insert; it returns null when the calendar id is negative or
     * there is no confirmed start. The title, description and location written here are exactly
     * what getCalendarEventId later matches on, so all of them must change together.
     */
    private fun getCalendarEventContentValues(calendarID: Long, context: Context): ContentValues? {
        val values = ContentValues()
        if (calendarID < 0) {
            return null
        }
        values.put(CalendarContract.Events.CALENDAR_ID, calendarID)
        // ALL_DAY is added only for multi-day bookings; otherwise the key is left out of the
        // insert.
        if (requiresDuration) {
            values.put(CalendarContract.Events.ALL_DAY, true)
        }
        val startDate : Date? = getEventStartDate()
        if (startDate != null) {
            values.put(CalendarContract.Events.DTSTART, startDate.time)
        } else {
            return null
        }
        val endDate = getEventEndDate()
        values.put(CalendarContract.Events.DTEND, endDate.time)
        val currentAnimal = this.animal
        // The two title forms must stay identical to the strings that getCalendarEventId compares,
        // or events already created will not be found again.
        if (appointmentType.equals("Medication Refill", ignoreCase = true)) {
            values.put(CalendarContract.Events.TITLE, "Pickup Refill for ${currentAnimal?.firstName}")
        } else {
            values.put(CalendarContract.Events.TITLE, "Appointment for ${currentAnimal?.firstName}")
        }
        // Falls back to an empty state so that the location text and the time-zone lookup always
        // get a string.
        val state = if (place?.state == null) "" else place?.state ?: ""
        place?.also{ 
            // Location text is name, address, city and state on separate lines; getCalendarEventId
            // later checks that it contains the place name.
            val eventLocation = it.name + "\n" + it.address1 + "\n" + it.city + "\n" + state
            values.put(CalendarContract.Events.EVENT_LOCATION, eventLocation)
        }

        // This localized description is the marker that getCalendarEventId requires before it
        // adopts an existing event.
        val description = context.getString(R.string.created_by_prinotec)
        place?.also {
            // Uses the same utcOffset-plus-state lookup as getProviderTimeZone, so the event is
            // pinned to the place's zone. Without a place, no zone keys are written.
            val timeZoneHelper = TimestampFormatter.getTimeZone(it.utcOffset,state)
            values.put(CalendarContract.Events.EVENT_TIMEZONE, timeZoneHelper.id)
            values.put(CalendarContract.Events.EVENT_END_TIMEZONE, timeZoneHelper.id)
        }
        values.put(CalendarContract.Events.DESCRIPTION, description)
        
        return values

    }

    /**
     * Date-only values used when an existing event is updated, so the title, location and
     * description on that event are left as they are. DTSTART is omitted when no confirmed date
     * parses, and ALL_DAY is always written, even when false.
     */
    private fun getDateContentValues(): ContentValues {
        val values = ContentValues()
        val eventStartDate : Date? = getEventStartDate()
        val eventEndDate = getEventEndDate()
        eventStartDate?.also {
            values.put(CalendarContract.Events.DTSTART, it.time)
        }
        values.put(CalendarContract.Events.DTEND, eventEndDate.time)
        values.put(CalendarContract.Events.ALL_DAY, requiresDuration)
        return values
    }

    /**
     * For a multi-day booking with a latest date, the end is that latest instant plus one calendar
     * day in the provider's zone. Otherwise the end is the provider-zone confirmed start plus one
     * hour, so a 10:00 start ends at 11:00. When no confirmed date exists, the current time is
     * returned.
     */
    private fun getEventEndDate(): Date {
        val confirmedLatest = getConfirmedLatestDate()
        var calWorking : Calendar?
        if (requiresDuration && confirmedLatest != null) {
            calWorking = getProviderCalendar(confirmedLatest)
            val safeCal = calWorking ?: return Calendar.getInstance().time
            // Setting the instant directly replaces the wall-clock copy made by
            // getProviderCalendar, so this end is not reinterpreted in the provider zone before
            // the day is added.
            safeCal.time = confirmedLatest
            safeCal.add(Calendar.DATE, 1)
            calWorking = safeCal
        } else {
            calWorking = getProviderCalendar(getConfirmedDate())
            val safeCal = calWorking?.also {
                it.add(Calendar.HOUR, 1)
            } ?: return Calendar.getInstance().time
            calWorking = safeCal
        }
        return calWorking.time
    }

    /**
     * Returns null when there is no confirmed date. Any exception while building the provider
     * calendar is reported to Crashlytics and also yields null, which makes
     * addOrUpdateAppointmentInCalendar stop early.
     */
    private fun getEventStartDate(): Date? {
        if (getConfirmedDate() == null) return null
        try {
            val providerCal = getProviderCalendar(getConfirmedDate())
            return providerCal?.time
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        return null
    }

    /**
     * Copies the year, month, day, hour, AM/PM, minute and second of the date as seen in the
     * device zone onto a fresh Calendar, then assigns the provider zone. Because the fields were
     * set explicitly, they are read in the new zone when the time is next computed, so 9:00 on the
     * device becomes 9:00 at the place. Milliseconds come from the current time rather than from
     * the input.
     */
    private fun getProviderCalendar(date: Date?): Calendar? {
        if (date == null) return null
        val startDate = Calendar.getInstance()
        startDate.time = date
        val providerCal : Calendar = Calendar.getInstance()
        providerCal.set(Calendar.SECOND,startDate.get(Calendar.SECOND))
        providerCal.set(Calendar.MINUTE,startDate.get(Calendar.MINUTE))
        providerCal.set(Calendar.HOUR,startDate.get(Calendar.HOUR))
        providerCal.set(Calendar.AM_PM,startDate.get(Calendar.AM_PM))
        providerCal.set(Calendar.MONTH,startDate.get(Calendar.MONTH))
        providerCal.set(Calendar.DATE,startDate.get(Calendar.DATE))
        providerCal.set(Calendar.YEAR,startDate.get(Calendar.YEAR))
        val timezone = getProviderTimeZone()
        timezone?.also {
            providerCal.timeZone = it
        } ?: run {
            providerCal.timeZone = TimeZone.getDefault()
        }
        return providerCal
    }

    /**
     * Returns null without a place, and callers then fall back to the device default zone. A null
     * state is passed on as an empty string.
     */
    private fun getProviderTimeZone(): TimeZone? {
        place?.also {
            val state = it.state ?: ""
            return TimestampFormatter.getTimeZone(it.utcOffset,state)
        }
        return null
    }

    /**
     * Rewrites only the dates of the event identified by calendarEventId. If no row is updated,
     * for example because the event was removed from the calendar, it inserts a new event from the
     * full values and logs a non-fatal report. It does nothing when no id is stored.
     */
    private fun upsertCalendarEvent(values: ContentValues?, resolver: ContentResolver) {
        val updatedValues = getDateContentValues()
        if (calendarEventId != null && calendarEventId!!.isNotEmpty()) {
            // toLong assumes a numeric id; both callers reach this point only after a digits-only
            // check or after storing a numeric id.
            val eventId: Long = calendarEventId!!.toLong()
            val uri: Uri? = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId)
            var rowsAffected: Int = resolver.update(uri!!, updatedValues, null, null)

            if (rowsAffected == 0) {
                CrashLogger.logStringEntry("appointment","Could not find event by Calendar ID")
                insertCalendarEvent(resolver, values)
                CrashLogger.logStringDetail("appointment","Created a new calendar event")
                FirebaseCrashlytics.getInstance().recordException(Exception("Could not find event by Calendar ID"))
            }
        }
    }

    /**
     * Inserts the event and keeps the last path segment of the returned URI as the new
     * calendarEventId. Single-time appointments also get one alert reminder 60 minutes before the
     * start, attached through that id.
     */
    private fun insertCalendarEvent(resolver: ContentResolver, values: ContentValues?) {
        CrashLogger.logStringEntry("appointment","Inserting calendar event")
        val uri : Uri? = resolver.insert(CalendarContract.Events.CONTENT_URI, values)
        calendarEventId = uri?.getLastPathSegment()

        if (!requiresDuration) {
            // insert another content to add reminder
            val reminders = ContentValues()
            reminders.put(CalendarContract.Reminders.MINUTES, 60)
            reminders.put(CalendarContract.Reminders.EVENT_ID, calendarEventId)
            reminders.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT)
            resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminders)
        }
    }

    /**
     * Calendar sync entry point. It returns silently without calendar permission, without a
     * confirmed start, when the start is already past, or when no primary calendar id is found.
     * Only calendarEventId changes on this object, and this method does not write it to the
     * database.
     */
    fun addOrUpdateAppointmentInCalendar(context: Context) {
        if (!CalendarHelper.hasCalendarPermissions(context)) {
            return
        }
        // The start is checked before any calendar lookup, so past appointments are never added or
        // updated.
        val startDate = this.getEventStartDate() ?: return
        val endDate = this.getEventEndDate()
        val now = Date()
        if (startDate.before(now)) {
            return
        }
        val calendarID = CalendarHelper.getPrimaryCalendarId(context)
        if (calendarID <= -1) {
            return
        }
        // Any exception from the content resolver is sent to Crashlytics instead of being thrown
        // to the caller.
        return try {
            val values: ContentValues? = this.getCalendarEventContentValues(calendarID, context)
            val resolver: ContentResolver = context.contentResolver
            // A missing or non-numeric stored id triggers a search of the calendar window first,
            // so that re-running the sync does not create a duplicate of an event it made earlier.
            if (TextUtils.isEmpty(this.calendarEventId) || !TextUtils.isDigitsOnly(this.calendarEventId)) {
                CrashLogger.logStringEntry("appointment","Look for existing Calendar entries")
                val calEventId = getCalendarEventId(context,calendarID, startDate, endDate)
                if (calEventId > -1) {
                    CrashLogger.logStringEntry("appointment","Calendar event found")
                    this.calendarEventId = calEventId.toString()
                    upsertCalendarEvent(values, resolver)
                } else {
                    CrashLogger.logStringEntry("appointment","No event found")
                    this.insertCalendarEvent(resolver, values)
                }
            } else {
                CrashLogger.logStringEntry("appointment","Appointment had a calendar eventID, we'll use that to updated the existing event")
                upsertCalendarEvent(values, resolver)
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * Searches event instances of one calendar that fall between the start and end times, in
     * ascending start order. It returns the id of the first instance whose title is one of this
     * animal's two title forms (ignoring case), whose description equals the created-by marker,
     * and whose location contains the place name. It returns -1 when no instance matches, and a
     * null end gives a window of zero length at the start.
     */
    fun getCalendarEventId(context: Context, companyCalendarID : Long, startTime : Date, endingDate: Date?): Long {
        val finalEndDate = endingDate ?: startTime

        val INSTANCE_PROJECTION = arrayOf(
                CalendarContract.Instances.EVENT_ID,
                CalendarContract.Instances.TITLE,
                CalendarContract.Instances.EVENT_LOCATION,
                CalendarContract.Instances.BEGIN,
                CalendarContract.Instances.END,
                CalendarContract.Instances.DESCRIPTION,
                CalendarContract.Instances.ALL_DAY
        )
        // These indexes must match the positions in INSTANCE_PROJECTION: event id at 0, title at
        // 1, location at 2 and description at 5.
        val PROJECTION_ID_INDEX = 0
        val PROJECTION_TITLE_INDEX = 1
        val PROJECTION_LOCATION_INDEX = 2
        val PROJECTION_DESCRIPTION_INDEX = 5

        val resolver = context.contentResolver
        val dateFormatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
        dateFormatter.timeZone = TimeZone.getDefault()

        // The Instances URI takes the window as begin and end milliseconds in its path, which
        // expands recurring events into individual instances.
        val uri = Uri.withAppendedPath(CalendarContract.Instances.CONTENT_URI, startTime.time.toString() + "/" + finalEndDate.time.toString())
        val selection = "((" + CalendarContract.Instances.CALENDAR_ID + " = ?))"

        val cursor =
                resolver.query(uri, INSTANCE_PROJECTION, selection, arrayOf("" + companyCalendarID), CalendarContract.Instances.BEGIN + " ASC")
        var foundEventId: Long = -1
        try {
        if (cursor != null && cursor.count > 0) {
            cursor.moveToFirst()

            while(!cursor.isAfterLast) {
                // Get the field values
                val eventTitle: String? = cursor.getString(PROJECTION_TITLE_INDEX)
                val eventLocation: String? = cursor.getString(PROJECTION_LOCATION_INDEX)
                val eventDescription: String? = cursor.getString(PROJECTION_DESCRIPTION_INDEX)
                // With no place the name is empty, and any non-null location then contains it, so
                // the location check passes.
                val providerName = place?.name ?: ""
                val isPrinoTecCalendarEntry = eventTitle.equals("Appointment for ${this.animal?.firstName}",ignoreCase = true) || eventTitle.equals("Pickup Refill for ${this.animal?.firstName}",ignoreCase = true)
                if (isPrinoTecCalendarEntry) {
                    val isMarkedAsCreatedByPrinoTec: Boolean = eventDescription != null && eventDescription.isNotEmpty() && eventDescription.equals(context.getString(R.string.created_by_prinotec), ignoreCase = true)
                    if (isMarkedAsCreatedByPrinoTec && eventLocation?.contains(providerName) == true) {
                        foundEventId = cursor.getLong(PROJECTION_ID_INDEX)
                        break
                    }
                }
                cursor.moveToNext()
            }
        }
        } finally {
        // The cursor is closed in finally, so the resolver is released even when the loop throws.
        if (cursor != null) {
            cursor!!.close()
        }
        }
        return foundEventId
    }

    /**
     * Deletes the stored calendar event and returns the number of rows deleted. It returns 0 when
     * no id is stored or the context is null. Clearing the id after a successful delete lets a
     * later sync search or insert again.
     */
    fun deleteCalendarEvent(context: Context?): Int {
        if (calendarEventId == null || calendarEventId!!.isEmpty()) {
            return 0
        }
        val eventId: Long = calendarEventId!!.toLong()
        if (context == null || TextUtils.isEmpty(calendarEventId) || !TextUtils.isDigitsOnly(calendarEventId)) {
            return 0
        }
        val resolver = context.contentResolver
        val uri: Uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId)
        val rowsDeleted: Int = resolver.delete(uri, null, null)
        if (rowsDeleted > 0) {
            calendarEventId = ""
        }
        return rowsDeleted
    }

    /**
     * Saves the linked records before or alongside the appointment row. The user is saved only
     * when its id is positive, and each provider service gets a link row plus the service itself
     * if it is missing. The animal and place are saved only if they do not already exist. With a
     * null db, nothing is written.
     */
    override fun createRelatedObjects(db: PrinoTecDB?) {
        val userKey = user?.userId ?: -1L
        val currentUser = user
        if (currentUser != null && userKey > 0 && db != null) {
            db.createDBObject(currentUser)
        }
        for (providerService in providerServices) {
            val appointmentService = AppointmentProviderServices(this, providerService)
            appointmentService.existsForAppointment = true
            db?.createAppointmentProviderService(appointmentService)
            db?.createDBObjectIfItDoesNotExist(providerService)
        }
        // the appointment's animal is stored as an inactive, deleted record
        animal?.inactive = true
        animal?.isUserDeleted = true
        animal?.userMarkedActive = false
        db?.createDBObjectIfItDoesNotExist(animal)
        db?.createPlaceIfItDoesNotExist(place)
    }

    /**
     * Builds a complete insert row. Enums are stored as ordinals, modifiedDateTimeMS holds epoch
     * milliseconds, and the create and modify times are written twice: once as UTC text without an
     * offset and once in the device zone with a numeric offset. The offset strings from the server
     * are stored unchanged.
     */
    override fun getContentValues(): ContentValues {
        val values = ContentValues()
        values.put(ColumnNames.appointmentId.name, appointmentId)
        values.put(ColumnNames.appointmentType.name, appointmentType)
        values.put(ColumnNames.calendarEventId.name, calendarEventId)
        values.put(ColumnNames.callBackPhoneNumber.name, callBackPhoneNumber)
        values.put(ColumnNames.isConfirmed.name, isConfirmed)
        values.put(ColumnNames.isDismissed.name, isDismissed)
        values.put(ColumnNames.userNotes.name, userNotes)
        values.put(ColumnNames.businessNotes.name, businessNotes)
        values.put(ColumnNames.appointmentState.name, appointmentState?.ordinal)
        values.put(ColumnNames.clientSelectedOption.name, clientSelectedOption.ordinal)
        values.put(ColumnNames.pickupAppointmentOnly.name, pickupAppointmentOnly)
        values.put(ColumnNames.isChecked.name, isChecked)
        values.put(ColumnNames.requiresDuration.name, requiresDuration)
        modifiedDateTime?.also {
            values.put(ColumnNames.modifiedDateTimeMS.name,it.time)
        }
        values.put(ColumnNames.businessAccountId.name, businessAccountId)

        // One formatter is reused: it first writes UTC text, then its pattern and zone are
        // switched for the offset columns, so the order of these steps matters.
        val dateFormatter: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
        dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"))
        createDateTime?.also {
            val createDate : String = dateFormatter.format(it)
            values.put(ColumnNames.createDateTime.name, createDate)
        }
        modifiedDateTime?.also {
            values.put(ColumnNames.modifiedDateTime.name, dateFormatter.format(it))
        }

        dateFormatter.applyPattern("yyyy-MM-dd'T'HH:mm:ssZ")
        dateFormatter.timeZone = TimeZone.getDefault()
        createDateTimeOffset?.also {
            values.put(ColumnNames.createDateTimeOffset.name, dateFormatter.format(it))
        }
        modifiedDateTimeOffset?.also {
            values.put(ColumnNames.modifiedDateTimeOffset.name, dateFormatter.format(it))
        }
        values.put(ColumnNames.confirmedDateTimeOffset.name, confirmedDateTimeOffset)
        values.put(ColumnNames.confirmedLatestDateTimeOffset.name, confirmedLatestDateTimeOffset)
        values.put(ColumnNames.businessSuggestedDateTimeOffset1.name, businessSuggestedDateTimeOffset1)
        values.put(ColumnNames.businessSuggestedDateTimeOffset2.name, businessSuggestedDateTimeOffset2)
        values.put(ColumnNames.pickupDateTimeOffset.name, pickupDateTimeOffset)
        values.put(ColumnNames.requestedDateTimeOffset.name, requestedDateTimeOffset)
        values.put(ColumnNames.latestRequestDateTimeOffset.name, latestRequestDateTimeOffset)

        // Foreign keys are written only when positive; otherwise the column is left out and stays
        // NULL in the new row.
        val userKey = user?.userId ?: -1
        if (user != null && userKey > 0) {
            values.put(ColumnNames.userId.name, userKey)
        }
        val animalId = animal?.animalId ?: -1
        if (animal != null && animalId > 0) {
            values.put(ColumnNames.animalId.name, animalId)
        }

        val placeId : Long = place?.placeId ?: -1
        if (place != null && placeId > 0) {
            values.put(ColumnNames.placeId.name, placeId)
        }
        // metadata
        var metaDataVetstoriaBookingURL = vetstoriaBookingURL
        // Scans the metadata for keys starting with "VetstoriaBookingUrl"; the last non-deleted
        // entry with a non-empty value wins. Without such an entry, the current field value is
        // kept.
        appointmentMetadata?.also{ metaDataList ->
            for (appointmentMetadata in metaDataList) {
                if (appointmentMetadata.key?.startsWith("VetstoriaBookingUrl") == true) {
                    if (appointmentMetadata.value != null && appointmentMetadata.value!!.isNotEmpty() && appointmentMetadata.isDeleted != true) {
                        metaDataVetstoriaBookingURL = appointmentMetadata.value
                    }
                }
            }
        }
        // Updates the field itself, so calling this method changes vetstoriaBookingURL on the
        // object as well as in the row.
        vetstoriaBookingURL = metaDataVetstoriaBookingURL
        values.put(ColumnNames.vetstoriaBookingURL.name, vetstoriaBookingURL)
        return values
    }

    /**
     * Both getters parse the stored string on every call and return null when DateFormatter cannot
     * parse it.
     */
    fun getConfirmedDate() : Date? = DateFormatter.parseIsoDate(confirmedDateTimeOffset)
    fun getConfirmedLatestDate() : Date? = DateFormatter.parseIsoDate(confirmedLatestDateTimeOffset)

    /**
     * Returns an empty string without a confirmed date. A single-time booking uses the long
     * date-and-time form. A multi-day booking with a latest date gives "short start - short end",
     * with the year only on the end. A multi-day booking without a latest date falls back to the
     * long form.
     */
    fun getFormattedConfirmedDateTimeOffset() : String {
        var start : String

        if (getConfirmedDate() == null) {
            start = ""
        } else if (!requiresDuration) {
             start = DateFormatter.reformatTimestamp(confirmedDateTimeOffset, longDateFormatter) ?: ""
        } else if (getConfirmedLatestDate() != null) {
            start = DateFormatter.reformatTimestamp(confirmedDateTimeOffset, shortStartDateFormatter) ?: ""
            val formattedEnd = DateFormatter.reformatTimestamp(confirmedLatestDateTimeOffset,shortEndDateFormatter) ?: ""
            start = String.format("%s - %s",start,formattedEnd)
        } else {
            start = DateFormatter.reformatTimestamp(confirmedDateTimeOffset, longDateFormatter) ?: ""
            start = "${start}"
        }

        return start
    }

    fun getBusinessSuggestedDate1() : Date? = DateFormatter.parseIsoDate(businessSuggestedDateTimeOffset1)
    fun getBusinessSuggestedDate2() : Date? = DateFormatter.parseIsoDate(businessSuggestedDateTimeOffset2)
    fun getRequestedDate() : Date? = DateFormatter.parseIsoDate(requestedDateTimeOffset)
    fun getPickupDate() : Date? = DateFormatter.parseIsoDate(pickupDateTimeOffset)
    fun getLatestRequestDate() : Date? = DateFormatter.parseIsoDate(latestRequestDateTimeOffset)

    /**
     * Reformats the confirmed string with a formatter supplied by the caller, so the caller
     * chooses the pattern and zone.
     */
    fun getPlaceConfirmedDateTimeOffset(dateFormatter: SimpleDateFormat?): String? = DateFormatter.reformatTimestamp(confirmedDateTimeOffset,dateFormatter)

    /**
     * Truncates both dates to the day, then returns the absolute difference in whole days, so past
     * and future dates both give positive counts. For example, today against a date two days ahead
     * gives 2, and against a date two days back also gives 2. It returns 0 when either date is
     * missing or cannot be truncated.
     */
    fun daysUntilConfirmedDate(currentDate: Date?): Long {
        if (currentDate == null || getConfirmedDate() == null) return 0
        val currentDateCal = Calendar.getInstance()
        currentDateCal.time = TimestampFormatter.truncateToDay(currentDate) ?: return 0
        val targetDateCal = currentDateCal.clone() as Calendar
        targetDateCal.time = TimestampFormatter.truncateToDay(getConfirmedDate()) ?: return 0
        val targetDateInMilli = targetDateCal.timeInMillis
        val currentDateInMilli = currentDateCal.timeInMillis
        val diff: Long = Math.abs(targetDateInMilli - currentDateInMilli)
        return TimeUnit.MILLISECONDS.toDays(diff)
    }

    /**
     * True once the current time is later than the confirmed time plus two hours, so a 14:00
     * appointment returns true after 16:00. It is false when there is no confirmed date.
     */
    fun isTwoHoursAhead(): Boolean {
        if (getConfirmedDate() == null) return false
        val thresholdDate = TimestampFormatter.addHours(getConfirmedDate(), 2)
        return Date().after(thresholdDate)
    }

    /**
     * True until midnight at the start of the day after the given date, in the device zone. A date
     * at 15:00 gives true until the next day's 00:00 and false from then on.
     */
    fun shouldHideMarkAsCompleteButton(confirmedDateTimeOffset: Date): Boolean {
        val nextDay = TimestampFormatter.addDays(confirmedDateTimeOffset, 1)
        val startOfNextDay = Calendar.getInstance()
        startOfNextDay.time = nextDay
        startOfNextDay.set(Calendar.HOUR_OF_DAY, 0)
        startOfNextDay.set(Calendar.MINUTE, 0)
        startOfNextDay.set(Calendar.SECOND, 0)
        startOfNextDay.set(Calendar.MILLISECOND, 0)
        return Date().before(startOfNextDay.time)
    }

    override fun getDBTableName() : String {
        return Appointment.DB_TABLE_NAME
    }

    /**
     * Returns column names in ordinal order, which matches the DB_CREATE_TABLE order, so a query
     * using this projection can be read with the ordinals in objectAtCursor.
     */
    override fun getDBColumnNames() : Array<String> {
        val totalColumnNames : Int = ColumnNames.valuesList.size
        val colmNames : Array<String> = Array(totalColumnNames,{""})
        for (currentColumn in 0 until ColumnNames.valuesList.size) {
            colmNames[currentColumn] = ColumnNames.valuesList[currentColumn].name
        }
        return colmNames }

    override fun getLocalPrimaryKey() : Long {
        return rowId
    }

    override fun getRemotePrimaryKey() : Long {
        return appointmentId
    }

    /**
     * Ordinal 1, which is the appointmentId position in both ColumnNames and the table definition.
     */
    override fun getRemotePrimaryColumnIndex() : Int {
        return ColumnNames.appointmentId.ordinal
    }

    /**
     * True if any attached service is classified as PrescriptionRefill; false when there are no
     * services.
     */
    fun isPrescriptionRefill(): Boolean {
        if (providerServices.size > 0) {
            val filteredprovider = providerServices.filter {
                it.type == ProviderService.ServiceClassification.PrescriptionRefill
            }
            if (filteredprovider.isNotEmpty()) {
                return true
            }
        }
        return false
    }

    /**
     * Compares the type with the place's refill service name, or with the default refill string
     * when the place or that name is null, and also with the medication refill string, ignoring
     * case. A null appointmentType never matches.
     */
    fun isRXType(context: Context) : Boolean {
        val serviceType = place?.rXServicesName ?: context.getString(R.string.refill)
        return appointmentType.equals(serviceType, ignoreCase = true) || appointmentType.equals(context.getString(R.string.medication_refill), ignoreCase = true)
    }

    /**
     * Returns 3000 when there are no services. A single service returns its own displayOrder even
     * if it is above 3000, while several services return the minimum capped at 3000. For example,
     * one service at 3500 gives 3500, but services at 3500 and 4000 give 3000.
     */
    fun getLowestDisplayOrder(): Int {
        var lowest = 3000
        if (providerServices.isEmpty()) {
            return lowest
        } else if (providerServices.size == 1) {
            lowest = providerServices[0].displayOrder
            return lowest
        } else {
            for (providerService in providerServices) {
                if (providerService.displayOrder < lowest) {
                    lowest = providerService.displayOrder
                }
            }
            return lowest
        }
    }

    /**
     * True if at least one attached service is not classified as PrescriptionRefill.
     */
    fun containsANonRefillProviderService(): Boolean {
        if (providerServices.size > 0) {
            val filteredprovider = providerServices.filter {
                it.type != ProviderService.ServiceClassification.PrescriptionRefill
            }
            if (filteredprovider.isNotEmpty()) {
                return true
            }
        }
        return false
    }

    /**
     * Compares this stored copy with an incoming model and returns only the columns to update; the
     * result is empty if the model is not an Appointment. Most scalar fields are written only when
     * they differ. The seven offset strings and the booking URL are always written, so a null
     * incoming string clears the stored one.
     */
    override fun getUpdateValues(model : PrinoTecModel?): ContentValues {
        val values = ContentValues()
        val safeData = model as? Appointment ?: return values
        // existsOnServer is written only when true, so an update never sets it back to false.
        if (safeData.existsOnServer) {
            values.put(ColumnNames.existsOnServer.name, safeData.existsOnServer)
        }
        if (safeData.appointmentType != appointmentType) {
            values.put(ColumnNames.appointmentType.name, safeData.appointmentType)
        }
        // A blank incoming event id is ignored, so a server copy that has no calendar id does not
        // erase the one found on this device.
        if (!TextUtils.isEmpty(safeData.calendarEventId) && safeData.calendarEventId != calendarEventId) {
            values.put(ColumnNames.calendarEventId.name, safeData.calendarEventId)
        }
        if (safeData.callBackPhoneNumber != callBackPhoneNumber) {
            values.put(ColumnNames.callBackPhoneNumber.name, safeData.callBackPhoneNumber)
        }
        if (safeData.isConfirmed != isConfirmed) {
            values.put(ColumnNames.isConfirmed.name, safeData.isConfirmed)
        }
        if (safeData.isDismissed != isDismissed) {
            values.put(ColumnNames.isDismissed.name, safeData.isDismissed)
        }
        if (safeData.pickupAppointmentOnly != pickupAppointmentOnly) {
            values.put(ColumnNames.pickupAppointmentOnly.name, safeData.pickupAppointmentOnly)
        }
        safeData.isChecked?.also {
            values.put(ColumnNames.isChecked.name, it)
        }
        if (safeData.requiresDuration != requiresDuration) {
            values.put(ColumnNames.requiresDuration.name, safeData.requiresDuration)
        }
        if (safeData.userNotes != userNotes) {
            values.put(ColumnNames.userNotes.name, safeData.userNotes)
        }
        if (safeData.businessNotes != businessNotes) {
            values.put(ColumnNames.businessNotes.name, safeData.businessNotes)
        }
        if (safeData.appointmentState != appointmentState) {
            values.put(ColumnNames.appointmentState.name, safeData.appointmentState?.ordinal)
        }
        if (safeData.clientSelectedOption != clientSelectedOption) {
            values.put(ColumnNames.clientSelectedOption.name, safeData.clientSelectedOption.ordinal)
        }
        // Both branches write the incoming milliseconds: once when nothing was stored, and
        // otherwise only when the instants differ.
        if (modifiedDateTime == null && safeData.modifiedDateTime != null) {
            values.put(ColumnNames.modifiedDateTimeMS.name,safeData.modifiedDateTime?.time)
        } else if (safeData.modifiedDateTime != null && safeData.modifiedDateTime?.time != modifiedDateTime?.time) {
            values.put(ColumnNames.modifiedDateTimeMS.name,safeData.modifiedDateTime?.time)
        }
        if (safeData.businessAccountId != businessAccountId) {
            values.put(ColumnNames.businessAccountId.name, safeData.businessAccountId)
        }
        // The UTC text is refreshed under the same rule as the milliseconds column, so the two
        // stay in step.
        safeData.modifiedDateTime?.also { safeItem ->
            if (modifiedDateTime == null || safeItem.compareTo(modifiedDateTime) != 0) {
                val dateFormatter:SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
                dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"))
                values.put(ColumnNames.modifiedDateTime.name, dateFormatter.format(safeData.modifiedDateTime))
            }
        }

        // The offset columns use the device zone with a numeric offset, matching how
        // getContentValues writes them.
        val dateFormatter: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
        dateFormatter.setTimeZone(TimeZone.getDefault())
        safeData.createDateTimeOffset?.also { safeItem ->
            if (createDateTimeOffset == null || safeItem.compareTo(createDateTimeOffset) != 0) {
                values.put(ColumnNames.createDateTimeOffset.name, dateFormatter.format(safeData.createDateTimeOffset))
            }
        }
        safeData.modifiedDateTimeOffset?.also { safeItem ->
            if (modifiedDateTimeOffset == null || safeItem.compareTo(modifiedDateTimeOffset) != 0) {
                values.put(ColumnNames.modifiedDateTimeOffset.name, dateFormatter.format(safeData.modifiedDateTimeOffset))
            }
        }
        values.put(ColumnNames.confirmedDateTimeOffset.name, safeData.confirmedDateTimeOffset)
        values.put(ColumnNames.confirmedLatestDateTimeOffset.name, safeData.confirmedLatestDateTimeOffset)
        values.put(ColumnNames.businessSuggestedDateTimeOffset1.name, safeData.businessSuggestedDateTimeOffset1)
        values.put(ColumnNames.businessSuggestedDateTimeOffset2.name, safeData.businessSuggestedDateTimeOffset2)
        values.put(ColumnNames.pickupDateTimeOffset.name, safeData.pickupDateTimeOffset)
        values.put(ColumnNames.requestedDateTimeOffset.name, safeData.requestedDateTimeOffset)
        values.put(ColumnNames.latestRequestDateTimeOffset.name, safeData.latestRequestDateTimeOffset)

        val currentAnimal = this.animal
        val animalKey = currentAnimal?.animalId ?: -1
        val newAnimalKey = safeData.animal?.let { safeAnimal -> safeAnimal.animalId } ?: -1
        // If the stored animal id is 5, an incoming 7 is written, while an incoming 5, 0 or -1
        // writes nothing. When the stored animal is missing or has id 0, any positive incoming id
        // is written. Place and user below follow the same rule.
        if (animal != null && animalKey != 0.toLong())  {
            if (safeData.animal != null && newAnimalKey > 0 && newAnimalKey != animalKey) {
                values.put(ColumnNames.animalId.name, newAnimalKey)
            }
        } else {
            if (safeData.animal != null && newAnimalKey > 0) {
                values.put(ColumnNames.animalId.name, newAnimalKey)
            }
        }

        val key = place?.placeId ?: -1L
        val newPlaceKey = safeData.place?.let { it.placeId } ?: -1L
        if (place != null && key != 0.toLong())  {
            if (safeData.place != null && newPlaceKey > 0 && newPlaceKey != key) {
                values.put(ColumnNames.placeId.name, newPlaceKey)
            }
        } else {
            if (safeData.place != null && newPlaceKey > 0) {
                values.put(ColumnNames.placeId.name, newPlaceKey)
            }
        }

        val userKey = user?.userId ?: -1
        val newUserKey = safeData.user?.let { it.userId } ?: -1
        if (user != null && userKey != 0.toLong())  {
            if (safeData.user != null && newUserKey > 0 && newUserKey != userKey) {
                values.put(ColumnNames.userId.name, newUserKey)
            }
        } else {
            if (safeData.user != null && newUserKey > 0) {
                values.put(ColumnNames.userId.name, newUserKey)
            }
        }

        // metadata
        var metaDataVetstoriaBookingURL = safeData.vetstoriaBookingURL
        safeData.appointmentMetadata?.also{ metaDataList ->
            for (appointmentMetadata in metaDataList) {
                if (appointmentMetadata.key?.startsWith("VetstoriaBookingUrl") == true) {
                    if (appointmentMetadata.value != null && appointmentMetadata.value!!.isNotEmpty() && appointmentMetadata.isDeleted != true) {
                        metaDataVetstoriaBookingURL = appointmentMetadata.value
                    }
                }
            }
        }
        values.put(ColumnNames.vetstoriaBookingURL.name, metaDataVetstoriaBookingURL ?: "")

        return values
    }

    /**
     * A narrower diff for refreshing an upcoming appointment. The confirmed and dismissed flags
     * are written when they change, and the state when it is non-null and changes. Both confirmed
     * offset strings are always written.
     */
    fun getUpdateUpcomingAppointmentValues(updated : Appointment) : ContentValues {
        val values = ContentValues()

        val newIsConfirmed = updated.isConfirmed
        if (newIsConfirmed != isConfirmed) {
            values.put(ColumnNames.isConfirmed.name,newIsConfirmed)
        }
        val newIsDismissed = updated.isDismissed
        if (newIsDismissed != isDismissed) {
            values.put(ColumnNames.isDismissed.name,newIsDismissed)
        }
        val newAppointmentState = updated.appointmentState
        if (newAppointmentState != null && newAppointmentState != appointmentState) {
            values.put(ColumnNames.appointmentState.name,newAppointmentState.ordinal)
        }
        val dateFormatter: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ",Locale.US)
        dateFormatter.setTimeZone(TimeZone.getDefault())

        values.put(ColumnNames.confirmedDateTimeOffset.name, updated.confirmedDateTimeOffset)
        values.put(ColumnNames.confirmedLatestDateTimeOffset.name, updated.confirmedLatestDateTimeOffset)

        return values
    }

    /**
     * Rebuilds an appointment from the current cursor row by reading each column at its
     * ColumnNames ordinal, so the cursor's columns must follow that order, as getDBColumnNames
     * supplies. A null cursor returns a fresh default object.
     */
    override fun objectAtCursor(db: PrinoTecDB?, cursor: Cursor?): Appointment {
        val appointment = Appointment()
        if (cursor == null) {
            return appointment
        }
        appointment.rowId = cursor.getLong(ColumnNames._id.ordinal)
        appointment.appointmentId = cursor.getLong(ColumnNames.appointmentId.ordinal)
        appointment.appointmentType = cursor.getString(ColumnNames.appointmentType.ordinal)
        appointment.calendarEventId = cursor.getString(ColumnNames.calendarEventId.ordinal)
        appointment.callBackPhoneNumber = cursor.getString(ColumnNames.callBackPhoneNumber.ordinal)
        appointment.userNotes = cursor.getString(ColumnNames.userNotes.ordinal)
        appointment.businessNotes = cursor.getString(ColumnNames.businessNotes.ordinal)
        // Stored ordinals index the enum arrays directly, so the enum order must not change once
        // rows exist.
        appointment.appointmentState = AppointmentState.valuesList[cursor.getInt(ColumnNames.appointmentState.ordinal)]
        appointment.clientSelectedOption = ClientSelectedOption.valuesList[cursor.getInt(ColumnNames.clientSelectedOption.ordinal)]
        appointment.businessAccountId = cursor.getLong(ColumnNames.businessAccountId.ordinal)
        appointment.vetstoriaBookingURL = cursor.getString(ColumnNames.vetstoriaBookingURL.ordinal)
        // Booleans are set only on non-zero values; zero leaves the defaults, which are false, or
        // null for isChecked.
        if (cursor.getInt(ColumnNames.isConfirmed.ordinal) != 0) {
            appointment.isConfirmed = true
        }
        if (cursor.getInt(ColumnNames.isDismissed.ordinal) != 0) {
            appointment.isDismissed = true
        }
        if (cursor.getInt(ColumnNames.pickupAppointmentOnly.ordinal) != 0) {
            appointment.pickupAppointmentOnly = true
        }
        if (cursor.getInt(ColumnNames.isChecked.ordinal) != 0) {
            appointment.isChecked = true
        }
        if (cursor.getInt(ColumnNames.requiresDuration.ordinal) != 0) {
            appointment.requiresDuration = true
        }

        // Plain create and modify text is parsed as UTC; the same formatter then switches to the
        // offset pattern in the device zone, mirroring how the values were written.
        val dateFormatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
        dateFormatter.timeZone = TimeZone.getTimeZone("UTC")
        // A ParseException stops the rest of this block, so later date fields keep their defaults
        // while earlier ones stay parsed.
        try {
            val createDate = cursor.getString(ColumnNames.createDateTime.ordinal)
            if (!TextUtils.isEmpty(createDate)) {
                appointment.createDateTime = dateFormatter.parse(createDate)
            }
            val modifiedDate = cursor.getString(ColumnNames.modifiedDateTime.ordinal)
            if (!TextUtils.isEmpty(modifiedDate)) {
                appointment.modifiedDateTime = dateFormatter.parse(modifiedDate)
            }

            dateFormatter.applyPattern("yyyy-MM-dd'T'HH:mm:ssZ")
            dateFormatter.timeZone = TimeZone.getDefault()
            val createDateOffset = cursor.getString(ColumnNames.createDateTimeOffset.ordinal)
            if (!TextUtils.isEmpty(createDateOffset)) {
                appointment.createDateTimeOffset = dateFormatter.parse(createDateOffset)
            }
            val modifiedDateOffset = cursor.getString(ColumnNames.modifiedDateTimeOffset.ordinal)
            if (!TextUtils.isEmpty(modifiedDateOffset)) {
                appointment.modifiedDateTimeOffset = dateFormatter.parse(modifiedDateOffset)
            }
            // The offset strings are copied unparsed; empty or NULL columns leave the field at its
            // null default.
            val confirmedDate = cursor.getString(ColumnNames.confirmedDateTimeOffset.ordinal)
            if (!TextUtils.isEmpty(confirmedDate)) {
                appointment.confirmedDateTimeOffset = confirmedDate
            }
            val confirmedLatestDate = cursor.getString(ColumnNames.confirmedLatestDateTimeOffset.ordinal)
            if (!TextUtils.isEmpty(confirmedLatestDate)) {
                appointment.confirmedLatestDateTimeOffset = confirmedLatestDate
            }
            val suggestedDate1 = cursor.getString(ColumnNames.businessSuggestedDateTimeOffset1.ordinal)
            if (!TextUtils.isEmpty(suggestedDate1)) {
                appointment.businessSuggestedDateTimeOffset1 = suggestedDate1
            }
            val suggestedDate2 = cursor.getString(ColumnNames.businessSuggestedDateTimeOffset2.ordinal)
            if (!TextUtils.isEmpty(suggestedDate2)) {
                appointment.businessSuggestedDateTimeOffset2 = suggestedDate2
            }
            val pickupDate = cursor.getString(ColumnNames.pickupDateTimeOffset.ordinal)
            if (!TextUtils.isEmpty(pickupDate)) {
                appointment.pickupDateTimeOffset = pickupDate
            }
            val latestRequestDate = cursor.getString(ColumnNames.latestRequestDateTimeOffset.ordinal)
            if (!TextUtils.isEmpty(latestRequestDate)) {
                appointment.latestRequestDateTimeOffset = latestRequestDate
            }
            val requestedDate = cursor.getString(ColumnNames.requestedDateTimeOffset.ordinal)
            if (!TextUtils.isEmpty(requestedDate)) {
                appointment.requestedDateTimeOffset = requestedDate
            }
        } catch (e: ParseException) {
            Logger.logException(e)
        }

        // The related objects are loaded by stored id. With a null db, animal, place and user
        // become null and the service list is empty.
        val animalModel = db?.fetchObjectById(Animal(), cursor.getInt(ColumnNames.animalId.ordinal))
        appointment.animal = animalModel as? Animal
        appointment.place = db?.findPlaceById(cursor.getInt(ColumnNames.placeId.ordinal))
        val userModel = db?.fetchObjectById(User(), cursor.getInt(ColumnNames.userId.ordinal))
        appointment.user = userModel as? User
        appointment.providerServices = db?.fetchProvidersServicesFrom(appointment) ?: ArrayList()
        return appointment
    }

    /**
     * DB_CREATE_TABLE is built from DB_TABLE_NAME when the companion is first initialised, while
     * getDBTableName reads the current value of DB_TABLE_NAME each time it is called.
     */
    companion object {
        var DB_TABLE_NAME = "appointments"

        /**
         * The column order here matches ColumnNames one for one, which the ordinal reads in
         * objectAtCursor depend on. Booleans and enums are int columns, and dates are text apart
         * from modifiedDateTimeMS.
         */
        val DB_CREATE_TABLE : String = "create table " +
                DB_TABLE_NAME +
                " (_id integer primary key autoincrement, " +
                ColumnNames.appointmentId.name + " int, " +
                ColumnNames.appointmentType.name + " text, " +
                ColumnNames.calendarEventId.name + " text, " +
                ColumnNames.callBackPhoneNumber.name + " text, " +
                ColumnNames.confirmedDateTimeOffset.name + " text, " +
                ColumnNames.createDateTime.name + " text, " +
                ColumnNames.createDateTimeOffset.name + " text, " +
                ColumnNames.isConfirmed.name + " int, " +
                ColumnNames.isDismissed.name + " int, " +
                ColumnNames.modifiedDateTime.name + " text, " +
                ColumnNames.modifiedDateTimeMS.name + " int, " +
                ColumnNames.modifiedDateTimeOffset.name + " text, " +
                ColumnNames.requestedDateTimeOffset.name + " text, " +
                ColumnNames.userNotes.name + " text, " +
                ColumnNames.businessNotes.name + " text, " +
                ColumnNames.businessSuggestedDateTimeOffset1.name + " text, " +
                ColumnNames.businessSuggestedDateTimeOffset2.name + " text, " +
                ColumnNames.latestRequestDateTimeOffset.name + " text, " +
                ColumnNames.appointmentState.name + " int, " +
                ColumnNames.clientSelectedOption.name + " int, " +
                ColumnNames.userId.name + " int, " +
                ColumnNames.animalId.name + " int, " +
                ColumnNames.businessAccountId.name + " int, " +
                ColumnNames.placeId.name + " int, " +
                ColumnNames.pickupDateTimeOffset.name + " text, " +
                ColumnNames.confirmedLatestDateTimeOffset.name + " text, " +
                ColumnNames.requiresDuration.name + " int, " +
                ColumnNames.pickupAppointmentOnly.name + " int, " +
                ColumnNames.isChecked.name + " int, " +
                ColumnNames.existsOnServer.name + " int, " +
                ColumnNames.vetstoriaBookingURL.name +
                " text );"

    }

    /**
     * Stored by ordinal in the clientSelectedOption column; fromKey returns null for any key at or
     * beyond the number of constants.
     */
    enum class ClientSelectedOption {
        Unknown,
        Option1,
        Option2,
        Neither,
        NewClientIntervalRequested;

        companion object {
            val valuesList = values()

            fun fromKey(key: Int): ClientSelectedOption? {
                if (key >= valuesList.size) {
                    return null
                }
                return valuesList[key]
            }
        }
    }

    /**
     * fromKey maps an integer key to a constant by ordinal and returns null for keys at or beyond
     * the number of constants.
     */
    enum class ResponseMethod {
        Unknown,
        Email,
        Dashboard,
        Vetdata,
        Mobile;

        companion object {
            val valuesList = values()

            fun fromKey(key: Int): ResponseMethod? {
                if (key >= valuesList.size) {
                    return null
                }
                return valuesList[key]
            }
        }
    }

    /**
     * Stored by ordinal, so new states have to be added at the end to keep the meaning of existing
     * rows; fromKey returns null for out-of-range keys at or above the count.
     */
    enum class AppointmentState {
        ClientRequestedDate,
        BusinessViewedInitialRequest,
        BusinessConfirmed,
        BusinessSuggestedDates,
        ClientViewedSuggestedDates,
        ClientSelectedSuggestedDate,
        BusinessViewedClientSelection,
        BusinessCalledClient,
        ClientSelectedNewInterval,
        BusinessDismissed,
        ClientDismissed,
        ClientMarkedAttended,
        ReadyForPickup,
        BusinessThankYou,
        ClientReConfirmed,
        ClientConfirmedPickUp,
        ClientReadPickUp,
        VetDataHistorical;

        companion object {
            val valuesList = AppointmentState.values()
            fun fromKey(key: Int): AppointmentState? {
                if (key >= valuesList.size) {
                    return null
                }
                return valuesList[key]
            }
        }
    }

    /**
     * Each ordinal is the column index used by objectAtCursor and getRemotePrimaryColumnIndex, and
     * each name is the column name; the order must stay identical to DB_CREATE_TABLE.
     */
    enum class ColumnNames {
        _id,
        appointmentId,
        appointmentType,
        calendarEventId,
        callBackPhoneNumber,
        confirmedDateTimeOffset,
        createDateTime,
        createDateTimeOffset,
        isConfirmed,
        isDismissed,
        modifiedDateTime,
        modifiedDateTimeMS,
        modifiedDateTimeOffset,
        requestedDateTimeOffset,
        userNotes,
        businessNotes,
        businessSuggestedDateTimeOffset1,
        businessSuggestedDateTimeOffset2,
        latestRequestDateTimeOffset,
        appointmentState,
        clientSelectedOption,
        userId,
        animalId,
        businessAccountId,
        placeId,
        pickupDateTimeOffset,
        confirmedLatestDateTimeOffset,
        requiresDuration,
        pickupAppointmentOnly,
        isChecked,
        existsOnServer,
        vetstoriaBookingURL;
        companion object {
            val valuesList = values()
        }
    }
}
