/*
 * Checks a cold start with no session: the launcher must pass control to the startup screen, where
 * both entry buttons must become visible.
 */
package com.galmezo.petpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.galmezo.petpartner.view.activities.LaunchActivity;
import com.galmezo.petpartner.view.activities.StartupActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Nobody logged in: the launcher routes to the welcome screen with Log in and Create account. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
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
    public void launcherWithNobodyLoggedInShowsWelcomeScreen() throws Exception {
        Activity launch = runner.launch();
        assertEquals(LaunchActivity.class, launch.getClass());

        // The class of the activity the launcher started shows which branch it took;
        // StartupActivity is the no-session route.
        Activity startup = runner.follow();
        assertEquals(StartupActivity.class, startup.getClass());
        View login = startup.findViewById(R.id.loginButton);
        View create = startup.findViewById(R.id.createAccountButton);
        // isShown is true only when the view and every ancestor are visible and attached to a
        // window, so polling waits until both buttons are actually on screen.
        assertTrue(runner.waitFor(() -> login.isShown() && create.isShown()));
    }
}
