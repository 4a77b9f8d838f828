/*
 * Models a pet-care note and moves it between three stores. It is parsed from server JSON by the
 * JSONObject constructor. It is kept as a local SQLite row through DB_CREATE_TABLE,
 * GetContentValues, GetUpdateValues and ObjectAtCursor, all tied together by ColumnNames order. It
 * is pushed to the device calendar and to AlarmManager. Create and modified times travel as UTC
 * text with no offset, while event times travel as default-zone text with a numeric offset.
 * SetReminderAlarms rolls the event forward past now with calculateNextValidDate, cancels old
 * alarms through DeleteReminderAlarms, then sets a main alarm under request code noteId and a
 * follow-up under -noteId.
 */
package com.galmezo.petpartner.models;

import android.Manifest;
import android.app.Activity;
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
import android.os.Build;
import android.provider.CalendarContract;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.galmezo.petpartner.AlarmReceiver;
import com.galmezo.petpartner.BootReceiver;
import com.galmezo.petpartner.R;
import com.galmezo.petpartner.adapters.RelatedObjectLoader;
import com.galmezo.petpartner.data.models.requests.RecurringFrequency;
import com.galmezo.petpartner.data.models.requests.RecurringFrequency.UnitOfTime;
import analytics.CrashLogger;
import com.galmezo.petpartner.webservices.JsonFieldReader;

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

/**
 * Besides its own fields, a note holds an animal, appointment, place, user and image. Only their
 * ids are written to the note's row, and ObjectAtCursor fetches the objects again through the
 * loader.
 */
public class Note extends GalmezoModelObject {
	/**
	 * Table name returned by GetDBTableName and used to build DB_CREATE_TABLE.
	 */
	public static String		DB_TABLE_NAME	= "notes";

	/**
	 * Declaration order is a contract: ObjectAtCursor and GetRemotePrimaryColumnIndex read cursor
	 * columns by each constant's ordinal, and this order matches the column order of
	 * DB_CREATE_TABLE. A new column must be added in the same position in both places, and cursors
	 * must be opened with GetDBColumnNames as projection.
	 */
	public enum ColumnNames {
		_id, noteId, calendarEventId, createDateTime, modifiedDateTime, eventDateTimeOffset, message, subject, locationName,
		userId, animalId, appointmentId, placeId, imageId, repeatFrequency, nextEventDateTimeOffset, sendConfirmReminder,
		isCompleted, existsOnServer, recurringFrequencyId, recurringFrequencyValue, recurringFrequencyInterval, followUpReminderId,
        followUpReminderValue, followUpReminderInterval;

		/**
		 * Built once, because values() returns a fresh array on each call; GetDBColumnNames and
		 * the schema rely on the same order.
		 */
		public static final ColumnNames[]	valuesList	= values();
	}

	/**
	 * Preset repeat choices, each bound to a RecurringFrequency; None and Custom carry a
	 * default-constructed one. Alarm and calendar code in Note schedules from the
	 * recurringFrequency field, not from this enum.
	 */
	public enum RepeatFrequency {
		None(new RecurringFrequency()),
		Daily(new RecurringFrequency(1, UnitOfTime.Days)),
		Weekly(new RecurringFrequency(1, UnitOfTime.Weeks)),
		BiWeekly(new RecurringFrequency(2, UnitOfTime.Weeks)),
		Monthly(new RecurringFrequency(1, UnitOfTime.Months)),
		SixWeeks(new RecurringFrequency(6, UnitOfTime.Weeks)),
		ThreeMonths(new RecurringFrequency(3, UnitOfTime.Months)),
		BiAnnual(new RecurringFrequency(2, UnitOfTime.Years)),
		Yearly(new RecurringFrequency(1, UnitOfTime.Years)),
		Custom(new RecurringFrequency());

		/**
		 * Settable per constant, and enum constants are single shared instances, so a change
		 * through setRecurringFrequency is seen everywhere that constant is used in the process.
		 */
		RecurringFrequency	recurringFrequency;
		public static final RepeatFrequency[] valuesList	= values();

		 private RepeatFrequency(RecurringFrequency recurringFrequency) {
			this.recurringFrequency = recurringFrequency;
		}

		public RecurringFrequency getRecurringFrequency() {
			return recurringFrequency;
		}

		public void setRecurringFrequency(RecurringFrequency recurringFrequency) {
			this.recurringFrequency = recurringFrequency;
		}

		/**
		 * Maps an ordinal back to its constant: 0 gives None, 9 gives Custom, and 10 or more gives
		 * null. A negative value is not range-checked and throws ArrayIndexOutOfBoundsException.
		 */
		public static RepeatFrequency fromKey(int value) {
		    if (value >= valuesList.length)
                return null;

		   return valuesList[value];
		}
	}

	/**
	 * Ids, flags and frequency parts are int columns, while dates and calendarEventId are text.
	 * Boolean ContentValues are stored as 1 or 0, which ObjectAtCursor turns back into booleans
	 * with getInt != 0.
	 */
	public static final String	DB_CREATE_TABLE	= "create table " + Note.DB_TABLE_NAME + " (_id integer primary key autoincrement"
														+ ", " + ColumnNames.noteId.name() + " int, " + ColumnNames.calendarEventId.name() + " text, "
														+ ColumnNames.createDateTime.name() + " text, " + ColumnNames.modifiedDateTime.name()
														+ " text, " + ColumnNames.eventDateTimeOffset.name() + " text, " + ColumnNames.message.name() + " text, "
														+ ColumnNames.subject.name() + " text, " + ColumnNames.locationName.name() + " text, "
														+ ColumnNames.userId.name() + " int, " + ColumnNames.animalId.name() + " int, " + ColumnNames.appointmentId.name() + " int, " 
														+ ColumnNames.placeId.name() + " int, " + ColumnNames.imageId.name() + " int, "
														+ ColumnNames.repeatFrequency.name() + " int, " + ColumnNames.nextEventDateTimeOffset.name() + " text, "
														+ ColumnNames.sendConfirmReminder.name() + " int, " + ColumnNames.isCompleted.name() + " int, "
                                                        + ColumnNames.existsOnServer.name() + " int, " + ColumnNames.recurringFrequencyId.name() + " int, "
                                                        + ColumnNames.recurringFrequencyValue.name() + " int, " + ColumnNames.recurringFrequencyInterval.name() + " int, "
                                                        + ColumnNames.followUpReminderId.name() + " int, " + ColumnNames.followUpReminderValue.name() + " int, "
                                                        + ColumnNames.followUpReminderInterval.name() + " int );";

	/**
	 * Local SQLite _id; it stays -1 until ObjectAtCursor fills it from a row.
	 */
	public long					rowId			= -1;

	/**
	 * Server id, -1 when not known. It also drives equals and both alarm request codes.
	 */
	public long					noteId			= -1;

	/**
	 * Calendar provider event id as decimal text, used only when non-empty and all digits.
	 * DeleteCalendarEvent sets it to null after a successful delete.
	 */
	public String				calendarEventId	= "";

	public Date					createDateTime	= new Date();
	public Date					modifiedDateTime = new Date();
	/**
	 * Start of the event with its zone offset. When null, no calendar entry is written and no
	 * alarm is set.
	 */
	public Date 				eventDateTimeOffset = null;
	
	public String				message			= "";
	public String				subject			= "";

	public String				locationName	= "";

	/**
	 * Rolled-forward occurrence of a repeating event, filled by calculateNextEventDateWithCalendar
	 * and null until then.
	 */
	public Date					nextEventDateTimeOffset	= null;

	public boolean				isCompleted = false;
	public boolean				sendConfirmReminder = false;
	/**
	 * Starts true, and the JSON constructor sets it true again. A note built locally counts as
	 * present on the server unless a caller clears it.
	 */
	public boolean				existsOnServer = true;
	
	/**
	 * Delay after the event before the follow-up alarm. When it is null or its interval is
	 * Unknown, createFollowUpReminder uses two days.
	 */
	public RecurringFrequency   followUpReminder = null;
    /**
     * Repeat rule for the event; null means a one-off event.
     */
    public RecurringFrequency   recurringFrequency = null;
	public RepeatFrequency		repeatFrequency = RepeatFrequency.None;

	/**
	 * Set only when the server JSON carries an errorMessage; every other field then keeps its
	 * default.
	 */
	public Error				errors			= null;
	
	/**
	 * Related objects start as empty instances rather than null, so reads such as animal.firstName
	 * work until a parse or loader result replaces them.
	 */
	public Appointment			appointment 	= new Appointment();
	public Animal				animal 			= new Animal();
	public Place				place 			= new Place();
	public User 				user 			= new User();
	
	public ImageLinks			image			= new ImageLinks();
	/**
	 * CreateRelatedObjects prefers the first entry here over image. The JSON constructor fills
	 * only image.
	 */
	public ArrayList<ImageLinks> images 		= new ArrayList<ImageLinks>();
	
	public Note(){
	}
	
	@Override
	public Note clone() {
		Note noteClone =  new Note();
		
		noteClone.animal = animal;
		noteClone.image = image;
		noteClone.noteId = noteId;
		noteClone.subject = subject;
		noteClone.message = message;
		noteClone.calendarEventId = calendarEventId;
		noteClone.locationName = locationName;
		noteClone.createDateTime = createDateTime;
		noteClone.modifiedDateTime  = modifiedDateTime;
		noteClone.eventDateTimeOffset = eventDateTimeOffset;
		noteClone.sendConfirmReminder = sendConfirmReminder;
		noteClone.isCompleted = isCompleted;
        noteClone.recurringFrequency = recurringFrequency;
        noteClone.followUpReminder = followUpReminder;

		return noteClone;
	}
	
	@Override
	public void CreateRelatedObjects(RelatedObjectLoader imageLoader) {
		if (images != null && images.size() > 0 && images.get( 0 ).imageId > 0)
			imageLoader.CreateDBObject( images.get( 0 ) );
		else if (image != null && image.imageId > 0)
			imageLoader.CreateDBObject( image );
	}

	/**
	 * Builds a note from a server object. When errorMessage is present, only errors is set. The
	 * JSONException catch wraps the whole body, so a failure stops parsing at that point and
	 * leaves every later field at its default.
	 */
	public Note(JSONObject jsonNote) {

		
		try {

			if (!jsonNote.isNull( "errorMessage" )) {
				errors = new Error( jsonNote );
			} else {

				existsOnServer = true;
				noteId = JsonFieldReader.readLong( jsonNote, ColumnNames.noteId.name() );

				calendarEventId = JsonFieldReader.readString( jsonNote, ColumnNames.calendarEventId.name() );
				message = JsonFieldReader.readString( jsonNote, ColumnNames.message.name() );
				subject = JsonFieldReader.readString( jsonNote, ColumnNames.subject.name() );
				locationName = JsonFieldReader.readString( jsonNote, ColumnNames.locationName.name() );
				
				isCompleted = JsonFieldReader.readBoolean( jsonNote, ColumnNames.isCompleted.name() );
				sendConfirmReminder = JsonFieldReader.readBoolean( jsonNote, ColumnNames.sendConfirmReminder.name() );

                // The nested object carries recurringFrequencyId, interval and value. The
                // constructor below takes value before interval.
                if (!jsonNote.isNull( "recurringFrequency" )) {
                    int recurringFrequencyId = JsonFieldReader.readInt( jsonNote.getJSONObject( "recurringFrequency" ), "recurringFrequencyId" );
                    int recurringFrequencyInterval = JsonFieldReader.readInt( jsonNote.getJSONObject( "recurringFrequency" ), "interval" );
                    int recurringFrequencyValue = JsonFieldReader.readInt( jsonNote.getJSONObject( "recurringFrequency" ), "value" );

                    recurringFrequency = new RecurringFrequency( recurringFrequencyId, recurringFrequencyValue, recurringFrequencyInterval );
                }

                if (!jsonNote.isNull( "followUpReminder" )) {
                    int recurringFrequencyId = JsonFieldReader.readInt( jsonNote.getJSONObject( "followUpReminder" ), "recurringFrequencyId" );
                    int recurringFrequencyInterval = JsonFieldReader.readInt( jsonNote.getJSONObject( "followUpReminder" ), "interval" );
                    int recurringFrequencyValue = JsonFieldReader.readInt( jsonNote.getJSONObject( "followUpReminder" ), "value" );

                    followUpReminder = new RecurringFrequency( recurringFrequencyId, recurringFrequencyValue, recurringFrequencyInterval );
                }

				String smodifiedDateTime = JsonFieldReader.readString( jsonNote, ColumnNames.modifiedDateTime.name() );
				String seventDateTimeOffset = JsonFieldReader.readString( jsonNote, ColumnNames.eventDateTimeOffset.name() );
				String screateDateTime = JsonFieldReader.readString( jsonNote, ColumnNames.createDateTime.name() );

				// Create and modified times are read as plain UTC wall-clock text with no offset,
				// the same pattern GetContentValues writes.
				SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss", Locale.US );
				dateFormat.setTimeZone( TimeZone.getTimeZone( "UTC" ) );
				
				// Event times carry a numeric offset such as +0100 under pattern Z, and that
				// offset fixes the instant. The default zone only matters when formatting.
				SimpleDateFormat eventDateFormat = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
				eventDateFormat.setTimeZone( TimeZone.getDefault() );

				// The create and modified parses run in order, so a bad createDateTime also leaves
				// the modified time at its default. The event time is parsed on its own.
				try {
					// An unparsable event string leaves eventDateTimeOffset null, so the note gets
					// no calendar entry and no alarm.
					eventDateTimeOffset = eventDateFormat.parse( seventDateTimeOffset );
				} catch (ParseException e) {}

				try {
					createDateTime = dateFormat.parse( screateDateTime );
					modifiedDateTime = dateFormat.parse( smodifiedDateTime );
					
				} catch (ParseException e) {}

				// Only the first image of the array is kept, and it goes into image; images stays
				// empty.
				if (!jsonNote.isNull( "images" )) {
					JSONArray i = jsonNote.getJSONArray( "images" );
					if (i != null && i.length() > 0) {
						JSONObject j = i.getJSONObject( 0 );
						ImageLinks newImage = new ImageLinks();
						image = newImage.ObjectFromJSON( j );
					}
				}
				
				// Each related object is replaced only when its key is present and not JSON null;
				// otherwise the empty default instance stays.
				if (!jsonNote.isNull( "animal" )) {
					Animal animalObj = new Animal();
					animal = animalObj.ObjectFromJSON( jsonNote.getJSONObject( "animal" ) );
				}
				if (!jsonNote.isNull( "appointment" )) {
					Appointment appointmentObj = new Appointment();
					appointment = appointmentObj.ObjectFromJSON( jsonNote.getJSONObject( "appointment" ) );
				}
				if (!jsonNote.isNull( "place" )) {
					Place placeObj = new Place();
					place = placeObj.ObjectFromJSON( jsonNote.getJSONObject( "place" ) );
				}
				if (!jsonNote.isNull( "user" )) {
					User userObj = new User();
					user = userObj.ObjectFromJSON( jsonNote.getJSONObject( "user" ) );
				}

			}

		} catch (JSONException j) {
			// The error is only printed, and the constructor still completes with a partly filled
			// note.
			j.printStackTrace();
		}
	}

	@Override
	public Note ObjectFromJSON(JSONObject json) {
		Note aNote = null;
		
		if (json != null)
			aNote = new Note(json);
	
		return aNote;
	}

	/**
	 * Adds the frequency to nextDate step by step until it is no longer before now, and leaves
	 * calendar set to the result. Example: a rule of 2 Weeks and a date 15 days ago gives 1 day
	 * ago after one step (still past) and 13 days ahead after the second, which is returned. A
	 * future date comes back unchanged. A null frequency is replaced by a default
	 * RecurringFrequency before the checks.
	 */
	public static Date calculateNextValidDate(Calendar calendar, Date nextDate, RecurringFrequency frequency) {
		Date now = new Date();
		
		if (frequency == null)
			frequency = new RecurringFrequency();
		
		// Set before the check so the additions below start from nextDate; the caller's calendar
		// is modified.
		calendar.setTime(nextDate);
		
		if (nextDate.before(now)) {
			// need to recalculate the next date based on the repeat frequency
			int timePeriod = Calendar.DAY_OF_YEAR;
			// Years, Months and Weeks map to their Calendar fields; every other unit keeps the
			// DAY_OF_YEAR step chosen above.
			switch (frequency.getInterval()) {
				case Years: timePeriod = Calendar.YEAR; break;
				case Months: timePeriod = Calendar.MONTH; break;
				case Weeks: timePeriod = Calendar.WEEK_OF_YEAR; break;
			default:
				break;
			}
			
			int intervalVal = frequency.getValue();
			// A value of 0 or an Unknown interval returns the past date unchanged, because a step
			// of zero would never leave the loop.
			if (intervalVal != 0 && frequency.getInterval() != UnitOfTime.Unknown) {
				while (nextDate.before(now)) {
					calendar.add(timePeriod, intervalVal);
					
					// The date is read back from the calendar on each pass so the loop test sees
					// the moved date.
					nextDate = calendar.getTime();
				}
			}
		}
		return nextDate;
	}
	
	/**
	 * The first call starts from eventDateTimeOffset, and later calls start from the stored next
	 * date. Repeated calls therefore advance from the last result instead of the original start.
	 * Does nothing when either the event or the calendar is null.
	 */
	public void calculateNextEventDateWithCalendar(Calendar calendar) {
		if (eventDateTimeOffset == null || calendar == null)
			return;
		
		if (nextEventDateTimeOffset == null)
			nextEventDateTimeOffset = eventDateTimeOffset;
		
		nextEventDateTimeOffset = Note.calculateNextValidDate(calendar, nextEventDateTimeOffset, recurringFrequency);
	}
	
	/**
	 * Cancels both alarms this note can own by rebuilding matching PendingIntents.
	 * AlarmManager.cancel matches on request code and on an Intent with the same component,
	 * ignoring extras. The main alarm uses noteId and the follow-up uses -noteId, as set in
	 * SetReminderAlarms and createFollowUpReminder.
	 */
	public void DeleteReminderAlarms(Context context) {
		CrashLogger.log(getClass(), "Deleting Reminder Alarms.");
	
		if (context == null) {
			CrashLogger.log(getClass(), "Null context: could not delete reminder alarm.");
			return;
		}
		
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent serviceIntent = new Intent(context, AlarmReceiver.class);

		serviceIntent.putExtra("noteId", noteId);

		// The long id is cast to int for the request code; values beyond the int range wrap
		// around.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) noteId, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(pendingIntent);
		
		// Also cancel the follow up alarm, which uses the negated note id as request code
		pendingIntent = PendingIntent.getBroadcast(context, -(int) noteId, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(pendingIntent);
	}

	/**
	 * Sets an alarm asking whether the task was done, at eventDate plus the follow-up delay. With
	 * no usable followUpReminder, an event at time T fires at T + 172,800,000 ms. It repeats with
	 * recurringFrequency through setAlarmTimeInMillis, so a weekly event gets a weekly follow-up
	 * shifted by the same delay. Returns with nothing set when animal is null.
	 */
	private void createFollowUpReminder(Context context, Date eventDate) {

		if (animal == null)
			return;

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		String animalName = animal.firstName;
		String tickerText = "Reminder for " + animalName;

		dateFormatter = new SimpleDateFormat( "EEE, MMM d", Locale.US );

		String dateTimeString = dateFormatter.format( eventDateTimeOffset );

		String alertText = "Did you complete " + subject + " for " + animalName + " on " + dateTimeString + "?  If so open Tailwise to check it off your list.";

		// Bring up notification drawer with info in this note
		Intent serviceIntent = new Intent(context, AlarmReceiver.class);
		serviceIntent.putExtra("noteId", noteId);
		serviceIntent.putExtra("title", context.getString(R.string.app_name));
		serviceIntent.putExtra("tickerText", tickerText);
		serviceIntent.putExtra("alert", alertText);
		serviceIntent.putExtra("longMessage", alertText);
		serviceIntent.putExtra("playSound", true);
		serviceIntent.putExtra("isEventAlarm", true);
		// Request code -noteId keeps this PendingIntent apart from the main alarm, which targets
		// the same receiver under code noteId. With equal codes, FLAG_UPDATE_CURRENT would make
		// the two share one PendingIntent.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, -(int) noteId, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// 1000 * 60 * 60 * 24 * 2 = 172,800,000 ms, two days.
		long milliSeconds = 1000L * 60L * 60L * 24L * 2L; // Default time is 2 days

		if (followUpReminder == null || followUpReminder.getInterval() == UnitOfTime.Unknown) {
            milliSeconds += eventDate.getTime();
            CrashLogger.log( getClass(), "Setting follow up reminder for:" + (new Date( milliSeconds )).toString() );

            setAlarmTimeInMillis( alarmManager, pendingIntent, milliSeconds, eventDate, recurringFrequency );
        } else {
            // A non-positive computed delay keeps the two-day default.
            if (followUpReminder.getRecurringFrequencyTimeInMillis() > 0)
                milliSeconds = followUpReminder.getRecurringFrequencyTimeInMillis();

            milliSeconds += eventDate.getTime();
			CrashLogger.log( getClass(), "Setting follow up reminder for:" + (new Date( milliSeconds )).toString() );

			setAlarmTimeInMillis( alarmManager, pendingIntent, milliSeconds, eventDate, recurringFrequency );
        }
	}

    /**
     * Returns the _id of a visible calendar, preferring primary ones, with the lowest id winning
     * among matches. Returns -1 when READ_CALENDAR is not granted, when the cursor is null or when
     * no calendar matches. Without the permission it requests it and returns at once, so the
     * caller must run again after the grant; the cast requires context to be an Activity.
     */
    private long getCalendarId(Context context) {
        String[] projection = new String[] {
                CalendarContract.Calendars._ID
        };
        long calendarId = -1;
        Cursor calendarCursor = null;

        if (ContextCompat.checkSelfPermission( context, Manifest.permission.READ_CALENDAR ) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions( (Activity) context, new String[] { Manifest.permission.READ_CALENDAR }, 0 );

            return -1;
        }

        // Try for primary calendar first
        calendarCursor = context.getContentResolver().query( CalendarContract.Calendars.CONTENT_URI, projection, CalendarContract.Calendars.VISIBLE + " = 1 AND " + CalendarContract.Calendars.IS_PRIMARY + "=1", null, CalendarContract.Calendars._ID + " ASC" );

        // An empty primary result falls back to any visible calendar. A null cursor skips the
        // fallback and leads to -1 below.
        if (calendarCursor != null && calendarCursor.getCount() <= 0) {
            calendarCursor.close();
            calendarCursor = context.getContentResolver().query( CalendarContract.Calendars.CONTENT_URI, projection, CalendarContract.Calendars.VISIBLE + " = 1", null, CalendarContract.Calendars._ID + " ASC" );
        }

        if (calendarCursor == null)
            return calendarId;

        if (calendarCursor.moveToFirst()) {
            calendarId = calendarCursor.getLong( 0 );
        }
        calendarCursor.close();

        return calendarId;
    }

	/**
	 * Sets pendingIntent at milliSeconds, as a repeating alarm when the frequency gives a positive
	 * period and as a single alarm otherwise. The period is computed from eventDate, not from
	 * milliSeconds. This path uses setExact on API 19 and up, where SetReminderAlarms switches to
	 * setExactAndAllowWhileIdle from API 23.
	 */
	private void setAlarmTimeInMillis(AlarmManager alarmManager, PendingIntent pendingIntent, long milliSeconds, Date eventDate, RecurringFrequency frequency) {

		long repeatEvery = determineRepeatFrequencyMillis( eventDate, frequency );

		if (repeatEvery > 0) {
			CrashLogger.log( getClass(), "alarmManager.setRepeating - alarm set for :" + (new Date( milliSeconds )).toString() + " and repeats every: " + repeatEvery );
			alarmManager.setRepeating( AlarmManager.RTC_WAKEUP, milliSeconds, repeatEvery, pendingIntent );
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				CrashLogger.log( getClass(), "alarmManager.setExact - alarm set for :" + (new Date( milliSeconds )).toString() );
				alarmManager.setExact( AlarmManager.RTC_WAKEUP, milliSeconds, pendingIntent );
			} else {
				CrashLogger.log( getClass(), "alarmManager.set - alarm set for :" + (new Date( milliSeconds )).toString() );
				alarmManager.set( AlarmManager.RTC_WAKEUP, milliSeconds, pendingIntent );
			}
		}
	}
	
	/**
	 * Turns a frequency into a fixed period in ms for setRepeating. Fixed units multiply out: 2
	 * Weeks gives 1000*60*60*24*7*2 = 1,209,600,000. Months and Years measure the real calendar
	 * span from the given date in the default zone, so one month from a January date is 31 days
	 * (2,678,400,000 ms). That single span is then reused for every repeat. A null frequency or
	 * any other unit returns 0, meaning a single alarm.
	 */
	private long determineRepeatFrequencyMillis(Date eventDateTimeOffset, RecurringFrequency frequency) {
		if (frequency == null)
			return 0;
		
		long repeatEvery = 0;
		switch (frequency.getInterval()) {
			case Seconds:
			case Minutes: repeatEvery = frequency.getRecurringFrequencyTimeInMillis();
							  break;
			case Hours: repeatEvery = 1000L * 60L * 60L * frequency.getValue();
							break;
			case Days: repeatEvery = 1000L * 60L * 60L * 24L * frequency.getValue();
							break;
			case Weeks: repeatEvery = 1000L * 60L * 60L * 24L * 7L * frequency.getValue();
							break;
			case Months: 
			{
				Calendar calendarStart = Calendar.getInstance();
				calendarStart.setTime(eventDateTimeOffset);
				Calendar calendarNext = (Calendar) calendarStart.clone();
                calendarNext.add(Calendar.MONTH, frequency.getValue());
                long milliSecondsNext = calendarNext.getTimeInMillis();
                long milliSecondsStart = calendarStart.getTimeInMillis();
                repeatEvery = milliSecondsNext - milliSecondsStart;
			}
				break;
			case Years:
			{
				Calendar calendarStart = Calendar.getInstance();
				calendarStart.setTime(eventDateTimeOffset);
				Calendar calendarNext = (Calendar) calendarStart.clone();
				calendarNext.add(Calendar.YEAR, frequency.getValue());
				long milliSecondsNext = calendarNext.getTimeInMillis();
                long milliSecondsStart = calendarStart.getTimeInMillis();
                repeatEvery = milliSecondsNext - milliSecondsStart;
			}
				break;
			default:
		}
		
		return repeatEvery;
	}

	/**
	 * Rebuilds the note's alarms from scratch. It cancels old alarms and rolls the event forward
	 * past now. A note that is completed, unconfirmed, animal-less or has no future event can get
	 * only a follow-up. Otherwise it enables BootReceiver, sets the main alarm and then calls
	 * createFollowUpReminder.
	 */
	public void SetReminderAlarms(Context context) {
		
		if (context == null) {
			CrashLogger.log(getClass(), "Null context: could not set reminder alarm.");
			return;
		}
		
		// Never null below; it feeds determineRepeatFrequencyMillis. calculateNextValidDate gets
		// the raw field and substitutes its own default.
		RecurringFrequency frequency = null;

		if (recurringFrequency != null) {
		    frequency = recurringFrequency;
        } else {
            frequency = new RecurringFrequency();
        }

		// clear previous alarms
		DeleteReminderAlarms(context);
		
		Calendar calendar = Calendar.getInstance();
		// A non-repeating event already in the past stays past here and takes the early-return
		// branch below.
		Date eventDate = eventDateTimeOffset != null ? Note.calculateNextValidDate(calendar, eventDateTimeOffset, recurringFrequency) : null;
		Date now = new Date();
		
		// Notes still past after rolling forward, completed, unconfirmed or animal-less notes get
		// no main alarm. The only thing they
		// may still get is a follow-up, and createFollowUpReminder returns without one when animal
		// is null.
		if (isCompleted || !sendConfirmReminder || eventDate == null || eventDate.before(new Date()) || animal == null) {
			// This follow-up needs a followUpReminder with a known interval. It is set only when
			// event plus delay is still ahead and the note is not completed. Example: with no
			// repeat, an event two days ago and a three-day delay give a follow-up tomorrow.
			if (followUpReminder != null && followUpReminder.getInterval() != UnitOfTime.Unknown && eventDateTimeOffset != null && eventDate != null) {
				if (eventDate.before(new Date()))
					eventDate = Note.calculateNextValidDate(calendar, eventDateTimeOffset, recurringFrequency);

				Date followUpReminderDate = new Date();
				followUpReminderDate.setTime( eventDate.getTime() + followUpReminder.getRecurringFrequencyTimeInMillis() );

				if (now.before( followUpReminderDate ) && !isCompleted) {
					CrashLogger.logTagged( "Creating FollowUp", "now: " + now.toString() + " followUpReminderDate:" + followUpReminderDate.toString() );
					createFollowUpReminder( context, eventDate );
				}
			}

			return;
		}
		
		if (eventDate.before(new Date())) {
			eventDate = Note.calculateNextValidDate(calendar, eventDateTimeOffset, recurringFrequency);
		}
			
		// AlarmManager alarms are lost on reboot, so the boot receiver is switched on whenever a
		// main alarm exists. DONT_KILL_APP keeps the process running through the component change.
		ComponentName receiver = new ComponentName(context, BootReceiver.class);
		PackageManager pm = context.getPackageManager();

		pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

		String animalName = animal.firstName;
		String tickerText = subject + " for " + animalName;

		// h:mm aa gives text like 9:05 AM in the default zone for the alert. The same formatter
		// then switches to the offset pattern, so AlarmReceiver gets the event time in the form
		// that the JSON and the database use.
		SimpleDateFormat smf = new SimpleDateFormat( "h:mm aa", Locale.US);
		String dateTimeString = subject + " for " + animalName + " @ " + smf.format( eventDate );
		
		smf.applyPattern("yyyy-MM-dd'T'HH:mm:ssZ");
		smf.setTimeZone( TimeZone.getDefault() );
		
		Intent serviceIntent = new Intent(context, AlarmReceiver.class);
		serviceIntent.putExtra("noteId", noteId);
		serviceIntent.putExtra("eventDateTimeOffset", smf.format( eventDate ));
		serviceIntent.putExtra("isEventAlarm", true);
		serviceIntent.putExtra("title", context.getString(R.string.app_name));
		serviceIntent.putExtra("tickerText", tickerText);
		serviceIntent.putExtra("alert", dateTimeString);
		serviceIntent.putExtra("longMessage", dateTimeString);
		serviceIntent.putExtra("playSound", true);
		// Request code noteId matches DeleteReminderAlarms. FLAG_UPDATE_CURRENT replaces the
		// extras of any pending intent that has the same code.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) noteId, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE); 

		// The period is measured from the rolled-forward date, so a monthly span depends on the
		// month in which the next occurrence falls.
		long repeatEvery = determineRepeatFrequencyMillis(eventDate, frequency);

		if (repeatEvery > 0) {
			CrashLogger.log( getClass(), "setRepeating - alarm set for :" + eventDate.toString() + " and repeats every: " + repeatEvery );
			alarmManager.setRepeating( AlarmManager.RTC_WAKEUP, eventDate.getTime(), repeatEvery, pendingIntent );
		} else {
			// Single alarms use setExactAndAllowWhileIdle on API 23 and up so they can fire in
			// Doze, setExact on API 19 to 22, and set before that, where set is still exact.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					CrashLogger.log( getClass(), "setExactAndAllowWhileIdle - alarm set for :" + eventDate.toString() );
					alarmManager.setExactAndAllowWhileIdle( AlarmManager.RTC_WAKEUP, eventDate.getTime(), pendingIntent );
				} else {
					CrashLogger.log( getClass(), "setExact - alarm set for :" + eventDate.toString() );
					alarmManager.setExact( AlarmManager.RTC_WAKEUP, eventDate.getTime(), pendingIntent );
				}
			} else {
				CrashLogger.log( getClass(), "set - alarm set for :" + eventDate.toString() );
				alarmManager.set( AlarmManager.RTC_WAKEUP, eventDate.getTime(), pendingIntent );
			}
		}

		createFollowUpReminder(context, eventDate);
	}

	/**
	 * Builds an iCalendar RRULE such as FREQ=WEEKLY;INTERVAL=2 for a two-week rule. A null
	 * frequency or any unit other than Days, Weeks, Months or Years gives an empty string, which
	 * AddorUpdateInCalendar treats as a one-off event. Locale.US keeps the digits ASCII.
	 */
	public String recurrenceRuleForRepeatFrequency() {
        String rruleString = "";
        if (recurringFrequency != null) {
            int value = recurringFrequency.getValue();
            switch (recurringFrequency.getInterval()) {
                case Days: rruleString = String.format(Locale.US, "FREQ=DAILY;INTERVAL=%d", value); break;
                case Weeks: rruleString = String.format(Locale.US, "FREQ=WEEKLY;INTERVAL=%d", value); break;
                case Months: rruleString = String.format(Locale.US, "FREQ=MONTHLY;INTERVAL=%d", value); break;
                case Years: rruleString = String.format(Locale.US, "FREQ=YEARLY;INTERVAL=%d", value); break;
            default:
            }
        }

		return rruleString;
	}
	
	/**
	 * Writes the event to the device calendar. A calendarEventId of digits only means the existing
	 * event is updated; otherwise a new event with an alert reminder is inserted and its id is
	 * stored. The start is eventDateTimeOffset, not the rolled-forward date. Nothing happens
	 * without an event date or a calendar id above -1.
	 */
	public void AddorUpdateInCalendar(Context context) {

		if (eventDateTimeOffset == null)
			return;

		long calId = getCalendarId(context);

		if (calId > -1) {

			ContentResolver cr = context.getContentResolver();
			ContentValues values = new ContentValues();
			String rrule = "";
			Calendar calEventStartDate;
			TimeZone timeZone = TimeZone.getDefault();

			calEventStartDate = Calendar.getInstance();
			calEventStartDate.setTime(eventDateTimeOffset);

			if (!TextUtils.isEmpty(calendarEventId) && TextUtils.isDigitsOnly(calendarEventId)) {
				// update entry
				
				values.put(CalendarContract.Events.TITLE, subject + " for " + animal.firstName);

				String createdByString = context.getString(R.string.created_by_prinotec);

				if (!TextUtils.isEmpty(message)) 
					values.put(CalendarContract.Events.DESCRIPTION, message + "\n\n - " + createdByString);
				else
					values.put(CalendarContract.Events.DESCRIPTION, createdByString);

				rrule = this.recurrenceRuleForRepeatFrequency();
				values.put(CalendarContract.Events.RRULE, rrule);

                values.put(CalendarContract.Events.DTSTART, calEventStartDate.getTimeInMillis());

                // A one-off event ends one hour (3,600,000 ms) after the start. A repeating event
                // gets DURATION P3600S instead, because the calendar provider takes DURATION
                // rather than DTEND for recurring events. The unused one of the two is blanked, so
                // switching types on update clears the old value.
                if (TextUtils.isEmpty(rrule)) {
					values.put(CalendarContract.Events.DTEND, calEventStartDate.getTimeInMillis() + 3600000);
                    values.put(CalendarContract.Events.DURATION, "");
                } else {
					values.put(CalendarContract.Events.DTEND, "");
                    values.put(CalendarContract.Events.DURATION, "P3600S");
                }

				values.put(CalendarContract.Events.EVENT_TIMEZONE, timeZone.getID());

				Uri updateUri = null;
				
				updateUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, Long.parseLong(calendarEventId));

				cr.update(updateUri, values, null, null);
				
			} else {
				// insert new entry
				
				rrule = this.recurrenceRuleForRepeatFrequency();
				values.put(CalendarContract.Events.RRULE, this.recurrenceRuleForRepeatFrequency());
				values.put(CalendarContract.Events.DTSTART, calEventStartDate.getTimeInMillis());

                if (TextUtils.isEmpty(rrule)) {
				    values.put(CalendarContract.Events.DTEND, calEventStartDate.getTimeInMillis() + 3600000);
				} else {
                    values.put(CalendarContract.Events.DURATION, "P3600S");
                }

				values.put(CalendarContract.Events.EVENT_TIMEZONE, timeZone.getID());

				values.put(CalendarContract.Events.TITLE, subject + " for " + animal.firstName);

				String createdByString = context.getString(R.string.created_by_prinotec);

				if (!TextUtils.isEmpty(message)) 
					values.put(CalendarContract.Events.DESCRIPTION, message + "\n\n - " + createdByString);
				else
					values.put(CalendarContract.Events.DESCRIPTION, createdByString);

				values.put(CalendarContract.Events.CALENDAR_ID, calId);


                // Without WRITE_CALENDAR it requests the permission (context must be an Activity)
                // and returns with nothing inserted, so a new call is needed after the grant.
                if (ContextCompat.checkSelfPermission( context, Manifest.permission.WRITE_CALENDAR ) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions( (Activity) context, new String[] { Manifest.permission.WRITE_CALENDAR }, 0 );

                    return;
                }

				Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);

				// get new event ID
				calendarEventId = uri.getLastPathSegment();

				// reminder insert
				values = new ContentValues();
				// Zero minutes means the alert fires at the event start.
				values.put(CalendarContract.Reminders.MINUTES, 0);
				values.put(CalendarContract.Reminders.EVENT_ID, calendarEventId);
				values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);

				cr.insert(CalendarContract.Reminders.CONTENT_URI, values);

			}

		}
	}
	
	/**
	 * Returns the number of rows the provider deleted, or 0 when context is null or the id is not
	 * valid. calendarEventId is cleared only on success, so a failed delete can be retried.
	 */
	public int DeleteCalendarEvent(Context context) {
		if (context == null)
			return 0;
		
		int result = 0;
		
		if (!TextUtils.isEmpty(calendarEventId) && TextUtils.isDigitsOnly(calendarEventId)) {
			Uri deleteUri = null;
			deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, Long.parseLong(calendarEventId));
			ContentResolver cr = context.getContentResolver();
			result = cr.delete(deleteUri, null, null);
			if (result > 0)
				calendarEventId = null;
		}
		
		return result;
	}
	
	/**
	 * Notes are equal when their noteIds match, so two notes without a server id (both -1) compare
	 * equal.
	 */
	@Override
	public boolean equals(Object obj) {
		// to check against null
		if (obj == null) {
			return false;
		}

		if (obj == this) {
			return true;
		}

		if ((obj instanceof Note)) {
			if (((Note) obj).noteId == noteId )
				return true;
			else
				return false;
		}

		else {
			return false;
		}
	}

	@Override
	public String GetDBTableName() {
		return DB_TABLE_NAME;
	}

	@Override
	public ContentValues GetContentValues() {
		ContentValues values = new ContentValues();

		values.put(ColumnNames.noteId.name(), noteId);
		values.put(ColumnNames.calendarEventId.name(), calendarEventId);
		values.put(ColumnNames.message.name(), message);
		values.put(ColumnNames.subject.name(), subject);
		values.put(ColumnNames.locationName.name(), locationName);
		values.put(ColumnNames.existsOnServer.name(), existsOnServer);
		values.put(ColumnNames.isCompleted.name(), isCompleted);
		values.put(ColumnNames.sendConfirmReminder.name(), sendConfirmReminder);


        if (recurringFrequency != null) {
            values.put(ColumnNames.recurringFrequencyId.name(), recurringFrequency.getRecurringFrequencyId());
            // The interval is stored as its enum ordinal. ObjectAtCursor reads it back through
            // setInterval(int) and skips the frequency when it is 0.
            values.put(ColumnNames.recurringFrequencyInterval.name(), recurringFrequency.getInterval().ordinal());
            values.put(ColumnNames.recurringFrequencyValue.name(), recurringFrequency.getValue());
        }

        if (followUpReminder != null) {
            values.put(ColumnNames.followUpReminderId.name(), followUpReminder.getRecurringFrequencyId());
            values.put(ColumnNames.followUpReminderInterval.name(), followUpReminder.getInterval().ordinal());
            values.put(ColumnNames.followUpReminderValue.name(), followUpReminder.getValue());
        }

		SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		String sDate = dateFormat.format( createDateTime );
		values.put(ColumnNames.createDateTime.name(), sDate);
		
		sDate = dateFormat.format( modifiedDateTime );
		values.put(ColumnNames.modifiedDateTime.name(), sDate);
		
		// The same formatter is switched to the offset pattern in the default zone for the two
		// event dates.
		dateFormat.applyPattern( "yyyy-MM-dd'T'HH:mm:ssZ" );
		dateFormat.setTimeZone(TimeZone.getDefault());
		
		if (eventDateTimeOffset != null) {
			sDate = dateFormat.format( eventDateTimeOffset );
			values.put(ColumnNames.eventDateTimeOffset.name(), sDate);
		}
		
		if (nextEventDateTimeOffset != null) {
			sDate = dateFormat.format( nextEventDateTimeOffset );
			values.put(ColumnNames.nextEventDateTimeOffset.name(), sDate);
		}

		if (user != null && user.userId > 0)
			values.put(ColumnNames.userId.name(), user.userId);
		if (animal != null && animal.animalId > 0)
			values.put(ColumnNames.animalId.name(), animal.animalId);
		if (place != null && place.placeId > 0)
			values.put(ColumnNames.placeId.name(), place.placeId);
		if (appointment != null && appointment.appointmentId > 0)
			values.put(ColumnNames.appointmentId.name(), appointment.appointmentId);
		if (image != null && image.imageId > 0)
			values.put(ColumnNames.imageId.name(), image.imageId);
		
		return values;
	}

	@Override
	public String[] GetDBColumnNames() {
		String[] columns = new String[ColumnNames.valuesList.length];
		
		for (int i=0; i < columns.length; i++)
			columns[i] = ColumnNames.valuesList[i].toString();
		
		return columns;
	}

	@Override
	public ContentValues GetUpdateValues(GalmezoModelObject lmObj) {
		ContentValues cvValues = new ContentValues();
		Note noteObj = (Note) lmObj;
		String smodifiedDateTime = "";

        // A new non-empty id that differs is written, an empty one writes an empty string, and an
        // unchanged one writes nothing.
        if (!TextUtils.isEmpty(noteObj.calendarEventId) && !noteObj.calendarEventId.equals(calendarEventId))
            cvValues.put(ColumnNames.calendarEventId.name(), noteObj.calendarEventId);
        else if (TextUtils.isEmpty(noteObj.calendarEventId) || noteObj.calendarEventId == null)
            cvValues.put(ColumnNames.calendarEventId.name(), "");
        if (!noteObj.message.equals(message))
            cvValues.put(ColumnNames.message.name(), noteObj.message);
		
		if (!noteObj.subject.equals(subject))
			cvValues.put(ColumnNames.subject.name(), noteObj.subject);
		
		if (!noteObj.locationName.equals(locationName))
			cvValues.put(ColumnNames.locationName.name(), noteObj.locationName);
		
		if (noteObj.isCompleted != isCompleted)
			cvValues.put(ColumnNames.isCompleted.name(), noteObj.isCompleted);
		
		if (noteObj.sendConfirmReminder != sendConfirmReminder)
			cvValues.put(ColumnNames.sendConfirmReminder.name(), noteObj.sendConfirmReminder);

        cvValues.put(ColumnNames.recurringFrequencyId.name(), noteObj.recurringFrequency != null ? noteObj.recurringFrequency.getRecurringFrequencyId() : 0);
        cvValues.put(ColumnNames.recurringFrequencyInterval.name(), noteObj.recurringFrequency != null ? noteObj.recurringFrequency.getInterval().ordinal() : 0);
        cvValues.put(ColumnNames.recurringFrequencyValue.name(), noteObj.recurringFrequency != null ? noteObj.recurringFrequency.getValue() : 0);

        cvValues.put(ColumnNames.followUpReminderId.name(), noteObj.followUpReminder != null ? noteObj.followUpReminder.getRecurringFrequencyId() : 0);
        cvValues.put(ColumnNames.followUpReminderInterval.name(), noteObj.followUpReminder != null ? noteObj.followUpReminder.getInterval().ordinal() : 0);
        cvValues.put(ColumnNames.followUpReminderValue.name(), noteObj.followUpReminder != null ? noteObj.followUpReminder.getValue() : 0);

		// A related id is written only when noteObj's id is positive and either differs from a
		// nonzero current id or there is no current id. A related object dropped from noteObj
		// never clears its column.
		if (image != null && image.imageId != 0 && noteObj.image != null && noteObj.image.imageId > 0 && noteObj.image.imageId != image.imageId)
			cvValues.put(ColumnNames.imageId.name(), noteObj.image.imageId);
		else if ((image == null || image.imageId == 0) && noteObj.image != null && noteObj.image.imageId > 0)
			cvValues.put(ColumnNames.imageId.name(), noteObj.image.imageId);
		if (place != null && place.placeId != 0 && noteObj.place != null && noteObj.place.placeId > 0 && noteObj.place.placeId != place.placeId)
			cvValues.put(ColumnNames.placeId.name(), noteObj.place.placeId);
		else if ((place == null || place.placeId == 0) && noteObj.place != null && noteObj.place.placeId > 0)
			cvValues.put(ColumnNames.placeId.name(), noteObj.place.placeId);
		if (animal != null && animal.animalId != 0 && noteObj.animal != null && noteObj.animal.animalId > 0 && noteObj.animal.animalId != animal.animalId)
			cvValues.put(ColumnNames.animalId.name(), noteObj.animal.animalId);
		else if ((animal == null || animal.animalId == 0) && noteObj.animal != null && noteObj.animal.animalId > 0)
			cvValues.put(ColumnNames.animalId.name(), noteObj.animal.animalId);
		if (appointment != null && appointment.appointmentId != 0 && noteObj.appointment != null && noteObj.appointment.appointmentId > 0 && noteObj.appointment.appointmentId != appointment.appointmentId)
			cvValues.put(ColumnNames.appointmentId.name(), noteObj.appointment.appointmentId);
		else if ((appointment == null || appointment.appointmentId == 0) && noteObj.appointment != null && noteObj.appointment.appointmentId > 0)
			cvValues.put(ColumnNames.appointmentId.name(), noteObj.appointment.appointmentId);
		if (user != null && user.userId != 0 && noteObj.user != null && noteObj.user.userId > 0 && noteObj.user.userId != user.userId)
			cvValues.put(ColumnNames.userId.name(), noteObj.user.userId);
		else if ((user == null || user.userId == 0) && noteObj.user != null && noteObj.user.userId > 0)
			cvValues.put(ColumnNames.userId.name(), noteObj.user.userId);

		// Written when the time changed or the current one is null; a null modified time on
		// noteObj leaves the column alone.
		if (noteObj.modifiedDateTime != null && (modifiedDateTime == null || noteObj.modifiedDateTime.compareTo(modifiedDateTime) != 0)) {
			SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss", Locale.US);
			dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

			smodifiedDateTime = dateFormat.format(noteObj.modifiedDateTime);
			cvValues.put(ColumnNames.modifiedDateTime.name(), smodifiedDateTime);
		}
		
		SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
		dateFormat.setTimeZone(TimeZone.getDefault());
		String sDate = "";
		
		if (noteObj.eventDateTimeOffset != null) {
			sDate = dateFormat.format( noteObj.eventDateTimeOffset );
			cvValues.put(ColumnNames.eventDateTimeOffset.name(), sDate);
			
		} else {
			cvValues.put(ColumnNames.eventDateTimeOffset.name(), "");
		}

		// Unlike eventDateTimeOffset, a null next date on noteObj leaves the stored value as it
		// is.
		if (noteObj.nextEventDateTimeOffset != null && (nextEventDateTimeOffset == null || noteObj.nextEventDateTimeOffset.compareTo(nextEventDateTimeOffset) != 0)){

			sDate = dateFormat.format( noteObj.nextEventDateTimeOffset );
			cvValues.put(ColumnNames.nextEventDateTimeOffset.name(), sDate);
			
		}
		return cvValues;
	}

	@Override
	public long GetLocalPrimaryKey() {
		return rowId;
	}

	@Override
	public long GetRemotePrimaryKey() {
		// The server id, which also decides equals.
		return noteId;
	}

	@Override
	public int GetRemotePrimaryColumnIndex() {
		// Ordinal 1, the position of noteId in the table and in GetDBColumnNames.
		return ColumnNames.noteId.ordinal();
	}

	@Override
	public Note ObjectAtCursor(RelatedObjectLoader loader, Cursor cursor) {		

		Note retObj = new Note();
		retObj.rowId = cursor.getLong(ColumnNames._id.ordinal());
		retObj.noteId = cursor.getLong(ColumnNames.noteId.ordinal());
		retObj.calendarEventId = cursor.getString(ColumnNames.calendarEventId.ordinal());
		retObj.message = cursor.getString(ColumnNames.message.ordinal());
		retObj.subject = cursor.getString(ColumnNames.subject.ordinal());
		retObj.locationName = cursor.getString(ColumnNames.locationName.ordinal());
		
		if (cursor.getInt(ColumnNames.sendConfirmReminder.ordinal()) != 0)
			retObj.sendConfirmReminder = true;
		else
			retObj.sendConfirmReminder = false;
		
		if (cursor.getInt(ColumnNames.isCompleted.ordinal()) != 0)
			retObj.isCompleted = true;
		else
			retObj.isCompleted = false;
		retObj.existsOnServer = cursor.getInt(ColumnNames.existsOnServer.ordinal()) != 0;

        // A frequency is rebuilt only when both interval and value are nonzero, which matches the
        // zeros GetUpdateValues writes for an absent one. Otherwise the field stays null.
        if (cursor.getInt(ColumnNames.recurringFrequencyInterval.ordinal()) != 0 &&
                cursor.getInt(ColumnNames.recurringFrequencyValue.ordinal()) != 0) {
            retObj.recurringFrequency = new RecurringFrequency();

            retObj.recurringFrequency.setRecurringFrequencyId(cursor.getInt(ColumnNames.recurringFrequencyId.ordinal()));
            retObj.recurringFrequency.setInterval(cursor.getInt(ColumnNames.recurringFrequencyInterval.ordinal()));
            retObj.recurringFrequency.setValue(cursor.getInt(ColumnNames.recurringFrequencyValue.ordinal()));
        }

        if (cursor.getInt(ColumnNames.followUpReminderInterval.ordinal()) != 0 &&
                cursor.getInt(ColumnNames.followUpReminderValue.ordinal()) != 0) {
            retObj.followUpReminder = new RecurringFrequency();

            retObj.followUpReminder.setRecurringFrequencyId(cursor.getInt(ColumnNames.followUpReminderId.ordinal()));
            retObj.followUpReminder.setInterval(cursor.getInt(ColumnNames.followUpReminderInterval.ordinal()));
            retObj.followUpReminder.setValue(cursor.getInt(ColumnNames.followUpReminderValue.ordinal()));
        }

		SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

		// One try covers all four dates in order, so a bad string leaves the dates after it
		// unparsed. The catch sets createDateTime to null whichever date failed. Empty strings are
		// skipped and keep the defaults of a new Note.
		try {
			String sDate = cursor.getString(ColumnNames.createDateTime.ordinal());
			if (!TextUtils.isEmpty(sDate))
				retObj.createDateTime = dateFormat.parse(sDate);
			sDate = cursor.getString(ColumnNames.modifiedDateTime.ordinal());
			if (!TextUtils.isEmpty(sDate))	
				retObj.modifiedDateTime = dateFormat.parse(sDate);
			
			dateFormat.applyPattern("yyyy-MM-dd'T'HH:mm:ssZ");
			dateFormat.setTimeZone(TimeZone.getDefault());
			
			sDate = cursor.getString(ColumnNames.eventDateTimeOffset.ordinal());
			if (!TextUtils.isEmpty(sDate))
				retObj.eventDateTimeOffset = dateFormat.parse(sDate);
			
			sDate = cursor.getString(ColumnNames.nextEventDateTimeOffset.ordinal());
			if (!TextUtils.isEmpty(sDate))
				retObj.nextEventDateTimeOffset = dateFormat.parse(sDate);
				
		} catch (ParseException e) {
			retObj.createDateTime = null;
		}
		
		// Ids are read with getInt from the int columns; what comes back for an id that was never
		// stored is up to fetchObjectById.
		retObj.animal = (Animal) loader.fetchObjectById(new Animal(), cursor.getInt(ColumnNames.animalId.ordinal()));
		retObj.place = (Place) loader.fetchObjectById(new Place(), cursor.getInt(ColumnNames.placeId.ordinal()));
		retObj.user = (User) loader.fetchObjectById(new User(), cursor.getInt(ColumnNames.userId.ordinal()));
		retObj.appointment = (Appointment) loader.fetchObjectById(new Appointment(), cursor.getInt(ColumnNames.appointmentId.ordinal()));
		retObj.image = (ImageLinks) loader.fetchObjectById(new ImageLinks(), cursor.getInt(ColumnNames.imageId.ordinal()));
		
		return retObj;
	}
}
