/*
 * Opens the insurance guide from Biscuit's pet card, steps through its intro and starts the guide.
 */
package com.galmezo.petpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galmezo.petpartner.view.activities.InsuranceGuideActivity;
import com.google.android.material.tabs.TabLayout;



import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The pet card's insurance link opens the insurance guide; its three intro steps lead to the guide's sections. */
@RunWith(RobolectricTestRunner.class)
public class InsuranceGuideTest {
    private AppRunner runner;

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner(); // insurance and its guide are on by the app's own defaults
    }

    @After
    public void tearDown() {
        runner.close();
    }

    @Test
    public void introLeadsToTheGuide() throws Exception {
        Activity main = runner.logInToMain();
        // Tab 1 is the Pets tab, which holds Biscuit's card.
        runner.openTab(main, 1);
        assertTrue(runner.waitFor(() -> AppRunner.visibleText(main).contains("Biscuit")));
        AppRunner.tap(main.findViewById(R.id.petCardInsurance));
        Activity insurance = runner.follow();
        assertEquals(InsuranceGuideActivity.class, insurance.getClass());
        // The first two intro steps each move on with ctaButton. Before each tap, the test waits
        // until the button is shown, since the previous tap has just moved to a new step.
        for (int step = 0; step < 2; step++) {
            assertTrue(AppRunner.visibleText(insurance), runner.waitFor(() -> insurance.findViewById(R.id.ctaButton) != null && insurance.findViewById(R.id.ctaButton).isShown()));
            AppRunner.tap(insurance.findViewById(R.id.ctaButton));
            runner.idle();
        }
        // The last intro step is recognised by its seePlansButton. From there, startGuideButton
        // opens the guide, and the presence of cta1 shows its sections are loaded.
        assertTrue(AppRunner.visibleText(insurance), runner.waitFor(() -> insurance.findViewById(R.id.seePlansButton) != null));
        AppRunner.tap(insurance.findViewById(R.id.startGuideButton));
        assertTrue(runner.waitFor(() -> insurance.findViewById(R.id.cta1) != null)); // the guide with its three sections
    }
}
