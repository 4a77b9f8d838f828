/*
 * Opens the tab at index 4, finds a card by its clinic's name, long-presses it, confirms the
 * delete dialog, and waits for the deleted label to appear in the visible text.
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

/** The user holds a pending request's card to cancel it, and the card shows it deleted. */
@RunWith(RobolectricTestRunner.class)
public class CancelAppointmentTest {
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
    public void holdingACardCancelsIt() throws Exception {
        Activity main = RequestAppointmentTest.openTab(runner, 4);
        View[] place = new View[1];
        assertTrue(AppRunner.visibleText(main), runner.waitFor(() ->
                (place[0] = RequestAppointmentTest.find(main.getWindow().getDecorView(), "Riverside Animal Hospital")) != null));
        View card = place[0];
        while (!card.isLongClickable()) card = (View) card.getParent();
        AppRunner.longTap(card);
        // Waiting on the dialog text makes sure the long press opened the delete dialog before its
        // positive button is pressed.
        assertTrue(runner.waitFor(() -> AppRunner.dialogText().contains(main.getString(R.string.delete))));
        runner.tapDialogButton(DialogInterface.BUTTON_POSITIVE); // Delete: POST appointments/{id}/ClientCancel

        boolean deleted = runner.waitFor(() -> AppRunner.visibleText(main).contains(main.getString(R.string.appointment_deleted)));
        assertTrue(AppRunner.visibleText(main), deleted);
    }
}
