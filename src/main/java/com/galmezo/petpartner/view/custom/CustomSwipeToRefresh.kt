/*
 * SwipeRefreshLayout that stops intercepting a gesture once its horizontal movement passes the
 * touch slop, so children receive horizontal drags instead of the refresh pull.
 */
package com.galmezo.petpartner.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

class CustomSwipeToRefresh(context: Context, attrs: AttributeSet?) : SwipeRefreshLayout(context, attrs) {

    private val touchSlop: Int = ViewConfiguration.get(context).scaledTouchSlop
    private var touchStartX = 0f
    private var isDragging = false

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touchStartX = event.x
                // Each new gesture resets the drag state.
                isDragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                // Only the x distance counts; for example, with a slop of 16 a 20px sideways move
                // marks a drag, and every later move returns false until the next DOWN.
                val dx = Math.abs(event.x - touchStartX)
                if (isDragging || dx > touchSlop) {
                    isDragging = true
                    return false // horizontal drag: don't intercept
                }
            }
        }
        return super.onInterceptTouchEvent(event)
    }
}
