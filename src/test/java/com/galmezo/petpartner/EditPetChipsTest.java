/*
 * Edits the microchip and rabies tag numbers through the profile's chips-and-tags form, then opens
 * that section of the profile to read them back, all in one profile activity. Each step polls the
 * view tree, since the form and the profile swap in place rather than starting new screens.
 */
package com.galmezo.petpartner;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;


import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** On a pet's profile, the microchip and rabies tag numbers are edited and saved. */
@RunWith(RobolectricTestRunner.class)
public class EditPetChipsTest {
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
    public void chipAndTagAreSaved() throws Exception {
        Activity profile = runner.openPetProfile();
        assertTrue(runner.waitFor(() -> AppRunner.visibleText(profile).contains("Labrador Retriever")));

        AppRunner.tap(profile.findViewById(R.id.editPetChipsTags));
        assertTrue(runner.waitFor(() -> profile.findViewById(R.id.editPetChipTextInputEditText) != null));
        ((TextView) profile.findViewById(R.id.editPetChipTextInputEditText)).setText("985112003456789");
        ((TextView) profile.findViewById(R.id.editPetRabiesTextInputEditText)).setText("R-2231");
        AppRunner.tap(profile.findViewById(R.id.editPetSaveButton).findViewById(R.id.button));

        // once saved, the screen goes back to the profile, whose section opens to show the values
        assertTrue(runner.waitFor(() -> profile.findViewById(R.id.editPetChipTextInputEditText) == null));
        // Until the header is tapped the section stays shut and its numbers are not in the visible
        // text, so checking before this would fail even after a good save.
        AppRunner.tap(profile.findViewById(R.id.chipsTagsSectionHeader));
        assertTrue(AppRunner.visibleText(profile), runner.waitFor(() -> {
            String text = AppRunner.visibleText(profile);
            return text.contains("985112003456789") && text.contains("R-2231");
        }));
    }
}
