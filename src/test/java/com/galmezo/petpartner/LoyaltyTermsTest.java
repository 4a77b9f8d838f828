/*
 * Goes from the loyalty screen to its details page and checks that the terms link starts a screen
 * carrying the expected URL extra.
 */
package com.galmezo.petpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.galmezo.petpartner.view.activities.LoyaltyDetailsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The loyalty screen's details menu shows the program's details and opens its terms page. */
@RunWith(RobolectricTestRunner.class)
public class LoyaltyTermsTest {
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
    public void detailsOpenTheTermsPage() throws Exception {
        Activity loyalty = RedeemRewardTest.openLoyalty(runner);
        assertTrue(runner.waitFor(() -> AppRunner.visibleText(loyalty).contains("Paw Points")));
        // The details action is a menu item, which has a view only after the menu is built, so the
        // test waits for it instead of assuming it exists.
        assertTrue(runner.waitFor(() -> loyalty.findViewById(R.id.action_loyalty_details) != null));
        AppRunner.tap(loyalty.findViewById(R.id.action_loyalty_details));
        Activity details = runner.follow();
        assertEquals(LoyaltyDetailsActivity.class, details.getClass());

        AppRunner.tap(details.findViewById(R.id.loyalty_terms_of_service));
        // The one-slot array lets the lambda keep the intent it polled, because locals captured by
        // a lambda must be effectively final.
        Intent[] next = new Intent[1];
        assertTrue(runner.waitFor(() -> (next[0] = runner.nextStarted()) != null));
        // The captured intent is only inspected, never started; the check is on its URL extra
        // alone.
        assertEquals("https://vendor.example/loyalty-terms/", next[0].getStringExtra("URL"));
    }
}
