package com.galmezo.petpartner.view.custom

import android.content.Context
import android.util.AttributeSet
import android.widget.NumberPicker

/**
 * NumberPicker that can be declared in layouts under the app's own view package.
 */
class ExtendedNumberPicker : NumberPicker {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
