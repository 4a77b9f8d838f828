package com.galmezo.petpartner.view.fragments.insurance

import android.graphics.Rect
import android.view.View
import androidx.core.widget.NestedScrollView

/**
 * Smoothly scrolls [scrollView] so that the top of [view], one of its descendants, comes to the
 * top of the visible area.
 */
fun scrollToView(scrollView: NestedScrollView, view: View) {
    val bounds = Rect()
    view.getDrawingRect(bounds)
    scrollView.offsetDescendantRectToMyCoords(view, bounds)
    scrollView.smoothScrollTo(0, bounds.top)
}
