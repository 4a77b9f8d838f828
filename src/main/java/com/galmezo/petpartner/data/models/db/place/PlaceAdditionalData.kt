/*
 * Holds five boolean flags about a place so they can be passed between Android components as a
 * Parcelable. writeToParcel writes each flag as an int, 1 for true and 0 for false. CREATOR
 * rebuilds the object by reading five ints back and treats any nonzero value as true.
 */
package com.galmezo.petpartner.data.models.db.place

import android.os.Parcel
import android.os.Parcelable

data class PlaceAdditionalData(
    var hasValidLoyaltyProgram: Boolean = false,
    var hasCareCredit: Boolean = false,
    var insuranceOrganicAppOptOut: Boolean = false,
    var hideInsurancePriceEstimate: Boolean = false,
    var foodOrganicAppOptOut: Boolean = false
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The order of these writes is the parcel format. Adding, removing or reordering a field
        // must be matched in createFromParcel, or flags land in the wrong properties.
        parcel.writeInt(if (hasValidLoyaltyProgram) 1 else 0)
        parcel.writeInt(if (hasCareCredit) 1 else 0)
        parcel.writeInt(if (insuranceOrganicAppOptOut) 1 else 0)
        parcel.writeInt(if (hideInsurancePriceEstimate) 1 else 0)
        parcel.writeInt(if (foodOrganicAppOptOut) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PlaceAdditionalData> = object : Parcelable.Creator<PlaceAdditionalData> {
            override fun createFromParcel(parcel: Parcel): PlaceAdditionalData {
                // Fields are read in the same order writeToParcel writes them
                return PlaceAdditionalData(
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0
                )
            }

            // Returns an array of the requested size with every slot null, as Parcelable.Creator
            // requires.
            override fun newArray(size: Int): Array<PlaceAdditionalData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
