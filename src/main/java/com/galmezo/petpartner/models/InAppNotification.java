/*
 * Models an in-app notification and moves it between the web service's JSON, a local SQLite table
 * and update diffs. The JSON constructor parses scalar fields, a UTC timestamp and nested related
 * objects. GetContentValues flattens the object into column values and reduces related objects to
 * their ids. ObjectAtCursor rebuilds an object from a row, reading columns by ColumnNames ordinal
 * and asking the loader for related objects by id. GetUpdateValues compares this stored copy with
 * a fresh one and returns only the columns that changed.
 */
package com.galmezo.petpartner.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.Expose;
import com.galmezo.petpartner.adapters.RelatedObjectLoader;
import com.galmezo.petpartner.webservices.JsonFieldReader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppNotification extends GalmezoModelObject {

	public static String DB_TABLE_NAME = "notifications";
	/**
	 * Each constant's ordinal is the integer used in JSON and in the notificationType column, so
	 * inserting or reordering constants shifts the meaning of every value already stored or sent.
	 */
	public static enum NotificationType {
		General,
		AppointmentRequestSent,
		AppointmentConfirmed,
		AppointmentReminder1,
		AppointmentReminder2,
		BusinessSuggestedAlternateDates,
		AppointmentThankYou,
		ReadyForPickup,
		ReturnReminder,
		Vaccination,
		AnnualExam,
		DaysBefore,
		NewClientSignUpRequest,
		NewClientSignUpRequestWithPets,
		NewClientSignUpRequestFollowUp,
		NewClientSignUpRequestFollowUpWithPets,
		NewClientSignUpRequestWithDiscount,
		WebApptRequested,
		BusinessSuggestedAlternateDatesToWebReq,
		NewClientSignUp,
		AddProvidersInstruction,
		AddMoreProvidersInstruction,
		NewClientSignUpRequestBPVC,
		ApptRequestToProvider,
		ApptFeedbackToProvider,
		ProviderDirectMessage,
		NewClientSignUpRequestCampaign,
		NewClientSignUpRequestCampaignNoPets,
		ApptClientReconfirmToProvider,
		MiniPetBoxCampaign,
		UnclaimedApptRequestToProvider,
		UnclaimedApptClientReconfirmToProvider,
		BirthdayMessage,
		LostClientPromo,
		AppUserMessage,
		APHIPromo,
		PrescriptionFollwup,
		TooManyEmailsFollowup,
		DealsFollowup,
		VFCPromo,
		ReviewFollowUp,
		AppUpdateV3,
		ToDoListIntro,
		LoyaltyPromo,
		LoyaltyRedemption,
		AppUpdateV4,
		LoyaltyDrip1FollowUp,
		LoyaltyDrip2FollowUp,
		LoyaltyDrip3FollowUp,
		ShareHSReminders,
		LoyaltyUnclaimedPoints,
		LoyaltyMonthlySpecial,
		LoyaltyQuarterly,
		UnrespondedApptsReminder,
		LabPanel,
		UpdateAndroidAppCampaign,
		Grooming,
		UpdateAppCampaign,
		LoyaltyExpirationReminder,
		MaverickUserSignUpCampaign,
		MassMessageRichText,
		VirtualCare,
		CareCredit,
		InsuranceEducation;
		/**
		 * Cached because values() builds a new array on every call, and lookups by ordinal happen
		 * for each parsed or loaded notification.
		 */
		public static final NotificationType[] valuesList = values();
		/**
		 * Keys at or past the end return null; with the 64 constants here, key 63 is
		 * InsuranceEducation and key 64 gives null, while a negative key throws
		 * ArrayIndexOutOfBoundsException.
		 */
		public static NotificationType fromKey(int key) {
			if (key >= valuesList.length)
				return null;
			return valuesList[key];
		}
	}
	/**
	 * Order must match the column order of DB_CREATE_TABLE and the cursor projection, because
	 * ObjectAtCursor reads each column by its ordinal here (_id is 0, notificationId is 1, and so
	 * on).
	 */
	public static enum ColumnNames {
		_id,
		notificationId,
		createDateTime,
		linkedURL,
		message,
		notificationType,
		hidden,
		subject,
		userId,
		appointmentId,
		placeId,
		imageId,
		animalId,
		existsOnServer,
		htmlMessage,
		placeConversationId;
		public static final ColumnNames[] valuesList = values();
	}

	
	/**
	 * Stays -1 until the object is loaded from a row; GetLocalPrimaryKey returns it.
	 */
	public long rowId = -1;
	/**
	 * Stays -1 until set from server JSON; equals and GetRemotePrimaryKey both rely on it.
	 */
	public long notificationId = -1;
	public String linkedURL = "";
	public String message = "";
	public NotificationType notificationType = NotificationType.General;
	public boolean hidden = false;
	public String subject = "";
	public boolean existsOnServer = true;
	/**
	 * Set to null when a timestamp string fails to parse, so readers must handle null.
	 */
	public Date createDateTime = new Date();
	/**
	 * Set only when the JSON carries an errorMessage; the other fields then keep their defaults.
	 */
	public Error errors = null;
	/**
	 * Related objects start as empty instances; code below treats an id of zero or less as "no
	 * link" and skips it.
	 */
	public ImageLinks image = new ImageLinks();
	public Place place = new Place();
	public User user = new User();
	public Appointment appointment = new Appointment();
	public Animal animal = new Animal();
	public String htmlMessage = "";
	public PlaceConversation placeConversation = new PlaceConversation();
	/**
	 * Excluded from Gson and filled only from the database column; getPlaceConversationId prefers
	 * the nested object's id over this one.
	 */
	@Expose(serialize=false, deserialize=false)
	public long placeConversationId = 0;

	public static final String DB_CREATE_TABLE = "create table "
			+ DB_TABLE_NAME + " (" + "_id integer primary key autoincrement, "
			+ ColumnNames.notificationId.name() + " int, " 
			+ ColumnNames.createDateTime.name() + " text, " 
			+ ColumnNames.linkedURL.name() + " text, " 
			+ ColumnNames.message.name() + " text, " 
			+ ColumnNames.notificationType.name() + " int, " 
			+ ColumnNames.hidden.name() + " int, " 
			+ ColumnNames.subject.name() + " text, " 
			+ ColumnNames.userId.name() + " int, " 
			+ ColumnNames.appointmentId.name() + " int, " 
			+ ColumnNames.placeId.name() + " int, "
			+ ColumnNames.imageId.name() + " int, "
			+ ColumnNames.animalId.name() + " int, "
			+ ColumnNames.existsOnServer.name() + " int, "
			+ ColumnNames.htmlMessage.name() + " text, "
			+ ColumnNames.placeConversationId.name() + " int "+ ");";

	public InAppNotification() {

	}
	
	/**
	 * Any JSONException, for example from getJSONObject on a non-object value, is printed and
	 * leaves the object partly filled with whatever was read before it.
	 */
	public InAppNotification(JSONObject jsonObject) {

		try {
			if (!jsonObject.isNull("errorMessage")) {
				errors = new Error(jsonObject);
				return;
			}
			notificationId = JsonFieldReader.readLong(jsonObject, ColumnNames.notificationId.name());
			linkedURL = JsonFieldReader.readString(jsonObject, ColumnNames.linkedURL.name());
			message = JsonFieldReader.readString(jsonObject, ColumnNames.message.name());
			try {
				// An out-of-range integer throws inside the array index and lands in the catch
				// below; with 64 constants, a value of 70 becomes General.
				notificationType = NotificationType.valuesList[JsonFieldReader.readInt(jsonObject, ColumnNames.notificationType.name())];						
			} catch (Exception e) {
				// Unknown notification types fall back to General
				notificationType = NotificationType.General;
			}
			subject = JsonFieldReader.readString(jsonObject, ColumnNames.subject.name());							
			String dateTimeString = JsonFieldReader.readString(jsonObject, ColumnNames.createDateTime.name());
			// Timestamps carry no zone suffix, so the formatter is pinned to UTC; GetContentValues
			// and ObjectAtCursor use the same pattern and zone, keeping stored text
			// round-trippable.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
			formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
			try {
				createDateTime = formatter.parse(dateTimeString);
			} catch (ParseException pe) {
				createDateTime = null;
			}
			// A nested object replaces its default only when the key is present and non-null; the
			// empty prototype's ObjectFromJSON builds the real instance.
			if (!jsonObject.isNull("appointment")) {
				Appointment obj = new Appointment();
				appointment = obj.ObjectFromJSON(jsonObject.getJSONObject("appointment"));
			}
			if (!jsonObject.isNull("place")) {
				Place obj = new Place();
				place = obj.ObjectFromJSON(jsonObject.getJSONObject("place"));
			}
			if (!jsonObject.isNull("user")) {
				User obj = new User();
				user = obj.ObjectFromJSON(jsonObject.getJSONObject("user"));
			}
			if (!jsonObject.isNull("image")) {
				ImageLinks obj = new ImageLinks();
				image = obj.ObjectFromJSON(jsonObject.getJSONObject("image"));
			}
			if (!jsonObject.isNull("animal")) {
				Animal obj = new Animal();
				animal = obj.ObjectFromJSON(jsonObject.getJSONObject("animal"));
			}
			// Anything built from server JSON is marked as existing on the server.
			existsOnServer = true;
			return;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Example: nested conversation id 0 and field 12 gives 12; nested id 9 gives 9 whatever the
	 * field holds.
	 */
	public long getPlaceConversationId() {
		if (placeConversation != null && placeConversation.getPlaceConversationId() > 0) {
			return placeConversation.getPlaceConversationId();
		} else {
			return placeConversationId;
		}
	}
	
	@Override
	public ContentValues GetContentValues() {
		// The _id column is never put, so inserts let the autoincrement assign the row id.
		ContentValues values = new ContentValues();
		values.put(ColumnNames.notificationId.name(), notificationId);
		values.put(ColumnNames.linkedURL.name(), linkedURL);
		values.put(ColumnNames.message.name(), message);
		try {
			// ordinal() throws only if notificationType is null; the catch then resets the field
			// on this object to General as well as writing it.
			values.put(ColumnNames.notificationType.name(), notificationType.ordinal());						
		} catch (Exception e) {
			// Missing notification type falls back to General
			notificationType = NotificationType.General;
			values.put(ColumnNames.notificationType.name(), notificationType.ordinal());
		}
		// Booleans are stored by SQLite as 1 or 0, which ObjectAtCursor turns back into booleans.
		values.put(ColumnNames.hidden.name(), hidden);
		values.put(ColumnNames.subject.name(), subject);
		values.put(ColumnNames.existsOnServer.name(), existsOnServer);
		// A related id is written only when positive, so an unlinked object leaves its column out
		// of the insert.
		if (image != null && image.imageId > 0) {
			values.put(ColumnNames.imageId.name(), image.imageId);
		}
		if (place != null && place.placeId > 0) {
			values.put(ColumnNames.placeId.name(), place.placeId);
		}
		if (user != null && user.userId > 0) {
			values.put(ColumnNames.userId.name(), user.userId);
		}
		if (appointment != null && appointment.appointmentId > 0) {
			values.put(ColumnNames.appointmentId.name(), appointment.appointmentId);
		}
		if (animal != null && animal.animalId > 0) {
			values.put(ColumnNames.animalId.name(), animal.animalId);
		}
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		// A null date is saved as empty text, which fails to parse when read back, so the date
		// returns as null again.
		String dateString = createDateTime != null ? formatter.format(createDateTime) : "";
		values.put(ColumnNames.createDateTime.name(), dateString);
		values.put(ColumnNames.htmlMessage.name(), htmlMessage);
		// The raw field is written first; the next put replaces it only when
		// getPlaceConversationId is positive, so the column ends up holding that method's result.
		values.put(ColumnNames.placeConversationId.name(), placeConversationId);
		if (getPlaceConversationId() > 0) {
			values.put(ColumnNames.placeConversationId.name(), getPlaceConversationId());
		}
		return values;
	}

	@Override
	public long GetLocalPrimaryKey() {
		return rowId;
	}

	@Override
	public long GetRemotePrimaryKey() {
		return notificationId;
	}
	
	/**
	 * Identity is the server id alone, so two notifications never sent to the server, both at -1,
	 * compare equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null) return false;
		if (o == this) return true;
		if (!(o instanceof InAppNotification)) return false;
		InAppNotification otherObj = (InAppNotification)o;
		return otherObj.notificationId == notificationId;
	}

	/**
	 * Returns 1, the position of notificationId in the cursor column order.
	 */
	@Override
	public int GetRemotePrimaryColumnIndex() {
		return ColumnNames.notificationId.ordinal();
	}
	
	/**
	 * Uses the same positive-id checks as GetContentValues, so each related id written to the row
	 * has its object handed to the loader.
	 */
	@Override
	public void CreateRelatedObjects(RelatedObjectLoader loader) {
		if (image != null && image.imageId > 0)
			loader.CreateDBObject(image);
		if (place != null && place.placeId > 0)
			loader.CreateDBObject(place);
		if (user != null && user.userId > 0)
			loader.CreateDBObject(user);
		if (appointment != null && appointment.appointmentId > 0)
			loader.CreateDBObject(appointment);
		if (animal != null && animal.animalId > 0)
			loader.CreateDBObject(animal);
	}

	/**
	 * Here this is the stored copy and tempObj the incoming one, which must be an
	 * InAppNotification or the cast throws. Only differing columns are returned, so an empty
	 * result means nothing to update.
	 */
	@Override
	public ContentValues GetUpdateValues(GalmezoModelObject tempObj) {
		ContentValues updateValues = new ContentValues();
		InAppNotification updatedNotification = (InAppNotification) tempObj;
		// existsOnServer can only be set to true here, never cleared.
		if (updatedNotification.existsOnServer)
			updateValues.put(ColumnNames.existsOnServer.name(), true);
		if (!updatedNotification.linkedURL.equals(linkedURL))
			updateValues.put(ColumnNames.linkedURL.name(), updatedNotification.linkedURL);
		if (!updatedNotification.message.equals(message))
			updateValues.put(ColumnNames.message.name(), updatedNotification.message);
		if (!updatedNotification.subject.equals(subject))
			updateValues.put(ColumnNames.subject.name(), updatedNotification.subject);
		if (updatedNotification.notificationType != notificationType) {
			try {
				updateValues.put(ColumnNames.notificationType.name(), updatedNotification.notificationType.ordinal());						
			} catch (Exception e) {
				// Missing notification type falls back to General
				updatedNotification.notificationType = NotificationType.General;
				updateValues.put(ColumnNames.notificationType.name(), updatedNotification.notificationType.ordinal());
			}
		}
		if (updatedNotification.hidden != hidden)
			updateValues.put(ColumnNames.hidden.name(), updatedNotification.hidden);
		// A stored link is replaced only by a different positive incoming id, and an incoming
		// missing or zero id never clears it. Example: stored 5 and incoming 0 gives no change;
		// incoming 7 writes 7. When nothing is stored, any positive incoming id is written. The
		// four blocks below follow the same rule.
		if (image != null && image.imageId != 0) {
			if (updatedNotification.image != null && updatedNotification.image.imageId > 0) {
				if (updatedNotification.image.imageId != image.imageId) {
					updateValues.put(ColumnNames.imageId.name(), updatedNotification.image.imageId);
				}
			}
		} else if (updatedNotification.image != null && updatedNotification.image.imageId > 0) {
			updateValues.put(ColumnNames.imageId.name(), updatedNotification.image.imageId);
		}
		if (place != null && place.placeId != 0) {
			if (updatedNotification.place != null && updatedNotification.place.placeId > 0) {
				if (updatedNotification.place.placeId != place.placeId) {
					updateValues.put(ColumnNames.placeId.name(), updatedNotification.place.placeId);
				}
			}
		} else if (updatedNotification.place != null && updatedNotification.place.placeId > 0) {
			updateValues.put(ColumnNames.placeId.name(), updatedNotification.place.placeId);
		}
		if (user != null && user.userId != 0) {
			if (updatedNotification.user != null && updatedNotification.user.userId > 0) {
				if (updatedNotification.user.userId != user.userId) {
					updateValues.put(ColumnNames.userId.name(), updatedNotification.user.userId);
				}
			}
		} else if (updatedNotification.user != null && updatedNotification.user.userId > 0) {
			updateValues.put(ColumnNames.userId.name(), updatedNotification.user.userId);
		}
		if (appointment != null && appointment.appointmentId != 0) {
			if (updatedNotification.appointment != null && updatedNotification.appointment.appointmentId > 0) {
				if (updatedNotification.appointment.appointmentId != appointment.appointmentId) {
					updateValues.put(ColumnNames.appointmentId.name(), updatedNotification.appointment.appointmentId);
				}
			}
		} else if (updatedNotification.appointment != null && updatedNotification.appointment.appointmentId > 0) {
			updateValues.put(ColumnNames.appointmentId.name(), updatedNotification.appointment.appointmentId);
		}
		if (animal != null && animal.animalId != 0) {
			if (updatedNotification.animal != null && updatedNotification.animal.animalId > 0) {
				if (updatedNotification.animal.animalId != animal.animalId) {
					updateValues.put(ColumnNames.animalId.name(), updatedNotification.animal.animalId);
				}
			}
		} else if (updatedNotification.animal != null && updatedNotification.animal.animalId > 0) {
			updateValues.put(ColumnNames.animalId.name(), updatedNotification.animal.animalId);
		}
		if (!updatedNotification.htmlMessage.equals(htmlMessage))
			updateValues.put(ColumnNames.htmlMessage.name(), updatedNotification.htmlMessage);
		// Only the incoming nested conversation supplies this column; the incoming plain
		// placeConversationId field is ignored.
		if (updatedNotification.placeConversation != null) {
			if (updatedNotification.placeConversation.getPlaceConversationId() > 0) {
					updateValues.put(ColumnNames.placeConversationId.name(), updatedNotification.placeConversation.getPlaceConversationId());
			}
		}
		return updateValues;
	}
	
	
	/**
	 * The cursor must list columns in ColumnNames order, as GetDBColumnNames returns them, since
	 * every read below is by ordinal.
	 */
	@Override
	public InAppNotification ObjectAtCursor(RelatedObjectLoader loader,	Cursor cursor) {
		InAppNotification newObj = new InAppNotification();
		newObj.rowId = cursor.getLong(ColumnNames._id.ordinal());
		newObj.notificationId = cursor.getInt(ColumnNames.notificationId.ordinal());
		newObj.linkedURL = cursor.getString(ColumnNames.linkedURL.ordinal());
		newObj.message = cursor.getString(ColumnNames.message.ordinal());
		try {
			newObj.notificationType = NotificationType.valuesList[cursor.getInt(ColumnNames.notificationType.ordinal())];
		} catch (Exception e) {
			// Unknown notification types fall back to General
			newObj.notificationType = NotificationType.General;
		}
		newObj.subject = cursor.getString(ColumnNames.subject.ordinal());
		// Any nonzero value means hidden, while existsOnServer below is true only for exactly 1.
		if (cursor.getInt(ColumnNames.hidden.ordinal()) != 0)
			newObj.hidden = true;
		newObj.existsOnServer = cursor.getInt(ColumnNames.existsOnServer.ordinal()) == 1;
		newObj.htmlMessage = cursor.getString(ColumnNames.htmlMessage.ordinal());
		newObj.placeConversationId = cursor.getInt(ColumnNames.placeConversationId.ordinal());
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			newObj.createDateTime = formatter.parse(cursor.getString(ColumnNames.createDateTime.ordinal()));
		} catch (ParseException pe) {
			newObj.createDateTime = null;
		}
		// Each related object is resolved by passing an empty prototype and the stored id to the
		// loader, and the result is cast back to the expected type.
		ImageLinks iLinks = new ImageLinks();
		newObj.image = (ImageLinks) loader.fetchObjectById(iLinks, cursor.getInt(ColumnNames.imageId.ordinal()));
		Place place = new Place();
		newObj.place = (Place) loader.fetchObjectById(place, cursor.getInt(ColumnNames.placeId.ordinal()));
		User user = new User();
		newObj.user = (User) loader.fetchObjectById(user, cursor.getInt(ColumnNames.userId.ordinal()));
		Appointment appt = new Appointment();
		newObj.appointment = (Appointment) loader.fetchObjectById(appt, cursor.getInt(ColumnNames.appointmentId.ordinal()));
		Animal animal = new Animal();
		newObj.animal = (Animal) loader.fetchObjectById(animal, cursor.getInt(ColumnNames.animalId.ordinal()));
		return newObj;
	}
	
	/**
	 * A null input gives null, not an empty notification.
	 */
	@Override
	public InAppNotification ObjectFromJSON(JSONObject jsonObject) {
		if (jsonObject != null) {
			return new InAppNotification(jsonObject);
		} else {
			return null;
		}
	}

	/**
	 * Builds a two-line header such as "From: <place name>" followed by "Date: <month d, yyyy>",
	 * or an empty string when the date, place or place name is missing. This formatter has no zone
	 * set, so it uses the device's default zone, unlike the UTC storage format.
	 */
	public String getFormattedMessenger() {
		if (createDateTime != null && place!= null && place.name != null) {
			SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM d, yyyy", Locale.US);
			String dateString = dateFormat.format(createDateTime);
			return "From: "+place.name+"\nDate: "+dateString;
		} else {
			return "";
		}
	}

	/**
	 * Returns the 16 names in enum order, which is the order ObjectAtCursor expects when it reads
	 * columns by ordinal.
	 */
	@Override
	public String[] GetDBColumnNames() {
		int count = ColumnNames.valuesList.length;
		String[] columnNames = new String[count];
		for (int i=0; i < count;i++) {
			columnNames[i] = ColumnNames.valuesList[i].toString();
		}
		return columnNames;
	}

	@Override
	public String GetDBTableName() {
		return DB_TABLE_NAME;
	}



}
