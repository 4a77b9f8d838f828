/*
 * Publishes Remote Config values that turn on smart links and the scheduler provider card. It then
 * opens the tab at index 2 through RequestAppointmentTest's helpers and walks from one clinic's
 * card to the appointment options screen. There it picks a pet, chooses the scheduler services
 * option and submits. Finally it waits for a WebViewActivity start whose URL carries the backend's
 * scheduler link in a query parameter.
 */
package com.galmezo.petpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.galmezo.petpartner.view.activities.RequestAppointmentOptionsActivity;
import com.galmezo.petpartner.view.activities.WebViewActivity;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The user books online through the clinic's scheduler (smart link) instead of sending a request. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp") // each provider card lists its clinic's services
public class BookOnlineTest {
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
    public void schedulerLinkOpens() throws Exception {
        // As the Remote Config console would publish them for a clinic on the online scheduler.
        FirebaseRemoteConfig.publish(Map.of("enableSmartLinks", "1", "vetstoria_provider_card_enabled", "1"));
        Activity main = RequestAppointmentTest.openTab(runner, 2);
        // A one-slot array, so the wait lambda, which can only capture effectively final locals,
        // can pass back the view it found.
        View[] found = new View[1];
        assertTrue(AppRunner.visibleText(main), runner.waitFor(() ->
                (found[0] = RequestAppointmentTest.find(main.getWindow().getDecorView(), "Riverside Animal Hospital")) != null));
        View card = found[0];
        while (RequestAppointmentTest.find(card, "Request Appointment") == null) card = (View) card.getParent();
        RequestAppointmentTest.tap(RequestAppointmentTest.find(card, "Request Appointment"));

        Activity options = runner.follow();
        assertEquals(RequestAppointmentOptionsActivity.class, options.getClass());
        assertTrue(AppRunner.visibleText(options), runner.waitFor(() ->
                (found[0] = RequestAppointmentTest.find(options.getWindow().getDecorView(), "Biscuit Rivera")) != null));
        RequestAppointmentTest.tap(found[0]);
        AppRunner.tap(options.findViewById(R.id.vetstoriaServicesButton).findViewById(R.id.viewGroup));
        AppRunner.tap(options.findViewById(R.id.shadowButton)); // POST api/SmartLink after a short pause

        Intent[] opened = new Intent[1];
        assertTrue(AppRunner.visibleText(options), runner.waitFor(() -> {
            // Other activity starts are read and dropped until the web view shows up. Once it is
            // seen, opened[0] stays set and the condition stays true.
            Intent next = runner.nextStarted();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(WebViewActivity.class.getName())) opened[0] = next;
            return opened[0] != null;
        }));
        String url = opened[0].getStringExtra("URL"); // the app's page wrapping the scheduler link the backend made
        // getQueryParameter decodes the value, so the prefix check sees the plain scheduler link.
        assertTrue(url, Uri.parse(url).getQueryParameter("vetstoriaUrl").startsWith("https://riversideanimal.example/book?ref="));
    }
}
