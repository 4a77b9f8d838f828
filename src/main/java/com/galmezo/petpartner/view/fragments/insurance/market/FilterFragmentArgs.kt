/*
 * Reads the filter screen's arguments from a navigation Bundle; its one boolean is false when the
 * key is absent, so fromBundle never throws.
 */
package com.galmezo.petpartner.view.fragments.insurance.market

import android.os.Bundle

data class FilterFragmentArgs(

    val isPolicyDetails: Boolean = false,

    ) {

    companion object {

        @JvmStatic
        fun fromBundle(bundle: Bundle): FilterFragmentArgs {
            bundle.classLoader = FilterFragmentArgs::class.java.classLoader
            val __isPolicyDetails : Boolean
            // This key must match the one PolicyDetailsNavigationDirections writes.
            if (bundle.containsKey("isPolicyDetails")) {
                __isPolicyDetails = bundle.getBoolean("isPolicyDetails")
            } else {
                __isPolicyDetails = false
            }
            return FilterFragmentArgs(__isPolicyDetails)
        }
    }

}
