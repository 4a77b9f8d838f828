/*
 * Maps a reminder linked to an animal and a place between a local table, server JSON and Android
 * Parcels. Dates are held as UTC text in the pattern yyyy-MM-dd'T'HH:mm:ss, so milliseconds are
 * lost on every store. When a row is read, the related Animal and Place are stored by their ids
 * and resolved into objects through the RelatedObjectLoader. GetUpdateValues diffs the stored
 * record (this) against a newer copy and returns only the changed columns.
 */
package com.galmezo.petpartner.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.galmezo.petpartner.adapters.RelatedObjectLoader;
import com.galmezo.petpartner.webservices.JsonFieldReader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class Reminder extends GalmezoModelObject implements Parcelable {
    /**
     * ObjectAtCursor uses these ordinals as cursor column indexes, so the cursor's column order
     * must follow this enum.
     */
    public enum ColumnNames {
        _id,
        reminderId,
        eventDateTime,
        lastEventDateTime,
        description,
        type,

        existsOnServer,
        placeId,
        animalId;

        public static final ColumnNames[] valuesList = values();
    }

    public static String DB_TABLE_NAME = "reminders";
    public static final String DB_CREATE_TABLE =
            "create table " + DB_TABLE_NAME + " ("+ ColumnNames._id.name()
                    + " integer primary key autoincrement, "
                    + ColumnNames.reminderId.name() + " int, "
                    + ColumnNames.eventDateTime.name() + " text, "
                    + ColumnNames.lastEventDateTime.name() + " text, "
                    + ColumnNames.description.name() + " text, "
                    + ColumnNames.type.name() + " int, "
                    + ColumnNames.existsOnServer.name() + " int, "
                    + ColumnNames.animalId.name() + " int, "
                    + ColumnNames.placeId.name() + " int );";
    public long rowId = -1;
    public long reminderId = -1;
    public String description = "";
    /**
     * The kind is an InAppNotification.NotificationType, persisted by its ordinal.
     */
    public InAppNotification.NotificationType type = InAppNotification.NotificationType.Vaccination;
    public boolean existsOnServer = true;
    /**
     * Both dates default to the moment of construction and keep that value when parsing later
     * fails.
     */
    public Date eventDateTime = new Date();
    public Date lastEventDateTime = new Date();

    public Error errors = null;
    /**
     * animal starts as an empty Animal and place as null; the code below treats both as "no link".
     */
    public Animal animal = new Animal();
    public Place place;

    public Reminder() {
    }

    @Override
    public ContentValues GetContentValues() {
        ContentValues values = new ContentValues();

        values.put(ColumnNames.reminderId.name(), reminderId);
        values.put(ColumnNames.description.name(), description);
        values.put(ColumnNames.type.name(), type.ordinal());
        values.put(ColumnNames.existsOnServer.name(), existsOnServer);
        if(animal != null && animal.animalId > 0) {
            values.put(ColumnNames.animalId.name(), animal.animalId);
        }

        // A local formatter is used because SimpleDateFormat is not thread-safe. Epoch 0 formats
        // as 1970-01-01T00:00:00.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String dateTimeValue = format.format(eventDateTime);
        values.put(ColumnNames.eventDateTime.name(), dateTimeValue);

        dateTimeValue = format.format(lastEventDateTime);
        values.put(ColumnNames.lastEventDateTime.name(), dateTimeValue);

        if(place != null && place.placeId > 0) {
            values.put(ColumnNames.placeId.name(), place.placeId);
        }

        return values;
    }

    @Override
    public String[] GetDBColumnNames() {
        String[] listNames = new String[ColumnNames.valuesList.length];
        for(int index = 0; index < ColumnNames.valuesList.length; ++index) {
            listNames[index] = ColumnNames.valuesList[index].toString();
        }
        return listNames;
    }

    @Override
    public String GetDBTableName() {
        return DB_TABLE_NAME;
    }

    @Override
    public long GetLocalPrimaryKey() {
        return rowId;
    }

    @Override
    public int GetRemotePrimaryColumnIndex() {
        return ColumnNames.reminderId.ordinal();
    }

    @Override
    public long GetRemotePrimaryKey() {
        return reminderId;
    }

    @Override
    public ContentValues GetUpdateValues(GalmezoModelObject localObject) {
        ContentValues values = new ContentValues();
        Reminder newReminder = (Reminder)localObject;

        if (!newReminder.description.equals(description)) {
            values.put(ColumnNames.description.name(), newReminder.description);
        }

        if (newReminder.type != type) {
            values.put(ColumnNames.type.name(), newReminder.type.ordinal());
        }

        // existsOnServer can only be set to true by an update, never cleared.
        if (newReminder.existsOnServer){
            values.put(ColumnNames.existsOnServer.name(), newReminder.existsOnServer);
        }

        if (newReminder.eventDateTime != null && ((eventDateTime == null) || newReminder.eventDateTime.compareTo(eventDateTime) != 0)) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            String dateTimeValue = format.format(newReminder.eventDateTime);
            values.put(ColumnNames.eventDateTime.name(), dateTimeValue);
        }

        if (newReminder.lastEventDateTime != null && ((lastEventDateTime == null) || newReminder.lastEventDateTime.compareTo(lastEventDateTime) != 0)) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            String dateTimeValue = format.format(newReminder.lastEventDateTime);
            values.put(ColumnNames.lastEventDateTime.name(), dateTimeValue);
        }

        long currentLongValue;
        long newLongValue;
        // With a stored nonzero animal id, a change needs a positive and different new id. With
        // none stored, any positive new id is written. For example, stored 5 and new 0 writes
        // nothing, while stored 0 and new 5 writes 5.
        if (this.animal != null && this.animal.animalId != 0) {
            if (newReminder.animal != null) {
                currentLongValue = this.animal.animalId;
                newLongValue = newReminder.animal.animalId;
                if (newLongValue > 0 && newLongValue != currentLongValue) {
                    values.put(ColumnNames.animalId.name(), newReminder.animal.animalId);
                }
            }
        }
        else if (newReminder.animal != null && newReminder.animal.animalId > 0) {
            values.put(ColumnNames.animalId.name(), newReminder.animal.animalId);
        }

        // Applies the same rule to placeId.
        if (this.place != null && this.place.placeId != 0) {
            if (newReminder.place != null ) {
                currentLongValue = this.place.placeId;
                newLongValue = newReminder.place.placeId;
                if (newLongValue > 0 && newLongValue != currentLongValue) {
                    values.put(ColumnNames.placeId.name(), newReminder.place.placeId);
                }
            }
        }
        else if (newReminder.place != null && newReminder.place.placeId > 0) {
            values.put(ColumnNames.placeId.name(), newReminder.place.placeId);
        }

        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.rowId);
        dest.writeLong(this.reminderId);
        dest.writeString(this.description);
        // -1 marks a null type or a null date.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeByte(this.existsOnServer ? (byte) 1 : (byte) 0);
        dest.writeLong(this.eventDateTime != null ? this.eventDateTime.getTime() : -1);
        dest.writeLong(this.lastEventDateTime != null ? this.lastEventDateTime.getTime() : -1);
        dest.writeParcelable(this.errors, flags);
        dest.writeParcelable(this.place, flags);
    }

    /**
     * Field initializers run before this body, which is why animal ends up as a new Animal here.
     */
    protected Reminder(Parcel in) {
        this.rowId = in.readLong();
        this.reminderId = in.readLong();
        this.description = in.readString();
        int tmpType = in.readInt();
        this.type = tmpType == -1 ? null : InAppNotification.NotificationType.values()[tmpType];
        this.existsOnServer = in.readByte() != 0;
        long tmpCreateDate = in.readLong();
        this.eventDateTime = tmpCreateDate == -1 ? null : new Date(tmpCreateDate);
        tmpCreateDate = in.readLong();
        this.lastEventDateTime = tmpCreateDate == -1 ? null : new Date(tmpCreateDate);
        this.errors = in.readParcelable(Error.class.getClassLoader());
        this.place = in.readParcelable(Place.class.getClassLoader());
    }

    @Override
    public Reminder ObjectAtCursor(RelatedObjectLoader objectLoader, Cursor dbCursor) {
        Reminder obj = new Reminder();
        obj.rowId = dbCursor.getLong(ColumnNames._id.ordinal());
        obj.reminderId = dbCursor.getLong(ColumnNames.reminderId.ordinal());
        obj.description = dbCursor.getString(ColumnNames.description.ordinal());
        obj.type = InAppNotification.NotificationType.valuesList[dbCursor.getInt(ColumnNames.type.ordinal())];

        if(dbCursor.getInt(ColumnNames.existsOnServer.ordinal()) == 1) {
            obj.existsOnServer = true;
        } else {
            obj.existsOnServer = false;
        }

        // If eventDateTime fails to parse, neither date is assigned and both keep their
        // construction-time defaults. If only lastEventDateTime fails, it alone keeps its default.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            obj.eventDateTime = format.parse(dbCursor.getString(ColumnNames.eventDateTime.ordinal()));
            obj.lastEventDateTime = format.parse(dbCursor.getString(ColumnNames.lastEventDateTime.ordinal()));
        } catch (ParseException e) {
        }

        // The stored ids are read as int and handed to the loader, which produces the related
        // objects.
        obj.animal = (Animal) objectLoader.fetchObjectById(new Animal(), dbCursor.getInt(ColumnNames.animalId.ordinal()));

        obj.place = (Place) objectLoader.fetchObjectById(new Place(), dbCursor.getInt(ColumnNames.placeId.ordinal()));
        return obj;
    }

    public static final Creator<Reminder> CREATOR = new Creator<Reminder>() {
        @Override
        public Reminder createFromParcel(Parcel source) {
            return new Reminder(source);
        }

        @Override
        public Reminder[] newArray(int size) {
            return new Reminder[size];
        }
    };

    @Override
    public void CreateRelatedObjects(final RelatedObjectLoader loader) {
    }

    @Override
    public Reminder ObjectFromJSON(JSONObject reminder) {
        if(reminder!=null) {
            return new Reminder(reminder);
        }
        return null;
    }

    /**
     * Field initializers supply the defaults. On an errorMessage only errors is set, and animal
     * and place are never read from JSON.
     */
    public Reminder(JSONObject obj) {
        try {
            if(!obj.isNull("errorMessage")) {
                this.errors = new Error(obj);
                return;
            }
            this.existsOnServer = true;
            this.reminderId = JsonFieldReader.getLong(obj, ColumnNames.reminderId.name());
            this.description = JsonFieldReader.getString(obj, ColumnNames.description.name());
            // The type number indexes valuesList directly. An out-of-range value throws
            // ArrayIndexOutOfBoundsException, which the JSONException catch does not handle.
            this.type = InAppNotification.NotificationType.valuesList[JsonFieldReader.getInt(obj, ColumnNames.type.name())];

            // Server dates use the same UTC pattern as the database, so they can be stored without
            // conversion.
            String eventDate = JsonFieldReader.getString(obj, ColumnNames.eventDateTime.name());
            String lastDate = JsonFieldReader.getString(obj, ColumnNames.lastEventDateTime.name());
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                this.eventDateTime = format.parse(eventDate);
                this.lastEventDateTime = format.parse(lastDate);
            } catch (ParseException e) {
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
