package dateutils

/**
 * Integer keys for calendar days: year, month and day packed as yyyyMMdd-style digits, so equal
 * days give equal keys and later days larger ones.
 */
object DateKeys {

    /** [month] is taken as given (Calendar.MONTH is zero-based). */
    fun fromYearMonthDay(year: Int, month: Int, day: Int): Int = year * 10000 + month * 100 + day
}
