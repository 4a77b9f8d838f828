package com.galmezo.petpartner.view.custom

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.Bundle
import android.os.Parcelable
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.galmezo.petpartner.R
import java.math.BigDecimal
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Widget that lets users select a minimum and maximum value on a given numerical range.
 * The range value types can be one of Long, Double, Integer, Float, Short, Byte or BigDecimal.
 */

class RangeSeekBar<T : Number?> : AppCompatImageView {
    /**
     * Get the selected min value
     *
     * @return The currently selected min value.
     */
    /**
     * Sets the currently selected minimum value. The widget will be invalidated and redrawn.
     *
     * @param value The Number value to set the minimum value to. Will be clamped to given absolute minimum/maximum range.
     */
    var selectedMinValue: Double
        get() = normalizedToValue(normalizedMinValue)
        set(value) {
            // When the absolute range is empty, every value would map to the left end, so
            // normalization is skipped and the min thumb is pinned at 0.
            if (0.0 == absoluteMaxValue - absoluteMinValue) setNormalizedMinValue(0.0) else setNormalizedMinValue(
                valueToNormalized(
                    value
                )
            )
        }

    /**
     * Get the selected max value
     *
     * @return The currently selected max value.
     */
    /**
     * Sets the currently selected maximum value. The widget will be invalidated and redrawn.
     *
     * @param value The Number value to set the maximum value to. Will be clamped to given absolute minimum/maximum range.
     */
    var selectedMaxValue: Double
        get() = normalizedToValue(normalizedMaxValue)
        set(value) {
            // On an empty absolute range the max thumb is pinned at 1, so the two thumbs stay at
            // opposite ends.
            if (0.0 == absoluteMaxValue - absoluteMinValue) setNormalizedMaxValue(1.0) else setNormalizedMaxValue(
                valueToNormalized(
                    value
                )
            )
        }
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val thumbNormal =
        BitmapFactory.decodeResource(resources, R.drawable.seek_thumb_normal)
    private val thumbPressed =
        BitmapFactory.decodeResource(resources, R.drawable.seek_thumb_pressed)
    /**
     * Thumb geometry comes from the bitmap. A 40px-wide, 40px-tall thumb gives a half width of 20
     * and a bar height of 20 * 0.6 = 12.
     */
    private val thumbWidth = thumbNormal.width.toFloat()
    private val halfThumbWidth = 0.5f * thumbWidth
    private val halfThumbHeight =
        0.5f * thumbNormal.height
    private val barHeight = halfThumbHeight * 0.6f
    /**
     * Padding equals half the thumb width, so a thumb drawn at normalized 0 or 1 stays fully
     * inside the view.
     */
    private val padding = halfThumbWidth
    private val numberType: NumberType
    private val absoluteMinValue: Double
    private val absoluteMaxValue: Double
    /**
     * Normalized values always stay within [0, 1] with min <= max. The selected values are derived
     * from them on every read.
     */
    private var normalizedMinValue = 0.0
    private var normalizedMaxValue = 1.0
    private var pressedThumb: Thumb? = null
    private var notifyWhileDragging = false
    private var listener: OnRangeSeekBarChangeListener? = null
    private var lastTouchX = 0f
    private var activePointerId = INVALID_POINTER_ID
    private var scaledTouchSlop = 0
    private var dragging = false

    /**
     * Creates a new RangeSeekBar.
     *
     * @param absoluteMinValue The minimum value of the selectable range.
     * @param absoluteMaxValue The maximum value of the selectable range.
     * @throws IllegalArgumentException Will be thrown if min/max value type is not one of
     * Long, Double, Integer, Float, Short, Byte or BigDecimal.
     */
    constructor(absoluteMinValue: Number?, absoluteMaxValue: Number?, context: Context) : super(
        context
    ) {
        // The number type is taken from the minimum only. A null or unsupported minimum throws
        // here, so the 0.0 fallback can only take effect for the maximum.
        this.numberType = NumberType.fromNumber(absoluteMinValue)
        this.absoluteMinValue = absoluteMinValue?.toDouble() ?: 0.0
        this.absoluteMaxValue = absoluteMaxValue?.toDouble() ?: 0.0

        // make RangeSeekBar focusable
        isFocusable = true
        isFocusableInTouchMode = true
        init()
    }

    @Synchronized
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        // Try to use default width and height in case of wrap_content
        var width = 200

        // The 200px default width is used only when the parent leaves the width UNSPECIFIED.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            width = MeasureSpec.getSize(widthMeasureSpec)
        }
        var height = thumbNormal.height

        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            // The height is the thumb bitmap's height. It is shrunk to fit the spec but never
            // grown, even for an EXACTLY spec.
            height = min(height, MeasureSpec.getSize(heightMeasureSpec))
        }
        setMeasuredDimension(width, height)
    }

    /**
     * Handles thumb selection and movement. Notifies listener callback on certain events.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        val pointerIndex: Int
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {

                // Remember where the motion event started
                activePointerId = event.getPointerId(event.pointerCount - 1)
                pointerIndex = event.findPointerIndex(activePointerId)
                lastTouchX = event.getX(pointerIndex)
                pressedThumb = getPressedThumb(lastTouchX)
                // Only handle thumb presses.
                if (pressedThumb == null) return super.onTouchEvent(event)
                isPressed = true
                invalidate()
                startDrag()
                trackTouchEvent(event)
                // Stops scrolling parents from intercepting the gesture while a thumb is held.
                disallowParentIntercept() // Clear throughout drag
            }

            MotionEvent.ACTION_MOVE -> if (pressedThumb != null) {
                if (dragging) {
                    trackTouchEvent(event)
                } else {
                    // Scroll to follow the motion event
                    pointerIndex = event.findPointerIndex(activePointerId)
                    val x = event.getX(pointerIndex)
                    // Outside a drag, movement within the system touch slop of lastTouchX is
                    // ignored.
                    if (abs(x - lastTouchX) > scaledTouchSlop) {
                        isPressed = true
                        invalidate()

                        startDrag()
                        trackTouchEvent(event)
                        disallowParentIntercept() // Clear throughout drag
                    }
                }
                // With notifyWhileDragging set, the listener is called on every move, even when
                // the values did not change.
                if (notifyWhileDragging && listener != null) {
                    listener!!.onRangeSeekBarValuesChanged(this, selectedMinValue, selectedMaxValue)
                }
            }

            MotionEvent.ACTION_UP -> {
                performClick()

                if (dragging) {
                    trackTouchEvent(event)
                    stopDrag()
                    isPressed = false
                } else {
                    // Touch up when we never crossed the touch slop threshold should be
                    // treated as a tap click.
                    startDrag()
                    trackTouchEvent(event)
                    stopDrag()
                }

                // Clearing pressedThumb makes onDraw use the normal bitmaps again. The listener
                // always gets the final values on release, whatever notifyWhileDragging is set to.
                pressedThumb = null
                invalidate()
                if (listener != null) {
                    listener!!.onRangeSeekBarValuesChanged(
                        this,
                        selectedMinValue,
                        selectedMaxValue
                    )
                }
            }

            // Cancel keeps any values already applied during the drag and sends no notification.
            MotionEvent.ACTION_CANCEL -> {
                if (dragging) {
                    stopDrag()
                    isPressed = false
                }
                invalidate()
            }

            MotionEvent.ACTION_POINTER_DOWN -> {
                // The newest pointer becomes the active one, so the thumb follows the most
                // recently placed finger.
                val index = event.pointerCount - 1
                lastTouchX = event.getX(index)
                activePointerId = event.getPointerId(index)
                invalidate()
            }

            MotionEvent.ACTION_POINTER_UP -> {
                onPointerUp(event)
                invalidate()
            }
        }
        return true
    }

    private fun onPointerUp(ev: MotionEvent) {
        val pointerIndex = (ev.action and MotionEvent.ACTION_POINTER_INDEX_MASK) shr MotionEvent.ACTION_POINTER_INDEX_SHIFT

        val pointerId = ev.getPointerId(pointerIndex)
        if (pointerId == activePointerId) {
            // When the active pointer lifts, control passes to whichever of the first two pointers
            // remains. With three or more fingers, that need not be the newest one.
            val newPointerIndex = if (pointerIndex == 0) 1 else 0
            lastTouchX = ev.getX(newPointerIndex)
            activePointerId = ev.getPointerId(newPointerIndex)
        }
    }

    fun setNotifyWhileDragging(flag: Boolean) {
        this.notifyWhileDragging = flag
    }

    /**
     * Sets the listener to be called when the user drags the thumbs to set normalized min and max values.
     *
     * @param listener The Listener to be notified about new min/max values.
     */
    fun setOnRangeSeekBarChangeListener(
        listener: OnRangeSeekBarChangeListener?
    ) {
        this.listener = listener
    }

    /**
     * Restores the normalized min and max values from the saved state.
     */
    override fun onRestoreInstanceState(parcel: Parcelable) {
        // The state is stored as normalized fractions, so the thumbs return to the same relative
        // positions within the constructor's range.
        val bundle = parcel as Bundle
        super.onRestoreInstanceState(bundle.getParcelable(BUNDLE_SUPER))
        normalizedMinValue = bundle.getDouble(BUNDLE_MIN)
        normalizedMaxValue = bundle.getDouble(BUNDLE_MAX)
    }

    /**
     * Saves the normalized min and max values.
     */
    override fun onSaveInstanceState(): Parcelable {
        return Bundle().also { bundle ->
            bundle.putParcelable(BUNDLE_SUPER, super.onSaveInstanceState())
            bundle.putDouble(BUNDLE_MIN, normalizedMinValue)
            bundle.putDouble(BUNDLE_MAX, normalizedMaxValue)
        }
    }

    private fun init() {
        // The touch slop is read once and is already scaled for screen density.
        val viewConfiguration = ViewConfiguration.get(context)
        scaledTouchSlop = viewConfiguration.scaledTouchSlop
    }

    private fun disallowParentIntercept() {
        val parent = parent

        parent?.requestDisallowInterceptTouchEvent(true)
    }

    @Synchronized
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val barLeft = padding
        val barRight = width - halfThumbWidth
        // The bar is centered vertically. With a height of 40 and a bar height of 12, it spans y =
        // 14 to 26.
        val rect = RectF(
            barLeft,
            (height - barHeight) * 0.5f,
            barRight,
            (height + barHeight) * 0.5f
        )
        paint.style = Paint.Style.FILL

        paint.color = ContextCompat.getColor(context, R.color.gray100)

        paint.isAntiAlias = true

        canvas.drawRect(rect, paint)

        // The same rect is reused for the selected span, which is painted over the gray track.
        rect.left = valueToPixel(normalizedMinValue)
        rect.right = valueToPixel(normalizedMaxValue)

        paint.color = ContextCompat.getColor(context, R.color.prinotec_blue)

        canvas.drawRect(rect, paint)

        // The thumbs are drawn last so they sit on top of the bar.
        drawThumb(valueToPixel(normalizedMinValue), Thumb.MIN == pressedThumb, canvas)
        drawThumb(valueToPixel(normalizedMaxValue), Thumb.MAX == pressedThumb, canvas)
    }

    private fun getPressedThumb(touchX: Float): Thumb? {
        val minThumbPressed = isInThumbRange(touchX, normalizedMinValue)
        val maxThumbPressed = isInThumbRange(touchX, normalizedMaxValue)
        if (minThumbPressed && maxThumbPressed) {
            // if both thumbs are pressed (they lie on top of each other), choose the one with more room to drag. this avoids "stalling" the thumbs in a corner, not being able to drag them apart anymore.
            return if (touchX / width > 0.5f) Thumb.MIN else Thumb.MAX
        }
        // null when neither thumb was pressed
        return if (minThumbPressed) Thumb.MIN else if (maxThumbPressed) Thumb.MAX else null
    }

    private fun isInThumbRange(touchX: Float, normalizedThumbValue: Double): Boolean {
        // The hit test is horizontal only: within half a thumb width on either side of the thumb
        // center.
        return abs(touchX - valueToPixel(normalizedThumbValue)) <= halfThumbWidth
    }

    private fun drawThumb(screenCoord: Float, pressed: Boolean, canvas: Canvas) {
        canvas.drawBitmap(
            if (pressed) thumbPressed else thumbNormal,
            screenCoord - halfThumbWidth,
            height * 0.5f - halfThumbHeight,
            paint
        )
    }

    private fun trackTouchEvent(event: MotionEvent) {
        // The x position is read from the active pointer, not from index 0, so a second finger can
        // take over the drag.
        val pointerIndex = event.findPointerIndex(activePointerId)
        val x = event.getX(pointerIndex)
        // The setters clamp each thumb against the other, so dragging the min thumb past the max
        // thumb leaves them coinciding.
        if (Thumb.MIN == pressedThumb) setNormalizedMinValue(pixelToNormalized(x)) else if (Thumb.MAX == pressedThumb) setNormalizedMaxValue(
            pixelToNormalized(x)
        )
    }

    private fun startDrag() {
        dragging = true
    }

    private fun stopDrag() {
        dragging = false
    }

    /**
     * Converts a normalized value to a value between absolute minimum and maximum,
     * passed through the number type of the range.
     *
     * @param normalized The normalized value to convert.
     * @return The converted value.
     */
    private fun normalizedToValue(normalized: Double): Double {
        // For example, a range of 0..10 with normalized 0.37 gives 3.7. For INTEGER this is
        // truncated to 3.
        val v = absoluteMinValue + normalized * (absoluteMaxValue - absoluteMinValue)
        return numberType.toNumber(v).toDouble()
    }

    /**
     * Converts the given Number value to a normalized double.
     *
     * @param value The Number value to normalize.
     * @return The normalized double.
     */
    private fun valueToNormalized(value: Double): Double {
        if (0.0 == absoluteMaxValue - absoluteMinValue) {
            return 0.0 // prevent division by zero, simply return 0.
        }

        // Values outside the range give results outside [0, 1], which the setters clamp. For
        // example, in the range 10..20 a value of 25 gives 1.5, which is clamped to 1.
        return (value - absoluteMinValue) / (absoluteMaxValue - absoluteMinValue)
    }

    /**
     * Converts a normalized value into screen space.
     *
     * @param normalizedCoord The normalized value to convert.
     * @return The converted value in screen space.
     */
    private fun valueToPixel(normalizedCoord: Double): Float {
        // For example, with a width of 200 and padding of 20, the value 0.5 maps to 20 + 0.5 * 160
        // = 100.
        return (padding + normalizedCoord * (width - 2 * padding)).toFloat()
    }

    /**
     * Converts screen space x-coordinates into normalized values.
     *
     * @param screenCoord The x-coordinate in screen space to convert.
     * @return The normalized value.
     */
    private fun pixelToNormalized(screenCoord: Float): Double {
        // A view no wider than both paddings has no track to map onto.
        if (width.toDouble() <= 2f * padding) {
            // prevent division by zero, simply return 0.
            return 0.0
        } else {
            // Touches in the padding clamp to 0 or 1. With a width of 200 and padding of 20, x =
            // 60 gives 40 / 160 = 0.25.
            return min(
                1.0,
                max(0.0, ((screenCoord - padding) / (width - 2 * padding)).toDouble())
            )
        }
    }

    /**
     * Sets normalized min value to value so that 0 <= value <= normalized max value <= 1.
     * The View will get invalidated when calling this method.
     *
     * @param value The new normalized min value to set.
     */
    private fun setNormalizedMinValue(value: Double) {
        normalizedMinValue = max(0.0, min(1.0, min(value, normalizedMaxValue)))
        invalidate()
    }

    /**
     * Sets normalized max value to value so that 0 <= normalized min value <= value <= 1.
     * The View will get invalidated when calling this method.
     *
     * @param value The new normalized max value to set.
     */
    private fun setNormalizedMaxValue(value: Double) {
        normalizedMaxValue = max(0.0, min(1.0, max(value, normalizedMinValue)))
        invalidate()
    }

    /**
     * Thumb constants (min and max).
     */
    private enum class Thumb {
        MIN, MAX
    }

    /**
     * Utility enumeration used to convert between Numbers and doubles.
     */
    private enum class NumberType {
        LONG, DOUBLE, INTEGER, FLOAT, SHORT, BYTE, BIG_DECIMAL;

        fun toNumber(value: Double): Number {
            return when (this) {
                // toLong and toInt truncate toward zero. SHORT and BYTE narrow from Int and wrap,
                // so 200.0 as BYTE becomes -56.
                LONG -> value.toLong()
                DOUBLE -> value
                INTEGER -> value.toInt()
                FLOAT -> value
                SHORT -> value.toInt()
                    .toShort()

                BYTE -> value.toInt()
                    .toByte()

                BIG_DECIMAL -> BigDecimal(value)
            }
        }

        companion object {
            fun fromNumber(value: Number?): NumberType {
                return if (value is Long) {
                    LONG
                } else if (value is Double) {
                    DOUBLE
                } else if (value is Int) {
                    INTEGER
                } else if (value is Float) {
                    FLOAT
                } else if (value is Short) {
                    SHORT
                } else if (value is Byte) {
                    BYTE
                } else if (value is BigDecimal) {
                    BIG_DECIMAL
                } else {
                    throw IllegalArgumentException("Number class is not supported")
                }
            }
        }
    }

    /**
     * A callback listener for RangeSeekBar, notified when the user changes thumbs
     */
    interface OnRangeSeekBarChangeListener {
        /**
         * Called when the user has changed thumbs.
         */
        fun onRangeSeekBarValuesChanged(
            bar: RangeSeekBar<*>?,
            minValue: Double,
            maxValue: Double
        )
    }

    companion object {
        private const val INVALID_POINTER_ID = 255

        private const val BUNDLE_SUPER = "SUPER"
        private const val BUNDLE_MIN = "MIN"
        private const val BUNDLE_MAX = "MAX"

        // Default color of a RangeSeekBar, #33b5e5
        private val DEFAULT_COLOR = Color.argb(0xFF, 0x33, 0xb5, 0xe5)
    }
}
