/*
 * Shows a date picker whose selectable range and starting date come from the fragment's arguments,
 * and reports the chosen date to the hosting context. Arguments are read only when the dialog is
 * built, so they must be set before it is shown. The picked date goes back through the listener
 * captured in onAttach, with the month shifted to a 1-based value.
 */
package com.galmezo.petpartner.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import com.galmezo.petpartner.CustomDatePickerDialog;

import java.util.Calendar;

public class DatePickerDialogFragment  extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public interface DateSelectedListener {
        void onDateSelected(int year, int month, int day);
    }

    private DateSelectedListener listener;

    private boolean minDateToday = false;
    private boolean maxDateToday = false;
    private int minDaysFromNow = 0;

    private int initialYear = -1;
    private int initialMonth = -1;
    private int initialDay = -1;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host context is the only source of the listener; nothing else assigns it.
        if(context instanceof DateSelectedListener) {
            listener = (DateSelectedListener)context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // DatePicker months are zero-based
        listener.onDateSelected(year, month + 1, day);


    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Calendar calendar = Calendar.getInstance();
        // getArguments() must be non-null here, so the fragment has to be created with an
        // arguments Bundle.
        Bundle args = getArguments();
        minDateToday = args.getBoolean("setMinDateToday", false);
        maxDateToday = args.getBoolean("setMaxDateToday", false);
        minDaysFromNow = args.getInt("minDaysFromNow", 0);

        Calendar startCal = null;
        Calendar endCal = null;

        // A today minimum takes priority over minDaysFromNow; for example, with minDaysFromNow 3
        // and no today flag, the lower bound is midnight three days ahead.
        if(minDateToday) {
            startCal = Calendar.getInstance();
            startCal.set(startCal.get(Calendar.YEAR), startCal.get(Calendar.MONTH), startCal.get(Calendar.DAY_OF_MONTH), 0, 0,0);
        }
        else if(minDaysFromNow > 0) {
            startCal = Calendar.getInstance();
            startCal.set(startCal.get(Calendar.YEAR), startCal.get(Calendar.MONTH), startCal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            startCal.add(Calendar.DAY_OF_YEAR, minDaysFromNow);
        }

        // Without the today cap, the upper bound is this moment one year on, not midnight.
        if(maxDateToday) {
            endCal = Calendar.getInstance();

            endCal.set(endCal.get(Calendar.YEAR), endCal.get(Calendar.MONTH), endCal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        }
        else {
            endCal = Calendar.getInstance();
            // limit to a year in the future
            endCal.add(Calendar.YEAR, 1);
        }

        // Defaults are today's values; initialMonth is read as 0-based like Calendar.MONTH, unlike
        // the 1-based month handed to the listener.
        initialYear = args.getInt("initialYear", calendar.get(Calendar.YEAR));
        initialMonth = args.getInt("initialMonth", calendar.get(Calendar.MONTH));
        initialDay = args.getInt("initialDay", calendar.get(Calendar.DAY_OF_MONTH));

        return new CustomDatePickerDialog(getActivity(), this, initialYear, initialMonth, initialDay, startCal, endCal);
    }
}
