/*
 * An edit text that shows a clear icon as its right compound drawable while it is focused and
 * holds text, and empties itself when that area is tapped. The icon comes from the clearDrawable
 * styled attribute, or from R.drawable.ic_clear when the attribute is absent. clearButtonShown
 * records whether the icon is drawn. Tap detection reads it, and it is saved through SavedState so
 * the icon comes back after state restoration.
 */
package com.galmezo.petpartner.customcontrols;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.galmezo.petpartner.R;

/**
 * Custom edit text view with clear button at right hand side if text is not empty.
 *
 */
public class ClearableEditText
        extends AppCompatEditText
        implements TextWatcher {

    /**
     * Changed only through showClearButton or restore, so tap detection matches what is drawn.
     */
    private boolean clearButtonShown = false;
    /**
     * Stays null when the attribute is absent, and then showClearButton uses the default drawable
     * resource.
     */
    private Drawable clearIcon;

    public ClearableEditText(Context context){
        this(context, null);
    }

    public ClearableEditText(Context context, AttributeSet attrs){
        // Passing editTextStyle as the default style attribute gives normal edit text styling when
        // the layout sets no style.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A defStyleRes of 0 means no fallback style resource is applied.
        loadAttributes(attrs, defStyle,0);
    }

    private void loadAttributes(AttributeSet attrs, int defStyleAttr, int defStyleRes){
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ClearableEditText, defStyleAttr, defStyleRes);
        if (typedArray.hasValue(R.styleable.ClearableEditText_clearDrawable)) {
            clearIcon = typedArray.getDrawable(R.styleable.ClearableEditText_clearDrawable);
            // The callback lets the drawable ask this view to redraw when its state or frame
            // changes.
            clearIcon.setCallback(this);
        }
        // The TypedArray must be recycled after reading and must not be used after this call.
        typedArray.recycle();
    }

    private boolean isClearTap(MotionEvent event) {
        if (!clearButtonShown) {
            return false;
        }
        int x = (int) event.getX();
        // Only the horizontal position is checked: with width 400 and compound padding right 60,
        // any x from 340 up counts as a clear tap.
        if(x >= (getWidth() - getCompoundPaddingRight())){
            return true;
        } else {
            return false;
        }
    }

    /**
     * Hiding removes every compound drawable, including left, top or bottom ones set elsewhere.
     */
    public void showClearButton(final boolean visible) {
        if (visible) {
            if (clearIcon != null) {
                setCompoundDrawablesWithIntrinsicBounds(null, null, clearIcon, null);
            } else {
                setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear, 0);
            }
        } else {
            setCompoundDrawables(null, null, null, null);
        }
        clearButtonShown = visible;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // State saved while the icon was hidden is the plain super state, so it is passed straight
        // through.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());


        clearButtonShown = ss.isClearVisible();
        // Setting the flag alone would not draw the icon, so the drawable is applied again.
        showClearButton(clearButtonShown);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable state = super.onSaveInstanceState();

        // State is wrapped only while the icon is shown; restore treats an unwrapped state as
        // hidden.
        if (clearButtonShown) {
            return new SavedState(state, true);
        } else
            return state;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only a focused view toggles the icon, so text set while unfocused leaves it as it was.
        if (this.hasFocus()){
            showClearButton(!TextUtils.isEmpty(s));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        //do nothing. Should override abstract method of parent
    }

    @Override
    public void afterTextChanged(Editable s) {
        //do nothing. Should override abstract method of parent
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The text is cleared, the event becomes a cancel and super.onTouchEvent is skipped, so
        // this tap is not handled as a normal press.
        if (isClearTap(event)) {
            setText(null);
            event.setAction(MotionEvent.ACTION_CANCEL);
            showClearButton(false);
            return false;
        } else {
            return super.onTouchEvent(event);
        }
    }

    /**
     * Class for saving state of view.
     */
    protected static class SavedState
            extends View.BaseSavedState {
        /**
         * Indicated if clear button is visible.
         */
        private final boolean clearVisible;

        boolean isClearVisible() {
            return clearVisible;
        }

        SavedState(Parcelable state, boolean clearVisible) {
            super(state);
            this.clearVisible = clearVisible;
        }

        /**
         * Reads the single byte that writeToParcel writes after the super state; 0 means hidden
         * and any other value means shown.
         */
        private SavedState(Parcel parcel) {
            super(parcel);
            clearVisible = parcel.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeByte((byte) (clearVisible ? 1 : 0));
        }

        /**
         * The Creator is needed to rebuild a SavedState from a parcel during restoration.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
