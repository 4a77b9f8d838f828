/*
 * Removes the first pet from its profile and confirms the dialog. It then opens Settings and the
 * inactive pets list, refreshes it, and expects only the removed pet there. Tapping that row shows
 * a Reactivate action, and confirming it closes the screen with a toast naming the pet. A fresh
 * launch must then list the pet on the Pets tab again. Each step waits for its result before the
 * next tap.
 */
package com.galmezo.petpartner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galmezo.petpartner.view.fragments.inactivePets.InactivePetsActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A removed pet is listed under Settings > Inactive pets and can be reactivated from there. */
@RunWith(RobolectricTestRunner.class)
public class ReactivatePetTest {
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
    public void inactivePetIsReactivated() throws Exception {
        Activity main = runner.logInToMain();
        runner.openTab(main, 1);
        assertTrue(runner.waitFor(() -> AppRunner.visibleText(main).contains("Biscuit")));
        AppRunner.tap(main.findViewById(R.id.petCardName));
        Activity profile = runner.follow();
        assertTrue(runner.waitFor(() -> AppRunner.visibleText(profile).contains("Biscuit")));
        AppRunner.tap(profile.findViewById(R.id.petProfileRemovePet));
        // Removal asks for confirmation, and the profile finishing is what shows the removal went
        // through.
        runner.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(runner.waitFor(profile::isFinishing));

        AppRunner.tap(main.findViewById(R.id.user_settings));
        Activity settings = runner.follow();
        AppRunner.tap(settings.findViewById(R.id.inactivePetsButton));
        Activity inactive = runner.follow();
        assertTrue(inactive instanceof InactivePetsActivity);
        RecyclerView list = inactive.findViewById(R.id.inactivePetsRecyclerView);
        // The list's grandparent is cast to SwipeRefreshLayout, so this refresh relies on the list
        // sitting exactly two levels below it in the layout.
        AppRunner.pullToRefresh((SwipeRefreshLayout) list.getParent().getParent());
        assertTrue(AppRunner.visibleText(inactive), runner.waitFor(() -> AppRunner.visibleText(inactive).contains("Biscuit")));
        // Only the removed pet may be listed, because the other pet stays active.
        assertFalse(AppRunner.visibleText(inactive), AppRunner.visibleText(inactive).contains("Miso"));
        assertFalse(AppRunner.visibleText(inactive).contains("No inactive pets")); // the empty state hides once pets are listed
        // Waits for a bound row, since child 0 is tapped next.
        runner.waitFor(() -> list.getChildCount() > 0);
        AppRunner.tap(list.getChildAt(0));
        assertTrue(runner.waitFor(() -> AppRunner.visibleText(inactive).contains("Reactivate")));
        // The button is looked up inside bottomCTA, so a view with the same id elsewhere on the
        // screen is not picked.
        AppRunner.tap(inactive.findViewById(R.id.bottomCTA).findViewById(R.id.button));
        runner.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppRunner.visibleText(inactive), runner.waitFor(inactive::isFinishing));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Biscuit"));

        // the app's next start brings the reactivated pet back from the server to the Pets tab
        runner.launch();
        Activity again = runner.follow();
        runner.openTab(again, 1);
        assertTrue(AppRunner.visibleText(again), runner.waitFor(() -> AppRunner.visibleText(again).contains("Biscuit")));
    }

}
