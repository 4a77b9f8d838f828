package com.galmezo.petpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galmezo.petpartner.view.activities.ReminderRecordsActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 32: from the Pets tab, the pet's health reminders (GET animals/{id}/reminders) are listed. */
@RunWith(RobolectricTestRunner.class)
public class HealthRemindersTest {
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
    public void remindersAreListed() throws Exception {
        Activity main = runner.logInToMain();
        runner.openTab(main, 1);
        assertTrue(runner.waitFor(() -> AppRunner.visibleText(main).contains("Biscuit")));

        AppRunner.tap(main.findViewById(R.id.petMedical));
        Activity reminders = runner.follow();
        assertEquals(ReminderRecordsActivity.class, reminders.getClass());
        assertTrue(AppRunner.visibleText(reminders), runner.waitFor(() -> {
            String text = AppRunner.visibleText(reminders);
            return text.contains("Rabies Vaccine (3 year)") && text.contains("DHPP Booster") && text.contains("Biscuit is overdue");
        }));
        assertFalse(AppRunner.visibleText(reminders).contains("You don't have any health reminders"));
    }
}
