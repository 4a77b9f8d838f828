package com.galmezo.petpartner;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 48: days before a confirmed appointment the user says they can still make it. */
@RunWith(RobolectricTestRunner.class)
public class ReconfirmAppointmentTest {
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
    public void iCanMakeItReconfirms() throws Exception {
        Activity main = RequestAppointmentTest.openTab(runner, 4);
        View[] upcoming = new View[1];
        assertTrue(runner.waitFor(() -> (upcoming[0] = RequestAppointmentTest.find(main.getWindow().getDecorView(), "Upcoming")) != null));
        RequestAppointmentTest.tap(upcoming[0]);
        assertTrue(AppRunner.visibleText(main), runner.waitFor(() -> {
            View button = main.findViewById(R.id.apptCardICanMakeItButton);
            return button != null && button.isShown();
        }));
        AppRunner.tap(main.findViewById(R.id.apptCardICanMakeItButton));
        assertTrue(runner.waitFor(() -> AppRunner.dialogText().contains(main.getString(R.string.can_you_still_make_it))));
        runner.tapDialogButton(DialogInterface.BUTTON_POSITIVE); // Yes: POST appointments/{id}/ReConfirm

        boolean confirmed = runner.waitFor(() -> AppRunner.visibleText(main).contains(main.getString(R.string.appointment_confirmed)));
        assertTrue(AppRunner.visibleText(main), confirmed);
    }
}
