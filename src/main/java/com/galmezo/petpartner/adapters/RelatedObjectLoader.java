/*
 * Stores and reads the app's local SQLite copy of server data, covering animals, places,
 * appointments, notes, notifications, loyalty and lab records. Each model object supplies its own
 * table name, column list, content values and row-to-object mapping. After open() obtains the
 * writable database, CreateDBObject either inserts a model or writes its changed columns into the
 * existing row, and each fetch method queries one table with a fixed filter and turns every cursor
 * row into a model. The markXNotOnServer methods set existsOnServer to 0, and the matching
 * deleteXNotOnServer methods remove the rows still at 0, so only rows set back to 1 between the
 * two calls survive. The nested helper holds the schema version and the create and upgrade steps.
 */
package com.galmezo.petpartner.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.galmezo.petpartner.data.local.PrinoTecDB;
import com.galmezo.petpartner.models.Animal;
import com.galmezo.petpartner.models.AnimalAdditionalData;
import com.galmezo.petpartner.models.Appointment;
import com.galmezo.petpartner.models.Device;
import com.galmezo.petpartner.models.Framework;
import com.galmezo.petpartner.models.ImageLinks;
import com.galmezo.petpartner.models.InAppNotification;
import com.galmezo.petpartner.models.LabPanel;
import com.galmezo.petpartner.models.LabTestResult;
import com.galmezo.petpartner.models.GalmezoModelObject;
import com.galmezo.petpartner.models.Note;
import com.galmezo.petpartner.models.Place;
import com.galmezo.petpartner.models.PlaceActionsItem;
import com.galmezo.petpartner.models.PlaceLoyalty;
import com.galmezo.petpartner.models.PlaceReference;
import com.galmezo.petpartner.models.PlaceRewardsItem;
import com.galmezo.petpartner.models.PlaceSpecial;
import com.galmezo.petpartner.models.Prescription;
import com.galmezo.petpartner.models.ProviderService;
import com.galmezo.petpartner.models.Reminder;
import com.galmezo.petpartner.models.Service;
import com.galmezo.petpartner.models.User;
import com.galmezo.petpartner.models.UserLoyalty;
import analytics.CrashLogger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Keeps no cache of its own. Each fetch builds an empty model instance only to read its table name
 * and columns and to call ObjectAtCursor, which receives this loader together with the positioned
 * cursor. Every query goes through mDatabase, so open() has to run before any other method.
 */
@SuppressWarnings("CanBeFinal")
public class RelatedObjectLoader
{
	/**
	 * Context used to reach the PrinoTecDB singleton and to build the helper on each open().
	 */
	private final Context mContext;
	/**
	 * Writable database shared with PrinoTecDB. It stays null if open() was never called or if
	 * getWritableDatabase threw, and fetchAllNotes is the one fetch that checks for that case.
	 */
	private SQLiteDatabase mDatabase;
	/**
	 * Helper for the "petpartner" file at version 22, created anew on every open() and closed by
	 * close().
	 */
	private DatabaseHelper mDatabaseHelper;

	private SimpleDateFormat mDateFormatter = null;

	/**
	 * Only stores the context; no database work happens until open() is called.
	 */
	public RelatedObjectLoader(Context context)
	{
		mDateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		mDateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		mContext = context;
	}

	/**
	 * Returns this, so construction and opening can be chained as new
	 * RelatedObjectLoader(context).open(). A SQLiteException from getWritableDatabase is logged
	 * through CrashLogger and swallowed, so the call still returns normally and the return value
	 * does not show whether mDatabase is usable.
	 */
	public RelatedObjectLoader open() throws SQLException
	{
		mDatabaseHelper = new DatabaseHelper(mContext);
		try
		{
			// The V3 app keeps the same tables in PrinoTecDB (file "petpartner", newer version),
			// so this adapter shares its database rather than opening the file at version 22.
			mDatabase = PrinoTecDB.getInstance(mContext).getWritableDatabase();
		}
		catch (SQLiteException exception)
		{
			CrashLogger.error(this.getClass(), "Error opening Writeable Database\n" + exception.getMessage());
		}
		return this;
	}

	/**
	 * Closes only the helper built in open(). mDatabase comes from the PrinoTecDB singleton, not
	 * from this helper, so it is left open. open() must have run first, because mDatabaseHelper is
	 * null until then.
	 */
	public void close()
	{
		mDatabaseHelper.close();
	}

	/**
	 * Insert-or-update keyed on the server id. The remote primary key is looked up through
	 * fetchObjectById, which matches it against the table's second column. With no match, the row
	 * is inserted and its new rowid is returned, or -1 if SQLite rejects it. With a match, the
	 * differing columns are written and the existing local key is returned, so a second call with
	 * the same remote key updates the row instead of adding another. A null argument returns -1
	 * without touching the database.
	 */
	public long CreateDBObject(GalmezoModelObject dbObject)
	{
		if (dbObject == null)
		{
			return -1;
		}
		GalmezoModelObject existingObject = fetchObjectById(dbObject, dbObject.GetRemotePrimaryKey());
		if (existingObject == null)
		{
			// The related objects are saved before the parent's content values are built and
			// inserted.
			dbObject.CreateRelatedObjects(this);
			ContentValues initialValues = dbObject.GetContentValues();
			return mDatabase.insert(dbObject.GetDBTableName(), null, initialValues);
		}
		else
		{
			updateObjectIfNeeded(existingObject, dbObject);
		}

		return existingObject.GetLocalPrimaryKey();
	}

	/**
	 * Loads one model whose value at index 1 of its column list equals objectId. The query is
	 * DISTINCT and only the first row is mapped. Returns null when the model or its columns are
	 * null, when nothing matches, or when the query throws SQLiteException, which is a subclass of
	 * the declared SQLException and is caught here.
	 */
	public GalmezoModelObject fetchObjectById(GalmezoModelObject dbObject, long objectId) throws SQLException
	{
		if (dbObject == null || dbObject.GetDBColumnNames() == null)
		{
			return null;
		}

		try
		{
			// The id is bound as a string through the ? placeholder rather than concatenated into
			// the clause, for example 42 is passed as "42".
			Cursor objectCursor = mDatabase.query(true, dbObject.GetDBTableName(), dbObject.GetDBColumnNames(),
					dbObject.GetDBColumnNames()[1] + " = ?",
					new String[]{String.valueOf(objectId)}, null,
					null, null, null);
			if (objectCursor == null)
				return null;
			GalmezoModelObject objectFound = null;
			// The count check guards moveToFirst on an empty result, leaving objectFound null.
			if (objectCursor.getCount() > 0)
			{
				objectCursor.moveToFirst();
				objectFound = dbObject.ObjectAtCursor(this, objectCursor);
			}
			objectCursor.close();
			return objectFound;
		}
		catch (SQLiteException se)
		{
			// a failed query is treated as "not found"
		}

		return null;
	}

	/**
	 * Returns up to limit notifications whose hidden flag is 0, ordered by the second column
	 * descending. limit is passed as text, so 20 becomes the LIMIT value "20". No match gives an
	 * empty list rather than null.
	 */
	public ArrayList<InAppNotification> fetchVisibleNotifications(int limit)
	{
		InAppNotification notification = new InAppNotification();
		ArrayList<InAppNotification> notifications = new ArrayList<>();
		Cursor notificationCursor = mDatabase.query(notification.GetDBTableName(), notification.GetDBColumnNames(),
				InAppNotification.ColumnNames.hidden.name() + " = 0", null, null,
				null, notification.GetDBColumnNames()[1] + " DESC", String.valueOf(limit));
		// The count check guards moveToFirst on an empty result. The loop then maps each row in
		// order until the cursor moves past the last one, and the same pattern repeats in the list
		// fetches below.
		if (notificationCursor != null && notificationCursor.getCount() > 0)
		{
			notificationCursor.moveToFirst();
			while (! notificationCursor.isAfterLast())
			{
				InAppNotification foundNotification = notification.ObjectAtCursor(this, notificationCursor);
				notifications.add(foundNotification);
				notificationCursor.moveToNext();
			}
		}
		if (notificationCursor != null)
		{
			notificationCursor.close();
		}
		return notifications;
	}

	/**
	 * Uses the same hidden = 0 filter, ordering and limit as fetchVisibleNotifications, narrowed
	 * to one appointmentId bound through the placeholder.
	 */
	public ArrayList<InAppNotification> fetchNotificationsForAppointment(long appointmentId, int limit)
	{
		InAppNotification notification = new InAppNotification();
		ArrayList<InAppNotification> notifications = new ArrayList<>();
		Cursor notificationCursor = mDatabase.query(notification.GetDBTableName(), notification.GetDBColumnNames(),
				InAppNotification.ColumnNames.hidden.name() + " = 0 AND " + InAppNotification.ColumnNames.appointmentId.name() + " = ?",
				new String[] { String.valueOf(appointmentId) }, null,
				null, notification.GetDBColumnNames()[1] + " DESC", String.valueOf(limit));
		if (notificationCursor != null && notificationCursor.getCount() > 0)
		{
			notificationCursor.moveToFirst();
			while (! notificationCursor.isAfterLast())
			{
				InAppNotification foundNotification = notification.ObjectAtCursor(this, notificationCursor);
				notifications.add(foundNotification);
				notificationCursor.moveToNext();
			}
		}
		if (notificationCursor != null)
		{
			notificationCursor.close();
		}
		return notifications;

	}

	/**
	 * Returns the first device row for the user, or null when there is none. The query has no
	 * ORDER BY, so if one user has several rows the order of the rows does not decide which one is
	 * returned.
	 */
	public Device fetchDeviceForUser(long userId)
	{
		Device device = new Device();
		Cursor deviceCursor = mDatabase.query(device.GetDBTableName(), device.GetDBColumnNames(),
				Device.ColumnNames.userId.name() + " = ?",
				new String[] { String.valueOf(userId) }, null,
				null, null, null);
		Device foundDevice = null;
		if (deviceCursor != null && deviceCursor.getCount() > 0)
		{
			deviceCursor.moveToFirst();
			foundDevice = device.ObjectAtCursor(this, deviceCursor);
		}
		if (deviceCursor != null)
		{
			deviceCursor.close();
		}
		return foundDevice;

	}

	/**
	 * Returns up to limit notes for one animal, ordered by the second column descending, or an
	 * empty list when there are none.
	 */
	public ArrayList<Note> fetchNotesForAnimal(long animalId, int limit)
	{
		Note note = new Note();
		ArrayList<Note> notes = new ArrayList<>();
		Cursor noteCursor = mDatabase.query(note.GetDBTableName(), note.GetDBColumnNames(),
				Note.ColumnNames.animalId.name() + " = ?",
				new String[] { String.valueOf(animalId) }, null,
				null, note.GetDBColumnNames()[1] + " DESC", String.valueOf(limit));
		if (noteCursor != null && noteCursor.getCount() > 0)
		{
			noteCursor.moveToFirst();
			while (! noteCursor.isAfterLast())
			{
				Note foundNote = note.ObjectAtCursor(this, noteCursor);
				notes.add(foundNote);
				noteCursor.moveToNext();
			}
		}
		if (noteCursor != null)
		{
			noteCursor.close();
		}
		return notes;
	}

	/**
	 * Unlike the other fetches, returns an empty list when mDatabase is null, for instance after
	 * open() logged a failure. It applies no filter, so any note row can appear, up to limit.
	 */
	public ArrayList<Note> fetchAllNotes(int limit)
	{
		Note note = new Note();
		ArrayList<Note> notes = new ArrayList<>();

		if (mDatabase == null)
			return notes;

		Cursor noteCursor = mDatabase.query(note.GetDBTableName(), note.GetDBColumnNames(),
				null, null, null,
				null, note.GetDBColumnNames()[1] + " DESC", String.valueOf(limit));
		if (noteCursor != null && noteCursor.getCount() > 0)
		{
			noteCursor.moveToFirst();
			while (! noteCursor.isAfterLast())
			{
				Note foundNote = note.ObjectAtCursor(this, noteCursor);
				notes.add(foundNote);
				noteCursor.moveToNext();
			}
		}
		if (noteCursor != null)
		{
			noteCursor.close();
		}
		return notes;
	}

	/**
	 * Selects notes that request a confirm reminder, have an event time and are not completed. A
	 * note with the reminder flag set is still left out if it is completed or if its
	 * eventDateTimeOffset is null.
	 */
	public ArrayList<Note> fetchNotesNeedingAlarms(int limit)
	{
		Note note = new Note();
		ArrayList<Note> notes = new ArrayList<>();
		final Cursor noteCursor = mDatabase.query(note.GetDBTableName(), note.GetDBColumnNames(),
				Note.ColumnNames.sendConfirmReminder.name() + " =  1 AND " +
						Note.ColumnNames.eventDateTimeOffset.name() + " IS NOT NULL AND " +
						Note.ColumnNames.isCompleted.name() + " = 0",
				null, null,
				null, note.GetDBColumnNames()[1] + " DESC", String.valueOf(limit));

		if (noteCursor != null && noteCursor.getCount() > 0)
		{
			noteCursor.moveToFirst();
			while (! noteCursor.isAfterLast())
			{
				Note foundNote = note.ObjectAtCursor(this, noteCursor);
				notes.add(foundNote);
				noteCursor.moveToNext();
			}
		}
		if (noteCursor != null)
		{
			noteCursor.close();
		}
		return notes;
	}

	/**
	 * Appointment states are stored as enum ordinals, so the two bound values are the ordinals of
	 * BusinessConfirmed and ClientReConfirmed. Reordering that enum would change which rows match
	 * without raising any error. Dismissed rows are excluded and no limit is applied.
	 */
	public ArrayList<Appointment> fetchConfirmedAppointments()
	{
		Appointment appointment = new Appointment();
		// The parentheses keep the OR inside the isDismissed test. Without them the clause would
		// read (isDismissed = 0 AND state = A) OR state = B, and a dismissed ClientReConfirmed row
		// would match.
		String whereClause = Appointment.ColumnNames.isDismissed.name()+ " = 0" +
				" AND (" + Appointment.ColumnNames.appointmentState.name() + " = ? OR " +
				Appointment.ColumnNames.appointmentState.name() + " = ?)";
		ArrayList<Appointment> appointments = new ArrayList<>();
		Cursor appointmentCursor = mDatabase.query(appointment.GetDBTableName(), appointment.GetDBColumnNames(),
				whereClause,
				new String[]{String.valueOf(Appointment.AppointmentState.BusinessConfirmed.ordinal()),
						String.valueOf(Appointment.AppointmentState.ClientReConfirmed.ordinal())},
				null,
				null, appointment.GetDBColumnNames()[1] + " DESC", null);
		if (appointmentCursor != null && appointmentCursor.getCount() > 0)
		{
			appointmentCursor.moveToFirst();
			while (! appointmentCursor.isAfterLast())
			{
				Appointment foundAppointment = appointment.ObjectAtCursor(this, appointmentCursor);
				appointments.add(foundAppointment);
				appointmentCursor.moveToNext();
			}
		}
		if (appointmentCursor != null)
		{
			appointmentCursor.close();
		}
		return appointments;
	}

	/**
	 * Returns up to limit reminders for one animal, ordered by the second column descending, or an
	 * empty list when there are none.
	 */
	public ArrayList<Reminder> fetchRemindersForAnimal(long animalId, int limit)
	{
		Reminder reminder = new Reminder();
		ArrayList<Reminder> reminders = new ArrayList<>();
		Cursor reminderCursor = mDatabase.query(reminder.GetDBTableName(), reminder.GetDBColumnNames(),
				Reminder.ColumnNames.animalId.name() + " = ?",
				new String[] { String.valueOf(animalId) }, null,
				null, reminder.GetDBColumnNames()[1] + " DESC", String.valueOf(limit));
		if (reminderCursor != null && reminderCursor.getCount() > 0)
		{
			reminderCursor.moveToFirst();
			while (! reminderCursor.isAfterLast())
			{
				Reminder foundReminder = reminder.ObjectAtCursor(this, reminderCursor);
				reminders.add(foundReminder);
				reminderCursor.moveToNext();
			}
		}
		if (reminderCursor != null)
		{
			reminderCursor.close();
		}
		return reminders;
	}

	/**
	 * Returns up to limit prescriptions for one animal, ordered by the second column descending,
	 * or an empty list when there are none.
	 */
	public ArrayList<Prescription> fetchPrescriptionsForAnimal(long animalId, int limit)
	{
		Prescription prescription = new Prescription();
		ArrayList<Prescription> prescriptions = new ArrayList<>();
		Cursor prescriptionCursor = mDatabase.query(prescription.GetDBTableName(), prescription.GetDBColumnNames(),
				Prescription.ColumnNames.animalId.name() + " = ?",
				new String[] { String.valueOf(animalId) }, null,
				null, prescription.GetDBColumnNames()[1] + " DESC", String.valueOf(limit));
		if (prescriptionCursor != null && prescriptionCursor.getCount() > 0)
		{
			prescriptionCursor.moveToFirst();
			while (! prescriptionCursor.isAfterLast())
			{
				Prescription foundPrescription = prescription.ObjectAtCursor(this, prescriptionCursor);
				prescriptions.add(foundPrescription);
				prescriptionCursor.moveToNext();
			}
		}
		if (prescriptionCursor != null)
		{
			prescriptionCursor.close();
		}
		return prescriptions;
	}

	/**
	 * Has no ORDER BY, so the query does not define which panels fall inside limit when the animal
	 * has more than limit of them.
	 */
	public ArrayList<LabPanel> fetchLabPanelsForAnimal(long animalId, int limit)
	{
		LabPanel panel = new LabPanel();
		ArrayList<LabPanel> panels = new ArrayList<>();
		Cursor cursor = mDatabase.query(panel.GetDBTableName(), panel.GetDBColumnNames(),
				LabPanel.ColumnNames.animalId.name() + " = ?",
				new String[] { String.valueOf(animalId) }, null,
				null, null, String.valueOf(limit));
		if (cursor != null && cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			while (! cursor.isAfterLast())
			{
				LabPanel foundPanel = (LabPanel) panel.ObjectAtCursor(this, cursor);
				panels.add(foundPanel);
				cursor.moveToNext();
			}
		}
		if (cursor != null)
		{
			cursor.close();
		}
		return panels;
	}

	/**
	 * Anything not dismissed and not in the ClientMarkedAttended state counts as active, including
	 * confirmed and historical states. States are compared by ordinal, as in
	 * fetchConfirmedAppointments.
	 */
	public ArrayList<Appointment> fetchActiveAppointments(int limit)
	{
		Appointment appointment = new Appointment();
		ArrayList<Appointment> appointments = new ArrayList<>();
		Cursor appointmentCursor = mDatabase.query(appointment.GetDBTableName(), appointment.GetDBColumnNames(),
				Appointment.ColumnNames.isDismissed.name() + " = 0" +
						" AND " + Appointment.ColumnNames.appointmentState.name() + " != ?",
				new String[] { String.valueOf(Appointment.AppointmentState.ClientMarkedAttended.ordinal()) }, null,
				null, appointment.GetDBColumnNames()[1] + " DESC", String.valueOf(limit));
		if (appointmentCursor != null && appointmentCursor.getCount() > 0)
		{
			appointmentCursor.moveToFirst();
			while (! appointmentCursor.isAfterLast())
			{
				Appointment foundAppointment = appointment.ObjectAtCursor(this, appointmentCursor);
				appointments.add(foundAppointment);
				appointmentCursor.moveToNext();
			}
		}
		if (appointmentCursor != null)
		{
			appointmentCursor.close();
		}
		return appointments;
	}

	/**
	 * Keeps attended or VetDataHistorical appointments that are not pickup-only and have a
	 * confirmed time. For example, a ClientMarkedAttended row with a null confirmedDateTimeOffset
	 * is excluded.
	 */
	public ArrayList<Appointment> fetchPastCompletedAppointments(int limit)
	{
		Appointment appointment = new Appointment();
		ArrayList<Appointment> appointments = new ArrayList<>();
		Cursor appointmentCursor = mDatabase.query(appointment.GetDBTableName(), appointment.GetDBColumnNames(),
				"(" + Appointment.ColumnNames.appointmentState.name() + " = ? OR " + Appointment.ColumnNames.appointmentState.name() + " = ?)" +
						" AND "+ Appointment.ColumnNames.pickupAppointmentOnly.name() + " = 0" +
						" AND "+ Appointment.ColumnNames.confirmedDateTimeOffset.name() + " is not null",
				new String[] { String.valueOf(Appointment.AppointmentState.ClientMarkedAttended.ordinal()),
						String.valueOf(Appointment.AppointmentState.VetDataHistorical.ordinal())}, null,
				null, appointment.GetDBColumnNames()[1] + " DESC", String.valueOf(limit));
		if (appointmentCursor != null && appointmentCursor.getCount() > 0)
		{
			appointmentCursor.moveToFirst();
			while (! appointmentCursor.isAfterLast())
			{
				Appointment foundAppointment = appointment.ObjectAtCursor(this, appointmentCursor);
				appointments.add(foundAppointment);
				appointmentCursor.moveToNext();
			}
		}
		if (appointmentCursor != null)
		{
			appointmentCursor.close();
		}
		return appointments;
	}

	/**
	 * Uses the query overload without a limit argument and maps only the first matching row. The
	 * instance variable is reused for the result and set to null when nothing matches, so callers
	 * get null rather than an empty object.
	 */
	public UserLoyalty fetchUserLoyalty(long userLoyaltyId)
	{
		UserLoyalty userLoyalty = new UserLoyalty();
		Cursor loyaltyCursor = mDatabase.query(userLoyalty.GetDBTableName(), userLoyalty.GetDBColumnNames(),
				UserLoyalty.ColumnNames.userLoyaltyId.name() + " = ?",
				new String[] { String.valueOf(userLoyaltyId) }, null,
				null, null);

		if (loyaltyCursor != null && loyaltyCursor.getCount() > 0)
		{
			loyaltyCursor.moveToFirst();
			userLoyalty = userLoyalty.ObjectAtCursor(this, loyaltyCursor);
		}
		else
		{
			userLoyalty = null;
		}
		if (loyaltyCursor != null)
		{
			loyaltyCursor.close();
		}
		return userLoyalty;
	}

	/**
	 * Returns null, not an empty list, when no special matches, so callers must check for null
	 * before iterating.
	 */
	public List<PlaceSpecial> fetchLoyaltyPlaceSpecials(int placeLoyaltyId)
	{
		PlaceSpecial place = new PlaceSpecial();
		List<PlaceSpecial> placeSpecials = new ArrayList<>();
		Cursor cursor = mDatabase.query(place.GetDBTableName(), place.GetDBColumnNames(),
				PlaceRewardsItem.ColumnNames.placeLoyaltyId.name() + " = ?",
				new String[] { String.valueOf(placeLoyaltyId) }, null,
				null, null, null);

		if (cursor != null && cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			while (! cursor.isAfterLast())
			{
				PlaceSpecial foundPlace = (PlaceSpecial) place.ObjectAtCursor(this, cursor);
				placeSpecials.add(foundPlace);
				cursor.moveToNext();
			}
		}
		else
		{
			placeSpecials = null;
		}
		if (cursor != null)
		{
			cursor.close();
		}
		return placeSpecials;
	}

	/**
	 * Returns the first loyalty row with the given id, or null when there is none.
	 */
	public PlaceLoyalty fetchPlaceLoyalty(long placeLoyaltyId)
	{
		PlaceLoyalty loyalty = new PlaceLoyalty();
		Cursor loyaltyCursor = mDatabase.query(loyalty.GetDBTableName(), loyalty.GetDBColumnNames(),
				PlaceLoyalty.ColumnNames.placeLoyaltyId.name() + " = ?",
				new String[] { String.valueOf(placeLoyaltyId) }, null,
				null, null);

		if (loyaltyCursor != null && loyaltyCursor.getCount() > 0)
		{
			loyaltyCursor.moveToFirst();
			loyalty = loyalty.ObjectAtCursor(this, loyaltyCursor);
		}
		else
		{
			loyalty = null;
		}
		if (loyaltyCursor != null)
		{
			loyaltyCursor.close();
		}
		return loyalty;
	}

	/**
	 * Returns only the first place loyalty row linked to the user loyalty id, or null when there
	 * is none. Any rows after the first are not read.
	 */
	public PlaceLoyalty fetchUserPlaceLoyalties(int userLoyaltyId)
	{
		PlaceLoyalty loyalty = new PlaceLoyalty();
		Cursor loyaltyCursor = mDatabase.query(loyalty.GetDBTableName(), loyalty.GetDBColumnNames(),
				PlaceLoyalty.ColumnNames.userLoyaltyId.name() + " = ?",
				new String[] { String.valueOf(userLoyaltyId) }, null,
				null, null, null);

		if (loyaltyCursor != null && loyaltyCursor.getCount() > 0)
		{
			loyaltyCursor.moveToFirst();
			loyalty = loyalty.ObjectAtCursor(this, loyaltyCursor);
		}
		else
		{
			loyalty = null;
		}
		if (loyaltyCursor != null)
		{
			loyaltyCursor.close();
		}
		return loyalty;
	}

	/**
	 * Returns null instead of an empty list when the panel has no stored results.
	 */
	public ArrayList<LabTestResult> fetchLabTestResultsFromLabPanelId(long labPanelId)
	{
		LabTestResult result = new LabTestResult();
		ArrayList<LabTestResult> results = new ArrayList<>();
		Cursor cursor = mDatabase.query(result.GetDBTableName(), result.GetDBColumnNames(),
				LabTestResult.ColumnNames.labPanelId.name() + " = ?",
				new String[] { String.valueOf(labPanelId) }, null,
				null, null, null);

		if (cursor != null && cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			while (! cursor.isAfterLast())
			{
				LabTestResult labResult = (LabTestResult) result.ObjectAtCursor(this, cursor);
				results.add(labResult);
				cursor.moveToNext();
			}
		}
		else
		{
			results = null;
		}
		if (cursor != null)
		{
			cursor.close();
		}
		return results;
	}

	/**
	 * Ordered by pointsToRedeem ascending, so a reward costing 50 points comes before one costing
	 * 200. Returns null when the loyalty has no rewards.
	 */
	public ArrayList<PlaceRewardsItem> fetchLoyaltyPlaceRewards(int placeLoyaltyId)
	{
		ArrayList<PlaceRewardsItem> placeRewardsItemList = new ArrayList<>();
		PlaceRewardsItem placeRewardsItem = new PlaceRewardsItem();
		Cursor cursor = mDatabase.query(placeRewardsItem.GetDBTableName(), placeRewardsItem.GetDBColumnNames(),
				PlaceRewardsItem.ColumnNames.placeLoyaltyId.name() + " = ?",
				new String[] { String.valueOf(placeLoyaltyId) }, null,
				null, PlaceRewardsItem.ColumnNames.pointsToRedeem.name() + " ASC", null);

		if (cursor != null && cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			while (! cursor.isAfterLast())
			{
				PlaceRewardsItem foundPlaceRewardsItem = placeRewardsItem.ObjectAtCursor(this, cursor);
				placeRewardsItemList.add(foundPlaceRewardsItem);
				cursor.moveToNext();
			}
		}
		else
		{
			placeRewardsItemList = null;
		}
		if (cursor != null)
		{
			cursor.close();
		}
		return placeRewardsItemList;
	}

	/**
	 * Unordered, and returns null rather than an empty list when the loyalty has no actions.
	 */
	public ArrayList<PlaceActionsItem> fetchLoyaltyPlaceActions(int placeLoyaltyId)
	{
		ArrayList<PlaceActionsItem> placeActionsItemList = new ArrayList<>();
		PlaceActionsItem placeActionsItem = new PlaceActionsItem();
		Cursor cursor = mDatabase.query(placeActionsItem.GetDBTableName(), placeActionsItem.GetDBColumnNames(),
				PlaceActionsItem.ColumnNames.placeLoyaltyId.name() + " = ?",
				new String[] { String.valueOf(placeLoyaltyId) }, null,
				null, null, null);

		if (cursor != null && cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			while (! cursor.isAfterLast())
			{
				PlaceActionsItem foundActionsItem = placeActionsItem.ObjectAtCursor(this, cursor);
				placeActionsItemList.add(foundActionsItem);
				cursor.moveToNext();
			}
		}
		else
		{
			placeActionsItemList = null;
		}
		if (cursor != null)
		{
			cursor.close();
		}
		return placeActionsItemList;
	}

	/**
	 * Returns places not flagged deletedFromUserPlaces, ascending by the second column.
	 * markAllPlacesAsDeletedByUser sets that flag on every row, so right after it this returns an
	 * empty list until rows are written with the flag cleared.
	 */
	public ArrayList<Place> fetchUsersProviders(int limit)
	{
		Place place = new Place();
		ArrayList<Place> places = new ArrayList<>();
		Cursor placeCursor = mDatabase.query(place.GetDBTableName(), place.GetDBColumnNames(),
				Place.ColumnNames.deletedFromUserPlaces.name() + " = 0",
				null, null,	null,
				place.GetDBColumnNames()[1] + " ASC", String.valueOf(limit));
		if (placeCursor != null && placeCursor.getCount() > 0)
		{
			placeCursor.moveToFirst();
			while (! placeCursor.isAfterLast())
			{
				Place foundPlace = place.ObjectAtCursor(this, placeCursor);
				places.add(foundPlace);
				placeCursor.moveToNext();
			}
		}
		if (placeCursor != null)
		{
			placeCursor.close();
		}
		return places;
	}

	/**
	 * Keeps animals that are not user-deleted and are either marked active by the user or both not
	 * inactive and not deceased. For example, a deceased animal with userMarkedActive = 1 is
	 * listed here.
	 */
	public ArrayList<Animal> fetchAllActiveAnimals(int limit)
	{
		Animal animal = new Animal();
		ArrayList<Animal> animals = new ArrayList<>();
		Cursor animalCursor = mDatabase.query(animal.GetDBTableName(), animal.GetDBColumnNames(),
				Animal.ColumnNames.isUserDeleted.name() + " = 0 AND (" +
						Animal.ColumnNames.userMarkedActive.name() + " = 1 OR " +
						"(" + Animal.ColumnNames.inactive.name() + " = 0 AND " +
						Animal.ColumnNames.isDeceased.name() + " = 0)) ",
				null, null,	null,
				animal.GetDBColumnNames()[1] + " ASC", String.valueOf(limit));
		if (animalCursor != null && animalCursor.getCount() > 0)
		{
			animalCursor.moveToFirst();
			while (! animalCursor.isAfterLast())
			{
				Animal foundAnimal = animal.ObjectAtCursor(this, animalCursor);
				// Runs a second query for each animal while the outer cursor is still open,
				// looking up the AnimalAdditionalData row whose second column equals animalId.
				// additionalData stays null when no such row exists, and a limit of 50 can mean up
				// to 51 queries.
				AnimalAdditionalData additionalData = (AnimalAdditionalData) fetchObjectById(new AnimalAdditionalData(), foundAnimal.animalId);
				foundAnimal.additionalData = additionalData;
				animals.add(foundAnimal);
				animalCursor.moveToNext();
			}
		}
		if (animalCursor != null)
		{
			animalCursor.close();
		}
		return animals;
	}

	/**
	 * With 0/1 flags, this is the complement of fetchAllActiveAnimals among rows that are not
	 * user-deleted. An animal appears here only when the user has not marked it active and it is
	 * inactive or deceased.
	 */
	public ArrayList<Animal> fetchAllInactiveAnimals(int limit)
	{
		Animal animal = new Animal();
		ArrayList<Animal> animals = new ArrayList<>();
		Cursor animalCursor = mDatabase.query(animal.GetDBTableName(), animal.GetDBColumnNames(),
				Animal.ColumnNames.isUserDeleted.name() + " = 0 AND (" +
						Animal.ColumnNames.userMarkedActive.name() + " = 0 AND (" +
						Animal.ColumnNames.inactive.name() + " = 1 OR " +
						Animal.ColumnNames.isDeceased.name() + " = 1 )) ",
				null, null,	null,
				animal.GetDBColumnNames()[1] + " ASC", String.valueOf(limit));
		if (animalCursor != null && animalCursor.getCount() > 0)
		{
			animalCursor.moveToFirst();
			while (! animalCursor.isAfterLast())
			{
				Animal foundAnimal = animal.ObjectAtCursor(this, animalCursor);
				AnimalAdditionalData additionalData = (AnimalAdditionalData) fetchObjectById(new AnimalAdditionalData(), foundAnimal.animalId);
				foundAnimal.additionalData = additionalData;
				animals.add(foundAnimal);
				animalCursor.moveToNext();
			}
		}
		if (animalCursor != null)
		{
			animalCursor.close();
		}
		return animals;
	}

	/**
	 * The ordering column is picked by using the position constant's ordinal as an index into the
	 * column array. That holds only while the ColumnNames enum lists columns in the same order as
	 * GetDBColumnNames. The limit is fixed at 10 whatever the caller needs, so an eleventh service
	 * is never returned.
	 */
	public ArrayList<Service> fetchServicesInFramework(long frameworkId)
	{
		ArrayList<Service> services = new ArrayList<>();
		Service service = new Service();
		Cursor serviceCursor = mDatabase.query(service.GetDBTableName(), service.GetDBColumnNames(),
				Service.ColumnNames.frameworkId.name() + " = ?",
				new String[] { String.valueOf(frameworkId) }, null,
				null, service.GetDBColumnNames()[Service.ColumnNames.position.ordinal()] + " DESC", String.valueOf(10));
		if (serviceCursor != null && serviceCursor.getCount() > 0)
		{
			serviceCursor.moveToFirst();
			while (! serviceCursor.isAfterLast())
			{
				Service foundService = service.ObjectAtCursor(this, serviceCursor);
				services.add(foundService);
				serviceCursor.moveToNext();
			}
		}
		if (serviceCursor != null)
		{
			serviceCursor.close();
		}
		return services;
	}

	/**
	 * Collects every matching provider service in ascending displayOrder but returns only the
	 * first one, the one with the lowest displayOrder, or null when none match.
	 */
	public ProviderService fetchProviderServicesForPlaceSpecialId(long placeSpecialId)
	{
		ArrayList<ProviderService> providerServices = new ArrayList<>();
		ProviderService providerService = new ProviderService();
		Cursor providerServiceCursor = mDatabase.query(providerService.GetDBTableName(), providerService.GetDBColumnNames(),
				ProviderService.ColumnNames.placeSpecialId.name() + " = ?",
				new String[] { String.valueOf(placeSpecialId) }, null,
				null, ProviderService.ColumnNames.displayOrder.name() + " ASC", null);
		if (providerServiceCursor != null && providerServiceCursor.getCount() > 0)
		{
			providerServiceCursor.moveToFirst();
			while (! providerServiceCursor.isAfterLast())
			{
				ProviderService foundProviderService = providerService.ObjectAtCursor(this, providerServiceCursor);
				providerServices.add(foundProviderService);
				providerServiceCursor.moveToNext();
			}
		}
		if (providerServiceCursor != null)
		{
			providerServiceCursor.close();
		}

		return providerServices.isEmpty() ? null : providerServices.get(0);
	}

	/**
	 * Returns all provider services for the place in ascending displayOrder with no limit, or an
	 * empty list when there are none.
	 */
	public ArrayList<ProviderService> fetchProviderServicesForPlace(long placeId)
	{
		ArrayList<ProviderService> providerServices = new ArrayList<>();
		ProviderService providerService = new ProviderService();
		Cursor providerServiceCursor = mDatabase.query(providerService.GetDBTableName(), providerService.GetDBColumnNames(),
				ProviderService.ColumnNames.placeId.name() + " = ?",
				new String[] { String.valueOf(placeId) }, null,
				null, ProviderService.ColumnNames.displayOrder.name() + " ASC", null);
		if (providerServiceCursor != null && providerServiceCursor.getCount() > 0)
		{
			providerServiceCursor.moveToFirst();
			while (! providerServiceCursor.isAfterLast())
			{
				ProviderService foundProviderService = providerService.ObjectAtCursor(this, providerServiceCursor);
				providerServices.add(foundProviderService);
				providerServiceCursor.moveToNext();
			}
		}
		if (providerServiceCursor != null)
		{
			providerServiceCursor.close();
		}

		return providerServices;
	}

	/**
	 * Saves newObject's related objects first, even when no column of the row itself changes.
	 * GetUpdateValues on the stored object supplies the columns to write, and an empty result
	 * skips the UPDATE and returns false. The row is addressed by its local _id concatenated into
	 * the clause, and true means at least one row was changed.
	 */
	public boolean updateObjectIfNeeded(GalmezoModelObject originalObject, GalmezoModelObject newObject)
	{
		newObject.CreateRelatedObjects(this);
		ContentValues newContentValues = originalObject.GetUpdateValues(newObject);
		if (newContentValues.size() > 0) {
			return mDatabase.update(originalObject.GetDBTableName(), newContentValues,
					"_id =" + originalObject.GetLocalPrimaryKey(), null) > 0;
		}
		return false;
	}

	/**
	 * Deletes by the model's local primary key, which has to name an existing row for the call to
	 * return true.
	 */
	public boolean deleteObject(GalmezoModelObject deleteObject)
	{
		return mDatabase.delete(deleteObject.GetDBTableName(),
				"_id =" + deleteObject.GetLocalPrimaryKey(), null) > 0;
	}

	/**
	 * Returns true only when delete reports a positive count. An already empty table returns
	 * false, and a closed database returns false without any delete being issued.
	 */
	public boolean deleteAllObjectsInTable(String tableName)
	{
		boolean deleted = false;
		if (mDatabase.isOpen())
		{
			deleted = mDatabase.delete(tableName, null, null) > 0;
		}

		return deleted;
	}

	/**
	 * Each call sits on the left of && so it always runs. With deletedAll on the left, the first
	 * false would short-circuit and skip every later table. The result is true only if every
	 * listed table reported deleted rows, so one empty table makes it false even though all the
	 * tables were still cleared.
	 */
	public boolean deleteAllObjectsInDB()
	{
		boolean deletedAll = true;
		deletedAll = deleteAllObjectsInTable(ImageLinks.DB_TABLE_NAME) && deletedAll;
		deletedAll = deleteAllObjectsInTable(Animal.DB_TABLE_NAME) && deletedAll;
		deletedAll = deleteAllObjectsInTable(Note.DB_TABLE_NAME) && deletedAll;
		deletedAll = deleteAllObjectsInTable(InAppNotification.DB_TABLE_NAME) && deletedAll;
		deletedAll = deleteAllObjectsInTable(Appointment.DB_TABLE_NAME) && deletedAll;
		deletedAll = deleteAllObjectsInTable(Service.DB_TABLE_NAME) && deletedAll;
		deletedAll = deleteAllObjectsInTable(Framework.DB_TABLE_NAME) && deletedAll;
		deletedAll = deleteAllObjectsInTable(Device.DB_TABLE_NAME) && deletedAll;
		deletedAll = deleteAllObjectsInTable(ProviderService.DB_TABLE_NAME) && deletedAll;
		deletedAll = deleteAllObjectsInTable(Reminder.DB_TABLE_NAME) && deletedAll;
		deletedAll = deleteAllObjectsInTable(Prescription.DB_TABLE_NAME) && deletedAll;
		deletedAll = deleteAllObjectsInTable(Place.DB_TABLE_NAME) && deletedAll;
		deletedAll = deleteAllObjectsInTable(User.DB_TABLE_NAME) && deletedAll;
		// These four tables are named by literal strings here and again in onUpgrade, so renaming
		// one of them means changing both places.
		deletedAll = deleteAllObjectsInTable("user_loyalty") && deletedAll;
		deletedAll = deleteAllObjectsInTable("place_loyalty") && deletedAll;
		deletedAll = deleteAllObjectsInTable("place_rewards_item") && deletedAll;
		deletedAll = deleteAllObjectsInTable("place_actions_item") && deletedAll;
		deletedAll = deleteAllObjectsInTable(LabPanel.DB_TABLE_NAME) && deletedAll;
		deletedAll = deleteAllObjectsInTable(LabTestResult.DB_TABLE_NAME) && deletedAll;
		deletedAll = deleteAllObjectsInTable(PlaceReference.DB_TABLE_NAME) && deletedAll;
		deletedAll = deleteAllObjectsInTable("place_specials") && deletedAll;
		deletedAll = deleteAllObjectsInTable(AnimalAdditionalData.DB_TABLE_NAME) && deletedAll;

		return deletedAll;
	}

	/**
	 * Sets existsOnServer to 0 on every provider service of the place, because the boolean false
	 * is stored as 0, ready for deleteProviderServicesNotOnServer. Returns true only when the
	 * updated row count equals place.providerServices.size(). With 3 stored rows and a list of 2
	 * it returns false, although all 3 rows were flagged. place.providerServices must be non-null.
	 */
	public boolean markPlaceProviderServicesNotOnServer(Place place)
	{
		if (place == null)
			return false;

		ContentValues newContentValues = new ContentValues();
		newContentValues.put("existsOnServer", false);
		if (newContentValues.size() > 0) {
			return mDatabase.update(ProviderService.DB_TABLE_NAME, newContentValues,
					"placeId = ?", new String[] { String.valueOf(place.placeId) }) ==
					place.providerServices.size();
		}
		return false;
	}

	/**
	 * Removes the place's provider services still flagged 0. Returns true if any were removed, and
	 * false for a null place or when every row had been set back to 1.
	 */
	public boolean deleteProviderServicesNotOnServer(Place place)
	{
		boolean deleted = false;
		if (place == null)
			return deleted;

		deleted = mDatabase.delete(ProviderService.DB_TABLE_NAME,
				"placeId = ? AND existsOnServer = 0",
				new String[] { String.valueOf(place.placeId) }) > 0;

		return deleted;
	}

	/**
	 * Flags every place row, with no filter, as removed from the user's places. Returns true once
	 * the update is issued, whatever the row count.
	 */
	public boolean markAllPlacesAsDeletedByUser()
	{
		ContentValues newContentValues = new ContentValues();
		newContentValues.put("deletedFromUserPlaces", true);
		if (newContentValues.size() > 0) {
			mDatabase.update(Place.DB_TABLE_NAME, newContentValues, null, null);
			return true;
		}
		return false;
	}

	/**
	 * Needs a place with a framework whose id is positive; otherwise returns false without
	 * writing. Services are flagged by frameworkId, and true means the updated count equals
	 * framework.services.size(), for example 5 rows and 5 services.
	 */
	public boolean markPlaceServicesNotOnServer(Place place)
	{
		if (place == null || place.framework == null || place.framework.frameworkId <= 0)
			return false;

		ContentValues newContentValues = new ContentValues();
		newContentValues.put("existsOnServer", false);
		if (newContentValues.size() > 0) {
			return mDatabase.update(Service.DB_TABLE_NAME, newContentValues,
					"frameworkId = ?", new String[] { String.valueOf(place.framework.frameworkId) }) ==
					place.framework.services.size();
		}
		return false;
	}

	/**
	 * Uses the same guard as markPlaceServicesNotOnServer, then removes the framework's services
	 * still flagged 0.
	 */
	public boolean deletePlaceServicesNotOnServer(Place place)
	{
		boolean deleted = false;
		if (place == null || place.framework == null || place.framework.frameworkId <= 0)
			return deleted;

		deleted = mDatabase.delete(Service.DB_TABLE_NAME,
				"frameworkId = ? AND existsOnServer = 0",
				new String[] { String.valueOf(place.framework.frameworkId) }) > 0;

		return deleted;
	}

	/**
	 * Returns true when at least one reminder of the animal was flagged. Unlike the place
	 * variants, it does not compare the count against a list size.
	 */
	public boolean markAnimalRemindersNotOnServer(Animal animal)
	{
		if (animal == null)
			return false;

		ContentValues newContentValues = new ContentValues();
		newContentValues.put("existsOnServer", false);
		if (newContentValues.size() > 0) {
			return mDatabase.update(Reminder.DB_TABLE_NAME, newContentValues,
					"animalId = ?", new String[] { String.valueOf(animal.animalId) }) > 0;
		}
		return false;
	}

	/**
	 * Removes the animal's reminders still flagged 0 and returns true if any were removed.
	 */
	public boolean deleteAnimalRemindersNotOnServer(Animal animal)
	{
		boolean deleted = false;
		if (animal == null)
			return deleted;

		deleted = mDatabase.delete(Reminder.DB_TABLE_NAME,
				"animalId = ? AND existsOnServer = 0",
				new String[] { String.valueOf(animal.animalId) }) > 0;

		return deleted;
	}

	/**
	 * Flags all of the animal's prescriptions with 0 and returns true when at least one row was
	 * updated.
	 */
	public boolean markAnimalPrescriptionsNotOnServer(Animal animal)
	{
		if (animal == null)
			return false;

		ContentValues newContentValues = new ContentValues();
		newContentValues.put("existsOnServer", false);
		if (newContentValues.size() > 0) {
			return mDatabase.update(Prescription.DB_TABLE_NAME, newContentValues,
					"animalId = ?", new String[] { String.valueOf(animal.animalId) }) > 0;
		}
		return false;
	}

	/**
	 * Removes the animal's prescriptions still flagged 0 and returns true if any were removed.
	 */
	public boolean deleteAnimalPrescriptionsNotOnServer(Animal animal)
	{
		boolean deleted = false;
		if (animal == null)
			return deleted;

		deleted = mDatabase.delete(Prescription.DB_TABLE_NAME,
				"animalId = ? AND existsOnServer = 0",
				new String[] { String.valueOf(animal.animalId) }) > 0;

		return deleted;
	}

	/**
	 * Flags every animal row, whoever owns it. deleteAnimalsNotOnServer later removes every animal
	 * still at 0, so an animal has to be written back with the flag set between the two calls to
	 * survive.
	 */
	public boolean markAnimalsNotOnServer()
	{
		ContentValues newContentValues = new ContentValues();
		newContentValues.put("existsOnServer", false);
		if (newContentValues.size() > 0) {
			return mDatabase.update(Animal.DB_TABLE_NAME, newContentValues,
					 null, null) > 0;
		}
		return false;
	}


	/**
	 * Removes the animal's lab panels still flagged 0. Returns false for a null animal or when
	 * nothing was removed.
	 */
	public boolean deleteAnimalLabPanelsNotOnServer(Animal animal)
	{
		boolean deleted = false;
		if (animal == null)
			return deleted;

		deleted = mDatabase.delete(LabPanel.DB_TABLE_NAME,
				"animalId = ? AND existsOnServer = 0",
				new String[] { String.valueOf(animal.animalId) }) > 0;

		return deleted;
	}

	/**
	 * Has no null check, so animal must be non-null. Returns true when any of its panels was
	 * flagged.
	 */
	public boolean markAnimalLabPanelsNotOnServer(Animal animal)
	{
		ContentValues newContentValues = new ContentValues();
		newContentValues.put("existsOnServer", false);
		if (newContentValues.size() > 0) {
			return mDatabase.update(LabPanel.DB_TABLE_NAME, newContentValues,
					"animalId = ?",
					new String[] { String.valueOf(animal.animalId) }) > 0;
		}
		return false;
	}

	/**
	 * Deletes only from the animal table. The reminders, prescriptions and lab panels of the
	 * removed animals are not touched by this call.
	 */
	public boolean deleteAnimalsNotOnServer()
	{
		return mDatabase.delete(Animal.DB_TABLE_NAME,
				"existsOnServer = 0", null) > 0;
	}

	/**
	 * Flags every notification row with 0 and returns true when at least one row was updated.
	 */
	public boolean markNotificationsNotOnServer()
	{
		ContentValues newContentValues = new ContentValues();
		newContentValues.put("existsOnServer", false);
		if (newContentValues.size() > 0) {
			return mDatabase.update(InAppNotification.DB_TABLE_NAME, newContentValues, null, null) > 0;
		}
		return false;
	}

	/**
	 * Removes every notification still flagged 0 and returns true if any were removed.
	 */
	public boolean deleteNotificationsNotOnServer()
	{
		return mDatabase.delete(InAppNotification.DB_TABLE_NAME,
				"existsOnServer = 0", null) > 0;
	}

	/**
	 * Schema owner for the "petpartner" file at version 22. SQLiteOpenHelper runs onCreate or
	 * onUpgrade only when a database is requested from this helper.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper
	{
		/**
		 * When a database is requested from this helper and the stored version is lower,
		 * SQLiteOpenHelper passes the stored value to onUpgrade as oldVersion.
		 */
		private static final int DATABASE_VERSION = 22;
		private static final String DATABASE_NAME = "petpartner";

		DatabaseHelper(Context context)
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * Creates 22 tables on a fresh file, one for each model's DDL string.
		 */
		@Override
		public void onCreate(SQLiteDatabase database)
		{
			database.execSQL(ImageLinks.DB_CREATE_TABLE);
			database.execSQL(Device.DB_CREATE_TABLE);
			database.execSQL(User.DB_CREATE_TABLE);
			database.execSQL(Framework.DB_CREATE_TABLE);
			database.execSQL(Service.DB_CREATE_TABLE);
			database.execSQL(Place.DB_CREATE_TABLE);
			database.execSQL(Animal.DB_CREATE_TABLE);
			database.execSQL(Appointment.DB_CREATE_TABLE);
			database.execSQL(Note.DB_CREATE_TABLE);
			database.execSQL(InAppNotification.DB_CREATE_TABLE);
			database.execSQL(ProviderService.DB_CREATE_TABLE);
			database.execSQL(Reminder.DB_CREATE_TABLE);
			database.execSQL(Prescription.DB_CREATE_TABLE);
			database.execSQL(UserLoyalty.DB_CREATE_TABLE);
			database.execSQL(PlaceLoyalty.DB_CREATE_TABLE);
			database.execSQL(PlaceRewardsItem.DB_CREATE_TABLE);
			database.execSQL(PlaceActionsItem.DB_CREATE_TABLE);
			database.execSQL(PlaceSpecial.DB_CREATE_TABLE);
			database.execSQL(LabPanel.DB_CREATE_TABLE);
			database.execSQL(LabTestResult.DB_CREATE_TABLE);
			database.execSQL(PlaceReference.DB_CREATE_TABLE);
			database.execSQL(AnimalAdditionalData.DB_CREATE_TABLE);
		}

		/**
		 * Only the exact one-step upgrade from 6 to 7 keeps all data, by adding isNotaPlace with
		 * default 0. Every other upgrade drops and recreates the model tables except User and
		 * ImageLinks, which keep their rows. Any upgrade that crosses version 8 then adds two User
		 * columns. For example, going from 5 to 22 recreates the tables and adds sourcePlaceName
		 * and allowCalendarSync, while going from 6 to 7 only adds the Place column.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
		{
			if (oldVersion == 6 && newVersion == 7) {
				String alterPlaceQuery = "ALTER TABLE " + Place.DB_TABLE_NAME + " ADD "
						+ Place.ColumnNames.isNotaPlace.name() + " int DEFAULT '0'";

				database.execSQL(alterPlaceQuery);
			}
			else {
				// DROP TABLE IF EXISTS lets this run even when a table was never created in the
				// old file.
				database.execSQL("DROP TABLE IF EXISTS " + Device.DB_TABLE_NAME);
				database.execSQL("DROP TABLE IF EXISTS " + Framework.DB_TABLE_NAME);
				database.execSQL("DROP TABLE IF EXISTS " + Service.DB_TABLE_NAME);
				database.execSQL("DROP TABLE IF EXISTS " + Place.DB_TABLE_NAME);
				database.execSQL("DROP TABLE IF EXISTS " + Animal.DB_TABLE_NAME);
				database.execSQL("DROP TABLE IF EXISTS " + Appointment.DB_TABLE_NAME);
				database.execSQL("DROP TABLE IF EXISTS " + Note.DB_TABLE_NAME);
				database.execSQL("DROP TABLE IF EXISTS " + InAppNotification.DB_TABLE_NAME);
				database.execSQL("DROP TABLE IF EXISTS " + ProviderService.DB_TABLE_NAME);
				database.execSQL("DROP TABLE IF EXISTS " + Reminder.DB_TABLE_NAME);
				database.execSQL("DROP TABLE IF EXISTS " + Prescription.DB_TABLE_NAME);
				database.execSQL("DROP TABLE IF EXISTS place_loyalty");
				database.execSQL("DROP TABLE IF EXISTS user_loyalty");
				database.execSQL("DROP TABLE IF EXISTS place_rewards_item");
				database.execSQL("DROP TABLE IF EXISTS place_actions_item");
				database.execSQL("DROP TABLE IF EXISTS place_specials");
				database.execSQL("DROP TABLE IF EXISTS " + LabPanel.DB_TABLE_NAME);
				database.execSQL("DROP TABLE IF EXISTS " + LabTestResult.DB_TABLE_NAME);
				database.execSQL("DROP TABLE IF EXISTS " + PlaceReference.DB_TABLE_NAME);
				database.execSQL("DROP TABLE IF EXISTS " + AnimalAdditionalData.DB_TABLE_NAME);

				// User is not dropped, so on the one-step 1-to-2 upgrade its rows are kept and
				// gain emailNotify, pushNotify and smsNotify with defaults 0, 1 and 0.
				if (oldVersion == 1 && newVersion == 2) {
					String alterUserQuery = "ALTER TABLE " + User.DB_TABLE_NAME + " ADD "
							+ User.ColumnNames.emailNotify.name() + " int DEFAULT '0'";

					database.execSQL(alterUserQuery);
					alterUserQuery = "ALTER TABLE " + User.DB_TABLE_NAME + " ADD "
							+ User.ColumnNames.pushNotify.name() + " int DEFAULT '1'";
					database.execSQL(alterUserQuery);
					alterUserQuery = "ALTER TABLE " + User.DB_TABLE_NAME + " ADD "
							+ User.ColumnNames.smsNotify.name() + " int DEFAULT '0'";
					database.execSQL(alterUserQuery);
				}

				// Recreates the 20 dropped tables. User and ImageLinks are not recreated because
				// they were never dropped.
				database.execSQL(Device.DB_CREATE_TABLE);
				database.execSQL(Framework.DB_CREATE_TABLE);
				database.execSQL(Service.DB_CREATE_TABLE);
				database.execSQL(Place.DB_CREATE_TABLE);
				database.execSQL(Animal.DB_CREATE_TABLE);
				database.execSQL(Appointment.DB_CREATE_TABLE);
				database.execSQL(Note.DB_CREATE_TABLE);
				database.execSQL(InAppNotification.DB_CREATE_TABLE);
				database.execSQL(ProviderService.DB_CREATE_TABLE);
				database.execSQL(Reminder.DB_CREATE_TABLE);
				database.execSQL(Prescription.DB_CREATE_TABLE);
				database.execSQL(UserLoyalty.DB_CREATE_TABLE);
				database.execSQL(PlaceLoyalty.DB_CREATE_TABLE);
				database.execSQL(PlaceRewardsItem.DB_CREATE_TABLE);
				database.execSQL(PlaceActionsItem.DB_CREATE_TABLE);
				database.execSQL(PlaceSpecial.DB_CREATE_TABLE);
				database.execSQL(LabPanel.DB_CREATE_TABLE);
				database.execSQL(LabTestResult.DB_CREATE_TABLE);
				database.execSQL(PlaceReference.DB_CREATE_TABLE);
				database.execSQL(AnimalAdditionalData.DB_CREATE_TABLE);
			}
			// Targets User, which survives both branches, so the two columns are added once, when
			// stepping from below 8 to 8 or later. An upgrade starting at 8 or above skips this,
			// which avoids the duplicate-column error ALTER TABLE would raise.
			if (oldVersion < 8 && newVersion >= 8) {
				String alterUserQuery = "ALTER TABLE " + User.DB_TABLE_NAME + " ADD "
						+ User.ColumnNames.sourcePlaceName.name() + " text DEFAULT ''";

				database.execSQL(alterUserQuery);
				alterUserQuery = "ALTER TABLE " + User.DB_TABLE_NAME + " ADD "
						+ User.ColumnNames.allowCalendarSync.name() + " int DEFAULT '1'";
				database.execSQL(alterUserQuery);
			}
		}
	}
}
