package com.galmezo.petpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.galmezo.petpartner.view.activities.PrinoTecMainContainerActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 47: the user picks one of the times a clinic proposed, and the appointment's card moves on. */
@RunWith(RobolectricTestRunner.class)
public class ConfirmSuggestedTimeTest {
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
    public void pickingAProposedTimeSendsIt() throws Exception {
        Activity main = runner.logInToMain();
        assertEquals(PrinoTecMainContainerActivity.class, main.getClass());

        runner.openTab(main, 4);
        assertTrue(AppRunner.visibleText(main), runner.waitFor(() -> {
            View button = main.findViewById(R.id.apptCardNewIntervalButton);
            return button != null && button.isShown();
        }));
        AppRunner.tap(main.findViewById(R.id.apptCardNewIntervalButton));
        assertTrue(runner.waitFor(() -> String.valueOf(AppRunner.dialogText()).contains("Choose alternate time")));
        runner.tapDialogButton(DialogInterface.BUTTON_POSITIVE); // the first proposed time
        String confirm = main.getString(R.string.select_time_dialog_title);
        assertTrue(runner.waitFor(() -> String.valueOf(AppRunner.dialogText()).contains(confirm)));
        runner.tapDialogButton(DialogInterface.BUTTON_POSITIVE); // Select

        boolean moved = runner.waitFor(() -> AppRunner.visibleText(main).contains(
                main.getString(R.string.pending_approval)));
        assertTrue(AppRunner.visibleText(main), moved);
    }
}
