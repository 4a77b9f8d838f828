/*
 * Holds one key/value pair attached to a provider service and carries it across Android Parcels;
 * ProviderService scans a list of these to work out its Vetstoria flag.
 */
package com.galmezo.petpartner.data.models.db.place

import android.os.Parcel
import android.os.Parcelable

class ProviderServiceMetadata(
    var providerServiceId: Long = 0,
    var key: String? = null,
    var value: String? = null
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProviderServiceMetadata> = Creator()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Both key and value must be non-empty and match case-insensitively, so the key
     * "isvetstoriaenabledservice" with the value "TRUE" counts, while a null value or "yes" does
     * not.
     */
    fun isVetstoriaEnabledService(): Boolean {
        val key = key ?: ""
        val value = value ?: ""
        if (key.isNotEmpty() && value.isNotEmpty()) {
            if (key.equals("IsVetstoriaEnabledService", ignoreCase = true)) {
                if (value.equals("true", ignoreCase = true)) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Write order must match createFromParcel: id, then key, then value.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(providerServiceId)
        dest.writeString(key)
        dest.writeString(value)
    }

    class Creator : Parcelable.Creator<ProviderServiceMetadata> {
        override fun newArray(size: Int) = arrayOfNulls<ProviderServiceMetadata>(size)

        override fun createFromParcel(parcel: Parcel): ProviderServiceMetadata {
            return ProviderServiceMetadata(
                parcel.readLong(),
                parcel.readString(),
                parcel.readString()
            )
        }
    }
}
