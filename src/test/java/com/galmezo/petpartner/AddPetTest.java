/*
 * Drives the add-pet flow end to end under Robolectric, through an AppRunner created for each test
 * and closed afterwards. The test logs in and opens the Pets tab. It goes from the floating action
 * button through the quick action sheet into PetProfileActivity and saves a name. It then hands
 * that screen's result back to the main screen by hand and waits for the new name in the list.
 */
package com.galmezo.petpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.galmezo.petpartner.view.activities.PetProfileActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** From the Pets tab's FAB, a new pet is sent to the backend and shows in the pet list. */
@RunWith(RobolectricTestRunner.class)
public class AddPetTest {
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
    public void addedPetShowsInTheList() throws Exception {
        Activity main = runner.logInToMain();
        runner.openTab(main, 1);
        // Waiting for the existing pet first makes sure the list has loaded before anything is
        // added.
        assertTrue(runner.waitFor(() -> AppRunner.visibleText(main).contains("Miso")));

        AppRunner.tap(main.findViewById(R.id.pets_floating_action_button));
        runner.idle();
        // The floating action button opens a dialog, taken here as the most recent one shown.
        Dialog sheet = ShadowDialog.getLatestDialog();
        AppRunner.tap(sheet.findViewById(R.id.add_pet_quick_action));
        Activity add = runner.follow();
        assertEquals(PetProfileActivity.class, add.getClass());
        assertTrue(runner.waitFor(() -> add.findViewById(R.id.editPetNameEditText) != null));
        ((TextView) add.findViewById(R.id.editPetNameEditText)).setText("Pickle");
        AppRunner.tap(add.findViewById(R.id.button));

        // Each assertion message is the screen's visible text, so a failure shows what was on
        // screen.
        assertTrue(AppRunner.visibleText(add), runner.waitFor(add::isFinishing));
        // Robolectric does not carry results between activities by itself. The profile screen's
        // result code and intent are therefore delivered to main, matched to the intent main
        // started for a result.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        assertTrue(AppRunner.visibleText(main), runner.waitFor(() -> AppRunner.visibleText(main).contains("Pickle")));
    }
}
