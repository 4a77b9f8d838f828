package com.galmezo.petpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galmezo.petpartner.view.activities.PrinoTecMainContainerActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 38: after a login, the Providers tab lists the user's clinics from the backend. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp") // each card lists its clinic's services; both cards fit
public class ProvidersTest {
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
    public void providersTabListsMyClinics() throws Exception {
        Activity main = runner.logInToMain();
        assertEquals(PrinoTecMainContainerActivity.class, main.getClass());

        runner.openTab(main, 2);
        boolean shown = runner.waitFor(() -> {
            String text = AppRunner.visibleText(main);
            return text.contains("Riverside Animal Hospital") && text.contains("Barton Hills Veterinary Clinic");
        });
        assertTrue(AppRunner.visibleText(main), shown);
        // loyalty is on by the app's own default: no Remote Config server answers here
        assertTrue(AppRunner.visibleText(main), AppRunner.visibleText(main).contains("Riverside Rewards"));
    }
}
