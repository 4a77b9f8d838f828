/*
 * Opens tab 4 through RequestAppointmentTest's helpers, taps the Upcoming entry and then the
 * cancel or reschedule label, and checks that a WebViewActivity is started with the clinic's
 * manage-booking address in its "URL" extra. The web page itself is never opened; only the intent
 * is read.
 */
package com.galmezo.petpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.galmezo.petpartner.view.activities.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An appointment booked online is changed or cancelled on the clinic's booking page. */
@RunWith(RobolectricTestRunner.class)
public class EditBookingTest {
    private AppRunner runner;

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner();
    }

    @After
    public void tearDown() {
        runner.close();
    }

    @Test
    public void cancelOrRescheduleOpensTheBooking() throws Exception {
        Activity main = RequestAppointmentTest.openTab(runner, 4);
        // A one-element array lets the lambdas store the view they find, as a lambda can only read
        // effectively final locals.
        View[] found = new View[1];
        assertTrue(runner.waitFor(() -> (found[0] = RequestAppointmentTest.find(main.getWindow().getDecorView(), "Upcoming")) != null));
        RequestAppointmentTest.tap(found[0]);
        String label = main.getString(R.string.cancel_or_reschedule);
        assertTrue(AppRunner.visibleText(main), runner.waitFor(() ->
                (found[0] = RequestAppointmentTest.find(main.getWindow().getDecorView(), label)) != null));
        AppRunner.tap(found[0]);

        Intent[] opened = new Intent[1];
        // Each poll takes one started intent; any that does not target WebViewActivity is skipped,
        // and once one matches it is kept in opened, so later polls stay true.
        assertTrue(runner.waitFor(() -> {
            Intent next = runner.nextStarted();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(WebViewActivity.class.getName())) opened[0] = next;
            return opened[0] != null;
        }));
        assertEquals("https://booking.vetstoria.example/riverside/manage", opened[0].getStringExtra("URL"));
    }
}
