package com.galmezo.petpartner.utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class CalendarUtility {

    private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);

    /**
     * Simple helper method that creates a {@link Calendar} object from specific dateTime strings
     * such as "2016-02-05T16:59:00" ("yyyy-MM-dd'T'HH:mm:ss").
     * @param datetimeString The datetime string to parse and turn into a {@link Calendar} object.
     * @return A {@link Calendar} object; null on major error.
     */
    public static Calendar getDateTimeCalendarFromString(String datetimeString) {
        // The input carries no offset, so it is read as UTC: "2016-02-05T16:59:00" means 16:59
        // UTC.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        if (datetimeString == null) return null;
        // The formatter is shared, so its zone is set before every parse.
        simpleDateFormat.setTimeZone(calendar.getTimeZone());
        Date parsedDate = null;
        try {
            parsedDate = simpleDateFormat.parse(datetimeString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Unparseable text returns null, the same as null input.
        if (parsedDate == null) return null;
        calendar.setTime(parsedDate);
        return calendar;
    }

    /**
     * Checks whether the current time is before the date represented by the passed in string.
     * @param datetimeString The date string in which to compare.
     * @return True if the current time is before the given date.
     */
    public static boolean isStringDateTimeBeforeToday(String datetimeString) {
        final Calendar today = Calendar.getInstance();
        // True only when now is earlier than the parsed time; null or unparseable input gives
        // false, because Calendar.before returns false for a non-Calendar argument.
        return today.before(CalendarUtility.getDateTimeCalendarFromString(datetimeString));
    }
}
