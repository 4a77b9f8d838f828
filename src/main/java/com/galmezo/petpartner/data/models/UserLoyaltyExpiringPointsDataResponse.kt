/*
 * Describes a batch of loyalty points that will expire, read from JSON by Gson and parceled as a
 * fixed four-field sequence. The raw expiration string is private and is exposed only through
 * getExpirationDateTime, which turns it into a month-and-day label for display.
 */
package com.galmezo.petpartner.data.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

data class UserLoyaltyExpiringPointsDataResponse(
    @field:SerializedName("pointName")
    @field:Expose
    var pointName: String? = null,
    @field:SerializedName("createDateTime")
    @field:Expose
    var createDateTime: String? = null,
    @field:SerializedName("expirationDateTime")
    @field:Expose
    private val expirationDateTime: String? = null,
    @field:SerializedName("points")
    @field:Expose
    var points: Int = 0
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    // Returns the expiration date formatted as e.g. "January 5"
    fun getExpirationDateTime(): String? {
        // Null or empty input gives null, while an unparseable value gives an empty string further
        // down.
        if (expirationDateTime.isNullOrEmpty()) return null

        val entryFormat = "yyyy-MM-dd'T'HH:mm:ss"
        val desiredFormat = "MMMM d"
        val defaultFormat = SimpleDateFormat(entryFormat, Locale.US)
        // Parsing and formatting both use the device's default time zone, so the day printed is
        // the day written in the string.
        defaultFormat.timeZone = TimeZone.getDefault()

        try {
            // Text after the seconds is not read, but input that does not match the pattern from
            // its start throws ParseException.
            val date: Date? = defaultFormat.parse(expirationDateTime)
            val calendar: Calendar = Calendar.getInstance()
            // If no date results, the calendar keeps the current time, so today's date would be
            // shown.
            if (date != null) {
                calendar.time = date
            }
            return SimpleDateFormat(desiredFormat, Locale.US).format(calendar.time)

        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return ""
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(pointName)
        dest.writeString(createDateTime)
        // The private raw string is parceled, not the formatted label, so the round trip keeps the
        // original value.
        dest.writeString(expirationDateTime)
        dest.writeInt(points)
    }

    class Creator : Parcelable.Creator<UserLoyaltyExpiringPointsDataResponse> {
        override fun createFromParcel(parcel: Parcel): UserLoyaltyExpiringPointsDataResponse {
            return UserLoyaltyExpiringPointsDataResponse(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<UserLoyaltyExpiringPointsDataResponse?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserLoyaltyExpiringPointsDataResponse> = Creator()
    }
}
