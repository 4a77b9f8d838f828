/*
 * Holds one loyalty-point record that Gson fills from the JSON keys, and that is passed between
 * Android components as a Parcelable. getExpiration turns loyaltyPointDateTime into an uppercase
 * "POINTS EXPIRED" label, and getLoyaltyPointDateTimeCalendar reads the same timestamp as GMT into
 * a Calendar. writeToParcel and CREATOR must write and read the fields in the same order.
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

data class UserPlaceLoyaltyPointsDataResponse(
    @Expose
    @SerializedName("loyaltyPointId")
    var loyaltyPointId: Int = 0,
    @Expose
    @SerializedName("isRestored")
    var isIsRestored: Boolean = false,
    @Expose
    @SerializedName("loyaltyPointDateTime")
    var loyaltyPointDateTime: String? = null,
    @Expose
    @SerializedName("pointType")
    var pointType: Int = 0,
    @Expose
    @SerializedName("points")
    var points: Int = 0,
    @Expose
    @SerializedName("expirationDateTime")
    var expirationDateTime: String? = null,
    @Expose
    @SerializedName("detail")
    var pointDetails: String? = null,
    @Expose
    @SerializedName("amount")
    var costAmount: Double = 0.0,
    @Expose
    @SerializedName("placeReward")
    var placeRewardsItem: PlaceRewardsItem? = null
) : Parcelable {

    /**
     * Parses zone-less timestamps in the device's default time zone, while expirationDateFormat
     * renders them as month, day and year.
     */
    private var simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH)
    private var expirationDateFormat = SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH)

    fun getExpiration(): String {
        return if (!loyaltyPointDateTime.isNullOrEmpty()) {
            try {
                val date = simpleDateFormat.parse(loyaltyPointDateTime)
                // Uses the default locale's grouping, so 1234 points becomes "1,234" in an English
                // locale, giving "POINTS EXPIRED (1,234) " followed by the uppercased date.
                val formattedPoints = String.format(Locale.getDefault(), "%,d", points)
                "POINTS EXPIRED ($formattedPoints) " +
                        date?.let { expirationDateFormat.format(it).uppercase(Locale.getDefault()) }
            } catch (e: ParseException) {
                // Unparseable text yields an empty label, the same as null or empty input.
                e.printStackTrace()
                ""
            }
        } else ""
    }

    /**
     * Returns the current time in GMT when the timestamp is null or can't be parsed, and otherwise
     * the parsed instant.
     */
    fun getLoyaltyPointDateTimeCalendar(): Calendar {
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"))
        // A separate formatter parses in GMT, so the shared one keeps the device default.
        val gmtDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH)
        // Makes the formatter read the zone-less string as GMT, matching the calendar's zone.
        gmtDateFormat.timeZone = calendar.timeZone
        var date: Date?= null
        try {
            loyaltyPointDateTime?.let {
                date = gmtDateFormat.parse(it)
            }
        } catch (pe: ParseException) {
            pe.printStackTrace()
        }
        date?.let {
            calendar.time = it
        }
        return calendar
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(loyaltyPointId)
        // Parcel has no boolean write here, so true is stored as 1 and restored by readInt() != 0.
        parcel.writeInt(if (isIsRestored) 1 else 0)
        parcel.writeString(loyaltyPointDateTime)
        parcel.writeInt(pointType)
        parcel.writeInt(points)
        parcel.writeString(expirationDateTime)
        parcel.writeString(pointDetails)
        parcel.writeDouble(costAmount)
        // The nested reward is written through its own Parcelable code and read back with this
        // class's class loader.
        parcel.writeParcelable(placeRewardsItem, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserPlaceLoyaltyPointsDataResponse> {
        override fun createFromParcel(parcel: Parcel): UserPlaceLoyaltyPointsDataResponse {
            // These positional reads must match the write order exactly, or values land in the
            // wrong fields.
            return UserPlaceLoyaltyPointsDataResponse(
                parcel.readInt(),
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readDouble(),
                parcel.readParcelable(UserPlaceLoyaltyPointsDataResponse::class.java.classLoader)
            )
        }

        override fun newArray(size: Int): Array<UserPlaceLoyaltyPointsDataResponse?> {
            return arrayOfNulls(size)
        }
    }

}
