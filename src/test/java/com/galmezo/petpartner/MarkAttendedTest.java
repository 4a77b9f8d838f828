/*
 * Opens the appointments tab through RequestAppointmentTest's helpers, switches to Past and marks
 * an appointment completed through the confirmation dialog. It then waits for the mark-completed
 * text to leave the screen.
 */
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

/** Once a confirmed appointment is over, the user marks it completed. */
@RunWith(RobolectricTestRunner.class)
public class MarkAttendedTest {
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
    public void markingCompletedSendsIt() throws Exception {
        Activity main = RequestAppointmentTest.openTab(runner, 4);
        View[] past = new View[1];
        // The Past control is found by a search of the whole window, and the array slot keeps the
        // view the lambda found for the tap that follows.
        assertTrue(runner.waitFor(() -> (past[0] = RequestAppointmentTest.find(main.getWindow().getDecorView(), "Past")) != null));
        RequestAppointmentTest.tap(past[0]);
        assertTrue(AppRunner.visibleText(main), runner.waitFor(() -> {
            View button = main.findViewById(R.id.apptCardMarkCompletedButton);
            return button != null && button.isShown();
        }));
        // findViewById returns the first matching button in the view tree, so with several past
        // appointments only the first one found is marked.
        AppRunner.tap(main.findViewById(R.id.apptCardMarkCompletedButton));
        assertTrue(runner.waitFor(() -> AppRunner.dialogText().contains(main.getString(R.string.mark_completed))));
        runner.tapDialogButton(DialogInterface.BUTTON_POSITIVE); // Completed: PUT appointments/{id}

        // Passes only when the mark-completed text is absent from the whole visible screen, not
        // just from the tapped card.
        boolean gone = runner.waitFor(() -> !AppRunner.visibleText(main).contains(main.getString(R.string.mark_completed)));
        assertTrue(AppRunner.visibleText(main), gone);
    }
}
