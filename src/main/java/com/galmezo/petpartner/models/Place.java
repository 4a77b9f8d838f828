/*
 * Models a place that moves between four forms: a SQLite row (the create statement, full
 * ContentValues for insert, a per-column diff for update, and cursor reads by column ordinal), a
 * server JSON object read through JsonFieldReader, a Parcel, and live public fields. Weekly
 * regular, appointment and lunch hours are kept as seven pairs each of four-digit "HHmm" strings.
 * The scheduling methods pick the pair for a date's weekday, fall back from appointment to regular
 * hours, and turn strings into Dates through timeForDate. The create statement, GetDBColumnNames
 * and every cursor read all follow ColumnNames order, so they must change together.
 */
package com.galmezo.petpartner.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.galmezo.petpartner.utils.TimestampFormatter;
import com.galmezo.petpartner.R;
import com.galmezo.petpartner.VolleySingleton;
import com.galmezo.petpartner.adapters.RelatedObjectLoader;
import com.galmezo.petpartner.webservices.JsonFieldReader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are public and are changed directly by callers and by the load paths below. Any field a
 * load path does not assign keeps the value of its initializer, so those initializers are the
 * defaults for a database row, a JSON object or a parcel that lacks a value.
 */
public class Place extends com.galmezo.petpartner.models.GalmezoModelObject implements Parcelable {

    /**
     * Saved in SQLite and in the parcel by ordinal, and server keys map to it by position through
     * fromKey. Reordering or inserting constants would change the meaning of rows already saved
     * and of keys the server sends.
     */
    public enum PlaceOpenState {
        Unknown, Open, Closed;

        /**
         * A cached copy of values(), so a lookup by key does not build a new array on each call.
         * ObjectAtCursor indexes this array directly with the ordinal it reads from the row.
         */
        public static final PlaceOpenState[] valuesList = values();

        /**
         * Maps an integer key to a state by position: 0 gives Unknown, 1 Open and 2 Closed. A key
         * of 3 or more returns null instead of throwing, and the JSON constructor takes null to
         * mean keep the current value.
         */
        public static PlaceOpenState fromKey(int placeOpenStateKey) {
            if (placeOpenStateKey >= PlaceOpenState.valuesList.length) {
                return null;
            } else {
                return PlaceOpenState.valuesList[placeOpenStateKey];
            }
        }
    }
    
    // DB framework members
    public static String DB_TABLE_NAME = "places";
    /**
     * Each constant's ordinal is the column's index in a cursor queried with the GetDBColumnNames
     * projection. Its name() is both the SQL column name and the key the JSON constructor reads.
     * DB_CREATE_TABLE lists the columns in this same order, which keeps ordinal, projection
     * position and table position aligned.
     */
    public enum ColumnNames { 
        _id,
        placeId,
        address1,
        city,
        state,
        zipCode,
        vicinity,
        country,
        createDateTime,
        modifiedDateTime,
        googlePhotoURL,
        isClaimed,
        isUserCreated,
        isVerified,
        latitude,
        longitude,
        name,
        phoneNumber,
        placeOpenState,
        servicesDescription,
        website,
        referralCode,emailAddress,
        appointmentTypesAvailable,
        servicesOffered,
        existsOnServer,
        hasVetServices,
        hasGroomingServices,
        hasBoardingServices,
        hasWalkingSittingServices,
        hasEmergencyServices,
        hasOtherServices,
        isCustomerDefinedTimes,
        appointmentSchedulingInterval,
        allowsDayOfAppointments,
        minimumRequestableAppointmentInterval,
        earliestAppointmentInDays,
        utcOffset,
        sundayOpenTime,
        sundayCloseTime,
        mondayOpenTime,
        mondayCloseTime,
        tuesdayOpenTime,
        tuesdayCloseTime,
        wednesdayOpenTime,
        wednesdayCloseTime,
        thursdayOpenTime,
        thursdayCloseTime,
        fridayOpenTime,
        fridayCloseTime,
        saturdayOpenTime,
        saturdayCloseTime,
        sundayApptOpenTime,
        sundayApptCloseTime,
        mondayApptOpenTime,
        mondayApptCloseTime,
        tuesdayApptOpenTime,
        tuesdayApptCloseTime,
        wednesdayApptOpenTime,
        wednesdayApptCloseTime,
        thursdayApptOpenTime,
        thursdayApptCloseTime,
        fridayApptOpenTime,
        fridayApptCloseTime,
        saturdayApptOpenTime,
        saturdayApptCloseTime,
        sundayLunchStartTime,
        sundayLunchEndTime,
        mondayLunchStartTime,
        mondayLunchEndTime,
        tuesdayLunchStartTime,
        tuesdayLunchEndTime,
        wednesdayLunchStartTime,
        wednesdayLunchEndTime,
        thursdayLunchStartTime,
        thursdayLunchEndTime,
        fridayLunchStartTime,
        fridayLunchEndTime,
        saturdayLunchStartTime,
        saturdayLunchEndTime,
        imageId,
        frameworkId,
        deletedFromUserPlaces,
        isNotaPlace,
        customApptRequestURL,
        hasCareCredit,
        insuranceOrganicAppOptOut,


        //Do not add anything after this line
        ;
        /**
         * A cached values() array, read by GetDBColumnNames to build the projection in declaration
         * order.
         */
        public static final ColumnNames[] valuesList = ColumnNames.values();
    }
    /**
     * Flags are declared as int or text columns and hold the 1 or 0 that ContentValues binds for a
     * Boolean. ObjectAtCursor reads them back with getInt and a non-zero test. Times of day and
     * the two timestamps are text, the coordinates are real, and _id is the local autoincrement
     * key that fills rowId.
     */
    public static final String DB_CREATE_TABLE = "create table " + DB_TABLE_NAME + " ("
            + ColumnNames._id.name() + " integer primary key autoincrement, "
            + ColumnNames.placeId.name() + " int, "
            + ColumnNames.address1.name() + " text, "
            + ColumnNames.city.name() + " text, "
            + ColumnNames.state.name() + " text, "
            + ColumnNames.zipCode.name() + " text, "
            + ColumnNames.vicinity.name() + " text, "
            + ColumnNames.country.name() + " text, "
            + ColumnNames.createDateTime.name() + " text, "
            + ColumnNames.modifiedDateTime.name() + " text, "
            + ColumnNames.googlePhotoURL.name() + " text, "
            + ColumnNames.isClaimed.name() + " text, "
            + ColumnNames.isUserCreated.name() + " text, "
            + ColumnNames.isVerified.name() + " text, "
            + ColumnNames.latitude.name() + " real, "
            + ColumnNames.longitude.name() + " real, "
            + ColumnNames.name.name() + " text, "
            + ColumnNames.phoneNumber.name() + " text, "
            + ColumnNames.placeOpenState.name() + " int, "
            + ColumnNames.servicesDescription.name() + " text, "
            + ColumnNames.website.name() + " text, "
            + ColumnNames.referralCode.name() + " int, "
            + ColumnNames.emailAddress.name() + " text, "
            + ColumnNames.appointmentTypesAvailable.name() + " text, "
            + ColumnNames.servicesOffered.name() + " text, "
            + ColumnNames.existsOnServer.name() + " int, "
            + ColumnNames.hasVetServices.name() + " int, "
            + ColumnNames.hasGroomingServices.name() + " int, "
            + ColumnNames.hasBoardingServices.name() + " int, "
            + ColumnNames.hasWalkingSittingServices.name() + " int,"
            + ColumnNames.hasEmergencyServices.name() + " int, "
            + ColumnNames.hasOtherServices.name() + " int, "
            + ColumnNames.isCustomerDefinedTimes.name() + " int, "
            + ColumnNames.appointmentSchedulingInterval.name() + " int, "
            + ColumnNames.allowsDayOfAppointments.name() + " int, "
            + ColumnNames.minimumRequestableAppointmentInterval.name() + " int, "
            + ColumnNames.earliestAppointmentInDays.name() + " int, "
            + ColumnNames.utcOffset.name() + " int, "
            + ColumnNames.sundayOpenTime.name() + " text, "
            + ColumnNames.sundayCloseTime.name() +  " text, "
            + ColumnNames.mondayOpenTime.name() + " text, "
            + ColumnNames.mondayCloseTime.name() +  " text, "
            + ColumnNames.tuesdayOpenTime.name() + " text, "
            + ColumnNames.tuesdayCloseTime.name() +  " text, "
            + ColumnNames.wednesdayOpenTime.name() + " text, "
            + ColumnNames.wednesdayCloseTime.name() +  " text, "
            + ColumnNames.thursdayOpenTime.name() + " text, "
            + ColumnNames.thursdayCloseTime.name() +  " text, "
            + ColumnNames.fridayOpenTime.name() + " text, "
            + ColumnNames.fridayCloseTime.name() +  " text, "
            + ColumnNames.saturdayOpenTime.name() + " text, "
            + ColumnNames.saturdayCloseTime.name() +  " text, "
            + ColumnNames.sundayApptOpenTime.name() + " text, "
            + ColumnNames.sundayApptCloseTime.name() +  " text, "
            + ColumnNames.mondayApptOpenTime.name() + " text, "
            + ColumnNames.mondayApptCloseTime.name() +  " text, "
            + ColumnNames.tuesdayApptOpenTime.name() + " text, "
            + ColumnNames.tuesdayApptCloseTime.name() +  " text, "
            + ColumnNames.wednesdayApptOpenTime.name() + " text, "
            + ColumnNames.wednesdayApptCloseTime.name() +  " text, "
            + ColumnNames.thursdayApptOpenTime.name() + " text, "
            + ColumnNames.thursdayApptCloseTime.name() +  " text, "
            + ColumnNames.fridayApptOpenTime.name() + " text, "
            + ColumnNames.fridayApptCloseTime.name() +  " text, "
            + ColumnNames.saturdayApptOpenTime.name() + " text, "
            + ColumnNames.saturdayApptCloseTime.name() +  " text, "
            + ColumnNames.sundayLunchStartTime.name() +  " text, "
            + ColumnNames.sundayLunchEndTime.name() + " text, "
            + ColumnNames.mondayLunchStartTime.name() + " text, "
            + ColumnNames.mondayLunchEndTime.name() +  " text, "
            + ColumnNames.tuesdayLunchStartTime.name() + " text, "
            + ColumnNames.tuesdayLunchEndTime.name() +  " text, "
            + ColumnNames.wednesdayLunchStartTime.name() + " text, "
            + ColumnNames.wednesdayLunchEndTime.name() +  " text, "
            + ColumnNames.thursdayLunchStartTime.name() + " text, "
            + ColumnNames.thursdayLunchEndTime.name() +  " text, "
            + ColumnNames.fridayLunchStartTime.name() + " text, "
            + ColumnNames.fridayLunchEndTime.name() +  " text, "
            + ColumnNames.saturdayLunchStartTime.name() + " text, "
            + ColumnNames.saturdayLunchEndTime.name() +  " text, "
            + ColumnNames.imageId.name() + " int, "
            + ColumnNames.frameworkId.name() + " int, "
            + ColumnNames.deletedFromUserPlaces.name() + " int, "
            + ColumnNames.isNotaPlace.name() + " int, "
            + ColumnNames.customApptRequestURL.name() + " text, "
            + ColumnNames.hasCareCredit.name() + " int, "
            + ColumnNames.insuranceOrganicAppOptOut.name() + " int "

           + ");";

    // App Properties
    public long rowId = -1;
    /**
     * Server key: -1 until a server or database value is read. GetRemotePrimaryKey, equals and the
     * placeId stamped onto each ProviderService all use it, while the unnumbered rowId above holds
     * the local _id.
     */
    public long placeId = -1;
    public String address1 = "";
    public String city = "";
    public String state = "";
    public String zipCode = "";
    public String vicinity = "";
    public String country = "";
    /**
     * Both timestamps start at construction time. They go into the table as UTC
     * "yyyy-MM-dd'T'HH:mm:ss" text and into the parcel as epoch milliseconds, with -1 standing for
     * null.
     */
    public Date createDateTime = new Date();
    public Date modifiedDateTime = new Date();
    public String googlePhotoURL = "";
    public boolean isClaimed = false;
    public boolean isUserCreated = false;
    public boolean isVerified = false;
    /**
     * Boxed Doubles, so the parcel can carry null through writeValue. GetUpdateValues compares
     * them with equals, so a change of any size counts as a change.
     */
    public Double latitude = 0.0;
    public Double longitude = 0.0;
    public String name  = "";
    public String phoneNumber = "";
    /**
     * Holds the state as stored or received. isPlaceOpen and its variants work out a state from
     * the hours instead of reading this field.
     */
    public PlaceOpenState placeOpenState = PlaceOpenState.Unknown;
    public String servicesDescription = "";
    public String website  = "";
    public int referralCode = 0;
    public String emailAddress = "";
    public String appointmentTypesAvailable = "";;
    public String servicesOffered = "";

    /**
     * Starts true and is not set by the JSON constructor. GetUpdateValues writes it whenever the
     * incoming place has it true, without comparing it to the stored value.
     */
    public boolean existsOnServer = true;


    public boolean hasVetServices = false;
    public boolean hasGroomingServices = false;
    public boolean hasBoardingServices = false;
    public boolean hasWalkingSittingServices = false;
    public boolean hasEmergencyServices = false;
    public boolean hasOtherServices = false;
    public boolean isCustomerDefinedTimes = false;
    /**
     * Defaults for a place built without a server or database value. The JSON constructor and
     * ObjectAtCursor overwrite all four of these ints, and this class applies no unit to them.
     */
    public int appointmentSchedulingInterval = 30;
    public boolean allowsDayOfAppointments = false;
    public int minimumRequestableAppointmentInterval = 30;
    public int earliestAppointmentInDays = 1;
    /**
     * Passed with state to TimestampFormatter.DateHelper.getTimeZone in isDateCurrentlyOpen, which
     * places the hour strings in the place's zone. timeForDate and the weekday lookups use the
     * device zone instead.
     */
    public int utcOffset = 0;

    /**
     * Regular hours as four-digit 24-hour "HHmm" text, such as "0900" or "1730", parsed by
     * timeForDate and TodaysHoursInfo. An empty string means no hours for that day.
     * closingTimeOnDate reads a close of "0000" as midnight at the end of the day.
     */
    public String sundayOpenTime = "";
    public String sundayCloseTime = "";
    public String mondayOpenTime = "";
    public String mondayCloseTime = "";
    public String tuesdayOpenTime = "";
    public String tuesdayCloseTime = "";
    public String wednesdayOpenTime = "";
    public String wednesdayCloseTime = "";
    public String thursdayOpenTime = "";
    public String thursdayCloseTime = "";
    public String fridayOpenTime = "";
    public String fridayCloseTime = "";
    public String saturdayOpenTime = "";
    public String saturdayCloseTime = "";

    /**
     * Appointment hours in the same format. Where a day's value is empty, the appointment-aware
     * methods fall back to that day's regular hours; getAppointmentHoursForDay does so only when
     * no day has a full appointment pair.
     */
    public String sundayApptOpenTime = "";
    public String sundayApptCloseTime = "";
    public String mondayApptOpenTime = "";
    public String mondayApptCloseTime = "";
    public String tuesdayApptOpenTime = "";
    public String tuesdayApptCloseTime = "";
    public String wednesdayApptOpenTime = "";
    public String wednesdayApptCloseTime = "";
    public String thursdayApptOpenTime = "";
    public String thursdayApptCloseTime = "";
    public String fridayApptOpenTime = "";
    public String fridayApptCloseTime = "";
    public String saturdayApptOpenTime = "";
    public String saturdayApptCloseTime = "";
    
    /**
     * Lunch break bounds in the same format. updateSpecialHours blanks a day's pair, and the lunch
     * getters return null for a weekday whose value is empty.
     */
    public String sundayLunchStartTime = "";
    public String sundayLunchEndTime = "";
    public String mondayLunchStartTime = "";
    public String mondayLunchEndTime = "";
    public String tuesdayLunchStartTime = "";
    public String tuesdayLunchEndTime = "";
    public String wednesdayLunchStartTime = "";
    public String wednesdayLunchEndTime = "";
    public String thursdayLunchStartTime = "";
    public String thursdayLunchEndTime = "";
    public String fridayLunchStartTime = "";
    public String fridayLunchEndTime = "";
    public String saturdayLunchStartTime = "";
    public String saturdayLunchEndTime = "";
    
    /**
     * May be null after a database load. GetUpdateValues compares it with TextUtils.equals, which
     * treats two nulls as equal and does not throw on null.
     */
    public String customApptRequestURL = "";
    
    /**
     * A local flag kept in the table and the parcel. Neither the JSON constructor nor
     * CreateRelatedObjects sets it.
     */
    public boolean deletedFromUserPlaces = false;
    
    public boolean isNotaPlace = false;

    /**
     * Not kept in the table or the parcel and not read from JSON, so every copy built by those
     * paths starts at -1.
     */
    public int markerPosition = -1;

    /**
     * A column copy of the flag held in placeAdditionalData. The JSON constructor and
     * CreateRelatedObjects copy one into the other.
     */
    public boolean hasCareCredit = false;

    public boolean insuranceOrganicAppOptOut = false;


    /**
     * Set only by the JSON constructor when the response carries an errorMessage. In that case no
     * other field is read.
     */
    public Error errors = null;
    /**
     * The related objects start as empty instances and are saved only when their id is positive.
     * Only their ids go into the imageId and frameworkId columns.
     */
    public ImageLinks image = new ImageLinks();
    public Framework framework = new Framework();
    /**
     * Not kept in the table or the parcel. After a database or parcel load it is the fresh
     * instance from this initializer, and hasCareCreditEnabled reads it before the column flag.
     */
    public PlaceAdditionalData placeAdditionalData = new PlaceAdditionalData();

    /**
     * Saved as separate rows by CreateRelatedObjects and loaded again by placeId in
     * ObjectAtCursor.
     */
    public ArrayList<ProviderService> providerServices = new ArrayList<>();

    public ArrayList<DayOfYearHours> dayOfYearHours = new ArrayList<>();
    /**
     * Leaves every field at its initializer. ObjectAtCursor starts from this constructor and then
     * copies each column in.
     */
    public Place() {
        
    }

    /**
     * Saves the owned objects through the loader. The image and the framework are saved only when
     * their ids are positive. Every provider service is saved after it is stamped with this
     * place's placeId, which lets fetchProviderServicesForPlace find it again. The method then
     * copies the two placeAdditionalData flags into the column fields, so a GetContentValues call
     * made afterwards writes them.
     */
    @Override
    public void CreateRelatedObjects(RelatedObjectLoader loader) {
        if (this.image != null && this.image.imageId > 0) {
            loader.CreateDBObject(this.image);
        }

        if (this.framework != null && this.framework.frameworkId > 0) {
            loader.CreateDBObject(this.framework);
        }

        // A place whose placeId is still -1 stamps its services with -1, and they are saved under
        // that key.
        for(ProviderService p:providerServices){
            p.placeId = this.placeId;
            loader.CreateDBObject(p);
        }
        if (this.placeAdditionalData != null){
            this.hasCareCredit = this.placeAdditionalData.hasCareCredit;
            this.insuranceOrganicAppOptOut = this.placeAdditionalData.insuranceOrganicAppOptOut;
        }

    }

    /**
     * Builds the projection from ColumnNames in declaration order. ObjectAtCursor depends on
     * exactly this order because it reads every value by ordinal.
     */
    @Override
    public String[] GetDBColumnNames() {
        String[] columnNames = new String[ColumnNames.valuesList.length];
        
        for (int i = 0; i < columnNames.length; i++) {
            columnNames[i] = ColumnNames.valuesList[i].toString();
        }
        
        return columnNames;
    }

    @Override
    public String GetDBTableName() {
        return DB_TABLE_NAME;
    }

    /**
     * Builds a full insert row. _id is left out so SQLite assigns it. imageId and frameworkId are
     * added only for positive related ids, and each timestamp only when it is non-null, so those
     * columns stay NULL otherwise. placeOpenState is stored as its ordinal, matching the lookup in
     * ObjectAtCursor.
     */
    @Override
    public ContentValues GetContentValues() {
        ContentValues cv = new ContentValues();
        
        // placeId is written as held, so a place without a server key is stored with -1 in this
        // column.
        cv.put(ColumnNames.placeId.name(), this.placeId);
        cv.put(ColumnNames.address1.name(), this.address1);
        cv.put(ColumnNames.city.name(), this.city);
        cv.put(ColumnNames.state.name(), this.state);
        cv.put(ColumnNames.zipCode.name(), this.zipCode);
        cv.put(ColumnNames.vicinity.name(), this.vicinity);
        cv.put(ColumnNames.country.name(), this.country);
        cv.put(ColumnNames.googlePhotoURL.name(), this.googlePhotoURL);
        // These three flags are declared text, so SQLite keeps the bound 1 or 0 as text. getInt in
        // ObjectAtCursor still reads them back as numbers.
        cv.put(ColumnNames.isClaimed.name(), this.isClaimed);
        cv.put(ColumnNames.isUserCreated.name(), this.isUserCreated);
        cv.put(ColumnNames.isVerified.name(), this.isVerified);
        cv.put(ColumnNames.latitude.name(), this.latitude);
        cv.put(ColumnNames.longitude.name(), this.longitude);
        cv.put(ColumnNames.name.name(), this.name);
        cv.put(ColumnNames.phoneNumber.name(), this.phoneNumber);
        cv.put(ColumnNames.placeOpenState.name(), this.placeOpenState.ordinal());
        cv.put(ColumnNames.servicesDescription.name(), this.servicesDescription);
        cv.put(ColumnNames.website.name(), this.website);
        cv.put(ColumnNames.referralCode.name(), this.referralCode);
        cv.put(ColumnNames.emailAddress.name(), this.emailAddress);
        cv.put(ColumnNames.appointmentTypesAvailable.name(), this.appointmentTypesAvailable);
        cv.put(ColumnNames.servicesOffered.name(), this.servicesOffered);
        // Written straight from the field, whose initializer is true, so a newly built place is
        // stored as existing on the server unless the flag is cleared first.
        cv.put(ColumnNames.existsOnServer.name(), this.existsOnServer);

        cv.put(ColumnNames.hasVetServices.name(), this.hasVetServices);
        cv.put(ColumnNames.hasGroomingServices.name(), this.hasGroomingServices);
        cv.put(ColumnNames.hasBoardingServices.name(), this.hasBoardingServices);
        cv.put(ColumnNames.hasWalkingSittingServices.name(), this.hasWalkingSittingServices);
        cv.put(ColumnNames.hasEmergencyServices.name(), this.hasEmergencyServices);
        cv.put(ColumnNames.hasOtherServices.name(), this.hasOtherServices);
        cv.put(ColumnNames.isCustomerDefinedTimes.name(), this.isCustomerDefinedTimes);
        cv.put(ColumnNames.appointmentSchedulingInterval.name(), this.appointmentSchedulingInterval);
        cv.put(ColumnNames.allowsDayOfAppointments.name(), this.allowsDayOfAppointments);
        cv.put(ColumnNames.minimumRequestableAppointmentInterval.name(), this.minimumRequestableAppointmentInterval);
        cv.put(ColumnNames.earliestAppointmentInDays.name(), this.earliestAppointmentInDays);
        cv.put(ColumnNames.utcOffset.name(), this.utcOffset);

        cv.put(ColumnNames.sundayOpenTime.name(), this.sundayOpenTime);
        cv.put(ColumnNames.sundayCloseTime.name(), this.sundayCloseTime);
        cv.put(ColumnNames.mondayOpenTime.name(), this.mondayOpenTime);
        cv.put(ColumnNames.mondayCloseTime.name(), this.mondayCloseTime);
        cv.put(ColumnNames.tuesdayOpenTime.name(), this.tuesdayOpenTime);
        cv.put(ColumnNames.tuesdayCloseTime.name(), this.tuesdayCloseTime);
        cv.put(ColumnNames.wednesdayOpenTime.name(), this.wednesdayOpenTime);
        cv.put(ColumnNames.wednesdayCloseTime.name(), this.wednesdayCloseTime);
        cv.put(ColumnNames.thursdayOpenTime.name(), this.thursdayOpenTime);
        cv.put(ColumnNames.thursdayCloseTime.name(), this.thursdayCloseTime);
        cv.put(ColumnNames.fridayOpenTime.name(), this.fridayOpenTime);
        cv.put(ColumnNames.fridayCloseTime.name(), this.fridayCloseTime);
        cv.put(ColumnNames.saturdayOpenTime.name(), this.saturdayOpenTime);
        cv.put(ColumnNames.saturdayCloseTime.name(), this.saturdayCloseTime);
        
        cv.put(ColumnNames.sundayApptOpenTime.name(), this.sundayApptOpenTime);
        cv.put(ColumnNames.sundayApptCloseTime.name(), this.sundayApptCloseTime);
        cv.put(ColumnNames.mondayApptOpenTime.name(), this.mondayApptOpenTime);
        cv.put(ColumnNames.mondayApptCloseTime.name(), this.mondayApptCloseTime);
        cv.put(ColumnNames.tuesdayApptOpenTime.name(), this.tuesdayApptOpenTime);
        cv.put(ColumnNames.tuesdayApptCloseTime.name(), this.tuesdayApptCloseTime);
        cv.put(ColumnNames.wednesdayApptOpenTime.name(), this.wednesdayApptOpenTime);
        cv.put(ColumnNames.wednesdayApptCloseTime.name(), this.wednesdayApptCloseTime);
        cv.put(ColumnNames.thursdayApptOpenTime.name(), this.thursdayApptOpenTime);
        cv.put(ColumnNames.thursdayApptCloseTime.name(), this.thursdayApptCloseTime);
        cv.put(ColumnNames.fridayApptOpenTime.name(), this.fridayApptOpenTime);
        cv.put(ColumnNames.fridayApptCloseTime.name(), this.fridayApptCloseTime);
        cv.put(ColumnNames.saturdayApptOpenTime.name(), this.saturdayApptOpenTime);
        cv.put(ColumnNames.saturdayApptCloseTime.name(), this.saturdayApptCloseTime);
        
        cv.put(ColumnNames.sundayLunchStartTime.name(), this.sundayLunchStartTime);
        cv.put(ColumnNames.sundayLunchEndTime.name(), this.sundayLunchEndTime);
        cv.put(ColumnNames.mondayLunchStartTime.name(), this.mondayLunchStartTime);
        cv.put(ColumnNames.mondayLunchEndTime.name(), this.mondayLunchEndTime);
        cv.put(ColumnNames.tuesdayLunchStartTime.name(), this.tuesdayLunchStartTime);
        cv.put(ColumnNames.tuesdayLunchEndTime.name(), this.tuesdayLunchEndTime);
        cv.put(ColumnNames.wednesdayLunchStartTime.name(), this.wednesdayLunchStartTime);
        cv.put(ColumnNames.wednesdayLunchEndTime.name(), this.wednesdayLunchEndTime);
        cv.put(ColumnNames.thursdayLunchStartTime.name(), this.thursdayLunchStartTime);
        cv.put(ColumnNames.thursdayLunchEndTime.name(), this.thursdayLunchEndTime);
        cv.put(ColumnNames.fridayLunchStartTime.name(), this.fridayLunchStartTime);
        cv.put(ColumnNames.fridayLunchEndTime.name(), this.fridayLunchEndTime);
        cv.put(ColumnNames.saturdayLunchStartTime.name(), this.saturdayLunchStartTime);
        cv.put(ColumnNames.saturdayLunchEndTime.name(), this.saturdayLunchEndTime);
        
        cv.put(ColumnNames.deletedFromUserPlaces.name(), this.deletedFromUserPlaces);
        cv.put(ColumnNames.isNotaPlace.name(), this.isNotaPlace);
        cv.put(ColumnNames.customApptRequestURL.name(), this.customApptRequestURL);

        cv.put(ColumnNames.hasCareCredit.name(), this.hasCareCredit);

        cv.put(ColumnNames.insuranceOrganicAppOptOut.name(), this.insuranceOrganicAppOptOut);
        // A missing image or one with a non-positive id leaves imageId NULL in the inserted row;
        // the framework check below works the same way.
        if (this.image != null && this.image.imageId > 0) {
            cv.put(ColumnNames.imageId.name(), this.image.imageId);
        }

        if (this.framework != null && this.framework.frameworkId > 0) {
            cv.put(ColumnNames.frameworkId.name(), this.framework.frameworkId);
        }

        // Uses the same pattern and UTC zone that ObjectAtCursor and the JSON constructor use to
        // parse, so a saved timestamp reads back as the same instant at second precision.
        // Milliseconds are dropped by the pattern.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        String dateString;
        
        if (this.createDateTime != null) {
            dateString = df.format(this.createDateTime);
            cv.put(ColumnNames.createDateTime.name(), dateString);
        }
        if (this.modifiedDateTime != null) {
            dateString = df.format(this.modifiedDateTime);
            cv.put(ColumnNames.modifiedDateTime.name(), dateString);
        }
        
        return cv;        
    }

    /**
     * Compares an incoming place, the argument, with this stored one and returns only the columns
     * whose values differ, each set to the incoming value. An empty result means no column
     * changed. The timestamps, placeId and rowId are never included. The cast expects the argument
     * to be a Place.
     */
    @Override
    public ContentValues GetUpdateValues(GalmezoModelObject modelObject) {
        ContentValues cv = new ContentValues();
        
        Place fsp = (Place)modelObject;
                
        // Strings are compared by calling equals on the incoming value, so these checks expect
        // non-null incoming strings. The empty-string initializers supply that for places built
        // without a source.
        if (!fsp.name.equals(this.name)) {
            cv.put(ColumnNames.name.name(), fsp.name);
        }
        if (!fsp.address1.equals(this.address1)) {
            cv.put(ColumnNames.address1.name(), fsp.address1);
        }
        if (!fsp.city.equals(this.city)) {
            cv.put(ColumnNames.city.name(), fsp.city);
        }
        if (!fsp.state.equals(this.state)) {
            cv.put(ColumnNames.state.name(), fsp.state);
        }
        if (!fsp.zipCode.equals(this.zipCode)) {
            cv.put(ColumnNames.zipCode.name(), fsp.zipCode);
        }
        if (!fsp.vicinity.equals(this.vicinity)) {
            cv.put(ColumnNames.vicinity.name(), fsp.vicinity);
        }
        if (!fsp.country.equals(this.country)) {
            cv.put(ColumnNames.country.name(), fsp.country);
        }
        if (!fsp.googlePhotoURL.equals(this.googlePhotoURL)) {
            cv.put(ColumnNames.googlePhotoURL.name(), fsp.googlePhotoURL);
        }
        // Primitive flags and ints are compared with !=. The boxed coordinates below use equals,
        // because != on two Double objects would compare references, not values.
        if (fsp.isClaimed != this.isClaimed) {
            cv.put(ColumnNames.isClaimed.name(), fsp.isClaimed);
        }
        if (fsp.isUserCreated != this.isUserCreated) {
            cv.put(ColumnNames.isUserCreated.name(), fsp.isUserCreated);
        }
        if (fsp.isVerified != this.isVerified) {
            cv.put(ColumnNames.isVerified.name(), fsp.isVerified);
        }
        if (!fsp.latitude.equals(this.latitude)) {
            cv.put(ColumnNames.latitude.name(), fsp.latitude);
        }
        if (!fsp.longitude.equals(this.longitude)) {
            cv.put(ColumnNames.longitude.name(), fsp.longitude);
        }
        if (!fsp.phoneNumber.equals(this.phoneNumber)) {
            cv.put(ColumnNames.phoneNumber.name(), fsp.phoneNumber);
        }
        // Enum constants compare by identity and are stored by ordinal, as in GetContentValues.
        if (fsp.placeOpenState != this.placeOpenState) {
            cv.put(ColumnNames.placeOpenState.name(), fsp.placeOpenState.ordinal());
        }
        if (!fsp.servicesDescription.equals(this.servicesDescription)) {
            cv.put(ColumnNames.servicesDescription.name(), fsp.servicesDescription);
        }
        if (!fsp.website.equals(this.website)) {
            cv.put(ColumnNames.website.name(), fsp.website);
        }
        if (fsp.referralCode != this.referralCode) {
            cv.put(ColumnNames.referralCode.name(), fsp.referralCode);
        }
        if (!fsp.emailAddress.equals(this.emailAddress)) {
            cv.put(ColumnNames.emailAddress.name(), fsp.emailAddress);
        }
        if (!fsp.appointmentTypesAvailable.equals(this.appointmentTypesAvailable)) {
            cv.put(ColumnNames.appointmentTypesAvailable.name(), fsp.appointmentTypesAvailable);
        }
        if (!fsp.servicesOffered.equals(this.servicesOffered)) {
            cv.put(ColumnNames.servicesOffered.name(), fsp.servicesOffered);
        }

        // Unlike the fields around it, this flag is not compared: any incoming place with
        // existsOnServer true writes it, and an incoming false never does.
        if (fsp.existsOnServer) {
            cv.put(ColumnNames.existsOnServer.name(), fsp.existsOnServer);
        }
        if (fsp.hasVetServices != this.hasVetServices) {
            cv.put(ColumnNames.hasVetServices.name(), fsp.hasVetServices);
        }
        if (fsp.hasGroomingServices != this.hasGroomingServices) {
            cv.put(ColumnNames.hasGroomingServices.name(), fsp.hasGroomingServices);
        }
        if (fsp.hasBoardingServices != this.hasBoardingServices) {
            cv.put(ColumnNames.hasBoardingServices.name(), fsp.hasBoardingServices);
        }
        if (fsp.hasWalkingSittingServices != this.hasWalkingSittingServices) {
            cv.put(ColumnNames.hasWalkingSittingServices.name(), fsp.hasWalkingSittingServices);
        }
        if (fsp.hasEmergencyServices != this.hasEmergencyServices) {
            cv.put(ColumnNames.hasEmergencyServices.name(), fsp.hasEmergencyServices);
        }
        if (fsp.hasOtherServices != this.hasOtherServices) {
            cv.put(ColumnNames.hasOtherServices.name(), fsp.hasOtherServices);
        }
        if (fsp.isCustomerDefinedTimes != this.isCustomerDefinedTimes) {
            cv.put(ColumnNames.isCustomerDefinedTimes.name(), fsp.isCustomerDefinedTimes);
        }
        if (fsp.appointmentSchedulingInterval != this.appointmentSchedulingInterval) {
            cv.put(ColumnNames.appointmentSchedulingInterval.name(), fsp.appointmentSchedulingInterval);
        }
        if (fsp.allowsDayOfAppointments != this.allowsDayOfAppointments) {
            cv.put(ColumnNames.allowsDayOfAppointments.name(), fsp.allowsDayOfAppointments);
        }
        if (fsp.minimumRequestableAppointmentInterval != this.minimumRequestableAppointmentInterval) {
            cv.put(ColumnNames.minimumRequestableAppointmentInterval.name(), fsp.minimumRequestableAppointmentInterval);
        }
        if (fsp.earliestAppointmentInDays != this.earliestAppointmentInDays) {
            cv.put(ColumnNames.earliestAppointmentInDays.name(), fsp.earliestAppointmentInDays);
        }
        if (fsp.utcOffset != this.utcOffset) {
            cv.put(ColumnNames.utcOffset.name(), fsp.utcOffset);
        }
        // Each hour string is compared on its own, so changing only a Monday close time produces
        // an update with that single column.
        if (!fsp.sundayOpenTime.equals(this.sundayOpenTime)) {
            cv.put(ColumnNames.sundayOpenTime.name(), fsp.sundayOpenTime);
        }
        if (!fsp.sundayCloseTime.equals(this.sundayCloseTime)) {
            cv.put(ColumnNames.sundayCloseTime.name(), fsp.sundayCloseTime);
        }
        if (!fsp.mondayOpenTime.equals(this.mondayOpenTime)) {
            cv.put(ColumnNames.mondayOpenTime.name(), fsp.mondayOpenTime);
        }
        if (!fsp.mondayCloseTime.equals(this.mondayCloseTime)) {
            cv.put(ColumnNames.mondayCloseTime.name(), fsp.mondayCloseTime);
        }
        if (!fsp.tuesdayOpenTime.equals(this.tuesdayOpenTime)) {
            cv.put(ColumnNames.tuesdayOpenTime.name(), fsp.tuesdayOpenTime);
        }
        if (!fsp.tuesdayCloseTime.equals(this.tuesdayCloseTime)) {
            cv.put(ColumnNames.tuesdayCloseTime.name(), fsp.tuesdayCloseTime);
        }
        if (!fsp.wednesdayOpenTime.equals(this.wednesdayOpenTime)) {
            cv.put(ColumnNames.wednesdayOpenTime.name(), fsp.wednesdayOpenTime);
        }
        if (!fsp.wednesdayCloseTime.equals(this.wednesdayCloseTime)) {
            cv.put(ColumnNames.wednesdayCloseTime.name(), fsp.wednesdayCloseTime);
        }
        if (!fsp.thursdayOpenTime.equals(this.thursdayOpenTime)) {
            cv.put(ColumnNames.thursdayOpenTime.name(), fsp.thursdayOpenTime);
        }
        if (!fsp.thursdayCloseTime.equals(this.thursdayCloseTime)) {
            cv.put(ColumnNames.thursdayCloseTime.name(), fsp.thursdayCloseTime);
        }
        if (!fsp.fridayOpenTime.equals(this.fridayOpenTime)) {
            cv.put(ColumnNames.fridayOpenTime.name(), fsp.fridayOpenTime);
        }
        if (!fsp.fridayCloseTime.equals(this.fridayCloseTime)) {
            cv.put(ColumnNames.fridayCloseTime.name(), fsp.fridayCloseTime);
        }
        if (!fsp.saturdayOpenTime.equals(this.saturdayOpenTime)) {
            cv.put(ColumnNames.saturdayOpenTime.name(), fsp.saturdayOpenTime);
        }
        if (!fsp.saturdayCloseTime.equals(this.saturdayCloseTime)) {
            cv.put(ColumnNames.saturdayCloseTime.name(), fsp.saturdayCloseTime);
        }
        if (!fsp.sundayApptOpenTime.equals(this.sundayApptOpenTime)) {
            cv.put(ColumnNames.sundayApptOpenTime.name(), fsp.sundayApptOpenTime);
        }
        if (!fsp.sundayApptCloseTime.equals(this.sundayApptCloseTime)) {
            cv.put(ColumnNames.sundayApptCloseTime.name(), fsp.sundayApptCloseTime);
        }
        if (!fsp.mondayApptOpenTime.equals(this.mondayApptOpenTime)) {
            cv.put(ColumnNames.mondayApptOpenTime.name(), fsp.mondayApptOpenTime);
        }
        if (!fsp.mondayApptCloseTime.equals(this.mondayApptCloseTime)) {
            cv.put(ColumnNames.mondayApptCloseTime.name(), fsp.mondayApptCloseTime);
        }
        if (!fsp.tuesdayApptOpenTime.equals(this.tuesdayApptOpenTime)) {
            cv.put(ColumnNames.tuesdayApptOpenTime.name(), fsp.tuesdayApptOpenTime);
        }
        if (!fsp.tuesdayApptCloseTime.equals(this.tuesdayApptCloseTime)) {
            cv.put(ColumnNames.tuesdayApptCloseTime.name(), fsp.tuesdayApptCloseTime);
        }
        if (!fsp.wednesdayApptOpenTime.equals(this.wednesdayApptOpenTime)) {
            cv.put(ColumnNames.wednesdayApptOpenTime.name(), fsp.wednesdayApptOpenTime);
        }
        if (!fsp.wednesdayApptCloseTime.equals(this.wednesdayApptCloseTime)) {
            cv.put(ColumnNames.wednesdayApptCloseTime.name(), fsp.wednesdayApptCloseTime);
        }
        if (!fsp.thursdayApptOpenTime.equals(this.thursdayApptOpenTime)) {
            cv.put(ColumnNames.thursdayApptOpenTime.name(), fsp.thursdayApptOpenTime);
        }
        if (!fsp.thursdayApptCloseTime.equals(this.thursdayApptCloseTime)) {
            cv.put(ColumnNames.thursdayApptCloseTime.name(), fsp.thursdayApptCloseTime);
        }
        if (!fsp.fridayApptOpenTime.equals(this.fridayApptOpenTime)) {
            cv.put(ColumnNames.fridayApptOpenTime.name(), fsp.fridayApptOpenTime);
        }
        if (!fsp.fridayApptCloseTime.equals(this.fridayApptCloseTime)) {
            cv.put(ColumnNames.fridayApptCloseTime.name(), fsp.fridayApptCloseTime);
        }
        if (!fsp.saturdayApptOpenTime.equals(this.saturdayApptOpenTime)) {
            cv.put(ColumnNames.saturdayApptOpenTime.name(), fsp.saturdayApptOpenTime);
        }
        if (!fsp.saturdayApptCloseTime.equals(this.saturdayApptCloseTime)) {
            cv.put(ColumnNames.saturdayApptCloseTime.name(), fsp.saturdayApptCloseTime);
        }
        
        if (!fsp.sundayLunchStartTime.equals(this.sundayLunchStartTime)) {
            cv.put(ColumnNames.sundayLunchStartTime.name(), fsp.sundayLunchStartTime);
        }
        if (!fsp.sundayLunchEndTime.equals(this.sundayLunchEndTime)) {
            cv.put(ColumnNames.sundayLunchEndTime.name(), fsp.sundayLunchEndTime);
        }
        if (!fsp.mondayLunchStartTime.equals(this.mondayLunchStartTime)) {
            cv.put(ColumnNames.mondayLunchStartTime.name(), fsp.mondayLunchStartTime);
        }
        if (!fsp.mondayLunchEndTime.equals(this.mondayLunchEndTime)) {
            cv.put(ColumnNames.mondayLunchEndTime.name(), fsp.mondayLunchEndTime);
        }
        if (!fsp.tuesdayLunchStartTime.equals(this.tuesdayLunchStartTime)) {
            cv.put(ColumnNames.tuesdayLunchStartTime.name(), fsp.tuesdayLunchStartTime);
        }
        if (!fsp.tuesdayLunchEndTime.equals(this.tuesdayLunchEndTime)) {
            cv.put(ColumnNames.tuesdayLunchEndTime.name(), fsp.tuesdayLunchEndTime);
        }
        if (!fsp.wednesdayLunchStartTime.equals(this.wednesdayLunchStartTime)) {
            cv.put(ColumnNames.wednesdayLunchStartTime.name(), fsp.wednesdayLunchStartTime);
        }
        if (!fsp.wednesdayLunchEndTime.equals(this.wednesdayLunchEndTime)) {
            cv.put(ColumnNames.wednesdayLunchEndTime.name(), fsp.wednesdayLunchEndTime);
        }
        if (!fsp.thursdayLunchStartTime.equals(this.thursdayLunchStartTime)) {
            cv.put(ColumnNames.thursdayLunchStartTime.name(), fsp.thursdayLunchStartTime);
        }
        if (!fsp.thursdayLunchEndTime.equals(this.thursdayLunchEndTime)) {
            cv.put(ColumnNames.thursdayLunchEndTime.name(), fsp.thursdayLunchEndTime);
        }
        if (!fsp.fridayLunchStartTime.equals(this.fridayLunchStartTime)) {
            cv.put(ColumnNames.fridayLunchStartTime.name(), fsp.fridayLunchStartTime);
        }
        if (!fsp.fridayLunchEndTime.equals(this.fridayLunchEndTime)) {
            cv.put(ColumnNames.fridayLunchEndTime.name(), fsp.fridayLunchEndTime);
        }
        if (!fsp.saturdayLunchStartTime.equals(this.saturdayLunchStartTime)) {
            cv.put(ColumnNames.saturdayLunchStartTime.name(), fsp.saturdayLunchStartTime);
        }
        if (!fsp.saturdayLunchEndTime.equals(this.saturdayLunchEndTime)) {
            cv.put(ColumnNames.saturdayLunchEndTime.name(), fsp.saturdayLunchEndTime);
        }
        if (fsp.deletedFromUserPlaces != this.deletedFromUserPlaces) {
            cv.put(ColumnNames.deletedFromUserPlaces.name(), fsp.deletedFromUserPlaces);
        }
        if (fsp.isNotaPlace != this.isNotaPlace) {
            cv.put(ColumnNames.isNotaPlace.name(), fsp.isNotaPlace);
        }
        if (!TextUtils.equals(fsp.customApptRequestURL, this.customApptRequestURL)) {
            cv.put(ColumnNames.customApptRequestURL.name(), fsp.customApptRequestURL);
        }

        // The incoming image id is written when it is positive and differs from a stored non-zero
        // id, or when the stored side has no image or an id of 0. For example stored 12 and
        // incoming 15 writes 15, stored 0 and incoming 15 writes 15, and stored 12 with incoming 0
        // writes nothing, so an update never clears this column.
        if (this.image != null && this.image.imageId != 0 && fsp.image != null && fsp.image.imageId > 0 && fsp.image.imageId != this.image.imageId) {
            cv.put(ColumnNames.imageId.name(), fsp.image.imageId);
        } else if ((this.image == null || this.image.imageId == 0) && fsp.image != null && fsp.image.imageId > 0) {
            cv.put(ColumnNames.imageId.name(), fsp.image.imageId);
        }

        // Uses the same rules as imageId, applied to the framework ids.
        if (this.framework != null && this.framework.frameworkId != 0 && fsp.framework != null && fsp.framework.frameworkId > 0 && fsp.framework.frameworkId != this.framework.frameworkId) {
            cv.put(ColumnNames.frameworkId.name(), fsp.framework.frameworkId);
        } else if ((this.framework == null || this.framework.frameworkId == 0) && fsp.framework != null && fsp.framework.frameworkId > 0) {
            cv.put(ColumnNames.frameworkId.name(), fsp.framework.frameworkId);
        }

        // The incoming value comes from placeAdditionalData while the stored one is the column
        // field. With no incoming placeAdditionalData, neither flag is compared or written.
        if(fsp.placeAdditionalData!=null){
            if (this.hasCareCredit != fsp.placeAdditionalData.hasCareCredit) {
                cv.put(ColumnNames.hasCareCredit.name(), fsp.placeAdditionalData.hasCareCredit);
            }
            if (this.insuranceOrganicAppOptOut != fsp.placeAdditionalData.insuranceOrganicAppOptOut){
                cv.put(ColumnNames.insuranceOrganicAppOptOut.name(),fsp.placeAdditionalData.insuranceOrganicAppOptOut);
            }
        }
        return cv;
    }

    /**
     * The server key used to match rows; -1 for a place that has not received one.
     */
    @Override
    public long GetRemotePrimaryKey() {
        return this.placeId;
    }

    /**
     * The local autoincrement key; -1 until the place is read from a row or a parcel that carries
     * one.
     */
    @Override
    public long GetLocalPrimaryKey() {
        return this.rowId;
    }

    /**
     * Returns the ordinal of placeId, which is 1. That matches its column index under the
     * GetDBColumnNames projection.
     */
    @Override
    public int GetRemotePrimaryColumnIndex() {
        return ColumnNames.placeId.ordinal();
    }

    /**
     * Two places are equal when their server keys match, whatever their other fields hold. Two
     * unsaved places that both hold -1 therefore compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) return false;
        if (o == this) return true;
        if (!(o instanceof Place)) return false;
        return ((Place) o).placeId == this.placeId;
    }

    /**
     * Overwrites the weekly hours for the weekday on which hours.getDayOfYear() falls, with the
     * weekday taken in UTC. The regular and appointment pairs each become the supplied times, or
     * empty strings when that kind of hours is closed, and the lunch pair is always cleared.
     * Returns null for null hours or a null date; otherwise returns this same object, changed in
     * place, so the weekly template itself is altered, not a copy.
     */
    public Place updateSpecialHours(DayOfYearHours hours) {
        if (hours == null) return null;

        Date searchDate = hours.getDayOfYear();
        if (searchDate == null) return null;

        Calendar searchCal = Calendar.getInstance();
        // The weekday is found in UTC here, while isPlaceOpenOnDate and the time getters use the
        // device zone. On a device in another zone, the two can pick different weekdays near
        // midnight.
        searchCal.setTimeZone(TimeZone.getTimeZone("UTC"));
        searchCal.setTime(searchDate);
        int searchDayOfTheWeek = searchCal.get(Calendar.DAY_OF_WEEK);

        // Applies only when some day already has both a regular open and a regular close time. A
        // place with no regular hours keeps none.
        if (hasValidHoursInfo()) {
            switch (searchDayOfTheWeek) {
                case Calendar.MONDAY:
                    // A closed day gets empty strings, which hasValidHoursInfo and the open-state
                    // checks read as no hours for that day.
                    this.mondayOpenTime = (!hours.isClosed()) ? hours.getStartTimeHours() : "";
                    this.mondayCloseTime = (!hours.isClosed()) ? hours.getEndTimeHours() : "";
                    this.mondayApptOpenTime = (!hours.isClosedForAppointment()) ? hours.getAppointmentStartHours() : "";
                    this.mondayApptCloseTime = (!hours.isClosedForAppointment()) ? hours.getAppointmentEndHours() : "";
                    // Lunch times for the day are cleared on every call, whether the day is open
                    // or closed.
                    this.mondayLunchStartTime  = "";
                    this.mondayLunchEndTime  = "";

                    break;
                case Calendar.TUESDAY:
                    this.tuesdayOpenTime = (!hours.isClosed()) ? hours.getStartTimeHours() : "";
                    this.tuesdayCloseTime = (!hours.isClosed()) ? hours.getEndTimeHours() : "";
                    this.tuesdayApptOpenTime = (!hours.isClosedForAppointment()) ? hours.getAppointmentStartHours() : "";
                    this.tuesdayApptCloseTime = (!hours.isClosedForAppointment()) ? hours.getAppointmentEndHours() : "";
                    this.tuesdayLunchStartTime  = "";
                    this.tuesdayLunchEndTime  = "";
                    break;
                case Calendar.WEDNESDAY:
                    this.wednesdayOpenTime = (!hours.isClosed()) ? hours.getStartTimeHours() : "";
                    this.wednesdayCloseTime = (!hours.isClosed()) ? hours.getEndTimeHours() : "";
                    this.wednesdayApptOpenTime = (!hours.isClosedForAppointment()) ? hours.getAppointmentStartHours() : "";
                    this.wednesdayApptCloseTime = (!hours.isClosedForAppointment()) ? hours.getAppointmentEndHours() : "";
                    this.wednesdayLunchStartTime  = "";
                    this.wednesdayLunchEndTime  = "";
                    break;
                case Calendar.THURSDAY:
                    this.thursdayOpenTime = (!hours.isClosed()) ? hours.getStartTimeHours() : "";
                    this.thursdayCloseTime = (!hours.isClosed()) ? hours.getEndTimeHours() : "";
                    this.thursdayApptOpenTime = (!hours.isClosedForAppointment()) ? hours.getAppointmentStartHours() : "";
                    this.thursdayApptCloseTime = (!hours.isClosedForAppointment()) ? hours.getAppointmentEndHours() : "";
                    this.thursdayLunchStartTime  = "";
                    this.thursdayLunchEndTime  = "";
                    break;
                case Calendar.FRIDAY:
                    this.fridayOpenTime = (!hours.isClosed()) ? hours.getStartTimeHours() : "";
                    this.fridayCloseTime = (!hours.isClosed()) ? hours.getEndTimeHours() : "";
                    this.fridayApptOpenTime = (!hours.isClosedForAppointment()) ? hours.getAppointmentStartHours() : "";
                    this.fridayApptCloseTime = (!hours.isClosedForAppointment()) ? hours.getAppointmentEndHours() : "";
                    this.fridayLunchStartTime  = "";
                    this.fridayLunchEndTime  = "";
                    break;
                case Calendar.SATURDAY:
                    this.saturdayOpenTime = (!hours.isClosed()) ? hours.getStartTimeHours() : "";
                    this.saturdayCloseTime = (!hours.isClosed()) ? hours.getEndTimeHours() : "";
                    this.saturdayApptOpenTime = (!hours.isClosedForAppointment()) ? hours.getAppointmentStartHours() : "";
                    this.saturdayApptCloseTime = (!hours.isClosedForAppointment()) ? hours.getAppointmentEndHours() : "";

                    this.saturdayLunchStartTime  = "";
                    this.saturdayLunchEndTime  = "";
                    break;
                case Calendar.SUNDAY:
                    this.sundayOpenTime = (!hours.isClosed()) ? hours.getStartTimeHours() : "";
                    this.sundayCloseTime = (!hours.isClosed()) ? hours.getEndTimeHours() : "";
                    this.sundayApptOpenTime = (!hours.isClosedForAppointment()) ? hours.getAppointmentStartHours() : "";
                    this.sundayApptCloseTime = (!hours.isClosedForAppointment()) ? hours.getAppointmentEndHours() : "";
                    this.sundayLunchStartTime  = "";
                    this.sundayLunchEndTime  = "";
                    break;
            }
        }
        return this;
    }

    /**
     * True when at least one day has both a non-empty regular open and close time;
     * TextUtils.isEmpty treats null as empty. For example only Tuesday "0900"/"1700" gives true,
     * while a week where every day has an open time but an empty close gives false.
     */
    public boolean hasValidHoursInfo() {
        if ( (TextUtils.isEmpty(this.sundayOpenTime) == false && TextUtils.isEmpty(this.sundayCloseTime) == false) ||
                (TextUtils.isEmpty(this.mondayOpenTime) == false && TextUtils.isEmpty(this.mondayCloseTime) == false) ||
                (TextUtils.isEmpty(this.tuesdayOpenTime) == false && TextUtils.isEmpty(this.tuesdayCloseTime) == false) ||
                (TextUtils.isEmpty(this.wednesdayOpenTime) == false && TextUtils.isEmpty(this.wednesdayCloseTime) == false) ||
                (TextUtils.isEmpty(this.thursdayOpenTime) == false && TextUtils.isEmpty(this.thursdayCloseTime) == false) ||
                (TextUtils.isEmpty(this.fridayOpenTime) == false && TextUtils.isEmpty(this.fridayCloseTime) == false) ||
                (TextUtils.isEmpty(this.saturdayOpenTime) == false && TextUtils.isEmpty(this.saturdayCloseTime) == false)) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Applies the same test to the appointment pairs. getAppointmentHoursForDay uses it to decide,
     * for the whole week at once, whether appointment hours are in force.
     */
    public boolean hasValidApptHoursInfo() {
        if ( (TextUtils.isEmpty(this.sundayApptOpenTime) == false && TextUtils.isEmpty(this.sundayApptCloseTime) == false) ||
                (TextUtils.isEmpty(this.mondayApptOpenTime) == false && TextUtils.isEmpty(this.mondayApptCloseTime) == false) ||
                (TextUtils.isEmpty(this.tuesdayApptOpenTime) == false && TextUtils.isEmpty(this.tuesdayApptCloseTime) == false) ||
                (TextUtils.isEmpty(this.wednesdayApptOpenTime) == false && TextUtils.isEmpty(this.wednesdayApptCloseTime) == false) ||
                (TextUtils.isEmpty(this.thursdayApptOpenTime) == false && TextUtils.isEmpty(this.thursdayApptCloseTime) == false) ||
                (TextUtils.isEmpty(this.fridayApptOpenTime) == false && TextUtils.isEmpty(this.fridayApptCloseTime) == false) ||
                (TextUtils.isEmpty(this.saturdayApptOpenTime) == false && TextUtils.isEmpty(this.saturdayApptCloseTime) == false)) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Applies the same test to the lunch pairs; the two lunch getters use it as a gate.
     */
    public boolean hasValidLunchHoursInfo() {
        if ( (TextUtils.isEmpty(this.sundayLunchStartTime) == false && TextUtils.isEmpty(this.sundayLunchEndTime) == false) ||
                (TextUtils.isEmpty(this.mondayLunchStartTime) == false && TextUtils.isEmpty(this.mondayLunchEndTime) == false) ||
                (TextUtils.isEmpty(this.tuesdayLunchStartTime) == false && TextUtils.isEmpty(this.tuesdayLunchEndTime) == false) ||
                (TextUtils.isEmpty(this.wednesdayLunchStartTime) == false && TextUtils.isEmpty(this.wednesdayLunchEndTime) == false) ||
                (TextUtils.isEmpty(this.thursdayLunchStartTime) == false && TextUtils.isEmpty(this.thursdayLunchEndTime) == false) ||
                (TextUtils.isEmpty(this.fridayLunchStartTime) == false && TextUtils.isEmpty(this.fridayLunchEndTime) == false) ||
                (TextUtils.isEmpty(this.saturdayLunchStartTime) == false && TextUtils.isEmpty(this.saturdayLunchEndTime) == false)) {
            return true;
        }
        else {
            return false;
        }
    }


    /**
     * Prefers the flag in placeAdditionalData whenever that object is non-null, which its
     * initializer makes it unless something sets it to null. The hasCareCredit column field is
     * read only in that null case.
     */
    public boolean hasCareCreditEnabled(){
        if(this.placeAdditionalData!=null){
            return this.placeAdditionalData.hasCareCredit;
        }
        return this.hasCareCredit;
    }

    public boolean isInsuranceOrganicAppOptOut(){
        return this.insuranceOrganicAppOptOut;
    }

    /**
     * Returns Calendar.DAY_OF_WEEK values, in Sunday-to-Saturday order, for the days on which
     * appointments cannot be booked. For each day it chooses an open and a close string through
     * getAppointmentHoursForDay and then tests them with validHours. An empty list means every day
     * has usable hours.
     */
    public List<Integer> daysClosedForAppointments() {
        List<Integer> resultList = new ArrayList<>();
        String openTimeValue;
        String closeTimeValue;

        // Add 1 for Sunday
        openTimeValue = getAppointmentHoursForDay(this.sundayApptOpenTime,this.sundayOpenTime);
        // Open and close are resolved separately. When no day has a full appointment pair, a day
        // can mix an appointment value on one side with a regular value on the other.
        closeTimeValue = getAppointmentHoursForDay(this.sundayApptCloseTime,this.sundayCloseTime);
        if (validHours(openTimeValue, closeTimeValue) == false)
            resultList.add(Calendar.SUNDAY);

        // Add 2 for Monday
        openTimeValue = getAppointmentHoursForDay(this.mondayApptOpenTime,this.mondayOpenTime);
        closeTimeValue = getAppointmentHoursForDay(this.mondayApptCloseTime,this.mondayCloseTime);
        if (validHours(openTimeValue, closeTimeValue) == false)
            resultList.add(Calendar.MONDAY);

        // Add 3 for Tuesday
        openTimeValue = getAppointmentHoursForDay(this.tuesdayApptOpenTime,this.tuesdayOpenTime);
        closeTimeValue = getAppointmentHoursForDay(this.tuesdayApptCloseTime,this.tuesdayCloseTime);
        if (validHours(openTimeValue, closeTimeValue) == false)
            resultList.add(Calendar.TUESDAY);

        // Add 4 for Wednesday
        openTimeValue = getAppointmentHoursForDay(this.wednesdayApptOpenTime,this.wednesdayOpenTime);
        closeTimeValue = getAppointmentHoursForDay(this.wednesdayApptCloseTime,this.wednesdayCloseTime);
        if (validHours(openTimeValue, closeTimeValue) == false)
            resultList.add(Calendar.WEDNESDAY);

        // Add 5 for thursday
        openTimeValue = getAppointmentHoursForDay(this.thursdayApptOpenTime,this.thursdayOpenTime);
        closeTimeValue = getAppointmentHoursForDay(this.thursdayApptCloseTime,this.thursdayCloseTime);
        if (validHours(openTimeValue, closeTimeValue) == false)
            resultList.add(Calendar.THURSDAY);

        // Add 6 for friday
        openTimeValue = getAppointmentHoursForDay(this.fridayApptOpenTime,this.fridayOpenTime);
        closeTimeValue = getAppointmentHoursForDay(this.fridayApptCloseTime,this.fridayCloseTime);
        if (validHours(openTimeValue, closeTimeValue) == false)
            resultList.add(Calendar.FRIDAY);

        // Add 7 for saturday
        openTimeValue = getAppointmentHoursForDay(this.saturdayApptOpenTime,this.saturdayOpenTime);
        closeTimeValue = getAppointmentHoursForDay(this.saturdayApptCloseTime,this.saturdayCloseTime);
        if (validHours(openTimeValue, closeTimeValue) == false)
            resultList.add(Calendar.SATURDAY);


        return resultList;
    }

    /**
     * Rejects a day when either time is null, when the close time is "0000", or when open and
     * close are the same string. For example "0900"/"1700" passes, "0900"/"0900" fails,
     * "0900"/"0000" fails, and ""/"" fails because the two strings are equal.
     */
    private boolean validHours(String openTime, String closeTime) {
        boolean validFlag = false;

        if (openTime != null && closeTime != null) {
            if (closeTime.equals("0000") == false) {
                if (openTime.equals(closeTime) == false) {
                    return true;
                }
            }
        }

        return validFlag;
    }

    /**
     * Chooses between a day's appointment value (the first argument) and its regular value (the
     * second). When any day has a full appointment pair, the appointment value is returned as is,
     * even if empty. Otherwise a null or empty appointment value falls back to the regular one.
     * For example, with no appointment hours anywhere, "" and "0800" gives "0800".
     */
    private String getAppointmentHoursForDay(String openTime, String closeTime) {
        String returnStr;

        if (hasValidApptHoursInfo() == true) {
            returnStr = openTime;
        }
        else {
            if (openTime == null || openTime.isEmpty()) {
                returnStr = closeTime;
            } else {
                returnStr = openTime;
            }
        }

        return returnStr;
    }

    /**
     * Open only strictly between the two parsed times, so an instant equal to either bound counts
     * as Closed. Both times are placed on searchDate in the zone that TimestampFormatter.DateHelper.getTimeZone
     * returns for utcOffset and state.
     */
    private PlaceOpenState isDateCurrentlyOpen(Date searchDate, String displayOpenTime, String displayCloseTime) {
        PlaceOpenState dateOpenStatus;
        if (TextUtils.isEmpty(displayOpenTime) == false && TextUtils.isEmpty(displayCloseTime) == false) {
            // The zone comes from utcOffset and state, so both need to be loaded for the
            // comparison to use the place's local clock.
            TimeZone placeTimeZome = TimestampFormatter.DateHelper.getTimeZone(this.utcOffset, this.state);
            Date openingTime = TimestampFormatter.DateHelper.parseTime(displayOpenTime, placeTimeZome, searchDate);
            Date closingTime = TimestampFormatter.DateHelper.parseTime(displayCloseTime, placeTimeZome, searchDate);
            // Both comparisons are strict, so the result can be Open only when openingTime comes
            // before closingTime. If the parsed close is not later than the open, no instant
            // passes both tests and the result is Closed.
            if (searchDate.before(closingTime) && searchDate.after(openingTime)) {
                dateOpenStatus = PlaceOpenState.Open;
            } else {
                dateOpenStatus = PlaceOpenState.Closed;
            }
        } else { // If there are no defined hours we will close by default
            // A day without hours reads Closed when some other day has regular hours, and Unknown
            // when the place has no regular hours at all.
            if (hasValidHoursInfo())
                dateOpenStatus = PlaceOpenState.Closed;
            else
                dateOpenStatus = PlaceOpenState.Unknown;
        }
        return dateOpenStatus;
    }

    /**
     * Evaluates the regular hours at the current instant.
     */
    public PlaceOpenState isPlaceOpen() {
        Date searchDate = new Date();
        return isPlaceOpenOnDate(searchDate);
    }

    /**
     * Evaluates at the current instant, using each day's appointment hours where set and its
     * regular hours otherwise.
     */
    public PlaceOpenState isPlaceOpenForAppts() {
        Date searchDate = new Date();
        return isPlaceOpenOnDateWithApptHours(searchDate);
    }

    /**
     * Finds searchDate's weekday in the device zone and passes that day's regular pair to
     * isDateCurrentlyOpen. Only the choice of weekday comes from this calendar; the time
     * comparison itself happens in the place's zone.
     */
    public PlaceOpenState isPlaceOpenOnDate(Date searchDate) {
        Calendar searchCal = Calendar.getInstance();
        searchCal.setTime(searchDate);
        int searchDayOfTheWeek = searchCal.get(Calendar.DAY_OF_WEEK);

        switch (searchDayOfTheWeek) {
            case Calendar.MONDAY:
                return isDateCurrentlyOpen(searchDate, this.mondayOpenTime, this.mondayCloseTime);
            case Calendar.TUESDAY:
                return isDateCurrentlyOpen(searchDate, this.tuesdayOpenTime, this.tuesdayCloseTime);
            case Calendar.WEDNESDAY:
                return isDateCurrentlyOpen(searchDate, this.wednesdayOpenTime, this.wednesdayCloseTime);
            case Calendar.THURSDAY:
                return isDateCurrentlyOpen(searchDate, this.thursdayOpenTime, this.thursdayCloseTime);
            case Calendar.FRIDAY:
                return isDateCurrentlyOpen(searchDate, this.fridayOpenTime, this.fridayCloseTime);
            case Calendar.SATURDAY:
                return isDateCurrentlyOpen(searchDate, this.saturdayOpenTime, this.saturdayCloseTime);
            case Calendar.SUNDAY:
                return isDateCurrentlyOpen(searchDate, this.sundayOpenTime, this.sundayCloseTime);
        }
        return PlaceOpenState.Unknown;
    }

    /**
     * The fallback here works per field: a null or empty appointment open uses the regular open,
     * and likewise for close, whatever the other days hold. getAppointmentHoursForDay behaves
     * differently: once any day has a full appointment pair, it stops falling back.
     */
    public PlaceOpenState isPlaceOpenOnDateWithApptHours(Date searchDate) {

        Calendar searchCal = Calendar.getInstance();
        searchCal.setTime(searchDate);
        int searchDayOfTheWeek = searchCal.get(Calendar.DAY_OF_WEEK);

        String openTimeValue;
        String closeTimeValue;

        switch (searchDayOfTheWeek) {
            case Calendar.MONDAY:
                openTimeValue = (this.mondayApptOpenTime != null && !this.mondayApptOpenTime.isEmpty()) ? this.mondayApptOpenTime : this.mondayOpenTime;
                closeTimeValue = (this.mondayApptCloseTime != null && !this.mondayApptCloseTime.isEmpty()) ? this.mondayApptCloseTime : this.mondayCloseTime;
                return isDateCurrentlyOpen(searchDate, openTimeValue, closeTimeValue);
            case Calendar.TUESDAY:
                openTimeValue = (this.tuesdayApptOpenTime != null && !this.tuesdayApptOpenTime.isEmpty()) ? this.tuesdayApptOpenTime : this.tuesdayOpenTime;
                closeTimeValue = (this.tuesdayApptCloseTime != null && !this.tuesdayApptCloseTime.isEmpty()) ? this.tuesdayApptCloseTime : this.tuesdayCloseTime;
                return isDateCurrentlyOpen(searchDate, openTimeValue, closeTimeValue);
            case Calendar.WEDNESDAY:
                openTimeValue = (this.wednesdayApptOpenTime != null && !this.wednesdayApptOpenTime.isEmpty()) ? this.wednesdayApptOpenTime : this.wednesdayOpenTime;
                closeTimeValue = (this.wednesdayApptCloseTime != null && !this.wednesdayApptCloseTime.isEmpty()) ? this.wednesdayApptCloseTime : this.wednesdayCloseTime;
                return isDateCurrentlyOpen(searchDate, openTimeValue, closeTimeValue);
            case Calendar.THURSDAY:
                openTimeValue = (this.thursdayApptOpenTime != null && !this.thursdayApptOpenTime.isEmpty()) ? this.thursdayApptOpenTime : this.thursdayOpenTime;
                closeTimeValue = (this.thursdayApptCloseTime != null && !this.thursdayApptCloseTime.isEmpty()) ? this.thursdayApptCloseTime : this.thursdayCloseTime;
                return isDateCurrentlyOpen(searchDate, openTimeValue, closeTimeValue);
            case Calendar.FRIDAY:
                openTimeValue = (this.fridayApptOpenTime != null && !this.fridayApptOpenTime.isEmpty()) ? this.fridayApptOpenTime : this.fridayOpenTime;
                closeTimeValue = (this.fridayApptCloseTime != null && !this.fridayApptCloseTime.isEmpty()) ? this.fridayApptCloseTime : this.fridayCloseTime;
                return isDateCurrentlyOpen(searchDate, openTimeValue, closeTimeValue);
            case Calendar.SATURDAY:
                openTimeValue = (this.saturdayApptOpenTime != null && !this.saturdayApptOpenTime.isEmpty()) ? this.saturdayApptOpenTime : this.saturdayOpenTime;
                closeTimeValue = (this.saturdayApptCloseTime != null && !this.saturdayApptCloseTime.isEmpty()) ? this.saturdayApptCloseTime : this.saturdayCloseTime;
                return isDateCurrentlyOpen(searchDate, openTimeValue, closeTimeValue);
            case Calendar.SUNDAY:
                openTimeValue = (this.sundayApptOpenTime != null && !this.sundayApptOpenTime.isEmpty()) ? this.sundayApptOpenTime : this.sundayOpenTime;
                closeTimeValue = (this.sundayApptCloseTime != null && !this.sundayApptCloseTime.isEmpty()) ? this.sundayApptCloseTime : this.sundayCloseTime;
                return isDateCurrentlyOpen(searchDate, openTimeValue, closeTimeValue);
        }
        return PlaceOpenState.Unknown;
    }

    /**
     * Returns searchDate with its clock set to that weekday's regular open time. When no day has
     * regular hours, it uses "0700". If the place has hours but this weekday's open is empty,
     * timeForDate receives an empty string and the result is null. A null date returns null.
     */
    public Date openingTimeOnDate(Date searchDate) {
        if (searchDate == null) return null;

        Calendar searchCal = Calendar.getInstance();
        searchCal.setTime(searchDate);
        int searchDayOfTheWeek = searchCal.get(Calendar.DAY_OF_WEEK);

        if (hasValidHoursInfo()) {
            switch (searchDayOfTheWeek) {
                case Calendar.MONDAY:
                    return timeForDate(searchDate, this.mondayOpenTime);
                case Calendar.TUESDAY:
                    return timeForDate(searchDate, this.tuesdayOpenTime);
                case Calendar.WEDNESDAY:
                    return timeForDate(searchDate, this.wednesdayOpenTime);
                case Calendar.THURSDAY:
                    return timeForDate(searchDate, this.thursdayOpenTime);
                case Calendar.FRIDAY:
                    return timeForDate(searchDate, this.fridayOpenTime);
                case Calendar.SATURDAY:
                    return timeForDate(searchDate, this.saturdayOpenTime);
                case Calendar.SUNDAY:
                    return timeForDate(searchDate, this.sundayOpenTime);
            }
        }
        // Push the Opening time to 7:00 am
        return  timeForDate(searchDate, "0700");
    }

    /**
     * Works like openingTimeOnDate but for the close time, with a default of "1900". A close of
     * "0000" moves to the next calendar day, so the result comes after that day's opening. For
     * example a Friday with "0800"/"0000" closes at Saturday 00:00.
     */
    public Date closingTimeOnDate(Date searchDate) {
        if (searchDate == null) return null;

        Calendar searchCal = Calendar.getInstance();
        searchCal.setTime(searchDate);
        int searchDayOfTheWeek = searchCal.get(Calendar.DAY_OF_WEEK);

        if (hasValidHoursInfo()) {
            switch (searchDayOfTheWeek) {
                case Calendar.MONDAY:
                    // The constant comes first in equals, so a null close time goes to the else
                    // branch instead of throwing, and timeForDate then returns null for it.
                    if("0000".equals(this.mondayCloseTime)) {
                        // searchCal still holds searchDate's instant here. add rolls the month and
                        // year over as needed, for example from the 31st to the 1st.
                        searchCal.add(Calendar.DATE, 1);
                        return timeForDate(searchCal.getTime(), this.mondayCloseTime);
                    } else {
                        return timeForDate(searchDate, this.mondayCloseTime);
                    }
                case Calendar.TUESDAY:
                    if("0000".equals(this.tuesdayCloseTime)) {
                        searchCal.add(Calendar.DATE, 1);
                        return timeForDate(searchCal.getTime(), this.tuesdayCloseTime);
                    } else {
                        return timeForDate(searchDate, this.tuesdayCloseTime);
                    }
                case Calendar.WEDNESDAY:
                    if("0000".equals(this.wednesdayCloseTime)) {
                        searchCal.add(Calendar.DATE, 1);
                        return timeForDate(searchCal.getTime(), this.wednesdayCloseTime);
                    } else {
                        return timeForDate(searchDate, this.wednesdayCloseTime);
                    }
                case Calendar.THURSDAY:
                    if("0000".equals(this.thursdayCloseTime)) {
                        searchCal.add(Calendar.DATE, 1);
                        return timeForDate(searchCal.getTime(), this.thursdayCloseTime);
                    } else {
                        return timeForDate(searchDate, this.thursdayCloseTime);
                    }
                case Calendar.FRIDAY:
                    if("0000".equals(this.fridayCloseTime)) {
                        searchCal.add(Calendar.DATE, 1);
                        return timeForDate(searchCal.getTime(), this.fridayCloseTime);
                    } else {
                        return timeForDate(searchDate, this.fridayCloseTime);
                    }
                case Calendar.SATURDAY:
                    if("0000".equals(this.saturdayCloseTime)) {
                        searchCal.add(Calendar.DATE, 1);
                        return timeForDate(searchCal.getTime(), this.saturdayCloseTime);
                    } else {
                        return timeForDate(searchDate, this.saturdayCloseTime);
                    }
                case Calendar.SUNDAY:
                    if("0000".equals(this.sundayCloseTime)) {
                        searchCal.add(Calendar.DATE, 1);
                        return timeForDate(searchCal.getTime(), this.sundayCloseTime);
                    } else {
                        return timeForDate(searchDate, this.sundayCloseTime);
                    }
            }
        }
        // By default we will be closed at 7pm
        return timeForDate(searchDate, "1900");
    }

    /**
     * Works like openingTimeOnDate, but each day's appointment open replaces the regular one when
     * it is non-empty. The gate is still hasValidHoursInfo, so a place that has appointment hours
     * but no regular hours on any day gets the "0700" default.
     */
    public Date openingTimeOnDateWithApptHours(Date searchDate) {
        if (searchDate == null) return null;

        String openTimeValue;

        Calendar searchCal = Calendar.getInstance();
        searchCal.setTime(searchDate);
        int searchDayOfTheWeek = searchCal.get(Calendar.DAY_OF_WEEK);

        if (hasValidHoursInfo()) {
            switch (searchDayOfTheWeek) {
                case Calendar.MONDAY:
                    openTimeValue = (this.mondayApptOpenTime != null && !this.mondayApptOpenTime.isEmpty()) ? this.mondayApptOpenTime : this.mondayOpenTime;
                    return timeForDate(searchDate, openTimeValue);
                case Calendar.TUESDAY:
                    openTimeValue = (this.tuesdayApptOpenTime != null && !this.tuesdayApptOpenTime.isEmpty()) ? this.tuesdayApptOpenTime : this.tuesdayOpenTime;
                    return timeForDate(searchDate, openTimeValue);
                case Calendar.WEDNESDAY:
                    openTimeValue = (this.wednesdayApptOpenTime != null && !this.wednesdayApptOpenTime.isEmpty()) ? this.wednesdayApptOpenTime : this.wednesdayOpenTime;
                    return timeForDate(searchDate, openTimeValue);
                case Calendar.THURSDAY:
                    openTimeValue = (this.thursdayApptOpenTime != null && !this.thursdayApptOpenTime.isEmpty()) ? this.thursdayApptOpenTime : this.thursdayOpenTime;
                    return timeForDate(searchDate, openTimeValue);
                case Calendar.FRIDAY:
                    openTimeValue = (this.fridayApptOpenTime != null && !this.fridayApptOpenTime.isEmpty()) ? this.fridayApptOpenTime : this.fridayOpenTime;
                    return timeForDate(searchDate, openTimeValue);
                case Calendar.SATURDAY:
                    openTimeValue = (this.saturdayApptOpenTime != null && !this.saturdayApptOpenTime.isEmpty()) ? this.saturdayApptOpenTime : this.saturdayOpenTime;
                    return timeForDate(searchDate, openTimeValue);
                case Calendar.SUNDAY:
                    openTimeValue = (this.sundayApptOpenTime != null && !this.sundayApptOpenTime.isEmpty()) ? this.sundayApptOpenTime : this.sundayOpenTime;
                    return timeForDate(searchDate, openTimeValue);
            }
        }
        // Push the Opening time to 7:00 am
        return  timeForDate(searchDate, "0700");
    }

    /**
     * Resolves the close time with the appointment-first fallback. A close of "0000" becomes
     * midnight at the start of the next day, unless the resolved open is null or also "0000", in
     * which case the method returns null. For example "0900"/"0000" on a Monday gives Tuesday
     * 00:00, while "0000"/"0000" gives null. With no regular hours on any day, the default is
     * "1900".
     */
    public Date closingTimeOnDateWithApptHours(Date searchDate) {
        if (searchDate == null) return null;

        String openTimeValue;
        String closeTimeValue;

        Calendar searchCal = Calendar.getInstance();
        searchCal.setTime(searchDate);
        int searchDayOfTheWeek = searchCal.get(Calendar.DAY_OF_WEEK);

        if (hasValidHoursInfo()) {
            switch (searchDayOfTheWeek) {
                case Calendar.MONDAY:
                    // The appointment close is used when non-empty; otherwise the regular close is
                    // used.
                    closeTimeValue = (this.mondayApptCloseTime != null && !this.mondayApptCloseTime.isEmpty()) ? this.mondayApptCloseTime : this.mondayCloseTime;
                    if("0000".equals(closeTimeValue)) {
                        openTimeValue = (this.mondayApptOpenTime != null && !this.mondayApptOpenTime.isEmpty()) ? this.mondayApptOpenTime : this.mondayOpenTime;
                        if (openTimeValue != null && !openTimeValue.equals("0000")) {
                            searchCal.add(Calendar.DATE, 1);
                            return timeForDate(searchCal.getTime(), closeTimeValue);
                        }
                        // Reached when the resolved open is null or is also "0000".
                        return null;
                    } else {
                        return timeForDate(searchDate, closeTimeValue);
                    }
                case Calendar.TUESDAY:
                    closeTimeValue = (this.tuesdayApptCloseTime != null && !this.tuesdayApptCloseTime.isEmpty()) ? this.tuesdayApptCloseTime : this.tuesdayCloseTime;
                    if("0000".equals(closeTimeValue)) {
                        openTimeValue = (this.tuesdayApptOpenTime != null && !this.tuesdayApptOpenTime.isEmpty()) ? this.tuesdayApptOpenTime : this.tuesdayOpenTime;
                        if (openTimeValue != null && !openTimeValue.equals("0000")) {
                            searchCal.add(Calendar.DATE, 1);
                            return timeForDate(searchCal.getTime(), closeTimeValue);
                        }
                        return null;
                    } else {
                        return timeForDate(searchDate, closeTimeValue);
                    }
                case Calendar.WEDNESDAY:
                    closeTimeValue = (this.wednesdayApptCloseTime != null && !this.wednesdayApptCloseTime.isEmpty()) ? this.wednesdayApptCloseTime : this.wednesdayCloseTime;
                    if("0000".equals(closeTimeValue)) {
                        openTimeValue = (this.wednesdayApptOpenTime != null && !this.wednesdayApptOpenTime.isEmpty()) ? this.wednesdayApptOpenTime : this.wednesdayOpenTime;
                        if (openTimeValue != null && !openTimeValue.equals("0000")) {
                            searchCal.add(Calendar.DATE, 1);
                            return timeForDate(searchCal.getTime(), closeTimeValue);
                        }
                        return null;
                    } else {
                        return timeForDate(searchDate, closeTimeValue);
                    }
                case Calendar.THURSDAY:
                    closeTimeValue = (this.thursdayApptCloseTime != null && !this.thursdayApptCloseTime.isEmpty()) ? this.thursdayApptCloseTime : this.thursdayCloseTime;
                    if("0000".equals(closeTimeValue)) {
                        openTimeValue = (this.thursdayApptOpenTime != null && !this.thursdayApptOpenTime.isEmpty()) ? this.thursdayApptOpenTime : this.thursdayOpenTime;
                        if (openTimeValue != null && !openTimeValue.equals("0000")) {
                            searchCal.add(Calendar.DATE, 1);
                            return timeForDate(searchCal.getTime(), closeTimeValue);
                        }
                        return null;
                    } else {
                        return timeForDate(searchDate, closeTimeValue);
                    }
                case Calendar.FRIDAY:
                    closeTimeValue = (this.fridayApptCloseTime != null && !this.fridayApptCloseTime.isEmpty()) ? this.fridayApptCloseTime : this.fridayCloseTime;
                    if("0000".equals(closeTimeValue)) {
                        openTimeValue = (this.fridayApptOpenTime != null && !this.fridayApptOpenTime.isEmpty()) ? this.fridayApptOpenTime : this.fridayOpenTime;
                        if (openTimeValue != null && !openTimeValue.equals("0000")) {
                            searchCal.add(Calendar.DATE, 1);
                            return timeForDate(searchCal.getTime(), closeTimeValue);
                        }
                        return null;
                    } else {
                        return timeForDate(searchDate, closeTimeValue);
                    }
                case Calendar.SATURDAY:
                    closeTimeValue = (this.saturdayApptCloseTime != null && !this.saturdayApptCloseTime.isEmpty()) ? this.saturdayApptCloseTime : this.saturdayCloseTime;
                    if("0000".equals(closeTimeValue)) {
                        openTimeValue = (this.saturdayApptOpenTime != null && !this.saturdayApptOpenTime.isEmpty()) ? this.saturdayApptOpenTime : this.saturdayOpenTime;
                        if (openTimeValue != null && !openTimeValue.equals("0000")) {
                            searchCal.add(Calendar.DATE, 1);
                            return timeForDate(searchCal.getTime(), closeTimeValue);
                        }
                        return null;
                    } else {
                        return timeForDate(searchDate, closeTimeValue);
                    }
                case Calendar.SUNDAY:
                    closeTimeValue = (this.sundayApptCloseTime != null && !this.sundayApptCloseTime.isEmpty()) ? this.sundayApptCloseTime : this.sundayCloseTime;
                    if("0000".equals(closeTimeValue)) {
                        openTimeValue = (this.sundayApptOpenTime != null && !this.sundayApptOpenTime.isEmpty()) ? this.sundayApptOpenTime : this.sundayOpenTime;
                        if (openTimeValue != null && !openTimeValue.equals("0000")) {
                            searchCal.add(Calendar.DATE, 1);
                            return timeForDate(searchCal.getTime(), closeTimeValue);
                        }
                        return null;
                    } else {
                        return timeForDate(searchDate, closeTimeValue);
                    }
            }
        }
        // By default we will be closed at 7pm
        return timeForDate(searchDate, "1900");
    }

    /**
     * Returns the lunch start on searchDate, or null when that weekday has no lunch start. When no
     * day has a full lunch pair, it calls timeForDate with an empty string, which also returns
     * null, so every path without a lunch start ends in null.
     */
    public Date openingTimeOnDateWithLunchHours(Date searchDate) {
        if (searchDate == null) return null;

        Calendar searchCal = Calendar.getInstance();
        searchCal.setTime(searchDate);
        int searchDayOfTheWeek = searchCal.get(Calendar.DAY_OF_WEEK);

        if (hasValidLunchHoursInfo()) {
            switch (searchDayOfTheWeek) {
                case Calendar.MONDAY:
                    return (this.mondayLunchStartTime != null && !this.mondayLunchStartTime.isEmpty()) ? timeForDate(searchDate, this.mondayLunchStartTime) : null;
                case Calendar.TUESDAY:
                    return (this.tuesdayLunchStartTime != null && !this.tuesdayLunchStartTime.isEmpty()) ? timeForDate(searchDate, this.tuesdayLunchStartTime) : null;
                case Calendar.WEDNESDAY:
                    return (this.wednesdayLunchStartTime != null && !this.wednesdayLunchStartTime.isEmpty()) ? timeForDate(searchDate, this.wednesdayLunchStartTime) : null;
                case Calendar.THURSDAY:
                    return (this.thursdayLunchStartTime != null && !this.thursdayLunchStartTime.isEmpty()) ? timeForDate(searchDate, this.thursdayLunchStartTime) : null;
                case Calendar.FRIDAY:
                    return (this.fridayLunchStartTime != null && !this.fridayLunchStartTime.isEmpty()) ? timeForDate(searchDate, this.fridayLunchStartTime) : null;
                case Calendar.SATURDAY:
                    return (this.saturdayLunchStartTime != null && !this.saturdayLunchStartTime.isEmpty()) ? timeForDate(searchDate, this.saturdayLunchStartTime) : null;
                case Calendar.SUNDAY:
                    return (this.sundayLunchStartTime != null && !this.sundayLunchStartTime.isEmpty()) ? timeForDate(searchDate, this.sundayLunchStartTime) : null;
            }
        }
        return timeForDate(searchDate, "");
    }

    /**
     * The lunch-end counterpart. It returns null directly when no day has a full lunch pair.
     */
    public Date closingTimeOnDateWithLunchHours(Date searchDate) {
        if (searchDate == null) return null;

        Calendar searchCal = Calendar.getInstance();
        searchCal.setTime(searchDate);
        int searchDayOfTheWeek = searchCal.get(Calendar.DAY_OF_WEEK);

        if (hasValidLunchHoursInfo()) {
            switch (searchDayOfTheWeek) {
                case Calendar.MONDAY:
                    return (this.mondayLunchEndTime != null && !this.mondayLunchEndTime.isEmpty()) ? timeForDate(searchDate, this.mondayLunchEndTime) : null;
                case Calendar.TUESDAY:
                    return (this.tuesdayLunchEndTime != null && !this.tuesdayLunchEndTime.isEmpty()) ? timeForDate(searchDate, this.tuesdayLunchEndTime) : null;
                case Calendar.WEDNESDAY:
                    return (this.wednesdayLunchEndTime != null && !this.wednesdayLunchEndTime.isEmpty()) ? timeForDate(searchDate, this.wednesdayLunchEndTime) : null;
                case Calendar.THURSDAY:
                    return (this.thursdayLunchEndTime != null && !this.thursdayLunchEndTime.isEmpty()) ? timeForDate(searchDate, this.thursdayLunchEndTime) : null;
                case Calendar.FRIDAY:
                    return (this.fridayLunchEndTime != null && !this.fridayLunchEndTime.isEmpty()) ? timeForDate(searchDate, this.fridayLunchEndTime) : null;
                case Calendar.SATURDAY:
                    return (this.saturdayLunchEndTime != null && !this.saturdayLunchEndTime.isEmpty()) ? timeForDate(searchDate, this.saturdayLunchEndTime) : null;
                case Calendar.SUNDAY:
                    return (this.sundayLunchEndTime != null && !this.sundayLunchEndTime.isEmpty()) ? timeForDate(searchDate, this.sundayLunchEndTime) : null;
            }
        }
        return null;
    }

    /**
     * Builds a display string for today's regular hours, where today is the device's current
     * weekday. Returns null when today lacks an open or close string, and an empty string when
     * either one fails to parse. For "0000" to "2359" it returns "24 Hours"; otherwise it returns
     * a range, for example "9:00 AM - 5:30 PM" for "0900" and "1730".
     */
    public String TodaysHoursInfo() {
        Date startTime = null;
        Date endTime = null;
        StringBuilder stringBuilder = new StringBuilder();

        Calendar cal = Calendar.getInstance();
        int searchDayOfTheWeek = cal.get(Calendar.DAY_OF_WEEK);

        // Parsing and formatting both use UTC, so the output is a plain clock conversion with no
        // zone shift. Using different zones for the two steps would move the displayed hours.
        SimpleDateFormat mFormat = new SimpleDateFormat("HHmm", Locale.US);
        mFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {
            switch (searchDayOfTheWeek) {
                case Calendar.MONDAY:
                    // Both strings must be non-empty. A single missing value returns null before
                    // any parsing.
                    if (TextUtils.isEmpty(this.mondayOpenTime) == false && TextUtils.isEmpty(this.mondayCloseTime) == false) {
                        startTime = mFormat.parse(this.mondayOpenTime);
                        endTime = mFormat.parse(this.mondayCloseTime);
                    } else {
                        return null;
                    }
                    break;
                case Calendar.TUESDAY:
                    if (TextUtils.isEmpty(this.tuesdayOpenTime) == false && TextUtils.isEmpty(this.tuesdayCloseTime) == false) {
                        startTime = mFormat.parse(this.tuesdayOpenTime);
                        endTime = mFormat.parse(this.tuesdayCloseTime);
                    } else {
                        return null;
                    }
                    break;
                case Calendar.WEDNESDAY:
                    if (TextUtils.isEmpty(this.wednesdayOpenTime) == false && TextUtils.isEmpty(this.wednesdayCloseTime) == false) {
                        startTime = mFormat.parse(this.wednesdayOpenTime);
                        endTime = mFormat.parse(this.wednesdayCloseTime);
                    } else {
                        return null;
                    }
                    break;
                case Calendar.THURSDAY:
                    if (TextUtils.isEmpty(this.thursdayOpenTime) == false && TextUtils.isEmpty(this.thursdayCloseTime) == false) {
                        startTime = mFormat.parse(this.thursdayOpenTime);
                        endTime = mFormat.parse(this.thursdayCloseTime);
                    } else {
                        return null;
                    }
                    break;
                case Calendar.FRIDAY:
                    if (TextUtils.isEmpty(this.fridayOpenTime) == false && TextUtils.isEmpty(this.fridayCloseTime) == false) {
                        startTime = mFormat.parse(this.fridayOpenTime);
                        endTime = mFormat.parse(this.fridayCloseTime);
                    } else {
                        return null;
                    }
                    break;
                case Calendar.SATURDAY:
                    if (TextUtils.isEmpty(this.saturdayOpenTime) == false && TextUtils.isEmpty(this.saturdayCloseTime) == false) {
                        startTime = mFormat.parse(this.saturdayOpenTime);
                        endTime = mFormat.parse(this.saturdayCloseTime);
                    } else {
                        return null;
                    }
                    break;
                case Calendar.SUNDAY:
                    if (TextUtils.isEmpty(this.sundayOpenTime) == false && TextUtils.isEmpty(this.sundayCloseTime) == false) {
                        startTime = mFormat.parse(this.sundayOpenTime);
                        endTime = mFormat.parse(this.sundayCloseTime);
                    } else {
                        return null;
                    }
                    break;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (startTime != null && endTime != null) {
            // applyPattern reuses the same formatter, so its UTC zone also applies to the output.
            mFormat.applyPattern("h:mm a");


            String formattedStartTime = mFormat.format(startTime);
            String formattedEndTime = mFormat.format(endTime);

            // If the time indicates a 24x7 open
            if (formattedStartTime.equals("12:00 AM") && formattedEndTime.equals("11:59 PM")) {
                stringBuilder.append("24 Hours");
            } else {
                stringBuilder.append(formattedStartTime);
                stringBuilder.append(" - ");
                stringBuilder.append(formattedEndTime);
            }
        }
        return stringBuilder.toString();
    }

    /**
     * True only when the calendar's instant is strictly after the appointment-aware opening time
     * on the same date. Exactly at opening, a null calendar or a null opening time all give false.
     */
    public boolean isAfterOpeningTime(Calendar toCompareCal) {
        if (toCompareCal == null) return false;

        // Uses the appointment-aware opening, so on a day whose appointments start later than the
        // regular open, the comparison is against the later time.
        Date openingTime = openingTimeOnDateWithApptHours(toCompareCal.getTime());
        if (openingTime == null) return false;

        return toCompareCal.getTime().after(openingTime);
    }

    // Used to convert a time and date pair into an actual date
    // The timezones of both the date and time are assumed to be the same
    public Date timeForDate(Date date, String time) {
        // Returns null for a null or empty time and for text that does not parse as "HHmm". The
        // time is parsed in the device zone, and its hour and minute are copied onto date's own
        // calendar, with seconds set to 0 and milliseconds kept from date. For example a date of
        // Tuesday 14:37:12 and "0930" gives Tuesday 09:30:00 on that same day.
        if (TextUtils.isEmpty(time)) return null;

        Date parsedDate = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("HHmm", Locale.US);
            sdf.setTimeZone(TimeZone.getDefault());
            parsedDate = sdf.parse(time);

            Calendar timeCal = Calendar.getInstance();
            timeCal.setTime(parsedDate);

            Calendar dateCal = Calendar.getInstance();
            dateCal.setTime(date);

            dateCal.set(Calendar.HOUR_OF_DAY, timeCal.get(Calendar.HOUR_OF_DAY));
            dateCal.set(Calendar.MINUTE, timeCal.get(Calendar.MINUTE));
            dateCal.set(Calendar.SECOND, 0);

            return dateCal.getTime();
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * The straight-line distance from the given location to this place's coordinates, taken from
     * the first slot of Location.distanceBetween's result array. A null location, or any exception
     * during the call, returns 0, so 0 can mean either the same spot or an unknown distance.
     */
    public float getDistanceInMeters(Location currentLocation) {
        if (currentLocation == null) return 0;

        try {
            // distanceBetween writes the distance to the first slot and, when the array is longer,
            // the bearings to the next two.
            float[] distanceArray = new float[3];
            Location.distanceBetween(currentLocation.getLatitude(), currentLocation.getLongitude(), this.latitude, this.longitude, distanceArray);

            return distanceArray[0];
        } catch (Exception e) {
            String message = "distanceInMiles: " + e.getMessage();
            return 0;
        }
    }

    /**
     * Does nothing when the view or context is null. It sets the placeholder for failed loads
     * first, then loads the cropped high-resolution image when its URL is non-empty, else
     * googlePhotoURL, else an empty URL. The ImageLoader comes from VolleySingleton for the given
     * context.
     */
    public void DisplayPlaceImageInView(Context context, NetworkImageView iv) {
        if (iv == null || context == null) return;

        iv.setErrorImageResId(R.drawable.provider_placeholder_background);


        ImageLoader imageLoader = VolleySingleton.getInstance(context).getImageLoader();

        if(this.image != null && !TextUtils.isEmpty(this.image.croppedHighResURL)){
            iv.setImageUrl(this.image.croppedHighResURL, imageLoader);
        }
        else if (!TextUtils.isEmpty(this.googlePhotoURL)) {
            iv.setImageUrl(this.googlePhotoURL, imageLoader);
        }
        else {
            iv.setImageUrl("", imageLoader);
        }
    }

    /**
     * Returns the name of the last provider service classified as PrescriptionRefill, or
     * "Medication Refill" when the list is null or contains none.
     */
    public String retrievePrescriptionRefillServiceName() {
        String prescriptionRefillServiceName = "Medication Refill";
        if (this.providerServices != null) {
            for (ProviderService p: this.providerServices) {
                if (p.type == ProviderService.ServiceClassification.PrescriptionRefill) {
                    prescriptionRefillServiceName = p.name;
                }
            }
        }
        return prescriptionRefillServiceName;
    }


    /* Parcelable support code - all objects _must_ support it */
    /* ====================================================== */

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields are written in an order that the Parcel constructor must read back exactly, because a
     * Parcel stores no field names. Dates are written as epoch milliseconds, with -1 for null,
     * each boolean as one byte, and a null placeOpenState as -1. placeAdditionalData,
     * markerPosition and dayOfYearHours are not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.rowId);
        dest.writeLong(this.placeId);
        dest.writeString(this.address1);
        dest.writeString(this.city);
        dest.writeString(this.state);
        dest.writeString(this.zipCode);
        dest.writeString(this.vicinity);
        dest.writeString(this.country);
        dest.writeLong(this.createDateTime != null ? this.createDateTime.getTime() : -1);
        dest.writeLong(this.modifiedDateTime != null ? this.modifiedDateTime.getTime() : -1);
        dest.writeString(this.googlePhotoURL);
        dest.writeByte(this.isClaimed ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isUserCreated ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isVerified ? (byte) 1 : (byte) 0);
        // writeValue keeps the boxed type and accepts null, which writeDouble would not.
        dest.writeValue(this.latitude);
        dest.writeValue(this.longitude);
        dest.writeString(this.name);
        dest.writeString(this.phoneNumber);
        dest.writeInt(this.placeOpenState == null ? -1 : this.placeOpenState.ordinal());
        dest.writeString(this.servicesDescription);
        dest.writeString(this.website);
        dest.writeInt(this.referralCode);
        dest.writeString(this.emailAddress);
        dest.writeString(this.appointmentTypesAvailable);
        dest.writeString(this.servicesOffered);



        dest.writeByte(this.existsOnServer ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hasVetServices ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hasGroomingServices ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hasBoardingServices ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hasWalkingSittingServices ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hasEmergencyServices ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hasOtherServices ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isCustomerDefinedTimes ? (byte) 1 : (byte) 0);
        dest.writeInt(this.appointmentSchedulingInterval);
        dest.writeByte(this.allowsDayOfAppointments ? (byte) 1 : (byte) 0);
        dest.writeInt(this.minimumRequestableAppointmentInterval);
        dest.writeInt(this.earliestAppointmentInDays);
        dest.writeInt(this.utcOffset);

        dest.writeString(this.sundayOpenTime);
        dest.writeString(this.sundayCloseTime);
        dest.writeString(this.mondayOpenTime);
        dest.writeString(this.mondayCloseTime);
        dest.writeString(this.tuesdayOpenTime);
        dest.writeString(this.tuesdayCloseTime);
        dest.writeString(this.wednesdayOpenTime);
        dest.writeString(this.wednesdayCloseTime);
        dest.writeString(this.thursdayOpenTime);
        dest.writeString(this.thursdayCloseTime);
        dest.writeString(this.fridayOpenTime);
        dest.writeString(this.fridayCloseTime);
        dest.writeString(this.saturdayOpenTime);
        dest.writeString(this.saturdayCloseTime);
        
        dest.writeString(this.sundayApptOpenTime);
        dest.writeString(this.sundayApptCloseTime);
        dest.writeString(this.mondayApptOpenTime);
        dest.writeString(this.mondayApptCloseTime);
        dest.writeString(this.tuesdayApptOpenTime);
        dest.writeString(this.tuesdayApptCloseTime);
        dest.writeString(this.wednesdayApptOpenTime);
        dest.writeString(this.wednesdayApptCloseTime);
        dest.writeString(this.thursdayApptOpenTime);
        dest.writeString(this.thursdayApptCloseTime);
        dest.writeString(this.fridayApptOpenTime);
        dest.writeString(this.fridayApptCloseTime);
        dest.writeString(this.saturdayApptOpenTime);
        dest.writeString(this.saturdayApptCloseTime);
        
        dest.writeString(this.sundayLunchStartTime);
        dest.writeString(this.sundayLunchEndTime);
        dest.writeString(this.mondayLunchStartTime);
        dest.writeString(this.mondayLunchEndTime);
        dest.writeString(this.tuesdayLunchStartTime);
        dest.writeString(this.tuesdayLunchEndTime);
        dest.writeString(this.wednesdayLunchStartTime);
        dest.writeString(this.wednesdayLunchEndTime);
        dest.writeString(this.thursdayLunchStartTime);
        dest.writeString(this.thursdayLunchEndTime);
        dest.writeString(this.fridayLunchStartTime);
        dest.writeString(this.fridayLunchEndTime);
        dest.writeString(this.saturdayLunchStartTime);
        dest.writeString(this.saturdayLunchEndTime);
        
        dest.writeByte(this.deletedFromUserPlaces ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isNotaPlace ? (byte) 1 : (byte) 0);

        // writeParcelable records each nested object's class along with its data. writeList writes
        // each provider service as a typed value.
        dest.writeParcelable(this.errors, flags);
        dest.writeParcelable(this.image, flags);
        dest.writeParcelable(this.framework, flags);
        dest.writeList(this.providerServices);

        // These three follow the nested objects. Any new field has to go in the same position on
        // both the write and the read side.
        dest.writeString(this.customApptRequestURL);
        dest.writeByte(this.hasCareCredit ? (byte) 1: (byte) 0);
        dest.writeByte(this.insuranceOrganicAppOptOut? (byte) 1: (byte) 0);
    }
    
    /**
     * Builds a new Place from the cursor's current row and reads every column by its ColumnNames
     * ordinal, so the cursor must have been queried with the GetDBColumnNames projection. It then
     * asks the loader for the image and framework by their stored ids, and for the provider
     * services by placeId. placeAdditionalData is not filled here and keeps its default.
     */
    @Override
    public Place ObjectAtCursor(RelatedObjectLoader objectLoader, Cursor cursor) {
        Place b = new Place();

        // rowId comes from the autoincrement _id column, the value GetLocalPrimaryKey returns.
        b.rowId = cursor.getLong(ColumnNames._id.ordinal());
        b.placeId = cursor.getLong(ColumnNames.placeId.ordinal());
            
        // getString returns null for a NULL column, so these fields can hold null even though
        // their initializers are empty strings.
        b.address1 = cursor.getString(ColumnNames.address1.ordinal());

        b.city = cursor.getString(ColumnNames.city.ordinal());
        b.state = cursor.getString(ColumnNames.state.ordinal());
        b.zipCode = cursor.getString(ColumnNames.zipCode.ordinal());
        b.vicinity = cursor.getString(ColumnNames.vicinity.ordinal());
        b.country = cursor.getString(ColumnNames.country.ordinal());

        b.googlePhotoURL = cursor.getString(ColumnNames.googlePhotoURL.ordinal());

        b.name = cursor.getString(ColumnNames.name.ordinal());

        b.phoneNumber = cursor.getString(ColumnNames.phoneNumber.ordinal());


        // The stored ordinal indexes the cached values array directly, the reverse of the
        // ordinal() written by GetContentValues.
        b.placeOpenState = PlaceOpenState.valuesList[cursor.getInt(ColumnNames.placeOpenState.ordinal())];

        b.servicesDescription = cursor.getString(ColumnNames.servicesDescription.ordinal());


        b.website = cursor.getString(ColumnNames.website.ordinal());
        b.referralCode = cursor.getInt(ColumnNames.referralCode.ordinal());
        b.emailAddress = cursor.getString(ColumnNames.emailAddress.ordinal());
        b.appointmentTypesAvailable = cursor.getString(ColumnNames.appointmentTypesAvailable.ordinal());
        b.servicesOffered = cursor.getString(ColumnNames.servicesOffered.ordinal());

        b.appointmentSchedulingInterval = cursor.getInt(ColumnNames.appointmentSchedulingInterval.ordinal());
        b.minimumRequestableAppointmentInterval = cursor.getInt(ColumnNames.minimumRequestableAppointmentInterval.ordinal());
        b.earliestAppointmentInDays = cursor.getInt(ColumnNames.earliestAppointmentInDays.ordinal());
        b.utcOffset = cursor.getInt(ColumnNames.utcOffset.ordinal());
        b.sundayOpenTime  = cursor.getString(ColumnNames.sundayOpenTime.ordinal());
        b.sundayCloseTime  = cursor.getString(ColumnNames.sundayCloseTime.ordinal());
        b.mondayOpenTime  = cursor.getString(ColumnNames.mondayOpenTime.ordinal());
        b.mondayCloseTime  = cursor.getString(ColumnNames.mondayCloseTime.ordinal());
        b.tuesdayOpenTime  = cursor.getString(ColumnNames.tuesdayOpenTime.ordinal());
        b.tuesdayCloseTime  = cursor.getString(ColumnNames.tuesdayCloseTime.ordinal());
        b.wednesdayOpenTime  = cursor.getString(ColumnNames.wednesdayOpenTime.ordinal());
        b.wednesdayCloseTime  = cursor.getString(ColumnNames.wednesdayCloseTime.ordinal());
        b.thursdayOpenTime  = cursor.getString(ColumnNames.thursdayOpenTime.ordinal());
        b.thursdayCloseTime  = cursor.getString(ColumnNames.thursdayCloseTime.ordinal());
        b.fridayOpenTime  = cursor.getString(ColumnNames.fridayOpenTime.ordinal());
        b.fridayCloseTime  = cursor.getString(ColumnNames.fridayCloseTime.ordinal());
        b.saturdayOpenTime  = cursor.getString(ColumnNames.saturdayOpenTime.ordinal());
        b.saturdayCloseTime  = cursor.getString(ColumnNames.saturdayCloseTime.ordinal());
        
        b.sundayApptOpenTime  = cursor.getString(ColumnNames.sundayApptOpenTime.ordinal());
        b.sundayApptCloseTime  = cursor.getString(ColumnNames.sundayApptCloseTime.ordinal());
        b.mondayApptOpenTime  = cursor.getString(ColumnNames.mondayApptOpenTime.ordinal());
        b.mondayApptCloseTime  = cursor.getString(ColumnNames.mondayApptCloseTime.ordinal());
        b.tuesdayApptOpenTime  = cursor.getString(ColumnNames.tuesdayApptOpenTime.ordinal());
        b.tuesdayApptCloseTime  = cursor.getString(ColumnNames.tuesdayApptCloseTime.ordinal());
        b.wednesdayApptOpenTime  = cursor.getString(ColumnNames.wednesdayApptOpenTime.ordinal());
        b.wednesdayApptCloseTime  = cursor.getString(ColumnNames.wednesdayApptCloseTime.ordinal());
        b.thursdayApptOpenTime  = cursor.getString(ColumnNames.thursdayApptOpenTime.ordinal());
        b.thursdayApptCloseTime  = cursor.getString(ColumnNames.thursdayApptCloseTime.ordinal());
        b.fridayApptOpenTime  = cursor.getString(ColumnNames.fridayApptOpenTime.ordinal());
        b.fridayApptCloseTime  = cursor.getString(ColumnNames.fridayApptCloseTime.ordinal());
        b.saturdayApptOpenTime  = cursor.getString(ColumnNames.saturdayApptOpenTime.ordinal());
        b.saturdayApptCloseTime  = cursor.getString(ColumnNames.saturdayApptCloseTime.ordinal());
        
        b.sundayLunchStartTime  = cursor.getString(ColumnNames.sundayLunchStartTime.ordinal());
        b.sundayLunchEndTime  = cursor.getString(ColumnNames.sundayLunchEndTime.ordinal());
        b.mondayLunchStartTime  = cursor.getString(ColumnNames.mondayLunchStartTime.ordinal());
        b.mondayLunchEndTime  = cursor.getString(ColumnNames.mondayLunchEndTime.ordinal());
        b.tuesdayLunchStartTime  = cursor.getString(ColumnNames.tuesdayLunchStartTime.ordinal());
        b.tuesdayLunchEndTime  = cursor.getString(ColumnNames.tuesdayLunchEndTime.ordinal());
        b.wednesdayLunchStartTime  = cursor.getString(ColumnNames.wednesdayLunchStartTime.ordinal());
        b.wednesdayLunchEndTime  = cursor.getString(ColumnNames.wednesdayLunchEndTime.ordinal());
        b.thursdayLunchStartTime  = cursor.getString(ColumnNames.thursdayLunchStartTime.ordinal());
        b.thursdayLunchEndTime  = cursor.getString(ColumnNames.thursdayLunchEndTime.ordinal());
        b.fridayLunchStartTime  = cursor.getString(ColumnNames.fridayLunchStartTime.ordinal());
        b.fridayLunchEndTime  = cursor.getString(ColumnNames.fridayLunchEndTime.ordinal());
        b.saturdayLunchStartTime  = cursor.getString(ColumnNames.saturdayLunchStartTime.ordinal());
        b.saturdayLunchEndTime  = cursor.getString(ColumnNames.saturdayLunchEndTime.ordinal());
        
        b.customApptRequestURL = cursor.getString(ColumnNames.customApptRequestURL.ordinal());
        
        b.latitude = cursor.getDouble(ColumnNames.latitude.ordinal());
        b.longitude = cursor.getDouble(ColumnNames.longitude.ordinal());
        // Flags are read from the 1 or 0 that ContentValues stored, with any non-zero value
        // counting as true. These fields start false, so only the true case needs assigning.
        if (cursor.getInt(ColumnNames.isClaimed.ordinal()) != 0)
            b.isClaimed = true;
        if (cursor.getInt(ColumnNames.isUserCreated.ordinal()) != 0)
            b.isUserCreated = true;
        if (cursor.getInt(ColumnNames.isVerified.ordinal()) != 0)
            b.isVerified = true;

        // Assigned directly instead of only on non-zero, because this field starts true and a
        // stored 0 must turn it off.
        b.existsOnServer = cursor.getInt(ColumnNames.existsOnServer.ordinal()) != 0;
        if (cursor.getInt(ColumnNames.hasVetServices.ordinal()) != 0)
            b.hasVetServices = true;
        if (cursor.getInt(ColumnNames.hasGroomingServices.ordinal()) != 0)
            b.hasGroomingServices = true;
        if (cursor.getInt(ColumnNames.hasBoardingServices.ordinal()) != 0)
            b.hasBoardingServices = true;
        if (cursor.getInt(ColumnNames.hasWalkingSittingServices.ordinal()) != 0)
            b.hasWalkingSittingServices = true;

        if (cursor.getInt(ColumnNames.hasEmergencyServices.ordinal()) != 0)
            b.hasEmergencyServices = true;

        if (cursor.getInt(ColumnNames.hasOtherServices.ordinal()) != 0)
            b.hasOtherServices = true;

        if (cursor.getInt(ColumnNames.isCustomerDefinedTimes.ordinal()) != 0)
            b.isCustomerDefinedTimes = true;

        if (cursor.getInt(ColumnNames.allowsDayOfAppointments.ordinal()) != 0)
            b.allowsDayOfAppointments = true;
        
        if (cursor.getInt(ColumnNames.deletedFromUserPlaces.ordinal()) != 0)
            b.deletedFromUserPlaces = true;
        if (cursor.getInt(ColumnNames.isNotaPlace.ordinal()) != 0) {
            b.isNotaPlace = true;
        }
        // hasCareCredit is restored only into the column field. hasCareCreditEnabled still reads
        // placeAdditionalData first.
        if (cursor.getInt(ColumnNames.hasCareCredit.ordinal()) != 0)
            b.hasCareCredit = true;
        if (cursor.getInt(ColumnNames.insuranceOrganicAppOptOut.ordinal()) != 0)
            b.insuranceOrganicAppOptOut = true;
        
        // Parse the date values
        SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        simpleFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String dateTimeStr;
        
        // If the create timestamp fails to parse, the modified one is skipped too, and both keep
        // the construction time from their initializers. An empty or NULL column also leaves the
        // initializer in place.
        try {
            dateTimeStr = cursor.getString(ColumnNames.createDateTime.ordinal());
            if (!TextUtils.isEmpty(dateTimeStr)) {
                b.createDateTime = simpleFormat.parse(dateTimeStr);
            }
            
            dateTimeStr = cursor.getString(ColumnNames.modifiedDateTime.ordinal());
            if (!TextUtils.isEmpty(dateTimeStr)) {
                b.modifiedDateTime = simpleFormat.parse(dateTimeStr);
            }
        } catch (ParseException e) {
        }
        
        // The casts expect fetchObjectById to return an object of the same type as the prototype
        // passed in.
        b.image = (ImageLinks) objectLoader.fetchObjectById(new ImageLinks(), cursor.getInt(ColumnNames.imageId.ordinal()));
        b.framework = (Framework) objectLoader.fetchObjectById(new Framework(), cursor.getInt(ColumnNames.frameworkId.ordinal()));

        // Services are looked up by placeId, matching the stamp CreateRelatedObjects put on each
        // one.
        b.providerServices = objectLoader.fetchProviderServicesForPlace(b.placeId);

        return b;
    }
    

    /**
     * A null JSON object gives null. Anything else gives a new Place built by the JSON
     * constructor, which catches JSONException itself, so none reaches the caller.
     */
    @Override
    public Place ObjectFromJSON(JSONObject jsonObject) {
        Place newObject = null;
        
        if (jsonObject != null) {
            newObject = new Place(jsonObject);
        }
        
        return newObject;
    }
    
    /**
     * When errorMessage is present and not JSON null, only errors is filled and every other field
     * keeps its initializer. Otherwise each scalar field is read under its ColumnNames name
     * through JsonFieldReader. A JSONException stops reading at that point and leaves the fields
     * read so far in place. existsOnServer, deletedFromUserPlaces and rowId are not read here.
     */
    public Place(JSONObject jsonObject) {
        super();
        
        try {
            if (jsonObject.isNull("errorMessage") == false) {
                this.errors = new Error(jsonObject);
            }
            else {
                this.placeId = JsonFieldReader.readLong(jsonObject, ColumnNames.placeId.name());
                this.address1 = JsonFieldReader.readString(jsonObject, ColumnNames.address1.name());
                this.city = JsonFieldReader.readString(jsonObject, ColumnNames.city.name());
                this.state = JsonFieldReader.readString(jsonObject, ColumnNames.state.name());
                this.zipCode = JsonFieldReader.readString(jsonObject, ColumnNames.zipCode.name());
                this.vicinity = JsonFieldReader.readString(jsonObject, ColumnNames.vicinity.name());
                this.country = JsonFieldReader.readString(jsonObject, ColumnNames.country.name());
                this.googlePhotoURL = JsonFieldReader.readString(jsonObject, ColumnNames.googlePhotoURL.name());
                this.isClaimed = JsonFieldReader.readBoolean(jsonObject, ColumnNames.isClaimed.name());
                this.isUserCreated = JsonFieldReader.readBoolean(jsonObject, ColumnNames.isUserCreated.name());
                this.isVerified = JsonFieldReader.readBoolean(jsonObject, ColumnNames.isVerified.name());
                this.latitude = JsonFieldReader.readDouble(jsonObject, ColumnNames.latitude.name());
                this.longitude = JsonFieldReader.readDouble(jsonObject, ColumnNames.longitude.name());
                this.name = JsonFieldReader.readString(jsonObject, ColumnNames.name.name());
                this.phoneNumber = JsonFieldReader.readString(jsonObject, ColumnNames.phoneNumber.name());
                // The server's int is mapped with fromKey; a key past the last state keeps the default.
                PlaceOpenState openState = PlaceOpenState.fromKey(JsonFieldReader.readInt(jsonObject, ColumnNames.placeOpenState.name()));
                if (openState != null)
                    this.placeOpenState = openState;
                this.servicesDescription = JsonFieldReader.readString(jsonObject, ColumnNames.servicesDescription.name());
                this.website = JsonFieldReader.readString(jsonObject, ColumnNames.website.name());
                this.referralCode = JsonFieldReader.readInt(jsonObject, ColumnNames.referralCode.name());
                this.emailAddress = JsonFieldReader.readString(jsonObject, ColumnNames.emailAddress.name());
                this.appointmentTypesAvailable = JsonFieldReader.readString(jsonObject, ColumnNames.appointmentTypesAvailable.name());
                this.servicesOffered = JsonFieldReader.readString(jsonObject, ColumnNames.servicesOffered.name());
                this.hasVetServices = JsonFieldReader.readBoolean(jsonObject, ColumnNames.hasVetServices.name());
                this.hasGroomingServices = JsonFieldReader.readBoolean(jsonObject, ColumnNames.hasGroomingServices.name());
                this.hasBoardingServices = JsonFieldReader.readBoolean(jsonObject, ColumnNames.hasBoardingServices.name());
                this.hasWalkingSittingServices = JsonFieldReader.readBoolean(jsonObject, ColumnNames.hasWalkingSittingServices.name());
                this.hasEmergencyServices = JsonFieldReader.readBoolean(jsonObject, ColumnNames.hasEmergencyServices.name());
                this.hasOtherServices = JsonFieldReader.readBoolean(jsonObject, ColumnNames.hasOtherServices.name());
                this.isCustomerDefinedTimes  = JsonFieldReader.readBoolean(jsonObject, ColumnNames.isCustomerDefinedTimes.name());
                this.appointmentSchedulingInterval = JsonFieldReader.readInt(jsonObject, ColumnNames.appointmentSchedulingInterval.name());
                this.allowsDayOfAppointments  = JsonFieldReader.readBoolean(jsonObject, ColumnNames.allowsDayOfAppointments.name());
                this.minimumRequestableAppointmentInterval = JsonFieldReader.readInt(jsonObject, ColumnNames.minimumRequestableAppointmentInterval.name());
                this.earliestAppointmentInDays = JsonFieldReader.readInt(jsonObject, ColumnNames.earliestAppointmentInDays.name());
                this.utcOffset = JsonFieldReader.readInt(jsonObject, ColumnNames.utcOffset.name());
                this.sundayOpenTime = JsonFieldReader.readString(jsonObject, ColumnNames.sundayOpenTime.name());
                this.sundayCloseTime = JsonFieldReader.readString(jsonObject, ColumnNames.sundayCloseTime.name());
                this.mondayOpenTime  = JsonFieldReader.readString(jsonObject, ColumnNames.mondayOpenTime.name());
                this.mondayCloseTime = JsonFieldReader.readString(jsonObject, ColumnNames.mondayCloseTime.name());
                this.tuesdayOpenTime = JsonFieldReader.readString(jsonObject, ColumnNames.tuesdayOpenTime.name());
                this.tuesdayCloseTime = JsonFieldReader.readString(jsonObject, ColumnNames.tuesdayCloseTime.name());
                this.wednesdayOpenTime = JsonFieldReader.readString(jsonObject, ColumnNames.wednesdayOpenTime.name());
                this.wednesdayCloseTime = JsonFieldReader.readString(jsonObject, ColumnNames.wednesdayCloseTime.name());
                this.thursdayOpenTime = JsonFieldReader.readString(jsonObject, ColumnNames.thursdayOpenTime.name());
                this.thursdayCloseTime = JsonFieldReader.readString(jsonObject, ColumnNames.thursdayCloseTime.name());
                this.fridayOpenTime = JsonFieldReader.readString(jsonObject, ColumnNames.fridayOpenTime.name());
                this.fridayCloseTime = JsonFieldReader.readString(jsonObject, ColumnNames.fridayCloseTime.name());
                this.saturdayOpenTime = JsonFieldReader.readString(jsonObject, ColumnNames.saturdayOpenTime.name());
                this.saturdayCloseTime = JsonFieldReader.readString(jsonObject, ColumnNames.saturdayCloseTime.name());

                this.sundayApptOpenTime  = JsonFieldReader.readString(jsonObject, ColumnNames.sundayApptOpenTime.name());
                this.sundayApptCloseTime  = JsonFieldReader.readString(jsonObject, ColumnNames.sundayApptCloseTime.name());
                this.mondayApptOpenTime  = JsonFieldReader.readString(jsonObject, ColumnNames.mondayApptOpenTime.name());
                this.mondayApptCloseTime  = JsonFieldReader.readString(jsonObject, ColumnNames.mondayApptCloseTime.name());
                this.tuesdayApptOpenTime  = JsonFieldReader.readString(jsonObject, ColumnNames.tuesdayApptOpenTime.name());
                this.tuesdayApptCloseTime  = JsonFieldReader.readString(jsonObject, ColumnNames.tuesdayApptCloseTime.name());
                this.wednesdayApptOpenTime  = JsonFieldReader.readString(jsonObject, ColumnNames.wednesdayApptOpenTime.name());
                this.wednesdayApptCloseTime  = JsonFieldReader.readString(jsonObject, ColumnNames.wednesdayApptCloseTime.name());
                this.thursdayApptOpenTime  = JsonFieldReader.readString(jsonObject, ColumnNames.thursdayApptOpenTime.name());
                this.thursdayApptCloseTime  = JsonFieldReader.readString(jsonObject, ColumnNames.thursdayApptCloseTime.name());
                this.fridayApptOpenTime  = JsonFieldReader.readString(jsonObject, ColumnNames.fridayApptOpenTime.name());
                this.fridayApptCloseTime  = JsonFieldReader.readString(jsonObject, ColumnNames.fridayApptCloseTime.name());
                this.saturdayApptOpenTime  = JsonFieldReader.readString(jsonObject, ColumnNames.saturdayApptOpenTime.name());
                this.saturdayApptCloseTime  = JsonFieldReader.readString(jsonObject, ColumnNames.saturdayApptCloseTime.name());

                this.sundayLunchStartTime  = JsonFieldReader.readString(jsonObject, ColumnNames.sundayLunchStartTime.name());
                this.sundayLunchEndTime  = JsonFieldReader.readString(jsonObject, ColumnNames.sundayLunchEndTime.name());
                this.mondayLunchStartTime  = JsonFieldReader.readString(jsonObject, ColumnNames.mondayLunchStartTime.name());
                this.mondayLunchEndTime  = JsonFieldReader.readString(jsonObject, ColumnNames.mondayLunchEndTime.name());
                this.tuesdayLunchStartTime  = JsonFieldReader.readString(jsonObject, ColumnNames.tuesdayLunchStartTime.name());
                this.tuesdayLunchEndTime  = JsonFieldReader.readString(jsonObject, ColumnNames.tuesdayLunchEndTime.name());
                this.wednesdayLunchStartTime  = JsonFieldReader.readString(jsonObject, ColumnNames.wednesdayLunchStartTime.name());
                this.wednesdayLunchEndTime  = JsonFieldReader.readString(jsonObject, ColumnNames.wednesdayLunchEndTime.name());
                this.thursdayLunchStartTime  = JsonFieldReader.readString(jsonObject, ColumnNames.thursdayLunchStartTime.name());
                this.thursdayLunchEndTime  = JsonFieldReader.readString(jsonObject, ColumnNames.thursdayLunchEndTime.name());
                this.fridayLunchStartTime  = JsonFieldReader.readString(jsonObject, ColumnNames.fridayLunchStartTime.name());
                this.fridayLunchEndTime  = JsonFieldReader.readString(jsonObject, ColumnNames.fridayLunchEndTime.name());
                this.saturdayLunchStartTime  = JsonFieldReader.readString(jsonObject, ColumnNames.saturdayLunchStartTime.name());
                this.saturdayLunchEndTime  = JsonFieldReader.readString(jsonObject, ColumnNames.saturdayLunchEndTime.name());
                
                this.customApptRequestURL  = JsonFieldReader.readString(jsonObject, ColumnNames.customApptRequestURL.name());
                
                this.isNotaPlace = JsonFieldReader.readBoolean(jsonObject, ColumnNames.isNotaPlace.name());

                String createDateStr = JsonFieldReader.readString(jsonObject, ColumnNames.createDateTime.name());
                String modifiedDateStr = JsonFieldReader.readString(jsonObject, ColumnNames.modifiedDateTime.name());

                // Parse the date values
                SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                simpleFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                // A parse failure on either string sets both timestamps to null. ObjectAtCursor,
                // by contrast, keeps the initializer values when parsing fails.
                try {
                    if (!TextUtils.isEmpty(createDateStr)) {
                        this.createDateTime = simpleFormat.parse(createDateStr);
                    }
                    if (!TextUtils.isEmpty(modifiedDateStr)) {
                        this.modifiedDateTime = simpleFormat.parse(modifiedDateStr);
                    }
                } catch (ParseException e) {
                    this.createDateTime = null;
                    this.modifiedDateTime = null;
                }
                // The empty ImageLinks is replaced by whatever ObjectFromJSON returns for the
                // nested object. When "image" is absent or JSON null, the initializer's empty
                // instance stays.
                if (jsonObject.isNull("image") == false) {
                    this.image = new ImageLinks();
                    this.image = this.image.ObjectFromJSON(jsonObject.getJSONObject("image"));
                }
                if (jsonObject.isNull("framework") == false) {
                    this.framework = new Framework();
                    this.framework = this.framework.ObjectFromJSON(jsonObject.getJSONObject("framework"));
                }
                // placeId is read earlier in this constructor, so its value is set before each
                // service is stamped with it and appended to the initially empty list.
                if (jsonObject.isNull("providerServices") == false) {
                    ArrayList<GalmezoModelObject> services = JsonFieldReader.readObjectList(jsonObject.getJSONArray("providerServices"), new ProviderService());
                    if(services!=null){
                        for (int i =0;i<services.size();i++){
                            ProviderService s = (ProviderService) services.get(i);
                            s.placeId = this.placeId;
                            this.providerServices.add(s);
                        }
                    }
                }
                // Both flags are read by their column names from the placeAdditionalData object.
                if(jsonObject.isNull("placeAdditionalData")==false){
                   // Each flag is written to both the column field and the placeAdditionalData
                   // object, so hasCareCreditEnabled and GetContentValues see the same value.
                   JSONObject additionalData = jsonObject.getJSONObject("placeAdditionalData");
                   this.hasCareCredit = JsonFieldReader.readBoolean(additionalData,ColumnNames.hasCareCredit.name());
                   this.insuranceOrganicAppOptOut = JsonFieldReader.readBoolean(additionalData,ColumnNames.insuranceOrganicAppOptOut.name());
                   this.placeAdditionalData.hasCareCredit = this.hasCareCredit;
                   this.placeAdditionalData.insuranceOrganicAppOptOut = this.insuranceOrganicAppOptOut;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
    }

    /**
     * Reads in exactly the order writeToParcel writes. Dates of -1 and an open state of -1 come
     * back as null. Field initializers still run first, so placeAdditionalData and markerPosition
     * hold their defaults.
     */
    protected Place(Parcel in) {
        this.rowId = in.readLong();
        this.placeId = in.readLong();
        this.address1 = in.readString();
        this.city = in.readString();
        this.state = in.readString();
        this.zipCode = in.readString();
        this.vicinity = in.readString();
        this.country = in.readString();
        long tmpCreateDateTime = in.readLong();
        this.createDateTime = tmpCreateDateTime == -1 ? null : new Date(tmpCreateDateTime);
        long tmpModifiedDateTime = in.readLong();
        this.modifiedDateTime = tmpModifiedDateTime == -1 ? null : new Date(tmpModifiedDateTime);
        this.googlePhotoURL = in.readString();
        this.isClaimed = in.readByte() != 0;
        this.isUserCreated = in.readByte() != 0;
        this.isVerified = in.readByte() != 0;
        // Null coordinates written through writeValue come back as null.
        this.latitude = (Double) in.readValue(Double.class.getClassLoader());
        this.longitude = (Double) in.readValue(Double.class.getClassLoader());
        this.name = in.readString();
        this.phoneNumber = in.readString();
        int tmpPlaceOpenState = in.readInt();
        this.placeOpenState = tmpPlaceOpenState == -1 ? null : PlaceOpenState.values()[tmpPlaceOpenState];
        this.servicesDescription = in.readString();
        this.website = in.readString();
        this.referralCode = in.readInt();
        this.emailAddress = in.readString();
        this.appointmentTypesAvailable = in.readString();
        this.servicesOffered = in.readString();
        this.existsOnServer = in.readByte() != 0;
        this.hasVetServices = in.readByte() != 0;
        this.hasGroomingServices = in.readByte() != 0;
        this.hasBoardingServices = in.readByte() != 0;
        this.hasWalkingSittingServices = in.readByte() != 0;
        this.hasEmergencyServices = in.readByte() != 0;
        this.hasOtherServices = in.readByte() != 0;
        this.isCustomerDefinedTimes = in.readByte() != 0;
        this.appointmentSchedulingInterval = in.readInt();
        this.allowsDayOfAppointments = in.readByte() != 0;
        this.minimumRequestableAppointmentInterval = in.readInt();
        this.earliestAppointmentInDays = in.readInt();
        this.utcOffset = in.readInt();
        this.sundayOpenTime = in.readString();
        this.sundayCloseTime = in.readString();
        this.mondayOpenTime = in.readString();
        this.mondayCloseTime = in.readString();
        this.tuesdayOpenTime = in.readString();
        this.tuesdayCloseTime = in.readString();
        this.wednesdayOpenTime = in.readString();
        this.wednesdayCloseTime = in.readString();
        this.thursdayOpenTime = in.readString();
        this.thursdayCloseTime = in.readString();
        this.fridayOpenTime = in.readString();
        this.fridayCloseTime = in.readString();
        this.saturdayOpenTime = in.readString();
        this.saturdayCloseTime = in.readString();
        
        this.sundayApptOpenTime = in.readString();
        this.sundayApptCloseTime = in.readString();
        this.mondayApptOpenTime = in.readString();
        this.mondayApptCloseTime = in.readString();
        this.tuesdayApptOpenTime = in.readString();
        this.tuesdayApptCloseTime = in.readString();
        this.wednesdayApptOpenTime = in.readString();
        this.wednesdayApptCloseTime = in.readString();
        this.thursdayApptOpenTime = in.readString();
        this.thursdayApptCloseTime = in.readString();
        this.fridayApptOpenTime = in.readString();
        this.fridayApptCloseTime = in.readString();
        this.saturdayApptOpenTime = in.readString();
        this.saturdayApptCloseTime = in.readString();
        
        this.sundayLunchStartTime = in.readString();
        this.sundayLunchEndTime = in.readString();
        this.mondayLunchStartTime = in.readString();
        this.mondayLunchEndTime = in.readString();
        this.tuesdayLunchStartTime = in.readString();
        this.tuesdayLunchEndTime = in.readString();
        this.wednesdayLunchStartTime = in.readString();
        this.wednesdayLunchEndTime = in.readString();
        this.thursdayLunchStartTime = in.readString();
        this.thursdayLunchEndTime = in.readString();
        this.fridayLunchStartTime = in.readString();
        this.fridayLunchEndTime = in.readString();
        this.saturdayLunchStartTime = in.readString();
        this.saturdayLunchEndTime = in.readString();
        
        this.deletedFromUserPlaces = in.readByte() != 0;
        this.isNotaPlace = in.readByte() != 0;

        // Each nested object is read with its own class's loader. A null written by
        // writeParcelable comes back as null and replaces the initializer's instance.
        this.errors = in.readParcelable(Error.class.getClassLoader());
        this.image = in.readParcelable(ImageLinks.class.getClassLoader());
        this.framework = in.readParcelable(Framework.class.getClassLoader());
        // A fresh list, filled by readList.
        this.providerServices = new ArrayList<ProviderService>();
        in.readList(this.providerServices, ProviderService.class.getClassLoader());

        // These last three reads line up only if readList consumes exactly the data that writeList
        // wrote.
        this.customApptRequestURL  = in.readString();
        this.hasCareCredit = in.readByte() != 0;
        this.insuranceOrganicAppOptOut = in.readByte() != 0;
    }

    /**
     * Required by the Parcelable contract. Android looks up this exact field name to rebuild a
     * Place from a parcel or to size an array of them.
     */
    public static final Creator<Place> CREATOR = new Creator<Place>() {
        @Override
        public Place createFromParcel(Parcel source) {
            return new Place(source);
        }

        @Override
        public Place[] newArray(int size) {
            return new Place[size];
        }
    };
}
