/*
 * Opens the first pet's profile through the runner and waits until its name, breed and weight are
 * all shown. The check repeats because the details appear only after the profile has opened.
 */
package com.galmezo.petpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galmezo.petpartner.view.activities.PetProfileActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Tapping a pet card on the Pets tab opens that pet's profile with its details and nutrition. */
@RunWith(RobolectricTestRunner.class)
public class PetProfileTest {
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
    public void petCardOpensProfile() throws Exception {
        Activity profile = runner.openPetProfile();
        assertEquals(PetProfileActivity.class, profile.getClass());
        // The first argument is read before the wait starts, so the failure message shows the text
        // as it was when the profile first opened.
        assertTrue(AppRunner.visibleText(profile), runner.waitFor(() -> {
            String text = AppRunner.visibleText(profile);
            return text.contains("Biscuit Rivera") && text.contains("Labrador Retriever") && text.contains("68 lbs");
        }));
    }
}
