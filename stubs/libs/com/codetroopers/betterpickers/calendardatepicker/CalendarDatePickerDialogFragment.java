// Stand-in for betterpickers' CalendarDatePickerDialogFragment, re-done on AndroidX DialogFragment
// around Android's own DatePickerDialog (the served betterpickers 3.1.0 is built on the old
// support library; see com.codetroopers.betterpickers.Utils). It opens on the preselected date,
// limits the choice to the date range, refuses disabled days (the OK button is off while one is
// selected) and reports the picked day to the listener.
package com.codetroopers.betterpickers.calendardatepicker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseArray;
import android.widget.Button;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.codetroopers.betterpickers.Utils;

import java.util.Calendar;

public class CalendarDatePickerDialogFragment extends DialogFragment {

    public interface OnDateSetListener {
        void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth);
    }

    private OnDateSetListener onDateSetListener;
    private int year;
    private int monthOfYear;
    private int dayOfMonth;
    private MonthAdapter.CalendarDay minDate;
    private MonthAdapter.CalendarDay maxDate;
    private SparseArray<MonthAdapter.CalendarDay> disabledDays;

    public CalendarDatePickerDialogFragment() {
        Calendar today = Calendar.getInstance();
        year = today.get(Calendar.YEAR);
        monthOfYear = today.get(Calendar.MONTH);
        dayOfMonth = today.get(Calendar.DAY_OF_MONTH);
    }

    public CalendarDatePickerDialogFragment setOnDateSetListener(OnDateSetListener listener) {
        onDateSetListener = listener;
        return this;
    }

    public CalendarDatePickerDialogFragment setPreselectedDate(int year, int monthOfYear, int dayOfMonth) {
        this.year = year;
        this.monthOfYear = monthOfYear;
        this.dayOfMonth = dayOfMonth;
        return this;
    }

    /** Days before startDate or after endDate cannot be picked; either may be null. */
    public CalendarDatePickerDialogFragment setDateRange(@Nullable MonthAdapter.CalendarDay startDate,
                                                         @Nullable MonthAdapter.CalendarDay endDate) {
        minDate = startDate;
        maxDate = endDate;
        return this;
    }

    /** Days that cannot be picked, keyed by Utils.formatDisabledDayForKey. */
    public CalendarDatePickerDialogFragment setDisabledDays(@NonNull SparseArray<MonthAdapter.CalendarDay> disabledDays) {
        this.disabledDays = disabledDays;
        return this;
    }

    private boolean isDisabled(int year, int month, int day) {
        return disabledDays != null && disabledDays.get(Utils.formatDisabledDayForKey(year, month, day)) != null;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final DatePickerDialog dialog = new DatePickerDialog(requireContext(), null, year, monthOfYear, dayOfMonth);
        DatePicker picker = dialog.getDatePicker();
        if (minDate != null) {
            picker.setMinDate(minDate.getDateInMillis());
        }
        if (maxDate != null) {
            Calendar end = Calendar.getInstance();
            end.setTimeInMillis(maxDate.getDateInMillis());
            end.add(Calendar.DAY_OF_MONTH, 1);
            picker.setMaxDate(end.getTimeInMillis() - 1);
        }
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, requireContext().getString(android.R.string.ok), (d, which) -> {
            DatePicker p = dialog.getDatePicker();
            if (isDisabled(p.getYear(), p.getMonth(), p.getDayOfMonth())) {
                return;
            }
            year = p.getYear();
            monthOfYear = p.getMonth();
            dayOfMonth = p.getDayOfMonth();
            if (onDateSetListener != null) {
                onDateSetListener.onDateSet(this, year, monthOfYear, dayOfMonth);
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, requireContext().getString(android.R.string.cancel),
                (d, which) -> d.cancel());
        dialog.setOnShowListener(d -> updateOkButton(dialog, picker.getYear(), picker.getMonth(), picker.getDayOfMonth()));
        picker.setOnDateChangedListener((view, y, m, day) -> updateOkButton(dialog, y, m, day));
        return dialog;
    }

    private void updateOkButton(DatePickerDialog dialog, int year, int month, int day) {
        Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (ok != null) {
            ok.setEnabled(!isDisabled(year, month, day));
        }
    }
}
