/*
 * Holds one day's opening and appointment hours, filled by Gson through the @SerializedName keys.
 * The time getters turn the stored Dates into HHmm strings in UTC. getDayOfYearKey turns the day
 * into an int key through DateKeys, and compareTo orders instances by day.
 */
package com.galmezo.petpartner.models;

import com.google.gson.annotations.SerializedName;

import dateutils.DateKeys;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DayOfYearHours implements Comparable<DayOfYearHours> {
    @SerializedName(value="dayOfYear")
    private Date dayOfYear = null;

    @SerializedName(value="start")
    private Date startTime = null;

    @SerializedName(value="end")
    private Date endTime = null;

    @SerializedName(value="appointmentStart")
    private Date appointmentStart = null;

    @SerializedName(value="appointmentEnd")
    private Date appointmentEnd = null;

    @SerializedName("isClosedForAppointment")
    private boolean isClosedForAppointment = false;

    @SerializedName("isClosed")
    private boolean isClosed = false;

    @SerializedName("isTwentyFourHours")
    private boolean isTwentyFourHours = false;

    /**
     * Shared by every time getter. trimHours recreates it when null, which covers an instance
     * whose field initializer did not run.
     */
    private SimpleDateFormat dateFormatter = new SimpleDateFormat("HHmm", Locale.US);

    /**
     * Calling setTimeZone after setTime recomputes the calendar fields in UTC, so the year, month
     * and day are those of the UTC date. Calendar.MONTH is zero-based (January is 0) and is passed
     * unchanged. A null date gives -1.
     */
    private int getDateKey(Date date){
        if (date==null)
            return -1;

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));

        return DateKeys.INSTANCE.fromYearMonthDay(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * A time of 14:05 UTC returns "1405". A null date gives an empty string rather than null.
     */
    private String trimHours(Date date) {
        if(date == null)
            return "";
        if (dateFormatter==null)
            dateFormatter = new SimpleDateFormat("HHmm", Locale.US);

        dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormatter.format(date);
    }

    public String getAppointmentEndHours() {
        return trimHours(appointmentEnd);
    }

    public String getAppointmentStartHours() {
        return trimHours(appointmentStart);
    }

    public Date getDayOfYear() {return dayOfYear;}

    public int getDayOfYearKey(){
        return getDateKey(dayOfYear);
    }

    public String getEndTimeHours() {return trimHours(endTime);}

    public String getStartTimeHours() {return trimHours(startTime);}

    public boolean isClosed() {
        return isClosed;
    }

    public boolean isClosedForAppointment() {
        return isClosedForAppointment;
    }

    /**
     * If either day is null, the two compare as equal. Otherwise plain Date order applies.
     */
    @Override
    public int compareTo(DayOfYearHours comparison) {
        if (getDayOfYear() == null || comparison.getDayOfYear() == null)
            return 0;
        return getDayOfYear().compareTo(comparison.getDayOfYear());
    }
}
