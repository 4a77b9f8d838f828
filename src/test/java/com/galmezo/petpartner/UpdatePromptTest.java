package com.galmezo.petpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.galmezo.petpartner.data.local.SecurePreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The server answers the device registration of an old build with an update message; the app shows it as the update prompt, and Not now dismisses it. */
@RunWith(RobolectricTestRunner.class)
public class UpdatePromptTest {
    private static final String MESSAGE = "A new version of PetPartner is available";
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
    public void updateMessageFromTheServerIsShown() throws Exception {
        RegisterDeviceTest.logInAndReceiveToken(runner);
        SecurePreferences prefs = new SecurePreferences(runner.app);
        runner.launch();
        runner.follow();
        // The registration runs beside the main screen: its answer shows on that screen's next
        // resume, which here may be the first one or the next start.
        if (!runner.waitFor(3000, () -> AppRunner.dialogText().contains(MESSAGE))) {
            assertTrue(prefs.getBoolean("IS_UPDATE_AVAILABLE", false));
            runner.launch();
            runner.follow();
        }
        assertTrue(runner.waitFor(() -> AppRunner.dialogText().contains(MESSAGE)));
        runner.tapDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(prefs.getBoolean("UPDATE_NOTIFICATION_DISMISSED", false));
        assertFalse(prefs.getBoolean("IS_UPDATE_AVAILABLE", false));
        assertEquals(1244, prefs.getInt("UPDATE_VERSION_CODE", -1)); // the prompt was for this build (the manifest's versionCode)
    }
}
