/*
 * Signs up and opens the verification link through CreateAccountTest. It then checks that the
 * welcome screen shows the greeting, the full name and the email, and that Get Started opens
 * OnboardingActivity.
 */
package com.galmezo.petpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galmezo.petpartner.view.activities.OnboardingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Once the email is verified, the welcome screen greets the new user by name and Get Started opens onboarding. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationWelcomeTest {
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
    public void welcomeGreetsTheNewUserAndGetStartedOpensOnboarding() throws Exception {
        CreateAccountTest.signUp(runner);
        Activity welcome = CreateAccountTest.openEmailLink(runner);
        // This screen's text is read and tapped through CreateAccountTest's Compose helpers, not
        // AppRunner's view helpers.
        String text = CreateAccountTest.composeText(welcome);
        assertTrue(text, text.contains("Welcome, Alex!") && text.contains("Alex Morgan") && text.contains(CreateAccountTest.EMAIL));
        CreateAccountTest.tapCompose(runner, welcome, runner.app.getString(R.string.get_started));
        // follow returns the activity started by the tap.
        assertEquals(OnboardingActivity.class, runner.follow().getClass());
    }
}
