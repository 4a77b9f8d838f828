/*
 * Named policy with an optional list of Detail entries that can pass through a Parcel. Writing
 * emits the name, a null flag, then a count and each Detail, and CREATOR reads that same sequence
 * back.
 */
package com.galmezo.petpartner.data.models.response

import android.os.Parcel
import android.os.Parcelable

open class CustomPolicyDetail(
    var displayName: String? = null,
    var details: ArrayList<Detail>? = null
) : Parcelable {

    /**
     * Copies the name but shares the same details list, so changes to that list show in both.
     */
    constructor(customPolicyDetail: CustomPolicyDetail) : this() {
        displayName = customPolicyDetail.displayName
        details = customPolicyDetail.details
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(displayName)
        when (details) {
            // Flag 0 marks a null list, so reading gives null rather than an empty list.
            null -> dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                dest.writeInt(details?.size ?: 0)
                details?.forEach {
                    it.writeToParcel(dest, flags)
                }
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<CustomPolicyDetail> {
        override fun createFromParcel(parcel: Parcel) = CustomPolicyDetail(
            parcel.readString(), when (parcel.readInt()) {
                0 -> null
                else -> {
                    // Flag 1 followed by size 2 reads exactly two Detail entries.
                    val detailsSize = parcel.readInt()
                    arrayListOf<Detail>().apply {
                        for (i in 0 until detailsSize) {
                            add(Detail.CREATOR.createFromParcel(parcel))
                        }
                    }
                }
            }
        )

        override fun newArray(size: Int) = arrayOfNulls<CustomPolicyDetail>(size)
    }
}
