/*
 * Wraps InputMethodManager calls that hide or show the soft keyboard, and quietly does nothing
 * when a required argument is null. Hiding always goes through a window token, taken either from a
 * given view or from the activity's focused view. hideKeyboard can defer the hide by posting
 * hideKeyboardNow to the main looper.
 */
package com.galmezo.petpartner.utils

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

object KeyboardUtils {

    /**
     * The safe cast means a missing input method service skips the call instead of throwing; flag
     * 0 adds no extra conditions to the hide.
     */
    private fun hideKeyboardNow(context: Context, view: View) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Hides the keyboard for the view that currently has focus in the activity
     */
    fun hideKeyboardFromActivity(activity: Activity?) {
        // Nothing happens when the activity is null or no view has focus. The focused view's token
        // picks the window whose keyboard is closed.
        activity?.currentFocus?.let { currentFocus ->
            val imm =
                activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(currentFocus.windowToken, 0)
        }
    }

    /**
     * Hides keyboard with optional delay
     */
    fun hideKeyboard(context: Context?, view: View?, delay: Long? = null) {
        if (context == null || view == null) return

        // A null, zero or negative delay hides at once on the caller's thread. A positive delay
        // such as 300 runs the hide about 300 ms later on the main thread, and the posted task
        // keeps context and view until then.
        if (delay != null && delay > 0L) {
            Handler(Looper.getMainLooper()).postDelayed({
                hideKeyboardNow(context, view)
            }, delay)
        } else {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * Shows the keyboard for the given text field
     */
    fun showKeyboard(activity: Activity?, text: EditText?) {
        if (text == null || activity == null) return
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        // SHOW_IMPLICIT marks the request as implicit rather than a direct user action.
        imm?.showSoftInput(text, InputMethodManager.SHOW_IMPLICIT)
    }
}
