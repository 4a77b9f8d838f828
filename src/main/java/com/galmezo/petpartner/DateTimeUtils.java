/*
 * Date helpers plus a formatter that turns a timestamp into a relative-time label. getInstance
 * reads the localized labels once into static fields, and getTimeDiffString formats with those
 * fields, so getInstance must run with a context before any label is produced. The static helpers
 * work in the device's default time zone, except convertStringToDate, which parses as UTC.
 */
package com.galmezo.petpartner;

import android.content.Context;
import android.text.format.DateUtils;

import com.galmezo.petpartner.utils.AnalyticsTracker;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtils extends DateUtils {
	private static DateTimeUtils instance;
	private static String mTimestampLabelYesterday;
	private static String mTimestampLabelJustNow;
	private static String mTimestampLabelLongAgo;
	private static String mTimestampLabelToday;
	private static String mTimestampLabelHourAgo;
	private static String mTimestampLabelHoursAgo;
	private static String mTimestampLabelDaysAgo;
	private static String mTimestampLabelMinutesAgo;
	
	/**
	 * Latest representable Date, usable as an open-ended upper bound.
	 */
	public static Date MAX_DATE = new Date(Long.MAX_VALUE);
	
	/**
	 * Indexed by Calendar.DAY_OF_WEEK values 1 to 7; index 0 holds no weekday, which is why
	 * DAY_OF_WEEK can index it directly.
	 */
	public static String [] weekdays = new DateFormatSymbols().getWeekdays();
	
	/**
	 * Lazy singleton: only the first call's context supplies the labels, and later contexts are
	 * ignored.
	 */
	public static DateTimeUtils getInstance(Context context) {
		if (instance == null) {
			instance = new DateTimeUtils();
			mTimestampLabelYesterday = context.getResources().getString(R.string.timestamp_label_yesterday);
			mTimestampLabelToday = context.getResources().getString(R.string.timestamp_label_today);
			mTimestampLabelJustNow = context.getResources().getString(R.string.timestamp_label_justnow);
			mTimestampLabelMinutesAgo = context.getResources().getString(R.string.timestamp_label_minutesago);
			
			mTimestampLabelHourAgo = context.getResources().getString(R.string.timestamp_label_hourago);
			mTimestampLabelHoursAgo = context.getResources().getString(R.string.timestamp_label_hoursago);
			mTimestampLabelDaysAgo = context.getResources().getString(R.string.timestamp_label_daysago);
			mTimestampLabelLongAgo = context.getResources().getString(R.string.timestamp_label_longago);		
		}
		
		return instance;
	}

	/**
	 * Parses text shaped like year-month-dayThh:mm:ss as UTC. Returns null for null, empty or
	 * unparseable input, and reports the parse error to analytics before doing so.
	 */
	public static Date convertStringToDate(String dateStr) {
		if (dateStr != null && !dateStr.isEmpty()) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			
			try {
				return sdf.parse(dateStr);
			} catch (ParseException e) {
				e.printStackTrace();
				AnalyticsTracker.reportError("DateTimeUtils - convertStringToDate", e.getMessage());
			}
		}
		
		return null;
	}

	public DateTimeUtils() {
	}

	public static boolean isSameDay(final Date date1, final Date date2) {
		if (date1 == null || date2 == null) {
			throw new IllegalArgumentException("The dates must not be null");
		}
		final Calendar cal1 = Calendar.getInstance();
		cal1.setTime(date1);
		final Calendar cal2 = Calendar.getInstance();
		cal2.setTime(date2);
		return isSameDay(cal1, cal2);
	}

	/**
	 * Compares era, year and day of year, so two times on the same calendar day match whatever
	 * their time of day.
	 */
	public static boolean isSameDay(final Calendar cal1, final Calendar cal2) {
		if (cal1 == null || cal2 == null) {
			throw new IllegalArgumentException("The dates must not be null");
		}
		
		return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) &&
				cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
				cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
	}

	public static boolean isToday(Date date) {		
		return isSameDay(date, Calendar.getInstance().getTime());
	}

	/**
	 * Calendar.add carries across month and year ends, and a negative count moves back.
	 */
	public static Date addDays(Date date, int addDays) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.DAY_OF_MONTH, addDays);
		return c.getTime();
	}

	/**
	 * Takes a timestamp and returns a boolean that tells you if its a Yesterday
	 * or not.
	 */
	public static boolean isYesterday(final long timestamp) {
		// Subtracting a day from now before comparing handles year ends: on the first day of a
		// year, yesterday is the previous year's last day, so both year and day of year match.
		Calendar timeStampCal = Calendar.getInstance();
		timeStampCal.setTimeInMillis(timestamp);

		Calendar yesterdayCal = Calendar.getInstance();
		yesterdayCal.add(Calendar.DAY_OF_MONTH, -1);

		return (yesterdayCal.get(Calendar.YEAR) == timeStampCal
				.get(Calendar.YEAR) && (yesterdayCal
				.get(Calendar.DAY_OF_YEAR) == timeStampCal
				.get(Calendar.DAY_OF_YEAR)));
	}

	public static Date getFirstDayOfNextMonth() {
		Calendar cal = Calendar.getInstance();
		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		
		Calendar calReturn = Calendar.getInstance();
		// clear zeroes every field, so the result is midnight local time on day 1. Month 11 plus 1
		// rolls over to month 0 of the next year.
		calReturn.clear();
		calReturn.set(Calendar.YEAR, cal.get(Calendar.YEAR));
		calReturn.set(Calendar.MONTH, cal.get(Calendar.MONTH) + 1);
		calReturn.set(Calendar.DAY_OF_MONTH, 1);
		
		return calReturn.getTime();
	}
	
	/**
	 * Checks run in order. Under one hour gives a minute count or just now, and 1 to 11 hours
	 * gives an hour count. After that come today, yesterday, a weekday name under six days, a day
	 * count under thirty, and otherwise the long-ago label. Example: 13 hours ago on the same day
	 * gives the today label, and 10 days ago gives the day-count label with 10.
	 */
	public String getTimeDiffString(long timeStamp) {

		Calendar nowCal = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(timeStamp);

		long timeDiff = nowCal.getTimeInMillis() - then.getTimeInMillis();
		long hours = timeDiff / (HOUR_IN_MILLIS);
		// Minutes left over after whole hours: 200 minutes gives hours 3 and minutes 20. A future
		// timestamp makes both non-positive and yields the just-now label.
		long minutes = (timeDiff / MINUTE_IN_MILLIS) - (60 * hours);
		long days = timeDiff / DAY_IN_MILLIS;

		// This call passes a long, so it resolves to the inherited DateUtils.isToday rather than
		// the Date version here.
		boolean isToday = isToday(timeStamp);
		boolean isYesterday = isYesterday(timeStamp);

		// Hours ago
		if (hours > 0 && hours < 12) {
			final String format;
			if (hours == 1) {
				format = mTimestampLabelHourAgo;
			}else {
				format = mTimestampLabelHoursAgo;
			}
			
			return String.format(format, hours);
		}else if (hours <= 0) {
			if (minutes > 0) {
				return String.format(mTimestampLabelMinutesAgo, minutes);
			}else {
				return mTimestampLabelJustNow;
			}
		}

		// Today
		if (isToday) {
			return mTimestampLabelToday;
		}

		// Yesterday
		if (isYesterday) {
			return mTimestampLabelYesterday;
		}

		// Within a week
		if ((nowCal.getTimeInMillis() - then.getTimeInMillis()) < DAY_IN_MILLIS * 6) {
			return weekdays[then.get(Calendar.DAY_OF_WEEK)];
		}

		// Within 30 days
		if ((nowCal.getTimeInMillis() - then.getTimeInMillis()) < DAY_IN_MILLIS * 30) {
			return String.format(mTimestampLabelDaysAgo, days);
		}

		return mTimestampLabelLongAgo;
	}
}
