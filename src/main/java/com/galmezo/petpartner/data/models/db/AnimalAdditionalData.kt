/*
 * Holds extra data for one animal: a lab panel flag, an insurance price estimate and the time that
 * estimate was made. It maps that data to and from a row in animal_additional_data and an Android
 * Parcel. Rows are written from getContentValues or from the diff that getUpdateValues builds, and
 * objectAtCursor reads them back using ColumnNames ordinals as cursor indexes. The price is stored
 * as a real and turned into display text by three price properties, which share
 * getFormattedCurrency and give an empty string for a null or non-positive price.
 */
package com.galmezo.petpartner.data.models.db

import android.content.ContentValues
import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable
import com.galmezo.petpartner.data.local.PrinoTecDB
import com.galmezo.petpartner.data.models.payload.insurancemarket.PriceEstimateRequest
import com.galmezo.petpartner.data.models.payload.insurancemarket.PriceEstimateResponse
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import java.text.NumberFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class AnimalAdditionalData : PrinoTecModel, Parcelable {
    /**
     * A value of -1 marks an object that has no local row yet; objectAtCursor fills this from the
     * _id column.
     */
    var rowId: Long = -1
    var animalId: Long = -1
    var hasLabPanels: Boolean = false
    var insurancePriceEstimate: Double? = null
    var createDateTime: Date? = null

    private val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)


    constructor(rowId: Long, animalId: Long, hasLabPanels: Boolean, insurancePriceEstimate: Double?, createDateTime: Date?) {
        this.rowId = rowId
        this.animalId = animalId
        this.hasLabPanels = hasLabPanels
        this.insurancePriceEstimate = insurancePriceEstimate
        this.createDateTime = createDateTime
    }

    constructor()

    /**
     * Builds a record from a price estimate call, and the creation time is the moment of
     * construction. With a null request nothing is set, so animalId stays -1 and the price stays
     * null.
     */
    constructor(request: PriceEstimateRequest?, priceEstimateResponse: PriceEstimateResponse) {
        if (request != null) {
            this.animalId = request.animalID
            this.insurancePriceEstimate = priceEstimateResponse.price
            this.createDateTime = java.util.Date()
        }
    }

    /**
     * Formats as US dollars and drops a whole-dollar suffix, so 1234.0 gives "$1,234" while 12.5
     * keeps "$12.50". Zero gives an empty string.
     */
    private fun getFormattedCurrency(amount: Double): String {
        if (amount == 0.0) {
            return ""
        }

        var currencyString: String = NumberFormat.getCurrencyInstance(Locale("en", "US")).format(amount)
        currencyString = currencyString.replace(".00", "")

        return currencyString
    }

    /**
     * objectAtCursor reads columns by ordinal, so this declaration order must match the cursor's
     * column order. DB_CREATE_TABLE lists the columns in the same order, from _id at 0 to
     * insurancePriceEstimate at 4.
     */
    enum class ColumnNames {
        _id,
        animalId,
        hasLabPanels,
        createDateTime,
        insurancePriceEstimate;

        companion object {
            val valuesList: Array<ColumnNames> = entries.toTypedArray()
        }
    }

    override fun getLocalPrimaryKey() = rowId

    /**
     * This is index 1, the animalId column, and animalId is also what getRemotePrimaryKey returns.
     */
    override fun getRemotePrimaryColumnIndex(): Int = ColumnNames.animalId.ordinal

    override fun getRemotePrimaryKey(): Long = animalId

    override fun describeContents(): Int = 0

    override fun getDBTableName() = DB_TABLE_NAME

    override fun getDBColumnNames(): Array<String> = Array(ColumnNames.valuesList.size) { ColumnNames.valuesList[it].toString() }

    /**
     * _id is left out so the database can assign it. createDateTime is written only when it is
     * set, but a null price is put as an explicit null.
     */
    override fun getContentValues(): ContentValues {
        val cv = ContentValues()
        cv.put(ColumnNames.animalId.toString(), animalId)
        cv.put(ColumnNames.hasLabPanels.toString(), hasLabPanels)

        createDateTime?.let {
            simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")
            cv.put(ColumnNames.createDateTime.toString(), dateFormatter.format(it))
        }

        cv.put(ColumnNames.insurancePriceEstimate.toString(), insurancePriceEstimate)

        return cv
    }

    /**
     * Only differing columns are added. A null incoming price or date never clears the stored
     * value, and a model of another type yields empty values.
     */
    override fun getUpdateValues(model: PrinoTecModel?): ContentValues {
        val cv = ContentValues()
        val app = model as? AnimalAdditionalData ?: return cv
        if (app.animalId != this.animalId) {
            cv.put(ColumnNames.animalId.toString(), animalId)
        }

        if (app.hasLabPanels != this.hasLabPanels) {
            cv.put(ColumnNames.hasLabPanels.toString(), hasLabPanels)
        }

        app.insurancePriceEstimate.also { newInsurancePriceEstimate ->
            if (newInsurancePriceEstimate !== null && newInsurancePriceEstimate !== this.insurancePriceEstimate) {
                cv.put(ColumnNames.insurancePriceEstimate.toString(), newInsurancePriceEstimate)
            }
        }

        app.createDateTime?.also { newCreateDTValue ->
            if (newCreateDTValue != createDateTime) {
                cv.put(
                    ColumnNames.createDateTime.toString(),
                    app.createDateTime?.let { dateFormatter.format(it) }
                )
            }
        }

        return cv
    }

    /**
     * Returns a new object, and with a null cursor every field keeps its default. Inside apply the
     * bare names refer to the new object, while dateFormatter is taken from the receiver.
     */
    override fun objectAtCursor(db: PrinoTecDB?, cursor: Cursor?): PrinoTecModel {
        return AnimalAdditionalData().apply {
            cursor?.let {
                rowId = it.getLong(ColumnNames._id.ordinal)
                animalId = it.getLong(ColumnNames.animalId.ordinal)
                // Booleans are stored as int, and only 0 reads back as false.
                hasLabPanels = it.getInt(ColumnNames.hasLabPanels.ordinal) != 0
                insurancePriceEstimate = cursor.getDouble(ColumnNames.insurancePriceEstimate.ordinal)

                // A null or empty date string leaves createDateTime null. An unparsable one prints
                // its stack trace and also leaves it null.
                try {
                    val dateString = cursor.getString(ColumnNames.createDateTime.ordinal)
                    if (dateString != null && dateString.length > 0) {
                        val date = this@AnimalAdditionalData.dateFormatter.parse(dateString) as Date
                        createDateTime = date
                    }
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun createRelatedObjects(db: PrinoTecDB?) {}

    /**
     * Fields go out in a fixed order that CREATOR reads back in the same order. The price is
     * preceded by a 1/0 presence flag so that a null price survives the round trip.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeLong(this@AnimalAdditionalData.rowId)
            writeLong(animalId)
            writeInt(if (hasLabPanels) 1 else 0)

            if (this@AnimalAdditionalData.insurancePriceEstimate == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeDouble(this@AnimalAdditionalData.insurancePriceEstimate!!)
            }

            writeSerializable(this@AnimalAdditionalData.createDateTime)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AnimalAdditionalData> {
            override fun createFromParcel(parcel: Parcel): AnimalAdditionalData {
                // Kotlin evaluates these arguments left to right, so the reads follow the order
                // writeToParcel used.
                return AnimalAdditionalData(
                        parcel.readLong(),
                        parcel.readLong(),
                        parcel.readInt() != 0,
                        if (parcel.readInt() == 0) null else parcel.readDouble(),
                        parcel.readSerializable() as Date?
                )
            }

            override fun newArray(size: Int): Array<AnimalAdditionalData?> {
                return arrayOfNulls(size)
            }
        }

        var DB_TABLE_NAME = "animal_additional_data"

        /**
         * Column order matches the ColumnNames ordinals that objectAtCursor depends on. The date
         * is stored as text and the price as real.
         */
        val DB_CREATE_TABLE = "create table $DB_TABLE_NAME" +
                " (_id integer primary key autoincrement, " +
                "${ColumnNames.animalId} int, " +
                "${ColumnNames.hasLabPanels} int, " +
                "${ColumnNames.createDateTime} text, " +
                "${ColumnNames.insurancePriceEstimate} real " +
                ");"
    }

    /**
     * True only for a positive price that does not exceed insurancePriceCachingMax, and a max of
     * zero or below turns the cap off. With a max of 500, a price of 750 fails and 400 passes.
     */
    fun hasInsurancePriceEstimateData(): Boolean
            = insurancePriceEstimate != null &&
            insurancePriceEstimate!! > 0 &&
            ( PrinoTecActivity.COMPANION.insurancePriceCachingMax <= 0
            || insurancePriceEstimate!! <= PrinoTecActivity.COMPANION.insurancePriceCachingMax )

    /**
     * Gives the bare amount, such as "$40", or an empty string when there is no positive price.
     * The guard means the !! below only runs on a non-null value.
     */
    val priceTag: String
        get() = when {
            insurancePriceEstimate.let { price -> price != null && price > 0 } -> {
                getFormattedCurrency(insurancePriceEstimate!!)
            }

            else -> {
                ""
            }
        }
    /**
     * Gives a phrase to append to a sentence, such as " starting around $40", or an empty string
     * when there is no positive price.
     */
    val formattedPrice: String
        get() = when {
            insurancePriceEstimate.let { price -> price != null && price > 0 } -> {
                " starting around ${getFormattedCurrency(insurancePriceEstimate!!)}"
            }

            else -> {
                ""
            }
        }

    /**
     * Uses the same guard and gives a phrase such as " at $40".
     */
    val formattedPriceTag: String
        get() = when {
            insurancePriceEstimate.let { price -> price != null && price > 0 } -> {
                " at ${getFormattedCurrency(insurancePriceEstimate!!)}"
            }

            else -> {
                ""
            }
        }
}
