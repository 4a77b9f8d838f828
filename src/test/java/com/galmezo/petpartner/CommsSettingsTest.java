package com.galmezo.petpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galmezo.petpartner.view.activities.CommsSettingsActivity;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** With per-clinic preferences on, Settings opens the per-clinic screen; switching Riverside's email off reaches the server as that clinic's opt-out. */
@RunWith(RobolectricTestRunner.class)
public class CommsSettingsTest {
    private AppRunner runner;

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner();
        // the Remote Config console turns per-clinic preferences on
        FirebaseRemoteConfig.publish(Map.of("enable_per_provider_comm_prefs", 1L));
    }

    @After
    public void tearDown() {
        runner.close();
    }

    @Test
    public void clinicEmailSwitchedOff() throws Exception {
        Activity main = runner.logInToMain();
        AppRunner.tap(main.findViewById(R.id.user_settings));
        Activity settings = runner.follow();
        AppRunner.tap(settings.findViewById(R.id.notificationSettingsButton));
        Activity comms = runner.follow();
        assertEquals(CommsSettingsActivity.class, comms.getClass());

        assertTrue(AppRunner.visibleText(comms), runner.waitFor(() -> row(comms, "Riverside Animal Hospital") != null));
        AppRunner.tap(row(comms, "Riverside Animal Hospital").findViewById(R.id.header)); // the clinic's switches fold out
        CompoundButton email = row(comms, "Riverside Animal Hospital").findViewById(R.id.switch_email_notifications);
        assertTrue(email.isChecked());
        AppRunner.tap(email);

        // the server keeps an opt-out for Riverside (referral code 4101) on the email channel (0)
        assertTrue(runner.waitFor(() -> runner.backend.user("demo@petpartner.example").getAsJsonObject("additionalData")
                .get("optOuts").toString().contains("{\"placeRefCode\":4101,\"communicationChannel\":0,")));
        runner.pause(1000); // the saved opt-outs come back to the list
        assertFalse(((CompoundButton) row(comms, "Riverside Animal Hospital").findViewById(R.id.switch_email_notifications)).isChecked());
        assertTrue(((CompoundButton) row(comms, "Barton Hills Veterinary Clinic").findViewById(R.id.switch_email_notifications)).isChecked());
    }

    /** The clinic row showing the given name on the Providers page. */
    private static View row(Activity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.placesRecyclerView);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView place = list.getChildAt(i).findViewById(R.id.placeName);
            if (name.contentEquals(place.getText())) return list.getChildAt(i);
        }
        return null;
    }
}
