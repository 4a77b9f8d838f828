/*
 * Drives the app from a clinic's loyalty message through joining that clinic's program, checking
 * each screen by its class as it appears. RedeemRewardTest taps the message, and each follow()
 * call supplies the next activity. The asserted order of place screen, welcome screen and loyalty
 * screen must therefore match the order the app starts them. tapText is a helper that other
 * loyalty tests also call to click a label whose own view may have no click listener.
 */
package com.galmezo.petpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmezo.petpartner.view.activities.LoyaltyActivity;
import com.galmezo.petpartner.view.activities.LoyaltyWelcomeActivity;
import com.galmezo.petpartner.view.tabs.PlacesFragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A clinic's loyalty message opens the clinic, which joins its program, welcomes the user and opens the loyalty screen. */
@RunWith(RobolectricTestRunner.class)
public class JoinLoyaltyTest {
    private AppRunner runner;

    @Before
    public void setUp() throws Exception {
        // A new runner is made for each test and closed in tearDown, so no app or backend state
        // carries over between tests.
        runner = new AppRunner();
    }

    @After
    public void tearDown() {
        runner.close();
    }

    @Test
    public void joiningWelcomesAndOpensTheProgram() throws Exception {
        RedeemRewardTest.tapLoyaltyMessage(runner); // the clinic's loyalty message
        Activity place = runner.follow();
        assertEquals(PlacesFragmentActivity.class, place.getClass());
        Activity welcome = runner.follow(); // the clinic's program is joined (POST Users/{id}/Loyalty)
        assertEquals(LoyaltyWelcomeActivity.class, welcome.getClass());
        // The screen's visible text is the failure message, so a failed check shows what was on
        // screen instead of a bare false.
        assertTrue(AppRunner.visibleText(welcome), AppRunner.visibleText(welcome).contains("Welcome to Riverside Rewards!"));

        AppRunner.tap(welcome.findViewById(R.id.dismiss_loyalty_dialog_button));
        Activity loyalty = runner.follow();
        assertEquals(LoyaltyActivity.class, loyalty.getClass());
        // The loyalty screen fills in after it opens, so waitFor polls until the clinic name and
        // the points label are both present.
        assertTrue(AppRunner.visibleText(loyalty), runner.waitFor(() -> {
            String text = AppRunner.visibleText(loyalty);
            return text.contains("Riverside Animal Hospital") && text.contains("Paw Points");
        }));
    }

    /** Clicks the nearest clickable parent of the shown text. */
    static boolean tapText(View view, String text) {
        // Only a TextView whose whole text equals the given text matches; a prefix or substring
        // does not. contentEquals compares characters, so styled text with the same characters
        // still matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            View target = view;
            while (!target.hasOnClickListeners() && target.getParent() instanceof View) target = (View) target.getParent();
            return AppRunner.tap(target);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Searches depth first and returns on the first match, so only one view is tapped even
            // if the text appears more than once.
            for (int i = 0; i < group.getChildCount(); i++) if (tapText(group.getChildAt(i), text)) return true;
        }
        return false;
    }
}
