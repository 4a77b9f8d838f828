/*
 * Animal model for a pet, moved between three forms: server JSON (the JSONObject constructor and
 * ObjectFromJSON), a local SQLite row (DB_CREATE_TABLE, GetContentValues, GetUpdateValues,
 * ObjectAtCursor) and an Android Parcel (writeToParcel with the Parcel constructor and CREATOR).
 * ColumnNames is the shared key set: its names label the JSON fields and ContentValues keys, and
 * its ordinals are the cursor indexes. Dates are held as Date and stored as
 * "yyyy-MM-dd'T'HH:mm:ss" text, with create and modified times in UTC and the birth date in the
 * device's default zone. The image and additional-data objects are stored through a
 * RelatedObjectLoader rather than in this row.
 */
package com.galmezo.petpartner.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.galmezo.petpartner.adapters.RelatedObjectLoader;
import com.galmezo.petpartner.data.models.response.Breed;
import com.galmezo.petpartner.webservices.JsonFieldReader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class Animal extends GalmezoModelObject implements Parcelable
{
	/**
	 * -1 until a local row id is read from the cursor; GetLocalPrimaryKey returns it.
	 */
	public long rowId = -1;
	/**
	 * Server id, -1 until set from JSON or the cursor; it also keys the AnimalAdditionalData
	 * record.
	 */
	public long animalId = -1;
	public int age = 2;
	public String ageString = "";
	public Date birthDateTime = null;
	public String breed = "";
	/**
	 * Defaults to true, and the JSON constructor sets it true again; GetUpdateValues only ever
	 * writes a true value for it.
	 */
	public boolean existsOnServer = true;
	public boolean inactive = false;
	public boolean isDeceased = false;
	public boolean userMarkedActive = false;
	public boolean isUserDeleted = false;
	public boolean isInsuranceFocused = false;
	public String firstName = "";
	public String lastName = "";
	public String gender = "";
	public String species = "";
	public int noteCount = 0;
	public double weight = 0;
	public String weightUnits = "";
	public String food = "";
	public String rabiesTagNumber = "";
	public String microchipNumber = "";
	public String additionalNotes = "";
	public String catchPhrase = "";
	public String vetDataId = "";

	/**
	 * Both default to the moment of construction, so they keep that value if parsing fails in the
	 * JSON constructor or in ObjectAtCursor.
	 */
	public Date createDateTime = new Date();
	public Date modifiedDateTime = new Date();
	/**
	 * Not a column, not parcelled and not set anywhere here; the Expose flags tell Gson to skip it
	 * both ways when Gson is configured to honour Expose.
	 */
	@Expose(serialize = false, deserialize = false)
	public Breed breedData = null;

	/**
	 * Set only when the server JSON has an errorMessage, and in that case the JSON constructor
	 * fills nothing else.
	 */
	public Error errors = null;
	public ImageLinks image = new ImageLinks();
	/**
	 * Not parcelled; ObjectAtCursor loads it from the cache by animalId and CreateRelatedObjects
	 * saves it.
	 */
	public AnimalAdditionalData additionalData = null;
	public ArrayList<Reminder> reminders = new ArrayList<Reminder>();
	public ArrayList<Prescription> prescriptions = new ArrayList<Prescription>();
	public AnimalInsuranceDetail animalInsuranceDetail;

	@Override
	public void CreateRelatedObjects(RelatedObjectLoader dest)
	{
		// The image is stored as its own object; an id of 0 or less means there is no image to
		// save.
		if (image != null && image.imageId > 0)
			dest.CreateDBObject(image);
		if(additionalData != null) {
			// Keys the additional data to this animal before it is saved; passing its own
			// hasLabPanels leaves that flag unchanged.
			additionalData.animalId = animalId;
			saveAdditionalDataToCache(dest, additionalData.hasLabPanels);
		}
	}

	public String FullName()
	{
		// Example: firstName "Rex" and lastName "Smith" give "Rex Smith"; an empty or null
		// lastName gives "Rex" with no trailing space.
		String nm = firstName;
		if (TextUtils.isEmpty(lastName) == false)
			nm += " " + lastName;
		return nm;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	/* database definitions */
	public enum ColumnNames
	{
		/**
		 * The declaration order is the cursor column order: ObjectAtCursor reads by ordinal, so a
		 * cursor must project columns in this order, as GetDBColumnNames lists them. A new column
		 * has to be added here, to DB_CREATE_TABLE and to each read and write method.
		 */
		_id, animalId, age, birthDateTime, breed, existsOnServer, firstName,
		lastName, gender, createDateTime, modifiedDateTime, species,
		noteCount, imageId, inactive, isDeceased, userMarkedActive,
		isUserDeleted, ageString, weight, weightUnits, food,
		rabiesTagNumber, microchipNumber, additionalNotes, catchPhrase, vetDataId, insuranceBreed;

		// a neat trick to get a static copy of all of the ColumnNames values
		// basically allows you to use the enumerator as a finite set of strings
		public static final ColumnNames[] valuesList = ColumnNames.values();
	}

	// database creation SQL statement
	public static String DB_TABLE_NAME = "animals";

	/**
	 * Column order here differs from ColumnNames, so ObjectAtCursor's ordinals match only a cursor
	 * that projects columns in enum order, not the table's own order. Booleans are stored as int 0
	 * or 1 and dates as text.
	 */
	public static final String DB_CREATE_TABLE = "create table " + DB_TABLE_NAME
			+ " (_id integer primary key autoincrement, " + ColumnNames.animalId.name() + " int, "
			+ ColumnNames.age.name() + " int, " + ColumnNames.birthDateTime.name() + " text, "
			+ ColumnNames.breed.name() + " text, " + ColumnNames.existsOnServer.name() + " int, "
			+ ColumnNames.firstName.name() + " text, " + ColumnNames.lastName.name() + " text, "
			+ ColumnNames.gender.name() + " text, " + ColumnNames.createDateTime.name() + " text, "
			+ ColumnNames.modifiedDateTime.name() + " text, " + ColumnNames.species.name() + " text, "
			+ ColumnNames.noteCount.name() + " int, " + ColumnNames.imageId.name() + " int, "
			+ ColumnNames.inactive.name() + " int, " + ColumnNames.isDeceased.name() + " int, "
			+ ColumnNames.ageString.name() + " text, " + ColumnNames.weight.name() + " real, "
			+ ColumnNames.weightUnits.name() + " text, " + ColumnNames.food.name() + " real, "
			+ ColumnNames.rabiesTagNumber.name() + " text, " + ColumnNames.microchipNumber.name()
			+ " text, " + ColumnNames.additionalNotes.name() + " text, "
			+ ColumnNames.catchPhrase.name() + " text, " + ColumnNames.vetDataId.name() + " text, "
			+ ColumnNames.isUserDeleted.name() + " int, " + ColumnNames.userMarkedActive.name() + " int, "
			+ ColumnNames.insuranceBreed.name() + " text );";

	@Override
	public String[] GetDBColumnNames()
	{
		// Returns the enum names in declaration order, starting with _id, which is the projection
		// that ObjectAtCursor's ordinals expect.
		final int id = ColumnNames.valuesList.length;
		String[] names = new String[id];
		for (int i = 0; i < id; i++)
			names[i] = ColumnNames.valuesList[i].toString();
		return names;
	}

	@Override
	public String GetDBTableName()
	{
		return DB_TABLE_NAME;
	}

	@Override
	public long GetLocalPrimaryKey()
	{
		return rowId;
	}

	@Override
	public int GetRemotePrimaryColumnIndex()
	{
		// Ordinal 1, the position of animalId in that projection.
		return ColumnNames.animalId.ordinal();
	}

	@Override
	public long GetRemotePrimaryKey()
	{
		return animalId;
	}

	@Override
	public ContentValues GetContentValues()
	{
		// _id is left out so SQLite assigns it on insert; booleans are bound as 1 or 0.
		ContentValues cv = new ContentValues();
		cv.put(ColumnNames.animalId.name(), animalId);
		cv.put(ColumnNames.age.name(), age);
		cv.put(ColumnNames.breed.name(), breed);
		cv.put(ColumnNames.existsOnServer.name(), existsOnServer);
		cv.put(ColumnNames.firstName.name(), firstName);
		cv.put(ColumnNames.lastName.name(), lastName);
		cv.put(ColumnNames.gender.name(), gender);
		cv.put(ColumnNames.species.name(), species);
		cv.put(ColumnNames.noteCount.name(), noteCount);
		cv.put(ColumnNames.inactive.name(), inactive);
		cv.put(ColumnNames.isDeceased.name(), isDeceased);
		cv.put(ColumnNames.userMarkedActive.name(), userMarkedActive);
		cv.put(ColumnNames.isUserDeleted.name(), isUserDeleted);
		cv.put(ColumnNames.ageString.name(), ageString);
		cv.put(ColumnNames.weight.name(), weight);
		cv.put(ColumnNames.weightUnits.name(), weightUnits);
		cv.put(ColumnNames.food.name(), food);
		cv.put(ColumnNames.rabiesTagNumber.name(), rabiesTagNumber);
		cv.put(ColumnNames.microchipNumber.name(), microchipNumber);
		cv.put(ColumnNames.additionalNotes.name(), additionalNotes);
		cv.put(ColumnNames.catchPhrase.name(), catchPhrase);
		cv.put(ColumnNames.vetDataId.name(), vetDataId);

		// save insurance breed for this animal
		if(getAnimalInsuranceDetail() != null
				&& getAnimalInsuranceDetail().getInsuranceBreed() != null
				&& !getAnimalInsuranceDetail().getInsuranceBreed().isEmpty()
				) {
			cv.put(ColumnNames.insuranceBreed.name(), getAnimalInsuranceDetail().getInsuranceBreed());
		}

		// No imageId is put for an id of 0 or less, leaving the column unset on insert.
		if (image != null && image.imageId > 0)
			cv.put(ColumnNames.imageId.name(), image.imageId);
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss", Locale.US);

		// Formatted before the zone is switched below, so the birth date is written in the
		// device's default zone, the zone GetUpdateValues and ObjectAtCursor also use for it.
		if (birthDateTime != null) {
			String fmtDate = formatter.format(birthDateTime);
			cv.put(ColumnNames.birthDateTime.name(), fmtDate);
		}
		
		// From here on the formatter writes UTC, the zone in which the JSON constructor and
		// ObjectAtCursor parse these two times.
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

		String fmtCreate = formatter.format(createDateTime);
		cv.put(ColumnNames.createDateTime.name(), fmtCreate);

		String fmtModify = formatter.format(modifiedDateTime);
		cv.put(ColumnNames.modifiedDateTime.name(), fmtModify);

		return cv;
	}

	@Override
	public ContentValues GetUpdateValues(GalmezoModelObject other)
	{
		// Compares the incoming other against this object and returns only the columns whose
		// values differ, each set to other's value; other must be an Animal, or the cast throws
		// ClassCastException.
		ContentValues cv = new ContentValues();
		Animal otherObj = (Animal) other;
		
		// A true value is written whatever this object holds and false is never written, so this
		// method can mark a row as on the server but never clear that mark.
		if (otherObj.existsOnServer)
			cv.put(ColumnNames.existsOnServer.name(), otherObj.existsOnServer);

		if (otherObj.firstName.equals(firstName) == false)
			cv.put(ColumnNames.firstName.name(), otherObj.firstName);

		if (otherObj.lastName.equals(lastName) == false)
			cv.put(ColumnNames.lastName.name(), otherObj.lastName);

		if (otherObj.breed.equals(breed) == false)
			cv.put(ColumnNames.breed.name(), otherObj.breed);

		if (otherObj.gender.equals(gender) == false)
			cv.put(ColumnNames.gender.name(), otherObj.gender);

		if (otherObj.species.equals(species) == false)
			cv.put(ColumnNames.species.name(), otherObj.species);

		if (otherObj.age != age)
			cv.put(ColumnNames.age.name(), otherObj.age);
		
		if (otherObj.ageString.equals(ageString) == false)
			cv.put(ColumnNames.ageString.name(), otherObj.ageString);
		
		if (otherObj.noteCount != noteCount)
			cv.put(ColumnNames.noteCount.name(), otherObj.noteCount);
		
		if (otherObj.inactive != inactive)
			cv.put(ColumnNames.inactive.name(), otherObj.inactive);
		
		if (otherObj.isDeceased != isDeceased)
			cv.put(ColumnNames.isDeceased.name(), otherObj.isDeceased);

		if (otherObj.userMarkedActive != userMarkedActive)
			cv.put(ColumnNames.userMarkedActive.name(), otherObj.userMarkedActive);
		
		if (otherObj.isUserDeleted != isUserDeleted)
			cv.put(ColumnNames.isUserDeleted.name(), otherObj.isUserDeleted);
		
		// Doubles are compared exactly, so any difference, however small, is written.
		if (otherObj.weight != weight)
			cv.put(ColumnNames.weight.name(), otherObj.weight);
		
		if (otherObj.weightUnits.equals(weightUnits) == false)
			cv.put(ColumnNames.weightUnits.name(), otherObj.weightUnits);
		
		if (otherObj.food.equals(food) == false)
			cv.put(ColumnNames.food.name(), otherObj.food);
		
		if (otherObj.rabiesTagNumber.equals(rabiesTagNumber) == false)
			cv.put(ColumnNames.rabiesTagNumber.name(), otherObj.rabiesTagNumber);
		
		if (otherObj.microchipNumber.equals(microchipNumber) == false)
			cv.put(ColumnNames.microchipNumber.name(), otherObj.microchipNumber);
		
		if (otherObj.additionalNotes.equals(additionalNotes) == false)
			cv.put(ColumnNames.additionalNotes.name(), otherObj.additionalNotes);
		
		if (otherObj.catchPhrase.equals(catchPhrase) == false)
			cv.put(ColumnNames.catchPhrase.name(), otherObj.catchPhrase);

		if (otherObj.vetDataId.equals(vetDataId) == false)
			cv.put(ColumnNames.vetDataId.name(), otherObj.vetDataId);

		// A null birth date in other is never written, so an update cannot clear a stored birth
		// date.
		if (otherObj.birthDateTime != null
				&& otherObj.birthDateTime.equals(birthDateTime) == false) {
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss", Locale.US);
			// Uses the default zone, as GetContentValues does for birth dates, so both writes give
			// the same text for the same Date.
			formatter.setTimeZone(TimeZone.getDefault());
			String fmtDate = formatter.format(otherObj.birthDateTime);
			cv.put(ColumnNames.birthDateTime.name(), fmtDate);
		}

		// Example: stored image 5 and incoming 7 writes 7; incoming 5 or 0 writes nothing. With no
		// stored image (null or id 0), any incoming id above 0 is written.
		if (image != null && image.imageId != 0) {
			if (otherObj.image != null && otherObj.image.imageId > 0
					&& otherObj.image.imageId != image.imageId)
				cv.put(ColumnNames.imageId.name(), otherObj.image.imageId);
		} else if (otherObj.image != null && otherObj.image.imageId > 0)
			cv.put(ColumnNames.imageId.name(), otherObj.image.imageId);

		// Written whenever other has a non-empty insurance breed, even if it equals the stored
		// one; an empty or missing one leaves the stored column as it is.
		if(otherObj.animalInsuranceDetail != null
				&& otherObj.animalInsuranceDetail.getInsuranceBreed() != null
				&& !otherObj.animalInsuranceDetail.getInsuranceBreed().isEmpty())
			cv.put(ColumnNames.insuranceBreed.name(), otherObj.animalInsuranceDetail.getInsuranceBreed());


		return cv;
	}

	// the CREATOR that will vend out copies of the Parcelable Animal
	public static final Parcelable.Creator<Animal> CREATOR = new Parcelable.Creator<Animal>()
	{
		@Override
		public Animal createFromParcel(Parcel in)
		{
			return new Animal(in);
		}

		@Override
		public Animal[] newArray(int size)
		{
			return new Animal[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Fields must be read back in exactly this order and with the same types by the Parcel
		// constructor; changing one side alone misreads every later field.
		dest.writeLong(rowId);
		dest.writeLong(animalId);
		dest.writeInt(age);
		dest.writeString(ageString);
		// A null date is sent as -1, which the reader turns back into null.
		long dt = -1;
		if (birthDateTime != null)
			dt = birthDateTime.getTime();
		dest.writeLong(dt);
		dest.writeString(breed);
		// Booleans go as single bytes, 1 for true and 0 for false.
		dest.writeByte((byte) (existsOnServer ? 1 : 0));
		dest.writeByte((byte) (inactive ? 1 : 0));
		dest.writeByte((byte) (isDeceased ? 1 : 0));
		dest.writeByte((byte) (userMarkedActive ? 1 : 0));
		dest.writeByte((byte) (isUserDeleted ? 1 : 0));
		dest.writeString(firstName);
		dest.writeString(lastName);
		dest.writeString(gender);
		dest.writeString(species);
		dest.writeInt(noteCount);
		dest.writeDouble(weight);
		dest.writeString(weightUnits);
		dest.writeString(food);
		dest.writeString(rabiesTagNumber);
		dest.writeString(microchipNumber);
		dest.writeString(additionalNotes);
		dest.writeString(catchPhrase);
		dest.writeString(vetDataId);
		dt = -1;
		if (createDateTime != null)
			dt = createDateTime.getTime();
		dest.writeLong(dt);
		dt = -1;
		if (modifiedDateTime != null)
			dt = modifiedDateTime.getTime();
		dest.writeLong(dt);
		// breedData and additionalData are not written, so a copy made from the parcel has them as
		// null.
		dest.writeParcelable(errors, flags);
		dest.writeParcelable(image, flags);
		// writeList writes each element as a parcel value, so Reminder and Prescription entries
		// must be types Parcel can write.
		dest.writeList(reminders);
		dest.writeList(prescriptions);
		dest.writeParcelable(animalInsuranceDetail, flags);
	}

	protected Animal(Parcel in)
	{
		rowId = in.readLong();
		animalId = in.readLong();
		age = in.readInt();
		ageString = in.readString();
		long dt = in.readLong();
		birthDateTime = (dt == -1 ? null : new Date(dt));
		breed = in.readString();
		existsOnServer = in.readByte() != 0;
		inactive = in.readByte() != 0;
		isDeceased = in.readByte() != 0;
		userMarkedActive = in.readByte() != 0;
		isUserDeleted = in.readByte() != 0;
		firstName = in.readString();
		lastName = in.readString();
		gender = in.readString();
		species = in.readString();
		noteCount = in.readInt();
		weight = in.readDouble();
		weightUnits = in.readString();
		food = in.readString();
		rabiesTagNumber = in.readString();
		microchipNumber = in.readString();
		additionalNotes = in.readString();
		catchPhrase = in.readString();
		vetDataId = in.readString();
		dt = in.readLong();
		createDateTime = (dt == -1 ? null : new Date(dt));
		dt = in.readLong();
		modifiedDateTime = (dt == -1 ? null : new Date(dt));
		errors = in.readParcelable(Error.class.getClassLoader());
		image = in.readParcelable(ImageLinks.class.getClassLoader());
		// readList appends to the list passed in, so a fresh list is made first; the class loaders
		// let Parcel rebuild the element and nested types.
		reminders = new ArrayList<Reminder>();
		in.readList(reminders, Reminder.class.getClassLoader());
		prescriptions = new ArrayList<Prescription>();
		in.readList(prescriptions, Prescription.class.getClassLoader());
		animalInsuranceDetail = in.readParcelable(AnimalInsuranceDetail.class.getClassLoader());
	}

	/**
	 * Leaves every field at its declared default; ObjectAtCursor starts from this.
	 */
	public Animal()
	{
	}

	public Animal(JSONObject object)
	{
		try
		{
			// isNull is true both for a missing key and a JSON null, so only a present, non-null
			// errorMessage marks an error response.
			if (!object.isNull("errorMessage"))
			{
				errors = new Error(object);
				return;
			}
			existsOnServer = true;
			// Each value is read under its ColumnNames name, so the server's field names must
			// match the enum names.
			animalId = JsonFieldReader.getLong(object, ColumnNames.animalId.name());
			age = JsonFieldReader.getInt(object, ColumnNames.age.name());
			ageString = JsonFieldReader.getString(object, ColumnNames.ageString.name());
			breed = JsonFieldReader.getString(object, ColumnNames.breed.name());
			firstName = JsonFieldReader.getString(object, ColumnNames.firstName.name());
			lastName = JsonFieldReader.getString(object, ColumnNames.lastName.name());
			gender = JsonFieldReader.getString(object, ColumnNames.gender.name());
			species = JsonFieldReader.getString(object, ColumnNames.species.name());
			noteCount = JsonFieldReader.getInt(object, ColumnNames.noteCount.name());

			weight = JsonFieldReader.getDouble(object,
					ColumnNames.weight.name());
			weightUnits = JsonFieldReader.getString(object,
					ColumnNames.weightUnits.name());
			food = JsonFieldReader.getString(object, ColumnNames.food.name());
			rabiesTagNumber = JsonFieldReader.getString(object, ColumnNames.rabiesTagNumber.name());
			microchipNumber = JsonFieldReader.getString(object, ColumnNames.microchipNumber.name());
			additionalNotes = JsonFieldReader.getString(object, ColumnNames.additionalNotes.name());
			catchPhrase = JsonFieldReader.getString(object, ColumnNames.catchPhrase.name());
			vetDataId = JsonFieldReader.getString(object, ColumnNames.vetDataId.name());
			
			inactive = JsonFieldReader.getBoolean(object, ColumnNames.inactive.name());
			isDeceased = JsonFieldReader.getBoolean(object, ColumnNames.isDeceased.name());
			isUserDeleted = JsonFieldReader.getBoolean(object, ColumnNames.isUserDeleted.name());
			userMarkedActive = JsonFieldReader.getBoolean(object, ColumnNames.userMarkedActive.name());

			String cDate = JsonFieldReader.getString(object,
					ColumnNames.createDateTime.name());
			String mDate = JsonFieldReader.getString(object,
					ColumnNames.modifiedDateTime.name());
			String birthDate = JsonFieldReader.getString(object,
					ColumnNames.birthDateTime.name());

			// Create and modified times are parsed as UTC; the birth date uses a date-only pattern
			// in the default zone and so has no time part.
			SimpleDateFormat format = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss", Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			SimpleDateFormat formatBday = new SimpleDateFormat(
					"yyyy-MM-dd", Locale.US);
			// One try covers all three parses in order, so if the create time fails to parse, the
			// modified and birth dates are skipped too and keep their defaults (construction time
			// and null).
			try
			{
				createDateTime = format.parse(cDate);
				modifiedDateTime = format.parse(mDate);
				birthDateTime = formatBday.parse(birthDate);
			} catch (ParseException e)
			{
			}

			// An image object in the JSON replaces the default empty ImageLinks; with none, the
			// default stays.
			if (object.isNull("image") == false)
			{
				image = new ImageLinks();
				image = image.ObjectFromJSON(object.getJSONObject("image"));
			}
		} catch (JSONException e)
		{
			// A JSONException stops filling fields at that point and leaves the object partly set
			// instead of passing the failure to the caller.
			e.printStackTrace();
		}
	}

	@Override
	public Animal ObjectAtCursor(RelatedObjectLoader cache, Cursor cursor)
	{
		// Builds a new Animal from the current row; this object is used only for dispatch and is
		// left untouched.
		Animal animal = new Animal();
		// Each index is a ColumnNames ordinal, so the cursor must have its columns in enum order,
		// as GetDBColumnNames gives them.
		animal.rowId = cursor.getLong(ColumnNames._id.ordinal());
		animal.animalId = cursor.getLong(ColumnNames.animalId.ordinal());
		animal.age = cursor.getInt(ColumnNames.age.ordinal());
		animal.breed = cursor.getString(ColumnNames.breed.ordinal());
		animal.firstName = cursor.getString(ColumnNames.firstName.ordinal());
		animal.lastName = cursor.getString(ColumnNames.lastName.ordinal());
		animal.gender = cursor.getString(ColumnNames.gender.ordinal());
		animal.species = cursor.getString(ColumnNames.species.ordinal());
		animal.noteCount = cursor.getInt(ColumnNames.noteCount.ordinal());
		animal.existsOnServer = cursor.getInt(ColumnNames.existsOnServer.ordinal()) != 0;
		animal.ageString = cursor.getString(ColumnNames.ageString.ordinal());
		animal.weight = cursor.getDouble(ColumnNames.weight.ordinal());
		animal.weightUnits = cursor.getString(ColumnNames.weightUnits
				.ordinal());
		animal.food = cursor.getString(ColumnNames.food.ordinal());
		animal.rabiesTagNumber = cursor.getString(ColumnNames.rabiesTagNumber
				.ordinal());
		animal.microchipNumber = cursor.getString(ColumnNames.microchipNumber
				.ordinal());
		animal.additionalNotes = cursor.getString(ColumnNames.additionalNotes
				.ordinal());
		animal.catchPhrase = cursor.getString(ColumnNames.catchPhrase
				.ordinal());
		animal.vetDataId = cursor.getString(ColumnNames.vetDataId
				.ordinal());

		// loading insurance breed
		String insuranceBreed = cursor.getString(ColumnNames.insuranceBreed.ordinal());
		// An insurance detail is attached only when the column holds a non-empty value, so
		// getInsuranceBreed falls back to breed otherwise.
		if(insuranceBreed != null && !insuranceBreed.isEmpty()) {
			AnimalInsuranceDetail detail = new AnimalInsuranceDetail();
			detail.setInsuranceBreed(insuranceBreed);
			animal.setAnimalInsuranceDetail(detail);
		}

		// Stored as 0 or 1; any non-zero value reads as true.
		if (cursor.getInt(ColumnNames.inactive.ordinal()) != 0)
			animal.inactive = true;

		if (cursor.getInt(ColumnNames.isDeceased.ordinal()) != 0)
			animal.isDeceased = true;

		if (cursor.getInt(ColumnNames.userMarkedActive.ordinal()) != 0)
			animal.userMarkedActive = true;

		if (cursor.getInt(ColumnNames.isUserDeleted.ordinal()) != 0)
			animal.isUserDeleted = true;

		SimpleDateFormat format = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		
		try
		{
			// A null or empty stored birth date leaves birthDateTime null; it is parsed before the
			// zone changes, so in the default zone it was written in.
			String tempForBirthDate = cursor.getString(ColumnNames.birthDateTime.ordinal());
			if (!TextUtils.isEmpty(tempForBirthDate))
				animal.birthDateTime = format.parse(tempForBirthDate);
			// GetContentValues wrote the create and modified times in UTC, so they are parsed in
			// UTC; a parse failure skips any later parse in this block.
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			animal.createDateTime = format.parse(cursor
					.getString(ColumnNames.createDateTime.ordinal()));
			animal.modifiedDateTime = format.parse(cursor
					.getString(ColumnNames.modifiedDateTime.ordinal()));
		} catch (ParseException e)
		{
		}
		
		// The image is looked up in the cache by the stored imageId rather than read from this
		// row.
		animal.image = (ImageLinks) cache.fetchObjectById(new ImageLinks(),
				cursor.getInt(ColumnNames.imageId.ordinal()));

		// Additional data is looked up by animalId, the key CreateRelatedObjects and
		// saveAdditionalDataToCache store it under.
		animal.additionalData = (AnimalAdditionalData) cache.fetchObjectById(new AnimalAdditionalData(),
				cursor.getInt(ColumnNames.animalId.ordinal()));

		return animal;
	}

	@Override
	public Animal ObjectFromJSON(JSONObject object)
	{
		// Returns null for null input instead of building an empty Animal.
		return (object != null ? new Animal(object) : null);
	}

	public boolean isInactive()
	{
		// A user delete or a user's active mark wins over the server flags. Example: inactive true
		// with both user flags false gives true; the same with userMarkedActive true gives false;
		// isUserDeleted true gives false whatever the other flags hold.
		if (!isUserDeleted && userMarkedActive == false)
			return (inactive || isDeceased);
		return false;
	}

	public String getInsuranceBreed() {

		// Uses the insurance detail's breed when it is non-empty, otherwise the plain breed field.
		String insuranceBreed = this.breed;
		if(getAnimalInsuranceDetail() != null && getAnimalInsuranceDetail().getInsuranceBreed() != null && !getAnimalInsuranceDetail().getInsuranceBreed().isEmpty()) {
			insuranceBreed = getAnimalInsuranceDetail().getInsuranceBreed();
		}
		return insuranceBreed;
	}

	public AnimalInsuranceDetail getAnimalInsuranceDetail() {
		return animalInsuranceDetail;
	}

	public void setAnimalInsuranceDetail(AnimalInsuranceDetail animalInsuranceDetail) {
		this.animalInsuranceDetail = animalInsuranceDetail;
	}

	public boolean showLabPanels()
	{
		// False when no additional data has been loaded or saved.
		return additionalData != null ? additionalData.hasLabPanels : false;
	}

	public void saveAdditionalDataToCache(RelatedObjectLoader cache,
			boolean hasLabPanels)
	{
		// Creates the record on first use, keyed to this animal's current animalId; an existing
		// record keeps the animalId it already has.
		if (additionalData == null)
		{
			additionalData = new AnimalAdditionalData();
			additionalData.animalId = animalId;
		}
		additionalData.hasLabPanels = hasLabPanels;
		// Writes the record through the cache on each call, with the flag just set.
		cache.CreateDBObject(additionalData);
	}

	public String getFormattedBirthDate() {
		if (birthDateTime == null) return "";

		// Formats as abbreviated month, unpadded day and four-digit year in the device's default
		// zone. A null birth date
		// gives an empty string, not null.
		SimpleDateFormat formatter =
				new SimpleDateFormat("MMM d, yyyy", Locale.US);

		// The same default zone in which the birth date is stored and parsed, so the day shown
		// matches the stored text.
		formatter.setTimeZone(TimeZone.getDefault());
		String dateStr = formatter.format(birthDateTime);

		return dateStr;
	}
}
