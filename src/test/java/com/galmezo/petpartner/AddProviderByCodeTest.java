package com.galmezo.petpartner;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Providers tab's referral-code entry takes a 4 to 6 digit code; a wrong one gets the
 * invalid-code dialog, a right one adds its clinic on the server and on the tab, and a code already
 * on the list gets "You've already added this place".
 */
@RunWith(RobolectricTestRunner.class)
public class AddProviderByCodeTest {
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
    public void codeAddsItsClinic() throws Exception {
        AppCompatActivity main = (AppCompatActivity) runner.logInToMain();
        runner.openTab(main, 2);
        assertTrue(runner.waitFor(() -> AppRunner.visibleText(main).contains("Barton Hills Veterinary Clinic")));

        submitCode(main, "12");
        assertTrue(AppRunner.dialogText(), AppRunner.dialogText().contains("Invalid code entered"));
        runner.tapDialogButton(DialogInterface.BUTTON_POSITIVE);

        submitCode(main, " 4103 "); // Round Rock's
        RecyclerView list = main.findViewById(R.id.recyclerview_providers);
        assertTrue(AppRunner.visibleText(main), runner.waitFor(() -> { // listed by name, last before the footer
            list.scrollToPosition(list.getAdapter().getItemCount() - 2);
            return AppRunner.visibleText(main).contains("Round Rock Pet Care & Grooming");
        }));
        assertTrue(runner.backend.places("demo@petpartner.example").contains(103L));

        submitCode(main, "4103");
        assertTrue(AppRunner.dialogText(), AppRunner.dialogText().contains("You've already added this place"));
    }

    /** Opens the code entry from the footer under the clinics, types the code and submits it. */
    private void submitCode(AppCompatActivity main, String code) {
        RecyclerView list = main.findViewById(R.id.recyclerview_providers);
        assertTrue(runner.waitFor(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return main.findViewById(R.id.provider_footer_referral_code) != null;
        }));
        AppRunner.tap(main.findViewById(R.id.provider_footer_referral_code));
        runner.idle();
        Dialog entry = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("AddProviderDialog")).requireDialog();
        ((TextView) entry.findViewById(R.id.referralCode)).setText(code);
        AppRunner.tap(entry.findViewById(R.id.positiveButton));
        runner.pause(500);
    }
}
