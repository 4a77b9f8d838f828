/*
 * Drives the app end to end through AppRunner under Robolectric: each test gets a fresh runner in
 * setUp and closes it in tearDown. openVisit logs the demo user in, goes from settings to the
 * appointment history, opens the Riverside Animal Hospital visit and returns its details screen
 * once "Vaccination" shows. One test rebooks that visit and checks what the backend received. The
 * other test makes a to-do from the visit and checks that it appears on the To-Dos tab of the main
 * screen held in the main field.
 */
package com.galmezo.petpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galmezo.petpartner.view.activities.AppointmentHistoryActivity;
import com.galmezo.petpartner.view.activities.AppointmentHistoryDetailsActivity;
import com.galmezo.petpartner.view.activities.AppointmentRequestActivity;
import com.galmezo.petpartner.view.activities.CreateToDoActivity;
import com.galmezo.petpartner.view.activities.PrinoTecMainContainerActivity;
import com.google.gson.JsonObject;

import androidx.test.platform.app.InstrumentationRegistry;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * From settings the user opens the appointment history and one past visit's details, then
 * books that visit again or makes a to-do from it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppointmentHistoryTest {
    private AppRunner runner;
    /**
     * Set by openVisit; the to-do test later hands the new intent to this same running main screen
     * instead of starting a second one.
     */
    private Activity main;

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner();
    }

    @After
    public void tearDown() {
        // close destroys every activity the runner started and stops the backend, then throws if
        // any uncaught exception was recorded, so a crash on any thread fails the test even after
        // its assertions passed.
        runner.close();
    }

    /** From the app's start: log in, open settings, the history and Biscuit's past vaccination visit. */
    private Activity openVisit() throws Exception {
        main = runner.logInToMain();
        assertEquals(PrinoTecMainContainerActivity.class, main.getClass());

        AppRunner.tap(main.findViewById(R.id.user_settings));
        Activity settings = runner.follow();
        AppRunner.tap(settings.findViewById(R.id.appointmentHistoryButton));
        Activity history = runner.follow();
        assertEquals(AppointmentHistoryActivity.class, history.getClass());
        // A one-element array lets the waitFor lambda hand the found row back out, since a lambda
        // may only capture effectively final locals.
        View[] visit = new View[1];
        // The message is the screen's visible text, so a failed wait shows what the history listed
        // instead.
        assertTrue(AppRunner.visibleText(history), runner.waitFor(() ->
                (visit[0] = RequestAppointmentTest.find(history.getWindow().getDecorView(), "Riverside Animal Hospital")) != null));
        RequestAppointmentTest.tap(visit[0]);

        Activity details = runner.follow();
        assertEquals(AppointmentHistoryDetailsActivity.class, details.getClass());
        assertTrue(AppRunner.visibleText(details), runner.waitFor(() -> AppRunner.visibleText(details).contains("Vaccination")));
        return details;
    }

    @Test
    public void pastVisitIsBookedAgain() throws Exception {
        Activity details = openVisit();
        // The lookup is scoped to the bottomCTA container, so it is that container's inner button
        // that gets tapped.
        AppRunner.tap(details.findViewById(R.id.bottomCTA).findViewById(R.id.button)); // Rebook
        Activity request = runner.follow();
        assertEquals(AppointmentRequestActivity.class, request.getClass());
        assertTrue(AppRunner.visibleText(request), runner.waitFor(() -> AppRunner.visibleText(request).contains("Vaccination")));
        RequestAppointmentTest.pickWeekday(runner, request);
        AppRunner.tap(request.findViewById(R.id.cta));

        assertTrue(AppRunner.dialogText(), runner.waitFor(() -> AppRunner.dialogText().contains("We will notify you")));
        List<JsonObject> held = runner.backend.appointments("demo@petpartner.example");
        // Takes the last appointment held for the demo user as the request just sent.
        JsonObject sent = held.get(held.size() - 1);
        assertEquals("Vaccination", sent.get("appointmentType").getAsString());
        // _pet carries the pet's id; resolving it through the backend ties the rebooked request to
        // Biscuit.
        assertEquals("Biscuit", runner.backend.pet(sent.get("_pet").getAsLong()).get("firstName").getAsString()); // whose visit it was
    }

    @Test
    public void toDoIsMadeFromAPastVisit() throws Exception {
        Activity details = openVisit();
        AppRunner.tap(details.findViewById(R.id.create_to_do_textview));
        Activity create = runner.follow();
        assertEquals(CreateToDoActivity.class, create.getClass());
        ((TextView) create.findViewById(R.id.reminderNameEditText)).setText("Vaccination booster");
        AppRunner.tap(create.findViewById(R.id.continueButton));
        // The save button exists only once Continue has moved the screen to its second step, so
        // the test waits for it before reading the text.
        assertTrue(runner.waitFor(() -> create.findViewById(R.id.saveChangesButton) != null));
        assertTrue(AppRunner.visibleText(create).contains("Created from Biscuit Rivera appointment on"));
        AppRunner.tap(create.findViewById(R.id.saveChangesButton));
        assertTrue(AppRunner.visibleText(create), runner.waitFor(() -> AppRunner.dialogText().contains("Success")));
        runner.tapDialogButton(Dialog.BUTTON_POSITIVE);
        assertTrue(runner.waitFor(create::isFinishing));

        // The details screen then opens the To-Dos tab of the running main screen
        shadowOf(details).receiveResult(shadowOf(details).getNextStartedActivityForResult().intent,
                shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        Intent[] next = new Intent[1];
        // The details screen's reaction to the result is an intent for the main container,
        // collected through nextStarted.
        assertTrue(runner.waitFor(() -> (next[0] = runner.nextStarted()) != null));
        assertEquals(PrinoTecMainContainerActivity.class.getName(), next[0].getComponent().getClassName());
        // The intent is delivered to the running main screen through the instrumentation's
        // callActivityOnNewIntent, so that screen switches tabs itself.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, next[0]);
        assertTrue(AppRunner.visibleText(main), runner.waitFor(() ->
                main.findViewById(R.id.toDoSwipeRefresh) != null && main.findViewById(R.id.toDoSwipeRefresh).isShown()));
        // The refresh reloads the To-Dos list, so the to-do saved a moment earlier shows up.
        AppRunner.pullToRefresh(main.findViewById(R.id.toDoSwipeRefresh));
        assertTrue(AppRunner.visibleText(main), runner.waitFor(() -> AppRunner.visibleText(main).contains("Vaccination booster")));
    }
}
