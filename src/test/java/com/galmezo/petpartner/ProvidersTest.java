package com.galmezo.petpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.galmezo.petpartner.view.activities.PrinoTecMainContainerActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** After a login, the Providers tab lists the user's clinics from the backend. */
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

    @Test
    public void onlinePharmacyRowOpensItsPage() throws Exception {
        String page = "https://riversideanimal.example/pharmacy";
        ComponentName browser = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity"); // the phone has a browser
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(runner.app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(runner.app.getPackageManager()).addIntentFilterForActivity(browser, web);
        Activity main = runner.logInToMain();
        runner.openTab(main, 2);
        assertTrue(AppRunner.visibleText(main), runner.waitFor(() -> AppRunner.withText(main.getWindow().getDecorView(), "Online Pharmacy") != null));
        runner.pause(1000); // the places load more than once after a login, and each load binds the cards anew
        RequestAppointmentTest.tap(AppRunner.withText(main.getWindow().getDecorView(), "Online Pharmacy")); // the service's row takes the tap
        Intent opened = runner.nextStarted();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(page, opened.getDataString());
    }
}
