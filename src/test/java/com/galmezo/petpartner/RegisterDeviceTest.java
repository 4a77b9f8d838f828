package com.galmezo.petpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.galmezo.petpartner.data.local.SecurePreferences;
import com.galmezo.petpartner.data.remote.fcm.PrinoTecFirebaseMessagingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Once FCM issues the push token (onNewToken) the device is registered for the logged-in user, and each later app start registers it again under the same device id. */
@RunWith(RobolectricTestRunner.class)
public class RegisterDeviceTest {
    private AppRunner runner;

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner();
    }

    @After
    public void tearDown() {
        runner.close();
    }

    /** Logs in, then plays Google Play services handing the app its FCM token; returns the device id the server gave. */
    static long logInAndReceiveToken(AppRunner runner) throws Exception {
        Settings.Secure.putString(runner.app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2c0a9e1b7d4c3a");
        runner.launch();
        runner.follow();
        runner.logIn("demo@petpartner.example", "Demo1234!");
        runner.follow();
        Robolectric.buildService(PrinoTecFirebaseMessagingService.class).create().get().onNewToken("fcm-token-1");
        SecurePreferences prefs = new SecurePreferences(runner.app);
        assertTrue(runner.waitFor(() -> prefs.getLong("DEVICEID", -1L) > 0));
        return prefs.getLong("DEVICEID", -1L);
    }

    @Test
    public void pushTokenRegistersTheDevice() throws Exception {
        long deviceId = logInAndReceiveToken(runner);
        SecurePreferences prefs = new SecurePreferences(runner.app);
        prefs.putLong("DEVICEID", -1L);
        runner.launch();
        runner.follow();
        assertTrue(runner.waitFor(() -> prefs.getLong("DEVICEID", -1L) > 0));
        assertEquals(deviceId, prefs.getLong("DEVICEID", -1L));
        assertTrue(runner.waitFor(() -> prefs.getInt("CURRENTBUILDVERSION_KEY", 0) == 1244)); // registered as the app's build
    }
}
