/*
 * Opens Messages from the main screen and taps the clinic's welcome message. It checks the intent
 * that the tap starts before launching that intent itself, then waits for the provider screen to
 * show the clinic.
 */
package com.galmezo.petpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.galmezo.petpartner.view.tabs.MessagesFragmentActivity;
import com.galmezo.petpartner.view.tabs.PlacesFragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Tapping a clinic's welcome message in Messages opens that provider. */
@RunWith(RobolectricTestRunner.class)
public class MessageActionTest {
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
    public void tappingAClinicMessageOpensTheProvider() throws Exception {
        Activity main = runner.logInToMain();
        AppRunner.tap(main.findViewById(R.id.user_messages));
        Activity messages = runner.follow();
        assertEquals(MessagesFragmentActivity.class, messages.getClass());
        RecyclerView list = messages.findViewById(R.id.recyclerview_messages);
        // Messages load after the screen opens, so the list is polled until a row with the welcome
        // text appears.
        assertTrue(runner.waitFor(() -> AppRunner.childWithText(list, "Welcome to Riverside Animal Hospital") != null));

        AppRunner.tap(AppRunner.childWithText(list, "Welcome to Riverside Animal Hospital"));
        // Reading the started intent directly lets the test check its target and extras before
        // anything is launched; Robolectric removes it from the queue as it is read.
        Intent next = shadowOf(messages).getNextStartedActivity();
        assertEquals(PlacesFragmentActivity.class.getName(), next.getComponent().getClassName());
        // -1 is the default for a missing extra, so a missing placeId fails just as a wrong one
        // does; 101 is the id the tapped message is expected to carry.
        assertEquals(101L, next.getLongExtra("placeId", -1));
        // The intent was taken off the queue above, so the test launches it itself to reach the
        // provider screen.
        Activity provider = runner.start(next);
        assertTrue(AppRunner.visibleText(provider),
                runner.waitFor(() -> AppRunner.visibleText(provider).contains("Riverside Animal Hospital")));
    }
}
