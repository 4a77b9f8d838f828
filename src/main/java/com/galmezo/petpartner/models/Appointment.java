/*
 * Appointment mirrors one row of the local appointments table and one appointment object from the
 * web service, converting among JSON, database cursors and ContentValues. The JSON constructor and
 * ObjectAtCursor build instances, GetContentValues produces a full row for insert, and
 * GetUpdateValues compares against a remote copy to produce only the changed columns. Enums are
 * stored by ordinal. The createDateTime and modifiedDateTime fields are stored as UTC text without
 * an offset, while every *Offset field is stored in the device zone with a numeric offset. The
 * calendar methods copy the confirmed time into the device calendar and keep its event id in
 * calendarEventId.
 */
package com.galmezo.petpartner.models;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.galmezo.petpartner.DateUtils;
import com.galmezo.petpartner.utils.TimestampFormatter;
import com.galmezo.petpartner.R;
import com.galmezo.petpartner.adapters.RelatedObjectLoader;
import com.galmezo.petpartner.utils.DateFormatter;
import analytics.CrashLogger;
import com.galmezo.petpartner.webservices.JsonFieldReader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class Appointment extends GalmezoModelObject {

	/**
	 * Persisted by ordinal: the save paths write ordinal() and the load paths index valuesList
	 * with the stored int. Reordering, inserting or removing constants therefore changes the
	 * meaning of rows and server values already stored.
	 */
	public enum AppointmentState {
		ClientRequestedDate,  // 0
		BusinessViewedInitialRequest, // 1
		BusinessConfirmed, // 2
		BusinessSuggestedDates, // 3
		ClientViewedSuggestedDates, // 4
		ClientSelectedSuggestedDate, // 5
		BusinessViewedClientSelection, // 6
		BusinessCalledClient, // 7
		ClientSelectedNewInterval, //8
		BusinessDismissed, // 9
		ClientDismissed,   //10
		ClientMarkedAttended,  //11
		ReadyForPickup, // 12
		BusinessThankYou, // 13
		ClientReConfirmed, // 14
		ClientConfirmedPickUp,  // 15
		ClientReadPickUp,  //16
		VetDataHistorical; //17
        
        /**
         * values() returns a fresh array on each call, so it is cached once here and shared by
         * fromKey and the loaders.
         */
        public static final AppointmentState[] valuesList = AppointmentState.values();
        
        /**
         * Keys at or past the array length give null instead of throwing. For example, 17 returns
         * VetDataHistorical and 18 returns null.
         */
        public static AppointmentState fromKey(int key) {

        	if (key >= AppointmentState.valuesList.length)
                return null;
            return AppointmentState.valuesList[key];
        }
	}
    
	/**
	 * Also written and read by ordinal, so the order of these constants is part of the stored
	 * format.
	 */
	public enum ClientSelectedOption {
		Unknown,
		Option1,
		Option2,
		Neither,
		NewClientIntervalRequested;

		public static final ClientSelectedOption[] valuesList = ClientSelectedOption.values();
        
        public static ClientSelectedOption fromKey(int key) {

        	if (key >= ClientSelectedOption.valuesList.length)
                return null;
            return ClientSelectedOption.valuesList[key];
        }
	}

	public enum ResponseMethod {
		Unknown,
		Email,
		Dashboard,
		Vetdata,
		Mobile;

		public static final ResponseMethod[] valuesList = ResponseMethod.values();
        
        /**
         * Uses the same bound check as the other enums, so any key of 5 or more returns null.
         */
        public static ResponseMethod fromKey(int key) {

        	if (key >= ResponseMethod.valuesList.length)
                return null;
            return ResponseMethod.valuesList[key];
        }
	}
	
	public static String DB_TABLE_NAME = "appointments";

	/**
	 * The order of these names must match the column order in DB_CREATE_TABLE. ObjectAtCursor
	 * reads each cursor column by ordinal, and GetDBColumnNames builds the projection in this
	 * order. For example, _id is at index 0 and appointmentId is at index 1.
	 */
	public enum ColumnNames {
		_id, appointmentId, appointmentType, calendarEventId, callBackPhoneNumber, 
		confirmedDateTimeOffset, createDateTime, createDateTimeOffset, 
		isConfirmed, isDismissed, modifiedDateTime, modifiedDateTimeMS, modifiedDateTimeOffset, requestedDateTimeOffset, 
		userNotes, businessNotes, businessSuggestedDateTimeOffset1, businessSuggestedDateTimeOffset2, latestRequestDateTimeOffset, 
		appointmentState, clientSelectedOption, userId, animalId, businessAccountId, placeId, pickupDateTimeOffset, confirmedLatestDateTimeOffset, requiresDuration, pickupAppointmentOnly;
        
        public static final ColumnNames[] valuesList = ColumnNames.values();
	}

	/**
	 * Booleans and enum ordinals are stored as int and every date as text. modifiedDateTimeMS also
	 * holds modifiedDateTime as epoch milliseconds.
	 */
	public static final String DB_CREATE_TABLE = "create table " + DB_TABLE_NAME + 
			" (_id integer primary key autoincrement, " + 
			ColumnNames.appointmentId.name() + " int, " + 
			ColumnNames.appointmentType.name() + " text, " + 
			ColumnNames.calendarEventId.name() + " text, " + 
			ColumnNames.callBackPhoneNumber.name() + " text, " + 
			ColumnNames.confirmedDateTimeOffset.name() + " text, " + 
			ColumnNames.createDateTime.name() + " text, " + 
			ColumnNames.createDateTimeOffset.name() + " text, " + 
			ColumnNames.isConfirmed.name() + " int, " + 
			ColumnNames.isDismissed.name() + " int, " + 
			ColumnNames.modifiedDateTime.name() + " text, " + 
			ColumnNames.modifiedDateTimeMS.name() + " int, " + 
			ColumnNames.modifiedDateTimeOffset.name() + " text, " + 
			ColumnNames.requestedDateTimeOffset.name() + " text, " + 
			ColumnNames.userNotes.name() + " text, " + 
			ColumnNames.businessNotes.name() + " text, " + 
			ColumnNames.businessSuggestedDateTimeOffset1.name() + " text, " +
			ColumnNames.businessSuggestedDateTimeOffset2.name() + " text, " +
			ColumnNames.latestRequestDateTimeOffset.name() + " text, " +
			ColumnNames.appointmentState.name() + " int, " + 
			ColumnNames.clientSelectedOption.name() + " int, " + 
			ColumnNames.userId.name() + " int, " + 
			ColumnNames.animalId.name() + " int, " + 
			ColumnNames.businessAccountId.name() + " int, " + 
			ColumnNames.placeId.name() + " int, " + 
			ColumnNames.pickupDateTimeOffset.name() + " text, " +  
			ColumnNames.confirmedLatestDateTimeOffset.name() + " text, " +  
			ColumnNames.requiresDuration.name() + " int, " +  
			ColumnNames.pickupAppointmentOnly.name() + " int " + 
			");";

	/**
	 * rowId is the local autoincrement _id and appointmentId is the server key. Both stay -1 until
	 * they are loaded from a cursor or from JSON respectively.
	 */
	public long rowId = -1;
	public long appointmentId = -1;
	public String appointmentType = "";
	/**
	 * Holds the calendar provider's event id as a decimal string. An empty or non-numeric value
	 * counts as "not in the calendar" for DeleteCalendarEvent and AddorUpdateApptInCalendar.
	 */
	public String calendarEventId = "";
	public String callBackPhoneNumber = "";
	public boolean isConfirmed = false;
	public boolean isDismissed = false;
	public boolean requiresDuration = false;
	public String userNotes = "";
	public String businessNotes = "";
	public AppointmentState appointmentState = AppointmentState.ClientRequestedDate;
	public ClientSelectedOption clientSelectedOption =ClientSelectedOption.Unknown;
	public boolean pickupAppointmentOnly = false;
	public Date createDateTime = new Date();
	public Date createDateTimeOffset = new Date();
	public Date modifiedDateTime = new Date();
	public Date modifiedDateTimeOffset = new Date();
	/**
	 * A null date means "not set". GetContentValues leaves the column out, and GetUpdateValues
	 * never uses a remote null to clear a local value.
	 */
	public Date requestedDateTimeOffset = null;
	public Date latestRequestDateTimeOffset = null;
	public Date confirmedDateTimeOffset = null;
	public Date confirmedLatestDateTimeOffset = null;
	public Date businessSuggestedDateTimeOffset1 = null;
	public Date businessSuggestedDateTimeOffset2 = null;
	public Date pickupDateTimeOffset = null;
	public long businessAccountId = -1;
	/**
	 * Set only when the JSON constructor sees a non-null errorMessage. In that case every other
	 * field keeps its default.
	 */
	public Error errors = null;
	/**
	 * These default to empty instances rather than null, so code that reads animal.firstName or
	 * place.name works on a fresh object.
	 */
	public Animal animal = new Animal();
	public Place place = new Place();
	public User user = new User();
	public ArrayList<ProviderService> providerServices = new ArrayList<ProviderService>();

	/**
	 * Assigns the same defaults as the field initializers, so a new object has no ids (-1), empty
	 * strings, the first state and option, and only the create/modified dates set to now.
	 */
	public Appointment() {
    	super();
		createDateTime = new Date();
		createDateTimeOffset = new Date();
		modifiedDateTime = new Date();
		modifiedDateTimeOffset = new Date();
		requestedDateTimeOffset = null;
		confirmedDateTimeOffset = null;
		confirmedLatestDateTimeOffset = null;
		businessSuggestedDateTimeOffset1 = null;
		businessSuggestedDateTimeOffset2 = null;
		latestRequestDateTimeOffset = null;
		pickupDateTimeOffset = null;

		appointmentId = -1; 
		rowId = -1;
		appointmentType = "";
		calendarEventId = "";
		callBackPhoneNumber = "";
		isConfirmed = false;
		isDismissed = false;
		requiresDuration = false;
		pickupAppointmentOnly = false;
		userNotes = "";
		businessNotes = "";
		appointmentState = AppointmentState.ClientRequestedDate;
		clientSelectedOption = ClientSelectedOption.Unknown;
		businessAccountId = -1;
		errors = null;
		animal = new Animal();
		place = new Place();
		user = new User();
		providerServices = new ArrayList<ProviderService>();
    }
    
    @Override
    public String GetDBTableName() {
    	return DB_TABLE_NAME;
    }

    /**
     * Checks run in this order. Once the confirmed start is reached, the start prompt wins.
     * Otherwise an appointment without requiresDuration shows its formatted start time. A future
     * appointment that requires a duration, or any appointment with no confirmed date, falls
     * through to "No time available".
     */
    public static String getVirtualCareButtonText(Appointment appt){

    	if (appt != null && appt.confirmedDateTimeOffset != null){
    		Date currentDateTime = new Date();
    		if(DateUtils.isStartTimeReached(appt.confirmedDateTimeOffset, currentDateTime))
    			return "START VIRTUAL APPOINTMENT";
    		if(!appt.requiresDuration){
    				return "Starting at " + new DateFormatter().formatTime(appt.confirmedDateTimeOffset);
    		}
    	}
    	return "No time available";
    }

    /**
     * Returns the instruction text for any non-null appointment that does not require a duration.
     * Otherwise it returns the same fallback text as the button.
     */
    public static String getVirtualCareLabelText(Appointment appt){

    	if (appt != null){
    		if(!appt.requiresDuration){
    			return "Start your appointment at " + new DateFormatter().formatTime(appt.confirmedDateTimeOffset) + "\n by clicking on the button below.";

    		}
    		
    	}
    	return "No time available";
    }
    
    /**
     * Takes the remote copy (it must be an Appointment, or the cast throws) and puts only the
     * columns whose values differ, so an empty result means nothing changed. appointmentId and
     * rowId are never put, because they identify the row being updated.
     */
    @Override
    public ContentValues GetUpdateValues(GalmezoModelObject remoteObject) {
    	Appointment newApt = (Appointment) remoteObject;
    	ContentValues updateValues = new ContentValues();
    	
    	if (!newApt.appointmentType.equals(this.appointmentType)) {
    		updateValues.put(ColumnNames.appointmentType.name(), newApt.appointmentType); 
    	} 	
   		// An empty remote calendarEventId is ignored. The JSON constructor never fills this field,
   		// so without this guard a server refresh would wipe the locally stored calendar event id.
   		if (!TextUtils.isEmpty(newApt.calendarEventId) && !newApt.calendarEventId.equals(this.calendarEventId)) {
    		updateValues.put(ColumnNames.calendarEventId.name(), newApt.calendarEventId);     			
    	} 
    	if (!newApt.callBackPhoneNumber.equals(this.callBackPhoneNumber)) {
    		updateValues.put(ColumnNames.callBackPhoneNumber.name(), newApt.callBackPhoneNumber);     			
    	}
    	if (!(newApt.isConfirmed == this.isConfirmed)) {
    		updateValues.put(ColumnNames.isConfirmed.name(), newApt.isConfirmed);
    	}
       	if (!(newApt.isDismissed == this.isDismissed)) {
    		updateValues.put(ColumnNames.isDismissed.name(), newApt.isDismissed);
    	}
       	if (!(newApt.pickupAppointmentOnly == this.pickupAppointmentOnly)) {
    		updateValues.put(ColumnNames.pickupAppointmentOnly.name(), newApt.pickupAppointmentOnly);
    	}
       	if (!(newApt.requiresDuration == this.requiresDuration)) {
    		updateValues.put(ColumnNames.requiresDuration.name(), newApt.requiresDuration);
    	}
    	if (!newApt.userNotes.equals(this.userNotes)) {
    		updateValues.put(ColumnNames.userNotes.name(), newApt.userNotes);     			
    	}
    	if (!newApt.businessNotes.equals(this.businessNotes)) {
    		updateValues.put(ColumnNames.businessNotes.name(), newApt.businessNotes);     			
    	}
    	if (newApt.appointmentState != this.appointmentState) {
    		updateValues.put(ColumnNames.appointmentState.name(), newApt.appointmentState.ordinal());     			
    	}
    	if (newApt.clientSelectedOption != this.clientSelectedOption) {
    		updateValues.put(ColumnNames.clientSelectedOption.name(), newApt.clientSelectedOption.ordinal());     			
    	}
    	// The first branch handles a null local time, which would otherwise make the getTime()
    	// call in the else-if throw.
    	if (this.modifiedDateTime == null && newApt.modifiedDateTime != null) {
    		updateValues.put(ColumnNames.modifiedDateTimeMS.name(), newApt.modifiedDateTime.getTime());     			
    	} else if (newApt.modifiedDateTime != null && newApt.modifiedDateTime.getTime() != this.modifiedDateTime.getTime()){
			// only put the value when it differs from the local one
            updateValues.put(ColumnNames.modifiedDateTimeMS.name(), newApt.modifiedDateTime.getTime());
        }
    	if (newApt.businessAccountId != this.businessAccountId) {
    		updateValues.put(ColumnNames.businessAccountId.name(), newApt.businessAccountId);     			
    	}
    	// Uses the same UTC, offset-free pattern as GetContentValues and ObjectAtCursor so that
    	// the stored text parses back.
    	if (newApt.modifiedDateTime != null && (this.modifiedDateTime == null || newApt.modifiedDateTime.compareTo(this.modifiedDateTime) != 0)) {
			SimpleDateFormat localDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
			localDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			String dateString = localDateFormat.format(newApt.modifiedDateTime);
    		updateValues.put(ColumnNames.modifiedDateTime.name(), dateString);
    	} 
    	// This formatter is shared by all the *Offset columns below. It writes the device zone
    	// with a numeric offset such as -0500, the same pattern ObjectAtCursor parses with.
    	SimpleDateFormat localDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
		localDateFormat.setTimeZone(TimeZone.getDefault());
    	if (newApt.createDateTimeOffset != null && (this.createDateTimeOffset == null || newApt.createDateTimeOffset.compareTo(this.createDateTimeOffset) != 0)) {
			String dateString = localDateFormat.format(newApt.createDateTimeOffset);
    		updateValues.put(ColumnNames.createDateTimeOffset.name(), dateString);
    	} 
    	if (newApt.modifiedDateTimeOffset != null && (this.modifiedDateTimeOffset == null || newApt.modifiedDateTimeOffset.compareTo(this.modifiedDateTimeOffset) != 0)) {
			String dateString = localDateFormat.format(newApt.modifiedDateTimeOffset);
    		updateValues.put(ColumnNames.modifiedDateTimeOffset.name(), dateString);   			
    	} 
    	if (newApt.requestedDateTimeOffset != null && (this.requestedDateTimeOffset == null ||  newApt.requestedDateTimeOffset.compareTo(this.requestedDateTimeOffset) != 0)) {
			String dateString = localDateFormat.format(newApt.requestedDateTimeOffset);
    		updateValues.put(ColumnNames.requestedDateTimeOffset.name(), dateString); 			
    	} 
    	if (newApt.latestRequestDateTimeOffset != null && (this.latestRequestDateTimeOffset == null ||  newApt.latestRequestDateTimeOffset.compareTo(this.latestRequestDateTimeOffset) != 0)) {
			String dateString = localDateFormat.format(newApt.latestRequestDateTimeOffset);
    		updateValues.put(ColumnNames.latestRequestDateTimeOffset.name(), dateString); 			
    	} 
    	if (newApt.businessSuggestedDateTimeOffset1 != null && (this.businessSuggestedDateTimeOffset1 == null || newApt.businessSuggestedDateTimeOffset1.compareTo(this.businessSuggestedDateTimeOffset1) != 0)) {
			String dateString = localDateFormat.format(newApt.businessSuggestedDateTimeOffset1);
    		updateValues.put(ColumnNames.businessSuggestedDateTimeOffset1.name(), dateString); 			
    	}     	
    	if (newApt.businessSuggestedDateTimeOffset2 != null && (this.businessSuggestedDateTimeOffset2 == null || newApt.businessSuggestedDateTimeOffset2.compareTo(this.businessSuggestedDateTimeOffset2) != 0)) {
			String dateString = localDateFormat.format(newApt.businessSuggestedDateTimeOffset2);
    		updateValues.put(ColumnNames.businessSuggestedDateTimeOffset2.name(), dateString); 			
    	}     
    	if (newApt.pickupDateTimeOffset != null && (this.pickupDateTimeOffset == null || newApt.pickupDateTimeOffset.compareTo(this.pickupDateTimeOffset) != 0)) {
			String dateString = localDateFormat.format(newApt.pickupDateTimeOffset);
    		updateValues.put(ColumnNames.pickupDateTimeOffset.name(), dateString); 			
    	}   
    	if (newApt.confirmedDateTimeOffset != null && (this.confirmedDateTimeOffset == null || newApt.confirmedDateTimeOffset.compareTo(this.confirmedDateTimeOffset) != 0)) {
			String dateString = localDateFormat.format(newApt.confirmedDateTimeOffset);
    		updateValues.put(ColumnNames.confirmedDateTimeOffset.name(), dateString); 			
    	}   
       	if (newApt.confirmedLatestDateTimeOffset != null && (this.confirmedLatestDateTimeOffset == null || newApt.confirmedLatestDateTimeOffset.compareTo(this.confirmedLatestDateTimeOffset) != 0)) {
			String dateString = localDateFormat.format(newApt.confirmedLatestDateTimeOffset);
    		updateValues.put(ColumnNames.confirmedLatestDateTimeOffset.name(), dateString); 			
    	}
    	
    	// If the local animal has a nonzero id, only a different positive remote id is written. If
    	// there is no local id, any positive remote id is written. A remote id of 0 or less never
    	// clears the column. Place and user below follow the same rule.
    	if (this.animal != null && this.animal.animalId != 0) {
    		if (newApt.animal != null && newApt.animal.animalId > 0 && newApt.animal.animalId != this.animal.animalId) {
    			updateValues.put(ColumnNames.animalId.name(), newApt.animal.animalId);
    		}
    	} else if (newApt.animal != null && newApt.animal.animalId > 0){
            updateValues.put(ColumnNames.animalId.name(), newApt.animal.animalId);
        }
    	
    	if (this.place != null && this.place.placeId != 0) {
    		if (newApt.place != null && newApt.place.placeId > 0 && newApt.place.placeId != this.place.placeId) {
    			updateValues.put(ColumnNames.placeId.name(), newApt.place.placeId);
    		}
    	} else if (newApt.place != null && newApt.place.placeId > 0){
            updateValues.put(ColumnNames.placeId.name(), newApt.place.placeId);
        }
    	
    	if (this.user != null && this.user.userId != 0) {
    		if (newApt.user != null && newApt.user.userId > 0 && newApt.user.userId != this.user.userId) {
    			updateValues.put(ColumnNames.userId.name(), newApt.user.userId);
    		}
    	} else if (newApt.user != null && newApt.user.userId > 0){
            updateValues.put(ColumnNames.userId.name(), newApt.user.userId);
        }
    	
    	return updateValues;
    }

	
    /**
     * Builds a complete row for insert. rowId is left out so _id autoincrements. Null dates and
     * related objects without a positive id are omitted, so those columns stay NULL.
     */
    @Override
    public ContentValues GetContentValues() {
    	ContentValues values = new ContentValues();
    	values.put(ColumnNames.appointmentId.name(), this.appointmentId); 
    	values.put(ColumnNames.appointmentType.name(), this.appointmentType);     	
    	values.put(ColumnNames.calendarEventId.name(), this.calendarEventId);     	
    	values.put(ColumnNames.callBackPhoneNumber.name(), this.callBackPhoneNumber);     	
    	values.put(ColumnNames.isConfirmed.name(), this.isConfirmed);     	
    	values.put(ColumnNames.isDismissed.name(), this.isDismissed);     
       	values.put(ColumnNames.userNotes.name(), this.userNotes);     	
    	values.put(ColumnNames.businessNotes.name(), this.businessNotes);     	
    	values.put(ColumnNames.appointmentState.name(), this.appointmentState.ordinal());     	
    	values.put(ColumnNames.clientSelectedOption.name(), this.clientSelectedOption.ordinal());     	
       	values.put(ColumnNames.pickupAppointmentOnly.name(), this.pickupAppointmentOnly);     	
       	values.put(ColumnNames.requiresDuration.name(), this.requiresDuration);     	
    	// The epoch-millisecond copy goes alongside the UTC text written further down;
    	// GetUpdateValues compares and updates both.
    	if (this.modifiedDateTime != null) {
    		values.put(ColumnNames.modifiedDateTimeMS.name(), this.modifiedDateTime.getTime());
    	}
    	values.put(ColumnNames.businessAccountId.name(), this.businessAccountId);
    	SimpleDateFormat localDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		localDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    	if (this.createDateTime != null) {
			String dateString = localDateFormat.format(this.createDateTime);
    		values.put(ColumnNames.createDateTime.name(), dateString);  
    	} 
    	if (this.modifiedDateTime != null) {
			String dateString = localDateFormat.format(this.modifiedDateTime);
    		values.put(ColumnNames.modifiedDateTime.name(), dateString);  
    	} 
    	// Switches to the offset pattern in the device zone for every *Offset column; the two UTC
    	// fields must be written before this reassignment.
    	localDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
		localDateFormat.setTimeZone(TimeZone.getDefault());
    	if (this.createDateTimeOffset != null) {
			String dateString = localDateFormat.format(this.createDateTimeOffset);
    		values.put(ColumnNames.createDateTimeOffset.name(), dateString);  
    	} 
    	if (this.modifiedDateTimeOffset != null) {
			String dateString = localDateFormat.format(this.modifiedDateTimeOffset);
    		values.put(ColumnNames.modifiedDateTimeOffset.name(), dateString);  
    	} 
    	if (this.requestedDateTimeOffset != null) {
			String dateString = localDateFormat.format(this.requestedDateTimeOffset);
    		values.put(ColumnNames.requestedDateTimeOffset.name(), dateString);  
    	} 
    	if (this.latestRequestDateTimeOffset != null) {
			String dateString = localDateFormat.format(this.latestRequestDateTimeOffset);
    		values.put(ColumnNames.latestRequestDateTimeOffset.name(), dateString);  
    	}     	
    	if (this.confirmedDateTimeOffset != null) {
			String dateString = localDateFormat.format(this.confirmedDateTimeOffset);
    		values.put(ColumnNames.confirmedDateTimeOffset.name(), dateString);  
    	}    
    	if (this.confirmedLatestDateTimeOffset != null) {
			String dateString = localDateFormat.format(this.confirmedLatestDateTimeOffset);
    		values.put(ColumnNames.confirmedLatestDateTimeOffset.name(), dateString);  
    	} 
    	if (this.businessSuggestedDateTimeOffset1 != null) {
			String dateString = localDateFormat.format(this.businessSuggestedDateTimeOffset1);
    		values.put(ColumnNames.businessSuggestedDateTimeOffset1.name(), dateString);  
    	}    
    	if (this.businessSuggestedDateTimeOffset2 != null) {
			String dateString = localDateFormat.format(this.businessSuggestedDateTimeOffset2);
    		values.put(ColumnNames.businessSuggestedDateTimeOffset2.name(), dateString);  
    	}   
    	if (this.pickupDateTimeOffset != null) {
			String dateString = localDateFormat.format(this.pickupDateTimeOffset);
    		values.put(ColumnNames.pickupDateTimeOffset.name(), dateString);  
    	}   	
    	
    	if (this.user != null && this.user.userId > 0){
	    	values.put(ColumnNames.userId.name(), this.user.userId);
        }

		if (this.animal != null && this.animal.animalId > 0) {
			values.put(ColumnNames.animalId.name(), this.animal.animalId);
		}
		if (this.place != null && this.place.placeId > 0) {
    		values.put(ColumnNames.placeId.name(), this.place.placeId);     			
    	}

    	
    	return values;    	
    }
    
    /**
     * Deletes only when the stored id is all digits. It returns the number of rows the provider
     * deleted, which is 0 for a null context or an unusable id. The id is cleared only when
     * something was deleted, so after a failed delete the id is kept for another attempt.
     */
    public int DeleteCalendarEvent(Context context){
    	
    	int count = 0;

		if (context != null ) {

			if(!TextUtils.isEmpty(this.calendarEventId) && TextUtils.isDigitsOnly(this.calendarEventId)) {
				Uri updateUri = null;
				updateUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, Long.parseLong(this.calendarEventId));
				count = context.getContentResolver().delete(updateUri, null, null);
				if (count > 0)
					this.calendarEventId = "";
			}
		}
    	
    	return count;
    }
    
    
    /**
     * Follows one of three paths. With no usable stored id, it first looks for a matching event
     * and, if found, adopts its id and moves its times. If none is found, it inserts a new event
     * plus a reminder. With a numeric stored id, it only moves the times. Any exception, including
     * a null confirmedDateTimeOffset reaching setTime, is logged and swallowed.
     */
    public void AddorUpdateApptInCalendar(Context context) {
    	
    	long calID = getCalendarId(context);
    	if (calID > -1) {
			try {
				ContentResolver cr = context.getContentResolver();
				ContentValues values = new ContentValues();
				Calendar beginTime = Calendar.getInstance();
				beginTime.setTime(this.confirmedDateTimeOffset);
				if (TextUtils.isEmpty(this.calendarEventId) || !TextUtils.isDigitsOnly(this.calendarEventId)) {
					long id = getCalendarEventId(context, calID);
					if (id > -1) { // already in there? don't duplicate 
						this.calendarEventId = String.valueOf(id);
						values.put(CalendarContract.Events.DTSTART, beginTime.getTimeInMillis());
						// The end is always the start plus 3,600,000 ms, which is one hour.
						values.put(CalendarContract.Events.DTEND, beginTime.getTimeInMillis() + 3600000L);
						Uri updateUri = null;
						updateUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, Long.parseLong(this.calendarEventId));
						cr.update(updateUri, values, null, null);
						return;
					} else {
						// The place name must stay the first line, because getCalendarEventId
						// matches existing events by a location that starts with place.name.
						String eventLocation = String.format("%s\n%s\n%s\n%s", this.place.name,
								this.place.address1, this.place.city, this.place.state);
						TimeZone timeZone = TimeZone.getDefault();
						if(this.requiresDuration){
							values.put(CalendarContract.Events.ALL_DAY, true);
						}
						values.put(CalendarContract.Events.DTSTART, beginTime.getTimeInMillis());
						values.put(CalendarContract.Events.DTEND, beginTime.getTimeInMillis() + 3600000L);
						values.put(CalendarContract.Events.EVENT_TIMEZONE, timeZone.getID());
						// These two titles must match the strings getCalendarEventId compares
						// against, or later calls will not find this event and will insert a
						// duplicate.
						if(appointmentType.equalsIgnoreCase("Medication Refill"))
							values.put(CalendarContract.Events.TITLE, "Pickup Refill for " + this.animal.firstName);
						else
							values.put(CalendarContract.Events.TITLE, "Appointment for " + this.animal.firstName);
						values.put(CalendarContract.Events.EVENT_LOCATION, eventLocation);
						values.put(CalendarContract.Events.CALENDAR_ID, calID);
						values.put(CalendarContract.Events.DESCRIPTION, context.getString(R.string.created_by_prinotec));
						// When permission is missing, it asks for it and returns with
						// calendarEventId still empty, so the next call repeats the search and
						// insert.
						if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
							// Permission is not granted, request it
							ActivityCompat.requestPermissions((Activity)context,
									new String[]{Manifest.permission.WRITE_CALENDAR},
									0);
							return;
						}
						Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
						// The provider returns the new event URI, whose last segment is the
						// numeric id later used by the update and delete paths.
						String event_id = uri.getLastPathSegment();
						this.calendarEventId = event_id;

						// Only appointments without requiresDuration get a reminder, which fires
						// 60 minutes before the start as an alert.
						if(!this.requiresDuration) {
							ContentValues reminderValues = new ContentValues();
							reminderValues.put(CalendarContract.Reminders.MINUTES, 60);
							reminderValues.put(CalendarContract.Reminders.EVENT_ID, event_id);
							reminderValues.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
							if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
								// Permission is not granted, request it
								ActivityCompat.requestPermissions((Activity)context,
										new String[]{Manifest.permission.WRITE_CALENDAR},
										0);
								return;
							}
							cr.insert(CalendarContract.Reminders.CONTENT_URI, reminderValues);
						}
					}
				} else {
					long id = Long.parseLong(this.calendarEventId);
					values.put(CalendarContract.Events.DTSTART, beginTime.getTimeInMillis());
					values.put(CalendarContract.Events.DTEND, beginTime.getTimeInMillis() + 3600000L);
					Uri updateUri = null;
					updateUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, id);
					cr.update(updateUri, values, null, null);
				}
			} catch (Exception e) {
				CrashLogger.e("Appointment", e.getMessage());
			}
		}
    }

	/**
	 * Picks the first row the Calendars provider returns, with no selection or ordering. It
	 * returns -1 for a null context, missing read permission (after requesting it), a null cursor
	 * or no calendars; callers treat -1 as "skip calendar work".
	 */
	private long getCalendarId(Context context){

		if (context == null) {
			return -1;
		}

		String[] COLS = new String[] { CalendarContract.Calendars._ID };

		ContentResolver cr = context.getContentResolver();
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
			// Permission is not granted, request it
			ActivityCompat.requestPermissions((Activity)context,
					new String[]{Manifest.permission.READ_CALENDAR},
					0);
			return -1;

		} else {
			// Fetch calendars id list
			Cursor cursor = cr.query(CalendarContract.Calendars.CONTENT_URI, COLS, null, null, null);
			if (cursor == null)
				return -1;

			// get first calendar id
			if (cursor.moveToFirst()) {
				long id = cursor.getLong(0);
				cursor.close();
				return id;
			}
			cursor.close();
		}
		return -1;
	}

    
    /**
     * Looks for an instance covering the confirmed instant, since begin and end are both set to
     * that time. A match needs one of the two titles, a description equal to
     * R.string.created_by_prinotec, and a location that starts with the place name. Rows come
     * sorted by BEGIN, so the earliest match wins. Returns -1 when nothing matches.
     * confirmedDateTimeOffset must be non-null.
     */
    public long getCalendarEventId(Context context, long calID) {

		// The loop below reads these columns by position: 0 is the id, 1 the title, 2 the
		// location, 3 and 4 begin and end, and 5 the description.
		String[] COLS = new String[] {
				CalendarContract.Instances._ID,
				CalendarContract.Instances.TITLE,
				CalendarContract.Instances.EVENT_LOCATION,
				CalendarContract.Instances.BEGIN,
				CalendarContract.Instances.END,
				CalendarContract.Instances.DESCRIPTION,
				CalendarContract.Instances.ALL_DAY
		};
		long nretid = -1;
		String[] params;
		String location;
		String valueDescription;
		ContentResolver cr = context.getContentResolver();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ",  Locale.US);
		sdf.setTimeZone(TimeZone.getDefault());
		long start = this.confirmedDateTimeOffset.getTime();
		long end = this.confirmedDateTimeOffset.getTime();

        Uri uri = Uri.withAppendedPath(CalendarContract.Instances.CONTENT_URI, "" + start + "/" + end);

		// Limits the instances to the calendar chosen by getCalendarId, passing its id as a string
		// argument.
		String selection = "((" + CalendarContract.Instances.CALENDAR_ID + " = ?))";
		params = new String[]
				{"" + calID };
		Cursor cursor = cr.query(uri, COLS, selection, params, CalendarContract.Instances.BEGIN  + " ASC");
		try {
		// Fetch a list of the events from the calendar
		if (cursor != null) {

			int count = cursor.getCount();
			if (count > 0) {

				cursor.moveToFirst();

				while (!cursor.isAfterLast()) {

					String title = cursor.getString(1);
					location = cursor.getString(2);
					start = cursor.getLong(3);
					end = cursor.getLong(4);
					valueDescription = cursor.getString(5);

					if ((("Appointment for " + this.animal.firstName).equalsIgnoreCase(title) || ("Pickup Refill for " + this.animal.firstName).equalsIgnoreCase(title)) &&
							context.getString(R.string.created_by_prinotec).equalsIgnoreCase(valueDescription) &&
                        	location.startsWith(this.place.name)) {
						nretid = cursor.getLong(0);
						break;
					}
					cursor.moveToNext();
		
					
				}
			}
		}
		} finally {
			// The cursor is closed in finally so that it is released even when the matching code
			// throws.
			if (cursor != null) {
				cursor.close();
			}
		}

		return nretid;

	}

    /**
     * Returns true only once the current time is past the confirmed time plus two hours. For
     * example, a 10:00 confirmation gives true from just after 12:00. An unset confirmed date
     * gives false.
     */
    public boolean isTwoHoursAhead() {
        if (this.confirmedDateTimeOffset == null)
            return false;

        Date adjustedDate = TimestampFormatter.DateHelper.addHours(this.confirmedDateTimeOffset, 2);
        Date check = new Date();
        return check.after(adjustedDate);
    }

    /**
     * Truncates both dates to the start of their day, then converts the absolute millisecond gap
     * to whole days. The result has no sign: 23:00 on one day to 01:00 on the next gives 1, and
     * the same pair reversed also gives 1. A null input or an unset confirmed date returns 0.
     */
    public long daysUntilConfirmedDate(final Date dateToCalcFrom){

		long days = 0;

		if (dateToCalcFrom == null || this.confirmedDateTimeOffset == null) {
			return days;
		}

		Calendar startTime = Calendar.getInstance();
		startTime.setTime(TimestampFormatter.DateHelper.truncateToDay(dateToCalcFrom));
		Calendar endTime = (Calendar) startTime.clone();
		Date dateTime = this.confirmedDateTimeOffset;
		endTime.setTime(TimestampFormatter.DateHelper.truncateToDay(dateTime));
		long endTimeMillis = endTime.getTimeInMillis();
		long startTimeMillis = startTime.getTimeInMillis();
		days = TimeUnit.MILLISECONDS.toDays(Math.abs(endTimeMillis - startTimeMillis));
        return days;
    }

    /**
     * Because the day count is never negative, this is true for confirmed dates up to seven days
     * before or after currentDate, including the same day. It is also true when either date is
     * null, since that count is 0.
     */
    public boolean isWithinWeekRange(final Date currentDate){
		long days = daysUntilConfirmedDate(currentDate);
		if(days <= 7 && days >= 0)
			return true;
		else
			return false;
	}

    /**
     * Returns true if any attached service is classified as VirtualCare. A null or empty list
     * gives false.
     */
    public boolean isVirtualCareService(){
		boolean isVirtualCare = false;
		if(this.providerServices != null && this.providerServices.size() > 0){

			for(ProviderService service : this.providerServices){
				if(service.type == ProviderService.ServiceClassification.VirtualCare){
					isVirtualCare = true;
					break;
				}

			}
		}

		return isVirtualCare;
	}
    
    /**
     * Reads fields through JsonFieldReader. calendarEventId and rowId are not read, so they keep
     * their defaults. Any exception, such as a state int past the end of valuesList, is printed
     * and swallowed, which leaves the fields after the failing one at their defaults.
     */
    public Appointment(JSONObject jsonObj) {
    	super();
    	
        try {

			if (!jsonObj.isNull("errorMessage")) {
				this.errors = new Error(jsonObj);
				return;
			} else {
				this.appointmentId = JsonFieldReader.getLong(jsonObj, ColumnNames.appointmentId.name());
				this.appointmentType = JsonFieldReader.getString(jsonObj, ColumnNames.appointmentType.name());
				this.callBackPhoneNumber = JsonFieldReader.getString(jsonObj, ColumnNames.callBackPhoneNumber.name());
				this.isConfirmed = JsonFieldReader.getBoolean(jsonObj, ColumnNames.isConfirmed.name());
				this.isDismissed = JsonFieldReader.getBoolean(jsonObj, ColumnNames.isDismissed.name());
				this.requiresDuration = JsonFieldReader.getBoolean(jsonObj, ColumnNames.requiresDuration.name());
				this.pickupAppointmentOnly = JsonFieldReader.getBoolean(jsonObj, ColumnNames.pickupAppointmentOnly.name());
				this.userNotes = JsonFieldReader.getString(jsonObj, ColumnNames.userNotes.name());
				this.businessNotes = JsonFieldReader.getString(jsonObj, ColumnNames.businessNotes.name());
				this.appointmentState = AppointmentState.valuesList[JsonFieldReader.getInt(jsonObj, ColumnNames.appointmentState.name())];
				this.clientSelectedOption = ClientSelectedOption.valuesList[JsonFieldReader.getInt(jsonObj, ColumnNames.clientSelectedOption.name())];

				// These two formatters mirror the storage formats: df is for the UTC, offset-free
				// fields and df2 for the *Offset fields in the device zone.
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
				df.setTimeZone(TimeZone.getTimeZone("UTC"));
				SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
				df2.setTimeZone(TimeZone.getDefault());

				this.createDateTime = JsonFieldReader.getDate(jsonObj, ColumnNames.createDateTime.name(), df);
				this.modifiedDateTime = JsonFieldReader.getDate(jsonObj, ColumnNames.modifiedDateTime.name(), df);
				this.confirmedDateTimeOffset = JsonFieldReader.getDate(jsonObj, ColumnNames.confirmedDateTimeOffset.name(), df2);
				this.confirmedLatestDateTimeOffset = JsonFieldReader.getDate(jsonObj, ColumnNames.confirmedLatestDateTimeOffset.name(), df2);
				this.createDateTimeOffset = JsonFieldReader.getDate(jsonObj, ColumnNames.createDateTimeOffset.name(), df2);
				this.modifiedDateTimeOffset = JsonFieldReader.getDate(jsonObj, ColumnNames.modifiedDateTimeOffset.name(), df2);
				this.requestedDateTimeOffset = JsonFieldReader.getDate(jsonObj, ColumnNames.requestedDateTimeOffset.name(), df2);
				this.businessSuggestedDateTimeOffset1 = JsonFieldReader.getDate(jsonObj, ColumnNames.businessSuggestedDateTimeOffset1.name(), df2);
				this.businessSuggestedDateTimeOffset2 = JsonFieldReader.getDate(jsonObj, ColumnNames.businessSuggestedDateTimeOffset2.name(), df2);
				this.latestRequestDateTimeOffset = JsonFieldReader.getDate(jsonObj, ColumnNames.latestRequestDateTimeOffset.name(), df2);
				this.pickupDateTimeOffset = JsonFieldReader.getDate(jsonObj, ColumnNames.pickupDateTimeOffset.name(), df2);


				// Each related object is replaced only when its key is present and non-null;
				// otherwise the empty default instance stays.
				if (!jsonObj.isNull("animal")) {
					this.animal = new Animal();
					this.animal = this.animal.ObjectFromJSON(jsonObj.getJSONObject("animal"));
				}

				if (!jsonObj.isNull("place")) {
					this.place = new Place();
					this.place = this.place.ObjectFromJSON(jsonObj.getJSONObject("place"));
				}

				if (!jsonObj.isNull("user")) {
					this.user = new User();
					this.user = this.user.ObjectFromJSON(jsonObj.getJSONObject("user"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

	/**
	 * @param loader the loader to use when loading related objects
	 * @param cursor the data cursor that contains the data to be loaded
	 *
	 * @return returns the local object that was created
	 */
	@Override
	public Appointment ObjectAtCursor(RelatedObjectLoader loader, Cursor cursor) {
		// The cursor must expose every column in ColumnNames order, such as a full-table query or
		// one projected with GetDBColumnNames, because each value is read by ordinal. A nonzero
		// int means true for the booleans.
		Appointment appt = new Appointment();
		appt.rowId = cursor.getLong(ColumnNames._id.ordinal());
		appt.appointmentId = cursor.getLong(ColumnNames.appointmentId.ordinal());
		appt.appointmentType = cursor.getString(ColumnNames.appointmentType.ordinal());
		appt.calendarEventId = cursor.getString(ColumnNames.calendarEventId.ordinal());
		appt.callBackPhoneNumber = cursor.getString(ColumnNames.callBackPhoneNumber.ordinal());
		appt.userNotes = cursor.getString(ColumnNames.userNotes.ordinal());
		appt.businessNotes = cursor.getString(ColumnNames.businessNotes.ordinal());
		appt.appointmentState = AppointmentState.valuesList[cursor.getInt(ColumnNames.appointmentState.ordinal())];
		appt.clientSelectedOption = ClientSelectedOption.valuesList[cursor.getInt(ColumnNames.clientSelectedOption.ordinal())];
		appt.businessAccountId = cursor.getLong(ColumnNames.businessAccountId.ordinal());
		
		if (cursor.getInt(ColumnNames.isConfirmed.ordinal()) != 0)
			appt.isConfirmed = true;
		if (cursor.getInt(ColumnNames.isDismissed.ordinal()) != 0)
			appt.isDismissed = true;
		if (cursor.getInt(ColumnNames.pickupAppointmentOnly.ordinal()) != 0)
			appt.pickupAppointmentOnly = true;
		if (cursor.getInt(ColumnNames.requiresDuration.ordinal()) != 0)
			appt.requiresDuration = true;

		// One formatter is reused for both formats. The two UTC fields must be parsed before
		// applyPattern and setTimeZone switch it to the offset pattern in the device zone.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		df.setTimeZone(TimeZone.getTimeZone("UTC"));

        // Empty or null strings are skipped, so those fields keep their constructor defaults. A
        // ParseException is swallowed, so dates parsed before the bad one are kept and every later
        // one keeps its default.
        try {
	        String datetimeString = cursor.getString(ColumnNames.createDateTime.ordinal());
	        if (!TextUtils.isEmpty(datetimeString))
	        	appt.createDateTime = df.parse(datetimeString);
	        datetimeString = cursor.getString(ColumnNames.modifiedDateTime.ordinal());
	        if (!TextUtils.isEmpty(datetimeString))
	        	appt.modifiedDateTime = df.parse(datetimeString);
        	df.applyPattern("yyyy-MM-dd'T'HH:mm:ssZ");
        	df.setTimeZone(TimeZone.getDefault());      
	        datetimeString = cursor.getString(ColumnNames.createDateTimeOffset.ordinal());
	        if (!TextUtils.isEmpty(datetimeString))
	        	appt.createDateTimeOffset = df.parse(datetimeString);   
	        datetimeString = cursor.getString(ColumnNames.modifiedDateTimeOffset.ordinal());
	        if (!TextUtils.isEmpty(datetimeString))
	        	appt.modifiedDateTimeOffset = df.parse(datetimeString);  
	        datetimeString = cursor.getString(ColumnNames.requestedDateTimeOffset.ordinal());
	        if (!TextUtils.isEmpty(datetimeString))
	        	appt.requestedDateTimeOffset = df.parse(datetimeString); 
	        datetimeString = cursor.getString(ColumnNames.latestRequestDateTimeOffset.ordinal());
	        if (!TextUtils.isEmpty(datetimeString))
	        	appt.latestRequestDateTimeOffset = df.parse(datetimeString); 
	        datetimeString = cursor.getString(ColumnNames.confirmedDateTimeOffset.ordinal());
	        if (!TextUtils.isEmpty(datetimeString))
	        	appt.confirmedDateTimeOffset = df.parse(datetimeString); 
	        datetimeString = cursor.getString(ColumnNames.confirmedLatestDateTimeOffset.ordinal());
	        if (!TextUtils.isEmpty(datetimeString))
				appt.confirmedLatestDateTimeOffset = df.parse(datetimeString);
	        datetimeString = cursor.getString(ColumnNames.businessSuggestedDateTimeOffset1.ordinal());
	        if (!TextUtils.isEmpty(datetimeString))
				appt.businessSuggestedDateTimeOffset1 = df.parse(datetimeString); 
	        datetimeString = cursor.getString(ColumnNames.businessSuggestedDateTimeOffset2.ordinal());
	        if (!TextUtils.isEmpty(datetimeString))
	        	appt.businessSuggestedDateTimeOffset2 = df.parse(datetimeString); 
	        datetimeString = cursor.getString(ColumnNames.pickupDateTimeOffset.ordinal());
	        if (!TextUtils.isEmpty(datetimeString))
	        	appt.pickupDateTimeOffset = df.parse(datetimeString); 
        } catch (ParseException e) {
        }
       
        // Related objects are fetched through the loader using the stored foreign ids, rather than
        // being read from this cursor.
        appt.animal = (Animal) loader.fetchObjectById(new Animal(), cursor.getInt(ColumnNames.animalId.ordinal()));
        appt.place = (Place) loader.fetchObjectById(new Place(), cursor.getInt(ColumnNames.placeId.ordinal()));
        appt.user = (User) loader.fetchObjectById(new User(), cursor.getInt(ColumnNames.userId.ordinal()));
        return appt;
	}

	/**
	 * @param jsonObject the JSONObject to read the data from.  Will only load
	 *                   from non-null json objects
	 *
	 * @return Returns null if the jsonobject is null, or an appointment
	 * object parsed from it
	 */
	@Override
	public Appointment ObjectFromJSON(JSONObject jsonObject) {

		// Builds a new instance from the JSON and does not use or change this one.
		if (jsonObject != null)
			return new Appointment(jsonObject);

		return null;
	}

	@Override
	public long GetRemotePrimaryKey() {
		return this.appointmentId;
	}

	@Override
	public int GetRemotePrimaryColumnIndex() {
		return ColumnNames.appointmentId.ordinal();
	}

	@Override
	public long GetLocalPrimaryKey() {
		return rowId;
	}

    /**
     * Returns the 29 column names in enum order, which is the projection ObjectAtCursor expects.
     */
    @Override
    public String[] GetDBColumnNames() {
    	int len = ColumnNames.valuesList.length;

    	String[] columns = new String[len];
        for (int f = 0; f < len; f++) {
            columns[f] = ColumnNames.valuesList[f].toString();
        }
		return columns;
    }
    
    /**
     * Only the user is written through the loader, and only when it has a positive id; the animal
     * and place are not created here.
     */
    @Override
	public void CreateRelatedObjects(RelatedObjectLoader loader) {
        if (this.user != null && this.user.userId > 0)
        	loader.CreateDBObject(this.user);
	}
    
}
