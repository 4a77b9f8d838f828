/*
 * Follows a reminder from a clinic that is not yet among the user's providers. The test opens the
 * Pets tab and taps Miso's card, then opens its medical reminders. It taps the first reminder's
 * action and expects the not-a-provider dialog, and accepting it must lead to a dialog naming
 * Miso.
 */
package com.galmezo.petpartner;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A reminder from a clinic the user has not added offers to add it (POST users/{id}/places), then to book with it. */
@RunWith(RobolectricTestRunner.class)
public class AddReminderClinicTest {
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
    public void reminderClinicIsAdded() throws Exception {
        Activity main = runner.logInToMain();
        runner.openTab(main, 1);
        assertTrue(runner.waitFor(() -> AppRunner.visibleText(main).contains("Miso")));
        RecyclerView pets = main.findViewById(R.id.petsRecyclerView);
        // Only cards the RecyclerView has laid out are its children, so Miso's card must be on
        // screen. visibleText with a builder collects one card's text so it can be matched.
        for (int i = 0; i < pets.getChildCount(); i++) {
            View card = pets.getChildAt(i);
            StringBuilder text = new StringBuilder();
            AppRunner.visibleText(card, text);
            if (text.toString().contains("Miso")) AppRunner.tap(card);
        }
        // Lets the tap's work finish so the pet's screen, with petMedical, is showing.
        runner.idle();

        AppRunner.tap(main.findViewById(R.id.petMedical));
        Activity reminders = runner.follow();
        assertTrue(AppRunner.visibleText(reminders), runner.waitFor(() -> AppRunner.visibleText(reminders).contains("FVRCP Booster")));
        RecyclerView list = reminders.findViewById(R.id.remindersRecyclerView);
        // The first child is taken to be the FVRCP Booster reminder waited for above.
        AppRunner.tap(list.getChildAt(0).findViewById(R.id.actionCard));
        assertTrue(runner.waitFor(() -> AppRunner.dialogText().contains("Round Rock Pet Care & Grooming is not one of your providers")));

        runner.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        // waitFor polls until the next dialog, naming the pet, replaces the one just dismissed.
        assertTrue(AppRunner.dialogText(), runner.waitFor(() -> AppRunner.dialogText().contains("Miso")));
    }
}
