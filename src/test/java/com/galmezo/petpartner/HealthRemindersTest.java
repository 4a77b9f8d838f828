/*
 * Opens Biscuit's health reminders from the Pets tab, then checks the list and two actions on the
 * DHPP Booster reminder. actOnDhppBooster builds on openReminders: it taps that reminder's action
 * and leaves the choice dialog open for the test to answer. The calendar test installs a static
 * PermissionCompatDelegate and fills a static event list. tearDown clears the delegate, and the
 * test's first line clears the list, so neither carries into another test.
 */
package com.galmezo.petpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.galmezo.petpartner.view.activities.AppointmentRequestActivity;
import com.galmezo.petpartner.view.activities.ReminderRecordsActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** From the Pets tab, the pet's health reminders (GET animals/{id}/reminders) are listed, and one is acted on. */
@RunWith(RobolectricTestRunner.class)
public class HealthRemindersTest {
    private AppRunner runner;

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner();
    }

    @After
    public void tearDown() {
        // The delegate is static on ActivityCompat, so it is cleared here; otherwise later tests
        // would keep granting permissions automatically.
        ActivityCompat.setPermissionCompatDelegate(null);
        runner.close();
    }

    @Test
    public void remindersAreListed() throws Exception {
        Activity reminders = openReminders();
        assertTrue(AppRunner.visibleText(reminders), runner.waitFor(() -> {
            String text = AppRunner.visibleText(reminders);
            return text.contains("Rabies Vaccine (3 year)") && text.contains("DHPP Booster") && text.contains("Biscuit is overdue");
        }));
        assertFalse(AppRunner.visibleText(reminders).contains("You don't have any health reminders"));
    }

    /** From the app's start: the Pets tab, Biscuit's health reminders. */
    private Activity openReminders() throws Exception {
        Activity main = runner.logInToMain();
        // Tab 1 is the Pets tab. Waiting for "Biscuit" makes sure the pet card is loaded before
        // its medical link is tapped.
        runner.openTab(main, 1);
        assertTrue(runner.waitFor(() -> AppRunner.visibleText(main).contains("Biscuit")));
        AppRunner.tap(main.findViewById(R.id.petMedical));
        Activity reminders = runner.follow();
        assertEquals(ReminderRecordsActivity.class, reminders.getClass());
        return reminders;
    }

    /** Biscuit's reminders, and a tap on DHPP Booster's action, which asks to request a visit. */
    private Activity actOnDhppBooster() throws Exception {
        Activity reminders = openReminders();
        // A one-slot array lets the lambda store the row it finds, since a lambda can only capture
        // effectively final locals.
        View[] row = new View[1];
        assertTrue(runner.waitFor(() -> (row[0] = AppRunner.childWithText(reminders.findViewById(R.id.remindersRecyclerView), "DHPP Booster")) != null));
        AppRunner.tap(row[0].findViewById(R.id.actionCard));
        assertTrue(AppRunner.dialogText(), AppRunner.dialogText().contains("Maybe later"));
        return reminders;
    }

    @Test
    public void laterToDoGoesInTheCalendarOnceAllowed() throws Exception {
        // The event list is static, so it is emptied first. Registering the provider under
        // CalendarContract.AUTHORITY makes the app's calendar inserts land in it.
        AddToCalendarTest.PhoneCalendar.events.clear();
        Robolectric.buildContentProvider(AddToCalendarTest.PhoneCalendar.class).create(CalendarContract.AUTHORITY);
        actOnDhppBooster();
        // the phone's permission dialog: the owner taps Allow
        ActivityCompat.setPermissionCompatDelegate(new ActivityCompat.PermissionCompatDelegate() {
            @Override
            public boolean requestPermissions(Activity activity, String[] asked, int code) {
                shadowOf(runner.app).grantPermissions(asked);
                // A zero-filled result array means PERMISSION_GRANTED for each permission asked.
                // The answer is posted to the main looper so it arrives after requestPermissions
                // returns.
                new Handler(Looper.getMainLooper()).post(() -> activity.onRequestPermissionsResult(code, asked, new int[asked.length]));
                return true;
            }

            @Override
            public boolean onActivityResult(Activity activity, int code, int result, Intent data) {
                // Returning false leaves activity results to the normal handling.
                return false;
            }
        });
        runner.tapDialogButton(DialogInterface.BUTTON_NEGATIVE); // Maybe later
        runner.tapDialogButton(DialogInterface.BUTTON_POSITIVE); // Yes, remind me

        assertTrue(runner.waitFor(() -> !AddToCalendarTest.PhoneCalendar.events.isEmpty()));
        // Once the first event appears, a second one gets a second to arrive, so exactly one
        // insert is required.
        runner.pause(1000);
        assertEquals(AddToCalendarTest.PhoneCalendar.events.toString(), 1, AddToCalendarTest.PhoneCalendar.events.size());
    }

    @Test
    public void requestNowCarriesTheReminder() throws Exception {
        actOnDhppBooster();
        runner.tapDialogButton(DialogInterface.BUTTON_POSITIVE); // Request now
        Activity request = runner.follow();
        assertEquals(AppointmentRequestActivity.class, request.getClass());
        TextView notes = request.findViewById(R.id.notesEditText);
        // The notes are filled in after the screen opens, so they are waited for. The selected
        // service must read Vaccination.
        assertTrue(notes.getText().toString(), runner.waitFor(() -> notes.getText().toString().contains("DHPP Booster")));
        assertEquals("Vaccination", ((TextView) request.findViewById(R.id.selectedServicesTextView)).getText().toString());
    }
}
