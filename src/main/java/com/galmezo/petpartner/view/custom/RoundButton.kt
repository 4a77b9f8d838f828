/*
 * Inflates a grey filter-button layout into itself and fills its icon and label once, from XML
 * attributes read in init. The label comes from a string resource or a literal string, and the
 * icon is hidden when no icon resource is given. The label gets a fixed purple color, which
 * setTextColor can replace later.
 */
package com.galmezo.petpartner.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import app.binding.CustomFilterButtonGreyBinding
import com.galmezo.petpartner.R

class RoundButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val binding =
        CustomFilterButtonGreyBinding.inflate(LayoutInflater.from(context), this, true)

    private var text: String? = null
    private var imageResId = 0

    init {
        val typedArray =
            context.theme.obtainStyledAttributes(attrs, R.styleable.RoundButton, 0, 0)

        try {
            // The string resource is read first, so a non-empty literal string overrides it.
            val id = typedArray.getResourceId(R.styleable.RoundButton_rb_textRes, -1)
            // getResourceId returns the -1 default when the attribute is absent, so only a real
            // resource id is looked up.
            if (id > 0) {
                text = context.resources.getString(id)
            }

            val text = typedArray.getString(R.styleable.RoundButton_rb_text)
            if (!text.isNullOrEmpty()) {
                this.text = text
            }

            // Stays -1 when no icon is set, and updateViews then hides the icon view.
            imageResId = typedArray.getResourceId(R.styleable.RoundButton_rb_icon, -1)

        } finally {
            // Recycled in finally so the TypedArray is released even if a lookup throws.
            typedArray.recycle()
        }

        updateViews()
    }

    private fun updateViews() {
        //Icon
        if (imageResId != -1) {
            binding.buttonIcon.setImageResource(imageResId)
        } else {
            binding.buttonIcon.visibility = GONE
        }

        //Name
        if (!text.isNullOrEmpty()) {
            binding.buttonName.text = text
        }

        //Color
        binding.buttonName.setTextColor(ContextCompat.getColor(context, R.color.purple500))
    }

    /**
     * Expects a color resource id, which is resolved through ContextCompat.getColor, not a packed
     * ARGB color value.
     */
    fun setTextColor(color: Int) {
        binding.buttonName.setTextColor(ContextCompat.getColor(context, color))
    }

}
