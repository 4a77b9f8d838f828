/*
 * Holds the user's chosen insurance coverage filters and carries them between Android components
 * as a Parcelable. writeToParcel and CREATOR.createFromParcel must handle the fields in the same
 * order and with the same presence flags, or reading shifts onto the wrong values. The formatted
 * getters turn the raw numbers into display strings: US-dollar amounts with no cents, a whole
 * percentage, or a dash or "Unlimited" for special values.
 */
package com.galmezo.petpartner.data.models.payload.insurancemarket

import android.os.Parcel
import android.os.Parcelable
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale

data class CoverageOptionFilters(
    var deductible: Int? = null,
    var reimbursementLevel: Double? = null,
    var annualCoverageAmount: Int? = null,
    var insuranceProviderId: Int? = 0,
    var coverageType: Int = 0,
) : Parcelable {

    // Each nullable value is preceded by a presence flag (0 = null, 1 = value follows)
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Copying the property into a local lets Kotlin smart-cast it to non-null after the check,
        // since a var property could change between the check and the write.
        val deductible = deductible
        if (deductible == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(deductible)
        }
        val reimbursementLevel = reimbursementLevel
        if (reimbursementLevel == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(reimbursementLevel)
        }
        val annualCoverageAmount = annualCoverageAmount
        if (annualCoverageAmount == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(annualCoverageAmount)
        }
        val insuranceProviderId = insuranceProviderId
        if (insuranceProviderId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(insuranceProviderId)
        }
        // coverageType is non-nullable, so it is written without a presence flag and read back
        // last with a plain readInt.
        parcel.writeInt(coverageType)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CoverageOptionFilters> {
        /**
         * Each conditional first reads the presence flag and reads the value only when the flag is
         * non-zero. This mirrors writeToParcel field by field.
         */
        override fun createFromParcel(parcel: Parcel): CoverageOptionFilters {
            return CoverageOptionFilters(
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readDouble(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<CoverageOptionFilters?> {
            return arrayOfNulls(size)
        }
    }

    val formattedDeductible: String?
        get() {
            // Null stays null. A value of 250 is shown as "$250".
            return deductible?.let { getFormattedCurrency(it.toDouble()) }
        }

    val formattedReimbursement: String
        get() {
            // A null or non-positive level shows "-". Otherwise the "#%" pattern scales by 100 and
            // rounds to a whole percent, so 0.8 becomes "80%".
            return if ((reimbursementLevel ?: 0.0) > 0.0) {
                try {
                    val formatter = DecimalFormat("#%")
                    formatter.format(reimbursementLevel)
                } catch (e: Exception) {
                    "-"
                }
            } else {
                "-"
            }
        }

    val formattedAnnualCoverageAmount: String
        get() {
            // Amounts of 99999 or more are shown as "Unlimited". A null amount falls through to 0
            // and shows "$0", and 5000 shows "$5,000".
            return if ((annualCoverageAmount ?: -1) >= 99999) {
                "Unlimited"
            } else {
                getFormattedCurrency((annualCoverageAmount ?: 0).toDouble())
            }
        }

    /**
     * Uses a fixed en-US currency format, so output does not depend on the device locale. Zero
     * fraction digits drop the cents.
     */
    private fun getFormattedCurrency(value: Double): String {
        val fmt = NumberFormat.getCurrencyInstance(Locale("en", "US"))
        fmt.maximumFractionDigits = 0
        return fmt.format(value)
    }

    override fun toString(): String {
        return "CoverageOptionsFilters{" +
                "deductible=" + deductible +
                ", reimbursementLevel=" + reimbursementLevel +
                ", annualCoverageAmount=" + annualCoverageAmount +
                ", insuranceProviderId=" + insuranceProviderId +
                ", coverageType=" + coverageType +
                '}'
    }
}
