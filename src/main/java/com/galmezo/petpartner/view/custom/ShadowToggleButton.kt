/*
 * Draws a toggle button whose checked and unchecked looks are layered drawables recolored from
 * stb_ attributes, with bold, centered, fixed-size text and 10dp margins. The constructor builds
 * both drawables and sets them in a state list, then calls updateBackground and setChecked(false).
 * From then on, the setChecked override swaps the background directly to whichever drawable
 * matches the state. A click starts flipAnimate, which rotates the view around its Y axis from 180
 * degrees to 0, and a FlipEndListener runs when that animation ends.
 */
package com.galmezo.petpartner.view.custom

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatToggleButton
import androidx.core.content.ContextCompat

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galmezo.petpartner.R


/**
 * The default defStyleAttr is the platform toggle-button style, so theme toggle styling applies
 * unless the layout names another.
 */
public class ShadowToggleButton @JvmOverloads constructor(
    context: Context,
    attrs: android.util.AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.buttonStyleToggle
) : AppCompatToggleButton(context, attrs, defStyleAttr) {

    /**
     * Both are filled by init and read by updateBackground.
     */
    private var uncheckedDrawable: Drawable? = null
    private var checkedDrawable: Drawable? = null

    init {
        try {
            // Create and apply custom background drawable for checked/unchecked states from attributes
            val a = context.obtainStyledAttributes(attrs, R.styleable.ShadowToggleButton)
            // The unchecked drawable's shadow layer takes stb_uncheckedBorderColor; the checked
            // drawable recolors only its background layer.
            val fillColor = a.getColor(R.styleable.ShadowToggleButton_stb_fillColor, ContextCompat.getColor(context, R.color.purple500))
            val borderColor = a.getColor(R.styleable.ShadowToggleButton_stb_uncheckedBorderColor, ContextCompat.getColor(context, R.color.purple700))
            val checkedColor = a.getColor(R.styleable.ShadowToggleButton_stb_checkedColor, ContextCompat.getColor(context, R.color.purple900))
            a.recycle()

            val stateList = StateListDrawable()

            // Unchecked state
            uncheckedDrawable = ContextCompat.getDrawable(context, R.drawable.shadow_toggle_button_unchecked)?.mutate()
            (uncheckedDrawable as? LayerDrawable)?.let { layer ->
                (layer.findDrawableByLayerId(R.id.shadow) as? GradientDrawable)?.setColor(borderColor)
                (layer.findDrawableByLayerId(R.id.background) as? GradientDrawable)?.setColor(fillColor)
            }

            // Checked state
            checkedDrawable = ContextCompat.getDrawable(context, R.drawable.shadow_toggle_button_style_checked)?.mutate()
            (checkedDrawable as? LayerDrawable)?.let { layer ->
                (layer.findDrawableByLayerId(R.id.background) as? GradientDrawable)?.setColor(checkedColor)
            }

            // Add states to StateListDrawable
            stateList.addState(intArrayOf(android.R.attr.checked), checkedDrawable)
            // A negative id matches when the button is not checked, and the empty set after it
            // catches any other state.
            stateList.addState(intArrayOf(-android.R.attr.checked), uncheckedDrawable)
            stateList.addState(intArrayOf(), uncheckedDrawable) // Default to unchecked
            this.background = stateList // Apply the StateListDrawable

            // Set text properties (similar to ShadowButton)
            this.typeface = Typeface.create("sans-serif", Typeface.BOLD)
            this.gravity = Gravity.CENTER
            this.setAllCaps(false)
            // DIP units do not follow the user's font scale, unlike the SP size in ShadowButton.
            this.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
            // Set margins programmatically
            val params = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            params.setMargins(
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, resources.displayMetrics).toInt(),
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, resources.displayMetrics).toInt(),
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, resources.displayMetrics).toInt(),
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, resources.displayMetrics).toInt()
            )
            // Unlike ShadowButton, this always replaces any existing params.
            this.layoutParams = params
            this.setTypeface(typeface, Typeface.BOLD)

            // The assignment on the next line calls the overridden setChecked, which runs
            // updateBackground again.
            updateBackground() // Apply initial background based on check state
            this.isChecked = false // Initial state
            // CompoundButton flips the checked state itself in performClick before calling this
            // listener, so replacing the listener later removes only the flip animation, not the
            // toggling.
            this.setOnClickListener { onToggleClick(this, it) }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    private fun onToggleClick(toggleBtn: ShadowToggleButton, view: View) {
        toggleBtn.flipAnimate()
    }

    private fun flipAnimate() {
        // Each click restarts the view at 180 degrees and turns it back to 0 over 250 ms.
        val scaleAnim = ObjectAnimator.ofFloat(this, "rotationY", 180f, 0f)
        scaleAnim.duration = 250
        scaleAnim.addListener(FlipEndListener(0f, 180f))
        scaleAnim.start()
    }

    private fun updateBackground() {
        this.background = if (isChecked) checkedDrawable else uncheckedDrawable
    }

    /**
     * The background is swapped on every call, so whatever the state list set is replaced by a
     * single drawable.
     */
    override fun setChecked(checked: Boolean) {
        super.setChecked(checked)
        updateBackground()
    }

    /**
     * flipAnimate creates it with 0f and 180f; when the animation ends, it starts a rotationY
     * animator with zero duration, so the animator jumps straight to its end value.
     */
    public class FlipEndListener(private val fromValue: Float, private val toValue: Float) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            val animator = ObjectAnimator.ofFloat(this, "rotationY", fromValue, toValue)
            animator.duration = 0
            animator.start()
        }
    }
}
