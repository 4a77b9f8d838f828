/*
 * Defines a fixed set of food articles, each bundling string and drawable resource ids for a
 * header, header image, subheader and two content blocks, plus a JFFD visibility flag, a numeric
 * id and the analytics screen to report. The entries use named arguments, so their order inside
 * each entry need not match the constructor. Each value is read through the enum entry, with no
 * lookup by id.
 */
package com.galmezo.petpartner.data.models.dto.food

import analytics.AnalyticsScreen
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.galmezo.petpartner.R

/**
 * contentImage and contentImageAltText default to null as a pair. A consumer must handle their
 * absence, because only ARTICLE_4 supplies them.
 */
enum class FoodArticle (
        @StringRes val header: Int,
        @DrawableRes val headerImage: Int,
        @StringRes val subHeader: Int,
        @StringRes val contentA: Int,
        val isJFFDVisible: Boolean,
        @DrawableRes val contentImage: Int? = null,
        @StringRes val contentImageAltText: Int? = null,
        @StringRes val contentB: Int,
        val articleID: Int,
        val screenView: AnalyticsScreen
) {
    /**
     * articleID runs 1 to 4 across the entries, one more than each ordinal, so ARTICLE_1 has
     * ordinal 0 but id 1.
     */
    ARTICLE_1 (
            header = R.string.fooHeader1
            , headerImage = R.drawable.food_article_header_1
            , subHeader = R.string.foodSubheader1
            , contentA = R.string.foodContentA1
            , contentB = R.string.foodContentB1
            , isJFFDVisible = true
            , articleID = 1
            , screenView = AnalyticsScreen.FOOD_ARTICLE_1
    ),
    ARTICLE_2 (
            header = R.string.fooHeader2
            , headerImage = R.drawable.food_article_header_2
            , subHeader = R.string.foodSubheader2
            , contentA = R.string.foodContentA2
            , isJFFDVisible = true
            , contentB = R.string.foodContentB2
            , articleID = 2
            , screenView = AnalyticsScreen.FOOD_ARTICLE_2
    ),
    ARTICLE_3 (
            header = R.string.fooHeader3
            , headerImage = R.drawable.food_article_header_3
            , subHeader = R.string.foodSubheader3
            , contentA = R.string.foodContentA3
            , isJFFDVisible = true
            , contentB = R.string.foodContentB3
            , articleID = 3
            , screenView = AnalyticsScreen.FOOD_ARTICLE_3
    ),
    /**
     * ARTICLE_4 is the only entry with an inline image, placed between contentA and contentB, and
     * its alt text resource accompanies it.
     */
    ARTICLE_4 (
            header = R.string.fooHeader4
            , headerImage = R.drawable.food_article_header_4
            , subHeader = R.string.foodSubheader4
            , contentA = R.string.foodContentA4
            , contentImage = R.drawable.food_distribution
            , contentImageAltText = R.string.foodContentImageAltText4
            , isJFFDVisible = true
            , contentB = R.string.foodContentB4
            , articleID = 4
            , screenView = AnalyticsScreen.FOOD_ARTICLE_4
    )
}
