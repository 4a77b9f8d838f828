/*
 * Uses CreateAccountTest's helpers to sign up and to check that the inbox screen names the address
 * used. It then opens the emailed link, which must land on the registration welcome screen.
 */
package com.galmezo.petpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galmezo.petpartner.view.activities.CheckEmailActivity;
import com.galmezo.petpartner.view.activities.RegistrationWelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** After Create account the app asks to check the inbox; the emailed link verifies the address and completes the account. */
@RunWith(RobolectricTestRunner.class)
public class CheckEmailTest {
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
    public void theEmailedLinkVerifiesTheAddress() throws Exception {
        Activity check = CreateAccountTest.signUp(runner);
        assertEquals(CheckEmailActivity.class, check.getClass());
        // The address must be the one signUp entered, shared through CreateAccountTest.EMAIL.
        assertTrue(CreateAccountTest.composeText(check).contains(CreateAccountTest.EMAIL));
        Activity welcome = CreateAccountTest.openEmailLink(runner);
        assertEquals(RegistrationWelcomeActivity.class, welcome.getClass());
    }
}
