/*
 * Looks up a calendar id through the CalendarContract content provider and reports or lists the
 * calendar permissions. getPrimaryCalendarId first queries visible calendars flagged isPrimary,
 * then falls back to any visible calendar, taking the lowest _ID in either case. The permission
 * helpers cover READ_CALENDAR and WRITE_CALENDAR.
 */
package com.galmezo.petpartner.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.provider.CalendarContract

import androidx.core.content.ContextCompat

/**
 * queries in order to find out primary calendar
 */
abstract class CalendarHelper {
    companion object CalendarQuery {
        fun getPrimaryCalendarId(context: Context) : Long {

            val projection: Array<String?> =
                arrayOf(
                    CalendarContract.Calendars._ID,
                    CalendarContract.Calendars.CALENDAR_DISPLAY_NAME
                )

            // Keep track of the calendar id
            var calID : Long = -1

// At the top level, declare a cursor filter
            val calendarFilter = "${CalendarContract.Calendars.VISIBLE} = 1"+" AND isPrimary=1"

// Run query
            var cursor = context.contentResolver
                .query(
                    CalendarContract.Calendars.CONTENT_URI,
                    projection,
                    calendarFilter,
                    null,
                    CalendarContract.Calendars._ID + " ASC"
                )

            // The fallback query runs only when the primary query returned a cursor with no rows;
            // a null cursor skips it and the method returns -1.
            if (cursor != null && cursor.count <= 0) {
                cursor.close()
                cursor = context.contentResolver
                    .query(
                        CalendarContract.Calendars.CONTENT_URI,
                        projection,
                        CalendarContract.Calendars.VISIBLE + " = 1",
                        null,
                        CalendarContract.Calendars._ID + " ASC"
                            )
            }
            cursor?.let {calendarCursor ->
                if (calendarCursor.moveToFirst()) {
                    val columnIndex = 0

                    // Reads the _ID column by name and parses it; because the sort is ascending,
                    // the first row holds the smallest id, so rows with ids 3 and 7 give 3.
                    val thisCal : String = calendarCursor.getString(calendarCursor.getColumnIndex(projection[columnIndex]))
                    calID = thisCal.toLong()
                }
                calendarCursor.close()

                // This return leaves the whole function from inside let; calID stays -1 when the
                // cursor had no rows.
                return calID
            } ?: return -1L


        }

        fun getCalendarPermissions(): Array<String> {
            return arrayOf(
                Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR
            )
        }

        /**
         * True only when both permissions listed by getCalendarPermissions are granted; having
         * just one of them gives false.
         */
        fun hasCalendarPermissions(ctx: Context) : Boolean {
            return ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED
        }
    }

}
