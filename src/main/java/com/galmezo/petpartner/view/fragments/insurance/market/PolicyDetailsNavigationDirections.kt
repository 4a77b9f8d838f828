/*
 * Wraps the policy-details-to-filter action as NavDirections. The boolean is required here,
 * whereas FilterFragmentArgs defaults it to false when absent. It is written under
 * "isPolicyDetails" so that class can read it.
 */
package com.galmezo.petpartner.view.fragments.insurance.market

import android.os.Bundle
import androidx.navigation.NavDirections
import com.galmezo.petpartner.R

abstract class PolicyDetailsNavigationDirections private constructor() {

    private data class NavigatePolicyDetailsToFilter(

        val isPolicyDetails: Boolean,

        ) : NavDirections {

        override val actionId: Int = R.id.navigatePolicyDetailsToFilter

        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putBoolean("isPolicyDetails", this.isPolicyDetails)
                return result
            }

    }

    companion object {

        fun actionPolicyDetailsToFilter(isPolicyDetails: Boolean): NavDirections =
            PolicyDetailsNavigationDirections.NavigatePolicyDetailsToFilter(isPolicyDetails)

    }

}
