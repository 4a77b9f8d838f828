/*
 * Opens the loyalty screen through RedeemRewardTest's helper and waits for the points balance and
 * the unlocked-rewards count to render.
 */
package com.galmezo.petpartner;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The loyalty screen shows the clinic's points balance and how many rewards it unlocks. */
@RunWith(RobolectricTestRunner.class)
public class LoyaltyPointsTest {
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
    public void loyaltyScreenShowsPointsAndUnlockedRewards() throws Exception {
        Activity loyalty = RedeemRewardTest.openLoyalty(runner);
        assertTrue(AppRunner.visibleText(loyalty), runner.waitFor(() -> { // 100 on joining + 250 earned - 100 redeemed
            String text = AppRunner.visibleText(loyalty);
            // contains("250") would match any text holding those digits, so the points label and
            // the rewards sentence are also required to tie the match to the loaded summary.
            return text.contains("250") && text.contains("Paw Points") && text.contains("You have 1 unlocked rewards!");
        }));
    }
}
