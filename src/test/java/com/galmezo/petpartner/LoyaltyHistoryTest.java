package com.galmezo.petpartner;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The loyalty screen's History tab lists the points earned and spent; a row opens its receipt. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone tall enough for the history list under the clinic header
public class LoyaltyHistoryTest {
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
    public void historyRowOpensItsReceipt() throws Exception {
        Activity loyalty = RedeemRewardTest.openLoyalty(runner);
        TabLayout tabs = loyalty.findViewById(R.id.loyalty_tab_layout);
        assertTrue(runner.waitFor(() -> tabs.getTabCount() > 1));
        AppRunner.tap(tabs.getTabAt(1).view); // History
        assertTrue(AppRunner.visibleText(loyalty), runner.waitFor(() -> AppRunner.visibleText(loyalty).contains("Redeemed: Free nail trim")));

        JoinLoyaltyTest.tapText(loyalty.getWindow().getDecorView(), "Redeemed: Free nail trim");
        assertTrue(AppRunner.dialogText(), runner.waitFor(() -> AppRunner.dialogText().contains("Redeemed: Free nail trim")
));
    }
}
