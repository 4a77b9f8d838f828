/*
 * Opens a to-do from the list, renames it in the detail screen and checks that the list picks up
 * the new name once the detail's result is passed back.
 */
package com.galmezo.petpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.galmezo.petpartner.view.activities.ToDoDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A to-do opens in its detail screen; Edit, a new name and Save send PUT notes/{id} and the list shows the new name. */
@RunWith(RobolectricTestRunner.class)
public class EditToDoTest {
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
    public void editedToDoShowsItsNewName() throws Exception {
        Activity main = MarkToDoDoneTest.openToDos(runner);
        AppRunner.tap(MarkToDoDoneTest.find(main, "Give heartworm pill"));
        Activity detail = runner.follow();
        assertEquals(ToDoDetailActivity.class, detail.getClass());
        // Waiting for the note shows the detail has its data before editing starts.
        assertTrue(AppRunner.visibleText(detail), runner.waitFor(() -> AppRunner.visibleText(detail).contains("With breakfast")));

        AppRunner.tap(detail.findViewById(R.id.editButton));
        // The save view exists only after Edit switches the screen into editing, so the name is
        // set once it appears.
        assertTrue(runner.waitFor(() -> detail.findViewById(R.id.save) != null));
        ((TextView) detail.findViewById(R.id.name)).setText("Give heartworm chew");
        AppRunner.tap(detail.findViewById(R.id.save));

        assertTrue(AppRunner.visibleText(detail), runner.waitFor(detail::isFinishing));
        // Robolectric does not return a finished activity's result to its caller, so the detail's
        // result code and intent are delivered by hand to the request main started.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertTrue(AppRunner.visibleText(main), runner.waitFor(() -> AppRunner.visibleText(main).contains("Give heartworm chew")));
    }
}
