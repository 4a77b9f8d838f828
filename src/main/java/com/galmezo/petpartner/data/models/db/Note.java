/*
 * Maps one animal to-do note between server JSON, a local SQLite row, the device calendar and
 * AlarmManager reminders. The JSON constructor fills a note from the server, getContentValues
 * builds an insert row, getUpdateValues builds only the columns that changed against an incoming
 * note, and objectAtCursor reads a row back and fetches the linked animal, place, user,
 * appointment and image by their ids. Creation and modified times are stored in UTC without an
 * offset, while event dates carry an offset and are formatted in the default zone.
 * addOrUpdateInCalendar and setReminderAlarms read eventDateTimeOffset, recurringFrequency and
 * animal, so those need to be set before either is called.
 */
package com.galmezo.petpartner.data.models.db;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.galmezo.petpartner.R;
import com.galmezo.petpartner.data.local.PrinoTecDB;
import com.galmezo.petpartner.data.models.ReminderType;
import com.galmezo.petpartner.data.models.state.ToDoState;
import com.galmezo.petpartner.data.models.db.place.Place;
import com.galmezo.petpartner.data.models.requests.RecurringFrequency;
import com.galmezo.petpartner.utils.receiver.AlarmReceiver;
import com.galmezo.petpartner.utils.receiver.BootReceiver;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.galmezo.petpartner.utils.CalendarHelper;
import helpers.JsonUtils;
import com.galmezo.petpartner.utils.NotificationHelper;
import helpers.ToDoDateFormatter;

import analytics.CrashLogger;

public class Note extends PrinoTecModel {

    //DB Column Names
    public enum ColumnNames {
        /**
         * objectAtCursor reads columns by ordinal, so this order must match the query's projection
         * (getDBColumnNames builds it in this order). A new column has to be added here and in
         * DB_CREATE_TABLE.
         */
        _id, noteId, calendarEventId, createDateTime, modifiedDateTime, eventDateTimeOffset, message,
        subject, locationName, userId, animalId, appointmentId, placeId, imageId, repeatFrequency, nextEventDateTimeOffset,
        sendConfirmReminder, isCompleted, existsOnServer, recurringFrequencyId, recurringFrequencyValue, recurringFrequencyInterval,
        followUpReminderId, followUpReminderValue, followUpReminderInterval;

        /**
         * values() returns a new array on every call, so this one copy is cached and shared by
         * every column lookup in this class.
         */
        public static final ColumnNames[] valuesList = ColumnNames.values();
    }

    public static String DB_TABLE_NAME = "notes";
    /**
     * Booleans are stored as int 0/1 and dates as text. The two RecurringFrequency objects are
     * split into an id, a value and an interval stored as the enum ordinal.
     */
    public static final String DB_CREATE_TABLE = "create table " + DB_TABLE_NAME
            + " (" + ColumnNames._id.name() + " integer primary key autoincrement, "
            + ColumnNames.noteId.name() + " int, "
            + ColumnNames.calendarEventId.name() + " text, "
            + ColumnNames.createDateTime.name() + " text, "
            + ColumnNames.modifiedDateTime.name() + " text, "
            + ColumnNames.eventDateTimeOffset.name() + " text, "
            + ColumnNames.message.name() + " text, "
            + ColumnNames.subject.name() + " text, "
            + ColumnNames.locationName.name() + " text, "
            + ColumnNames.userId.name() + " int, "
            + ColumnNames.animalId.name() + " int, "
            + ColumnNames.appointmentId.name() + " int, "
            + ColumnNames.placeId.name() + " int, "
            + ColumnNames.imageId.name() + " int, "
            + ColumnNames.repeatFrequency.name() + " int, "
            + ColumnNames.nextEventDateTimeOffset.name() + " text, "
            + ColumnNames.sendConfirmReminder.name() + " int, "
            + ColumnNames.isCompleted.name() + " int, "
            + ColumnNames.existsOnServer.name() + " int, "
            + ColumnNames.recurringFrequencyId.name() + " int, "
            + ColumnNames.recurringFrequencyValue.name() + " int, "
            + ColumnNames.recurringFrequencyInterval.name() + " int, "
            + ColumnNames.followUpReminderId.name() + " int, "
            + ColumnNames.followUpReminderValue.name() + " int, "
            + ColumnNames.followUpReminderInterval.name() + " int "
            + ");";

    /**
     * -1 until objectAtCursor fills it from _id. It is the local key returned by
     * getLocalPrimaryKey.
     */
    public long rowId = -1;
    /**
     * The server's id, compared by equals and returned by getRemotePrimaryKey. It also seeds the
     * alarm request codes: noteId for the event alarm and its negative for the follow-up alarm.
     */
    public long noteId = -1;
    /**
     * Row id of the device calendar event, kept as text. Empty, null or non-digit values all mean
     * there is no linked event, which both calendar methods check before parsing it.
     */
    public String calendarEventId = "";
    public Date createDateTime = new Date();
    public Date modifiedDateTime = new Date();
    /**
     * Null means the to-do has no date. Then the state is NO_DATE, isOverDue is false, and no
     * calendar entry or event alarm is made.
     */
    public Date eventDateTimeOffset = null;
    public String message = "";
    public String subject = "";
    public String locationName = "";
    /**
     * The next occurrence after rolling a recurring event forward. It is set from
     * eventDateTimeOffset by calculateNextEventDateWithCalendar.
     */
    public Date nextEventDateTimeOffset = null;
    public boolean isCompleted = false;
    public boolean sendConfirmReminder = false;
    public boolean existsOnServer = true;
    /**
     * How long after the event the follow-up alarm fires. Null or an Unknown interval makes
     * createFollowUpReminder fall back to two days.
     */
    public RecurringFrequency followUpReminder = null;
    /**
     * Repeat rule for the event. It drives the calendar RRULE, the roll-forward in
     * calculateNextValidDate and the repeating alarm period.
     */
    public RecurringFrequency recurringFrequency = null;
    /**
     * Not notes columns: colour and reminder type are kept with the to-do's temporary data in
     * TodoPreferencesUtil.
     */
    public ColorTag colorTag = null;
    public ReminderType reminderType = null;
    /**
     * Set only when the server JSON has errorMessage. In that case no other field is read from the
     * JSON.
     */
    public Error errors = null;

    /**
     * These start as empty instances rather than null. objectAtCursor replaces them with whatever
     * fetchObjectById returns for the stored ids.
     */
    public Appointment appointment = new Appointment();
    public Animal animal = new Animal();
    public Place place = new Place();
    public User user = new User();
    public ImageLinks image = new ImageLinks();
    /**
     * Read only by createRelatedObjects, where its first entry takes precedence over image.
     */
    public ArrayList<ImageLinks> images = new ArrayList<>();

    public Note() {
    }

    /**
     * Reads a server JSON object. createDateTime and modifiedDateTime use the no-offset UTC
     * pattern, while eventDateTimeOffset must carry an offset such as "-0500". A JSONException
     * stops reading partway and leaves the rest of the fields at their defaults.
     */
    public Note(JSONObject json) {
        try {
            // An error response fills only errors and returns. The note keeps noteId -1 and every
            // other default.
            if (!json.isNull("errorMessage")) {
                errors = new Error(JsonUtils.getString(json, "errorMessage"), JsonUtils.getString(json, "errorType"));
                return;
            }

            existsOnServer = true;
            noteId = JsonUtils.getLong(json, ColumnNames.noteId.name());
            calendarEventId = JsonUtils.getString(json, ColumnNames.calendarEventId.name());
            message = JsonUtils.getString(json, ColumnNames.message.name());
            subject = JsonUtils.getString(json, ColumnNames.subject.name());
            locationName = JsonUtils.getString(json, ColumnNames.locationName.name());
            isCompleted = JsonUtils.getBoolean(json, ColumnNames.isCompleted.name());
            sendConfirmReminder = JsonUtils.getBoolean(json, ColumnNames.sendConfirmReminder.name());

            // The nested object supplies id, interval and value. With
            // {"recurringFrequencyId":3,"interval":2,"value":1} the constructor gets (3, 1, 2), so
            // value comes before interval.
            if (!json.isNull("recurringFrequency")) {
                int recurringFrequencyId = JsonUtils.getInt(json.getJSONObject("recurringFrequency"), "recurringFrequencyId");
                int recurringFrequencyInterval = JsonUtils.getInt(json.getJSONObject("recurringFrequency"), "interval");
                int recurringFrequencyValue = JsonUtils.getInt(json.getJSONObject("recurringFrequency"), "value");
                recurringFrequency = new RecurringFrequency(recurringFrequencyId, recurringFrequencyValue, recurringFrequencyInterval);
            }

            if (!json.isNull("followUpReminder")) {
                int recurringFrequencyId = JsonUtils.getInt(json.getJSONObject("followUpReminder"), "recurringFrequencyId");
                int recurringFrequencyInterval = JsonUtils.getInt(json.getJSONObject("followUpReminder"), "interval");
                int recurringFrequencyValue = JsonUtils.getInt(json.getJSONObject("followUpReminder"), "value");
                followUpReminder = new RecurringFrequency(recurringFrequencyId, recurringFrequencyValue, recurringFrequencyInterval);
            }


            String strCreateDate = JsonUtils.getString(json, ColumnNames.createDateTime.name());
            String strUpdateDate = JsonUtils.getString(json, ColumnNames.modifiedDateTime.name());
            String strEventDate = JsonUtils.getString(json, ColumnNames.eventDateTimeOffset.name());

            // df reads server create and modified times as UTC wall time. df2 reads event times
            // whose own offset fixes the instant, so its default zone matters only for formatting.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
            df2.setTimeZone(TimeZone.getDefault());

            // All three parses share one try. If the creation time fails, modified and event dates
            // are not read and keep their defaults.
            try {
                createDateTime = df.parse(strCreateDate);
                modifiedDateTime = df.parse(strUpdateDate);
                eventDateTimeOffset = df2.parse(strEventDate);
            } catch (ParseException e) {
            }

            // Only the first element of "images" is used, and it goes into image, not the images
            // list.
            if (!json.isNull("images")) {
                JSONArray imageJSON = json.getJSONArray("images");
                if (imageJSON != null && imageJSON.length() > 0) {
                    JSONObject jsonObject = imageJSON.getJSONObject(0);
                    image = new ImageLinks();
                    image = new Gson().fromJson(jsonObject.toString(), ImageLinks.class);
                }
            }
            // Each nested object is turned into its model with Gson. A missing or JSON-null key
            // keeps the empty default instance.
            if (!json.isNull("animal")) {
                animal = new Animal();
                animal = new Gson().fromJson(json.getJSONObject("animal").toString(), Animal.class);
            }
            if (!json.isNull("appointment")) {
                appointment = new Appointment();
                appointment = new Gson().fromJson(json.getJSONObject("appointment").toString(), Appointment.class);
            }
            if (!json.isNull("place")) {
                place = new Place();
                place = new Gson().fromJson(json.getJSONObject("place").toString(), Place.class);
            }
            if (!json.isNull("user")) {
                user = new User();
                user = new Gson().fromJson(json.getJSONObject("user").toString(), User.class);
            }
        } catch (JSONException e) {
            // The exception is only printed. Fields already read stay set and the later ones keep
            // their defaults.
            e.printStackTrace();
        }
    }

    @Override
    public void createRelatedObjects(PrinoTecDB db) {
        // Saves only one image row: the first of images if it has a positive id, otherwise image
        // if its id is positive. An id of 0 or below saves nothing.
        if (images != null && images.size() > 0 && images.get(0).getImageId() > 0) {
            db.createDBObject(images.get(0));
        } else if (image != null && image.getImageId() > 0) {
            db.createDBObject(image);
        }
    }

    @Override
    public String getDBTableName() {
        return DB_TABLE_NAME;
    }

    @Override
    public ContentValues getContentValues() {
        // Builds the row for an insert. Null recurrence, null event dates and related objects
        // without a positive id leave their columns out, so they are stored as NULL.
        // objectAtCursor reads a NULL int as 0, which means none.
        ContentValues values = new ContentValues();
        values.put(ColumnNames.noteId.name(), noteId);
        values.put(ColumnNames.calendarEventId.name(), calendarEventId);
        values.put(ColumnNames.message.name(), message);
        values.put(ColumnNames.subject.name(), subject);
        values.put(ColumnNames.locationName.name(), locationName);
        // ContentValues stores these booleans as 1/0; objectAtCursor treats any non-zero value as
        // true.
        values.put(ColumnNames.existsOnServer.name(), existsOnServer);
        values.put(ColumnNames.isCompleted.name(), isCompleted);
        values.put(ColumnNames.sendConfirmReminder.name(), sendConfirmReminder);

        // The interval is stored as its enum ordinal, and objectAtCursor hands that int back to
        // setInterval.
        if (recurringFrequency != null) {
            values.put(ColumnNames.recurringFrequencyId.name(), recurringFrequency.getRecurringFrequencyId());
            values.put(ColumnNames.recurringFrequencyInterval.name(), recurringFrequency.getInterval().ordinal());
            values.put(ColumnNames.recurringFrequencyValue.name(), recurringFrequency.getValue());
        }

        if (followUpReminder != null) {
            values.put(ColumnNames.followUpReminderId.name(), followUpReminder.getRecurringFrequencyId());
            values.put(ColumnNames.followUpReminderInterval.name(), followUpReminder.getInterval().ordinal());
            values.put(ColumnNames.followUpReminderValue.name(), followUpReminder.getValue());
        }

        // Creation and modified times are written in UTC without an offset, matching what the JSON
        // constructor and objectAtCursor parse.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));

        String strDate = df.format(createDateTime);
        values.put(ColumnNames.createDateTime.name(), strDate);
        strDate = df.format(modifiedDateTime);
        values.put(ColumnNames.modifiedDateTime.name(), strDate);

        // The same offset pattern that objectAtCursor parses. A null event date leaves its column
        // unset.
        df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        df.setTimeZone(TimeZone.getDefault());
        if (eventDateTimeOffset != null) {
            strDate = df.format(eventDateTimeOffset);
            values.put(ColumnNames.eventDateTimeOffset.name(), strDate);
        }
        if (nextEventDateTimeOffset != null) {
            strDate = df.format(nextEventDateTimeOffset);
            values.put(ColumnNames.nextEventDateTimeOffset.name(), strDate);
        }
        // Foreign ids are written only when positive. A default empty object, or -1, leaves the
        // column NULL.
        if (user != null && user.getUserId() > 0) {
            values.put(ColumnNames.userId.name(), user.getUserId());
        }
        if (animal != null && animal.getAnimalId() > 0) {
            values.put(ColumnNames.animalId.name(), animal.getAnimalId());
        }
        if (place != null && place.placeId > 0) {
            values.put(ColumnNames.placeId.name(), place.placeId);
        }
        if (appointment != null && appointment.getAppointmentId() > 0) {
            values.put(ColumnNames.appointmentId.name(), appointment.getAppointmentId());
        }

        if (image != null && image.getImageId() > 0) {
            values.put(ColumnNames.imageId.name(), image.getImageId());
        }
        return values;
    }

    @Override
    public long getLocalPrimaryKey() {
        return rowId;
    }

    @Override
    public long getRemotePrimaryKey() {
        return noteId;
    }

    @Override
    public int getRemotePrimaryColumnIndex() {
        // An index into the projection from getDBColumnNames, which lists columns in enum order.
        // Here that is 1, the noteId column.
        return ColumnNames.noteId.ordinal();
    }

    @Override
    public String[] getDBColumnNames() {
        // The projection follows the enum's declaration order, which is what lets objectAtCursor
        // read each column by its ordinal.
        String[] columns = new String[ColumnNames.valuesList.length];
        for (int i = 0; i < columns.length; i++) {
            columns[i] = ColumnNames.valuesList[i].toString();
        }
        return columns;
    }

    @Override
    public ContentValues getUpdateValues(PrinoTecModel modelObject) {
        ContentValues values = new ContentValues();
        // Compares the incoming lhsNote with this stored note and returns the columns to write.
        // Text and flags are written only when they differ, recurrence and follow-up are always
        // written, and foreign ids are written only when the incoming one is positive and new.
        // modifiedDateTime, createDateTime and eventDateTimeOffset are written whenever they are
        // set.
        Note lhsNote = (Note) modelObject;

        //CalendarEventId
        if (!TextUtils.isEmpty(lhsNote.calendarEventId) &&
                !lhsNote.calendarEventId.equals(calendarEventId)) {
            // A non-empty incoming id that differs replaces the stored one. An empty or null
            // incoming id writes "", so the calendar link is cleared. An equal non-empty id writes
            // nothing.
            values.put(ColumnNames.calendarEventId.name(), lhsNote.calendarEventId);
        } else if (TextUtils.isEmpty(lhsNote.calendarEventId) || lhsNote.calendarEventId == null) {
            values.put(ColumnNames.calendarEventId.name(), "");
        }

        //Message
        if (!lhsNote.message.equals(message)) {
            // equals is called on the incoming value, so the incoming message, subject and
            // locationName must be non-null.
            values.put(ColumnNames.message.name(), lhsNote.message);
        }

        //Subject
        if (!lhsNote.subject.equals(subject)) {
            values.put(ColumnNames.subject.name(), lhsNote.subject);
        }

        //Location Name
        if (!lhsNote.locationName.equals(locationName)) {
            values.put(ColumnNames.locationName.name(), lhsNote.locationName);
        }

        //IsCompleted
        if (lhsNote.isCompleted != isCompleted) {
            values.put(ColumnNames.isCompleted.name(), lhsNote.isCompleted);
        }

        //SendConfirmReminder
        if (lhsNote.sendConfirmReminder != sendConfirmReminder) {
            values.put(ColumnNames.sendConfirmReminder.name(), lhsNote.sendConfirmReminder);
        }

        //RecurringFrequency
        values.put(ColumnNames.recurringFrequencyId.name(), lhsNote.recurringFrequency != null ?
                lhsNote.recurringFrequency.getRecurringFrequencyId() : 0);

        // The recurrence and follow-up columns are written on every update, with 0 when absent.
        // objectAtCursor reads interval 0 or value 0 back as no recurrence.
        values.put(ColumnNames.recurringFrequencyInterval.name(), lhsNote.recurringFrequency != null ?
                lhsNote.recurringFrequency.getInterval().ordinal() : 0);

        values.put(ColumnNames.recurringFrequencyValue.name(), lhsNote.recurringFrequency != null ?
                lhsNote.recurringFrequency.getValue() : 0);

        values.put(ColumnNames.followUpReminderId.name(), lhsNote.followUpReminder != null ?
                lhsNote.followUpReminder.getRecurringFrequencyId() : 0);

        values.put(ColumnNames.followUpReminderInterval.name(), lhsNote.followUpReminder != null ?
                lhsNote.followUpReminder.getInterval().ordinal() : 0);

        values.put(ColumnNames.followUpReminderValue.name(), lhsNote.followUpReminder != null ?
                lhsNote.followUpReminder.getValue() : 0);


        //***Foreign Key Related Objects***//
        if (image != null && image.getImageId() != 0) {
            // The stored note already links an image. It is replaced only by a different positive
            // incoming id, and an incoming id of 0 or -1 never clears the link.
            if (lhsNote.image != null && lhsNote.image.getImageId() > 0 && lhsNote.image.getImageId() != image.getImageId()) {
                values.put(ColumnNames.imageId.name(), lhsNote.image.getImageId());
            }
        } else if (lhsNote.image != null && lhsNote.image.getImageId() > 0) {
            // The stored note has no image, so any positive incoming id is written.
            values.put(ColumnNames.imageId.name(), lhsNote.image.getImageId());
        }
        // Place, animal, appointment and user follow the same rule as image. For example, stored
        // animal 4 with incoming 9 writes 9, incoming 0 writes nothing, and stored 0 with incoming
        // 9 writes 9.
        if (place != null && place.placeId != 0) {
            if (lhsNote.place != null && lhsNote.place.placeId > 0 && lhsNote.place.placeId != place.placeId) {
                values.put(ColumnNames.placeId.name(), lhsNote.place.placeId);
            }
        } else if (lhsNote.place != null && lhsNote.place.placeId > 0) {
            values.put(ColumnNames.placeId.name(), lhsNote.place.placeId);
        }
        if (animal != null && animal.getAnimalId() != 0) {
            if (lhsNote.animal != null && lhsNote.animal.getAnimalId() > 0 && lhsNote.animal.getAnimalId() != animal.getAnimalId()) {
                values.put(ColumnNames.animalId.name(), lhsNote.animal.getAnimalId());
            }
        } else if (lhsNote.animal != null && lhsNote.animal.getAnimalId() > 0) {
            values.put(ColumnNames.animalId.name(), lhsNote.animal.getAnimalId());
        }
        if (appointment != null && appointment.getAppointmentId() != 0) {
            if (lhsNote.appointment != null && lhsNote.appointment.getAppointmentId() > 0 && lhsNote.appointment.getAppointmentId() != appointment.getAppointmentId()) {
                values.put(ColumnNames.appointmentId.name(), lhsNote.appointment.getAppointmentId());
            }
        } else if (lhsNote.appointment != null && lhsNote.appointment.getAppointmentId() > 0) {
            values.put(ColumnNames.appointmentId.name(), lhsNote.appointment.getAppointmentId());
        }
        if (user != null && user.getUserId() != 0) {
            if (lhsNote.user != null && lhsNote.user.getUserId() > 0 && lhsNote.user.getUserId() != user.getUserId()) {
                values.put(ColumnNames.userId.name(), lhsNote.user.getUserId());
            }
        } else if (lhsNote.user != null && lhsNote.user.getUserId() > 0) {
            values.put(ColumnNames.userId.name(), lhsNote.user.getUserId());
        }

        //***Date Objects***//
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        // The same no-offset UTC pattern used on insert, so updated and inserted rows parse alike.
        df.setTimeZone(TimeZone.getTimeZone("UTC"));

        // These are written whenever present, even when unchanged.
        if (lhsNote.modifiedDateTime != null) {
            String strDate = df.format(lhsNote.modifiedDateTime);
            values.put(ColumnNames.modifiedDateTime.name(), strDate);
        }
        if (lhsNote.createDateTime != null) {
            String strDate = df.format(lhsNote.createDateTime);
            values.put(ColumnNames.createDateTime.name(), strDate);
        }

        df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        df.setTimeZone(TimeZone.getDefault());
        // Always written: "" is read back by objectAtCursor as no event date.
        if (lhsNote.eventDateTimeOffset != null) {
            String strDate = df.format(lhsNote.eventDateTimeOffset);
            values.put(ColumnNames.eventDateTimeOffset.name(), strDate);
        } else {
            values.put(ColumnNames.eventDateTimeOffset.name(), "");
        }
        // Written when the incoming next date is set and is new or differs to the millisecond. A
        // null incoming value never clears the column.
        if (lhsNote.nextEventDateTimeOffset != null && (nextEventDateTimeOffset == null || (lhsNote.nextEventDateTimeOffset.compareTo(nextEventDateTimeOffset) != 0))) {
            String strDate = df.format(lhsNote.nextEventDateTimeOffset);
            values.put(ColumnNames.nextEventDateTimeOffset.name(), strDate);
        }

        return values;
    }

    @Override
    public Note objectAtCursor(PrinoTecDB db, Cursor c) {
        // Builds a Note from the current row, reading each column by enum ordinal. This only works
        // with a cursor whose projection came from getDBColumnNames. Related objects are then
        // loaded from their own tables by the stored ids.
        Note note = new Note();

        // rowId is filled only here, so notes built by the constructors keep -1.
        note.rowId = c.getLong(ColumnNames._id.ordinal());
        note.noteId = c.getLong(ColumnNames.noteId.ordinal());
        note.calendarEventId = c.getString(ColumnNames.calendarEventId.ordinal());
        note.message = c.getString(ColumnNames.message.ordinal());
        note.subject = c.getString(ColumnNames.subject.ordinal());
        note.locationName = c.getString(ColumnNames.locationName.ordinal());

        // Any non-zero int counts as true, which covers the 1 that ContentValues stores for true.
        if (c.getInt(ColumnNames.sendConfirmReminder.ordinal()) != 0) {
            note.sendConfirmReminder = true;
        } else {
            note.sendConfirmReminder = false;
        }

        if (c.getInt(ColumnNames.isCompleted.ordinal()) != 0) {
            note.isCompleted = true;
        } else {
            note.isCompleted = false;
        }

        // Rebuilt only when both interval and value are non-zero. This matches the 0s that
        // getUpdateValues writes for "none".
        if (c.getInt(ColumnNames.recurringFrequencyInterval.ordinal()) != 0 && c.getInt(ColumnNames.recurringFrequencyValue.ordinal()) != 0) {
            note.recurringFrequency = new RecurringFrequency();
            note.recurringFrequency.setRecurringFrequencyId(c.getInt(ColumnNames.recurringFrequencyId.ordinal()));
            note.recurringFrequency.setInterval(c.getInt(ColumnNames.recurringFrequencyInterval.ordinal()));
            note.recurringFrequency.setValue(c.getInt(ColumnNames.recurringFrequencyValue.ordinal()));
        }

        if (c.getInt(ColumnNames.followUpReminderInterval.ordinal()) != 0 && c.getInt(ColumnNames.followUpReminderValue.ordinal()) != 0) {
            note.followUpReminder = new RecurringFrequency();
            note.followUpReminder.setRecurringFrequencyId(c.getInt(ColumnNames.followUpReminderId.ordinal()));
            note.followUpReminder.setInterval(c.getInt(ColumnNames.followUpReminderInterval.ordinal()));
            note.followUpReminder.setValue(c.getInt(ColumnNames.followUpReminderValue.ordinal()));
        }

        // One formatter is reused: first the UTC pattern for the creation and modified times, then
        // the offset pattern for the event dates.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        String strDate;

        try {
            strDate = c.getString(ColumnNames.createDateTime.ordinal());
            if (!TextUtils.isEmpty(strDate)) {
                note.createDateTime = df.parse(strDate);
            }
            strDate = c.getString(ColumnNames.modifiedDateTime.ordinal());
            if (!TextUtils.isEmpty(strDate)) {
                note.modifiedDateTime = df.parse(strDate);
            }

            // applyPattern keeps the formatter's zone, so the zone is reset right after to format
            // and parse like getContentValues.
            df.applyPattern("yyyy-MM-dd'T'HH:mm:ssZ");
            df.setTimeZone(TimeZone.getDefault());
            strDate = c.getString(ColumnNames.eventDateTimeOffset.ordinal());
            if (!TextUtils.isEmpty(strDate)) {
                note.eventDateTimeOffset = df.parse(strDate);
            }
            strDate = c.getString(ColumnNames.nextEventDateTimeOffset.ordinal());
            if (!TextUtils.isEmpty(strDate)) {
                note.nextEventDateTimeOffset = df.parse(strDate);
            }
        } catch (ParseException e) {
            // A parse failure skips any dates after the bad one and clears createDateTime. Dates
            // parsed before the failure keep their values.
            note.createDateTime = null;
        }

        // getInt gives 0 for a NULL column, so a note saved without a link asks fetchObjectById
        // for id 0.
        note.animal = (Animal)db.fetchObjectById(new Animal(), c.getInt(ColumnNames.animalId.ordinal()));
        note.place = (Place) db.fetchObjectById(new Place(), c.getInt(ColumnNames.placeId.ordinal()));
        note.user = (User)db.fetchObjectById(new User(), c.getInt(ColumnNames.userId.ordinal()));
        note.appointment = (Appointment) db.fetchObjectById(new Appointment(), c.getInt(ColumnNames.appointmentId.ordinal()));

        note.image = (ImageLinks) db.fetchObjectById(new ImageLinks(), c.getInt(ColumnNames.imageId.ordinal()));

        return note;
    }

    public Note ObjectFromJSON(JSONObject json) {
        // A null json gives null rather than an empty Note.
        return (json != null) ? new Note(json) : null;
    }

    @Override
    public Note clone() {
        // Copies references, not objects, so the clone shares the same Date, Animal, ImageLinks
        // and RecurringFrequency instances. rowId, nextEventDateTimeOffset, place, user,
        // appointment, existsOnServer, images and the unsaved tags keep their Note() defaults.
        Note cloned = new Note();
        cloned.animal = animal;
        cloned.image = image;
        cloned.noteId = noteId;
        cloned.subject = subject;
        cloned.message = message;
        cloned.calendarEventId = calendarEventId;
        cloned.locationName = locationName;
        cloned.createDateTime = createDateTime;
        cloned.modifiedDateTime = modifiedDateTime;
        cloned.eventDateTimeOffset = eventDateTimeOffset;
        cloned.sendConfirmReminder = sendConfirmReminder;
        cloned.isCompleted = isCompleted;
        cloned.recurringFrequency = recurringFrequency;
        cloned.followUpReminder = followUpReminder;
        return cloned;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Note)) {
            return false;
        }

        // Two notes not yet on the server both have noteId -1, so they compare equal.
        Note rhs = (Note) obj;
        //Only the noteId determines equality
        return rhs.noteId == noteId;
    }

    //**Model Conveniences**//
    public String recurrenceRuleForRepeatFrequency() {
        // Builds the calendar RRULE string from the interval and value. For example, Weeks with
        // value 2 gives "FREQ=WEEKLY;INTERVAL=2". Any other interval, or no recurrence, gives "",
        // which addOrUpdateInCalendar treats as a one-off event.
        if (recurringFrequency != null) {
            int frequencyValue = recurringFrequency.getValue();
            switch (recurringFrequency.getInterval()) {
                case Days:
                    return String.format(Locale.US, "FREQ=DAILY;INTERVAL=%d", frequencyValue);
                case Weeks:
                    return String.format(Locale.US, "FREQ=WEEKLY;INTERVAL=%d", frequencyValue);
                case Months:
                    return String.format(Locale.US, "FREQ=MONTHLY;INTERVAL=%d", frequencyValue);
                case Years:
                    return String.format(Locale.US, "FREQ=YEARLY;INTERVAL=%d", frequencyValue);
                default:
                    return "";
            }
        }

        return "";
    }

    public String getHomePageFormattedEventDate(DateFormat df) {
        String formatDate = "";
        // Returns "" when the formatter or the event date is missing, so callers can show the
        // result without checking.
        if (df != null && eventDateTimeOffset != null) {
            formatDate = String.format("%s", df.format(eventDateTimeOffset));
        }

        return formatDate;
    }

    /**
     * Where the to-do's event date stands against now: no date gives NO_DATE, a date already
     * passed LATE, a later time on the same day ON_TIME and any later day EARLY.
     */
    public ToDoState calculateUpcomingToDoState(Date now) {
        if (eventDateTimeOffset == null) {
            return ToDoState.NO_DATE;
        }
        if (eventDateTimeOffset.before(now)) {
            return ToDoState.LATE;
        }
        // Calendar.getInstance uses the default zone, so "same day" means the same local date. An
        // event at 23:00 tonight is ON_TIME at 09:00 today, while one at 00:30 tomorrow is EARLY.
        Calendar eventCalendar = Calendar.getInstance();
        eventCalendar.setTime(eventDateTimeOffset);
        Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.setTime(now);
        if (eventCalendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR)
                && eventCalendar.get(Calendar.DAY_OF_YEAR) == nowCalendar.get(Calendar.DAY_OF_YEAR)) {
            return ToDoState.ON_TIME;
        }
        return ToDoState.EARLY;
    }

    /**
     * The state at the current time.
     */
    public ToDoState getUpcomingToDoState() {
        return calculateUpcomingToDoState(new Date());
    }

    /**
     * Unlike LATE from calculateUpcomingToDoState, a completed note with a past date is not
     * overdue.
     */
    public boolean isOverDue() {
        //Return false if there is no event date
        if (eventDateTimeOffset == null) {
            return false;
        }
        //Return true if date has passed and isCompleted field is false
        return eventDateTimeOffset.before(new Date()) && !isCompleted;
    }

    /**
     * Deletes the linked calendar event and returns the provider's count of deleted rows. It
     * returns 0 without a query when there is no context or the id is empty or not all digits.
     */
    public int deleteCalendarEvent(Context context) {
        int rowsDeleted = 0;

        // isDigitsOnly guards the Long.parseLong below against ids that are not numbers.
        if (context == null || TextUtils.isEmpty(calendarEventId)
                || !TextUtils.isDigitsOnly(calendarEventId)) {
            return 0;
        }

        ContentResolver cr = context.getContentResolver();
        // Events.CONTENT_URI with the id appended addresses that one event row.
        Uri deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI,
                Long.parseLong(calendarEventId));

        rowsDeleted = cr.delete(deleteUri, null, null);

        if (rowsDeleted > 0) {
            // The id is cleared only on the in-memory note. Saving that change is left to the
            // caller, for example through getUpdateValues, which writes "" for it.
            calendarEventId = null;
        }

        return rowsDeleted;
    }

    public void addOrUpdateInCalendar(Context passedContext) {
        // Syncs the note to the primary device calendar, updating the linked event when
        // calendarEventId is numeric and inserting a new one otherwise. It needs an event date, a
        // context, calendar permission and a primary calendar id of 0 or more. The title uses
        // animal.getFirstName(), so animal must be set.
        if (eventDateTimeOffset == null || passedContext == null) {
            return;
        }

        if (!CalendarHelper.CalendarQuery.hasCalendarPermissions(passedContext)) {
            return;
        }

        // A negative id means no calendar was found. That is recorded to Crashlytics and nothing
        // is written.
        long calID = CalendarHelper.CalendarQuery.getPrimaryCalendarId(passedContext);

        if (calID < 0L) {
            FirebaseCrashlytics.getInstance().recordException(new Exception("No calendar detected..."));
            return;
        }

        ContentResolver cr = passedContext.getContentResolver();

        //If calendar event exists, find and edit that, otherwise create it
        ContentValues values = new ContentValues();

        // The event start is the exact instant of eventDateTimeOffset. EVENT_TIMEZONE below
        // records the device zone's ID alongside it.
        Calendar cal = Calendar.getInstance();
        cal.setTime(eventDateTimeOffset);

        TimeZone timeZone = TimeZone.getDefault();

        // Updating an existing event sets every field again, title and description included, so
        // edits to the note reach the calendar.
        if (!TextUtils.isEmpty(calendarEventId) && TextUtils.isDigitsOnly(calendarEventId)) {
            //Update already created event
            values.put(CalendarContract.Events.TITLE, subject + " for " + animal.getFirstName());
            String footer = passedContext.getString(R.string.created_by_prinotec);
            if (!TextUtils.isEmpty(message)) {
                values.put(CalendarContract.Events.DESCRIPTION, message + "\n\n - " + footer);
            } else {
                values.put(CalendarContract.Events.DESCRIPTION, footer);
            }

            String rrule = recurrenceRuleForRepeatFrequency();
            values.put(CalendarContract.Events.RRULE, rrule);

            values.put(CalendarContract.Events.DTSTART, cal.getTimeInMillis());
            // The calendar provider takes DTEND for one-off events and DURATION for recurring
            // ones. A one-off ends 3,600,000 ms (one hour) after the start, and a recurring event
            // gets "P3600S" with DTEND cleared, so switching kinds on update leaves no stale
            // field.
            if (TextUtils.isEmpty(rrule)) {
                //For now we want 1 hour events on the calendar
                values.put(CalendarContract.Events.DTEND, (cal.getTimeInMillis() + 1000 * 60 * 60));
                values.put(CalendarContract.Events.DURATION, "");
            } else {
                values.put(CalendarContract.Events.DTEND, "");
                //3600 seconds in one hour
                values.put(CalendarContract.Events.DURATION, "P3600S");
            }
            values.put(CalendarContract.Events.EVENT_TIMEZONE, timeZone.getID());

            Uri updateUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI,
                    Long.parseLong(calendarEventId));

            cr.update(updateUri, values, null, null);

        } else {
            // A new event gets only the field its kind needs: DTEND for a one-off and DURATION for
            // a recurring event, each one hour long.
            String rrule = recurrenceRuleForRepeatFrequency();

            //Create new event
            values.put(CalendarContract.Events.RRULE, recurrenceRuleForRepeatFrequency());

            //For now we want 1 hour events on the calendar
            values.put(CalendarContract.Events.DTSTART, cal.getTimeInMillis());
            if (TextUtils.isEmpty(rrule)) {
                values.put(CalendarContract.Events.DTEND, cal.getTimeInMillis() + (1000 * 60 * 60));
            } else {
                values.put(CalendarContract.Events.DURATION, "P3600S");
            }

            values.put(CalendarContract.Events.EVENT_TIMEZONE, timeZone.getID());

            values.put(CalendarContract.Events.TITLE, subject + " for " + animal.getFirstName());
            String footer = passedContext.getString(R.string.created_by_prinotec);
            if (!TextUtils.isEmpty(message)) {
                values.put(CalendarContract.Events.DESCRIPTION, message + "\n\n - " + footer);
            } else {
                values.put(CalendarContract.Events.DESCRIPTION, footer);
            }
            values.put(CalendarContract.Events.CALENDAR_ID, calID);

            Uri resultUri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
            // The inserted row's URI ends in the new event id, which becomes calendarEventId on
            // this note only. The caller must save the note to keep the link.
            calendarEventId = resultUri.getLastPathSegment();

            //Reminder insert:

            ContentValues reminderValues = new ContentValues();
            // MINUTES 0 with METHOD_ALERT asks the calendar to alert at the event's start time.
            reminderValues.put(CalendarContract.Reminders.MINUTES, 0);
            reminderValues.put(CalendarContract.Reminders.EVENT_ID, calendarEventId);
            reminderValues.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);

            cr.insert(CalendarContract.Reminders.CONTENT_URI, reminderValues);
        }
    }

    public void calculateNextEventDateWithCalendar(Calendar calendar) {
        // Needs an event date and a calendar. The passed Calendar is used for the arithmetic, so
        // it ends up set to the result.
        if (eventDateTimeOffset == null || calendar == null) {
            return;
        }

        //If next event date = null, use event date for our calculations
        if (nextEventDateTimeOffset == null) {
            // With no earlier occurrence, rolling starts from the original event date. Later calls
            // start from the last next date.
            nextEventDateTimeOffset = eventDateTimeOffset;
        }

        nextEventDateTimeOffset = calculateNextValidDate(calendar, nextEventDateTimeOffset, recurringFrequency);
    }

    /**
     * Rolls a past date forward by whole recurrence steps until it is no longer before now. A date
     * that is already now or later comes back unchanged, as does a past date whose value is 0 or
     * whose interval is Unknown. For example, with 2 days and a date 5 days ago, it steps to 3
     * days ago, then 1 day ago, then 1 day ahead.
     */
    public static Date calculateNextValidDate(Calendar passedInCalendar, Date passedDate, RecurringFrequency passedRecurringFrequency) {
        Date currentDate = new Date();
        RecurringFrequency recurringFrequency = passedRecurringFrequency;
        if (recurringFrequency == null) {
            recurringFrequency = new RecurringFrequency();
        }

        // passedInCalendar is overwritten and then advanced in place, so a caller's Calendar loses
        // its previous time.
        passedInCalendar.setTime(passedDate);

        // Seconds, Minutes, Hours and Days all step by DAY_OF_YEAR. Only Weeks, Months and Years
        // get their own field.
        if (passedDate.before(currentDate)) {
            int calendarField;

            switch (recurringFrequency.getInterval()) {
                case Weeks:
                    calendarField = Calendar.WEEK_OF_YEAR;
                    break;
                case Months:
                    calendarField = Calendar.MONTH;
                    break;
                case Years:
                    calendarField = Calendar.YEAR;
                    break;
                default:
                    calendarField = Calendar.DAY_OF_YEAR;
                    break;
            }

            int value = recurringFrequency.getValue();

            // Checked before the loop, because a step of 0 would never move the date past now and
            // the loop would not end.
            if (value == 0 || recurringFrequency.getInterval() == RecurringFrequency.UnitOfTime.Unknown) {
                return passedDate;
            }

            // Calendar.add on DAY_OF_YEAR, MONTH or YEAR rolls into the next year as needed. A
            // month step from the 31st lands on the last day of a shorter month.
            while (passedDate.before(currentDate)) {
                passedInCalendar.add(calendarField, value);
                passedDate = passedInCalendar.getTime();
            }
        }

        return passedDate;
    }

    public void deleteReminderAlarms(Context context) {
        CrashLogger.log(getClass().getSimpleName(), "Deleting Reminder Alarms.");
        if (context == null) {
            CrashLogger.logForClass(getClass(), "Null context: could not delete reminder alarm.");
            return;
        }

        // A PendingIntent matches by request code and an Intent with the same component, and
        // extras are ignored. So these rebuilt intents cancel the alarms that setReminderAlarms
        // and createFollowUpReminder registered.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        alarmIntent.putExtra("noteId", noteId);
        PendingIntent pendingIntentAlarm = PendingIntent.getBroadcast(context, (int) noteId,
                alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        alarmManager.cancel(pendingIntentAlarm);

        // The follow-up alarm is registered under the negated note id, which keeps it apart from
        // the event alarm's code.
        int uniqueFollowUpId = - (int) noteId;

        PendingIntent pendingIntentRefireAlarm = PendingIntent.getBroadcast(context, uniqueFollowUpId,
                alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        alarmManager.cancel(pendingIntentRefireAlarm);
    }

    /**
     * Schedules this note's alarms. Old ones are cancelled first, a past date is rolled to its
     * next occurrence, then either the event alarm plus its follow-up is set, or only the
     * follow-up when no event alarm applies. Nothing is scheduled without a context or when
     * notifications are not allowed.
     */
    public void setReminderAlarms(Context context) {
        if (context == null) {
            CrashLogger.logForClass(getClass(), "Null context: could not set reminder alarm.");
            return;
        }
        // Returning here also leaves any previously set alarms in place, because
        // deleteReminderAlarms runs only after this check.
        if (!NotificationHelper.NotificationSupport.areNotificationsAllowed(context)) {
            return;
        }

        RecurringFrequency tempRecurringFrequency = recurringFrequency;
        if (tempRecurringFrequency == null) {
            tempRecurringFrequency = new RecurringFrequency();
        }

        // Cancelling first means that calling this again after an edit replaces the alarms instead
        // of adding to them.
        deleteReminderAlarms(context);

        Calendar cal = Calendar.getInstance();
        Date tempDate = eventDateTimeOffset;
        Date now = new Date();

        // A recurring event already passed is rolled forward to its next occurrence first.
        if (tempDate != null && tempDate.before(new Date())) {
            // For a one-off event, calculateNextValidDate returns the past date unchanged, and the
            // checks below then skip the event alarm.
            tempDate = calculateNextValidDate(cal, eventDateTimeOffset, recurringFrequency);
        }

        // The event alarm needs an incomplete note with sendConfirmReminder set, a date not in the
        // past and an animal for the text. Otherwise control falls through to the follow-up-only
        // path.
        if (!isCompleted && sendConfirmReminder && tempDate != null && !tempDate.before(new Date()) && animal != null) {
            //If the event date is in the past, move it to the next valid date before the alarm is set
            if (tempDate.before(new Date())) {
                tempDate = calculateNextValidDate(cal, eventDateTimeOffset, recurringFrequency);
            }

            // AlarmManager forgets its alarms when the device restarts, so the BootReceiver
            // component is switched on before alarms exist.
            ComponentName receiver = new ComponentName(context, BootReceiver.class);
            PackageManager pm = context.getPackageManager();

            pm.setComponentEnabledSetting(receiver,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);

            String title = subject + " for " + animal.getFirstName();

            DateFormat formatter = new SimpleDateFormat("h:mm aa", Locale.US);
            String message = subject + " for " + animal.getFirstName() + " @ " + formatter.format(tempDate);

            formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
            formatter.setTimeZone(TimeZone.getDefault());

            Intent alarmIntent = new Intent(context, AlarmReceiver.class);

            alarmIntent.putExtra("noteId", noteId);
            // The fire time is also passed as text in the offset pattern that the rest of this
            // class parses.
            alarmIntent.putExtra("eventDateTimeOffset", formatter.format(tempDate));
            alarmIntent.putExtra("isEventAlarm", true);
            alarmIntent.putExtra("title", context.getString(R.string.app_name));
            alarmIntent.putExtra("tickerText", title);
            alarmIntent.putExtra("alert", message);
            alarmIntent.putExtra("longMessage", message);
            alarmIntent.putExtra("playSound", true);

            // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
            // code. FLAG_IMMUTABLE is set so the intent cannot be changed by whoever receives it.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) noteId,
                    alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            AlarmManager alarmManager = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);

            // A positive period from the recurrence makes a repeating alarm. Zero, for no
            // recurrence or Unknown, makes a single exact alarm that setExactAndAllowWhileIdle can
            // fire even when the device is idle.
            long repeatTime = determineRepeatFrequencyMillis(tempDate, tempRecurringFrequency);

            if (repeatTime > 0) {
                CrashLogger.logForClass(Note.this.getClass(),
                        "setRepeating - alarm set for :" + tempDate + " and repeats every: " + repeatTime);
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                        tempDate.getTime(),
                        repeatTime, pendingIntent);
            } else {
                CrashLogger.logForClass(Note.this.getClass(),
                        "setExactAndAllowWhileIdle - alarm set for :" + tempDate);
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, tempDate.getTime(), pendingIntent);
            }

            createFollowUpReminder(context, tempDate);
            return;
        }


        // A follow-up alone needs a follow-up rule with a known interval and an event date.
        if (followUpReminder == null ||
                followUpReminder.getInterval() == RecurringFrequency.UnitOfTime.Unknown ||
                eventDateTimeOffset == null ||
                tempDate == null) {
            return;
        }

        if (tempDate.before(new Date())) {
            tempDate = calculateNextValidDate(cal, eventDateTimeOffset, recurringFrequency);
        }

        Date followUpReminderDate = new Date();
        // The follow-up is only checked against now here. For example, an event 1 day ago with a
        // 2-day follow-up gives a time 1 day ahead, so it is set, while a 12-hour follow-up is
        // already past and is skipped.
        followUpReminderDate.setTime(tempDate.getTime() + followUpReminder.getRecurringFrequencyTimeInMillis());

        //If follow up reminder occurs before now or is in the past, do not create it
        if (now.before(followUpReminderDate) && !isCompleted) {
            // The time checked here is recomputed inside createFollowUpReminder from the same
            // tempDate and followUpReminder.
            CrashLogger.log("Creating FollowUp", "now: " + now.toString() + " followUpReminderDate:" + followUpReminderDate.toString());
            createFollowUpReminder(context, tempDate);
        }
    }

    private void createFollowUpReminder(Context context, Date tempDate) {
        // The title and message need the animal's first name. Both callers reach this only after
        // eventDateTimeOffset was non-null, so the date format below has a date.
        if (animal == null) {
            return;
        }

        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);

        String title = "Reminder for " + animal.getFirstName();

        dateFormatter = new SimpleDateFormat("EEE, MMM d", Locale.US);

        String message = "Did you complete " + subject + " for " + animal.getFirstName() + " on " +
                dateFormatter.format(eventDateTimeOffset) +
                "?  If so open PrinoTec to check it off your list.";

        Intent alarmIntent = new Intent(context, AlarmReceiver.class);

        alarmIntent.putExtra("noteId", noteId);
        alarmIntent.putExtra("title", context.getString(R.string.app_name));
        alarmIntent.putExtra("tickerText", title);
        alarmIntent.putExtra("alert", message);
        alarmIntent.putExtra("longMessage", message);
        alarmIntent.putExtra("playSound", true);
        alarmIntent.putExtra("isEventAlarm", true);

        final int PENDING_INTENT_FLAGS = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        // Uses the negated note id as its request code, which is the code deleteReminderAlarms
        // cancels for the follow-up.
        PendingIntent pendingIntentAlarm = PendingIntent.getBroadcast(context, (int) -noteId,
                alarmIntent, PENDING_INTENT_FLAGS);


        if (followUpReminder == null || followUpReminder.getInterval() == RecurringFrequency.UnitOfTime.Unknown) {
            // The default delay is two days: 24 × 60 × 60 × 1000 × 2 = 172,800,000 ms, which still
            // fits in an int.
            long reminderTimeMillis = tempDate.getTime() + (24 * 60 * 60 * 1000 * 2);

            CrashLogger.log(getClass().getSimpleName(), "Setting follow up reminder for:" + new Date(reminderTimeMillis).toString());

            setAlarmTimeInMillis(alarmManager, pendingIntentAlarm, reminderTimeMillis, tempDate, recurringFrequency);
        } else {
            long recurringFrequencyTimeInMillis = followUpReminder.getRecurringFrequencyTimeInMillis();
            // A follow-up rule whose time comes out as 0 or less gets the same two-day default.
            if (recurringFrequencyTimeInMillis <= 0) {
                recurringFrequencyTimeInMillis = (24 * 60 * 60 * 1000 * 2);
            }

            long reminderTimeMillis = tempDate.getTime() + recurringFrequencyTimeInMillis;

            CrashLogger.log(getClass().getSimpleName(), "Setting follow up reminder for:" + new Date(reminderTimeMillis).toString());

            setAlarmTimeInMillis(alarmManager, pendingIntentAlarm, reminderTimeMillis, tempDate, recurringFrequency);
        }
    }

    private void setAlarmTimeInMillis(AlarmManager alarmManager, PendingIntent pendingIntent, long timeInMillis,
                                      Date tempDate, RecurringFrequency recurringFrequency) {
        // The repeat period comes from the event's recurrence, not from the follow-up rule, so a
        // weekly event gets a follow-up that also repeats weekly, offset from the event.
        long repeatTime = determineRepeatFrequencyMillis(tempDate, recurringFrequency);

        if (repeatTime > 0) {
            CrashLogger.log(getClass().getSimpleName(), "alarmManager.setRepeating - alarm set for :" + new Date(timeInMillis).toString() + " and repeats every: " + repeatTime);

            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, timeInMillis, repeatTime, pendingIntent);
        } else {
            CrashLogger.log(getClass().getSimpleName(), "alarmManager.setExact - alarm set for :" + new Date(timeInMillis).toString());

            // With no repeat period, a single exact alarm is set. Unlike the event alarm, it uses
            // setExact rather than the idle-allowing variant.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, timeInMillis, pendingIntent);
        }
    }


    /**
     * Returns the alarm repeat period in ms, or 0 when there is no recurrence or its interval is
     * Unknown. The result decides between a repeating alarm and a one-shot alarm.
     */
    private long determineRepeatFrequencyMillis(Date tempDate, RecurringFrequency tempRecurringFrequency) {
        if (tempRecurringFrequency == null) {
            return 0;
        }

        long repeatTime = 0;

        switch (tempRecurringFrequency.getInterval()) {
            case Seconds:
            case Minutes:
                repeatTime = tempRecurringFrequency.getRecurringFrequencyTimeInMillis();
                break;
            case Hours:
                // The 1000L literal makes the product long. For example, 30 days is 30 ×
                // 86,400,000 = 2,592,000,000 ms, which would overflow an int.
                repeatTime = tempRecurringFrequency.getValue() * 1000L * 60 * 60;
                break;
            case Days:
                repeatTime = tempRecurringFrequency.getValue() * 1000L * 60 * 60 * 24;
                break;
            case Weeks:
                repeatTime = tempRecurringFrequency.getValue() * 1000L * 60 * 60 * 24 * 7;
                break;
            case Months:
                // Months and Years are measured from tempDate, so the period follows the real
                // calendar. From the 15th of a 30-day month, one month is 2,592,000,000 ms. The
                // repeating alarm then keeps that fixed length for every later firing.
                Calendar startDay = Calendar.getInstance();
                startDay.setTime(tempDate);
                Calendar startDayPlusMonths = (Calendar) startDay.clone();
                startDayPlusMonths.add(Calendar.MONTH, tempRecurringFrequency.getValue());
                repeatTime = startDayPlusMonths.getTimeInMillis() - startDay.getTimeInMillis();
                break;
            case Years:
                Calendar startDayForYears = Calendar.getInstance();
                startDayForYears.setTime(tempDate);
                Calendar startDayPlusYears = (Calendar) startDayForYears.clone();
                startDayPlusYears.add(Calendar.YEAR, tempRecurringFrequency.getValue());
                repeatTime = startDayPlusYears.getTimeInMillis() - startDayForYears.getTimeInMillis();
                break;
            case Unknown:
            default:
                break;
        }

        return repeatTime;
    }

    private String displayDateForToDo(Date date) {
        if (date == null) {
            return "";
        }

        ToDoDateFormatter formatter =
                new ToDoDateFormatter();

        return formatter.format(date);
    }

    /**
     * Preset repeat choices, each wrapping a RecurringFrequency. For example, BiWeekly holds 2
     * with Weeks. None and Custom both start with a no-argument RecurringFrequency.
     */
    public enum RepeatFrequency {
        None(new RecurringFrequency()),
        Daily(new RecurringFrequency(1, RecurringFrequency.UnitOfTime.Days)),
        Weekly(new RecurringFrequency(1, RecurringFrequency.UnitOfTime.Weeks)),
        BiWeekly(new RecurringFrequency(2, RecurringFrequency.UnitOfTime.Weeks)),
        Monthly(new RecurringFrequency(1, RecurringFrequency.UnitOfTime.Months)),
        SixWeeks(new RecurringFrequency(6, RecurringFrequency.UnitOfTime.Weeks)),
        ThreeMonths(new RecurringFrequency(3, RecurringFrequency.UnitOfTime.Months)),
        BiAnnual(new RecurringFrequency(2, RecurringFrequency.UnitOfTime.Years)),
        Yearly(new RecurringFrequency(1, RecurringFrequency.UnitOfTime.Years)),
        Custom(new RecurringFrequency());

        public static final RepeatFrequency[] valuesList = RepeatFrequency.values();
        /**
         * Each enum constant exists once, so this object is shared by every user of that constant.
         */
        RecurringFrequency recurringFrequency;

        RepeatFrequency(RecurringFrequency recurringFrequency) {
            this.recurringFrequency = recurringFrequency;
        }

        /**
         * The key is the constant's ordinal, so Daily is 1 and Custom is 9. A key of 10 or more
         * returns null.
         */
        public static RepeatFrequency fromKey(int key) {
            if (key >= valuesList.length) {
                return null;
            }
            return valuesList[key];
        }

        public RecurringFrequency getRecurringFrequency() {
            return recurringFrequency;
        }

        /**
         * Replacing the frequency here changes it for every caller that uses this constant
         * afterwards.
         */
        public void setRecurringFrequency(RecurringFrequency recurringFrequency) {
            this.recurringFrequency = recurringFrequency;
        }
    }
}
