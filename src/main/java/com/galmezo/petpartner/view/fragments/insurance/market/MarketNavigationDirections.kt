/*
 * Builds NavDirections for two destinations. Each companion factory wraps its arguments in a
 * private data class that pairs a fixed action id with a Bundle, so callers see only the
 * NavDirections interface. The private constructor keeps the outer class from being instantiated.
 * The Bundle keys must match what the destination reads; for example, "message_title" is read by
 * EditDetailsFragmentArgs.
 */
package com.galmezo.petpartner.view.fragments.insurance.market

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.models.response.PricingOption
import java.io.Serializable

abstract class MarketNavigationDirections private constructor() {

    private data class NavigateToEditDetails(

        val messageTitle: String,

        val isEducationFlow: Boolean = false,

        ) : NavDirections {

        override val actionId: Int = R.id.navigateToEditDetails

        override val arguments: Bundle
            get() {
                // A new Bundle is built on every read of arguments.
                val result = Bundle()
                result.putString("message_title", this.messageTitle)
                result.putBoolean("isEducationFlow", this.isEducationFlow)
                return result
            }

    }

    private data class NavigateToPolicyDetails(

        val pricingOption: PricingOption,

        ) : NavDirections {

        override val actionId: Int = R.id.navigateToPolicyDetails

        override val arguments: Bundle
            get() {
                val result = Bundle()
                // The type check runs against PricingOption's class when arguments is read.
                // Parcelable is tried first and Serializable second. A type that is neither throws
                // UnsupportedOperationException at that point, not when the direction is created.
                if (Parcelable::class.java.isAssignableFrom(PricingOption::class.java)) {
                    result.putParcelable("pricingOption", this.pricingOption as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(PricingOption::class.java)) {
                    result.putSerializable("pricingOption", this.pricingOption as Serializable)
                } else {
                    throw UnsupportedOperationException(PricingOption::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
                return result
            }

    }

    companion object {

        fun actionToEditDetails(messageTitle: String, isEducationFlow: Boolean = false):
            NavDirections =
                NavigateToEditDetails(messageTitle, isEducationFlow)

        fun actionToPolicyDetails(pricingOption: PricingOption): NavDirections =
            MarketNavigationDirections.NavigateToPolicyDetails(pricingOption)

    }

}
