/*
 * Adds a right-edge clear icon to an AppCompat EditText; the drawable is loaded once from the
 * roomClearDrawable attribute and never removed, and it is shown or hidden by switching its alpha
 * between 255 and 0. A TextWatcher updates the alpha after each edit. A touch listener empties the
 * text when a release lands on the visible icon, while leaving normal touch handling to the
 * EditText.
 */
package com.galmezo.petpartner.view.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.galmezo.petpartner.R;

public class RoomClearableEditText extends AppCompatEditText {

    @Nullable
    private Drawable clearDrawable;

    public RoomClearableEditText(Context context) {
        super(context);
        initClearButton(context, null);
    }

    public RoomClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initClearButton(context, attrs);
    }

    public RoomClearableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initClearButton(context, attrs);
    }

    /**
     * With no attributes or no resource, clearDrawable stays null: the right drawable slot is
     * cleared, and the alpha updates, visibility check and clear touch all do nothing.
     */
    private void initClearButton(Context context, @Nullable AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RoomClearableEditText, 0, 0);
            // -1 marks an absent attribute; a failure to load the vector is logged and leaves
            // clearDrawable null.
            int resourceId = typedArray.getResourceId(R.styleable.RoomClearableEditText_roomClearDrawable, -1);
            typedArray.recycle();
            if (resourceId != -1) {
                try {
                    clearDrawable = VectorDrawableCompat.create(getResources(), resourceId, null);
                } catch (Exception e) {
                    Log.e("RoomClearableEditText", "Error: " + e.getMessage(), e);
                }
            }
        }

        // Applying intrinsic bounds here also gives the drawable the bounds whose width the touch
        // listener uses.
        setCompoundDrawablesWithIntrinsicBounds(null, null, clearDrawable, null);

        Editable text = getText();
        if (text != null) {
            // Sets the starting alpha for text already present; for example, an empty field gets
            // alpha 0.
            updateClearAlpha(text.toString().length() > 0);
        }

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearAlpha(s.toString().length() > 0);
            }
        });

        // Returning false at the end lets the EditText process every event, including the release
        // that cleared the text.
        setOnTouchListener((view, event) -> {
            if (isClearVisible() && event.getAction() == MotionEvent.ACTION_UP) {
                RoomClearableEditText editText = (RoomClearableEditText) view;
                Rect bounds = clearDrawable.getBounds();
                // The hit area is the icon's width from the right edge. Example: width 720 and an
                // icon 48 wide need x of 672 or more.
                if (event.getX() >= (view.getWidth() - bounds.width())) {
                    editText.setText("");
                }
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN && view.isFocusable()
                    && view.isFocusableInTouchMode() && !view.isFocused()) {
                // Calling performClick on down keeps click handling and accessibility working
                // while a touch listener is set; it is only needed when the touch takes focus,
                // since the EditText then skips its own click on release.
                view.performClick();
            }
            return false;
        });
    }

    // The clear icon stays in place and is shown or hidden through its alpha.
    private boolean isClearVisible() {
        return clearDrawable != null && DrawableCompat.getAlpha(clearDrawable) == 255;
    }

    /**
     * A null drawable makes this a no-op; isClearVisible treats only exactly 255 as shown.
     */
    private void updateClearAlpha(boolean showClear) {
        if (clearDrawable != null) {
            clearDrawable.setAlpha(showClear ? 255 : 0);
        }
    }
}
