package com.galmezo.petpartner;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 70: after log-in the pet sync caches a price estimate (POST PriceEstimates) and the pet card's insurance banner shows it. */
@RunWith(RobolectricTestRunner.class)
public class PriceEstimateBannerTest {
    private AppRunner runner;

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner(); // insurance is on by the app's own default
    }

    @After
    public void tearDown() {
        runner.close();
    }

    @Test
    public void bannerShowsCachedEstimate() throws Exception {
        Activity main = runner.logInToMain();
        runner.openTab(main, 1);
        assertTrue(runner.waitFor(() -> AppRunner.visibleText(main).contains("Biscuit")));
        TextView banner = main.findViewById(R.id.insuranceCardTextView);
        assertTrue(AppRunner.visibleText(main), runner.waitFor(() -> banner.getText().toString().contains("$")));
    }
}
