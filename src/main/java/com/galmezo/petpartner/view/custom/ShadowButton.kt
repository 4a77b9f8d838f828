/*
 * Draws a button with a layered pressed/normal background whose fill, border and shadow colors
 * come from sb_ attributes, and which can show a spinner beside its text. The constructor builds
 * the state background, then reads sb_showProgress and creates the spinner, then sets the text
 * style and size defaults. Setting showProgress or calling setProgressVisible runs
 * updateProgressState, which saves or restores the text and enabled state. While the spinner is
 * shown, onDraw centers the spinner and text together. The spinner is never added as a child view;
 * onDraw paints its indeterminate drawable directly.
 */
package com.galmezo.petpartner.view.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Animatable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galmezo.petpartner.R


/**
 * Any exception in setup goes to Crashlytics rather than failing inflation, so a button can end up
 * partly styled.
 */
public class ShadowButton @JvmOverloads constructor(
    context: Context,
    attrs: android.util.AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatButton(context, attrs, defStyleAttr) {
    /**
     * Null until initProgressBar creates it, and updateProgressState does nothing before then.
     */
    private var progressBar: ProgressBar? = null
    /**
     * Non-null only while progress is showing; it marks that the text and enabled state have been
     * saved.
     */
    private var savedText: CharSequence? = null
    private var wasEnabled: Boolean = true

    /**
     * Every assignment, including the same value again, reruns updateProgressState.
     */
    public var showProgress: Boolean = false
        set(value) {
            field = value
            updateProgressState()
        }

    init {
        try {
            applyStateDrawables(context, attrs, R.drawable.shadow_button_style_default, R.drawable.shadow_button_style_pressed)

            initProgressBar(context, attrs)

            typeface = Typeface.create("sans-serif", Typeface.NORMAL)
            gravity = Gravity.CENTER
            // Negative extra spacing of 4sp tightens the lines of multi-line labels.
            setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, -4f, resources.displayMetrics), 1f)

            // Only apply defaults for attributes not given in the layout
            val minWidthAttr = attrs?.getAttributeValue("http://schemas.android.com/apk/res/android", "minWidth")
            // getAttributeValue reads only attributes written on the XML tag, so values that come
            // from a style or theme do not stop these defaults from overwriting them.
            val minHeightAttr = attrs?.getAttributeValue("http://schemas.android.com/apk/res/android", "minHeight")
            val textSizeAttr = attrs?.getAttributeValue("http://schemas.android.com/apk/res/android", "textSize")
            val textStyleAttr = attrs?.getAttributeValue("http://schemas.android.com/apk/res/android", "textStyle")
            if (minWidthAttr == null) {
                // 250dp becomes 500px at a density of 2.
                setMinWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250f, resources.displayMetrics).toInt())
            }
            if (minHeightAttr == null) {
                setMinHeight(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48f, resources.displayMetrics).toInt())
            }
            if (textSizeAttr == null) {
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
            }
            setAllCaps(false)

            // This only fills in margins when no params exist yet; params passed by a parent when
            // the view is added replace them.
            if (this.layoutParams == null) {
                val params = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                params.setMargins(
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, resources.displayMetrics).toInt(),
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, resources.displayMetrics).toInt(),
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, resources.displayMetrics).toInt(),
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, resources.displayMetrics).toInt()
                )
                this.layoutParams = params
            }

            // Applied last so bold builds on the sans-serif typeface set above.
            if (textStyleAttr == null) setTypeface(typeface, Typeface.BOLD)
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * The normal and pressed drawables are mutated before recoloring, so the changes stay with
     * this button and do not reach other users of the same resource.
     */
    private fun applyStateDrawables(context: Context, attrs: android.util.AttributeSet?, @DrawableRes normalRes: Int, @DrawableRes pressedRes: Int) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.ShadowButton)
        val fillColor = a.getColor(R.styleable.ShadowButton_sb_fillColor, ContextCompat.getColor(context, R.color.purple500))
        val borderColor = a.getColor(R.styleable.ShadowButton_sb_borderColor, ContextCompat.getColor(context, R.color.purple500))
        val shadowColor = a.getColor(R.styleable.ShadowButton_sb_shadowColor, ContextCompat.getColor(context, R.color.purple700))
        a.recycle()

        val stateList = StateListDrawable()

        // Normal state
        val normalDrawable = ContextCompat.getDrawable(context, normalRes)?.mutate()
        if (normalDrawable is LayerDrawable) {
            val fillDrawable = normalDrawable.findDrawableByLayerId(R.id.background) as? GradientDrawable
            fillDrawable?.setColor(fillColor)
            // Set border color and width using GradientDrawable.setStroke
            (normalDrawable.findDrawableByLayerId(R.id.background) as? GradientDrawable)?.let { gd ->
                val borderWidth = try { resources.getDimension(R.dimen.shadow_button_shadow_border_width) } catch (e: Exception) { TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, resources.displayMetrics) }
                gd.setStroke(borderWidth.toInt(), borderColor)
            }
            // Only the normal drawable gets the shadow color; the pressed drawable keeps whatever
            // shadow its resource defines.
            val shadowDrawable = normalDrawable.findDrawableByLayerId(R.id.shadow)
            (shadowDrawable as? GradientDrawable)?.setColor(shadowColor)
        }

        // Pressed state
        val pressedDrawable = ContextCompat.getDrawable(context, pressedRes)?.mutate()
        if (pressedDrawable is LayerDrawable) {
            val fillDrawable = pressedDrawable.findDrawableByLayerId(R.id.background) as? GradientDrawable
            fillDrawable?.setColor(fillColor)
            // Set border color and width using GradientDrawable.setStroke
            (pressedDrawable.findDrawableByLayerId(R.id.background) as? GradientDrawable)?.let { gd ->
                val borderWidth = try { resources.getDimension(R.dimen.shadow_button_shadow_border_width) } catch (e: Exception) { TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, resources.displayMetrics) }
                gd.setStroke(borderWidth.toInt(), borderColor)
            }
        }

        // StateListDrawable uses the first state that matches, so the pressed state must come
        // first; the empty state set matches any state and serves as the fallback.
        stateList.addState(intArrayOf(android.R.attr.state_pressed), pressedDrawable)
        stateList.addState(intArrayOf(), normalDrawable)
        background = stateList
    }

    private fun initProgressBar(context: Context, attrs: AttributeSet?) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.ShadowButton)
        // progressBar is still null at this point, so the setter only stores the flag and
        // updateProgressState returns early. The XML value is applied once the spinner below has
        // been created.
        showProgress = a.getBoolean(R.styleable.ShadowButton_sb_showProgress, false)
        a.recycle()

        progressBar = ProgressBar(
            context,
            null,
            android.R.attr.progressBarStyleSmall
        ).apply {
            isIndeterminate = true
            visibility = GONE
            indeterminateTintList = ContextCompat.getColorStateList(context, android.R.color.white)
            populateProgressBarLayoutParams()
            // Invalidate the button to ensure drawing after programmatic creation
            post { this@ShadowButton.invalidate() }
        }
        // The spinner now exists, so this applies the flag read from XML above.
        updateProgressState()
    }

    private fun ProgressBar.populateProgressBarLayoutParams() {
        val size = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 20f, resources.displayMetrics
        ).toInt()

        layoutParams = ViewGroup.LayoutParams(size, size)
    }

    private fun updateProgressState() {
        // Nothing happens until the spinner exists, which is how the constructor-time call to the
        // setter is skipped.
        val progress = progressBar ?: return

        if (showProgress) {
            // The save happens only on the first show, so a repeated show does not record the
            // already-disabled state. For example, an enabled button that is shown twice and then
            // hidden ends up enabled again.
            if (savedText == null) {
                savedText = text
                wasEnabled = isEnabled
            }
            // onDraw only takes the spinner path when the spinner is visible, so this line is what
            // switches the layout.
            progress.visibility = VISIBLE
            // Hiding the progress restores the enabled state the button had before showing it.
            this.isEnabled = false

            // Ensure the progress view has concrete size for drawing
            val size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, resources.displayMetrics).toInt()
            progress.layoutParams = ViewGroup.LayoutParams(size, size)

            // Ensure the indeterminate drawable is ready and animating
            try {
                val d = progress.indeterminateDrawable
                // Passing true for restart makes the animation start over from its beginning.
                d?.setVisible(true, true)
                if (d is Animatable) {
                    d.start()
                }
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }

            // Force redraw to show the progress indicator
            invalidate()
        } else {
            progress.visibility = GONE
            // The text is restored here even though showing the spinner never cleared it; nothing
            // happens if nothing was saved.
            savedText?.let {
                text = it
                savedText = null
                this.isEnabled = wasEnabled
            }

            // Redraw back to normal text
            invalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        val progress = progressBar
        // All three conditions are needed; otherwise the normal centered text is drawn.
        if (showProgress && progress != null && progress.visibility == VISIBLE) {
            // Measure the progress drawable, text, and padding
            val progressSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, resources.displayMetrics).toInt()
            val spacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, resources.displayMetrics).toInt()
            val availableWidth = width - paddingLeft - paddingRight
            val textWidth = text?.let { paint.measureText(it.toString()) } ?: 0f
            val totalContentWidth = progressSize + spacing + textWidth
            // Center the content horizontally
            val left = (paddingLeft + (availableWidth - totalContentWidth) / 2).toInt()
            val top = height / 2 - progressSize / 2
            val right = left + progressSize
            val bottom = top + progressSize
            // Set progress bounds and ensure color for white indicator appearance
            val drawable = progress.indeterminateDrawable
            drawable?.let {
                it.setBounds(left, top, right, bottom)
                it.setTint(Color.WHITE)
                val save = canvas.save()
                // The finally block undoes any canvas state the drawable changed, even if drawing
                // throws.
                try {
                    it.draw(canvas)
                } finally {
                    canvas.restoreToCount(save)
                }
            }
            // Set gravity to left for text drawing
            val textLeft = right + spacing
            val oldGravity = gravity
            // Left gravity lays the text out at paddingLeft, so shifting the canvas by textLeft
            // minus paddingLeft puts it exactly at textLeft. In the example above the shift is
            // 110.
            gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
            val textCanvasTranslation = (textLeft - paddingLeft).toFloat()
            val saveCount = canvas.save()
            canvas.translate(textCanvasTranslation, 0f)
            try {
                super.onDraw(canvas)
            } finally {
                canvas.restoreToCount(saveCount)
            }
            // Restore gravity
            gravity = oldGravity
        } else {
            super.onDraw(canvas)
        }
    }

    /**
     * Does the same as assigning showProgress, for callers that prefer a method.
     */
    public fun setProgressVisible(visible: Boolean) {
        showProgress = visible
    }
}
