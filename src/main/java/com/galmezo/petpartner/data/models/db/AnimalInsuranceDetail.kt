/*
 * Parcelable holder for an animal's insurance breed, provider name and policy id, all nullable
 * strings that start out empty. writeToParcel and the CREATOR companion move the three strings in
 * one fixed order, and toString prints them quoted.
 */
package com.galmezo.petpartner.data.models.db

import android.os.Parcel
import android.os.Parcelable

open class AnimalInsuranceDetail() : Parcelable {

    var insuranceBreed: String? = ""
    var insuranceProviderName: String? = ""
    var insurancePolicyId: String? = ""

    constructor(insuranceBreed: String?) : this() {
        this.insuranceBreed = insuranceBreed
    }

    constructor(insuranceBreed: String?, insuranceProviderName: String?, insurancePolicyId: String?) : this() {
        this.insuranceBreed = insuranceBreed
        this.insuranceProviderName = insuranceProviderName
        this.insurancePolicyId = insurancePolicyId
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order here must match createFromParcel. A null string is written as null and comes back
     * as null, not as an empty string.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(insuranceBreed)
        parcel.writeString(insuranceProviderName)
        parcel.writeString(insurancePolicyId)
    }

    override fun toString(): String {
        return "AnimalInsuranceDetail{" +
                "insuranceBreed='" + insuranceBreed + '\''.toString() +
                ", insuranceProviderName='" + insuranceProviderName + '\''.toString() +
                ", insurancePolicyId='" + insurancePolicyId + '\''.toString() +
                '}'.toString()
    }

    /**
     * Reads breed, provider name and policy id in argument order, which mirrors writeToParcel.
     */
    companion object CREATOR : Parcelable.Creator<AnimalInsuranceDetail> {
        override fun createFromParcel(parcel: Parcel): AnimalInsuranceDetail {
            return AnimalInsuranceDetail(parcel.readString(), parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<AnimalInsuranceDetail?> {
            return arrayOfNulls(size)
        }
    }
}
