/*
 * Defines the fixed set of color tags, each tying a lowercase name to base, light and highlight
 * color resources and a round button drawable. Lookups by name ignore case.
 */
package com.galmezo.petpartner.data.models.db

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.galmezo.petpartner.R

enum class ColorTag(
    val displayName: String,
    @ColorRes val baseColor: Int,
    @ColorRes val lightColor: Int,
    @ColorRes val highlightColor: Int,
    @DrawableRes val colorResource: Int
) {

    /**
     * In every entry the light color is a 50 shade and the highlight a 700 shade.
     */
    PURPLE(
        "purple",
        R.color.purple400,
        R.color.purple50,
        R.color.purple700,
        R.drawable.round_button_purple
    ),
    YELLOW(
        "yellow",
        R.color.alert400,
        R.color.alert50,
        R.color.alert700,
        R.drawable.round_button_yellow
    ),
    GREEN(
        "green",
        R.color.positive400,
        R.color.positive50,
        R.color.positive700,
        R.drawable.round_button_green
    ),
    RED(
        "red",
        R.color.negative400,
        R.color.negative50,
        R.color.negative700,
        R.drawable.round_button_red
    ),
    BLUE(
        "blue",
        R.color.primary450,
        R.color.primary50,
        R.color.primary700,
        R.drawable.round_button_blue
    ),
    PINK(
        "pink",
        R.color.medium_pink,
        R.color.pink50,
        R.color.pink700,
        R.drawable.round_button_pink
    ),
    GREY(
        "grey",
        R.color.gray400,
        R.color.gray50,
        R.color.gray700,
        R.drawable.round_button_gray
    );

    companion object {
        /**
         * Returns null when nothing matches, so "Green" gives GREEN and "orange" gives null.
         */
        fun fromDisplayName(displayName: String): ColorTag? =
            entries.firstOrNull { it.displayName.equals(displayName, ignoreCase = true) }
    }
}
