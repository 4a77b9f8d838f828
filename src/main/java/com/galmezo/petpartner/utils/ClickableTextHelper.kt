package com.galmezo.petpartner.utils

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat

/**
 * Utility class for creating clickable spans within a TextView
 */
object ClickableTextHelper {

    /**
     * Linkify a specific portion of text within a TextView
     *
     * @param textView The TextView to apply the span to
     * @param fullText The complete text to display
     * @param clickableText The portion of text that should be clickable
     * @param linkColor The color resource for the clickable text
     * @param underline Whether to underline the clickable text
     * @param callback Lambda to execute when the text is clicked
     */
    fun linkifyText(
        textView: TextView,
        fullText: String,
        clickableText: String,
        linkColor: Int,
        underline: Boolean,
        callback: () -> Unit
    ) {
        val spannableText = SpannableString(fullText)
        // Only the first occurrence is linked, and the match is case-sensitive.
        val startIndex = fullText.indexOf(clickableText)

        // When clickableText is not found, the TextView is left untouched and fullText is not set.
        if (startIndex != -1) {
            val clickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    callback.invoke()
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.isUnderlineText = underline
                    // linkColor is a color resource id, resolved against the view's context on
                    // each draw, not a color value.
                    ds.color = ContextCompat.getColor(textView.context, linkColor)
                }
            }

            // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the link out of the span.
            spannableText.setSpan(
                clickableSpan,
                startIndex,
                startIndex + clickableText.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            textView.text = spannableText
            // Without LinkMovementMethod the span never receives clicks.
            textView.movementMethod = LinkMovementMethod.getInstance()
            // A transparent highlight hides the selection color shown on tap.
            textView.highlightColor = Color.TRANSPARENT
        }
    }
}
