package com.galmezo.petpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.galmezo.petpartner.activities.EditUserDetailsActivity;
import com.galmezo.petpartner.data.local.SecurePreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Job 13: Settings → profile shows the user's details; a changed name and phone are saved at the server and head Settings. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {
    private AppRunner runner;

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner();
    }

    @After
    public void tearDown() {
        runner.close();
    }

    private Activity openSettings() throws Exception {
        runner.launch();
        shadowOf(runner.follow()).clickMenuItem(R.id.user_settings);
        return runner.follow();
    }

    private String serverUser() throws Exception {
        String token = new SecurePreferences(runner.app).getString("ACCESS_TOKEN", "");
        HttpURLConnection c = (HttpURLConnection) new URL(runner.backend.url() + "/api/v2/users/1000").openConnection();
        c.setRequestProperty("Authorization", "Bearer " + token);
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void changedNameAndPhoneAreSaved() throws Exception {
        runner.launch();
        runner.follow();
        runner.logIn("demo@petpartner.example", "Demo1234!");
        runner.follow();
        openSettings().findViewById(R.id.header).performClick();
        Activity profile = runner.follow();
        assertEquals(EditUserDetailsActivity.class, profile.getClass());
        TextView name = profile.findViewById(R.id.editText_userdetails_fullname);
        assertEquals("Jamie Rivera", name.getText().toString());

        name.setText("Jamie Stone");
        ((TextView) profile.findViewById(R.id.editText_userdetails_phone)).setText("5125550199");
        profile.findViewById(R.id.button_userdetails_update).performClick();
        assertTrue(runner.waitFor(profile::isFinishing));

        String user = serverUser();
        assertTrue(user, user.contains("\"lastName\":\"Stone\"") && user.contains("5125550199".substring(7)));
        String header = AppRunner.visibleText(openSettings());
        assertTrue(header, header.contains("Jamie Stone"));
    }
}
