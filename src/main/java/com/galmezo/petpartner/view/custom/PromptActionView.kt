/*
 * Displays a prompt card with a title, a question, an image, a background colour and two buttons,
 * whose behaviour the caller supplies as Runnables. Each constructor inflates the layout, so the
 * setters can be called right after creation and in any order. A button gets a click listener only
 * once its callback setter is called, and the listener reads the stored Runnable at click time.
 */
package com.galmezo.petpartner.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import androidx.annotation.DrawableRes
import app.binding.PromptActionViewBinding

class PromptActionView : RelativeLayout {
    private lateinit var binding: PromptActionViewBinding

    /**
     * Run by the negative button; when null, a click does nothing.
     */
    private var negativeCallback: Runnable? = null

    private var positiveCallback: Runnable? = null

    constructor(context: Context) : super(context) {
        this.initBinding(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        this.initBinding(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        this.initBinding(context)
    }

    private fun dispatchNegativeClick(promptActionViews: PromptActionView, view: View) {
        // A click that comes before a callback is set does nothing rather than throwing.
        if (promptActionViews.negativeCallback != null) promptActionViews.negativeCallback!!.run()
    }

    private fun dispatchPositiveClick(promptActionViews: PromptActionView, view: View) {
        if (promptActionViews.positiveCallback != null) promptActionViews.positiveCallback!!.run()
    }

    private fun initBinding(context: Context) {
        this.binding = (
            PromptActionViewBinding.inflate(
                LayoutInflater.from(
                    context,
                ),
                this,
                true,
            )
            )
    }

    fun setNegativeButtonCallback(runnable: Runnable?) {
        this.negativeCallback = runnable
        // Passing null still attaches a listener, so the button stays clickable but runs nothing.
        binding.negativeButton.setOnClickListener { dispatchNegativeClick(this, it) }
    }

    fun setNegativeButtonText(str: String?) {
        binding.negativeButtonText.text = str
    }

    fun setPositiveButtonCallback(runnable: Runnable?) {
        this.positiveCallback = runnable
        binding.positiveButton.setOnClickListener { dispatchPositiveClick(this, it) }
    }

    fun setPositiveButtonText(str: String?) {
        binding.positiveButtonText.text = str
    }

    /**
     * Takes a drawable resource ID, not a Drawable.
     */
    fun setPromptActionImageDrawable(@DrawableRes i: Int) {
        binding.actionDrawable.setImageResource(i)
    }

    fun setPromptColor(color: Int) {
        // color must be a colour resource ID, which context.getColor resolves; a raw ARGB value
        // would throw Resources.NotFoundException.
        binding.promptContainer.setBackgroundColor(context.getColor(color))
    }

    fun setQuestion(str: String?) {
        binding.promptQuestion.text = str
    }

    fun setTitle(str: String?) {
        binding.promptTitle.text = str
    }
}
