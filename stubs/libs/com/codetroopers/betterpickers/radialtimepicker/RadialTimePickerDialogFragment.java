// Stand-in for betterpickers' RadialTimePickerDialogFragment, re-done on AndroidX DialogFragment
// around Android's own TimePickerDialog (the served betterpickers 3.1.0 is built on the old
// support library; see com.codetroopers.betterpickers.Utils). It opens on the start time, in the
// forced 12- or 24-hour format (else the device's), and reports the picked time to the listener.
package com.codetroopers.betterpickers.radialtimepicker;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class RadialTimePickerDialogFragment extends DialogFragment {

    public interface OnTimeSetListener {
        void onTimeSet(RadialTimePickerDialogFragment dialog, int hourOfDay, int minute);
    }

    private OnTimeSetListener onTimeSetListener;
    private int hourOfDay;
    private int minute;
    /** null: follow the device setting. */
    private Boolean is24HourMode;

    public RadialTimePickerDialogFragment() {
        Calendar now = Calendar.getInstance();
        hourOfDay = now.get(Calendar.HOUR_OF_DAY);
        minute = now.get(Calendar.MINUTE);
    }

    public RadialTimePickerDialogFragment setOnTimeSetListener(OnTimeSetListener listener) {
        onTimeSetListener = listener;
        return this;
    }

    /** An hour of 24 or more rolls over to the next day's hour, as a lenient Calendar would. */
    public RadialTimePickerDialogFragment setStartTime(int hourOfDay, int minute) {
        this.hourOfDay = ((hourOfDay % 24) + 24) % 24;
        this.minute = minute;
        return this;
    }

    public RadialTimePickerDialogFragment setForced24hFormat() {
        is24HourMode = true;
        return this;
    }

    public RadialTimePickerDialogFragment setForced12hFormat() {
        is24HourMode = false;
        return this;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        boolean use24 = is24HourMode != null ? is24HourMode : DateFormat.is24HourFormat(requireContext());
        return new TimePickerDialog(requireContext(), (view, h, m) -> {
            hourOfDay = h;
            minute = m;
            if (onTimeSetListener != null) {
                onTimeSetListener.onTimeSet(this, h, m);
            }
        }, hourOfDay, minute, use24);
    }
}
