package com.galmezo.petpartner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** "Remove pet" on a pet's profile, once confirmed, deactivates the pet and it leaves the Pets tab. */
@RunWith(RobolectricTestRunner.class)
public class RemovePetTest {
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
    public void removedPetLeavesThePetsTab() throws Exception {
        Activity main = runner.logInToMain();
        runner.openTab(main, 1);
        assertTrue(runner.waitFor(() -> AppRunner.visibleText(main).contains("Biscuit")));
        AppRunner.tap(main.findViewById(R.id.petCardName));
        Activity profile = runner.follow();
        assertTrue(runner.waitFor(() -> AppRunner.visibleText(profile).contains("Biscuit")));

        AppRunner.tap(profile.findViewById(R.id.petProfileRemovePet));
        assertTrue(AppRunner.dialogText(), AppRunner.dialogText().contains("Biscuit"));
        runner.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppRunner.visibleText(profile), runner.waitFor(profile::isFinishing));

        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
        assertTrue(runner.waitFor(() -> AppRunner.visibleText(main).contains("Miso")));
        assertFalse(AppRunner.visibleText(main), AppRunner.visibleText(main).contains("Biscuit"));
    }
}
