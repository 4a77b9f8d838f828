/*
 * TextView that collapses its text to three lines ending in a coloured "show more" label and
 * switches to the full text on tap. A one-shot global layout listener, registered only by the
 * constructors that take attrs, captures the first non-empty text, sets maxLines to 3 and decides
 * whether truncation is needed. The click handler is attached only when the text runs past three
 * lines. The expanded flag flips only when the maxLines animation ends, and taps during an
 * animation are ignored, which keeps the flag in step with the text shown.
 */
package com.galmezo.petpartner.view.custom

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.galmezo.petpartner.R

class ExpandableTextView : AppCompatTextView {

    /**
     * This constructor registers no layout observer, so text is neither truncated nor toggled.
     */
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setupLayoutObserver()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        setupLayoutObserver()
    }

    private val maxCollapsedLines: Int = 3
    private var fullText: String = ""
    private var expanded: Boolean = false
    private var animator: ObjectAnimator? = null

    private fun animateMaxLines() {
        val animFrom = maxLines
        // From 3 lines it animates to the layout's lineCount to expand; from any other value it
        // animates back to 3.
        val animTo = if (animFrom == maxCollapsedLines) lineCount else maxCollapsedLines
        animator = ObjectAnimator.ofInt(
            this,
            "maxLines",
            animTo
        )
        animator?.duration = 40
        animator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                // The flag flips only when the animation ends; a cancel leaves it unchanged.
                expanded = !expanded
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }
        })
        animator?.start()
    }

    private fun showFullText() {
        val fullTextBuilder = SpannableStringBuilder(fullText)
        fullTextBuilder.setSpan(
            fullTextBuilder,
            fullTextBuilder.length,
            fullTextBuilder.length,
            0
        )
        setText(fullTextBuilder, TextView.BufferType.SPANNABLE)
    }

    private fun showCollapsedText() {
        val readMoreInLinkText = context.getString(R.string.show_more)
        // Needs a layout with at least 3 lines. Example: line end 120 and a 9-char label give
        // substring(0, 105) plus " ... " and the label, 119 chars; a line end under label length +
        // 6 keeps no text before " ... ".
        val endOfLastLine = layout.getLineEnd(maxCollapsedLines - 1)
        val newText =
            fullText.substring(
                0,
                (endOfLastLine - (readMoreInLinkText.length + 6)).coerceAtLeast(0)
            ) + " ... " + readMoreInLinkText

        val builder = SpannableStringBuilder(newText)

        val showMoreColor = ContextCompat.getColor(context, R.color.main_cta)
        val colorSpanShowMore = ForegroundColorSpan(showMoreColor)

        val spanStart = newText.length - (readMoreInLinkText.length + 5)

        // The colour covers only the label, not the " ... " before it.
        builder.setSpan(
            colorSpanShowMore,
            newText.length - readMoreInLinkText.length,
            newText.length,
            0
        )

        builder.setSpan(builder, spanStart, newText.length, 0)

        setText(builder, TextView.BufferType.SPANNABLE)
    }

    private fun applyTruncation() {
        // Text that fits in three lines is shown as is, with no click handler.
        if (lineCount <= maxCollapsedLines) {
            text = fullText
            return
        }
        showCollapsedText()
        setOnClickListener(::handleToggleClick)
    }

    fun setupLayoutObserver() {
        viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Text set after the first non-empty layout is never captured, because the
                // listener removes itself.
                fullText = text.toString()
                if (!TextUtils.isEmpty(fullText)) {
                    maxLines = maxCollapsedLines
                    viewTreeObserver.removeOnGlobalLayoutListener(this)
                    applyTruncation()
                }
            }
        })
    }

    private fun handleToggleClick(view: View) {
        // Taps during an animation are dropped so that expanded stays consistent with the text
        // shown.
        if (animator?.isRunning == true) return
        if (!expanded) {
            // The full text is set before the expand animation so that it reveals the whole text.
            showFullText()
            animateMaxLines() // make lines = lineCount
        } else {
            animateMaxLines() // make lines = normal
            showCollapsedText()
        }
    }

    companion object
}
