// Stand-in for com.codetroopers.betterpickers.Utils. The served betterpickers 3.1.0 is built on the
// old support library, whose Fragment/FragmentManager this AndroidX app cannot hand it, so the
// pickers the app uses are re-done on AndroidX (see radialtimepicker).
package com.codetroopers.betterpickers;

public class Utils {

    private Utils() {
    }

    /**
     * The key of a day in a disabled-days map: year, zero-based month and day of month packed
     * into one int, e.g. 2024, Calendar.MARCH (2), 5 gives 20240205.
     */
    public static int formatDisabledDayForKey(int year, int month, int day) {
        return year * 10000 + month * 100 + day;
    }
}
