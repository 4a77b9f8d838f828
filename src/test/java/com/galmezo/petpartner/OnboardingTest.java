/*
 * Signs up a new user, opens the emailed link and goes through onboarding to the push-permission
 * prompt. There it taps the switch once and continues to the main screen. It then checks that no
 * error dialog appeared and that the backend record holds pushNotify false. The steps reuse
 * CreateAccountTest's helpers, so they depend on that test's signup email and flow.
 */
package com.galmezo.petpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.widget.CompoundButton;

import com.galmezo.petpartner.view.activities.PrinoTecMainContainerActivity;
import com.galmezo.petpartner.view.activities.PushNotificationPermissionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A new user continues through onboarding to the push prompt, turns push off and lands on the You tab; the server keeps pushNotify off. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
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
    public void onboardingThenPushPromptSavesTheChoice() throws Exception {
        // Notification permission is granted before signup, so the prompt's switch is the only
        // thing that sets the push choice.
        shadowOf(runner.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        CreateAccountTest.signUp(runner);
        Activity welcome = CreateAccountTest.openEmailLink(runner);
        // The button is found by its label from a string resource, so the test follows the app's
        // own text rather than a hard-coded literal.
        CreateAccountTest.tapCompose(runner, welcome, runner.app.getString(R.string.get_started));
        Activity onboarding = runner.follow();
        AppRunner.tap(onboarding.findViewById(R.id.continueButton));
        Activity push = runner.follow();
        assertEquals(PushNotificationPermissionActivity.class, push.getClass());
        CompoundButton toggle = push.findViewById(R.id.enableNotificationSwitch);
        // The switch is tapped once without reading its state, so push ends up off only if the
        // prompt starts with it on, which the final backend check relies on.
        AppRunner.tap(toggle);
        AppRunner.tap(push.findViewById(R.id.continueButton));
        assertEquals(PrinoTecMainContainerActivity.class, runner.follow().getClass());
        // Catches a save that failed and showed the generic error even though navigation still
        // went ahead.
        assertFalse(AppRunner.dialogText().contains("Something went wrong"));
        // The backend's record for the signup email must hold pushNotify false; if the field is
        // missing, the check fails with an exception rather than a false assertion.
        assertFalse(runner.backend.user(CreateAccountTest.EMAIL).get("pushNotify").getAsBoolean());
    }
}
