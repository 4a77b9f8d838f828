/*
 * Logs in, opens the second tab (index 1) and waits for the pet Biscuit, then taps the first
 * petMedical view found to reach the reminder records. It waits for the DHPP Booster reminder,
 * opens the share dialog from the floating button, types one address and taps send. The check
 * reads the addresses the test backend recorded as emailed and expects exactly that one address.
 */
package com.galmezo.petpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** From the reminder records, the share sheet emails the pet's records (POST Users/{id}/ShareReminders/{animalId}). */
@RunWith(RobolectricTestRunner.class)
public class ShareMedicalRecordsTest {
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
    public void recordsAreEmailed() throws Exception {
        Activity main = runner.logInToMain();
        runner.openTab(main, 1);
        assertTrue(runner.waitFor(() -> AppRunner.visibleText(main).contains("Biscuit")));
        AppRunner.tap(main.findViewById(R.id.petMedical));
        Activity reminders = runner.follow();
        assertTrue(runner.waitFor(() -> AppRunner.visibleText(reminders).contains("DHPP Booster")));

        AppRunner.tap(reminders.findViewById(R.id.shareRemindersFAB));
        runner.idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((TextView) sheet.findViewById(R.id.sharedReminderRecordEmail)).setText("new.vet@clinic.example");
        AppRunner.tap(sheet.findViewById(R.id.sendReminderRecords));

        List<String> sent = runner.backend.recordsEmailedTo();
        // Both the list read before the send and a fresh read are polled, so the wait ends whether
        // or not recordsEmailedTo returns a live list.
        assertTrue(runner.waitFor(() -> !sent.isEmpty() || !runner.backend.recordsEmailedTo().isEmpty()));
        assertEquals(List.of("new.vet@clinic.example"), runner.backend.recordsEmailedTo());
    }
}
