package com.galmezo.petpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.galmezo.petpartner.data.local.SecurePreferences;
import com.galmezo.petpartner.view.activities.StartupActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Forced logout: a launch whose expired session the server will not renew ends on the welcome screen with the logout notice. */
@RunWith(RobolectricTestRunner.class)
public class ForcedLogoutTest {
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
    public void refusedTokenRefreshLogsOut() throws Exception {
        runner.launch();
        runner.follow();
        runner.logIn("demo@petpartner.example", "Demo1234!");
        runner.follow();
        // The access token has expired and the server no longer knows the refresh token.
        SecurePreferences prefs = new SecurePreferences(runner.app);
        prefs.putLong("ACCESS_TOKEN_EXPIRES_AT", 1L);
        prefs.putString("REFRESH_TOKEN", "revoked");

        runner.launch();
        Activity startup = runner.follow();
        assertEquals(StartupActivity.class, startup.getClass());
        assertTrue(AppRunner.dialogText().contains(runner.app.getString(R.string.force_logout_message)));
        View login = startup.findViewById(R.id.loginButton);
        assertTrue(runner.waitFor(login::isShown));
    }
}
