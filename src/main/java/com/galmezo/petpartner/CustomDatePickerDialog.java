/*
 * A date picker dialog that keeps the chosen date between an optional minimum and maximum calendar
 * and shows the current date in its title. When the picker reports a date outside the range,
 * onDateChanged moves the picker back to that bound. It then uses a one-shot flag to ignore the
 * change event that this move causes.
 */
package com.galmezo.petpartner;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CustomDatePickerDialog extends DatePickerDialog
{
    private Calendar minimumDate = null;

    private Calendar maximumDate = null;

    /**
     * Set just before updateDate moves the picker to a bound. The callback that move triggers sees
     * the flag, clears it and does nothing else, so clamping does not recurse.
     */
    private boolean mIgnoreEvent = false;

    private SimpleDateFormat dateFormatter = null;

    public CustomDatePickerDialog(Context context, OnDateSetListener listener, int year, int month, int day, Calendar minDate, Calendar maxDate)
    {
        super(context, listener, year, month, day);

        minimumDate = minDate;
        maximumDate = maxDate;

        // Shows the weekday, month abbreviation, day and year in US English, whatever the device
        // locale.
        dateFormatter = new SimpleDateFormat("EEE, MMM d, yyyy", Locale.US);

        // Set the date on the title
        Calendar cal = Calendar.getInstance();
        cal.set(year, month, day, 0, 0, 0);
        this.setTitle(dateFormatter.format(cal.getTime()));
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int month, int day) {

        // Don't process if ignore event is set. Used to stop recursive calls
        if (!mIgnoreEvent)
        {
            Calendar cal = Calendar.getInstance();
            cal.set(year, month, day, 0, 0, 0);

            // Date too early
            String dateText = null;
            // Either bound may be null, which leaves that side open. The too-early branch is
            // tested first, so if the bounds cross, the minimum wins.
            if (minimumDate != null && cal.compareTo(minimumDate) == -1) {
                mIgnoreEvent = true;

                dateText = dateFormatter.format(minimumDate.getTime());
                view.updateDate(minimumDate.get(Calendar.YEAR), minimumDate.get(Calendar.MONTH),minimumDate.get(Calendar.DAY_OF_MONTH));
            }
            // Date too late
            else if (maximumDate != null && cal.compareTo(maximumDate) == 1) {
                mIgnoreEvent = true;

                dateText = dateFormatter.format(maximumDate.getTime());
                view.updateDate(maximumDate.get(Calendar.YEAR), maximumDate.get(Calendar.MONTH),maximumDate.get(Calendar.DAY_OF_MONTH));
            }
            else
                dateText = dateFormatter.format(cal.getTime());

            // Set the date on the title
            this.setTitle(dateText);

        }
        else
        {
            mIgnoreEvent = false;
        }
    }
}
