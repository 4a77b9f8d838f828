/*
 * Gives the shadowed device telephony and the CALL_PHONE permission, logs in, opens the tab at
 * index 4, and taps the call image on the first appointment card. It then checks the dialog,
 * presses its neutral button, and inspects the next started intent for a direct call to the
 * clinic's number.
 */
package com.galmezo.petpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The call button of an appointment card asks to call the clinic and then calls its number. */
@RunWith(RobolectricTestRunner.class)
public class CallClinicTest {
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
    public void callButtonCallsTheClinic() throws Exception {
        // The intent checked below is ACTION_CALL, which needs CALL_PHONE. The shadow grants it
        // here with no permission prompt.
        shadowOf(runner.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        shadowOf(runner.app).grantPermissions(Manifest.permission.CALL_PHONE);
        Activity main = runner.logInToMain();
        runner.openTab(main, 4);
        View[] call = new View[1];
        // findViewById returns the first matching view, so the number checked belongs to that
        // first card's clinic.
        assertTrue(AppRunner.visibleText(main), runner.waitFor(() -> (call[0] = main.findViewById(R.id.apptCardCallImage)) != null));

        AppRunner.tap(call[0]);
        runner.idle();
        assertTrue(AppRunner.dialogText(), AppRunner.dialogText().contains("Call"));
        runner.tapDialogButton(DialogInterface.BUTTON_NEUTRAL);
        Intent started = runner.nextStarted();
        assertNotNull(started);
        assertEquals(Intent.ACTION_CALL, started.getAction());
        // Only the number's prefix is checked. The tel: scheme shows the intent carries a phone
        // URI.
        assertTrue(started.getDataString(), started.getDataString().startsWith("tel:512555"));
    }
}
