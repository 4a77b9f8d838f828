/*
 * Ticks a seeded to-do in the To-Dos tab and checks that it shows on the Completed page and no
 * longer on Upcoming. openToDos logs in and waits for the seeded row. find walks only shown views
 * and matches rows that are direct children of the to-do RecyclerView. has does the text match
 * within a row.
 */
package com.galmezo.petpartner;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Ticking a to-do in the To-Dos tab marks it done at the backend (PUT notes/{id}); it moves to Completed. */
@RunWith(RobolectricTestRunner.class)
public class MarkToDoDoneTest {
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
    public void tickedToDoMovesToCompleted() throws Exception {
        Activity main = openToDos(runner);
        // find returns a row only from a shown to-do list, and the Upcoming page is showing here,
        // so this is the still-pending row.
        View row = find(main, "Give heartworm pill");
        AppRunner.tap(row.findViewById(R.id.checkBox));
        runner.idle();
        // The confirmation dialog is answered only if it appears, so the test passes whether or
        // not ticking asks first.
        if (AppRunner.dialogText().contains("Completed?")) runner.tapDialogButton(DialogInterface.BUTTON_POSITIVE);

        // Tab 1 is Completed. find matches only children of a view with the
        // upcomingToDoRecyclerView id, so this passes only if the Completed page's list also uses
        // that id.
        AppRunner.tap(((TabLayout) main.findViewById(R.id.todoTabLayout)).getTabAt(1).view);
        assertTrue(AppRunner.visibleText(main), runner.waitFor(() -> find(main, "Give heartworm pill") != null));
        AppRunner.tap(((TabLayout) main.findViewById(R.id.todoTabLayout)).getTabAt(0).view);
        // A fixed pause is used instead of waitFor because the check below is for absence, and a
        // poll would succeed at once, before the list reloads.
        runner.pause(1000);
        assertNull(find(main, "Give heartworm pill"));
    }

    /** Logs in and opens the To-Dos tab, where the seed to-do is listed. */
    static Activity openToDos(AppRunner runner) throws Exception {
        Activity main = runner.logInToMain();
        runner.openTab(main, 3);
        assertTrue(AppRunner.visibleText(main), runner.waitFor(() -> find(main, "Give heartworm pill") != null));
        return main;
    }

    /** The row, in the shown to-do list (Upcoming or Completed page), whose text starts with the given text, or null. */
    static View find(Activity main, String text) {
        return find(main.getWindow().getDecorView(), text);
    }

    private static View find(View view, String text) {
        // Hidden subtrees are skipped, so rows on a tab page that is not showing never match; a
        // leaf view cannot hold rows.
        if (!view.isShown() || !(view instanceof ViewGroup)) return null;
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Only direct children of the to-do RecyclerView count as rows, so the returned view
            // is the whole row and not the TextView inside it.
            if (view.getId() == R.id.upcomingToDoRecyclerView && has(child, text)) return child;
            View found = find(child, text);
            if (found != null) return found;
        }
        return null;
    }

    static boolean has(View view, String text) {
        // Matches on a prefix, so "Give heartworm pill" also matches a row reading "Give heartworm
        // pill (daily)".
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (has(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }
}
