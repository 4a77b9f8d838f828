/*
 * Runs a first launch and login through an AppRunner, following each screen the app opens, then
 * launches again and checks that the launcher activity forwards directly to the main container.
 */
package com.galmezo.petpartner;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.galmezo.petpartner.view.activities.LaunchActivity;
import com.galmezo.petpartner.view.activities.PrinoTecMainContainerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** After a login, launching the app again restores the session and opens the main container. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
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
    public void launchAfterLoginRestoresTheSession() throws Exception {
        runner.launch();
        runner.follow();
        runner.logIn("demo@petpartner.example", "Demo1234!");
        runner.follow();

        // The relaunch still starts at LaunchActivity; only the activity it opens next shows
        // whether the stored login was used.
        assertEquals(LaunchActivity.class, runner.launch().getClass());
        Activity next = runner.follow();
        assertEquals(PrinoTecMainContainerActivity.class, next.getClass());
    }
}
