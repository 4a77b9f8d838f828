/*
 * Logs in to the main container through AppRunner and works with its fourth tab (index 3). One
 * test checks that the to-do text from the backend appears there. The other checks that, with
 * exact alarms not allowed, opening the tab shows the permission dialog.
 */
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
import org.robolectric.shadows.ShadowAlarmManager;

/** Logged in, the To-Dos tab of the main screen lists the user's to-do from the backend. */
@RunWith(RobolectricTestRunner.class)
public class ToDoListTest {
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
    public void toDosTabListsTheUsersToDo() throws Exception {
        Activity main = runner.logInToMain();
        assertEquals(PrinoTecMainContainerActivity.class, main.getClass());

        for (int i = 0; i < 20; i++) runner.idle(); // the app settles on its start tab after 500 ms
        TabLayout tabs = main.findViewById(R.id.sliding_tabs);
        AppRunner.tap(tabs.getTabAt(3).view);
        // The message argument is evaluated before waitFor runs, so a failure reports the screen
        // text as it was right after the tap.
        assertTrue(AppRunner.visibleText(main),
                runner.waitFor(() -> AppRunner.visibleText(main).contains("Give heartworm pill")));
    }

    @Test
    public void toDosTabAsksForExactAlarms() throws Exception {
        ShadowAlarmManager.setCanScheduleExactAlarms(false); // the user has not allowed exact alarms yet
        Activity main = runner.logInToMain();
        runner.openTab(main, 3);
        // As above, the failure message holds the dialog text from before the wait.
        assertTrue(AppRunner.dialogText(), runner.waitFor(() ->
                AppRunner.dialogText().contains("PawHub needs permission to set To Do reminders")));
    }
}
