/*
 * Checks the search route to adding a provider. Location permission and a last known GPS fix are
 * set before login. The Providers tab's footer then opens SearchProvidersActivity, which first
 * lists clinics near that fix. The test searches by name and taps the first result. It then
 * forwards the search screen's result to the main activity by hand and waits for the clinic in the
 * main list.
 */
package com.galmezo.petpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galmezo.petpartner.view.activities.SearchProvidersActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** From the Providers tab's search, a clinic found by name is added and shows in the tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone tall enough to show results under the search box
public class AddProviderTest {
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
    public void foundClinicIsAddedToMyProviders() throws Exception {
        // Permission and fix are in place before the main screen starts.
        shadowOf(runner.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER); // the phone's last fix: downtown Austin
        fix.setLatitude(30.2672);
        fix.setLongitude(-97.7431);
        // A new Location has time 0, so setting it to now gives the fix a current timestamp.
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) runner.app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Activity main = runner.logInToMain();
        runner.openTab(main, 2);
        assertTrue(AppRunner.visibleText(main), runner.waitFor(() -> AppRunner.visibleText(main).contains("Riverside Animal Hospital")));

        RecyclerView list = main.findViewById(R.id.recyclerview_providers);
        // RecyclerView creates views only for positions on screen. The footer's view, and so its
        // findViewById match, exists only after scrolling to the last position.
        assertTrue(runner.waitFor(() -> { // the footer under the clinics offers the search
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return main.findViewById(R.id.provider_footer_search_option) != null;
        }));
        AppRunner.tap(main.findViewById(R.id.provider_footer_search_option));
        Activity search = runner.follow();
        assertEquals(SearchProvidersActivity.class, search.getClass());
        // Before any search the clinics near the phone are listed: Austin's, not Seattle's
        assertTrue(AppRunner.visibleText(search), runner.waitFor(() -> AppRunner.visibleText(search).contains("Barton Hills Veterinary Clinic")));
        // The Seattle clinic must be absent, which shows the list is limited to clinics near the
        // fix.
        assertFalse(AppRunner.visibleText(search), AppRunner.visibleText(search).contains("Capitol Hill Veterinary Hospital"));

        ((TextView) search.findViewById(R.id.actionbar_provider_search_term_text)).setText("Round Rock");
        runner.pause(600); // the Search button is enabled after half a second
        // The Search button sits inside the bottomCTA layout, so it is looked up within that view.
        AppRunner.tap(search.findViewById(R.id.bottomCTA).findViewById(R.id.button));
        assertTrue(AppRunner.visibleText(search) + AppRunner.dialogText(),
                runner.waitFor(() -> AppRunner.visibleText(search).contains("Round Rock Pet Care & Grooming")));
        RecyclerView results = search.findViewById(R.id.listView_default);
        // This taps the first row and relies on the named clinic being the first result.
        AppRunner.tap(results.getChildAt(0));

        assertTrue(AppRunner.visibleText(search), runner.waitFor(search::isFinishing));
        // The search screen's result is handed to main by hand, matched to the intent main started
        // for a result.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertTrue(AppRunner.visibleText(main), runner.waitFor(() -> { // listed by name, last before the footer
            list.scrollToPosition(list.getAdapter().getItemCount() - 2);
            return AppRunner.visibleText(main).contains("Round Rock Pet Care & Grooming");
        }));
    }
}
