/*
 * Logs in through the shared runner, switches the main screen to the tab at index 4, and waits
 * until the visible text holds both section headings and at least one of two appointment titles. A
 * fresh runner is built before each test and closed after it, so no screen or backend state
 * carries into the next test. Each failure message carries the whole visible text, so a failed run
 * shows what was on screen.
 */
package com.galmezo.petpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galmezo.petpartner.view.activities.PrinoTecMainContainerActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** After a login, the Appointments tab shows the user's appointments from the backend. */
@RunWith(RobolectricTestRunner.class)
public class AppointmentsTest {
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
    public void appointmentsTabShowsMyAppointments() throws Exception {
        Activity main = runner.logInToMain();
        assertEquals(PrinoTecMainContainerActivity.class, main.getClass());

        runner.openTab(main, 4);
        // The check is a lambda, so waitFor reads the screen anew each time it evaluates it. One
        // of the two titles is enough to show the list was filled.
        boolean shown = runner.waitFor(() -> {
            String text = AppRunner.visibleText(main);
            return text.contains("Upcoming") && text.contains("Past")
                    && (text.contains("Wellness Exam") || text.contains("Dental Cleaning"));
        });
        assertTrue(AppRunner.visibleText(main), shown);
        assertFalse(AppRunner.visibleText(main), AppRunner.visibleText(main).contains("You have no")); // no empty-state label over a full list
    }
}
