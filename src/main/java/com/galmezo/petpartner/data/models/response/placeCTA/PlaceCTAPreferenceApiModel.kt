/*
 * Holds one place's call-to-action preference in a form that Gson can fill from an API response
 * and that can be passed through an Android Parcel. The secondary constructor builds it from a
 * database PlaceCTAPreference by copying the plain fields and rebuilding the nested source-type
 * and type models. writeToParcel and CREATOR must handle the fields in the same order, with an int
 * presence flag written before each nullable field.
 */
package com.galmezo.petpartner.data.models.response.placeCTA

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.galmezo.petpartner.data.models.db.place.PlaceCTAPreference

data class PlaceCTAPreferenceApiModel(
    @SerializedName("place_PlaceId")
    var placeId: Long = -1L,
    @SerializedName("isHidden")
    var isHidden: Boolean? = null,

    @SerializedName("ctaSourceType")
    var ctaSourceType: PlaceCtaSourceTypeApiModel? = null,
    @SerializedName("ctaType")
    var ctaType: PlaceCTATypeApiModel? = null
) : Parcelable {
    /**
     * The new object starts from the primary constructor's defaults, so a nested model stays null
     * whenever the database object has none.
     */
    constructor(pref: PlaceCTAPreference) : this() {
        placeId = pref.placeId
        isHidden = pref.isHidden
        pref.ctaSourceType?.let {
            ctaSourceType = PlaceCtaSourceTypeApiModel(it.id, it.name)
        }
        pref.ctaType?.let {
            ctaType = PlaceCTATypeApiModel(it.typeID, it.name)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(placeId)
        // A present isHidden takes two ints, flag 1 and then its value as 1 or 0. For example,
        // false writes 1, 0, while null writes only 0.
        if (isHidden == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(if (isHidden!!) 1 else 0)
        }

        if (ctaSourceType == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // The nested model writes its own fields straight after its flag, so CREATOR must hand
            // the same parcel to that model's reader.
            ctaSourceType?.writeToParcel(dest, flags)
        }

        if (ctaType == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            ctaType?.writeToParcel(dest, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<PlaceCTAPreferenceApiModel> {
        override fun createFromParcel(parcel: Parcel): PlaceCTAPreferenceApiModel {

            // Kotlin evaluates these arguments left to right, which matches the write order: the
            // long first, then each flag, with the value read only when its flag is nonzero.
            return PlaceCTAPreferenceApiModel(
                parcel.readLong(),
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else PlaceCtaSourceTypeApiModel.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else PlaceCTATypeApiModel.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<PlaceCTAPreferenceApiModel?> {
            return arrayOfNulls(size)
        }
    }
}
