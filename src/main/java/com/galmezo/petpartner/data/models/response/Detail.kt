package com.galmezo.petpartner.data.models.response

import android.os.Parcel
import android.os.Parcelable

/**
 * One line of a CustomPolicyDetail, shown as a row of the coverage details list.
 */
open class Detail(
    var displayText: String? = null
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(displayText)
    }

    companion object CREATOR : Parcelable.Creator<Detail> {
        override fun createFromParcel(parcel: Parcel) = Detail(parcel.readString())

        override fun newArray(size: Int) = arrayOfNulls<Detail>(size)
    }
}
