/*
 * Feeds a data message straight into the app's messaging service after a log-in, then checks the
 * notification it posts and follows that notification's tap intent. The content intent must target
 * LaunchActivity. Starting it must lead to the main container, which must then start the
 * appointment detail screen for the pushed object id. Each hop is a separate started activity, so
 * the test follows them in turn rather than expecting the detail screen at once.
 */
package com.galmezo.petpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.galmezo.petpartner.data.remote.fcm.PrinoTecFirebaseMessagingService;
import com.galmezo.petpartner.view.activities.LaunchActivity;
import com.galmezo.petpartner.view.activities.PrinoTecMainContainerActivity;
import com.galmezo.petpartner.view.tabs.AppointmentsDetailActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A push about an appointment shows a notification; tapping it opens the app (LaunchActivity),
 * which hands the push to the main screen, which opens that appointment.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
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
    public void tappingAnAppointmentPushOpensTheAppointment() throws Exception {
        // The first follow takes the screen the launch leads to, and the second takes the one
        // reached after log-in.
        runner.launch();
        runner.follow();
        runner.logIn("demo@petpartner.example", "Demo1234!");
        runner.follow();

        // BusinessSuggestedAlternateDates (5) for appointment 1015, as the server sends it
        RemoteMessage message = new RemoteMessage.Builder("petpartner@fcm.googleapis.com")
                .addData("notifyType", "5").addData("objectId", "1015")
                .addData("title", "New times suggested").addData("alert", "Riverside suggested new times for Biscuit")
                .build();
        // setupService creates the service and runs its onCreate, so onMessageReceived runs on a
        // started instance.
        PrinoTecFirebaseMessagingService service = Robolectric.setupService(PrinoTecFirebaseMessagingService.class);
        service.onMessageReceived(message);

        NotificationManager manager = (NotificationManager) runner.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up under id 1015, the same as the push's objectId, so the
        // service must post it under that id.
        Notification notification = shadowOf(manager).getNotification(1015);
        assertNotNull("no notification for the push", notification);
        assertEquals("New times suggested", shadowOf(notification).getContentTitle().toString());

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LaunchActivity.class.getName(), tap.getComponent().getClassName());
        runner.start(tap);
        Activity main = runner.follow();
        assertEquals(PrinoTecMainContainerActivity.class, main.getClass());
        Intent[] next = new Intent[1];
        // Each poll takes the next started intent and stops at the first one for the detail
        // screen. The one-slot array lets the lambda keep that intent for the checks below.
        runner.waitFor(() -> (next[0] = runner.nextStarted()) != null
                && AppointmentsDetailActivity.class.getName().equals(next[0].getComponent().getClassName()));
        assertNotNull("the appointment did not open", next[0]);
        assertEquals(AppointmentsDetailActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(1015L, next[0].getLongExtra("appointmentId", -1));
    }
}
