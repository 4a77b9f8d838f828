/*
 * Maps a business account between a SQLite row, a Parcel and Gson-decoded status codes. Rows come
 * from getContentValues and are read back by objectAtCursor, which picks columns by the ordinal of
 * ColumnNames, so that enum's order must match the columns in DB_CREATE_TABLE. Only the account id
 * and status reach the table. The type and errors fields travel only through the Parcel, whose
 * write order in writeToParcel must match the read order in Creator.
 */
package com.galmezo.petpartner.data.models.db

import android.content.ContentValues
import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.galmezo.petpartner.data.local.PrinoTecDB
import com.galmezo.petpartner.data.models.db.place.Framework

open class BusinessAccount(
    var rowId: Long = -1,
    var businessAccountId: Long = -1,
    var accountStatus: AccountStatus = AccountStatus.PAID,
    var type: Service.ServiceType = Service.ServiceType.Call,
    var errors: Error? = null
) : PrinoTecModel(), Parcelable {

    /**
     * Each status has an integer key equal to its ordinal, and Gson reads it from the matching
     * quoted number, so "3" decodes to TRIALING.
     */
    enum class AccountStatus(val key: Int) {

        @SerializedName("0")
        UNPAID(0),

        @SerializedName("1")
        PAID(1),

        @SerializedName("2")
        CANCELLED(2),

        @SerializedName("3")
        TRIALING(3),

        @SerializedName("4")
        PAST_DUE(4),

        @SerializedName("5")
        PAID_WITHOUT_STRIPE(5),

        @SerializedName("6")
        FREE(6),

        @SerializedName("7")
        INTERNAL_USE(7),

        @SerializedName("8")
        PENDING_PAYMENT(8);

        companion object {
            /**
             * Unknown keys fall back to PAID rather than failing, so a stored 9 or -1 reads back
             * as PAID.
             */
            fun fromKey(key: Int): AccountStatus = entries.firstOrNull { it.key == key } ?: PAID
        }
    }

    /**
     * Ordinals double as cursor column indexes: _id is 0, businessAccountId 1 and status 2.
     */
    internal enum class ColumnNames {
        _id,
        businessAccountId,
        status;

        companion object {
            val valuesList: Array<ColumnNames> = entries.toTypedArray()
        }
    }

    /**
     * Nothing else is saved alongside an account.
     */
    override fun createRelatedObjects(db: PrinoTecDB?) {
    }

    override fun getContentValues(): ContentValues =
        ContentValues().apply {
            put("businessAccountId", businessAccountId)
            // The ordinal is written here while fromKey reads by key; the two agree only because
            // every key equals its ordinal, so reordering entries or changing keys would misread
            // stored rows.
            put("status", accountStatus.ordinal)
        }

    override fun getDBColumnNames(): Array<String> =
        Array(ColumnNames.valuesList.size) { ColumnNames.valuesList[it].toString() }

    override fun getDBTableName(): String = DB_TABLE_NAME

    override fun getLocalPrimaryKey(): Long = businessAccountId

    override fun getRemotePrimaryColumnIndex(): Int = ColumnNames.businessAccountId.ordinal

    override fun getRemotePrimaryKey(): Long = businessAccountId

    /**
     * Both columns are always written; if model is null or not a BusinessAccount, both are put as
     * null.
     */
    override fun getUpdateValues(model: PrinoTecModel?): ContentValues =
        ContentValues().apply {
            val account = model as? BusinessAccount
            put("businessAccountId", account?.businessAccountId)
            put("status", account?.accountStatus?.ordinal)
        }

    override fun objectAtCursor(db: PrinoTecDB?, cursor: Cursor?) = BusinessAccount().apply {
        cursor?.let {
            rowId = cursor.getLong(Framework.ColumnNames._id.ordinal)
            businessAccountId =
                cursor.getLong(ColumnNames.businessAccountId.ordinal)
            accountStatus =
                AccountStatus.fromKey(cursor.getInt(ColumnNames.status.ordinal))
        }
    }


    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(rowId)
        dest.writeLong(businessAccountId)
        // Enums are written by name and rebuilt with valueOf, which throws if no entry has that
        // name.
        dest.writeString(accountStatus.name)
        dest.writeString(type.name)
        dest.writeParcelable(errors, flags)
    }

    class Creator : Parcelable.Creator<BusinessAccount> {

        override fun newArray(size: Int): Array<BusinessAccount?> = arrayOfNulls(size)
        override fun createFromParcel(parcel: Parcel) =
            BusinessAccount(
                parcel.readLong(),
                parcel.readLong(),
                AccountStatus.valueOf(parcel.readString()!!),
                Service.ServiceType.valueOf(parcel.readString()!!),
                parcel.readParcelable(BusinessAccount::class.java.classLoader)
            )
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BusinessAccount> = Creator()
        /**
         * Changing this after the companion is initialized does not change DB_CREATE_TABLE, which
         * is built once.
         */
        var DB_TABLE_NAME = "businessAccount"
        val DB_CREATE_TABLE = ("create table " + DB_TABLE_NAME
                + " (" + ColumnNames._id
                + " integer primary key autoincrement, " + ColumnNames.businessAccountId
                + " int, " + ColumnNames.status
                + " int" + " );")
    }
}
