package com.galmezo.petpartner;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The loyalty screen offers the clinic's special, and View opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone tall enough for the special prompt and the rewards list under the clinic header
public class LoyaltySpecialTest {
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
    public void specialPromptOpensTheSpecial() throws Exception {
        Activity loyalty = RedeemRewardTest.openLoyalty(runner);
        // The rewards list may name the special before the prompt below it is filled in; View is tapped once the prompt has it.
        assertTrue(AppRunner.visibleText(loyalty), runner.waitFor(() -> AppRunner.visibleText(loyalty).contains("Double points on dentals")
                && JoinLoyaltyTest.tapText(loyalty.getWindow().getDecorView(), "View")));
        assertTrue(AppRunner.dialogText(), runner.waitFor(() -> AppRunner.dialogText().contains("All dental cleanings this month earn double points")));
    }
}
