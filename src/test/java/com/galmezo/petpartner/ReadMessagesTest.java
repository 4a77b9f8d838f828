/*
 * Logs in through AppRunner, taps the main container's messages entry and checks that
 * MessagesFragmentActivity lists two seeded subjects. It then opens two messages from the list and
 * reads the HTML that each WebViewActivity loads. A new AppRunner is made in setUp and closed in
 * tearDown. openedHtml depends on runner.follow returning the activity that its tap started.
 */
package com.galmezo.petpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.galmezo.petpartner.view.activities.PrinoTecMainContainerActivity;
import com.galmezo.petpartner.view.activities.WebViewActivity;
import com.galmezo.petpartner.view.tabs.MessagesFragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main container's messages item opens the user's messages from the backend; a clinic conversation and a mass message open as HTML. */
@RunWith(RobolectricTestRunner.class)
public class ReadMessagesTest {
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
    public void messagesItemListsMessages() throws Exception {
        Activity main = runner.logInToMain();
        assertEquals(PrinoTecMainContainerActivity.class, main.getClass());

        AppRunner.tap(main.findViewById(R.id.user_messages));
        Activity messages = runner.follow();
        assertEquals(MessagesFragmentActivity.class, messages.getClass());
        // The list fills only after the backend answers, so this polls for one subject first and
        // then reads the screen once to check the other.
        boolean shown = runner.waitFor(() -> AppRunner.visibleText(messages).contains("Heartworm season is here"));
        String text = AppRunner.visibleText(messages);
        // The visible text is the failure message, so a failed run shows what was actually on
        // screen.
        assertTrue(text, shown && text.contains("Welcome to Riverside Animal Hospital"));

        RecyclerView list = messages.findViewById(R.id.recyclerview_messages);
        assertTrue(openedHtml(list, "Heartworm season is here").contains("Mosquitoes spread heartworm"));
        assertTrue(openedHtml(list, "Saturday vaccine walk-ins").contains("no appointment needed"));
    }

    /** Scrolls the list down to the message whose row shows [subject], taps it and returns the HTML that the web view it opens loads. */
    private String openedHtml(RecyclerView list, String subject) throws Exception {
        // A RecyclerView has child views only for bound rows, so each poll scrolls down 100 px
        // until a row with this subject exists. The assert fails with the subject as its message
        // if the row never appears.
        assertTrue(subject, runner.waitFor(() -> {
            if (AppRunner.childWithText(list, subject) != null) return true;
            list.scrollBy(0, 100);
            return false;
        }));
        AppRunner.tap(AppRunner.childWithText(list, subject));
        Activity web = runner.follow();
        assertEquals(WebViewActivity.class, web.getClass());
        // Robolectric's WebView shadow records the last loadDataWithBaseURL call; its data field
        // is the HTML string handed to the view.
        return shadowOf((WebView) web.findViewById(R.id.fullscreen_web_view)).getLastLoadDataWithBaseURL().data;
    }
}
