/*
 * Goes from the Pets tab into a pet's lab panels and then into the first panel's results, checking
 * each screen's class. Each screen loads its data after it opens, so every content check polls
 * with waitFor rather than reading the text once.
 */
package com.galmezo.petpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.galmezo.petpartner.view.activities.LabResultsActivity;
import com.galmezo.petpartner.view.activities.LabResultsDetailActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** From the Pets tab, the pet's lab panels (GET animals/{id}/LabPanels) open to their test results. */
@RunWith(RobolectricTestRunner.class)
public class LabResultsTest {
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
    public void labPanelOpensToItsResults() throws Exception {
        Activity main = runner.logInToMain();
        // Tab index 1 is the Pets tab. Waiting for the pet's name ensures the pet card is filled
        // in before its lab button is tapped.
        runner.openTab(main, 1);
        assertTrue(runner.waitFor(() -> AppRunner.visibleText(main).contains("Biscuit")));

        AppRunner.tap(main.findViewById(R.id.petLabResults));
        Activity labs = runner.follow();
        assertEquals(LabResultsActivity.class, labs.getClass());
        // The list is looked up once, and its rows are bound later; the wait below ensures it has
        // rows before one is tapped.
        RecyclerView panels = labs.findViewById(R.id.labRecyclerView);
        assertTrue(AppRunner.visibleText(labs), runner.waitFor(() -> AppRunner.visibleText(labs).contains("Chemistry panel")));

        // Taps the first bound row of the panel list, which the previous wait ensures exists.
        AppRunner.tap(panels.getChildAt(0));
        Activity detail = runner.follow();
        assertEquals(LabResultsDetailActivity.class, detail.getClass());
        // The result name, the value with its unit and the clinic name must all show at the same
        // time for the poll to succeed.
        assertTrue(AppRunner.visibleText(detail), runner.waitFor(() -> {
            String text = AppRunner.visibleText(detail);
            return text.contains("ALT") && text.contains("42 U/L") && text.contains("Riverside Animal Hospital");
        }));
    }
}
