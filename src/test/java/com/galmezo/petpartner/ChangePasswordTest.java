/*
 * Goes through three screens, from the main screen's settings button to the change password form.
 * It types a new password twice, submits, and checks that the form closes with the confirmation
 * toast. It ends by calling the backend's token endpoint directly. The new password must now get
 * 200 and the old one 400, which shows the change reached the server.
 */
package com.galmezo.petpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.galmezo.petpartner.view.activities.ChangePasswordActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Settings → profile → Change password; the server then accepts the new password. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {
    private AppRunner runner;

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner();
    }

    @After
    public void tearDown() {
        runner.close();
    }

    /**
     * Posts a password grant for the demo user to the backend's token endpoint and returns only
     * the HTTP status, without reading the body.
     */
    private int tokenStatus(String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(runner.backend.url() + "/connect/token").openConnection();
        // setDoOutput makes HttpURLConnection send a POST carrying the form body.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            // The password is URL-encoded because characters such as # are not valid raw inside a
            // form value.
            out.write(("grant_type=password&username=demo%40petpartner.example&password="
                    + URLEncoder.encode(password, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        return c.getResponseCode();
    }

    @Test
    public void newPasswordIsAccepted() throws Exception {
        AppRunner.tap(runner.logInToMain().findViewById(R.id.user_settings));
        AppRunner.tap(runner.follow().findViewById(R.id.header));
        AppRunner.tap(runner.follow().findViewById(R.id.button_userdetail_changepassword));
        Activity change = runner.follow();
        assertEquals(ChangePasswordActivity.class, change.getClass());

        ((TextView) change.findViewById(R.id.change_password_new_password)).setText("Fresh#Pass9");
        ((TextView) change.findViewById(R.id.changepassword_confirm_password)).setText("Fresh#Pass9");
        AppRunner.tap(change.findViewById(R.id.bottomCTA).findViewById(R.id.button));
        // Waits for the form to close before the toast is read.
        assertTrue(runner.waitFor(change::isFinishing));
        assertEquals(runner.app.getString(R.string.your_password_has_been_changed), ShadowToast.getTextOfLatestToast());
        assertEquals(200, tokenStatus("Fresh#Pass9"));
        assertEquals(400, tokenStatus("Demo1234!"));
    }
}
