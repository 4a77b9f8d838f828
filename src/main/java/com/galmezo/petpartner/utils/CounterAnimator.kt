package com.galmezo.petpartner.utils

import android.animation.ValueAnimator
import android.content.Context
import android.util.DisplayMetrics
import android.widget.TextView
import java.util.Locale

object CounterAnimator {
    /**
     * Animates the number shown in [target] from [from] to [to].
     */
    fun animateCount(
        target: TextView?,
        from: Int,
        to: Int,
        duration: Long,
        prepend: String?,
        append: String?
    ) {
        val animation = ValueAnimator.ofInt(from, to).apply {
            setDuration(duration)
        }

        // Here we define a listener that updates the TextView on each animation frame.
        animation.addUpdateListener {
            // Runs on every animation frame.
            updateCountText(target, prepend, append, it)
        }
        animation.start()
    }

    /**
     * Updates the TextView with prepended and appended string values.
     */
    private fun updateCountText(
        target: TextView?,
        prepend: String?,
        append: String?,
        animation: ValueAnimator
    ) {
        // With a null target the animation still runs, but nothing is shown.
        if (target != null) {
            // animatedValue is typed Any; ofInt makes it an Int underneath.
            val updatedValue = animation.animatedValue.toString().toInt()
            // "%,d" adds locale grouping, so with prepend "$" 12345 shows as "$12,345" in a US
            // locale; a null prepend or append prints as "null".
            target.text =
                String.format(Locale.getDefault(), "%s%,d%s", prepend, updatedValue, append)
        }
    }

    fun dpToPx(dp: Float, context: Context): Float {
        val density = context.resources.displayMetrics.densityDpi.toFloat()
        // densityDpi over 160: 10 dp at 480 dpi gives 30 px.
        return dp * (density / DisplayMetrics.DENSITY_DEFAULT)
    }
}
