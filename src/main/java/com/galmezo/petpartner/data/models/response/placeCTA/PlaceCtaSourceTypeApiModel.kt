/*
 * Holds a CTA source type's Int id and its name, and writes both to an Android Parcel and reads
 * them back in the same order.
 */
package com.galmezo.petpartner.data.models.response.placeCTA

import android.os.Parcel
import android.os.Parcelable

data class PlaceCtaSourceTypeApiModel(
    val ctaSourceTypeId: Int? = -1,
    val name: String?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A leading int flag marks whether the id follows. For example, id 3 writes 1, 3 and then
        // the name, while a null id writes 0 and then the name.
        if (ctaSourceTypeId == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(ctaSourceTypeId)
        }
        dest.writeString(name)
    }

    companion object CREATOR : Parcelable.Creator<PlaceCtaSourceTypeApiModel> {
        override fun createFromParcel(parcel: Parcel): PlaceCtaSourceTypeApiModel {
            return PlaceCtaSourceTypeApiModel(
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<PlaceCtaSourceTypeApiModel?> {
            return arrayOfNulls(size)
        }
    }
}
