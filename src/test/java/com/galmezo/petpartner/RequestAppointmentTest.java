package com.galmezo.petpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmezo.petpartner.view.activities.AppointmentRequestActivity;
import com.galmezo.petpartner.view.activities.PrinoTecMainContainerActivity;
import com.google.android.material.tabs.TabLayout;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 44: from the quick actions the user picks a clinic and reaches the appointment request screen. */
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
        runner.launch();
        runner.follow();
        runner.logIn("demo@petpartner.example", "Demo1234!");
        runner.follow();
        runner.launch();
        Activity main = runner.follow();
        assertEquals(PrinoTecMainContainerActivity.class, main.getClass());
        runner.waitFor(2000, () -> false); // the screen settles on its starting tab first
        TabLayout tabs = main.findViewById(R.id.sliding_tabs);
        tabs.getTabAt(index).view.performClick();
        runner.waitFor(1000, () -> false);
        if (tabs.getSelectedTabPosition() != index) tabs.getTabAt(index).view.performClick();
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
        view.performClick();
    }

    @Test
    public void quickActionsOpenTheRequestScreen() throws Exception {
        Activity main = openTab(runner, 1);
        runner.waitFor(1000, () -> false);
        main.findViewById(R.id.pets_floating_action_button).performClick();
        assertTrue(runner.waitFor(() -> AppRunner.dialogText().contains("Request appointment")));
        ShadowDialog.getLatestDialog().findViewById(R.id.request_appt_quick_action).performClick();

        // With two clinics the app opens the Providers tab; the container is single-task, so
        // Android hands the intent to the running one.
        Intent[] next = new Intent[1];
        assertTrue(runner.waitFor(() -> (next[0] = runner.nextStarted()) != null));
        assertEquals(PrinoTecMainContainerActivity.class.getName(), next[0].getComponent().getClassName());
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, next[0]);
        View[] button = new View[1];
        assertTrue(AppRunner.visibleText(main), runner.waitFor(() ->
                (button[0] = find(main.getWindow().getDecorView(), "Request Appointment")) != null));
        tap(button[0]);

        Activity request = runner.follow();
        assertEquals(AppointmentRequestActivity.class, request.getClass());
        assertTrue(request.getIntent().getLongExtra("placeId", 0) > 0);
    }
}
