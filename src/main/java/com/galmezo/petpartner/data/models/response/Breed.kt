/*
 * Pet breed with a selection flag that can pass through a Parcel.
 */
package com.galmezo.petpartner.data.models.response

import android.os.Parcel
import android.os.Parcelable

class Breed(
    var breedId: Long = 0,
    var name: String? = null,
    var species: Long = 0,
    var isSelected: Boolean = false
) : Parcelable {

    override fun describeContents() = 0

    /**
     * Write order must match the read order in createFromParcel, since Parcel fields are unnamed.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(breedId)
        dest.writeString(name)
        dest.writeLong(species)
        // The Boolean goes as an int, 1 or 0, and reading treats any nonzero value as true.
        dest.writeInt(if (isSelected) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<Breed> {
        override fun createFromParcel(parcel: Parcel) = Breed(
            parcel.readLong(),
            parcel.readString(),
            parcel.readLong(),
            parcel.readInt() != 0
        )
        override fun newArray(size: Int) = arrayOfNulls<Breed>(size)
    }
}
