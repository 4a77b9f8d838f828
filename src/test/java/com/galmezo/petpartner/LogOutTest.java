/*
 * Logs in, goes from Settings to the profile screen and confirms the log-out dialog. It then
 * checks both the screen change and that the stored user id is gone. A second launch then shows
 * the cleared session persists, not just the navigation.
 */
package com.galmezo.petpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.galmezo.petpartner.activities.EditUserDetailsActivity;
import com.galmezo.petpartner.data.local.SecurePreferences;
import com.galmezo.petpartner.view.activities.StartupActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings → profile → Log out ends the session and returns to the welcome screen. */
@RunWith(RobolectricTestRunner.class)
public class LogOutTest {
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
    public void logOutFromProfileReturnsToWelcome() throws Exception {
        // The settings button on the main screen opens Settings, and tapping its header opens the
        // profile screen.
        AppRunner.tap(runner.logInToMain().findViewById(R.id.user_settings));
        AppRunner.tap(runner.follow().findViewById(R.id.header));
        Activity profile = runner.follow();
        assertEquals(EditUserDetailsActivity.class, profile.getClass());

        AppRunner.tap(profile.findViewById(R.id.button_userdetails_logout));
        // Lets pending work run so the confirmation dialog is showing before its text is read.
        runner.idle();
        assertTrue(AppRunner.dialogText(), AppRunner.dialogText().contains("Are you sure you want to log out?"));
        runner.tapDialogButton(DialogInterface.BUTTON_POSITIVE);

        Activity startup = runner.follow();
        assertEquals(StartupActivity.class, startup.getClass());
        View login = startup.findViewById(R.id.loginButton);
        assertTrue(runner.waitFor(login::isShown));
        // -1 is the default returned for a missing key, so this passes only if CURRENTUSERID was
        // removed or set to -1.
        assertEquals(-1L, new SecurePreferences(runner.app).getLong("CURRENTUSERID", -1L));

        runner.launch(); // a new start no longer finds a session
        assertEquals(StartupActivity.class, runner.follow().getClass());
    }
}
