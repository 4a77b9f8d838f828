/*
 * Covers both outcomes of logging in from the welcome screen. Correct credentials move on to the
 * push-permission prompt. A refused password leaves the login screen open with the server's
 * message. Each test first launches and follows to the startup screen, where logIn begins.
 */
package com.galmezo.petpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galmezo.petpartner.view.activities.LoginActivity;
import com.galmezo.petpartner.view.activities.PushNotificationPermissionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Log in with email and password from the welcome screen; a refused password keeps the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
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
    public void logInWithEmailAndPasswordOpensTheApp() throws Exception {
        runner.launch();
        // Moves past the launcher to the startup screen, which logIn expects as its starting
        // point.
        runner.follow();
        Activity login = runner.logIn("demo@petpartner.example", "Demo1234!");
        assertEquals(LoginActivity.class, login.getClass());
        // A successful log-in goes first to the push-permission prompt, not straight to the main
        // screen.
        Activity next = runner.follow();
        assertEquals(PushNotificationPermissionActivity.class, next.getClass());
    }

    @Test
    public void wrongPasswordShowsTheServersErrorAndStaysOnLogin() throws Exception {
        runner.launch();
        runner.follow();
        Activity login = runner.logIn("demo@petpartner.example", "Wrong1234!");
        assertTrue(runner.waitFor(() -> AppRunner.dialogText().contains("The email address or password is incorrect.")));
        // No started activity and a login screen that is not finishing together show the refusal
        // kept the user in place.
        assertNull(runner.nextStarted());
        assertFalse(login.isFinishing());
    }
}
