/*
 * Carries one action attached to a place, with its counts and points and with its timestamps kept
 * as raw strings. It is filled from JSON through Gson and moved between Android components as a
 * Parcelable. writeToParcel and CREATOR write and read the same nine fields by position in one
 * fixed order.
 */
package com.galmezo.petpartner.data.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

open class PlaceActionsItem constructor(
    @Expose
    @SerializedName("actionType")
    var actionType: Int = 0,
    @Expose
    @SerializedName("expirationDateTime")
    var expirationDateTime: String? = null,
    @Expose
    @SerializedName("quantity")
    var quantity: Int = 0,
    @Expose
    @SerializedName("startDateTime")
    var startDateTime: String? = null,
    @Expose
    @SerializedName("modifiedDateTime")
    var modifiedDateTime: String? = null,
    @Expose
    @SerializedName("detail")
    var detail: String? = null,
    @Expose
    @SerializedName("placeActionId")
    var placeActionId: Int = 0,
    @Expose
    @SerializedName("createDateTime")
    var createDateTime: String? = null,
    @Expose
    @SerializedName("points")
    var points: Int = 0) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Builds a new parser and Calendar on every access and returns null only when
     * expirationDateTime is null.
     */
    val expirationDateTimeCalendar: Calendar?
        get() {
            if (this.expirationDateTime == null) {
                return null
            } else {
                // The pattern has no zone field, so the text is read in the device's default time
                // zone. parse reads from the start and ignores trailing text, so a suffix such as
                // fractional seconds or Z is dropped rather than rejected.
                val dtParser = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH)
                val startupCal = Calendar.getInstance()
                try {
                    startupCal.time = dtParser.parse(this.expirationDateTime)
                } catch (e: ParseException) {
                    e.printStackTrace()
                }

                return startupCal
            }
        }

    /**
     * createFromParcel must read these back in exactly this sequence.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(this.actionType)
        dest.writeString(this.expirationDateTime)
        dest.writeInt(this.quantity)
        dest.writeString(this.startDateTime)
        dest.writeString(this.modifiedDateTime)
        dest.writeString(this.detail)
        dest.writeInt(this.placeActionId)
        dest.writeString(this.createDateTime)
        dest.writeInt(this.points)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PlaceActionsItem> = object : Parcelable.Creator<PlaceActionsItem> {
            override fun createFromParcel(source: Parcel): PlaceActionsItem {
                return PlaceActionsItem(
                        source.readInt(),
                        source.readString(),
                        source.readInt(),
                        source.readString(),
                        source.readString(),
                        source.readString(),
                        source.readInt(),
                        source.readString(),
                        source.readInt())
            }

            override fun newArray(size: Int): Array<PlaceActionsItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
