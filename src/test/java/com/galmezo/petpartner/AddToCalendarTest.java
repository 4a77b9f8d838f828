/*
 * Checks that an upcoming appointment is written to the device calendar. setUp registers
 * PhoneCalendar under the calendar authority. PhoneCalendar answers calendar queries with a single
 * row and records each event insert in a static list. The test polls that list for an event with
 * the expected title, calendar id, future start and clinic location. It reaches the appointments
 * through RequestAppointmentTest's static helpers.
 */
package com.galmezo.petpartner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** With calendar access granted, confirmed upcoming appointments go into the phone's calendar. */
@RunWith(RobolectricTestRunner.class)
public class AddToCalendarTest {
    /** The phone's calendar (Robolectric has none): one primary calendar, id 7; keeps inserted events. */
    public static class PhoneCalendar extends ContentProvider {
        /**
         * Static so the test can read what the provider instance received; setUp clears it because
         * the list outlives each test.
         */
        static final List<ContentValues> events = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor takes the caller's projection, and addRow needs one value per column, so
            // the calendars row fits only a two-column projection.
            MatrixCursor cursor = new MatrixCursor(projection);
            // 7 is the calendar id that the event check at the end expects.
            if (uri.getPath().startsWith("/calendars")) cursor.addRow(new Object[] {7L, "Jamie"});
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            if (!uri.getPath().startsWith("/events")) return uri;
            events.add(values);
            // Ids come from the list size, so the first event is returned as the events URI with
            // /1 appended.
            return ContentUris.withAppendedId(uri, events.size());
        }
    }

    private AppRunner runner;

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        PhoneCalendar.events.clear();
        // Registering under CalendarContract.AUTHORITY sends the app's ContentResolver calls on
        // calendar URIs to PhoneCalendar.
        Robolectric.buildContentProvider(PhoneCalendar.class).create(CalendarContract.AUTHORITY);
    }

    @After
    public void tearDown() {
        runner.close();
    }

    @Test
    public void confirmedAppointmentLandsInTheCalendar() throws Exception {
        Activity main = RequestAppointmentTest.openTab(runner, 4);
        // A one-element array lets the lambda store the view it finds, since a lambda cannot
        // assign a local variable.
        View[] upcoming = new View[1];
        assertTrue(runner.waitFor(() -> (upcoming[0] = RequestAppointmentTest.find(main.getWindow().getDecorView(), "Upcoming")) != null));
        RequestAppointmentTest.tap(upcoming[0]);

        // DTSTART must be after the current time, so only an appointment still in the future
        // matches.
        boolean added = runner.waitFor(() -> PhoneCalendar.events.stream().anyMatch(e ->
                "Appointment for Miso".equals(e.getAsString(CalendarContract.Events.TITLE))
                        && e.getAsLong(CalendarContract.Events.CALENDAR_ID) == 7L
                        && e.getAsLong(CalendarContract.Events.DTSTART) > System.currentTimeMillis()
                        && e.getAsString(CalendarContract.Events.EVENT_LOCATION).contains("Riverside Animal Hospital")));
        // On failure the message lists every event that was inserted.
        assertTrue(PhoneCalendar.events.toString(), added);
    }
}
