/*
 * Carries a user's loyalty standing at one place, read from JSON by Gson and moved between Android
 * components as a Parcelable. writeToParcel and Creator.createFromParcel must keep the same
 * five-field order, because reading is by position.
 */
package com.galmezo.petpartner.data.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every field carries Expose, so the fields are still mapped when Gson is set to skip fields
 * without that annotation.
 */
open class UserLoyaltyDataResponse(
    @field:SerializedName("placeLoyalty")
    @field:Expose
    var placeLoyalty: PlaceLoyalty? = null,
    @field:SerializedName("activationDateTime")
    @field:Expose
    var activationDateTime: String? = null,
    @field:SerializedName("currentPoints")
    @field:Expose
    var currentPoints: Int = 0,
    @field:SerializedName("userLoyaltyId")
    @field:Expose
    var userLoyaltyId: Int = 0,
    @field:SerializedName("lifetimePoints")
    @field:Expose
    var lifetimePoints: Int = 0
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The nested PlaceLoyalty is written first and read back first, with this class's loader
        // used to resolve its type.
        dest.writeParcelable(placeLoyalty, flags)

        dest.writeString(activationDateTime)
        dest.writeInt(this.currentPoints)
        dest.writeInt(this.userLoyaltyId)
        dest.writeInt(this.lifetimePoints)
    }

    class Creator : Parcelable.Creator<UserLoyaltyDataResponse> {
        override fun createFromParcel(parcel: Parcel): UserLoyaltyDataResponse {
            // The three Ints are read as currentPoints, userLoyaltyId and lifetimePoints, the
            // order in which they were written.
            return UserLoyaltyDataResponse(
                parcel.readParcelable(
                    UserLoyaltyDataResponse::class.java.classLoader
                ),
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<UserLoyaltyDataResponse?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserLoyaltyDataResponse> = Creator()
    }
}
