/*
 * Covers both callers of the pet picker sheet. In a to-do's detail view, the edit button reveals a
 * pet field; tapping it shows the sheet, and picking a row must change the field and dismiss the
 * sheet. On the home feed, the send-records action shows the same sheet, and picking there opens
 * that pet's profile. The sheet and its rows fill in asynchronously, so every step waits for the
 * view it needs before tapping.
 */
package com.galmezo.petpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galmezo.petpartner.view.activities.PetProfileActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Editing a to-do, the pet field opens the pet picker sheet; picking Miso makes Miso the to-do's selected pet. */
@RunWith(RobolectricTestRunner.class)
public class PickPetTest {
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
    public void pickedPetBecomesTheSelectedPet() throws Exception {
        // Reuses MarkToDoDoneTest's helpers to reach the to-do list and find the to-do's row.
        Activity main = MarkToDoDoneTest.openToDos(runner);
        AppRunner.tap(MarkToDoDoneTest.find(main, "Give heartworm pill"));
        Activity detail = runner.follow();
        assertTrue(runner.waitFor(() -> detail.findViewById(R.id.editButton) != null));
        AppRunner.tap(detail.findViewById(R.id.editButton));
        assertTrue(runner.waitFor(() -> detail.findViewById(R.id.pet) != null));
        TextView pet = detail.findViewById(R.id.pet);
        // The field is first awaited showing the current pet, so the later check for Miso proves a
        // change rather than a value that was already there.
        assertTrue(pet.getText().toString(), runner.waitFor(() -> pet.getText().toString().startsWith("Biscuit")));

        AppRunner.tap(pet);
        runner.idle();
        // The sheet is taken as the latest dialog shown; the idle call above lets it appear first.
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView pets = sheet.findViewById(R.id.petPickerRecyclerView);
        assertTrue(runner.waitFor(() -> row(pets, "Miso") != null));
        AppRunner.tap(row(pets, "Miso"));

        assertTrue(pet.getText().toString(), runner.waitFor(() -> pet.getText().toString().startsWith("Miso")));
        assertTrue(runner.waitFor(() -> !sheet.isShowing()));
    }

    /** You tab: the "send records" action asks which pet (PetSelectionSheet); picking Miso opens Miso's profile. */
    @Test
    public void youTabPickOpensThatPet() throws Exception {
        Activity main = runner.logInToMain();
        RecyclerView home = main.findViewById(R.id.home_recyclerview);
        // A RecyclerView only binds rows near its scroll position, so each position is scrolled to
        // and idled before the text is read. The adapter null check makes the loop run zero times
        // while the feed has no adapter.
        assertTrue(runner.waitForFeed(main, () -> { // the feed is scrolled row by row to the quick actions
            for (int i = 0; home.getAdapter() != null && i < home.getAdapter().getItemCount(); i++) {
                home.scrollToPosition(i);
                runner.idle();
                if (AppRunner.visibleText(main).contains("Send records to a vet")) return true;
            }
            return false;
        }));
        AppRunner.tap(AppRunner.withText(home, "Send records to a vet"));
        runner.idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView pets = sheet.findViewById(R.id.petPickerRecyclerView);
        assertTrue(runner.waitFor(() -> row(pets, "Miso") != null));
        AppRunner.tap(row(pets, "Miso"));

        Activity profile = runner.follow();
        assertEquals(PetProfileActivity.class, profile.getClass());
        assertTrue(runner.waitFor(() -> AppRunner.visibleText(profile).contains("Miso")));
    }

    /** The list row showing a text that starts with the given one. */
    private static View row(RecyclerView list, String text) {
        // Only the list's current children are searched, so a row not yet laid out gives null and
        // the callers keep waiting. The builder starts with a newline and the search is for a
        // newline plus the text, so text at the very start of a row matches the same way as text
        // after a line break.
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder shown = new StringBuilder("\n");
            AppRunner.visibleText(list.getChildAt(i), shown);
            if (shown.indexOf("\n" + text) >= 0) return list.getChildAt(i);
        }
        return null;
    }
}
