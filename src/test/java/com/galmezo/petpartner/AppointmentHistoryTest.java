package com.galmezo.petpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.galmezo.petpartner.view.activities.AppointmentHistoryActivity;
import com.galmezo.petpartner.view.activities.AppointmentHistoryDetailsActivity;
import com.galmezo.petpartner.view.activities.PrinoTecMainContainerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 53: from settings the user opens the appointment history and one past visit's details. */
@RunWith(RobolectricTestRunner.class)
public class AppointmentHistoryTest {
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
    public void historyListsPastVisits() throws Exception {
        Activity main = runner.logInToMain();
        assertEquals(PrinoTecMainContainerActivity.class, main.getClass());

        shadowOf(main).clickMenuItem(R.id.user_settings);
        Activity settings = runner.follow();
        settings.findViewById(R.id.appointmentHistoryButton).performClick();
        Activity history = runner.follow();
        assertEquals(AppointmentHistoryActivity.class, history.getClass());
        View[] visit = new View[1];
        assertTrue(AppRunner.visibleText(history), runner.waitFor(() ->
                (visit[0] = RequestAppointmentTest.find(history.getWindow().getDecorView(), "Riverside Animal Hospital")) != null));
        RequestAppointmentTest.tap(visit[0]);

        Activity details = runner.follow();
        assertEquals(AppointmentHistoryDetailsActivity.class, details.getClass());
        assertTrue(AppRunner.visibleText(details), runner.waitFor(() -> AppRunner.visibleText(details).contains("Vaccinations")));
    }
}
