/*
 * Holds a CTA type's Long id and its name, and writes both to an Android Parcel and reads them
 * back in the same order.
 */
package com.galmezo.petpartner.data.models.response.placeCTA

import android.os.Parcel
import android.os.Parcelable

data class PlaceCTATypeApiModel(
    val ctaTypeId: Long? = -1,
    val name: String?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A leading int flag tells the reader whether a long follows. A null id writes only 0, so
        // the reader skips readLong and then reads the name.
        if (ctaTypeId == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeLong(ctaTypeId)
        }
        dest.writeString(name)
    }

    companion object CREATOR : Parcelable.Creator<PlaceCTATypeApiModel> {
        override fun createFromParcel(parcel: Parcel): PlaceCTATypeApiModel {
            return PlaceCTATypeApiModel(
                if (parcel.readInt() == 0) null else parcel.readLong(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<PlaceCTATypeApiModel?> {
            return arrayOfNulls(size)
        }
    }
}
