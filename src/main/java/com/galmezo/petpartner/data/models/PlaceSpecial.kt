/*
 * Holds one special offer for a place, filled from JSON by Gson through the SerializedName keys
 * and passed between Android components as a Parcelable. writeToParcel writes the ten fields in a
 * fixed order, and Creator.createFromParcel reads them back by position into the constructor, so
 * the two sequences must stay aligned. The class is open, so subclasses inherit this parceling of
 * the base fields.
 */
package com.galmezo.petpartner.data.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.galmezo.petpartner.data.models.db.place.ProviderService

open class PlaceSpecial(

    @field:SerializedName("startDateTime")
    var startDateTime: String? = null,

    @field:SerializedName("displayName")
    var displayName: String? = null,

    @field:SerializedName("providerService")
    var providerService: ProviderService? = null,

    @field:SerializedName("additionalInfo")
    var additionalInfo: String? = null,

    @field:SerializedName("placeSpecialId")
    var placeSpecialId: Int = 0,

    @field:SerializedName("modifiedDateTime")
    var modifiedDateTime: String? = null,

    @field:SerializedName("endDateTime")
    var endDateTime: String? = null,

    @field:SerializedName("title")
    var title: String? = null,

    @field:SerializedName("createDateTime")
    var createDateTime: String? = null,

    @field:SerializedName("points")
    var points: Int = 0
) : Parcelable {

    override fun describeContents(): Int =0

    /**
     * Field order here is the wire format: adding, removing or reordering a write without the same
     * change in createFromParcel shifts every later read onto the wrong value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(startDateTime)
        parcel.writeString(displayName)
        // The nested service is written with its class name, so the reading side needs a class
        // loader that can find ProviderService.
        parcel.writeParcelable(providerService, flags)
        parcel.writeString(additionalInfo)
        parcel.writeInt(placeSpecialId)
        parcel.writeString(modifiedDateTime)
        parcel.writeString(endDateTime)
        parcel.writeString(title)
        parcel.writeString(createDateTime)
        parcel.writeInt(points)
    }

    override fun toString(): String {
        return "PlaceSpecial{" +
                "startDateTime = '" + startDateTime + '\'' +
                ",displayName = '" + displayName + '\'' +
                ",providerService = '" + providerService + '\'' +
                ",additionalInfo = '" + additionalInfo + '\'' +
                ",placeSpecialId = '" + placeSpecialId + '\'' +
                ",modifiedDateTime = '" + modifiedDateTime + '\'' +
                ",endDateTime = '" + endDateTime + '\'' +
                ",title = '" + title + '\'' +
                ",createDateTime = '" + createDateTime + '\'' +
                ",points = '" + points + '\'' +
                "}"
    }

    class Creator : Parcelable.Creator<PlaceSpecial> {
        /**
         * Arguments are read in the constructor's parameter order, which matches the write order
         * above, with the two Int reads at positions five and ten.
         */
        override fun createFromParcel(parcel: Parcel) = PlaceSpecial(
            parcel.readString(),
            parcel.readString(),
            parcel.readParcelable(PlaceSpecial::class.java.classLoader),
            parcel.readString(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt()
        )

        override fun newArray(size: Int): Array<PlaceSpecial?> = arrayOfNulls(size)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where the Android Parcelable
         * machinery looks for it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<PlaceSpecial> = Creator()
    }
}
