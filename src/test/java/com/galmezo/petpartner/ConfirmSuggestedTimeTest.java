package com.galmezo.petpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.galmezo.petpartner.view.activities.PrinoTecMainContainerActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The user picks one of the times a clinic proposed, and the appointment's card moves on. */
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

    /** From the app's start: log in, open the Appointments tab and its Choose alternate time dialog. */
    private Activity openAlternateTimes() throws Exception {
        Activity main = runner.logInToMain();
        assertEquals(PrinoTecMainContainerActivity.class, main.getClass());

        runner.openTab(main, 4);
        assertTrue(AppRunner.visibleText(main), runner.waitFor(() -> {
            View button = main.findViewById(R.id.apptCardNewIntervalButton);
            return button != null && button.isShown();
        }));
        AppRunner.tap(main.findViewById(R.id.apptCardNewIntervalButton));
        assertTrue(runner.waitFor(() -> String.valueOf(AppRunner.dialogText()).contains("Choose alternate time")));
        return main;
    }

    @Test
    public void pickingAProposedTimeSendsIt() throws Exception {
        Activity main = openAlternateTimes();
        runner.tapDialogButton(DialogInterface.BUTTON_POSITIVE); // the first proposed time
        String confirm = main.getString(R.string.select_time_dialog_title);
        assertTrue(runner.waitFor(() -> String.valueOf(AppRunner.dialogText()).contains(confirm)));
        runner.tapDialogButton(DialogInterface.BUTTON_POSITIVE); // Select

        boolean moved = runner.waitFor(() -> AppRunner.visibleText(main).contains(
                main.getString(R.string.pending_approval)));
        assertTrue(AppRunner.visibleText(main), moved);
    }

    /** The other answer to the proposed times: Request new time sends the day's whole window, from its first to its last time. */
    @Test
    public void requestingANewTimeSendsItsWindow() throws Exception {
        openAlternateTimes();
        runner.tapDialogButton(DialogInterface.BUTTON_NEUTRAL); // Request new time
        Activity request = runner.follow();
        RecyclerView pets = request.findViewById(R.id.petSelector);
        assertTrue(runner.waitFor(() -> pets.getChildCount() == 2));
        AppRunner.tap(pets.getChildAt(0)); // the appointment's pet, Biscuit
        RequestAppointmentTest.pickWeekday(runner, request);
        AppRunner.tap(request.findViewById(R.id.cta));

        JsonObject[] sent = new JsonObject[1];
        assertTrue(AppRunner.dialogText(), runner.waitFor(() -> (sent[0] = runner.backend.appointments("demo@petpartner.example").stream()
                .filter(a -> a.has("clientSelectedOption") && a.get("clientSelectedOption").getAsInt() == 4) // NewClientIntervalRequested
                .findFirst().orElse(null)) != null));
        assertNotEquals(sent[0].toString(), sent[0].get("requestedDateTimeOffset").getAsString(), sent[0].get("latestRequestDateTimeOffset").getAsString());
    }
}
