/*
 * Styles an activity's or fragment's system bars and pads views so that content drawn edge to edge
 * stays clear of them. applyActivityStyle sets up the toolbar, makes the status bar transparent
 * with the decor drawn behind it, colors the navigation bar, then registers a top-inset listener
 * on the given view. setNavigationBarStyle runs after setStatusBarStyle, so its icon setting is
 * the one that stays.
 */
package com.galmezo.petpartner.utils

import android.graphics.Color
import android.view.View
import android.view.Window
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment

import com.galmezo.petpartner.R

object WindowInsetsHelper {

    fun applyEdgeInsets(
        insetView: View? = null,
        bottomInsetView: View? = null
    ) {
        // set insets if we want them
        if (!(insetView == null)) {
            // Captured once at setup so each inset dispatch adds to the original padding; with 16
            // px of padding and a 24 px bar the top is 40 every time instead of growing.
            val topPadding = insetView.paddingTop
            ViewCompat.setOnApplyWindowInsetsListener(insetView) { v, insets ->
                applyTopInset(topPadding, v, insets)
            }
        }
        if (!(bottomInsetView == null)) {
            ViewCompat.setOnApplyWindowInsetsListener(bottomInsetView) { v, insets ->
                applyBottomInset(v, insets)
            }
        }
    }

    private fun applyTopInset(topPadding: Int, v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val statusBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        val extraTopPadding = statusBarInsets.top
        v.setPadding(v.paddingLeft, topPadding + extraTopPadding, v.paddingRight, v.paddingBottom)
        return insets
    }

    private fun applyBottomInset(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val navigationBarInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
        val extraBottomHeight = navigationBarInsets.bottom
        // The bottom padding is replaced rather than added to, so a view padded 12 px above a 48
        // px navigation bar ends up with 48.
        v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, extraBottomHeight)
        return insets
    }

    // window helper functions
    fun setNavigationBarStyle(window: Window, color: Int, isLightColor: Boolean) {
        val windowInsetsController = WindowCompat.getInsetsController(window, window.decorView)
        // The window must draw system bar backgrounds and must not be translucent for
        // navigationBarColor to show.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        window.navigationBarColor = color
        windowInsetsController.isAppearanceLightNavigationBars = isLightColor
    }

    fun setStatusBarStyle(window: Window, color: Int, isLightColor: Boolean) {
        val windowInsetsController = WindowCompat.getInsetsController(window, window.decorView)
        // A transparent bar plus a decor that does not fit system windows lets the decor
        // background color set below show behind the status bar, which is why views need
        // applyEdgeInsets padding.
        window.statusBarColor = Color.TRANSPARENT
        // allow the background of the view to be shown behind the status bar
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // this honestly doesn't quite make sense, so if lightColor is false
        // we're going to tell the compat class to use light appearance be
        // true which gives the force to support "black" text on status bar icons
        // when we want to control the color of those icons, we must put something behind them
        windowInsetsController.isAppearanceLightStatusBars = !isLightColor
        // Inverted like the status bar here; applyActivityStyle later overrides this through
        // setNavigationBarStyle with the flag as given.
        windowInsetsController.isAppearanceLightNavigationBars = !isLightColor
        window.decorView.setBackgroundColor(color)
    }

    /**
     * Color arguments are resource ids resolved with ContextCompat.getColor, not color values.
     */
    fun applyActivityStyle(
        activity: AppCompatActivity,
        toolbar: Toolbar,
        view: View? = null,
        statusBarColor: Int = R.color.white,
        statusBarLightIcons: Boolean = true,
        navigationBarColor: Int = R.color.transparent_color,
        navigationBarLightIcons: Boolean = true
    ) {
        setupToolbar(activity, toolbar)
        setStatusBarStyle(
            activity.window,
            ContextCompat.getColor(activity, statusBarColor),
            statusBarLightIcons
        )
        setNavigationBarStyle(
            activity.window,
            ContextCompat.getColor(activity, navigationBarColor),
            navigationBarLightIcons
        )
        // Only a non-null view gets the top inset; no bottom inset view is registered here.
        if (view is View) {
            applyEdgeInsets(
                view,
                null
            )
        }
    }

    fun applyFragmentWindowStyle(
        fragment: Fragment,
        navigationBarColor: Int = R.color.transparent_color,
        navigationBarLightIcons: Boolean = true
    ) {
        // Nothing happens while the fragment has no activity or window.
        fragment.activity?.window?.let {
            setNavigationBarStyle(
                it,
                color = ContextCompat.getColor(fragment.requireContext(), navigationBarColor),
                isLightColor = navigationBarLightIcons
            )
        }
    }

    fun setupToolbar(activity: AppCompatActivity, toolbar: Toolbar, titleString: String? = null) {
        // A null or empty title keeps whatever title the toolbar already has; applyActivityStyle
        // passes none.
        if (!(titleString == null) && !titleString.isEmpty()) {
            toolbar.title = titleString
        }
        activity.setSupportActionBar(toolbar)
        activity.supportActionBar?.setHomeButtonEnabled(true)
        activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }
}
