package com.galmezo.petpartner;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Days before a confirmed appointment the user says they can still make it; on pickup day, that they are on their way. */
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
        // A one-element array lets the lambda store the view it finds, because a lambda may only
        // capture effectively final locals.
        View[] upcoming = new View[1];
        assertTrue(runner.waitFor(() -> (upcoming[0] = RequestAppointmentTest.find(main.getWindow().getDecorView(), "Upcoming")) != null));
        RequestAppointmentTest.tap(upcoming[0]);
        // The button must be shown and not merely present, since a view can sit in the layout
        // while hidden.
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

    @Test
    public void onMyWayTellsTheClinic() throws Exception {
        Activity main = RequestAppointmentTest.openTab(runner, 4);
        View[] upcoming = new View[1];
        assertTrue(runner.waitFor(() -> (upcoming[0] = RequestAppointmentTest.find(main.getWindow().getDecorView(), "Upcoming")) != null));
        RequestAppointmentTest.tap(upcoming[0]);
        AppRunner.tap(AppRunner.withText(boardingCard(main), "Confirm pickup"));
        assertTrue(AppRunner.dialogText(), runner.waitFor(() -> AppRunner.dialogText().contains("I'm on my way")));
        // The choice is a list item rather than a dialog button, so it is tapped as the ListView
        // child that shows that text.
        AppRunner.tap(AppRunner.childWithText(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), "I'm on my way"));

        // Polls the backend's stored appointments until any one reaches state 15.
        assertTrue(runner.waitFor(() -> runner.backend.appointments("demo@petpartner.example").stream()
                .anyMatch(a -> a.get("appointmentState").getAsInt() == 15))); // ClientConfirmedPickUp, sent to POST appointments/{id}/ReConfirm
        assertTrue(runner.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing())); // "Letting them know..." closes
        assertTrue(runner.waitFor(() -> RequestAppointmentTest.find(boardingCard(main), "Confirm pickup") == null)); // the card drops its pickup buttons
    }

    /** Miso's boarding visit's card on the Upcoming page, scrolled to from the page's first card (her vaccinations). */
    private View boardingCard(Activity main) {
        View[] found = new View[1];
        assertTrue(AppRunner.visibleText(main), runner.waitFor(() -> (found[0] = RequestAppointmentTest.find(main.getWindow().getDecorView(), "Vaccination")) != null));
        while (!(found[0] instanceof RecyclerView)) found[0] = (View) found[0].getParent();
        RecyclerView cards = (RecyclerView) found[0];
        assertTrue(AppRunner.visibleText(main), runner.waitFor(() -> {
            // Scrolls 100 px before each check, so rows further down get bound until a "Boarding"
            // card is found.
            cards.scrollBy(0, 100);
            return (found[0] = AppRunner.childWithText(cards, "Boarding")) != null;
        }));
        return found[0];
    }
}
