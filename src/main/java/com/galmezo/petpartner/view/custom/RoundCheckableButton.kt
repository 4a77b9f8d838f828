/*
 * Checkable pill-shaped filter button that inflates its layout into itself, reads a label and an
 * unchecked and checked icon from XML, and swaps icon, background drawable and text color
 * according to the checked state. Clicks on the inflated root layout go to handleClick, which
 * toggles the state first and then calls the listener kept by the overridden setOnClickListener.
 * setChecked is the one path that refreshes the visuals, and both toggle and outside callers go
 * through it.
 */
package com.galmezo.petpartner.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Checkable
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import app.binding.CustomFilterButtonBinding
import com.galmezo.petpartner.R

class RoundCheckableButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs), Checkable, View.OnClickListener {

    private val binding =
        CustomFilterButtonBinding.inflate(LayoutInflater.from(context), this, true)

    private var checked = false
    private var text: String? = null
    private var uncheckedIconResId = 0
    private var checkedIconResId = 0
    private var clickListener: View.OnClickListener? = null

    init {
        val typedArray =
            context.theme.obtainStyledAttributes(attrs, R.styleable.RoundCheckableButton, 0, 0)

        try {
            // -1 means the attribute is absent.
            text = typedArray.getString(R.styleable.RoundCheckableButton_rcb_text)
            uncheckedIconResId = typedArray.getResourceId(R.styleable.RoundCheckableButton_rcb_icon, -1)
            checkedIconResId =
                typedArray.getResourceId(R.styleable.RoundCheckableButton_rcb_iconChecked, -1)

        } finally {
            typedArray.recycle()
        }
        // updateBackground runs before updateViews, so when both icons are given, updateViews
        // leaves the unchecked icon in place. Text color is not set here; it stays as the layout
        // defines it until the first setChecked call.
        updateBackground()
        updateViews()
        setupClickListener()
    }

    private fun updateViews() {
        //Icon
        if (uncheckedIconResId != -1) {
            binding.buttonIcon.setImageResource(uncheckedIconResId)
        } else {
            binding.buttonIcon.visibility = GONE
        }

        //Name
        if (!text.isNullOrEmpty()) {
            binding.buttonName.text = text
        }
    }

    private fun setupClickListener() {
        // The listener sits on the inflated root layout, not on this view, and passes this button
        // to handleClick.
        binding.rootLayout.setOnClickListener { handleClick(this, it) }
    }

    private fun updateBackground() {
        // The icon is swapped only when a checked icon was given; otherwise it keeps the unchecked
        // icon.
        if (checkedIconResId != -1) {
            binding.buttonIcon.setImageResource(if (isChecked) checkedIconResId else uncheckedIconResId)
        }
        val drawableRes =
            if (isChecked) R.drawable.rounded_purple_button else R.drawable.rounded_purple_ripple_disabled
        val background = ContextCompat.getDrawable(context, drawableRes)
        binding.rootLayout.background = background
    }

    private fun updateTextColor() {
        val textColor =
            if (isChecked) ContextCompat.getColor(
                context,
                R.color.white
            ) else ContextCompat.getColor(context, R.color.purple50)
        binding.buttonName.setTextColor(textColor)
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        // This acts on this view's own background, which is separate from the root layout
        // background set in updateBackground.
        background?.let {
            it.state = drawableState
            invalidate()
        }
    }

    override fun isChecked() = checked
    /**
     * Forwards to the stored listener with the view it is given; unlike handleClick, it does not
     * toggle.
     */
    override fun onClick(v: View) {
        clickListener?.onClick(v)
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // The extra slot holds state_checked, which mergeDrawableStates adds when the button is
        // checked.
        val drawableState = super.onCreateDrawableState(extraSpace + 1)
        if (isChecked) mergeDrawableStates(drawableState, CHECKED_STATE_SET)
        return drawableState
    }

    override fun setChecked(checked: Boolean) {
        // The visuals below refresh even when the value does not change.
        if (this.checked != checked) {
            this.checked = checked
        }
        updateTextColor()
        updateBackground()
        refreshDrawableState()
    }

    /**
     * Keeps the listener in a field instead of attaching it to this view, so handleClick can call
     * it after toggling.
     */
    override fun setOnClickListener(clickListener: View.OnClickListener?) {
        this.clickListener = clickListener
    }

    override fun toggle() {
        setChecked(!checked)
        refreshDrawableState()
    }

    companion object {
        private val CHECKED_STATE_SET = intArrayOf(android.R.attr.state_checked)

        private fun handleClick(button: RoundCheckableButton, view: View) {
            // Toggling comes first, so the listener already sees the new isChecked value.
            button.toggle()

            button.clickListener?.onClick(button)
        }
    }
}
