/*
 * Runs the to-do flow inside one main screen: the Pets tab (index 1) is opened so Biscuit and the
 * floating button are at hand, a quick action launches CreateToDoActivity, and once its Success
 * dialog is accepted and that activity finishes, the To-Dos tab (index 3) is checked and
 * refreshed. The main activity and its tabs are kept for the whole test, so the last checks run on
 * the screen that started the flow.
 */
package com.galmezo.petpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galmezo.petpartner.view.activities.CreateToDoActivity;
import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** From the FAB's quick actions a new to-do for Biscuit is sent to the backend (POST Animals/{id}/Notes) and, after a pull to refresh, shows in the To-Dos tab. */
@RunWith(RobolectricTestRunner.class)
public class CreateToDoTest {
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
    public void createdToDoShowsInTheList() throws Exception {
        Activity main = runner.logInToMain();
        runner.pause(2000); // the screen settles on its starting tab first
        TabLayout tabs = main.findViewById(R.id.sliding_tabs);
        AppRunner.tap(tabs.getTabAt(1).view);
        assertTrue(runner.waitFor(() -> AppRunner.visibleText(main).contains("Biscuit")));

        AppRunner.tap(main.findViewById(R.id.pets_floating_action_button));
        runner.idle();
        // The quick actions appear as a dialog, so the latest one Robolectric recorded is the
        // sheet this tap just opened.
        Dialog sheet = ShadowDialog.getLatestDialog();
        AppRunner.tap(sheet.findViewById(R.id.create_todo_quick_action));
        Activity create = runner.follow();
        assertEquals(CreateToDoActivity.class, create.getClass());

        ViewGroup pets = create.findViewById(R.id.petsRecyclerView);
        // The pet list fills in later, so the search is polled; withText hands back the whole list
        // row, so the tap selects the pet rather than only its label.
        assertTrue(runner.waitFor(() -> withText(pets, "Biscuit") != null));
        AppRunner.tap(withText(pets, "Biscuit"));
        runner.idle();
        ((TextView) create.findViewById(R.id.reminderNameEditText)).setText("Brush teeth");
        AppRunner.tap(create.findViewById(R.id.continueButton));
        assertTrue(runner.waitFor(() -> create.findViewById(R.id.saveChangesButton) != null));
        AppRunner.tap(create.findViewById(R.id.saveChangesButton));

        assertTrue(AppRunner.visibleText(create), runner.waitFor(() -> AppRunner.dialogText().contains("Success")));
        runner.tapDialogButton(Dialog.BUTTON_POSITIVE);
        assertTrue(runner.waitFor(create::isFinishing));
        AppRunner.tap(tabs.getTabAt(3).view);
        // The to-do already on the list showing first proves the tab has loaded before the pull to
        // refresh that must bring in the new one.
        assertTrue(runner.waitFor(() -> AppRunner.visibleText(main).contains("Give heartworm pill")));
        AppRunner.pullToRefresh(main.findViewById(R.id.toDoSwipeRefresh));
        assertTrue(runner.waitFor(() -> AppRunner.visibleText(main).contains("Brush teeth")));
    }


    /**
     * Depth-first search for the first TextView whose text starts with the given text. When the
     * match lies under a RecyclerView, that RecyclerView's direct child is returned instead of the
     * TextView, so a tap goes to the list row; null means nothing matches yet, which the wait
     * loops above keep polling on.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) return view instanceof androidx.recyclerview.widget.RecyclerView ? group.getChildAt(i) : found;
            }
        }
        return null;
    }
}
