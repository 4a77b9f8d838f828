/*
 * Reaches the prescriptions screen through the Pets tab's prescriptions link, which
 * openPrescriptions does for both tests. The first test waits for a known prescription and its
 * prescriber, taps that card to open the request form, fills the notes and submits. The backend's
 * last stored appointment for the demo account must then carry the refill type and those notes.
 * The second test checks the expiry line on the cards, and that tapping a card whose refill is
 * refused starts no activity.
 */
package com.galmezo.petpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.galmezo.petpartner.view.activities.AppointmentRequestActivity;
import com.galmezo.petpartner.view.activities.PrescriptionsActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * From the Pets tab, the pet's prescriptions (GET animals/{id}/prescriptions) are listed, and
 * a refill is asked for through the request form.
 */
@RunWith(RobolectricTestRunner.class)
public class PrescriptionsTest {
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
    public void prescriptionsAreListedAndARefillIsRequested() throws Exception {
        Activity rx = openPrescriptions();
        assertTrue(AppRunner.visibleText(rx), runner.waitFor(() -> {
            String text = AppRunner.visibleText(rx);
            return text.contains("Carprofen 75 mg chewable tablets") && text.contains("Dr. Priya Shah");
        }));
        // Checked only after the wait has seen records, so the empty-state text must be gone, not
        // merely not yet drawn.
        assertFalse(AppRunner.visibleText(rx).contains("You don’t have any synced prescription records"));

        // Refill: the card's action opens the request form with the pet and the clinic's refill service
        RequestAppointmentTest.tap(RequestAppointmentTest.find(rx.getWindow().getDecorView(), "Carprofen 75 mg chewable tablets"));
        Activity request = runner.follow();
        assertEquals(AppointmentRequestActivity.class, request.getClass());
        assertTrue(AppRunner.visibleText(request), runner.waitFor(() -> AppRunner.visibleText(request).contains("Prescription Refill")));
        ((TextView) request.findViewById(R.id.notesEditText)).setText("Carprofen 75 mg, 30 tablets");
        AppRunner.tap(request.findViewById(R.id.cta));
        // The current dialog text is the failure message, so a failed submit shows what the dialog
        // said instead.
        assertTrue(AppRunner.dialogText(), runner.waitFor(() -> AppRunner.dialogText().contains("We will notify you")));
        List<JsonObject> held = runner.backend.appointments("demo@petpartner.example");
        // The newest appointment is taken as the last element, so earlier appointments held for
        // the account do not affect the check.
        JsonObject sent = held.get(held.size() - 1);
        assertEquals("Prescription Refill", sent.get("appointmentType").getAsString());
        assertEquals("Carprofen 75 mg, 30 tablets", sent.get("userNotes").getAsString());
    }

    /** Each card shows when the prescription expires; tapping a card whose refills the clinic does not allow opens nothing. */
    @Test
    public void cardsShowTheExpiryAndARefusedRefillOpensNothing() throws Exception {
        Activity rx = openPrescriptions();
        // The expected expiry is 345 days ahead: 345 * 24 * 3600 * 1000 = 29,808,000,000 ms, which
        // is past the int range, so the long literal 345L keeps the product from overflowing. The
        // date is formatted in the default locale.
        String expires = "Expires: " + new java.text.SimpleDateFormat("MMM d, yyyy", java.util.Locale.getDefault())
                .format(new java.util.Date(System.currentTimeMillis() + 345L * 24 * 3600 * 1000));
        assertTrue(AppRunner.visibleText(rx), runner.waitFor(() -> AppRunner.visibleText(rx).contains(expires)));

        RequestAppointmentTest.tap(RequestAppointmentTest.find(rx.getWindow().getDecorView(), "Flea and tick chewable, 3 doses"));
        runner.idle();
        // Idling first lets the click handler run; nextStarted must then still give null, meaning
        // no screen was opened.
        assertEquals(null, runner.nextStarted());
    }

    /** Logs in, opens the Pets tab and taps the pet card's prescriptions link. */
    private Activity openPrescriptions() throws Exception {
        Activity main = runner.logInToMain();
        runner.openTab(main, 1);
        assertTrue(runner.waitFor(() -> AppRunner.visibleText(main).contains("Biscuit")));
        AppRunner.tap(main.findViewById(R.id.petRX));
        Activity rx = runner.follow();
        assertEquals(PrescriptionsActivity.class, rx.getClass());
        return rx;
    }
}
