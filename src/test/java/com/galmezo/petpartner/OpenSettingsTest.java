/*
 * Checks under Robolectric that logging in reaches the main container and that its settings item
 * then opens the settings screen. That screen must show the signed-in user's name, email and
 * version line. Each test gets a fresh AppRunner in setUp, and tearDown closes it, so no state
 * carries from one test to the next.
 */
package com.galmezo.petpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galmezo.petpartner.view.activities.PrinoTecMainContainerActivity;
import com.galmezo.petpartner.view.activities.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main container's settings item opens Settings, headed by the user's profile. */
@RunWith(RobolectricTestRunner.class)
public class OpenSettingsTest {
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
    public void settingsItemOpensSettings() throws Exception {
        Activity main = runner.logInToMain();
        assertEquals(PrinoTecMainContainerActivity.class, main.getClass());

        AppRunner.tap(main.findViewById(R.id.user_settings));
        Activity settings = runner.follow();
        assertEquals(SettingsActivity.class, settings.getClass());
        String text = AppRunner.visibleText(settings);
        // The assertion message is the whole visible text, so a failure shows what the settings
        // screen held instead.
        assertTrue(text, text.contains("Jamie Rivera") && text.contains("demo@petpartner.example"));
        assertTrue(text, text.contains("Version 9.21.2")); // the app's version line
    }
}
