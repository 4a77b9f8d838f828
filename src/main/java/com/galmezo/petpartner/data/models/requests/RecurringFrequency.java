/*
 * Models a repeat interval as a count plus a UnitOfTime and turns it into a duration in
 * milliseconds, a label such as "Weekly" or "Every 3 Days", or a follow-up phrase such as "2 weeks
 * later". Instances can be built from int unit keys, which fromKey maps by position in the enum.
 * As a Parcelable, an instance writes its ID, its count and its unit's ordinal in that order and
 * reads them back in the same order. The nested enum also supplies a maximum count for each unit
 * and the subset of units offered for recurring choices.
 */
package com.galmezo.petpartner.data.models.requests;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import analytics.CrashLogger;

public class RecurringFrequency implements Parcelable {

    private int recurringFrequencyId;
    private int value;
    private UnitOfTime interval;

    private final static String TAG = RecurringFrequency.class.getName();

    public RecurringFrequency() {

        this.recurringFrequencyId = 0;
        this.value = 0;
        this.interval = UnitOfTime.Unknown;
    }

    /**
     * recurringFrequencyId keeps its default of 0 here.
     */
    public RecurringFrequency(int value, UnitOfTime interval) {

        this.value = value;
        this.interval = interval;
    }

    public RecurringFrequency(int recurringFrequencyId, int value, UnitOfTime interval) {

        this.recurringFrequencyId = recurringFrequencyId;
        this.value = value;
        this.interval = interval;
    }

    // Interval is given as an int key; convert it to the UnitOfTime enum
    public RecurringFrequency(int recurringFrequencyId, int value, int interval) {

        this.recurringFrequencyId = recurringFrequencyId;
        this.value = value;
        // fromKey returns null for a key at or past the number of units, and a negative key throws
        // ArrayIndexOutOfBoundsException.
        this.interval = UnitOfTime.fromKey(interval);
    }

    /**
     * If reading fails, the error is logged and the fields not yet read keep their defaults, so
     * interval can stay null.
     */
    protected RecurringFrequency(Parcel in) {
        try {
            recurringFrequencyId = in.readInt();
            value = in.readInt();
            int timeUnitKey = in.readInt();
            // Reverses writeToParcel, which writes interval.ordinal(), so the index is the unit's
            // position in the enum.
            interval = UnitOfTime.values()[timeUnitKey];
        } catch (Exception ex) {
            CrashLogger.e(TAG, "Failed to create Recurring Frequency " + ex.getMessage());
        }
    }

    // Gets the Interval
    public UnitOfTime getInterval() {
        return interval;
    }

    public int getRecurringFrequencyId() {
        return recurringFrequencyId;
    }

    // Gets the Recurring Frequency In Milliseconds
    public long getRecurringFrequencyTimeInMillis() {

        // get interval in seconds
        long timeInMilliseconds = 0;

        // Despite its name, this starts as the raw count and is only converted to seconds by the
        // switch.
        int seconds = getValue();

        // A zero or negative count skips the conversion and returns 0.
        if (seconds > 0) {
            // A null interval makes this switch throw NullPointerException.
            switch (getInterval()) {
                case Seconds:
                    seconds = seconds;
                    break;
                case Minutes:
                    seconds = seconds * 60;
                    break;
                case Hours:
                    // The multiplication is done in int before widening, so the seconds must stay
                    // below Integer.MAX_VALUE, which is roughly 68 years or 24,855 days.
                    seconds = seconds * 60 * 60;
                    break;
                case Days:
                    seconds = seconds * 24 * 60 * 60;
                    break;
                case Weeks:
                    seconds = seconds * 7 * 24 * 60 * 60;
                    break;
                case Months:
                    // A month is taken as 30 days and a year as 365 days.
                    seconds = seconds * 30 * 24 * 60 * 60;
                    break;
                case Years:
                    seconds = seconds * 365 * 24 * 60 * 60;
                    break;
                default:
                    // Unknown and DaysOfWeek have no duration and return 0.
                    return timeInMilliseconds;
            }

            // Example: 3 Weeks gives 3 * 604,800 = 1,814,400 seconds, which is 1,814,400,000 ms.
            // The 1000L widens to long only for this final step.
            timeInMilliseconds = seconds * 1000L;
        }
        return timeInMilliseconds;
    }

    // Gets the Value
    public int getValue() {
        return value;
    }

    public String getFrequencyDisplayString() {
        String displayString = "";
        try {
            int value = getValue();
            UnitOfTime interval = getInterval();
            // A zero count or the Unknown unit returns an empty string.
            if (value != 0 && interval != UnitOfTime.Unknown) {

                if (value == 1) {
                    // Only these five units have an adverb; a count of 1 with Seconds, Minutes or
                    // DaysOfWeek falls through to the generic form below.
                    switch (interval) {
                        case Months:
                            return "Monthly";
                        case Days:
                            return "Daily";
                        case Hours:
                            return "Hourly";
                        case Weeks:
                            return "Weekly";
                        case Years:
                            return "Yearly";
                    }
                }

                // Examples: 3 Days gives "Every 3 Days" and 1 Minute gives "Every Minute". A
                // negative count drops both the number and the "s", so -2 Days gives "Every Day".
                displayString = "Every " + (value > 1 ? value + " " : "")
                        + interval.getType() + (value > 1 ? "s" : "");
            }
            return displayString;

        } catch (Exception ex) {
            // A null interval ends up here through a NullPointerException from the switch or from
            // getType.
            CrashLogger.e(TAG, "Failed to create Recurring Frequency " + ex.getMessage());
            return "";
        }

    }

    public String getFollowUpString() {
        try {
            int value = getValue();

            // Example: 2 Weeks gives "2 weeks later" and 1 Day gives "1 day later"; a null
            // interval is caught below and returns "".
            return value + " " + getInterval().getType().toLowerCase() + (value > 1 ? "s" : "") + " later";
        } catch (Exception ex) {
            CrashLogger.e(TAG, "Failed to create Follow Up Reminder - Recurring Frequency " + ex.getMessage());
            return "";
        }
    }

    public boolean isRecurringFrequencyValid() {
        // A count of zero passes this check, and so does DaysOfWeek; only a null unit, the Unknown
        // unit or a negative count fails.
        if (getInterval() == null || getValue() < 0 || getInterval() == UnitOfTime.Unknown)
            return false;
        else
            return true;
    }

    // Sets the Interval from its int key
    public void setInterval(int interval) {
        // Uses the same fromKey mapping, so an out-of-range key stores null, which
        // isRecurringFrequencyValid rejects.
        this.interval = UnitOfTime.fromKey(interval);
    }

    public void setRecurringFrequencyId(int recurringFrequencyId) {
        this.recurringFrequencyId = recurringFrequencyId;
    }

    // Sets the Value
    public void setValue(int value) {
        this.value = value;
    }

    /**
     * Each constant carries a numeric key that matches both its SerializedName and its position in
     * the enum, a singular label used in display strings, and a maximum count, which is 0 for
     * Unknown, Seconds, Minutes and Hours.
     */
    public enum UnitOfTime {
        @SerializedName("0")Unknown(0, "None", 0),
        @SerializedName("1")Seconds(1, "Second",0),
        @SerializedName("2")Minutes(2, "Minute",0),
        @SerializedName("3")Hours(3, "Hour",0),
        @SerializedName("4")Days(4, "Day",99),
        @SerializedName("5")Weeks(5, "Week",99),
        @SerializedName("6")Months(6, "Month",18),
        @SerializedName("7")Years(7, "Year",3),
        /**
         * The empty label means generic display strings for DaysOfWeek contain no unit word.
         */
        @SerializedName("8")DaysOfWeek(8, "",7);

        public String type;
        public int maxValue;


        /**
         * Caches values(), which returns a new array on every call, so fromKey can index it
         * directly.
         */
        public final static UnitOfTime[] valuesList = values();
        public final static UnitOfTime[] recurringFrequencyList = getFrequencyTimeUnits();

        UnitOfTime(int value, String type, int maxValue) {
            this.value = value;
            this.type = type;
            this.maxValue = maxValue;
        }

        public int getMaxValue() {
            return maxValue;
        }

        public String getType() {
            return type;
        }

        /**
         * Works because each constant's key equals its position in the enum.
         */
        public static UnitOfTime fromKey(int i) {
            if (i >= valuesList.length){
                return null;
            }
            return valuesList[i];
        }
        public static UnitOfTime[] getFrequencyTimeUnits(){
            // Only Days, Weeks, Months and Years are offered as recurring units.
            UnitOfTime[] resultList = {UnitOfTime.Days,UnitOfTime.Weeks,UnitOfTime.Months,UnitOfTime.Years};
            return resultList;
        }

        /**
         * Returns constant names such as "Days", not the singular labels that getType returns.
         */
        public static String[] names() {
            UnitOfTime[] units = values();
            String[] names = new String[units.length];

            for (int i = 0; i < units.length; i++) {
                names[i] = units[i].name();
            }

            return names;
        }

        public int getValue() {
            return value;
        }

        public int value;



    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(recurringFrequencyId);
        dest.writeInt(value);
        // Writes the ordinal, which the Parcel constructor reads back through values(); a null
        // interval throws NullPointerException here.
        dest.writeInt(interval.ordinal());
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel.
     */
    public static final Creator<RecurringFrequency> CREATOR = new Creator<RecurringFrequency>() {
        @Override
        public RecurringFrequency createFromParcel(Parcel in) {
            return new RecurringFrequency(in);
        }

        @Override
        public RecurringFrequency[] newArray(int size) {
            return new RecurringFrequency[size];
        }
    };
}
