/*
 * Parses the string's HTML markup into styled text using legacy mode.
 */
package com.galmezo.petpartner.utils

import android.text.Html
import android.text.Spanned

fun String.fromHtml(): Spanned = Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY)
