package com.galmezo.petpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galmezo.petpartner.data.models.db.place.ProviderService;
import com.galmezo.petpartner.view.activities.AppointmentRequestActivity;
import com.galmezo.petpartner.view.activities.PrinoTecMainContainerActivity;
import com.google.android.material.tabs.TabLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;

import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * From the quick actions the user picks a clinic, fills in the request form (pet, service,
 * day, notes) and sends it; the server then holds the request, and the Appointments tab shows it as pending.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestAppointmentTest {
    private AppRunner runner;

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner();
    }

    @After
    public void tearDown() {
        runner.close();
    }

    /** Launches the app, logs in the seed user and taps the main screen's tab {@code index}. */
    static Activity openTab(AppRunner runner, int index) throws Exception {
        Activity main = runner.logInToMain();
        assertEquals(PrinoTecMainContainerActivity.class, main.getClass());
        runner.openTab(main, index);
        runner.pause(1000);
        TabLayout tabs = main.findViewById(R.id.sliding_tabs);
        if (tabs.getSelectedTabPosition() != index) AppRunner.tap(tabs.getTabAt(index).view);
        return main;
    }

    /** The shown view whose text is exactly {@code text}, or null. */
    static View find(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the view showing {@code text}, or the nearest clickable view holding it. */
    static void tap(View view) {
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        AppRunner.tap(view);
    }

    /** Runs the form's pending screen change (the nav host's transactions are not run by idling alone here). */
    static void settle(Activity a) {
        ((androidx.fragment.app.FragmentActivity) a).getSupportFragmentManager()
                .findFragmentById(R.id.appointment_request_nav).getChildFragmentManager().executePendingTransactions();
    }

    /** On the form, picks a weekday two or more days ahead in the date picker. */
    static void pickWeekday(AppRunner runner, Activity request) {
        AppRunner.tap(request.findViewById(R.id.startDateViewGroup));
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, 2);
        while (day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) day.add(Calendar.DAY_OF_YEAR, 1);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        AppRunner.tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        runner.idle();
    }

    @Test
    public void quickActionsOpenTheRequestScreen() throws Exception {
        Activity main = openTab(runner, 1);
        runner.pause(1000);
        AppRunner.tap(main.findViewById(R.id.pets_floating_action_button));
        assertTrue(runner.waitFor(() -> AppRunner.dialogText().contains("Request appointment")));
        AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.request_appt_quick_action));

        // With two clinics the app opens the Providers tab; the container is single-task, so
        // Android hands the intent to the running one.
        Intent[] next = new Intent[1];
        assertTrue(runner.waitFor(() -> (next[0] = runner.nextStarted()) != null));
        assertEquals(PrinoTecMainContainerActivity.class.getName(), next[0].getComponent().getClassName());
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, next[0]);
        assertTrue(AppRunner.visibleText(main), runner.waitFor(() -> find(main.getWindow().getDecorView(), "Request Appointment") != null));
        runner.pause(1000); // each load of the places binds the cards' service rows anew (see ProvidersTest)
        tap(find(main.getWindow().getDecorView(), "Request Appointment"));

        Activity request = runner.follow();
        assertEquals(AppointmentRequestActivity.class, request.getClass());
        assertTrue(request.getIntent().getLongExtra("placeId", 0) > 0);

        // The form: the clinic's name, then pet, service, day, notes; the callback phone is the user's
        TextView placeName = request.findViewById(R.id.placeName);
        RecyclerView pets = request.findViewById(R.id.petSelector);
        assertTrue(runner.waitFor(() -> placeName.length() > 0 && pets.getChildCount() == 2));
        AppRunner.tap(pets.getChildAt(0));
        AppRunner.tap(request.findViewById(R.id.selectedServicesContainer));
        settle(request);
        ListView reasons = request.findViewById(R.id.appointment_reasons_listview);
        assertTrue(runner.waitFor(() -> reasons.getCount() > 0));
        for (int i = 0; i < reasons.getCount(); i++) {
            if ("Wellness Exam".equals(((ProviderService) reasons.getItemAtPosition(i)).getName())) {
                AppRunner.tap(reasons.getChildAt(i - reasons.getFirstVisiblePosition()));
            }
        }
        AppRunner.tap(request.findViewById(R.id.submit_appointment_reasons));
        settle(request);
        assertTrue(runner.waitFor(() -> request.findViewById(R.id.startDateViewGroup) != null));
        pickWeekday(runner, request);
        ((TextView) request.findViewById(R.id.notesEditText)).setText("Yearly shots");
        AppRunner.tap(request.findViewById(R.id.cta));

        assertTrue(AppRunner.dialogText(), runner.waitFor(() -> AppRunner.dialogText().contains("We will notify you")));
        List<JsonObject> held = runner.backend.appointments("demo@petpartner.example");
        JsonObject sent = held.get(held.size() - 1);
        assertEquals("Wellness Exam", sent.get("appointmentType").getAsString());
        assertEquals("Yearly shots", sent.get("userNotes").getAsString());
        assertEquals("5125550199", sent.get("callBackPhoneNumber").getAsString());

        // Afterwards the Appointments tab lists the request as pending
        AppRunner.tap(((TabLayout) main.findViewById(R.id.sliding_tabs)).getTabAt(4).view);
        View[] pending = new View[1];
        assertTrue(AppRunner.visibleText(main), runner.waitFor(() ->
                (pending[0] = find(main.getWindow().getDecorView(), "Pending")) != null));
        tap(pending[0]);
        assertTrue(AppRunner.visibleText(main), runner.waitFor(() ->
                AppRunner.visibleText(main).contains("We will notify you once your provider responds")));
    }
}
