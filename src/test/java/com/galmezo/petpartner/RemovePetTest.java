/*
 * Tests two ways to remove a pet. In the first, Biscuit's profile is opened from the Pets tab
 * (index 1) and its removal is confirmed. The test waits for the profile to finish and then hands
 * its result back to main by hand before checking the list. In the second, Miso is deleted on the
 * backend as another device and then removed from Settings > Inactive pets. That test checks the
 * confirmation toast and that Biscuit's reminder alarm is still scheduled.
 */
package com.galmezo.petpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/** "Remove pet" on a pet's profile, once confirmed, deactivates the pet and it leaves the Pets tab. */
@RunWith(RobolectricTestRunner.class)
public class RemovePetTest {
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
    public void removedPetLeavesThePetsTab() throws Exception {
        Activity main = runner.logInToMain();
        runner.openTab(main, 1);
        assertTrue(runner.waitFor(() -> AppRunner.visibleText(main).contains("Biscuit")));
        // findViewById returns the first pet name view in the hierarchy, which the next wait
        // expects to be Biscuit's.
        AppRunner.tap(main.findViewById(R.id.petCardName));
        Activity profile = runner.follow();
        assertTrue(runner.waitFor(() -> AppRunner.visibleText(profile).contains("Biscuit")));

        AppRunner.tap(profile.findViewById(R.id.petProfileRemovePet));
        // The confirmation must name the pet being removed.
        assertTrue(AppRunner.dialogText(), AppRunner.dialogText().contains("Biscuit"));
        runner.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The profile finishing is the sign that the removal went through.
        assertTrue(AppRunner.visibleText(profile), runner.waitFor(profile::isFinishing));

        // Robolectric does not pass a finished activity's result back by itself. receiveResult
        // pairs the request intent that main recorded with the profile's result code and intent.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
        assertTrue(runner.waitFor(() -> AppRunner.visibleText(main).contains("Miso")));
        // Waiting for Miso first proves the list reloaded, so Biscuit's absence cannot come from
        // an empty list.
        assertFalse(AppRunner.visibleText(main), AppRunner.visibleText(main).contains("Biscuit"));
    }

    /** Miso, removed on another device and still held by this phone, is removed for good from Settings > Inactive pets: Biscuit's to-do reminder stays set. */
    @Test
    public void removingAnInactivePetKeepsTheOtherPetsReminders() throws Exception {
        shadowOf(runner.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS); // the user allowed reminders
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        Activity main = MarkToDoDoneTest.openToDos(runner);
        assertNotNull(ReminderNotificationTest.eventAlarm(runner)); // Biscuit's heartworm pill
        // The user id comes from the fake backend's record and builds the DELETE path.
        long user = runner.backend.user("demo@petpartner.example").get("userId").getAsLong();
        // The delete goes through another device, so this phone's local data still holds Miso
        // until it refreshes.
        runner.asOtherDevice("DELETE", "/api/v2/users/" + user + "/animals/" + runner.petId("Miso"), null);

        AppRunner.tap(main.findViewById(R.id.user_settings));
        Activity settings = runner.follow();
        AppRunner.tap(settings.findViewById(R.id.inactivePetsButton));
        Activity inactive = runner.follow();
        RecyclerView list = inactive.findViewById(R.id.inactivePetsRecyclerView);
        // A pull-to-refresh on the SwipeRefreshLayout two parents above the list fetches the newly
        // inactive pet; the cast depends on that nesting.
        AppRunner.pullToRefresh((SwipeRefreshLayout) list.getParent().getParent());
        assertTrue(AppRunner.visibleText(inactive), runner.waitFor(() -> AppRunner.childWithText(list, "Miso") != null));
        AppRunner.tap(AppRunner.childWithText(list, "Miso"));
        assertTrue(runner.waitFor(() -> AppRunner.visibleText(inactive).contains("Remove")));
        // button2 inside bottomCTA is the action whose "Remove" label the previous wait looked
        // for.
        AppRunner.tap(inactive.findViewById(R.id.bottomCTA).findViewById(R.id.button2));
        assertTrue(AppRunner.dialogText(), AppRunner.dialogText().contains("Miso"));
        // The toast count is noted here so the wait below detects a new toast rather than an
        // earlier one.
        int toasts = ShadowToast.shownToastCount();
        runner.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(runner.waitFor(() -> ShadowToast.shownToastCount() > toasts));
        assertEquals("Miso Rivera has been removed.", ShadowToast.getTextOfLatestToast());
        // Removing one pet must leave the other pet's to-do alarm scheduled.
        assertNotNull("Biscuit's reminder alarm was cancelled", ReminderNotificationTest.eventAlarm(runner));
    }
}
