/*
 * Rebuilds the edit-details screen's arguments from a navigation Bundle: "message_title" is a
 * required non-null string and "isEducationFlow" an optional boolean.
 */
package com.galmezo.petpartner.view.fragments.insurance.market

import android.os.Bundle

data class EditDetailsFragmentArgs(

    val messageTitle: String,

    val isEducationFlow: Boolean = false,

    ) {

    companion object {

        @JvmStatic
        fun fromBundle(bundle: Bundle): EditDetailsFragmentArgs {
            // The class loader is set on the bundle before any value is read from it.
            bundle.classLoader = EditDetailsFragmentArgs::class.java.classLoader
            val __messageTitle : String?
            if (bundle.containsKey("message_title")) {
                __messageTitle = bundle.getString("message_title")
                if (__messageTitle == null) {
                    throw IllegalArgumentException("Argument \"message_title\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"message_title\" is missing and does not have an android:defaultValue")
            }
            val __isEducationFlow : Boolean
            // An absent flag becomes false, the same as the constructor default; both keys must
            // match what MarketNavigationDirections writes.
            if (bundle.containsKey("isEducationFlow")) {
                __isEducationFlow = bundle.getBoolean("isEducationFlow")
            } else {
                __isEducationFlow = false
            }
            return EditDetailsFragmentArgs(__messageTitle, __isEducationFlow)
        }
    }

}
