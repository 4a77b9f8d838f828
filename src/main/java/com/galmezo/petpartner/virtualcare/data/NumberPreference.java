/*
 * A dialog preference that holds a single int. It loads the stored value, or the XML default when
 * nothing is stored, and shows that number as its summary.
 */
package com.galmezo.petpartner.virtualcare.data;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import com.galmezo.petpartner.R;

import java.util.Locale;

public class NumberPreference extends DialogPreference {
    private int value;

    public NumberPreference(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, R.attr.preferenceStyle);
    }

    public NumberPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, defStyleAttr);
    }

    public NumberPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Reads the XML default as an int, and falls back to 0 when the attribute is not defined.
        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        // The stored value wins; with none stored, the XML default (0 when absent) is used.
        value = getPersistedInt(defaultValue == null ? 0 : (Integer) defaultValue);
    }

    @Override
    public CharSequence getSummary() {
        // The summary is the current value, not static text. It is formatted with the device
        // locale, so the digits follow that locale.
        return String.format(Locale.getDefault(), "%d", value);
    }
}
