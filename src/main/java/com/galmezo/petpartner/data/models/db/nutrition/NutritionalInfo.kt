/*
 * Holds one animal's feeding details and maps them to and from a SQLite row and an Android Parcel.
 * ColumnNames drives both the table schema and the cursor reads, because each enum ordinal is used
 * as a column index. getContentValues builds a full insert row. getUpdateValues returns only the
 * columns whose values differ in another instance. objectAtCursor rebuilds an instance from a
 * cursor row and loads its two related types through the database, while createRelatedObjects
 * stores them. writeToParcel and CREATOR must write and read the same fields in the same order,
 * each nullable value preceded by a presence flag.
 */
package com.galmezo.petpartner.data.models.db.nutrition

import android.content.ContentValues
import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable
import com.galmezo.petpartner.data.local.PrinoTecDB
import com.galmezo.petpartner.data.models.db.PrinoTecModel
import com.galmezo.petpartner.utils.TextFormatter

/**
 * rowId and animal_AnimalId default to -1L, which marks an instance not yet read from the table.
 * The nullable fields use null to mean "not set" both in the row and in the parcel.
 */
data class NutritionalInfo(
    val rowId: Long = -1L,
    val animal_AnimalId: Long = -1L,
    val numberOfMeals: Int? = null,
    val treats: String?=null,
    val supplements: String?=null,
    val allergies: String?=null,
    val additionalNotes: String?=null,
    val food: String? = null,
    val isFreeFed: Boolean? = null,
    val amount: Float? = null,
    val bodyConditionScoreType: BodyConditionScoreType? = null,
val measurementType: MeasurementType? = null
): PrinoTecModel(), Parcelable {
    /**
     * Pairs a quantity with its unit so the two can be rendered together as display text.
     */
    data class FoodAmount(
        val amount: Float? = null,
        val measurementType: MeasurementType? = null,
    ) {
        /**
         * Returns an empty string when either value is null or the amount is negative. For 0.25 or
         * 0.5 the number is replaced: 0.5 becomes HALF's "½", then a space, then
         * measurementType.name. Above 1 the stripped number is followed by pluralName. Exactly 1,
         * and any other value from 0 up to 1, uses the stripped number with the singular name.
         */
        fun getFormattedString(): String {
            var amountString = ""
            if (amount != null && measurementType != null && !(amount < 0.0f)) {
                amountString = TextFormatter.stripTrailingZeros(amount.toString())
                if (amount > 1f) {
                    amountString += (" " + measurementType.pluralName)
                } else if (amount == .25f || amount == .5f) {
                    // get correct amount label from amount type
                    AmountType.byAmount(amount)?.let {
                        amountString = (it.label + " " + measurementType.name)
                    }
                } else {
                    amountString += (" " + measurementType.name)
                }
            }
            return amountString
        }
    }

    /**
     * Each entry pairs a stored id with a numeric amount and a display label. CUSTOM carries -1f,
     * which getFormattedString never looks up because it rejects negative amounts first.
     */
    enum class AmountType(val id: Int, val amount: Float, val label: String) {
        QUARTER(0, .25f, "¼"),
        HALF(1, .5f, "½"),
        ONE(2, 1f, "1 "),
        TWO(3, 2f, "2"),
        CUSTOM(4, -1f, "Custom");

        companion object {
            /**
             * Matches by exact float equality, so 0.25f finds QUARTER but a computed 0.2500001f
             * finds nothing. A null amount matches no entry and yields null.
             */
            fun byAmount(amount: Float?): AmountType? {
                return entries.firstOrNull() { it.amount == amount }
            }
            /**
             * A null id, or an id outside 0..4, yields null.
             */
            fun byID(id: Int?): AmountType? {
                return entries.firstOrNull() { id != null && it.id == id }
            }
        }
    }

    companion object {
        /**
         * The ordinals are read as cursor column indices in objectAtCursor, so this order must
         * stay the same as the column order in DB_CREATE_TABLE. For example, measurementTypeId is
         * ordinal 11 and the twelfth column created.
         */
        enum class ColumnNames {
        _id,
        animalId,
        numberOfMeals,
        amount,
        treats,
        supplements,
        allergies,
        additionalNotes,
        food,
        isFreeFed,
        bodyConditionScoreTypeId,
        measurementTypeId,
        amountId;

        companion object {
            /**
             * A cached array of all entries in declaration order, which getDBColumnNames turns
             * into names.
             */
            val valuesList = ColumnNames.entries.toTypedArray()
        }

    }

        const val DB_TABLE_NAME = "nutritionalInfo"
        /**
         * The columns appear in ColumnNames order, _id first through amountId last. Adding or
         * reordering a column here means changing the enum in the same way.
         */
        var DB_CREATE_TABLE = "create table " + DB_TABLE_NAME + " (" +
                ColumnNames._id.name + " integer primary key autoincrement, " +
                ColumnNames.animalId.name + " int, " +
                ColumnNames.numberOfMeals.name + " int, " +
                ColumnNames.amount.name + " int, " +
                ColumnNames.treats.name + " text, " +
                ColumnNames.supplements.name + " text, " +
                ColumnNames.allergies.name + " text, " +
                ColumnNames.additionalNotes.name + " text, " +
                ColumnNames.food.name + " text, " +
                ColumnNames.isFreeFed.name + " int, " +
                ColumnNames.bodyConditionScoreTypeId.name + " int, " +
                ColumnNames.measurementTypeId.name + " int, " +
                ColumnNames.amountId.name + " int " +
                ");"

        @JvmField
        val CREATOR = object : Parcelable.Creator<NutritionalInfo> {
            // Reads values in exactly the order writeToParcel writes them. Each leading readInt is
            // the presence flag, and 0 means the value was null and nothing more was written for
            // it. isFreeFed is two ints, the flag and then 1 or 0.
            override fun createFromParcel(parcel: Parcel) = NutritionalInfo(
                parcel.readLong(),
                parcel.readLong(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else parcel.readFloat(),
                if (parcel.readInt() == 0) null else BodyConditionScoreType.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else MeasurementType.CREATOR.createFromParcel(parcel),
            )
            override fun newArray(size: Int) = arrayOfNulls<NutritionalInfo?>(size)
        }
    }

    override fun getLocalPrimaryKey(): Long = rowId

    /**
     * The owning animal's id serves as the remote key, so it lives in column ordinal 1, animalId.
     */
    override fun getRemotePrimaryKey(): Long = animal_AnimalId

    override fun getRemotePrimaryColumnIndex(): Int = ColumnNames.animalId.ordinal

    override fun getDBTableName(): String {
        return DB_TABLE_NAME
    }

    override fun getDBColumnNames(): Array<String> {
        // Produces the column names in enum order, e.g. index 0 is "_id".
        return Array(ColumnNames.valuesList.size) {i -> ColumnNames.valuesList[i].toString()}
    }


    /**
     * Builds the insert row from this instance's fields. _id is not put, so the table's
     * autoincrement assigns it. Related types are stored by their ids only.
     */
    override fun getContentValues(): ContentValues {
        val values = ContentValues()
        values.put(ColumnNames.animalId.name, animal_AnimalId)
        values.put(ColumnNames.numberOfMeals.name, numberOfMeals)
        values.put(ColumnNames.treats.name, treats)
        values.put(ColumnNames.supplements.name, supplements)
        values.put(ColumnNames.allergies.name, allergies)
        values.put(ColumnNames.supplements.name, supplements)
        values.put(ColumnNames.additionalNotes.name, additionalNotes)
        values.put(ColumnNames.food.name, food)
        values.put(ColumnNames.isFreeFed.name, isFreeFed)
        values.put(ColumnNames.amount.name, amount)
        values.put(ColumnNames.supplements.name, supplements)
        values.put(ColumnNames.bodyConditionScoreTypeId.name, bodyConditionScoreType?.bodyConditionScoreTypeId)
        values.put(ColumnNames.measurementTypeId.name, measurementType?.measurementTypeId)

        return values
    }

    /**
     * Compares the given model field by field against this instance and puts the model's value for
     * each field that differs. A null model yields empty ContentValues. A model of another type
     * fails the cast with ClassCastException. rowId and animal_AnimalId are never compared, so
     * they never appear in the result.
     */
    override fun getUpdateValues(model: PrinoTecModel?): ContentValues {
        val values = ContentValues()
        model?.let {
            val info = it as NutritionalInfo
            if (info.numberOfMeals != numberOfMeals) {
                values.put(ColumnNames.numberOfMeals.name, info.numberOfMeals)
            }
            if (info.treats != treats) {
                values.put(ColumnNames.treats.name, info.treats)
            }
            if (info.supplements != supplements) {
                values.put(ColumnNames.supplements.name, info.supplements)
            }
            if (info.allergies != allergies) {
                values.put(ColumnNames.allergies.name, info.allergies)
            }
            if (info.additionalNotes != additionalNotes) {
                values.put(ColumnNames.additionalNotes.name, info.additionalNotes)
            }
            if (info.food != food) {
                values.put(ColumnNames.food.name, info.food)
            }
            if (info.isFreeFed != isFreeFed) {
                values.put(ColumnNames.isFreeFed.name, info.isFreeFed)
            }
            if (info.amount != amount) {
                values.put(ColumnNames.amount.name, info.amount)
            }
            if (info.bodyConditionScoreType != bodyConditionScoreType) {
                values.put(ColumnNames.bodyConditionScoreTypeId.name, info.bodyConditionScoreType?.bodyConditionScoreTypeId)
            }
            if (info.measurementType != measurementType) {
                values.put(ColumnNames.measurementTypeId.name, info.measurementType?.measurementTypeId)
            }
        }
        return values
    }

    /**
     * Asks the database to create the body condition and measurement rows this record points to.
     * With a null db nothing happens.
     */
    override fun createRelatedObjects(db: PrinoTecDB?) {
        db?.createDBObject(bodyConditionScoreType)
        db?.createDBObject(measurementType)
    }

    /**
     * A null cursor returns a default instance with rowId -1.
     */
    override fun objectAtCursor(db: PrinoTecDB?, cursor: Cursor?): PrinoTecModel {
        if (cursor == null) {
            return NutritionalInfo()
        }
        // The two related objects are fetched by the ids stored in this row. If db is null both
        // stay null.
        val bcst = db?.fetchObjectById(BodyConditionScoreType(), cursor.getInt(ColumnNames.bodyConditionScoreTypeId.ordinal)) as BodyConditionScoreType?
        val mt = db?.fetchObjectById(MeasurementType(), cursor.getInt(ColumnNames.measurementTypeId.ordinal)) as MeasurementType?
        return NutritionalInfo(
            rowId = cursor.getLong(ColumnNames._id.ordinal),
            animal_AnimalId = cursor.getLong(ColumnNames.animalId.ordinal),
            numberOfMeals = if (cursor.isNull(ColumnNames.numberOfMeals.ordinal)) null else cursor.getInt(ColumnNames.numberOfMeals.ordinal),
            treats = cursor.getString(ColumnNames.treats.ordinal),
            supplements = cursor.getString(ColumnNames.supplements.ordinal),
            allergies = cursor.getString(ColumnNames.allergies.ordinal),
            additionalNotes = cursor.getString(ColumnNames.additionalNotes.ordinal),
            food = cursor.getString(ColumnNames.food.ordinal),
            isFreeFed = if (cursor.isNull(ColumnNames.isFreeFed.ordinal)) null else cursor.getInt(ColumnNames.isFreeFed.ordinal) != 0,
            amount = if (cursor.isNull(ColumnNames.amount.ordinal)) null else cursor.getFloat(ColumnNames.amount.ordinal),
            bodyConditionScoreType = bcst,
            measurementType = mt,
        )
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Every nullable field is written as an int flag (1 present, 0 absent), followed by the value
     * only when present. This layout must match createFromParcel read for read.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(rowId)
        dest.writeLong(animal_AnimalId)

        numberOfMeals?.let {
            dest.writeInt(1)
            dest.writeInt(numberOfMeals)
        } ?: run {
            dest.writeInt(0)
        }

        dest.writeString(treats)
        dest.writeString(supplements)
        dest.writeString(allergies)
        dest.writeString(additionalNotes)
        dest.writeString(food)

        isFreeFed?.let {
            dest.writeInt(1)
            dest.writeInt(if (isFreeFed) 1 else 0)
        } ?: run {
            dest.writeInt(0)
        }

        amount?.let {
            dest.writeInt(1)
            dest.writeFloat(amount)
        } ?: run {
            dest.writeInt(0)
        }

        // The nested types write themselves into the same parcel, and CREATOR reads them back
        // through their own CREATOR objects.
        bodyConditionScoreType?.let {
            dest.writeInt(1)
            it.writeToParcel(dest, flags)
        } ?: run {
            dest.writeInt(0)
        }

        measurementType?.let {
            dest.writeInt(1)
            it.writeToParcel(dest, flags)
        } ?: run {
            dest.writeInt(0)
        }

    }

}
