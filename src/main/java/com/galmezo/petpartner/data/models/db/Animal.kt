/*
 * Animal holds one pet's record and converts it between a SQLite row, an Android Parcel and an
 * in-memory object with display and validation helpers. getContentValues builds a full row for
 * insert, and getUpdateValues builds only the columns that differ from an incoming Animal.
 * objectAtCursor reads a row back by ColumnNames ordinals and then loads the image, additional
 * data and nutritional info through the database. writeToParcel and CREATOR must write and read
 * fields in the same order, using the same 0/1 presence flags. Dates are stored as text in the
 * pattern yyyy-MM-dd'T'HH:mm:ss; the birth date is kept in the device's zone and the other dates
 * in UTC.
 */
package com.galmezo.petpartner.data.models.db

import android.content.ContentValues
import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.annotations.Expose
import com.galmezo.petpartner.data.local.PrinoTecDB
import com.galmezo.petpartner.data.models.PetColor
import com.galmezo.petpartner.data.models.db.nutrition.NutritionalInfo
import com.galmezo.petpartner.data.models.response.Breed
import com.galmezo.petpartner.utils.TimestampFormatter
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.parcelize.parcelableCreator

class Animal constructor(
    var rowId: Long = -1,
    var animalId: Long = -1,
    var birthDateTime: Date? = null,
    var breed: String? = "",
    var firstName: String? = "",
    var lastName: String? = "",
    var gender: String? = "",
    var species: String? = "",
    var weight: Double = 0.0,
    @Expose(serialize = false, deserialize = false)
    var breedData: Breed? = null,
    var image: ImageLinks? = ImageLinks(),
    var additionalData: AnimalAdditionalData? = null,
    var age: Int = 2,
    var ageString: String? = "",
    var existsOnServer: Boolean = true,
    var inactive: Boolean = false,
    var isDeceased: Boolean = false,
    var weightUnits: String? = "",
    var food: String? = "",
    var rabiesTagNumber: String? = "",
    var microchipNumber: String? = "",
    var additionalNotes: String? = "",
    var catchPhrase: String? = "",
    var vetDataId: String? = "",
    var createDateTime: Date? = Date(),
    var modifiedDateTime: Date? = Date(),
    var adoptionDateTime: Date? = null,
    var coatColor: String? = "",
    var petColor: PetColor? = null,
    var animalInsuranceDetail: AnimalInsuranceDetail? = null,
    var noteCount: Int = 0,
    var userMarkedActive: Boolean = false,
    var isUserDeleted: Boolean = false,
    var errors: Error? = null,
    var nutritionalInfo: NutritionalInfo? = null,
    var reminders: ArrayList<Reminder> = arrayListOf(),
    var prescriptions: ArrayList<Prescription> = arrayListOf()
) : PrinoTecModel(), Parcelable {

    /**
     * The entry names are the ContentValues keys, and the ordinals are the cursor column indexes
     * used by objectAtCursor and getRemotePrimaryColumnIndex. Inserting or reordering an entry
     * shifts every index read from a cursor.
     */
    enum class ColumnNames {
        _id,
        animalId,
        age,
        birthDateTime,
        breed,
        existsOnServer,
        firstName,
        lastName,
        gender,
        createDateTime,
        modifiedDateTime,
        species,
        noteCount,
        imageId,
        inactive,
        isDeceased,
        userMarkedActive,
        isUserDeleted,
        ageString,
        weight,
        weightUnits,
        food,
        rabiesTagNumber,
        microchipNumber,
        additionalNotes,
        catchPhrase,
        vetDataId,
        insuranceBreed,
        insurancePolicyId,
        insuranceProviderName,
        priceEstimate,
        adoptionDateTime,
        coatColor;
        companion object {
            /**
             * A cached array of the entries, so getDBColumnNames does not rebuild the enum list on
             * each call.
             */
            val valuesList = entries.toTypedArray()
        }
    }

    /**
     * Starts from every primary-constructor default, then sets only the three values a new profile
     * needs.
     */
    constructor(firstName: String?, species: String?, birthDateTime: Date?) : this() {
        this.birthDateTime = birthDateTime
        this.firstName = firstName
        this.species = species
    }

    /**
     * Creates the additional-data object the first time, tied to this animal's animalId, then sets
     * the flag and passes it to the database. When db is null, the object and flag still change in
     * memory but nothing is stored.
     */
    fun saveAdditionalDataToCache(db: PrinoTecDB?, hasLabPanels: Boolean) {
        if (additionalData == null) {
            additionalData = AnimalAdditionalData()
            additionalData?.animalId = animalId
        }
        additionalData?.hasLabPanels = hasLabPanels
        db?.createDBObject(additionalData)
    }

    /**
     * The elvis binds tighter than the comparison, so a null image or imageId becomes 0 and is not
     * saved. Only a positive imageId causes an image write.
     */
    override fun createRelatedObjects(db: PrinoTecDB?) {
        if (image?.imageId ?: 0 > 0) db?.createDBObject(image)
        if (additionalData != null) {
            // animalId is copied again so the stored additional data matches this animal's current
            // animalId, even if the id was assigned after the object was created. The existing
            // hasLabPanels flag is passed through unchanged.
            additionalData?.animalId = animalId
            saveAdditionalDataToCache(db, additionalData?.hasLabPanels ?: false)
        }
    }

    override fun describeContents(): Int { return 0 }

    /**
     * The write order here is a contract with CREATOR.createFromParcel, which reads the values
     * back blindly in sequence. A field added, dropped or moved on one side only shifts every
     * later read.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(rowId)
        dest.writeLong(animalId)
        dest.writeSerializable(birthDateTime)
        dest.writeString(breed)
        dest.writeString(firstName)
        dest.writeString(lastName)
        dest.writeString(gender)
        dest.writeString(species)
        dest.writeDouble(weight)
        // Nullable nested objects are preceded by an int flag: 0 means absent and nothing follows,
        // 1 means the object's own fields follow. The reader checks the same flag before calling
        // the matching CREATOR.
        if (breedData == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            breedData?.writeToParcel(dest, flags)
        }

        dest.writeParcelable(image, flags)
        if (additionalData == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            additionalData?.writeToParcel(dest, flags)
        }

        dest.writeInt(age)
        dest.writeString(ageString)
        dest.writeInt(if (existsOnServer) 1 else 0)
        dest.writeInt(if (inactive) 1 else 0)
        dest.writeInt(if (isDeceased) 1 else 0)
        dest.writeString(weightUnits)
        dest.writeString(food)
        dest.writeString(rabiesTagNumber)
        dest.writeString(microchipNumber)
        dest.writeString(additionalNotes)
        dest.writeString(catchPhrase)
        dest.writeString(vetDataId)
        dest.writeSerializable(createDateTime)
        dest.writeSerializable(modifiedDateTime)
        dest.writeSerializable(adoptionDateTime)
        dest.writeString(coatColor)
        // The colour is written by enum constant name and rebuilt with PetColor.valueOf. Renaming
        // a constant therefore breaks parcels written with the old name.
        if (petColor == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeString(petColor?.name)
        }

        dest.writeParcelable(animalInsuranceDetail, flags)
        dest.writeInt(noteCount)
        dest.writeInt(if (userMarkedActive) 1 else 0)
        dest.writeInt(if (isUserDeleted) 1 else 0)
        dest.writeParcelable(errors, flags)
        if (nutritionalInfo == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            nutritionalInfo?.writeToParcel(dest, flags)
        }

        // Writes the count first, then a presence flag before each reminder, matching the reader's
        // loop, which skips entries whose flag is 0.
        dest.writeInt(reminders.size)
        for (reminder in reminders) {
            if (reminder == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                reminder.writeToParcel(dest, flags)
            }
        }

        // Writes the count, then each prescription through writeParcelable, which carries its own
        // null marker.
        dest.writeInt(prescriptions.size)
        for (prescription in prescriptions) {
            dest.writeParcelable(prescription, flags)
        }
    }

    /**
     * When nutritionalInfo is null, both the amount and the measurement type passed to FoodAmount
     * are null.
     */
    fun buildFoodAmount(): NutritionalInfo.FoodAmount { return NutritionalInfo.FoodAmount(nutritionalInfo?.amount, nutritionalInfo?.measurementType) }

    /**
     * A lastName is appended after a space only when it is non-empty. For example, "Rex" and
     * "Smith" give "Rex Smith", and "Rex" with an empty lastName gives "Rex". The result is ""
     * when firstName is null and lastName is empty.
     */
    fun fullName(): String {
        var name: String? = firstName
        if (!TextUtils.isEmpty(lastName)) {
            name += " $lastName"
        }
        return name ?: ""
    }

    /**
     * Builds markup in which the name is wrapped in big and the catch phrase, if any, in small
     * parentheses. For example, firstName "Rex", empty lastName and catchPhrase "Buddy" give
     * "<big> Rex</big> <small> (Buddy)</small>".
     */
    fun fullNameWithNickName(): String {
        var name = "<big> $firstName"
        if (!TextUtils.isEmpty(lastName)) {
            name += " $lastName</big>"
        } else {
            name += "</big>"
        }

        if (!TextUtils.isEmpty(catchPhrase)) {
            name += " <small> ($catchPhrase)</small>"
        }
        return name
    }

    /**
     * Builds the full row for an insert. _id is left out so the table's autoincrement key assigns
     * it. Booleans are put as Boolean values, and objectAtCursor reads them back with getInt,
     * treating nonzero as true.
     */
    override fun getContentValues(): ContentValues {
        val cv = ContentValues()
        cv.put(ColumnNames.animalId.name, animalId)
        cv.put(ColumnNames.age.name, age)
        cv.put(ColumnNames.breed.name, breed)
        cv.put(ColumnNames.existsOnServer.name, existsOnServer)
        cv.put(ColumnNames.firstName.name, firstName)
        cv.put(ColumnNames.lastName.name, lastName)
        cv.put(ColumnNames.gender.name, gender)
        cv.put(ColumnNames.species.name, species)
        cv.put(ColumnNames.noteCount.name, noteCount)
        cv.put(ColumnNames.inactive.name, inactive)
        cv.put(ColumnNames.isDeceased.name, isDeceased)
        cv.put(ColumnNames.userMarkedActive.name, userMarkedActive)
        cv.put(ColumnNames.isUserDeleted.name, isUserDeleted)
        cv.put(ColumnNames.ageString.name, ageString)
        cv.put(ColumnNames.weight.name, weight)
        cv.put(ColumnNames.weightUnits.name, weightUnits)
        cv.put(ColumnNames.food.name, food)
        cv.put(ColumnNames.rabiesTagNumber.name, rabiesTagNumber)
        cv.put(ColumnNames.microchipNumber.name, microchipNumber)
        cv.put(ColumnNames.additionalNotes.name, additionalNotes)
        cv.put(ColumnNames.catchPhrase.name, catchPhrase)
        cv.put(ColumnNames.vetDataId.name, vetDataId)
        cv.put(ColumnNames.coatColor.name, coatColor)
        // Each insurance column is put only when its value is non-empty, so blank values are left
        // out of the row entirely.
        if (animalInsuranceDetail != null) {
            val insuranceBreed = animalInsuranceDetail?.insuranceBreed
            if (insuranceBreed != null && insuranceBreed.isNotEmpty()) {
                cv.put(ColumnNames.insuranceBreed.name, insuranceBreed)
            }
            val insuranceProviderName = animalInsuranceDetail?.insuranceProviderName
            if (insuranceProviderName != null && insuranceProviderName.isNotEmpty()) {
                cv.put(ColumnNames.insuranceProviderName.name, insuranceProviderName)
            }
            val insurancePolicyId = animalInsuranceDetail?.insurancePolicyId
            if (insurancePolicyId != null && insurancePolicyId.isNotEmpty()) {
                cv.put(ColumnNames.insurancePolicyId.name, insurancePolicyId)
            }
        }

        // The image column is set only for a positive id, the same rule createRelatedObjects uses
        // before saving the image itself.
        val imageId = image?.imageId
        if (imageId != null && imageId > 0) {
            cv.put(ColumnNames.imageId.name, imageId)
        }

        val dateFormatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
        // Birth date is stored in local time, the remaining dates in UTC
        if (birthDateTime != null) {
            cv.put(ColumnNames.birthDateTime.name, dateFormatter.format(birthDateTime!!))
        }

        // Switching the zone only after the birth date has been formatted is what produces the
        // local/UTC split. Formatting the birth date after this line would store it in UTC.
        dateFormatter.timeZone = TimeZone.getTimeZone("UTC")
        createDateTime?.let { cv.put(ColumnNames.createDateTime.name, dateFormatter.format(it)) }
        modifiedDateTime?.let { cv.put(ColumnNames.modifiedDateTime.name, dateFormatter.format(it)) }
        if (adoptionDateTime != null) {
            cv.put(ColumnNames.adoptionDateTime.name, dateFormatter.format(adoptionDateTime!!))
        } else {
            // A missing adoption date is stored as "", which objectAtCursor treats as absent
            // because it parses only non-empty text.
            cv.put(ColumnNames.adoptionDateTime.name, "")
        }

        return cv
    }

    /**
     * Returns the names in ordinal order, so a query projected with this array puts each column at
     * the index objectAtCursor reads it from.
     */
    override fun getDBColumnNames(): Array<String> { return Array(ColumnNames.valuesList.size) { ColumnNames.valuesList[it].toString() } }
    override fun getDBTableName(): String { return DB_TABLE_NAME }
    /**
     * Returns a dash when there is no birth date. Otherwise TimestampFormatter.formatAge measures
     * the age from the birth date against the given date.
     */
    fun getFormattedAgeString(date: Date?): String {
        return if (birthDateTime == null) {
            "—"
        } else {
            TimestampFormatter.formatAge(birthDateTime!!, date)
        }

    }

    /**
     * Formats as abbreviated month, day and year in UTC. Returns an empty string when there is no
     * birth date.
     */
    fun getFormattedBirthDate(): String {
        var result = ""
        val birthDate = birthDateTime ?: return result
        val dateFormat = SimpleDateFormat("MMM d, yyyy", Locale.US)
        dateFormat.timeZone = TimeZone.getTimeZone("UTC")
        result = dateFormat.format(birthDate)
        return result
    }

    /**
     * Precedence from lowest to highest is breed, then insuranceBreed, then breedData.name, and
     * only non-empty values override. For example, breed "Lab mix", insuranceBreed "Labrador" and
     * breedData.name "Labrador Retriever" yield "Labrador Retriever". With breedData absent, the
     * same inputs yield "Labrador".
     */
    fun getInsuranceBreed(): String? {
        var result = breed
        val insuranceDetail = animalInsuranceDetail
        if (insuranceDetail != null && insuranceDetail.insuranceBreed != null) {
            val insuranceBreed = insuranceDetail.insuranceBreed
            if (insuranceBreed != null && insuranceBreed.isNotEmpty()) {
                result = insuranceDetail.insuranceBreed
            }
        }

        breedData?.let {
            if (breedData?.name != null && breedData?.name?.isNotEmpty() == true) {
                result = breedData?.name
            }
        }

        return result
    }

    /**
     * rowId is the local SQLite _id, and animalId is the remote key. The remote key's column index
     * comes from the ColumnNames ordinal.
     */
    override fun getLocalPrimaryKey(): Long { return rowId }
    override fun getRemotePrimaryColumnIndex(): Int { return ColumnNames.animalId.ordinal }
    override fun getRemotePrimaryKey(): Long { return animalId }
    /**
     * this is the stored record and model is the incoming one. Each changed column receives the
     * incoming value. Returns null when model is not an Animal, and returns an empty ContentValues
     * when nothing qualifies.
     */
    override fun getUpdateValues(model: PrinoTecModel?): ContentValues? {
        val updatedCV = ContentValues()
        val animal = model as? Animal ?: return null
        // existsOnServer is put only when the incoming value is true, so an update can set this
        // flag but never clear it.
        if (animal.existsOnServer) {
            updatedCV.put(ColumnNames.existsOnServer.name, animal.existsOnServer)
        }

        if (animal.firstName != firstName) {
            updatedCV.put(ColumnNames.firstName.name, animal.firstName)
        }

        if (animal.lastName != lastName) {
            updatedCV.put(ColumnNames.lastName.name, animal.lastName)
        }

        if (animal.breed != breed) {
            updatedCV.put(ColumnNames.breed.name, animal.breed)
        }

        if (animal.gender != gender) {
            updatedCV.put(ColumnNames.gender.name, animal.gender)
        }

        if (animal.species != species) {
            updatedCV.put(ColumnNames.species.name, animal.species)
        }

        if (animal.age != age) {
            updatedCV.put(ColumnNames.age.name, animal.age)
        }

        if (animal.ageString != ageString) {
            updatedCV.put(ColumnNames.ageString.name, animal.ageString)
        }

        if (animal.noteCount != noteCount) {
            updatedCV.put(ColumnNames.noteCount.name, animal.noteCount)
        }

        if (animal.inactive != inactive) {
            updatedCV.put(ColumnNames.inactive.name, animal.inactive)
        }

        if (animal.isDeceased != isDeceased) {
            updatedCV.put(ColumnNames.isDeceased.name, animal.isDeceased)
        }

        if (animal.userMarkedActive != userMarkedActive) {
            updatedCV.put(ColumnNames.userMarkedActive.name, animal.userMarkedActive)
        }

        if (animal.isUserDeleted != isUserDeleted) {
            updatedCV.put(ColumnNames.isUserDeleted.name, animal.isUserDeleted)
        }

        // Weights are compared as exact Double values, so any difference at all, however small,
        // triggers a write.
        if (animal.weight != weight) {
            updatedCV.put(ColumnNames.weight.name, animal.weight)
        }

        if (animal.weightUnits != weightUnits) {
            updatedCV.put(ColumnNames.weightUnits.name, animal.weightUnits)
        }

        if (animal.food != food) {
            updatedCV.put(ColumnNames.food.name, animal.food)
        }

        if (animal.rabiesTagNumber != rabiesTagNumber) {
            updatedCV.put(ColumnNames.rabiesTagNumber.name, animal.rabiesTagNumber)
        }

        if (animal.microchipNumber != microchipNumber) {
            updatedCV.put(ColumnNames.microchipNumber.name, animal.microchipNumber)
        }

        if (animal.additionalNotes != additionalNotes) {
            updatedCV.put(ColumnNames.additionalNotes.name, animal.additionalNotes)
        }

        if (animal.catchPhrase != catchPhrase) {
            updatedCV.put(ColumnNames.catchPhrase.name, animal.catchPhrase)
        }

        if (animal.vetDataId != vetDataId) {
            updatedCV.put(ColumnNames.vetDataId.name, animal.vetDataId)
        }

        if (animal.coatColor != coatColor) {
            updatedCV.put(ColumnNames.coatColor.name, animal.coatColor)
        }

        val dateFormatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
        // A null incoming date is skipped, so an update never clears the stored birth or adoption
        // date. As in getContentValues, the birth date is written in local time, the adoption
        // date in UTC.
        animal.birthDateTime?.let { date ->
            if (date != birthDateTime) {
                updatedCV.put(ColumnNames.birthDateTime.name, dateFormatter.format(date))
            }
        }

        dateFormatter.timeZone = TimeZone.getTimeZone("UTC")
        animal.adoptionDateTime?.let { date ->
            if (date != adoptionDateTime) {
                updatedCV.put(ColumnNames.adoptionDateTime.name, dateFormatter.format(date))
            }
        }

        // Insurance values are not compared with the current ones. insuranceBreed is written only
        // when non-empty, but provider and policy id are always written, with null becoming "", so
        // an incoming detail can clear them. When the incoming detail is null, none of the three
        // columns change.
        val animalInsuranceDetail = animal.animalInsuranceDetail
        if (animalInsuranceDetail != null) {
            val insuranceBreed = animalInsuranceDetail.insuranceBreed
            if (insuranceBreed != null && insuranceBreed.isNotEmpty()) {
                updatedCV.put(ColumnNames.insuranceBreed.name, insuranceBreed)
            }
            if (animalInsuranceDetail.insuranceProviderName != null) {
                updatedCV.put(ColumnNames.insuranceProviderName.name, animalInsuranceDetail.insuranceProviderName)
            } else {
                updatedCV.put(ColumnNames.insuranceProviderName.name, "")
            }
            if (animalInsuranceDetail.insurancePolicyId != null) {
                updatedCV.put(ColumnNames.insurancePolicyId.name, animalInsuranceDetail.insurancePolicyId)
            } else {
                updatedCV.put(ColumnNames.insurancePolicyId.name, "")
            }
        }

        // The image id is written only when it is positive and differs from the current one, so a
        // missing or zero incoming image never clears the stored id.
        val imageId = animal.image?.imageId
        if (imageId != null && imageId > 0 && imageId != image?.imageId) {
            updatedCV.put(ColumnNames.imageId.name, imageId)
        }

        return updatedCV
    }

    /**
     * Matches "dog" or "cat" case-insensitively; a null species gives false.
     */
    fun isDogOrCat(): Boolean {
        val speciesLocal = species
        return speciesLocal != null && (speciesLocal.equals("dog", ignoreCase = true) || speciesLocal.equals("cat", ignoreCase = true))
    }

    /**
     * Checks run in order and the first failure returns false. Gender placeholders "unknown",
     * "sex" and "other" are rejected, and weight must be above zero. Only after all checks pass
     * does species need to be dog or cat, ignoring case. For example, animalId 10, a birth date,
     * species "CAT", gender "female" and weight 4.2 give true, while the default animalId of -1
     * gives false.
     */
    fun isEligibleForInsurance(): Boolean {
        when {
            animalId < 0 -> return false
            birthDateTime == null -> return false
            species == null || species?.isEmpty() == true -> return false
            gender == null || gender?.isEmpty() == true -> return false
            gender.equals("unknown", ignoreCase = true) -> return false
            gender.equals("sex", ignoreCase = true) -> return false
            gender.equals("other", ignoreCase = true) -> return false
            weight <= 0.0 -> return false
        }

        if (species.equals("Dog", ignoreCase = true)) { return true }
        return species.equals("Cat", ignoreCase = true)
    }

    /**
     * Deletion by the user or an explicit active mark overrides the inactive and deceased flags.
     * For example, isDeceased true gives true, but adding userMarkedActive true gives false.
     */
    fun isInactive(): Boolean {
        return !isUserDeleted && !userMarkedActive && (inactive || isDeceased)
    }

    /**
     * Unlike the insurance check, this requires a breed and a non-empty fullName. It accepts a
     * weight of zero, rejecting only negative weights, and accepts placeholder genders.
     */
    fun isMainPetProfileDataValid(): Boolean {
        when {
            fullName().isEmpty() -> return false
            species == null || species?.isEmpty() == true -> return false
            breed == null || breed?.isEmpty() == true -> return false
            gender == null || gender?.isEmpty() == true -> return false
            weight < 0.0 -> return false
            birthDateTime == null -> return false
        }
        return true
    }

    /**
     * The pet counts as insured when either the provider name or the policy id is non-empty.
     */
    fun isPetInsured(): Boolean {
        val localAnimalInsuranceDetail = animalInsuranceDetail
        if (localAnimalInsuranceDetail != null) {
            val insuranceProviderName = localAnimalInsuranceDetail.insuranceProviderName
            if (insuranceProviderName != null && insuranceProviderName.isNotEmpty()) {
                return true
            }
            localAnimalInsuranceDetail.insurancePolicyId ?: return false
            val insurancePolicyId = localAnimalInsuranceDetail.insurancePolicyId
            if (insurancePolicyId != null && insurancePolicyId.isNotEmpty()) {
                return true
            }
        }
        return false
    }

    /**
     * Returns true on the first missing or placeholder value. It uses the same gender and weight
     * rules as isEligibleForInsurance but does not check animalId or the kind of species.
     */
    fun isPetProfileIncomplete(): Boolean {
        when {
            birthDateTime == null -> return true
            species == null || species?.isEmpty() == true -> return true
            gender == null || gender?.isEmpty() == true -> return true
            gender.equals("unknown", ignoreCase = true) -> return true
            gender.equals("sex", ignoreCase = true) -> return true
            gender.equals("other", ignoreCase = true) -> return true
            weight <= 0.0 -> return true
        }
        return false
    }

    /**
     * Returns false when no additional data is loaded.
     */
    fun showLabPanels(): Boolean { return additionalData?.hasLabPanels == true }

    /**
     * Always builds a new Animal rather than filling in this one, and a null cursor yields an
     * all-default Animal. The cursor must already be positioned on a row whose columns follow the
     * getDBColumnNames order.
     */
    override fun objectAtCursor(db: PrinoTecDB?, cursor: Cursor?): Animal {
        val animal = Animal()
        cursor ?: return animal
        animal.rowId = cursor.getLong(ColumnNames._id.ordinal)
        animal.animalId = cursor.getLong(ColumnNames.animalId.ordinal)
        animal.age = cursor.getInt(ColumnNames.age.ordinal)
        animal.breed = cursor.getString(ColumnNames.breed.ordinal)
        animal.firstName = cursor.getString(ColumnNames.firstName.ordinal)
        animal.lastName = cursor.getString(ColumnNames.lastName.ordinal)
        animal.gender = cursor.getString(ColumnNames.gender.ordinal)
        animal.species = cursor.getString(ColumnNames.species.ordinal)
        animal.noteCount = cursor.getInt(ColumnNames.noteCount.ordinal)
        animal.ageString = cursor.getString(ColumnNames.ageString.ordinal)
        animal.weight = cursor.getDouble(ColumnNames.weight.ordinal)
        animal.weightUnits = cursor.getString(ColumnNames.weightUnits.ordinal)
        animal.food = cursor.getString(ColumnNames.food.ordinal)
        animal.rabiesTagNumber = cursor.getString(ColumnNames.rabiesTagNumber.ordinal)
        animal.microchipNumber = cursor.getString(ColumnNames.microchipNumber.ordinal)
        animal.additionalNotes = cursor.getString(ColumnNames.additionalNotes.ordinal)
        animal.catchPhrase = cursor.getString(ColumnNames.catchPhrase.ordinal)
        animal.vetDataId = cursor.getString(ColumnNames.vetDataId.ordinal)
        animal.coatColor = cursor.getString(ColumnNames.coatColor.ordinal)
        // The four flags start false from the constructor defaults and are set only when the
        // stored int is nonzero.
        if (cursor.getInt(ColumnNames.inactive.ordinal) != 0) {
            animal.inactive = true
        }
        if (cursor.getInt(ColumnNames.isDeceased.ordinal) != 0) {
            animal.isDeceased = true
        }
        if (cursor.getInt(ColumnNames.userMarkedActive.ordinal) != 0) {
            animal.userMarkedActive = true
        }
        if (cursor.getInt(ColumnNames.isUserDeleted.ordinal) != 0) {
            animal.isUserDeleted = true
        }

        // An insurance detail is created only if at least one of its three columns is non-empty.
        // Otherwise it stays null, so "" values written by getUpdateValues read back as no
        // insurance.
        var aId: AnimalInsuranceDetail? = null
        val insuranceBreed = cursor.getString(ColumnNames.insuranceBreed.ordinal)
        if (insuranceBreed != null && insuranceBreed.isNotEmpty()) {
            aId = AnimalInsuranceDetail()
            aId.insuranceBreed = insuranceBreed
        }

        val insuranceProvider = cursor.getString(ColumnNames.insuranceProviderName.ordinal)
        if (insuranceProvider != null && insuranceProvider.isNotEmpty()) {
            if (aId == null) {
                aId = AnimalInsuranceDetail()
            }
            aId.insuranceProviderName = insuranceProvider
        }

        val insurancePolicy = cursor.getString(ColumnNames.insurancePolicyId.ordinal)
        if (insurancePolicy != null && insurancePolicy.isNotEmpty()) {
            if (aId == null) {
                aId = AnimalInsuranceDetail()
            }
            aId.insurancePolicyId = insurancePolicy
        }
        animal.animalInsuranceDetail = aId
        // The formatter starts in the device zone for the birth date and switches to UTC for the
        // rest, mirroring how getContentValues wrote them. All four parses share one try block, so
        // a parse failure skips the dates after it. Those dates keep their constructor defaults,
        // and the exception is reported to Crashlytics instead of being thrown.
        val dateFormatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
        try {
            var birthDate: String? = cursor.getString(ColumnNames.birthDateTime.ordinal)
            if (birthDate != null && birthDate.isNotEmpty()) {
                animal.birthDateTime = dateFormatter.parse(birthDate)
            }

            dateFormatter.timeZone = TimeZone.getTimeZone("UTC")
            birthDate = cursor.getString(ColumnNames.createDateTime.ordinal)
            if (birthDate != null && birthDate.isNotEmpty()) {
                animal.createDateTime = dateFormatter.parse(birthDate)
            }

            birthDate = cursor.getString(ColumnNames.modifiedDateTime.ordinal)
            if (birthDate != null && birthDate.isNotEmpty()) {
                animal.modifiedDateTime = dateFormatter.parse(birthDate)
            }

            birthDate = cursor.getString(ColumnNames.adoptionDateTime.ordinal)
            if (birthDate != null && birthDate.isNotEmpty()) {
                animal.adoptionDateTime = dateFormatter.parse(birthDate)
            }
        } catch (e: ParseException) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }

        // Related rows are looked up by id: the image by the imageId column, and the additional
        // data and nutritional info by animalId read as an Int. With a null db, or a result of
        // another type, each of these ends up null, replacing the default ImageLinks.
        animal.image = db?.fetchObjectById(ImageLinks(), cursor.getInt(ColumnNames.imageId.ordinal)) as? ImageLinks
        animal.additionalData = db?.fetchObjectById(AnimalAdditionalData(), cursor.getInt(ColumnNames.animalId.ordinal)) as? AnimalAdditionalData
        animal.nutritionalInfo = db?.fetchObjectById(NutritionalInfo(), cursor.getInt(ColumnNames.animalId.ordinal)) as? NutritionalInfo

        return animal
    }

    companion object {
        /**
         * DB_CREATE_TABLE reads this name when the companion object initialises, so changing it
         * later does not change the create statement.
         */
        var DB_TABLE_NAME = "animals"
        @JvmField
        val CREATOR: Parcelable.Creator<Animal> = object : Parcelable.Creator<Animal> {
            override fun createFromParcel(parcel: Parcel): Animal {
                val rowId = parcel.readLong()
                val animalId = parcel.readLong()
                val birthDateTime = parcel.readSerializable() as Date?
                val breed = parcel.readString()
                val firstName = parcel.readString()
                val lastName = parcel.readString()
                val gender = parcel.readString()
                val species = parcel.readString()
                val weight = parcel.readDouble()

                val breedData = if (parcel.readInt() == 0) {
                    null
                } else {
                    Breed.CREATOR.createFromParcel(parcel)
                }

                val image = parcel.readParcelable<ImageLinks?>(Animal::class.java.classLoader)
                val additionalData = if (parcel.readInt() == 0) {
                    null
                } else {
                    AnimalAdditionalData.CREATOR.createFromParcel(parcel)
                }

                val age = parcel.readInt()
                val ageString = parcel.readString()
                val existsOnServer = parcel.readInt() != 0
                val inactive = parcel.readInt() != 0
                val isDeceased = parcel.readInt() != 0
                val weightUnits = parcel.readString()
                val food = parcel.readString()
                val rabiesTagNumber = parcel.readString()
                val microchipNumber = parcel.readString()
                val additionalNotes = parcel.readString()
                val catchPhrase = parcel.readString()
                val vetDataId = parcel.readString()
                val createDateTime = parcel.readSerializable() as Date?
                val modifiedDateTime = parcel.readSerializable() as Date?
                val adoptionDateTime = parcel.readSerializable() as Date?
                val coatColor = parcel.readString()
                // A flag of 1 guarantees that the name string follows, so the non-null assertion
                // holds for parcels produced by writeToParcel.
                val petColor = if (parcel.readInt() == 0) {
                    null
                } else {
                    PetColor.valueOf(parcel.readString()!!)
                }

                val animalInsuranceDetail = parcel.readParcelable<AnimalInsuranceDetail?>(
                    Animal::class.java.classLoader
                )
                val noteCount = parcel.readInt()
                val userMarkedActive = parcel.readInt() != 0
                val isUserDeleted = parcel.readInt() != 0
                val errors = parcel.readParcelable<Error?>(Animal::class.java.classLoader)
                val nutritionalInfo = if (parcel.readInt() == 0) {
                    null
                } else {
                    NutritionalInfo.CREATOR.createFromParcel(parcel)
                }

                // Reads the written count, then a flag per entry. Entries with flag 0 are skipped
                // rather than stored as null, so the list can come out shorter than the count.
                val reminders = arrayListOf<Reminder>()
                val reminderSize = parcel.readInt()
                for (i in 0 until reminderSize) {
                    val reminder = if (parcel.readInt() == 0) {
                        null
                    } else {
                        // parcelableCreator from kotlinx.parcelize looks up the CREATOR of the
                        // Parcelable Reminder class.
                        parcelableCreator<Reminder>().createFromParcel(parcel)
                    }

                    if (reminder != null) reminders.add(reminder)
                }

                val prescriptions = arrayListOf<Prescription>()
                val prescriptionSize = parcel.readInt()
                // A prescription that reads back as null is dropped instead of being added.
                for (i in 0 until prescriptionSize) {
                    val prescription = parcel.readParcelable<Prescription>(
                        Animal::class.java.classLoader
                    )
                    prescription?.let { prescriptions.add(it) }
                }

                // The arguments are positional, so their order must match the primary
                // constructor's parameter list exactly.
                return Animal(
                    rowId,
                    animalId,
                    birthDateTime,
                    breed,
                    firstName,
                    lastName,
                    gender,
                    species,
                    weight,
                    breedData,
                    image,
                    additionalData,
                    age,
                    ageString,
                    existsOnServer,
                    inactive,
                    isDeceased,
                    weightUnits,
                    food,
                    rabiesTagNumber,
                    microchipNumber,
                    additionalNotes,
                    catchPhrase,
                    vetDataId,
                    createDateTime,
                    modifiedDateTime,
                    adoptionDateTime,
                    coatColor,
                    petColor,
                    animalInsuranceDetail,
                    noteCount,
                    userMarkedActive,
                    isUserDeleted,
                    errors,
                    nutritionalInfo,
                    reminders,
                    prescriptions
                )
            }

            override fun newArray(size: Int): Array<Animal?> { return arrayOfNulls(size) }
        }

        /**
         * _id is the autoincrement key that objectAtCursor reads into rowId. Dates are text
         * columns holding the formatter pattern, and the boolean flags are int columns.
         */
        val DB_CREATE_TABLE = "create table $DB_TABLE_NAME (_id integer primary key autoincrement, animalId int, age int, birthDateTime text, " +
                "breed text, existsOnServer int, firstName text, lastName text, gender text, createDateTime text, " +
                "modifiedDateTime text, species text, noteCount int, imageId int, inactive int, isDeceased int, " +
                "ageString text, weight real, weightUnits text, food real, rabiesTagNumber text, microchipNumber text, " +
                "additionalNotes text, catchPhrase text, vetDataId text, isUserDeleted int, userMarkedActive int, " +
                "insuranceBreed text, insuranceProviderName text, insurancePolicyId text insuranceBreed text, priceEstimate int, " +
                "adoptionDateTime text, coatColor text );"
    }
}
