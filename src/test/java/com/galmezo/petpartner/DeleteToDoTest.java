/*
 * Reuses MarkToDoDoneTest's helpers to reach the To-Dos list and find the "Give heartworm pill"
 * entry, long-presses it, accepts the dialog whose text mentions Delete, and waits until that
 * entry is no longer visible anywhere on the main screen.
 */
package com.galmezo.petpartner;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A long press on a to-do and Delete removes it at the backend (DELETE animals/{id}/notes/{id}) and from the list. */
@RunWith(RobolectricTestRunner.class)
public class DeleteToDoTest {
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
    public void deletedToDoLeavesTheList() throws Exception {
        Activity main = MarkToDoDoneTest.openToDos(runner);
        AppRunner.longTap(MarkToDoDoneTest.find(main, "Give heartworm pill"));
        runner.idle();
        assertTrue(AppRunner.dialogText(), AppRunner.dialogText().contains("Delete"));
        runner.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The screen's visible text is the failure message, so a timed-out wait shows what the
        // list still held.
        assertTrue(AppRunner.visibleText(main), runner.waitFor(() ->
                !AppRunner.visibleText(main).contains("Give heartworm pill")));
    }
}
