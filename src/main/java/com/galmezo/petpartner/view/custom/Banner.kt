/*
 * Card view that inflates an insurance banner layout with a title, a message and two button
 * labels, each of which can be set from XML attributes or in code. Every property setter writes
 * straight into the bound views, so the binding must exist before any setter runs; every
 * constructor calls initViews, which inflates it first. Right-button taps log a "createToDo"
 * analytics event before calling the listener, while left-button taps only call the listener. With
 * no listener registered, taps do nothing apart from that log.
 */
package com.galmezo.petpartner.view.custom

import com.galmezo.petpartner.R

import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import app.binding.BannerInsuranceBinding
import com.google.android.material.card.MaterialCardView

class Banner : MaterialCardView {

    private lateinit var binding: BannerInsuranceBinding
    /**
     * The initial value is stored in the backing field without running the setter, so it never
     * touches the not-yet-inflated binding.
     */
    var bannerTitle: String? = ""
        set(value) {
            field = value
            binding.bannerTitleTextView.text = value
            // Null or empty hides the title view entirely, leaving no blank row.
            if (value.isNullOrEmpty())
                binding.bannerTitleTextView.visibility = View.GONE
            else
                binding.bannerTitleTextView.visibility = View.VISIBLE
        }
    var bannerMessage: String? = ""
        set(value) {
            field = value
            binding.bannerMessageTextView.text = value
        }
    var leftButtonText: String? = "Dismiss"
        set(value) {
            field = value
            binding.bannerLeftButton.text = value
        }
    var rightButtonText: String? = "OK"
        set(value) {
            field = value
            binding.bannerRightButton.text = value
        }

    private var clickListener: BannerClickListener? = null

    constructor(context: Context) : super(context) {
        initViews(null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initViews(attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        initViews(attrs, defStyle)
    }

    private fun initViews(attrs: AttributeSet?, defStyle: Int) {
        binding = BannerInsuranceBinding.inflate(LayoutInflater.from(context), this, true)

        // With the null attrs from the one-argument constructor, every getString below returns
        // null.
        val attributes =
            context.obtainStyledAttributes(attrs, R.styleable.Banner, defStyle, 0)

        binding.bannerLeftButton.setOnClickListener {
            it.handleLeftClick()
        }
        binding.bannerRightButton.setOnClickListener {
            it.handleRightClick()
        }

        // Unset title and message become null, replacing the "" defaults; a null title hides the
        // title view.
        bannerTitle = attributes.getString(R.styleable.Banner_bannerTitle)
        bannerMessage = attributes.getString(R.styleable.Banner_bannerMessage)
        // getString returns null for an unset attribute; the "Dismiss" and "OK" defaults then
        // stay.
        leftButtonText = attributes.getString(R.styleable.Banner_bannerLeftButtonText) ?: leftButtonText
        rightButtonText = attributes.getString(R.styleable.Banner_bannerRightButtonText) ?: rightButtonText

        // Recycle only after the last read; reading the array afterwards is not allowed.
        attributes.recycle()
    }

    private fun View.handleLeftClick() {
        clickListener?.onLeftButtonClick()
    }

    private fun View.handleRightClick() {
        val screen = AnalyticsScreen.PETS_BANNER
        // "origin" carries the banner screen's name, and "type" is always empty.
        val map = mapOf("origin" to screen.screenName, "type" to "")
        FirebaseAnalyticsHelper.logTrackedEventWithParams(
            AnalyticsAction.TAP,
            "createToDo", screen, map
        )
        clickListener?.onRightButtonClick()
    }

    /**
     * Only one listener is kept; each call replaces the previous one.
     */
    fun setClickListener(topBannerClickListener: BannerClickListener) {
        clickListener = topBannerClickListener
    }

    interface BannerClickListener {
        fun onLeftButtonClick()
        fun onRightButtonClick()
    }
}
