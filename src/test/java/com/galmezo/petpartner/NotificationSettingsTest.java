/*
 * Flips the email notification switch in Settings, saves it, then reopens the screen and checks
 * the switch kept the new value. The test works whichever way the switch starts.
 * openNotificationSettings opens the screen for both visits and waits a fixed second so the
 * switches hold their loaded values before they are read.
 */
package com.galmezo.petpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.widget.CompoundButton;

import com.galmezo.petpartner.view.activities.NotificationSettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** From Settings, turn email notifications over and save; the server keeps the change. */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsTest {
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
     * Both the first visit and the reopen go through here, so each reads the switches only after
     * the same pause.
     */
    private Activity openNotificationSettings(Activity settings) throws Exception {
        AppRunner.tap(settings.findViewById(R.id.notificationSettingsButton));
        Activity notifications = runner.follow();
        assertEquals(NotificationSettingsActivity.class, notifications.getClass());
        runner.pause(1000); // the stored user, then the server's reply, set the switches
        return notifications;
    }

    @Test
    public void savedEmailSettingReachesTheServer() throws Exception {
        // The app holds notification permission for the whole flow, so permission handling does
        // not change which screens appear.
        shadowOf(runner.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        AppRunner.tap(runner.logInToMain().findViewById(R.id.user_settings));
        Activity settings = runner.follow();

        Activity notifications = openNotificationSettings(settings);
        CompoundButton email = notifications.findViewById(R.id.email_switch);
        // The wanted state is the opposite of the loaded value, so the test works whether the
        // server starts with email on or off.
        boolean wanted = !email.isChecked();
        AppRunner.tap(email);
        AppRunner.tap(notifications.findViewById(R.id.save_button));
        assertTrue(runner.waitFor(() -> "Settings have been updated".equals(ShadowToast.getTextOfLatestToast())));
        // The screen finishes itself after a successful save, which the toast and this check
        // confirm before the screen is reopened.
        assertTrue(notifications.isFinishing());

        // The screen is reopened from the same Settings activity, so the switch shows freshly
        // loaded data and not the finished screen's state.
        CompoundButton reopened = openNotificationSettings(settings).findViewById(R.id.email_switch);
        assertEquals(wanted, reopened.isChecked());
    }
}
