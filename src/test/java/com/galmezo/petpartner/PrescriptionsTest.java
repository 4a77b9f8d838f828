package com.galmezo.petpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galmezo.petpartner.view.activities.PrescriptionsActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 35: from the Pets tab, the pet's prescriptions (GET animals/{id}/prescriptions) are listed. */
@RunWith(RobolectricTestRunner.class)
public class PrescriptionsTest {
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
    public void prescriptionsAreListed() throws Exception {
        Activity main = runner.logInToMain();
        runner.waitFor(2000, () -> false); // the screen settles on its starting tab first
        ((TabLayout) main.findViewById(R.id.sliding_tabs)).getTabAt(1).view.performClick();
        assertTrue(runner.waitFor(() -> AppRunner.visibleText(main).contains("Biscuit")));

        main.findViewById(R.id.petRX).performClick();
        Activity rx = runner.follow();
        assertEquals(PrescriptionsActivity.class, rx.getClass());
        assertTrue(AppRunner.visibleText(rx), runner.waitFor(() -> {
            String text = AppRunner.visibleText(rx);
            return text.contains("Carprofen 75 mg chewable tablets") && text.contains("Dr. Priya Shah");
        }));
        assertFalse(AppRunner.visibleText(rx).contains("You don’t have any synced prescription records"));
    }
}
