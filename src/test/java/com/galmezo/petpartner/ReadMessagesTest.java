package com.galmezo.petpartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.galmezo.petpartner.view.activities.PrinoTecMainContainerActivity;
import com.galmezo.petpartner.view.tabs.MessagesFragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 19: the main container's messages item opens the user's messages from the backend. */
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

        shadowOf(main).clickMenuItem(R.id.user_messages);
        Activity messages = runner.follow();
        assertEquals(MessagesFragmentActivity.class, messages.getClass());
        boolean shown = runner.waitFor(() -> AppRunner.visibleText(messages).contains("Heartworm season is here"));
        String text = AppRunner.visibleText(messages);
        assertTrue(text, shown && text.contains("Welcome to Riverside Animal Hospital"));
    }
}
