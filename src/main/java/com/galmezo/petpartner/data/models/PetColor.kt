/*
 * Lists the coat colors a pet can have, each pairing the text shown to users with a drawable
 * swatch resource.
 */
package com.galmezo.petpartner.data.models

import androidx.annotation.DrawableRes
import com.galmezo.petpartner.R

enum class PetColor(val displayName: String, @DrawableRes val colorResource: Int) {
    BLACK(displayName = "Black", colorResource = R.drawable.ic_cp_black),
    WHITE(displayName = "White", colorResource = R.drawable.ic_cp_white),
    Brown(displayName = "Brown", colorResource = R.drawable.ic_cp_brown),
    RED(displayName = "Red", colorResource = R.drawable.ic_cp_red),
    YELLOW(displayName = "Yellow", colorResource = R.drawable.ic_cp_yellow),
    CREAM(displayName = "Cream", colorResource = R.drawable.ic_cp_cream),
    GREY(displayName = "Grey", colorResource = R.drawable.ic_cp_grey),
    BLUE(displayName = "Blue", colorResource = R.drawable.ic_cp_blue),
    TABBY(displayName = "Tabby", colorResource = R.drawable.ic_cp_taby),
    CALICO(displayName = "Calico", colorResource = R.drawable.ic_cp_calico),
    OTHER(displayName = "Other", colorResource = R.drawable.ic_cp_droplet);

    companion object {
        /**
         * Matches displayName exactly and case-sensitively, not the entry name, so "Grey" finds
         * GREY while "grey", "GREY" or null return null.
         */
        fun byKey(s: String?) = entries.firstOrNull { it.displayName == s }
    }

}
