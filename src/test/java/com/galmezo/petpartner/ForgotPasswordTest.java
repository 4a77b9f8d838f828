/*
 * Asks for a password reset from the login screen, then checks the confirmation text and that its
 * OK closes the screen.
 */
package com.galmezo.petpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.TextView;

import com.galmezo.petpartner.view.activities.ForgotPasswordActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** From the login screen, ask for a password reset email; OK on the confirmation closes the screen. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {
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
    public void forgotPasswordSendsTheResetEmail() throws Exception {
        runner.launch();
        runner.follow();
        // openLogin moves from the start screen to login, where the forgot-password button is
        // tapped.
        AppRunner.tap(runner.openLogin().findViewById(R.id.forgotPasswordButton));
        Activity forgot = runner.follow();
        assertEquals(ForgotPasswordActivity.class, forgot.getClass());
        ((TextView) forgot.findViewById(R.id.forgotPasswordEmail)).setText("demo@petpartner.example");
        AppRunner.tap(forgot.findViewById(R.id.passwordResetButton));
        // The confirmation follows the reset request, so its text is waited for rather than read
        // at once.
        assertTrue(runner.waitFor(() -> AppRunner.dialogText().contains("Please check your email for instructions")));
        runner.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Finishing is checked right after OK with no wait, so the positive button must close the
        // screen by itself.
        assertTrue(forgot.isFinishing());
    }
}
