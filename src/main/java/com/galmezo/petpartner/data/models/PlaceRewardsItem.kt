/*
 * Holds one loyalty reward as read from JSON by Gson and passed between Android components as a
 * Parcelable. Three accessors turn the raw expirationDateTime text into display strings, and each
 * returns an empty string when that text is missing or fails to parse. writeToParcel and the
 * Creator move the ten JSON fields in one fixed order, while the two date formatters are not
 * parcelled and are created anew with each instance.
 */
package com.galmezo.petpartner.data.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

class PlaceRewardsItem : Parcelable {
    @Expose
    @SerializedName("rewardName")
    var rewardName: String? = null

    @Expose
    @SerializedName("redeemInfo")
    var redeemInfo: String? = null

    @Expose
    @SerializedName("expirationDateTime")
    var expirationDateTime: String? = null

    @Expose
    @SerializedName("startDateTime")
    var startDateTime: String? = null

    @Expose
    @SerializedName("placeRewardId")
    var placeRewardId = 0

    @Expose
    @SerializedName("modifiedDateTime")
    var modifiedDateTime: String? = null

    @Expose
    @SerializedName("pointsToRedeem")
    var pointsToRedeem = 0

    @Expose
    @SerializedName("restrictionInfo")
    var restrictionInfo: String? = null

    @Expose
    @SerializedName("detail")
    var detail: String? = null

    @Expose
    @SerializedName("createDateTime")
    var createDateTime: String? = null
    /**
     * This pattern has no time zone, so parse and format both use the device's default zone and
     * the calendar day is kept. DateFormat.parse(String) stops once the pattern is matched, so
     * trailing text such as fractional seconds is ignored, while a date-only value throws and
     * yields an empty result.
     */
    private val simpleDateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH)
    /**
     * The output uses a three-letter English month abbreviation from MMM and a two-digit day.
     */
    private val expirationDateFormat: SimpleDateFormat = SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH)
    /**
     * Returns the formatted date with no label. Empty text and parse failures both give an empty
     * string, and the parse error is only printed.
     */
    val expirationDateString: String
        get() {
            if (expirationDateTime == null || expirationDateTime!!.isEmpty()) {
                return ""
            }
            try {
                val date = simpleDateFormat.parse(expirationDateTime)
                return if (expirationDateFormat.format(date) != null) {
                    expirationDateFormat.format(date)
                } else ""
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            return ""
        }

    /**
     * Uses the same parse as expirationDateString but adds a label ending in a colon. It differs
     * from getExpiration only by that colon.
     */
    val expirationDate: String
        get() {
            if (expirationDateTime == null || expirationDateTime!!.isEmpty()) {
                return ""
            }
            try {
                val date = simpleDateFormat.parse(expirationDateTime)
                return "Valid until: " + expirationDateFormat.format(date)
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            return ""
        }

    /**
     * Function form of the labelled date, with no colon after the label.
     */
    fun getExpiration(): String {
        if (expirationDateTime == null || expirationDateTime!!.isEmpty()) {
            return ""
        }
        try {
            val date = simpleDateFormat.parse(expirationDateTime)
            return "Valid until " + expirationDateFormat.format(date)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return ""
    }

    constructor()
    constructor(
        rewardName: String?,
        redeemInfo: String?,
        expirationDateTime: String?,
        startDateTime: String?,
        placeRewardId: Int,
        modifiedDateTime: String?,
        pointsToRedeem: Int,
        restrictionInfo: String?,
        detail: String?,
        createDateTime: String?
    ) {
        this.rewardName = rewardName
        this.redeemInfo = redeemInfo
        this.expirationDateTime = expirationDateTime
        this.startDateTime = startDateTime
        this.placeRewardId = placeRewardId
        this.modifiedDateTime = modifiedDateTime
        this.pointsToRedeem = pointsToRedeem
        this.restrictionInfo = restrictionInfo
        this.detail = detail
        this.createDateTime = createDateTime
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes the ten fields in the order the constructor takes them, which createFromParcel relies
     * on.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(rewardName)
        dest.writeString(redeemInfo)
        dest.writeString(expirationDateTime)
        dest.writeString(startDateTime)
        dest.writeInt(placeRewardId)
        dest.writeString(modifiedDateTime)
        dest.writeInt(pointsToRedeem)
        dest.writeString(restrictionInfo)
        dest.writeString(detail)
        dest.writeString(createDateTime)
    }

    class Creator : Parcelable.Creator<PlaceRewardsItem> {
        /**
         * Kotlin evaluates arguments left to right, so these reads run in write order and line up
         * with the constructor's parameters. Moving one argument would silently swap values
         * between fields of the same type.
         */
        override fun createFromParcel(`in`: Parcel): PlaceRewardsItem {
            return PlaceRewardsItem(
                `in`.readString(), `in`.readString(), `in`.readString(),
                `in`.readString(), `in`.readInt(), `in`.readString(), `in`.readInt(), `in`.readString(),
                `in`.readString(), `in`.readString()
            )
        }

        override fun newArray(size: Int): Array<PlaceRewardsItem?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * This is the static field the framework looks up to rebuild items, including those that
         * PlaceLoyalty reads with readParcelable.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<PlaceRewardsItem> = Creator()
    }
}
