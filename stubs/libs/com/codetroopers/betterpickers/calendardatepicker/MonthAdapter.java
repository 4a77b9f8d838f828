// Stand-in for betterpickers' MonthAdapter, of which the app uses only the CalendarDay value type
// (see com.codetroopers.betterpickers.Utils for why betterpickers is re-done here).
package com.codetroopers.betterpickers.calendardatepicker;

import java.util.Calendar;

public class MonthAdapter {

    private MonthAdapter() {
    }

    /** A day: year, zero-based month and day of month, in the default time zone unless given a Calendar. */
    public static class CalendarDay {
        int year;
        int month;
        int day;

        public CalendarDay(long timeInMillis) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timeInMillis);
            set(calendar);
        }

        public CalendarDay(Calendar calendar) {
            set(calendar);
        }

        public CalendarDay(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }

        private void set(Calendar calendar) {
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
        }

        /** Midnight at the start of this day, in the default time zone. */
        long getDateInMillis() {
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(year, month, day);
            return calendar.getTimeInMillis();
        }
    }
}
