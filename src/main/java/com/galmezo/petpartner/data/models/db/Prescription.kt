/*
 * Maps a prescription between an in-memory object, a row of the prescriptions SQLite table and an
 * Android Parcel. Writes go through getContentValues for a full insert, or through getUpdateValues
 * for only the columns that differ from a second instance. Reads go through objectAtCursor, which
 * reads columns by ColumnNames ordinal and then loads the linked Animal, User and Place through
 * the PrinoTecDB passed in. Dates are kept as UTC text in the yyyy-MM-dd'T'HH:mm:ss pattern. The
 * Parcel reader in CREATOR must consume fields in exactly the order writeToParcel emits them.
 */
package com.galmezo.petpartner.data.models.db

import android.content.ContentValues
import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable
import com.galmezo.petpartner.data.local.PrinoTecDB
import com.galmezo.petpartner.data.models.db.place.Place
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import logging.Logger

/**
 * Ids default to -1L, linked objects to new empty instances, and both dates to the moment of
 * construction.
 */
open class Prescription (
	var rowId: Long = -1L,
	var prescriptionId: Long = -1L,
	var description: String? = "",
	var instructions: String? = "",
	var existsOnServer: Boolean = true,
	var doNotAllowRefillRequests: Boolean = false,
	var issuedDate: Date? = Date(),
	var expirationDate: Date? = Date(),
	var quantity: Double = 0.0,
	var providerName: String? = "",
	var errors: Error? = null,
	var animal: Animal? = Animal(),
    var place: Place? = Place(),
): PrinoTecModel(), Parcelable {

	/**
	 * Declared outside the constructor, so writeToParcel does not write it and CREATOR leaves it
	 * as a new User().
	 */
	var user: User? = User()

	override fun getLocalPrimaryKey(): Long {
		return rowId
	}

	override fun getRemotePrimaryKey(): Long {
		return prescriptionId
	}

	/**
	 * Returns ordinal 1, which is the cursor index of prescriptionId only when the cursor's
	 * columns follow ColumnNames order.
	 */
	override fun getRemotePrimaryColumnIndex(): Int {
		return ColumnNames.prescriptionId.ordinal
	}

	/**
	 * Only the Place is ensured here, and nothing happens when db is null; animal and user are
	 * stored as bare id references by getContentValues.
	 */
	override fun createRelatedObjects(db: PrinoTecDB?) {
		db?.createPlaceIfItDoesNotExist(this.place)
	}

	override fun getDBTableName(): String {
		return DB_TABLE_NAME
	}

	/**
	 * Names come from the enum constants in declaration order, so index 0 is "_id" and index 12 is
	 * "doNotAllowRefillRequests"; querying with this array gives the column order objectAtCursor
	 * relies on.
	 */
	override fun getDBColumnNames(): Array<String> {
		val namesOfColumns = Array(ColumnNames.valuesList.size) {""}
		for (i in ColumnNames.valuesList.indices) {
			namesOfColumns[i] = ColumnNames.valuesList[i].toString()
		}
		return namesOfColumns
	}

	/**
	 * _id is never put, so on insert the autoincrement column assigns the row id.
	 */
	override fun getContentValues(): ContentValues {
		val values = ContentValues()
		values.put(ColumnNames.prescriptionId.toString(), this.prescriptionId)
		values.put(ColumnNames.description.toString(), this.description)
		values.put(ColumnNames.description.toString(), this.description)
		values.put(ColumnNames.quantity.toString(), this.quantity)
		values.put(ColumnNames.providerName.toString(), this.providerName)
		values.put(ColumnNames.instructions.toString(), this.instructions)
		values.put(ColumnNames.existsOnServer.toString(), this.existsOnServer)
		values.put(ColumnNames.doNotAllowRefillRequests.toString(), this.doNotAllowRefillRequests)

		val associatedAnimalId = this.animal?.animalId ?: -1L
		val associatedUserId = this.user?.userId ?: -1L
		val associatedPlaceId = this.place?.placeId ?: -1L

		// A link column is written only for an id above zero; an animal with id 0 or -1 leaves
		// animalId out of the values entirely.
		if (this.animal != null && associatedAnimalId > 0) {
			values.put(ColumnNames.animalId.toString(), associatedAnimalId)
		}
		if (this.user != null && associatedUserId > 0) {
			values.put(ColumnNames.userId.toString(), associatedUserId)
		}
		if (this.place != null && associatedPlaceId > 0) {
			values.put(ColumnNames.placeId.toString(), associatedPlaceId)
		}

		// A new formatter is built on each call, so no SimpleDateFormat instance, which is not
		// thread-safe, is shared between calls. Milliseconds are dropped: a Date at epoch plus
		// 1500 ms formats as 1970-01-01T00:00:01.
		val associatedEventDateFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
		associatedEventDateFormat.timeZone = TimeZone.getTimeZone("UTC")

		var eventDate = ""

		if (this.expirationDate != null) {
			eventDate = associatedEventDateFormat.format(this.expirationDate!!)
		}
		values.put(ColumnNames.expirationDate.toString(), eventDate)

		// Falls back to the expiration date string when there is no issued date
		var createdAtDate = eventDate
		if (this.issuedDate != null) {
			createdAtDate = associatedEventDateFormat.format(this.issuedDate!!)
		}

		values.put(ColumnNames.issuedDate.toString(), createdAtDate)

		return values
	}

	/**
	 * Builds a new instance rather than filling this one. A null cursor returns that default
	 * instance with rowId -1L and current-time dates.
	 */
	override fun objectAtCursor(db: PrinoTecDB?, cursor: Cursor?): Prescription {
		val offerObj = Prescription()
		if (cursor == null) {
			return offerObj
		}

		offerObj.rowId = cursor.getLong(ColumnNames._id.ordinal)
		offerObj.prescriptionId = cursor.getLong(ColumnNames.prescriptionId.ordinal)
		offerObj.description = cursor.getString(ColumnNames.description.ordinal)
		offerObj.instructions = cursor.getString(ColumnNames.instructions.ordinal)
		offerObj.providerName = cursor.getString(ColumnNames.providerName.ordinal)
		offerObj.quantity = cursor.getDouble(ColumnNames.quantity.ordinal)
		// Any nonzero value counts as true here, while existsOnServer below is true only for
		// exactly 1; a stored 2 gives refill true but existsOnServer false.
		val checkRefillResult = cursor.getInt(ColumnNames.doNotAllowRefillRequests.ordinal)
		if (checkRefillResult != 0) {
			offerObj.doNotAllowRefillRequests = true
		}
		if (cursor.getInt(ColumnNames.existsOnServer.ordinal) == 1) {
			offerObj.existsOnServer = true
		} else {
			offerObj.existsOnServer = false
		}

		val prescriptionTimeAtDateFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
		prescriptionTimeAtDateFormat.timeZone = TimeZone.getTimeZone("UTC")
		// A ParseException from the first parse skips the second. Both dates then keep the Date()
		// values set at construction. A null date is stored as an empty string, which is read
		// back as null.
		try {
			val expirationText = cursor.getString(ColumnNames.expirationDate.ordinal)
			offerObj.expirationDate = if (expirationText.isNullOrEmpty()) null else prescriptionTimeAtDateFormat.parse(expirationText)
			val issuedText = cursor.getString(ColumnNames.issuedDate.ordinal)
			offerObj.issuedDate = if (issuedText.isNullOrEmpty()) null else prescriptionTimeAtDateFormat.parse(issuedText)
		} catch (pe: ParseException) {
			Logger.instance.logException(pe)
		}

		// With a null db all three links become null, and as? also yields null when the fetch
		// returns some other model type.
		val animalDBValObj = db?.fetchObjectById(Animal(), cursor.getInt(ColumnNames.animalId.ordinal))
		offerObj.animal = animalDBValObj as? Animal

		val userDBValObj = db?.fetchObjectById(User(), cursor.getInt(ColumnNames.userId.ordinal))
		offerObj.user = userDBValObj as? User

		val placeDBValObj = db?.fetchObjectById(Place(), cursor.getInt(ColumnNames.placeId.ordinal))
		offerObj.place = placeDBValObj as? Place

		return offerObj
	}

	/**
	 * Treats model as the new state and this as the stored one, putting only changed columns. A
	 * model that is not a Prescription yields empty values. Example: equal descriptions and
	 * quantities 1.0 versus 2.0 put only quantity.
	 */
	override fun getUpdateValues(model: PrinoTecModel?): ContentValues {
		val updateValues = ContentValues()
		val pObj = model as? Prescription?
		if (pObj != null) {
			if (pObj.description != this.description) {
				updateValues.put(ColumnNames.description.toString(), pObj.description)
			}
			if (pObj.instructions != this.instructions) {
				updateValues.put(ColumnNames.instructions.toString(), pObj.instructions)
			}
			if (pObj.providerName != this.providerName) {
				updateValues.put(ColumnNames.providerName.toString(), pObj.providerName)
			}
			if (pObj.quantity != this.quantity) {
				updateValues.put(ColumnNames.quantity.toString(), pObj.quantity)
			}
			val eventExistsOnServer: Boolean = pObj.existsOnServer
			// Put whenever the model's flag is true, without comparing to this; a false value is
			// never written by this method.
			if (eventExistsOnServer) {
				updateValues.put(ColumnNames.existsOnServer.toString(), eventExistsOnServer)
			}
			if (pObj.doNotAllowRefillRequests != this.doNotAllowRefillRequests) {
				updateValues.put(ColumnNames.doNotAllowRefillRequests.toString(), pObj.doNotAllowRefillRequests)
			}

			// A null new date never clears the stored one. compareTo works in milliseconds while
			// storage keeps seconds, so dates differing only below a second still produce an
			// update.
			if (pObj.expirationDate != null && (this.expirationDate == null || pObj.expirationDate!!.compareTo(this.expirationDate!!) != 0)) {
				val eventTimeAtDateFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
				eventTimeAtDateFormat.timeZone = TimeZone.getTimeZone("UTC")
				updateValues.put(ColumnNames.expirationDate.toString(), eventTimeAtDateFormat.format(pObj.expirationDate!!))
			}
			if (pObj.issuedDate != null && (this.issuedDate == null || pObj.issuedDate!!.compareTo(this.issuedDate!!) != 0)) {
				val eventTimeAtDateFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
				eventTimeAtDateFormat.timeZone = TimeZone.getTimeZone("UTC")
				updateValues.put(ColumnNames.issuedDate.toString(), eventTimeAtDateFormat.format(pObj.issuedDate!!))
			}

			// Both branches apply one rule: put the model's animal id when it is above zero and
			// differs from this animal's id. Example: stored id 0 and model id 7 put 7; a model id
			// of -1 puts nothing. The user and place blocks below follow the same rule.
			val associatedAnimalId = if (pObj.animal != null) pObj.animal!!.animalId else -1L
			if (this.animal == null || this.animal!!.animalId == 0L) {
				if (pObj.animal != null && associatedAnimalId > 0) {
					val placeObj = this.animal
					if (placeObj == null || associatedAnimalId != placeObj.animalId) {
						updateValues.put(ColumnNames.animalId.toString(), associatedAnimalId)
					}
				}
			} else {
				if (pObj.animal != null && associatedAnimalId > 0) {
					val sourceObj = this.animal
					if (sourceObj == null || associatedAnimalId != sourceObj.animalId) {
						updateValues.put(ColumnNames.animalId.toString(), associatedAnimalId)
					}
				}
			}

			val associatedUserId = if (pObj.user != null) pObj.user!!.userId else -1L
			if (this.user == null || this.user!!.userId == 0L) {
				if (pObj.user != null && associatedUserId > 0) {
					val placeObj = this.user
					if (placeObj == null || associatedUserId != placeObj.userId) {
						updateValues.put(ColumnNames.userId.toString(), associatedUserId)
					}
				}
			} else {
				if (pObj.user != null && associatedUserId > 0) {
					val sourceObj = this.user
					if (sourceObj == null || associatedUserId != sourceObj.userId) {
						updateValues.put(ColumnNames.userId.toString(), associatedUserId)
					}
				}
			}

			val associatedPlaceId = if (pObj.place != null) pObj.place!!.placeId else -1L
			if (this.place == null || this.place!!.placeId == 0L) {
				if (pObj.place != null && associatedPlaceId > 0) {
					val placeObj = this.place
					if (placeObj == null || associatedPlaceId != placeObj.placeId) {
						updateValues.put(ColumnNames.placeId.toString(), associatedPlaceId)
					}
				}
			} else {
				if (pObj.place != null && associatedPlaceId > 0) {
					val sourceObj = this.place
					if (sourceObj == null || associatedPlaceId != sourceObj.placeId) {
						updateValues.put(ColumnNames.placeId.toString(), associatedPlaceId)
					}
				}
			}
		}
		return updateValues
	}

	override fun describeContents(): Int {
		return 0
	}

	/**
	 * Animal is written behind a 0/1 presence flag followed by its own fields, while place and
	 * errors use writeParcelable.
	 */
	override fun writeToParcel(dest: Parcel, flags: Int) {
		dest.writeLong(rowId)
		dest.writeLong(prescriptionId)
		dest.writeString(description)
		dest.writeString(instructions)
		dest.writeInt(if (existsOnServer) 1 else 0)
		dest.writeInt(if (doNotAllowRefillRequests) 1 else 0)
		dest.writeSerializable(issuedDate)
		dest.writeSerializable(expirationDate)
		dest.writeDouble(quantity)
		dest.writeString(providerName)
		dest.writeParcelable(errors, flags)
		if (animal == null) {
			dest.writeInt(0)
		} else {
			dest.writeInt(1)
			animal!!.writeToParcel(dest, flags)
		}
		dest.writeParcelable(place, flags)
	}

	/**
	 * Ordinals serve directly as cursor indexes and must stay in the same order as the columns in
	 * DB_CREATE_TABLE, from _id at 0 to doNotAllowRefillRequests at 12.
	 */
	enum class ColumnNames {
		_id,
		prescriptionId,
		issuedDate,
		expirationDate,
		description,
		instructions,
		quantity,
		providerName,
		existsOnServer,
		animalId,
		placeId,
		userId,
		doNotAllowRefillRequests;

		companion object {
			/**
			 * Built once, so getDBColumnNames does not call entries on every use.
			 */
			val valuesList: Array<ColumnNames> = ColumnNames.entries.toTypedArray()
		}
	}

	companion object {
		/**
		 * Dates are text in the UTC pattern above, booleans are int 0 or 1, and quantity is real.
		 */
		val DB_CREATE_TABLE = "create table prescriptions (_id integer primary key autoincrement, prescriptionId int, issuedDate text, expirationDate text, description text, instructions text, quantity real, providerName text, existsOnServer int, animalId int, placeId int, userId int, doNotAllowRefillRequests int );"

		@JvmField
		val CREATOR = object : Parcelable.Creator<Prescription> {
			// Arguments are read positionally into the constructor; the Animal flag read chooses
			// between null and Animal.CREATOR reading the fields that follow.
			override fun createFromParcel(parcel: Parcel): Prescription {
				return Prescription(
					parcel.readLong(),
					parcel.readLong(),
					parcel.readString(),
					parcel.readString(),
					parcel.readInt() != 0,
					parcel.readInt() != 0,
					parcel.readSerializable() as Date?,
					parcel.readSerializable() as Date?,
					parcel.readDouble(),
					parcel.readString(),
					parcel.readParcelable(Prescription::class.java.classLoader),
					if (parcel.readInt() == 0) null else Animal.CREATOR.createFromParcel(parcel),
					parcel.readParcelable(Prescription::class.java.classLoader)
				)
			}

			override fun newArray(size: Int): Array<Prescription?> {
				return arrayOfNulls(size)
			}
		}
		/**
		 * Returned by getDBTableName; it is a var, so reassigning it redirects reads and writes,
		 * while DB_CREATE_TABLE still names prescriptions.
		 */
		var DB_TABLE_NAME = "prescriptions"
	}
}
