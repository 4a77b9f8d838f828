/*
 * Wraps an AppCompat EditText that shows a clear icon as its right compound drawable and empties
 * the text when that icon is touched. setClearVisible is the single switch: it installs or removes
 * the drawable and records the clearVisible flag, which isClearTouch, onTouchEvent and the saved
 * state all read. Focus changes and the TextWatcher callbacks set visibility from whether the
 * field is focused and holds text. The flag survives view state saving through
 * ClearableSavedState.
 */
package com.galmezo.petpartner.view.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import com.galmezo.petpartner.R;


public class ClearableEditText extends AppCompatEditText implements TextWatcher {

    @Nullable
    private Drawable clearDrawable;
    /**
     * Mirrors whether the icon is installed; only setClearVisible and state restore change it.
     */
    private boolean clearVisible = false;

    public ClearableEditText(Context context) {
        this(context, null);
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        // Using editTextStyle as the default style attribute gives this view the theme's EditText
        // styling.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs, defStyle, 0);
    }

    private void initAttributes(AttributeSet attrs, int defStyle, int defStyleRes) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ClearableEditText, defStyle, defStyleRes);
        // Only the clearDrawable attribute is read; without it clearDrawable stays null and
        // setClearVisible falls back to R.drawable.ic_clear.
        if (a.hasValue(R.styleable.ClearableEditText_clearDrawable)) {
            clearDrawable = a.getDrawable(R.styleable.ClearableEditText_clearDrawable);
            // Setting the callback lets the drawable ask this view to redraw when its state or
            // animation changes.
            clearDrawable.setCallback(this);
        }

        a.recycle();
    }

    // True when the touch lands on the clear icon at the right edge.
    private boolean isClearTouch(MotionEvent e) {
        if (!clearVisible) {
            return false;
        }

        int dx = (int) e.getX();
        // Compound padding on the right includes the right padding and the right drawable, so the
        // hit zone is that strip; for example, a width of 600 with compound padding of 72 accepts
        // x of 528 or more.
        int maxX = getWidth() - getCompoundPaddingRight();

        return dx >= maxX;
    }

    /**
     * Replaces all four compound drawables, so any start, top or bottom drawable set elsewhere is
     * removed; when no custom drawable was styled, the ic_clear resource is used. The flag is
     * written after the drawables are applied.
     */
    public void setClearVisible(boolean visible) {
        if (visible) {
            if(clearDrawable != null) {
                setCompoundDrawablesWithIntrinsicBounds(null, null, clearDrawable, null);
            } else {
                setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear, 0);
            }
        } else {
            setCompoundDrawables(null, null, null, null);
        }
        clearVisible = visible;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof ClearableSavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        ClearableSavedState super_state = (ClearableSavedState)state;
        // The superclass gets its own wrapped state first, so text and selection are restored
        // before the icon is reapplied.
        super.onRestoreInstanceState(super_state.getSuperState());

        clearVisible = super_state.isClearVisible();
        // Calling setClearVisible rather than only keeping the flag reinstalls the drawable to
        // match the restored value.
        setClearVisible(clearVisible);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable super_state = super.onSaveInstanceState();

        // Only a visible icon is saved; a hidden one is returned as the plain superclass state,
        // which onRestoreInstanceState handles in its non-wrapped branch.
        return clearVisible ? new ClearableSavedState(super_state, true) : super_state;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Any action inside the icon strip (down, move or up) clears the text and never reaches
        // the superclass, so no cursor move or long press starts. Returning false on a down also
        // means the rest of that gesture is not delivered to this view.
        if (isClearTouch(e)) {
            setText(null);
            e.setAction(MotionEvent.ACTION_CANCEL);
            setClearVisible(false);
            return false;
        } else {
            return super.onTouchEvent(e);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only a focused field toggles the icon, so text set while unfocused leaves it as it was;
        // empty text hides it.
        if (hasFocus()) {
            setClearVisible(!TextUtils.isEmpty(s));
        }
    }

    @Override
    public void afterTextChanged(Editable s) { }

    @Override
    protected void onFocusChanged(boolean focused, int direction, @Nullable Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Losing focus always hides the icon; gaining focus shows it only when text is present.
        setClearVisible(focused && !TextUtils.isEmpty(getText()));
    }

    /**
     * Carries the flag beside the superclass state; the byte written after the superclass data is
     * read back in the same order by the Parcel constructor.
     */
    protected static class ClearableSavedState extends BaseSavedState {

        private final boolean clearVisible;

        private ClearableSavedState(Parcel in) {
            super(in);
            clearVisible = in.readByte() != 0;
        }

        ClearableSavedState(Parcelable superState, boolean clearVisible) {
            super(superState);
            this.clearVisible = clearVisible;
        }

        boolean isClearVisible() {
            return clearVisible;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeByte((byte) (clearVisible ? 1 : 0));
        }

        /**
         * Parcelable requires this CREATOR to rebuild the state from a parcel.
         */
        public static final Creator<ClearableSavedState> CREATOR =
                new Creator<ClearableSavedState>() {
                    @Override
                    public ClearableSavedState createFromParcel(Parcel in) {
                        return new ClearableSavedState(in);
                    }

                    @Override
                    public ClearableSavedState[] newArray(int size) {
                        return new ClearableSavedState[size];
                    }
                };
    }
}
